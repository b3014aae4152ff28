package rowe.conftool;

import rowe.common_components.gui.components.LoginWorker;

/**
 * Global state of the ConfigManager: the logged-in user and the start parameters.
 */
public class GAdapter {
    /** Nobody is logged in until a LoginDialog has run with this worker. */
    public static LoginWorker user = new LoginWorker(null);
    public static Parameter parameter = new Parameter();

    public static class Parameter {
	/** Install mode (first set-up): the procedure's second button finishes instead of cancelling. */
	public boolean install = false;

	public boolean isInstall() {
	    return install;
	}
    }
}
