/*
 * Builds the folder settings screen from a form file picked by the running software variant. It
 * looks up the screen's labels and back button by their form names, hands the built form to the
 * shared parameter registry, and then fills in translated texts and tooltips. The static accessor
 * keeps one panel. The back handler returns to the settings screen through ScanManager.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JEditListButton;

public class Panel_folder extends javax.swing.JPanel {

	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	/**
	 * Holds the panel made by getInstance and stays null until its first call.
	 */
	private static Panel_folder instance = null;
		
	
	// Instanz holen
    public static Panel_folder getInstance() {
        // Creates the panel on the first call and returns that same object afterwards; a panel
        // made directly with new is not stored here.
        if (instance == null) {
        	instance = new Panel_folder();        	
        }
        return instance;
    }
	
    public Panel_folder() {
    	
        try {
            // The path puts ScanManager.getSoftware() between "spm/" and "panels/", so the layout
            // that gets loaded depends on the running variant.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_folder.jfd"));
            // setTarget makes this panel the receiver of the form's event handlers, which is how
            // the private button_closeActionPerformed gets called.
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();

            setLayout(new java.awt.BorderLayout());
            add(mainPanel, java.awt.BorderLayout.CENTER);

        } catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
        
		// Components are found by the names given in the form file, and each cast must match the
		// type declared there.
		print_postprocessingoption = (JEditListButton)formCreator.getComponent("print_postprocessingoption");

		
		label_fallbackstaple = (JLabel)formCreator.getComponent("label_fallbackstaple");
		label_fallbackfinisher = (JLabel)formCreator.getComponent("label_fallbackfinisher");
		label_fallbackoutputbin = (JLabel)formCreator.getComponent("label_fallbackoutputbin");
		label_folder_settings = (JLabel)formCreator.getComponent("label_folder_settings");
		label_output = (JLabel)formCreator.getComponent("label_output");
		label_headerposition = (JLabel)formCreator.getComponent("label_headerposition");
		label_folding_program = (JLabel)formCreator.getComponent("label_folding_program");

		
		
		button_close = (JButton)formCreator.getComponent("button_close");
		
				

		// The registry is given the whole FormCreator rather than single components.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		
		
		// Must come after the lookups above, because set_text writes into the label fields they
		// fill.
		set_text();
	}

    
    public void show_panel() {
    	setVisible(true);

    }

    
    private void button_closeActionPerformed(ActionEvent e) {
    	// Leaves this panel by asking the ScanManager singleton to show the settings screen.
    	ScanManager.getInstance().show_settings();
    }


    private JLabel label_folding_program;
	private JButton button_close;

	
	
	private void set_text() {
    	
    	// Visible text is passed through Language.__ for translation.
    	label_folder_settings.setText(Language.__("Folder settings"));
    	label_output.setText(Language.__("Output"));
    	label_headerposition.setText(Language.__("Headerposition"));

    	label_fallbackstaple.setText(Language.__("Fallbackstaple"));
    	label_fallbackfinisher.setText(Language.__("Fallbackfinisher"));
    	label_fallbackoutputbin.setText(Language.__("Fallbackoutputbin"));

    	label_folding_program.setText(Language.__("Folding program"));

    	
    	button_close.setText(Language.__("Back"));

    	

    	// Tooltips get the untranslated key, and ComponentHelper.translateTipp does the lookup.
    	ComponentHelper.translateTipp(label_folder_settings, "Folder settings");
    	ComponentHelper.translateTipp(label_output, "Output");
    	ComponentHelper.translateTipp(label_headerposition, "Headerposition");

    	ComponentHelper.translateTipp(label_fallbackstaple, "Fallbackstaple");
    	ComponentHelper.translateTipp(label_fallbackfinisher, "Fallbackfinisher");
    	ComponentHelper.translateTipp(label_fallbackoutputbin, "Fallbackoutputbin");

    	ComponentHelper.translateTipp(label_folding_program, "Folding program");

    	ComponentHelper.translateTipp(button_close, "Back");
    	
 }

	private JLabel label_headerposition;
	private JLabel label_output;
	private JLabel label_folder_settings;
	private JLabel label_fallbackfinisher;
	private JLabel label_fallbackoutputbin;
	private JLabel label_fallbackstaple;
	private JEditListButton print_postprocessingoption;
	

	
	
}
