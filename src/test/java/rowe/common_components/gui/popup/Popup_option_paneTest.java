/*
 * Shows that the option pane's show_popup blocks its calling thread until a button is pressed. It
 * then checks that the pressed button is reported as the answer.
 */
package rowe.common_components.gui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class Popup_option_paneTest {
    /**
     * Only showing buttons count, so hidden buttons of panes from earlier tests are skipped.
     */
    private static AbstractButton shown(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName()) && k.isShowing()) {
                return (AbstractButton) k;
            }
            if (k instanceof Container && shown((Container) k, name) != null) {
                return shown((Container) k, name);
            }
        }
        return null;
    }

    private static AbstractButton shown(String name) {
        for (Window w : Window.getWindows()) {
            if (shown(w, name) != null) {
                return shown(w, name);
            }
        }
        return null;
    }

    @Test
    public void blocksUntilAnsweredAndGivesTheAnswer() throws Exception {
        Popup_option_pane pane = new Popup_option_pane();
        Thread asking = new Thread(() -> pane.show_popup("opt_del_job", "17", "", ""));
        asking.start();
        // Waits up to 100 × 50 ms = 5 s for the yes button to appear.
        for (int i = 0; i < 100 && shown("button_yes") == null; i++) {
            Thread.sleep(50);
        }
        // The pause means a show_popup that returned at once would have ended the thread before
        // the check.
        Thread.sleep(200);
        assertTrue(asking.isAlive());
        SwingUtilities.invokeAndWait(() -> shown("button_yes").doClick());
        // Waits up to 5 s for show_popup to return after the click.
        asking.join(5000);
        assertEquals("yes", pane.getAnswer());
    }
}
