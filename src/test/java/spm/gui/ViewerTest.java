/*
 * Loads a generated 800x600 TIFF into the Viewer singleton and checks opening, refusal of a bad
 * file, deletion, zoom and pan, HQ smoothing, cropping, mirroring, rotation, inversion and deskew.
 * Each check reads either the print or scan parameters or the pixels the ImagePanel paints. view()
 * paints the panel into an off-screen image and cuts out the page from offset B up to the first
 * grey 0x808080 pixel. at() samples that cut-out by fractions of its size. idle() treats an
 * enabled HQ button as the sign that rendering has finished, and it is called after every action.
 */
package spm.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.ScanManagerFixture;
import spm.panels.Panel_toolbar_edit;
import spm.panels.Panel_toolbar_viewer;

/** J36-J43: the viewer and its toolbars on an 800x600 page: white margin of 41, quadrants red, blue / green, black split at 401, 301. */
public class ViewerTest {
    /**
     * B is the panel offset at which view() expects the page to start. The deskew test also builds
     * its mouse coordinates from it.
     */
    static final int RED = 0xff0000, BLUE = 0x0000ff, GREEN = 0x00ff00, B = 30;
    Viewer v;
    ImagePanel ip;
    Panel_toolbar_viewer tv;
    Panel_toolbar_edit te;

    @Before
    public void open() throws Exception {
        ScanManagerFixture.start();
        v = Viewer.getInstance();
        ip = v.getImagePanel();
        tv = Panel_toolbar_viewer.getInstance();
        te = Panel_toolbar_edit.getInstance();
        BufferedImage b = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 600);
        // The rectangles all start at (41,41) and each one overpaints the previous one: black
        // 718x518, green 360x518, blue 718x260, then red 360x260. The result has red at x 41..400
        // and y 41..300, blue to its right, green below it, black at the bottom right, and a white
        // margin of 41 on every side (800-41-718 = 41).
        for (int[] r : new int[][] {{718, 518, 0}, {360, 518, GREEN}, {718, 260, BLUE}, {360, 260, RED}}) {
            g.setColor(new Color(r[2]));
            g.fillRect(41, 41, r[0], r[1]);
        }
        File f = File.createTempFile("page", ".tif");
        ImageIO.write(b, "tiff", f);
        v.loadImage(f, tv);
        idle();
    }

    static void idle() throws Exception {
        // Each of the two rounds sleeps 400 ms and then polls for up to 10 s (200 x 50 ms). The
        // second round catches rendering that started after the first round had ended.
        for (int k = 0; k < 2; k++) {
            Thread.sleep(400);
            for (int i = 0; i < 200 && !Panel_toolbar_viewer.getInstance().getButtonHq().isEnabled(); i++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * With showing false, the search also reaches components that are not currently on screen,
     * such as toolbar buttons looked up by name.
     */
    static Component find(Container c, String name, boolean showing) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName()) && (!showing || k.isShowing())) {
                return k;
            }
            Component f = k instanceof Container ? find((Container) k, name, showing) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A component of a popup that is showing (waits for it). */
    static Component shown(String name) throws Exception {
        // The search polls for up to 5 s (100 x 50 ms) and returns null if nothing appears.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (find(w, name, true) != null) {
                    return find(w, name, true);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void click(Component c) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick());
        idle();
    }

    /** The image as the viewer shows it. */
    BufferedImage view() throws Exception {
        BufferedImage b = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The panel paints itself on the event thread into an image of the panel's own size.
        SwingUtilities.invokeAndWait(() -> ip.paint(b.getGraphics()));
        int w = 0, h = 0;
        while (B + w < b.getWidth() && (b.getRGB(B + w, B + 5) & 0xffffff) != 0x808080) w++;
        while (B + h < b.getHeight() && (b.getRGB(B + 5, B + h) & 0xffffff) != 0x808080) h++;
        // The width and height are counted along row B+5 and column B+5 until the first 0x808080
        // pixel. If no grey pixel is found, they run to the panel edge.
        return b.getSubimage(B, B, w, h);
    }

    int at(double fx, double fy) throws Exception {
        BufferedImage b = view();
        // The fractions are multiplied by the view size and truncated. On the whole page, (0.25,
        // 0.25) lands in the red quadrant and (0.75, 0.75) in the black one.
        return b.getRGB((int) (fx * b.getWidth()), (int) (fy * b.getHeight())) & 0xffffff;
    }

    static String param(String section, String name) {
        return Set_Get_Param.getInstance().getparamvalue(section, name);
    }

    @Test
    public void opensAnImageFileAndShowsItWhole() throws Exception {
        assertTrue(v.isImageInViewer());
        assertEquals(800, ip.getInfo().width);
        assertEquals(600, ip.getInfo().height);
        assertEquals(RED, at(0.25, 0.25));
        assertEquals(0, at(0.75, 0.75));
    }

    @Test
    public void refusesAFileThatIsNotAnImage() throws Exception {
        File f = File.createTempFile("bad", ".tif");
        Files.writeString(f.toPath(), "not an image");
        v.loadImage(f, tv);
        JLabel msg = (JLabel) shown("label_message");
        assertTrue(msg.getText().contains(Language.__("cannot_load_this_file")));
        click(shown("button_ok"));
        assertFalse(v.isImageInViewer());
    }

    @Test
    public void deletesTheImageOnceConfirmed() throws Exception {
        tv.doClicks("file_delete");
        click(shown("button_yes"));
        assertFalse(v.isImageInViewer());
    }

    @Test
    public void zoomAndPanShowTheRegionAsked() throws Exception {
        tv.doClicks("zoom_in");
        idle();
        // Zooming in leaves a 10 % border on every side: x = 0.1 x 800 = 80, y = 60, and the
        // region is 0.8 x 800 by 0.8 x 600, that is 640 by 480.
        assertEquals("80 60 640 480", ip.get_x() + " " + ip.get_y() + " " + ip.get_w() + " " + ip.get_h());
        tv.doClicks("move_right");
        idle();
        assertEquals(160, ip.get_x());
        assertEquals(RED, at(0.3, 0.2));     // x 160..800: red up to 401, blue from there
        // At y 0.2 the sampled row is 60 + 96 = 156, which lies in the top half. The x fractions
        // map to 160 + 0.3 x 640 = 352 and 160 + 0.45 x 640 = 448.
        assertEquals(BLUE, at(0.45, 0.2));
        tv.doClicks("total_img");
        idle();
        // A width of 0 after total_img stands for the whole image being shown again.
        assertEquals(0, ip.get_w());
        assertEquals(RED, at(0.25, 0.25));
    }

    /** Colours along the row through the red and blue quadrants. */
    int colours() throws Exception {
        Set<Integer> c = new HashSet<Integer>();
        BufferedImage b = view();
        // The row at a quarter of the height crosses the white margin, red and blue. It gives 3
        // colours unless edges are blended.
        for (int x = 0; x < b.getWidth(); x++) c.add(b.getRGB(x, b.getHeight() / 4));
        return c.size();
    }

    @Test
    public void hqPreviewIsSmooth() throws Exception {
        assertEquals(3, colours());
        click(tv.getButtonHq());
        int hq = colours();
        click(tv.getButtonHq());
        // The HQ count is taken before HQ is switched off again, so the test leaves the button as
        // it found it even if the assertion fails.
        assertTrue(hq > 3);
        assertEquals(3, colours());
    }

    @Test
    public void cropsToThePaperEdges() throws Exception {
        click(find(tv, "button_pwd", false));
        // The crop leaves the 718x518 non-white area, so the top-left pixel becomes red.
        assertEquals(718, ip.getInfo().width);
        assertEquals(518, ip.getInfo().height);
        assertEquals(RED, at(0.01, 0.01));
    }

    @Test
    public void mirrorInvertAndRotateTurnTheImage() throws Exception {
        te.doClicks("img_mirror");
        idle();
        assertEquals("true", param("print", "mirror"));
        // A left-right mirror brings blue to the top left.
        assertEquals(BLUE, at(0.25, 0.25));
        te.doClicks("img_mirror");
        idle();
        te.doClicks("img_right");
        idle();
        assertEquals("90", param("print", "rotation"));
        // After a right turn of 90 degrees, the bottom-left green quadrant comes to the top left.
        assertEquals(GREEN, at(0.25, 0.25));
        te.doClicks("img_left");
        idle();
        te.doClicks("img_invert");
        idle();
        assertEquals("0 true", param("print", "rotation") + " " + param("print", "invert"));
        // Inverting red 0xff0000 gives 0x00ffff. The following click inverts again, so the print
        // parameters end as they began.
        assertEquals(0x00ffff, at(0.25, 0.25));
        te.doClicks("img_invert");
        idle();
    }

    void press(int id, int x, int y) throws Exception {
        // A synthetic button-1 event with a click count of 1 is dispatched to the panel on the
        // event thread at panel coordinates.
        SwingUtilities.invokeAndWait(() -> ip.dispatchEvent(new MouseEvent(ip, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void deskewByTwoPointsAndAutomatic() throws Exception {
        click(find(te, "button_manual_deskew", false));
        // The two points differ by dx = 200 and dy = 17, and atan(17/200) is about 4.86 degrees.
        // The stored deskew is expected to be -4.86, within 0.3.
        for (int[] p : new int[][] {{B + 50, B + 60}, {B + 250, B + 77}}) {
            press(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
            press(MouseEvent.MOUSE_RELEASED, p[0], p[1]);
        }
        idle();
        assertEquals(-4.86, Double.parseDouble(param("print", "deskew")), 0.3);
        click(find(te, "button_manual_deskew", false));
        // Pressing manual deskew a second time is expected to reset the angle to exactly 0.
        assertEquals(0.0, Double.parseDouble(param("print", "deskew")), 0);
        te.doClicks("img_autodesk");
        idle();
        assertEquals("true", param("scan", "auto_deskew"));
        // The automatic deskew button toggles: the first press sets scan auto_deskew to "true",
        // and the second sets it back to "false".
        te.doClicks("img_autodesk");
        idle();
        assertEquals("false", param("scan", "auto_deskew"));
    }
}
