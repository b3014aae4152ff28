package rowe.common_components.interfaces.params;

import java.util.HashMap;
import java.util.Vector;

/**
 * A parameter whose value is one of a list; built by the server's description or locally from
 * {name, value, values} (then only the list itself decides what is allowed).
 */
public class ParamList extends Param {
    public ParamList(HashMap<String, Object> map, String section) {
        super(map, section);
    }

    public String getValue() {
        return value;
    }

    /** A copy of the allowed values: callers add and remove entries for their own display. */
    public Vector getValues() {
        return new Vector<Object>(values);
    }

    public void setValue(String v) throws ValueError {
        send(v);
    }
}
