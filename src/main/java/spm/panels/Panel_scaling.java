/*
 * Builds a panel of print scaling settings from a JFormDesigner form whose path depends on
 * ScanManager's software name and xtra prefix, then binds the form's named components to fields.
 * It registers itself with RegisterParamsNew for three print parameters. On each change
 * notification it recomputes whether page positioning is enabled from the current scale mode. One
 * shared instance is created lazily by getInstance. Handler methods toggle the print
 * page_orientation parameter or return to the settings view.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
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

/**
 * This panel shows settings for viewing and scaling.
 */
public class Panel_scaling extends JPanel implements Notify {
	
	// <editor-fold defaultstate="collapsed" desc="variables">
	
    private static Panel_scaling instance = null;

    // Variablen für eigene Verwendung
    private JPanel mainPanel = new JPanel();

    // Vom FromLoader erzeugte Variablen
    private FormCreator formCreator;
    private JLabel label_scaling;
    private JLabel label_scale_to_format;
    private JLabel label_scalefactor;
    private JButton button_close;
    private JButton button_orientation;
    private JPanel panel_textField_zoom;
    private JLabel label_scalemode;
    private JListButton button_print_pageposition;
    private JListButton button_print_scalemode;
    private JListButton button_print_page_orientation;

    // </editor-fold>

    /**
     * This class is used to show some settings of scaling and viewing.
     */
    public Panel_scaling() {
        // Formloader
        try {
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_scaling.jfd"));
            // setTarget gives the form this panel as the target for its event handler methods
            // before create() builds the component tree.
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            // The created form fills the whole panel through the BorderLayout center.
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        }
        catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        // Assign variables
        label_scaling         = (JLabel)    formCreator.getComponent("label_scaling");
        label_scalefactor     = (JLabel)    formCreator.getComponent("label_scalefactor");
        label_scale_to_format = (JLabel)    formCreator.getComponent("label_scale_to_format");
        button_close          = (JButton)   formCreator.getComponent("button_close");
        // The list buttons are looked up by the form's own names, such as
        // "print_page_orientation", which differ from the field names.
        button_print_page_orientation = (JListButton) formCreator.getComponent("print_page_orientation");
        label_scalemode       = (JLabel)    formCreator.getComponent("label_scalemode");
        button_print_scalemode= (JListButton) formCreator.getComponent("print_scalemode");
        button_print_pageposition = (JListButton) formCreator.getComponent("print_pageposition");
        // Page positioning starts disabled, and checkScaleMode sets its state again on each
        // parameter notification.
        button_print_pageposition.setEnabled(false);

        // The zoom panel is looked up only for the "desktop" software, where a background image
        // label is added to it at constraint "0 0".
        if(ScanManager.software.equals("desktop")) {
            panel_textField_zoom  = (JPanel) formCreator.getComponent("panel_textField_zoom");
            URL url = getClass().getClassLoader().getResource("spm/images/background_textfield_130x37.jpg");
            ImageIcon icon = new ImageIcon(url);
            JLabel footer = new JLabel(icon);
            panel_textField_zoom.setOpaque(true);
            panel_textField_zoom.add(footer,"0 0");
        }
        
        // --- Register parameters ---
        // Print-Parameter.
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print","page_orientation");
        // This panel is notified for page_orientation, scalemode and pageposition in the "print"
        // group, and registerParamsNew hands the form's components to the same registry.
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print","scalemode");
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print","pageposition");
        // ---------------------------

        set_text();
    }

    /**
     * Each notification, whatever its group, parameter or value, triggers the same recomputation;
     * param and value are passed on but checkScaleMode does not read them.
     */
    @Override
    public void paramChanged(String param_group, String param, String value) {
        // Parameter finden und auf Veränderungen reagieren
        checkScaleMode(param, value);
    }

    /**
     * Checks if this panel was already created.
     *
     * @return Instance of this class.
     */
    public static Panel_scaling getInstance() {
        // The first call builds the panel and registers it for notifications, and later calls
        // return that same object.
        if (instance == null) {
            instance = new Panel_scaling();
        }
        return instance;
    }

    /**
     * Goes back to the settings.
     *
     * @param evt Not used.
     */
    private void button_closeActionPerformed(ActionEvent evt) {
        ScanManager.getInstance().show_settings();
    }

    /**
     * Changes the orientation from Landscape to Portrait and vice-versa.
     *
     * @param evt Not used.
     */
    private void button_orientationActionPerformed(ActionEvent evt) {
        // The orientation flips on the stored value: "landscape" becomes "portrait", and any other
        // value becomes "landscape". check_orientation also refreshes the button caption before
        // the new value is stored.
        String orientation_name = "";
        if (check_orientation().equals("landscape")) {
            Set_Get_Param.getInstance().setparamvalue("print","page_orientation", "portrait");
            orientation_name = "portrait";
        }
        else {
            Set_Get_Param.getInstance().setparamvalue("print","page_orientation", "landscape");
            orientation_name = "landscape";
        }
        // Teksttbox aktualisieren
        ComponentHelper.twoSizes(button_orientation,Language.__("Orientation"),Language.__(orientation_name));
    }

    /**
     * Checks the current page orientation and updates the button text.
     *
     * @return The current page orientation.
     */
    private String check_orientation() {
        String orientation = "";
        // Only the exact value "landscape" counts as landscape, so "portrait" or any unexpected
        // string is reported as "portrait".
        if (Set_Get_Param.getInstance().getparamvalue("print","page_orientation").equals("landscape")) {
            orientation = "landscape";
        }
        else {
            orientation = "portrait";
        }

        // Anwenden
        ComponentHelper.twoSizes(button_orientation,Language.__("Orientation"),Language.__(orientation));
        return orientation;
    }

    /**
     * Just ensure that page positioning is only enabled when scaling is used.
     * 
     * @param param Parameter of the value that got changed.
     * @param value The new value.
     */
    private void checkScaleMode(String param, String value) {
        // The state is read from the scale-mode button's current value, compared without regard to
        // case. For example, "Abstract" sets the enabled client property to false, and any other
        // mode sets it to true. It is written as a client property rather than through setEnabled.
        button_print_pageposition.putClientProperty("enabled", !button_print_scalemode.getParamValue().equalsIgnoreCase("abstract"));
    }

    /**
     * Sets the translated captions and tooltips. It runs once at the end of the constructor, after
     * the components have been bound.
     */
    private void set_text() {
        label_scaling.setText(Language.__("Scaling"));
        label_scale_to_format.setText(Language.__("Scale to format"));
        label_scalefactor.setText(Language.__("Scalefactor"));
        button_close.setText(Language.__("Back"));
        label_scalemode.setText(Language.__("Scale Mode"));

        ComponentHelper.translateTipp(label_scaling, "Scaling");
        ComponentHelper.translateTipp(label_scale_to_format, "Scale to format");
        ComponentHelper.translateTipp(label_scalefactor, "Scalefactor");
        ComponentHelper.translateTipp(button_close, "Back");
        ComponentHelper.translateTipp(label_scalemode, "Scale Mode");
    }
}
