/*
 * Drives the scanner application's main window. main turns command-line flags into static
 * settings, opens the image-interface session and builds the one ScanManager, whose constructor
 * loads the form, wires the panels and picks a starting mode. Two strings track state: mode for
 * the view shown and main_mode for the last copy, scan or print mode. The mode methods switch
 * panels, button icons and "function" client properties together, and softwareLicense gates
 * features while refreshing scannerType on each call. Blocking popups run on helper threads that
 * post GUI work back through SwingUtilities.invokeLater, mostly between setButtons(false) and
 * updateAll.
 */
package spm;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.components.RoweEnums;
import rowe.common_components.gui.frames.RoweFrame;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.NotifyActiveStatus;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.components.JMiniViewerPanel;
import spm.components.TripleSlider;
import spm.functions.Batchscan;
import spm.functions.FavTimer;
import spm.gui.Viewer;
import spm.panels.Panel_control;
import spm.panels.Panel_design_extended;
import spm.panels.Panel_edit_favorites;
import spm.panels.Panel_edit_multiprint;
import spm.panels.Panel_expertmode;
import spm.panels.Panel_folder;
import spm.panels.Panel_info;
import spm.panels.Panel_joblist;
import spm.panels.Panel_print;
import spm.panels.Panel_rowe_extended;
import spm.panels.Panel_save_local;
import spm.panels.Panel_scaling;
import spm.panels.Panel_scan;
import spm.panels.Panel_settings;
import spm.panels.Panel_toolbar_edit;
import spm.panels.Panel_toolbar_joblist;
import spm.panels.Panel_toolbar_print;
import spm.panels.Panel_toolbar_viewer;
import spm.popup.Popup_accounting;
import spm.popup.Popup_favorites;
import spm.popup.Popup_filelist_viewer;
import spm.popup.Popup_password;
import spm.popup.Popup_pdf_settings;
import spm.popup.Popup_settings;
import spm.popup.Popup_start;
import spm.scaninterface.AppConInterface;

/**
 * The window actually shown is mainframe, built from the form file, not this object itself, so
 * size, state, title, cursor and enabled state all go through that field. The class also registers
 * itself for active-status notices (the viewer is enabled to match) and for keyboard callbacks
 * (the settings password).
 */
public class ScanManager extends RoweFrame implements NotifyActiveStatus, Callback {

	/**
	 * Created lazily by getInstance; main and the retry thread read it directly right after
	 * getInstance so the viewer gets the frame as its parent.
	 */
	private static ScanManager instance = null;
	private static final long serialVersionUID = 1L;
	/**
	 * Null until the form loads in the constructor; every later method that sizes, iconifies,
	 * titles or enables the window relies on it.
	 */
	private JFrame mainframe;
	
	/**
	 * Holds the components of the loaded form by name, so each getComponent, getPanel and
	 * getRadioButton lookup in this class depends on that name existing in the form file.
	 */
	private FormCreator formCreator;

	private JButton button_copy_mode;
	private JButton button_scan_mode;
	private JButton button_print_mode;
	private JButton button_favorites;
	private JButton button_jobinfo;

	private JPanel panel_center;
	private JPanel panel_center_right;

	private JButton button_help;
	private JButton button_settings;
	private JPanel panel_mini_viewer;

	private JScrollPane scrollPane1;

	/**
	 * Only ever written by activate_action_buttons, which stores its argument; the mode methods
	 * pass this field back in, so it keeps "no_scan" unless another caller sets it.
	 */
	private String scan_mode = "no_scan";

	private Panel_control panel_control;

	private JPanel panel_toolbar;
	private JPanel panel_toolbar_edit;
	private JPanel panel1;

	/**
	 * View currently shown. Values set here are "", "load", "copy", "scan", "print", "joblist" and
	 * "usb". Each mode method does its work only when mode differs from its own target, and "load"
	 * or "joblist" send it through checkPrinterType instead of set_printer; setting "load" or
	 * "usb" beforehand forces a full switch.
	 */
	private String mode = "";
	/**
	 * Last working mode, "copy", "scan" or "print". Opening the job list leaves it unchanged, so
	 * the code can tell which mode the list was opened from, for example when leaving the list
	 * after print mode calls updateFromPrintMasterProChange.
	 */
	private String main_mode = "";

	/**
	 * Set by setLoadedFavorite; getLoadedFavorite answers from the session favorite in
	 * Set_Get_Param rather than from this field.
	 */
	private String loaded_favorite = "";

	/**
	 * Cached result of check_printer: true when at least one of the two physical printer types
	 * that check_printer asks PrinterType about is available. The copy and print paths refresh it
	 * once more before refusing.
	 */
	private boolean printer_exists = true;
	/**
	 * set_printer saves the printer parameter here when leaving copy or print, and there when
	 * leaving any other mode. Only copy_old_printer is read back: a printing mode reuses it when
	 * its type is still a physical printer.
	 */
	private String copy_old_printer = "";
	private String scan_old_printer = "";

	/**
	 * Screen point of the last press on the favorites button, recorded only for the desktop layout
	 * and used as the favorites popup position; it stays null on other layouts.
	 */
	private Point p_favorites = null;
	
	

	/**
	 * Filled from the image interface after initAccSession when still empty; no flag sets it, so a
	 * normal start always initialises the accounting session.
	 */
	public static String session_id_acc = "";

	/**
	 * Layout variant chosen by -software. getSoftware knows "desktop" and "tablet"; any other
	 * value gets the touch settings. A short argument list that makes parsing throw switches it to
	 * "desktop".
	 */
	public static String software = "touch";
	public static String session_id = "";

	/**
	 * Each print-mode start copies printMasterSessionIDSaved (from -printMasterSessionID) into
	 * this, and replaces it with the current session ID if the user agrees to save the active set.
	 */
	public static String printMasterSessionID = "";
	public static String printMasterSessionIDSaved = "";
	public static boolean startPrintMaster = false;

	public static String host_ip = "127.0.0.1";
	/**
	 * These three font sizes and the two length limits below are filled by getSoftware per layout;
	 * the desktop layout gives smaller values, for example "3" and 14 against "4" and 16.
	 */
	public static String button_font_size = "";
	public static String button_font_size2 = "";
	public static String button_font_size3 = "";
	public static int str_max_length = 0;
	public static int str_max_length2 = 0;
	public static Color textField_input;
	public static String activeMeasurementUnit = "mm";
	public static boolean demoMode = false;

	/**
	 * Set by -session_id. While true, copy, print mode and the job list are refused, the favorites
	 * button offers to save a twain favorite, and exitScanManager sends an exit message for the
	 * twain session.
	 */
	public static boolean twainMode = false;


	/**
	 * Only the -close_after_scan flag sets this.
	 */
	public static boolean close_after_scan = false;

	/**
	 * True until the first mode switch completes. While true, set_printer runs updateAll at once
	 * on the calling thread instead of queueing it on the event thread.
	 */
	public static boolean first_start = true;

	private static Viewer viewer;

	private JMiniViewerPanel mini_viewer;

	/**
	 * Created when the class loads so main can show it before connecting; the constructor closes
	 * it once the frame is built.
	 */
	static Popup_start popup_start = new Popup_start();

	/**
	 * Set when startup throws. main then skips building the frame, and the retry thread loops
	 * until it clears this flag after a successful connect.
	 */
	private static boolean start_error = false;

	/**
	 * Frame size stored when the window loses activation; the resize handler compares against it
	 * so an unchanged size causes no relayout.
	 */
	private Dimension mainframe_dimension = new Dimension();
	
	/**
	 * Set by a press on the print button that comes too soon after the previous one;
	 * startPrintMaster returns at once while it is true, until a later, slower press clears it.
	 */
	private boolean pm_double_clicked = false;
	/**
	 * Minimum gap in milliseconds between two presses on the print button for the second one to
	 * start print mode.
	 */
	final int maxDoubleTime = 1000;
	/**
	 * Time of the last press on the print button, first set when the class loads; it is updated on
	 * every press, including ignored ones.
	 */
	static long oldctm = System.currentTimeMillis();
	
	/**
	 * Set by -desktopManager. It picks the AppConInterface variant built with me_sessionId, and
	 * setDesktopManagerSession hides the frame and reports back.
	 */
	public static boolean isDesktopManager = false;

	private static final org.apache.log4j.Level DEFAULT_LOGLEVEL = org.apache.log4j.Level.DEBUG;

	/**
	 * With -standalonePM and -startPrintMaster, copy and scan buttons get the "print_mode_out"
	 * client property before print mode starts.
	 */
	private static boolean standalonePM = false;
	
	/**
	 * Value after -sessionid, which is a different flag from -session_id; used to open
	 * AppConInterface and to name the desktop manager callback channel.
	 */
	private static String me_sessionId;
	/**
	 * Parsed from -font_size and passed to ComponentHelper; an unparsable value leaves the default
	 * in place.
	 */
	private static int font_size;
	private static boolean set_font_size = false;
	
	/**
	 * Starting point of the scanmanager.
	 * <p>
	 * Some parameters take an argument. The available parameters
	 * and arguments are described below. Here is an example of a valid
	 * start (no twain):
	 * <p>
	 * java spm/ScanManager -ip 127.0.0.1 -software touch -desktopManager
	 * <p>
	 * <b>Available parameters</b>
	 * <ul>
	 * <li>-ip ip-adress </li>
	 * <li>-session_id SESSION-ID </li>
	 * <li>-software xxxx (default: touch)</li>
	 * <li>-startPrintMaster </li>
	 * <li>-xtra_layout</li>
	 * <li>-close_after_scan </li>
	 * <li>-desktopManager</li>
	 * <li>-loglevel (debug, info, warn, error or off)</li></ul>
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {

		// Starts at DEBUG and only changes when a -loglevel value is recognised, so an unknown
		// word keeps the last valid level.
		org.apache.log4j.Level logLevel = DEFAULT_LOGLEVEL;
		Logging.getInstance().setFileName("scanmanager.log");

		// Any exception in parsing, look-and-feel setup or connecting falls through to the outer
		// catch, which marks start_error and starts the retry thread instead of building the
		// frame.
		try {
			try {
				for (int i = 0; i < args.length; ++i) {
					if (args[i].equals("-ip") && i + 1 < args.length) {
						host_ip = args[i + 1];
					}
					if (args[i].equals("-software") && i + 1 < args.length) {
						software = args[i + 1];
					}

					// Besides storing the session, this flag turns on twain mode.
					if (args[i].equals("-session_id") && i + 1 < args.length) {
						session_id = args[i + 1];
						twainMode = true;
					}

					if (args[i].equals("-close_after_scan")) {
						close_after_scan = true;
					}
					
					if (args[i].equals("-startPrintMaster")) {
						startPrintMaster = true;
					}
					
					if (args[i].equals("-standalonePM")) {
						standalonePM = true;
					}
					
					if (args[i].equals("-printMasterSessionID") && i + 1 < args.length) {
						printMasterSessionIDSaved = args[i + 1];
					}
					if (args[i].equals("-desktopManager") ) {
						isDesktopManager = true;
					}
					if (args[i].equals("-sessionid") && i + 1 < args.length) {
						me_sessionId = args[i + 1];
					}
					
					// A value that is not an integer is only logged; ComponentHelper keeps its
					// current font size.
					if (args[i].equals("-font_size") && i + 1 < args.length) {
						try {
							font_size = Integer.parseInt(args[i + 1]);
							ComponentHelper.setFontSizeInt(font_size);
						}catch(Exception e) {
							Logging.getLogger().debug("unknown font_size: " + args[i+1]);
						}
					}

					// The prefix goes into the form path the constructor loads: touch gives
					// "spm/xtra_scan_manager.jfd". getSoftware clears xtra for the desktop layout
					// before the prefix is read, so desktop always loads
					// "spm/layout_desktop/scan_manager.jfd", while RegisterParamsNew.xtra_layout
					// stays true.
					if (args[i].equals("-xtra_layout")) {
						xtra = "xtra_";
						RegisterParamsNew.xtra_layout = true;
					}
					
					// The value is read without a bounds check; when -loglevel is the last
					// argument the resulting ArrayIndexOutOfBoundsException reaches the inner
					// catch below.
					if(args[i].equals("-loglevel")) {
						String levelString = args[i+1];
						// Matching is case-insensitive, and "warning" is accepted as well as
						// "warn".
						if(levelString.toLowerCase().equals("debug")) {
							logLevel = org.apache.log4j.Level.DEBUG;
						}
						else if(levelString.toLowerCase().equals("info") ) {
							logLevel = org.apache.log4j.Level.INFO;
						}
						else if(levelString.toLowerCase().equals("error")) {
							logLevel = org.apache.log4j.Level.ERROR;
						}
						else if(levelString.toLowerCase().equals("warn") || levelString.toLowerCase().equals("warning")) {
							logLevel = org.apache.log4j.Level.WARN;
						}
						else if(levelString.toLowerCase().equals("off")) {
							logLevel = org.apache.log4j.Level.OFF;
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
				software = "desktop";
				session_id = "";
			}

			// The level takes effect only here, so the font-size message above is judged against
			// the logger's earlier level.
			Logging.getLogger().setLevel(logLevel);
			System.out.println("Set loglevel: "+logLevel);
			Logging.getLogger().debug("Start ScanManager");
			Logging.getLogger().info("OS Name:" + System.getProperty("os.name"));
			Logging.getLogger().info("OS Version:" + System.getProperty("os.version"));
			Logging.getLogger().info("OS Arch.:" + System.getProperty("os.arch"));

			// Show the Start-Popup
			popup_start.show_popup();

			Logging.getLogger().debug("Host-IP: " + host_ip);
			// Set before the frame's form is created, so the main window's components use this
			// look and feel.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			Logging.getLogger().debug("Start session...");
			// Without a session ID the interface is opened with the host alone; with one, the ID
			// from -session_id is passed along as well.
			if (session_id.equals("")) {
				ImageInterface.get(host_ip);
			} else {
				ImageInterface.get(host_ip, session_id);
				Logging.getLogger().debug("Session-ID: " + session_id);
			}

			// Runs on each normal start because no flag fills session_id_acc beforehand.
			if (session_id_acc.equals("")) {
				ImageInterface.get().initAccSession();
				session_id_acc = ImageInterface.get().getSessionIDacc();
			}

			// A failure here is only logged; activeMeasurementUnit keeps "mm" and the interface
			// keeps whatever unit factor it had.
			try {
				activeMeasurementUnit = (String) Set_Get_Param.getInstance().getActiveUnit().get("name");
				ImageInterface.get().setUnitToMmFactor((Double) Set_Get_Param.getInstance().getActiveUnit().get("factor"));
			} catch (Exception e) {
				Logging.getLogger().error("EXCPT: " + e.getMessage());
				e.printStackTrace();
			}

			// Set translate modus
			ComponentHelper.translate_modus = Set_Get_Param.getInstance().translateModus();
			System.out.println("TRANSLATE MODUS: " + ComponentHelper.translate_modus);

			JKeyboard.isUs = Set_Get_Param.getInstance().useROWEKeyboards();

			// A missing or unreadable language setting falls back to English.
			try {
				HashMap language = Set_Get_Param.getInstance().getLanguage();
				Locale.setDefault(new Locale((String) language.get("value")));
			} catch (Exception e) {
				Logging.getLogger().debug(
						"Error index 1.1 in ScanManager.java : Cannot set language");
				Locale.setDefault(new Locale("en"));
			}
		} catch (Exception e) {

			// From here on the main thread does not build the frame; everything depends on the
			// retry thread below.
			Logging.getLogger().debug("Error index 1 in ScanManager.java: " + e);
			start_error = true;

			// Retry connecting to the scan interface, give up after 20 attempts
			new Thread() {
				public void run() {

					// Counts passes of the loop. Each pass sleeps 2000 ms first, and connects are
					// tried while the counter is below 20: passes 1 to 19, about 38 seconds. Pass
					// 20 shows the error popup and exits.
					int sec_counter = 0;

					while (start_error) {
						try {
							sec_counter += 1;
							sleep(2000);
							if (sec_counter < 20) {
								try {
									// A connect that does not throw ends the retries; an
									// ImageInterfaceException or IOException is swallowed and the
									// loop tries again.
									ImageInterface.get(host_ip);
									start_error = false;
									
									if (!start_error) {

										try {
											HashMap language = Set_Get_Param.getInstance().getLanguage();
											Locale.setDefault(new Locale((String) language.get("value")));
										} catch (Exception e) {
											Logging.getLogger().debug(
													"Error index 1.1 in ScanManager.java : Cannot set language");
											Locale.setDefault(new Locale("en"));
										}

										// The frame is built on this helper thread, and isCreated
										// is not set on this path, so setHistogramVisible skips
										// its viewer calls here too.
										ScanManager.getInstance();
										viewer.setParentFrame(ScanManager.instance);
								
										// Stops the thread right after the frame is created; the
										// while condition would end the loop as well since
										// start_error is now false.
										this.stop();
									}
									
								} catch (ImageInterfaceException e) {

								} catch (IOException e) {

								}
							} else {
								// After giving up, English is forced so the error text is readable
								// without the language setting, and the desktop layout gets its
								// own popup variant.
								Locale.setDefault(new Locale("en"));
								if(software.equals("desktop")) {
									Popup_message_viewer.getInstance(software).show_popup("error_scaninterface");
								}
								else {
									Popup_message_viewer.getInstance().show_popup("error_scaninterface");
								}
								
								// The wait must hold the monitor of Popup_message_viewer.sync; the
								// process exits once the popup notifies that object, that is after
								// the user has seen the message.
								synchronized (Popup_message_viewer.sync) {
									try {
										Popup_message_viewer.sync.wait();
										exitScanManager();
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}
			}.start();
		}

		// Normal path: build the frame on the main thread, hand the viewer its parent frame, then
		// mark creation so setHistogramVisible may from now on touch the viewer's image panel.
		if (!start_error) {
			ScanManager.getInstance();
			viewer.setParentFrame(ScanManager.instance);
			
			isCreated = true;
		}
	}


	/**
	 * Reports to Set_Get_Param that the frame named "scanManager" has been created.
	 */
	private static void setFrameCreated() {
		Set_Get_Param.getInstance().setFrameCreated("scanManager");
	}

	/**
	 * Builds the whole window in a fixed order: key dispatcher, form, component lookups, histogram
	 * controls, mini viewer, parameter registration, texts, default favorite and mode, panels,
	 * session interface, popups, start checks, size, timer, demo, trial and login checks. Later
	 * steps use fields set by earlier ones, so moving a step can leave a lookup null.
	 */
	ScanManager() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The dispatcher sees every key event of the application before any component does, which
		// is how the Alt shortcuts work regardless of focus.
		manager.addKeyEventDispatcher(new MyDispatcher());

		try {
			// getSoftware runs before xtra is read, because string concatenation is evaluated left
			// to right; that is what lets the desktop layout drop the prefix. If loading fails the
			// exception is only printed and the constructor fails at the first use of mainframe.
			FormModel formModel = FormLoader.load("spm/" + getSoftware() + xtra
					+ "scan_manager.jfd");
			formCreator = new FormCreator(formModel);
			formCreator.setTarget(this);
			mainframe = (JFrame) formCreator.create();

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Window icon loaded from the classpath.
		URL icon_url = this.getClass().getClassLoader()
				.getResource("rowe/common_components/gui/images/logo64x64.jpg");
		mainframe.setIconImage(Toolkit.getDefaultToolkit().createImage(icon_url));

	
		// Each cast assumes the form holds a component of that name and type; a missing name gives
		// null and fails at the first use.
		button_copy_mode = (JButton) formCreator.getComponent("button_copy_mode");
		button_scan_mode = (JButton) formCreator.getComponent("button_scan_mode");
		button_print_mode = (JButton) formCreator.getComponent("button_print_mode");

		button_jobinfo = (JButton) formCreator.getComponent("button_jobinfo");
		button_favorites = (JButton) formCreator.getComponent("button_favorites");
		button_jobinfo = (JButton) formCreator.getComponent("button_jobinfo");
		

		// The viewer is static so main and the retry thread can reach it after getInstance.
		viewer = (Viewer) formCreator.getComponent("viewer");
		panel_center = (JPanel) formCreator.getComponent("panel_center");
		panel_center_right = (JPanel) formCreator
				.getComponent("panel_center_right");
		panel_control = (Panel_control) formCreator.getComponent("panel_control");
		panel1 = (JPanel) formCreator.getComponent("panel1");
		panel_toolbar = (JPanel) formCreator.getComponent("panel_toolbar");
		panel_toolbar_edit = (JPanel) formCreator
				.getComponent("panel_toolbar_edit");
		button_help = (JButton) formCreator.getComponent("button_help");
		button_settings = (JButton) formCreator.getComponent("button_settings");

		// Needs formCreator and the viewer assigned above, since its listeners talk to the
		// viewer's image panel.
		buildHistoRadioButtons();

		// The mini viewer is only placed outside the tablet layout. On touch screens less than
		// 1200 pixels high it is switched off; for example a 1920x1080 touch screen turns it off,
		// with a message only when no xtra prefix is set.
		if (software.equals("tablet") == false) {

			panel_mini_viewer = (JPanel) formCreator
					.getComponent("panel_mini_viewer");
			mini_viewer = JMiniViewerPanel.getInstance();
			panel_mini_viewer.add(mini_viewer, "0 0");

			if (mini_viewer.getShowMiniViewer() == true) {

				Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
				if (software.equals("touch") && screenDim.height < 1200) {
					if (xtra.equals("")) {
						Popup_message_viewer.getInstance().show_popup(
							"error_show_miniviewer_screen_res_too_low");
					}
					mini_viewer.setShowMiniViewer(false);
					panel_mini_viewer.setBackground(Color.BLACK);
				}
			} else {

				mini_viewer.setShowMiniViewer(false);
				panel_mini_viewer.setBackground(Color.BLACK);
			}
		} else {
			JMiniViewerPanel.getInstance().setShowMiniViewer(false);
		}

		// Binds the form's parameter components; this must follow the component lookups and
		// precede updateAll.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerButtons(button_settings);

		getPanel_control().set_viewer(viewer);
		// Registers this frame so setNotifiedActiveStatus can enable or disable the viewer.
		RegisterParamsNew.getInstance().registerNotifyActive(this);

		button_favorites.setForeground(Color.black);
		button_help.setForeground(Color.black);
		// Marks the button as a mode button through a client property; the help and favorites
		// buttons get it as well as the four mode buttons.
		button_help.putClientProperty("mode_button", "true");

		// Tooltips advertise the Alt shortcuts that checkShortCuts maps: F5 copy, F6 scan, F7 job
		// list, F8 print, F1 help.
		button_scan_mode.setToolTipText("(ALT + F6)");
		button_copy_mode.setToolTipText("(ALT + F5)");
		button_print_mode.setToolTipText("(ALT + F8)");
		button_jobinfo.setToolTipText("(ALT + F7)");
		button_help.setToolTipText("(ALT + F1)");
		button_scan_mode.putClientProperty("mode_button", "true");
		button_copy_mode.putClientProperty("mode_button", "true");
		button_print_mode.putClientProperty("mode_button", "true");
		button_jobinfo.putClientProperty("mode_button", "true");
		button_favorites.putClientProperty("mode_button", "true");

		
		viewer.setSoftwareType(software);

		// Loads the scanner model before setDefaults, because the license checks reached from
		// there read scannerType.
		setScannerType();
		
		Logging.getLogger().debug("+++++ start set_text");
		set_text();
		Logging.getLogger().debug("+++++ start setDefaults");
		// setDefaults loads the "Standard" favorite and enters copy or scan mode; set_panels then
		// adds the panel singletons to their containers and shows the frame.
		setDefaults();
		Logging.getLogger().debug("+++++ start set_panels");
		set_panels();
		Logging.getLogger().debug("+++++ start active_action_buttons");
		// Writes scan_mode back into itself.
		activate_action_buttons(scan_mode);
		Logging.getLogger().debug("+++++ start check_printer");
		check_printer();
		Logging.getLogger().debug("+++++ start check_cursor");
		check_cursor();
		
		// A desktop manager session opens the application connection with me_sessionId; otherwise
		// the plain variant is used.
		if(isDesktopManager) {
			AppConInterface.getInstance(me_sessionId);
		}
		else {
			AppConInterface.getInstance(false);
		}
		
		Logging.getLogger().debug("+++++ start Panels. getInstances()");
		// Creates these popup singletons now so their first real use does not pay the construction
		// cost; updateAll then pushes all parameter values into the registered components.
		Popup_settings.getInstance();
		Popup_pdf_settings.getInstance();
		Popup_filelist_viewer.getInstance();
		Popup_accounting.getInstance();
		RegisterParamsNew.getInstance().updateAll();
		
		Logging.getLogger().debug("+++++ start checkPrinterMasterStandalone");
		// With -startPrintMaster and a pro license, print mode is entered right away.
		checkPrinterMasterStandalone();
		// A second press within maxDoubleTime ms is treated as a double click and ignored
		button_print_mode.addMouseListener(new MouseAdapter() {
			// Print mode is entered on mouse press. A press while already in print mode does
			// nothing. Otherwise a press at least 1000 ms after the previous one, with a click
			// count of one, starts print mode; a faster press sets pm_double_clicked instead.
			// Example: presses at 0 ms and 400 ms start once; a third at 1500 ms gives a gap of
			// 1100 ms and starts again.
			public void mousePressed(MouseEvent e) {

				long newCTM = System.currentTimeMillis();
				long deltaT = newCTM - oldctm;
				int nrOfClicks = e.getClickCount();


				if (mode.equals("print")) {
					return;
				}
				
				if (deltaT >= maxDoubleTime && nrOfClicks <= 1) {
					
					pm_double_clicked = false;
					startPrintMaster(0);				
				}
				else {
					pm_double_clicked = true;
				}
				
				// Marks the print path on every press that passed the mode check, including
				// ignored fast presses, and the timestamp moves forward either way.
				Set_Get_Param.getInstance().setPrintPath(true);
				oldctm = newCTM;
				
			}
		});

		// The frame is built, so the start popup is closed before any start warning appears.
		popup_start.close_popup();

		
		boolean initial = true;
		// getCounter returns the first set flag in its priority order. Errors and firmware
		// warnings start the configuration tool in install mode and iconify the frame through
		// showErrorMsg with cm_start false; service and calibration warnings only show their
		// message and leave the frame as it is.
		String counterError = getCounter();
		if (counterError.equals("service_error") || counterError.equals("calibration_error") || counterError.equals("firmware_error") || counterError.equals("firmware_warning")) {
			
			boolean cm_start =  false;
			startConfigManager("install");
			showErrorMsg(counterError, cm_start);
		
		}else if(counterError.equals("service_warning") || counterError.equals("calibration_warning")){
			showErrorMsg(counterError, initial);
		}
		
		// Touch and tablet take the full screen size. Desktop is maximised, except in twain mode
		// where it gets 1280x1024 centred on the screen.
		if (software.equals("touch") || software.equals("tablet")) {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			mainframe.setSize(d.getSize());
		} else {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			mainframe.setSize(d.getSize());
			if(twainMode == false) {
				mainframe.setExtendedState(Frame.MAXIMIZED_BOTH);
			}
			else {
				mainframe.setSize(1280, 1024);
				mainframe.setLocationRelativeTo(null);
			}
		}

		// With an xtra layout the buttons are enabled here explicitly.
		if(!xtra.equals("")) {
			RegisterParamsNew.getInstance().setButtons(true);
		}

		Logging.getLogger().debug("+++++ start startTimer");
		startTimer();
		Logging.getLogger().debug("+++++ start checkDemoMode");
		
		// May show a popup on a helper thread; demoModeChecked becomes true at once only in the
		// branch without a popup.
		checkDemoMode();
		
		Logging.getLogger().debug("+++++ start softwareLicense trial");
		
		// Called for its side effect of showing the trial popup when the trial flag is set; the
		// result is not used.
		softwareLicense("trial");
		
		if(twainMode) {
			String title = mainframe.getTitle();
			mainframe.setTitle(title + " ("+ Language.__("twain_mode") + ")" );
		}
		
		Logging.getLogger().debug("+++++ start demoModeChecked");
		
		// Usually true here only when checkDemoMode took its plain branch. The popup branches run
		// checkCostControl themselves after the answer, and the standby branch never sets the
		// flag.
		if(demoModeChecked) {
		checkDoubleScanManager();
		checkCostControl();
		}
		
		Logging.getLogger().debug("+++++ start setDesktopManagerSession");
		// Hides the frame and reports back when running under a desktop manager; otherwise does
		// nothing.
		setDesktopManagerSession();
	}
	
	/**
	 * Exits the whole process when the model string contains "450" or "850" but neither the lt
	 * license nor, on touch software, the touch license is present, unless twain or demo mode is
	 * on. For example desktop software, model "450" and no licenses: buttons off, info popup,
	 * exit. An SM-SE license alone passes, since lt accepts it.
	 */
	private void checkScannerTypeAndCloseMaybe() {
		if (!twainMode &&
			(checkScannerType("450") || checkScannerType("850")) &&
			!softwareLicense("lt") && (!software.equals("touch") || !softwareLicense("touch")) && 
			!demoMode) {
			
			RegisterParamsNew.getInstance().setButtons(false);
			
			Popup_option_pane.getInstance().show_popup_info("not_possible_license_required_lt", "");

			closeScannerFrame();
		}
	}
	
	/**
	 * Both -startPrintMaster and the pro license are needed; -standalonePM only adds the client
	 * property marks before print mode opens.
	 */
	private void checkPrinterMasterStandalone() {
		if(startPrintMaster && softwareLicense("pro")) {
			System.out.println("doclicks" + canStartPrintMode());
			if(standalonePM) {
				setPrintMasterProStandalone();							
			}
			startPrintMaster(0);
		}
	}
	
	/**
	 * Puts the "print_mode_out" client property on the copy and scan buttons.
	 */
	private void setPrintMasterProStandalone() {

		Logging.getLogger().debug("PM Pro standalone" );
		
		button_copy_mode.putClientProperty("print_mode_out" , "true");
		button_scan_mode.putClientProperty("print_mode_out" , "true");		
	}
	
	/**
	 * Form-name prefix set by -xtra_layout; getSoftware clears it for the desktop layout.
	 */
	public static String xtra = "";

	/**
	 * Returns the form folder for the current layout and sets the static sizes, length limits and,
	 * for desktop only, the input field colour. It also creates the message and option popup
	 * singletons, with the software-specific variant for desktop. Example: "tablet" returns
	 * "layout_tablet/", and any unknown software value takes the last branch and returns "".
	 */
	public static String getSoftware() {
		String path = "";
		if (ScanManager.software.equals("desktop")) {
			// layout_desktop
			xtra = "";
			// For desktop, xtra is cleared here before returning, so callers that read xtra
			// afterwards see an empty prefix.
			path = "layout_desktop/";
			button_font_size = "3";
			button_font_size2 = "2";
			button_font_size3 = "11pt";
			str_max_length = 14;
			str_max_length2 = 6;
			textField_input = new Color(236, 159, 0);

			Popup_message_viewer.getInstance(ScanManager.software);
			Popup_option_pane.getInstance(ScanManager.software);

		} else if (ScanManager.software.equals("tablet")) {
			path = "layout_tablet/";
			button_font_size = "4";
			button_font_size2 = "4";
			button_font_size3 = "12pt";
			str_max_length = 16;
			str_max_length2 = 8;

			Popup_message_viewer.getInstance();
			Popup_option_pane.getInstance();

		} else {
			path = "";
			button_font_size = "4";
			button_font_size2 = "4";
			button_font_size3 = "12pt";
			str_max_length = 16;
			str_max_length2 = 8;

			Popup_message_viewer.getInstance();
			Popup_option_pane.getInstance();

		}

		return path;
	}

	/**
	 * Static method which creates the ScanManager instance.
	 * 
	 * @return the ScanManager object
	 */
	public static synchronized ScanManager getInstance() {

		// The method is synchronized and instance is assigned only after the constructor returns,
		// so another thread calling getInstance during construction waits until the frame is
		// complete instead of building a second one.
		if (instance == null) {
			instance = new ScanManager();
		}

		return instance;
	}

	/**
	 * Check the value of a parameter inside the specified section.
	 * 
	 * @param section
	 *            the name of the specified section
	 * @param value
	 *            the name of the parameter
	 * @return the value of this parameter ("" if an error occurred)
	 */
	public String check_param(String section, String value) {

		// Any exception, such as a missing section or parameter, is logged and an empty string
		// returned, so callers cannot tell a failure from an empty value.
		try {

			return ((ParamList) ImageInterface.get().getParamObjs(section).get(
					value)).getValue();
		} catch (Exception e) {

			Logging.getLogger().debug(e);
		}

		return "";
	}

	/**
	 * Substring test, so any model name containing the given digits matches.
	 */
	private boolean checkScannerType(String str) {
		return scannerType.contains(str);
	}
	
	/**
	 * Gate for copy mode and the job list. Models containing 450 or 850 need the lt license,
	 * others the se license, and touch software with the touch license passes either way; twain
	 * mode always fails. Example: default model "650i" with only SM-LT fails, since se needs SM-SE
	 * or SM-PRO.
	 */
	private boolean checkSoftwareLicenseNew() {
		boolean ok = false;
		if(checkScannerType("450") || checkScannerType("850")) {
			if( (softwareLicense("lt") || (software.equals("touch") && softwareLicense("touch")) )
					&& !twainMode) {
				ok = true;
			}
		}
		else {
			if( (softwareLicense("se") || (software.equals("touch") && softwareLicense("touch")) )
					&& !twainMode) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Picks the lt or se license message by the same model test as checkSoftwareLicenseNew.
	 */
	private void popupSoftwareLicenseInfo() {
		
		if(checkScannerType("450") || checkScannerType("850")) {
			Popup_message_viewer.getInstance().show_popup("not_possible_license_required_lt");
		}
		else {
			Popup_message_viewer.getInstance().show_popup("not_possible_license_required_se");
		}

	}
/**
 * Copy-Button
 */
	private void button_copy_modeActionPerformed(ActionEvent e) {
		// The print-path flag is cleared before any check, so a refused switch still leaves it
		// false.
		Set_Get_Param.getInstance().setPrintPath(false);
		System.out.println("btn_copy:"+mode);
		
		// In scan mode an active set or running set scan blocks leaving the mode, and nothing else
		// happens.
		if (mode.equals("scan")) {
			if (Set_Get_Param.getInstance().getSetActive()
					|| Set_Get_Param.getInstance().getSetScan()) {

				Popup_message_viewer.getInstance().show_popup("set_active");
				return;
			}
		}

		// printer_exists is a cached value; when false, the printer list is reloaded and
		// check_printer rerun before the user is told there is no printer.
		if (checkSoftwareLicenseNew()) {
			if (printer_exists) {
			
				// The switch is posted to the event thread, so the handler returns before the
				// session changes.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Set_Get_Param.getInstance().change_session("copy");
						setCopyMode();
					}
				});

			} else {

				// Reloads the printer list for the category copy mode uses, after which
				// check_printer recomputes printer_exists.
				Set_Get_Param.getInstance().getPrinters("rowe_design");
				check_printer();

				if (printer_exists == false) {

					// The option popup runs on its own named thread and its answer is read after
					// show_popup returns; a "yes" opens the configuration tool on the printer page
					// via the event thread.
					new Thread(new Runnable() {

						public void run() {
							Popup_option_pane
									.getInstance()
									.show_popup("not_possible_no_printer", "",
											Language.__("ConfigManager"),
											Language.__("Back"));
							if (Popup_option_pane.getInstance().getAnswer()
									.equals("yes")) {
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										ScanManager.getInstance().startConfigManager("printer");									
									}
								});
							}
						}

					}, "OptionPane").start();
				} else {
					
					SwingUtilities.invokeLater( new Runnable(){
						public void run() {
							Set_Get_Param.getInstance().change_session("copy");
							setCopyMode();
						}
					});
					
					
				}
			}
		} else {
			// Without a valid license the twain message wins over the license message because of
			// the else-if, and the view then falls back to scan mode unless it is already there.
			if (twainMode) {
				Popup_message_viewer.getInstance().show_popup("not_possible_twain_mode_active");
			}
			else if(!softwareLicense("se")) {
				popupSoftwareLicenseInfo();
			}
			if (!mode.equals("scan")) {
				setScanMode();
			}
		}

	}
	
	/**
	 * Set when the job list is opened from print mode, so the next scan switch also moves the
	 * session back to scan.
	 */
	private boolean joblistprintmode = false;
	/**
	 * Leaving print mode, or a job list opened from it, first switches the session to scan. A busy
	 * set then blocks the switch with a message, although that session change has already
	 * happened; otherwise the change and setScanMode run on the event thread.
	 */
	private void startScanMode() {
		System.out.println("startScanMode: "+ joblistprintmode + " "+ mode);
		if(mode.equals("print") || joblistprintmode) {
			Set_Get_Param.getInstance().change_session("scan");
			joblistprintmode = false;
		}
		if (Set_Get_Param.getInstance().getSetActive()
				|| Set_Get_Param.getInstance().getSetScan()) {			
			Popup_message_viewer.getInstance().show_popup("set_active");
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Set_Get_Param.getInstance().change_session("scan");
					setScanMode();
				}
			});

		}
	}

	/**
	 * Hides the preview button before switching, while copy mode shows it.
	 */
	private void button_scan_modeActionPerformed(ActionEvent e) {
		Set_Get_Param.getInstance().setPrintPath(false);
		
		// Static so other classes can toggle the preview button on the viewer toolbar.
		showButtonPreview(false);
		startScanMode();
	}
	
	public static void showButtonPreview(boolean value) {
		Panel_toolbar_viewer.getInstance().showButtonPreview(value);	
	}
	
	/**
	 * Print mode is entered from the mousePressed listener added in the constructor and from the
	 * Alt+F8 shortcut, not from this action handler.
	 */
	private void button_print_modeActionPerformed(ActionEvent e) {
		
		
	}
	
	/**
	 * False only in scan mode while a set is active or a set scan runs; every other mode allows
	 * print mode.
	 */
	private boolean canStartPrintMode() {
		if (mode.equals("scan")) {
			if (Set_Get_Param.getInstance().getSetActive()
					|| Set_Get_Param.getInstance().getSetScan()) {
				
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when started with -startPrintMaster and holding the pro license; the job-list switch
	 * then leaves the copy and scan button icons untouched.
	 */
	private boolean isPMProStandalone() {		
		return (startPrintMaster  && softwareLicense("pro") );
	}
	
	/**
	 * Same license and busy checks as copy mode, but a refused license does not fall back to scan
	 * mode. The list opens with its "active" view, and mode becomes "joblist" while main_mode
	 * keeps the previous mode.
	 */
	private void button_jobinfoActionPerformed(ActionEvent e) {
	

		if (checkSoftwareLicenseNew()) {
			
			if (mode.equals("scan")) {
				if (Set_Get_Param.getInstance().getSetActive()
						|| Set_Get_Param.getInstance().getSetScan()) {
					Popup_message_viewer.getInstance().show_popup("set_active");
					return;
				}
			}
			Panel_toolbar_viewer.getInstance().showButtonPreview(true);

			// Remember a print-mode origin before mode is overwritten, for startScanMode.
			if(mode.equals("print")) {
				joblistprintmode = true;
			}
			
			
			// Opening the job list again while it is shown does nothing, and batch mode 1 refuses
			// it with a message.
			if (mode.equals("joblist") == false) {
				if (Set_Get_Param.getInstance().getBatchmode() != 1) {

					removeRegisteredModeButtons();
					panel_center.setVisible(false);
					Panel_joblist.getInstance().setVisible(true);
					Panel_joblist.getInstance().change_list_view("active");
					Panel_joblist.getInstance().init("active");
					panel1.revalidate();
					Panel_toolbar_viewer.getInstance().setVisible(false);
					Panel_toolbar_edit.getInstance().setVisible(false);
					Panel_toolbar_joblist.getInstance().setVisible(true);
					Panel_toolbar_joblist.getInstance().setButtons("active");
					Panel_toolbar_print.getInstance().setVisible(false);
					panel_toolbar.revalidate();
					panel_toolbar_edit.revalidate();
					Panel_print.getInstance().setVisible(false);
					Panel_print.getInstance().show_print_settings();
					Panel_settings.getInstance().setVisible(false);
					mode = "joblist";
					getPanel_control().set_mode(mode);
					
					// In standalone print mode the copy and scan buttons keep their icons; the
					// other buttons get the plain background and black text, and the job-list
					// button gets the dark background with the highlight colour.
					if(isPMProStandalone() == false) {
						button_scan_mode.setIcon(new ImageIcon(this.getClass().getResource(
								"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
						button_scan_mode.setForeground(Color.black);
	
						button_copy_mode.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
						button_copy_mode.setForeground(Color.black);
					}
					button_print_mode.setIcon(new ImageIcon(this.getClass().getResource(
							"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
					button_print_mode.setForeground(Color.black);

					button_jobinfo.setIcon(new ImageIcon(this.getClass().getResource(
							"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));
					button_jobinfo.setForeground(new Color(255, 169, 0));

					// The "function" property marks exactly one of the four mode buttons as
					// active; setModePanels reads the print button's value.
					button_copy_mode.putClientProperty("function", "");
					button_scan_mode.putClientProperty("function", "");
					button_print_mode.putClientProperty("function", "");
					button_jobinfo.putClientProperty("function", "active");
					check_printer();

					// Mode buttons are unregistered before and registered again after the switch,
					// the same bracket every mode method uses.
					registerModeButtons();

				} else {
					Popup_message_viewer.getInstance()
							.show_popup("batchscan_active");
				}
			}
		} else {
			if (twainMode) {
				Popup_message_viewer.getInstance().show_popup(
						"not_possible_twain_mode_active");
			}
			else if(!softwareLicense("se")) {
				popupSoftwareLicenseInfo();
			}

		}

	}
	
	/**
	 * Asks on a helper thread whether to save the twain favorite; "yes" saves the current settings
	 * as "Standard" in the twain section, refreshes the favorites list and reports success.
	 * setLoadedFavorite only stores the name in twain mode.
	 */
	private void showSaveTwainPopup() {
		new Thread(new Runnable() {

			public void run() {
				Popup_option_pane.getInstance().show_popup(
						"save_twain_favorite", "", "", "", true);

				// Any other answer leaves everything unchanged.
				if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
					String fav_name = "Standard";
					Set_Get_Param.getInstance().saveTemplate("twainMode",
							fav_name, false);
					ScanManager.getInstance().change_param("refresh_fav");

					ScanManager.getInstance().setLoadedFavorite(fav_name);
					
					Popup_message_viewer.getInstance().show_popup("msg_save_favorite");
				}

			}

		}).start();
	}

	
	/**
	 * Outside print main mode an active set blocks the favorites popup; in print mode there is no
	 * busy check. Otherwise twain mode offers to save, the job list shows a refusal, and the popup
	 * opens at p_favorites, which is null unless a desktop press recorded it.
	 */
	private void button_favoritesActionPerformed(ActionEvent e) {

		if (main_mode.equals("print") == false) {

			if (Set_Get_Param.getInstance().getSetActive()
					|| Set_Get_Param.getInstance().getSetScan()) {
				Popup_message_viewer.getInstance().show_popup("set_active");
			} else {
				if (twainMode == false) {
					if (mode.equals("joblist") == false) {
						Popup_favorites.getInstance().show_popup(formCreator,
								"favorites", null, p_favorites);
					} else {
						Popup_message_viewer.getInstance().show_popup(
								"cannot_show_favorites");
					}
				} else {
					showSaveTwainPopup();
				}
			}
		} else {
			if (twainMode == false) {
				if (mode.equals("joblist") == false) {
					Popup_favorites.getInstance().show_popup(formCreator,
							"favorites", null, p_favorites);
				} else {
					Popup_message_viewer.getInstance().show_popup(
							"cannot_show_favorites");
				}
			} else {
				showSaveTwainPopup();
			}
		}

	
	}

	private void button_favoritesMousePressed(MouseEvent e) {

		// Runs before the action event, which is what lets p_favorites hold the press location
		// when the action handler opens the popup; the other branches mirror the action handler.
		if (main_mode.equals("print") == false) {

			if (Set_Get_Param.getInstance().getSetActive()
					|| Set_Get_Param.getInstance().getSetScan()) {
				Popup_message_viewer.getInstance().show_popup("set_active");
			} else {
				if (twainMode == false) {
					if (mode.equals("joblist") == false) {
						// Only the desktop layout positions the popup at the press point.
						if (software.equals("desktop")) {
							p_favorites = e.getLocationOnScreen();
						}
					} else {
						Popup_message_viewer.getInstance().show_popup(
								"cannot_show_favorites");

					}
				} else {
					showSaveTwainPopup();
				}
			}
		} else {
			if (twainMode == false) {
				if (mode.equals("joblist") == false) {
					if (software.equals("desktop")) {
						p_favorites = e.getLocationOnScreen();
					}
				} else {
					Popup_message_viewer.getInstance().show_popup(
							"cannot_show_favorites");
				}
			} else {
				showSaveTwainPopup();
			}
		}
	}

	/**
	 * Opens the user manual from the path in the settings. On Windows the url.dll file handler
	 * opens it and the call waits for rundll32 to finish; on Linux, when os.name is exactly
	 * "Linux", evince opens it full screen without waiting. Failures are only printed.
	 */
	private void button_helpActionPerformed(ActionEvent e) {
		

		String manual_path = Set_Get_Param.getInstance().getUserManual();

		Runtime runtime = Runtime.getRuntime();

		String pdf_command = "";
		String pdf_program = "url.dll"; // Windows dll for displaying pdf
										// documents

		pdf_command = "rundll32 " + pdf_program + ",FileProtocolHandler \""
				+ manual_path + "\"";

		// The Linux command is passed as an argument array so a manual path with spaces stays one
		// argument; the joined string is only for the log.
		String[] pdf_args = null;
		if (System.getProperty("os.name").equals("Linux")) {
			pdf_args = new String[] { File.separator + "usr" + File.separator + "bin"
					+ File.separator + "evince", "-f", manual_path };
			pdf_command = String.join(" ", pdf_args);
		}

		Logging.getLogger().debug("PDF command for help: " + pdf_command);

		try {
			Process p = (pdf_args != null) ? runtime.exec(pdf_args) : runtime.exec(pdf_command);
			if (pdf_args == null) {
				p.waitFor();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

	}

	/**
	 * job_number is passed on to Panel_print.loadJob; every call in this class passes 0. Order of
	 * checks: busy set, fast repeat press, pro license outside twain, printer present (reloaded
	 * once if not), batch mode not 1. The session work and setPrintMode then run on a new thread.
	 */
	public void startPrintMaster(int job_number) {

		// Refused while a set is active in scan mode, before the repeat-press check.
		if (canStartPrintMode() == false) {
			Popup_message_viewer.getInstance().show_popup("set_active");
			return;
		}
		
		// A fast repeat press on the print button blocks every route into print mode, shortcut and
		// tab included, until a slower press clears the flag.
		if(pm_double_clicked) {
			
			return;
		}

		if (softwareLicense("pro") && !twainMode) {

			if (printer_exists) {

				if (Set_Get_Param.getInstance().getBatchmode() != 1) {

					Set_Get_Param.getInstance().setPrintPath(true);
					
					// main_mode is captured before the thread starts because setPrintMode changes
					// it; already being in print mode counts as answering "yes" to saving the set.
					final String tmp_main_mode = main_mode;
					Thread t = new Thread() {
						public void run() {

							// Starts from the saved ID; unless the active set is saved below,
							// print mode opens with that ID, which is empty when
							// -printMasterSessionID was not given.
							printMasterSessionID = printMasterSessionIDSaved;
							
							
							// Only with an active or scanning set is the user asked; "yes" saves
							// the set options and the print session takes the current session ID.
							if (Set_Get_Param.getInstance().getSetActive()
									|| Set_Get_Param.getInstance().getSetScan()) {
								String ret = "";
								if(tmp_main_mode.equals("print")) {
									ret = "yes";
								}else {
								
										Popup_option_pane.getInstance()
												.show_popup(
														"opt_pm_load_set", "",
														"", "");
										ret = Popup_option_pane.getInstance()
												.getAnswer();
								}

								if (ret.equals("yes")) {
									Set_Get_Param.getInstance()
											.saveActiveSetFileOptions();
									printMasterSessionID = Set_Get_Param.getInstance().getSessionID();
								} 
							}

							// The print session is opened before the view switch so
							// Panel_print.loadJob sees it.
							Set_Get_Param.getInstance().new_session("print", printMasterSessionID);
							setPrintMode(job_number, printMasterSessionID);
						}
					};
					// Buttons are disabled before the thread starts; the mode switch that follows
					// enables them again through set_printer or checkPrinterType.
					RegisterParamsNew.getInstance().setButtons(false);
					t.start();
					Panel_toolbar_edit.getInstance().setFunctionToolbar(true);
				} else {
					Popup_message_viewer.getInstance().show_popup(
							"batchscan_active");
				}
			} else {

				// Second chance when the cached flag was false: reload printers and check again.
				// This branch repeats the session thread above; here the configuration tool is
				// started straight from the popup thread.
				Set_Get_Param.getInstance().getPrinters("rowe_design");
				check_printer();

				if (printer_exists == false) {

					new Thread(new Runnable() {

						public void run() {
							Popup_option_pane
									.getInstance()
									.show_popup("not_possible_no_printer", "",
											Language.__("ConfigManager"),
											Language.__("Back"));
							if (Popup_option_pane.getInstance().getAnswer()
									.equals("yes")) {

								ScanManager.getInstance().startConfigManager("printer");

							}
						}

					}, "OptionPane").start();

				} else {

					if (Set_Get_Param.getInstance().getBatchmode() != 1) {

						final String tmp_main_mode = main_mode;
						Thread t = new Thread() {
							public void run() {

								printMasterSessionID = printMasterSessionIDSaved;


								if (Set_Get_Param.getInstance().getSetActive()
										|| Set_Get_Param.getInstance()
												.getSetScan()) {
									String ret = "";

									if (tmp_main_mode.equals("print")) {
										ret = "yes";
									} else {


										Popup_option_pane.getInstance()
												.show_popup(
														"opt_pm_load_set", "",
														"", "");
										ret = Popup_option_pane.getInstance()
												.getAnswer();
									}

									if (ret.equals("yes")) {
										Set_Get_Param.getInstance()
												.saveActiveSetFileOptions();
										printMasterSessionID = Set_Get_Param.getInstance().getSessionID();
									} 
								}

								Set_Get_Param.getInstance().new_session(
										"print", printMasterSessionID);
								setPrintMode(job_number, printMasterSessionID);
							}
						};
						RegisterParamsNew.getInstance().setButtons(false);
						t.start();
						Panel_toolbar_edit.getInstance().setFunctionToolbar(
								true);


					} else {
						Popup_message_viewer.getInstance().show_popup(
								"batchscan_active");
					}
				}

			}
		} else {
			// With twain mode on, only the twain message shows, even when the pro license is
			// missing too.
			if(twainMode){
				Popup_message_viewer.getInstance().show_popup("not_possible_twain_mode_active");
			}
			else if(!softwareLicense("pro")){
				Popup_message_viewer.getInstance().show_popup("not_possible_license_required_pro");
			}
		}
	}

	/**
	 * Shows the preview button and a function toolbar that depends on the viewer's cut slider,
	 * then runs the switch only when a printer exists and mode is not already copy. main_mode is
	 * compared before being set to "copy", so was_print_mode still reflects the previous mode.
	 */
	private void setCopyMode() {
		showButtonPreview(true);
		
		// The edit toolbar shows its function part only when the viewer toolbar's cut slider is
		// off.
		Panel_toolbar_edit.getInstance().setFunctionToolbar(
				!Panel_toolbar_viewer.getInstance().getCutSlider());
		
		Set_Get_Param.getInstance().change_session("copy");
		boolean load_preset = false;
		boolean was_print_mode = main_mode.equals("print");

		
		if(printer_exists) {
			if (mode.equals("copy") == false) {

				// Leaving the job list while the last mode was print reloads all parameters first.
				if (mode.equals("joblist")) {
					updateFromPrintMasterProChange();
				}
				
				main_mode = "copy";

				// Coming from scan or another regular mode, the printer is swapped through
				// set_printer and the preset question follows, unless the previous main mode was
				// print. From "load" or "joblist" only the printer type is checked.
				if ((mode.equals("load") == false)
						&& (mode.equals("joblist") == false)) {
								
					set_printer(mode, "copy", "rowe_design");
					load_preset = !was_print_mode;
				} else {
					checkPrinterType("copy", "rowe_design");
					getPanel_control().set_mode("copy");
				}
				
				// removeRegisteredModeButtons resets all disabled icons to the plain background,
				// so the copy button's dark disabled icon must be set after it.
				removeRegisteredModeButtons();

				mode = "copy";
				button_copy_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));


				button_scan_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_print_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				
				Panel_settings.getInstance().show_panel("copy");

				activate_action_buttons(scan_mode);

				panel_center.setVisible(true);
				Panel_design_extended.getInstance().setVisible(false);
				Panel_rowe_extended.getInstance().setVisible(false);
				Panel_expertmode.getInstance().setVisible(false);
				Panel_toolbar_joblist.getInstance().setVisible(false);
				Panel_toolbar_print.getInstance().setVisible(false);
				Panel_toolbar_viewer.getInstance().setVisible(true);
				Panel_toolbar_edit.getInstance().setVisible(true);
				Panel_folder.getInstance().setVisible(false);
				Panel_scaling.getInstance().setVisible(false);
				panel_toolbar.revalidate();
				panel_toolbar_edit.revalidate();
				Panel_joblist.getInstance().setVisible(false);
				Panel_print.getInstance().setVisible(false);
				Panel_settings.getInstance().setVisible(true);
				Panel_edit_favorites.getInstance().setVisible(false);
				Panel_edit_multiprint.getInstance().setVisible(false);
				Panel_joblist.getInstance().stopThread();

				button_scan_mode.setIcon(new ImageIcon(this.getClass().getResource(
								"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_scan_mode.setForeground(Color.black);

				button_copy_mode.setIcon(new ImageIcon(this.getClass().getResource(
								"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));
				button_copy_mode.setForeground(new Color(255, 169, 0));

								button_print_mode.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_print_mode.setForeground(Color.black);

				button_jobinfo.setIcon(new ImageIcon(this.getClass().getResource(
								"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_jobinfo.setForeground(Color.black);

				button_copy_mode.putClientProperty("function", "active");
				button_scan_mode.putClientProperty("function", "");
				button_print_mode.putClientProperty("function", "");
				button_jobinfo.putClientProperty("function", "");

				check_printer();

				registerModeButtons();

				first_start = false;

				// Disables the frame while the preset question runs on a helper thread. Any answer
				// other than "yes" loads the colour preset on the event thread, then updates and
				// refreshes. The frame is enabled again from the popup thread, possibly before the
				// posted preset load has run.
				if (load_preset) {
					enableMainFrame(false);
					new Thread(new Runnable() {
						public void run() {
							Popup_option_pane.getInstance().show_popup(
									"opt_load_preset", "", "", "", true);

							if (Popup_option_pane.getInstance().getAnswer()
									.equals("yes") == false) {

								RegisterParamsNew.getInstance().setButtons(false);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										loadPreset();
									
										RegisterParamsNew.getInstance().updateAll();
										ScanManager.getInstance().refresh_viewer();
									}
								});
								
												
							}
							enableMainFrame(true);

						}

					}).start();

				}
			}
		}
		else {
			Popup_message_viewer.getInstance().show_popup("not_possible_no_printer");
		}

	
	}

	
	/**
	 * Used as a coarse modal lock while popups run on other threads: the frame is raised, enabled
	 * or disabled, and kept visible.
	 */
	private void enableMainFrame(boolean bool) {
		mainframe.toFront();
		mainframe.setEnabled(bool); 
		mainframe.setVisible(true);

	}
	
	/**
	 * Last tab name passed to startTab.
	 */
	private String lastSelectedTab = "";
	/**
	 * Entry point for tab names from the desktop manager, compared with the names of the dm enum
	 * constants. The print tab starts print mode only when neither mode nor main_mode is already
	 * print; the shutdown tab ends the process.
	 */
	public void startTab(String tab) {
		lastSelectedTab = tab;
		Logging.getLogger().debug("scanmanager " + tab + " "+mode + " "+main_mode );
		mainframe.setVisible(true);
		if(RoweEnums.dm.SCAN.name().equals(tab)) {
			setScanMode();
		}
		if(RoweEnums.dm.COPY.name().equals(tab)) {
			setCopyMode();
		}
		if(RoweEnums.dm.PRINT.name().equals(tab)) {
			if( (main_mode.equals("print") || mode.equals("print")) == false) {				
				startPrintMaster(0);
			}
			else {
				System.out.println("PrintMaster schon gestartet?");
			}
		}
		if(RoweEnums.dm.SHUTDOWN.name().equals(tab)) {
			exitScanManager();
		}
		
	}

	/**
	 * Acts only when the last main mode was print: the frame is disabled, and a helper thread
	 * posts updateAll, button enabling and frame enabling to the event thread so they run in that
	 * order.
	 */
	private void updateFromPrintMasterProChange() {
		if(main_mode.equalsIgnoreCase("print")) {
			enableMainFrame(false);
			new Thread(new Runnable() {
				public void run() {
					
					RegisterParamsNew.getInstance().setButtons(false);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
						System.out.println("udpateFromPmp-> start");
						RegisterParamsNew.getInstance().updateAll();
						System.out.println("udpateFromPmp-> ready");
						RegisterParamsNew.getInstance().setButtons(true);
						System.out.println("udpateFromPmp-> enable mainframe");
						enableMainFrame(true);						
						}
					});
				}

			}).start();
			
		}
	}
	/**
	 * Leaving print mode first switches the session to scan and closes the set. main_mode becomes
	 * "scan" even when mode is already scan, but the panel switch only runs when mode differs.
	 */
	private void setScanMode() {
		boolean was_print_mode = main_mode.equals("print");
		boolean loadPreset_old = false;
		Panel_toolbar_edit.getInstance().setFunctionToolbar(
				!Panel_toolbar_viewer.getInstance().getCutSlider());

		if (main_mode.equals("print")) {
			Set_Get_Param.getInstance().change_session("scan");
			ScanManager.getInstance().closeSet();
		}
		if (mode.equals("joblist")) {
			updateFromPrintMasterProChange();
		}
		main_mode = "scan";

		if (mode.equals("scan") == false) {

			if ((mode.equals("load") == false)
					&& (mode.equals("joblist") == false)) {

				// Scan mode always targets the printer name "VirtualFilePrinter"; the preset
				// question follows unless print was the previous main mode.
				set_printer(mode, "scan", "VirtualFilePrinter");
				loadPreset_old = !was_print_mode;
			} else {

				// From "load" or "joblist" the printer is only swapped when its type is neither
				// file nor mail.
				checkPrinterType("scan", "file_mail");
				Logging.getLogger().debug("setScanMode -> checkPrinterType");
				getPanel_control().set_mode("scan");
			}
			removeRegisteredModeButtons();

			mode = "scan";
			button_scan_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));

			button_copy_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
			button_print_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));

			Panel_expertmode.getInstance().setVisible(false);
			Panel_settings.getInstance().show_panel("scan");

			activate_action_buttons(scan_mode);

			panel_center.setVisible(true);
			Panel_design_extended.getInstance().setVisible(false);
			Panel_rowe_extended.getInstance().setVisible(false);
			Panel_toolbar_joblist.getInstance().setVisible(false);
			Panel_toolbar_viewer.getInstance().setVisible(true);
			Panel_toolbar_edit.getInstance().setVisible(true);
			Panel_toolbar_print.getInstance().setVisible(false);
			panel_toolbar.revalidate();
			panel_toolbar_edit.revalidate();
			Panel_joblist.getInstance().setVisible(false);
			Panel_print.getInstance().setVisible(false);
			Panel_edit_favorites.getInstance().setVisible(false);
			Panel_edit_multiprint.getInstance().setVisible(false);
			Panel_settings.getInstance().setVisible(true);
			Panel_folder.getInstance().setVisible(false);
			Panel_scaling.getInstance().setVisible(false);
			Panel_joblist.getInstance().stopThread();

			button_scan_mode.setIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));
			button_scan_mode.setForeground(new Color(255, 169, 0));

			button_copy_mode.setIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
			button_copy_mode.setForeground(Color.black);

			button_print_mode.setIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
			button_print_mode.setForeground(Color.black);

			button_jobinfo.setIcon(new ImageIcon(this.getClass().getResource(
					"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
			button_jobinfo.setForeground(Color.black);

			button_copy_mode.putClientProperty("function", "");
			button_scan_mode.putClientProperty("function", "active");
			button_print_mode.putClientProperty("function", "");
			button_jobinfo.putClientProperty("function", "");

			check_printer();

			registerModeButtons();

			first_start = false;

			// Same preset question as copy mode; loadPreset then sees mode "scan" and picks the
			// "_file" template section.
			if (loadPreset_old) {

				enableMainFrame(false);
				new Thread(new Runnable() {
					public void run() {
						Popup_option_pane.getInstance().show_popup(
								"opt_load_preset", "", "", "", true);

						if (Popup_option_pane.getInstance().getAnswer()
								.equals("yes") == false) {

							RegisterParamsNew.getInstance().setButtons(false);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									loadPreset();
								
									RegisterParamsNew.getInstance().updateAll();
									ScanManager.getInstance().refresh_viewer();
								}
							});
							
											
						}
						enableMainFrame(true);

					}

				}).start();

			}
		}

	}

	/**
	 * Called on the worker thread from startPrintMaster. main_mode becomes "print" even when the
	 * view is already print, but the switch itself only runs when mode differs; without a printer
	 * only the message shows.
	 */
	private void setPrintMode(final int job_number, String run_session_id) {

		if (printer_exists) {
			main_mode = "print";
			if (mode.equals("print") == false) {

				// Runs the duplicate-instance check and, where a login is needed, the cost-control
				// login before the view changes.
				setCurrentUser();
				
				// Demo mode is activated in the parameter layer each time print mode is entered.
				if(demoMode) {
					Set_Get_Param.getInstance().activateDemoMode();
				}
				
				// Same printer choice as the other modes, with the printing category; unlike copy
				// and scan, no preset question follows.
				if ((mode.equals("load") == false)
						&& (mode.equals("joblist") == false)) {
					set_printer(mode, "print", "rowe_design");
				} else {
					checkPrinterType("print", "rowe_design");
					getPanel_control().set_mode("print");
				}

				removeRegisteredModeButtons();

				mode = "print";

				button_scan_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_copy_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_print_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));

				panel_center.setVisible(false);
				Panel_joblist.getInstance().setVisible(false);
				panel1.revalidate();
				Panel_toolbar_viewer.getInstance().setVisible(false);
				Panel_toolbar_edit.getInstance().setVisible(false);
		
				Panel_toolbar_joblist.getInstance().setVisible(false);
				Panel_toolbar_print.getInstance().setVisible(true);
				Panel_edit_favorites.getInstance().setVisible(false);
				Panel_edit_multiprint.getInstance().setVisible(false);
				Panel_folder.getInstance().setVisible(false);
				Panel_scaling.getInstance().setVisible(false);
				panel_toolbar.revalidate();
				panel_toolbar_edit.revalidate();
				Panel_joblist.getInstance().setVisible(false);
				Panel_design_extended.getInstance().setVisible(false);
				Panel_rowe_extended.getInstance().setVisible(false);
				Panel_print.getInstance().setVisible(true);
				Panel_joblist.getInstance().stopThread();

				button_scan_mode.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_scan_mode.setForeground(Color.black);

				button_copy_mode.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_copy_mode.setForeground(Color.black);

				button_print_mode.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode_black.jpg")));
				button_print_mode.setForeground(new Color(255, 169, 0));

				button_jobinfo.setIcon(new ImageIcon(this.getClass().getResource(
						"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
				button_jobinfo.setForeground(Color.black);

				button_copy_mode.putClientProperty("function", "");
				button_scan_mode.putClientProperty("function", "");
				button_print_mode.putClientProperty("function", "active");
				button_jobinfo.putClientProperty("function", "");

				registerModeButtons();

				first_start = false;

				// Loads the job after the panels switch; job number 0 comes from every caller in
				// this class.
				Panel_print.getInstance().loadJob(job_number, run_session_id);
				
			}

		} else {

			Popup_message_viewer.getInstance().show_popup(
					"not_possible_no_printer");

		}

	}

	/**
	 * Print mode shows no viewer image, so a refresh there just enables the buttons again.
	 */
	public void refresh_viewer() {
		if (mode.equals("print")) {
			RegisterParamsNew.getInstance().setButtons(true);			
		} else {
			viewer.refresh(false);
		}

	}

	/**
	 * Returns to the settings panel of the current mode; in print mode the printer panel is
	 * restored instead, and other modes such as "joblist" or "load" do nothing.
	 */
	public void show_settings() {

		if (mode.equals("print")) {
			Panel_print.getInstance().set_printer_panel();
		} else if (mode.equals("scan")) {

			Panel_expertmode.getInstance().setVisible(false);
			panel_center.setVisible(true);
			Panel_settings.getInstance().setVisible(true);
			Panel_scaling.getInstance().setVisible(false);

		} else if (mode.equals("copy")) {
			Panel_expertmode.getInstance().setVisible(false);
			Panel_rowe_extended.getInstance().setVisible(false);
			Panel_design_extended.getInstance().setVisible(false);
			Panel_folder.getInstance().setVisible(false);
			Panel_scaling.getInstance().setVisible(false);
			Panel_edit_favorites.getInstance().setVisible(false);
			Panel_edit_multiprint.getInstance().setVisible(false);
			Panel_settings.getInstance().setVisible(true);
		}
	}

	/**
	 * Hides the settings panel and shows the expert panel after reinitialising it.
	 */
	public void show_expertmode() {

		Panel_settings.getInstance().setVisible(false);
		Panel_expertmode.getInstance().init();
		Panel_expertmode.getInstance().setVisible(true);

	}

	/**
	 * Swaps the settings panel for the scaling panel; show_settings reverses it.
	 */
	public void show_scaling() {
		Panel_settings.getInstance().setVisible(false);
		Panel_scaling.getInstance().setVisible(true);

	}

	/**
	 * In print mode the print panel shows its own favorites editor. Elsewhere set_panels re-adds
	 * all panels, which also calls mainframe.setVisible(true), and then only the favorites editor
	 * is made visible and initialised.
	 */
	public void show_panel_edit_favorites() {

		Panel_settings.getInstance().setVisible(false);
		if (mode.equals("print")) {
			Panel_print.getInstance().set_printer_panel();
			Panel_print.getInstance().show_edit_favorites();
		} else {
			// Re-adding a component moves it within its container, so each set_panels call keeps
			// all panels stacked in the same cells.
			set_panels();

			Panel_settings.getInstance().setVisible(false);
			Panel_scaling.getInstance().setVisible(false);
			Panel_rowe_extended.getInstance().setVisible(false);
			Panel_design_extended.getInstance().setVisible(false);
			Panel_folder.getInstance().setVisible(false);
			Panel_expertmode.getInstance().setVisible(false);
			Panel_edit_multiprint.getInstance().setVisible(false);
			Panel_edit_favorites.getInstance().setVisible(true);
			Panel_edit_favorites.getInstance().init();
		}

	}

	/**
	 * Same pattern as the favorites editor, for the multiprint editor.
	 */
	public void show_panel_edit_multiprint() {

		Panel_settings.getInstance().setVisible(false);
		if (mode.equals("print")) {
			Panel_print.getInstance().set_printer_panel();
			Panel_print.getInstance().show_edit_multiprint();
		} else {
			set_panels();

			Panel_settings.getInstance().setVisible(false);
			Panel_scaling.getInstance().setVisible(false);
			Panel_rowe_extended.getInstance().setVisible(false);
			Panel_design_extended.getInstance().setVisible(false);
			Panel_folder.getInstance().setVisible(false);
			Panel_expertmode.getInstance().setVisible(false);
			Panel_edit_favorites.getInstance().setVisible(false);
			Panel_edit_multiprint.getInstance().setVisible(true);
			Panel_edit_multiprint.getInstance().init();
		}

	}

	/**
	 * Chooses the extended printer panel by the printer type parameter, compared in lower case.
	 */
	public void show_printer_extended() {
		Panel_settings.getInstance().setVisible(false);
		String printer_type = Set_Get_Param.getInstance().getparamvalue(
				"print", "info_printer_type");

		if (printer_type.toLowerCase().equals("rowe_led")) {
			Panel_rowe_extended.getInstance().show_panel();
		} else {
			Panel_design_extended.getInstance().show_panel();
		}

	}

	public void show_folder_panel() {
		Panel_settings.getInstance().setVisible(false);
		Panel_folder.getInstance().setVisible(true);

	}

	/**
	 * Routes a changed parameter name to the panel that displays it; unknown names are ignored.
	 * "Standard" reruns setDefaults, which reloads the Standard favorite and resets the mode.
	 */
	public void change_param(String name) {

		if (name.equals("printer") || name.equals("file_format")
				|| name.equals("number_file")) {
			Panel_settings.getInstance().change_param(name);
		} else if (name.equals("g2b_converter")) {
			refresh_viewer();
		} else if (name.equals("contr") || name.equals("gamma")
				|| name.equals("sharpen") || name.equals("red")
				|| name.equals("green") || name.equals("blue")
				|| name.equals("auto_lut_intensity")
				|| name.equals("gray_corr_radius") || name.equals("blur")
				|| name.equals("palette")) {
			Panel_expertmode.getInstance().change_param(name);
		} else if (name.equals("refresh_fav")) {
			// In print mode favorites live in the print panel, otherwise in the favorites editor.
			if (mode.equals("print") == false) {
				Panel_edit_favorites.getInstance().change_param();
			} else {
				Panel_print.getInstance().refresh_favorites();
			}

		} else if (name.equals("active_jobs")) {

			Panel_joblist.getInstance().change_list_view("active");

		} else if (name.equals("ready_jobs")) {

			Panel_joblist.getInstance().change_list_view("ready");

		} else if (name.equals("add_set_file") || name.equals("set")) {
			Panel_settings.getInstance().change_param(name);
		
		} else if (name.equals("textInfoBox")) {
			Panel_info.getInstance().setInfoBoxText();
		}
		
		else if(name.equals("Standard")) {
			setDefaults();
		}
		else if(name.equals("select_area")) {
			Panel_toolbar_viewer.getInstance().setViewMode("selection");		
		}
		else if(name.equals("del_job")) {
			Panel_joblist.getInstance().del_job();
			
		} else if(name.equals("pdfa")) {
			Popup_pdf_settings.getInstance().checkPdfa();
		}
		else if(name.equals("account")) {
			Popup_accounting.getInstance().setAccountButton();
		}
		else if(name.equals("login_account")) {
			Popup_accounting.getInstance().setAccountLogin();
		}
	}

	/**
	 * Closing the frame or pressing close both end the process through exitScanManager.
	 */
	private void button_closeActionPerformed(java.awt.event.ActionEvent e) {

		exitScanManager();
	}

	/**
	 * Iconifies the shown frame; button_reminimizeActionPerformed restores its normal state.
	 */
	public void button_minimizeActionPerformed(java.awt.event.ActionEvent e) {
		
		mainframe.setState(Frame.ICONIFIED);

	}
	public void button_reminimizeActionPerformed(java.awt.event.ActionEvent e) {
		
		mainframe.setState(Frame.NORMAL);

	}	

	/**
	 * These forwards pass file-list actions straight to the print panel singleton without checking
	 * the current mode.
	 */
	public void add_files_to_job(File[] files) {
		Panel_print.getInstance().add_files_to_job(files);
	}

	public void set_panel_filelist() {

		 Panel_print.getInstance().set_panel_filelist();

	}

	public void remove_files() {
		Panel_print.getInstance().remove_files();
	}

	public void file_up() {
		Panel_print.getInstance().file_up();
	}

	public void file_down() {
		Panel_print.getInstance().file_down();
	}

	public void file_preview() {
		Panel_print.getInstance().file_preview();
	}

	public void scroll_list(String value) {
		Panel_print.getInstance().scroll_list(value);
	}

	public void remove_image_from_viewer() {
		viewer.remove_image_from_viewer();

	}

	/**
	 * Hides the optional panels, then stacks the sub-panels at one shared cell of
	 * panel_center_right and the job list and print panels at another cell of panel1, so only the
	 * visibility set by the mode methods decides which one shows. Panel_settings is not hidden
	 * here, so after the first call it is the visible settings panel.
	 */
	private void set_panels() {

		Panel_expertmode.getInstance().setVisible(false);
		Panel_rowe_extended.getInstance().setVisible(false);
		Panel_design_extended.getInstance().setVisible(false);
		Panel_folder.getInstance().setVisible(false);
		Panel_scaling.getInstance().setVisible(false);
		Panel_edit_favorites.getInstance().setVisible(false);
		Panel_edit_multiprint.getInstance().setVisible(false);
		
		
		Panel_joblist.getInstance().setVisible(false);
		Panel_print.getInstance().setVisible(false);

		Panel_toolbar_joblist.getInstance().setVisible(false);
		Panel_toolbar_print.getInstance().setVisible(false);
		
	
		
		// Every settings-area panel is added at the same cell constraint, so they overlap and
		// visibility alone picks one.
		panel_center_right.add(Panel_expertmode.getInstance(), "0 0");
		panel_center_right.add(Panel_settings.getInstance(), "0 0");
		panel_center_right.add(Panel_rowe_extended.getInstance(), "0 0");
		panel_center_right.add(Panel_design_extended.getInstance(), "0 0");
		panel_center_right.add(Panel_folder.getInstance(), "0 0");
		panel_center_right.add(Panel_scaling.getInstance(), "0 0");
		panel_center_right.add(Panel_edit_favorites.getInstance(), "0 0");
		panel_center_right.add(Panel_edit_multiprint.getInstance(), "0 0");
		
		panel1.add(Panel_joblist.getInstance(), "1 1");
		panel1.add(Panel_print.getInstance(), "1 1");		

		panel1.revalidate();
		panel_center_right.revalidate();

		// Toolbarpanels

		panel_toolbar.add(Panel_toolbar_viewer.getInstance(), "0 0");
		panel_toolbar.add(Panel_toolbar_joblist.getInstance(), "0 0 ");
		panel_toolbar.add(Panel_toolbar_print.getInstance(), "0 0");
		panel_toolbar_edit.add(Panel_toolbar_edit.getInstance(), "0 0");

		panel_toolbar.revalidate();
		panel_toolbar_edit.revalidate();

		// The toolbars and control panel get the viewer after they are placed.
		Panel_toolbar_viewer.getInstance().set_viewer(viewer);
		Panel_toolbar_edit.getInstance().set_viewer(viewer);
		getPanel_control().set_viewer(viewer);

		mainframe.setVisible(true);
	}

	/**
	 * Saves the current printer under the old mode, picks a printer for the new mode's category,
	 * then refreshes the parameter components. Example: scan to copy stores "VirtualFilePrinter"
	 * in scan_old_printer; copy_old_printer is restored if it is still a physical printer,
	 * otherwise the first matching printer is chosen.
	 */
	private void set_printer(final String printer_mode_old,
			final String printer_mode_new, String printer_type) {

		String printer = "";

		// Copy and print store into copy_old_printer; every other old mode, including "usb",
		// stores into scan_old_printer.
		printer = Set_Get_Param.getInstance().getparamvalue("print", "printer");
		if ((printer_mode_old.equals("copy"))
				|| (printer_mode_old.equals("print"))) {

			copy_old_printer = printer;
		} else {

			scan_old_printer = printer;
		}

		// Reuse the remembered printer only for the printing category and only when PrinterType
		// still reports one of the two physical types for it.
		if (printer_type.equals("rowe_design")
				&& (PrinterType.getInstance().getPrinterType(copy_old_printer)
						.equals("rowe_led") || PrinterType.getInstance()
						.getPrinterType(copy_old_printer).equals("inkjet"))) {

			Set_Get_Param.getInstance().setparamvalue("print", "printer",
					copy_old_printer);

		} else {

			if (printer_type.equals("VirtualFilePrinter")) {

				Set_Get_Param.getInstance().setparamvalue("print", "printer",
						"VirtualFilePrinter");

			} else {

				// Iterates a HashMap, so with several matching printers the one chosen follows
				// hash order. If none matches, the printer parameter stays unchanged.
				HashMap printer_entries = PrinterType.getInstance()
						.getPrinters();
				Iterator it = printer_entries.keySet().iterator();

				// The printing category takes the first of the two physical types; "file_mail"
				// takes the first file or mail printer.
				while (it.hasNext()) {
					String tmp_printer = (String) it.next();
					String tmp_printer_type = (String) printer_entries
							.get(tmp_printer);

					if (printer_type.equals("rowe_design")) {
						if (tmp_printer_type.equals("rowe_led")
								|| tmp_printer_type.equals("inkjet")) {
							Set_Get_Param.getInstance().setparamvalue("print",
									"printer", tmp_printer);
							break;
						}
					} else if (printer_type.equals("file_mail")) {
						if (tmp_printer_type.equals("mail")
								|| tmp_printer_type.equals("file")) {
							Set_Get_Param.getInstance().setparamvalue("print",
									"printer", tmp_printer);
							break;
						}
					}
				}
			}
		}

		// On the first start updateAll runs directly on the calling thread, so the constructor
		// continues with all components filled.
		if (first_start) {
			Logging.getLogger().debug("set_printer: fistStart");
			RegisterParamsNew.getInstance().updateAll();

		} else {
			Logging.getLogger().debug("set_printer: !fistStart");
			// The thread only posts to the event thread. Buttons are disabled in one event, and
			// updateAll runs in a second event queued behind it, so events already waiting, such
			// as the repaint of the disabled buttons, go first.
			Thread t = new Thread() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						
						public void run() {
							RegisterParamsNew.getInstance().setButtons(false);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									String result = RegisterParamsNew.getInstance().updateAll();
									
									
									// Only a "ready" result refreshes the viewer, or enables
									// buttons in print mode, and sets the control panel mode; any
									// other result leaves the buttons disabled.
									if (result.equals("ready")) {
										
										if(printer_mode_new.equals("print") == false) {
											refresh_viewer();
										}else {
											RegisterParamsNew.getInstance().setButtons(true);
										}
										Logging.getLogger().debug(
												"set_printer: !fistStart -> "
														+ printer_mode_new);
										getPanel_control().set_mode(
												printer_mode_new);
		
									}
								}
							});
						}
					});
				}
			};

			t.start();
		}

	}

	/**
	 * Turns the profile1 LED off, reloads all printers and loads the "Standard" favorite from the
	 * favorites directory, or from the twain favorites in twain mode. It then enters copy or scan
	 * mode with mode first set to "load". The LED of the favorite button holding "Standard" is
	 * turned on.
	 */
	public void setDefaults() {
		
		Set_Get_Param.getInstance().setLed("profile1", "off");
		Set_Get_Param.getInstance().getPrinters("all");

		String led_name = "";
		// A null directory listing, or one without "Standard", leaves the current parameters as
		// they are.
		if (twainMode == false) {
			Vector favorites = Set_Get_Param.getInstance().listDir("favorites");
			if (favorites != null) {
				for (int i = 0; i < favorites.size(); i++) {
					if (favorites.get(i).toString().equals("Standard")) {
						setLoadedFavorite("Standard");
						
						// Favorite buttons are numbered 1 to 6; only the first one holding
						// "Standard" gets its LED.
						for (int j = 1; j <= 6; j++) {
							if (Set_Get_Param.getInstance().getFavoriteButtons(
									"" + j).equals("Standard")) {
								led_name = "profile" + j;
								Set_Get_Param.getInstance().setLed(led_name,
										"on");
								break;
							}
						}
						// The template loads after setLoadedFavorite, which has already compared
						// printers against the template.
						Set_Get_Param.getInstance().loadTemplate("",
								favorites.get(i).toString());
						break;
					}
				}
			}

		} else {
			Vector favorites = Set_Get_Param.getInstance().listDir(
					"twain_favorite");
			if (favorites != null) {
				for (int i = 0; i < favorites.size(); i++) {
					if (favorites.get(i).toString().equals("Standard")) {
						setLoadedFavorite("Standard");
					
						Set_Get_Param.getInstance().loadTemplate("twainMode",
								favorites.get(i).toString());
							break;

					}
				}
			}
		}

		// The printer from the loaded favorite becomes PrinterType's current printer, which
		// checkPrinterType and setModePanels read.
		String printer = Set_Get_Param.getInstance().getparamvalue("print",
				"printer");

		PrinterType.getInstance().setPrinter(printer);
		// "load" makes the mode method below take its checkPrinterType branch and skip the preset
		// question.
		mode = "load";
		if ((PrinterType.getInstance().getPrinterType(printer)
				.equals("file") == false)
				&& (PrinterType.getInstance().getPrinterType(printer)
						.equals("mail") == false)
				&& twainMode == false) {

			// Copy needs a non-file, non-mail printer outside twain mode, plus the se license on
			// desktop and the touch license on touch software. Example: desktop without SM-SE
			// starts in scan; touch with SM-TOUCH and a physical printer starts in copy.
			if ((!software.equals("desktop") || softwareLicense("se")) && (!(!softwareLicense("touch") && software.equals("touch")))) {
				Set_Get_Param.getInstance().setMode("copy");
				setCopyMode();
				getPanel_control().set_mode("copy");
			} else {
				setScanMode();
				getPanel_control().set_mode("scan");
				Set_Get_Param.getInstance().setMode("scan");
			}
		} else {
			setScanMode();
			getPanel_control().set_mode("scan");
			Set_Get_Param.getInstance().setMode("scan");
		}

		// Turned on again after the mode switch.
		if (led_name.equals("") == false) {
			Set_Get_Param.getInstance().setLed(led_name, "on");
		}


	
	}

	/**
	 * Only stores the value in scan_mode.
	 */
	public void activate_action_buttons(String printer) {
		scan_mode = printer;
	}

	/**
	 * Forwards to the control panel's data flag; call() sets it when an image is loaded or
	 * removed.
	 */
	public void setActionButton(boolean b) {
		if (b) {
			getPanel_control().setData(true);
			
		} else {
			getPanel_control().setData(false);

		}
	}

	public void setActionButtonText(String text) {
		getPanel_control().setActionButtonText(text);

	}

	/**
	 * Sets translated texts on the mode, favorites, help and settings buttons, then adds
	 * translated tooltips.
	 */
	private void set_text() {
		 // Negative left and right margins give the favorites text 10 pixels more room on each
		 // side, while top and bottom keep 10 pixels of padding.
		 Insets insets = new Insets(10, -10,10, -10);

		button_copy_mode.setText(Language.__("COPY"));
		button_scan_mode.setText(Language.__("SCAN"));
		button_print_mode.setText(Language.__("PRINTMASTER PRO"));
		button_favorites.setText(Language.__("FAVORITES"));
		button_jobinfo.setText(Language.__("JOBLIST"));
		button_help.setText(Language.__("HELP"));
		button_settings.setToolTipText(Language.__("Global settings"));
		button_favorites.setMargin(insets);

		ComponentHelper.translateTipp(button_copy_mode, "COPY");
		ComponentHelper.translateTipp(button_scan_mode, "SCAN");
		ComponentHelper.translateTipp(button_print_mode, "PRINTMASTER PRO");
		ComponentHelper.translateTipp(button_favorites, "FAVORITES");
		ComponentHelper.translateTipp(button_jobinfo, "JOBLIST");
		ComponentHelper.translateTipp(button_help, "HELP");
		ComponentHelper.translateTipp(button_settings, "Global settings");

	
	}

	/**
	 * A button that copies the icons and preferred size of another button, forwards that button's
	 * mouse movement to the shared ToolTipManager, and reports a fixed tooltip position.
	 */
	class ToolTippButton extends JButton {
		ToolTippButton(JButton b) {
			setIcon(b.getIcon());
			setDisabledIcon(b.getDisabledIcon());
			setPressedIcon(b.getPressedIcon());
			setPreferredSize(b.getPreferredSize());
			System.out
					.println("called tootipbutton" + b.getActionCommand() + "");
			System.out.println("tooltop pos:?" + b.getToolTipLocation(null));

			// Drags count as moves, so the tooltip manager keeps following the pointer while a
			// button is held.
			b.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					System.out.println("dragged");
					show_tooltip(e);
				}

				public void mouseMoved(MouseEvent e) {
					System.out.println("moved");
					show_tooltip(e);
				}
			});
		}

		private void show_tooltip(MouseEvent e) {
			System.out.println(getToolTipText());
			
			ToolTipManager interface_instance = ToolTipManager.sharedInstance();
			interface_instance.mouseMoved(e);
		}

		/**
		 * The tooltip is placed at 50, 200 relative to this button regardless of the mouse event.
		 */
		@Override
		public Point getToolTipLocation(MouseEvent event) {
			System.out.println("\n +++  Point:: ");
			return new Point(50, 200);
		}

	}

	/**
	 * Settings open directly when protection is 0. Otherwise desktop asks through the password
	 * popup, and other layouts through the on-screen keyboard in password mode, whose result
	 * reaches callback with "show_settings".
	 */
	private void button_settingsActionPerformed(java.awt.event.ActionEvent e) {



		if (Set_Get_Param.getInstance().getProtectScanmanagerSettings() == 0) {
			showSettings();
		} else {

			if (software.equals("desktop")) {

				Popup_password.getInstance().show_popup("show_settings", "");

			} else {
				// The static password flag switches the shared keyboard to password mode for this
				// prompt.
				JKeyboard.isPassword = true;

				JKeyboard.getInstance().setParams(Language.__("access_denied_give_administrator_password"), "");
				JKeyboard.getInstance().show_popup(instance, "show_settings");

			}
		}
	}

	/**
	 * The press fires before the action, so the password popup is created at the pointer position
	 * before show_popup uses it.
	 */
	private void button_settingsMousePressed(MouseEvent e) {

		Popup_password.getInstance().create_popup(e.getLocationOnScreen());
	}

	/**
	 * Re-enters the mode that fits PrinterType's current printer, for example after a favorite is
	 * loaded. mode is set to "load" first so the chosen mode method always runs its switch.
	 */
	public void setModePanels() {
		String printer = PrinterType.getInstance().getPrinter();
		System.out.println("printer type:" + printer + " "
				+ PrinterType.getInstance().getPrinterType(printer));
		mode = "load";

		// With a license, non-physical printer types enter scan mode only for file or mail; any
		// other such type leaves mode at "load". Without the license, or in twain mode, scan mode
		// is entered.
		if ((softwareLicense("se") || (softwareLicense("touch") && software.equals("touch"))) && !twainMode) {
			if ((PrinterType.getInstance().getPrinterType(printer)
					.equals("rowe_led") == false)
					&& (PrinterType.getInstance().getPrinterType(printer).equals("inkjet") == false)) {

				if ((PrinterType.getInstance().getPrinterType(printer)
						.equals("mail"))
						|| (PrinterType.getInstance().getPrinterType(printer)
								.equals("file"))) {

					setScanMode();
					System.out.println("-> setScanMode in else if");
				}
			} else {

				// A physical printer stays in print mode when the print button is the active one,
				// otherwise copy mode is entered.
				if (button_print_mode.getClientProperty("function").equals(
						"active")) {
					System.out.println("-> set PrintMode not Print");
					startPrintMaster(0);

				} else {
					setCopyMode();
					System.out.println("-> set CopyMode not Print");
				}

			}
		} else {
			setScanMode();
			System.out.println("-> setMode: setScanMode in twain");
		}

	}

	/**
	 * Only the two physical printer types count; file and mail printers never make printer_exists
	 * true.
	 */
	private void check_printer() {

		if (!PrinterType.getInstance().getPrinterTypeState("inkjet")
				&& !PrinterType.getInstance().getPrinterTypeState("rowe_led")) {

			printer_exists = false;
		} else {

			printer_exists = true;
		}

	}

	/**
	 * Swaps the printer only when the current one is outside the requested category, and enables
	 * the buttons in every case.
	 */
	private void checkPrinterType(String printer_mode, String printer_type) {

		if (printer_type.equals("rowe_design") && !PrinterType.getInstance().getPrinterType(PrinterType.getInstance().getPrinter()).equals("inkjet") 
				&&
				!PrinterType.getInstance().getPrinterType(PrinterType.getInstance().getPrinter()).equals("rowe_led")) {
			// The same mode is passed as old and new, so the saved printer goes into the slot of
			// the mode being entered.
			set_printer(printer_mode, printer_mode, printer_type);
		}

		if (printer_type.equals("file_mail")
				&& !PrinterType.getInstance().getPrinterType(PrinterType.getInstance().getPrinter()).equals("file") 
				&&
				!PrinterType.getInstance().getPrinterType(PrinterType.getInstance().getPrinter()).equals("mail")) {
			set_printer(printer_mode, printer_mode, printer_type);
		}
		
		RegisterParamsNew.getInstance().setButtons(true);

	}

	/**
	 * Switches mode for an outside request, such as a USB drive. mode is set to "usb" first so the
	 * mode methods run their full switch through set_printer.
	 */
	public void setMode(String mode) {

		if (mode.equals("scan")) {

			// Scan needs no license check here.
			this.mode = "usb";
			setScanMode();
		}
		if (mode.equals("print")) {

			if (softwareLicense("pro")) {

				if (Set_Get_Param.getInstance().getBatchmode() != 1) {
					this.mode = "usb";
					startPrintMaster(0);
					// startPrintMaster switches the view on its own thread, so this file dialog
					// may open before print mode is shown.
					addFiles("usb");
				} else {
					Popup_message_viewer.getInstance().show_popup(
							"batchscan_active");
				}
			} else {
				Popup_message_viewer.getInstance().show_popup(
						"not_possible_license_required_pro");
			}
		}
	}

	public String getMode() {
		return this.mode;
	}

	public void addFiles(String file_type) {

		Panel_toolbar_print.getInstance().openFiles(file_type);

	}

	/**
	 * Only the touch layout takes its cursor from the settings and lets the viewer switch it on or
	 * off.
	 */
	public void check_cursor() {
		if (software.equals("touch")) {

			mainframe.setCursor(Set_Get_Param.getInstance().getCursor());
			viewer.setCursorOnOff();
		}
	}

	/**
	 * Closing the window ends the process like the close button.
	 */
	private void thisWindowClosing(WindowEvent e) {

		exitScanManager();

	}

	/**
	 * Stores the name; outside twain mode it also makes the favorite active, compares its printers
	 * with the current ones and sets the control panel's performance option.
	 */
	public void setLoadedFavorite(String new_fav) {

		this.loaded_favorite = new_fav;

		// In twain mode the name is only stored.
		if(twainMode ) {
			return;
		}
		Set_Get_Param.getInstance().setActiveFavorite(new_fav);
		checkPrinters(new_fav);

		Panel_control.getInstance().setOptimizedPerformance();

	}
	
	
	/**
	 * Compares, for each parameter list, the current printer with the printer stored in the
	 * favorite and lists the differing ones in one warning. Example: two lists whose favorite
	 * printers are "A" and "B" but differ from the current ones give a count of 2 and the text
	 * "\nA\nB".
	 */
	private void checkPrinters(String fav_file) {
		// Nothing is checked until a template has been loaded.
		if(Set_Get_Param.getInstance().getTemplateLoaded() == false) return;
		Vector paramlist = Set_Get_Param.getInstance().getParamlist();
		int cnt_wrong_printer = 0;
		String wrong_printer = "";

		for(int i=0;i<paramlist.size();i++) {


			String first_printer = Set_Get_Param.getInstance().getParamInSection("printer", (String)paramlist.get(i));

			String second_printer = Set_Get_Param.getInstance().getTemplateSectionValue("",fav_file , (String)paramlist.get(i), "printer");

			// An empty template printer, or "VirtualFilePrinter", never counts as a mismatch.
			if(second_printer.equals("")) {				
			
			}else if(first_printer.equals(second_printer) == false && !second_printer.equals("VirtualFilePrinter")) {
				cnt_wrong_printer += 1;
				wrong_printer = wrong_printer+"\n"+second_printer;
				System.out.println("--->"+second_printer);
			}
			
		}
		System.out.println("checkPrinter:"+cnt_wrong_printer+" -->"+wrong_printer);
		
		if(cnt_wrong_printer > 0) {
			
			Popup_message_viewer.getInstance(software).show_popup(Language.__("warning_wrong_printer") + wrong_printer);
		}
	}

	/**
	 * Answers from the session favorite in Set_Get_Param, not from loaded_favorite.
	 */
	public String getLoadedFavorite() {
		
		return Set_Get_Param.getInstance().getSessionFavorite();
	}
	
	/**
	 * Starts true and is cleared by checkCostControl until the login popup answers "start".
	 */
	public boolean isUserLoggedIn() {
		return isUserLoggedIn;
	}
	/**
	 * Runs the duplicate-instance check first. The user is then set when logged in, when no login
	 * is required or when the cost-control license is missing; otherwise the login prompt of
	 * checkCostControl runs instead.
	 */
	public void setCurrentUser() {
		checkDoubleScanManager();

		if(isUserLoggedIn || !Set_Get_Param.getInstance().getAccountUserLoginNeeded() || !softwareLicense("ccpro") ) {
			try {
				Set_Get_Param.getInstance().setCurrentUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logging.getLogger().debug("setzen");
		}
		else {
			Logging.getLogger().debug("setCurrentUser: isUserLoggedIn: "+ isUserLoggedIn );
			checkCostControl();

		}
	}

	/**
	 * With forced accounting, a batch asks for accounting only before its first scan, while a
	 * single scan asks every time; without it the scan starts at once.
	 */
	public void startScan(final boolean batchmode) 
	{
		if (batchmode) {
			if(Batchscan.getInstance().isFirstScan() && Set_Get_Param.getInstance().getForceAccounting()){
				startThreadMultiprint(batchmode);				
			}
			else {
				getPanel_control().startScanAfterCheckMultiprint(batchmode);
			}

		} else {
			if (Set_Get_Param.getInstance().getForceAccounting()) {
				startThreadMultiprint(batchmode);
			} else {
				getPanel_control().startScanAfterCheckMultiprint(batchmode);
			}
		}
	}

	/**
	 * Shows the accounting popup on a helper thread; only "start" continues the scan, and any
	 * other answer closes the batch scan, also for a single scan.
	 */
	private void startThreadMultiprint(final boolean batchmode) {

		new Thread(new Runnable() {

			public void run() {

				Popup_accounting.getInstance().show_popup();

				if (Popup_accounting.getInstance().getAnswer().equals("start")) {

					getPanel_control().startScanAfterCheckMultiprint(batchmode);

				} else {
					getPanel_control().closeBatchscan();
				}

			}

		}, "Multiprint").start();
	}
	
	/**
	 * Forwards to the control panel; setScanMode calls it when leaving print mode.
	 */
	public void closeSet() {
		getPanel_control().closeSet();	
	}

	/**
	 * Takes the six buttons out of RegisterParamsNew's registration and resets their disabled
	 * icons to the plain background; each caller then gives the current mode's button its dark
	 * disabled icon.
	 */
	private void removeRegisteredModeButtons() {
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_scan_mode);
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_copy_mode);
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_print_mode);
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_jobinfo);
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_favorites);
		RegisterParamsNew.getInstance().removeRegisteredButtons(button_help);


		button_scan_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
		button_copy_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
		button_print_mode.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
		button_jobinfo.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
		button_favorites.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));
		button_help.setDisabledIcon(new ImageIcon(this.getClass().getResource(
				"/rowe/common_components/gui/images/buttons/button_backgr_mode.jpg")));	
	}
	
	/**
	 * Registers the same six buttons again after a mode switch.
	 */
	private void registerModeButtons() {
		RegisterParamsNew.getInstance().registerButtons(button_scan_mode);
		RegisterParamsNew.getInstance().registerButtons(button_copy_mode);
		RegisterParamsNew.getInstance().registerButtons(button_print_mode);
		RegisterParamsNew.getInstance().registerButtons(button_jobinfo);
		RegisterParamsNew.getInstance().registerButtons(button_favorites);	
		RegisterParamsNew.getInstance().registerButtons(button_help);	

	}
/**
 * Used by classes that must be notified of changes.
 */
	@Override
	public void call(String param_name) {

		// The two notices toggle the control panel's data flag through the static instance: false
		// after an image is removed, true after one is loaded.
		if(param_name.equals("remove_image_from_viewer"))
			instance.setActionButton(false);

		if(param_name.equals("image_loaded"))
			instance.setActionButton(true);

	}
	
	/**
	 * Size of the shown window, not of this object.
	 */
	public Dimension getFrameSize() {
		return mainframe.getSize(); 
	}
	
	/**
	 * Starts the favorite timer with the default value from the settings.
	 */
	private void startTimer() {
		FavTimer.getInstance().startTimer(Set_Get_Param.getInstance().getTimerDefault());
		
	}

	public void setImageByParams(int width, int height, int dpi, int gray_level) {
		viewer.setImageByParams(width, height, dpi, gray_level);
		
	}
	public void newDrive(String drivename){
		getPanel_control().newDrive(drivename);
	}
	
	public void removeDrive(String drivename) {
		getPanel_control().removeDrive(drivename);
	}
	
	public void showStatusbar() {
		viewer.showStatusbar();
	}

	/**
	 * Stores the size on deactivation as the reference for the resize check.
	 */
	private void thisWindowDeactivated(WindowEvent e) {
		
		mainframe_dimension = mainframe.getSize();
	}
	
	/**
	 * Relays the viewer and the scan panel only when the size changed since the last stored size
	 * and RegisterParamsNew reports no active function, then stores the new size.
	 */
	private void thisComponentResized(ComponentEvent e) {
		
		if(mainframe_dimension.equals(mainframe.getSize()) == false && RegisterParamsNew.function_not_active) {

			viewer.Resized();
			Panel_scan.getInstance().resized();
			mainframe_dimension = mainframe.getSize();
		}
	}

	/**
	 * Loads the colour preset for the current mode. "color" is used only when the grayscale
	 * parameter is exactly "false", otherwise "bw". An empty template name becomes "mixed", which
	 * is also written back. Example: grayscale "true", no template, scan mode loads section
	 * "bw_file" with preset "mixed".
	 */
	private void loadPreset() {
		String colormode = "";
		String preset = "";
		
		if(Set_Get_Param.getInstance().getparamvalue("print", "grayscale").equals("false")) {
			colormode = "color";
		}
		else {
			colormode = "bw";
		}
		
		preset =Set_Get_Param.getInstance().getparamvalue("print", "colormode_template");
			
		if(preset.equals("")) {
			
			Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
			preset = "mixed";
		}
		
		// Scan mode reads the file variant of the colour section.
		if(mode.equals("scan")) {
			Set_Get_Param.getInstance().loadTemplate(colormode+"_file" , preset);
		}
		else {
			Set_Get_Param.getInstance().loadTemplate(colormode , preset);
		}

	}
		
	/**
	 * Returns the first flag set to true in this order: service error, calibration error, service
	 * warning, calibration warning, firmware error, firmware warning, or "" when none is set. So a
	 * service warning wins over a firmware error, and the constructor then treats it as a warning.
	 */
	private String getCounter() {

		String counter = "";
		
		HashMap counterErrors = (HashMap)Set_Get_Param.getInstance().getCounter();
		
		// equals(true) compares with a Boolean, so a flag stored in any other form does not count.
		if(counterErrors.containsKey("service_error") && counterErrors.get("service_error").equals(true)) {
			counter = "service_error";
		}
		else if(counterErrors.containsKey("calibration_error") && counterErrors.get("calibration_error").equals(true)) {
			counter = "calibration_error";
		}
		else if(counterErrors.containsKey("service_warning") && counterErrors.get("service_warning").equals(true)) {
			counter = "service_warning";
		}
		else if(counterErrors.containsKey("calibration_warning") && counterErrors.get("calibration_warning").equals(true)) {
			counter = "calibration_warning";
		}
		else if(counterErrors.containsKey("firmware_error") && counterErrors.get("firmware_error").equals(true)) {
			counter = "firmware_error";
		}
		else if(counterErrors.containsKey("firmware_warning") && counterErrors.get("firmware_warning").equals(true)) {
			counter = "firmware_warning";
		}

		return counter;
		
	}

	
	/**
	 * For "license", touch software without the touch license shows the license message and keeps
	 * cm_start as passed; any other case shows nothing and forces cm_start true. Other keys show
	 * their message. When cm_start stays false the touch layout disables its buttons and the frame
	 * is iconified. Example: ("license", false) on desktop does nothing further.
	 */
	public void showErrorMsg(String error, boolean cm_start) {

	
		if(error.equals("license")) {
			if((!softwareLicense("touch") && software.equals("touch"))){
				Popup_message_viewer.getInstance().show_popup("not_possible_license_required_touch");
			}else {
				cm_start = true;
			}
		}
		else {
			Popup_message_viewer.getInstance().show_popup(error);
		}
		
		if(cm_start == false) {
			if(software.equals("touch")) {
				RegisterParamsNew.getInstance().setButtons(false);
			}
			mainframe.setState(Frame.ICONIFIED);
		}
	}
/**
 * Starts a thread which, starts the ConfigManager and passes the param mode to it.
 * 
 * @param mode
 * 		The Mode depending on what the ConfigManager is to be started
 * 		<ul>
 * 		<li>"install"</li>
 * 		<li>"printer"</li></ul>
 */
	private void startAsThreadCM(final String mode) {

		new Thread() {

			public void run() {

				// Launches the configuration tool jar with -ip host_ip, adding "-mode printer" or
				// "-install" for those two modes and nothing for others. Windows uses javaw.exe
				// from sun.boot.library.path, Linux uses java from java.home/bin. The jar path
				// comes from an environment variable. Any failure shows a popup.
				String exe = "javaw.exe";
				if (System.getProperty("os.name").toLowerCase()
						.startsWith("linux")) {
					exe = "java";
				}
				try {
					List<String> list = new ArrayList<String>();

					// The library path is used only on Windows and only when the property is set;
					// otherwise the bin folder of java.home is used.
					if (System.getProperty("sun.boot.library.path") != null && !exe.equals("java")) {
						list.add(System.getProperty("sun.boot.library.path")
								+ File.separator + exe);
					} else {
						list.add(System.getProperty("java.home")
								+ File.separator + "bin" + File.separator + exe);
					}
					list.add("-jar");
					// An unset variable makes System.getenv return null, which string
					// concatenation turns into the text "null" at the start of the path.
					list.add(System.getenv("ROWERIP_ROOT")
							+ File.separator + "user-application" + File.separator + "conftool.jar");
					list.add("-ip");
					list.add(host_ip);

					if (mode.equals("printer")) {
						list.add("-mode");
						list.add("printer");
					} else if(mode.equals("install")){
						list.add("-install");
					}

					Logging.getLogger().debug(
							"start ConfigManager: " + list.toArray());
					Logging.getLogger().debug(
							"start ConfigManager: " + list.toString());

					Process proc = Runtime.getRuntime().exec(
							list.toArray(new String[] {}));

					InputStream stderr = proc.getErrorStream();
					InputStream stdin = proc.getInputStream();
					InputStreamReader isr = new InputStreamReader(stdin);
					// Reading standard output to its end keeps the child from stalling on a full
					// output pipe; readLine returns null once the child closes it, and waitFor
					// then collects the exit.
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					// Drain the output until the ConfigManager ends
					while ((line = br.readLine()) != null) {
					}
					proc.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
					Logging.getLogger().debug(
							"Error index 2 in ScanManager.java : Cannot start ConfigManager");
					Popup_message_viewer.getInstance().show_popup(
							"cannot_start_config_manager");
				}

			}

		}.start();
	}

	
	/**
	 * On touch and tablet the frame is iconified first so the tool's window is not hidden behind
	 * the full-screen frame.
	 */
	public void startConfigManager(String mode) {
		if ((software.equals("touch") || software.equals("tablet"))) {
			mainframe.setState(Frame.ICONIFIED);
		}
		startAsThreadCM(mode);
	}

	/**
	 * Defaults to "650i" and is overwritten by every softwareLicense call whose license map
	 * carries a model.
	 */
	public static String scannerType = "650i";

	/**
	 * The last connected model wins over the plain model; with neither key scannerType stays
	 * unchanged.
	 */
	private void setScannerType(HashMap list) {

		if (list.containsKey("last_connected_scanner_model")) {
			scannerType = (String) list.get("last_connected_scanner_model");
		} else if (list.containsKey("model")) {
			scannerType = (String) list.get("model");
		}
	}
		
	/**
	 * Reads the model from the trial license map before any license check needs it.
	 */
	private void setScannerType() {
		HashMap list = new HashMap();
		list = Set_Get_Param.getInstance().getLicenses("trial");
		setScannerType(list);

	}

	/**
	 * Fetches the license map for the given name, updates scannerType, shows the trial popup when
	 * asked for "trial" and the trial flag is 1, then checks the sw_licenses array. Example:
	 * ["SM-SE"] gives true for "lt" and "se", false for "pro".
	 */
	public boolean softwareLicense(String softwareLicense) {
		boolean softwareLicenseCheck = false;
		HashMap list = new HashMap();
		list = Set_Get_Param.getInstance().getLicenses(softwareLicense);
		setScannerType(list);
		
		// equals(1) compares with an Integer, so only an integer trial flag of 1 shows the popup.
		if(softwareLicense.equals("trial") && list.containsKey("trial") && list.get("trial").equals(1)) {
			HashMap target = new HashMap();
			// Details of what the trial lacks; without the entry the list is empty and the popup
			// shows only days and scans remaining.
			Object temp = list.get("notrial");
			if (temp != null)
				target = (HashMap) temp;
			
			String sw_licenses = "";
			// Keys come in HashMap order, so the parts of the text have no fixed order.
			Set set = target.keySet();
			for (Object key : set) {
				if (key.equals("sw_licenses")) {
					Object[] licenses = (Object[]) target.get(key);
					for (int j = 0; j < licenses.length; j++) {
						sw_licenses = sw_licenses + Language.__("" + licenses[j]) + ", ";
					}
				}
				else if (key.equals("model")) {
					sw_licenses = sw_licenses + Language.__("" +target.get(key)) + ", ";
				}
				else if (key.equals("color")) {
					if(target.get(key).equals(true))
						sw_licenses = sw_licenses + Language.__(""+ key) + ", ";
				}
				else if (key.equals("scan_width")) {
					// The scan width is followed by a quote character and the usual separator.
					sw_licenses = sw_licenses + Language.__(""+ key) + ": " + Language.__("" +target.get(key)) + "\", ";
				}
			}
			
			// Cuts the trailing ", " left by the last part.
			if (sw_licenses.endsWith(", "))
				sw_licenses = sw_licenses.substring(0, sw_licenses.length()-2);
		    Popup_message_viewer
		    	.getInstance()
		    	.show_popup(Language.__("trial_notrial_licenses")
		    			+ ":\n"
		    			+ sw_licenses 
		    			+ "\n\n"
		    			+ Language.__("trial_version")
		    			+ "\n\n"
		    			+ Language.__("trial_days_remaining")
		    			+ ": "
		    			+ list.get("trial_days_remaining")
		    			+ "\n"
		    			+ Language.__("trial_scans_remaining")
		    			+ ": "
		    			+ list.get("trial_scans_remaining"));
				
		}

		// Each request name accepts its own key and the higher ones: "lt" takes SM-LT, SM-SE or
		// SM-PRO, "se" takes SM-SE or SM-PRO, "pro" only SM-PRO.
		if (list.containsKey("sw_licenses")) {
			Object[] licenses = (Object[]) list.get("sw_licenses");

			for (int i = 0; i < licenses.length; i++) {

				if (softwareLicense.equals("touch")) {
					if (licenses[i].equals("SM-TOUCH")) {
						softwareLicenseCheck = true;
					
					}
				} else if (softwareLicense.equals("lt")) {
					if (licenses[i].equals("SM-LT") || licenses[i].equals("SM-SE") || licenses[i].equals("SM-PRO")) {
						softwareLicenseCheck = true;
					
					}
				} else if (softwareLicense.equals("se")) {
					if (licenses[i].equals("SM-SE") || licenses[i].equals("SM-PRO")) {
						softwareLicenseCheck = true;
					
					}
				} else if (softwareLicense.equals("pro")) {
					if (licenses[i].equals("SM-PRO")) {
						softwareLicenseCheck = true;
					
					}
				} else if (softwareLicense.equals("ccpro")) {
					if (licenses[i].equals("COSTCONTROL-PRO")) {
						softwareLicenseCheck = true;
					
					}
				} else {
					// Names not listed above must match a license string exactly.
					if (licenses[i].equals(softwareLicense)) {
						softwareLicenseCheck = true;
					
					}
				}
			}
		}

		return softwareLicenseCheck;
	}
	/**
	 * Returns false so every key event still reaches its normal target after the shortcut check.
	 */
	private class MyDispatcher implements KeyEventDispatcher {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			
			checkShortCuts(e);
			
			return false;
		}
	}
	
	/**
	 * Reset on each event and cleared while Ctrl is held; only Alt without Ctrl triggers a
	 * shortcut.
	 */
	private boolean firstKey;
	
	
	/**
	 * Maps Alt plus a key to a mode button click or a panel action on KEY_PRESSED only, ignoring
	 * key releases and typed events. Example: Alt+F6 clicks the scan button and runs its handler,
	 * while Alt+Ctrl+F6 does nothing.
	 */
	private void checkShortCuts(KeyEvent evt) {

		int key = evt.getKeyCode();
		// The map is rebuilt on every key event.
		Map shortCuts = new HashMap();

		shortCuts.put(KeyEvent.VK_F1, "mode_help");
		shortCuts.put(KeyEvent.VK_F5, "mode_copy");
		shortCuts.put(KeyEvent.VK_F6, "mode_scan");
		shortCuts.put(KeyEvent.VK_F7, "mode_list");
		shortCuts.put(KeyEvent.VK_F8, "mode_pro");
		shortCuts.put(KeyEvent.VK_P, "mode_prescan");

		shortCuts.put(KeyEvent.VK_O, "file_open");
		shortCuts.put(KeyEvent.VK_D, "file_delete");

		shortCuts.put(KeyEvent.VK_I, "img_invert");
		shortCuts.put(KeyEvent.VK_M, "img_mirror");
		shortCuts.put(KeyEvent.VK_L, "img_left");
		shortCuts.put(KeyEvent.VK_R, "img_right");

		shortCuts.put(KeyEvent.VK_A, "img_autodesk");

		shortCuts.put(KeyEvent.VK_E, "editor_open");

		shortCuts.put(KeyEvent.VK_ENTER, "start_action");
		shortCuts.put(KeyEvent.VK_S, "save_print");

		shortCuts.put(KeyEvent.VK_PLUS, "zoom_in");
		shortCuts.put(KeyEvent.VK_MINUS, "zoom_out");

		shortCuts.put(KeyEvent.VK_T, "total_img");

		shortCuts.put(KeyEvent.VK_DOWN, "move_down");
		shortCuts.put(KeyEvent.VK_UP, "move_up");
		shortCuts.put(KeyEvent.VK_LEFT, "move_left");
		shortCuts.put(KeyEvent.VK_RIGHT, "move_right");

		firstKey = true;

		if (evt.isControlDown() == true) {
			firstKey = false;
		}

		// Only presses act, so a held key repeats the action with each auto-repeat press.
		if (evt.getID() == KeyEvent.KEY_PRESSED) {

			if (evt.isAltDown() && firstKey) {

				if (shortCuts.containsKey(key)) {

					String event = (String) shortCuts.get(key);

					if (event.equalsIgnoreCase("save_print")) {
						panel_control.doClicks(event);
					} else if (event.equalsIgnoreCase("mode_prescan")) {

						panel_control.doClicks(event);
					} else if (event.equalsIgnoreCase("start_action")) {

						panel_control.doClicks(event);
					} else if (event.equalsIgnoreCase("mode_help")) {
						button_help.doClick();
					} else if (event.equalsIgnoreCase("mode_copy")) {

						button_copy_mode.doClick();
					} else if (event.equalsIgnoreCase("mode_scan")) {
						button_scan_mode.doClick();
					} else if (event.equalsIgnoreCase("mode_list")) {
						button_jobinfo.doClick();
					} else if (event.equalsIgnoreCase("mode_pro")) {
						// Alt+F8 calls startPrintMaster directly, bypassing the press timing of
						// the print button, though a set pm_double_clicked still blocks it.
						startPrintMaster(0);
					}

					else if (event.equalsIgnoreCase("mode_fav")) {
						button_favorites.doClick();
					}

					else if (event.equalsIgnoreCase("img_autodesk")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("img_mirror")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("img_invert")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("img_left")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("img_right")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("editor_open")) {
						Panel_toolbar_edit.getInstance().doClicks(event);
					}

					else if (event.equalsIgnoreCase("move_down")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("move_up")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("move_left")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("move_right")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("zoom_in")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("zoom_out")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("file_open")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("file_delete")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					} else if (event.equalsIgnoreCase("total_img")) {
						Panel_toolbar_viewer.getInstance().doClicks(event);
					}

					else {

						Logging.getLogger().debug("key: " + event);

					}
				}

			}

			else if (firstKey) {

			}

		}
	}
 
	/**
	 * Lets the control panel decide whether the logout button shows.
	 */
	private void fireShowLogoutButton() {
		panel_control.checkLogoutVisible();	
	}
	
	/**
	 * Starts true so setCurrentUser sets the user before any login check has run.
	 */
	private boolean isUserLoggedIn = true;
	/**
	 * Disables the frame and marks the user logged out. When a login is required and the
	 * cost-control license is present, a helper thread shows the login popup. Otherwise the frame
	 * is enabled again and the current user set. The method always returns true, since the popup
	 * answer arrives later.
	 */
	public boolean checkCostControl() {
		Logging.getLogger().debug("checkCostControl");
		enableMainFrame(false);
		isUserLoggedIn = false;
		
		if(Set_Get_Param.getInstance().getAccountUserLoginNeeded() && softwareLicense("ccpro")) {

			new Thread(new Runnable() {

				public void run() {
					
					Logging.getLogger().debug("run checkCostcontrol");
					Popup_accounting.getInstance().show_popup_userlogin();

					// "start" unlocks the frame, "cancel" ends the process, and any other answer
					// starts the whole check again on a new thread.
					if (Popup_accounting.getInstance().getAnswer().equals("start")) {
						enableMainFrame(true);
						isUserLoggedIn = true;
						fireShowLogoutButton();
					}else if(Popup_accounting.getInstance().getAnswer().equals("cancel")){

					closeScannerFrame();
					
					}
					else {
						checkCostControl();
					}
					
					
				}

			}, "CheckAccounting").start();
		}else {
			// Without a required login, setCurrentUser finds its condition met and sets the user
			// right away.
			enableMainFrame(true);
			fireShowLogoutButton();
			setCurrentUser();
		}	

		return true;
	}
	/**
	 * Ends the process at once, without closing the image interface or stopping the scan as
	 * exitScanManager does.
	 */
	public void closeScannerFrame() {
		Logging.getLogger().debug("closing..." );
		System.exit(0);
		
	}
	
	/**
	 * Raises, shows and enables the frame.
	 */
	public void activateScannerFrame() {
		mainframe.toFront();
		mainframe.setVisible(true);
		mainframe.setEnabled(true);
	}
	
	/**
	 * Read by the constructor to decide whether to run the duplicate and cost-control checks
	 * itself.
	 */
	private boolean demoModeChecked = false;
	private  double left;
	private  double right;
	private  double middle;
	TripleSlider ts;
	
	/**
	 * Disables the frame and reads the scanner status. Fault code 300 or fault code 7 without
	 * "standby" asks whether to use demo mode; fault code 7 with "standby" wakes the scanner; any
	 * other status enables the frame and runs the license and model check.
	 */
	private void checkDemoMode() {
		
		// The fault code is compared as an Integer value, so a code in any other numeric form
		// takes the last branch.
		HashMap scannerStatus = (HashMap)Set_Get_Param.getInstance().getScannerStatus();
	
		enableMainFrame(false);
		
		// "yes" enables demo mode. Any other answer runs the license message, the login check and
		// the license and model check; the frame stays disabled until checkCostControl enables it.
		if (scannerStatus.containsKey("faultCode") && scannerStatus.get("faultCode").equals(new Integer(300))) {

			new Thread(new Runnable() {

				public void run() {
					Popup_option_pane.getInstance().show_popup("opt_demo_scancontroller_not_running", "", "", "");
					
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {

						activateDemoMode();

					}
					else {
						showErrorMsg("license", false);
						checkCostControl();
						checkScannerTypeAndCloseMaybe();
					}
					demoModeChecked = true;
				}

			}, "OptionPane").start();

		}
		else if(scannerStatus.containsKey("faultCode") && scannerStatus.get("faultCode").equals(new Integer(7)) && scannerStatus.containsKey("faultString") &&  ((String)(scannerStatus.get("faultString"))).contains("standby")) {
			// The wake-up notice runs on a helper thread while this thread wakes the scanner,
			// fetches licenses again, enables the frame and closes the notice. demoModeChecked
			// stays false in this branch.
			new Thread(new Runnable() {

				public void run() {
					Popup_option_pane.getInstance().show_popup_info("wake_up_scanner", "value");
				}

			}, "OptionPane").start();
			
			try {
				ImageInterface.get().wakeUpFromPowersafe();
				Logging.getLogger().debug("wakeUpFromPowersafe called");
				ImageInterface.get().getLicenses("");
				Logging.getLogger().debug("getLicenses called");
			} catch (ImageInterfaceException e) {
				e.printStackTrace();
			}
			enableMainFrame(true);
			Popup_option_pane.getInstance().close_popup();
			
		}
		else if(scannerStatus.containsKey("faultCode") && scannerStatus.get("faultCode").equals(new Integer(7))) {


			// Same question and follow-up as fault code 300, with a different prompt.
			new Thread(new Runnable() {

				public void run() {
					Popup_option_pane.getInstance().show_popup("opt_demo", "", "", "");
					
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {

						activateDemoMode();

					}
					else {
						showErrorMsg("license", false);
						checkCostControl();	
						checkScannerTypeAndCloseMaybe();
					}
					demoModeChecked = true;
				}

			}, "OptionPane").start();
		
		}else {
			// Without a fault, the check is complete at once, so the constructor runs the
			// duplicate and login checks itself.
			demoModeChecked = true;
			enableMainFrame(true);
			checkScannerTypeAndCloseMaybe();
		}

	}
	

	/**
	 * Disables buttons, turns on demo mode in the parameter layer, marks the title, runs the
	 * duplicate and login checks, refreshes all parameters and enables buttons again. It then
	 * repeats the standalone print and desktop-manager steps that the constructor ran before the
	 * answer came.
	 */
	public void activateDemoMode() {
		RegisterParamsNew.getInstance().setButtons(false);
		Set_Get_Param.getInstance().activateDemoMode();
		demoMode = true;
		mainframe.setVisible(true);
		mainframe.setTitle(mainframe.getTitle()+ " - "+Language.__("demo_mode"));
		checkDoubleScanManager();
		checkCostControl();
		RegisterParamsNew.getInstance().updateAll();
		RegisterParamsNew.getInstance().setButtons(true);
		checkPrinterMasterStandalone();	
		setDesktopManagerSession();
	}
	
	public void showViewerActionPanel(String actionPanel) {
		viewer.showActionPanel(actionPanel);
	}
	/**
	 * Loads favorite fav_name and, for a non-empty section, makes that parameter list active and
	 * shows the viewer's favorites editor. The work runs in events posted to the event thread;
	 * buttons are disabled first.
	 */
	public void loadTemplate(final String fav_name, final String section) {
			// The thread only posts to the event thread; the template load and the mode re-entry
			// happen there.
			Thread t = new Thread(){
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
						
							Set_Get_Param.getInstance().setLed("profile1", "off");
							Set_Get_Param.getInstance().loadTemplate("", fav_name);

							// A failed load re-enables the buttons and stops before any state
							// changes.
							if (Set_Get_Param.getInstance().getTemplateLoaded() == false) {
								RegisterParamsNew.getInstance().setButtons(true);
								return;
							}

							if (section.equals("") == false) {
								
								Set_Get_Param.getInstance().setActiveParamlist(section);
								viewer.setVisiblePanelEditFavorites(true);
							} else {
								viewer.setVisiblePanelEditFavorites(false);
							}
							Panel_print.getInstance().set_printer_panel();
							
							getInstance().setLoadedFavorite(fav_name);
						
							// Queued as a second event so updateAll sees the loaded template and
							// the new favorite; only a "ready" result re-enters the mode and
							// lights the LED.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									
									
									String result = RegisterParamsNew.getInstance().updateAll();
									if (result.equals("ready")) {
										System.out.println("\n\n -> updatedAll -> ");
										getInstance().setModePanels();
										getInstance().refresh_viewer();

										// Lights the LED of the first favorite button, 1 to 6,
										// holding this name.
										for (int i = 1; i <= 6; i++) {
											if (fav_name
													.equals(Set_Get_Param
															.getInstance()
															.getFavoriteButtons(
																	"" + i))) {
												Set_Get_Param.getInstance()
														.setLed("profile"+i, "on");
												break;
											}
										}

									}
								}
							});
						}
					});
				}
				
		};
		
			
		
			// Buttons are disabled before the thread starts; setModePanels and its mode switch
			// enable them again.
			RegisterParamsNew.getInstance().setButtons(false);
			t.start();
		
	}
	/**
	 * Closes the image interface, stops any running scan through the control panel, sends "exit"
	 * to the twain session channel in twain mode, then ends the process. Errors at each step are
	 * only printed so the exit still happens.
	 */
	public static void exitScanManager() {

		Logging.getLogger().debug("exit");
		try {
			ImageInterface.get().close();
			} catch (ImageInterfaceException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
			
		Panel_control.getInstance().doClicks("stop_scan");

		
		if(twainMode) {
			try {
				AppConInterface.getInstance(isDesktopManager);
				AppConInterface.sendMessage(ImageInterface.get().getSessionID() + "-twain-in", "exit");
			} catch (ImageInterfaceException e) {
				e.printStackTrace();
			}
		}
		System.exit(0);
		
	}
	
	/**
	 * Takes a colon-separated string and writes the file name, number flag, digit count and
	 * storage folder. Example: "x:scan:true:3:C:\out" gives name "scan", flag "true", digits "3"
	 * and folder "C:\out"; the first part is ignored.
	 */
	public void setFileName(String param) {
		try {
			// All parts are read before any value is written, so a string with fewer than six
			// parts throws early, is logged, and leaves the parameters untouched.
			String[] params = param.split(":");
			String filename = params[1];
			String number_add = params[2];
			String number_digits = params[3];
			// The folder is rebuilt from two parts because the colon after a drive letter splits
			// the path; text after a further colon is dropped.
			String dir = params[4]+":"+params[5];

			Set_Get_Param.getInstance().setparamvalue("print",
					"filename", filename);
			Set_Get_Param.getInstance().setparamvalue("print",
					"filename_add_number", number_add);
			Set_Get_Param.getInstance().setparamvalue("print",
					"filename_number_digits", number_digits);
			Set_Get_Param.getInstance().setparamvalue("print",
					"storage_location", dir);		

			Panel_scan.getInstance().change_param("file_format");
			Panel_save_local.getInstance().comp_init();
		
		} catch (Exception e) {

			Logging.getLogger().debug(
					"Error index 2 in ScanManager.java : Error in setFileName(); String = "
							+ param);

		}
	}

	/**
	 * The popup gets the frame size, presumably to size itself.
	 */
	public void showSettings() {
		Popup_settings.getInstance().show_popup(mainframe.getSize());
		
	}
	
	public Panel_control getPanel_control() {
		return panel_control;
	}
	
	public JPanel getPanelMiniViewer() {
		return panel_mini_viewer;
	}
	
	/**
	 * Clicking it switches the histogram divisor on the viewer's image panel.
	 */
	private JLabel label_histogram;
	
	/**
	 * Wires the histogram label and the channel radio buttons, then applies histoVisible.
	 * isCreated is still false during construction, so only the radio panel visibility changes.
	 */
	private void buildHistoRadioButtons() {

		label_histogram = (JLabel) formCreator.getComponent("label_histogram");

		// Toggles histDiv between 1 and 5: any value other than 1 becomes 1, and 1 becomes 5. The
		// histogram is then redrawn.
		label_histogram.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {


				if (viewer.getImagePanel().histDiv != 1) {


						viewer.getImagePanel().histDiv = 1;
				} else {

					viewer.getImagePanel().histDiv = 5;
				 }
				

				viewer.getImagePanel().setScanManagerHistogram();

			}

		});
		
		// Five buttons share one group; "radio_none" gets no text and stands for no channel.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(formCreator.getRadioButton("radio_hist_h"));
		bg.add(formCreator.getRadioButton("radio_hist_r"));
		bg.add(formCreator.getRadioButton("radio_hist_g"));
		bg.add(formCreator.getRadioButton("radio_hist_b"));
		bg.add(formCreator.getRadioButton("radio_none"));
		
		formCreator.getRadioButton("radio_hist_h").setText(Language.__("all"));
		formCreator.getRadioButton("radio_hist_r").setText(Language.__("red"));
		formCreator.getRadioButton("radio_hist_g").setText(Language.__("green"));
		formCreator.getRadioButton("radio_hist_b").setText(Language.__("blue"));

		
		 // Clicking the already selected channel again switches the histogram off
		 Enumeration e=bg.getElements();
		 // Clicking the channel that is already selected selects "radio_none" and sets radioCmd to
		 // "none"; any other click stores the new command. Example: clicking red twice gives red's
		 // command, then "none".
		 while (e.hasMoreElements()) {
			 AbstractButton button=(AbstractButton)e.nextElement();
             button.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {

            	 boolean sameCmd = false;
            	
					// The previous radioCmd is compared before it is overwritten.
					ButtonModel selectedButtonModel = bg.getSelection();
					if(selectedButtonModel.getActionCommand().equals(radioCmd)) {
						sameCmd = true;
				
					}
					radioCmd = selectedButtonModel.getActionCommand();
					
					if(radioCmd == null) {
						radioCmd = "none";
					}
					
					if(sameCmd) {
						radioCmd = "none";
						setRadioNone(true);
					}


					viewer.getImagePanel().setScanManagerHistogram();					
					
	
             }
             });
		      }

		if (software.equals("desktop")) {

		}

		// Applies histoVisible once the listeners are in place.
		setHistogramVisible();
	}
	
	/**
	 * Selecting through the model moves the group's selection to "none" without firing the action
	 * listeners again.
	 */
	private void setRadioNone(boolean onOff) {
		formCreator.getRadioButton("radio_none").getModel().setSelected(onOff);
	}
	
	/**
	 * Action command of the selected histogram channel, or "none".
	 */
	public String radioCmd = "none";
	
	public JLabel getLabelHistogram() {
		return label_histogram;
	}
	
	/**
	 * The slider panel is always hidden; only the radio group follows the flag.
	 */
	private void setSliderVisible(boolean on_off) {
	
			formCreator.getPanel("panel_slider").setVisible(false);
			formCreator.getPanel("panel_radio_group").setVisible(on_off);

	}
	/**
	 * Read by setHistogramVisible; false hides the radio group and, once the frame exists, removes
	 * the histogram.
	 */
	public boolean histoVisible = false;
/**
 * Shows or hides the histogram according to histoVisible. The handler part of the method is just setSliderVisible().
 * 
 * @see spm.ScanManager#setSliderVisible(boolean)
 */
	public void setHistogramVisible() {
		
	
		// The image panel is touched only after main has built the frame; before that only the
		// radio group visibility changes.
		if(isCreated) {
			
			
			if(histoVisible) {		
				viewer.getImagePanel().setScanManagerHistogram();		
			}
			else{
	
				viewer.getImagePanel().removeScanManagerHistogram();	
					
			}
	
		}
		setSliderVisible(histoVisible);
		

	}
	
	/**
	 * Enables or disables the viewer according to the active status.
	 */
	@Override
	public void setNotifiedActiveStatus(boolean status) {
		// Uses the viewer singleton rather than the viewer field.
		Viewer.getInstance().setEnabled(status);
	}

	/**
	 * Once true, no further task-list scan runs: either one instance was found, or the user chose
	 * to keep both.
	 */
	private static boolean notCloseDouble = false;
	/**
	 * The verbose Windows task list includes window titles, so lines whose title contains scm are
	 * counted too.
	 */
	private static final String TASKLIST = "tasklist /v";
	private static final String scm = "ScanManager";
/**
 * Checks via the task list whether more than one ScanManager is running.
 * <p>
 * Once the check found no second instance, or the user decided to keep both, notCloseDouble is true and no further check is made.
 * 
 * @see spm.ScanManager#checkDoubleScanManager()
 */
	private static boolean isProcessRunning() throws Exception {
		// Repeat checks after a clear result return false without starting a process.
		if(notCloseDouble) {
			return false;
		}
		// On Linux the check is skipped and never marks itself done.
		if(System.getProperty("os.name").toLowerCase()
				.startsWith("linux")) {
			return false;
		}
		Process process = Runtime.getRuntime().exec(TASKLIST);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
		String tasklist;
		int count = 0;
			
		// Counts every output line containing scm, including this process itself; two or more
		// matching lines report a second instance.
		while((tasklist = reader.readLine()) != null) {
				
				if(tasklist.contains(scm)) {
					count++;
				}
									
			}
		
		if ((count > 1) && !notCloseDouble) {
			Logging.getLogger().debug("ScanManager - counter: " + count);
			return true;
		}

		// One match or none ends all future checks.
		notCloseDouble = true;
		return false;	
			
	}
	/**
	 * When a second instance shows up, a helper thread asks whether to close this one. "yes" ends
	 * this process, any other answer stops further checks. Errors from running the task list are
	 * only printed.
	 */
	private void checkDoubleScanManager() {
		Logging.getLogger().debug("checkDoubleScanManager");
		try {
			if(isProcessRunning()) {
				new Thread(new Runnable() {
					

					@Override
					public void run() {

						// The software-specific option pane variant is requested with the extra
						// flag set to true.
						Popup_option_pane option_pane = Popup_option_pane.getInstance(software, true);
						option_pane.show_popup(Language.__("scanmanager_active") , "" , "", "", true);

						if (option_pane.getAnswer().equals("yes")) {	

							Logging.getLogger().debug("close ScanManager");
							closeScannerFrame();
						}else{
							notCloseDouble = true;
							}
						Logging.getLogger().debug("answer: " + option_pane.getAnswer());
						}

				}, "checkDoubleScanManager").start();
			}
			
		}catch(Exception e) {
			 
			 e.printStackTrace();
		}
	}
	
	/**
	 * Simple flag with getter and setter, false until setOptPerformanceBatch sets it.
	 */
	private boolean isOptimizedPerformanceBatch = false;

	public void setOptPerformanceBatch(boolean value) {
		isOptimizedPerformanceBatch = value;
	}
	
	public boolean getOptPerformanceBatch() {
		return isOptimizedPerformanceBatch;
	}
	
	/**
	 * Returns main_mode, the last copy, scan or print mode.
	 */
	public String getMainModus() {
		return  main_mode;
	}

	/**
	 * Inverted: true hides the frame and false shows it.
	 */
	private void setDesktopManagerVisible(boolean visible) {
		mainframe.setVisible(!visible);
	}
	/**
	 * Under a desktop manager, two form panels are hidden, clicks on panel13 hide the frame, the
	 * frame is hidden now, and "finished" is sent on a channel named after me_sessionId. startTab
	 * shows the frame again.
	 */
	private void setDesktopManagerSession() {
		if(isDesktopManager) {
			formCreator.getPanel("panel11").setVisible(false);
			formCreator.getPanel("panel14").setVisible(false);
			formCreator.getPanel("panel13").addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					setDesktopManagerVisible(true);
				}
			});
			setDesktopManagerVisible(true);
			// The message goes out only after the frame is hidden, so the manager is told once the
			// window is out of the way.
			AppConInterface.sendMessage("desktopManagerCallback"+me_sessionId, "finished");
		}
	}
/**
 * Passes the callback to Popup_favorites.
 * 
 *@see rowe.common_components.interfaces.Callback
 *@see spm.popup.Popup_favorites#checkPassword(String, String)
 */
	@Override
	public void callback(String param) {
		// Only "show_settings" is handled; the keyboard text is the password typed for the
		// settings.
		if(param.equals("show_settings")) {
			Popup_favorites.getInstance().checkPassword(JKeyboard.getInstance().getText(), "show_settings");
		}
	}
}
