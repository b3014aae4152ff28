/*
 * Boolean view of a parameter's text value. Reading gives true only for "true", ignoring case.
 */
package rowe.common_components.interfaces.params;

import java.util.HashMap;

import rowe.common_components.Logging;

public class ParamBool extends Param {
    public ParamBool(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public boolean getValue() {
        return Boolean.parseBoolean(value);
    }

    public void setValue(boolean v) {
        try {
            send("" + v);
        } catch (ValueError e) {
            // A rejected value is logged with the parameter's name, not thrown.
            Logging.getLogger().error(name + ": " + e.getMessage());
        }
    }
}
