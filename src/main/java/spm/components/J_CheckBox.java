package spm.components;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamBool;
import rowe.common_components.interfaces.params.ParameterInterface;

/**
 * Diese Klasse ist für die sichtbare Checkbox Parameter
 */
public class J_CheckBox extends JCheckBox implements ParameterInterface {

	/**
	 * ParamBoolean Instanz (Parameter)
	 */
	private ParamBool param = null;

	/**
	 * Führt einen Change-Listener auf dem Component aus
	 */
	public void changeValue() {
		addChangeListener(new ChangeListener() {
			// Reagiert auf Zustandsänderungen der Checkbox
			@Override
			public void stateChanged(ChangeEvent e) {
				// Setze den Parameter-Wert
				setValue();
			}
		});
	}

	/**
	 * Setzt den aktuellen Wert auf der Checkbox
	 */
	public void setCurrentValue(String category, Boolean value) {
		this.setSelected((Boolean) value);
	}

	/**
	 * Setzt Parameter-Wert
	 */
	public void setValue() {
		param.setValue(Boolean.valueOf(this.isSelected()));
	}

	/**
	 * Setzt den Parameter-Wert für diese Instanz
	 */
	@Override
	public void setParam(Param p) {
		this.param = (ParamBool) p;
		this.setCurrentValue(p.getName(), this.param.getValue());
		changeValue();
	}
}
