/*
 * Shows every favorite's template sections other than "scan" as paged rows, each with buttons to
 * add a print section, edit one, or remove one. The constructor loads the form, then picks row
 * size, font and icon set by software mode. init() or change_param() reads the current height of
 * panel_favorites; calc_panel_space() turns that height into a page size, and createButtons()
 * rebuilds the rows from Set_Get_Param data, starting at scroll_start. The add, remove, edit and
 * close handlers ask for confirmation on a new thread, then change stored parameters and either
 * rebuild the rows or switch to the settings view, while favorite records the last changed
 * favorite so closing can offer to reload it.
 */
package spm.panels;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.Set_Get_Param;

//---------------------------------------------------------------------------------

/**
 * <h1>Edit multiprint preferences</h1>
 * <p>
 * handling multiprints in the "Scan manager software"
 */

public class Panel_edit_multiprint extends RowePanel {

	/**
	 * Created on first call to getInstance() and returned by every later call.
	 */
	private static Panel_edit_multiprint instance = null;

	/**
	 * Replaced by the root panel that the form creates; the initial empty panel is kept only if
	 * form loading throws.
	 */
	private javax.swing.JPanel mainPanel = new javax.swing.JPanel();
	private com.jformdesigner.runtime.FormCreator formCreator;

	private javax.swing.JButton button_close;
	private javax.swing.JButton button_scrollup;
	private javax.swing.JButton button_scrolldown;

	private javax.swing.JPanel panel_favorites;

	private javax.swing.JPanel panel_scroller;

	private javax.swing.JLabel label_page;
	private javax.swing.JLabel label_action;
	private javax.swing.JLabel label_multiprint;
	/**
	 * Sized to the number of favorites and indexed by favorite position f, so entries for
	 * favorites that have no visible row stay null.
	 */
	private javax.swing.JLabel label_favorites[];
	private javax.swing.JPanel panel_rows[];

	/**
	 * Starts as the form's "Output" heading, which set_text() translates, but createButtons()
	 * reassigns it to each row's output label, so after a rebuild it no longer points at the
	 * heading.
	 */
	javax.swing.JLabel label_output;

	/**
	 * Static and set by each constructor call from the software mode: 30 or 50 pixels per row.
	 */
	private static int row_height;
	private static int row_width;

	/**
	 * Position, in the flat sequence of non-"scan" sections counted by counter, of the first row
	 * shown; the scroll buttons move it by one page (space + 1).
	 */
	private int scroll_start = 0;
	/**
	 * Pixel height of panel_favorites, captured by init() or change_param(). It must come from a
	 * laid-out panel: at 0 the page size space + 1 is 0, and the page arithmetic in createButtons
	 * divides by it.
	 */
	private int panel_height = 0;
	/**
	 * Total non-"scan" sections across all favorites, recounted by each createButtons call and
	 * used by scrolldown as its upper bound.
	 */
	private int counter = 0;
	/**
	 * Name of the favorite whose sections were last added or removed; empty means nothing changed,
	 * and the close handler prompts only when it is not empty.
	 */
	private String favorite = "";

	/**
	 * Dark gray variants go on rows whose background is Color.DARK_GRAY (even favorite index); the
	 * plain set below goes on the (30, 30, 30) rows.
	 */
	private Icon icon_edit_dark_gray;
	private Icon icon_edit_disabled_dark_gray;
	private Icon icon_edit_push_dark_gray;
	private Icon icon_add_dark_gray;
	private Icon icon_add_disabled_dark_gray;
	private Icon icon_add_push_dark_gray;
	private Icon icon_remove_dark_gray;
	private Icon icon_remove_disabled_dark_gray;
	private Icon icon_remove_push_dark_gray;

	private Icon icon_edit;
	private Icon icon_edit_disabled;
	private Icon icon_edit_push;
	private Icon icon_add;
	private Icon icon_add_disabled;
	private Icon icon_add_push;
	private Icon icon_remove;
	private Icon icon_remove_disabled;
	private Icon icon_remove_push;

	private java.awt.Font font;
	/**
	 * Background of the row being built; createButtons compares it by reference to
	 * Color.DARK_GRAY, which works because that constant itself is assigned.
	 */
	private java.awt.Color color = java.awt.Color.DARK_GRAY;

	//---------------------------------------------------------------------------------

	public Panel_edit_multiprint() {

		try {
			// The form path is built from the software name and the xtra segment; setTarget makes
			// this panel the target for event handler methods declared in the form.
			formCreator = new com.jformdesigner.runtime.FormCreator(com.jformdesigner.runtime.FormLoader.load("spm/" + spm.ScanManager.getSoftware() + "panels/" + spm.ScanManager.xtra + "panel_edit_multiprint.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();

			setLayout(new java.awt.BorderLayout());
			add(mainPanel, java.awt.BorderLayout.CENTER);
		} catch (Exception e) {
			// A failure is only logged; the constructor carries on to the component lookups below.
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// Each lookup name must match a component name in the .jfd form.
		panel_favorites = (JPanel) formCreator.getComponent("panel_favorites");

		panel_scroller = (JPanel) formCreator.getComponent("panel_scroller");

		label_page = (JLabel) formCreator.getComponent("label_page");
		label_action = (JLabel) formCreator.getComponent("label_action");
		label_output = (JLabel) formCreator.getComponent("label_output");
		label_multiprint = (JLabel) formCreator.getComponent("label_multiprint");

		button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
		// Only the scroll buttons are wired here; add, edit and remove listeners are attached to
		// each row's buttons in createButtons.
		button_scrollup.addActionListener(scrollup_actionListener);
		button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
		button_scrolldown.addActionListener(scrolldown_actionListener);

		button_close = (JButton) formCreator.getComponent("button_close");

		// "desktop" gets 30-pixel rows, an 11-point font and 30x30 icons; any other software gets
		// 50-pixel rows, 16 points and 50x50 icons.
		if (spm.ScanManager.software.equals("desktop")) {
			row_height = 30;
			// row_width is twice row_height, which matches the two square button cells in a row's
			// actions column.
			row_width = 60;
			font = new java.awt.Font("sansserif", Font.PLAIN, 11);

			icon_edit_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit_dark_gray.jpg"));
			icon_edit_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit_disabled_dark_gray.jpg"));
			icon_edit_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit_push_dark_gray.jpg"));
			icon_add_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add_dark_gray.jpg"));
			icon_add_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add_disabled_dark_gray.jpg"));
			icon_add_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add_push_dark_gray.jpg"));
			icon_remove_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove_dark_gray.jpg"));
			icon_remove_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove_disabled_dark_gray.jpg"));
			icon_remove_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove_push_dark_gray.jpg"));

			icon_edit = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit.jpg"));
			icon_edit_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit_disabled.jpg"));
			icon_edit_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_edit_push.jpg"));
			icon_add = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add.jpg"));
			icon_add_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add_disabled.jpg"));
			icon_add_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_add_push.jpg"));
			icon_remove = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove.jpg"));
			icon_remove_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove_disabled.jpg"));
			icon_remove_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_30x30_remove_push.jpg"));
		} else {
			row_height = 50;
			row_width = 100;
			font = new java.awt.Font("sansserif", Font.PLAIN, 16);

			icon_edit_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit_dark_gray.jpg"));
			icon_edit_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit_disabled_dark_gray.jpg"));
			icon_edit_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit_push_dark_gray.jpg"));
			icon_add_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add_dark_gray.jpg"));
			icon_add_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add_disabled_dark_gray.jpg"));
			icon_add_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add_push_dark_gray.jpg"));
			icon_remove_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove_dark_gray.jpg"));
			icon_remove_disabled_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove_disabled_dark_gray.jpg"));
			icon_remove_push_dark_gray = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove_push_dark_gray.jpg"));

			icon_edit = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit.jpg"));
			icon_edit_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit_disabled.jpg"));
			icon_edit_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_edit_push.jpg"));
			icon_add = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add.jpg"));
			icon_add_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add_disabled.jpg"));
			icon_add_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_add_push.jpg"));
			icon_remove = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove.jpg"));
			icon_remove_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove_disabled.jpg"));
			icon_remove_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_50x50_remove_push.jpg"));
		}
		// Runs after the lookups because it writes to those components; label_output is still the
		// form heading at this point.
		set_text();
		check_cursor();
	}

	//---------------------------------------------------------------------------------

	ActionListener scrolldown_actionListener = new ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// Moves forward one page only if rows exist past the next page start. For example,
			// with counter 10 and a page size of 4, scroll_start goes 0 to 4 to 8 and then stays
			// at 8.
			int space = calc_panel_space();
			if (scroll_start < counter - (space + 1))
				scroll_start = scroll_start + (space + 1);

			// change_param() re-measures the panel height and rebuilds from the new scroll_start.
			panel_favorites.setVisible(false);
			change_param();
		}
	};

	ActionListener scrollup_actionListener = new ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// Steps back one page whenever scroll_start is above 0; from 8 with a page size of 4
			// it becomes 4.
			int space = calc_panel_space();
			if (scroll_start > 0)
				scroll_start = scroll_start - space - 1;

			panel_favorites.setVisible(false);
			change_param();
		}
	};

	ActionListener add_actionListener = new ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {

			// The favorite name was stored on the button as client property "name" in
			// createButtons.
			final String btn_name = (String) ((JButton) event.getSource()).getClientProperty("name");

			// The confirmation dialog and the parameter work that follows run on a new thread
			// named "OptionPane" instead of in the listener.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Popup_option_pane.getInstance().show_popup("opt_add_print_section", "", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						boolean save_all = true;
						// For the "VirtualFilePrinter" printer no second question is asked, and
						// save_all stays true.
						if (!Set_Get_Param.getInstance().getparamvalue("print", "printer").equals("VirtualFilePrinter")) {
							Popup_option_pane.getInstance().show_popup("opt_add_print_section_all_params", "", "", "");
							save_all = Popup_option_pane.getInstance().getAnswer().equals("yes");
						}

						java.util.Vector templateSections = new java.util.Vector();
						templateSections = Set_Get_Param.getInstance().getTemplateSections("", btn_name);
						// Picks the first i in 1..size for which "print" + i is missing. With
						// sections {print, print1, print2, scan} (size 4), i = 1 and 2 exist, so
						// the suffix is "3". If no gap is found in that range, the suffix stays
						// "1".
						String suffix = "1";
						for (int i = 1; i <= templateSections.size(); i++) {
							if (!templateSections.contains("print" + i)) {
								suffix = i + "";
								break;
							}
						}
						Set_Get_Param.getInstance().saveTemplateParamList(btn_name, suffix, save_all);

						// Recorded so the close handler can offer to reload this favorite; the
						// rows are then rebuilt at the current scroll position.
						favorite = btn_name;

						createButtons(scroll_start);
					}
				}
			}, "OptionPane").start();
		}
	};

	ActionListener remove_actionListener = new ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {

			// The section key lets one favorite's several rows each remove their own section.
			final String btn_name = (String) ((JButton) event.getSource()).getClientProperty("name");
			final String btn_section = (String) ((JButton) event.getSource()).getClientProperty("section");

			new Thread(new Runnable() {

				@Override
				public void run() {
					Popup_option_pane.getInstance().show_popup("opt_remove_print_section", "", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						// Rows for the "print" section get no remove button, so only numbered
						// sections reach this call.
						Set_Get_Param.getInstance().removeSection(btn_name, btn_section);
						favorite = btn_name;
						createButtons(scroll_start);
					}
				}
			}, "OptionPane").start();
		}
	};

	ActionListener edit_actionListener = new ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {

			final String btn_name = (String) ((JButton) event.getSource()).getClientProperty("name");
			final String btn_section = (String) ((JButton) event.getSource()).getClientProperty("section");

			new Thread(new Runnable() {

				@Override
				public void run() {
					Popup_option_pane.getInstance().show_popup("opt_load_section_settings", "", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						// Hides this panel and opens settings before loading the chosen section's
						// values into them.
						setVisible(false);
						spm.ScanManager.getInstance().show_settings();
						spm.ScanManager.getInstance().loadTemplate(btn_name, btn_section);
					}
				}
			}, "OptionPane").start();
		}
	};

	//---------------------------------------------------------------------------------

	public void change_param() {
		// Clears the panel and revalidates it before reading its height, so the rebuild uses the
		// current size.
		panel_favorites.setVisible(false);
		panel_favorites.removeAll();
		panel_favorites.revalidate();

		panel_height = panel_favorites.getHeight();
		createButtons(scroll_start);
		panel_favorites.setVisible(true);
	}

	//---------------------------------------------------------------------------------

	private void createButtons(int scroll) {
		// Rebuilds every row from stored parameters; scroll is the index of the first section to
		// display.
		panel_favorites.setVisible(false);
		panel_favorites.removeAll();
		panel_favorites.revalidate();

		java.util.Vector favorites = new java.util.Vector();
		// If listDir returns null, the block below is skipped, and the panel is shown empty with
		// the page label and scroller left as they were.
		favorites = Set_Get_Param.getInstance().listDir("favorites");

		// Four columns: a square add-button cell, name and output columns that split the remaining
		// width, and an actions column of row_width; the layout starts with one row.
		double size[][] = { { row_height, TableLayout.FILL, TableLayout.FILL, row_width }, { row_height } };
		TableLayout layout_row = new TableLayout(size);
		double size_single[][] = { { TableLayout.FILL }, { row_height } };
		TableLayout layout_single = new TableLayout(size_single);

		panel_favorites.setLayout(layout_row);
		((TableLayout) panel_favorites.getLayout()).setHGap(0);
		((TableLayout) panel_favorites.getLayout()).setVGap(0);

		// Two square cells, for the edit and remove buttons.
		double size_buttons[][] = { { row_height, row_height }, { row_height } };
		TableLayout layout_buttons = new TableLayout(size_buttons);

		int row = 0;
		if (favorites != null) {
			label_favorites = new javax.swing.JLabel[favorites.size()];

			int calc_panel_space = calc_panel_space();
			favorites.size();

			// Adds calc_panel_space rows to the one initial row, giving one page of space + 1
			// rows. At 300 pixels with 30-pixel rows that is 9 + 1 = 10.
			for (int f = 0; f < calc_panel_space; f++) {
				layout_row.insertRow(1, row_height);
			}
			counter = 0;
			for (int f = 0; f < favorites.size(); f++) {
				// Colors alternate by favorite rather than by row, so all sections of one favorite
				// share a background.
				if (f % 2 != 0) {
					color = new java.awt.Color(30, 30, 30);
				} else {
					color = java.awt.Color.DARK_GRAY;
				}

				java.util.Vector templateSections = new java.util.Vector();
				templateSections = Set_Get_Param.getInstance().getTemplateSections("", (String) favorites.get(f));
				// Sorting puts "print" before "print1" and later numbers, and "scan" after them,
				// so s == 0 is normally the base print section.
				java.util.Collections.sort(templateSections);

				for (int s = 0; s < templateSections.size(); s++) {
					if (!templateSections.get(s).equals("scan")) {
						// Every non-"scan" section is counted, but only those at or after scroll
						// get a row; counter keeps growing past the page so paging sees the full
						// total.
						if (counter >= scroll) {
							javax.swing.JPanel panel_icon = new javax.swing.JPanel();
							panel_icon.setBackground(color);
							panel_icon.setLayout(layout_single);

							javax.swing.JPanel panel_name = new javax.swing.JPanel();
							panel_name.setBackground(color);
							panel_name.setBorder(new EmptyBorder(0, 5, 0, 0));
							panel_name.setLayout(layout_single);

							javax.swing.JPanel panel_output = new javax.swing.JPanel();
							panel_output.setBackground(color);
							panel_output.setLayout(layout_single);

							javax.swing.JPanel panel_actions = new javax.swing.JPanel();
							panel_actions.setBackground(color);
							panel_actions.setLayout(layout_single);

							javax.swing.JPanel panel_buttons = new javax.swing.JPanel();
							panel_buttons.setLayout(layout_buttons);
							panel_buttons.setBackground(color);

							JButton button_add = new JButton();
							JButton button_remove = new JButton();
							JButton button_edit = new JButton();

							button_add.putClientProperty("name", favorites.get(f));
							button_add.addActionListener(add_actionListener);
							button_edit.putClientProperty("name", favorites.get(f));
							button_edit.putClientProperty("section", templateSections.get(s));
							button_edit.addActionListener(edit_actionListener);
							button_remove.putClientProperty("name", favorites.get(f));
							button_remove.putClientProperty("section", templateSections.get(s));
							button_remove.addActionListener(remove_actionListener);

							if (color == java.awt.Color.DARK_GRAY) {
								button_edit.setIcon(icon_edit_dark_gray);
								button_edit.setDisabledIcon(icon_edit_disabled_dark_gray);
								button_edit.setPressedIcon(icon_edit_push_dark_gray);
								button_add.setIcon(icon_add_dark_gray);
								button_add.setDisabledIcon(icon_add_disabled_dark_gray);
								button_add.setPressedIcon(icon_add_push_dark_gray);
								button_remove.setIcon(icon_remove_dark_gray);
								button_remove.setDisabledIcon(icon_remove_disabled_dark_gray);
								button_remove.setPressedIcon(icon_remove_push_dark_gray);
							} else {
								button_edit.setIcon(icon_edit);
								button_edit.setDisabledIcon(icon_edit_disabled);
								button_edit.setPressedIcon(icon_edit_push);
								button_add.setIcon(icon_add);
								button_add.setDisabledIcon(icon_add_disabled);
								button_add.setPressedIcon(icon_add_push);
								button_remove.setIcon(icon_remove);
								button_remove.setDisabledIcon(icon_remove_disabled);
								button_remove.setPressedIcon(icon_remove_push);
							}

							label_favorites[f] = new javax.swing.JLabel((String) favorites.get(f));
							label_favorites[f].setFont(font);
							label_favorites[f].setForeground(java.awt.Color.white);

							// The output column shows the section's printer. For
							// "VirtualFilePrinter", a local_uri of "[email]" shows the e-mail
							// address, or a translated "send to e-mail recipient" if it is empty;
							// any other local_uri shows storage_location.
							String templateSectionValue = Set_Get_Param.getInstance().getTemplateSectionValue("", (String) favorites.get(f), (String) templateSections.get(s), "printer");

							if (templateSectionValue.equals("VirtualFilePrinter")) {
								if (Set_Get_Param.getInstance().getTemplateSectionValue("", (String) favorites.get(f), (String) templateSections.get(s), "local_uri").equals("[email]")) {
									templateSectionValue = Set_Get_Param.getInstance().getTemplateSectionValue("", (String) favorites.get(f), (String) templateSections.get(s), "email");
									if (templateSectionValue.equals("")) {
										templateSectionValue = rowe.common_components.language.Language.__("send_to") + " " + rowe.common_components.language.Language.__("e-mail_recipient");
									}
								} else {
									templateSectionValue = Set_Get_Param.getInstance().getTemplateSectionValue("", (String) favorites.get(f), (String) templateSections.get(s), "storage_location");

								}
							}

							// Only a favorite's first sorted section carries the add button and
							// the name; later sections get an empty name cell and no add button. A
							// favorite continued onto the next page therefore shows no name there.
							if (s == 0) {
								label_output = new javax.swing.JLabel(templateSectionValue);
								label_output.setFont(font);
								label_output.setForeground(java.awt.Color.white);

								panel_favorites.add(panel_icon, new info.clearthought.layout.TableLayoutConstraints(0, row, 0, row, 2, 2));
								panel_favorites.add(panel_name, new info.clearthought.layout.TableLayoutConstraints(1, row, 1, row, 2, 2));
								panel_favorites.add(panel_output, new info.clearthought.layout.TableLayoutConstraints(2, row, 2, row, 2, 2));
								panel_favorites.add(panel_actions, new info.clearthought.layout.TableLayoutConstraints(3, row, 3, row, 2, 2));

								panel_icon.add(button_add, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

								panel_name.add(label_favorites[f], new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

								panel_output.add(label_output, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

								panel_actions.add(panel_buttons, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
								panel_buttons.add(button_edit, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 1, 2));
								// The base "print" section cannot be removed from here.
								if (!templateSections.get(s).equals("print")) {
									panel_buttons.add(button_remove, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 1, 2));
								}
							} else {

								label_output = new javax.swing.JLabel(templateSectionValue);
								label_output.setFont(font);
								label_output.setForeground(java.awt.Color.white);

								panel_favorites.add(panel_icon, new info.clearthought.layout.TableLayoutConstraints(0, row, 0, row, 2, 2));
								panel_favorites.add(panel_name, new info.clearthought.layout.TableLayoutConstraints(1, row, 1, row, 2, 2));
								panel_favorites.add(panel_output, new info.clearthought.layout.TableLayoutConstraints(2, row, 2, row, 2, 2));
								panel_favorites.add(panel_actions, new info.clearthought.layout.TableLayoutConstraints(3, row, 3, row, 2, 2));

								panel_name.add(new javax.swing.JLabel(), new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

								panel_output.add(label_output, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

								panel_actions.add(panel_buttons, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
								panel_buttons.add(button_edit, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 1, 2));
								if (!templateSections.get(s).equals("print")) {
									panel_buttons.add(button_remove, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 1, 2));
								}
							}
							// row counts only the rows placed on the panel, while counter below
							// counts every section.
							row++;
						}
						counter++;
					}
				}
			}

			if (counter > 0) {
				// Seitenanzahl berechnen
				int page_start = scroll;
				int page_count = 0;
				int pages = 0;

				// Example: counter 10 and page size 4 give a remainder of 2 and 2 full pages, so 3
				// pages; scroll 8 gives page (8 + 4) / 4 = 3, shown as "Page 3 / 3".
				page_count = counter % (calc_panel_space + 1);
				pages = counter / (calc_panel_space + 1);

				int page = (page_start + calc_panel_space + 1) / (calc_panel_space + 1);
				if (page_count > 0) {
					pages++;
				}

				// After removals, scroll_start can point past the last page. With counter now 8
				// and scroll 8, page 3 is greater than 2, so scroll_start becomes 4 and the rows
				// are rebuilt. The early return leaves showing the panel to that inner call.
				if (page > pages) {
					page = page - 1;
					int offset = page_start - (calc_panel_space + 1);
					scroll_start = offset;
					createButtons(scroll_start);
					return;
				}

				panel_scroller.setVisible(true);

				label_page.setText(rowe.common_components.language.Language.__("Page") + " " + page + " / " + pages);
			} else {
				// With no sections, the paging controls are hidden and the page text is cleared.
				panel_scroller.setVisible(false);
				label_page.setText("");
			}
		}

		panel_favorites.setVisible(true);
	}

	//---------------------------------------------------------------------------------

	private int calc_panel_space() {
		// Number of whole rows that fit, minus one; this equals the rows inserted beyond the
		// layout's first row. For example, 300 / 50 - 1 = 5, a page of 6 rows.
		return ((panel_height / row_height) - 1);
	}

	//---------------------------------------------------------------------------------

	public void init() {
		// Must run after panel_favorites has been laid out, since its height sets the page size;
		// registration with the form follows the first build.
		panel_height = panel_favorites.getHeight();
		createButtons(scroll_start);

		rowe.common_components.interfaces.params.RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	}

	//---------------------------------------------------------------------------------

	private void button_closeActionPerformed(java.awt.event.ActionEvent event) {
		// If a favorite changed, the user is asked on a new thread whether to reload it with an
		// empty section. Either way the panel hides, settings are shown, and favorite is cleared.
		if (!favorite.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Popup_option_pane.getInstance().show_popup(rowe.common_components.language.Language.__("load_favorite_after_change").concat(" (" + rowe.common_components.language.Language.__("Favorite") + ": " + favorite + ")?"), "", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						spm.ScanManager.getInstance().loadTemplate(favorite, "");
					}
					setVisible(false);
					spm.ScanManager.getInstance().show_settings();
					favorite = "";
				}
			}, "OptionPane").start();
		} else {

			setVisible(false);
			spm.ScanManager.getInstance().show_settings();
			favorite = "";
		}
	}

	//---------------------------------------------------------------------------------

	public static Panel_edit_multiprint getInstance() {
		if (instance == null) {
			instance = new Panel_edit_multiprint();
		}
		return instance;
	}

	//---------------------------------------------------------------------------------

	@Override
	public void callback(String functionname) {
	}

	//---------------------------------------------------------------------------------

	private void check_cursor() {
		// The cursor comes from the shared parameter store, not from this panel's own state.
		mainPanel.setCursor(Set_Get_Param.getInstance().getCursor());
	}

	//---------------------------------------------------------------------------------

	private void set_text() {
		// Each text is looked up by its language key; the tooltips below use the same keys.
		// "label1" is a form label reached only through formCreator.
		label_multiprint.setText(rowe.common_components.language.Language.__("multiprint_favorites"));
		label_action.setText(rowe.common_components.language.Language.__("Action"));
		label_output.setText(rowe.common_components.language.Language.__("Output"));
		button_close.setText(rowe.common_components.language.Language.__("Back"));
		formCreator.getLabel("label1").setText(rowe.common_components.language.Language.__("Name_Multiprint"));

		ComponentHelper.translateTipp(label_multiprint, "multiprint_favorites");
		ComponentHelper.translateTipp(label_action, "Action");
		ComponentHelper.translateTipp(label_output, "Output");
		ComponentHelper.translateTipp(button_close, "Back");
		ComponentHelper.translateTipp(formCreator.getLabel("label1"), "Name_Multiprint");
	}

}
