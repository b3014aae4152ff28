/*
 * Shows five print fallback settings (format, material, finisher, staple, output bin) in a
 * form-built panel, shared through a lazily created single instance. The constructor loads a form
 * whose path depends on ScanManager.getSoftware(), then looks up the labels and buttons by name.
 * It sets their translated texts and tooltips, and registers the form and the five fallback
 * buttons with RegisterParamsNew. Closing calls back into Panel_print to show the print settings
 * again.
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
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_fallbacks extends JPanel {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Panel_print_fallbacks instance = null;
	private JPanel mainPanel = new JPanel();
	
	private FormCreator formCreator;

	private JLabel label_fallbackformat;
	private JLabel label_fallbackmaterial;
	private JLabel label_fallbackfinisher;
	private JLabel label_fallbackstaple;
	private JLabel label_fallbackoutputbin;
	private JButton print_fallbackfinisher;
	private JButton print_fallbackmaterial;
	private JButton print_fallbackformat;
	private JButton print_fallbackstaple;
	private JButton print_fallbackoutputbin;
	
	private JButton button_close;



	
	
	public Panel_print_fallbacks() {

		try {
			// The software value is inserted between "spm/" and "panels/", so the form file loaded
			// depends on which variant ScanManager reports.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/panel_print_fallbacks.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			
		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex );
			ex.printStackTrace();
		}

		// Component names must match those in the form file; a name that is not found leaves its
		// field without a component, and set_text would then fail when it dereferences that field.
		label_fallbackformat		= (JLabel) formCreator.getComponent("label_fallbackformat");
		label_fallbackmaterial		= (JLabel) formCreator.getComponent("label_fallbackmaterial");		
		label_fallbackfinisher		= (JLabel) formCreator.getComponent("label_fallbackfinisher");		
		label_fallbackstaple		= (JLabel) formCreator.getComponent("label_fallbackstaple");		
		label_fallbackoutputbin		= (JLabel) formCreator.getComponent("label_fallbackoutputbin");				

		button_close		= (JButton) formCreator.getComponent("button_close");

		print_fallbackformat		= (JButton) formCreator.getComponent("print_fallbackformat");
		print_fallbackfinisher		= (JButton) formCreator.getComponent("print_fallbackfinisher");
		print_fallbackmaterial		= (JButton) formCreator.getComponent("print_fallbackmaterial");
		print_fallbackstaple		= (JButton) formCreator.getComponent("print_fallbackstaple");
		print_fallbackoutputbin		= (JButton) formCreator.getComponent("print_fallbackoutputbin");

		
			
		
		if (ScanManager.software.equals("desktop")) {

			URL imgURL = getClass().getClassLoader().getResource("spm/images/background_textfield_130x37.jpg");
			ImageIcon icon = new ImageIcon(imgURL); 			
			JLabel jlabel = new JLabel(icon);			
		}
						
		// Runs only after every label and the close button have been looked up, because set_text
		// writes to all of them.
		set_text();
		
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);	
		
		// Only the five fallback buttons are registered here; button_close is left out and keeps
		// its own form-bound handler.
		RegisterParamsNew.getInstance().registerButtons(print_fallbackfinisher);
		RegisterParamsNew.getInstance().registerButtons(print_fallbackformat);		
		RegisterParamsNew.getInstance().registerButtons(print_fallbackmaterial);		
		RegisterParamsNew.getInstance().registerButtons(print_fallbackstaple);		
		RegisterParamsNew.getInstance().registerButtons(print_fallbackoutputbin);		
	}

	
	public static Panel_print_fallbacks getInstance() {

		// On the first call this builds the panel, including loading the form and registering its
		// parameters; later calls skip that work.
		if (instance == null) {
			instance = new Panel_print_fallbacks();
		}
		return instance;
	}

	
	public void show_panel() {

		setVisible(true);
	}

	
	public void set_cm(ScanManager sm) {}
	

	// Invoked by the form's button_close action
	private void button_closeActionPerformed(ActionEvent e)	{

		Panel_print.getInstance().show_print_settings();
	}
	

	private void set_text() {

		// Each label text and tooltip uses the same key, so a new fallback setting needs a
		// matching Language entry and a line in both groups.
		label_fallbackformat.setText(Language.__("fallbackformat"));
		label_fallbackmaterial.setText(Language.__("fallbackmaterial"));
		label_fallbackfinisher.setText(Language.__("fallbackfinisher"));
		label_fallbackstaple.setText(Language.__("fallbackstaple"));		
		label_fallbackoutputbin.setText(Language.__("fallbackoutputbin"));
		button_close.setText(Language.__("Back"));
		
		ComponentHelper.translateTipp(label_fallbackformat, "fallbackformat");
		ComponentHelper.translateTipp(label_fallbackmaterial, "fallbackmaterial");
		ComponentHelper.translateTipp(label_fallbackfinisher, "fallbackfinisher");
		ComponentHelper.translateTipp(label_fallbackstaple, "fallbackstaple");
		ComponentHelper.translateTipp(label_fallbackoutputbin, "fallbackoutputbin");
		ComponentHelper.translateTipp(button_close, "Back");

	}

}
