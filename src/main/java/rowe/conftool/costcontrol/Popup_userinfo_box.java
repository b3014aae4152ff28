/*
 * Shows one reused borderless window beside the pointer with a user's details as a table, and
 * hides it again on close_popup.
 */
package rowe.conftool.costcontrol;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

import rowe.conftool.Language;

/**
 * The box beside the mouse with the details of a user of the order report.
 */
public class Popup_userinfo_box {
    private static Popup_userinfo_box instance;
    /**
     * Row order of the table; each key is both the translation key of the row label and the lookup
     * key in the user map.
     */
    private static final String[] KEYS = {"surname", "givenname", "login", "emailAddress", "userId", "phone",
	    "location", "department", "active_state", "groupID"};
    private final JWindow window = new JWindow();
    private final JLabel label = new JLabel();

    private Popup_userinfo_box() {
	label.setBorder(BorderFactory.createLineBorder(Panel_costcontrol.ROWE_ORANGE, 2));
	window.add(label);
    }

    public static Popup_userinfo_box getInstance(String software) {
	if (instance == null)
	    instance = new Popup_userinfo_box();
	return instance;
    }

    public void show_popup(HashMap<?, ?> userInfo) {
	StringBuilder s = new StringBuilder("<html><table>");
	for (String k : KEYS)
	    s.append("<tr><td>").append(Language.__(k)).append(":</td><td>").append(userInfo.get(k)).append("</td></tr>");
	label.setText(s.append("</table></html>").toString());
	// Sized to the new text before it is placed 15 pixels right of and below the pointer.
	window.pack();
	Point p = MouseInfo.getPointerInfo().getLocation();
	window.setLocation(p.x + 15, p.y + 15);
	window.setVisible(true);
    }

    public void close_popup() {
	window.setVisible(false);
    }
}
