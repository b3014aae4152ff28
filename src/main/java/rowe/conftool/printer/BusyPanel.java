/*
 * Busy panel for the configuration printer screens. It embeds the BusyPanel.jfd form, starts a
 * busy animation and shows a status text translated from whatever key the caller passes.
 * getInstance lazily creates a single shared panel.
 */
package rowe.conftool.printer;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXBusyLabel;

import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.language.Language;

public class BusyPanel extends JPanel {
    private static BusyPanel instance = null;
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JLabel label_status;
    private JXBusyLabel label_animation;

    public BusyPanel() {
	try {
	    formCreator = new FormCreator(FormLoader.load("rowe/conftool/printer/BusyPanel.jfd"));
	    formCreator.setTarget(this);

	    mainPanel = (JPanel) formCreator.create();
	    setLayout(new BorderLayout());
	    add(mainPanel, BorderLayout.CENTER);

	    label_status = (JLabel) formCreator.getComponent("label_status");
	    label_animation = (JXBusyLabel) formCreator.getComponent("label_animation");
	    label_animation.setBusy(true);
	    label_animation.getBusyPainter().setHighlightColor(Color.black.darker());
	    label_animation.getBusyPainter().setBaseColor(Color.gray.brighter());

	} catch (Exception e) {
	    // Failures are only printed to standard output, and the labels stay null, so setStatus
	    // would then throw.
	    System.out.println("Error index 1 in Panel_loading.java: " + e);
	}
    }

    public void setStatus(String s) {
	// A space is put in front of the key before lookup, so "Saving" is translated as " Saving".
	label_status.setText(Language.__(" " + s));
	ComponentHelper.translateConf(label_status, s);
    }

    public static BusyPanel getInstance() {
	if (instance == null) {
	    instance = new BusyPanel();
	}
	return instance;
    }

}
