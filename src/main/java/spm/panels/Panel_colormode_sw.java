/*
 * Builds the black-and-white colormode selector. It has three fixed buttons for the line, foto and
 * mixed templates, plus a more button that opens a paged popup of further templates listed in the
 * "bw" directory. The constructor loads the form and picks icons, font, row height and rows per
 * page from ScanManager.software. It then registers the panel for notifications and its buttons
 * with RegisterParamsNew. Choosing a template loads it under "bw_file" when printing to file or
 * "bw" otherwise, stores its name as print/colormode_template, updates all registered widgets and
 * refreshes the viewer, while setButtons highlights the choice. Notifications rerun
 * check_colormode, which re-syncs the highlight in grayscale or unlicensed mode.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_colormode_sw extends javax.swing.JPanel implements Notify {

	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JDialog popup;
	private JPanel panel_buttons;
	private JButton button_scrollup;
	private JButton button_scrolldown;
	private JButton button_more;
	private JButton button_line_default;
	private JButton button_line_foto;
	private JButton button_foto_default;
	private JButton button_back;
	/**
	 * Sized to the full favorites list on each createButtons call, but only the slots of the page
	 * being shown are filled; the others stay null.
	 */
	private JButton[] buttons;
	private JLabel label_param;
	private JLabel label_page;
	private Icon icon_line;
	private Icon icon_foto;
	private Icon icon_more;
	private Icon icon_line_foto;
	private Icon icon_line_active;
	private Icon icon_line_foto_active;
	private Icon icon_foto_active;
	private Icon icon_more_active;

	private Icon icon_background;
	private Icon icon_background_push;
	/**
	 * Static, as are font and rows, so the values set by the most recently constructed panel apply
	 * to every instance.
	 */
	private static int row_height;
	private static Font font;
	/**
	 * Screen point of the last press on the more button; while it is null the popup keeps its
	 * default location.
	 */
	private Point p;
	/**
	 * Index of the first favorite on the popup page. It starts at 0 and moves by rows, and it is
	 * kept between popup openings, so reopening shows the last page viewed.
	 */
	private int scroll_start = 0;
	private static int rows;

	public Panel_colormode_sw() {

		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()
					+ "panels/" + ScanManager.xtra + "panel_colormode_sw.jfd"));
			formCreator.setTarget(this);

			mainPanel = (JPanel) formCreator.create();

			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		}

		catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}

		button_more = (JButton) formCreator.getComponent("button_more");
		button_line_default = (JButton) formCreator.getComponent("button_line_default");
		button_foto_default = (JButton) formCreator.getComponent("button_foto_default");
		button_line_foto = (JButton) formCreator.getComponent("button_line_foto");

		// Black text for the three fixed buttons; popup buttons get white text on their background
		// image instead.
		button_line_default.setForeground(Color.black);
		button_foto_default.setForeground(Color.black);
		button_line_foto.setForeground(Color.black);

		// The branches differ in image set, row height (75 for tablet and touch, 25 otherwise) and
		// font; all three use five rows per popup page.
		if (ScanManager.software.equals("tablet")) {

			icon_line_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_active_tablet.jpg"));
			icon_foto = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_foto_tablet.jpg"));
			icon_line_foto = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto_tablet.jpg"));
			icon_more = new ImageIcon(getClass()
					.getResource("/spm/images/button_backgr_95x70.jpg"));
			icon_line = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_tablet.jpg"));

			icon_line_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto_active_tablet.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_95x70_active.jpg"));
			icon_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_foto_active_tablet.jpg"));

			icon_background = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_320x75.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_320x75_push.jpg"));

			row_height = 75;
			font = new Font("sansserif", Font.BOLD, 16);

			rows = 5;
		} else if (ScanManager.software.equals("touch")) {

			icon_line_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_active.jpg"));
			icon_foto = new ImageIcon(getClass()
					.getResource("/spm/images/button_colormode_foto.jpg"));
			icon_line_foto = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto.jpg"));
			icon_more = new ImageIcon(getClass()
					.getResource("/spm/images/button_backgr_85x62.jpg"));
			icon_line = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line.jpg"));

			icon_line_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto_active.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_85x62_active.jpg"));
			icon_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_foto_active.jpg"));

			icon_background = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_320x75.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_320x75_push.jpg"));

			row_height = 75;
			font = new Font("sansserif", Font.BOLD, 14);
			rows = 5;
		} else {
			icon_line_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_active_desktop.jpg"));
			icon_foto = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_foto_desktop.jpg"));
			icon_line_foto = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto_desktop.jpg"));
			icon_more = new ImageIcon(getClass()
					.getResource("/spm/images/button_backgr_61x45.jpg"));
			icon_line = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_desktop.jpg"));

			icon_line_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_line_foto_active_desktop.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_61x45_active.jpg"));
			icon_foto_active = new ImageIcon(getClass().getResource(
					"/spm/images/button_colormode_foto_active_desktop.jpg"));

			icon_background = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_160x25.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource(
					"/spm/images/button_backgr_160x25_push.jpg"));

			row_height = 25;
			font = new Font("sansserif", Font.PLAIN, 11);

			rows = 5;
		}

		// Registers this panel as the Notify object for print/g2b_converter; paramChanged is that
		// interface's callback.
		RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "g2b_converter");
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);

		RegisterParamsNew.getInstance().registerButtons(button_more);
		RegisterParamsNew.getInstance().registerButtons(button_line_foto, "raw_mode");
		RegisterParamsNew.getInstance().registerButtons(button_line_default, "raw_mode");
		RegisterParamsNew.getInstance().registerButtons(button_foto_default, "raw_mode");

		set_text();

	}

	/**
	 * Ignores which parameter changed and its value; every notification just re-checks the
	 * colormode.
	 */
	public void paramChanged(String group, String param_name, String value) {
		check_colormode();
	}

	/**
	 * Called through the form's event bindings set up by setTarget(this). The highlight changes at
	 * once while the template loads on a separate thread.
	 */
	private void button_line_defaultActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("line");
		setButtons("line");
	}

	private void button_foto_defaultActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("foto");
		setButtons("foto");
	}

	private void button_line_fotoActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("mixed");
		setButtons("mixed");
	}

	/**
	 * Loads the named template on a new thread so the event thread is not held during loading,
	 * disabling registered buttons first. Example: with info_printer_type "file" and template
	 * "line", line is loaded from the bw_file group and colormode_template becomes "line". All
	 * registered widgets are then updated and the viewer is refreshed.
	 */
	private void loadColormodeTemplate(String template) {
		// The anonymous thread needs a final copy of the argument.
		final String template_name = template;
		Thread t;
		t = new Thread() {
			public void run() {
				RegisterParamsNew.getInstance().setButtons(false);

				// printing to file uses the bw_file templates
				if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type")
						.equals("file")) {
					Set_Get_Param.getInstance().loadTemplate("bw_file", template_name);
				} else {
					Set_Get_Param.getInstance().loadTemplate("bw", template_name);
				}
				Set_Get_Param.getInstance().setparamvalue("print", "colormode_template",
						template_name);
				RegisterParamsNew.getInstance().updateAll();
				ScanManager.getInstance().refresh_viewer();
			}
		};

		t.start();
	}

	private void button_moreActionPerformed(ActionEvent evt) {
		show_popup();

	}

	/**
	 * A press is reported before the action event, so p already holds this press's screen point
	 * when button_moreActionPerformed opens the popup.
	 */
	private void button_moreMousePressed(MouseEvent evt) {

		p = evt.getLocationOnScreen();
	}

	/**
	 * Rebuilds the popup's button column for the page beginning at start. It re-reads the
	 * favorites, sets the labels and page text, and gives the panel a fresh TableLayout with rows
	 * rows. It then adds one button per favorite from start up to start+rows or the end of the
	 * list.
	 */
	private void createButtons(int start) {
		Vector<String> favorites = getFavorites("bw");

		buttons = new JButton[favorites.size()];

		TableLayout layout2 = new TableLayout();

		ComponentHelper.oneLabel(label_param, Language.__("Mode"));
		ComponentHelper.translateTipp(label_param, "Mode");
		ComponentHelper.translateTipp(button_back, "Close");

		int bsizes = buttons.length;
		String page = "";
		if (bsizes > 0) {
			int modp = buttons.length % rows;
			int divp = buttons.length / rows;
			// Example with 12 favorites and rows 5: modp is 2, so divp rounds up from 2 to 3;
			// start 5 gives d = 10/5 = 2 and the label "Page 2 / 3". With no favorites the page
			// text stays empty.
			int d = (start + rows) / rows;

			if (modp > 0) {
				divp = divp + 1;
			}
			page = Language.__("Page") + " " + d + " / " + (divp);
		}

		ComponentHelper.oneLabel(label_page, page);
		ComponentHelper.translateTipp(label_page, "Page");

		double sizex[] = {TableLayout.FILL};
		double sizey[] = {row_height};

		TableLayout layout1 = new TableLayout(new double[][] {sizex, sizey});

		// Removes the previous page's buttons before the new layout replaces the old one.
		panel_buttons.removeAll();
		panel_buttons.setLayout(layout1);

		// Starts from one row and inserts rows-1 more, giving rows rows of row_height whatever
		// number of buttons follow, so a short last page keeps the same height.
		for (int x = 1; x < rows; x++) {
			layout1.insertRow(1, row_height);
		}

		int t = 0;

		// t counts grid rows from 0 while i indexes the full favorites list, so favorite number
		// start lands in row 0.
		for (int i = start; i < Math.min(start + rows, favorites.size()); i++) {

			buttons[i] = new JButton(favorites.get(i));
			// A template named "None" is shown under the translation key g2b_converter_None; the
			// client property below keeps the raw name.
			if (buttons[i].getText().equals("None")) {
				buttons[i].setText("g2b_converter_None");
			}
			ComponentHelper.translateTipp(buttons[i], (String)(buttons[i].getText()));
			buttons[i].setText(Language.__(buttons[i].getText()));
			// actionListener reads this untranslated name back to load the template.
			buttons[i].putClientProperty("name", favorites.get(i));
			buttons[i].addActionListener(actionListener);

			buttons[i].setForeground(Color.white);
			buttons[i].setFont(font);
			buttons[i].setIcon(icon_background);
			buttons[i].setPressedIcon(icon_background_push);
			buttons[i].setMargin(new Insets(0, 0, 0, 0));

			buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
			buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);

			panel_buttons.add(buttons[i], new TableLayoutConstraints(0, t, 0, t, 2, 2));

			t++;
		}
		panel_buttons.revalidate();
		panel_buttons.repaint();
	}

	/**
	 * Shared by every popup button. It disables registered buttons, hides the popup and starts a
	 * thread that only queues the real work back onto the event thread. There, the template
	 * already stored in colormode_template just re-enables the buttons. Any other choice
	 * highlights the more button, loads the template from bw_file or bw like
	 * loadColormodeTemplate, stores its name, updates all widgets and refreshes the viewer.
	 */
	ActionListener actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent actionEvent) {

			final String param_value = (String) ((JButton) actionEvent.getSource())
					.getClientProperty("name");

			Thread t = new Thread() {

				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {

							if (!param_value.equals(Set_Get_Param.getInstance().getparamvalue(
									"print", "colormode_template"))) {
								// Inside this anonymous class setButtons(String) resolves to the
								// panel's method; "more" matches none of the fixed names, so the
								// more button is highlighted.
								setButtons("more");

								// printing to file uses the bw_file templates
								if (Set_Get_Param.getInstance()
										.getparamvalue("print", "info_printer_type")
										.equals("file")) {
									Set_Get_Param.getInstance().loadTemplate("bw_file", param_value);
								} else {
									Set_Get_Param.getInstance().loadTemplate("bw", param_value);
								}
								Set_Get_Param.getInstance().setparamvalue("print",
										"colormode_template", param_value);
								RegisterParamsNew.getInstance().updateAll();
								ScanManager.getInstance().refresh_viewer();

							} else {
								RegisterParamsNew.getInstance().setButtons(true);
							}

						}
					});

				}
			};
			RegisterParamsNew.getInstance().setButtons(false);
			t.start();
			popup.setVisible(false);

		}

	};

	/**
	 * Advances one page only while a later page exists. Example with 12 favorites and rows 5:
	 * scroll_start goes 0, 5, 10, then 10 < 7 fails and it stays 10. The page is rebuilt and the
	 * dialog shown again.
	 */
	ActionListener scrolldown_actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent actionEvent) {

			Vector<String> favorites = getFavorites("bw");

			if (scroll_start < favorites.size() - rows) {
				scroll_start = scroll_start + rows;
			}

			createButtons(scroll_start);

			popup.setVisible(true);

		}

	};

	/**
	 * Steps back one page until scroll_start reaches 0; since it moves by rows from a multiple of
	 * rows, it cannot drop below 0.
	 */
	ActionListener scrollup_actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent actionEvent) {

			if (scroll_start > 0) {
				scroll_start = scroll_start - rows;
			}
			createButtons(scroll_start);
			popup.setVisible(true);

		}

	};

	/**
	 * Lists the entries of the given template directory and drops the three built-ins that have
	 * their own buttons. Vector.remove(Object) removes only the first match, so a duplicate of
	 * such a name would stay in the list.
	 */
	private Vector<String> getFavorites(String param) {

		Vector<String> favorites = Set_Get_Param.getInstance().listDir(param);
		favorites.remove("foto");
		favorites.remove("line");
		favorites.remove("mixed");

		return favorites;

	}

	/**
	 * Loads a new dialog from popup_list.jfd on every call and replaces popup. The local
	 * formCreator shadows the field, which stays bound to the main panel's form. setTarget(this)
	 * routes the dialog's back-button and deactivation handlers to this panel. Each new dialog's
	 * scroll buttons get the shared listeners, and the first page built starts at the saved
	 * scroll_start.
	 */
	private void show_popup() {
		try {
			FormModel formModel = FormLoader.load("spm/" + ScanManager.getSoftware()
					+ "popup/popup_list.jfd");

			FormCreator formCreator = new FormCreator(formModel);

			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();

			if (p != null) {
				popup.setLocation(p);
			}

			popup.setVisible(true);

			panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");

			button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
			button_scrollup.addActionListener(scrollup_actionListener);
			button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
			button_scrolldown.addActionListener(scrolldown_actionListener);

			label_param = (JLabel) formCreator.getComponent("label_param");

			label_page = (JLabel) formCreator.getComponent("label_page");
			button_back = (JButton) formCreator.getComponent("button_back");
			button_back.setText(Language.__("Close"));

			createButtons(scroll_start);

		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}
	}

	private void viewer_refresh() {
		ScanManager.getInstance().refresh_viewer();
	}

	/**
	 * Hides the popup once the dialog loses activation, as when the user clicks elsewhere.
	 */
	private void window1WindowDeactivated(WindowEvent evt) {
		popup.setVisible(false);

	}

	private void button_backActionPerformed(ActionEvent evt) {
		popup.setVisible(false);

	}

	public void set_cm(ScanManager scanmanager2) {
	}

	/*
	 * In grayscale mode or without a color license, make sure a colormode template is set and
	 * show it on the buttons.
	 */
	private void check_colormode() {
		String grayscale = Set_Get_Param.getInstance().getparamvalue("print", "grayscale");
		String colormode = Set_Get_Param.getInstance().getparamvalue("print", "colormode_template");
		// Example: grayscale "false" with a color license changes nothing here. Grayscale "true"
		// with an empty template stores "mixed" and highlights the mixed button. A non-empty value
		// is written back as is.
		if (grayscale.equals("true") || !Set_Get_Param.getInstance().hasColorLicense()) {
			if (colormode.equals("")) {
				Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
				colormode = "mixed";
			} else {
				Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", colormode);
			}
			setButtons(colormode);
		}
	}

	/**
	 * Public entry through which other code sets the highlight.
	 */
	public void setParamChangedButton(String colormode) {
		setButtons(colormode);

	}

	/**
	 * Highlights one of the four buttons. "line", "foto" and "mixed" light their own button and
	 * reset the more button to "more...". Any other string lights the more button and labels it
	 * "Mode" plus the current colormode_template read from Set_Get_Param, not the argument,
	 * shortened by checkString.
	 */
	private void setButtons(String colormode) {

		if (colormode.equals("line")) {

			button_line_default.setIcon(icon_line_active);
			button_foto_default.setIcon(icon_foto);
			button_line_foto.setIcon(icon_line_foto);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));

		} else if (colormode.equals("foto")) {

			button_line_default.setIcon(icon_line);
			button_foto_default.setIcon(icon_foto_active);
			button_line_foto.setIcon(icon_line_foto);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));

		} else if (colormode.equals("mixed")) {

			button_line_default.setIcon(icon_line);
			button_foto_default.setIcon(icon_foto);
			button_line_foto.setIcon(icon_line_foto_active);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));

		}  
		 else {
			ComponentHelper.twoSizes(button_more, Language.__("Mode"), checkString(Set_Get_Param
					.getInstance().getparamvalue("print", "colormode_template")));
			ComponentHelper.translateTipp(button_more, Set_Get_Param.getInstance().getparamvalue(
					"print", "colormode_template"));
			button_line_default.setIcon(icon_line);
			button_foto_default.setIcon(icon_foto);
			button_line_foto.setIcon(icon_line_foto);
			button_more.setIcon(icon_more_active);

		} 

	}

	/**
	 * Sets the initial captions and tooltips; each fixed button gets an empty first text and its
	 * translated name as the second text of twoSizes.
	 */
	private void set_text() {

		button_more.setText(Language.__("more..."));

		ComponentHelper.twoSizes(button_line_default, "", Language.__("Line"));
		ComponentHelper.twoSizes(button_foto_default, "", Language.__("Photo"));
		ComponentHelper.twoSizes(button_line_foto, "", Language.__("mixed"));

		ComponentHelper.translateTipp(button_line_default, "Line");
		ComponentHelper.translateTipp(button_foto_default, "Photo");
		ComponentHelper.translateTipp(button_line_foto, "mixed");
		ComponentHelper.translateTipp(button_more, "more...");

	}

	/**
	 * Translates the text. When the result is longer than ScanManager.str_max_length2, it also
	 * becomes the more button's tooltip and is cut to that many characters plus "...". If the
	 * limit were 10, "Blueprint copy" would become "Blueprint ...". Shorter text and null pass
	 * through unchanged.
	 */
	private String checkString(String msg_text) {

		String msg = Language.__(msg_text);

		if (msg != null && msg.length() > ScanManager.str_max_length2) {
			button_more.setToolTipText(Language.__(msg));
			msg = "" + msg.subSequence(0, ScanManager.str_max_length2) + "...";
		}
		return msg;
	}

}
