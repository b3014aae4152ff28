/*
 * Builds a four-row info box from a form file: each row pairs a bold headline label with a colored
 * status label, rows are split by dashed lines, and a background image sized for the software
 * variant sits beside them. The constructor registers for parameter notifications, and
 * paramChanged and setInfoBoxText then rebuild every row from the configured info rows in
 * Set_Get_Param. setScannerStatus instead replays the row maps cached in all_rows with a new
 * scanner state. check_status picks each row's text and color and stores that row's map under its
 * index plus one, which is the key setInfoBoxTextFromHashMap reads back.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.Beans;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.scaninterface.StatusInterface;

public class Panel_info extends JPanel implements Notify {
	/**
	 * Set at the end of the constructor, so a directly constructed panel also becomes the one
	 * getInstance returns.
	 */
	private static Panel_info instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JPanel panel_content;
	private JPanel panel5;
	private JLabel label_line1;
	private JLabel label_line2;
	private JLabel label_line3;
	private JLabel[] label_headline = new JLabel[4];
	private JLabel[] label_status = new JLabel[4];
	String scannerStatus = "Not connected";
	/**
	 * Keyed 1 to 4 (slot index plus one); each value holds "param" and, once check_status has seen
	 * the row, a "type" entry.
	 */
	private HashMap<Integer, HashMap<?, ?>> all_rows = new HashMap<Integer, HashMap<?, ?>>();
	private HashMap<String, String> row_values = new HashMap<String, String>();
	private boolean start_thread = false;
	private String safedrive = "";
	private String active_favorite = "";
	private String run_out = "";
	private Set_Get_Param set_get_param = Set_Get_Param.getNew();
	private Font font;
	private Font font_bold;
	private String os_user = "";
	private String account = "";
	private int optPerformanceI = 0;
	/**
	 * Starts as "On" and is replaced by "optimal" or "active" once setUseOptPerformance runs;
	 * being static, it is shared by all instances.
	 */
	private static String opt_performance = "On";
	private boolean optPerformanceOn = false;
	/**
	 * True until the first setInfoBoxText finishes, so translated tooltips are attached only
	 * during the first build.
	 */
	private boolean setTranslateTooltip = true;

	public Panel_info() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra
					+ "panel_info.jfd"));
			formCreator.setTarget(this);
			if (!Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			panel_content = (JPanel) formCreator.getComponent("panel_content");
			panel5 = (JPanel) formCreator.getComponent("panel5");
			label_line1 = (JLabel) formCreator.getComponent("label_line1");
			label_line1.setHorizontalTextPosition(SwingConstants.CENTER);
			label_line1.setHorizontalAlignment(SwingConstants.CENTER);
			label_line2 = (JLabel) formCreator.getComponent("label_line2");
			label_line2.setHorizontalTextPosition(SwingConstants.CENTER);
			label_line2.setHorizontalAlignment(SwingConstants.CENTER);
			label_line3 = (JLabel) formCreator.getComponent("label_line3");
			label_line3.setHorizontalTextPosition(SwingConstants.CENTER);
			label_line3.setHorizontalAlignment(SwingConstants.CENTER);
			ClassLoader cl = this.getClass().getClassLoader();
			URL imgURL;
			// Each variant gets its own background image, dash length and font sizes: touch uses
			// 12 pt, tablet 14 pt, and any other variant 11 pt bold with 10 pt plain.
			if (ScanManager.software.equals("touch")) {
				imgURL = cl.getResource("spm/images/background_info_175x175.jpg");
				label_line1.setText("-------------------------------------");
				label_line2.setText("-------------------------------------");
				label_line3.setText("-------------------------------------");
				font_bold = new Font("sansserif", Font.BOLD, 12);
				font = new Font("sansserif", Font.PLAIN, 12);
			} else if (ScanManager.software.equals("tablet")) {
				imgURL = cl.getResource("spm/images/background_info_200x230.jpg");
				label_line1.setText("-------------------------------------");
				label_line2.setText("-------------------------------------");
				label_line3.setText("-------------------------------------");
				font_bold = new Font("sansserif", Font.BOLD, 14);
				font = new Font("sansserif", Font.PLAIN, 14);
			} else {
				imgURL = cl.getResource("spm/images/background_info_130x130.jpg");
				label_line1.setText("----------------------------");
				label_line2.setText("----------------------------");
				label_line3.setText("----------------------------");
				font_bold = new Font("sansserif", Font.BOLD, 11);
				font = new Font("sansserif", Font.PLAIN, 10);
			}
			ImageIcon imgIcon = new ImageIcon(imgURL);
			JLabel label = new JLabel(imgIcon);
			panel5.setOpaque(true);
			panel5.add(label, "0 0");
			// Each registered parameter change calls back into paramChanged, which rebuilds the
			// whole box.
			RegisterParamsNew.getInstance().registerNotifyObj(this, "scan", "safedrive");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "scan", "run_out");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "account");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "username");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "scan", "optimize_performance");
			// Must run before setInfoBoxText, because createLabels works on existing array
			// elements rather than creating them.
			createInfoLabels();
			setInfoBoxText();
			StatusInterface.getInstance(this);
			instance = this;
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads optimize_performance from the store, which also refreshes opt_performance, and then
	 * lets the notified value win when it is that parameter that changed.
	 */
	public void paramChanged(String name, String paramName, String paramValue) {
		setOptPerformanceOn();
		if (name.equals("scan") && paramName.equals("optimize_performance")) {
			optPerformanceOn = paramValue.equals("true");
		}
		setInfoBoxText();
	}

	public static Panel_info getInstance() {
		if (instance == null) {
			instance = new Panel_info();
		}
		return instance;
	}

	public void setUseOptPerformance(boolean useHighPerformance) {
		// "optimal" is drawn green and "active" orange by check_status.
		opt_performance = useHighPerformance ? "optimal" : "active";
	}

	private void setOptPerformanceOn() {
		String value = Set_Get_Param.getInstance().getparamvalue("scan", "optimize_performance");
		optPerformanceOn = value.equals("true");
		if (optPerformanceOn) {
			boolean useHigh = Set_Get_Param.getInstance().useHighPerformance();
			setUseOptPerformance(useHigh);
		}
	}

	/**
	 * When the option is on, slot 0 is reserved for the performance row and optPerformanceI shifts
	 * the configured rows down. With it on, slots 1 to 3 show info rows 1 to 3; with it off, slots
	 * 0 to 3 show info rows 1 to 4.
	 */
	private void setFirstInfoBoxEntry() {
		optPerformanceI = 0;
		if (optPerformanceOn) {
			optPerformanceI = 1;
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("param", "opt_performance");
			createLabels(0, "opt_performance", hash);
		}
	}

	/**
	 * Rebuilds the rows from cached maps without re-reading any parameters, so safedrive, run_out,
	 * user and account keep their last values and only the scanner status can change.
	 */
	private void setInfoBoxTextFromHashMap() {
		int count = 0;
		for (int i = 0; i < label_headline.length; i++) {
			// count equals i + 1, matching the key check_status writes.
			count++;
			if (all_rows.containsKey(count)) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash = (HashMap<String, String>) all_rows.get(count);
				createLabels(i, hash.get("param"), hash);
			}
		}
		setLabels();
	}

	private void createInfoLabels() {
		for (int y = 0; y < label_headline.length; y++) {
			label_headline[y] = new JLabel();
			label_status[y] = new JLabel();
		}
	}

	public void setInfoBoxText() {
		int row_nr = 0;
		setFirstInfoBoxEntry();
		// row_nr starts at 1 whatever optPerformanceI is, so configured rows always begin with
		// info row 1.
		for (int i = optPerformanceI; i < label_headline.length; i++) {
			HashMap<String, String> hash = new HashMap<String, String>();
			row_nr++;
			// The info row gives a parameter name; the name "empty" yields a blank headline.
			String name = set_get_param.getInfoRow("" + row_nr);
			hash.put("param", name);
			// Only these four names load their value here; the other names are resolved inside
			// check_status.
			if (name.equals("safedrive")) {
				safedrive = Set_Get_Param.getInstance().getparamvalue("scan", "safedrive");
			} else if (name.equals("run_out")) {
				run_out = Set_Get_Param.getInstance().getparamvalue("scan", "run_out");
			} else if (name.equals("os_user")) {
				os_user = Set_Get_Param.getInstance().getCurrentUser();
			} else if (name.equals("account")) {
				account = Set_Get_Param.getInstance().getCurrentAccount();
			}
			// The fresh map has no "type", so check_status tests it against the printer list
			// again.
			createLabels(i, name, hash);
		}
		setLabels();
		setTranslateTooltip =  false;
	}

	/**
	 * The headline first holds the raw name ("" for "empty"), which is then replaced by its
	 * translation with a trailing colon, except for empty rows.
	 */
	private void createLabels(int i, String name, HashMap<String, String> hash) {
		label_headline[i].setFont(font_bold);
		if (name.equals("empty")) {
			label_headline[i].setText("");
		} else {
			label_headline[i].setText(name);
		}
		label_headline[i].setHorizontalAlignment(SwingConstants.CENTER);
		// Captured before translation, so check_status and the tooltip both work with the
		// untranslated key.
		String text = label_headline[i].getText();
		if (name.equals("empty")) {
			label_headline[i].setText(Language.__(text));
		} else {
			label_headline[i].setText(Language.__(text) + ":");
		}
		if (setTranslateTooltip) {
			ComponentHelper.translateTipp(label_headline[i], text);
		}
		try {
			label_status[i].setFont(font);
			String status = check_status(i, text, hash);
			label_status[i].setText(Language.__(status));
			label_status[i].setHorizontalAlignment(SwingConstants.CENTER);
			if (setTranslateTooltip) {
				ComponentHelper.translateTipp(label_status[i], status);
			}
		} catch (ClassCastException e) {
			// Logs the slot index and leaves that status label unchanged.
			Logging.getLogger().debug("ClassCast label_status index:" + i);
			e.printStackTrace();
		}
	}

	/**
	 * Checks if the parameter "text" from createLabels is in the list of the labels and delivers the proper text for the status
	 */
	private String check_status(int i, String text, HashMap<String, String> hash) {
		// Names are matched by substring in a fixed order, so the first key found in the text
		// decides the row.
		String status = "";
		if (!(text.equals(""))) {
			if (text.contains("status_scanner")) {
				// In demo mode "Not connected" becomes "demo_mode" and is written back to
				// scannerStatus, so it stays that way until setScannerStatus changes it.
				if (scannerStatus.equals("Not connected") && ScanManager.demoMode) {
					scannerStatus = "demo_mode";
				}
				status = scannerStatus;
			} else if (text.contains("os_user")) {
				status = os_user;
			} else if (text.contains("account")) {
				status = account;
			} else if (text.contains("active_favorite")) {
				status = Set_Get_Param.getInstance().getActiveFavorite();
				if (status.equals("")) {
					status = "---";
				}
			} else if (text.contains("safedrive")) {
				// "1" means reduced and "0" means automatic; any other value is read as a number
				// and divided by 1000 with integer division. For example, "6500" gives "max. 6
				// m/min".
				if (safedrive.equals("1")) {
					status = "speed_reduced";
				} else if (safedrive.equals("0")) {
					status = "speed_auto";
				} else {
					Integer safedrive_integer = Integer.parseInt(safedrive);
					int safedrive_int = safedrive_integer;
					status = "max. " + safedrive_int / 1000 + " m/min";
				}
			} else if (text.contains("run_out")) {
				status = run_out;
			} else if (text.contains("opt_performance")) {
				status = opt_performance;
			} else {
				// The first time a row is seen, a printer name gets type "printer" and "Ready",
				// and any other name gets type "none" with an empty status. On later replays, text
				// starting with the translated "Row " stays empty and every other row shows
				// "Ready".
				if (!hash.containsKey("type")) {
					if (PrinterType.getInstance().getPrinters().containsKey(text)) {
						hash.put("type", "printer");
						status = "Ready";
					} else {
						hash.put("type", "none");
					}
				} else if (text.startsWith(Language.__("Row") + " ")) {
					status = "";
				} else {
					status = "Ready";
				}
			}
		}

		// Red marks faults, green (51,153,0) marks ready states and orange marks waiting states;
		// any other status keeps the label's previous color.
		if (status.equals("Not connected") || status.equals("scanJam") || status.equals("inactive")) {
			label_status[i].setForeground(Color.red);
		} else if (status.equals("paperReady") || status.equals("Ready") || status.equals("connected") || status.equals("scanRun")
				|| status.equals("demo_mode") || status.equals("optimal")) {
			label_status[i].setForeground(new Color(51, 153, 0));
		} else if (status.equals("Standby") || status.equals("active")) {
			label_status[i].setForeground(Color.ORANGE);
		}
		all_rows.put((i + 1), hash);
		return status;
	}

	/**
	 * Every row is re-added at fixed cells: headlines at rows 0, 3, 6 and 9, statuses at 1, 4, 7
	 * and 10, and dashed lines at 2, 5 and 8. removeAll prevents duplicates, and revalidate lays
	 * the panel out again.
	 */
	private void setLabels() {
		panel_content.removeAll();
		panel_content.add(label_headline[0], "0 0");
		panel_content.add(label_line1, "0 2");
		panel_content.add(label_headline[1], "0 3");
		panel_content.add(label_line2, "0 5");
		panel_content.add(label_headline[2], "0 6");
		panel_content.add(label_line3, "0 8");
		panel_content.add(label_headline[3], "0 9");
		panel_content.add(label_status[0], "0 1");
		panel_content.add(label_status[1], "0 4");
		panel_content.add(label_status[2], "0 7");
		panel_content.add(label_status[3], "0 10");
		panel_content.revalidate();
	}

	public void setScannerStatus(String status) {
		// Called before scannerStatus is assigned, so the comparison uses the old value and
		// Panel_control is told only about real changes.
		setPanel_controlStatus(status);
		scannerStatus = status;
		setInfoBoxTextFromHashMap();
	}

	private void setPanel_controlStatus(String status) {
		if (!scannerStatus.equals(status)) {
			Panel_control.getInstance().setScannerStatus(status);
		}
	}

}
