/*
 * Shows a busy animation with a status caption loaded from a fixed form file, reached through a
 * lazily created shared instance, and setStatus picks the caption for printing, loading or
 * refreshing.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXBusyLabel;

import rowe.common_components.Logging;
import rowe.common_components.language.Language;

public class Panel_loading extends JPanel {
	private static Panel_loading instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JLabel label_status;
	private JXBusyLabel label_animation;

	public Panel_loading() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/panels/panel_loading.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			label_status = (JLabel) formCreator.getComponent("label_status");
			label_animation = (JXBusyLabel) formCreator.getComponent("label_animation");
			// Starts the animation at once and sets a dark highlight on a light gray base.
			label_animation.setBusy(true);
			label_animation.getBusyPainter().setHighlightColor(Color.black.darker());
			label_animation.getBusyPainter().setBaseColor(Color.gray.brighter());
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Any other value leaves the caption unchanged; the leading spaces belong to the translation
	 * key.
	 */
	public void setStatus(String which) {
		if (which.equals("print")) {
			label_status.setText(Language.__("     PRINTING") + "...");
		} else if (which.equals("load")) {
			label_status.setText(Language.__("     LOADING") + "...");
		} else if (which.equals("refresh")) {
			label_status.setText(Language.__("     REFRESH") + "...");
		}
	}

	public static Panel_loading getInstance() {
		if (instance == null) {
			instance = new Panel_loading();
		}
		return instance;
	}
}
