package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;

/**
 * Viewer panel built from its form. Unlike the other panels, its form path carries no software
 * prefix.
 */
public class Panel_print_filelist_viewer extends JPanel {
	// the form creator
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	// JFD components
	private JLabel label_viewer;

	public Panel_print_filelist_viewer() {
		// make a new instance of my form creator and register my form
		try {
			formCreator = new FormCreator(FormLoader
					.load("spm/panels/panel_print_filelist_viewer.jfd"));

			formCreator.setTarget(this);
			// At design time the empty mainPanel is added instead of the created form.
			if (!Beans.isDesignTime())
				mainPanel = (JPanel) formCreator.create();

			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// get components from JFD to use in code
		label_viewer = (JLabel) formCreator.getComponent("label_viewer");

	}

	public void get_preview(Object image) {

	}
}
