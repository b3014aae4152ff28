/*
 * Binds a Swing button to a double parameter and edits it through a keypad dialog loaded from a
 * JFormDesigner form. Clicking the button fills the dialog's display label with the current value
 * and shows the dialog. One shared listener tells the keys apart by component name: digits and the
 * point append to the display, C restores the stored value, +/- flips a leading minus, and Save
 * parses the display into the parameter. The counter field decides whether the next key replaces
 * or extends the display. zoom is stored as a factor but typed and shown in percent, and deskew is
 * rounded to three decimals before it is stored.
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
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamDouble;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.panels.Panel_toolbar_edit;

/**
 * This Component has special handlings for some params, ignore that
 */
public class JDoubleButton extends JButton implements ParameterInterface {

	/**
	 * Stays null until setParam is called; the keypad listener reads it without a check, so the
	 * dialog must only open after a parameter is bound.
	 */
	private ParamDouble param = null;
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
	private JButton button_plus_minus;
	private JButton button_c;
	private JButton button_set_value;
	private JButton button_point;
	private JButton button_back;
	private JLabel label_param;
	private JPanel panel_textField;

	private JLabel textField_nb;

	/**
	 * Counts keypad entries since the last reset; at 0 the next key replaces the display instead
	 * of appending to it. Save, C and the close handler reset it.
	 */
	private int counter = 0;
	/**
	 * Records the sign last chosen with the +/- key.
	 */
	private boolean plus = true;

	public JDoubleButton() {
		super();
		setText("NAME", "VALUE");

		try {
			// load and create the form
			FormModel formModel = FormLoader.load("spm/popup/popup_double.jfd");
			FormCreator formCreator = new FormCreator(formModel);
			// Makes this object the target for event handlers declared in the form.
			formCreator.setTarget(this);

			// instantiate the form when not in the form designer
			if (!Beans.isDesignTime()) {
				popup = (JDialog) formCreator.create();
			}

			popup.setVisible(false);

			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (param != null) {
						// The +/- key is made visible only for deskew; for other parameters it
						// keeps whatever visibility the form gave it.
						if (param.getName().equals("deskew")) {
							button_plus_minus.setVisible(true);
						}
						// Loads the stored value into the display before the dialog appears, so
						// the keypad starts from the current value.
						setText_TextField();

						/*  Cursor */
						check_cursor();

						label_param.setText(Language.__(param.getName()));
						popup.setVisible(true);
					} else {
						setText("NAME", "VALUE");
					}
				}
			});

			// ---- button_nb_1 ----
			button_nb_1 = (JButton) formCreator.getComponent("button_nb_1");
			// ---- button_nb_2 ----
			button_nb_2 = (JButton) formCreator.getComponent("button_nb_2");
			// ---- button_nb_3 ----
			button_nb_3 = (JButton) formCreator.getComponent("button_nb_3");
			// ---- button_nb_4 ----
			button_nb_4 = (JButton) formCreator.getComponent("button_nb_4");
			// ---- button_nb_5 ----
			button_nb_5 = (JButton) formCreator.getComponent("button_nb_5");
			// ---- button_nb_6 ----
			button_nb_6 = (JButton) formCreator.getComponent("button_nb_6");
			// ---- button_nb_7 ----
			button_nb_7 = (JButton) formCreator.getComponent("button_nb_7");
			// ---- button_nb_8 ----
			button_nb_8 = (JButton) formCreator.getComponent("button_nb_8");
			// ---- button_nb_9 ----
			button_nb_9 = (JButton) formCreator.getComponent("button_nb_9");
			// ---- button_nb_0 ----
			button_nb_0 = (JButton) formCreator.getComponent("button_nb_0");
			// ---- button_c ----
			button_c = (JButton) formCreator.getComponent("button_c");
			// ---- button_plus_minus ----
			button_plus_minus = (JButton) formCreator.getComponent("button_plus_minus");
			// ----button_set_value  ----
			button_set_value = (JButton) formCreator.getComponent("button_set_value");
			// ----button_point  ----
			button_point = (JButton) formCreator.getComponent("button_point");
			// ----button_back  ----
			button_back = (JButton) formCreator.getComponent("button_back");

			panel_popup = (JPanel) formCreator.getComponent("panel_popup");

			// One listener serves every key; the back key is not registered here.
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
			button_plus_minus.addActionListener(actionListener);
			button_set_value.addActionListener(actionListener);
			button_point.addActionListener(actionListener);

			// The shared listener compares against these names, so they must match the strings it
			// checks.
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
			button_plus_minus.setName("button_plus_minus");
			button_set_value.setName("button_set_value");
			button_point.setName("button_point");

			// ---- label_param ----
			label_param = (JLabel) formCreator.getComponent("label_param");

			textField_nb = (JLabel) formCreator.getComponent("textField_nb");

			panel_textField = (JPanel) formCreator.getComponent("panel_textField");
			/* Background */

			URL url = null;

			// The background image is looked up on the classpath and added to the display panel at
			// constraint "0 0".
			ClassLoader cl = this.getClass().getClassLoader();
			url = cl.getResource("spm/images/background_label_250x50.jpg");

			ImageIcon background = new ImageIcon(url);
			JLabel jl = new JLabel(background);

			panel_textField.setOpaque(true);
			panel_textField.add(jl, "0 0");

			set_text();
			check_cursor();
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	ActionListener actionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Captured before any key changes the display, so a digit is appended to the text as
			// it was before this click.
			String value_textField = textField_nb.getText();
			String name = ((JButton) e.getSource()).getName();
			// Digit and point keys carry the character they add in their "value" client property.
			String value_button = (String) ((JButton) e.getSource()).getClientProperty("value");

			/* Button C */
			if (name.equals("button_c")) {
				counter = 0;
				// zoom is shown in percent with one decimal, e.g. a stored 1.5 gives "150.000" and
				// then "150.0".
				if (param.getName().equals("zoom")) {
					String temp = calc_scalefactor(param.getValue() + "", "multiply", param.getName());
					String temp2 = new DecimalFormat("0.0").format(Double.valueOf(temp)).replace(",", ".");
					textField_nb.setText(temp2);
				} else {
					textField_nb.setText(param.getValue() + "");
				}
			}

			/* Button + - */
			if (name.equals("button_plus_minus")) {
				String value = textField_nb.getText();
				if (!value.startsWith("-")) {
					textField_nb.setText("-" + value);
					plus = false;
				} else {
					value = value.replace("-", "");
					textField_nb.setText(value);
					plus = true;
				}
			} /* Button 0-9 */
			else if (!name.toLowerCase().equals("button_set_value") && !name.toLowerCase().equals("button_c")) {
				if (counter == 0) {
					textField_nb.setText(value_button);
				} else {
					textField_nb.setText(value_textField + value_button);
				}
				counter++;
			}

			if (name.toLowerCase().equals("button_set_value")) {
				try {
					if (param.getName().equals("zoom")) {
						// The typed percent is divided back into a factor, e.g. "150" becomes
						// "1.500" and is stored as 1.5. The one-argument setText is JButton's own,
						// so the label shows the bare number, here "150.0".
						String temp = calc_scalefactor(textField_nb.getText(), "divide", param.getName());
						param.setValue(Double.valueOf(temp));
						setText(Double.valueOf(temp) * 100 + "");

					} else if (param.getName().equals("deskew")) {
						/* Format double*/
						String temp = textField_nb.getText();
						// Rounds to three decimals with DecimalFormat's default half-even
						// rounding, e.g. "1.23456" becomes "1.235". The comma is replaced because
						// the default locale may use it as the decimal separator.
						String t = new DecimalFormat("0.000").format(Double.valueOf(temp)).replace(",", ".");
						param.setValue(Double.valueOf(t));
						Panel_toolbar_edit.getInstance().change_param("deskew");
						setText(param.getName(), "" + param.getValue());
					} else {
						param.setValue(Double.valueOf(textField_nb.getText() + ""));
						setText(param.getName(), "" + param.getValue());
					}
					// The event goes to every listener on this button, including the one that
					// opens the dialog; the dialog is hidden only after this, so it ends up
					// closed.
					fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));
					change_param(param.getName());
				} catch (Exception eee) {
					Logging.getLogger().error("Error: " + eee);
					eee.printStackTrace();
				}
				popup.setVisible(false);
				counter = 0;
			}
		}
	};

	public void setText(String str1, String str2) {

		String tip = Language.__(str1);
		String value = str2;
		// The pagetolerance tip is dropped only when the button's "value" client property is set
		// to something other than "print".
		if (str1.equals("pagetolerance") && getClientProperty("value") != null && !getClientProperty("value").equals("print")) {
			tip = "";
		} else if (str1.equals("deskew")) {
			tip = "";
			String value_degree = str2 + "°";
		} else if (str1.equals("zoom")) {
			// A factor of 1.5 becomes "150.000", then "150.0%".
			String temp = calc_scalefactor(str2, "multiply", str1);
			String temp2 = new DecimalFormat("0.0").format(Double.valueOf(temp)).replace(",", ".");
			value = temp2 + "%";
			tip = "";
		} else if (str1.contains("margin")) {
			// For margins the number takes the tip slot and the translated active measurement unit
			// takes the value slot.
			tip = str2;
			value = Language.__(ScanManager.activeMeasurementUnit);
		}

		if (tip.equals("")) {
			ComponentHelper.value(this, value);
		} else {
			ComponentHelper.twoSizes(this, tip, value);
		}
	}

	private void change_param(String name) {
		if (name.equals("zoom")) {
			// A zoom change forces the print page size to "Auto". The buttons are disabled before
			// the thread starts and are re-enabled by the thread once updateAll has refreshed
			// every registered parameter.
			Set_Get_Param.getInstance().setparamvalue("print", "pagesize", "Auto");
			Thread t = new Thread() {
				@Override
				public void run() {

					RegisterParamsNew.getInstance().updateAll();
					RegisterParamsNew.getInstance().setButtons(true);
				}
			};
			RegisterParamsNew.getInstance().setButtons(false);
			t.start();
		}
	}

	/**
	 * Calculates the Scalefactor from a String value in % , not in x
	 * 
	 * @param scalefactor_str
	 * @param operation
	 *            multiply/divide
	 * @param param
	 *            name of the param
	 * @return the result formatted with three decimals
	 */
	private String calc_scalefactor(String scalefactor_str, String operation, String param) {
		// Throws NumberFormatException on text that is not a number, for example a lone "-" or
		// "."; the caller's catch handles that on Save.
		double scalefactor = Double.valueOf(scalefactor_str);
		int offset = 100;

		/* Convert scalefactor ("zoom") between factor and % */
		if (operation.equals("multiply")) {
			scalefactor = scalefactor * offset;
		}

		if (operation.equals("divide")) {
			scalefactor = scalefactor / offset;
		}

		/* We have a Double - check the format */
		String temp = new DecimalFormat("0.000").format(Double.valueOf(scalefactor)).replace(",", ".");
		return temp + "";
	}

	private void setText_TextField() {
		if (param.getName().equals("zoom")) {
			String temp = calc_scalefactor(param.getValue() + "", "multiply", param.getName());
			String temp2 = new DecimalFormat("0.0").format(Double.valueOf(temp)).replace(",", ".");
			textField_nb.setText(temp2);
		} else {
			textField_nb.setText(param.getValue() + "");
		}
	}

	@Override
	public void setParam(Param param) {
		// Any Param that is not a ParamDouble makes this cast throw ClassCastException.
		this.param = (ParamDouble) param;
		setText(param.getName(), this.param.getValue() + "");
	}

	/**
	 * Parses the text into the parameter without redrawing the button; unparsable or rejected
	 * values are printed and leave the parameter unchanged.
	 */
	public void setParam(String str) {
		try {
			param.setValue(Double.valueOf(str));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (ValueError e2) {
			e2.printStackTrace();
		}
	}

	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
		// Resets the counter so the next opening starts by replacing the display.
		counter = 0;
	}

	private void window1WindowDeactivated(WindowEvent e) {
		popup.setVisible(false);
	}

	public void set_cm(ScanManager scanner_manager) {

	}

	private void check_cursor() {
		// The dialog takes the cursor from the shared parameter settings each time it is prepared.
		popup.setCursor(Set_Get_Param.getInstance().getCursor());
	}

	private void set_text() {
		// The Save and Close captions are translated once, when the button is built.
		button_set_value.setText(Language.__("Save"));
		button_back.setText(Language.__("Close"));
	}
}
