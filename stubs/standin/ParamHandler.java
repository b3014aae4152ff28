/*
 * Stand-in for the scanner's server: the param.* calls (see ScannerStandIn), on the values of Session.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

public class ParamHandler {
    public String get(String sid, String section, String name) throws XmlRpcException {
        return Session.get(sid).get(section, name);
    }

    /** original_filename is also the name of the file added to the set last (the active one). */
    public String set(String sid, String section, String name, String value) throws XmlRpcException {
        Session s = Session.get(sid);
        String v = s.set(section, name, value);
        if (name.equals("original_filename") && SetHandler.state(s).act >= 0) SetHandler.active(s).opts.put(name, v);
        return v;
    }

    /** [{name, type, value, values}] of every parameter of the section. */
    public Object[] section(String sid, String section) throws XmlRpcException {
        List<Object> l = new ArrayList<Object>();
        for (Map.Entry<String, String> e : Session.get(sid).values(section).entrySet()) {
            Session.Def d = Session.def(section, e.getKey());
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("name", e.getKey());
            p.put("type", d == null ? "string" : d.type);
            p.put("value", e.getValue());
            p.put("values", d == null ? new Object[0] : d.values.toArray());
            l.add(p);
        }
        return l.toArray();
    }

    public Object[] values(String sid, String section, String name) throws XmlRpcException {
        Session.get(sid);
        Session.Def d = Session.def(section, name);
        return d == null ? new Object[0] : d.values.toArray();
    }

    public Object[] lists(String sid) throws XmlRpcException {
        return Session.get(sid).paramlists().toArray();
    }

    public String active(String sid) throws XmlRpcException {
        return Session.get(sid).activeParamlist();
    }

    public void activate(String sid, String paramlist) throws XmlRpcException {
        Session.get(sid).activate(paramlist);
    }

    public void clear(String sid) throws XmlRpcException {
        Session.get(sid).clearParamlists();
    }
}
