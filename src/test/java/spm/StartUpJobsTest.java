/*
 * Checks the start-up checks and the main window's jobs: the demo-mode offer, waking from standby,
 * the status label, drives announced on a local socket, the Alt+F5 shortcut, minimising and the
 * ConfigManager launch. @Before starts the application and keeps its ScanManager. The test
 * scenario is set through the static ScannerStandIn.status, which @After puts back to "normal".
 * The find and waitFor helpers poll for up to about 15 s (150 rounds of 100 ms) before failing.
 */
package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.language.Language;
import standin.ScannerStandIn;

/** J2, J3, J9/J5, J10, J21, J22: the start-up checks and the main window's jobs against the stand-in. */
public class StartUpJobsTest {
    /**
     * A fresh reference is taken from the fixture before each test.
     */
    ScanManager sm;

    @Before
    public void start() throws Exception {
        sm = ScanManagerFixture.start();
    }

    @After
    public void normal() {
        // The status field is static, so a status left by one test would reach the next test.
        ScannerStandIn.status = "normal";
    }

    /** The showing label or button (of any window) whose text holds text, or whose name is text. */
    static <T extends Component> T find(Class<T> type, String text) throws Exception {
        // The search loops over every window, but the recursive find accepts only components that
        // are showing. A hidden match is therefore never returned.
        for (int t = 0; t < 150; t++) {
            for (Window w : Window.getWindows()) {
                T c = find(w, type, text);
                if (c != null) {
                    return c;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * The search is depth first. A component matches by exact name, or by text containment when it
     * is a JLabel or an AbstractButton. A component of the wanted type that is neither can match
     * only by name. Children are searched whenever the component itself does not match.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            String s = k instanceof JLabel ? ((JLabel) k).getText() : k instanceof AbstractButton ? ((AbstractButton) k).getText() : null;
            if (type.isInstance(k) && k.isShowing() && (text.equals(k.getName()) || s != null && s.contains(text))) {
                return type.cast(k);
            }
            T f = k instanceof Container ? find((Container) k, type, text) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier b) throws Exception {
        for (int t = 0; t < 150 && !b.getAsBoolean(); t++) {
            Thread.sleep(100);
        }
        // The condition is evaluated once more after the loop, so a condition that only became
        // true on the last sleep still passes.
        assertEquals(true, b.getAsBoolean());
    }

    /**
     * checkDemoMode is not public, so it is called through reflection. It runs on the test thread,
     * not on the event thread.
     */
    void checkDemoMode() throws Exception {
        Method m = ScanManager.class.getDeclaredMethod("checkDemoMode");
        m.setAccessible(true);
        m.invoke(sm);
    }

    static void send(String line) throws Exception {
        // Each call opens its own connection to port 10001 on the loopback address and sends one
        // newline-terminated line in the default charset. The connection is closed by
        // try-with-resources.
        try (Socket s = new Socket("127.0.0.1", 10001)) {
            s.getOutputStream().write((line + "\n").getBytes());
        }
    }

    @Test
    public void offersDemoModeWhenScanControllerNotRunning() throws Exception {
        ScannerStandIn.status = "no_controller";
        checkDemoMode();
        find(JLabel.class, Language.__("opt_demo_scancontroller_not_running"));
        JButton yes = find(JButton.class, Language.__("Yes"));
        // The click is queued without waiting, and the test thread goes on polling for the result.
        SwingUtilities.invokeLater(yes::doClick);
        JButton copy = find(JButton.class, "button_copy_mode");
        Frame f = (Frame) SwingUtilities.getWindowAncestor(copy);
        // Demo mode counts as reached only when the frame title ends with the translated
        // "demo_mode" and both the frame and the copy button are enabled.
        waitFor(() -> f.getTitle().endsWith(Language.__("demo_mode")) && f.isEnabled() && copy.isEnabled());
    }

    @Test
    public void wakesTheScannerFromStandby() throws Exception {
        ScannerStandIn.status = "standby";
        checkDemoMode();
        // The status is asserted right after the call, so checkDemoMode must switch it back to
        // "normal" before it returns.
        assertEquals("normal", ScannerStandIn.status);
        Thread.sleep(1000);
        Popup_option_pane.getInstance().close_popup();
    }

    @Test
    public void infoPanelShowsTheScannerStatus() throws Exception {
        ScannerStandIn.status = "standby";
        // "Standby" is searched untranslated, while "connected" is looked up through Language.
        find(JLabel.class, "Standby");
        ScannerStandIn.status = "normal";
        find(JLabel.class, Language.__("connected"));
    }

    @Test
    public void driveAnnouncedOnPort10001ReachesTheDriveList() throws Exception {
        send("*:newdrive&/media/usb_test");
        // The announced drive is taken as the data source by pressing this button. The drive list
        // is then polled for the path.
        JButton source = find(JButton.class, Language.__("As data source"));
        SwingUtilities.invokeLater(source::doClick);
        waitFor(() -> PrinterType.getInstance().getDrives().contains("/media/usb_test"));
        find(JLabel.class, Language.__("not_possible_license_required_pro"));
        Popup_message_viewer.getInstance().close_popup();
        // The matching removal line must take the same path out of the drive list again.
        send("*:driveremoved&/media/usb_test");
        waitFor(() -> !PrinterType.getInstance().getDrives().contains("/media/usb_test"));
    }

    @Test
    public void altF5PressesCopyWhichShowsItsLicenceMessage() throws Exception {
        JButton copy = find(JButton.class, "button_copy_mode");
        // A KEY_PRESSED event for Alt+F5 is built with the copy button as its source and
        // dispatched on the event thread through the focus manager, as a real key press would be.
        SwingUtilities.invokeAndWait(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
                new KeyEvent(copy, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
        find(JLabel.class, Language.__("not_possible_license_required_se"));
        Popup_message_viewer.getInstance().close_popup();
        // The mode is expected to stay "scan" because the licence message refuses the switch to
        // copy mode.
        assertEquals("scan", sm.getMode());
    }

    @Test
    public void minimiseButtonIconifiesTheWindow() throws Exception {
        JButton b = find(JButton.class, "button_minimize");
        Frame f = (Frame) SwingUtilities.getWindowAncestor(b);
        SwingUtilities.invokeAndWait(b::doClick);
        assertEquals(Frame.ICONIFIED, f.getState());
        // The window is restored so that later tests find the main window visible.
        SwingUtilities.invokeAndWait(() -> sm.button_reminimizeActionPerformed(null));
    }

    /** J3: the ConfigManager runs as java -jar .../user-application/conftool.jar with this machine's java. */
    @Test
    public void configManagerLaunchRunsThisMachinesJava() throws Exception {
        // The appender can be called from a logging thread while the test thread reads the list,
        // so a copy-on-write list is used.
        List<String> log = new CopyOnWriteArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                log.add("" + e.getMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logging.getLogger().addAppender(appender);
        try {
            SwingUtilities.invokeAndWait(() -> sm.startConfigManager("printer"));
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // The expected line is the launch command as a list formatted "[a, b, ...]": the JVM
            // path under java.home/bin, -jar, conftool.jar under the ROWERIP_ROOT environment
            // variable, and the -ip and -mode arguments.
            waitFor(() -> log.contains("start ConfigManager: [" + java + ", -jar, " + System.getenv("ROWERIP_ROOT")
                    + "/user-application/conftool.jar, -ip, 127.0.0.1, -mode, printer]"));
            // The test waits one second so that a failure logged after the launch line would still
            // be caught.
            Thread.sleep(1000);
            assertFalse(log.stream().anyMatch(m -> m.contains("Cannot start ConfigManager")));
        } finally {
            // The appender is removed in finally so that it does not collect log lines during
            // later tests.
            Logging.getLogger().removeAppender(appender);
        }
        SwingUtilities.invokeAndWait(() -> sm.button_reminimizeActionPerformed(null));
    }
}
