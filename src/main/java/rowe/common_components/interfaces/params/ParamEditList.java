/*
 * Free-text parameter with proposed values. Text is sent as given, and a rejection reaches the
 * caller as ValueError.
 */
package rowe.common_components.interfaces.params;

import java.util.HashMap;
import java.util.Vector;

/**
 * A parameter of free text with proposed values.
 */
public class ParamEditList extends Param {
    public ParamEditList(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public String getValue() {
        return value;
    }

    public Vector getValues() {
        // A new Vector, so callers' edits leave the Param's list untouched.
        return new Vector<Object>(values);
    }

    public void setValue(String v) throws ValueError {
        send(v);
    }
}
