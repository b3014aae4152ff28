/*
 * Shows a dialog that previews the file selected in a JList and lets the user step through files
 * and through the pages of a multipage file. show_popup records the list and its selected index,
 * then calls show_preview, which starts a worker thread. The worker fetches image info and a
 * scaled preview from Set_Get_Param and draws them into the shared JPreviewPanel with a status
 * line. The navigation handlers change index or multipage_index, tell Set_Get_Param which page is
 * active, and route through nextPreview, which queues show_preview on the Swing event thread. The
 * "desktop" variant edits the page number in a text field, while other variants use a page button
 * that opens a number popup.
 */
package spm.popup;

import static rowe.common_components.language.Language.__;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_loadings;
import rowe.common_components.interfaces.params.NotifyActiveStatus;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;

import spm.ScanManager;
import spm.components.JPreviewPanel;
import spm.panels.Panel_print_filelist_job;

/**
 * Helper: Popup window to preview a selected file in the "File list" mode
 * 
 */
public class Popup_filelist_viewer implements NotifyActiveStatus {

	/**
	 * Created on first use by getInstance and then shared by every caller.
	 */
	private static Popup_filelist_viewer instance = null;

	public Popup_filelist_viewer() {
		try {
			// The form path depends on ScanManager.getSoftware(), so each software variant loads
			// its own layout. setTarget lets the form's event bindings call the private
			// *ActionPerformed handlers below.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_filelist_viewer.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();

			button_prev = (JButton) formCreator.getComponent("button_prev");
			button_next = (JButton) formCreator.getComponent("button_next");
			button_up = (JButton) formCreator.getComponent("button_up");
			button_down = (JButton) formCreator.getComponent("button_down");

			panel_viewer = (JPanel) formCreator.getComponent("panel_viewer");
			label_page = (JLabel) formCreator.getComponent("label_page");
			label_filename = (JLabel) formCreator.getComponent("label_filename");
			label_statusbar = (JLabel) formCreator.getComponent("label_statusbar");

			// Stays hidden until setStatusbarText fills it in for the first preview.
			label_statusbar.setVisible(false);

			panel_pages = (JPanel) formCreator.getComponent("panel_pages");

			panel_multipage = (JPanel) formCreator.getComponent("panel_multipage");
			// Shown by setStatusbarText only when the file reports more than one page.
			panel_multipage.setVisible(false);
			label_pages = (JLabel) formCreator.getComponent("label_pages");

			// The preview panel is a singleton, and show_preview reaches this same instance
			// through getInstance.
			mini_viewer = JPreviewPanel.getInstance();
			panel_viewer.add(mini_viewer, "0 0");

			check_cursor();

			ClassLoader classLoader = getClass().getClassLoader();
			// The desktop variant gets background images for both page panels and an editable page
			// field driven by input_keyListener. Other variants get a page button that starts at
			// "1".
			if (ScanManager.software.equals("desktop")) {
				URL imgURL = classLoader.getResource("spm/images/background_textfield_60x30.jpg");
				ImageIcon icon = new ImageIcon(imgURL);
				JLabel label_background = new JLabel(icon);

				panel_page = (JPanel) formCreator.getComponent("panel_page");
				panel_page.setOpaque(true);
				panel_page.add(label_background, "0 0");

				imgURL = classLoader.getResource("spm/images/background_textfield_60x30_black.jpg");
				icon = new ImageIcon(imgURL);
				JLabel label_background_black = new JLabel(icon);

				panel_pages.setOpaque(true);
				panel_pages.add(label_background_black, "0 0");

				textField_page = (JTextField) formCreator.getComponent("textField_page");
				textField_page.addKeyListener(input_keyListener);

				RegisterParamsNew.getInstance().registerTextFields(textField_page);
			} else {
				URL imgURL = classLoader.getResource("spm/images/background_textfield_65x50_black.jpg");
				ImageIcon icon = new ImageIcon(imgURL);
				JLabel label_background_black = new JLabel(icon);

				panel_pages.setOpaque(true);
				panel_pages.add(label_background_black, "0 0");

				button_page = (JButton) formCreator.getComponent("button_page");
				button_page.setText("1");

				RegisterParamsNew.getInstance().registerButtons(button_page);
			}

			// == translation
			formCreator.getButton("button_back").setText(__("Close"));

			// == register
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);

			RegisterParamsNew.getInstance().registerButtons(button_prev);
			RegisterParamsNew.getInstance().registerButtons(button_next);
			RegisterParamsNew.getInstance().registerButtons(button_up);
			RegisterParamsNew.getInstance().registerButtons(button_down);

			RegisterParamsNew.getInstance().registerNotifyActive(this);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	private JDialog popup;
	private FormCreator formCreator = null;

	private JPanel panel_viewer;
	private JLabel label_statusbar;

	private JList fileList;
	private JLabel label_pages;
	private JPanel panel_multipage;
	private int index;
	private JButton button_prev;
	private JButton button_next;
	private JButton button_up;
	private JButton button_down;
	private JButton button_page;

	private JLabel label_page;
	private JLabel label_filename;
	private JTextField textField_page;
	private JPanel panel_page;
	private JPanel panel_pages;
	private JPreviewPanel mini_viewer;

	/**
	 * Pixel size requested from getPreview for every preview image.
	 */
	private static int panel_viewer_WIDTH = 610;
	private static int panel_viewer_HEIGHT = 550;

	private Image image;
	/**
	 * Result of getImageGetInfo for the current file. The keys read here are error, pages,
	 * width_raw, height_raw, x_res, colormode and fileformat.
	 */
	private HashMap info;
	/**
	 * 1-based page of a multipage file. It is reset to 1 whenever a new file is shown.
	 */
	private int multipage_index = 1;

	/**
	 * Workers render one at a time under preview_lock, and each request takes the next generation
	 * number. A worker whose number is no longer the latest returns without drawing. For example,
	 * after three quick requests numbered 1, 2 and 3, worker 2 takes the lock, sees 3 and quits,
	 * so only 3 draws, along with 1 if it had already started.
	 */
	private final Object preview_lock = new Object();
	private volatile int preview_generation = 0;

	KeyListener input_keyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			textField_page.setForeground(ScanManager.textField_input);

			// Key code 10 is Enter. Any other key only tints the field as input.
			if (e.getKeyCode() == 10) {
				try {
					// Text that is not a number throws here. The exception is swallowed and the
					// colour is still reset below.
					int value = Integer.valueOf(textField_page.getText());

					// The typed text is stored as the field's current_value client property before
					// the field is registered again.
					textField_page.putClientProperty("current_value", textField_page.getText());
					RegisterParamsNew.getInstance().removeRegisteredTextFields(textField_page);
					RegisterParamsNew.getInstance().registerTextFields(textField_page);
					RegisterParamsNew.getInstance().setButtons(false);

					// Locations 1 and 4 are the standard and numpad keys, so either Enter key
					// counts. The page is accepted only if it lies between 1 and the page count.
					if ((e.getKeyLocation() == 1 || e.getKeyLocation() == 4) && (value > 0) && (value <= (Integer) info.get("pages"))) {
						multipage_index = Integer.valueOf(textField_page.getText());
						Set_Get_Param.getInstance().setActivePage(multipage_index);
						// In page mode nextPreview ignores the step and leaves index alone, so
						// only the page reloads.
						nextPreview(1, true);
					}
				} catch (Exception exception) {
				}

				textField_page.setForeground(Color.black);
			}

		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

	};

	FocusListener focus_keyListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent fe) {
			textField_page.setForeground(ScanManager.textField_input);
		}

		@Override
		public void focusLost(FocusEvent fe) {
			textField_page.setForeground(Color.black);
		}
	};

	/**
	 * Show the preview popup for the selected entry of the given file list
	 * 
	 */
	public void show_popup(JList name) {

		this.fileList = name;
		this.index = fileList.getSelectedIndex();

		// These panels are hidden until the worker has new data, which avoids showing the previous
		// file's page controls.
		panel_multipage.setVisible(false);
		label_statusbar.setVisible(false);
		panel_viewer.setVisible(false);

		multipage_index = 1;
		popup.setVisible(true);

		show_preview(false);
	}

	/** Singleton */
	public static Popup_filelist_viewer getInstance() {
		if (instance == null)
			instance = new Popup_filelist_viewer();

		return instance;
	}

	private void show_preview(final boolean multipage) {
		// Taking the number before the thread starts marks this request as the newest one.
		final int generation = ++preview_generation;
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (preview_lock) {
				if (generation != preview_generation)
					return;
				try {

					// The old image is cleared first, so a failed load does not leave the previous
					// file on screen.
					JPreviewPanel.getInstance().removeImage();
					panel_viewer.setVisible(true);
					label_statusbar.setVisible(false);

					// The file counter changes only when the file changes. For example, index 2 in
					// a list of 5 shows "3 / 5".
					if (!multipage) {
						label_page.setText((index + 1) + " / " + fileList.getModel().getSize());
						panel_multipage.setVisible(false);
					}

					if (ScanManager.software.equals("desktop")) {
						textField_page.setText("" + multipage_index);
						textField_page.putClientProperty("current_value", textField_page.getText());
						RegisterParamsNew.getInstance().removeRegisteredTextFields(textField_page);
						RegisterParamsNew.getInstance().registerTextFields(textField_page);
					} else
						button_page.setText("" + multipage_index);

					String[] parse;
					String path;
					// The list entry's text is split on backslashes and the last part is kept.
					// Cutting before the last "[" then drops the space and bracketed suffix, so
					// "scans\a.tif [2]" becomes "a.tif". With no "[" the substring end is -2,
					// which throws, and the exception keeps the whole name.
					parse = ("" + fileList.getSelectedValue()).split("\\\\");
					path = parse[parse.length - 1];

					try {
						path = path.substring(0, path.lastIndexOf("[") - 1);
					} catch (Exception exc) {
					}

					label_filename.setText(__("Filename") + ": " + path);

					info = Set_Get_Param.getInstance().getImageGetInfo();

					// An empty error string means the file could be read.
					if (info.get("error").equals("")) {
						image = Set_Get_Param.getInstance().getPreview(panel_viewer_WIDTH, panel_viewer_HEIGHT);

						JPreviewPanel.getInstance().setImage(image, multipage_index);
						setStatusbarText(image, false);

						// Page changes disable the buttons before they call here, so they are
						// enabled again once the page has been drawn.
						if (multipage) {
							RegisterParamsNew.getInstance().setButtons(true);
							popup.requestFocus();
						}
					} else {
						// Error existent
						image = ImageIO.read(getClass().getResource("/spm/images/icon_error.jpg"));
						JPreviewPanel.getInstance().setImage(image, multipage_index);
						setStatusbarText(image, true);
					}

					// This clears the loading indicator that was set just before the thread
					// started.
					JPreviewPanel.getInstance().setActionIcon(false, "LOADING");
				} catch (Exception e) {
					Logging.getLogger().error("Error: " + e);
					e.printStackTrace();
				}
				}
			}
		};

		// The indicator is set on the calling thread, so it shows while the worker waits for the
		// lock.
		JPreviewPanel.getInstance().setActionIcon(true, "LOADING");
		thread.start();
	}

	private void button_backActionPerformed(ActionEvent event) {
		popup.setVisible(false);
		// The buttons are enabled again in case a page change had left them disabled.
		RegisterParamsNew.getInstance().setButtons(true);
	}

	private void window1WindowDeactivated(WindowEvent event) {
	}

	private void button_prevActionPerformed(ActionEvent e) {
		// At the first file nothing happens. Otherwise the page resets to 1 before the previous
		// file loads.
		if (index > 0) {
			multipage_index = 1;
			nextPreview(-1, false);
		}
	}

	private void button_nextActionPerformed(ActionEvent e) {
		// At the last file nothing happens.
		if (index < (fileList.getModel().getSize() - 1)) {
			multipage_index = 1;
			nextPreview(1, false);
		}
	}

	private void button_downActionPerformed(ActionEvent e) {
		// "Down" moves to the next page, up to the page count from the last loaded info. The
		// buttons are disabled before the worker starts and are enabled again by show_preview.
		if (multipage_index < (Integer) info.get("pages")) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					multipage_index++;
					Set_Get_Param.getInstance().setActivePage(multipage_index);
					nextPreview(1, true);
				}
			};

			RegisterParamsNew.getInstance().setButtons(false);
			thread.start();
		}
	}

	private void button_upActionPerformed(ActionEvent e) {
		// "Up" moves to the previous page and stops at page 1.
		if (multipage_index > 1) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					multipage_index--;
					Set_Get_Param.getInstance().setActivePage(multipage_index);
					nextPreview(1, true);
				}
			};

			RegisterParamsNew.getInstance().setButtons(false);
			thread.start();
		}
	}

	private void button_pageActionPerformed(ActionEvent e) {
		// The number popup runs on its own thread, and its value is read after show_popup returns.
		// A non-numeric value throws and ends the thread, and a value outside 1 to the page count
		// is ignored.
		new Thread(new Runnable() {
			public void run() {
				Popup_int_value.getInstance().show_popup(formCreator, "multipage_page", button_page.getText());
				int value = Integer.valueOf(Popup_int_value.getInstance().getValue());

				if (value > 0 && value <= (Integer) info.get("pages")) {
					multipage_index = value;
					button_page.setText("" + value);

					Set_Get_Param.getInstance().setActivePage(multipage_index);
					nextPreview(1, true);
				}
			}
		}, "PoputpIntValue").start();

	}

	/**
	 * In file mode this moves index by add, selects that row in the list and tells
	 * Panel_print_filelist_job a file is active. In page mode only the preview reloads.
	 * show_preview is queued with invokeLater, so it runs on the event thread.
	 */
	private void nextPreview(int add, final boolean multipage) {
		if (!multipage) {
			index = index + add;
			fileList.setSelectedIndex(index);

			Panel_print_filelist_job.getInstance().setFileActive();
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				show_preview(multipage);
			}
		});
	}

	private void check_cursor() {
		Cursor cursor = Set_Get_Param.getInstance().getCursor();
		// Non-desktop variants take the configured cursor unless it is the default one, and the
		// desktop variant always uses the default cursor.
		if (cursor.getType() != Cursor.DEFAULT_CURSOR && ScanManager.software.equals("desktop") == false)
			popup.setCursor(cursor);
		else
			popup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void setStatusbarText(Image image, boolean error) {
		if (!error) {
			int width_inch = (Integer) info.get("width_raw");
			int height_inch = (Integer) info.get("height_raw");
			int dpi = (Integer) info.get("x_res");
			// Raw pixels divided by dpi gives inches, and multiplying by 25.4 gives millimetres,
			// truncated. For example, 2480 px at 300 dpi is 8.267 in, which is 209.97 mm and shows
			// as 209. The x resolution is used for both axes, and the *_inch variables end up
			// holding millimetres.
			width_inch = (int) ((((double) width_inch) / ((double) dpi)) * 2.54 * 10);
			height_inch = (int) ((((double) height_inch) / ((double) dpi)) * 2.54 * 10);

			// The panel is only ever shown here. Hiding it is left to show_preview when the file
			// changes.
			if ((Integer) info.get("pages") > 1)
				panel_multipage.setVisible(true);

			label_pages.setText("" + info.get("pages"));

			label_statusbar.setText(__("dimensions") + ": " + width_inch + " x " + height_inch + " mm" + "   |   " + __("Colormode") + ": " + __("" + info.get("colormode")) + "   |   " + __("file_format") + ": "
					+ __("" + info.get("fileformat")) + "   |   " + __("dpi") + ": " + info.get("x_res") + " dpi");

			// == translate mouse over
			ComponentHelper.translateTipp(label_statusbar, "dimensions");
			ComponentHelper.translateTipp(label_statusbar, "Colormode");
			ComponentHelper.translateTipp(label_statusbar, info.get("colormode").toString());
			ComponentHelper.translateTipp(label_statusbar, "file_format");
			ComponentHelper.translateTipp(label_statusbar, info.get("fileformat").toString());
			ComponentHelper.translateTipp(label_statusbar, "dpi");
		} else {
			// On error the message replaces all the image details.
			label_statusbar.setText(__("error_preview"));
			ComponentHelper.translateTipp(label_statusbar, "error_preview");
		}

		label_statusbar.setVisible(true);
	}

	public void setNotifiedActiveStatus(boolean active) {
		// The loading popup is closed on every notification while this dialog is visible, whatever
		// the value of active.
		if (popup.isVisible()) {
			// close Popup_loadings
			Popup_loadings.getInstance().close_popup();
		}
	}

	public boolean isPopupVisible() {
		return popup.isVisible();
	}
}
