/*
 * Loads the main form for the current software variant and keeps references to its quality, color
 * mode and format panels.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import rowe.common_components.Logging;

import spm.ScanManager;

public class Panel_main extends JPanel {
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private Panel_quality panel_quality;
	private Panel_colormode panel_colormode;
	private Panel_format panel_format;



	public Panel_main() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra
					+ "panel_main.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			} catch (Exception e) {
				Logging.getLogger().error("Error: " + e);
				e.printStackTrace();
			}
		// These lookups sit outside the try block, and each cast requires that the form's
		// component really be that panel class.
		panel_quality = (Panel_quality) formCreator.getComponent("panel_quality");
		panel_colormode = (Panel_colormode) formCreator.getComponent("panel_colormode");
		panel_format = (Panel_format) formCreator.getComponent("panel_format");
	}


	public void set_cm(ScanManager cont) {

	}

}
