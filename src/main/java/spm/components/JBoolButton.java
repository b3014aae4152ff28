/*
 * Binds a Swing button to a boolean parameter: each click flips the value and redraws the button's
 * label and colour. setParam stores the ParamBool and draws it. The click handler toggles the
 * value, switches the "profile1" LED off, notifies ScanManager for two parameter names, and
 * redraws through setText. setText translates the name and the value, applies per-name rewrites,
 * picks a one-part or two-part label, and colours the button red when the final value string is
 * "true".
 */
package spm.components;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamBool;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * Info: This Component has special handlings for some params, ignore that
 */
public class JBoolButton extends JButton implements ParameterInterface {

	/**
	 * Stays null until setParam is called; a click before then only redraws the "NAME"/"VALUE"
	 * placeholder.
	 */
	private ParamBool param = null;

	public JBoolButton() {
		super();
		setText("NAME", "VALUE");

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (param != null) {
					// Writes the inverted value straight back into the shared parameter, so any
					// other view of it sees the change.
					param.setValue(!param.getValue());
					Set_Get_Param.getInstance().setLed("profile1", "off");

					// The viewer is refreshed only for do_deskew, and ScanManager is notified only
					// for pdfa; other names just redraw the button.
					if (param.getName().equals("do_deskew")) {
						ScanManager.getInstance().refresh_viewer();
					}
					if (param.getName().equals("pdfa")) {
						ScanManager.getInstance().change_param("pdfa");
					}
					setText(param.getName(), "" + param.getValue());
				} else {
					setText("NAME", "VALUE");
				}
			}
		});
	}

	public void setText(String str1, String str2) {
		ComponentHelper.translateTipp(this, str1);
		ComponentHelper.translateTipp(this, str2);

		/* tip */
		String tip = Language.__(str1);
		String value = Language.__(str2);

		/*Special handling*/
		if (str1.contains("nocutter")) {
			if (str2.equals("true")) {
				str2 = "false";
			} else {
				str2 = "true";
			}
			value = str2;
			tip = "";
		} else if (str1.equals("safedrive")) {
			if (str2.equals("true")) {
				str2 = "speed_reduced";
			} else {
				str2 = "speed_auto";
			}
			value = str2;
			tip = "";
		} else if (str1.contains("backlight") || str1.contains("optimize_performance")) {
			tip = "";
		} else if (str1.equals("do_deskew")) {
			tip = "";
		}

		if (tip.equals("")) {
			ComponentHelper.value(this, value);
		} else {
			ComponentHelper.twoSizes(this, tip, value);
		}
		if (!str1.equals("NAME")) {
			if (!tip.equalsIgnoreCase("")) {
				ComponentHelper.translateTipp(this, str1);
			}
			ComponentHelper.translateTipp(this, str2);
		}

		// Tests the possibly rewritten str2, not the parameter itself.
		if (str2.toLowerCase().equals("true")) {
			setBackground(Color.red);
		} else {
			setBackground(new Color(212, 208, 200));
		}
	}

	@Override
	public void setParam(Param param) {
		// Any Param that is not a ParamBool makes this cast throw ClassCastException.
		this.param = (ParamBool) param;
		setText(param.getName(), this.param.getValue() + "");
	}

}
