/*
 * Runs the main control strip of a scan, copy and print screen: it builds its buttons from a
 * JFormDesigner form and turns clicks into scans, prescans, batch scans, saves, mails, prints and
 * TWAIN transfers. A click usually goes through an optional accounting popup on a worker thread,
 * then `startScanAfterCheckMultiprint` or `execute`, then `viewer.start_copy(..., this)`. The
 * viewer and the popups report back by calling `callback` with a message string, and `callback`
 * starts the next step. The flag `function_active` marks the panel as busy and blocks most new
 * actions. `data` says whether there is image data to output, and `mode` (set by `set_mode`) picks
 * the branch in most handlers. The save, mail and print work runs on threads that callers join one
 * after another.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.frames.RoweFrame;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JMiniViewerPanel;
import spm.functions.Batchscan;
import spm.functions.FavTimer;
import spm.functions.SendMail;
import spm.gui.Viewer;
import spm.popup.Popup_accounting;
import spm.popup.Popup_multiprint;
import spm.popup.Popup_option_pane_3;
import spm.scaninterface.AppConInterface;

/**
 * Control panel kept as a shared instance; whichever panel is constructed first, directly or
 * through getInstance, becomes the one getInstance returns.
 */
public class Panel_control extends RowePanel {

    /**
     * Holds the first panel ever constructed; later constructions leave it unchanged.
     */
    private static Panel_control instance = null;
    /**
     * Replaced by the root panel the form creates; if loading the form throws, the error is logged
     * and this empty panel is never added.
     */
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private Viewer viewer = null;
    /**
     * Current mode name ("copy", "print", "scan", "prescan", "joblist" or any other string passed
     * to set_mode); null until set_mode runs, and several handlers call mode.equals, so set_mode
     * must be called before they are used.
     */
    private String mode = null;
    private JButton button_action;
    private JButton button_prescan;
    private JButton button_batchscan;
    private JButton button_stop;
    private JButton button_startcopy;
    private JPanel panel1;
    private JPanel panelBatch;
    private JPanel panelStart;
    private JPanel panelAction;
    private JPanel panelPrescan;
    private JPanel panelStop;
    /**
     * user_x, user_y, user_w, user_h, format, dpi and run_out hold the scan values that
     * setPrescanSettings saves before a fast_scan prescan overwrites them; callback puts dpi and
     * run_out back after "prescan complete", and the area and docsize back on "no_selection".
     */
    private String user_x;
    private String user_y;
    private String user_w;
    private String user_h;
    private String format;
    private String dpi;
    private String run_out;
    /**
     * Idle and active background icons of the batch button; their size depends on
     * ScanManager.software, and setBatchButton switches between them.
     */
    private Icon icon_batchscan;
    private Icon icon_batchscan_active;
    /**
     * Set when a start in email output launches a prescan instead of a copy; the "prescan
     * complete" branch of callback then mails the image and clears it. multiprintPrinting also
     * uses it as a once-per-run flag for the mail step.
     */
    private boolean send_mail = false;
    /**
     * Busy flag: set when a scan, prescan, save, mail or print starts, and cleared by callback or
     * at the end of the worker threads; startScan, the prescan, action and batch handlers,
     * setBatchmode, execute and sendTwain do nothing or show a popup while it is true.
     */
    private boolean function_active = false;
    /**
     * Whether image data is available for the action button; set through setData after a scan
     * completes or on entering a mode, and cleared after a scan error or a fast_scan prescan.
     */
    private boolean data = false;
    /**
     * True only while mode is "print"; startScan, the prescan, stop and batch handlers refuse to
     * act in that state.
     */
    private boolean print_mode = false;
    private boolean batchscan = false;
    /**
     * True from startScan in batch mode until the batch finishes, is cancelled or fails; while
     * set, pressing the batch or stop button only marks the batch for cancelling.
     */
    private boolean isBatchScanning = false;
    /**
     * Request to end the batch after the scan in progress; set by the batch or stop button and
     * consumed when "start_copy complete" arrives or doMultiprint finishes, where it leads to
     * setBatchmode(0).
     */
    private boolean cancel = false;
    /**
     * Whether the whole image (true) or only the selected cut-out (false) is output; set from the
     * "print_all" and "print_cut" callbacks and used by the save, mail and print threads.
     */
    private boolean complete_image = true;
    /**
     * print_output and save_file make sure multiprintPrinting runs the print step and the save
     * step at most once per run, even when several parameter sections match.
     */
    private boolean print_output = false;
    private boolean save_file = false;
    /**
     * When false, saveImage skips the overwrite check and saves directly; "overwrite_copy" sets it
     * false once the user has agreed to overwrite, and the next direct save sets it back to true.
     */
    private boolean overwriteFile = true;
    /**
     * Lets execute run without image data; set by closeSet and set back to false each time
     * multiprintPrinting starts its thread.
     */
    private boolean set_mode = false;
    /**
     * Drive name reported by newDrive while the panel was busy; empty means nothing is pending,
     * and callback shows the popup for it and then clears it.
     */
    private String newDriveDetected = "";
    /**
     * The last print thread; startPrint joins it before starting a new one, so prints run one
     * after another.
     */
    Thread startPrintThread = null;
    Thread startSendMailThread = null;
    Thread saveImageThread = null;
    private Set_Get_Param set_get_param = Set_Get_Param.getNew();

    /**
     * Constructor
     */
    public Panel_control() {

        // Form path built from ScanManager.getSoftware() and ScanManager.xtra. setTarget makes the
        // event handlers declared in the form call the private ...ActionPerformed methods of this
        // panel.
        try {
            formCreator = new FormCreator(FormLoader.load(
                    "spm/" + ScanManager.getSoftware()
                            + "panels/" + ScanManager.xtra + "panel_control.jfd"
            ));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            this.setLayout(new BorderLayout());
            this.add(mainPanel, BorderLayout.CENTER);
        } catch (Exception ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
        }

        // Components are looked up by the names given in the form, so this needs the form to have
        // loaded.
        panel1 = (JPanel) formCreator.getComponent("panel1");
        button_prescan = (JButton) formCreator.getComponent("button_prescan");

        button_batchscan = (JButton) formCreator.getComponent("button_batchscan");
        // Tags the batch button with the client property key "button_function" and value
        // "batchscan".
        button_batchscan.putClientProperty("button_function", "batchscan");

        panel1.setOpaque(true);
        panel1.setBackground(new Color(246, 246, 246));

        button_action = (JButton) formCreator.getComponent("button_action");

        // Beans.isDesignTime() is true inside a GUI builder; there the parameter store is not
        // consulted and the button is drawn idle. The icon fields are still null at this point;
        // the idle icon is set once they are loaded below.
        if (!Beans.isDesignTime()) {
            setBatchButton(getBatchmode());
        } else {
            setBatchButton(0);
        }

        button_stop = (JButton) formCreator.getComponent("button_stop");
        button_startcopy = (JButton) formCreator.getComponent("button_startcopy");

        panelBatch = (JPanel) formCreator.getComponent("panelBatch");
        panelStart = (JPanel) formCreator.getComponent("panelStart");
        panelAction = (JPanel) formCreator.getComponent("panelAction");
        panelPrescan = (JPanel) formCreator.getComponent("panelPrescan");
        panelStop = (JPanel) formCreator.getComponent("panelStop");

        // Picks the batch button image set by software variant: "tablet" uses 110x70, "touch"
        // 90x57, and any other value 71x45.
        if (ScanManager.software.equals("tablet")) {
            icon_batchscan = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_110x70.jpg"));
            icon_batchscan_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_110x70_active.jpg"));
        } else if (ScanManager.software.equals("touch")) {
            icon_batchscan = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_90x57.jpg"));
            icon_batchscan_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_90x57_active.jpg"));
        } else {
            icon_batchscan = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_71x45.jpg"));
            icon_batchscan_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_71x45_active.jpg"));
        }
        button_batchscan.setIcon(icon_batchscan);

        // Default image paths, switched to the larger set for "tablet"; they are only applied when
        // running inside a GUI builder.
        String icon_background = "/spm/images/button_backgr_90x57.jpg";
        String icon_stop = "/spm/images/button_stop_57x57.jpg";
        String icon_startcopy = "/spm/images/button_startcopy_130x57.jpg";
        if (ScanManager.software.equals("tablet")) {
            icon_background = "/spm/images/button_backgr_110x70.jpg";
            icon_stop = "/spm/images/button_stop_70x70.jpg";
            icon_startcopy = "/spm/images/button_startcopy_155x70.jpg";
        }
        if (Beans.isDesignTime()) {
            ImageIcon icon_backgr = new ImageIcon(this.getClass().getResource(icon_background));
            button_action.setIcon(icon_backgr);
            button_batchscan.setIcon(icon_backgr);
            button_prescan.setIcon(icon_backgr);
            ImageIcon icon_st = new ImageIcon(this.getClass().getResource(icon_stop));
            button_stop.setIcon(icon_st);
            ImageIcon icon_start = new ImageIcon(this.getClass().getResource(icon_startcopy));
            button_startcopy.setIcon(icon_start);
        }

        button_prescan.setToolTipText("(ALT + p)");
        button_action.setToolTipText("(ALT + s)");
        button_startcopy.setToolTipText("(ALT + Enter)");

        // register buttons
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        // Registers the buttons with RegisterParamsNew, whose setButtons(false) and
        // setButtons(true) calls bracket each action in this class; the prescan button is
        // registered with the extra key "raw_mode".
        RegisterParamsNew.getInstance().registerButtons(button_startcopy);
        RegisterParamsNew.getInstance().registerButtons(button_prescan, "raw_mode");
        RegisterParamsNew.getInstance().registerButtons(button_action);
        // register Batchscan
        RegisterParamsNew.getInstance().registerButtons(button_batchscan);

        // Reads the forced-accounting and optimize-performance settings once at construction; both
        // are read again later, on the first scan and in callback.
        checkLogoutVisible();
        setOptimizedPerformance();

        // A panel created directly with new becomes the shared instance only if none exists yet.
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Initializiere Instanz
     *
     * @return die Instanz
     */
    public static Panel_control getInstance() {
        // Creates the panel on first call and returns the same object afterwards.
        if (instance == null) {
            instance = new Panel_control();
        }
        return instance;
    }

    /**
     * führt einen ButtonClick von aussen aus...
     *
     * @param whatToClick
     */
    public void doClicks(String whatToClick) {
        // Maps external command names, case-insensitively, to clicks on the matching buttons;
        // doClick runs the same handlers and checks as a mouse click, and unknown names are
        // ignored.
        if (whatToClick.equalsIgnoreCase("start_action")) {
            button_startcopy.doClick();
        } else if (whatToClick.equalsIgnoreCase("mode_prescan")) {
            button_prescan.doClick();
        } else if (whatToClick.equalsIgnoreCase("save_print")) {
            button_action.doClick();
        } else if (whatToClick.equalsIgnoreCase("stop_scan")) {
            button_stop.doClick();
        }
    }

    /**
     * When true, the start, action and test prescan handlers show the accounting popup first and
     * continue only if its answer is "start".
     */
    public void setForceAccounting(boolean force_account_tmp) {
        Logging.getLogger().debug("setForceAccounting:" + force_account_tmp);
        this.isForceAccount = force_account_tmp;
    }

    private boolean isForceAccount = false;

    /**
     * prüfen ob logout visible
     */
    public void checkLogoutVisible() {
        // Refreshes the forced-accounting flag, then shows the logout button only if ScanManager
        // exists, the "ccpro" license is present and user login is required; otherwise it hides
        // the button.
        setForceAccounting(Set_Get_Param.getInstance().getForceAccounting());
        if (ScanManager.isCreated && ScanManager.getInstance().softwareLicense("ccpro")
                && Set_Get_Param.getInstance().getAccountUserLoginNeeded()) {
            formCreator.getButton("button_logout").setVisible(true);
            formCreator.getButton("button_logout").setText(Language.__("logout"));
            ComponentHelper.translateTipp(formCreator.getButton("button_logout"), "logout");
            RegisterParamsNew.getInstance().registerButtons(formCreator.getButton("button_logout"));
        } else {
            formCreator.getButton("button_logout").setVisible(false);
            repaint();
        }
    }

    /**
     * Logout Click
     *
     * @param evt
     */
    private void button_logoutActionPerformed(final ActionEvent evt) {
        // Logout is handed to ScanManager's checkCostControl.
        ScanManager.getInstance().checkCostControl();
    }

    /**
     * Button-action
     *
     * @param evt
     */
    private void button_startcopyActionPerformed(final ActionEvent evt) {
        // In print mode without data the click is refused. With forced accounting, the popup runs
        // on its own thread because show_popup is followed directly by getAnswer, and only the
        // answer "start" continues. Scan and copy modes disable the buttons and go through the
        // multiprint check; print mode calls execute.
        if (print_mode && data == false) {
            Popup_message_viewer.getInstance().show_popup("not_possible_no_data");
        } else {
            checkOptimizedPreformance();
            if (isForceAccount) {
                ScanManager.getInstance().setCurrentUser();
                new Thread(new Runnable() {
                    public void run() {
                        Popup_accounting.getInstance().show_popup();
                        if (Popup_accounting.getInstance().getAnswer().equals("start")) {
                            if (!print_mode) {
                                RegisterParamsNew.getInstance().setButtons(false);
                                startScanAfterCheckMultiprint(false);
                            } else {
                                execute();
                            }
                        }
                    }
                }, "Multiprint").start();
            } else {
                if (!print_mode) {
                    RegisterParamsNew.getInstance().setButtons(false);
                    startScanAfterCheckMultiprint(false);
                } else {
                    execute();
                }
            }
        }
    }

    /**
     * Makes checkOptimizedPreformance re-read the optimize-performance setting once, before the
     * first action after construction.
     */
    private boolean isFirstScan = true;

    /**
     * After the first call, isOptimizedPerformance keeps the value it had then until
     * setOptimizedPerformance runs again. When it is true, ScanManager's batch optimization is
     * switched on, and the viewer's optimized preview follows the flag.
     */
    private void checkOptimizedPreformance() {
        if (isFirstScan) {
            setOptimizedPerformance();
            isFirstScan = false;
        }
        if (isOptimizedPerformance) {
            ScanManager.getInstance().setOptPerformanceBatch(true);
        }
        setPrescanActiveMode(isOptimizedPerformance);
    }

    private boolean isOptimizedPerformance = false;
    /**
     * True only after setScannerStatus was passed "connected" (any case); stopPerformanceBatchscan
     * and the Batchscan scanning flag depend on it.
     */
    private boolean scannerConnected;

    /**
     * Only the value "true" (any case) of "scan"/"optimize_performance" enables the mode. The
     * viewer and ScanManager are updated only once RoweFrame exists, so at construction just the
     * local flag is set. The batch optimization needs both this flag and active batch mode.
     */
    public void setOptimizedPerformance() {
        isOptimizedPerformance = Set_Get_Param.getInstance().getparamvalue("scan", "optimize_performance").equalsIgnoreCase("true");
        if (RoweFrame.isCreated) {
            Viewer.getInstance().setOptimizedPerformance(isOptimizedPerformance);
            ScanManager.getInstance().setOptPerformanceBatch(isOptimizedPerformance && Batchscan.getInstance().getBatchmode());
        }

    }

    public boolean isOptimizedPerformance() {
        return isOptimizedPerformance;
    }

    /**
     * Button Batchscan/Batchscan-Stop
     *
     * @param evt
     */
    private void button_batchscanActionPerformed(final ActionEvent evt) {
        // Refused in TWAIN mode, in print mode and in "joblist" mode. In optimized mode with batch
        // active, the running performance batch is stopped first. When no batch scan is in
        // progress the click toggles batch mode on or off; during a scan it only greys the label
        // and sets cancel, so the batch ends after the current page.
        if (!ScanManager.twainMode) {
            if (!print_mode && !mode.equals("joblist")) {
                checkOptimizedPreformance();
                if (isOptimizedPerformance && Batchscan.getInstance().getBatchmode()) {
                    stopPerformanceBatchscan();
                }
                if (!isBatchScanning) {
                    ScanManager.getInstance().setCurrentUser();
                    if (!Batchscan.getInstance().getBatchmode()) {
                        setBatchmode(1);
                    } else {
                        //stop batch
                        setBatchmode(0);
                    }
                } else {
                    button_batchscan.setForeground(Color.gray);
                    cancel = true;
                }
            } else {
                Popup_message_viewer.getInstance().show_popup("not_possible");
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("not_possible_twain_mode_active");
        }
    }

    /**
     * Button normal copy
     *
     * @param batchscan
     */
    public void startScan(boolean batchscan) {
        // Does nothing while busy or in print mode. action stays 1 when a copy should start here,
        // and becomes 0 when the overwrite prompt takes over starting the copy.
        if (function_active == false && print_mode == false) {
            function_active = true;
            int action = 1;
            // In batch mode the batch button is taken out of the registered group, so the
            // following setButtons(false) leaves it alone; its disabled icon is set to the current
            // one so it looks the same if disabled.
            if (Batchscan.getInstance().getBatchmode()) {
                RegisterParamsNew.getInstance().removeRegisteredButtons(button_batchscan);
                isBatchScanning = true;
                button_batchscan.setDisabledIcon(button_batchscan.getIcon());
            }

            boolean preview_batchscan = Set_Get_Param.getInstance().getPreviewBatchscan();

            if (batchscan) {
                RegisterParamsNew.getInstance().removeRegisteredButtons(button_batchscan);
            }
            RegisterParamsNew.getInstance().setButtons(false);

            // A viewer must have been set through set_viewer; without it no scan starts.
            if (viewer != null) {
                Logging.getLogger().debug("startScan. printer: " + PrinterType.getInstance().getPrinter());
                // "VirtualFilePrinter" is the file output; a local_uri of "[email]" marks mail
                // output instead of a file.
                if (PrinterType.getInstance().getPrinter().equals("VirtualFilePrinter")) {
                    String filepath = Set_Get_Param.getInstance().getparamvalue("print", "local_uri");
                    // For file output the target URI is built first. The overwrite prompt appears
                    // only with a single parameter section, no active set (or an empty one), and
                    // an existing file. Its answer comes back through callback: "yes" leads to
                    // "overwrite_copy", which starts the copy, and "no" leads to
                    // "cancel_overwrite".
                    if (!filepath.equals("[email]")) {
                        setURI(filepath);
                        if (Set_Get_Param.getInstance().getParamlist().size() == 1 && (!Set_Get_Param.getInstance().getSetActive() || (Set_Get_Param.getInstance().getSetActive() && Set_Get_Param.getInstance().getNumSetFiles() < 1)) && filenameExists()) {
                            new Thread(new Runnable() {
                                public void run() {
                                    String path = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
                                    String filename = setFilename();
                                    String file_format = getExtension();
                                    Popup_option_pane.getInstance(ScanManager.software).show_popup(Language.__("file") + " \"" + path.concat(filename).concat(".").concat(file_format) + "\" " + Language.__("already_exists") + "! " + Language.__("Overwrite") + "?", "print", "", "");
                                    if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                                        callback("overwrite_copy");
                                    } else {
                                        callback("cancel_overwrite");
                                    }
                                }
                            }, "OptionPane").start();
                            action = 0;
                        }
                    }
                    // Mail output starts a prescan instead of a copy; send_mail makes the "prescan
                    // complete" callback mail the result. Batchscan's scanning flag is set to the
                    // opposite of scannerConnected.
                    if (Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
                        send_mail = true;
                        JMiniViewerPanel.getInstance().setActionIcon(true, true);
                        Batchscan.getInstance().setScanning(!scannerConnected);
                        viewer.start_copy("prescan", preview_batchscan, this);
                    }
                }
                // A regular copy starts unless the overwrite prompt has taken over or mail output
                // is active; send_mail is only cleared when "prescan complete" arrives.
                if (action != 0 && !send_mail) {
                    JMiniViewerPanel.getInstance().setActionIcon(true, true);
                    viewer.start_copy("copy", preview_batchscan, this);
                }
                // Marks a scan as running for FavTimer; callback clears the mark for every
                // message.
                FavTimer.getInstance().setScanFlag(true);
            }
        }
    }

    /**
     * Starts a prescan
     */
    private void executePrescan() {
        // Same steps as the prescan button, without its idle checks; the test handler calls it
        // after those checks and, if needed, after the accounting popup.
        RegisterParamsNew.getInstance().setButtons(false);

        function_active = true;
        if (viewer != null) {
            setPrescanSettings();
            JMiniViewerPanel.getInstance().setActionIcon(true, true);
            viewer.start_copy("prescan", true, this);
            FavTimer.getInstance().setScanFlag(true);
        }
    }

    /**
     * Refused while busy, in print mode, or while a set is active. Optimized preview is switched
     * off before the prescan, which always starts with preview set to true.
     */
    private void button_prescanActionPerformed(final ActionEvent evt) {
        if (!function_active && !print_mode && !Set_Get_Param.getInstance().getSetActive()) {
            setPrescanActiveMode(false);
            ScanManager.getInstance().setCurrentUser();
            RegisterParamsNew.getInstance().setButtons(false);

            function_active = true;
            if (viewer != null) {
                setPrescanSettings();

                JMiniViewerPanel.getInstance().setActionIcon(true, true);
                viewer.start_copy("prescan", true, this);
                FavTimer.getInstance().setScanFlag(true);
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("not_possible");
        }
    }

    /**
     * prescan mode active/not active
     *
     * @param prescan_active
     */
    private void setPrescanActiveMode(boolean prescan_active) {
        // Passes the flag on as the viewer's optimized preview setting.
        Viewer.getInstance().setOptimizedPreview(prescan_active);
    }

    /**
     * Button Prescan Test
     *
     * @param evt
     */
    private void button_prescanActionPerformed_tests(ActionEvent evt) {
        // Same checks as the prescan button, but with forced accounting the prescan only starts
        // after the popup, run on its own thread, answers "start".
        ScanManager.getInstance().setCurrentUser();
        if (!function_active && !print_mode && !Set_Get_Param.getInstance().getSetActive()) {
            if (isForceAccount) {
                new Thread(new Runnable() {
                    public void run() {
                        Popup_accounting.getInstance().show_popup();
                        if (Popup_accounting.getInstance().getAnswer().equals("start")) {
                            executePrescan();
                        }
                    }
                }, "Prescan").start();
            } else {
                executePrescan();
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("not_possible");
        }
    }

    /**
     * Button Stop
     *
     * @param evt
     */
    private void button_stopActionPerformed(final ActionEvent evt) {
        // Runs later on the event queue. Outside print mode, a batch scan in progress is marked
        // for cancelling once (label greyed), and then the viewer's current scan is cancelled.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (print_mode == false) {
                    if (!cancel && isBatchScanning) {
                        button_batchscan.setForeground(Color.gray);
                        cancel = true;
                    }
                    viewer.cancelScan();
                } else {
                    Popup_message_viewer.getInstance().show_popup("not_possible");
                }
            }
        });
    }

    /**
     * Set Prescan-settings
     */
    private void setPrescanSettings() {
        // Only in "fast_scan" prescan mode: the current area, docsize, dpi and run_out are saved
        // into fields and replaced with a zeroed area, docsize "user", 100 dpi and "front_hold".
        // callback puts them back later, and the area and docsize only if the user chooses no
        // selection.
        if (Set_Get_Param.getInstance().getPrescanMode().equals("fast_scan")) {
            user_x = Set_Get_Param.getInstance().getparamvalue("scan", "user_x");
            user_y = Set_Get_Param.getInstance().getparamvalue("scan", "user_y");
            user_w = Set_Get_Param.getInstance().getparamvalue("scan", "user_w");
            user_h = Set_Get_Param.getInstance().getparamvalue("scan", "user_h");
            format = Set_Get_Param.getInstance().getparamvalue("scan", "docsize");
            dpi = Set_Get_Param.getInstance().getparamvalue("scan", "dpi");
            run_out = Set_Get_Param.getInstance().getparamvalue("scan", "run_out");

            Set_Get_Param.getInstance().setparamvalue("scan", "user_x", "0");
            Set_Get_Param.getInstance().setparamvalue("scan", "user_y", "0");
            Set_Get_Param.getInstance().setparamvalue("scan", "user_w", "0");
            Set_Get_Param.getInstance().setparamvalue("scan", "user_h", "0");
            Set_Get_Param.getInstance().setparamvalue("scan", "docsize", "user");
            Set_Get_Param.getInstance().setparamvalue("scan", "dpi", "100");
            Set_Get_Param.getInstance().setparamvalue("scan", "run_out", "front_hold");
        }
    }

    /**
     * Mode Copy, Scan or Print
     *
     * @param mode
     */
    public void set_mode(String mode) {
        // Each call first makes every button visible with its translated label, clears print_mode
        // and stores the mode; the branches below then hide buttons or relabel them.
        button_action.setVisible(true);
        button_batchscan.setVisible(true);
        button_prescan.setVisible(true);
        button_stop.setVisible(true);
        button_startcopy.setVisible(true);
        button_startcopy.setText(Language.__("START"));
        button_batchscan.setText(Language.__("BATCHSCAN"));
        button_prescan.setText(Language.__("PRESCAN"));
        button_stop.setText(Language.__("STOP"));
        ComponentHelper.translateTipp(button_startcopy, "START");
        ComponentHelper.translateTipp(button_batchscan, "BATCHSCAN");
        ComponentHelper.translateTipp(button_prescan, "PRESCAN");
        ComponentHelper.translateTipp(button_stop, "STOP");
        print_mode = false;
        this.mode = mode;
        boolean multiprint = false;
        Logging.getLogger().debug("set_mode: " + mode);
        ScanManager.showButtonPreview(false);
        String tooltip = "<html><center>MULTI<br>PRINT</center></html>";
        // More than one parameter section outside print mode counts as multiprint: the action
        // button shows the MULTI PRINT label, and the mode branches below keep it instead of their
        // own label.
        if (Set_Get_Param.getInstance().getParamlist().size() > 1 && !this.mode.equals("print")) {
            multiprint = true;
            button_action.setText("<html><center>MULTI<br>PRINT</center></html>");
        }
        // copy: data is set true only if the viewer holds an image; otherwise it keeps its
        // previous value.
        if (this.mode.equals("copy")) {
            if (!multiprint) {
                button_action.setText(Language.__("PRINT"));
                tooltip = "PRINT";
            }
            function_active = false;
            if (viewer.isImageInViewer()) {
                setData(true);
            }
            ScanManager.showButtonPreview(true);
        } else if (this.mode.equals("print")) {
            button_action.setText(Language.__("PRINT"));
            tooltip = "PRINT";
            print_mode = true;
            function_active = false;
            if (Set_Get_Param.getInstance().getSetActive() && Set_Get_Param.getInstance().getNumSetFiles() > 0) {
                setData(true);
            } else {
                setData(false);
            }

            ComponentHelper.translateTipp(button_startcopy, tooltip);
            button_startcopy.setText(Language.__("PRINT"));

            button_batchscan.setVisible(false);
            button_prescan.setVisible(false);
            button_stop.setVisible(false);
            button_action.setVisible(false);

        } else if (this.mode.equals("scan")) {
            String printer = PrinterType.getInstance().getPrinter();
            if (printer.equals("VirtualFilePrinter") && !Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
                if (!multiprint) {
                    if (!ScanManager.twainMode) {
                        button_action.setText(Language.__("SAVE"));
                        tooltip = "SAVE";
                    } else {
                        button_action.setText(Language.__("TRANSFER"));
                        tooltip = "TRANSFER";
                    }
                }
            } else if (printer.equals("VirtualFilePrinter") && Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
                if (!multiprint) {
                    button_action.setText(Language.__("SEND"));
                    tooltip = "SEND";
                }
            }
            function_active = false;
            if (viewer.isImageInViewer()) {
                setData(true);
            }
        } else if (this.mode.equals("prescan")) {
            function_active = false;
        } else if (this.mode.equals("joblist")) {
            function_active = true;
            button_action.setVisible(false);
            button_batchscan.setVisible(false);
            button_prescan.setVisible(false);
            button_stop.setVisible(false);
            button_startcopy.setVisible(false);

        }
        // tooltip is still the MULTI PRINT text whenever no branch replaced it.
        ComponentHelper.translateTipp(button_action, tooltip);
    }

    private String getPrescanMode() {
        return Set_Get_Param.getInstance().getPrescanMode();
    }

    /**
     * Save/Send/Print
     *
     * @param evt
     */
    private void button_actionActionPerformed(final ActionEvent evt) {
        // Requires an idle panel and image data. With forced accounting the popup runs on its own
        // thread first; TWAIN mode transfers the image and every other mode calls execute.
        if (function_active == false && data) {
            checkOptimizedPreformance();
            ScanManager.getInstance().setCurrentUser();
            if (isForceAccount) {
                new Thread(new Runnable() {
                    public void run() {
                        Popup_accounting.getInstance().show_popup();
                        if (Popup_accounting.getInstance().getAnswer().equals("start")) {
                            if (!ScanManager.twainMode) {
                                execute();
                            } else {
                                sendTwain();
                            }
                        }
                    }
                }, "Multiprint").start();
            } else {
                if (!ScanManager.twainMode) {
                    execute();
                } else {
                    sendTwain();
                }
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("not_possible_no_data");
        }

    }

    /**
     * Befehl ausführen, prüft den Ausschnitt
     */
    public void execute() {
        Logging.getLogger().debug("execute...");
        Logging.getLogger().debug("function_active: " + function_active);
        Logging.getLogger().debug("data: " + data);
        Logging.getLogger().debug("set_mode: " + set_mode);

        // Runs when idle and either image data exists or closeSet has set set_mode.
        if (function_active == false && (data || set_mode)) {
            Logging.getLogger().debug("execute, mode: " + mode);
            Logging.getLogger().debug("getSetActive: " + Set_Get_Param.getInstance().getSetActive());
            Logging.getLogger().debug("num_files: " + Set_Get_Param.getInstance().getNumSetFiles());
            Logging.getLogger().debug("set_mode: " + set_mode);


            if (!mode.equals("print")) {
                if (mode.equals("copy")) {
                    // getCutOut returns "false" when nothing is selected; any other value is added
                    // to the popup key (for example "opt_print_" plus that value). The popup
                    // receives this panel, and callback handles its "print_all" and "print_cut"
                    // answers by calling multiprintPrinting with the matching complete_image.
                    String isCropped = viewer.getImagePanel().getCutOut();
                    if (!isCropped.equals("false")) {
                        Popup_option_pane_3.getInstance().show_popup("opt_print_" + isCropped, "", this);
                    } else {
                        multiprintPrinting("printing", true);
                    }
                }
                // scan: file output rebuilds local_uri from the filename settings before saving,
                // and mail output sends; for a printer other than the file printer, scan mode does
                // nothing here.
                if (mode.equals("scan")) {
                    String printer = PrinterType.getInstance().getPrinter();
                    String isCropped = viewer.getImagePanel().getCutOut();
                    String filepath = Set_Get_Param.getInstance().getparamvalue("print", "local_uri");
                    if (printer.equals("VirtualFilePrinter") && !filepath.equals("[email]")) {
                        setURI(filepath);
                        System.out.println("setUri fertig:" + Set_Get_Param.getInstance().getparamvalue("print", "local_uri"));
                        if (!isCropped.equals("false")) {
                            Popup_option_pane_3.getInstance().show_popup("opt_save_" + isCropped, "", this);
                        } else {
                            multiprintPrinting("saving", true);
                        }
                    } else if (printer.equals("VirtualFilePrinter") && Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
                        if (!isCropped.equals("false")) {
                            Popup_option_pane_3.getInstance().show_popup("opt_send_" + isCropped, "", this);
                        } else {
                            multiprintPrinting("email", true);
                        }
                    }
                }
            } else {
                // Set Printing
                if (Set_Get_Param.getInstance().getSetActive() && Set_Get_Param.getInstance().getNumSetFiles() > 0) {
                    multiprintPrinting("printing", true);
                }
            }

        } else {
            // Without set_mode the user is told there is no data; with set_mode the blocked call
            // is only logged.
            if (!set_mode) {
                Popup_message_viewer.getInstance().show_popup("not_possible_no_data");
            } else {
                Logging.getLogger().debug("no execute!!!!!!");
                Logging.getLogger().debug("function_active: " + function_active);
                Logging.getLogger().debug("data: " + data);
                Logging.getLogger().debug("set_mode: " + set_mode);
            }
        }
    }

    /**
     * Set Batchmode
     *
     * @param action 1 = start, 0 or 2 = stop
     */
    private void setBatchmode(int action) {
        // Ignored while busy. Action 1 starts batch mode; when run_out is "front_hold" the user is
        // asked first on a separate thread, and "yes" goes through callback("batchscan_run_out")
        // to startBatchscan. Actions 0 and 2 stop batch mode, but only while Batchscan is not
        // scanning; other values do nothing.
        if (function_active == false) {
            if (action == 1) {
                if (Set_Get_Param.getInstance().getparamvalue("scan", "run_out").equals("front_hold")) {
                    new Thread(new Runnable() {
                        public void run() {
                            Popup_option_pane.getInstance(ScanManager.software).show_popup("opt_batchscan_run_out", "", "", "");
                            if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                                callback("batchscan_run_out");
                            }
                        }
                    }, "OptionPane").start();
                } else {
                    startBatchscan();
                }
            } else if ((action == 0 || action == 2) && !Batchscan.getInstance().isScanning()) {
                // Ends the batch in the parameter store and re-enables the buttons. The batch
                // button returns to idle only if the store then reports batch mode 0.
                Set_Get_Param.getInstance().stopBatchscan(0);
                Batchscan.getInstance().setBatchmode(false);
                RegisterParamsNew.getInstance().setButtons(true);
                if (getBatchmode() == 0) {
                    button_startcopy.setEnabled(true);
                    setBatchButton(0);
                    stopPerformanceBatchscan();
                }
                function_active = false;
            }
        }
    }

    /**
     * Acts only in optimized mode with a connected scanner. It clears the busy flag, clicks stop
     * to cancel the running scan, switches ScanManager's batch optimization off and shows the
     * viewer's main panel.
     */
    private void stopPerformanceBatchscan() {
        if (isOptimizedPerformance && scannerConnected) {
            function_active = false;
            button_stop.doClick();
            ScanManager.getInstance().setOptPerformanceBatch(false);
            Viewer.getInstance().show_mainPanelActive();
        }
    }

    private void startBatchscan() {
        startBatchScanning();
    }

    /**
     * For file output, local_uri becomes storage_location plus the placeholder "{LABEL}{EXT}", for
     * example "/scans/" gives "/scans/{LABEL}{EXT}". The batch is then started in the parameter
     * store. In optimized mode the first scan starts at once through ScanManager, and callback
     * starts the next one after each completed scan.
     */
    private void startBatchScanning() {
        if (PrinterType.getInstance().getPrinter().equals("VirtualFilePrinter") && !Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
            String storage_location = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
            Set_Get_Param.getInstance().setparamvalue("print", "local_uri", storage_location + "{LABEL}{EXT}");
        }
        Set_Get_Param.getNew().startBatchscan(1, "", 1, 1, 1);
        Batchscan.getInstance().setScanning(false);
        Batchscan.getInstance().setBatchmode(true);
        button_batchscan.setEnabled(true);
        if (getBatchmode() == 1) {
            setBatchButton(1);
        }
        if (isOptimizedPerformance && Batchscan.getInstance().getBatchmode() && !Batchscan.getInstance().isScanning()) {
            Logging.getLogger().debug("startScanManager.startScan");
            ScanManager.getInstance().startScan(true);
        }
    }

    private void setURI(String filepath) {
        String path = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
        if (filepath.startsWith("box://")) {
            path = Panel_save_network.getInstance().getBoxName();
        }
        String filename = setFilename();
        String file_format = getExtension();
        Set_Get_Param.getInstance().setparamvalue("print", "local_uri", path + filename + "." + file_format);
    }

    /**
     * Builds the file name from the "print" settings. If filename_number_digits is above 0,
     * filename_add_number is left-padded with zeros to that width: "scan%" with digits 4 and
     * number "7" gives "scan0007", a lone "%" gives "0007", and "scan" without "%" gives
     * "scan0007". A number longer than the width is not padded. A non-numeric digits setting makes
     * Integer.valueOf throw.
     */
    private String setFilename() {
        String filename = Set_Get_Param.getInstance().getparamvalue("print", "filename");
        int sequential = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));
        if (sequential > 0) {
            String number = "";
            String add_number = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
            int digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));

            if (add_number.length() < digits) {
                int null_digits = digits - add_number.length();
                for (int i = 0; i < null_digits; i++) {
                    number = number + "0";
                }
            }

            if (filename.contains("%")) {
                if (filename.length() > 1) {
                    filename = filename.replaceAll("\\%", "" + number + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number"));
                } else {
                    filename = number + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
                }
            } else {
                filename = filename + number + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
            }
        }
        // "{DATE}" becomes the current date as yyyy-MM-dd and "{TIMESTAMP}" becomes the current
        // time as HH-mm-ss, wherever they appear in the name.
        if (filename.contains("{DATE}")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            if (filename.length() > 1) {
                filename = filename.replaceAll("\\{DATE\\}", "" + dateFormat.format(date));
            } else {
                filename = dateFormat.format(date);
            }
        }
        if (filename.contains("{TIMESTAMP}")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH-mm-ss");
            Date date = new Date();
            if (filename.length() > 1) {
                filename = filename.replaceAll("\\{TIMESTAMP\\}", "" + dateFormat.format(date));
            } else {
                filename = dateFormat.format(date);
            }
        }
        return filename;
    }

    /**
     * Checks for the file under storage_location, using the same name and extension that setURI
     * builds.
     */
    private boolean filenameExists() {
        boolean exists = false;
        String path = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
        String filename = setFilename();
        String file_format = getExtension();
        if (new File(path.concat(filename).concat(".").concat(file_format)).exists()) {
            exists = true;
        }
        return exists;
    }

    /**
     * Takes a name fragment: the text before "%" (or after it when nothing precedes it), the
     * add-number for a lone "%", or the whole filename setting. Example: "scan%" gives "scan",
     * "%scan" gives "scan". If any file in storage_location contains the fragment (ignoring case),
     * the user is asked to overwrite and "yes" leads through callback("batchscan_overwrite") to
     * setBatchmode(1); otherwise the batch starts directly.
     */
    private void checkFiles() {
        File[] files = new File(Set_Get_Param.getInstance().getparamvalue("print", "storage_location")).listFiles();
        String filename = "";
        boolean begin = false;
        String filename_file = Set_Get_Param.getInstance().getparamvalue("print", "filename");
        if (filename_file.contains("%")) {
            if (filename_file.length() > 1) {
                String arr[] = filename_file.split("%");
                if (arr[0].length() > 0) {
                    filename = arr[0];
                } else if (arr[1].length() > 0) {
                    filename = arr[1];
                }
            } else {
                filename = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
            }
        } else {
            filename = filename_file;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().toLowerCase().contains(filename.toLowerCase())) {
                begin = true;
                break;
            }
        }
        if (begin == true) {
            new Thread(new Runnable() {
                public void run() {
                    Popup_option_pane.getInstance().show_popup("opt_batchscan_overwrite", "", "", "");
                    if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                        callback("batchscan_overwrite");
                    }
                }
            }, "OptionPane").start();
        } else {
            setBatchmode(1);
        }
    }

    /**
     * The extension is the translated file_format setting in lower case.
     */
    private String getExtension() {
        return Language.__(Set_Get_Param.getInstance().getparamvalue("print", "file_format")).toLowerCase();
    }

    /**
     * Set Viewerobject
     *
     * @param viewer
     */
    public void set_viewer(Viewer viewer) {
        // The viewer must be set before scanning, stopping, switching modes or saving, since those
        // paths call it directly.
        this.viewer = viewer;
    }

    /**
     * return Batchmode
     *
     * @return the batch mode
     */
    private int getBatchmode() {
        // Batch mode as an int from the parameter store; the code here compares it with 0 and 1.
        return Set_Get_Param.getInstance().getBatchmode();
    }

    /**
     * Setmode for Batchscan
     *
     * @param active
     */
    private void setBatchButton(int active) {
        // The button is unregistered while its look changes and registered again afterwards. 0
        // gives the white idle look; 1 or 2 give the orange active look; other values change
        // nothing.
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_batchscan);
        if (active == 0) {
            button_batchscan.setForeground(Color.white);
            button_batchscan.setIcon(icon_batchscan);
            button_batchscan.setDisabledIcon(icon_batchscan);
        } else if (active == 1 || active == 2) {
            button_batchscan.setForeground(new Color(255, 169, 0));
            button_batchscan.setIcon(icon_batchscan_active);
        }
        RegisterParamsNew.getInstance().registerButtons(button_batchscan);
    }

    /**
     * ActionButtonText setzen
     *
     * @param type
     */
    public void setActionButtonText(String type) {
        // The multiprint label takes precedence; "email", "print" and "save" set the matching
        // label, and other types leave the label unchanged. Needs mode to be set.
        boolean multiprint = false;
        if (Set_Get_Param.getInstance().getParamlist().size() > 1 && !this.mode.equals("print")) {
            multiprint = true;
            button_action.setText("<html><center>MULTI<br>PRINT</center></html>");
        }
        if (type.equals("email") && !multiprint) {
            button_action.setText(Language.__("SEND"));
        } else if (type.equals("print") && !multiprint) {
            button_action.setText(Language.__("PRINT"));
        } else if (type.equals("save") && !multiprint) {
            button_action.setText(Language.__("SAVE"));
        }
    }

    /**
     * Maps a mode to a label type: "scan" becomes "save", "copy" becomes "print", and other names
     * are passed through (so "prescan" leaves the label unchanged).
     */
    private void repaintActionButttonText(String mode) {
        if (mode.equalsIgnoreCase("scan")) {
            setActionButtonText("save");
        } else if (mode.equalsIgnoreCase("copy")) {
            setActionButtonText("print");
        } else {
            setActionButtonText(mode);
        }
        this.repaint();
        this.revalidate();
    }

    /**
     * Setzt, ob Bilddaten vorhanden sind
     *
     * @param data
     */
    public void setData(boolean data) {
        // Only stores the flag; the action button, execute and sendTwain read it.
        Logging.getLogger().debug("Panel_control->setData: " + data);
        this.data = data;
    }

    /**
     * Does nothing.
     *
     * @param manager
     */
    public void setCopyManager(ScanManager manager) {
    }

    /**
     *
     * @param mode
     * @param complete_image
     * @return the started print thread
     */
    public Thread startPrint(final String mode, final boolean complete_image) {
        // Any earlier print thread is joined first, on the calling thread, so a new print waits
        // until the previous one is done. "printing" and "saving" output the viewer image;
        // "print_set" and "print_job" print the set. On finishing, the buttons, data and busy flag
        // are reset on the event queue, and the loading panel matching the mode is closed. The
        // thread is returned so that callers can join it.
        RegisterParamsNew.getInstance().setButtons(false);
        if (startPrintThread != null) {
            try {
                startPrintThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        startPrintThread = new Thread() {

            @Override
            public void run() {
                if (mode.equals("printing") || mode.equals("saving")) {
                    viewer.getImagePanel().startPrint("Print", complete_image);
                } else if (mode.equals("print_set") || mode.equals("print_job")) {
                    Set_Get_Param.getInstance().printSet();
                }

                java.awt.EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        RegisterParamsNew.getInstance().setButtons(true);
                        setData(true);
                        function_active = false;
                    }
                });

                if (!mode.equals("print_job")) {
                    viewer.closeActionPanel();
                } else {
                    Panel_print.getInstance().close_panel_loading();
                }
            }
        };
        // Busy flag and loading panel are set up before the thread starts; the thread clears the
        // flag again through the event queue.
        function_active = true;
        RegisterParamsNew.getInstance().setButtons(false);
        if (!mode.equals("print_job")) {
            viewer.showActionPanel(mode);
        } else {
            Panel_print.getInstance().set_panel_loading("print");
        }

        startPrintThread.start();

        return startPrintThread;
    }

    /**
     * Mail versenden
     *
     * @param complete_image
     * @return the started mail thread
     */
    private Thread sendMail(final boolean complete_image, final boolean set_mode) {
        // Walks every parameter section. Each section that uses the file printer with copies above
        // 0 and local_uri "[email]" is saved to the temp directory (with a separator added, for
        // example "/tmp" becomes "/tmp/"), then mailed, and Panel_scan.setNumber runs after each
        // successful save. A failed save shows its message. The active section is switched for
        // each entry and set back to "print" at the end.
        RegisterParamsNew.getInstance().setButtons(false);
        startSendMailThread = new Thread() {

            @Override
            public void run() {
                String path = System.getProperty("java.io.tmpdir");
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                Vector vector = Set_Get_Param.getInstance().getParamlist();
                for (int i = 0; i < vector.size(); i++) {
                    Set_Get_Param.getInstance().setActiveParamlist((String) vector.get(i));
                    String printer = Set_Get_Param.getInstance().getParamInSection("printer", (String) vector.get(i));
                    int copies = Integer.valueOf(Set_Get_Param.getInstance().getParamInSection("copies", (String) vector.get(i)));
                    if (printer.equals("VirtualFilePrinter") && copies > 0 && Set_Get_Param.getInstance().getParamInSection("local_uri", (String) vector.get(i)).equals("[email]")) {
                        String filename = setFilename();
                        String file_format = getExtension();
                        viewer.showActionPanel("loading");
                        JMiniViewerPanel.getInstance().setActionIcon(true, false);
                        String return_save = viewer.getImagePanel().Save(path + filename + "." + file_format, complete_image, set_mode);
                        if (!return_save.equals("ok")) {
                            Popup_message_viewer.getInstance().show_popup(return_save);
                        } else {
                            SendMail.getInstance().createMail(filename, file_format);
                            System.out.println("\n -> setNumber aus sendMail");
                            Panel_scan.getInstance().setNumber();
                        }
                        viewer.closeActionPanel();
                        RegisterParamsNew.getInstance().setButtons(true);
                        function_active = false;
                        JMiniViewerPanel.getInstance().setActionIcon(false, false);
                    }
                }

                Set_Get_Param.getInstance().setActiveParamlist("print");
            }
        };
        // The flag is set before the thread starts and is cleared inside the loop only when a mail
        // section was handled.
        function_active = true;
        startSendMailThread.start();
        return startSendMailThread;

    }

    /**
     * Image to box
     *
     * @param complete_image
     * @return Thread
     */
    private Thread saveImageToBox(final String scan_mode, final boolean complete_image, final boolean set_mode) {
        // Saves through startPrint("saving"), waits for it, then calls Panel_scan.setNumber and
        // sets data.
        saveImageThread = new Thread() {

            @Override
            public void run() {
                try {
                    startPrint("saving", complete_image).join();
                    System.out.println("\n -> setNumber aus saveImageToBox...");
                    Panel_scan.getInstance().setNumber();
                    setData(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        function_active = true;
        saveImageThread.start();
        return saveImageThread;
    }

    /**
     * Save image to local path or box
     *
     * @param scan_mode
     * @param complete_image
     * @param set_mode
     * @return the started save thread
     */
    private Thread saveImage(final String scan_mode, final boolean complete_image, final boolean set_mode) {
        saveImageThread = new Thread() {

            @Override
            public void run() {
                RegisterParamsNew.getInstance().setButtons(false);
                Vector vector = Set_Get_Param.getInstance().getParamlist();
                int number_files = 0;
                for (int i = 0; i < vector.size(); i++) {
                    Set_Get_Param.getInstance().setActiveParamlist((String) vector.get(i));
                    String printer = Set_Get_Param.getInstance().getParamInSection("printer", (String) vector.get(i));
                    int copies = Integer.valueOf(Set_Get_Param.getInstance().getParamInSection("copies", (String) vector.get(i)));
                    if (printer.equals("VirtualFilePrinter") && copies > 0) {
                        String local_uri = Set_Get_Param.getInstance().getParamInSection("local_uri", (String) vector.get(i));
                        if (local_uri.startsWith("box://")) {
                            try {
                                startPrint("saving", complete_image).join();
                                Panel_scan.getInstance().setNumber();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!local_uri.equals("[email]") && !local_uri.startsWith("box://")) {
                            String path = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
                            String filename = setFilename();
                            String file_format = getExtension();
                            if (filenameExists() == true && overwriteFile == true) {
                                try {
                                    checkFileName(path, filename, file_format, scan_mode, set_mode).join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                viewer.showActionPanel("saving");
                                JMiniViewerPanel.getInstance().setActionIcon(true, false);
                                String return_save = viewer.getImagePanel().Save(path + filename + "." + file_format, complete_image, set_mode);
                                if (scan_mode.equals("copy") && return_save.equals("ok")) {
                                    System.out.println("\n -> setNumber aus saveImage");
                                    Panel_scan.getInstance().setNumber();
                                    setData(true);
                                }
                                overwriteFile = true;
                            }
                        }
                    }
                }
                viewer.closeActionPanel();
                function_active = false;
                JMiniViewerPanel.getInstance().setActionIcon(false, false);
                Set_Get_Param.getInstance().setActiveParamlist("print");
            }
        };
        function_active = true;
        saveImageThread.start();
        return saveImageThread;
    }

    /**
     * Returns the batchscan field.
     */
    public boolean getBatchscan() {
        return batchscan;
    }

    /**
     * While idle the new-drive popup shows at once; while busy only the latest drive is kept, and
     * callback shows it when the next message arrives.
     */
    public void newDrive(String drive) {
        if (!function_active) {
            Popup_option_pane_3.getInstance().show_popup("new_drive", drive, getInstance());

        } else {
            this.newDriveDetected = drive;
        }
    }

    /**
     * While busy, removing a drive only drops any pending new-drive notice.
     */
    public void removeDrive(String drive) {
        if (!function_active) {
            Panel_scan.getInstance().removeDrive(drive);
        } else {
            this.newDriveDetected = "";
        }
    }

    /**
     * Ignored while busy; refused with a popup while a set is active or a set scan is running. num
     * is looked up as a string key among the favourite buttons.
     */
    public void loadTemplate(int num) {
        if (!function_active) {
            if (!Set_Get_Param.getInstance().getSetActive() && !Set_Get_Param.getInstance().getSetScan()) {
                String template = Set_Get_Param.getInstance().getFavoriteButtons(num + "");
                ScanManager.getInstance().loadTemplate(template, "");
            } else {
                Popup_message_viewer.getInstance().show_popup("set_active");
            }
        }
    }

    @Override
    public void callback(String message) {
        // Handles every message from the viewer, the popups and the threads of this panel. Clears
        // the FavTimer scan mark and refreshes forced accounting except during a batch scan. It
        // then clears the busy flag before any branch; the branches that start new work set it
        // again.
        FavTimer.getInstance().setScanFlag(false);
        Logging.getLogger().debug("callback: " + message);

        if (!isBatchScanning) {
            setForceAccounting(Set_Get_Param.getInstance().getForceAccounting());
        }

        // set_mode is captured now because the mail step runs later on the event queue, and
        // multiprintPrinting sets the field back to false.
        final boolean local_set_mode = set_mode;
        function_active = false;
        if (!this.newDriveDetected.equals("")) {
            Popup_option_pane_3.getInstance().show_popup("new_drive", this.newDriveDetected, getInstance());
            this.newDriveDetected = "";
        }
        // With several sections the result is saved and mailed through doMultiprint. Otherwise
        // batch bookkeeping runs: a pending cancel ends the batch, scan mode without a set calls
        // setNumber, non-batch scans set data, and optimized batches start the next scan at once.
        if (message.equals("start_copy complete")) {
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if (Set_Get_Param.getInstance().getParamlist().size() > 1) {
                        doMultiprint();
                    } else {
                        Batchscan.getInstance().setScanning(false);
                        if (Batchscan.getInstance().getBatchmode()) {
                            isBatchScanning = false;
                            button_batchscan.setEnabled(true);
                            if (cancel) {
                                cancel = false;
                                Batchscan.getInstance().setBatchmode(false);
                                setBatchmode(0);
                            }
                        }
                        RegisterParamsNew.getInstance().setButtons(true);
                        JMiniViewerPanel.getInstance().setActionIcon(false, false);
                        if (mode.equals("scan") && !Set_Get_Param.getInstance().getSetActive()) {
                            System.out.println("\n -> setNumber aus start_copy complete");
                            Panel_scan.getInstance().setNumber();
                        }
                        if (!Batchscan.getInstance().getBatchmode()) {
                            setData(true);
                        } else {
                            if (isOptimizedPerformance) {
                                startBatchscan();
                            }
                        }
                    }
                }
            });
        } else if (message.equals("prescan complete")) {
            // Outside mail output, a fast_scan prescan asks on a thread whether to select an area
            // (answers come back as "select_area" or "no_selection"), puts dpi and run_out back at
            // once and clears data; any other prescan sets data. With an active set, the last set
            // file is removed.
            if (!send_mail) {
                if (Set_Get_Param.getInstance().getPrescanMode().equals("fast_scan")) {
                    new Thread(new Runnable() {
                        public void run() {
                            Popup_option_pane.getInstance().show_popup("opt_fast_scan", "", "", "");
                            if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                                callback("select_area");
                            } else {
                                callback("no_selection");
                            }
                        }
                    }, "OptionPane").start();
                    Set_Get_Param.getInstance().setparamvalue("scan", "dpi", dpi);
                    Set_Get_Param.getInstance().setparamvalue("scan", "run_out", run_out);
                    Logging.getLogger().debug("setdata2");
                    setData(false);
                } else {
                    setData(true);
                }
                RegisterParamsNew.getInstance().setButtons(true);
                JMiniViewerPanel.getInstance().setActionIcon(false, false);
                if (Set_Get_Param.getInstance().getSetActive()) {
                    Set_Get_Param.getInstance().removeLastSetFile();
                }

            } else {
                // Mail output: the flag is cleared and the prescanned image is mailed from the
                // event queue; sendMail returns as soon as its thread starts.
                send_mail = false;

                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        sendMail(complete_image, local_set_mode);
                        RegisterParamsNew.getInstance().setButtons(true);
                    }
                });
            }
            Batchscan.getInstance().setScanning(false);

        } else if (message.equals("select_area")) {
            ScanManager.getInstance().change_param("select_area");

        } else if (message.equals("no_selection")) {
            // Puts back the area and docsize saved by setPrescanSettings; dpi and run_out were
            // already restored on "prescan complete".
            Set_Get_Param.getInstance().setparamvalue("scan", "user_x", user_x);
            Set_Get_Param.getInstance().setparamvalue("scan", "user_y", user_y);
            Set_Get_Param.getInstance().setparamvalue("scan", "user_w", user_w);
            Set_Get_Param.getInstance().setparamvalue("scan", "user_h", user_h);
            Set_Get_Param.getInstance().setparamvalue("scan", "docsize", format);

        } else if (message.equals("overwrite_print")) {
            // Saves with overwrite; saveImage sets the busy flag itself and clears it when its
            // thread ends.
            function_active = true;
            saveImage("copy", complete_image, local_set_mode);
            RegisterParamsNew.getInstance().setButtons(true);

        } else if (message.equals("overwrite_copy")) {
            // overwriteFile is set false so that the save after this copy does not ask again about
            // the file the user just agreed to overwrite.
            overwriteFile = false;
            function_active = true;
            JMiniViewerPanel.getInstance().setActionIcon(true, true);
            Batchscan.getInstance().setScanning(!scannerConnected);
            boolean preview_batchscan = Set_Get_Param.getInstance().getPreviewBatchscan();
            viewer.start_copy("copy", preview_batchscan, this);

        } else if (message.equals("batchscan_overwrite")) {
            function_active = true;
            setBatchmode(1);

        } else if (message.equals("scan_complete_save_file")) {
            function_active = true;
            doMultiprint();

        } else if (message.equals("prescan_twain complete")) {
            setData(true);
            sendTwain();

        } else if (message.equals("use_new_drive")) {
            ScanManager.getInstance().change_param("new_drive");
        } else if (message.equals("usb_for_scan")) {
            ScanManager.getInstance().setMode("scan");
            Panel_scan.getInstance().setUSB(true);
        } else if (message.equals("usb_for_print")) {
            ScanManager.getInstance().setMode("print");

        }
        // Checked separately from the chain above. After a failed scan the viewer is reset, data
        // is cleared and the buttons come back; any batch is ended on the event queue.
        if (message.equals("start_copy error")) {
            viewer.resetAfterScanError();
            Logging.getLogger().debug("callback5 ->setData");
            setData(false);
            RegisterParamsNew.getInstance().setButtons(true);
            JMiniViewerPanel.getInstance().setActionIcon(false, false);
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if (Batchscan.getInstance().getBatchmode()) {
                        Batchscan.getInstance().setScanning(false);
                        Batchscan.getInstance().setBatchmode(false);
                        isBatchScanning = false;
                        button_batchscan.setEnabled(true);
                        setBatchmode(0);
                        cancel = false;
                    }
                }
            });
        }
        if (message.equals("batchscan_run_out")) {
            startBatchscan();
        }

        // The user declined to overwrite: the buttons come back and any batch is stopped.
        if (message.equals("cancel_overwrite")) {
            RegisterParamsNew.getInstance().setButtons(true);
            Batchscan.getInstance().setScanning(false);
            isBatchScanning = false;
            button_batchscan.setEnabled(true);
            setBatchmode(0);
        }
        // The password setting of the viewer toolbar is turned on only after these two messages
        // and off after every other message.
        if (message.equals("scan_complete_save_file") || message.equals("prescan complete")) {
            Panel_toolbar_viewer.getInstance().setPwd(true);
        } else {
            Panel_toolbar_viewer.getInstance().setPwd(false);
        }
        // The answer of the cut-out popup picks whole image or selection. Scan mode then saves for
        // file output and mails otherwise; every other mode prints.
        if (message.equals("print_all") || message.equals("print_cut")) {
            if (message.equals("print_all")) {
                complete_image = true;
            } else {
                complete_image = false;
            }
            //mode copy printing
            //mode scan saving/mail
            if (mode.equals("scan")) {
                if (PrinterType.getInstance().getPrinter().equals("VirtualFilePrinter") && !Set_Get_Param.getInstance().getparamvalue("print", "local_uri").equals("[email]")) {
                    multiprintPrinting("saving", complete_image);
                } else {
                    multiprintPrinting("email", complete_image);
                }
            } else {
                multiprintPrinting("printing", complete_image);
            }
        }
    }

    private void multiprintPrinting(final String mode, final boolean complete_image) {
        // The section list, set mode, print mode, mode name and local_uri are captured before the
        // thread starts, because set_mode is reset right after the thread is started.
        final Vector vector1 = Set_Get_Param.getInstance().getParamlist();
        final boolean local_set_mode = set_mode || this.mode.equals("print");
        final boolean local_print_mode = this.mode.equals("print");
        final String localModeName = this.mode;
        Panel_toolbar_viewer.getInstance().resetHandMovings(false);
        final String local_uri = Set_Get_Param.getInstance().getparamvalue("print", "local_uri");
        new Thread(new Runnable() {
            public void run() {
                // With several sections, the multiprint popup (if enabled) must answer "start".
                // Each output kind then runs at most once: the first file-save section starts
                // saveImage, the first mail section starts sendMail, and the first
                // hardware-printer section starts a print; saveImage and sendMail themselves walk
                // all sections. Example: a save section, a mail section and a printer section with
                // 2 copies give one save, one mail and one print, in section order.
                if (vector1.size() > 1) {
                    boolean start = false;
                    final int number = 0;
                    if (Popup_multiprint.getInstance().popupEnabled()) {
                        Popup_multiprint.getInstance().show_popup(local_print_mode);
                        if (Popup_multiprint.getInstance().getAnswer().equals("start")) {
                            start = true;
                        }
                    } else {
                        start = true;
                    }
                    print_output = false;
                    save_file = false;
                    send_mail = false;
                    if (start) {
                        for (int i = 0; i < vector1.size(); i++) {
                            String printer = Set_Get_Param.getInstance().getParamInSection("printer", (String) vector1.get(i));
                            int copies = Integer.valueOf(Set_Get_Param.getInstance().getParamInSection("copies", (String) vector1.get(i)));
                            if (printer.equals("VirtualFilePrinter") && !local_print_mode) {
                                if (!Set_Get_Param.getInstance().getParamInSection("local_uri", (String) vector1.get(i)).equals("[email]") && save_file == false && copies > 0) {
                                    try {
                                        saveImage("copy", complete_image, local_set_mode).join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    save_file = true;
                                } else if (Set_Get_Param.getInstance().getParamInSection("local_uri", (String) vector1.get(i)).equals("[email]") && send_mail == false && copies > 0) {
                                    try {
                                        sendMail(complete_image, local_set_mode).join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    send_mail = true;
                                }
                            }
                            if (!printer.equals("VirtualFilePrinter") && print_output == false && copies > 0) {
                                try {
                                    // Set mode and print mode print the set as "print_job";
                                    // otherwise the viewer image is printed.
                                    if (local_set_mode) {
                                        startPrint("print_job", complete_image).join();
                                    } else {
                                        startPrint("printing", complete_image).join();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                print_output = true;
                            }
                        }
                        send_mail = false;
                        RegisterParamsNew.getInstance().setButtons(true);
                        // Copy counts changed in the multiprint popup are put back after the run;
                        // answering "stopMultiPrint" instead resets the action button label.
                        setOldValuesCopies();
                    } else {
                        if (Popup_multiprint.getInstance().getAnswer().equals("stopMultiPrint")) {
                            repaintActionButttonText(localModeName);
                        }
                    }
                } else {
                    if (mode.equals("printing")) {
                        try {
                            if (local_set_mode) {
                                startPrint("print_job", complete_image).join();
                            } else {
                                startPrint("printing", complete_image).join();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (mode.equals("saving")) {
                        if (local_uri.startsWith("box://")) {
                            try {
                                startPrint("saving", complete_image).join();
                                System.out.println("\n -> setNumber aus multiprintPrinting... box://");
                                Panel_scan.getInstance().setNumber();
                                setData(true);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                saveImage("copy", complete_image, local_set_mode).join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (mode.equals("email")) {
                        try {
                            sendMail(complete_image, local_set_mode).join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    RegisterParamsNew.getInstance().setButtons(true);
                }
                // In set or print mode the action panel is closed once every step has finished.
                if (local_set_mode) {
                    viewer.closeActionPanel();
                    Logging.getLogger().debug("viewer.closeActionPanel()!\n");
                }
            }
        }, "Multiprint").start();
        set_mode = false;
    }

    /**
     * CheckFilename
     *
     * @param path
     * @param filename
     * @param file_format
     * @param scan_mode
     * @param set_mode
     * @return Thread
     */
    private Thread checkFileName(final String path, final String filename, final String file_format, final String scan_mode, final boolean set_mode) {
        // Shows the overwrite prompt on its own thread, which the caller joins. "yes" saves and
        // shows any error message, and a successful "copy" save calls setNumber and sets data;
        // "no" goes to callback("cancel_overwrite"). The save uses the complete_image field, not a
        // parameter.
        Thread thread = new Thread() {

            @Override
            public void run() {
                Popup_option_pane.getInstance(ScanManager.software).show_popup(Language.__("file") + " \"" + path.concat(filename).concat(".").concat(file_format) + "\" " + Language.__("already_exists") + "! " + Language.__("Overwrite") + "?", "print", "", "");
                if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                    viewer.showActionPanel("saving");
                    JMiniViewerPanel.getInstance().setActionIcon(true, false);
                    String return_save = viewer.getImagePanel().Save(path + filename + "." + file_format, complete_image, set_mode);
                    if (!return_save.equals("ok")) {
                        Popup_message_viewer.getInstance().show_popup(return_save);
                    }
                    if (scan_mode.equals("copy") && return_save.equals("ok")) {
                        System.out.println("\n -> setNumber aus checkFileName");
                        Panel_scan.getInstance().setNumber();
                        setData(true);
                    }
                } else {
                    callback("cancel_overwrite");
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Button "Send to Twain"
     */
    private void sendTwain() {
        // Requires an idle panel and image data. The preview sources are stored with false now and
        // again with true once the transfer is done.
        if (!function_active && data) {
            Set_Get_Param.getInstance().setPreviewSources(viewer.getImagePanel().sources(), false);
            new Thread() {

                public void run() {
                    try {
                        // Connects to the image interface host on port 10001 and sends the line
                        // "APPLET:" plus the session ID. It then reads lines until one contains
                        // "TWAIN:TRANSFER_DONE", then closes the panel, re-enables the buttons and
                        // exits ScanManager if close_after_scan is set. Any exception is only
                        // logged.
                        Socket socket = new Socket(ImageInterface.get().getHost(), 10001);
                        Writer out = new OutputStreamWriter(socket.getOutputStream());
                        String regStr = "APPLET:" + ImageInterface.get().getSessionID();
                        out.write(regStr + "\n");
                        out.flush();

                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            if (line.contains("TWAIN:TRANSFER_DONE")) {
                                viewer.closeActionPanel();
                                JMiniViewerPanel.getInstance().setActionIcon(false, false);
                                RegisterParamsNew.getInstance().setButtons(true);
                                Set_Get_Param.getInstance().setPreviewSources(viewer.getImagePanel().sources(), true);
                                if (ScanManager.close_after_scan) {
                                    ScanManager.getInstance().exitScanManager();
                                }
                                break;
                            }
                        }
                        in.close();
                        socket.close();
                    } catch (Exception ex) {
                        Logging.getLogger().error("Error: " + ex);
                        ex.printStackTrace();
                    }
                }
            }.start();
            // The listener thread is started before "startTransfer" is sent to the session's
            // "-twain-in" channel; an ImageInterfaceException from sending is only printed.
            viewer.showActionPanel("transfering");
            JMiniViewerPanel.getInstance().setActionIcon(true, false);
            RegisterParamsNew.getInstance().setButtons(false);
            try {
                AppConInterface.getInstance(ScanManager.isDesktopManager);
                AppConInterface.sendMessage(ImageInterface.get().getSessionID() + "-twain-in", "startTransfer"); // start transfer of image
            } catch (ImageInterfaceException e) {
                e.printStackTrace();
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("not_possible_no_data");
        }
    }

    private void setOldValuesCopies() {
        // Writes back the copy counts that the multiprint popup saved, for every section except
        // "print"; a null or empty map changes nothing.
        HashMap<String, String> hash = Popup_multiprint.getInstance().getOldValues();
        if (hash != null && hash.size() > 0) {
            Iterator it = hash.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) hash.get(key);
                if (!key.equals("print")) {
                    Set_Get_Param.getInstance().setParamInSection("copies", value, key);
                }
            }
        }
    }

    /**
     * Runs from the event queue on a new thread: saves, then mails, and waits for each. Both
     * methods walk all sections and skip the ones that do not match, so without a mail section no
     * mail is sent. Batch follow-up then runs on the event queue, where a pending cancel ends the
     * batch and optimized mode starts the next scan. Data is set outside batch mode, and the copy
     * counts and buttons are restored.
     */
    private void doMultiprint() {

        final boolean local_set_mode = set_mode;
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            saveImage("copy", complete_image, local_set_mode).join();
                            function_active = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            sendMail(complete_image, local_set_mode).join();
                            function_active = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Batchscan.getInstance().setScanning(false);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (Batchscan.getInstance().getBatchmode()) {
                                    isBatchScanning = false;
                                    button_batchscan.setEnabled(true);
                                    if (cancel) {
                                        cancel = false;
                                        Batchscan.getInstance().setBatchmode(false);
                                        setBatchmode(0);
                                    } else if (!cancel && isOptimizedPerformance) {
                                        startBatchscan();
                                    }
                                }
                            }
                        });
                        if (!Batchscan.getInstance().getBatchmode()) {
                            setData(true);
                        }
                        setOldValuesCopies();
                        RegisterParamsNew.getInstance().setButtons(true);
                    }
                }, "Multiprint").start();
            }
        });




    }

    /**
     * Before starting a scan a message for setting the multiprint settings
     * will be shown
     *
     * @param batch
     */
    public void startScanAfterCheckMultiprint(final boolean batch) {
        // TWAIN mode starts a "prescan_twain" instead, and its completion reaches callback as
        // "prescan_twain complete". With several sections a thread handles the multiprint popup.
        // From the second batch scan on, the popup's start handler is called without showing it;
        // start then stays false on that path, so the code below calls closeBatchscan rather than
        // startScan.
        checkOptimizedPreformance();
        if (!ScanManager.twainMode) {
            if (Set_Get_Param.getInstance().getParamlist().size() > 1) {
                final boolean local_batchmode = Batchscan.getInstance().getBatchmode();
                final boolean local_firstBatchScan = Batchscan.getInstance().isFirstScan();
                final String localModeName = mode;
                new Thread(new Runnable() {
                    public void run() {
                        boolean start = false;
                        if (local_batchmode && !local_firstBatchScan) {
                            Popup_multiprint.getInstance().button_startActionPerformed(null);
                        } else {
                            if (Popup_multiprint.getInstance().popupEnabled()) {
                                Popup_multiprint.getInstance().show_popup();
                                if (Popup_multiprint.getInstance().getAnswer().equals("start")) {
                                    start = true;
                                }
                            } else {
                                start = true;
                            }
                        }
                        if (start) {
                            startScan(batch);
                        } else {
                            closeBatchscan();
                        }
                        if (Popup_multiprint.getInstance().getAnswer().equals("stopMultiPrint")) {
                            repaintActionButttonText(localModeName);
                        }
                    }
                }, "Multiprint").start();
            } else {
                startScan(batch);
            }
        } else {
            if (!function_active && !print_mode) {
                function_active = true;
                RegisterParamsNew.getInstance().setButtons(false);
                JMiniViewerPanel.getInstance().setActionIcon(true, true);
                viewer.start_copy("prescan_twain", true, this);
                FavTimer.getInstance().setScanFlag(true);
            }
        }
    }

    /**
     * Stopping Batchscan
     */
    public void closeBatchscan() {
        // Runs on the event queue and acts only while batch mode is active: it clears the scanning
        // flags, re-enables the batch button and stops the batch.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {

                if (Batchscan.getInstance().getBatchmode()) {
                    Batchscan.getInstance().setScanning(false);
                    isBatchScanning = false;
                    button_batchscan.setEnabled(true);
                    Batchscan.getInstance().setBatchmode(false);
                    setBatchmode(0);
                }
            }
        });
    }

    /**
     * Stopping Set-mode
     */
    public void closeSet() {
        Logging.getLogger().debug("Panel_control->closeSet()");
        // set_mode lets execute run without image data, for example to print a finished set;
        // multiprintPrinting sets it back to false.
        this.set_mode = true;
        execute();

    }

    public void setScannerStatus(String connected) {
        // Only "connected" (any case) counts as connected; any other string means disconnected.
        // The viewer must be set, since it receives the status.
        this.scannerConnected = (connected.equalsIgnoreCase("connected")) ? true : false;
        viewer.setScannerStatus(scannerConnected);
    }
    
    public boolean getScannerConnected(){
        return scannerConnected;
    }
}
