/*
 * Part of the scanner stand-in (stubs/standin): system.* calls of the ConfigManager parts (first argument the
 * session id).
 *   testConnection(module) -> true (every module of the stand-in runs)
 *   loginUser(login, password) -> {faultCode 0, faultString, id: level} or {faultCode 1, faultString "login_refused"};
 *     the users are those of standin/configmanager.txt (level 0 none, 1-3 power user, 4 developer)
 */
package standin;

import java.util.Map;

public class SystemHandler {
    public boolean testConnection(String sid, String module) {
        return true;
    }

    public Map<String, Object> loginUser(String sid, String login, String password) {
        String[] u = CostcontrolHandler.user(0, login);
        if (u == null || !u[1].equals(password)) return Map.of("faultCode", 1, "faultString", "login_refused");
        return Map.of("faultCode", 0, "faultString", "", "id", Integer.parseInt(u[2]));
    }
}
