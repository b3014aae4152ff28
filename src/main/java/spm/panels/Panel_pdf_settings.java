/*
 * Builds the single shared panel, loaded from a form file, that holds one button for the PDF
 * settings popup. Pressing the mouse on the button creates the popup at the pointer's screen
 * position. The button's action event, which Swing fires on release, then shows it. The button and
 * form parameters are registered with RegisterParamsNew before the text is set.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_pdf_settings;

public class Panel_pdf_settings extends JPanel {
    private static Panel_pdf_settings instance = null;

    /**
     * This JPanel holds all the rest of the Panels.
     */
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JButton button_pdf_settings;

    public Panel_pdf_settings(){

        // Initialize form creator.

        try {
            // As in the other panels, ScanManager.getSoftware() selects which form variant is
            // loaded.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_pdf_settings.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();

            // Layout
            this.setLayout(new BorderLayout());
            // The Panel which contains all the items is set Central.
            this.add(mainPanel,BorderLayout.CENTER);

            // Get Buttons.
            button_pdf_settings = (JButton) formCreator.getComponent("button_pdf_settings");

        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        // Runs even if loading failed, in which case button_pdf_settings and formCreator are still
        // null.
        RegisterParamsNew.getInstance().registerButtons(button_pdf_settings);
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        set_text();
    }


    /**
     * The mouse press comes before the action event, so the popup already exists at the pointer's
     * location when show_popup is called.
     */
    private void button_pdf_settingsMousePressed(MouseEvent e) {
        Popup_pdf_settings.getInstance().create_popup(e.getLocationOnScreen());
    }

    private void button_pdf_settingsActionPerformed(ActionEvent e) {Popup_pdf_settings.getInstance().show_popup();}



    public static Panel_pdf_settings getInstance() {
        if (instance == null)
            instance = new Panel_pdf_settings();
        return instance;
    }

    public void register_params(){


    }

    private void set_text(){

        // The button text pairs the fixed word "PDF" with the translated "Options", and the
        // tooltip uses the same key.
        ComponentHelper.twoSizes(button_pdf_settings,"PDF",Language.__("Options"));
        ComponentHelper.translateTipp(button_pdf_settings,"Options");

    }

}
