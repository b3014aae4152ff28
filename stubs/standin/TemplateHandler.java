/*
 * Part of the scanner stand-in (stubs/standin): favourites and templates, template.* calls (first argument
 * the session id). A template is a file <data>/<folder>/<name> of sections "[scan]", "[print]", "[print1]"...
 * with lines name=value: favourites in the folder "favorites" (dir "", "user", "favorites"), the TWAIN
 * favourite in "twain_favorite" (dir "twainMode"), the interrupted settings in "tmp", colour presets in the
 * folder of their name ("bw", "color_file", ...: only their values are applied). <data>/favorite_buttons.txt
 * maps the scanner's profile buttons 1..6 to favourites.
 *   list(dir) -> [names]  load(dir, name)  save(dir, name, flag)  saveList(fav, suffix, all)  delete(name)
 *   rename(old, new)  exists(name)  sections(dir, fav) -> [..]  value(dir, fav, section, name)  loaded()
 *   removeSection(fav, section)  button(n) -> name  setButton(name, n: 0 = none)  active()  setActive(name)
 *   last()  session()  autoDetect()
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.apache.xmlrpc.XmlRpcException;

public class TemplateHandler {
    static File dir(String d) {
        return new File(ScannerStandIn.data, d.isEmpty() || d.equals("user") ? "favorites" : d.equals("twainMode") ? "twain_favorite" : d);
    }

    static Map<String, Map<String, String>> read(File f) throws IOException {
        Map<String, Map<String, String>> t = new LinkedHashMap<>();
        Map<String, String> sec = null;
        if (f.isFile())
            for (String l : Files.readAllLines(f.toPath())) {
                if (l.startsWith("[")) t.put(l.substring(1, l.length() - 1), sec = new LinkedHashMap<>());
                else if (sec != null && l.contains("=")) sec.put(l.substring(0, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
            }
        return t;
    }

    static void write(File f, Map<String, Map<String, String>> t) throws IOException {
        f.getParentFile().mkdirs();
        StringBuilder b = new StringBuilder();
        t.forEach((s, m) -> { b.append('[').append(s).append("]\n"); m.forEach((k, v) -> b.append(k).append('=').append(v).append('\n')); });
        Files.writeString(f.toPath(), b);
    }

    static Properties buttons() throws IOException {
        Properties p = new Properties();
        File f = new File(ScannerStandIn.data, "favorite_buttons.txt");
        if (f.exists()) try (Reader r = new FileReader(f)) { p.load(r); }
        return p;
    }

    static void buttons(Properties p) throws IOException {
        ScannerStandIn.data.mkdirs();
        try (Writer w = new FileWriter(new File(ScannerStandIn.data, "favorite_buttons.txt"))) { p.store(w, "profile button -> favourite"); }
    }

    /** Writes the colour-mode presets of presets.txt to the data folder where they are missing. */
    static void seed() throws IOException {
        for (String l : new String(TemplateHandler.class.getResourceAsStream("presets.txt").readAllBytes()).split("\n")) {
            File t = new File(ScannerStandIn.data, l.split("\\|")[0]);
            if (l.startsWith("#") || !l.contains("|") || t.exists()) continue;
            t.getParentFile().mkdirs();
            Files.writeString(t.toPath(), "[print]\n" + l.substring(l.indexOf('|') + 1).replace(',', '\n') + "\n");
        }
    }

    static String str(Session s, String key) { return (String) s.data.getOrDefault(key, ""); }

    public Object[] list(String sid, String d) {
        String[] l = dir(d).list();
        if (l == null) return new Object[0];
        Arrays.sort(l);
        return l;
    }

    /** Applies a template to the session; a favourite also brings its own paramlists (outputs). */
    public void load(String sid, String d, String name) throws Exception {
        Session s = Session.get(sid);
        File f = new File(dir(d), name);
        s.data.put("loaded", f.isFile());
        if (!f.isFile()) return;
        boolean whole = List.of("favorites", "twain_favorite", "tmp").contains(dir(d).getName());
        if (whole) s.clearParamlists();
        for (Map.Entry<String, Map<String, String>> e : read(f).entrySet()) {
            if (whole && e.getKey().matches("print\\d+")) s.addParamlist(e.getKey());
            for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                try {
                    s.set(e.getKey(), v.getKey(), v.getValue());
                } catch (XmlRpcException x) {
                    // a value the definitions do not (or no longer) allow
                }
            }
        }
        if (dir(d).getName().equals("favorites")) {
            s.data.put("favorite", name);
            s.data.put("last", name);
        }
    }

    /** The session's scan values and paramlists become the template; outputs "print1"... the session lacks stay. */
    public void save(String sid, String d, String name, boolean flag) throws Exception {
        Session s = Session.get(sid);
        Map<String, Map<String, String>> t = new LinkedHashMap<>();
        t.put("scan", s.values("scan"));
        for (String pl : s.paramlists()) t.put(pl, s.values(pl));
        read(new File(dir(d), name)).forEach((k, v) -> { if (k.matches("print\\d+")) t.putIfAbsent(k, v); });
        write(new File(dir(d), name), t);
    }

    /** The active paramlist becomes section "print<suffix>" of the favourite (all values, or what differs from its "print"). */
    public void saveList(String sid, String fav, String suffix, boolean all) throws Exception {
        Session s = Session.get(sid);
        File f = new File(dir(""), fav);
        Map<String, Map<String, String>> t = read(f);
        Map<String, String> v = new LinkedHashMap<>(s.values("print")), main = t.getOrDefault("print", Map.of());
        if (!all && !suffix.isEmpty()) v.entrySet().removeIf(e -> e.getValue().equals(main.get(e.getKey())));
        t.put("print" + suffix, v);
        write(f, t);
    }

    public void delete(String sid, String name) throws IOException {
        new File(dir(""), name).delete();
        setButton(sid, name, "0");
    }

    public void rename(String sid, String old, String name) throws IOException {
        new File(dir(""), old).renameTo(new File(dir(""), name));
        Properties p = buttons();
        p.replaceAll((k, v) -> v.equals(old) ? name : v);
        buttons(p);
    }

    public boolean exists(String sid, String name) {
        return new File(dir(""), name).isFile();
    }

    public Object[] sections(String sid, String d, String fav) throws IOException {
        return read(new File(dir(d), fav)).keySet().toArray();
    }

    public String value(String sid, String d, String fav, String section, String name) throws IOException {
        return read(new File(dir(d), fav)).getOrDefault(section, Map.of()).getOrDefault(name, "");
    }

    public boolean loaded(String sid) throws XmlRpcException {
        return (Boolean) Session.get(sid).data.getOrDefault("loaded", false);
    }

    public void removeSection(String sid, String fav, String section) throws IOException {
        File f = new File(dir(""), fav);
        Map<String, Map<String, String>> t = read(f);
        t.remove(section);
        write(f, t);
    }

    public String button(String sid, String n) throws IOException {
        return buttons().getProperty(n, "");
    }

    /** Puts the favourite on profile button n ("0": on none). */
    public void setButton(String sid, String name, String n) throws IOException {
        Properties p = buttons();
        p.values().removeIf(name::equals);
        if (!n.equals("0")) p.setProperty(n, name);
        buttons(p);
    }

    public String active(String sid) throws XmlRpcException {
        return str(Session.get(sid), "active");
    }

    public void setActive(String sid, String name) throws XmlRpcException {
        Session.get(sid).data.put("active", name);
    }

    public String last(String sid) throws XmlRpcException {
        return str(Session.get(sid), "last");
    }

    public String session(String sid) throws XmlRpcException {
        return str(Session.get(sid), "favorite");
    }

    /** Black & white or colour for the active file of the set, by whether its page holds colour. */
    public void autoDetect(String sid) throws Exception {
        Session s = Session.get(sid);
        SetHandler.SetFile f = SetHandler.active(s);
        if (!f.error.isEmpty()) return;
        BufferedImage b = Scanner.fit(Scanner.read(f.file, f.page).img, 200, 200, false);
        boolean color = false;
        for (int y = 0; y < b.getHeight() && !color; y++)
            for (int x = 0; x < b.getWidth() && !color; x++) {
                int c = b.getRGB(x, y), r = (c >> 16) & 255, g = (c >> 8) & 255, bl = c & 255;
                color = Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl)) > 24;
            }
        s.set("print", "grayscale", "" + !color);
        f.opts.put("grayscale", "" + !color);
    }
}
