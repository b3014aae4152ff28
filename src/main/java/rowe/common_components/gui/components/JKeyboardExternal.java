/*
 * Shows a dialog built from a form file, where text is typed on a physical keyboard. Save hides it
 * and sends the owning on-screen keyboard "external_closed", and the owner can then read
 * getText(). Close only hides it.
 */
package rowe.common_components.gui.components;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.language.Language;

/** Text entry with a physical keyboard, opened from the on-screen keyboard; tells it "external_closed" on Save. */
public class JKeyboardExternal {
    private final JKeyboard owner;
    private JDialog popup;
    private FormCreator formCreator;
    private JTextField textField_input;

    public JKeyboardExternal(JKeyboard owner) {
        this.owner = owner;
        try {
            formCreator = new FormCreator(FormLoader.load("rowe/common_components/gui/popup/popup_keyboard_external.jfd"));
            // The form calls the private ...ActionPerformed handlers of this target.
            formCreator.setTarget(this);
            popup = (JDialog) formCreator.create();
            textField_input = formCreator.getTextField("textField_input");
        } catch (Exception e) {
            // Only logged, so popup and textField_input stay null and show_popup cannot work.
            Logging.getLogger().error("Error in JKeyboardExternal: " + e);
        }
    }

    public void show_popup(String paramLabel, String currentText) {
        // The texts are set on each show, so they follow the current language.
        formCreator.getLabel("label_param").setText(paramLabel);
        formCreator.getButton("button_save").setText(Language.__("Save"));
        formCreator.getButton("button_exit").setText(Language.__("Close"));
        textField_input.setText(currentText);
        popup.setLocationRelativeTo(null);
        popup.setAlwaysOnTop(true);
        popup.setVisible(true);
        textField_input.requestFocusInWindow();
    }

    public String getText() {
        return textField_input.getText();
    }

    private void button_saveActionPerformed(ActionEvent e) {
        popup.setVisible(false);
        owner.callback("external_closed");
    }

    private void button_exitActionPerformed(ActionEvent e) {
        // No callback here, so the owner keeps its own text.
        popup.setVisible(false);
    }
}
