/*
 * Double view of a parameter's text value; a rejected setValue reaches the caller as ValueError.
 */
package rowe.common_components.interfaces.params;

import java.util.HashMap;

public class ParamDouble extends Param {
    public ParamDouble(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public double getValue() {
        return Double.parseDouble(value);
    }

    public void setValue(double v) throws ValueError {
        // Sends Java's number text, e.g. 1e7 as "1.0E7".
        send("" + v);
    }
}
