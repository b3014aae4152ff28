/*
 * Shows one shared message dialog with an OK button. It is built on the first show and reused
 * after that. The text goes through Language.__, so a key shows its translation, and newlines
 * become HTML breaks. The software given to the first getInstance call sets the sizes and cursor
 * for desktop or touch. OK hides the dialog and wakes every thread waiting on sync.
 */
package rowe.common_components.gui.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Cursor;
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
 * A message with an OK button. show_popup does not block; when the user closes the message, the threads
 * waiting on sync are woken.
 */
public class Popup_message_viewer {
    /**
     * Waiting threads are woken only by the OK button, not by close_popup.
     */
    public static final Object sync = new Object();
    private static Popup_message_viewer instance = null;
    private final String software;
    private JDialog popup;
    private JLabel label_message;
    private JButton button_ok;

    private Popup_message_viewer(String software) {
        this.software = software;
    }

    public static Popup_message_viewer getInstance() {
        return getInstance("touch");
    }

    /**
     * The software of the first call stays. Later calls get that instance whatever they pass.
     */
    public static Popup_message_viewer getInstance(String software) {
        if (instance == null) {
            instance = new Popup_message_viewer(software);
        }
        return instance;
    }

    /** Shows a key's text (or a text as it is). */
    public void show_popup(String keyOrText) {
        try {
            if (popup == null) {
                FormCreator formCreator = new FormCreator(FormLoader.load("rowe/common_components/gui/popup/popup_message_viewer.jfd"));
                formCreator.setTarget(this);
                popup = (JDialog) formCreator.create();
                label_message = formCreator.getLabel("label_message");
                button_ok = formCreator.getButton("button_ok");
                // Added once, when the dialog is created.
                popup.addComponentListener(Set_Get_Param.getInstance().getPopupComponentAdapter());
            }
            label_message.setText("<html><center>" + Language.__(keyOrText).replace("\n", "<br>") + "</center></html>");
            button_ok.setText(Language.__("OK"));
            // In translator mode the key shows as the tooltip.
            ComponentHelper.translateTipp(label_message, keyOrText);
            popup.pack();
            boolean desktop = software.equals("desktop");
            // The width has a minimum and is capped at the screen width; the height only has a
            // minimum. For example, a desktop dialog packed at 300×120 becomes 450×180, and on
            // touch it becomes 600×260.
            popup.setSize(Math.min(Toolkit.getDefaultToolkit().getScreenSize().width,
                    Math.max(desktop ? 450 : 600, popup.getWidth())), Math.max(desktop ? 180 : 260, popup.getHeight()));
            popup.setLocationRelativeTo(null);
            Cursor cursor = Set_Get_Param.getInstance().getCursor();
            // Desktop uses the system's default cursor; touch uses the shared cursor from
            // Set_Get_Param.
            popup.setCursor(desktop ? new Cursor(Cursor.DEFAULT_CURSOR) : cursor);
            Set_Get_Param.getInstance().setNewPopupVisible(true);
            popup.setAlwaysOnTop(true);
            popup.setVisible(true);
            popup.toFront();
        } catch (Exception e) {
            Logging.getLogger().error("Error in Popup_message_viewer: " + e);
        }
    }

    /** Shows a key's text followed by detail (e.g. the characters allowed). */
    public void show_popup(String key, String detail) {
        // The key is translated here, and show_popup then passes the joined text through
        // Language.__ again.
        show_popup(Language.__(key) + "\n" + detail);
    }

    /**
     * Hides without notifying sync, so threads waiting there keep waiting.
     */
    public void close_popup() {
        // Before the first show there is no dialog to hide.
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    private void button_okActionPerformed(ActionEvent e) {
        // The dialog is hidden before the waiting threads are woken.
        popup.setVisible(false);
        synchronized (sync) {
            sync.notifyAll();
        }
    }
}
