/*
 * Runs the printer wizard as a background state machine: adding, removing and configuring
 * printers, and making and installing colour profiles for them. Each pass of run() handles the
 * state in step, fills the shared wizard panel through setOutput, and blocks on a lock object. The
 * lock is released either by next() or cancel() from the user interface, or by setResult or
 * setError when a reply comes back from the connector. Each outgoing request passes this object as
 * its worker, and setResult uses the method name to choose which fields and error code to set and
 * which lock to notify. Scanning and profile creation run on short helper threads that notify
 * their own locks when done.
 */
package rowe.conftool.printer;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.conftool.GAdapter;
import rowe.conftool.Language;
import rowe.conftool.rpcInterface.RpcFunction;
import rowe.conftool.rpcInterface.ScanInterface;
import rowe.conftool.rpcInterface.ScanInterfaceWorker;

public class PrinterInstallProcedure extends Thread implements ScanInterfaceWorker {

    /**
     * Each of these objects is the lock for one request or one kind of user input. A helper calls
     * execute while holding the lock and then waits on it. setResult must take the same lock
     * before it can notify, so a reply that arrives on another thread cannot be delivered until
     * wait() has released the monitor.
     */
    public static Object actionInputSync = new Object();
    public static Object waitSync = new Object();
    public static Object testConnectionSync = new Object();
    public static Object getPrinterListSync = new Object();
    public static Object removePrinterSync = new Object();
    public static Object getLicenseSync = new Object();
    public static Object getManuSync = new Object();
    public static Object getModelSync = new Object();
    public static Object testPrinterConnSync = new Object();
    public static Object installPrinterSync = new Object();
    public static Object checkSupportsColorSync = new Object();
    public static Object printTargetSync = new Object();
    /**
     * Two requests share this lock: updateRollInfo after an install and getPrinterParams before
     * the target is printed. setResult notifies it for either reply.
     */
    public static Object getMediaSourceSync = new Object();
    public static Object profileSync = new Object();
    public static Object scanTargetSync = new Object();
    public static Object installProfileSync = new Object();
    public static Object activateProfileSync = new Object();
    public static Object printTargetGreyOptSync = new Object();

    /**
     * These are the character sequences that checkPrinterNameSpecialChars searches for in a new
     * printer name.
     */
    private final CharSequence[] blacklistSpecialChars = {"\u00c3\u00a4", "\u00c3\u00b6", "\u00c3\u00bc",
	    "\u00c3\u0084", "\u00c3\u0096", "\u00c3\u009c", "\u00c3\u009f", " ", "$", "%", "&"};

    /**
     * The system.getLicenses reply fills this with each licence string that starts with
     * "PRINTER_", with that 8-character prefix removed. For example, "PRINTER_X" is stored as "X".
     */
    private Vector<String> printerLicenses = new Vector<>();

    /**
     * These are the states of run(). Each case performs its state's work and then sets step to the
     * state for the next pass. Back or cancel usually leads to the previous screen, and next leads
     * on to the following one.
     */
    public enum InstallSteps {
	RQST_SCANINTERFACE, SELECT_ACTION, SELECT_PRINTER, INPUT_MANUF, INPUT_MODEL, INPUT_IP, PING, INPUT_NAME,
	APPLY_NOT_CONNECTED, INSTALL, FINISH, INPUT_SELECT_COLOR_PROFILING, START_COLOR_PROFILING, CHECK_SUPPORTS_COLOR,
	RQST_SUPPORTS_COLOR, GET_MEDIA_SOURCE, INPUT_PRINT_ICC_TARGET, INPUT_SCAN_TARGET, ASK_GREY_OPTIMIZATION,
	INPUT_SCAN_TARGET_GREY_OPT, FINISH_PROFILING, CONFIG_PRINTER
    }

    /**
     * Holds the outcome of the last request. setResult and setError write it, and the
     * RQST_SCANINTERFACE state reads it to decide whether to move on.
     */
    public enum RequestResults {
	IDLE, PROCESSING, TRUE, FALSE, ERROR
    }

    static Logger logger = Logger.getLogger(PrinterInstallProcedure.class); // Logger

    private ImageInterface imageInterface;
    /**
     * The current state. It is static, so the constructor resets it to RQST_SCANINTERFACE for
     * every new instance.
     */
    static InstallSteps step;
    /**
     * Copied from PrinterInstallPanel.installAction after the action screen. It decides the
     * branches taken in SELECT_PRINTER, CHECK_SUPPORTS_COLOR, INPUT_SELECT_COLOR_PROFILING and
     * CONFIG_PRINTER.
     */
    public static PrinterInstallPanel.Actions selectedAction;
    private RequestResults result;
    /**
     * run() keeps looping for as long as this is false.
     */
    private boolean stopProcedure;
    private int errorCode = 0; // no error
    /**
     * The message for the current errorCode. setErrorCode updates both together, and handleFault
     * and the error panels show it.
     */
    private String errorMsg = new PrinterInstallErrors().codes.get(errorCode);
    /**
     * cancel() sets this, while next() and every setOutput call clear it. Each state reads it
     * right after waking, to decide between its back target and its next target.
     */
    private boolean cancel; // indicates that "back" button has been pressed

    // Install Printer Data
    private String manufacturer = "";
    private String printerModel = "";
    private String printerIp = "";
    static String selectedPrinterName = "";

    // Printer Profiling Data
    static String mediasource = "";
    static String media = "";
    private static String quality = "";
    /**
     * A value of 0 means no roll width is sent when the profile is activated.
     */
    static int roll_width = 0;
    static String iccLabel = "";

    private boolean supportsColor = false;
    /**
     * Stays -1 until a profile thread reads "deltaE" from its reply. installProfile sends this
     * value with the profile.
     */
    private double deltaE = -1;

    /**
     * Compared against 0, which gates the remove and profile buttons, and against 4, which chooses
     * between entering an IP address and entering a full URI.
     */
    private int user = 0; // user id

    public void setUser(int user) {
	this.user = user;
    }

    // Result variable
    private boolean printerConnected = false;

    // Avaliable Manufacturers/ Printers
    private Vector<String> manufacturers = null;
    private Vector<String> models = null;

    /**
     * Constructor.
     */
    public PrinterInstallProcedure() {
	// Initialize variables
	step = InstallSteps.RQST_SCANINTERFACE;
	selectedPrinterName = "";
	result = RequestResults.IDLE;
	stopProcedure = false;
	cancel = false;
	setErrorCode(errorCode);

	manufacturers = new Vector<String>();
	models = new Vector<String>();
	user = GAdapter.user.getUser().getId();
    }

    /**
     * Makes the procedure wait for an input/action of the user
     */
    private void waitForInput(Object obj) {
	synchronized (obj) {
	    try {
		obj.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    /**
     * Notifies the procedure if user interaction is completed
     */
    private void notify(Object obj) {
	synchronized (obj) {
	    obj.notify();
	}
    }

    /**
     * Returns the next state of the procedure that corresponds to the outcome of cond
     * 
     * @param cond
     * @param t state if true
     * @param f state if false
     */
    public InstallSteps nextState(boolean cond, InstallSteps t, InstallSteps f) {
	if (cond)
	    return t;
	else
	    return f;
    }

    /**
     * The list request blocks until its reply has refilled the combo box, so updateButtons then
     * sees the new item count.
     */
    public void updatePrinterListAndButtons() {
	getPrinterList();
	updateButtons();
    }

    /**
     * An empty printer combo box disables remove, profile and configure. Add stays enabled in both
     * branches.
     */
    public void updateButtons() {
	if (PrinterInstallPanel.selectPrinterCb.getItemCount() == 0) {
	    setButtonState(PrinterInstallPanel.removePrinterBtn, false);
	    setButtonState(PrinterInstallPanel.profilePrinterBtn, false);
	    setButtonState(PrinterInstallPanel.configurePrinterBtn, false);
	    setButtonState(PrinterInstallPanel.addPrinterBtn, true);
	} else {
	    setButtonState(PrinterInstallPanel.addPrinterBtn, true);
	    setButtonState(PrinterInstallPanel.removePrinterBtn, true);
	    setButtonState(PrinterInstallPanel.profilePrinterBtn, true);
	    setButtonState(PrinterInstallPanel.configurePrinterBtn, true);
	}
    }

    /**
     * -------------------------------- Installing / Removing Printers --------------------------------
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
	do {
	    // The state you are in depends on what you just did

	    switch (step) {
	    case RQST_SCANINTERFACE:
		Logging.getLogger().debug("State: " + step);
		setOutput(PrinterInstallPanel.getProcessing(), "initialization", "", "initialization", "", "next",
			"cancel", false, false);

		// Check if DEVICES are running
		synchronized (testConnectionSync) {
		    requestModuleRunning("scaninterface"); // ScanInterface must be running!
		    try {
			testConnectionSync.wait();
		    } catch (InterruptedException e) {
			Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
		    }
		}
		if (result == RequestResults.TRUE) {
		    step = nextState(true, InstallSteps.SELECT_ACTION, InstallSteps.SELECT_ACTION);
		} else if (result == RequestResults.FALSE) {
		    // If the module is not running, error 2 is shown, and both buttons lead back to this
		    // same state to try again.
		    result = RequestResults.ERROR;
		    Logging.getLogger().debug("ERROR request Scaninterface");
		    setErrorCode(2);
		    handleFault("cancel", "finish", true, true, InstallSteps.RQST_SCANINTERFACE,
			    InstallSteps.RQST_SCANINTERFACE, true, false);
		}

		// The printer list and the buttons are refreshed on every pass through this state,
		// whatever the outcome.
		updatePrinterListAndButtons();
		break;
	    case SELECT_ACTION:
		Logging.getLogger().debug("State: " + step);
		// Both copies are cleared so that a choice from an earlier round cannot be reused.
		selectedAction = null;
		PrinterInstallPanel.installAction = null;

		// In install mode the second button finishes instead of cancelling
		if (GAdapter.parameter.isInstall()) {
		    setOutput(PrinterInstallPanel.getActionPanel(), "selectAction", "whatToDo", "", "", "next",
			    "finish", false, true);
		} else {
		    setOutput(PrinterInstallPanel.getActionPanel(), "selectAction", "whatToDo", "", "", "next",
			    "cancel", false, false);
		}
		waitForInput(actionInputSync);
		selectedAction = PrinterInstallPanel.installAction;
		// On the action screen, the second button ends the whole program instead of stepping back.
		if (cancel)
		    System.exit(0);
		Logging.getLogger().debug("Selected Action: " + selectedAction);
		// Remove, profile and configure all go to printer selection first, and only add goes
		// straight to choosing a manufacturer.
		switch (selectedAction) {
		case ADD_PRINTER:
		    step = nextState(true, InstallSteps.INPUT_MANUF, InstallSteps.INPUT_MANUF);
		    break;
		case REMOVE_PRINTER:
		    step = nextState(true, InstallSteps.SELECT_PRINTER, InstallSteps.SELECT_PRINTER);
		    break;
		case PROFILE_PRINTER:
		    step = nextState(true, InstallSteps.SELECT_PRINTER, InstallSteps.SELECT_PRINTER);
		    break;
	        case CONFIG_PRINTER:
		    step = nextState(true, InstallSteps.SELECT_PRINTER, InstallSteps.SELECT_PRINTER);
		    break;
		}
		break;
	    case SELECT_PRINTER:
		Logging.getLogger().debug("State: " + step);
		selectedPrinterName = "";
		// The list request blocks until setResult has refilled selectPrinterCb, or set error 13 if
		// no printers are installed.
		setOutput(PrinterInstallPanel.getProcessing(), "getPrinterList", "", "getPrinterList", "", "next",
			"back", false, false);

		// Get list of installed printers and display
		getPrinterList();
		if (PrinterInstallPanel.selectPrinterCb.getItemCount() == 0) {
		    setButtonState(PrinterInstallPanel.removePrinterBtn, false);
		    setButtonState(PrinterInstallPanel.profilePrinterBtn, false);
		    setButtonState(PrinterInstallPanel.configurePrinterBtn, false);
		} else {
		    // Remove and profile are enabled only for a user id above 0, while configure is
		    // enabled for everyone.
		    if (user > 0) {
			setButtonState(PrinterInstallPanel.removePrinterBtn, true);
			setButtonState(PrinterInstallPanel.profilePrinterBtn, true);
		    }
		    setButtonState(PrinterInstallPanel.configurePrinterBtn, true);
		}
		// Error 13 from an empty printer list ends up here. Both buttons on the fault screen set
		// step back to SELECT_ACTION.
		if (errorCode != 0) { // No Printer installed
		    handleFault("cancel", "back", false, true, InstallSteps.SELECT_ACTION,
			    InstallSteps.SELECT_ACTION, true, true);
		}
		setOutput(PrinterInstallPanel.selectPrinterPanel, "selectPrinter", "inputSelectPrinter", "", "",
			"next", "back", true, true);
		// Wait for user to select a printer
		waitForInput(waitSync);
		// The selection is read before the cancel flag is checked, so it is taken even when the
		// user went back.
		selectedPrinterName = (String) PrinterInstallPanel.selectPrinterCb.getSelectedItem();
		if (cancel) {
		    step = nextState(true, InstallSteps.SELECT_ACTION, InstallSteps.SELECT_ACTION);
		    cancel = false;
		    break;
		}
		Logging.getLogger().debug("Selected Action: " + selectedAction);
		switch (selectedAction) {
		case REMOVE_PRINTER:
		    // Ask the user to confirm removal
		    PrinterInstallPanel.applyRemovePrinter = false;
		    Popup_option_pane.getInstance("desktop").show_popup(Language.__("applyRemovePrinter"), "", "", "");
		    if (Popup_option_pane.getInstance("desktop").getAnswer().equals("yes"))
			PrinterInstallPanel.applyRemovePrinter = true;	
		    if (PrinterInstallPanel.applyRemovePrinter) {	
			Logging.getLogger().debug("REMOVE PRINTER applied (applyRemovePrinter is set)");
			setOutput(PrinterInstallPanel.getProcessing(), "removePrinter", "", "removePrinter", "", "next",
			    "back", false, false);
			// removePrinter waits for the reply. The reply does not change errorCode, so the check
			// that follows sees whatever code was set earlier.
			removePrinter(selectedPrinterName);
			if (errorCode != 0) { // Removing printer failed
			    Logging.getLogger().debug("REMOVE PRINTER: handleFault() after error code: " + errorCode);
			    handleFault("cancel", "back", false, true, InstallSteps.SELECT_PRINTER,
				    InstallSteps.RQST_SCANINTERFACE, true, true);				 
			}
		    }    
		    else
			Logging.getLogger().debug("*** REMOVE PRINTER REJECTED (applyRemovePrinter is NOT set)");
		    // Removed, failed or refused, the next state is RQST_SCANINTERFACE, which reconnects
		    // and reloads the printer list.
		    step = nextState(true, InstallSteps.RQST_SCANINTERFACE, InstallSteps.RQST_SCANINTERFACE);
		    Logging.getLogger().debug("*** Current State: SELECT_PRINTER => Next State: " + step);
		    break;
	    	case PROFILE_PRINTER:
		    step = nextState(true, InstallSteps.CHECK_SUPPORTS_COLOR, InstallSteps.CHECK_SUPPORTS_COLOR);
		    break;
		case CONFIG_PRINTER:
		    step = nextState(true, InstallSteps.CONFIG_PRINTER, InstallSteps.CONFIG_PRINTER);
		    break;
		}
		break;
	    case INPUT_MANUF:
		Logging.getLogger().debug("State: " + step);
		// Then the user reads this screen and hits enter
		manufacturer = "";
		// step is set before the wait so that next continues to the model screen, and a back press
		// changes it to SELECT_ACTION below.
		step = nextState(true, InstallSteps.INPUT_MODEL, InstallSteps.INPUT_MODEL);
		setOutput(PrinterInstallPanel.getProcessing(), "printerManufacturer", "", "getAvailableManufacturers",
			"", "next", "cancel", false, false);

		// Get list of available Manufacturers and display
		getAvailableManufacturers();
		setOutput(PrinterInstallPanel.getManufacturerPanel(), "printerManufacturer", "inputManufacturer", "", "",
			"next", "back", true, true);
		// Wait for user to choose a manufacturer or go back
		waitForInput(waitSync);
		if (cancel) {
		    step = nextState(true, InstallSteps.SELECT_ACTION, InstallSteps.SELECT_ACTION);
		    cancel = false;
		}
		// The manufacturer is read even after a back press, and the model state then uses it.
		manufacturer = (String) PrinterInstallPanel.getInputManufacturer().getSelectedItem();
		Logging.getLogger().debug("Next State = " + step + "=> " + manufacturer);
		break;
	    case INPUT_MODEL:
		// Returns to previous state if the user pressed back button
		printerModel = "";
		Logging.getLogger().debug("State: " + step);
		setOutput(PrinterInstallPanel.getProcessing(), "printerModel", "", "getAvailableModels", "", "next", "back",
			false, false);

		// Get available Printers for the selected Manufacturer
		getAvailablePrinters(manufacturer);
		setOutput(PrinterInstallPanel.getModelPanel(), "printerModel", "inputModel", "", "", "next", "back",
			true, true);
		waitForInput(waitSync);
		// Back returns to the manufacturer screen, and next goes on to address entry.
		step = nextState(cancel, InstallSteps.INPUT_MANUF, InstallSteps.INPUT_IP);
		cancel = false;
		printerModel = (String) PrinterInstallPanel.getInputModel().getSelectedItem();
		Logging.getLogger().debug("Next State = " + step + " + Selected Printer: " + printerModel);
		break;
	    case INPUT_IP:
		Logging.getLogger().debug("State: " + step);
		PrinterInstallPanel.showPanel(PrinterInstallPanel.getIpPanel());
		PrinterInstallPanel.getInputIp().setText("");
		PrinterInstallPanel.getInputIp().requestFocus();
		PrinterInstallPanel.getInputIp().setCaretPosition(0);
		// A user id below 4 enters an IP address or host name, which is tested in PING. An id of 4
		// or above enters a full URI, skips PING, and addPrinter splits the URI.
		if (user < 4) {
		    PrinterInstallPanel.getIpLabel().setText(Language.__("ipOrHostname"));
		    ComponentHelper.translateConf(PrinterInstallPanel.getIpLabel(), "ipOrHostname");

		    setOutput(PrinterInstallPanel.getIpPanel(), "printerIp", "inputIp", "", "", "next", "back", true,
			    true);

		    waitForInput(waitSync);
		    // Returns to previous state if the user pressed back button
		    step = nextState(cancel, InstallSteps.INPUT_MODEL, InstallSteps.PING);

		    cancel = false;
		}

		else	{ // DEVELOPER!
		    Logging.getLogger().debug("DEVELOPER => INPUT COMPLETE URI DIRECT");
		    PrinterInstallPanel.getIpLabel().setText(Language.__("printerUri"));
		    ComponentHelper.translateConf(PrinterInstallPanel.getIpLabel(), "printerUri");
		    setOutput(PrinterInstallPanel.getIpPanel(), "printerUri", "inputUri", "", "", "next", "back", true,
			    true);
		    waitForInput(waitSync);
		    step = nextState(cancel, InstallSteps.INPUT_MODEL, InstallSteps.INPUT_NAME);
		    cancel = false;
		}

		// The same text field is read in both branches, so printerIp holds either an address or a
		// URI.
		printerIp = PrinterInstallPanel.getInputIp().getText();
		Logging.getLogger().debug("Next State = " + step + "IP: " + printerIp);
		break;
	    case PING:
		Logging.getLogger().debug("State: " + step);
		// The flag is reset so that only this test's reply can set it to true, and the test blocks
		// until that reply arrives.
		printerConnected = false;

		// Check if Printer can be reached with given IP/hostname
		setOutput(PrinterInstallPanel.getProcessing(), "testPrinterConnection", "", "testPrinterConnection", "",
			"next", "back", false, false);
		testPrinterConnection(printerIp);
		// If no connection => display "printer not connected" message
		Logging.getLogger().debug("Next State = " + step + " | ping result: " + printerConnected);
		step = nextState(printerConnected, InstallSteps.INPUT_NAME, InstallSteps.APPLY_NOT_CONNECTED);
		break;
	    case APPLY_NOT_CONNECTED:
		Logging.getLogger().debug("State: " + step);
		// errorMsg still holds the code-3 text from the failed test when this screen is shown, and
		// only afterwards is the code cleared. Next installs anyway, and back returns to address
		// entry.
		setOutput(PrinterInstallPanel.getErrorPanel(), "testPrinterConnection", "printerNotConnected", "",
			errorMsg, "next", "back", true, true);
		setErrorCode(0);
		step = InstallSteps.INPUT_NAME;
		waitForInput(waitSync);
		step = nextState(cancel, InstallSteps.INPUT_IP, InstallSteps.INPUT_NAME);
		cancel = false;
		Logging.getLogger().debug("Next State = " + step);
		break;
	    case INPUT_NAME:
		Logging.getLogger().debug("State: " + step);
		// The IP panel is shown first so the name field can take focus. setOutput then switches to
		// the name panel.
		PrinterInstallPanel.showPanel(PrinterInstallPanel.getIpPanel());
		PrinterInstallPanel.getInputName().setText("");
		PrinterInstallPanel.getInputName().requestFocus();
		PrinterInstallPanel.getInputName().setCaretPosition(0);
		setOutput(PrinterInstallPanel.getNamePanel(), "printerName", "inputPrinterName", "", "", "next", "back",
			true, true);
		waitForInput(waitSync);
		// Returns to previous state if the user pressed back button
		step = nextState(cancel, InstallSteps.INPUT_IP, InstallSteps.INSTALL);
		cancel = false;
		selectedPrinterName = PrinterInstallPanel.getInputName().getText();
		// A name the pattern rejects shows a popup and repeats this state, whichever button was
		// pressed.
		if (!checkPrinterNameSpecialChars(selectedPrinterName)) {
		    Popup_message_viewer.getInstance().show_popup(Language.__("no_special_chars"));
		    step = InstallSteps.INPUT_NAME;
		}
		Logging.getLogger().debug("Next State = " + step + "NAME: " + selectedPrinterName);
		break;
	    case INSTALL:
		Logging.getLogger().debug("State: " + step);
		// Install Printer and occur possible errors
		step = nextState(true, InstallSteps.CHECK_SUPPORTS_COLOR, InstallSteps.CHECK_SUPPORTS_COLOR);
		setOutput(PrinterInstallPanel.getProcessing(), "installingPrinter", "", "installingPrinter", "", "next",
			"back", false, false);

		addPrinter();
		if (errorCode != 0) {
		    setOutput(PrinterInstallPanel.getErrorPanel(), "installingPrinter", "retryInstallOrCancel", "",
			    errorMsg, "restart", "back", true, true);
		    waitForInput(waitSync);
		    step = nextState(cancel, InstallSteps.INPUT_NAME, InstallSteps.INPUT_MANUF);
		    cancel = false;
		}
		Logging.getLogger().debug("Next State = " + step);
		// Request paper roll info
		Vector params = new Vector();
		params.addElement(ScanInterface.connector.getSessionID());
		params.addElement(selectedPrinterName);

		synchronized (getMediaSourceSync) {
		    ScanInterface.connector.execute(new RpcFunction("print_admin.updateRollInfo", params, this));
		    try {
			getMediaSourceSync.wait();
		    } catch (InterruptedException e) {
			Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
		    }
		}
		break;
	    case CHECK_SUPPORTS_COLOR:
		Logging.getLogger().debug("State: " + step);	
		Logging.getLogger().debug("State: Check supports color: " + selectedPrinterName);
		// Sets supportsColor. The profile action goes straight to profiling, a fresh install first
		// asks whether to profile, and a printer without colour support finishes.
		checkSupportsColor(selectedPrinterName);
		if (selectedAction == PrinterInstallPanel.Actions.PROFILE_PRINTER)
		    step = nextState(supportsColor, InstallSteps.START_COLOR_PROFILING, InstallSteps.FINISH);
		else
		    step = nextState(supportsColor, InstallSteps.INPUT_SELECT_COLOR_PROFILING, InstallSteps.FINISH);
		break;
	    case INPUT_SELECT_COLOR_PROFILING:
		Logging.getLogger().debug("State: " + step);
		Logging.getLogger().debug("State: ask for color profiling");
		cancel = false;
		// The two buttons are labelled start and skip. Skip leads to FINISH after an install, and
		// to RQST_SCANINTERFACE for the profile action.
		setOutput(PrinterInstallPanel.getPrinterProfilingPanel(), "printerProfiling", "askPrinterProfiling", "",
			"", "startPrinterProfiling", "skip", true, true);
		PrinterInstallPanel.getChartLabel().setVisible(false);
		waitForInput(waitSync);
		if (selectedAction == PrinterInstallPanel.Actions.PROFILE_PRINTER)
		    step = nextState(cancel, InstallSteps.RQST_SCANINTERFACE, InstallSteps.START_COLOR_PROFILING);
		else
		    step = nextState(cancel, InstallSteps.FINISH, InstallSteps.START_COLOR_PROFILING);
		cancel = false;
		break;
	    case FINISH:
		Logging.getLogger().debug("State: " + step);
		cancel = false;
		// Both buttons lead to RQST_SCANINTERFACE, which restarts the wizard.
		setOutput(PrinterInstallPanel.getOutputMsgPanel(), "printerInstallCompleted", "okFinishRestart", "", "",
			"mainmenu", "finish", true, false);
		PrinterInstallPanel.getOutputMsgLabel().setText(Language.__("finishInstall"));
		ComponentHelper.translateConf(PrinterInstallPanel.getOutputMsgLabel(), "finishInstall");
		waitForInput(waitSync);
		step = nextState(true, InstallSteps.RQST_SCANINTERFACE, InstallSteps.FINISH); // Start from scratch
		cancel = false;
		break;

	    /**
	     * --------------------------------- Printer Profiling ---------------------------------
	     */
	    case START_COLOR_PROFILING:
		Logging.getLogger().debug("State: " + step);
		Logging.getLogger().debug("State: start profiling => rqst support color");
		// The next state reads supportsColor as set by the last CHECK_SUPPORTS_COLOR. "Create
		// another profile" in FINISH_PROFILING comes back through here with that same value.
		step = nextState(true, InstallSteps.RQST_SUPPORTS_COLOR, InstallSteps.RQST_SUPPORTS_COLOR);
	      	break;
	    case RQST_SUPPORTS_COLOR:
		Logging.getLogger().debug("State: " + step);
		if (supportsColor) {
		    Logging.getLogger().debug("State: color support ok => input print icc target");
		    step = nextState(true, InstallSteps.GET_MEDIA_SOURCE, InstallSteps.GET_MEDIA_SOURCE);
		} else {
		    // Error 5 is shown, and both buttons return to RQST_SCANINTERFACE.
		    setErrorCode(5); // printer does not support color
		    handleFault("cancel", "finish", true, true, InstallSteps.RQST_SCANINTERFACE,
			    InstallSteps.RQST_SCANINTERFACE, true, false);
		}
		break;
	    case GET_MEDIA_SOURCE:
		Logging.getLogger().debug("State: " + step);
		step = nextState(true, InstallSteps.INPUT_PRINT_ICC_TARGET, InstallSteps.INPUT_PRINT_ICC_TARGET);

		setOutput(PrinterInstallPanel.getProcessing(), "mediaSource", "", "getMediaSources", "", "next", "back",
			false, false);
		// Get available MediaSources, Media, Qualities
		getPrinterParams(selectedPrinterName);

		break;
	    case INPUT_PRINT_ICC_TARGET:
		Logging.getLogger().debug("State: " + step);
		// Set info, wait for user
		setOutput(PrinterInstallPanel.getPrintIccTargetPanel(), "printIccTarget", "selectMediaSource", "", "",
			"printIccTarget", "skip", true, true);
		Logging.getLogger().debug("State: input print icc target => wait for user input");
		waitForInput(waitSync);
		// Both buttons lead to scanning. Skip only leaves out the printing of the target below.
		step = nextState(cancel, InstallSteps.INPUT_SCAN_TARGET, InstallSteps.INPUT_SCAN_TARGET);
		// The combo boxes hold TranslatedString items, and getOriginal gives the untranslated
		// value that is sent to the server.
		mediasource = ((TranslatedString) PrinterInstallPanel.getMediaSourceCb().getSelectedItem()).getOriginal();
		media = ((TranslatedString) PrinterInstallPanel.getMediaCb().getSelectedItem()).getOriginal();
		quality = ((TranslatedString) PrinterInstallPanel.getQualityCb().getSelectedItem()).getOriginal();
		roll_width = Integer.parseInt(PrinterInstallPanel.getRollWidthTf().getText());

		if (!cancel) {
		    Logging.getLogger().debug("=> PRINT TARGET");
		    setOutput(PrinterInstallPanel.getProcessing(), "printIccTarget", "", "sendTargetToPrinter", "",
			    "printIccTarget", "skip", false, false);
		    printTarget(selectedPrinterName, mediasource, media, quality, roll_width);
		    // On the print failure screen, the restart button goes to START_COLOR_PROFILING and
		    // the finish button goes to RQST_SCANINTERFACE.
		    if (errorCode != 0) { // Print Target failed
			handleFault("restart", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
				InstallSteps.START_COLOR_PROFILING, true, true);
		    }
		}
		cancel = false;
		break;
	    case INPUT_SCAN_TARGET:
		Logging.getLogger().debug("State: " + step);
		// The chart image is loaded from the classpath and shown so the user can see which target
		// to scan.
		URL resource = this.getClass().getClassLoader().getResource("rowe/conftool/icons/printerIccChart.jpg");
		PrinterInstallPanel.getChartLabel().setIcon(new ImageIcon(resource));
		PrinterInstallPanel.getChartLabel().setVisible(true);
		setOutput(PrinterInstallPanel.getPrinterProfilingPanel(), "scanIccTarget", "scanIccTargetLetDry", "", "",
			"next", "back", true, true);

		PrinterInstallPanel.getChartLabel().setVisible(true);
		waitForInput(waitSync);
		// Back returns to the print screen. Next goes through the scan, profile, install and
		// activate steps below, and then to the grey question.
		step = nextState(cancel, InstallSteps.INPUT_PRINT_ICC_TARGET, InstallSteps.ASK_GREY_OPTIMIZATION);
		if (!cancel) {
		    setOutput(PrinterInstallPanel.getProcessing(), "scanIccTarget", "", "scanningTarget", "", "next",
			    "back", false, false);
		    setErrorCode(0);
		    // Every step depends on the one before it. A failure at scan, profile creation or
		    // install shows a fault screen, where finish goes to RQST_SCANINTERFACE and back
		    // returns here to rescan.
		    iccScanTarget();

		    if (errorCode != 0) { // Scan failed
			handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
				InstallSteps.INPUT_SCAN_TARGET, true, true);
		    } else {

			// Profiling
			setOutput(PrinterInstallPanel.getProcessing(), "creatingProfile", "", "creatingProfile",
				"waitMinutes", "next", "back", false, false);
			setErrorCode(0);
			// Blocks until the profile thread has set errorCode and deltaE from the server's
			// reply.
			iccProfile();

			if (errorCode != 0) { // Profiling failed
			    handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
				    InstallSteps.INPUT_SCAN_TARGET, true, true);
			} else {
			    Logging.getLogger().debug("State: " + step);
			    step = InstallSteps.ASK_GREY_OPTIMIZATION;
			    // The label is made from the lowercased settings and the time in whole seconds.
			    // For example, "Roll1", "Paper", "Best" at 12345678 ms gives
			    // "roll1_paper_best_12345_newver".
			    iccLabel = mediasource.toLowerCase() + "_" + media.toLowerCase() + "_"
				    + quality.toLowerCase() + "_" + System.currentTimeMillis() / 1000 + "_newver";

			    Logging.getLogger().debug("ICC Label: " + iccLabel);

			    if (iccLabel.equals("")) {
				setErrorCode(12);
				handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
					InstallSteps.INPUT_SCAN_TARGET, true, true);
			    } else {
				// Install Profile
				setOutput(PrinterInstallPanel.getProcessing(), "installProfile", "",
					"installingProfile", "", "next", "back", false, false);
				// Sends the profile under iccLabel together with the deltaE from profile creation.
				installProfile();

				if (errorCode != 0) { // Installing profile failed
				    handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
					    InstallSteps.INPUT_SCAN_TARGET, true, true);
				} else {
				    // Activate Profile
				    activateProfile();

				    if (errorCode != 0) { // Activating profile failed
					// If activation fails, the profile is still installed. Skip leads to
					// FINISH_PROFILING, and back leads to ASK_GREY_OPTIMIZATION.
					handleFault("back", "skip", false, false,
						InstallSteps.FINISH_PROFILING, InstallSteps.ASK_GREY_OPTIMIZATION,
						true, true);
				    }
				}

			    }
			}
		    }
		}
		cancel = false;

		break;

	    /**
	     * --------------------------------- Printing Grey Optimization Target ---------------------------------
	     */
	    case ASK_GREY_OPTIMIZATION:
		Logging.getLogger().debug("State: " + step);
		// Scanning the grey target is the default next state, and a skip below changes it to
		// FINISH_PROFILING.
		step = nextState(true, InstallSteps.INPUT_SCAN_TARGET_GREY_OPT, InstallSteps.INPUT_SCAN_TARGET_GREY_OPT);
		URL resourceGrey = this.getClass().getClassLoader().getResource("rowe/conftool/icons/greychart.jpg");
		PrinterInstallPanel.getChartLabel().setIcon(new ImageIcon(resourceGrey));
		PrinterInstallPanel.getChartLabel().setVisible(true);
		// Set info, wait for user
		setOutput(PrinterInstallPanel.getPrinterProfilingPanel(), "greyOptimization", "askDoGreyOptimization", "", "", "greyOptimization", "skip", true, true);
		waitForInput(waitSync);

		if (!cancel) {
		    Logging.getLogger().debug("* * * DO GREY OPT => print greychart");
		    setOutput(PrinterInstallPanel.getProcessing(), "Profile", "", "printIccTarget", "", "next",
			    "back", false, false);
		    // The grey target is printed under the label of the profile that was just installed.
		    printGreyOptTarget(selectedPrinterName, mediasource, media, quality, iccLabel);
		    if (errorCode != 0) { // Print Target failed
			// On a failure, skip returns to this question and back restarts at RQST_SCANINTERFACE.
			handleFault("back", "skip", false, false, InstallSteps.ASK_GREY_OPTIMIZATION,
				InstallSteps.RQST_SCANINTERFACE, true, true);
		    }
		}
		else {
		    Logging.getLogger().debug("SKIP GREY OPTIMIZING!!!");		    
		    step = nextState(true, InstallSteps.FINISH_PROFILING, InstallSteps.FINISH_PROFILING);
		}
		break;

	    case INPUT_SCAN_TARGET_GREY_OPT:
		Logging.getLogger().debug("State: " + step);
		URL resource_grey = this.getClass().getClassLoader().getResource("rowe/conftool/icons/greychart.jpg");
		PrinterInstallPanel.getChartLabel().setIcon(new ImageIcon(resource_grey));
		PrinterInstallPanel.getChartLabel().setVisible(true);
		setOutput(PrinterInstallPanel.getPrinterProfilingPanel(), "scanIccGreyOptTarget", "scanIccTargetLetDryGray", "", "","next",  "back", true, true);

		waitForInput(waitSync);
		// Back returns to the grey question, and next ends at FINISH_PROFILING once the scan and
		// the grey-corrected profile have succeeded.
		step = nextState(cancel, InstallSteps.ASK_GREY_OPTIMIZATION, InstallSteps.FINISH_PROFILING);
		if (!cancel) {
		    setOutput(PrinterInstallPanel.getProcessing(), "scanIccTarget", "", "scanningTarget", "", "next",
			    "back", false, false);
		    setErrorCode(0);
		    iccScanTarget();

		    if (errorCode != 0) { // Scan failed
			handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
				InstallSteps.INPUT_SCAN_TARGET_GREY_OPT, true, true);
		    } else {
			setOutput(PrinterInstallPanel.getProcessing(), "creatingProfile", "", "creatingProfile",
				"waitMinutes", "next", "back", false, false);
			setErrorCode(0);
			// The grey-corrected profile is requested for iccLabel. No further install or activate
			// request is sent from this state.
			iccProfileGreyCorrection();
			if (errorCode != 0) { // Profiling failed
			    handleFault("back", "finish", true, false, InstallSteps.RQST_SCANINTERFACE,
				    InstallSteps.INPUT_SCAN_TARGET_GREY_OPT, true, true);
			}
		    }
		}
		cancel = false;

		break;

	    case FINISH_PROFILING:
		Logging.getLogger().debug("State: " + step);
		setOutput(PrinterInstallPanel.getOutputMsgPanel(), "finishProfiling", "okFinishNewProfile", "", "",
			"mainmenu", "createAnotherProfile", true, true);
		PrinterInstallPanel.getOutputMsgLabel().setText(Language.__("finishProfiling"));
		ComponentHelper.translateConf(PrinterInstallPanel.getOutputMsgLabel(), "finishProfiling");
		Logging.getLogger().debug("NEXT STATE 1: " + step);
		waitForInput(waitSync);
		// The cancel button, labelled "create another profile", goes to START_COLOR_PROFILING, and
		// the main menu button goes to RQST_SCANINTERFACE.
		step = nextState(cancel, InstallSteps.START_COLOR_PROFILING, InstallSteps.RQST_SCANINTERFACE);
		if (!cancel)
		    Logging.getLogger().debug("FINISHED");
		cancel = false;
		Logging.getLogger().debug("NEXT STATE 2: " + step);
		break;

	    case CONFIG_PRINTER:
		Logging.getLogger().debug("State: " + step);
		// The config panel is requested for the selected printer every time this state is shown.
		setOutput(PrinterInstallPanel.getConfigPrinterPanel(selectedPrinterName), "configurePrinter",
			"configPrinterApplyBack", "", "", "apply", "back", true, true);

		waitForInput(waitSync);
		// Returns to previous state if the user pressed back button
		step = nextState(cancel, InstallSteps.SELECT_PRINTER, InstallSteps.CONFIG_PRINTER);
		if (!cancel) {
		    Logging.getLogger().debug("*** Action: " + selectedAction);
		    if (selectedAction.equals(PrinterInstallPanel.Actions.CONFIG_PRINTER)) { //  configure printer
			PrinterInstallPanel.getConfigPrinterPanel(selectedPrinterName).applyDefaultSettings();
		        PrinterInstallPanel.getConfigPrinterPanel(selectedPrinterName).changePrinterIp();
		    }
		    else if (selectedAction.equals(PrinterInstallPanel.Actions.PROFILE_PRINTER)) { // printer profiling
			Logging.getLogger().debug("*** Switch to PROFILING...");
		        // With the profile action, apply moves on to the colour check instead of saving
		        // settings.
		        step = InstallSteps.CHECK_SUPPORTS_COLOR; 
		    }
		}
		cancel = false;
		break;

	    default:
		break;
	    }
	    // Wait 200 msecs for next round through loop
	    try {
		// Spaces out the passes of the state loop.
		Thread.sleep(200);
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("##### Interrupted EXCEPTION: " + e);
	    }
	} while (stopProcedure == false);
    }

    /**
     * Notifies the procedure to continue
     */
    public void next() {
	// The flag is cleared before the notify so the woken state reads it as false. Both locks are
	// notified because the thread may be waiting on either one, and a notify with no waiter has no
	// effect.
	cancel = false;
	Logging.getLogger().debug("Notify Next");
	notify(waitSync);
	notify(actionInputSync);
    }

    /**
     * Notifies the procedure to go back/cancel
     */
    public void cancel() {
	Logging.getLogger().debug("Notify Back/Cancel");
	// The flag is set before the notify so the woken state sees the back or cancel press.
	cancel = true;
	notify(waitSync);
	notify(actionInputSync);
    }

    /** 
     * (non-Javadoc)
     * @see rowe.conftool.rpcInterface.ScanInterfaceWorker#getData()
     */
    public void getData() {

    }

    /** 
     * (non-Javadoc)
     * @see rowe.conftool.rpcInterface.ScanInterfaceWorker#setData(java.lang.Object)
     */
    public void setData(Object data) {

    }

    /** 
     * (non-Javadoc)
     * @see rowe.conftool.rpcInterface.ScanInterfaceWorker#setResult(java.lang.Object, java.lang.String)
     */
    public void setResult(Object result, String method) {
	Logging.getLogger().debug("InstallProcedure Result: " + method);
	if (method.equals("system.testConnection")) {
	    if ((Boolean) result == Boolean.TRUE)
		this.result = RequestResults.TRUE;
	    else
		this.result = RequestResults.FALSE;
	    notify(testConnectionSync);
	}
	else if (method.equals("system.getLicenses")) { // Collect installed printer licenses
	    HashMap resultMap = (HashMap) result;

	    // An empty reply map sets ERROR. Otherwise result becomes FALSE unless it was already
	    // TRUE.
	    if (resultMap.size() == 0)
		this.result = RequestResults.ERROR;
	    else {
		Object[] licenses = (Object[]) resultMap.get("sw_licenses");

		// Check Sw Licenses
		printerLicenses = new Vector<String>();
		for (int i = 0; i < licenses.length; i++) {
		    String license = (String) licenses[i];
		    if (license.startsWith("PRINTER_")) {
			Logging.getLogger().debug("Found Printer License: " + license.substring(8));
			printerLicenses.add(license.substring(8));
		    }
		}
		if (this.result != RequestResults.TRUE)
		    this.result = RequestResults.FALSE;
	    }
	    notify(getLicenseSync);
	} else if (method.equals("print_admin.getAvailableManufacturers")) {
	    Object[] manus = (Object[]) result;
	    // An empty list sets ERROR and leaves the combo box with its old items.
	    if (manus.length == 0)
		this.result = RequestResults.ERROR;
	    else {
		// Update the manufacturers selection combo box
		manufacturers = new Vector<String>();
		PrinterInstallPanel.getInputManufacturer().removeAllItems();
		for (int i = 0; i < manus.length; i++) {
		    Logging.getLogger().debug("Manufacturers: " + manus[i]);
		    manufacturers.add((String) manus[i]);
		    PrinterInstallPanel.getInputManufacturer().addItem((String) manus[i]);				
		}
	    }

	    notify(getManuSync);
	}

	else if (method.equals("print_admin.getAvailablePrintersOfManufacturer")) {
	    Object[] modelArray = (Object[]) result;
	    if (modelArray.length == 0)
		this.result = RequestResults.ERROR;
	    else {
		// Update the model/printer selection combo box
		models = new Vector<String>();
		PrinterInstallPanel.getInputModel().removeAllItems();
		for (int i = 0; i < modelArray.length; i++) {
		    Logging.getLogger().debug("Models: " + modelArray[i]);
		    String model = (String) modelArray[i];
		    // Entries whose names start with "Scan to" are left out of the model choices.
		    if (!model.startsWith("Scan to")) {
			models.add(model);
			PrinterInstallPanel.getInputModel().addItem(model);
		    }
		}
	    }

	    notify(getModelSync);
	} else if (method.equals("print_admin.getPrinterList")) {
	    Object[] printers = (Object[]) result;

	    // An empty list sets error 13 and keeps the old items. "VirtualFilePrinter" is skipped, so
	    // a list holding only that entry empties the combo box without setting an error.
	    if (printers.length == 0)
		setErrorCode(13); // no printers installed
	    else {
		PrinterInstallPanel.selectPrinterCb.removeAllItems();
		for (int i = 0; i < printers.length; i++) {
		    Logging.getLogger().debug("printers: " + printers[i]);
		    if (printers[i].equals("VirtualFilePrinter"))
			continue;
		    PrinterInstallPanel.selectPrinterCb.addItem((String) printers[i]);
		}
	    }
	    notify(getPrinterListSync);
	} else if (method.equals("print_admin.testPrinterConnection")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    // A faultCode of 0 means the printer answered. Any other value marks it as not connected
	    // and sets error 3, which APPLY_NOT_CONNECTED shows.
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		printerConnected = true;
	    } else {
		printerConnected = false;
		setErrorCode(3);
	    }
	    notify(testPrinterConnSync);
	} else if (method.equals("print_admin.addPrinter2")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		Logging.getLogger().debug("OK INSTALLING PRINTER: " + result);
		setErrorCode(0); // ok - printer successfully installed
	    } else {
		Logging.getLogger().debug("ERROR INSTALLING PRINTER: " + result);
		// Server codes 14 and 15 are passed on as they are, and any other non-zero code becomes 4.
		if (error == 14)
		    setErrorCode(14);
		else if (error == 15)
		    setErrorCode(15);
		else
		    setErrorCode(4);
	    }
	    notify(installPrinterSync);
	} else if (method.equals("print_admin.supportsColor")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    // A non-zero faultCode only clears supportsColor and leaves errorCode as it was.
	    if (error == 0) {
		Logging.getLogger().debug("OK Printer Supports Color: " + result);
		supportsColor = true;
		setErrorCode(0); // ok, color supported
	    } else {
		Logging.getLogger().debug("Printer does not support color: " + result);
		supportsColor = false;
	    }
	    notify(checkSupportsColorSync);
	} else if (method.equals("print_admin.getPrinterParams")) {
	    // The reply's "parameter" map holds one entry per setting, each with a "values" array.
	    // Only mediasource, medium and quality are shown, and media sources starting with "auto"
	    // are dropped.
	    HashMap<String, HashMap> map = (HashMap<String, HashMap>) result;
	    map = (HashMap<String, HashMap>) map.get("parameter");
	    Iterator<String> it = map.keySet().iterator();
	    while (it.hasNext()) {
		JComboBox cb = null;
		String param = it.next();
		HashMap<String, Object> vals = map.get(param);
		if (param.equals("mediasource")) {
		    cb = PrinterInstallPanel.getMediaSourceCb();
		}
		if (param.equals("medium")) {
		    cb = PrinterInstallPanel.getMediaCb();
		}
		if (param.equals("quality")) {
		    cb = PrinterInstallPanel.getQualityCb();
		}
		if (cb != null) {
		    Object[] as = (Object[]) vals.get("values");
		    cb.removeAllItems();
		    for (int i = 0; i < as.length; i++) {
			String s = (String) as[i];
			if (param.equals("mediasource") && s.startsWith("auto"))
			    continue;
			cb.addItem(new TranslatedString(s));
		    }
		}
	    }
	    // Set default values
	    PrinterInstallPanel.getMediaSourceCb().setSelectedItem(new TranslatedString(mediasource));
	    PrinterInstallPanel.getMediaCb().setSelectedItem(new TranslatedString(media));

	    PrinterInstallPanel.getRollWidthTf().setText(new Integer(roll_width).toString());

	    notify(getMediaSourceSync);
	} else if (method.equals("print_admin.updateRollInfo")) {
	    // The content of the reply is ignored, and only the waiting INSTALL state is released.
	    notify(getMediaSourceSync);
	} else if (method.equals("print_admin.printICCPrinterTarget")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		Logging.getLogger().debug("OK Sending Target successful: " + result);
		setErrorCode(0); // ok - Target successfully sent
	    } else { // Failed to print icc printer target
		Logging.getLogger().debug("Printing target failed: " + result);
		setErrorCode(6);
	    }

	    notify(printTargetSync);
	} else if (method.equals("print_admin.printICCGreyOptTarget")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		Logging.getLogger().debug("OK Sending Target successful: " + result);
		setErrorCode(0); // ok - Target successfully sent
	    } else { // Failed to print icc printer target
		Logging.getLogger().debug("Printing target failed: " + result);
		setErrorCode(6);
	    }

	    notify(printTargetGreyOptSync);
	} else if (method.equals("print_admin.installPrinterICCProfile")) {
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		Logging.getLogger().debug("OK INSTALLED PROFILE successful: " + result);
		setErrorCode(0);
	    } else {
		Logging.getLogger().debug("INSTALLING PROFILE failed: " + result);
		setErrorCode(10); // Installing Profile failed
	    }
	    notify(installProfileSync);
	} else if (method.equals("print_admin.removePrinter")) {
	    // The removal reply is only logged, and errorCode stays as it was.
	    Logging.getLogger().debug("REMOVE PRINTER: " + result);
	    notify(removePrinterSync);
	} else if (method.equals("print_admin.changePrinterDefaultSettings")) {
	    Logging.getLogger().debug("RESULT CHANGE PRINTER DEFAULTS: " + result);
	    HashMap<String, Integer> map = (HashMap<String, Integer>) result;
	    int error = (Integer) map.get("faultCode");
	    if (error == 0) {
		Logging.getLogger().debug("OK ACTIVATING PROFILE successful: " + result);
		setErrorCode(0);
	    } else {
		Logging.getLogger().debug("ACTIVATING PROFILE failed: " + result);
		setErrorCode(11); // activating profile failed;
	    }

	    notify(activateProfileSync);
	}

    }

    /**
     * Looks up the message for the code in a new PrinterInstallErrors table, so errorCode and
     * errorMsg always change together.
     */
    public void setErrorCode(int code) {
	errorCode = code;
	errorMsg = new PrinterInstallErrors().codes.get(errorCode);
    }

    /** 
     * (non-Javadoc)
     * @see rowe.conftool.rpcInterface.ScanInterfaceWorker#setError(java.lang.Object, java.lang.String)
     */
    public void setError(Object error, String method) {
	logger.debug(method + ": ERROR");
	result = RequestResults.ERROR;
	logger.debug((String) error);
	setErrorCode(9);
    }

    /**
     * Only sends the request. The RQST_SCANINTERFACE state holds testConnectionSync around this
     * call and does the waiting.
     */
    private void requestModuleRunning(String module) {
	// Prepare XML-RPC call for testConnectionSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.add(module);
	ScanInterface.connector.execute(new RpcFunction("system.testConnection", params, this));
    }

    private void getAvailablePrinters(String manu) {
	// Prepare XML-RPC call for getModelSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.add(manu);
	params.add(true);
	synchronized (getModelSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.getAvailablePrintersOfManufacturer", params,
		    this));
	    try {
		getModelSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void getPrinterList() {
	// Prepare XML-RPC call for getPrinterListSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	synchronized (getPrinterListSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.getPrinterList", params, this));
	    try {
		getPrinterListSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void getAvailableManufacturers() {
	// Prepare XML-RPC call for getManuSync
	Logging.getLogger().debug("getManuf.");
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(true);

	synchronized (getManuSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.getAvailableManufacturers", params, this));
	    try {
		getManuSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    /**
     * Builds a list of small maps, each with a type, a name and a value, for the name, model, ip,
     * protocol and port. The list is placed in a map keyed by manufacturer and sent with the
     * session ID.
     */
    private void addPrinter() {
	HashMap allParams = new HashMap();
	Vector params = new Vector();
	HashMap name = new HashMap();
	name.put("type", "String");
	name.put("name", "name");
	name.put("value", selectedPrinterName);
	params.add(name);
	HashMap model = new HashMap();
	model.put("type", "String");
	model.put("name", "model");
	model.put("value", printerModel);
	params.add(model);
	HashMap ip = new HashMap();
	HashMap prot = new HashMap();
	HashMap port = new HashMap();
	if (user < 4) {
	    ip.put("type", "String");
	    ip.put("name", "ip");
	    ip.put("value", printerIp);
	    prot.put("type", "list");
	    prot.put("name", "protocol");
	    prot.put("value", "socket");
	    port.put("type", "int");
	    port.put("name", "port");
	    // For user ids below 4 the protocol is always socket. The port is 1997 for the one
	    // manufacturer string checked here and 9100 for every other.
	    if (manufacturer.equals("ROWE"))
		port.put("value", 1997);
	    else
		port.put("value", 9100);
	}
	else {
	    // Developer input is a complete URI: protocol://host:port
	    String uri = printerIp;
	    String[] proto_split = uri.split(":");
	    String protocol = proto_split[0];
	    String[] ip_port_split = proto_split[1].split("//");
	    String ip_n = ip_port_split[1];
	    String port_n = proto_split[2];
	    ip.put("type", "String");
	    ip.put("name", "ip");
	    ip.put("value", ip_n);
	    prot.put("type", "list");
	    prot.put("name", "protocol");
	    prot.put("value", protocol);
	    port.put("type", "int");
	    port.put("name", "port");
	    port.put("value", port_n);
	    Logging.getLogger().debug("DEVELOPER: URI = " + uri);
	    Logging.getLogger().debug("DEVELOPER: => IP = " + ip_n);
	    Logging.getLogger().debug("DEVELOPER: => PROTOCOL = " + protocol);
	    Logging.getLogger().debug("DEVELOPER: => PORT = " + port_n);
	}
	params.add(ip);
	params.add(prot);
	params.add(port);
	allParams.put(manufacturer, params);
	params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(allParams);
	synchronized (installPrinterSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.addPrinter2", params, this));
	    try {
		installPrinterSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void removePrinter(String name) {
	// Prepare XML-RPC call for removePrinterSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(name);

	synchronized (removePrinterSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.removePrinter", params, this));
	    try {
		removePrinterSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void testPrinterConnection(String address) {
	Logging.getLogger().debug("testConnection");
	// Prepare XML-RPC call for testPrinterConnSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(address);
	synchronized (testPrinterConnSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.testPrinterConnection", params, this));
	    try {
		testPrinterConnSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void checkSupportsColor(String pname) {
	// Prepare XML-RPC call for checkSupportsColorSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(pname);

	synchronized (checkSupportsColorSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.supportsColor", params, this));
	    try {
		checkSupportsColorSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    public void getPrinterParams(String pname) {
	// Prepare XML-RPC call for getMediaSourceSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(pname);
	synchronized (getMediaSourceSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.getPrinterParams", params, this));
	    try {
		getMediaSourceSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void printTarget(String pname, String ms, String med, String q, int rw) {
	// Prepare XML-RPC call for printTargetSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(pname);
	params.addElement(ms);
	params.addElement(med);
	params.addElement(q);
	// The parameters go in this order: session, printer, media source, medium, quality, roll
	// width.
	params.addElement(new Integer(rw));
	synchronized (printTargetSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.printICCPrinterTarget", params, this));
	    try {
		printTargetSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }
    
    /*
     * * * * * * * * * * * * * * * * * * * * print Grey Optimizing Target * * * * * * * * * * * * * * * * * * * *
     * params: printer name, mediasource, medium, quality, label
     */
    private void printGreyOptTarget(String pname, String ms, String med, String q, String l) {
	// Prepare XML-RPC call for printTargetGreyOptSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(pname);
	// Here the label comes right after the printer name and before the media source, which is a
	// different order from printTarget.
	params.addElement(l);
	params.addElement(ms);
	params.addElement(med);
	params.addElement(q);
	synchronized (printTargetGreyOptSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.printICCGreyOptTarget", params, this));
	    try {
		printTargetGreyOptSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    /**
     * Thread for profiling; notifies profileSync when done.
     */
    private class CreateProfileThread extends Thread {

	public void run() {
	    Logging.getLogger().debug("START PROFILING");
	    Vector params = new Vector();
	    params.addElement(selectedPrinterName);
	    HashMap result = (HashMap) imageInterface.callXmlRpcFunction("print_admin.createPrinterICCProfile", params);
	    deltaE = -1;
	    int error = 0;
	    // A non-zero faultCode sets error 8. A returned deltaE of -1 also sets 8, and any value
	    // above 10 sets 9, replacing the earlier 8. For example, faultCode 3 with deltaE 12.5
	    // gives 9, while faultCode 3 with deltaE 4.2 stays at 8.
	    if (result.containsKey("faultCode")) {
		int code = (Integer) result.get("faultCode");
		if (code != 0) {
		    error = 8;
		    Logging.getLogger().debug("* * * faultCode: " + code);
		    Logging.getLogger().debug("* * * RESULT: " + result);
		}
	    }
	    if (result.containsKey("deltaE")) {
		deltaE = (Double) result.get("deltaE");
		Logging.getLogger().debug("DELTA-E: " + deltaE);
		if (deltaE == -1)
		    error = 8;
		else {
		    if (deltaE > 10) {
			error = 9;
		    }
		}
	    }
	    setErrorCode(error);

	    synchronized (profileSync) {
		Logging.getLogger().debug("NOTIFY...");
		profileSync.notify();
	    }
	    Logging.getLogger().debug("Profiling finished");

	}
    }

    /**
     * Thread for profiling with grey optimization; notifies profileSync when done.
     */
    private class CreateProfileGreyCorrectedThread extends Thread {

	public void run() {
	    Logging.getLogger().debug("START PROFILING");
	    Vector params = new Vector();
	    params.addElement(selectedPrinterName);
	    // Call for profiling only grey corrected
	    params.addElement(iccLabel);
	    // After the printer and the label, four zero parameters are sent.
	    params.addElement(0);
	    params.addElement(0);
	    params.addElement(0);
	    params.addElement(0);
	    HashMap result_grey = (HashMap) imageInterface.callXmlRpcFunction("print_admin.createPrinterICCGreyOptProfile",
		    params);
	    deltaE = -1;
	    int error = 0;
	    if (result_grey.containsKey("faultCode")) {
		int code = (Integer) result_grey.get("faultCode");
		if (code != 0) {
		    error = 8;
		    Logging.getLogger().debug("* * * faultCode: " + code);
		    Logging.getLogger().debug("* * * RESULT: " + result_grey);
		}
	    }
	    // Uses the same deltaE rules as the full profile: -1 gives 8 and a value above 10 gives 9.
	    if (result_grey.containsKey("deltaE")) {
		deltaE = (Double) result_grey.get("deltaE");
		Logging.getLogger().debug("DELTA-E: " + deltaE);
		if (deltaE == -1)
		    error = 8;
		else {
		    if (deltaE > 10) {
			error = 9;
		    }
		}
	    }
	    setErrorCode(error);

	    synchronized (profileSync) {
		Logging.getLogger().debug("NOTIFY...");
		profileSync.notify();
	    }
	    Logging.getLogger().debug("Profiling finished");

	}
    }

    /**
     * Starts scanimage thread and waits until it has finished
     */
    private void iccScanTarget() {
	Logging.getLogger().debug("Start Scan");
	// Start scanning thread
	Thread t = new Thread() {
	    String ret = "";

	    public void run() {
		try {
		    imageInterface = ImageInterface.get();
		    imageInterface.setParams("bright", "127", "scan");
		    imageInterface.setParams("contr", "127", "scan");
		    imageInterface.setParams("gamma", "17", "scan");
		    imageInterface.setParams("colormode", "truecolor", "scan");
		    imageInterface.setParams("dpi", "300", "scan");
		    imageInterface.setParams("tiff_compr", "lzw", "scan");
		    imageInterface.setParams("run_out", "front_hold", "scan");
		    imageInterface.setParams("max_quality", "True", "scan");
		    imageInterface.setParams("apply_scanner_profile", "True", "scan");
		    imageInterface.setParams("calibration_mode", "True", "scan");
		    ret = imageInterface.scanImage(0);
		} catch (ImageInterfaceException e) {
		    e.printStackTrace();
		    setErrorCode(7);
		}
		// Only "" or "true" counts as a successful scan, and any other return text sets error 7.
		if (!ret.equals("") && !ret.equals("true")) {
		    Logging.getLogger().debug("# # # " + ret);
		    setErrorCode(7); // Scan failed
		}

		synchronized (scanTargetSync) {
		    Logging.getLogger().debug("NOTIFY...");
		    scanTargetSync.notify();
		}
	    }
	};
	// The thread is started while this lock is held, so its notify has to wait until wait()
	// releases the monitor.
	synchronized (scanTargetSync) {
	    t.start();
	    try {
		scanTargetSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    /**
     * Starts the profile thread and blocks on profileSync until the thread notifies it.
     */
    private void iccProfile() {
	// Start profiling thread
	new CreateProfileThread().start();
	synchronized (profileSync) {
	    try {
		profileSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}

    }

    /*
     * * * * * * * * * * profile with grey correction * * * * * * * * * * * * * *
     */
    private void iccProfileGreyCorrection() {
	// Start profiling thread
	new CreateProfileGreyCorrectedThread().start();
	synchronized (profileSync) {
	    try {
		profileSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}

    }

    private void installProfile() {
	// Prepare XML-RPC call for installProfileSync
	Vector params = new Vector();
	// Sends the session, printer, label and deltaE, followed by six zero parameters.
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(selectedPrinterName);
	params.addElement(iccLabel);
	params.add(deltaE);
	params.add(0);
	params.add(0);
	params.add(0);
	params.add(0);
	params.add(0);
	params.add(0);
	Logging.getLogger().debug("PARAMS: " + params);
	synchronized (installProfileSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.installPrinterICCProfile", params, this));
	    try {
		installProfileSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    private void activateProfile() {
	// Prepare XML-RPC call for activateProfileSync
	Vector params = new Vector();
	params.addElement(ScanInterface.connector.getSessionID());
	params.addElement(selectedPrinterName);
	// The settings map always holds "iccout" set to the label. For a media source starting with
	// "roll" it also holds "<source>_medium", and "<source>_width" when roll_width is non-zero.
	// For example, "roll1" with width 914 gives iccout, roll1_medium and roll1_width.
	HashMap iccof = new HashMap();
	iccof.put("type", "List");
	iccof.put("enabled", true);
	iccof.put("value", iccLabel);
	HashMap values = new HashMap();
	values.put("iccout", iccof);
	HashMap mediumof = null;
	HashMap widthof = null;
	if (mediasource.startsWith("roll")) {
	    mediumof = new HashMap();
	    mediumof.put("type", "String");
	    mediumof.put("enabled", true);
	    mediumof.put("value", media);
	    values.put(mediasource + "_medium", mediumof);
	    if (roll_width != 0) {
		widthof = new HashMap();
		widthof.put("type", "Integer");
		widthof.put("enabled", true);
		widthof.put("value", new Integer(roll_width));
		values.put(mediasource + "_width", widthof);
	    }
	}
	params.addElement(values);
	synchronized (activateProfileSync) {
	    ScanInterface.connector.execute(new RpcFunction("print_admin.changePrinterDefaultSettings", params, this));
	    try {
		activateProfileSync.wait();
	    } catch (InterruptedException e) {
		Logging.getLogger().debug("SyncWait failed: " + e.getStackTrace().toString());
	    }
	}
    }

    public void printNoLicense() {
	// Shows the licence message in the request label, using the same centred HTML form as
	// setOutput.
	PrinterInstallPanel.request.setText("<html>"+"<center>"+Language.__("noLicenseInstalled") + ". " + Language.__("selectLicenseFile") + " \"" + Language.__("loadLicenseFile")+"\""+"</center>"+"</html>");
    }

    /**
     * This function is for either disabling or enabling the specified button. A disabled button looks different.
     * 
     * @param button the button which is to change.
     * @param state <code>true</code> enables the button, <code>false</code> disables it.
     */
    public void setButtonState(JButton button, boolean state) {
	button.setEnabled(state);
	if (state)
	    button.setForeground(Color.white);
	else
	    button.setForeground(Color.gray);
    }

    /**
     * Sets the header, texts and button labels by passing each key through Language.__. It clears
     * cancel so that a press made on an earlier screen is not carried over, and shows the given
     * panel.
     */
    public void setOutput(JPanel panel, String head, String req, String act, String msg, String next, String back,
	    boolean nex, boolean bac) {
	cancel = false;
	PrinterInstallPanel.setHeaderText(Language.__(head));
	PrinterInstallPanel.action.setText(Language.__(act));
	PrinterInstallPanel.request.setText("<html>"+"<center>"+Language.__(req)+"</center>"+"</html>");
	PrinterInstallPanel.message.setText("<html>"+"<center>"+Language.__(msg)+"</center>"+"</html>");
	PrinterInstallPanel.cancel.setText(Language.__(back));
	PrinterInstallPanel.next.setText(Language.__(next));

	setButtonState(PrinterInstallPanel.cancel, bac);
	// setButtonState already enables or disables next, and the call after it sets the same state
	// again.
	setButtonState(PrinterInstallPanel.next, nex);
	PrinterInstallPanel.next.setEnabled(nex);

	PrinterInstallPanel.showPanel(panel);

	ComponentHelper.translateConf(PrinterInstallPanel.header, head);
	ComponentHelper.translateConf(PrinterInstallPanel.action, act);
	ComponentHelper.translateConf(PrinterInstallPanel.request, req);
	ComponentHelper.translateConf(PrinterInstallPanel.message, msg);
	ComponentHelper.translateConf(PrinterInstallPanel.cancel, back);
	ComponentHelper.translateConf(PrinterInstallPanel.next, next);
    }

    /**
     * Shows errorMsg on the error panel and blocks on waitSync. Next selects nextStep and back
     * selects cancelStep. The button states come from the last two flags, and the error code is
     * reset to 0 so that later checks start from "no error".
     */
    public void handleFault(String back, String next, boolean nex, boolean bac, InstallSteps nextStep,
	    InstallSteps cancelStep, boolean nexte, boolean bace) {
	PrinterInstallPanel.showPanel(PrinterInstallPanel.getErrorPanel());
	PrinterInstallPanel.request.setText(Language.__(""));
	PrinterInstallPanel.message.setText("<html>"+"<center>" + errorMsg +"</center>"+"</html>");
	PrinterInstallPanel.cancel.setText(Language.__(back));
	PrinterInstallPanel.next.setText(Language.__(next));
	
	ComponentHelper.translateConf(PrinterInstallPanel.message, errorMsg);
	ComponentHelper.translateConf(PrinterInstallPanel.cancel, back);
	ComponentHelper.translateConf(PrinterInstallPanel.next, next);
	
	setButtonState(PrinterInstallPanel.cancel, bace);
	setButtonState(PrinterInstallPanel.next, nexte);
	
	waitForInput(waitSync);
	if (!cancel)
	    step = nextStep;
	else {
	    step = cancelStep;
	    cancel = false;
	}
	setErrorCode(0);
    }

    /**
     * Returns true only if the whole name matches the pattern.
     */
    private boolean checkPrinterNameSpecialChars(String name) {
	// The blacklist result does not affect the outcome; only the pattern decides
	boolean valid = true;
	for (int i = 0; i < blacklistSpecialChars.length; i++) {
	    if (name.contains(blacklistSpecialChars[i])) {
		valid = false;
	    }
	}

	// Letters, digits, underscore, "@", ".", "|", whitespace and "-" are allowed, any number of
	// times. So "Plotter-1" passes, "Plot/1" fails, and an empty name also passes.
	Pattern pattern = Pattern.compile("[a-zA-Z_0-9@.|\\s|\\-]*");
	Matcher matcher = pattern.matcher(name);

	return matcher.matches();
    }
}
