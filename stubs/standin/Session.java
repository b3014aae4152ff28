/*
 * Stand-in for the scanner's server: its shared state, for every handler. The parameter definitions
 * (params.txt), the sessions and their parameter values. Sections "scan" and "print" (and the further
 * paramlists "print1", "print2"...) belong to a context of a session; a session starts in context
 * "main", session.sub opens another ("print", "scan_interrupt"; with the set of the master session named) and
 * session.change returns. All other
 * sections (settings, state, leds, options, printers, ...) are shared by all sessions.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.XmlRpcException;

public class Session {
    /** A parameter's definition: type (int, double, bool, string, list, editlist), default, allowed values, range. */
    public static class Def {
        public final String section, name, type, value;
        public final List<String> values = new ArrayList<String>();
        double min = -Double.MAX_VALUE, max = Double.MAX_VALUE;

        Def(String[] f) {
            section = f[0];
            name = f[1];
            type = f[2];
            value = f.length > 3 ? f[3] : "";
            String allowed = f.length > 4 ? f[4] : "";
            if (allowed.contains("..")) {
                min = Double.parseDouble(allowed.substring(0, allowed.indexOf("..")));
                max = Double.parseDouble(allowed.substring(allowed.indexOf("..") + 2));
            } else if (!allowed.isEmpty()) {
                values.addAll(Arrays.asList(allowed.split(",")));
            }
        }

        /** The value as stored, or a fault (code 1) if it is refused. */
        String check(String v) throws XmlRpcException {
            try {
                switch (type) {
                case "int":
                    int i = Integer.parseInt(v.trim());
                    if (i >= min && i <= max) {
                        return "" + i;
                    }
                    break;
                case "double":
                    double d = Double.parseDouble(v.trim());
                    if (d >= min && d <= max) {
                        return "" + d;
                    }
                    break;
                case "bool":
                    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
                        return v.toLowerCase();
                    }
                    break;
                case "list":
                    for (String a : values) {
                        if (a.equalsIgnoreCase(v)) {
                            return a;
                        }
                    }
                    break;
                default:
                    return v;
                }
            } catch (NumberFormatException e) {
                // refused below
            }
            throw new XmlRpcException(1, section + "." + name + ": value not allowed: " + v);
        }
    }

    /** Values of the sections "scan", "print", "print1"... of one context, and its active paramlist. */
    private static class Context {
        final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
        final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
        String active = "print";

        Context() {
            sections.put("scan", defaults("scan"));
            sections.put("print", defaults("print"));
        }
    }

    private static final Map<String, Def> defs = new LinkedHashMap<String, Def>();
    private static final Map<String, Map<String, String>> global = new ConcurrentHashMap<String, Map<String, String>>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public final String id;
    /** Room for the state other handlers keep per session. */
    public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
    private final Map<String, Context> contexts = new HashMap<String, Context>();
    private String context = "main";

    private Session(String id) {
        this.id = id;
        contexts.put(context, new Context());
    }

    /** Reads params.txt: lines "section|name|type|value|allowed", allowed = "min..max" or "a,b,c". */
    static synchronized void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            if (!line.isBlank() && !line.startsWith("#")) {
                Def d = new Def(line.split("\\|", -1));
                defs.put(d.section + "." + d.name, d);
            }
        }
        for (Def d : defs.values()) {
            if (!d.section.equals("scan") && !d.section.equals("print")) {
                global.computeIfAbsent(d.section, k -> new ConcurrentHashMap<String, String>()).put(d.name, d.value);
            }
        }
    }

    static Map<String, String> defaults(String section) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Def d : defs.values()) {
            if (d.section.equals(section)) {
                m.put(d.name, d.value);
            }
        }
        return m;
    }

    /** The definition of a parameter (paramlists "print1"... use those of "print"), or null. */
    public static Def def(String section, String name) {
        return defs.get(section.replaceAll("^print\\d+$", "print") + "." + name);
    }

    /** A value of a shared section (e.g. "printers", "settings"), "" if there is none. */
    public static String global(String section, String name) {
        return global.getOrDefault(section, Map.of()).getOrDefault(name, "");
    }

    public static Map<String, String> globalSection(String section) {
        return global.getOrDefault(section, Map.of());
    }

    /** The session of that id, opened if there is none; "" opens a new one. */
    public static Session open(String id) {
        return sessions.computeIfAbsent(id.isEmpty() ? UUID.randomUUID().toString().replace("-", "").substring(0, 16) : id, Session::new);
    }

    /** The session of that id, or a fault (code 2). */
    public static Session get(String id) throws XmlRpcException {
        Session s = sessions.get(id);
        if (s == null) {
            throw new XmlRpcException(2, "unknown session " + id);
        }
        return s;
    }

    public static void close(String id) {
        sessions.remove(id);
    }

    /** The values of a section ("print" = the active paramlist), or a fault (code 3). */
    public synchronized Map<String, String> values(String section) throws XmlRpcException {
        Context c = contexts.get(context);
        String s = section.equals("print") ? c.active : section;
        if (!s.equals("scan") && !s.matches("print\\d*")) {
            return global.computeIfAbsent(s, k -> new ConcurrentHashMap<String, String>());
        }
        Map<String, String> m = c.sections.get(s);
        if (m == null) {
            throw new XmlRpcException(3, "unknown section " + section);
        }
        return m;
    }

    /** A value, or a fault (code 4) for an unknown parameter. */
    public synchronized String get(String section, String name) throws XmlRpcException {
        String v = values(section).get(name);
        if (v == null) {
            throw new XmlRpcException(4, "unknown parameter " + section + "." + name);
        }
        return v;
    }

    /** Sets a value if its definition allows it (parameters without one take any text); returns it as stored. */
    public synchronized String set(String section, String name, String value) throws XmlRpcException {
        Def d = def(section, name);
        if (d != null) {
            value = d.check(value);
        }
        Map<String, String> m = values(section);
        m.put(name, value);
        if (name.equals("printer") && d != null) {
            m.put("info_printer_type", global("printers", value));
        }
        if (section.equals("costcontrol") && name.equals("account")) {      // the account chosen for the job
            values("print").put(name, value);
        }
        return value;
    }

    /** The paramlists of the context: "print", "print1", ... */
    public synchronized List<String> paramlists() {
        List<String> l = new ArrayList<String>(contexts.get(context).sections.keySet());
        l.remove("scan");
        return l;
    }

    public synchronized String activeParamlist() {
        return contexts.get(context).active;
    }

    public synchronized void activate(String paramlist) throws XmlRpcException {
        values(paramlist);
        contexts.get(context).active = paramlist;
    }

    /** Adds a paramlist (e.g. "print2") with the values of "print". */
    public synchronized void addParamlist(String paramlist) {
        Context c = contexts.get(context);
        c.sections.put(paramlist, new LinkedHashMap<String, String>(c.sections.get("print")));
    }

    /** Drops all paramlists but "print". */
    public synchronized void clearParamlists() {
        Context c = contexts.get(context);
        c.sections.keySet().removeIf(s -> s.matches("print\\d+"));
        c.active = "print";
    }

    /** Opens a new context (with fresh parameters) and works in it; master names the session it serves. */
    public synchronized void sub(String type, String master) {
        Context c = new Context();
        Session m = sessions.get(master);
        if (m != null) {
            c.data.putAll(m.contextData());   // the master's set comes along
        }
        contexts.put(type, c);
        context = type;
        data.put("master", master);
    }

    /** Room for the state other handlers keep per context (e.g. the set). */
    public synchronized Map<String, Object> contextData() {
        return contexts.get(context).data;
    }

    /** Works in the context of that name if there is one, else in "main". */
    public synchronized void change(String mode) {
        context = contexts.containsKey(mode) ? mode : "main";
    }
}
