/*
 * Shows the folder settings page of the print settings: the panel loads its form, looks up a
 * post-processing option button, five labels and a back button, registers the form's components
 * with RegisterParamsNew, and fills every text and tooltip with translated strings. It is created
 * hidden through a single lazily built instance and shown by show_panel. The back button hands
 * control to Panel_print, which shows the print settings again.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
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

public class Panel_print_folder extends JPanel {
	private static Panel_print_folder instance = null;

	// the form creator
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	// JFD components
	private JEditListButton print_postprocessingoption;
	private JLabel label_folding_program;
	private JLabel label_headerposition;
	private JLabel label_output;
	private JLabel label_fallbackstaple;
	private JLabel label_folder_settings;
	private JButton button_close;

	public Panel_print_folder() {
		// make a new instance of my form creator and register my form
		try {
			// The form path is built under a folder prefix returned by ScanManager.getSoftware().
			formCreator = new FormCreator(FormLoader
					.load("spm/" + ScanManager.getSoftware()
							+ "panels/panel_print_folder.jfd"));

			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();

			setLayout(new BorderLayout());
			// The panel starts hidden; show_panel makes it visible.
			setVisible(false);

			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// get components from JFD to use in code
		print_postprocessingoption = (JEditListButton) formCreator
				.getComponent("print_postprocessingoption");
		label_fallbackstaple = (JLabel) formCreator
				.getComponent("label_fallbackstaple");
		label_folder_settings = (JLabel) formCreator
				.getComponent("label_folder_settings");
		label_output = (JLabel) formCreator.getComponent("label_output");
		label_headerposition = (JLabel) formCreator
				.getComponent("label_headerposition");
		label_folding_program = (JLabel) formCreator
				.getComponent("label_folding_program");
		button_close = (JButton) formCreator.getComponent("button_close");

		// Form components are registered with RegisterParamsNew so the shared parameter handling
		// can reach them.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);

		set_text();
	}

	public static Panel_print_folder getInstance() {
		if (instance == null)
			instance = new Panel_print_folder();
		return instance;
	}

	public void show_panel() {
		setVisible(true);
	}

	public void set_cm(ScanManager cm) {
	}

	/**
	 * Reached through the form target set with setTarget; returns to the print settings view.
	 */
	private void button_closeActionPerformed(ActionEvent event) {
		Panel_print.getInstance().show_print_settings();
	}

	/**
	 * Each text is looked up through Language with its English key, and each tooltip goes through
	 * ComponentHelper.translateTipp with the same key.
	 */
	private void set_text() {
		button_close.setText(Language.__("Back"));
		label_folder_settings.setText(Language.__("Folder settings"));
		label_output.setText(Language.__("Output"));
		label_headerposition.setText(Language.__("Headerposition"));
		label_fallbackstaple.setText(Language.__("Fallbackstaple"));
		label_folding_program.setText(Language.__("Folding program"));

		ComponentHelper.translateTipp(button_close, "Back");
		ComponentHelper.translateTipp(label_folder_settings,
				"Folder settings");
		ComponentHelper.translateTipp(label_output, "Output");
		ComponentHelper.translateTipp(label_headerposition, "Headerposition");
		ComponentHelper
				.translateTipp(label_fallbackstaple, "Fallbackstaple");
		ComponentHelper.translateTipp(label_folding_program,
				"Folding program");
	}
}
