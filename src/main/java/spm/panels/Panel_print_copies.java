/*
 * Shows and edits the number of copies stored in print/copies_file, with minus and plus buttons
 * kept within 1 to 999 and a button that opens an integer-entry popup. On desktop the value sits
 * in a J_TextField taken from the form; on every other software variant it sits in a label
 * instead. Notifications for copies_file refresh the label on touch and tablet.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.J_TextField;
import spm.popup.Popup_int_value;

public class Panel_print_copies extends JPanel implements Notify {

    private JPanel mainPanel = new JPanel();
    private com.jformdesigner.runtime.FormCreator formCreator;
    private JButton button_copies;
    private JButton button_copies_less;
    private JButton button_copies_more;
    private JTextField textField_copies;
    private JLabel label_copies;
    private JLabel label_copies_value;
    private JPanel panel_textField;
    private J_TextField print_copies_file;

    public Panel_print_copies() {
        try {
            //-------- create FormCreator -----
            formCreator = new com.jformdesigner.runtime.FormCreator(
                    FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_copies.jfd"));
            formCreator.setTarget(this);
            // At design time the form is not built and the empty placeholder panel is added
            // instead.
            if (!Beans.isDesignTime()) {
                mainPanel = (JPanel) formCreator.create();
            }
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        button_copies = (JButton) formCreator.getComponent("button_copies");
        button_copies_less = (JButton) formCreator.getComponent("button_copies_less");
        button_copies_more = (JButton) formCreator.getComponent("button_copies_more");
        label_copies = (JLabel)formCreator.getComponent("label_copies");

        panel_textField = (JPanel)formCreator.getComponent("panel_textField");

        ClassLoader cl = this.getClass().getClassLoader();
        URL url;
        // Desktop gets the text field and every other value the label; the field left unassigned
        // stays null, so later code picks the field by checking the same software value.
        if (ScanManager.software.equals("desktop")){
            url = cl.getResource("spm/images/background_copies_130x37.jpg");
            textField_copies = (J_TextField) formCreator.getComponent("print_copies_file");
            textField_copies.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
        } else{
            url = cl.getResource("spm/images/background_copies_175x50.jpg");
            label_copies_value = (JLabel) formCreator.getComponent("label_copies_value");
            label_copies_value.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
        }
        // The background label is added after the form's own children of panel_textField, so Swing
        // paints it beneath them in cell 0 0.
        ImageIcon background_copies = new ImageIcon(url);
        JLabel lbackground = new JLabel(background_copies);
        panel_textField.setOpaque(true);
        panel_textField.add(lbackground, "0 0");

        // Subscribes to print/copies_file so paramChanged runs on its changes, and hands the three
        // buttons to the same registry used by the other print panels.
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "copies_file");
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        RegisterParamsNew.getInstance().registerButtons(button_copies_less);
        RegisterParamsNew.getInstance().registerButtons(button_copies_more);
        RegisterParamsNew.getInstance().registerButtons(button_copies);

        set_text();

    }

    @Override
    public void paramChanged(String param_group, String param, String param_value) {
        set_copies();
    }

    private void set_copies() {
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            label_copies_value.setText("" + Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
        }
    }

    private void button_copiesActionPerformed(ActionEvent e) {
        // The popup is shown on its own named thread rather than the event thread; show_popup gets
        // formCreator, the parameter name and the current value, and getValue is called after it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Popup_int_value.getInstance().show_popup(formCreator, "copies_file", Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
                Popup_int_value.getInstance().getValue();
            }
        }, "PoputpIntValue").start();
    }

    /**
     * Lowers the count by one but never below 1: 2 becomes 1, 1 stays 1. The displayed text, not
     * the stored parameter, is parsed as the current value; desktop also resyncs the text field
     * through refreshRegister.
     */
    private void button_copies_lessActionPerformed(ActionEvent e) {
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (Integer.valueOf(label_copies_value.getText()).intValue() > 1) {
                int copies = Integer.valueOf(label_copies_value.getText()).intValue();
                copies = copies - 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies_file", "" + copies);
                label_copies_value.setText("" + copies);
            }
        } else {
            if (Integer.valueOf(textField_copies.getText()).intValue() > 1) {
                int copies = Integer.valueOf(textField_copies.getText()).intValue();
                copies = copies - 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies_file", "" + copies);
                textField_copies.setText("" + copies);
                refreshRegister();
            }
        }
    }

    /**
     * Raises the count by one up to 999: 998 becomes 999, 999 stays 999.
     */
    private void button_copies_moreActionPerformed(ActionEvent e) {
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (Integer.valueOf(label_copies_value.getText()).intValue() < 999) {
                int copies = Integer.valueOf(label_copies_value.getText()).intValue();
                copies = copies + 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies_file", "" + copies);
                label_copies_value.setText("" + copies);
            }
        } else {
            if (Integer.valueOf(textField_copies.getText()).intValue() < 999) {
                int copies = Integer.valueOf(textField_copies.getText()).intValue();
                copies = copies + 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies_file", "" + copies);
                textField_copies.setText("" + copies);
                refreshRegister();
            }
        }
    }

    /**
     * Only reached from the desktop branches, where textField_copies holds the J_TextField that
     * the casts below need; the two debug lines log the field text and the stored parameter side
     * by side.
     */
    private void refreshRegister() {
        Logging.getLogger().debug("refreshRegister_copies:" + textField_copies.getText());
        Logging.getLogger().debug("refresh_copies_set_get:" + (String) Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
        ((J_TextField) textField_copies).refreshRegister();
        ((J_TextField) textField_copies).setInterfaceValue();
    }

    private void set_text(){
        label_copies.setText(Language.__("Copies"));
        ComponentHelper.translateTipp(label_copies, "Copies");
    }
}
