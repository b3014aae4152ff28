/*
 * Builds a paged Swing job list from a designer form and serves it as a single shared instance.
 * createList fetches jobs from Set_Get_Param: all jobs of a status, or one printer's jobs when the
 * header popup holds a printer filter. translateJoblist then discards the grid and lays out one
 * row per job for the current page, and needsPowerUserRights reports whether any listed job
 * belongs to another user. Each row has Stop/Start, load and delete buttons whose client
 * properties name the job; pressing one copies them into the last_job fields, and
 * checkActionPerformed either runs the action or opens a login dialog whose later callback replays
 * it. Printer status and roll data are queried once per distinct printer on each rebuild and shown
 * as HTML tooltips, while scroll_start holds the page position that translateJoblist keeps in
 * range.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.LoginManager;
import rowe.common_components.gui.components.LoginWorker;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.PopupList;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.conftool.user.login.LoginDialog;

import spm.ScanManager;

/**
 * Single shared panel reached through getInstance; startLoginManager hands the static instance
 * field, which only getInstance assigns, to the login manager rather than this.
 */
public class Panel_joblist extends RowePanel {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned lazily on the first getInstance call and returned unchanged afterwards.
     */
    private static Panel_joblist instance = null;

    /**
     * Replaced by the panel the form creator builds; the initial empty panel remains only if
     * loading the form throws before the assignment.
     */
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    /**
     * Grid that translateJoblist empties and refills on each rebuild; its current height decides
     * how many job rows fit on one page.
     */
    private JPanel panel_list;

    /**
     * Per-row component arrays, reallocated on every rebuild with one slot per job in newJobList
     * and indexed by the job's absolute position, so only the slots of the page being shown
     * receive components.
     */
    private JButton[] buttons_delete;
    private JButton[] buttons_hold;
    private JButton[] buttons_load;
    private JPanel[] panel_ordernb;
    private JPanel[] panel_date;
    private JPanel[] panel_user;
    private JPanel[] panel_printer;
    private JPanel[] panel_filesize;
    private JPanel[] panel_status;
    private JPanel[] panel_action;

    /**
     * Label arrays follow the same absolute indexing as the panel and button arrays; each
     * label_status entry also carries its index as client property i for the status tooltip.
     */
    private JLabel[] label_ordernb;
    private JLabel[] label_date;
    private JLabel[] label_user;
    private JLabel[] label_printer;
    private JLabel[] label_filesize;
    private JLabel[] label_status;
    /**
     * Column headers taken from the form; set_text gives them translated texts, and the printer
     * header also opens the filter popup and shows the filter marker.
     */
    private JLabel label_header_jobnb;
    private JLabel label_header_date;
    private JLabel label_header_user;
    private JLabel label_header_printer;
    private JLabel label_header_filesize;
    private JLabel label_header_status;
    private JLabel label_header_action;


    private JPanel panel_scroller;

    /**
     * Pixel height of each grid row, 30 in desktop mode and 60 otherwise, fixed in the constructor
     * and used as the divisor when working out rows per page.
     */
    final int row_height;
    /**
     * Width constants for the columns; the list grid takes its first column width from
     * column_width_ordernb, while its other columns use TableLayout fill or a literal width.
     */
    final int column_width_edit = 60;
    final int column_width_delete = 60;
    final int column_width_ordernb = 75;
    final int column_width_date = 50;
    final int column_width_user = 50;
    final int column_width_printer = 50;
    final int column_width_copies = 50;
    final int column_width_status = 50;
    final int column_width_action = 150;

    /**
     * Last height read from panel_list, refreshed by calc_panel_space and translateJoblist before
     * they compute the page size.
     */
    private int panel_height = 0;

    /**
     * Index in newJobList of the first job on the current page; it moves in steps of the page size
     * and is reset to 0 by init and change_list_view.
     */
    private int scroll_start = 0;

    /**
     * List name passed to getAllJobs and compared with active when translateJoblist chooses each
     * hold button's action.
     */
    private String joblist_status = "active";

    private JLabel label_page;

    private Font font;

    /**
     * Button images chosen in the constructor to match row_height; the background pair goes on the
     * hold button, the edit pair on the load button and the delete pair on the delete button.
     */
    private Icon icon_background;
    private Icon icon_background_push;
    private Icon icon_delete;
    private Icon icon_delete_push;
    private Icon icon_edit;
    private Icon icon_edit_push;

    /**
     * Label under the pointer, stored by labelMouseListener when the mouse enters and read by its
     * click and exit handlers.
     */
    private JLabel source;

    /**
     * Refresh thread that stopThread tells to end; its loop checks running only after each sleep
     * returns.
     */
    joblistThread thread;


    /**
     * State names are matched as substrings of the job's state text, so STOP also matches STOPPED
     * and STOP_REQUESTED, and CANCEL also matches CANCELED.
     */
    private enum JOBSTATES {
        STOPPED, STOP_REQUESTED, RUNNING, CANCELED, STOP, CANCEL, FINISHED
    }

    /**
     * True while the popup holds a printer other than none; recomputed at the start of every
     * createList from the popup value.
     */
    private boolean printer_filter = false;
    /**
     * Printer chosen in the popup, or none for no filter; getParamMap writes it back as the
     * popup's current value whenever the popup map is rebuilt.
     */
    private String filteredPrinter = "none";  //default all
    /**
     * Distinct printer names of the last fetched job list in first-seen order, plus the none entry
     * that getParamMap appends; createList replaces it with an empty vector before each refill.
     */
    private Vector<String> printers = new Vector<String>();
    /**
     * Per printer, the status messages grouped under info, warning and error; rebuilt by
     * setGetPrinters and read when building each printer cell's tooltip.
     */
    private HashMap<String, HashMap<String, Vector<String>>> printerStates;
    /**
     * Per printer, a roll label such as Roll 2 mapped to width, medium and rest_len; only printers
     * whose roll query returned a rolls entry appear here.
     */
    private HashMap<String, HashMap<String, HashMap<String, Object>>> printerRollStatus;

    /**
     * Printer chooser opened from the printer header; its value is the filter that createList
     * reads at the start of every rebuild.
     */
    private PopupList popupList;
    /**
     * Created by startLoginManager; while it is still null, isPowerUserLoggedIn reports no power
     * user without asking anything.
     */
    private LoginWorker loginWorker;

    public Panel_joblist() {
        try {
            // The form path embeds the software variant name, so each variant loads its own layout
            // file; a failed load is logged and construction goes on to the component lookups.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/panel_joblist.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            this.setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        // Component names must match those defined in the form file, since every later rebuild
        // writes into these fields.
        panel_list = (JPanel) formCreator.getComponent("panel_list");

        label_header_jobnb = (JLabel) formCreator.getComponent("label_header_jobnb");
        label_header_date = (JLabel) formCreator.getComponent("label_header_date");
        label_header_user = (JLabel) formCreator.getComponent("label_header_user");
        label_header_printer = (JLabel) formCreator.getComponent("label_header_printer");
        label_header_filesize = (JLabel) formCreator.getComponent("label_header_filesize");
        label_header_status = (JLabel) formCreator.getComponent("label_header_status");
        label_header_action = (JLabel) formCreator.getComponent("label_header_action");

        label_page = (JLabel) formCreator.getComponent("label_page");

        panel_scroller = (JPanel) formCreator.getComponent("panel_scroller");

        // Desktop mode uses 30-pixel rows, an 11-point font and 75x30 images; every other mode
        // uses 60-pixel rows, a 12-point font and 75x60 images. Both branches assign row_height
        // because it is a blank final field.
        if (ScanManager.software.equals("desktop")) {
            row_height = 30;
            font = new Font("sansserif", Font.BOLD, 11);

            icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30.gif"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30_push.gif"));

            icon_delete = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30_delete.gif"));
            icon_delete_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30_delete_push.gif"));

            icon_edit = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30_edit.gif"));
            icon_edit_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x30_edit_push.gif"));
        } else {
            row_height = 60;
            font = new Font("sansserif", Font.BOLD, 12);

            icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60.gif"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60_push.gif"));

            icon_delete = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60_delete.gif"));
            icon_delete_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60_delete_push.gif"));

            icon_edit = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60_edit.gif"));
            icon_edit_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_75x60_edit_push.gif"));
        }

        // Clicking the printer header opens the filter popup; clicking the action header logs out
        // a power user who is currently logged in.
        label_header_printer.addMouseListener(headerMouseAdapter);
        label_header_action.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent arg0) {
                checkLogout();
            }
        });

        set_text();

        filteredPrinter = "none";

        // At this point printers is still empty, so the popup starts with just the none choice;
        // setPrinterList refreshes the choices after each rebuild.
        popupList = new PopupList(getParamList());

        setJoblistKeys();

        // Hiding the panel resets the popup to none and clears the filter flag, so the first
        // rebuild after it is shown again lists all jobs of the current status.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent arg0) {
                Logging.getLogger().debug("ich bin weg joblist");
                popupList.setValue("none");
                printer_filter = false;
                setPrinterLabelStatus();
            }

            @Override
            public void componentShown(ComponentEvent arg0) {
            }
        });

    }

    /**
     * Wraps the printer choice map under the group name print, the form PopupList is constructed
     * from.
     */
    private ParamList getParamList() {
        return new ParamList(getParamMap(), "print");
    }

    /**
     * Creates the Parameter Map
     */
    private HashMap<String, Object> getParamMap() {
        // Appends none to printers on every call, then copies the names into an array of the same
        // length, leaving null in each slot whose name starts with Virtu. Example: printers [P1,
        // Virtual1] becomes [P1, Virtual1, none] and the values array [P1, null, none].
        HashMap<String, Object> map = new HashMap<String, Object>();
        printers.addElement("none");
        Object[] printers_params = new Object[printers.size()];

        for (int i = 0; i < printers.size(); i++) {
            if (!printers.get(i).startsWith("Virtu")) {
                printers_params[i] = printers.get(i);
            }
        }

        map.put("name", "printer_joblist");
        // value preselects the current filter, so a rebuild keeps the chosen printer selected in
        // the popup.
        map.put("value", filteredPrinter);
        map.put("values", printers_params);
        Logging.getLogger().debug("getParamMap" + printers_params.length);
        return map;
    }

    /**
     * Writes the current printer list into the popup
     */
    private void setPrinterList() {
        Logging.getLogger().debug("setPrinterList");
        // Called at the end of each translateJoblist that received a job list, after
        // setGetPrinters has collected that fetch's printers.
        popupList.setParamMap(getParamMap());
    }

    /**
     * Returns itself
     */
    public static Panel_joblist getInstance() {
        // Lazily creates the shared panel on the first call; later calls return the same object,
        // including its page position and filter.
        if (instance == null) {
            instance = new Panel_joblist();
        }
        return instance;
    }

    /**
     * Appends the filter marker to the translated header text while a printer filter is active;
     * called after each popup close and when the panel is hidden.
     */
    private void setPrinterLabelStatus() {
        String addition = "";
        if (printer_filter)
            addition = "  > Filter-aktiv";
        label_header_printer.setText(Language.__("PRINTER") + addition);
    }

    /**
     * Shows the filter popup on a separate named thread, waits there until it closes, then hands
     * the rebuild to the event thread so Swing components are touched only there. createList reads
     * the popup value, so the chosen printer takes effect in that same rebuild.
     */
    MouseAdapter headerMouseAdapter = new MouseAdapter() {


        public void mouseClicked(MouseEvent evt) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    popupList.show_popup();

                    // Empty loop body: the worker thread keeps polling the popup's visibility
                    // until it closes, leaving the event thread free for the popup itself.
                    while (popupList.isVisiblePopup()) {
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Visibility is checked again on the event thread; the header label is
                            // updated whether or not the rebuild ran.
                            if (!popupList.isVisiblePopup()) {
                                createList(scroll_start, joblist_status);  //creates joblist (ruft translateJoblist auf)

                            }

                            setPrinterLabelStatus();
                        }
                    });
                }
            }, "PopupJoblist").start();

        }
    };

    /**
     * Job number, action, owner and current operating-system user of the last pressed row button;
     * setLocalButtonProperties writes them and callback reads them again to replay an action after
     * login.
     */
    private String last_job_nb = "";
    private String last_job_action = "";
    private String last_job_user = "";
    private String os_user = "";

    /**
     * Stores the pending job and action, then builds a login dialog and a LoginWorker wired to
     * each other; the action itself is not run here but later from callback.
     */
    private void startLoginManager(String job_nb, String job_action) {
        last_job_nb = job_nb;
        last_job_action = job_action;
        LoginDialog dialog = new LoginDialog(new LoginManager(Panel_joblist.instance), true);
        loginWorker = new LoginWorker(dialog);
        dialog.setLoginWorker(loginWorker);
    }

    /**
     * A power user counts as logged in only with an existing worker whose user id is above 0 and
     * which reports being logged in; otherwise false.
     */
    private boolean isPowerUserLoggedIn() {
        if (loginWorker != null && loginWorker.getUser().getId() > 0) {
            return loginWorker.isLoggedIn();
        }
        return false;
    }

    /**
     * A power user is needed whenever the owner stored from the pressed button differs from the
     * given name; identical strings return false.
     */
    private boolean isPowerUserNeeded(String os_user) {
        if (os_user.equals(last_job_user)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Logs out only when isPowerUserLoggedIn confirms a login, so a click without a worker or
     * login does nothing.
     */
    private void checkLogout() {
        if (isPowerUserLoggedIn()) {
            loginWorker.logout();
        }
    }

    /**
     * Returns true when the job belongs to os_user or a power user is already logged in; otherwise
     * it opens the login dialog and returns false, so the caller skips the action until callback
     * replays it.
     */
    private boolean checkActionPerformed() {
        boolean result = false;
        if (isPowerUserNeeded(os_user)) {
            if (isPowerUserLoggedIn()) {
                result = true;
            } else {
                startLoginManager(last_job_nb, last_job_action);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends the hold or resume request for the job on the calling thread, then rebuilds the
     * current page so the button shows the label matching the new state.
     */
    private void startActionHold(String job_nb, String action) {
        if (checkActionPerformed()) {
            Set_Get_Param.getInstance().holdJob(action, job_nb);
            this.createList(scroll_start, joblist_status);
            panel_list.revalidate();
        }
    }

    /**
     * Confirmation runs on its own thread and the answer is read once show_popup returns; only yes
     * cancels the job, and callback then forwards del_job to ScanManager.
     */
    private void startActionDelete(String job_nb) {
        if (checkActionPerformed()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Popup_option_pane.getInstance().show_popup("opt_del_job", job_nb, "", "");
                    //Ueber Popup abfragen ob der User den Auftrag wirklich loeschen moechte!
                    if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                        Set_Get_Param.getInstance().cancelJob(job_nb);
                        callback("del_job complete");
                    }
                }
            }, "OptionPane").start();
        }
    }

    /**
     * Same confirmation pattern as delete; on yes the job number text is parsed as an integer and
     * handed to ScanManager.startPrintMaster.
     */
    private void startActionLoad(String job_nb) {
        if (checkActionPerformed()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Popup_option_pane.getInstance(ScanManager.software).show_popup("opt_load_print_job", job_nb, "", "");
                    //Ueber Popup abfragen ob der User den Auftrag wirklich oeffnen moechte!
                    if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                        ScanManager.getInstance().startPrintMaster(Integer.valueOf(job_nb));
                    }
                }
            }, "OptionPane").start();
        }
    }

    /**
     * Each row button listener first copies the pressed button's client properties into the
     * last_job fields, so the start methods act on that row's job even though one listener serves
     * every row.
     */
    ActionListener actionListener_delete = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            setLocalButtonProperties((JButton) e.getSource());
            startActionDelete(last_job_nb);
        }
    };

    ActionListener actionListener_load = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            setLocalButtonProperties((JButton) e.getSource());
            startActionLoad(last_job_nb);
        }
    };

    /**
     * Passes the button's stored action, hold or resume, so the same listener both stops and
     * restarts jobs.
     */
    ActionListener actionListener_hold = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            setLocalButtonProperties((JButton) e.getSource());
            startActionHold(last_job_nb, last_job_action);
        }
    };

    /**
     * Also refreshes os_user from Set_Get_Param, so the ownership check compares against the user
     * current at the moment of the press.
     */
    private void setLocalButtonProperties(JButton source) {
        os_user = Set_Get_Param.getInstance().getCurrentUser();
        last_job_user = source.getClientProperty("user").toString();
        last_job_nb = source.getClientProperty("job_nb").toString();
        last_job_action = source.getClientProperty("action").toString();
    }

    /**
     * Hover handler for link-style labels: entering swaps in an underlined translated text,
     * exiting restores the text client property, and clicking passes the url property to the
     * Windows rundll32 URL handler. Click and exit act on the label stored when the mouse entered.
     */
    MouseListener labelMouseListener = new MouseListener() {

        @Override
        public void mouseClicked(MouseEvent arg0) {

            // Concatenating with an empty string turns a missing url property into the text null
            // instead of throwing.
            String url = "" + source.getClientProperty("url");

            try {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void mouseEntered(MouseEvent arg0) {
            source = (JLabel) arg0.getSource();
            source.setText("<html><U>" + Language.__("show_printer_queue") + "</U></html>");
            ComponentHelper.translateTipp(source, "show_printer_queue");
        }

        @Override
        public void mouseExited(MouseEvent arg0) {
            source.setText("" + source.getClientProperty("text"));
        }

        @Override
        public void mousePressed(MouseEvent arg0) {

        }

        @Override
        public void mouseReleased(MouseEvent arg0) {

        }
    };

    /**
     * Job maps from the last fetch, one HashMap per job with keys such as id, user, created,
     * printer, size and state; null when the fetch returned nothing.
     */
    private Object[] newJobList;
    /**
     * Table of job field names to positional indexes, filled once by setJoblistKeys in the
     * constructor.
     */
    private HashMap<String, Integer> joblistKeys;

    /**
     * Advances one page only while a later page starts inside the list. Example with 25 jobs and
     * 12 rows per page: 0 goes to 12, 12 goes to 24, and 24 stays because it is not below 13.
     */
    private void button_forwardActionPerformed(ActionEvent e) {
        int counter = calc_panel_space();
        int jobCount = newJobList.length;

        if (scroll_start < jobCount - counter) {
            scroll_start = scroll_start + counter;
        }

        createList(scroll_start, joblist_status);
        panel_list.revalidate();
    }

    /**
     * Steps back one page and clamps at 0; with 12 rows, 24 goes to 12 and then 0, and a start of
     * 5 would give -7, which is clamped to 0.
     */
    private void button_backwardActionPerformed(ActionEvent e) {
        int counter = calc_panel_space();

        if (scroll_start > 0) {
            scroll_start = scroll_start - counter;
            if (scroll_start < 0)
                scroll_start = 0;
        }

        createList(scroll_start, joblist_status);
        panel_list.revalidate();
    }

    /**
     * Initialization
     *
     * @param status Jobstatus (active or completed)
     */
    public void init(String status) {
        // Refreshes the current user before rebuilding so ownership checks and the power-user flag
        // match the session, and restarts from the first page.
        os_user = Set_Get_Param.getInstance().getCurrentUser();
        joblist_status = status;
        scroll_start = 0;
        createList(scroll_start, status);  //ruft translateJobList auf
        panel_list.revalidate();
    }

    /**
     * Only clears the flag; the thread ends after its current sleep finishes or is interrupted and
     * the loop test runs again.
     */
    public void stopThread() {
        if (thread != null) {
            thread.running = false;
        }
    }

    /**
     * Change view to active or completed list
     *
     * @param status Jobstatus (active or completed)
     */
    public void change_list_view(String status) {
        // Unlike init, it keeps the stored os_user and only switches the list and returns to the
        // first page.
        joblist_status = status;
        scroll_start = 0;
        createList(scroll_start, status);
        panel_list.revalidate();
    }

    /**
     * Deletes selected job
     *
     * @param selected_job id of the job
     */
    public void del_job(String selected_job) {
        // Cancels the job directly, without confirmation or ownership check, then rebuilds the
        // current page.
        Set_Get_Param.getInstance().cancelJob(selected_job);
        createList(scroll_start, joblist_status);
        panel_list.revalidate();
    }

    /**
     * Rebuilds both printer maps and adds each new printer name to printers, querying status and
     * roll info only on a printer's first appearance; five jobs spread over two printers cause two
     * queries of each kind.
     */
    private void setGetPrinters(Object[] newJobList) {
        printerStates = new HashMap<String, HashMap<String, Vector<String>>>();
        printerRollStatus = new HashMap<String, HashMap<String, HashMap<String, Object>>>();

        if (newJobList != null) {
            for (int i = 0; i < newJobList.length; i++) {
                String printerName = getJobPrinter(i);
                if (!printers.contains(getJobPrinter(i))) {
                    printers.add(getJobPrinter(i));
                    // A null status result leaves the printer out of printerStates, and its
                    // tooltip then comes out empty.
                    HashMap<?, ?> res = Set_Get_Param.getInstance().getPrinterStatus(printerName);
                    if (res != null) {
                        Vector<String> infos = new Vector<String>();
                        // The info, error and warning arrays are copied into vectors; a missing
                        // key gives an empty vector, so each stored status map holds all three
                        // keys.
                        if (res.containsKey("info")) {
                            Object[] oInfos = (Object[]) res.get("info");
                            for (int j = 0; j < oInfos.length; j++) {
                                infos.add((String) oInfos[j]);
                            }
                        }
                        Vector<String> errors = new Vector<String>();
                        if (res.containsKey("error")) {
                            Object[] oErrors = (Object[]) res.get("error");
                            for (int j = 0; j < oErrors.length; j++) {
                                errors.add((String) oErrors[j]);
                            }
                        }
                        Vector<String> warnings = new Vector<String>();
                        if (res.containsKey("warning")) {
                            Object[] oWarnings = (Object[]) res.get("warning");
                            for (int j = 0; j < oWarnings.length; j++) {
                                warnings.add((String) oWarnings[j]);
                            }
                        }
                        HashMap<String, Vector<String>> states = new HashMap<String, Vector<String>>();
                        states.put("info", infos);
                        states.put("warning", warnings);
                        states.put("error", errors);
                        printerStates.put(printerName, states);
                        Logging.getLogger().debug("printerStates: " + printerStates);
                    }
                    HashMap<?, ?> printerRollInfo = Set_Get_Param.getInstance().getPrinterRollInfo(printerName);
                    Logging.getLogger().debug("### ROLL INFO: " + printerRollInfo);

                    if (printerRollInfo != null && printerRollInfo.containsKey("rolls")) {
                        HashMap<String, HashMap<String, Object>> rollStatus = new HashMap<String, HashMap<String, Object>>();
                        HashMap<?, ?> rolls = (HashMap<?, ?>) printerRollInfo.get("rolls");
                        // Rolls are probed by index 0 to 7; a roll lacking any of its width,
                        // medium or res_length entries is skipped.
                        for (int j = 0; j < 8; j++) {
                            if (!rolls.containsKey("roll" + j + "_width") || !rolls.containsKey("roll" + j + "_medium") || !rolls.containsKey("roll" + j + "_res_length")) {
                                continue;
                            }
                            HashMap<?, ?> widthObj = (HashMap<?, ?>) rolls.get("roll" + j + "_width");
                            // Each entry is a map with enabled and value; a disabled entry keeps
                            // the default of 0 or the empty string.
                            boolean widthEnabled = (Boolean) widthObj.get("enabled");
                            int rollWidth = 0;
                            if (widthEnabled) {
                                // The value may arrive as Integer or Double; the Double fallback
                                // truncates, so 914.7 becomes 914.
                                try {
                                    rollWidth = (Integer) widthObj.get("value");
                                } catch (ClassCastException e) {
                                    rollWidth = ((Double) widthObj.get("value")).intValue();
                                }
                            }
                            HashMap<?, ?> mediumObj = (HashMap<?, ?>) rolls.get("roll" + j + "_medium");
                            boolean mediumEnabled = (Boolean) mediumObj.get("enabled");
                            String rollMedium = "";
                            if (mediumEnabled) {
                                rollMedium = (String) mediumObj.get("value");
                            }
                            HashMap<?, ?> resLenObj = (HashMap<?, ?>) rolls.get("roll" + j + "_res_length");
                            boolean resLenEnabled = (Boolean) resLenObj.get("enabled");
                            int resLen = 0;
                            if (resLenEnabled) {
                                try {
                                    resLen = (Integer) resLenObj.get("value");
                                } catch (ClassCastException e) {
                                    resLen = ((Double) resLenObj.get("value")).intValue();
                                }
                            }
                            HashMap<String, Object> rollData = new HashMap<String, Object>();
                            // Rolls with no width, no medium or no remaining length are dropped;
                            // the rest are stored as Roll j with the keys width, medium and
                            // rest_len.
                            if (rollWidth <= 0 || rollMedium.equals("") || resLen <= 0) {
                                continue;
                            }
                            rollData.put("width", rollWidth);
                            rollData.put("medium", rollMedium);
                            rollData.put("rest_len", resLen);
                            rollStatus.put("Roll " + j, rollData);
                        }
                        printerRollStatus.put(printerName, rollStatus);
                        Logging.getLogger().debug("### printerRollStatus: " + printerRollStatus);
                    }
                }
            }
        }
    }

    /**
     * Create the joblist with the jobs from Set_Get_Param
     *
     * @param position It is needed to generate a fitting list, that always
     *                 starts from the right rowcount
     * @param list     Jobstatus (active or completed)
     */
    private synchronized void createList(int position, String list) {

        // Fetches and renders the current page. The popup value decides the source: a printer name
        // fetches that printer's jobs through getJoblist, none fetches all jobs of the list
        // status, and the status argument still drives the hold button labels.
        printers = new Vector<String>();
        filteredPrinter = popupList.getValue();
        printer_filter = !filteredPrinter.equals("none");

        if (printer_filter) {
            newJobList = (Object[]) Set_Get_Param.getInstance().getJoblist(popupList.getValue());
        } else {
            newJobList = ((Object[]) Set_Get_Param.getInstance().getAllJobs(list));
        }

        // translateJoblist must run first, since needsPowerUserRights scans the delete buttons it
        // creates.
        translateJoblist(position, list);
        needsPowerUserRights();
    }

    /**
     * @return status as a Color
     */
    private Color getStatusColor(String status) {

        // Foreground colour from substring tests in this order: stop states red, RUNNING green,
        // CANCELED blue, anything else white. A state such as STOP_REQUESTED is caught by the
        // first test.
        Color color;

        if (status.contains(JOBSTATES.STOP_REQUESTED.name()) ||
                status.contains(JOBSTATES.STOPPED.name())) {
            color = new Color(255, 94, 94);
        } else if (status.contains(JOBSTATES.RUNNING.name())) {
            color = new Color(0, 204, 102);
        } else if (status.contains(JOBSTATES.CANCELED.name())) {
            color = new Color(0, 153, 255);
        } else {
            color = Color.white;
        }

        return color;
    }

    /**
     * @return connected printer
     */
    private String getJobPrinter(int i) {
        // Reads job i from newJobList, so it reflects whichever list the last fetch stored.
        return ((HashMap<String, Object>) newJobList[i]).get("printer").toString();
    }

    /**
     * @return submitted date
     */
    private String getJobDate(String d) {
        // Treats the text as seconds since the epoch with an optional fraction, converts to
        // milliseconds and formats with a full date and medium time in the default locale; 1.5
        // becomes 1500 ms.
        double bla = Double.valueOf(d);
        Timestamp ts = new Timestamp((long) (bla * 1000));
        Date date = new Date(ts.getTime());
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(date).toString();
    }

    /**
     * @return state of the print job
     */
    private String getJobState(int i) {
        return ((HashMap<?, ?>) newJobList[i]).get("state").toString();
    }

    private String getJobSize(int i) {
        //  Get file size and convert value from byte to kBytes

        int size_byte = Integer.valueOf(((HashMap<?, ?>) newJobList[i]).get("size").toString());
        // Integer division from bytes to kilobytes drops the remainder: 1500000 bytes gives 1464.
        return "" + (size_byte / 1024);
    }

    private void setJoblistKeys() {
        joblistKeys = new HashMap<String, Integer>();
        // Fixed mapping of job field names to positional indexes; the date fields map to positions
        // that are not consecutive.
        joblistKeys.put("jobId", 0);
        joblistKeys.put("user", 1);
        joblistKeys.put("date_1", 3);
        joblistKeys.put("date_2", 5);
        joblistKeys.put("date_3", 4);
        joblistKeys.put("date_4", 7);
        joblistKeys.put("date_5", 6);
        joblistKeys.put("printerName", 10);
        joblistKeys.put("url", 9);
        joblistKeys.put("status", 8);
        joblistKeys.put("size", 2);
    }

    // return List of Job informations as HTML for ToolTip
    private String getMouseOverInfo(int i) {

        getJobState(i);
        final JLabel label = new JLabel("lab popup");
        label.setPreferredSize(new Dimension(200, 200));
        PopupFactory.getSharedInstance().getPopup(this, label, 50, 50);

        // Builds the status tooltip for job i: pages printed over total pages, the priority, and
        // state_info when present with newlines turned into HTML breaks. Missing pages or priority
        // keys print as null.
        HashMap<?, ?> hash = (HashMap<?, ?>) newJobList[i];
        String html = "";
        String state_info = "";
        if (hash.containsKey("state_info"))
            state_info = ((String) hash.get("state_info")).replace("\n", "<br>");
        html += "<html><b>Pages printed: </b> " + hash.get("pages_printed") + " / " + hash.get("pages") + "<br>";
        html += "<b>Priority: </b>" + hash.get("priority") + "<br>";
        if (!state_info.equals(""))
            html += "<b>Info: </b>" + state_info + "<br>";
        html += "</html>";

        return html;
    }

    private String getPrinterStatusMouseOver(String printerName) {
        // Returns an empty string and logs when the printer has no stored status; otherwise joins
        // each non-empty group with commas, errors in red, warnings in magenta and info in green.
        // Example: errors [paper out, cover open] give Errors: paper out, cover open.
        if (!printerStates.containsKey(printerName)) {
            Logging.getLogger().error("No Status available for printer: " + printerName);
            return "";
        }
        String html = "";
        String str;
        Vector<String> errors;


        str = "";

        // The loop stops one item short and the last item is appended without a comma, which
        // relies on the size check guarding each block.
        if (printerStates.get(printerName).get("error").size() > 0) {
            str = "";
            errors = printerStates.get(printerName).get("error");
            for (int i = 0; i < errors.size() - 1; i++) {
                str += errors.get(i) + ", ";
            }
            str += errors.get(errors.size() - 1);
            html += "<font color=\"#EE0000\"><b>Errors: </b></font>" + str + "<br>";
        }

        str = "";

        if (printerStates.get(printerName).get("warning").size() > 0) {
            str = "";
            errors = printerStates.get(printerName).get("warning");
            for (int i = 0; i < errors.size() - 1; i++) {
                str += errors.get(i) + ", ";
            }
            str += errors.get(errors.size() - 1);
            html += "<font color=\"#EE00EE\"><b>Warnings: </b></font>" + str + "<br>";
        }

        str = "";

        if (printerStates.get(printerName).get("info").size() > 0) {
            str = "";
            errors = printerStates.get(printerName).get("info");
            for (int i = 0; i < errors.size() - 1; i++) {
                str += errors.get(i) + ", ";
            }
            str += errors.get(errors.size() - 1);
            html += "<font color=\"#00EE00\"><b>Info: </b></font>" + str + "<br>";
        }

        str = "<html><h3>Status:</h3><p>" + html;

        // Roll lines follow HashMap key order, so Roll 0 need not come first; the Rollconfig
        // heading appears only when at least one roll passed the filter in setGetPrinters.
        if (printerRollStatus.containsKey(printerName)) {
            HashMap<String, HashMap<String, Object>> rollStatus = printerRollStatus.get(printerName);
            Iterator<String> it = rollStatus.keySet().iterator();
            html = "";
            if (it.hasNext())
                html = "</p><h3>Rollconfig:</h3><p>";
            while (it.hasNext()) {
                String key = it.next();
                HashMap<String, Object> roll = rollStatus.get(key);
                String medium = (String) roll.get("medium");
                int width = (Integer) roll.get("width");
                int len = (Integer) roll.get("rest_len");
                html += "<b>" + key + ": </b>" + "width: " + width + " mm, " + "medium: " + medium + ", rest length: " + len + " m" + "<br>";
            }
            str += html;
        }

        return str + "</p></html>";
    }

    /**
     * Fill joblist with contents
     *
     * @param scroll_position Rowcount of dataset
     * @param status          status Jobstatus (active or completed)
     */
    private void translateJoblist(int scroll_position, String status) {

        // Rebuilds the whole grid for one page: seven columns (job number at fixed width; date,
        // user, printer, size and status filling; actions at 225 pixels) and one row per page
        // slot. Cells are placed by k, the row on the page, while arrays are indexed by m, the
        // job's position in newJobList.
        panel_height = panel_list.getHeight( );
        int panel_space = 0;

        int k;
        int k_max = 0;

        TableLayout layout = new TableLayout(new double[][]{
                {column_width_ordernb, -1, -1, -1, -1, -1, 225},
                {row_height}});
        // Single filling cell layout shared by every cell panel so its one label can be centred.
        TableLayout layout2 = new TableLayout(new double[][]{
                {-1},
                {-1}});
        panel_list.removeAll();
        panel_list.setLayout(layout);
        ((TableLayout) panel_list.getLayout()).setHGap(1);
        ((TableLayout) panel_list.getLayout()).setVGap(1);

        /* Insert rows */
        panel_space = Math.max(1, calc_panel_space());
        // panel_space is raised to at least 1 even when the panel is shorter than two rows or not
        // laid out yet, which keeps the page arithmetic below free of division by zero. The layout
        // already has one row, so panel_space - 1 more are inserted.
        for (k = 0; k < (panel_space - 1); k++) {
            layout.insertRow(1, row_height);
        }

        /* Fill with contents */
        if (newJobList != null) {
            setGetPrinters(newJobList);
            k_max = newJobList.length;

            if (k_max > 0) {
                // The page count rounds up: 25 jobs over 12 rows gives 2 full pages plus remainder
                // 1, so 3 pages. checkPages is the 1-based page of scroll_position, for example
                // (24 + 12) / 12 = 3.
                int remainder = k_max % panel_space;
                int maxPages = k_max / panel_space;

                int checkPages = (scroll_position + panel_space) / panel_space;

                if (remainder > 0) {
                    maxPages++;
                }

                // When the start lies past the last page, because the list shrank or the page
                // grew, it steps back one page in both the local and the stored position. With 25
                // jobs and 12 rows a start of 36 gives page 4, reduced to page 3 starting at 24.
                if (checkPages > maxPages) {
                    checkPages--;
                    scroll_position -= panel_space;
                    scroll_start -= panel_space;
                }

                label_page.setText("Page " + checkPages + " / " + maxPages);
                panel_scroller.setVisible(true);
            } else {
                // An empty list hides the paging controls and clears the page text.
                label_page.setText("");
                panel_scroller.setVisible(false);
            }

            buttons_delete = new JButton[k_max];
            buttons_hold = new JButton[k_max];
            buttons_load = new JButton[k_max];
            panel_ordernb = new JPanel[k_max];
            panel_date = new JPanel[k_max];
            panel_user = new JPanel[k_max];
            panel_printer = new JPanel[k_max];
            panel_filesize = new JPanel[k_max];
            panel_status = new JPanel[k_max];
            panel_action = new JPanel[k_max];

            label_ordernb = new JLabel[k_max];
            label_date = new JLabel[k_max];
            label_user = new JLabel[k_max];
            label_printer = new JLabel[k_max];
            label_filesize = new JLabel[k_max];
            label_status = new JLabel[k_max];

            int k_start = scroll_position;

            k = 0;
            try {
                // Fills at most panel_space rows starting at scroll_position; k counts the rows
                // placed and ends the loop once the page is full.
                for (int m = k_start; m < k_max; m++) {
                    if (k >= panel_space) break;

                    Color bg_color;
                    // Stripes follow the absolute job index m: odd jobs get dark gray, even jobs
                    // near-black.
                    if (m % 2 != 0) {
                        bg_color = Color.DARK_GRAY;
                    } else {
                        bg_color = new Color(30, 30, 30);
                    }
                    Color fg_color = getStatusColor(getJobState(m));

                    Logging.getLogger().debug("JOBLIST[" + m + "]: " + newJobList[m]);

                    HashMap<?, ?> hash = (HashMap<?, ?>) newJobList[m];

                    String job_nb = "";
                    String job_user = "";

                    panel_ordernb[m] = new JPanel();
                    panel_ordernb[m].setLayout(layout2);
                    panel_ordernb[m].setBackground(bg_color);
                    label_ordernb[m] = new JLabel("");
                    label_ordernb[m].setFont(font);
                    label_ordernb[m].setForeground(fg_color);

                    panel_list.add(panel_ordernb[m], new TableLayoutConstraints(0, k, 0, k, TableLayout.FULL, TableLayout.FULL));
                    panel_ordernb[m].add(label_ordernb[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));
                    // Cells are added empty and filled only when the job map has the key; job_nb
                    // and job_user stay empty otherwise and are still stored on the buttons.
                    if (hash.containsKey("id")) {
                        job_nb = "" + hash.get("id").toString();
                        label_ordernb[m].setText(job_nb);
                    }

                    panel_user[m] = new JPanel();
                    panel_user[m].setLayout(layout2);
                    panel_user[m].setBackground(bg_color);
                    label_user[m] = new JLabel("");
                    label_user[m].setFont(font);
                    label_user[m].setForeground(fg_color);

                    panel_list.add(panel_user[m], new TableLayoutConstraints(2, k, 2, k, TableLayout.FULL, TableLayout.FULL));
                    panel_user[m].add(label_user[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));
                    if (hash.containsKey("user")) {
                        job_user = "" + hash.get("user").toString();
                        label_user[m].setText(hash.get("user").toString());
                    }

                    panel_date[m] = new JPanel();
                    panel_date[m].setLayout(layout2);
                    panel_date[m].setBackground(bg_color);
                    label_date[m] = new JLabel("");
                    label_date[m].setFont(font);
                    label_date[m].setForeground(fg_color);
                    // The date goes into column 1 and the user into column 2, whatever order the
                    // cells are built in.
                    panel_list.add(panel_date[m], new TableLayoutConstraints(1, k, 1, k, TableLayout.FULL, TableLayout.FULL));
                    panel_date[m].add(label_date[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));
                    if (hash.containsKey("created")) {
                        label_date[m].setText(getJobDate(hash.get("created").toString()));
                    }

                    String printer = "";
                    panel_printer[m] = new JPanel();
                    panel_printer[m].setLayout(layout2);
                    panel_printer[m].setBackground(bg_color);
                    label_printer[m] = new JLabel();
                    label_printer[m].setText("");
                    if (hash.containsKey("printer")) {
                        printer = "" + hash.get("printer").toString();
                        label_printer[m].setText(printer);
                    }
                    label_printer[m].setFont(font);
                    label_printer[m].setForeground(fg_color);
                    panel_list.add(panel_printer[m], new TableLayoutConstraints(3, k, 3, k, TableLayout.FULL, TableLayout.FULL));
                    panel_printer[m].add(label_printer[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));


                    // The printer tooltip is computed once here from the maps setGetPrinters just
                    // filled, so it shows the status as of this rebuild.
                    final String mouseOverText = getPrinterStatusMouseOver(printer);
                    label_printer[m].addMouseListener(new MouseAdapter() {
                        private int defaultDismissTimeout;

                        @Override
                        public void mouseEntered(MouseEvent e) {
                            // Entering saves the global dismiss delay and sets a 60-second dismiss
                            // and a 10 ms initial delay; leaving restores only the saved dismiss
                            // delay. ToolTipManager is shared, so these settings apply to all
                            // tooltips while they hold.
                            defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();
                            ToolTipManager.sharedInstance().setDismissDelay(60000);
                            ToolTipManager.sharedInstance().setInitialDelay(10);
                            JLabel label = (JLabel) e.getSource();
                            label.setToolTipText(mouseOverText);
                        }

                        @Override
                        public void mouseExited(MouseEvent e) {
                            ToolTipManager.sharedInstance().setDismissDelay(defaultDismissTimeout);
                        }

                    });

                    panel_filesize[m] = new JPanel();
                    panel_filesize[m].setLayout(layout2);
                    panel_filesize[m].setBackground(bg_color);
                    label_filesize[m] = new JLabel("");
                    //   Informationen (hier die Size) aus der Joblist holen
                    if (hash.containsKey("size")) {
                        // Kilobytes from getJobSize are divided by 1024 and shown with exactly
                        // three decimals, commas replaced by dots; 1500000 bytes gives 1464 kB and
                        // then 1.430 MB.
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMinimumFractionDigits(3);
                        nf.setMaximumFractionDigits(3);
                        Float size = Float.valueOf(this.getJobSize(m)) / (1024);
                        String job_filesize = ("" + nf.format(size)).replace(",", ".");
                        label_filesize[m].setText(job_filesize + " MB");
                    }
                    label_filesize[m].setFont(font);
                    label_filesize[m].setForeground(fg_color);
                    panel_list.add(panel_filesize[m], new TableLayoutConstraints(4, k, 4, k, TableLayout.FULL, TableLayout.FULL));
                    panel_filesize[m].add(label_filesize[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));

                    panel_status[m] = new JPanel();
                    panel_status[m].setLayout(layout2);
                    panel_status[m].setBackground(bg_color);
                    label_status[m] = new JLabel("");
                    if (hash.containsKey("state")) {
                        String state = hash.get("state").toString();
                        label_status[m].setText(Language.__(state));
                        /* Set ToolTip */
                        ComponentHelper.translateTipp(label_status[m], state);
                    }
                    // The absolute index lets the hover handler rebuild the tooltip from
                    // newJobList at hover time instead of from text fixed at build time.
                    label_status[m].putClientProperty("i", m);  //muss erhalten bleiben da i im Popup gebraucht wird
                    label_status[m].setText(Language.__(label_status[m].getText()));
                    label_status[m].setFont(font);
                    label_status[m].setForeground(fg_color);

                    panel_list.add(panel_status[m], new TableLayoutConstraints(5, k, 5, k, TableLayout.FULL, TableLayout.FULL));
                    panel_status[m].add(label_status[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.CENTER, TableLayout.CENTER));

                    // In translate mode no hover handler is attached, so nothing overwrites the
                    // tooltip that translateTipp set on the status label.
                    if (!ComponentHelper.translate_modus) {
                        label_status[m].addMouseListener(new MouseAdapter() {
                            private int defaultDismissTimeout;

                            @Override
                            public void mouseEntered(MouseEvent e) {
                                defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();
                                ToolTipManager.sharedInstance().setDismissDelay(60000);
                                ToolTipManager.sharedInstance().setInitialDelay(10);
                                JLabel label = (JLabel) e.getSource();
                                label.setToolTipText(getMouseOverInfo(Integer.valueOf(label.getClientProperty("i").toString())));
                            }

                            @Override
                            public void mouseExited(MouseEvent e) {
                                ToolTipManager.sharedInstance().setDismissDelay(defaultDismissTimeout);
                            }

                        });
                    }


                    // Each row button stores printer, job number, owner and action as client
                    // properties; setLocalButtonProperties reads them on a press, so the shared
                    // listeners work for any row.
                    buttons_load[m] = new JButton();
                    buttons_load[m].putClientProperty("printer", printer);
                    buttons_load[m].putClientProperty("job_nb", job_nb);
                    buttons_load[m].putClientProperty("user", job_user);
                    buttons_load[m].putClientProperty("action", "load");
                    buttons_load[m].addActionListener(actionListener_load);
                    buttons_load[m].setIcon(icon_edit);
                    buttons_load[m].setPressedIcon(icon_edit_push);
                    buttons_load[m].setFont(font);
                    buttons_load[m].setForeground(Color.white);
                    buttons_load[m].setToolTipText(Language.__("tooltiptext_load_print_job"));
                    ComponentHelper.translateTipp(buttons_load[m], "tooltiptext_load_print_job");

                    buttons_delete[m] = new JButton();
                    buttons_delete[m].putClientProperty("printer", printer);
                    buttons_delete[m].putClientProperty("job_nb", job_nb);
                    buttons_delete[m].putClientProperty("user", job_user);
                    buttons_delete[m].putClientProperty("action", "delete");
                    buttons_delete[m].addActionListener(actionListener_delete);
                    buttons_delete[m].setForeground(Color.white);
                    buttons_delete[m].setFont(font);
                    buttons_delete[m].setMargin(new Insets(0, 0, 0, 0));
                    buttons_delete[m].setVerticalTextPosition(SwingConstants.CENTER);
                    buttons_delete[m].setHorizontalTextPosition(SwingConstants.CENTER);
                    buttons_delete[m].setIcon(icon_delete);
                    buttons_delete[m].setPressedIcon(icon_delete_push);
                    buttons_delete[m].setToolTipText(Language.__("tooltiptext_delete_print_job"));
                    ComponentHelper.translateTipp(buttons_delete[m], "tooltiptext_delete_print_job");

                    buttons_hold[m] = new JButton();
                    buttons_hold[m].putClientProperty("printer", printer);
                    buttons_hold[m].putClientProperty("job_nb", job_nb);
                    buttons_hold[m].putClientProperty("user", job_user);
                    buttons_hold[m].addActionListener(actionListener_hold);
                    buttons_hold[m].setIcon(icon_background);
                    buttons_hold[m].setPressedIcon(icon_background_push);
                    buttons_hold[m].setFont(font);

                    // In the active list a state containing STOP, such as STOPPED or
                    // STOP_REQUESTED, gets a Start button with action resume, and any other state
                    // gets a Stop button with action hold.
                    if (status.equals("active")) {
                        if (getJobState(m).contains(JOBSTATES.STOP.name())) {
                            /* Job is stopped, show start to resume */
                            buttons_hold[m].putClientProperty("action", "resume");
                            buttons_hold[m].setText(Language.__("Start"));
                            ComponentHelper.translateTipp(buttons_hold[m], "Start");
                        } else {
                            /* Job is running or printing, show stop to hold */
                            buttons_hold[m].putClientProperty("action", "hold");
                            buttons_hold[m].setText(Language.__("Stop"));
                            ComponentHelper.translateTipp(buttons_hold[m], "Stop");
                        }
                        buttons_hold[m].setForeground(Color.white);
                    } else {
                        System.out.println("status" + getJobState(m));
                        // Lists other than active also offer Start with action resume for states
                        // containing CANCEL or FINISHED.
                        if (getJobState(m).contains(JOBSTATES.STOP.name())
                                || getJobState(m).contains(JOBSTATES.CANCEL.name())
                                || getJobState(m).contains(JOBSTATES.FINISHED.name())) {
                            buttons_hold[m].putClientProperty("action", "resume");
                            buttons_hold[m].setText(Language.__("Start"));
                            ComponentHelper.translateTipp(buttons_hold[m], "Start");
                        } else {
                            buttons_hold[m].putClientProperty("action", "hold");
                            buttons_hold[m].setText(Language.__("Stop"));
                            ComponentHelper.translateTipp(buttons_hold[m], "Stop");
                        }
                        buttons_hold[m].setForeground(Color.white);
                    }
                    buttons_load[m].setFont(font);
                    buttons_load[m].setMargin(new Insets(0, 0, 0, 0));
                    buttons_load[m].setVerticalTextPosition(SwingConstants.CENTER);
                    buttons_load[m].setHorizontalTextPosition(SwingConstants.CENTER);

                    buttons_hold[m].setFont(font);
                    buttons_hold[m].setMargin(new Insets(0, 0, 0, 0));
                    buttons_hold[m].setVerticalTextPosition(SwingConstants.CENTER);
                    buttons_hold[m].setHorizontalTextPosition(SwingConstants.CENTER);

                    //Flex_LAyout fuer die Buttons
                    panel_action[m] = new JPanel();
                    // The action cell holds three equal filling columns, in order hold or start,
                    // load, and delete.
                    TableLayout layout_panel_action = new TableLayout(new double[][]{
                            {-1, -1, -1},
                            {row_height}});
                    panel_action[m].setLayout(layout_panel_action);
                    panel_action[m].setBackground(bg_color);
                    panel_list.add(panel_action[m], new TableLayoutConstraints(6, k, 6, k, TableLayout.FULL, TableLayout.FULL));
                    panel_action[m].add(buttons_hold[m], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
                    panel_action[m].add(buttons_load[m], new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                    panel_action[m].add(buttons_delete[m], new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
                    // k advances only after a full row is placed, so it always equals the number
                    // of grid rows filled so far.
                    k++;
                }
            } catch (NullPointerException ex) {
                // A NullPointerException in any row ends filling early; rows already added remain
                // and the printer list is still refreshed.
                System.out.println("DemoMode? -> NullPointer in Joblist");
            }

            // Refreshes the popup with the printers seen in this fetch, keeping the current filter
            // as its value.
            setPrinterList();
        } else {
            // A null fetch result hides the paging controls and leaves the popup's printer choices
            // as they were.
            label_page.setText("");
            panel_scroller.setVisible(false);
        }
    }

    /**
     * @return Space of the Panel
     */
    private int calc_panel_space() {
        // Rows per page is the panel height divided by row_height, minus one row: a 400-pixel
        // panel with 30-pixel rows gives 13 - 1 = 12. Short or unlaid panels give 0 or less, which
        // translateJoblist raises to 1.
        panel_height = panel_list.getHeight( );
        return ((panel_height / row_height) - 1);
    }

    /* Mehrsprachigkeit */
    private void set_text() {
        // Header texts and tooltips use the same translation keys; the printer header text is
        // rewritten later by setPrinterLabelStatus when the filter changes.
        label_header_jobnb.setText(Language.__("JOB NB"));
        label_header_date.setText(Language.__("DATE"));
        label_header_user.setText(Language.__("USER"));
        label_header_printer.setText(Language.__("PRINTER"));
        label_header_filesize.setText(Language.__("FILESIZE"));
        label_header_status.setText(Language.__("STATUS"));
        label_header_action.setText(Language.__("ACTION"));

        ComponentHelper.translateTipp(label_header_jobnb, "JOB NB");
        ComponentHelper.translateTipp(label_header_date, "DATE");
        ComponentHelper.translateTipp(label_header_user, "USER");
        ComponentHelper.translateTipp(label_header_printer, "PRINTER");
        ComponentHelper.translateTipp(label_header_filesize, "FILESIZE");
        ComponentHelper.translateTipp(label_header_status, "STATUS");
        ComponentHelper.translateTipp(label_header_action, "ACTION");
    }

    public void set_cm(ScanManager cm) {

    }

    private void needsPowerUserRights() {
        try {
            // Sets the shared power-user flag true at the first delete button whose owner differs
            // from os_user and returns there; otherwise, or when a NullPointerException interrupts
            // the scan, it ends by setting the flag false.
            for (int m = 0; m < buttons_delete.length; m++) {

                if (!((String) buttons_delete[m].getClientProperty("user")).equals(os_user)) {
                    Set_Get_Param.getInstance().setJobListPowerUserNeeded(true);
                    System.out.println("gefunden");
                    return;
                }
            }
        } catch (NullPointerException e) {
            System.out.println("DemoMode active? -> needsPowerUserRights NullPointer");
        }
        Set_Get_Param.getInstance().setJobListPowerUserNeeded(false);
    }

    public void joblistRefresh(String arg) {
        // Reacts only to messages containing state_changed and only while the panel is visible, so
        // a hidden panel skips the fetch; the page position is kept.
        if (arg.contains("state_changed")) {
            if (isVisible()) {
                Logging.getLogger().debug("joblistRefresh, isVisible: " + isVisible());
                this.createList(scroll_start, joblist_status);
                panel_list.revalidate();
            }
        }

    }

    class joblistThread extends Thread {

        boolean running;

        public void run() {

            // Sleeps 1000000 ms, about 16.7 minutes, between refreshes and queues each rebuild on
            // the event thread; an interrupt or other exception is logged and the loop continues
            // while running stays true.
            while (running) {
                try {
                    sleep(1000000);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Logging.getLogger().debug("Refresh Joblist Thread");
                            createList(scroll_start, joblist_status);
                            panel_list.revalidate();
                        }

                    });
                } catch (Exception ex) {
                    Logging.getLogger().error("Error: " + ex);
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Reloads the list after a job was deleted
     */
    public void del_job() {
        // Rebuilds the current page after a deletion done elsewhere, without cancelling anything
        // itself.
        createList(scroll_start, joblist_status);
        panel_list.revalidate();
    }


    /**
     * Counts from 0 while counter is at most 10, so it yields eleven values, 0 through 10; remove
     * does nothing.
     */
    private class MyJobIterator implements Iterator<Integer> {
        private final int max = 10;
        private int counter = 0;

        @Override
        public boolean hasNext() {
            return (counter <= this.max);
        }

        @Override
        public Integer next() {
            return this.counter++;
        }

        @Override
        public void remove() {
        }
    }


    @Override
    public void callback(String s) {
        // del_job complete, sent by startActionDelete after a confirmed cancel, is forwarded to
        // ScanManager as del_job. A message containing loginPerformed replays the stored action
        // for the stored job; each replay goes through checkActionPerformed again, so it runs only
        // if a power user is now logged in, and otherwise the login dialog opens again.
        if (s.equals("del_job complete"))
            ScanManager.getInstance().change_param("del_job");
        if (s.contains("loginPerformed")) {
            if (last_job_action.equals("load")) {
                startActionLoad(last_job_nb);
            }

            if (last_job_action.equals("delete")) {
                startActionDelete(last_job_nb);
            }

            if (last_job_action.equals("hold") || last_job_action.equals("resume")) {
                startActionHold(last_job_nb, last_job_action);
            }
        }
        System.out.println("callback...." + s);
    }
}
