/*
 * Part of the scanner stand-in (stubs/standin): the image.* calls (first argument the session id), on the
 * current image of the session (Scanner). While scanning, the session's port-10001 listener gets the lines
 * the Viewer reads: "IMAGE_PREVIEW_PART <n> <base64 png>" strips, and in batch mode "batchscan" before and
 * "NEW_IMAGE&<file>&<number>" after a sheet, "scanfailed&faultCode:<n>" on failure. Faults carry
 * "faultCode:<n>" in their text (70 cancelled, 73 no paper, 1000 save the file after the scan).
 *   scan(width) -> ""   copy(width, x, y, w, h)   print(x, y, w, h)   save(file, x, y, w, h, set)
 *   get(x, y, w, h, wOut) -> png   makePreview(w, h)   preview() -> png   hq(on)   info() -> {width, ...}
 *   colormode() -> {out_colormode}   reset()   open(name, bytes) -> OK|ERROR   setParam(a, b, c)   usb2()
 *   edges()   cancel()   batch(mode, file, number, digits, width)   batchStop(mode)   batchmode() -> 0|1
 *   empty(w_mm, h_mm)   svg(x, y, w, h) -> svg text   uploadSvg(svg, x_mm, y_mm)   boxes() -> {box: {...}}
 *   sources(int[], on)   palette(name, preview, [[r, g, b]])   paletteGet() -> [[r, g, b]]   paletteDelete(name)
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.apache.xmlrpc.XmlRpcException;

public class ImageHandler {
    static Scanner.Img img(Session s) { return (Scanner.Img) s.data.computeIfAbsent("img", k -> new Scanner.Img()); }

    /** The session's values; "print" = its active paramlist. */
    static Scanner.P params(Session s) {
        return (sec, n) -> { try { return s.values(sec).getOrDefault(n, ""); } catch (XmlRpcException e) { return ""; } };
    }

    static Scanner.Img current(Session s) throws XmlRpcException {
        Scanner.Img im = img(s);
        if (im.raw == null) throw new XmlRpcException(70, "faultCode:70 no image");
        return im;
    }

    static File file(String uri) {
        Matcher m = Pattern.compile("box://([^/]*)/?(.*)").matcher(uri);
        File f = new File(uri);
        return m.matches() ? new File(new File(ScannerStandIn.data, "boxes/" + m.group(1)), m.group(2)) : f.isAbsolute() ? f : new File(ScannerStandIn.data, uri);
    }

    /** Scans into the session's image; parts go to its listener while scanning (width 0: none). */
    static void scan(Session s, int width) throws XmlRpcException {
        Scanner.Img im = img(s);
        Object[] batch = (Object[]) s.data.get("batch");
        im.cancel = false;
        if (batch != null) MessageService.send(s.id, "batchscan");
        try {
            BufferedImage raw = Scanner.scan(params(s)), p = Scanner.scale(raw, Math.max(width, 100), 0, width > 0);
            for (int i = 0, y = 0; y < p.getHeight(); i++, y += 40) {      // the sheet passes strip by strip
                if (width > 0) {
                    String line = "IMAGE_PREVIEW_PART " + i + " " + Base64.getEncoder().encodeToString(
                            Scanner.png(p.getSubimage(0, y, p.getWidth(), Math.min(40, p.getHeight() - y))));
                    for (int t = 0; MessageService.send(s.id, line) == 0 && i == 0 && t < 40; t++) Thread.sleep(50);
                }
                Thread.sleep((width > 0 ? 20 : 0) + (long) (ScannerStandIn.scanSeconds * 40000 / p.getHeight()));
                if (im.cancel) throw new XmlRpcException(70, "faultCode:70 scan cancelled");
            }
            im.raw = raw;
            im.dpi = (int) Scanner.num(s.get("scan", "dpi"));
            im.skew = null;
            im.preview = null;
        } catch (XmlRpcException e) {
            if (batch != null) MessageService.send(s.id, "scanfailed&" + e.getMessage());
            throw e;
        } catch (IOException | InterruptedException e) {
            if (batch != null) MessageService.send(s.id, "scanfailed&faultCode:73");
            throw new XmlRpcException(73, "faultCode:73 no paper: " + e.getMessage());
        }
        if (SetHandler.state(s).active) SetHandler.add(s, im.raw, im.dpi, "Scan-" + (SetHandler.state(s).files.size() + 1) + ".png");
        if (batch != null) {
            MessageService.send(s.id, "NEW_IMAGE&" + batch[1] + "&" + batch[2]);
            batch[2] = (Integer) batch[2] + 1;
        }
    }

    /** Outputs the cut-out on every paramlist with copies: printers get a job, files (relative: in the data folder) and
     *  boxes (<data>/boxes/<box>) are saved; e-mail and unnamed files are left to the client (fault 1000, copy only),
     *  as are the files of a copy to several outputs. */
    static void output(Session s, int x, int y, int w, int h, boolean files) throws XmlRpcException {
        Scanner.Img im = current(s);
        boolean later = false, multi = s.paramlists().size() > 1;
        for (String pl : s.paramlists()) {
            if ((int) Scanner.num(s.get(pl, "copies")) <= 0) continue;
            String printer = s.get(pl, "printer"), type = Session.global("printers", printer), uri = s.get(pl, "local_uri");
            Scanner.P p = (sec, n) -> params(s).get(sec.equals("print") ? pl : sec, n);
            BufferedImage b = Scanner.process(im, p, x, y, w, h);
            if (!type.equals("file") && !type.equals("mail"))
                Spooler.add(s, printer, List.of(b), im.dpi, (int) Scanner.num(s.get(pl, "copies")));
            else if (files && multi) continue;          // of several outputs the client saves and mails after the scan
            else if (type.equals("file") && (uri.startsWith("box://") || files && !uri.isEmpty() && !uri.startsWith("[")))
                save(List.of(b), im.dpi, file(uri), p, "print");
            else later = true;
        }
        if (later && files) throw new XmlRpcException(1000, "faultCode:1000 save the file after the scan");
    }

    static void save(List<BufferedImage> pages, int dpi, File f, Scanner.P p, String section) throws XmlRpcException {
        try {
            Scanner.save(pages, dpi, f, p, section);
        } catch (IOException e) {
            throw new XmlRpcException(5, "cannot save " + f + ": " + e.getMessage());
        }
    }

    public String scan(String sid, int width) throws XmlRpcException {
        scan(Session.get(sid), width);
        return "";
    }

    /** Scans and outputs; in a set the scan becomes a page of the set instead. */
    public void copy(String sid, int width, int x, int y, int w, int h) throws XmlRpcException {
        Session s = Session.get(sid);
        scan(s, width);
        if (!SetHandler.state(s).active) output(s, x, y, w, h, true);
    }

    public void print(String sid, int x, int y, int w, int h) throws XmlRpcException {
        output(Session.get(sid), x, y, w, h, false);
    }

    /** Saves the cut-out (or, with set, the pages of the session's set) in the active paramlist's format. */
    public void save(String sid, String file, int x, int y, int w, int h, boolean set) throws XmlRpcException {
        Session s = Session.get(sid);
        List<BufferedImage> pages = new ArrayList<>();
        int dpi;
        if (set && !SetHandler.state(s).files.isEmpty()) {
            dpi = SetHandler.pages(s, SetHandler.state(s).files, pages);
        } else {
            Scanner.Img im = current(s);
            pages.add(Scanner.process(im, params(s), x, y, w, h));
            dpi = im.dpi;
        }
        save(pages, dpi, file(file), params(s), "print");
    }

    public byte[] get(String sid, int x, int y, int w, int h, int wOut) throws Exception {
        Session s = Session.get(sid);
        Scanner.Img im = img(s);
        return im.raw == null ? new byte[0] : Scanner.png(Scanner.scale(Scanner.process(im, params(s), x, y, w, h), wOut, 0, im.hq));
    }

    public void makePreview(String sid, int w, int h) throws XmlRpcException {
        Session s = Session.get(sid);
        Scanner.Img im = img(s);
        im.preview = im.raw == null ? null : Scanner.fit(Scanner.process(im, params(s), 0, 0, 0, 0), w, h, im.hq);
    }

    public byte[] preview(String sid) throws Exception {
        return Scanner.png(img(Session.get(sid)).preview);
    }

    public void hq(String sid, boolean on) throws XmlRpcException {
        img(Session.get(sid)).hq = on;
    }

    /** Sizes of the output (after rotation) and of the raw image, resolution; all 0 without an image. */
    public Map<String, Integer> info(String sid) throws XmlRpcException {
        Session s = Session.get(sid);
        Scanner.Img im = img(s);
        int w = im.raw == null ? 0 : im.raw.getWidth(), h = im.raw == null ? 0 : im.raw.getHeight();
        boolean turn = Scanner.rotation(params(s)) % 180 == 90;
        return Map.of("width", turn ? h : w, "height", turn ? w : h, "width_raw", w, "height_raw", h, "x_res", im.dpi, "y_res", im.dpi);
    }

    public Map<String, String> colormode(String sid) throws XmlRpcException {
        return Map.of("out_colormode", Scanner.colormode(params(Session.get(sid))));
    }

    public void reset(String sid) throws XmlRpcException {
        Scanner.Img im = img(Session.get(sid));
        im.raw = im.preview = null;
    }

    /** Opens a file (its name and content) as the session's image. */
    public String open(String sid, String name, byte[] content) throws XmlRpcException {
        Scanner.Img im = img(Session.get(sid));
        try {
            File f = new File(ScannerStandIn.data, "open/" + new File(name).getName());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content);
            Scanner.Pic p = Scanner.read(f, 0);
            im.raw = p.img;
            im.dpi = p.dpi;
            im.skew = null;
            return "OK";
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /** Sets a parameter given as (section, name, value) or as (name, value, section). */
    public String setParam(String sid, String a, String b, String c) throws XmlRpcException {
        Session s = Session.get(sid);
        return Session.def(a, b) != null ? s.set(a, b, c) : s.set(c, a, b);
    }

    /** The stand-in's scanner has no USB link to switch: it only notes the mode. */
    public void usb2(String sid) throws XmlRpcException {
        Session.get(sid).data.put("usb2", true);
    }

    public void edges(String sid) throws XmlRpcException {
        Scanner.crop(current(Session.get(sid)));
    }

    public void cancel(String sid) throws XmlRpcException {
        img(Session.get(sid)).cancel = true;
    }

    public void batch(String sid, int mode, String file, int number, int digits, int width) throws XmlRpcException {
        Session.get(sid).data.put("batch", new Object[] {mode, file, number, digits, width});
    }

    public void batchStop(String sid, int mode) throws XmlRpcException {
        Session.get(sid).data.remove("batch");
    }

    public int batchmode(String sid) throws XmlRpcException {
        return Session.get(sid).data.containsKey("batch") ? 1 : 0;
    }

    /** A white image of w x h mm at the scan resolution. */
    public void empty(String sid, double w, double h) throws XmlRpcException {
        Session s = Session.get(sid);
        Scanner.Img im = img(s);
        im.dpi = (int) Scanner.num(s.get("scan", "dpi"));
        im.raw = Scanner.blank((int) Math.round(w / 25.4 * im.dpi), (int) Math.round(h / 25.4 * im.dpi));
    }

    /** The cut-out as an SVG document holding it as an image, sized in mm. */
    public String svg(String sid, int x, int y, int w, int h) throws Exception {
        Session s = Session.get(sid);
        Scanner.Img im = current(s);
        BufferedImage b = Scanner.process(im, params(s), x, y, w, h);
        double mw = b.getWidth() * 25.4 / im.dpi, mh = b.getHeight() * 25.4 / im.dpi;
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + mw + "mm\" height=\""
                + mh + "mm\" viewBox=\"0 0 " + mw + " " + mh + "\"><image x=\"0\" y=\"0\" width=\"" + mw + "\" height=\"" + mh
                + "\" xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(Scanner.png(b)) + "\"/></svg>";
    }

    /** Draws the png/jpeg images held in the SVG onto the image at x, y mm (a blank image of its size if none). */
    public void uploadSvg(String sid, String svg, double x, double y) throws Exception {
        Session s = Session.get(sid);
        Scanner.Img im = img(s);
        Matcher m = Pattern.compile("href=\"data:image/\\w+;base64,([^\"]+)\"").matcher(svg);
        Matcher size = Pattern.compile("<svg[^>]*?width=\"([\\d.]+)mm\"[^>]*?height=\"([\\d.]+)mm\"").matcher(svg);
        if (im.raw == null && size.find()) empty(sid, Double.parseDouble(size.group(1)), Double.parseDouble(size.group(2)));
        if (im.raw == null) current(s);
        Graphics2D g = im.raw.createGraphics();
        while (m.find())
            g.drawImage(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1)))),
                    (int) Math.round(x / 25.4 * im.dpi), (int) Math.round(y / 25.4 * im.dpi), null);
        g.dispose();
        im.preview = null;
    }

    /** The scan boxes: the folders in <data>/boxes; link: where the client reaches the folder (here: its path). */
    public Map<String, Object> boxes(String sid) {
        Map<String, Object> m = new HashMap<>();
        File[] l = new File(ScannerStandIn.data, "boxes").listFiles(File::isDirectory);
        for (File f : l == null ? new File[0] : l) m.put(f.getName(), Map.of("link", f.getAbsolutePath(), "user", "", "public", true));
        if (m.isEmpty()) m.put("faultCode", 1);
        return m;
    }

    /** The image areas chosen for a TWAIN transfer (kept for it). */
    public void sources(String sid, Object[] sources, boolean done) throws XmlRpcException {
        Session.get(sid).data.put("sources", sources);
    }

    /** The colours of the palette print.palette names if it is stored, else the image's most frequent ones
     *  (as many as print.auto_palette_colors); each [r, g, b]. */
    public Object[] paletteGet(String sid) throws Exception {
        Session s = Session.get(sid);
        File f = new File(ScannerStandIn.data, "palettes/" + s.get("print", "palette"));
        if (f.isFile()) return Files.readAllLines(f.toPath()).stream().map(l -> Arrays.stream(l.split(",")).map(Integer::valueOf).toArray()).toArray();
        BufferedImage b = Scanner.fit(current(s).raw, 200, 200, false);
        Map<Integer, Integer> n = new HashMap<>();
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) n.merge(b.getRGB(x, y) & 0xf0f0f0, 1, Integer::sum);
        return n.entrySet().stream().sorted((a, c) -> c.getValue() - a.getValue()).limit((long) Scanner.num(s.get("print", "auto_palette_colors")))
                .map(e -> new Object[] {e.getKey() >> 16, e.getKey() >> 8 & 255, e.getKey() & 255}).toArray();
    }

    /** Stores colours ([r, g, b] each) as a palette under a name in <data>/palettes (preview: only for the moment);
     *  the name becomes a value of print.palette. */
    public void palette(String sid, String name, boolean preview, Object[] colours) throws Exception {
        File f = new File(ScannerStandIn.data, "palettes/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.stream(colours).map(c -> Arrays.stream((Object[]) c).map(Object::toString).collect(java.util.stream.Collectors.joining(","))).toList());
        if (preview) f.deleteOnExit();
        List<String> v = Session.def("print", "palette").values;
        synchronized (v) { if (!v.contains(name)) v.add(name); }
    }

    /** Deletes a stored palette ("" = the one print.palette names). */
    public void paletteDelete(String sid, String name) throws XmlRpcException {
        new File(ScannerStandIn.data, "palettes/" + (name.isEmpty() ? Session.get(sid).get("print", "palette") : name)).delete();
    }
}
