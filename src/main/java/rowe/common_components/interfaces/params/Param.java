package rowe.common_components.interfaces.params;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;

/**
 * A parameter of a section: name, value and (lists) allowed values, from a map {name, type, value, values}.
 * Setting a value of a server parameter sends it to the server, which refuses what is out of range or not
 * allowed; a change is passed on to the Notify objects registered for the parameter.
 */
public abstract class Param {
    protected final String section;
    protected final String name;
    protected String value;
    protected Vector<Object> values;
    private boolean remote;

    protected Param(HashMap<String, Object> map, String section) {
        this.section = section;
        this.name = (String) map.get("name");
        update(map);
    }

    /** A parameter as the server describes it, of the class its type names. */
    public static Param create(HashMap<String, Object> map, String section) {
        Param p;
        switch ((String) map.get("type")) {
        case "int": p = new ParamInteger(map, section); break;
        case "double": p = new ParamDouble(map, section); break;
        case "bool": p = new ParamBool(map, section); break;
        case "list": p = new ParamList(map, section); break;
        case "editlist": p = new ParamEditList(map, section); break;
        default: p = new ParamString(map, section);
        }
        p.remote = true;
        return p;
    }

    void update(HashMap<String, Object> map) {
        value = String.valueOf(map.get("value"));
        Object[] v = (Object[]) map.get("values");
        values = new Vector<Object>(v == null ? Arrays.asList() : Arrays.asList(v));
    }

    void update(Param p) {
        value = p.value;
        values = p.values;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    protected void send(String v) throws ValueError {
        if (remote) {
            try {
                v = (String) ImageInterface.get().call("param.set", section, name, v);
            } catch (ImageInterfaceException e) {
                throw new ValueError(e.getMessage());
            }
        } else if (!values.contains(v)) {
            throw new ValueError(v + " is not a value of " + name);
        }
        value = v;
        RegisterParamsNew.getInstance().paramChanged(section, name, v);
    }
}
