/*
 * Shows the print JPEG quality setting. The constructor loads the form for the current software
 * variant and registers it with RegisterParamsNew. setQuality copies the stored print/jpeg_quality
 * value into the widget. On desktop that widget is a J_TextField with a background image label
 * behind it; on other variants the same form component is cast to a JIntegerButton.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JIntegerButton;
import spm.components.J_TextField;

public class Panel_compr_jpeg extends JPanel {

	/**
	 * Created lazily by getInstance; the constructor stays public, so other instances can also
	 * exist.
	 */
	private static Panel_compr_jpeg instance = null;

	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JPanel panel_jpeg_quality;
	private JLabel label_jpeg_quality;
	private J_TextField print_jpeg_quality;
	private JIntegerButton print_jpeg_quality2;

	public Panel_compr_jpeg() {

		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()
					+ "panels/" + "panel_compr_jpeg.jfd"));
			formCreator.setTarget(this);

			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}
		// Only "desktop" takes the text field path, so just one of print_jpeg_quality and
		// print_jpeg_quality2 is set and the other stays null.
		if (ScanManager.software.equals("desktop")) {
			URL url = getClass().getClassLoader().getResource(
					"spm/images/background_textfield_130x37.jpg");
			ImageIcon icon = new ImageIcon(url);
			JLabel backgr = new JLabel(icon);

			panel_jpeg_quality = (JPanel) formCreator.getComponent("panel_jpeg_quality");
			label_jpeg_quality = (JLabel) formCreator.getComponent("label_jpeg_quality");
			print_jpeg_quality = (J_TextField) formCreator.getComponent("print_jpeg_quality");

			panel_jpeg_quality.setOpaque(true);
			panel_jpeg_quality.add(backgr, "0 0");
		} else {
			print_jpeg_quality2 = (JIntegerButton) formCreator.getComponent("print_jpeg_quality");
		}

		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		set_text();
	}

	public static Panel_compr_jpeg getInstance() {
		if (instance == null) {
			instance = new Panel_compr_jpeg();
		}
		return instance;
	}

	public void register_params() {
	}

	/**
	 * Writes to the field set by the constructor's branch for the same software value, with no
	 * conversion of the stored string.
	 */
	public void setQuality() {
		if (ScanManager.software.equals("desktop")) {
			print_jpeg_quality.setText(Set_Get_Param.getInstance().getparamvalue("print",
					"jpeg_quality"));

		} else {
			print_jpeg_quality2.setText("jpeg_quality",
					Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
		}
	}

	/**
	 * Only desktop looks up the label, so other variants set no text.
	 */
	private void set_text() {
		if (ScanManager.software.equals("desktop")) {
			label_jpeg_quality.setText(Language.__("jpeg_quality"));
			ComponentHelper.translateTipp(label_jpeg_quality, "jpeg_quality");

		}

	}

}
