package spm.components;

import javax.swing.JButton;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamInteger;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.ValueError;

import spm.ScanManager;

/**
 * Diese Klasse ist für den sichtbaren Button Parameter, jedoch muss noch
 * geändert werden!
 */
public class J_SliderButton extends JButton implements ParameterInterface {

	/**
	 * Integer Instanz (Parameter)
	 */
	private ParamInteger param = null;

	/**
	 * Setzt den Parameter Text
	 */
	public void setCurrentValue(String category, Integer value) {
		this.setText("" + value);
	}

	/**
	 * Setzt den Parameter-Wert auf 50
	 */
	public void setValue() {
		try {
			param.setValue(50);
		} catch (ValueError e) {
			Logging.getLogger().error("Error index 1 in J_SliderButton.java: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Setzt den Parameter-Wert für diese Instanz
	 */
	@Override
	public void setParam(Param p) {
		this.param = (ParamInteger) p;
		this.setCurrentValue(p.getName(), this.param.getValue());
	}

	/**
	 * Ohne Funktion
	 */
	public void set_cm(ScanManager correlationManager) {
	}
}
