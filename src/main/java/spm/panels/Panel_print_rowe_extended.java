/*
 * Extended settings page for a printer, built from a JFormDesigner form and reachable as a lazily
 * created shared instance through getInstance. The constructor looks up the labels, the quality
 * selector and the back button, translates texts, and on desktop places a background image inside
 * the page tolerance panel. It then sets quality visibility once and registers the form with
 * RegisterParamsNew. show_panel refreshes the heading with the current printer name before making
 * the page visible, and the back button hands control to Panel_print's print settings view.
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
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import static rowe.common_components.language.Language.__;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_print_rowe_extended extends javax.swing.JPanel {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private static Panel_print_rowe_extended instance = null;
    private JLabel label_settings;
    private JLabel label_priority;
    private JLabel label_fallbacks;
    private JLabel label_pentable;
    private JListButton print_quality;

    private JLabel label_tolerance;
    private JButton button_close;
    private JPanel panel_pagetolerance;

    private JLabel label_quality;

    public Panel_print_rowe_extended()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_print_rowe_extended.jfd"));
            formCreator.setTarget(this);
            // Unlike the sibling panels, the form is created without a design-time check.
            mainPanel = (JPanel) formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }

        label_settings = (JLabel)formCreator.getComponent("label_settings");
        label_priority = (JLabel)formCreator.getComponent("label_priority");
        label_fallbacks = (JLabel)formCreator.getComponent("label_fallbacks");
        label_pentable = (JLabel)formCreator.getComponent("label_pentable");
        label_tolerance = (JLabel)formCreator.getComponent("label_tolerance");


        button_close = (JButton)formCreator.getComponent("button_close");

        print_quality = (JListButton)formCreator.getComponent("print_quality");
        label_quality = (JLabel)formCreator.getComponent("label_quality");

        if (ScanManager.software.equals("desktop")) {

            // The class-loader lookup takes a path without a leading slash. It resolves from the
            // classpath root, just like the Class.getResource calls with "/" in the other panels.
            URL url = getClass().getClassLoader().getResource("spm/images/background_textfield_130x37.jpg");
            ImageIcon icon = new ImageIcon(url);
            JLabel background = new JLabel(icon);

            panel_pagetolerance = (JPanel)formCreator.getComponent("panel_pagetolerance");
            // Made opaque and given the image label at constraint "0 0" as its background.
            panel_pagetolerance.setOpaque(true);
            panel_pagetolerance.add(background, "0 0");


        }

        set_text();
        check_quality();

        RegisterParamsNew.getInstance().registerParamsNew(formCreator);


        
        
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Panel_print_rowe_extended getInstance(){
        if (instance == null){
            instance = new Panel_print_rowe_extended();

        }

        return instance;
    }

    /**
     * set_text writes only the bare heading. This call appends the printer currently stored in
     * "print"/"printer" each time the page is shown.
     */
    public void show_panel() {
        label_settings.setText(__("Settings for printer")+": "+
            Set_Get_Param.getInstance().getparamvalue("print", "printer"));
        
        setVisible(true);
    }

    /**
     * Private and called only from the constructor, so visibility reflects the quality list at
     * construction time. For "file" or "mail" printer types, matched case-insensitively through
     * toLowerCase, it returns early and keeps the form's default visibility. Otherwise the
     * selector and its label are hidden when fewer than two quality values exist. For example, a
     * list with one value hides them and a list with two shows them.
     */
    private void check_quality() {
        String printerType = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").toLowerCase();

        if (printerType.equals("file") || printerType.equals("mail")) {
            return;
        }
        
        if (Set_Get_Param.getInstance().get_list_values("print", "quality").size() < 2) {
            print_quality.setVisible(false);
            label_quality.setVisible(false);
        }
        else {
            print_quality.setVisible(true);
            label_quality.setVisible(true);
        }
    }


    public void set_cm(ScanManager cm){


    }

    /**
     * Returns to the normal print settings through the Panel_print singleton.
     */
    private void button_closeActionPerformed(ActionEvent evt)
    {
        Panel_print.getInstance().show_print_settings();

    }

    private void set_text()
    {
		// The heading ends with a colon only; show_panel later rewrites it with the printer name.
		label_settings.setText(__("Settings for printer") + ":");
        label_priority.setText(__("Priority"));
        label_fallbacks.setText(__("Fallbacks"));
        label_pentable.setText(__("Pentable"));

        label_tolerance.setText(__("Tolerance"));


        button_close.setText(__("Back"));

        label_quality.setText(__("Quality"));

		ComponentHelper.translateTipp(label_settings, "Settings for printer");
		ComponentHelper.translateTipp(label_priority, "Priority");
		ComponentHelper.translateTipp(label_fallbacks, "Fallbacks");
		ComponentHelper.translateTipp(label_pentable, "Pentable");
		ComponentHelper.translateTipp(label_tolerance, "Tolerance");
		ComponentHelper.translateTipp(label_quality, "Quality");
		ComponentHelper.translateTipp(button_close, "Back");
    }

}
