package spm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** The tests' hands on the showing windows: finds components, presses buttons, types on JKeyboard. */
public class Ui {
    private static Robot robot;

    /**
     * Depth-first, children before later siblings. The root itself is never tested, and a match is
     * returned without searching inside it.
     */
    public static Component find(Container root, Predicate<Component> p) {
        for (Component c : root.getComponents()) {
            Component k = p.test(c) ? c : c instanceof Container ? find((Container) c, p) : null;
            if (k != null) return k;
        }
        return null;
    }

    /** The first showing component p accepts (newest window first), waited for up to 10 s. */
    public static Component await(Predicate<Component> p) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Window[] w = Window.getWindows();
            for (int j = w.length - 1; j >= 0; j--) {
                // Only showing windows are searched, and hidden components inside them are
                // skipped.
                Component c = w[j].isShowing() ? find(w[j], p.and(Component::isShowing)) : null;
                if (c != null) return c;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown");
    }

    public static Predicate<Component> named(String name) {
        return c -> name.equals(c.getName());
    }

    public static Predicate<Component> labelled(String text) {
        return c -> c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getText()).contains(text);
    }

    /** A button that carries the client property key = value. */
    public static Predicate<Component> tagged(String key, Object value) {
        // value must not be null, since equals is called on it.
        return c -> c instanceof AbstractButton && value.equals(((AbstractButton) c).getClientProperty(key));
    }

    public static Window window(String name) throws InterruptedException {
        return SwingUtilities.getWindowAncestor(await(named(name)));
    }

    /**
     * Touches a component with the mouse of the X server, as a user does (mouse listeners run too), once it is
     * enabled, laid out, on top at its centre and its window has the focus.
     */
    public static void click(Component b) throws Exception {
        // Created once, on first use, and shared by all clicks.
        if (robot == null) robot = new Robot();
        Window w = SwingUtilities.getWindowAncestor(b);
        // p is filled on the event thread, because a lambda cannot assign a local.
        Point p = new Point();
        until(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    // Focus is asked for again on every round until the window manager gives it.
                    if (!w.isFocused()) { w.toFront(); w.requestFocus(); }
                    if (b.isShowing()) {
                        p.setLocation(b.getLocationOnScreen());
                        p.translate(b.getWidth() / 2, b.getHeight() / 2);
                    }
                });
                Thread.sleep(50);
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
            // A copy, so converting it to window coordinates leaves the screen point p for the
            // robot.
            Point q = new Point(p);
            SwingUtilities.convertPointFromScreen(q, w);
            Component at = SwingUtilities.getDeepestComponentAt(w, q.x, q.y);
            // The hit test fails while anything else covers b's centre. A child of b, such as a
            // label inside it, still counts as b.
            return b.isEnabled() && w.isFocused() && at != null && (at == b || SwingUtilities.isDescendingFrom(at, b));
        });
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // waitForIdle and an empty invokeAndWait together mean the events posted by the click have
        // run before click returns.
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> { });
    }

    public static void click(Window w, String name) throws Exception {
        click(find(w, named(name).and(Component::isShowing)));
    }

    /** Clears JKeyboard, types text on its keys and presses Save. */
    public static void type(String text) throws Exception {
        Window k = window("button_shift_up");
        click(k, "button_reset");
        // '#' has the key name "hash"; every other character is its own key name.
        for (char ch : text.toCharArray()) click(k, "button_" + (ch == '#' ? "hash" : "" + ch));
        click(k, "button_save");
    }

    /** The text of the showing message (Popup_message_viewer), then closed with OK. */
    public static String message() throws Exception {
        Window w = window("button_ok");
        String text = ((JLabel) find(w, named("label_message"))).getText();
        click(w, "button_ok");
        return text;
    }

    /** Answers the showing question (Popup_option_pane): "button_yes" or "button_no". */
    public static void answer(String button) throws Exception {
        click(window(button), button);
    }

    /** Waits (up to 5 s) until the event queue was found empty five times in a row: the invokeLater chains the code started have run. */
    public static void settle() throws Exception {
        boolean[] empty = { false };
        // Up to 50 rounds of 100 ms. Any event seen resets quiet to 0.
        for (int i = 0, quiet = 0; i < 50 && quiet < 5; i++) {
            Thread.sleep(100);
            // Peeked on the event thread, where the running runnable is no longer in the queue.
            SwingUtilities.invokeAndWait(() -> empty[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null);
            quiet = empty[0] ? quiet + 1 : 0;
        }
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 100 × 100 ms = 10 s, checked once more after the last sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        if (!done.getAsBoolean()) throw new AssertionError("not reached");
    }
}
