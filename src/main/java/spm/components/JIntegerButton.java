/*
 * Shows an integer parameter's translated name and value on a button and, when clicked, opens a
 * numeric keypad dialog loaded from a form file to edit that value. The constructor builds the
 * dialog, finds its digit, clear, sign, save and close buttons by name, and wires the digit,
 * clear, sign and save buttons to one shared listener. setParam must be called first: until a
 * parameter is held, a click only resets the placeholder label, and the keypad listener reads the
 * parameter directly. Typed digits build up in the dialog's label, counted by counter. Saving
 * parses that text into the parameter, tells dependent panels through change_param and fires a
 * valueChanged action event.
 */
package spm.components;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamInteger;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.panels.Panel_expertmode;

/**
 * This class is a button which displays a number from a ParamInteger. It opens and handles a popup window with 0-9 buttons and a set value button.
 */
@SuppressWarnings("serial")
public class JIntegerButton extends JButton implements ParameterInterface {

	/**
	 * Parameter being edited; stays null until setParam receives a ParamInteger.
	 */
	private ParamInteger param = null;
	// FormComponent components
	private JButton[] buttons;
	private JDialog popup;
	private JPanel panel_popup;
	private JButton button_nb_1;
	private JButton button_nb_2;
	private JButton button_nb_3;
	private JButton button_nb_4;
	private JButton button_nb_5;
	private JButton button_nb_6;
	private JButton button_nb_7;
	private JButton button_nb_8;
	private JButton button_nb_9;
	private JButton button_nb_0;
	private JButton button_c;
	private JButton button_set_value;
	private JButton button_plus_minus;
	private JButton button_back;
	private JLabel textField_nb;
	private JPanel panel_textField;
	private JLabel label_param;
	// End of components
	private int counter = 0;
	/**
	 * Set false when the sign button adds a leading minus and true when it removes it.
	 */
	private boolean plus = true;
	/**
	 * True only while the open-popup handler runs, so setText can tell a click-driven refresh from
	 * one made by setParam.
	 */
	private boolean set_action = false;

	public JIntegerButton() {
		// Placeholder label shown until a parameter is assigned.
		this.setText("NAME", "VALUE");
		try {
			FormModel open_popup = FormLoader.load(
					"spm/popup/popup_integer.jfd");
			FormCreator OP = new FormCreator(open_popup);
			OP.setTarget(this);
			// Beans.isDesignTime is true inside a visual GUI designer, so the dialog is only built
			// when the program really runs.
			if (!Beans.isDesignTime()) {
				popup = (JDialog) OP.create();
			}

			popup.setVisible(false);

			// action listener for open popup
			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (param != null) {
						// The flag brackets the refresh below, so every setText call in between
						// sees set_action as true.
						set_action = true;
						// The sign toggle is made visible only for the user_x parameter.
						if (param.getName().equals("user_x")) {// only on user_x
																// button is
																// enabled
																// because
																// "move to the
																// right and
																// left"
							button_plus_minus.setVisible(true);
						}
							// The two file-numbering parameters can be edited only while batch
							// mode is 0; otherwise a not_possible message is shown and the keypad
							// stays closed.
							if (param.getName().equals("filename_add_number") || param.getName().equals("filename_number_digits")) {
								if (Set_Get_Param.getInstance().getBatchmode() == 0) {
									if(param.getName().equals("filename_add_number")) {
										// For filename_add_number the value held in the print
										// section of the shared store is shown and copied into the
										// parameter, so both agree before the dialog opens.
										String current_nb = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
										System.out.println("current_nb:" + current_nb);
										textField_nb.setText("" + current_nb);
										set_param(Integer.valueOf(current_nb));
									}
									if(param.getName().equals("filename_number_digits")) {
										textField_nb.setText("" + param.getValue());
									}
									
									setText(param.getName(), "" + param.getValue());
									label_param.setText(Language.__(param.getName()));
									ComponentHelper.oneLabel(label_param, Language.__(param.getName()));
									popup.setVisible(true);
								} else {
									Popup_message_viewer.getInstance().show_popup("not_possible");
								}
							} else {
								setText(param.getName(), "" + param.getValue());
								textField_nb.setText("" + param.getValue());
								String s = Language.__(param.getName());
								// pagetolerance adds the active short unit in brackets to its
								// label, e.g. a unit "mm" is passed as "[mm]".
								if (param.getName().equals("pagetolerance")) {
									String units = "[" + Set_Get_Param.getInstance().getActiveShortUnit() + "]";
									s = Language.___2(param.getName(), units);
								}
								ComponentHelper.oneLabel(label_param, s);
								popup.setVisible(true);
							}
						set_action = false;
						ComponentHelper.translateTipp(label_param, param.getName());
					} else {
						setText("NAME", "VALUE");
					}
				}

			});

			// ***JComponents***//
			button_nb_1 = (JButton) OP.getComponent("button_nb_1");
			button_nb_2 = (JButton) OP.getComponent("button_nb_2");
			button_nb_3 = (JButton) OP.getComponent("button_nb_3");
			button_nb_4 = (JButton) OP.getComponent("button_nb_4");
			button_nb_5 = (JButton) OP.getComponent("button_nb_5");
			button_nb_6 = (JButton) OP.getComponent("button_nb_6");
			button_nb_7 = (JButton) OP.getComponent("button_nb_7");
			button_nb_8 = (JButton) OP.getComponent("button_nb_8");
			button_nb_9 = (JButton) OP.getComponent("button_nb_9");
			button_nb_0 = (JButton) OP.getComponent("button_nb_0");
			button_c = (JButton) OP.getComponent("button_c");
			button_set_value = (JButton) OP.getComponent("button_set_value");
			button_back = (JButton) OP.getComponent("button_back");
			button_plus_minus = (JButton) OP.getComponent("button_plus_minus");
			panel_popup = (JPanel) OP.getComponent("panel_popup");
			// ***ActionListener***//
			button_nb_1.addActionListener(actionListener);
			button_nb_2.addActionListener(actionListener);
			button_nb_3.addActionListener(actionListener);
			button_nb_4.addActionListener(actionListener);
			button_nb_5.addActionListener(actionListener);
			button_nb_6.addActionListener(actionListener);
			button_nb_7.addActionListener(actionListener);
			button_nb_8.addActionListener(actionListener);
			button_nb_9.addActionListener(actionListener);
			button_nb_0.addActionListener(actionListener);
			button_c.addActionListener(actionListener);
			button_set_value.addActionListener(actionListener);
			button_plus_minus.addActionListener(actionListener);

			// These names are the strings actionListener compares against to choose an action.
			button_nb_1.setName("button_nb_1");
			button_nb_2.setName("button_nb_2");
			button_nb_3.setName("button_nb_3");
			button_nb_4.setName("button_nb_4");
			button_nb_5.setName("button_nb_5");
			button_nb_6.setName("button_nb_6");
			button_nb_7.setName("button_nb_7");
			button_nb_8.setName("button_nb_8");
			button_nb_9.setName("button_nb_9");
			button_nb_0.setName("button_nb_0");
			button_c.setName("button_c");
			button_set_value.setName("button_set_value");
			button_plus_minus.setName("button_plus_minus");

			textField_nb = (JLabel) OP.getComponent("textField_nb");
			label_param = (JLabel) OP.getComponent("label_param");

			panel_textField = (JPanel) OP
					.getComponent("panel_textField");

			URL imgURL = this.getClass().getClassLoader()
					.getResource("spm/images/background_label_250x50.jpg");
			ImageIcon img = new ImageIcon(imgURL);
			JLabel textField_popup = new JLabel(img);
			panel_textField.setOpaque(true);
			panel_textField.add(textField_popup, "0 0");

			// Both helpers use popup and the dialog buttons, so they must run after the lookups
			// above.
			check_cursor();
			set_text();

		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the translated parameter name and its value on the button.
	 * 
	 * @param text_param
	 * @param text_value
	 */

	public void setText(String text_param, String text_value) {
		// result displayed on the button
		String show = Language.__(text_param);
		// show is the name part and text_show the value part; an empty show means only the value
		// is drawn.
		String text_show = text_value;
		if (text_param.equals("pagetolerance")) {
			String units = "[" + Set_Get_Param.getInstance().getActiveShortUnit() + "]";
			show = Language.___2(text_param, units);
		}
		// For these image and geometry parameters the layout changes. Margins move the value into
		// the name slot and put "mm" in the value slot. user_x, user_y, user_w and user_h add "mm"
		// to the value, so user_x = 12 shows its name and "12mm". The color and filter parameters
		// blank the name, so only the value is shown.
		if (text_param.contains("margin") || text_param.equals("bright") || text_param.equals("contr")
				|| text_param.equals("sharpen")
				|| text_param.equals("red") || text_param.equals("green") || text_param.equals("blue")
				|| text_param.equals("auto_lut_intensity")
				|| text_param.equals("gray_corr_radius") || text_param.equals("gamma")
				|| text_param.equals("blur")
				|| text_param.equals("auto_lut_intensity_black") || text_param.equals("user_y")
				|| text_param.equals("user_h")
				|| text_param.equals("user_x") || text_param.equals("user_w")
				|| text_param.equals("y_scale_corr")) {
			if (text_param.contains("margin")) {
				show = text_value;
				text_show = "mm";
			}
			if (text_param.equals("user_y") || text_param.equals("user_h") || text_param.equals("user_x")
					|| text_param.equals("user_w")) {
				text_show = text_value + "mm";
			}
			// bright also sets the plain button text, but show keeps the translated name, so the
			// helper below still draws it in two sizes.
			if (text_param.equals("bright")) {
				this.setText("" + text_value);
			}
			if (text_param.equals("contr") || text_param.equals("sharpen") || text_param.equals("red")
					|| text_param.equals("green") || text_param.equals("blue")
					|| text_param.equals("auto_lut_intensity")
					|| text_param.equals("gray_corr_radius") || text_param.equals("gamma")
					|| text_param.equals("blur")
					|| text_param.equals("auto_lut_intensity_black") || text_param.equals("y_scale_corr")) {
				if (text_param.equals("y_scale_corr") && set_action) {
					String scaled = "" + (Double.valueOf(text_value) / 10000);
				}
				show = "";
			}
		} else {
			// filename_add_number shows the value from the print section of the store instead of
			// text_value.
			if (text_param.equals("filename_add_number")) {
				text_show = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
			}
		}

		// Example: contr with value 5 leaves show empty, so only "5" is drawn; a parameter outside
		// the list gets its translated name and value.
		if (show.equals("")) {
			ComponentHelper.value(this, text_show);
		} else {
			ComponentHelper.twoSizes(this, show, text_show);
		}

		this.setVerticalTextPosition(SwingConstants.CENTER);
		this.setHorizontalTextPosition(SwingConstants.CENTER);
	}

	/**
	 * A parameter that is not a ParamInteger is only logged at debug level, and the parameter held
	 * before stays in place.
	 */
	@Override
	public void setParam(Param param) {

		try {
			this.param = (ParamInteger) param;
			setText(param.getName(), "" + this.param.getValue());
		} catch (ClassCastException ec) {
			Logging.getLogger().debug("CLASS CAST: " + param.getName());
		}

	}

	/**
	 * Image-adjustment parameters are passed to the expert mode panel, and all except y_scale_corr
	 * also refresh the scan viewer. The two file-numbering parameters instead make the scan
	 * manager update number_file.
	 */
	private void change_param(String s) {
		// propagate the change to the expert mode panel and the scan manager
		if (s.equals("bright") || s.equals("contr") || s.equals("gamma") || s.equals("sharpen")
				|| s.equals("red") || s.equals("green") || s.equals("blue")
				|| s.equals("auto_lut_intensity") || s.equals("gray_corr_radius") || s.equals("blur")
				|| s.equals("auto_lut_intensity_black")
				|| s.equals("postprocessingoption") || s.equals("auto_palette_colors")
				|| s.equals("y_scale_corr")) {
			Panel_expertmode.getInstance().change_param(s);
			if (!s.equals("y_scale_corr")) {
				ScanManager.getInstance().refresh_viewer();
			}
		}
		if (s.equals("filename_add_number") || s.equals("filename_number_digits")) {
			ScanManager.getInstance().change_param("number_file");
		}
	}

	/**
	 * A ValueError raised by the parameter's own checks is logged and not rethrown.
	 */
	public void set_param(int nb) {
		try {
			param.setValue(nb);
		} catch (ValueError e1) {
			Logging.getLogger().error("Error: " + e1);
			e1.printStackTrace();
		}
	}

	/**
	 * Handles every keypad button. The pending entry lives only in the display label until Save
	 * writes it to the parameter.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String old_value = textField_nb.getText();
			String nb = ((JButton) e.getSource()).getName();
			// Each digit button carries its digit in the "value" client property; other buttons do
			// not use this lookup.
			String value = (String) ((JButton) e.getSource()).getClientProperty("value");

			// Clear drops the typed entry and shows the stored value again; counter 0 makes the
			// next digit start a new entry.
			if (nb.equals("button_c")) {
				counter = 0;
				textField_nb.setText(param.getValue() + "");
			}

			// Flips a leading minus on the shown text, e.g. "25" becomes "-25" and a second press
			// gives "25" again.
			if (nb.equals("button_plus_minus")) {
				String new_text = textField_nb.getText();
				if (!new_text.startsWith("-")) {
					new_text = "-" + new_text;
					textField_nb.setText(new_text);
					plus = false;
				} else {
					new_text = new_text.replace("-", "");
					textField_nb.setText(new_text);
					plus = true;
				}
			} else {
				System.out.println("else: " + counter + " " + nb + " " + value);

				// Every button except Save, Clear and the sign toggle counts as a digit. Example:
				// with 40 shown and counter 0, pressing 7 then 3 shows "7" and then "73".
				if (!nb.toLowerCase().equals("button_set_value") && !nb.toLowerCase().equals("button_c")) {
					if (counter == 0) {
						textField_nb.setText(value);
					} else {
						textField_nb.setText(old_value + value);
					}
					counter += 1;

				}
			}

			// Save parses the shown text as an integer. Text that does not parse, or a value the
			// parameter rejects, is logged, and the popup closes either way.
			if (nb.toLowerCase().equals("button_set_value")) {
				try {
					param.setValue(Integer.valueOf("" + textField_nb.getText()));
					change_param(param.getName());
					// This runs only after the parameter and its dependents are updated; the
					// event's source is this listener object, not the button.
					fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));
				} catch (Exception ex) {
					Logging.getLogger().error("Error: " + ex);
					ex.printStackTrace();
				}
				popup.setVisible(false);
				counter = 0;
			}

		}
	};

	/**
	 * Also resets counter, so the next opening starts a fresh entry.
	 */
	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
		counter = 0;
	}

	private void window1WindowDeactivated(WindowEvent e) {
		popup.setVisible(false);
	}

	public void set_cm(ScanManager o) {
	}

	/**
	 * Applies the shared cursor setting to the dialog.
	 */
	private void check_cursor() {
		popup.setCursor(Set_Get_Param.getInstance().getCursor());
	}

	private void set_text() {
		button_back.setText(Language.__("Close"));
		button_set_value.setText(Language.__("Save"));
	
		ComponentHelper.translateTipp(button_back, "Close");
		ComponentHelper.translateTipp(button_set_value, "Save");

	}

}
