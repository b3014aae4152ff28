package spm.components;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamInteger;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.ValueError;

import spm.ScanManager;

/**
 * Diese Klasse ist für die sichtbare SliderComponent für Parameter, jedoch muss
 * noch geändert werden!
 */
public class J_Slider extends JSlider implements ParameterInterface {

	/**
	 * Integer Instanz (Parameter)
	 */
	private ParamInteger param = null;

	public J_Slider() {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (param != null)
					setValue();
			}
		});
	}

	/**
	 * Setzt den aktuellen Wert auf dem Slider
	 */
	public void setCurrentValue(String category, Integer value) {
		this.setValue((int) value);
	}

	/**
	 * Setzt den Wert im Parameter auf Änderung
	 */
	public void setValue() {
		try {
			param.setValue(this.getValue());
		} catch (ValueError e) {
			Logging.getLogger().error("Error index 1 in J_Slider.java: " + e);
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
