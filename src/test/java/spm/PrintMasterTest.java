/*
 * Drives the running ScanManager window through PrintMaster, the job list, copy mode and a TWAIN
 * transfer, and checks the results in the parameter store and the spooler's job lists. All tests
 * share sm, sgp and the three image files made once in start(). Most tests enter PrintMaster
 * through printMaster, which invokes the private setPrintMode reflectively, and backToScan runs
 * after each test to return to scan mode, so each test can assume a scan-mode start. Helpers poll
 * with waitFor and idle, and clicks are queued on the event thread with invokeLater so that a
 * modal dialog opened by a click cannot block the test thread.
 */
package spm;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.*;
import java.net.Socket;
import java.util.HashMap;
import java.util.function.*;

import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.*;

import org.junit.*;

import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.panels.*;

/**
 * PrintMaster (J6, J52-J56), the job list (J7, J57-J59), copy mode (J4) and the TWAIN transfer (J20). The stand-in
 * grants neither SM-PRO nor SM-SE: each test starts with what the licensed branch of the button calls.
 */
public class PrintMasterTest {
    static ScanManager sm;
    static Set_Get_Param sgp;
    static File a, b, c;

    @BeforeClass
    public static void start() throws Exception {
        sm = ScanManagerFixture.start();
        sgp = Set_Get_Param.getInstance();
        File d = java.nio.file.Files.createTempDirectory("pm").toFile();
        // a is 800 x 600 and b is 600 x 900 pixels, so each file has a size of its own that the
        // list entries and the preview's width can be checked against.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", a = new File(d, "a.png"));
        ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "png", b = new File(d, "b.png"));
        // next() throws NoSuchElementException if no TIFF writer is registered, which fails the
        // whole class in setup.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream o = ImageIO.createImageOutputStream(c = new File(d, "c.tif"))) {
            w.setOutput(o);
            // Writing a sequence gives c two pages, a then b, so c counts as two pages in the
            // list, the preview and the printed job.
            w.prepareWriteSequence(null);
            w.writeToSequence(new IIOImage(ImageIO.read(a), null, null), null);
            w.writeToSequence(new IIOImage(ImageIO.read(b), null, null), null);
            w.endWriteSequence();
        }
    }

    /** SCAN; the question about the preset that may follow is answered yes. */
    @After
    public void backToScan() throws Exception {
        // twainMode is static, so it is cleared here in case the TWAIN test ends early and leaves
        // it set.
        ScanManager.twainMode = false;
        // Up to 20 rounds, each waiting for idle, clicking SCAN and sleeping a second, because a
        // click made while a function is active may not change the mode.
        for (int i = 0; i < 20 && !sm.getMode().equals("scan"); i++) {
            idle();
            click(find(frame(), named("button_scan_mode")));
            Thread.sleep(1000);
        }
        assertEquals("scan", sm.getMode());
        // An empty invokeAndWait returns only after the events queued before it, including the
        // mode click, have run on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        // Each poll clicks every showing yes button, and the loop ends only once the main frame
        // reports itself enabled.
        assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows()) {
                Component y = w.isShowing() ? find(w, named("button_yes").and(Component::isShowing)) : null;
                if (y != null) SwingUtilities.invokeLater(((AbstractButton) y)::doClick);
            }
            return frame().isEnabled();
        }));
        idle();
    }

    static boolean waitFor(BooleanSupplier s) throws InterruptedException {
        // At most 300 polls of 100 ms, about 30 s; s is evaluated once more so the caller asserts
        // the state after the last wait.
        for (int i = 0; i < 300 && !s.getAsBoolean(); i++) Thread.sleep(100);
        return s.getAsBoolean();
    }

    /** Waits until no function is active for half a second. */
    static void idle() throws InterruptedException {
        // A round succeeds only with five samples 100 ms apart that all read function_not_active;
        // one busy sample ends the round, so up to 300 rounds of at most half a second each pass
        // before "busy" is thrown.
        for (int i = 0; i < 300; i++) {
            boolean idle = true;
            for (int k = 0; k < 5 && idle; k++) {
                Thread.sleep(100);
                idle = RegisterParamsNew.function_not_active;
            }
            if (idle) return;
        }
        throw new AssertionError("busy");
    }

    static Object call(String m, Object... args) throws Exception {
        // A method is chosen by name and argument count only; for example, call("setPrintMode",
        // job, "") boxes job as an Integer, which invoke unboxes.
        for (Method x : ScanManager.class.getDeclaredMethods())
            if (x.getName().equals(m) && x.getParameterCount() == args.length) {
                x.setAccessible(true);
                // invoke runs on the calling thread, so callers that need the event thread wrap
                // call in invokeAndWait, as the job list and copy tests do.
                return x.invoke(sm, args);
            }
        throw new NoSuchMethodException(m);
    }

    static Field field(String f) throws Exception {
        Field x = ScanManager.class.getDeclaredField(f);
        x.setAccessible(true);
        return x;
    }

    static Component find(Container root, Predicate<Component> p) {
        for (Component c : root.getComponents()) {
            // Depth-first in component order: a match is returned before its own children are
            // searched, and the first match in the tree wins.
            Component k = p.test(c) ? c : c instanceof Container ? find((Container) c, p) : null;
            if (k != null) return k;
        }
        return null;
    }

    static Predicate<Component> named(String name) {
        return c -> name.equals(c.getName());
    }

    static Predicate<Component> tagged(String key, String value) {
        // Only buttons match, and a missing client property never equals value, so buttons without
        // the key are skipped.
        return c -> c instanceof AbstractButton && value.equals(((AbstractButton) c).getClientProperty(key));
    }

    /** The showing component p accepts, newest window first. */
    static Component await(Predicate<Component> p) throws InterruptedException {
        Component[] k = {null};
        assertTrue(waitFor(() -> {
            Window[] w = Window.getWindows();
            // Windows are scanned from the end of getWindows, so a dialog opened later is found
            // before the main frame; the one-element array lets the lambda store the result.
            for (int i = w.length - 1; i >= 0 && k[0] == null; i--) k[0] = w[i].isShowing() ? find(w[i], p.and(Component::isShowing)) : null;
            return k[0] != null;
        }));
        return k[0];
    }

    static void click(Component b) throws Exception {
        // Waits up to 30 s for the button to be enabled, then returns before the queued doClick
        // has run.
        assertTrue(waitFor(b::isEnabled));
        SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
    }

    /** Answers the question shown with yes. */
    static void yes() throws Exception {
        click(await(named("button_yes")));
    }

    static Container frame() {
        try {
            // mainframe is read reflectively, and checked exceptions are rethrown unchecked so
            // frame() can be used inside lambdas.
            return (Container) field("mainframe").get(sm);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void press(Container root, String name) throws Exception {
        // The name is the assertion message, so a timeout names the missing button; the component
        // is looked up again after the wait.
        assertTrue(name, waitFor(() -> find(root, named(name).and(Component::isShowing)) != null));
        click(find(root, named(name).and(Component::isShowing)));
    }

    /** startPrintMaster's branch with SM-PRO. */
    static void printMaster(int job) throws Exception {
        RegisterParamsNew.getInstance().setButtons(false);
        sgp.new_session("print", "");
        // Job 0 opens an empty file list; reopensASpooledJob passes a spooler job id instead.
        call("setPrintMode", job, "");
        assertTrue(waitFor(() -> Panel_print.getInstance().isShowing()));
        idle();
    }

    static JList list() {
        return (JList) find(Panel_print_filelist_job.getInstance(), named("list1"));
    }

    static void add(File... f) throws Exception {
        // The target size is computed before adding; for example, an empty list with add(a, b)
        // waits for 2 entries.
        int n = list().getModel().getSize() + f.length;
        sm.add_files_to_job(f);
        assertTrue(waitFor(() -> list().getModel().getSize() == n));
        idle();
    }

    /** A click on an entry of the file list. */
    static void select(int i) throws Exception {
        SwingUtilities.invokeAndWait(() -> list().setSelectedIndex(i));
        // setFileActive is called as a click on the list would call it, after the selection is set
        // on the event thread, and it loads that file's settings into the "print" parameters read
        // by param.
        Panel_print_filelist_job.getInstance().setFileActive();
        idle();
    }

    static String param(String name) {
        return sgp.getparamvalue("print", name);
    }

    /** The newest job of the spooler. */
    static HashMap job() {
        HashMap j = null;
        // The active and ready lists are both searched and the largest id wins; the result is null
        // when both are empty.
        for (String l : new String[] {"active", "ready"})
            for (Object o : (Object[]) sgp.getAllJobs(l))
                if (j == null || (Integer) ((HashMap) o).get("id") > (Integer) j.get("id")) j = (HashMap) o;
        return j;
    }

    static int print() throws Exception {
        // The id from before the press lets the wait tell a new job from one left by an earlier
        // test.
        int before = job() == null ? 0 : (Integer) job().get("id");
        press(frame(), "button_startcopy");
        assertTrue(waitFor(() -> job() != null && (Integer) job().get("id") > before));
        idle();
        return (Integer) job().get("id");
    }

    /** J6: PRINTMASTER PRO asks for SM-PRO; with it the file list and the print settings of the printer's type show. */
    @Test
    public void printMasterShowsFileListAndSettings() throws Exception {
        Component pm = find(frame(), named("button_print_mode"));
        // A raw MOUSE_PRESSED event is dispatched rather than doClick; the message shown must
        // contain the licence text before the licensed branch is entered through printMaster.
        SwingUtilities.invokeAndWait(() -> pm.dispatchEvent(new MouseEvent(pm, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        JLabel text = (JLabel) await(named("label_message"));
        assertTrue(text.getText().contains(Language.__("not_possible_license_required_pro")));
        click(find(SwingUtilities.getWindowAncestor(text), named("button_ok")));
        printMaster(0);
        assertEquals("print", sm.getMode());
        assertTrue(Panel_toolbar_print.getInstance().isShowing() && list().isShowing());
        // The settings panel must be showing exactly when the printer type is rowe_led, and hidden
        // otherwise.
        assertEquals("rowe_led".equals(param("info_printer_type")), Panel_print_settings.getInstance().isShowing());
    }

    /** J52: files chosen in the file chooser join the job with their size. */
    @Test
    public void addsChosenFiles() throws Exception {
        printMaster(0);
        press(Panel_toolbar_print.getInstance(), "button_open");
        JFileChooser ch = (JFileChooser) await(k -> k instanceof JFileChooser);
        SwingUtilities.invokeAndWait(() -> {
            ch.setSelectedFiles(new File[] {a, b});
            ch.approveSelection();
        });
        assertTrue(waitFor(() -> list().getModel().getSize() == 2));
        idle();
        assertEquals(2, sgp.getNumSetFiles());
        // The expected size matches 600 x 900 pixels at 200 dpi: 600 / 200 = 3 in = 76.2 mm and
        // 900 / 200 = 4.5 in = 114.3 mm.
        assertEquals(b + " [76 x 114 mm]", list().getModel().getElementAt(1));
    }

    /** J53: a file moved up or removed is moved or removed in the set too. */
    @Test
    public void movesAndRemovesFiles() throws Exception {
        printMaster(0);
        add(a, b);
        select(1);
        press(Panel_toolbar_print.getInstance(), "button_up");
        assertTrue(waitFor(() -> list().getSelectedIndex() == 0));
        // After b is moved up, index 0 holds b, whose entry starts with its path followed by its
        // size.
        assertTrue(list().getModel().getElementAt(0).toString().startsWith(b.toString()));
        press(Panel_toolbar_print.getInstance(), "button_delete");
        yes();
        assertTrue(waitFor(() -> sgp.getNumSetFiles() == 1 && list().getModel().getSize() == 1));
        select(0);
        // The delete removed the selected b, so the single entry left is a, and selecting it loads
        // a's path into original_filename.
        assertEquals(a.toString(), param("original_filename"));
    }

    /** J54: the preview shows a file and pages through a multipage file. */
    @Test
    public void previewsPagesOfAFile() throws Exception {
        printMaster(0);
        add(a, c);
        select(1);
        press(Panel_toolbar_print.getInstance(), "button_preview");
        // The preview popup is found as the window holding the showing label_pages.
        Window popup = SwingUtilities.getWindowAncestor(await(named("label_pages")));
        assertTrue(waitFor(() -> find(popup, named("label_statusbar")).isShowing()));
        assertEquals("2", ((JLabel) find(popup, named("label_pages"))).getText());
        String page1 = ((JLabel) find(popup, named("label_statusbar"))).getText();
        press(popup, "button_down");
        assertTrue(waitFor(() -> find(popup, named("label_statusbar")).isShowing() && !((JLabel) find(popup, named("label_statusbar"))).getText().equals(page1)));
        // The second page of c was written from b, so after paging down the raw width is 600.
        assertEquals(600, sgp.getImageGetInfo().get("width_raw"));
        press(popup, "button_back");
        assertTrue(waitFor(() -> !popup.isShowing()));
    }

    /** J55: a file keeps its own settings, also after a multi-selection (J53); "apply settings to all files" gives them to every file. */
    @Test
    public void keepsSettingsPerFileAndForAll() throws Exception {
        printMaster(0);
        add(a, b, c);
        press(Panel_print.getInstance(), "button_copies_more");
        // The increase goes to the file active after the add, which the later select(0) shows to
        // be a: it reads 2 while b reads 1.
        assertTrue(waitFor(() -> param("copies_file").equals("2")));
        select(1);
        assertEquals("1", param("copies_file"));
        select(0);
        assertEquals("2", param("copies_file"));
        sgp.setActiveSetFiles(new int[] {0, 1});   // a Ctrl-selection takes the first file's 2 copies
        select(2);
        select(1);
        // After the multi-selection, file 1 has taken the 2 copies of file 0, and selecting file 2
        // in between does not undo this.
        assertEquals("2", param("copies_file"));
        press(Panel_print.getInstance(), "buttonApplySettingsForAllFiles");
        yes();
        // A fixed second gives apply-to-all time to finish, since nothing polled here marks its
        // end.
        Thread.sleep(1000);
        select(1);
        assertEquals("2", param("copies_file"));
    }

    /** J56: PRINT sends the files as one job, each file as often as its copies say. */
    @Test
    public void printsTheFilesAsOneJob() throws Exception {
        printMaster(0);
        add(a, c);
        press(Panel_print.getInstance(), "button_copies_more");
        assertTrue(waitFor(() -> param("copies_file").equals("2")));
        print();
        // Only a has 2 copies: a gives 1 page x 2 and c gives 2 pages x 1, so the job has 4 pages.
        assertEquals(4, job().get("pages"));
    }

    /** J7 with SM-SE, J57, J58: the job list shows the job; another user's job is held, resumed and deleted by a power user. */
    @Test
    public void jobListHoldsResumesAndDeletesJobs() throws Exception {
        printMaster(0);
        add(c);
        sgp.setparamvalue("print", "copies_file", "50"); // printing lasts while the test runs
        String user = sgp.getCurrentUser();
        // The job is sent under another user name, which is then restored, so the job list shows
        // it as another user's job.
        sgp.setCurrentUser("anna");
        String id = "" + print();
        sgp.setCurrentUser(user);
        // Switches to the job list on the event thread by setting the mode field, swapping the
        // panels and registering the mode buttons again.
        SwingUtilities.invokeAndWait(() -> {
            try {
                field("joblistprintmode").set(sm, true);
                call("removeRegisteredModeButtons");
                ((JPanel) field("panel_center").get(sm)).setVisible(false);
                Panel_joblist.getInstance().setVisible(true);
                Panel_joblist.getInstance().change_list_view("active");
                Panel_joblist.getInstance().init("active");
                Panel_toolbar_joblist.getInstance().setVisible(true);
                Panel_toolbar_print.getInstance().setVisible(false);
                Panel_print.getInstance().setVisible(false);
                field("mode").set(sm, "joblist");
                sm.getPanel_control().set_mode("joblist");
                call("registerModeButtons");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        jobButton(id, "hold");
        // Hold asks for a user and password; getClass() == JTextField.class leaves out the
        // JPasswordField, which is a JTextField subclass.
        JPasswordField password = (JPasswordField) await(k -> k instanceof JPasswordField);
        SwingUtilities.invokeLater(() -> {
            ((JTextField) find(password.getParent(), k -> k.getClass() == JTextField.class)).setText("power");
            password.setText("power");
            // The default button submits the dialog; everything is queued with invokeLater because
            // the dialog is modal.
            password.getRootPane().getDefaultButton().doClick();
        });
        assertTrue(waitFor(() -> job().get("state").equals("STOPPED")));
        jobButton(id, "resume");
        assertTrue(waitFor(() -> !job().get("state").equals("STOPPED")));
        jobButton(id, "delete");
        yes();
        assertTrue(waitFor(() -> job().get("state").equals("CANCELED")));
    }

    static void jobButton(String id, String action) throws Exception {
        // A job's buttons are found by their client properties job_nb and action, so the id is
        // passed as a String to match with equals.
        assertTrue(action, waitFor(() -> find(Panel_joblist.getInstance(), tagged("job_nb", id).and(tagged("action", action))) != null));
        click(find(Panel_joblist.getInstance(), tagged("job_nb", id).and(tagged("action", action))));
    }

    /** J59: a spooled job opens in PrintMaster with its pages. */
    @Test
    public void reopensASpooledJob() throws Exception {
        printMaster(0);
        add(a, c);
        int id = print();
        // Called directly to get back to scan mode before PrintMaster is opened again with the job
        // id; @After still runs afterwards.
        backToScan();
        printMaster(id);
        // Three entries: a plus the two pages of c, all taken back from the spooled job, the third
        // with "spool" in its path.
        assertTrue(waitFor(() -> list().getModel().getSize() == 3 && sgp.getNumSetFiles() == 3));
        assertTrue(list().getModel().getElementAt(2).toString().contains("spool"));
    }

    /** J4 with SM-SE: COPY shows the copy settings and (MULTI) PRINT. */
    @Test
    public void copyModeShowsCopySettings() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The session change and setCopyMode run together on the event thread; the
                // question they raise is answered with yes below.
                sgp.change_session("copy");
                call("setCopyMode");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        yes();
        assertTrue(waitFor(() -> Panel_copy.getInstance().isShowing() && sm.getMode().equals("copy")
                && ((AbstractButton) find(Panel_control.getInstance(), named("button_action"))).getText().contains(Language.__("PRINT"))));
    }

    /** J20: in TWAIN mode START scans, asks the TWAIN client to transfer and ends when it is done. */
    @Test
    public void twainTransferEndsOnTransferDone() throws Exception {
        String sid = ImageInterface.get().getSessionID(), host = ImageInterface.get().getHost();
        try (Socket twain = new Socket(host, 10001)) {
            twain.setSoTimeout(30000);
            // The first line registers this socket under the session id with the suffix
            // "-twain-in"; the socket must stay open to receive startTransfer.
            twain.getOutputStream().write(("APPLET:" + sid + "-twain-in\n").getBytes());
            twain.getOutputStream().flush();
            ScanManager.twainMode = true;
            press(frame(), "button_startcopy");
            BufferedReader in = new BufferedReader(new InputStreamReader(twain.getInputStream()));
            String line;
            do line = in.readLine(); while (line != null && !line.equals("startTransfer")); // spooler news come to every listener
            assertEquals("startTransfer", line);
            Thread.sleep(500);
            // Half a second after startTransfer the function must still be active, since the
            // transfer has not yet been reported done.
            assertFalse(RegisterParamsNew.function_not_active);
            try (Socket s = new Socket(host, 10001)) {
                // TRANSFER_DONE goes over a second connection that carries the session id, and
                // closing it ends the message.
                s.getOutputStream().write((sid + ":TWAIN:TRANSFER_DONE\n").getBytes());
            }
            // Only after TRANSFER_DONE does the function become inactive again.
            assertTrue(waitFor(() -> RegisterParamsNew.function_not_active));
        }
    }
}
