/*
 * Singleton dialog that shows a busy animation with a translated status line while printing,
 * loading, refreshing or scanning. The constructor loads popup_loadings.jfd, and init then builds
 * the dialog and finds its labels. setStatus updates the text and shows the dialog, and
 * close_popup hides it. The last requested key is kept so that callers can ask which action the
 * popup was showing.
 */
package rowe.common_components.gui.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXBusyLabel;

import rowe.common_components.language.Language;

public class Popup_loadings {
    private static Popup_loadings instance = null;
    private JDialog popup;
    private FormCreator formCreator = null;
    private JLabel label_status;
    private JXBusyLabel label_animation;
    private String label_status_string;

    // CONSTRUCTOR
    public Popup_loadings() {
	super();
	try {
	    formCreator = new FormCreator(FormLoader
		    .load("rowe/common_components/gui/popup/popup_loadings.jfd"));

	} catch (Exception e) {
	    e.printStackTrace();
	}
	init();
    }

    // METHODS

    /**
     * print || load || refresh || scan
     */
    public void setStatus(String text) {
	// The key is stored even when it is not one of the four known ones, and in that case the label
	// text is left as it was.
	label_status_string = text;

	if (text.equals("print")) {
	    label_status.setText(Language.__("     PRINTING") + "...");
	} else if (text.equals("load")) {
	    label_status.setText(Language.__("     LOADING") + "...");
	} else if (text.equals("refresh")) {
	    label_status.setText(Language.__("     REFRESH") + "...");
	} else if (text.equals("scan")) {
	    label_status.setText(Language.__("     SCANNING") + "...");
	}
	// The dialog is shown only when the label is non-empty. Each known key produces at least
	// "...", so these four keys always show it.
	popup.repaint();

	// weil wenn status empty ist: dann soll das fenster wahrscheinlich
	// sowieso hidden sein
	if (!label_status.getText().equals(""))
	    show_popup();

    }

    /**
     * gibt auch null weil eventuell ja gar nicht ausgewählt ist
     * print || load || refresh (scan)
     */
    public String getLabelStatusText() {
	try {
	    // Returns null before the first setStatus and "refresh" after close_popup.
	    return label_status_string;
	} catch (NullPointerException e) {
	    return "refresh";
	}
    }

    // positioniert das popup ab der bildschirmmitte, leicht nach unten versetzt
    private void show_popup() {
	// Puts the dialog's top-left corner at the screen centre, 115 px lower: on a 1920x1080 screen
	// that is (960, 655).
	Point p = new Point(dim.width / 2, (dim.height / 2) + 115);
	popup.pack();
	popup.setLocation(p);
	popup.setVisible(true);
    }

    /**
     * Field initializers run before the constructor body, so dim already holds the screen size
     * before the first setStatus. setDimension overrides it for later showings.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    public void setDimension(Dimension dimension) {
	dim = dimension;
    }

    // SINGLETON
    public static Popup_loadings getInstance() {
	if (instance == null) {
	    instance = new Popup_loadings();
	}
	return instance;
    }

    public static Popup_loadings getInstance(String status) {
	if (instance == null) {
	    instance = new Popup_loadings();
	}
	return instance;
    }

    private void init() {
	formCreator.setTarget(this);
	try {
	    popup = (JDialog) formCreator.create();
	    label_status = (JLabel) formCreator.getComponent("label_status");
	    label_animation = (JXBusyLabel) formCreator.getComponent("label_animation");
	    label_animation.setBusy(true);
	    label_animation.getBusyPainter().setHighlightColor(Color.black.darker());
	    label_animation.getBusyPainter().setBaseColor(Color.gray.brighter());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public boolean isVisible() {
	return popup.isVisible();
    }

    public void close_popup() {
	popup.setVisible(false);
	label_status_string = "refresh";
    }
}
