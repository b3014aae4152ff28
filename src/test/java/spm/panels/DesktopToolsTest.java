package spm.panels;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import rowe.common_components.interfaces.ImageInfo;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.ScanManager;
import spm.ScanManagerFixture;
import spm.components.J_TextField;
import spm.components.J_TextFieldString;
import spm.gui.ImagePanel;
import spm.gui.Viewer;
import spm.popup.Popup_measure;
import spm.popup.Popup_new_image;

/**
 * The desktop layout's own jobs (J41, J44, J45, J46, typed fields). They share the JVM of the touch-layout tests, so
 * ScanManager.software stays "touch": the tools' classes and state are used directly, past the desktop/licence gates.
 */
public class DesktopToolsTest {
    ImagePanel ip;
    Panel_toolbar_edit te = Panel_toolbar_edit.getInstance();
    int b;
    double[] f;

    @Before
    public void open() throws Exception {
        ScanManagerFixture.start();
        Set_Get_Param.getInstance().setparamvalue("print", "mirror", "false");
        Set_Get_Param.getInstance().setparamvalue("print", "rotation", "0");
        te.mirror = false;
        te.rotation = 0;
        ip = Viewer.getInstance().getImagePanel();
        File img = File.createTempFile("page", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", img);
        Viewer.getInstance().loadImage(img, Panel_toolbar_viewer.getInstance());
        Thread.sleep(500);
        until(() -> ip.image_in_viewer() && Panel_toolbar_viewer.getInstance().getButtonHq().isEnabled());
        Field bf = ImagePanel.class.getDeclaredField("border");
        bf.setAccessible(true);
        b = bf.getInt(ip);
        f = ip.cursorposition();
    }

    /** The image pixel of a point of the viewer, as the viewer maps it. */
    int px(int x) { return (int) (f[0] * (x - b) + f[1]); }
    int py(int y) { return (int) (f[2] * (y - b) + f[3]); }

    double mm(double px) { return px * 25.4 / ip.getInfo().x_res; }

    void mouse(int id, int x, int y, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> ip.dispatchEvent(new java.awt.event.MouseEvent(ip, id, 0, 0, x, y, clicks, false, BUTTON1)));
    }

    void click(int x, int y) throws Exception {
        mouse(MOUSE_PRESSED, x, y, 1);
        mouse(MOUSE_RELEASED, x, y, 1);
    }

    static Component find(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            Component f = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
            if (f != null) return f;
        }
        return null;
    }

    static Predicate<Component> named(String name) {
        return c -> name.equals(c.getName());
    }

    /** The first showing component p accepts, newest window first (waits up to 10 s). */
    static Component await(Predicate<Component> p) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            Window[] w = Window.getWindows();
            for (int j = w.length - 1; j >= 0; j--) {
                Component c = w[j].isShowing() ? find(w[j], k -> k.isShowing() && p.test(k)) : null;
                if (c != null) return c;
            }
        }
        throw new AssertionError("not shown");
    }

    /** Presses a button as its click does; popups it opens do not block. */
    static void click(Component b) throws Exception {
        SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The text of the message shown (Popup_message_viewer), closed with OK. */
    static String message() throws Exception {
        Window w = SwingUtilities.getWindowAncestor(await(c -> "button_ok".equals(c.getName())
                && find(SwingUtilities.getWindowAncestor(c), named("label_message")) != null));
        String t = ((JLabel) find(w, named("label_message"))).getText();
        click(find(w, named("button_ok")));
        return t;
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    /** A component of the measure popup. */
    static Component measure(String name) throws Exception {
        Field f = Popup_measure.class.getDeclaredField("popup");
        f.setAccessible(true);
        return find((Container) f.get(Popup_measure.getInstance()), named(name));
    }

    /** The number the measure popup shows first in label_result_x; the popup is closed. */
    double result() throws Exception {
        String t = ((JLabel) measure("label_result_x")).getText();
        click(measure("button_close"));
        return Double.parseDouble(t.substring(6, t.indexOf(' ')));
    }

    @Test
    public void measureShowsTheDistanceOfTwoClicksInPixelsAndMm() throws Exception {
        Method m = Panel_toolbar_edit.class.getDeclaredMethod("button_measureActionPerformed", ActionEvent.class);
        m.setAccessible(true);
        m.invoke(te, (Object) null);
        click(b + 40, b + 30);
        click(b + 240, b + 130);
        int dx = px(b + 240) - px(b + 40);
        assertEquals("" + dx, ((JLabel) measure("label_pixel_result_x")).getText());
        assertEquals("" + (py(b + 130) - py(b + 30)), ((JLabel) measure("label_pixel_result_y")).getText());
        assertEquals(mm(dx), result(), 0.0005);
    }

    /** J45 behind its PRO check: the polygon closed by a double click gives its area; fewer than 4 points are refused. */
    @Test
    public void polygonGivesTheAreaOfItsPoints() throws Exception {
        te.polygon = true;
        int[][] p = {{b + 40, b + 30}, {b + 240, b + 30}, {b + 240, b + 130}, {b + 40, b + 130}};
        for (int[] q : p) mouse(MOUSE_RELEASED, q[0], q[1], 1);
        mouse(MOUSE_CLICKED, b + 40, b + 130, 2);
        double w = f[0] * 200, h = f[2] * 100;
        assertEquals(mm(w) * mm(h), result(), 0.002);
        ip.resetPolygon();
        for (int i = 0; i < 3; i++) mouse(MOUSE_RELEASED, p[i][0], p[i][1], 1);
        SwingUtilities.invokeLater(() -> ip.dispatchEvent(new java.awt.event.MouseEvent(ip, MOUSE_CLICKED, 0, 0, b + 40, b + 30, 2, false, BUTTON1)));
        assertTrue(message().contains(Language.__("error_not_enough_points_setted")));
        te.polygon = false;
        ip.resetPolygon();
    }

    /** J41 behind its PRO/ADVANCED_CROP check: the edges dragged in the viewer cut what is put out. */
    @Test
    public void cutSliderCutsTheOutputToItsEdges() throws Exception {
        Field cs = Panel_toolbar_viewer.class.getDeclaredField("cut_slider");
        cs.setAccessible(true);
        cs.set(Panel_toolbar_viewer.getInstance(), true);
        ip.resetCutSlider();
        try {
            drag(9, b + 100, b + 100, b + 100);
            drag(b + 100, 9, b + 100, b + 60);
            File svg = File.createTempFile("cut", ".svg");
            int[] cut = ip.setCutBySlider("edit", svg.getPath(), 0);
            int x = (int) (f[0] * 100 + (int) f[1]), y = (int) (f[2] * 60 + (int) f[3]);
            assertEquals(x + " " + y + " " + (800 - x) + " " + (600 - y), cut[0] + " " + cut[1] + " " + cut[2] + " " + cut[3]);
            assertTrue(Files.readString(svg.toPath()).contains("width=\"" + mm(800 - x) + "mm\""));
            assertNotEquals("a cut that can't be saved is no success", "ok", ip.Save(svg.getPath() + "/cut.pdf", false, true));
        } finally {
            mouse(MOUSE_MOVED, b + 300, b + 200, 0);
            cs.set(Panel_toolbar_viewer.getInstance(), false);
            ip.resetCutSlider();
        }
    }

    void drag(int x0, int y0, int x1, int y1) throws Exception {
        BufferedImage g = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> ip.paint(g.getGraphics()));
        mouse(MOUSE_MOVED, x0, y0, 0);
        mouse(MOUSE_DRAGGED, x1, y1, 0);
        mouse(MOUSE_RELEASED, x1, y1, 1);
    }

    /** J46 behind its PRO check, without an image: a new drawing of the size given, then Inkscape, missing here. */
    @Test
    public void newDrawingIsABlankImageOfTheSizeGiven() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ScanManager.software = "desktop";   // the popup's desktop form; touch never opens it
            Popup_new_image.getInstance();
            ScanManager.software = "touch";
            ScanManager.getSoftware();
        });
        SwingUtilities.invokeAndWait(() -> Popup_new_image.getInstance().show_popup());
        JTextField w = (JTextField) await(named("textField_width"));
        w.setText("150");
        ((JTextField) await(named("textField_height"))).setText("80");
        click(await(named("button_ok")));
        until(() -> !w.isShowing());
        assertTrue(message().contains(Language.__("error_open_inkscape")));
        ImageInterface.get().refreshInfoParams();
        ImageInfo i = ImageInterface.get().getImageInfo();
        double unit = (Double) Set_Get_Param.getInstance().getActiveUnit().get("factor");
        assertEquals(150 * unit, i.width_raw * 25.4 / i.x_res, 0.5);
        assertEquals(80 * unit, i.height_raw * 25.4 / i.y_res, 0.5);
        Viewer.getInstance().closeActionPanel();
    }

    /**
     * The desktop's typed fields (J_TextField, J_TextFieldString) in place of the keypad: Enter sets the value; out of
     * range keeps the old one, an empty field left shows it again; a text field left with Tab sets its text.
     */
    @Test
    public void typedFieldSetsItsParameter() throws Exception {
        J_TextField t = new J_TextField();
        t.setParam(ImageInterface.get().getParamObjs("print").get("jpeg_quality"));
        type(t, "85");
        assertEquals("85", Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
        type(t, "500");
        assertEquals("85", Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
        assertEquals("85", t.getText());
        t.setText("");
        SwingUtilities.invokeAndWait(() -> own(t).focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST)));
        assertEquals("85", t.getText());
        Set_Get_Param.getInstance().setparamvalue("print", "jpeg_quality", "75");
        J_TextFieldString s = new J_TextFieldString();
        s.setParam(ImageInterface.get().getParamObjs("print").get("filename"));
        SwingUtilities.invokeAndWait(() -> {
            own(s).focusGained(new FocusEvent(s, FocusEvent.FOCUS_GAINED));
            s.setText("tabbed");
            own(s).focusLost(new FocusEvent(s, FocusEvent.FOCUS_LOST));
        });
        assertEquals("tabbed", Set_Get_Param.getInstance().getparamvalue("print", "filename"));
        Set_Get_Param.getInstance().setparamvalue("print", "filename", "scan");
    }

    /** The field's own focus listener, added after those of its look and feel. */
    static FocusListener own(JTextField f) {
        return f.getFocusListeners()[f.getFocusListeners().length - 1];
    }

    void type(J_TextField t, String s) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            t.setText(s);
            for (java.awt.event.KeyListener l : t.getKeyListeners())   // as typed in the focused field
                l.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_STANDARD));
        });
    }
}
