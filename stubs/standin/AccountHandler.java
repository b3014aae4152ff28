/*
 * Part of the scanner stand-in (stubs/standin): accounting, a plain sign-in service; account.* calls (first
 * argument the session id). Users, passwords, cost accounts and the accounting settings come from the data
 * file <data>/accounts.txt (the stand-in's own standin/accounts.txt while there is none): lines
 * "key=value" (settings) and "user:password:account,account" ("*" = any account).
 *   allowed(login, password) -> {faultCode, faultString}   valid(user, password) -> bool
 *   ccenter(account) -> {faultCode, faultString, data}   setting(key) -> value   user() -> name   setUser(name)
 */
package standin;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.apache.xmlrpc.XmlRpcException;

public class AccountHandler {
    static List<String> lines() throws IOException {
        File f = new File(ScannerStandIn.data, "accounts.txt");
        if (f.exists()) return Files.readAllLines(f.toPath());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(AccountHandler.class.getResourceAsStream("accounts.txt")))) {
            return r.lines().toList();
        }
    }

    /** user, password, accounts of a user; null if there is none of that name. */
    static String[] entry(String user) throws IOException {
        for (String l : lines()) {
            String[] u = (l + "::").split(":", -1);
            if (!l.startsWith("#") && !l.contains("=") && u[0].equals(user)) return u;
        }
        return null;
    }

    static String user(Session s) {
        return (String) s.data.getOrDefault("user", "");
    }

    public String setting(String sid, String key) throws IOException {
        for (String l : lines()) if (l.startsWith(key + "=")) return l.substring(key.length() + 1).trim();
        return "";
    }

    public boolean valid(String sid, String user, String password) throws IOException {
        String[] u = entry(user);
        return u != null && u[1].equals(password);
    }

    public Map<String, Object> allowed(String sid, String user, String password) throws IOException {
        return valid(sid, user, password) ? Map.of("faultCode", 0, "faultString", "")
                : Map.of("faultCode", 1, "faultString", "access_denied_wrong_password");
    }

    /** Whether the session's user may book on the account (any account when validation is off). */
    public Map<String, Object> ccenter(String sid, String account) throws IOException, XmlRpcException {
        String[] u = entry(user(Session.get(sid)));
        List<String> acc = u == null ? List.of() : Arrays.asList(u[2].split(","));
        if (!Boolean.parseBoolean(setting(sid, "validation")) || acc.contains("*") || acc.contains(account))
            return Map.of("faultCode", 0, "faultString", "");
        return Map.of("faultCode", 1, "faultString", "msg_account_not_allowed", "data", Map.of("repl", Map.of("%account%", account)));
    }

    public String user(String sid) throws XmlRpcException {
        return user(Session.get(sid));
    }

    public void setUser(String sid, String user) throws XmlRpcException {
        Session.get(sid).data.put("user", user);
    }
}
