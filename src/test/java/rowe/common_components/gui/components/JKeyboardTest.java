/*
 * Drives the shared on-screen keyboard through its named buttons and checks the text it builds and
 * the single callback it makes on save. The keyboard window is found among all open windows by its
 * shift key, and each key is clicked on the Swing event thread in order.
 */
package rowe.common_components.gui.components;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JKeyboardTest {
    /**
     * Depth-first search of the component tree for the first component with this name; gives null
     * when none matches and casts the match to a button.
     */
    private static AbstractButton button(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container && button((Container) k, name) != null) {
                return button((Container) k, name);
            }
        }
        return null;
    }

    @Test
    public void typesTheKeysPressedIntoItsTarget() throws Exception {
        List<String> calls = new ArrayList<>();
        JKeyboard kb = JKeyboard.getInstance();
        kb.setParams("Filename", "x");
        kb.show_popup(calls::add, "Filename");
        Window keyboard = null;
        for (Window w : Window.getWindows()) {
            if (button(w, "button_shift_up") != null) {
                keyboard = w;
            }
        }
        // Starting from "x": a, then shift gives "B", shift still on turns "2" into "@", shift off
        // gives "c", and back removes the space, so the text ends as "xaB@c".
        for (String key : new String[] {"a", "shift_up", "b", "2", "shift_up", "c", "space", "back", "save"}) {
            AbstractButton b = button(keyboard, "button_" + key);
            // invokeAndWait finishes each click before the next one starts, which keeps the key
            // order.
            SwingUtilities.invokeAndWait(b::doClick);
        }
        assertEquals(List.of("Filename"), calls);
        assertEquals("xaB@c", kb.getText());
    }
}
