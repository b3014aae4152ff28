package spm.components;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamInteger;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.ValueError;

/**
 * Diese Klasse ist für die sichtbare Spinner Component für Parameter, jedoch
 * muss noch geändert werden!
 */
public class J_Spinner extends JSpinner implements ParameterInterface {

	/**
	 * Integer Instanz (Parameter)
	 */
	private ParamInteger param = null;

	/**
	 * Wird für das Wechsel-Listening benötigt, dies wird für die Spinner Component
	 * benötigt, damit keine Werte mehr verloren gehen
	 */
	public void changeValue() {
		addChangeListener(new ChangeListener() {
			// Reagiert auf Wertänderungen des Spinners
			@Override
			public void stateChanged(ChangeEvent e) {
				// Setze den Parameter-Wert
				setValue();
			}
		});
	}

	/**
	 * Setzt den aktuellen Wert auf dem Spinner
	 */
	public void setCurrentValue(String category, Integer value) {
		this.setValue(value);
	}

	/**
	 * Setzt den Wert im Parameter auf Änderung
	 */
	public void setValue() {
		try {
			param.setValue((Integer) this.getValue());
		} catch (ValueError e) {
			Logging.getLogger().error("Error index 1 in J_Spinner.java: " + e);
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
		// Lauscht auf Änderung des Spinners
		changeValue();
	}
}
