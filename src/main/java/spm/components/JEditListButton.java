package spm.components;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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

import org.apache.xmlrpc.client.XmlRpcClient;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamEditList;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_account_user;
import spm.popup.Popup_preview;

/**
 * The button that shows the popup with The possible values for a parameter.
 */
public class JEditListButton extends JButton implements ParameterInterface, Callback {

	private ParamEditList param = null;
	private JPanel panel_buttons;
	private JButton button_scrollup;
	private JButton button_scrolldown;
	private JDialog popup;
	private JButton[] buttons;
	private int scroll_start = 0;
	private XmlRpcClient xmlrpc;
	private JButton button_back;
	private JLabel label_param;
	private JLabel label_page;
	private Icon icon_background;
	private Icon icon_background_push;
	private static int row_height;
	private static Font font;
	private static int rows;
	private static String ky_account_input = "account_input";
	private JEditListButton caller;

	/**
	 * Create a new Object JEditListButton
	 */
	public JEditListButton() {
		setText("NAME", "VALUE");
		setMargin(new Insets(-10, -10, -10, -10));

		// On any failure the error is only logged, and the popup fields may stay null.
		try {

			// Load the formdesigner popup form
			FormModel model = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");

			FormCreator creator = new FormCreator(model);

			creator.setTarget(this);

			popup = (JDialog) creator.create();

			popup.setVisible(false);

			panel_buttons = (JPanel) creator.getComponent("panel_buttons");

			button_scrollup = (JButton) creator.getComponent("button_scrollup");
			button_scrollup.addActionListener(scrollup_actionListener);

			button_scrolldown = (JButton) creator.getComponent("button_scrolldown");
			button_scrolldown.addActionListener(scrolldown_actionListener);

			button_back = (JButton) creator.getComponent("button_back");
			label_param = (JLabel) creator.getComponent("label_param");
			label_page = (JLabel) creator.getComponent("label_page");

			set_text();
			check_cursor();

			// Set the button-appearance
			if (!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")) {
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
				icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
				// These fields are static, so the last instance built sets the row height, font
				// and row count for all instances.
				row_height = 25;
				font = new Font("sansserif", Font.PLAIN, 11);
				rows = 5;
			} else {
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
				icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
				row_height = 75;
				font = new Font("sansserif", Font.BOLD, 16);
				rows = 5;
			}

			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(true);
				}
			});

			// mousePressed runs before the button's actionPerformed, so the popup is filled and
			// placed before the listener at 125 shows it.
			this.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {

					if (param != null) {

						setText(param.getName(), param.getValue());
						if (param.getName().equals("dpi")) {
							// For "dpi" the page always starts at value index 2, whatever
							// scroll_start holds, so the first two values are not shown.
							createButtons(2);
						} else {
							createButtons(scroll_start);
						}
						check_cursor();
						if (ScanManager.software.equals("desktop")) {
							Point pos = e.getLocationOnScreen();
							Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();

							int popup_width = popup.getWidth();
							int popup_height = popup.getHeight();

							// Check if there's enough space at the screen
							// to show the whole popup window.
							// If not, adjust the position of the window.
							if (pos.x + popup_width > scr.width) {
								// Shifts the popup left so its right edge meets the screen edge.
								pos.x = scr.width - popup_width;
							}
							if (pos.y + popup_height > scr.height) {
								// Not enough room below: the popup opens above the click point
								// instead.
								pos.y = pos.y - popup_height;
							}
							popup.setLocation(pos);

						}
					} else {
						setText("NAME", "VALUE");
					}
				}
			});

			// for callback of JKeyboard
			caller = this;

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Create the buttons at the popup for one page. One page means {@see rows} buttons
	 */
	private void createButtons(int start) {

		Vector values = param.getValues();
		// Suffix appended to the button text (currently empty)
        String str_eur = "";
		int i = 0;
		int b = 0;

		// Set the "Select" info Text
		label_param.setText(Language.__(param.getName()));
		ComponentHelper.translateTipp(label_param, param.getName());

		// Add or remove the user defined account entry
		if (param.getName().equals("account")) {
            // The contains checks keep "[user_defined]" from being added twice or removed when
            // absent. Inserting at index 0 puts it on the first page.
            if(Set_Get_Param.getInstance().getAccountUserEditable() && !values.contains("[user_defined]")){
                values.add(0,"[user_defined]");
            }else if (!Set_Get_Param.getInstance().getAccountUserEditable() && values.contains("[user_defined]")){
                values.remove("[user_defined]");
            }

		}


		// Sized for all values, but only the current page's slots are filled; the rest stay null.
		buttons = new JButton[values.size()];

		// Set the page-labels
		if (buttons.length > 0) {

			// Leftover values that start an extra, partly filled page. With 12 values and 5 rows:
			// 12 / 5 = 2 full pages, remainder 2, so max_pages = 3.
			int pages = buttons.length % rows;
			// Calculate, how much pages are available
			int max_pages = buttons.length / rows;
			// Page number from the first index. With rows 5, start 10 gives (10 + 5) / 5 = page 3.
			int curr_page = (start + rows) / rows;

			if (pages > 0) {
				max_pages++;
			}
			label_page.setText(Language.__("Page") + " " + curr_page + " / " + max_pages);
		} else {
			label_page.setText("");
		}

		// Set a new layout with one row per button
		TableLayout layout = new TableLayout(new double[][] { { TableLayout.FILL }, { row_height } });

		panel_buttons.removeAll();
		panel_buttons.setLayout(layout);

		// The layout starts with one row; inserting rows - 1 more gives a fixed grid of rows equal
		// rows, even on a short last page.
		for (int r = 1; r < rows; r++) {
			layout.insertRow(1, row_height);
		}

		b = 0;

		// Stops at the end of the list or at the end of the page, whichever comes first; b is the
		// grid row, 0 to rows - 1.
		for (i = start; i < values.size() && i < start + rows; i++) {

			buttons[i] = new JButton((String) values.get(i));
			String str = buttons[i].getText();
			if (!values.get(i).toString().toLowerCase().equals("auto")) {
				buttons[i].setText(Language.__(str) + str_eur);
			} else {
				buttons[i].setText(Language.__(str));
			}

			buttons[i].putClientProperty("name", values.get(i));
			buttons[i].addActionListener(actionListener);

			buttons[i].setForeground(Color.white);
			buttons[i].setFont(font);
			buttons[i].setIcon(icon_background);
			buttons[i].setPressedIcon(icon_background_push);

			buttons[i].setMargin(new Insets(0, 0, 0, 0));
			buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
			buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);

			panel_buttons.add(buttons[i], new TableLayoutConstraints(0, b, 0, b, 2, 2));

			b++;
		}
		panel_buttons.revalidate();
		panel_buttons.repaint();
	}

	/**
	 * Actionlistener on each possible value-button
	 * Here the selected value gets to the profile-parameters and one-time-parameters
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			JButton button = (JButton) e.getSource();
			String name = (String) button.getClientProperty("name");

			if (param != null) {
				try {
					// Picking the current value changes nothing and only closes the popup.
					if (!name.equals(param.getValue())) {
						// The user-defined entry does not set the param. The account text comes
						// from a separate popup, or from the keyboard, which later calls callback
						// with ky_account_input.
						if (param.getName().equals("account") && name.equals("[user_defined]")) {

							if (ScanManager.software.equals("desktop")) {
								Popup_account_user.getInstance().show_popup();
							} else {

								// Open the keyboard with no initial text.
								JKeyboard.getInstance().setParams(Language.__("account_input"), "");
								JKeyboard.getInstance().show_popup(caller, ky_account_input);
							}
						} else {
							param.setValue(name);

							setText(param.getName(), param.getValue());
							// The next time the popup opens, it starts on the first page.
							scroll_start = 0;
							change_param(param.getName());

							// Notify the listeners of the changed value
							fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));

							Set_Get_Param.getInstance().setLed("profile1", "off");
						}
					}
					popup.setVisible(false);
				} catch (ValueError ve) {
					Logging.getLogger().error("Error: " + ve);
					ve.printStackTrace();
				}
			}
		}
	};
	/**
	 * Scrolls in the popup down if more values than {@see rows} exists.
	 */
	// *************************************Scollen***********************************************
	ActionListener scrolldown_actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Vector values = param.getValues();
			// Moves forward only while another page exists. With 12 values and rows 5, start goes
			// 0, 5, 10 and then stays at 10 because 10 < 7 is false.
			if ((scroll_start) < (values.size() - rows)) {

				scroll_start = scroll_start + rows;
			}

			createButtons(scroll_start);
			popup.setVisible(true);
		}
	};

	ActionListener scrollup_actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Goes back one page and never below 0.
			if (scroll_start > 0) {
				scroll_start = scroll_start - rows;
			}
			createButtons(scroll_start);
			popup.setVisible(true);
		}
	};

	// ***************************************************************************************
	/**
	 * the back-button in the popup
	 */
	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
	}

	/**
	 * Hides the popup when its window is deactivated
	 */
	private void window1WindowDeactivated(WindowEvent e) {
		popup.setVisible(false);
	}

	/**
	 * Set the value of the param
	 * 
	 * @param value
	 *            the string value of the new param
	 */
	public void setValue(String value) {
		try {
			param.setValue(value);
		} catch (ValueError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the mouse-cursor
	 */
	private void check_cursor() {
		popup.setCursor(Set_Get_Param.getInstance().getCursor());
	}

	/**
	 * Set the text at the popup-panel
	 */
	private void set_text() {
		button_back.setText(Language.__("Close"));
		label_page.setText(Language.__("Page"));

		// Setze Hilfe Texte
		ComponentHelper.translateTipp(button_back, "Close");
		ComponentHelper.translateTipp(label_page, "Page");
	}

	/**
	 * Get the current value-parameter of the JEditListButton
	 * 
	 * @return The current value
	 */
	public String getValue() {
		return param.getValue();
	}

	/**
	 * callback =) if jkeyboard is closed and you change a text-param
	 */
	@Override
	public void callback(String name) {
		// Only reacts to the keyboard opened for account input; the text is stored as the
		// "account" value of the "print" params.
		if (name.equals(ky_account_input)) {
			Set_Get_Param.getInstance().setparamvalue("print", "account", JKeyboard.getInstance().getText());
			ScanManager.getInstance().change_param("account");
		}
	}

	/**
	 * Set the text to the Button NAME | VALUE
	 * 
	 * @param name
	 *            The Parametername
	 * @param value
	 *            the current value of the parameter
	 */
	public void setText(String name, String value) {

		String name_set = Language.__(name);
		String value_set = value;

		// Long values are cut to str_max_length characters plus "...", and the full text goes to
		// the tooltip. With a limit of 10, "abcdefghijkl" becomes "abcdefghij...". "run_out"
		// values are never cut.
		if (value != null && Language.__(value).length() > ScanManager.str_max_length && !(name.equals("run_out"))) {
			setToolTipText(Language.__(value));
			value = "" + Language.__(value).subSequence(0, ScanManager.str_max_length) + "...";
		}

		// In "force_accounting" mode the label reads "select_account" instead of the parameter
		// name.
		if (name.equals("account") && getClientProperty("mode") != null
				&& getClientProperty("mode").equals("force_accounting")) {
			name_set = Language.__("select_account");
			ComponentHelper.translateTipp(this, "select_account");
			value_set = Language.__(value);
		}

		// Sets "value +name" to the button AND translate name, value == name
		ComponentHelper.twoSizes(this, name_set, value_set);
		// Sets tippText to NAME and if available to VALUE
		ComponentHelper.translateTipp(this, name);
		ComponentHelper.translateTipp(this, value);


		this.setVerticalTextPosition(SwingConstants.CENTER);
		this.setHorizontalTextPosition(SwingConstants.CENTER);

	}

	@Override
	public void setParam(Param param) {
		// Only a ParamEditList is accepted; any other Param type throws ClassCastException.
		this.param = (ParamEditList) param;
		setText(param.getName(), "" + this.param.getValue());
	}

	/**
	 * When the click on the possible values is performed, then do some action.
	 * A changed postprocessing option outside the print mode updates all params.
	 * 
	 * @param param
	 *            The parametername that was changed
	 */
	private void change_param(final String param) {
		if (!param.equals("rotation")) {
			// A missing "value" property becomes the string "null", which counts as not
			// print_mode.
			final String mode = "" + getClientProperty("value");

			// Show/Hide the preview info, if postprocessing is disabled/enabled
			if (param.equals("postprocessingoption"))
				Popup_preview.getInstance().showPostprocessingInfo(!this.param.getValue().equalsIgnoreCase("none"));

			if (param.equals("postprocessingoption") && !mode.equals("print_mode"))
			{
				// The thread only queues work on the event thread, so updateAll and the
				// re-enabling run on the event thread after this handler returns.
				final Thread thread = new Thread() {
					@Override
					public void run() {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (param.equals("postprocessingoption") && !mode.equals("print_mode")) {
									RegisterParamsNew.getInstance().updateAll();
								}

								RegisterParamsNew.getInstance().setButtons(true);
							}
						});
					}
				};
				// Buttons stay disabled until updateAll has finished.
				RegisterParamsNew.getInstance().setButtons(false);
				thread.start();
			}
		}
	}

}
