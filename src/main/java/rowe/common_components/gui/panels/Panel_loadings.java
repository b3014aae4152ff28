/*
 * Swing panel that embeds a form loaded from panel_loadings.jfd and shows a spinning busy label
 * next to a status text. The constructor builds the form, places it in a BorderLayout and starts
 * the animation, and setStatus then swaps the text by key. getInstance lazily creates one shared
 * panel, but the public constructor can still make others.
 */
package rowe.common_components.gui.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXBusyLabel;

import rowe.common_components.Logging;
import rowe.common_components.language.Language;

public class Panel_loadings extends JPanel {
    private static Panel_loadings instance = null;
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JLabel label_status;
    private JXBusyLabel label_animation;

    public Panel_loadings() {
	try {
	    formCreator = new FormCreator(FormLoader
		    .load("rowe/common_components/gui/panels/panel_loadings.jfd"));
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
	    // Construction errors are only logged and printed, so the labels can stay null and a later
	    // setStatus would then throw.
	    Logging.getLogger().error("Error index 1 in Panel_loading.java: " + e);
	    e.printStackTrace();
	}
    }

    public void setStatus(String s) {
	// Only "print" and "load" change the text; any other key leaves the previous text in place.
	if (s.equals("print"))
	    label_status.setText(Language.__("     PRINTING") + "...");
	else if (s.equals("load"))
	    label_status.setText(Language.__("     LOADING") + "...");
    }

    public static Panel_loadings getInstance() {
	if (instance == null) {
	    instance = new Panel_loadings();
	}
	return instance;
    }

}
