package spm;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import spm.components.JKeyboardButton;
import spm.functions.Batchscan;
import spm.gui.Viewer;
import spm.panels.*;
import standin.ScannerStandIn;

/** Scans and their outputs (J11-J35) in the running program, against the stand-in; its pages: red, then blue. */
public class ScanOutputTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static ScanManager sm;
    static Set_Get_Param sgp;
    static Panel_control pc;
    File out;

    static File page(Color c) throws Exception {
        // White 800 x 1100 page with a 600 x 900 coloured block and 100 px margins on every side.
        // The page centre always lies in the colour.
        BufferedImage b = new BufferedImage(800, 1100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 1100);
        g.setColor(c);
        g.fillRect(100, 100, 600, 900);
        File f = tmp.newFile();
        ImageIO.write(b, "png", f);
        return f;
    }

    @BeforeClass
    public static void start() throws Exception {
        sm = ScanManagerFixture.start();
        // a test that connected on its own (ImageInterface.get(host)) leaves the program's connection behind
        ImageInterface.get("127.0.0.1", Viewer.getInstance().getImagePanel().getImageInterface().getSessionID());
        ScannerStandIn.pages = new File[] {page(Color.RED), page(Color.BLUE)};
        // The first scan delivers the red page.
        ScannerStandIn.page = ScannerStandIn.pages[0];
        sgp = Set_Get_Param.getInstance();
        pc = Panel_control.getInstance();
    }

    @AfterClass
    public static void restore() {
        ScannerStandIn.pages = null;
        ScannerStandIn.page = null;
    }

    @Before
    public void scanToFolder() throws Exception {
        out = tmp.newFolder();
        sgp.clearParamlist();                  // one output, whatever favourite the data folder holds
        String p = "print printer VirtualFilePrinter,print local_uri [file],print storage_location " + out + File.separator
                + ",print filename scan,print filename_add_number 1,print filename_number_digits 3,print file_format pdf"
                + ",print grayscale false,scan dpi 200,scan docsize auto,settings prescan_mode normal";
        // Each entry is split at its first two spaces, so a value may contain spaces but no comma.
        for (String v : p.split(",")) sgp.setparamvalue(v.split(" ")[0], v.split(" ")[1], v.split(" ", 3)[2]);
        // Scans finish at once unless a test sets a duration.
        ScannerStandIn.scanSeconds = 0;
        ready();
    }

    @After
    public void ready() throws Exception {
        // This waitFor asserts, so a function still active 30 s after a test fails that test. The
        // extra 300 ms let the program settle before the next action.
        waitFor(() -> RegisterParamsNew.function_not_active && ((AbstractButton) field(pc, "button_startcopy")).isEnabled());
        Thread.sleep(300);
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(c.getAsBoolean());
    }

    static Component shown(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            // Only showing components match, and a matching container is returned without
            // searching inside it.
            Component r = k.isShowing() && p.test(k) ? k : k instanceof Container ? shown((Container) k, p) : null;
            if (r != null) return r;
        }
        return null;
    }

    static Component shown(Predicate<Component> p) {
        for (Window w : Window.getWindows()) if (shown(w, p) != null) return shown(w, p);
        return null;
    }

    static Predicate<Component> named(String name) {
        // Value-list entries carry their value in the "name" client property rather than in the
        // component name.
        return k -> k instanceof AbstractButton && (name.equals(k.getName()) || name.equals(((AbstractButton) k).getClientProperty("name")));
    }

    /** Clicks the button of that name (or list entry of that value) once it is shown. */
    static void click(String name) throws Exception {
        waitFor(() -> shown(named(name)) != null);
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) shown(named(name))).doClick());
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A press on the file format button opens its list of values. */
    static void openFormats() throws Exception {
        AbstractButton b = (AbstractButton) field(Panel_scan.getInstance(), "print_file_format");
        SwingUtilities.invokeAndWait(() -> {
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            b.doClick();
        });
    }

    static void press(String what) throws Exception {
        SwingUtilities.invokeAndWait(() -> pc.doClicks(what));
    }

    /** A line to the stand-in's message service: "scanner:..." works its scanner, "*:..." goes to every listener. */
    static void message(String line) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 10001)) {
            s.getOutputStream().write((line + "\nclose\n").getBytes());
            Thread.sleep(300);
        }
    }

    void scan(String file) throws Exception {
        ready();
        press("start_action");
        // File names follow @Before: prefix scan, three-digit number starting at 1, so the first
        // PDF is scan001.pdf.
        waitFor(() -> new File(out, file).isFile());
    }

    /** J12, J34: START in scan mode writes the file of the chosen name, number and format; the number counts up. */
    @Test
    public void scanToFileWritesTheNamedFileAndCountsUp() throws Exception {
        sgp.setparamvalue("print", "filename_add_number", "7");
        sgp.setparamvalue("print", "file_format", "tiff");
        // Number 7 with 3 digits gives scan007.
        scan("scan007.tiff");
        // The counter moves on only after the file is written, so a test that reads it at once can
        // see 7.
        waitFor(() -> sgp.getparamvalue("print", "filename_add_number").equals("8"));
        assertEquals(800, ImageIO.read(new File(out, "scan007.tiff")).getWidth());
    }

    /** J34: %, {DATE} and {TIMESTAMP} are put in place, the number padded to its digits. */
    @Test
    public void placeholdersOfTheFileNameArePutInPlace() throws Exception {
        sgp.setparamvalue("print", "filename", "{DATE}_%_{TIMESTAMP}");
        sgp.setparamvalue("print", "filename_number_digits", "4");
        sgp.setparamvalue("print", "filename_add_number", "12");
        press("start_action");
        waitFor(() -> out.list().length == 1);
        // Number 12 padded to 4 digits gives 0012. The date becomes yyyy-MM-dd and the timestamp
        // HH-mm-ss, separated by hyphens.
        assertTrue(out.list()[0], out.list()[0].matches("\\d{4}-\\d\\d-\\d\\d_0012_\\d\\d-\\d\\d-\\d\\d\\.pdf"));
    }

    /** J34: a name with a character the code refuses is not taken, with its message. */
    @Test
    public void aFileNameWithARefusedCharacterIsNotTaken() throws Exception {
        JKeyboardButton b = (JKeyboardButton) field(Panel_scan.getInstance(), "print_filename");
        SwingUtilities.invokeAndWait(() -> {
            // The slash is refused; the message shown lists the allowed characters, including a-z.
            JKeyboard.getInstance().setParams("Filename", "plan/1");
            JKeyboard.getInstance().show_popup(b, "Filename");
            JKeyboard.getInstance().close_popup(true);
        });
        waitFor(() -> shown(k -> k instanceof JLabel && String.valueOf(((JLabel) k).getText()).contains("a-z")) != null);
        Popup_message_viewer.getInstance().close_popup();
        // The refused name leaves the previous value from @Before in place.
        assertEquals("scan", sgp.getparamvalue("print", "filename"));
    }

    /** J35: the formats offered follow the colour mode, and a bitonal image is not saved as JPEG. */
    @Test
    public void formatChoicesFollowTheColourMode() throws Exception {
        sgp.setparamvalue("print", "grayscale", "true");
        // Grayscale with a threshold converter makes the image bitonal, and JPEG is then not
        // allowed.
        sgp.setparamvalue("print", "g2b_converter", "threshold");
        sgp.setparamvalue("print", "file_format", "jpeg");
        // Reporting the printer as changed makes the panel check the format again, which turns
        // jpeg into tiff.
        SwingUtilities.invokeAndWait(() -> Panel_scan.getInstance().paramChanged("print", "printer", "VirtualFilePrinter"));
        assertEquals("tiff", sgp.getparamvalue("print", "file_format"));
        assertTrue(Panel_compr_tiff.getInstance().isShowing());
        openFormats();
        waitFor(() -> shown(named("multipage_tiff")) != null);
        assertNull(shown(named("jpeg")));
        click("tiff");
        // Sets the converter back to None, so the bitonal setting does not carry over.
        sgp.setparamvalue("print", "g2b_converter", "None");
    }

    /** J13: a fast prescan shows the page at 100 dpi; declining the fast scan restores the area and resolution. */
    @Test
    public void fastPrescanShowsThePageAndRestoresTheSettings() throws Exception {
        sgp.setparamvalue("settings", "prescan_mode", "fast_scan");
        press("mode_prescan");
        // Declining the fast scan ends the prescan, and area and dpi return to auto and 200.
        click("button_no");
        assertTrue(Viewer.getInstance().isImageInViewer());
        assertEquals(100, Viewer.getInstance().getImagePanel().getInfo().x_res);
        waitFor(() -> sgp.getparamvalue("scan", "docsize").equals("auto") && sgp.getparamvalue("scan", "dpi").equals("200"));
        // A prescan never writes a file.
        assertEquals(0, out.list().length);
    }

    /** J14: SAVE after a prescan writes the viewer's image to the file. */
    @Test
    public void saveWritesTheImageOfTheViewer() throws Exception {
        press("mode_prescan");
        ready();
        assertEquals(0, out.list().length);
        press("save_print");
        waitFor(() -> new File(out, "scan001.pdf").isFile());
    }

    /** J15: STOP during the scan cancels it: no file, the number stays. */
    @Test
    public void stopCancelsTheScan() throws Exception {
        // A 3 s scan leaves room to press STOP 0.8 s in. The 3 s sleep then outlasts the scan, so
        // a late file would appear.
        ScannerStandIn.scanSeconds = 3;
        press("start_action");
        Thread.sleep(800);
        press("stop_scan");
        Thread.sleep(3000);
        assertEquals(0, out.list().length);
        // A cancelled scan uses no number; it stays at 1.
        assertEquals("1", sgp.getparamvalue("print", "filename_add_number"));
    }

    /** J16, J21: in batch mode each sheet the paper sensor reports is scanned to the next file. */
    @Test
    public void batchScansEachSheetOfTheFeeder() throws Exception {
        AbstractButton batch = (AbstractButton) field(pc, "button_batchscan");
        SwingUtilities.invokeAndWait(batch::doClick);
        waitFor(() -> Batchscan.getInstance().getBatchmode());
        // Two sheets reported by the sensor give scan001 and scan002.
        ScannerStandIn.sheets = 2;
        waitFor(() -> new File(out, "scan002.pdf").isFile() && !Batchscan.getInstance().isScanning());
        SwingUtilities.invokeAndWait(batch::doClick);
        waitFor(() -> !Batchscan.getInstance().getBatchmode() && sgp.getBatchmode() == 0);
        assertEquals(2, out.list().length);
    }

    /** J21: the scanner's START key scans; an open lid shows its full-screen message until it is shut. */
    @Test
    public void scannerKeysAndLidAreFollowed() throws Exception {
        message("scanner:button start");
        waitFor(() -> new File(out, "scan001.pdf").isFile());
        Predicate<Component> lid = k -> "label_status_message".equals(k.getName());
        message("scanner:lid open");
        waitFor(() -> shown(lid) != null);
        message("scanner:lid closed");
        waitFor(() -> shown(lid) == null);
    }

    /** J19: multipage PDF: two scans make a set whose pages are saved in one file. */
    @Test
    public void multipagePdfHoldsBothPages() throws Exception {
        openFormats();
        click("multipage_pdf");
        waitFor(() -> sgp.getSetActive());
        scanUntil(() -> sgp.getNumSetFiles() == 1);
        scanUntil(() -> sgp.getNumSetFiles() == 2);
        ready();
        click("button_close_set");
        click("button_option1");
        // The file can exist before the set is fully saved. The sleep below lets writing end
        // before PDFBox reads it.
        waitFor(() -> new File(out, "scan001.pdf").isFile() && !sgp.getSetActive());
        Thread.sleep(500);
        try (PDDocument d = Loader.loadPDF(new File(out, "scan001.pdf"))) {
            assertEquals(2, d.getNumberOfPages());
            BufferedImage a = new PDFRenderer(d).renderImage(0), b = new PDFRenderer(d).renderImage(1);
            // Centre pixels differ only if page 1 is red and page 2 blue, that is, both scans kept
            // their own image.
            assertNotEquals(a.getRGB(a.getWidth() / 2, a.getHeight() / 2), b.getRGB(b.getWidth() / 2, b.getHeight() / 2));
        }
    }

    /** J22, J33: a drive plugged into the server after another, taken as scan storage, receives the scan. */
    @Test
    public void aNewDriveTakenAsStorageReceivesTheScan() throws Exception {
        File first = tmp.newFolder();
        out = tmp.newFolder();
        for (File drive : new File[] {first, out}) {
            message("*:newdrive&" + drive);
            click("button_option1");
            click("button_yes");
        }
        // The drive plugged in last is taken, with a trailing separator like the @Before value.
        waitFor(() -> sgp.getparamvalue("print", "storage_location").equals(out + File.separator));
        scan("scan001.pdf");
        ready();                                   // a drive removed while busy is not followed
        message("*:driveremoved&" + out);
        message("*:driveremoved&" + first);
        waitFor(() -> PrinterType.getInstance().getDrives().isEmpty());
    }

    /** The print jobs (active and done) of that many pages, or all (0). */
    static int jobs(int pages) {
        int n = 0;
        for (String l : new String[] {"active", "done"})
            for (Object j : (Object[]) sgp.getAllJobs(l)) if (pages == 0 || ((HashMap) j).get("pages").equals(pages)) n++;
        return n;
    }

    /** J11, J18: behind the COPY licence check (its licensed branch): a copy prints, a set prints its pages as one job. */
    @Test
    public void copyPrintsAndASetPrintsItsPages() throws Exception {
        // Counts are taken before the test, so jobs left by earlier tests do not count.
        int jobs = jobs(0), sets = jobs(2);
        java.lang.reflect.Method copy = ScanManager.class.getDeclaredMethod("setCopyMode");
        copy.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                copy.invoke(sm);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        click("button_yes");
        waitFor(() -> "copy".equals(sm.getMode()));
        scanUntil(() -> jobs(0) == jobs + 1);
        Panel_set set = Panel_copy.getInstance().getPanelSet();
        set.callback("start_set");
        scanUntil(() -> sgp.getNumSetFiles() == 1);
        scanUntil(() -> sgp.getNumSetFiles() == 2);
        set.callback("close_set_and_print");
        // The set's two scans make one new job of 2 pages.
        waitFor(() -> jobs(2) == sets + 1);
        SwingUtilities.invokeAndWait(((AbstractButton) field(sm, "button_scan_mode"))::doClick);
        // Leaving copy mode asks a question, answered yes.
        click("button_yes");
        waitFor(() -> "scan".equals(sm.getMode()));
    }

    void scanUntil(BooleanSupplier done) throws Exception {
        ready();
        press("start_action");
        waitFor(done);
    }
}
