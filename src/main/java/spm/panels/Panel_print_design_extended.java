/*
 * Builds a panel of print fallback settings from a JFormDesigner form, shared through a lazily
 * created single instance. The constructor loads and lays out the form and keeps its settings
 * label. It then passes the form to RegisterParamsNew. show_panel writes the current
 * "print"/"printer" parameter into that label before showing the panel, and the close handler
 * returns to Panel_print's settings view.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_design_extended extends JPanel {

	private static Panel_print_design_extended instance = null;
	private JPanel mainPanel = new JPanel();
	
	private FormCreator formCreator;
	
	private JLabel label_settings;
	

	public Panel_print_design_extended() {

		try {
			formCreator = new FormCreator(FormLoader.load("spm/panels/panel_print_design_extended.jfd"));
			// setTarget makes this panel the receiver of the form's event handlers, which is how
			// the private close handler is reached.
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex );
			ex.printStackTrace();
		}

		label_settings = (JLabel) formCreator.getComponent("label_settings");

		RegisterParamsNew.getInstance().registerParamsNew(formCreator);	
		
	}

	
	public static Panel_print_design_extended getInstance() {

		// The first call builds the panel; later calls return the same object, so form loading and
		// parameter registration happen once.
		if (instance == null) {
			instance = new Panel_print_design_extended();
		}
		return instance;
	}

	
	public void show_panel() {

		// The printer name is read on each call, so the label shows the parameter's value when the
		// panel is shown rather than when it was built.
		label_settings.setText(Language.__("Settings for printer") + ": " + Set_Get_Param.getInstance().getparamvalue("print", "printer"));
		
		setVisible(true);
		ComponentHelper.translateTipp(label_settings, "Settings for printer");
		
	}

	
	public void set_cm(ScanManager sm) {}
	

	// Invoked by the form's button_close action
	private void button_closeActionPerformed(ActionEvent e)	{

		Panel_print.getInstance().show_print_settings();
	}
	

	private void set_text() {

		label_settings.setText(Language.__("Settings for printer") + ":");
		
	}

}
