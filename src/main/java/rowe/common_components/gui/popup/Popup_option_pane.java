/*
 * Asks a question in a modal-style dialog built from a JFormDesigner form and makes the caller
 * wait for the reply. ask puts questions in a queue on one lock with two counters. A button press,
 * close_popup or a failure in ask records the answer and wakes the waiting threads. The form's
 * buttons reach the private handlers through setTarget(this), and all of them end in answer(). The
 * reply stays in one shared field until the next question replaces it.
 */
package rowe.common_components.gui.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

/**
 * A question with two buttons. show_popup blocks the calling thread until the user answers (or close_popup);
 * then getAnswer() is "yes" for the confirming button, "no" for the other, "" when closed otherwise.
 */
public class Popup_option_pane {
    /**
     * The first getInstance call fixes software, and later calls with another software still get
     * that first object.
     */
    private static Popup_option_pane instance = null;
    private final String software;
    private final Object lock = new Object();
    /**
     * Questions asked and questions finished; answered never passes asked, and an equal count
     * means no question is open.
     */
    private int asked = 0;
    private int answered = 0;
    private JDialog popup;
    private String answer = "";

    public Popup_option_pane() {
        this("touch");
    }

    public Popup_option_pane(String software) {
        this.software = software;
    }

    public static Popup_option_pane getInstance() {
        if (instance == null) {
            instance = new Popup_option_pane();
        }
        return instance;
    }

    public static Popup_option_pane getInstance(String software) {
        if (instance == null) {
            instance = new Popup_option_pane(software);
        }
        return instance;
    }

    /** fullscreen: the questions asked at start-up (see show_popup) come this way too. */
    public static Popup_option_pane getInstance(String software, boolean fullscreen) {
        // The flag is not used here; full screen is chosen per question through show_popup.
        return getInstance(software);
    }

    public void show_popup(String msg, String value, String yes, String no) {
        show_popup(msg, value, yes, no, false);
    }

    /**
     * msg: a key or a text; value goes in place of %s ("print" marks a question of the print mode); yes/no: the
     * button texts, "" for Yes/No. fullscreen: the question covers the screen (start-up, no main frame to use).
     */
    public void show_popup(String msg, String value, String yes, String no, boolean fullscreen) {
        // Empty button texts become the keys "Yes" and "No", which ask translates like any other
        // key.
        ask(Language.__(msg).replace("%s", value), msg, yes.isEmpty() ? "Yes" : yes, no.isEmpty() ? "No" : no, fullscreen);
    }

    /** A message with an OK button only; blocks like show_popup. */
    public void show_popup_info(String key, String value) {
        // A null no-text makes ask hide the second button.
        ask(Language.__(key).replace("%s", value), key, "OK", null, false);
    }

    private void ask(String text, String key, String yes, String no, boolean fullscreen) {
        synchronized (lock) {
            try {
                while (answered < asked) {
                    // wait releases the lock, so answer() can run on another thread while a
                    // question is still open.
                    lock.wait(); // one question at a time
                }
                // For example, if asked goes from 2 to 3, this caller waits until answered reaches
                // 3.
                int question = ++asked;
                FormCreator formCreator = new FormCreator(FormLoader.load("rowe/common_components/gui/popup/popup_option_pane.jfd"));
                formCreator.setTarget(this);
                popup = (JDialog) formCreator.create();
                JLabel label_message = formCreator.getLabel("label_message");
                JButton button_yes = formCreator.getButton("button_yes");
                JButton button_no = formCreator.getButton("button_no");
                label_message.setText("<html><center>" + text.replace("\n", "<br>") + "</center></html>");
                button_yes.setText(Language.__(yes));
                button_no.setText(no == null ? "" : Language.__(no));
                button_no.setVisible(no != null);
                ComponentHelper.translateTipp(label_message, key);
                ComponentHelper.translateTipp(button_yes, yes);
                if (no != null) {
                    ComponentHelper.translateTipp(button_no, no);
                }
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                if (fullscreen) {
                    popup.setBounds(0, 0, screen.width, screen.height);
                } else {
                    popup.pack();
                    boolean desktop = software.equals("desktop");
                    // The size is held between a minimum (450x180 for desktop, else 600x260) and
                    // the screen width. For example, a packed 500x200 dialog outside desktop
                    // becomes 600x260.
                    popup.setSize(Math.min(screen.width, Math.max(desktop ? 450 : 600, popup.getWidth())),
                            Math.max(desktop ? 180 : 260, popup.getHeight()));
                    popup.setLocationRelativeTo(null);
                }
                check_cursor();
                Set_Get_Param.getInstance().setNewPopupVisible(true);
                popup.addComponentListener(Set_Get_Param.getInstance().getPopupComponentAdapter());
                popup.setAlwaysOnTop(true);
                popup.setVisible(true);
                // The loop repeats because notifyAll also wakes threads whose own question is not
                // the one just answered.
                while (answered < question) {
                    lock.wait();
                }
            } catch (Exception e) {
                // The open question is marked finished with an empty answer, so queued callers are
                // not left waiting forever.
                answer = "";
                answered = asked;
                if (popup != null) {
                    popup.setVisible(false);
                }
                lock.notifyAll();
                Logging.getLogger().error("Error in Popup_option_pane: " + e);
            }
        }
    }

    private void answer(String a) {
        synchronized (lock) {
            // A second click, or close_popup with no open question, changes nothing and keeps the
            // last answer.
            if (answered == asked) {
                return;
            }
            answer = a;
            answered = asked;
            // The dialog is only hidden; each question builds a new one from the form.
            popup.setVisible(false);
            lock.notifyAll();
        }
    }

    private void button_yesActionPerformed(ActionEvent e) {
        answer("yes");
    }

    private void button_noActionPerformed(ActionEvent e) {
        answer("no");
    }

    public void close_popup() {
        answer("");
    }

    public String getAnswer() {
        return answer;
    }

    private void check_cursor() {
        Cursor cursor = Set_Get_Param.getInstance().getCursor();
        // Only a cursor other than the default is passed on, and never for desktop software.
        if (cursor.getType() != Cursor.DEFAULT_CURSOR && !software.equals("desktop")) {
            popup.setCursor(cursor);
        } else {
            popup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
