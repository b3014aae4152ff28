package rowe.conftool.costcontrol;

import rowe.utils.BlackListChar;

/**
 * Checks of cost-control names.
 */
public class CostUtils {
    private static CostUtils instance;

    public static CostUtils getInstance() {
	if (instance == null)
	    instance = new CostUtils();
	return instance;
    }

    /** True when the name holds a character that is not allowed. */
    public boolean checkNameSpecialChars(String name) {
	return !BlackListChar.check_string(name);
    }
}
