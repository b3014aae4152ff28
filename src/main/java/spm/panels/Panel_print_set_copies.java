/*
 * Builds the print-copies screen: it shows the stored copy count, steps it by one within 1 to 999,
 * opens a numeric popup for direct entry, and toggles a sort flag shown with paired icons. The
 * count and the flag live in Set_Get_Param under "print"/"copies" and "print"/"sort_set"; each
 * button writes there and updates the visible component. Desktop uses an editable text field and
 * 130x37 images, other variants a label and 175x50 images, so each handler branches on the variant
 * to pick the matching component. Registration for "print"/"copies" makes paramChanged re-read
 * both values when the count changes elsewhere.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.Icon;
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

public class Panel_print_set_copies extends JPanel implements Notify {

    /**
     * Empty placeholder so add in the constructor has a component when the form is not created at
     * design time.
     */
    private JPanel mainPanel = new JPanel();

    private FormCreator formCreator;

    private JButton button_copies;
    private JButton button_copies_less;
    private JButton button_copies_more;
    private JTextField textField_copies;
    private JLabel label_copies;
    private JLabel label_copies_value;
    private JPanel panel_textField;
    private J_TextField print_copies;

    private JButton button_sort;
    /**
     * Each sort state has three icons (normal, pressed, disabled), which setSort always swaps
     * together.
     */
    private Icon icon_sort_on;
    private Icon icon_sort_off;
    private Icon icon_sort_on_push;
    private Icon icon_sort_off_push;
    private Icon icon_sort_on_disabled;
    private Icon icon_sort_off_disabled;

    /**
     * Loads the form, picks the copy display and size-specific images by variant, adds the
     * text-field background, registers with the parameter registry, translates, and ends with sort
     * off. Unlike the scaling panel, component lookups here run even at design time.
     */
    public Panel_print_set_copies() {
        try {
            formCreator = new FormCreator(
                    FormLoader.load("spm/" + ScanManager.getSoftware()
                            + "panels/" + ScanManager.xtra
                            + "panel_print_set_copies.jfd"));

            formCreator.setTarget(this);

            if (!Beans.isDesignTime()) {
                mainPanel = (JPanel) (formCreator.create());
            }

            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        // components
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        button_copies = (JButton) formCreator
                .getComponent("button_copies");
        button_copies_less = (JButton) formCreator
                .getComponent("button_copies_less");
        button_copies_more = (JButton) formCreator
                .getComponent("button_copies_more");
        button_sort = (JButton) formCreator
                .getComponent("button_sort");
        label_copies = (JLabel) formCreator
                .getComponent("label_copies");
        panel_textField = (JPanel) formCreator
                .getComponent("panel_textField");
        // The class loader resolves names without a leading slash, while getClass().getResource
        // below needs the leading "/"; both point to the classpath root.
        ClassLoader cl = this.getClass().getClassLoader();
        URL url_textfield = null;
        if (ScanManager.software.equals("desktop")) {

            // set background image
            url_textfield = cl
                    .getResource("spm/images/background_copies_130x37_gray.jpg");

            // The form component "print_copies" is a J_TextField, held through the JTextField
            // field, which the assignment requires J_TextField to extend.
            textField_copies = (J_TextField) formCreator
                    .getComponent("print_copies");
            // The field shows the stored count string unchanged.
            textField_copies.setText(Set_Get_Param.getInstance()
                    .getparamvalue("print", "copies"));
            // set images for Button "Sort"
            icon_sort_on = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_off.jpg"));
            icon_sort_off = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_on.jpg"));
            icon_sort_on_push = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_off_push.jpg"));
            icon_sort_off_push = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_on_push.jpg"));
            icon_sort_on_disabled = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_off_disabled.jpg"));
            icon_sort_off_disabled = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_130x37_sort_on_disabled.jpg"));

        } else {

            // set background image
            url_textfield = cl
                    .getResource("spm/images/background_copies_175x50_gray.jpg");

            // Outside desktop the count is shown in a read-only label instead of an editable
            // field.
            label_copies_value = (JLabel) formCreator
                    .getComponent("label_copies_value");
            label_copies_value.setText(Set_Get_Param.getInstance()
                    .getparamvalue("print", "copies"));
            // set images for Button "Sort"
            icon_sort_on = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_175x50_sort_off.jpg"));
            icon_sort_off = new ImageIcon(
                    getClass()
                            .getResource(
                                    "/spm/images/button_backgr_175x50_sort_on.jpg"));
            icon_sort_on_push = new ImageIcon(getClass().getResource(
                    "/spm/images/button_backgr_175x50_sort_off_push.jpg"));
            icon_sort_off_push = new ImageIcon(getClass().getResource(
                    "/spm/images/button_backgr_175x50_sort_on_push.jpg"));
            icon_sort_on_disabled = new ImageIcon(
                    getClass().getResource(
                            "/spm/images/button_backgr_175x50_sort_off_disabled.jpg"));
            icon_sort_off_disabled = new ImageIcon(
                    getClass().getResource(
                            "/spm/images/button_backgr_175x50_sort_on_disabled.jpg"));

        }

        // url_textfield is set in both branches; the background goes into panel_textField at
        // constraint "0 0".
        ImageIcon backgr_textfield = new ImageIcon(url_textfield);
        JLabel lab = new JLabel(backgr_textfield);
        panel_textField.setOpaque(true);
        panel_textField.add(lab, "0 0");

        // A change to print/copies triggers paramChanged.
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
                "copies");

        RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        // Each of the four buttons is handed to the registry separately.
        RegisterParamsNew.getInstance().registerButtons(button_copies_less);

        RegisterParamsNew.getInstance().registerButtons(button_copies_more);

        RegisterParamsNew.getInstance().registerButtons(button_copies);

        RegisterParamsNew.getInstance().registerButtons(button_sort);

        set_text();

        // Starts with sort off, which also writes "false" to print/sort_set and overwrites any
        // stored value.
        setSort(false);

    }

    /**
     * Parameters are not inspected: any notification re-applies the stored sort flag and refreshes
     * the count label. Boolean.valueOf yields true only for "true" (case ignored), and false for
     * anything else, including null.
     */
    @Override
    public void paramChanged(String section, String parameter, String value) {
        setSort(Boolean.valueOf(Set_Get_Param.getInstance().getparamvalue("print",
                "sort_set")));
        set_copies();
    }

    /**
     * Only touch and tablet refresh the label; the desktop text field is not updated here.
     */
    private void set_copies() {
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            label_copies_value.setText(""
                    + Set_Get_Param.getInstance().getparamvalue(
                    "print", "copies"));

        }
    }

    /**
     * Runs the numeric popup on its own thread, named "PoputpIntValue", so the popup's wait does
     * not run on the action handler's thread.
     */
    private void button_copiesActionPerformed(ActionEvent arg0) {
        // call the numpad
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Popup_int_value.getInstance().show_popup(formCreator,
                        "copies",
                        Set_Get_Param.getInstance().getparamvalue(
                                "print", "copies"));
                // The returned value is not used here.
                Popup_int_value.getInstance().getValue();

            }
        }, "PoputpIntValue");
        t.start();
    }

    /**
     * Decrements only while the shown count exceeds 1, so the lowest value is 1: "2" becomes 1 and
     * is stored as "1", while "1" stays. Touch and tablet read the label, other variants the text
     * field. Text that is not a number makes Integer.valueOf throw NumberFormatException. Only the
     * text-field path refreshes its registration.
     */
    private void button_copies_lessActionPerformed(ActionEvent arg0) {
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            if (Integer.valueOf(label_copies_value.getText()).intValue() > 1) {
                int k = Integer.valueOf(label_copies_value.getText())
                        .intValue() - 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies",
                        "" + k);
                label_copies_value.setText("" + k);
            }
        } else if (Integer.valueOf(textField_copies.getText()).intValue() > 1) {
            int k = Integer.valueOf(textField_copies.getText()).intValue() - 1;
            Set_Get_Param.getInstance().setparamvalue("print", "copies",
                    "" + k);
            textField_copies.setText("" + k);
            refreshRegister();
        }
    }

    /**
     * Mirrors the decrement with an upper bound: it increments only while the count is below 999,
     * so "998" becomes 999 and "999" stays.
     */
    private void button_copies_moreActionPerformed(ActionEvent arg0) {
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            if (Integer.valueOf(label_copies_value.getText()).intValue() < 999) {
                int k = Integer.valueOf(label_copies_value.getText())
                        .intValue() + 1;
                Set_Get_Param.getInstance().setparamvalue("print", "copies",
                        "" + k);
                label_copies_value.setText("" + k);
            }
        } else if (Integer.valueOf(textField_copies.getText()).intValue() < 999) {
            int k = Integer.valueOf(textField_copies.getText()).intValue() + 1;
            Set_Get_Param.getInstance().setparamvalue("print", "copies",
                    "" + k);
            textField_copies.setText("" + k);
            refreshRegister();
        }
    }

    /**
     * Inverts the stored flag: "true" becomes false, and any other stored value, including a
     * missing one, becomes true.
     */
    private void button_sortActionPerformed(ActionEvent arg0) {

        boolean sort = !Boolean.valueOf(Set_Get_Param.getInstance()
                .getparamvalue("print", "sort_set"));
        setSort(sort);

    }

    private void set_text() {

        label_copies.setText(Language.__("setcopies"));

        ComponentHelper.translateTipp(label_copies, "setcopies");

    }

    /**
     * Records the current text as the field's "current_value" client property, then removes the
     * field from the registry's text-field list and adds it again.
     */
    private void refreshRegister() {

        textField_copies.putClientProperty("current_value",
                textField_copies.getText());

        RegisterParamsNew.getInstance().removeRegisteredTextFields(
                textField_copies);
        RegisterParamsNew.getInstance().registerTextFields(textField_copies);

    }

    /**
     * Sets the normal, pressed and disabled icons and the translated tooltip for the given state,
     * then stores it as "true" or "false" in print/sort_set.
     */
    private void setSort(boolean sort) {
        if (sort == false) {

            button_sort.setIcon(icon_sort_off);
            button_sort.setPressedIcon(icon_sort_off_push);
            button_sort.setDisabledIcon(icon_sort_off_disabled);

            button_sort.setToolTipText(Language.__("sort_off"));
            ComponentHelper.translateTipp(button_sort, "sort_off");

        } else {

            button_sort.setIcon(icon_sort_on);
            button_sort.setPressedIcon(icon_sort_on_push);
            button_sort.setDisabledIcon(icon_sort_on_disabled);

            button_sort.setToolTipText(Language.__("sort_on"));
            ComponentHelper.translateTipp(button_sort, "sort_on");

        }

        Set_Get_Param.getInstance().setparamvalue("print", "sort_set",
                "" + sort);

    }

}
