/*
 * Builds the same apply-settings-to-all-files screen as the plain settings panel, but its form
 * path omits the xtra value, so one form serves per software variant. A hidden button asks for
 * confirmation in a popup and, on "yes", calls saveActiveSetFileOptionsForAllFiles. getInstance
 * lazily creates one shared panel, and setButtonsVisible controls the button.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;

import javax.swing.JButton;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_settings_hp extends JPanel {

	private static Panel_print_settings_hp instance = null;
	private JPanel mainPanel = new JPanel();

	private FormCreator formCreator;
	private JButton buttonApplySettingsForAllFiles;

	/**
	 * Loads the form, prepares the button's translated text and a larger font, and hides the
	 * button until setButtonsVisible is called.
	 */
	public Panel_print_settings_hp() {

		try {
			formCreator = new FormCreator(FormLoader.load("spm/"
					+ ScanManager.getSoftware() + "panels/"
					+ "panel_print_settings_hp.jfd"));

			formCreator.setTarget(this);

			if (!Beans.isDesignTime()) {
				mainPanel = (JPanel) (formCreator.create());
			}

			// get components
			buttonApplySettingsForAllFiles = (JButton) formCreator
					.getComponent("buttonApplySettingsForAllFiles");
			buttonApplySettingsForAllFiles.setText(Language
					.__("apply_settings_for_all_files"));

			// set fontsize
			float fontsize = buttonApplySettingsForAllFiles.getFont().getSize();
			buttonApplySettingsForAllFiles.setFont(buttonApplySettingsForAllFiles.getFont().deriveFont(fontsize+3));

			buttonApplySettingsForAllFiles.setVisible(false);

			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// The registration sits outside the try block.
		RegisterParamsNew.getInstance().registerButtons(
				buttonApplySettingsForAllFiles);

	}

	/**
	 * No lock guards the null check.
	 */
	public static Panel_print_settings_hp getInstance() {
		if (instance == null) {
			instance = new Panel_print_settings_hp();
		}
		return instance;
	}

	/**
	 * Takes a parameter name and does nothing with it.
	 */
	public void change_param(String param) {

	}

	/**
	 * A separate thread waits for the answer; only the exact string "yes" triggers the save.
	 */
	private void buttonApplySettingsForAllFilesActionPerformed(ActionEvent arg0) {

		// ask the user whether to apply the settings to all files
		Thread optionpane = new Thread(new Runnable() {
			public void run() {

				Popup_option_pane.getInstance(ScanManager.software).show_popup(
						"opt_apply_settings_to_all_files", "print", "", "");

				String answer = Popup_option_pane.getInstance().getAnswer();

				if (answer.equals("yes")) {
					Set_Get_Param.getInstance()
							.saveActiveSetFileOptionsForAllFiles();
				}
			}
		}, "OptionPane");

		optionpane.start();

	}

	/**
	 * Shows or hides the apply-to-all button.
	 */
	public void setButtonsVisible(final boolean b) {
		buttonApplySettingsForAllFiles.setVisible(b);
	}

}
