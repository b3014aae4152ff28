// Part of the scanner stand-in (stubs/standin): its "scanner" and the image work of a session. It scans the page
// image given at start (ScannerStandIn -page; a plain generated page of the chosen format if none) at the session's
// format and resolution, and computes previews, cut-outs, mirror/invert/rotation/deskew/crop with java.awt; saves with ImageIO
// (tiff, jpeg, png; jpeg2000 where a JPEG 2000 ImageIO plugin is on the class path) and PDFBox (pdf, PDF/A-2b);
// multipage tiff/pdf from a list of pages.
package standin;

import java.awt.*;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.imageio.stream.ImageOutputStream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.*;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Element;

public class Scanner {
    /** Parameter values of a session: (section or paramlist, name) -> value. */
    public interface P { String get(String section, String name); }

    /** A picture read from a file: one page, its resolution and the file's number of pages. */
    public static class Pic {
        public BufferedImage img; public int dpi, pages;
        Pic(BufferedImage i, int d, int p) { img = i; dpi = d; pages = p; }
    }

    /** The current image of a session. */
    public static class Img {
        public BufferedImage raw, preview; public int dpi; public boolean hq; volatile boolean cancel; Double skew;
    }

    static double num(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return 0; } }

    /** Size in mm (w, h) of an ISO A/B format name such as "A4" or "ISO B1", null for any other name. */
    static double[] format(String name, boolean landscape) {
        Matcher m = Pattern.compile("(?i)(?:ISO[ _]?)?([AB])(\\d+)").matcher(name);
        if (!m.matches()) return null;
        double l = m.group(1).equalsIgnoreCase("A") ? 1189 : 1414, s = m.group(1).equalsIgnoreCase("A") ? 841 : 1000;
        for (int i = Integer.parseInt(m.group(2)); i > 0; i--) { double t = Math.floor(l / 2); l = s; s = t; }
        return landscape ? new double[] {l, s} : new double[] {s, l};
    }

    /** Reads page n (0-based) of an image or PDF file. */
    public static Pic read(File f, int n) throws IOException {
        if (f.getName().toLowerCase().endsWith(".pdf")) {
            try (PDDocument d = Loader.loadPDF(f)) {
                return new Pic(new PDFRenderer(d).renderImageWithDPI(n, 200), 200, d.getNumberOfPages());
            }
        }
        try (javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) throw new IOException("unknown file format: " + f.getName());
            ImageReader r = it.next();
            r.setInput(in);
            int dpi = 200;
            try {
                Element e = (Element) ((Element) r.getImageMetadata(n).getAsTree("javax_imageio_1.0"))
                        .getElementsByTagName("HorizontalPixelSize").item(0);
                int v = (int) Math.round(25.4 / Double.parseDouble(e.getAttribute("value")));
                if (v >= 50) dpi = v;                 // JFIF files without a density give nonsense
            } catch (Exception e) { }
            BufferedImage b = r.read(n), c = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = c.createGraphics();
            g.drawImage(b, 0, 0, Color.WHITE, null);
            g.dispose();
            return new Pic(c, dpi, r.getNumImages(true));
        }
    }

    /** A plain page of w x h mm at dpi: frame, diagonals, a grey wedge and its format written on it. */
    static BufferedImage plainPage(double w, double h, int dpi, String label) {
        double k = dpi / 25.4;
        BufferedImage b = new BufferedImage((int) Math.round(w * k), (int) Math.round(h * k), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        g.scale(k, k);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1));
        g.draw(new Rectangle.Double(10, 10, w - 20, h - 20));
        g.draw(new java.awt.geom.Line2D.Double(10, 10, w - 10, h - 10));
        g.draw(new java.awt.geom.Line2D.Double(w - 10, 10, 10, h - 10));
        for (int i = 0; i < 10; i++) {
            g.setColor(new Color(i * 25, i * 25, i * 25));
            g.fill(new Rectangle.Double(20 + i * (w - 40) / 10, h - 40, (w - 40) / 10, 15));
        }
        g.setColor(Color.RED);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, (int) Math.max(5, w / 12)));
        g.drawString(label, 25, (float) (30 + w / 12));
        g.dispose();
        return b;
    }

    /** Scans: the page at the session's docsize (ISO A/B, "<n>in" width, "user" area, else all), orientation,
     *  edges (negative = cut) and dpi. */
    public static BufferedImage scan(P p) throws IOException {
        int dpi = (int) num(p.get("scan", "dpi"));
        String ds = p.get("scan", "docsize");
        double[] f = format(ds, "landscape".equals(p.get("scan", "doc_orientation")));
        File next = ScannerStandIn.nextPage();
        Pic pg = next != null ? read(next, 0) : null;
        if (pg == null) {
            double[] a4 = f != null ? f : format("A4", false);
            pg = new Pic(plainPage(a4[0], a4[1], dpi, (f != null ? ds : "A4") + " " + dpi + " dpi"), dpi, 1);
        }
        double pw = pg.img.getWidth() * 25.4 / pg.dpi, ph = pg.img.getHeight() * 25.4 / pg.dpi;
        double[] r = {0, 0, pw, ph};
        if (f != null) r = new double[] {0, 0, f[0], f[1]};
        else if (ds.matches("\\d+in")) r = new double[] {0, 0, num(ds.replace("in", "")) * 25.4, ph};   // a width, all the length
        else if (ds.equals("user")) {
            r = new double[] {num(p.get("scan", "user_x")), num(p.get("scan", "user_y")),
                    num(p.get("scan", "user_w")), num(p.get("scan", "user_h"))};
            if (r[2] <= 0) r[2] = pw - r[0];
            if (r[3] <= 0) r[3] = ph - r[1];
        }
        double le = -Math.min(0, num(p.get("scan", "left_edge"))), ri = -Math.min(0, num(p.get("scan", "right_edge")));
        double to = -Math.min(0, num(p.get("scan", "leading_edge"))), bo = -Math.min(0, num(p.get("scan", "trailing_edge")));
        r = new double[] {r[0] + le, r[1] + to, r[2] - le - ri, r[3] - to - bo};
        int w = (int) Math.round(r[2] / 25.4 * dpi), h = (int) Math.round(r[3] / 25.4 * dpi);
        int ox = (int) Math.round(r[0] / 25.4 * pg.dpi), oy = (int) Math.round(r[1] / 25.4 * pg.dpi);
        BufferedImage out = blank(w, h);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(pg.img, 0, 0, w, h, ox, oy, ox + (int) Math.round(r[2] / 25.4 * pg.dpi),
                oy + (int) Math.round(r[3] / 25.4 * pg.dpi), null);
        g.dispose();
        return out;
    }

    /** Draws b through the transform at into a w x h picture (white where nothing falls). */
    static BufferedImage draw(BufferedImage b, int w, int h, AffineTransform at, Object interp) {
        BufferedImage o = blank(w, h);
        Graphics2D g = o.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interp);
        g.drawImage(b, at, null);
        g.dispose();
        return o;
    }

    /** A white picture of w x h pixels. */
    static BufferedImage blank(int w, int h) {
        BufferedImage o = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = o.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return o;
    }

    /** Rotated by deg degrees (clockwise) around its centre, same size. */
    static BufferedImage rotate(BufferedImage b, double deg) {
        AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(deg), b.getWidth() / 2.0, b.getHeight() / 2.0);
        return draw(b, b.getWidth(), b.getHeight(), at, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** Skew of the dark lines in degrees (positive = falling to the right), by projection profiles. */
    static double skew(BufferedImage b) {
        double s = Math.min(1, 400.0 / b.getWidth());
        int w = (int) (b.getWidth() * s), h = (int) (b.getHeight() * s);
        BufferedImage g = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_BYTE_GRAY);
        g.createGraphics().drawImage(b, 0, 0, w, h, null);
        List<int[]> d = new ArrayList<>();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) if (g.getRaster().getSample(x, y, 0) < 128) d.add(new int[] {x, y});
        double best = 0; long bs = -1;
        for (double a = -5; a <= 5.001; a += 0.25) {
            double t = Math.toRadians(a);
            int[] bins = new int[2 * (w + h) + 2];
            for (int[] q : d) bins[(int) Math.round(q[1] * Math.cos(t) - q[0] * Math.sin(t)) + w + 1]++;
            long sc = 0;
            for (int v : bins) sc += (long) v * v;
            if (sc > bs) { bs = sc; best = a; }
        }
        return best;
    }

    /** Bounding box (x, y, w, h) of what is not paper-white: the paper's edges. */
    static int[] edges(BufferedImage b) {
        int x0 = b.getWidth(), y0 = b.getHeight(), x1 = -1, y1 = -1;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getRGB(x, y);
                if (((c >> 16) & 255) < 240 || ((c >> 8) & 255) < 240 || (c & 255) < 240) {
                    x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
                }
            }
        return x1 < 0 ? new int[] {0, 0, b.getWidth(), b.getHeight()} : new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
    }

    /** Crops the raw image of a session to its paper edges. */
    public static void crop(Img im) {
        int[] e = edges(im.raw);
        im.raw = copy(im.raw.getSubimage(e[0], e[1], e[2], e[3]));
        im.skew = null;
    }

    static BufferedImage copy(BufferedImage b) {
        return draw(b, b.getWidth(), b.getHeight(), new AffineTransform(), RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    static int rotation(P p) { return (int) num(p.get("print", "rotation")) % 360; }

    /** The cut-out (x, y, w, h of the raw image; w or h 0 = all) with the session's output settings applied:
     *  deskew (print.deskew: degrees clockwise, or the skew measured with scan.auto_deskew), rotation, mirror, invert, grey/bitonal. */
    public static BufferedImage process(Img im, P p, int x, int y, int w, int h) {
        BufferedImage r = im.raw;
        double sk;
        if (Boolean.parseBoolean(p.get("scan", "auto_deskew"))) sk = -(im.skew != null ? im.skew : (im.skew = skew(r)));
        else sk = num(p.get("print", "deskew"));
        if (sk != 0) r = rotate(r, sk);
        if (w > 0 && h > 0) {
            x = Math.max(0, Math.min(x, r.getWidth() - 1)); y = Math.max(0, Math.min(y, r.getHeight() - 1));
            r = r.getSubimage(x, y, Math.min(w, r.getWidth() - x), Math.min(h, r.getHeight() - y));
        }
        int rot = rotation(p), W = r.getWidth(), H = r.getHeight();
        boolean mirror = Boolean.parseBoolean(p.get("print", "mirror")), turn = rot == 90 || rot == 270;
        int nw = turn ? H : W, nh = turn ? W : H;
        AffineTransform at = new AffineTransform();
        if (mirror) { at.translate(nw, 0); at.scale(-1, 1); }
        at.translate(nw / 2.0, nh / 2.0);
        at.rotate(Math.toRadians(rot));
        at.translate(-W / 2.0, -H / 2.0);
        if (rot != 0 || mirror || Boolean.parseBoolean(p.get("print", "invert")))   // a copy: raw stays as it is
            r = draw(r, nw, nh, at, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        if (Boolean.parseBoolean(p.get("print", "invert")))
            for (int j = 0; j < nh; j++) for (int i = 0; i < nw; i++) r.setRGB(i, j, ~r.getRGB(i, j));
        float bright = (float) num(p.get("print", "bright")) - 127, contr = ((float) num(p.get("print", "contr")) + 1) / 128;
        if (bright != 0 || contr != 1)   // print.bright/contr 0..255, 127 = as scanned; contrast around mid grey
            r = new java.awt.image.RescaleOp(contr, 128 * (1 - contr) + bright, null).filter(copy(r), null);
        String cm = colormode(p);
        if (!cm.equals("RGB")) {
            BufferedImage g = new BufferedImage(nw, nh, cm.equals("BITONAL") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY);
            g.createGraphics().drawImage(r, 0, 0, null);
            r = g;
        }
        return r;
    }

    /** Colour mode of the output: RGB, GRAYSCALE (print.grayscale) or BITONAL (grey with a g2b_converter). */
    public static String colormode(P p) {
        String g2b = p.get("print", "g2b_converter");
        return !Boolean.parseBoolean(p.get("print", "grayscale")) ? "RGB" : g2b.isEmpty() || g2b.equalsIgnoreCase("None") ? "GRAYSCALE" : "BITONAL";
    }

    /** Scaled to w x h (w or h <= 0: keep the aspect, both: as it is); hq = smooth, else nearest neighbour. */
    public static BufferedImage scale(BufferedImage b, int w, int h, boolean hq) {
        if (w <= 0 && h <= 0) return b;
        if (w <= 0) w = Math.max(1, b.getWidth() * h / b.getHeight());
        if (h <= 0) h = Math.max(1, b.getHeight() * w / b.getWidth());
        if (w == b.getWidth() && h == b.getHeight()) return b;
        AffineTransform at = AffineTransform.getScaleInstance((double) w / b.getWidth(), (double) h / b.getHeight());
        return draw(b, w, h, at, hq ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** Scaled to fit into w x h. */
    public static BufferedImage fit(BufferedImage b, int w, int h, boolean hq) {
        double s = Math.min((double) w / b.getWidth(), (double) h / b.getHeight());
        return scale(b, Math.max(1, (int) (b.getWidth() * s)), Math.max(1, (int) (b.getHeight() * s)), hq);
    }

    public static byte[] png(BufferedImage b) throws IOException {
        if (b == null) return new byte[0];
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(b, "png", o);
        return o.toByteArray();
    }

    /** The session's file format (print.file_format; "auto": tiff for grey/bitonal, else jpeg) without "multipage_". */
    public static String fileFormat(P p, String section) {
        String f = p.get(section, "file_format").replace("multipage_", "");
        return !f.equals("auto") ? f : Boolean.parseBoolean(p.get(section, "grayscale")) ? "tiff" : "jpeg";
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

    /** PDF/A-2b: document information and XMP metadata (pdfa_author, pdfa_title, pdfa_subject), sRGB output intent. */
    static void pdfa(PDDocument d, P p, String section) throws IOException {
        String a = p.get(section, "pdfa_author"), t = p.get(section, "pdfa_title"), s = p.get(section, "pdfa_subject");
        d.getDocumentInformation().setAuthor(a);
        d.getDocumentInformation().setTitle(t);
        d.getDocumentInformation().setSubject(s);
        String li = "<rdf:li xml:lang=\"x-default\">";
        String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" "
                + "xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>"
                + "<dc:creator><rdf:Seq><rdf:li>" + xml(a) + "</rdf:li></rdf:Seq></dc:creator>"
                + "<dc:title><rdf:Alt>" + li + xml(t) + "</rdf:li></rdf:Alt></dc:title>"
                + "<dc:description><rdf:Alt>" + li + xml(s) + "</rdf:li></rdf:Alt></dc:description>"
                + "</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
        PDMetadata m = new PDMetadata(d);
        m.importXMPMetadata(xmp.getBytes("UTF-8"));
        d.getDocumentCatalog().setMetadata(m);
        PDOutputIntent oi = new PDOutputIntent(d, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
        oi.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        oi.setRegistryName("http://www.color.org");
        d.getDocumentCatalog().addOutputIntent(oi);
    }

    /** Saves pages at dpi to f in the format of the paramlist section (print.file_dpi resamples; tiff_options,
     *  jpeg_quality apply); tiff and pdf hold all pages, other formats the first. */
    public static void save(List<BufferedImage> pages, int dpi, File f, P p, String section) throws IOException {
        String fmt = fileFormat(p, section);
        double fd = num(p.get(section, "file_dpi"));
        if (fd > 0 && fd != dpi) {
            List<BufferedImage> l = new ArrayList<>();
            for (BufferedImage b : pages) l.add(scale(b, (int) Math.round(b.getWidth() * fd / dpi), 0, true));
            pages = l;
            dpi = (int) fd;
        }
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        if (fmt.equals("pdf")) {
            try (PDDocument d = new PDDocument()) {
                for (BufferedImage b : pages) {
                    PDPage pg = new PDPage(new PDRectangle(b.getWidth() * 72f / dpi, b.getHeight() * 72f / dpi));
                    d.addPage(pg);
                    float q = (float) Math.min(1, num(p.get(section, "jpeg_quality")) / 100);    // grey and colour pages as JPEG
                    PDImageXObject x = q > 0 && b.getType() != BufferedImage.TYPE_BYTE_BINARY ? JPEGFactory.createFromImage(d, b, q) : LosslessFactory.createFromImage(d, b);
                    try (PDPageContentStream c = new PDPageContentStream(d, pg)) {
                        c.drawImage(x, 0, 0, pg.getMediaBox().getWidth(), pg.getMediaBox().getHeight());
                    }
                }
                if (Boolean.parseBoolean(p.get(section, "pdfa"))) pdfa(d, p, section);
                d.save(f);
            }
            return;
        }
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(fmt);
        if (!it.hasNext()) throw new IOException("file format not supported: " + fmt);
        ImageWriter w = it.next();
        ImageWriteParam wp = w.getDefaultWriteParam();
        String t = p.get(section, "tiff_options");
        Map<String, String> comp = Map.of("g3", "CCITT T.4", "g4", "CCITT T.6", "lzw", "LZW", "jpeg", "JPEG");
        if (fmt.equals("tiff") && comp.containsKey(t) && (!t.startsWith("g") || pages.get(0).getType() == BufferedImage.TYPE_BYTE_BINARY)) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionType(comp.get(t));
        } else if (fmt.equals("jpeg2000")) {          // its writer mixes up packed RGB; jp2_compression: a ratio (1 = lossless)
            BufferedImage c = new BufferedImage(pages.get(0).getWidth(), pages.get(0).getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            c.createGraphics().drawImage(pages.get(0), 0, 0, null);
            pages = List.of(c);
            try {
                if (num(p.get(section, "jp2_compression")) > 1)
                    wp.getClass().getMethod("setEncodingRate", double.class).invoke(wp, 24 / num(p.get(section, "jp2_compression")));
            } catch (ReflectiveOperationException e) { }
        } else if (fmt.equals("jpeg") && num(p.get(section, "jpeg_quality")) > 0) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality((float) Math.min(1, num(p.get(section, "jpeg_quality")) / 100));
        }
        f.delete();
        try (ImageOutputStream o = ImageIO.createImageOutputStream(f)) {
            w.setOutput(o);
            boolean seq = fmt.equals("tiff") && pages.size() > 1;
            if (seq) w.prepareWriteSequence(null);
            for (BufferedImage b : seq ? pages : pages.subList(0, 1)) {
                IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(b), wp);
                try {
                    IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0"), dim = new IIOMetadataNode("Dimension");
                    for (String n : new String[] {"HorizontalPixelSize", "VerticalPixelSize"}) {
                        IIOMetadataNode s = new IIOMetadataNode(n);
                        s.setAttribute("value", "" + (fmt.equals("png") ? dpi / 25.4 : 25.4 / dpi)); // JDK's PNG writer inverts it
                        dim.appendChild(s);
                    }
                    root.appendChild(dim);
                    md.mergeTree("javax_imageio_1.0", root);
                    if (fmt.equals("jpeg")) {                  // its writer leaves the JFIF density at 1:1
                        Element j = (Element) md.getAsTree("javax_imageio_jpeg_image_1.0"), a = (Element) j.getElementsByTagName("app0JFIF").item(0);
                        a.setAttribute("resUnits", "1");
                        a.setAttribute("Xdensity", "" + dpi);
                        a.setAttribute("Ydensity", "" + dpi);
                        md.setFromTree("javax_imageio_jpeg_image_1.0", j);
                    }
                } catch (Exception e) { }
                IIOImage ii = new IIOImage(b, null, md);
                if (seq) w.writeToSequence(ii, wp); else w.write(null, ii, wp);
            }
            if (seq) w.endWriteSequence();
        }
        w.dispose();
    }
}
