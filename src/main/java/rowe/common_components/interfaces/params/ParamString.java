/*
 * Plain text parameter: getValue returns the stored text unchanged, and setValue sends it as is.
 */
package rowe.common_components.interfaces.params;

import java.util.HashMap;

import rowe.common_components.Logging;

public class ParamString extends Param {
    public ParamString(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        try {
            send(v);
        } catch (ValueError e) {
            // A rejected value is only logged under the parameter's name; the caller is not told.
            Logging.getLogger().error(name + ": " + e.getMessage());
        }
    }
}
