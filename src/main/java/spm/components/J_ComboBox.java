package spm.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.ValueError;

/**
 * Diese Klasse ist für die sichtbare ComboBox Parameter
 */
public class J_ComboBox extends JComboBox implements ParameterInterface {

	/**
	 * List Instanz (Parameter)
	 */
	private ParamList param = null;

	/**
	 * Konstruktor
	 */
	public J_ComboBox() {
		// Erzeugt einen ActionListener
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Wenn der Parameter gesetzt ist
				if (param != null) {
					try {
						// Setzt den Wert auf dem Parameter
						setValue();
					} catch (Exception e1) {
						Logging.getLogger().error("Error index 1 in J_ComboBox.java: " + e1);
						e1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Setzt die Parameter-Value (ComboBox-Items)
	 * 
	 * @param category
	 * @param value
	 */
	public void setItems(String category, Vector value) {
		// Durchlaufe alle Werte
		for (int i = 0; i < value.size(); i++) {
			// Füge das Item hinzu
			this.addItem(value.get(i));
		}
	}

	/**
	 * Setzt den Wert auf dem Parameter für diese Instanz
	 */
	public void setValue() {
		try {
			param.setValue("" + this.getSelectedItem());
		} catch (ValueError e) {
			Logging.getLogger().error("Error index 2 in J_ComboBox.java: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Setzt den Parameter-Wert für diese Instanz
	 */
	@Override
	public void setParam(Param p) {
		this.setItems(p.getName(), ((ParamList) p).getValues());
		this.setSelectedItem(((ParamList) p).getValue());
		this.param = (ParamList) p;
	}
}
