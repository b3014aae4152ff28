/*
 * Shows a modal-style numeric keypad dialog that edits one named parameter and blocks the calling
 * thread until the user saves, goes back or leaves the window. show_popup loads the form, fills
 * the display from the caller's current text, then waits on the shared sync monitor. The action
 * listener builds the number from the digit buttons. On save it writes the value to Set_Get_Param
 * or updates the caller's form, then sets newValue and inputApplied and notifies the waiter.
 * Callers read the result afterwards through getValue and getInputApplied.
 */
package spm.popup;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * Popup zur Eingabe von ganzen Zahlen
 */

public class Popup_int_value {

	/**
	 * Single shared instance from getInstance, so fields such as counter and newValue carry over
	 * between popups and are reset in show_popup or on close.
	 */
	private static Popup_int_value	instance		= null;

	private JDialog					popup;
	private FormCreator				form_Creator	= null;
	/**
	 * Key of the parameter being edited; it chooses the initial text, the sign button, the digit
	 * behaviour and where save writes.
	 */
	private String					parameter		= null;
	/**
	 * Caller-supplied current value, shown first and restored by C; save compares against it to
	 * skip unchanged copies, brightness or contrast values.
	 */
	private String					text			= null;
	/**
	 * True only after save; show_popup and the back handler set it to false.
	 */
	private boolean					inputApplied 	= false;

	/**
	 * Monitor shared by the blocked show_popup caller and every close path; wait and notify must
	 * be called while holding it.
	 */
	public static Object			sync			= new Object();

	private JPanel					panel_popup;
	private JButton					button_nb_1, button_nb_2, button_nb_3, button_nb_4, button_nb_5, button_nb_6, button_nb_7, button_nb_8, button_nb_9, 
									button_nb_0, button_c, button_set_value, button_back, button_plus_minus;
	private JLabel					textField_nb, label_param, textfield_value;
	private JButton					jbutton_value, jbutton_slider;
	private JPanel					panel_slider, panel_textField;
	private boolean					plus	= true;
	/**
	 * Number of digits typed since the popup opened or was cleared; 0 means the next digit
	 * replaces the shown value instead of appending.
	 */
	private int						counter	= 0;
	/**
	 * Result for getValue: the initial text when opened, replaced by the display text only on
	 * save.
	 */
	private String newValue = "";

	/**
	 * Shows the popup and blocks until it is closed.
	 */
	public void show_popup(FormCreator form, String param, String texttipp) {

		form_Creator = form;
		parameter = param;
		text = texttipp;
		// Reset before the form exists so a back or deactivate close reports no applied input.
		inputApplied = false; 

		try {
			FormModel formModel = FormLoader.load("spm/popup/popup_integer.jfd");
			FormCreator formCreator = new FormCreator(formModel);
			// Makes this object the target for event handlers named in the form, such as the back
			// button and window deactivation methods below.
			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();
			popup.setVisible(true);

			button_nb_1 = (JButton) formCreator.getComponent("button_nb_1");
			button_nb_2 = (JButton) formCreator.getComponent("button_nb_2");
			button_nb_3 = (JButton) formCreator.getComponent("button_nb_3");
			button_nb_4 = (JButton) formCreator.getComponent("button_nb_4");
			button_nb_5 = (JButton) formCreator.getComponent("button_nb_5");
			button_nb_6 = (JButton) formCreator.getComponent("button_nb_6");
			button_nb_7 = (JButton) formCreator.getComponent("button_nb_7");
			button_nb_8 = (JButton) formCreator.getComponent("button_nb_8");
			button_nb_9 = (JButton) formCreator.getComponent("button_nb_9");
			button_nb_0 = (JButton) formCreator.getComponent("button_nb_0");
			button_c = (JButton) formCreator.getComponent("button_c");
			button_set_value = (JButton) formCreator.getComponent("button_set_value");
			button_back = (JButton) formCreator.getComponent("button_back");
			button_plus_minus = (JButton) formCreator.getComponent("button_plus_minus");
			panel_popup = (JPanel) formCreator.getComponent("panel_popup");

			// Every keypad button shares one listener, which tells them apart by the names set
			// below.
			button_nb_1.addActionListener(actionListener);
			button_nb_2.addActionListener(actionListener);
			button_nb_3.addActionListener(actionListener);
			button_nb_4.addActionListener(actionListener);
			button_nb_5.addActionListener(actionListener);
			button_nb_6.addActionListener(actionListener);
			button_nb_7.addActionListener(actionListener);
			button_nb_8.addActionListener(actionListener);
			button_nb_9.addActionListener(actionListener);
			button_nb_0.addActionListener(actionListener);
			button_c.addActionListener(actionListener);
			button_set_value.addActionListener(actionListener);
			button_plus_minus.addActionListener(actionListener);

			button_nb_1.setName("button_nb_1");
			button_nb_2.setName("button_nb_2");
			button_nb_3.setName("button_nb_3");
			button_nb_4.setName("button_nb_4");
			button_nb_5.setName("button_nb_5");
			button_nb_6.setName("button_nb_6");
			button_nb_7.setName("button_nb_7");
			button_nb_8.setName("button_nb_8");
			button_nb_9.setName("button_nb_9");
			button_nb_0.setName("button_nb_0");
			button_c.setName("button_c");
			button_set_value.setName("button_set_value");
			button_plus_minus.setName("button_plus_minus");

			label_param = (JLabel) formCreator.getComponent("label_param");

			textField_nb = (JLabel) formCreator.getComponent("textField_nb");
			panel_textField = (JPanel) formCreator.getComponent("panel_textField");
			
			// Loads a background image from the classpath and lays it at cell 0 0 of the text
			// panel behind the number.
			URL imageURL = getClass().getClassLoader()
					.getResource("spm/images/background_label_250x50.jpg");
			ImageIcon icon = new ImageIcon(imageURL);
			JLabel label = new JLabel(icon);

			panel_textField.setOpaque(true);
			panel_textField.add(label, "0 0");

			set_textfield_text();
			set_text();
			check_cursor();
			show_buttons(parameter);
			label_param.setText(Language.__(param));
			// Captures the initial display so a popup closed without saving still returns the
			// value it started with.
			newValue = getText();
			ComponentHelper.translateTipp(label_param, param);
			
		} catch (Exception ex) {
			Logging.getLogger().error("Error: " + ex);
			ex.printStackTrace();
		}
		
		// Blocks the calling thread until a save, back or deactivate handler calls notify on the
		// same monitor.
		synchronized (sync) {
			try {
				Logging.getLogger().debug("wait...");
				sync.wait();
			} catch (InterruptedException e) {
				Logging.getLogger().error("SyncWait failed: "+e.getStackTrace().toString());
			}
		}
	}

	/**
	 * Lazily creates the instance on the first call.
	 */
	public static Popup_int_value getInstance() {
		if (null == instance) {
			instance = new Popup_int_value();
		}
		return instance;
	}

	ActionListener	actionListener	= new ActionListener() {
		public void actionPerformed(ActionEvent evt) {

			String text_nb = textField_nb.getText();
			String source = ((JButton) evt.getSource()).getName();
			// Digit buttons carry their digit as the client property "value", set in the form;
			// other buttons yield null here.
			String text_value = (String) ((JButton) evt.getSource()).getClientProperty("value");

			// C restores the caller's original value and restarts digit entry, except for
			// favourite slots, where it empties the display.
			if (source.equals("button_c")) {
				if (!parameter.equals("fav_buttons")) {
					counter = 0;
					textField_nb.setText(text);
				} else if (parameter.equals("fav_buttons")) {
					textField_nb.setText("");
				}
			}

			// Because plus is set back to true after every action, this toggle depends only on the
			// display: it prefixes "-" unless a minus is already there or the value is "0",
			// otherwise it strips the minus.
			if (source.equals("button_plus_minus")) {
				String zahl = Popup_int_value.this.textField_nb.getText();

				if ((plus) && (!(textField_nb.getText().contains("-"))) && !textField_nb.getText().equals("0")) {
					textField_nb.setText("-" + zahl);
					plus = false;
				} else {
					zahl = zahl.replace("-", "");
					textField_nb.setText(zahl);
					plus = true;
				}

				// Textfeld mit Zahlen
			} else if (source.toLowerCase().equals("button_set_value") || source.toLowerCase().equals("button_c")){
				
			}

			else if (!parameter.equals("fav_buttons") && !parameter.equals("multiprint_copies")) {
				// The first digit replaces the initial value but keeps a leading minus, so "-10"
				// then 5 gives "-5"; later digits append, so 3 then gives "-53".
				if (counter == 0) {
					if (textField_nb.getText().contains("-")) {
						textField_nb.setText("-" + text_value);
					} else {
						textField_nb.setText(text_value);
					}
				} else {
					textField_nb.setText(text_nb + text_value);
				}
				counter++;
			}

			else if (parameter.equals("multiprint_copies")) {
				// Copy counts use the same replace-then-append rule, but the sign is never kept.
				if (counter == 0) {
					textField_nb.setText(text_value);
				} else {
					textField_nb.setText(text_nb + text_value);
				}
				counter++;
			}

			else if (parameter.equals("fav_buttons")) {
				// counter is not incremented for favourite slots, so each press replaces the
				// display and only one digit 1 to 6 is held.
				if (counter == 0) {
					textField_nb.setText(text_value);
				}
			}

			// Save runs after the digit branches, which skip set_value, so the display already
			// holds the final entry.
			if (source.toLowerCase().equals("button_set_value")) {
				String inhalt_textfield = textField_nb.getText();

				try {

					// Stores the copy count only if it differs from the value the popup opened
					// with, then mirrors the stored value onto the caller's label.
					if (("copies".equals(parameter)) && (!text.equals(textField_nb.getText()))) {
						Set_Get_Param.getInstance().setparamvalue("print", "copies", textField_nb.getText());
						textfield_value = (JLabel) form_Creator.getComponent("label_copies_value");
						textfield_value.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies"));
					}

					if (("copies_file".equals(parameter)) && (!text.equals(textField_nb.getText()))) {
						Set_Get_Param.getInstance().setparamvalue("print", "copies_file", textField_nb.getText());
						textfield_value = (JLabel) form_Creator.getComponent("label_copies_value");
						textfield_value.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
					}

					// An empty display after C is saved as slot "0"; the favourites are then
					// refreshed through ScanManager.
					if ("fav_buttons".equals(parameter)) {
						String value = textField_nb.getText();
						if(value.equals(""))
							value= "0";
						Set_Get_Param.getInstance().setFavoriteButtons(text, value);
						Logging.getLogger().debug(value);
						change_param("refresh_fav");
					}

					if ("multiprint_copies".equals(parameter)) {
						System.out.println("\n NEIN NEIN");
					}

					if (("bright".equals(parameter)) || ("contr".equals(parameter))) {
						// map the displayed value (-127..128) to the stored range 0..255
						int helligkeit_var = Integer.valueOf(inhalt_textfield);
						int anzeigewert = helligkeit_var;
						int anzeigewert_gui;
						// Positive inputs are shifted by 127, and anything above 128 is capped at
						// 255 with 128 shown, so 50 gives 177 and 200 gives 255.
						if (helligkeit_var > 0) {
							if (helligkeit_var > 128) {
								anzeigewert_gui = 255;
								anzeigewert = 128;
							} else {
								anzeigewert_gui = helligkeit_var + 127;
							}
						} else {
							anzeigewert_gui = helligkeit_var;
						}

						// Zero and negative inputs are shifted here: 0 gives 127 and -50 gives 77;
						// below -127 gives 0 with -127 shown.
						if (anzeigewert_gui <= 0) {
							if (anzeigewert_gui < -127) {
								anzeigewert_gui = 0;
								anzeigewert = -127;
							} else {
								anzeigewert_gui = helligkeit_var + 127;
							}
						}

						// Final clamp keeps the stored value within 0..255.
						if (anzeigewert_gui < 0) {
							anzeigewert_gui = 0;
						}

						if (anzeigewert_gui > 255) {
							anzeigewert_gui = 255;
						}

						if (parameter.equals("bright")) {
							// Writes only when the stored value minus 127 differs from the
							// original text; the button is fetched either way for the label
							// update.
							if (anzeigewert_gui - 127 != Integer.valueOf(text)) {
							Set_Get_Param.getInstance()
									.setparamvalue("print", "bright", anzeigewert_gui + "");
							}
							jbutton_value = (JButton) form_Creator.getComponent("button_bright");
						}

						if (parameter.equals("contr")) {
							if (anzeigewert_gui - 127 != Integer.valueOf(text)) {
							Set_Get_Param.getInstance().setparamvalue("print", "contr", anzeigewert_gui + "");
							}
							jbutton_value = (JButton) form_Creator.getComponent("button_contr2");
							panel_slider = (JPanel) form_Creator.getComponent("panel_contr_slider");
							jbutton_slider = (JButton) form_Creator.getComponent("slider_contr");

							// Splits the free track width into 256 steps, so a 300 px panel with a
							// 44 px thumb gives 1 px per step and a stored 177 puts the thumb at x
							// = 177.
							float panel_width = panel_slider.getWidth();
							float button_width = jbutton_slider.getWidth();
							float pixel_value = (((panel_width - button_width)) / 256);

							int pixel_value_helligk = (int) (anzeigewert_gui * pixel_value);
							jbutton_slider.setLocation(pixel_value_helligk, 0);
						}
						
						jbutton_value.setText(anzeigewert + "");
						ScanManager.getInstance().refresh_viewer();
						
						
					}

					// Timer values are clamped to 0..240 before storing, restarting the favourite
					// timer and updating the caller's button.
					if (parameter.equals("timer_default")) {
						jbutton_value = (JButton) form_Creator.getComponent("button_timer_default");

						int timer_default = Integer.valueOf(inhalt_textfield);

						// A non-numeric display makes Integer.valueOf throw; the catch below logs
						// it, and the popup still closes and notifies.
						if (timer_default < 0) {
							inhalt_textfield = "0";
						} else if (timer_default > 240) {
							inhalt_textfield = "240";
						}
						Set_Get_Param.getInstance().setTimerDefault(inhalt_textfield);
						spm.functions.FavTimer.getInstance().newTime(Integer.valueOf(inhalt_textfield));
						jbutton_value.setText(inhalt_textfield);
					}
				} catch (Exception ex) {
					Logging.getLogger().error("Error: " + ex);
					ex.printStackTrace();
				}
				// Runs whether or not storing failed, so the waiting caller is always released
				// after save.
				popup.setVisible(false);
				counter = 0;
				synchronized (sync) {
					// Result fields are set inside the monitor before notify so the woken caller
					// sees them.
					newValue = getText();
					inputApplied = true;
					Logging.getLogger().debug("NOTIFY POPUP OBJECT: "
							+ "answer was yes");
					sync.notify();
				}
				
			}
				// Resets the sign flag after every button press, whichever branch ran.
				plus = true;
		}
	};
	/**
	 * Chooses the starting display for the parameter; for margins, edges, brightness and contrast
	 * it also shows the sign button.
	 */
	private void set_textfield_text() {
		if (parameter.equals("copies")) {
			textField_nb.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies"));
		} else if (parameter.equals("copies_file")) {
			textField_nb.setText(Set_Get_Param.getInstance().getparamvalue("print", "copies_file"));
		} else if (parameter.equals("fav_buttons")) {
			// Shows the number of the slot, 1 to 6, whose favourite equals the caller's text; if
			// none matches, the display keeps its form default.
			for (int i = 1; i <= 6; i++) {
				if (Set_Get_Param.getInstance().getFavoriteButtons(i + "").equals(text)) {
					textField_nb.setText(i + "");
					return;
				}
			}
		} else if (parameter.startsWith("margin") || parameter.equals("leading_edge") || parameter.equals("left_edge") || parameter.equals("right_edge") || parameter.equals("trailing_edge")) {
			textField_nb.setText(text);
			button_plus_minus.setVisible(true);
		}
		else if (parameter.equals("bright") || (parameter.equals("contr"))) {
			textField_nb.setText(text);
			button_plus_minus.setVisible(true);
		}
		
		
		else if (parameter.equals("timer_default")) {
			textField_nb.setText(text);
		}
		
		else
			textField_nb.setText(text);
	}

	/**
	 * Favourite slots are numbered 1 to 6, so digits 7, 8, 9 and 0 are hidden.
	 */
	private void show_buttons(String par) {

		if (par.equals("fav_buttons")) {
			button_nb_7.setVisible(false);
			button_nb_8.setVisible(false);
			button_nb_9.setVisible(false);
			button_nb_0.setVisible(false);
		}
	}

	private void change_param(String param) {
		if (param.equals("refresh_fav")) {
			ScanManager.getInstance().change_param(param);
		}
	}

	/**
	 * Back hides the dialog and releases the waiter with inputApplied false, leaving newValue at
	 * its initial text.
	 */
	private void button_backActionPerformed(ActionEvent evt) {
		popup.setVisible(false);
		counter = 0;
		
		synchronized (sync) {
			inputApplied = false;
			Logging.getLogger().debug("NOTIFY POPUP OBJECT: "
					+ "button back pressed");
			sync.notify();
		}	
	}

	/**
	 * Leaving the window also hides it and releases the waiter, without touching inputApplied or
	 * newValue.
	 */
	private void window1WindowDeactivated(WindowEvent evt) {
		popup.setVisible(false);
		synchronized (sync) {
			Logging.getLogger().debug("NOTIFY POPUP OBJECT: "
					+ "window deactivated");
			sync.notify();
		}
	}

	public void set_cm(ScanManager scanmanager) {

	}

	private void check_cursor() {

		Cursor cursor = Set_Get_Param.getInstance().getCursor();
		// Uses the configured cursor unless it is the default type or the software mode is
		// "desktop"; in those cases it sets a plain default cursor.
		if (cursor.getType() != Cursor.DEFAULT_CURSOR && !ScanManager.software.equals("desktop"))
			popup.setCursor(cursor);
		else {
			cursor = new Cursor(Cursor.DEFAULT_CURSOR);
			popup.setCursor(cursor);
		}
	}

	private void set_text() {
		button_set_value.setText(Language.__("Save"));
		button_back.setText(Language.__("Close"));
		ComponentHelper.translateTipp(button_set_value, "Save");
		ComponentHelper.translateTipp(button_back, "Close");

	}
	
	/**
	 * Reads the live display, unlike getValue, which returns the value captured at open or on
	 * save.
	 */
	private String getText(){
		return textField_nb.getText();
		
	}
	
	public String getValue(){
		return newValue;
	}
	
	/**
	 * was input applied or not?
	 */
	public boolean getInputApplied() {
		return inputApplied;
	}

}
