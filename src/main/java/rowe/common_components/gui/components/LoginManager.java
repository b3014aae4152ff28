package rowe.common_components.gui.components;

import rowe.common_components.interfaces.Callback;

/**
 * Tells the panel that asked for a login that it has been performed.
 */
public class LoginManager {
    private final Callback caller;

    public LoginManager(Callback caller) {
	this.caller = caller;
    }

    public void loginPerformed() {
	caller.callback("loginPerformed");
    }
}
