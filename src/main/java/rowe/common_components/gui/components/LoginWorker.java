package rowe.common_components.gui.components;

import java.util.HashMap;
import java.util.Vector;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.ImageInterface;
import rowe.conftool.user.login.LoginDialog;

/**
 * Checks a login with the scanner server (system.loginUser) and keeps the user logged in.
 * The user's id is its level: 0 = no rights, above 0 = power user, from 4 on developer.
 */
public class LoginWorker {
    private User user = new User(0);
    private boolean loggedIn = false;

    public LoginWorker(LoginDialog dialog) {
    }

    public boolean login(String login, String password) {
	Vector<Object> params = new Vector<Object>();
	params.add(login);
	params.add(password);
	try {
	    HashMap<?, ?> r = (HashMap<?, ?>) ImageInterface.get().callXmlRpcFunction("system.loginUser", params);
	    loggedIn = Integer.valueOf(0).equals(r.get("faultCode"));
	    user = new User(loggedIn ? (Integer) r.get("id") : 0);
	} catch (Exception e) {
	    Logging.getLogger().error("login: " + e);
	    loggedIn = false;
	}
	return loggedIn;
    }

    public User getUser() {
	return user;
    }

    public boolean isLoggedIn() {
	return loggedIn;
    }

    public void logout() {
	loggedIn = false;
	user = new User(0);
    }

    public static class User {
	private final int id;

	User(int id) {
	    this.id = id;
	}

	public int getId() {
	    return id;
	}
    }
}
