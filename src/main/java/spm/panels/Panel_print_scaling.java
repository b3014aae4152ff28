/*
 * Builds the print-scaling screen from a form file chosen by the running software variant and
 * keeps the page-position button in step with the "print"/"scalemode" parameter. The constructor
 * loads the form, looks up components by name, sets translated texts and registers with
 * RegisterParamsNew, which later calls paramChanged so checkScaleMode can update the position
 * button. Orientation is read and written through Set_Get_Param under "print"/"page_orientation"
 * and flips between landscape and portrait. A static field backs getInstance, which creates the
 * panel on its first call.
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

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_print_scaling extends JPanel implements Notify {

    /**
     * Shared panel, created on the first getInstance call.
     */
    private static Panel_print_scaling instance = null;
    /**
     * Starts as an empty panel so the add in the constructor has something to place at design
     * time, when the form is not created.
     */
    private JPanel mainPanel = new JPanel();

    private FormCreator formCreator;

    private JLabel label_scaling;
    private JLabel label_scalefactor;
    private JLabel label_scale_to_format;
    private JButton button_close;
    private JPanel panel_textField_zoom;
    private JButton button_orientation;
    private JLabel label_scalemode;
    private JListButton button_print_pageposition;

    private JListButton button_print_scalemode;

    private JListButton button_print_page_orientation;

    /**
     * Loads the form, wraps it in a BorderLayout and hides the panel; lookups and registration run
     * only outside design time. An exception while loading is logged and not rethrown.
     */
    public Panel_print_scaling() {
        try {
            // The path joins "spm/", the software name, "panels/", the xtra value and the file
            // name, so each variant can supply its own form file.
            formCreator = new FormCreator(
                    FormLoader.load("spm/" + ScanManager.getSoftware()
                            + "panels/" + ScanManager.xtra
                            + "panel_print_scaling.jfd"));

            formCreator.setTarget(this);

            if (!Beans.isDesignTime()) {
                mainPanel = (JPanel) (formCreator.create());
            }

            setLayout(new BorderLayout());
            setVisible(false);
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        if (!Beans.isDesignTime()) {

            // components
            label_scaling = (JLabel) formCreator
                    .getComponent("label_scaling");
            label_scale_to_format = (JLabel) formCreator
                    .getComponent("label_scale_to_format");
            label_scalefactor = (JLabel) formCreator
                    .getComponent("label_scalefactor");
            button_close = (JButton) formCreator.getComponent("button_close");
            // Form names differ from field names for the list buttons, e.g. "print_scalemode" is
            // stored in button_print_scalemode.
            button_print_page_orientation = (JListButton) formCreator
                    .getComponent("print_page_orientation");
            label_scalemode = (JLabel) formCreator
                    .getComponent("label_scalemode");
            button_print_scalemode = (JListButton) formCreator
                    .getComponent("print_scalemode");
            button_print_pageposition = (JListButton) formCreator
                    .getComponent("print_pageposition");
            // The position button starts disabled until a scale-mode notification arrives.
            button_print_pageposition.setEnabled(false);
            // Only the desktop layout has the zoom panel; its background image is added at
            // constraint "0 0".
            if (ScanManager.software.equals("desktop")) {

                panel_textField_zoom = (JPanel) formCreator
                        .getComponent("panel_textField_zoom");
                // set background image
                URL url_textfield = this.getClass().getClassLoader()
                        .getResource(
                                "spm/images/background_textfield_130x37.jpg");
                ImageIcon backgr_textfield = new ImageIcon(url_textfield);
                JLabel lab = new JLabel(backgr_textfield);
                panel_textField_zoom.setOpaque(true);
                panel_textField_zoom.add(lab, "0 0");

            }

            set_text();

            // Subscribes to print/scalemode so paramChanged receives its changes.
            RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
                    "scalemode");
            RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        }
    }

    /**
     * The section is ignored; only the parameter name decides what checkScaleMode does.
     */
    @Override
    public void paramChanged(String section, String parameter, String value) {
        checkScaleMode(parameter, value);
    }

    /**
     * Flips the stored orientation: "landscape" becomes "portrait" and any other value becomes
     * "landscape". The button is then relabelled with the translated "Orientation" and the new
     * value.
     */
    private void button_orientationActionPerformed(ActionEvent arg0) {
        String pos_text = "";

        // get current orientation
        String cur_or = check_orientation();

        if (cur_or.equals("landscape")) {
            // set print-option
            Set_Get_Param.getInstance().setparamvalue("print",
                    "page_orientation", "portrait");
            pos_text = "portrait";
        } else {
            // set print-option
            Set_Get_Param.getInstance().setparamvalue("print",
                    "page_orientation", "landscape");
            pos_text = "landscape";
        }

        ComponentHelper.twoSizes(button_orientation,
                Language.__("Orientation"), Language.__(pos_text));

    }

    // check the current orientation and
    // set the button-text
    private String check_orientation() {
        // Any stored value other than "landscape" counts as portrait, so an unknown value yields
        // "portrait".
        String pos_text = "";
        String cur_pos = "";
        if (Set_Get_Param.getInstance().getparamvalue("print",
                "page_orientation").equals("landscape")) {
            pos_text = "landscape";
            cur_pos = pos_text;
        } else {
            pos_text = "portrait";
            cur_pos = pos_text;
        }

        ComponentHelper.twoSizes(button_orientation,
                Language.__("Orientation"), Language.__(pos_text));
        ComponentHelper.translateTipp(button_orientation, cur_pos);
        return (cur_pos);

    }

    /**
     * No lock guards the null check, so concurrent first calls could each build a panel.
     */
    public static Panel_print_scaling getInstance() {
        if (instance == null) {
            instance = new Panel_print_scaling();
        }
        return instance;
    }

    /**
     * Accepts a ScanManager and does nothing with it.
     */
    public void set_cm(final ScanManager cm) {

    }

    /**
     * The Back button hands control to Panel_print's settings view.
     */
    private void button_closeActionPerformed(ActionEvent arg0) {
        Panel_print.getInstance().show_print_settings();
    }

    /**
     * For "scalemode", sets the position button's "enabled" client property to false when the
     * value is "abstract" (case ignored) and to true otherwise. For example, "Abstract" gives
     * false and "fit" gives true. Other parameter names leave the property unchanged.
     */
    private void checkScaleMode(String name, String value) {

        if (name.equals("scalemode")) {

            // Reset first so that only a non-abstract value turns it back on; this sets a client
            // property, not the Swing enabled state.
            button_print_pageposition.putClientProperty("enabled", false);

            if (!value.equalsIgnoreCase("abstract")) {
                button_print_pageposition.putClientProperty("enabled", true);
            }

        }

    }

    /**
     * Each label uses one language key for both its text and its tooltip.
     */
    private void set_text() {

        label_scaling.setText(Language.__("Scaling"));
        label_scale_to_format.setText(Language.__("Scale to format"));
        label_scalefactor.setText(Language.__("Scalefactor"));
        button_close.setText(Language.__("Back"));
        label_scalemode.setText(Language.__("Scale Mode"));

        ComponentHelper.translateTipp(label_scaling, "Scaling");
        ComponentHelper.translateTipp(label_scale_to_format,
                "Scale to format");
        ComponentHelper.translateTipp(label_scalefactor, "Scalefactor");
        ComponentHelper.translateTipp(label_scalemode, "Scale Mode");
        ComponentHelper.translateTipp(button_close, "Back");

    }
}
