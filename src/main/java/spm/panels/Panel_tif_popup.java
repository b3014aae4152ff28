/*
 * Shows a singleton dialog with one label-and-text-field row per tif tag name, reading the names
 * from the comma-separated "print" parameter "tif_tags". The constructor loads the form, builds
 * the first set of tag panels and registers the form with RegisterParamsNew. Each show_popup call
 * reads the tag list again, resets main's TableLayout to one row per tag, re-adds the panels over
 * a background image, packs the dialog and translates its texts. Panels for tag names that were
 * already present are reused, so their text fields survive a reload. The dialog hides on the back
 * button or when the window is deactivated.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.components.J_TextFieldString;

/**
 * Panel holds panels with textfields or similar components which holds tif tags
 */
public class Panel_tif_popup extends JPanel {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Panel_tif_popup instance = null;

	private JDialog popup;
	private JPanel main;
	private JPanel main_panel;
	private JButton close;
	/**
	 * Keyed by tag name; because it is a TreeMap, rows appear in alphabetical order of the name,
	 * not in the order of the parameter.
	 */
	private TreeMap<String, Tif_tag_panel> panels_tif_tag;
	/**
	 * Snapshot of the previous panels, taken by fillPanels_tif_tag so that panels for names still
	 * listed can be reused.
	 */
	private TreeMap<String, Tif_tag_panel> panels_clone;
	/**
	 * Height in pixels of each tag row in main's TableLayout.
	 */
	private final int TF_HEIGHT = 37;
	/**
	 * Only the width is read, by Tif_tag_panel, whose text column is 152 - 50 = 102 pixels wide.
	 */
	private final Dimension MAIN_DIM = new Dimension(152, 260);
	private FormCreator formCreator;
	public static final String TIF_TAG_NAME = "tif_tags";

	/**
	 * create the panel
	 */
	public Panel_tif_popup() {
		try {
			// Any exception in these steps is only printed, so fields that come after the failing
			// step stay null.
			formCreator = new FormCreator(FormLoader.load("spm/layout_desktop/popup/popup_tif_settings.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();
			main = formCreator.getPanel("main");
			main_panel = formCreator.getPanel("main_panel");

			close = formCreator.getButton("button_back");
			// Must exist before loadTifTagsFromInterface, because fillPanels_tif_tag clones it.
			panels_tif_tag = new TreeMap<String, Panel_tif_popup.Tif_tag_panel>();
			loadTifTagsFromInterface();
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads all tif-tag settings from interface
	 */

	private void loadTifTagsFromInterface() {
		int panell = fillPanels_tif_tag();
		Logging.getLogger().debug("panell:" + panell);
		// The layout has one fill column (-1) between two zero-width columns, and one fixed row
		// per tag; for example, three tags give rows {37, 37, 37}.
		double[] size_col = { 0, -1, 0 };
		double[] size_row = new double[panell];
		for (int i = 0; i < panell; i++) {
			size_row[i] = TF_HEIGHT;
		}
		TableLayout tablelayout = new TableLayout(size_col, size_row);
		// Setting a new layout drops the old cell constraints, so buildJPanels has to add the
		// components again afterwards.
		main.setLayout(tablelayout);
	}

	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
	}

	private void window1WindowDeactivated(WindowEvent e) {
		// Clicking outside the dialog closes it.
		popup.setVisible(false);
	}

	/**
	 * get instance of this class (singleton)
	 * 
	 * @return
	 */
	public static Panel_tif_popup getInstance() {
		if (instance == null) {
			instance = new Panel_tif_popup();
		}
		return instance;
	}

	private void setText() {
		close.setText(Language.__("Close"));
		formCreator.getLabel("label_popup").setText(Language.__("Tif-Settings"));
		ComponentHelper.translateTipp(close, "Close");
		ComponentHelper.translateTipp(formCreator.getLabel("label_popup"), "Tif-Settings");
	}

	/**
	 * point_popup is the same object as p, so the caller's Point is changed in place. Example: on
	 * a 1920x1080 screen with a 200x300 dialog, p=(1800,900) becomes x=1720, and y becomes 600
	 * because 900+300 exceeds 1080. The dialog then opens above the point instead of being clamped
	 * to the screen edge.
	 */
	public void create_popup(Point p) {
		try {
			Point point_popup = p;
			Dimension dimension_screen = Toolkit.getDefaultToolkit().getScreenSize();

			int width_size_diff = popup.getWidth();
			int height_size_diff = popup.getHeight();

			if ((point_popup.x + width_size_diff) > dimension_screen.width)
				point_popup.x = (dimension_screen.width - width_size_diff);
			if ((point_popup.y + height_size_diff) > dimension_screen.height)
				point_popup.y -= height_size_diff;

			popup.setLocation(point_popup);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * show popup with the tif tag fields
	 */
	public void show_popup() {
		loadTifTagsFromInterface();
		buildJPanels();
		popup.setVisible(true);
	}

	private void setPrefMinSize(int width) {
	}

	/**
	 * fills the tif tag panels from the configured tag names, reusing existing panels
	 * 
	 * @return number of tif tag panels
	 */
	private int fillPanels_tif_tag() {
		String[] tags_name = { "author", "subject", "version", "title", "auftrag", "name" };

		// TreeMap.clone is shallow, so both maps hold the same Tif_tag_panel objects.
		panels_clone = (TreeMap<String, Tif_tag_panel>) panels_tif_tag.clone();
		panels_tif_tag.clear();

		// Names are not trimmed, so " author" and "author" are different tags, and a repeated name
		// collapses into a single panel; an empty value splits into one empty name and still gives
		// one row.
		String[] tag_names = Set_Get_Param.getInstance().getparamvalue("print", TIF_TAG_NAME).split(",");
		for (int i = 0; i < tag_names.length; i++) {
			if (panels_clone.containsKey(tag_names[i])) {
				panels_tif_tag.put(tag_names[i], panels_clone.get(tag_names[i]));
			} else {
				panels_tif_tag.put(tag_names[i], new Tif_tag_panel(tag_names[i]));
			}
		}
		// The count after duplicates are collapsed is used as the number of layout rows.
		return panels_tif_tag.size();
	}

	/**
	 * Build JPanels
	 */
	private void buildJPanels() {
		// Clears the previous components so that showing the dialog again does not duplicate rows.
		main.removeAll();

		URL background = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");
		ImageIcon icon_background = new ImageIcon(background);

		Iterator it = panels_tif_tag.keySet().iterator();
		int counter = 0;
		while (it.hasNext()) {
			counter++;
			JLabel background_panel = new JLabel(icon_background);
			String key = (String) it.next();
			JPanel panel_values = panels_tif_tag.get(key);
			// Both components go into the same cell. The tag panel is added first and so is
			// painted above the background label, which shows through because the panel is not
			// opaque.
			main.add(panel_values, new TableLayoutConstraints(1, counter - 1, 1, counter - 1));
			main.add(background_panel, new TableLayoutConstraints(1, counter - 1, 1, counter - 1));
		}
		main.setOpaque(true);

		// Resizes the dialog to the new number of rows.
		popup.pack();

		setText();
	}

	/**
	 * JPanel for the GUI to visualize tif tags
	 */
	class Tif_tag_panel extends JPanel {
		private static final long serialVersionUID = 1L;
		JLabel label;
		J_TextFieldString text;
		JPanel panel;

		public Tif_tag_panel(String name) {
			label = new JLabel("tag: " + name);
			label.setFont(new java.awt.Font("sansserif", 0, 10));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			text = new J_TextFieldString();
			text.setName(name);
			// Columns are {0, 102, 0} and rows are {1, 12, 16, 0}: the label sits in the 12-pixel
			// row 1 and the text field in the 16-pixel row 2.
			double[][] size = new double[2][3];
			double[] size_col = { 0, MAIN_DIM.width - 50, 0 };
			double[] size_row = { 1, 12, 16, 0 };
			size[0] = size_col;
			size[1] = size_row;
			text.setBorder(null);
			text.setHorizontalAlignment(SwingConstants.CENTER);
			text.setFont(new java.awt.Font("sansserif", 1, 11));

			panel = new JPanel();
			panel.setLayout(new TableLayout(size));
			panel.add(label, "1 1");
			panel.add(text, "1 2");
			panel.setOpaque(false);
			add(panel);
			setOpaque(false);

		}

		/**
		 * Reads a "print" parameter and returns "" if the lookup throws.
		 */
		private String getParamValue(String key) {
			try {
				return Set_Get_Param.getInstance().getparamvalue("print", key);
			} catch (Exception e) {
				Logging.getLogger().error("Error: " + e);
				e.printStackTrace();
			}
			return "";
		}
	}

}
