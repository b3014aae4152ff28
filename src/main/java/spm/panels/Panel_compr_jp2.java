/*
 * Shows the print JPEG 2000 compression setting. The constructor loads the form for the current
 * software variant and registers it with RegisterParamsNew. setQuality copies the stored
 * print/jp2_compression value into the widget. On desktop that widget is a J_TextField with a
 * background image label behind it; on other variants the same form component is cast to a
 * JDoubleButton.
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
import spm.components.JDoubleButton;
import spm.components.J_TextField;

public class Panel_compr_jp2 extends javax.swing.JPanel {

	/**
	 * Created lazily by getInstance; the constructor stays public, so other instances can also
	 * exist.
	 */
	private static Panel_compr_jp2 instance = null;

	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JPanel panel_jp2_compression;
	private JLabel label_jp2_compression;
	private J_TextField print_jp2_compression;
	private JDoubleButton print_jp2_compression2;

	public Panel_compr_jp2() {

		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()
					+ "panels/" + "panel_compr_jp2.jfd"));
			formCreator.setTarget(this);

			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}
		// Only "desktop" takes the text field path, so just one of print_jp2_compression and
		// print_jp2_compression2 is set and the other stays null.
		if (ScanManager.software.equals("desktop")) {
			URL url = getClass().getClassLoader().getResource(
					"spm/images/background_textfield_130x37.jpg");
			ImageIcon icon = new ImageIcon(url);
			JLabel backgr = new JLabel(icon);

			panel_jp2_compression = (JPanel) formCreator.getComponent("panel_jp2_compression");
			label_jp2_compression = (JLabel) formCreator.getComponent("label_jp2_compression");
			print_jp2_compression = (J_TextField) formCreator.getComponent("print_jp2_compression");

			panel_jp2_compression.setOpaque(true);
			panel_jp2_compression.add(backgr, "0 0");
		} else {
			print_jp2_compression2 = (JDoubleButton) formCreator
					.getComponent("print_jp2_compression");
		}

		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		set_text();
	}

	public static Panel_compr_jp2 getInstance() {
		if (instance == null) {
			instance = new Panel_compr_jp2();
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
			print_jp2_compression.setText(Set_Get_Param.getInstance().getparamvalue("print",
					"jp2_compression"));

		} else {
			print_jp2_compression2.setText("jp2_compression",
					Set_Get_Param.getInstance().getparamvalue("print", "jp2_compression"));
		}
	}

	/**
	 * Only desktop looks up the label, so other variants set no text.
	 */
	private void set_text() {
		if (ScanManager.software.equals("desktop")) {
			label_jp2_compression.setText(Language.__("jp2_compression"));
			ComponentHelper.translateTipp(label_jp2_compression, "jp2_compression");
		}
	}

}
