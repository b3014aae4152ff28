/*
 * Integer view of a parameter's text value; setValue passes a rejection on as ValueError.
 */
package rowe.common_components.interfaces.params;

import java.util.HashMap;

public class ParamInteger extends Param {
    public ParamInteger(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public int getValue() {
        // Non-integer text, e.g. "2.5", throws NumberFormatException.
        return Integer.parseInt(value);
    }

    public void setValue(int v) throws ValueError {
        send("" + v);
    }
}
