/*
 * Part of the scanner stand-in (stubs/standin): the set.* calls (first argument the session id). A set holds
 * the pages collected to be printed or saved together (copies in a set, multipage files, PrintMaster's file
 * list). Its files are kept in <data>/sets/<session>; each has its print options (the values of "print" when
 * it was added or its options were saved), applied when the set is printed or saved.
 *   start(start|stop: the files stay)  active() -> bool  scan() -> bool  setScan(on)  count() -> n  select(i)  selectMany(int[])
 *   move(i)  remove(i)  removeLast()  truncate(n)  saveOptions()  saveOptionsAll()  apply()  page(n, 1-based)
 *   print()  add(name, bytes)  info() -> {pages, width_raw, height_raw, x_res, y_res, colormode, fileformat, error}
 *   preview(w, h) -> png   output(w) -> png of the active page as printed   outputInfo() -> {output_width, ...}
 *   loadJob(id)   images() -> [file names]
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.apache.xmlrpc.XmlRpcException;

public class SetHandler {
    static class SetFile { File file; int page, pages = 1; String error = ""; Map<String, String> opts; }

    static class State { boolean active, scan; final List<SetFile> files = new ArrayList<>(); int act = -1; int[] sel = {}; }

    static State state(Session s) { return (State) s.contextData().computeIfAbsent("set", k -> new State()); }

    static File dir(Session s) {
        File d = new File(ScannerStandIn.data, "sets/" + s.id);
        d.mkdirs();
        return d;
    }

    /** Adds a file of the set folder as the active file, with the session's print options. */
    static void add(Session s, File f) throws XmlRpcException {
        State st = state(s);
        SetFile sf = new SetFile();
        sf.file = f;
        sf.opts = new LinkedHashMap<>(s.values("print"));
        try {
            sf.pages = Scanner.read(f, 0).pages;
        } catch (Exception e) {
            sf.error = "" + e.getMessage();
        }
        st.files.add(sf);
        st.act = st.files.size() - 1;
    }

    static void add(Session s, BufferedImage raw, int dpi, String name) throws XmlRpcException {
        File f = new File(dir(s), System.nanoTime() + "-" + name);
        ImageHandler.save(List.of(raw), dpi, f, (sec, n) -> n.equals("file_format") ? "png" : "", "print");
        add(s, f);
    }

    static SetFile active(Session s) throws XmlRpcException {
        State st = state(s);
        if (st.act < 0 || st.act >= st.files.size()) throw new XmlRpcException(6, "no file in the set");
        return st.files.get(st.act);
    }

    /** All pages of the files with each file's options applied; returns the resolution of the first. */
    static int pages(Session s, List<SetFile> files, List<BufferedImage> out) throws XmlRpcException {
        int dpi = 0;
        for (SetFile sf : files) {
            for (int i = 0; i < sf.pages && sf.error.isEmpty(); i++) {
                Scanner.Img im = new Scanner.Img();
                try {
                    Scanner.Pic p = Scanner.read(sf.file, i);
                    im.raw = p.img;
                    im.dpi = p.dpi;
                } catch (Exception e) {
                    throw new XmlRpcException(5, "cannot read " + sf.file + ": " + e.getMessage());
                }
                out.add(Scanner.process(im, (sec, n) -> sec.startsWith("print") ? sf.opts.getOrDefault(n, "") : ImageHandler.params(s).get(sec, n), 0, 0, 0, 0));
                if (dpi == 0) dpi = im.dpi;
            }
        }
        return dpi;
    }

    /** "start" opens an empty set; "stop" closes it, its files stay for printing or saving it. */
    public void start(String sid, String action) throws XmlRpcException {
        State st = state(Session.get(sid));
        st.active = action.equals("start");
        if (st.active) {
            for (SetFile f : st.files) f.file.delete();
            st.files.clear();
            st.act = -1;
        }
    }

    public boolean active(String sid) throws XmlRpcException {
        return state(Session.get(sid)).active;
    }

    public boolean scan(String sid) throws XmlRpcException {
        return state(Session.get(sid)).scan;
    }

    public void setScan(String sid, boolean on) throws XmlRpcException {
        state(Session.get(sid)).scan = on;
    }

    public int count(String sid) throws XmlRpcException {
        return state(Session.get(sid)).files.size();
    }

    /** Makes file i active, the only one selected; the session's print options become those of the file. */
    public void select(String sid, int i) throws XmlRpcException {
        Session s = Session.get(sid);
        state(s).act = i;
        state(s).sel = new int[0];
        for (Map.Entry<String, String> e : active(s).opts.entrySet()) {
            try {
                s.set("print", e.getKey(), e.getValue());
            } catch (XmlRpcException x) {
                // a value the definitions no longer allow stays as it is
            }
        }
    }

    public void selectMany(String sid, Object[] indices) throws XmlRpcException {
        state(Session.get(sid)).sel = Arrays.stream(indices).mapToInt(o -> (Integer) o).toArray();
    }

    public void move(String sid, int to) throws XmlRpcException {
        State st = state(Session.get(sid));
        st.files.add(to, st.files.remove(st.act));
        st.act = to;
    }

    public void remove(String sid, int i) throws XmlRpcException {
        State st = state(Session.get(sid));
        st.files.remove(i).file.delete();
        st.act = Math.min(st.act, st.files.size() - 1);
    }

    public void removeLast(String sid) throws XmlRpcException {
        int n = count(sid);
        if (n > 0) remove(sid, n - 1);
    }

    /** Drops the files after the first n (a cancelled scan). */
    public void truncate(String sid, int n) throws XmlRpcException {
        while (count(sid) > n) removeLast(sid);
    }

    /** The session's print options become those of the active (or the several selected) files. */
    public void saveOptions(String sid) throws XmlRpcException {
        Session s = Session.get(sid);
        State st = state(s);
        if (st.sel.length > 1) for (int i : st.sel) opts(s, st.files.get(i));
        else active(s).opts = new LinkedHashMap<>(s.values("print"));
    }

    public void saveOptionsAll(String sid) throws XmlRpcException {
        Session s = Session.get(sid);
        for (SetFile f : state(s).files) opts(s, f);
    }

    /** The session's print options become the file's; it keeps its own name. */
    static void opts(Session s, SetFile f) throws XmlRpcException {
        String name = f.opts.get("original_filename");
        f.opts = new LinkedHashMap<>(s.values("print"));
        if (name != null) f.opts.put("original_filename", name);
    }

    /** The image processing settings of the session apply to the stored pages too. */
    public void apply(String sid) throws XmlRpcException {
        saveOptionsAll(sid);
    }

    public Object[] images(String sid) throws XmlRpcException {
        return state(Session.get(sid)).files.stream().map(f -> f.file.getName()).toArray();
    }

    public void page(String sid, int n) throws XmlRpcException {
        SetFile f = active(Session.get(sid));
        f.page = Math.max(0, Math.min(n - 1, f.pages - 1));
    }

    /** One job per paramlist with a printer and copies, of all pages of the set (spooled once, counted copies_file
     *  times each); the session's print options are those of the active file. */
    public void print(String sid) throws XmlRpcException {
        Session s = Session.get(sid);
        State st = state(s);
        List<BufferedImage> pages = new ArrayList<>();
        if (!st.files.isEmpty()) active(s).opts = new LinkedHashMap<>(s.values("print"));
        int dpi = pages(s, st.files, pages), n = 0;
        for (SetFile sf : st.files) n += (sf.error.isEmpty() ? sf.pages : 0) * (int) Scanner.num(sf.opts.getOrDefault("copies_file", "1"));
        for (String pl : s.paramlists()) {
            String printer = s.get(pl, "printer"), type = Session.global("printers", printer);
            int copies = (int) Scanner.num(s.get(pl, "copies"));
            if (copies > 0 && !type.equals("file") && !type.equals("mail") && !pages.isEmpty()) Spooler.job("" + Spooler.add(s, printer, pages, dpi, copies)).put("pages", n * copies);
        }
    }

    /** Adds a file (its name and content) to the set. */
    public void add(String sid, String name, byte[] content) throws Exception {
        Session s = Session.get(sid);
        File f = new File(dir(s), System.nanoTime() + "-" + new File(name).getName());
        Files.write(f.toPath(), content);
        add(s, f);
    }

    public Map<String, Object> info(String sid) throws XmlRpcException {
        SetFile f = active(Session.get(sid));
        Map<String, Object> m = new HashMap<>(Map.of("pages", f.pages, "error", f.error, "width_raw", 0, "height_raw", 0, "x_res", 0, "y_res", 0,
                "colormode", "", "fileformat", f.file.getName().replaceAll(".*\\.", "")));
        try {
            Scanner.Pic p = Scanner.read(f.file, f.page);
            m.putAll(Map.of("width_raw", p.img.getWidth(), "height_raw", p.img.getHeight(), "x_res", p.dpi, "y_res", p.dpi,
                    "colormode", Scanner.colormode((sec, n) -> f.opts.getOrDefault(n, ""))));
        } catch (Exception e) {
            m.put("error", "" + e.getMessage());
        }
        return m;
    }

    public byte[] preview(String sid, int w, int h) throws Exception {
        SetFile f = active(Session.get(sid));
        return Scanner.png(Scanner.fit(Scanner.read(f.file, f.page).img, w, h, true));
    }

    /** A new set of the pages of a spooled job (each named by its spool file). */
    public void loadJob(String sid, int id) throws Exception {
        Session s = Session.get(sid);
        start(sid, "start");
        for (File p : Spooler.files(id)) {
            File f = new File(dir(s), System.nanoTime() + "-" + p.getName());
            Files.copy(p.toPath(), f.toPath());
            add(s, f);
            active(s).opts.put("original_filename", p.getPath());
        }
    }

    static BufferedImage output(Session s) throws XmlRpcException {
        SetFile f = active(s);
        List<BufferedImage> l = new ArrayList<>();
        pages(s, List.of(f), l);
        return l.get(f.page);
    }

    public byte[] output(String sid, int w) throws Exception {
        return Scanner.png(Scanner.scale(output(Session.get(sid)), w, 0, true));
    }

    /** Size and resolution of the active page as printed, and the roll it goes to. */
    public Map<String, Object> outputInfo(String sid) throws Exception {
        Session s = Session.get(sid);
        BufferedImage b = output(s);
        int dpi = Scanner.read(active(s).file, active(s).page).dpi;
        return Map.of("output_width", b.getWidth(), "output_height", b.getHeight(), "output_x_dpi", dpi, "output_y_dpi", dpi,
                "media_width", 0, "mediasource", s.get("print", "roll_placement"), "medium", "");
    }
}
