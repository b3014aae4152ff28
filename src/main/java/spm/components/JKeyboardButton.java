/*
 * Shows a string parameter on a button and edits it through the shared on-screen keyboard popup,
 * with this button as the keyboard's callback. setParam stores the ParamString and draws its name
 * and value. setText also saves the value in the "value" client property and the display key in
 * param_string, and a click reads both to open the keyboard preloaded with that value. When the
 * keyboard returns, callback checks the typed text with a rule chosen by parameter name (email,
 * filename or general string). Text that passes is stored and redrawn; text that fails brings up
 * an error popup.
 */
package spm.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamString;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.utils.BlackListChar;

import spm.panels.Panel_scan;

/**
 * This class is a button which displays a string from a ParamString. It opens and handles a popup window with a JKeyboard.
 */
@SuppressWarnings("serial")
public class JKeyboardButton extends JButton implements ParameterInterface, Callback {

	private ParamString param = null;
	private String param_string = "";
	/**
	 * Set by param_text and true only for a parameter named email or filename; selects the check
	 * used in callback.
	 */
	private boolean email_check;
	private boolean filename_check;

	public JKeyboardButton() {

		super();

		this.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startGui();
			}
		});
	}

	private void startGui() {
		// Needs setText to have run first, because the "value" client property is missing until
		// then.
		startPopup(Language.__(param_string), this.getClientProperty("value").toString());
	}

	/**
	 * Opens the keyboard popup with this button as callback.
	 */
	public void startPopup(String text, String value) {
		JKeyboard.getInstance().setParams(text, value);
		JKeyboard.getInstance().show_popup(this, text);
	}

	/**
	 * Resets both check flags on every call, so a parameter with any other name falls back to the
	 * general string check.
	 */
	private String param_text(String s_param) {
		this.email_check = false;
		this.filename_check = false;
		if (s_param.equals("filename")) {
			s_param = "Filename";
			this.filename_check = true;
		}
		if (s_param.equals("email")) {
			s_param = "E-Mail";
			this.email_check = true;
		}
		return s_param;
	}

	private void setText(String text_param, String text_value) {
		// result displayed on the button

		String show = text_param;
		String text_show = text_value;
		String text = Language.__(text_param);

		text_param = param_text(text_param);
		param_string = text_param;
		if (!param_string.equals("")) {
			// When output goes to file or mail, a Filename parameter shows the scan panel's
			// current filename with no label, and pdfa_ parameters show their translated label.
			// Otherwise jobinfo parameters show only the value.
			if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("file")
					|| Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("mail")) {
				if (param_string.equals("Filename")) {
					text_show = Panel_scan.getInstance().getFilename();
					text = "";
				}

				if (param_string.contains("pdfa_")) {
					text = Language.__(param_string);
				}

			} else {
				if (param_string.contains("jobinfo")) {
					text = "";
				}
			}

			if (text.equals("")) {
				ComponentHelper.value(this, text_show);
			} else {
				ComponentHelper.twoSizes(this, text, text_show);
			}
		}

		// Stored even when param_string is empty, so a later click can still preload the keyboard.
		this.putClientProperty("value", text_value);

	}

	@Override
	public void callback(String output) {
		if (param != null) {
			// The text comes from the keyboard instance, not from the output argument.
			String s_value = JKeyboard.getInstance().getText();
			if (email_check) {
				if (BlackListChar.check_email(s_value)) {
					param.setValue(s_value);
					setText(param.getName(), s_value);
				} else
					Popup_message_viewer.getInstance().show_popup("incorrect email format");
			} else {
				if (filename_check) {
					// The filename hint also lists % and {}, which the general-string hint below
					// leaves out.
					if (BlackListChar.check_filename(s_value)) {
						param.setValue(s_value);
						setText(param.getName(), s_value);
					} else
						Popup_message_viewer.getInstance().show_popup("msg_save_favorite_err_char",
								Language.__("allowed") + " a-z | A-Z | 0-9 | _ -| WHITESPACES | % | {}".replace("WHITESPACES",
										Language.__("Whitespaces")));
				} else {
					if (BlackListChar.check_string(s_value)) {
						param.setValue(s_value);
						setText(param.getName(), s_value);
					} else
						Popup_message_viewer.getInstance().show_popup("msg_save_favorite_err_char",
								Language.__("allowed")
										+ " a-z | A-Z | 0-9 | _ -| WHITESPACES".replace("WHITESPACES",
												Language.__("Whitespaces")));
				}
			}
		}
	}

	@Override
	public void setParam(Param param) {

		this.param = (ParamString) param;
		setText(param.getName(), "" + this.param.getValue());

	}

}
