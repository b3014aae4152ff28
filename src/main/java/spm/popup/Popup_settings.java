/*
 * Builds the global settings dialog of the scan application from a form file loaded at runtime,
 * with one layout for the touch and tablet software and another for the desktop. The constructor
 * loads the form, looks up its components, registers them with the shared parameter registry and
 * fills the controls from the values kept by Set_Get_Param; show_popup then sizes and shows the
 * matching dialog. Several buttons open a second, paged list dialog, and the chosen entry is
 * routed back through the shared fields mode and button to the setting it belongs to. Closing
 * hides the dialog and asks ScanManager to refresh its cursor and info box. On the desktop, a
 * timer text field checks typed input when Enter is pressed or focus is lost, then stores it and
 * registers it again.
 */
package spm.popup;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JMiniViewerPanel;
import spm.functions.FavTimer;
import spm.gui.Viewer;
import spm.panels.Panel_control;

/**
 * Popup_settings - group for all settings.
 */
public class Popup_settings {

    /**
     * Single shared instance, built lazily by getInstance on its first call.
     */
    private static Popup_settings instance = null;
    /**
     * Dialog used by the touch and tablet software. The constructor replaces it with the dialog
     * built from the form; on the desktop it stays the empty dialog created here.
     */
    private JDialog popup = new JDialog();
    /**
     * List dialog for the current choice. show_popup_list builds a new one on each call and
     * replaces this reference, so it is null until the first list is opened.
     */
    private JDialog popup_list;
    /**
     * Dialog used by the desktop software. On the desktop the constructor replaces it with the
     * form's root dialog; on touch and tablet it stays the dialog created here.
     */
    private JDialog frame = new JDialog();
    /**
     * Creator of the settings form. setTarget(this) lets the form runtime bind the private handler
     * methods below to component events through their names, and the components are looked up from
     * it by name.
     */
    private FormCreator formCreator;
    private JButton button_prescan_mode;
    private JPanel panel_buttons;
    private JButton button_scrollup;
    private JButton button_scrolldown;
    private JButton button_back;
    private JButton button_cursor;
    private JButton button_close;
    private JButton button_info_row1;
    private JButton button_info_row2;
    private JButton button_info_row3;
    private JButton button_info_row4;
    private JButton button_language;
    private JButton button_preview_batchscan;
    private JButton button_show_miniviewer_touch;

    private JButton button_mode;
    private JButton button_preset;
    private JButton button_g2b_colormode;
    private JLabel label_settings;
    private JLabel label_language;
    private JLabel label_runout;
    private JLabel label_cursor;
    private JLabel label_prescanmode;
    private JLabel label_content_infobox;
    private JLabel label_page;
    private JLabel label_param;
    private JLabel label_timer_default;
    private JLabel label_optimize_performance;
    private JLabel label_safedrive;
    private JLabel label_backlight;
    private JLabel label_preview_batchscan;
    private JLabel label_show_miniviewer_touch;
    private JLabel label_color_depth;
    private JLabel label_reload_preset;


    private JPanel panel_textField_timer;
    private JTextField textField_timer;
    private JButton button_timer_default;
    /**
     * Sized to the whole list on each createButtons call, but only the slots shown on the current
     * page get a button; the other slots stay null.
     */
    private JButton[] buttons;
    /**
     * Index of the first list entry on the current page. The scroll listeners move it in steps of
     * rows, and show_popup_list resets it to 0.
     */
    private int scroll_start = 0;
    /**
     * Key of the setting that the list dialog's choice is written to, such as "info_2" or
     * "preset". The handlers that open a list set it after show_popup_list returns, and
     * actionListener reads it when an entry is clicked.
     */
    private String button = "";
    private static final int row_count = 4;
    /**
     * Name of the list currently shown, which the scroll listeners pass to listdata to rebuild the
     * same list. button_modeActionPerformed also sets it to "scan_mode".
     */
    private String mode = "info";
    private boolean start_thread = false;
    /**
     * Screen point of the last mouse press on a button that opens a list. show_popup_list moves
     * the list dialog there and writes the clamped coordinates back into this same object.
     */
    private Point p;
    private ScanManager cm = null;
    /**
     * Text field most recently focused or typed in, shared by the focus listener and the key
     * listener so either one can commit it.
     */
    private JTextField source;
    /**
     * Text of the timer field before editing. setTimerDefault returns it when the new input is not
     * an integer.
     */
    private String old_value;
    private Icon icon_background;
    private Icon icon_background_push;
    /**
     * Height in pixels of one list button and one layout row: 75 on touch or tablet, 25 on the
     * desktop. It is static and set by the constructor.
     */
    private static int row_height;
    /**
     * Font for the list buttons, set by the constructor for each device type.
     */
    private static Font font;
    /**
     * Entries per list page, set to 5 in both constructor branches; the paging arithmetic in
     * createButtons and the scroll listeners depends on it.
     */
    private static int rows;
    /**
     * Set once keyTyped has recorded the source field for the current edit. A commit clears it
     * again.
     */
    boolean set_old = false;
    /**
     * Set once the current edit has registered the field with its text before the edit, so that
     * registration happens only once per edit. A commit clears it.
     */
    boolean typed = false;
    /**
     * Either "s2f" or "s2c". getG2bColormode and setG2bColormode use it to choose the preset
     * folder "bw_file" or "bw".
     */
    private String scan_mode = "s2f";
    Popup_int_value popup_int_value = new Popup_int_value();
    Popup_message_viewer popup_message_viewer;
    /**
     * Background images that show the histogram button as active or inactive, in the size that
     * matches the device type.
     */
    private Icon icon_button_active;
    private Icon icon_button_inactive;

    /**
     * Constructor.
     *
     * Set text and mode of frame.
     */
    public Popup_settings() {
        // Every step of the setup is inside this try. If any step fails, the stack trace is
        // printed and the object is still returned: fields assigned before the failure keep their
        // values and later ones stay null.
        try {
            // The form path combines ScanManager.getSoftware() and ScanManager.xtra, so each
            // software variant loads its own popup_settings.jfd.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()
                    + "popup/" + ScanManager.xtra + "popup_settings.jfd"));
            // This must come before create(), so that the handler methods of this class are
            // attached while the components are built.
            formCreator.setTarget(this);
            URL url = this.getClass().getClassLoader().getResource(
                    "rowe/common_components/gui/images/logo64x64.jpg");
            frame.setIconImage(Toolkit.getDefaultToolkit().createImage(url));

            // Touch and tablet share the large-button setup: 320x75 list button images, 75-pixel
            // rows, a bold 14-point font and 250x50 state icons.
            if (ScanManager.software.equals("touch")
                    || ScanManager.software.equals("tablet")) {
                icon_background = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_320x75.jpg"));
                icon_background_push = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_320x75_push.jpg"));
                row_height = 75;
                font = new Font("sansserif", Font.BOLD, 14);
                rows = 5;
                // On touch and tablet the form's root dialog becomes popup and frame is left as
                // constructed, so show_popup and refreshInfoBox choose between the two by software
                // type.
                popup = (JDialog) formCreator.create();
                button_timer_default = (JButton) formCreator.getComponent("button_timer_default");
                popup_message_viewer = Popup_message_viewer.getInstance();

                button_cursor = (JButton) formCreator.getComponent("button_cursor");
                label_cursor = (JLabel) formCreator.getComponent("label_cursor");

                button_timer_default = (JButton) formCreator.getComponent("button_timer_default");
                popup_message_viewer = Popup_message_viewer.getInstance();

                button_cursor = (JButton) formCreator.getComponent("button_cursor");
                label_cursor = (JLabel) formCreator.getComponent("label_cursor");

                // button_cursor has to be looked up first, because getCursor writes the On or Off
                // text straight into it.
                getCursor();
                icon_button_active = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_250x50_active.jpg"));
                icon_button_inactive = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_250x50.jpg"));
            } else {
                icon_background = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_160x25.jpg"));
                icon_background_push = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_160x25_push.jpg"));
                row_height = 25;
                font = new Font("sansserif", Font.PLAIN, 11);
                rows = 5;

                frame = (JDialog) formCreator.create();
                panel_textField_timer = (JPanel) formCreator.getComponent("panel_textField_timer");
                textField_timer = (JTextField) formCreator.getComponent("textField_timer");
                URL url_background_textfield = this.getClass().getClassLoader().getResource(
                        "spm/images/background_textfield_185x37.jpg");
                ImageIcon image_textfield = new ImageIcon(url_background_textfield);

                JLabel label_textfield = new JLabel(image_textfield);
                panel_textField_timer.setOpaque(true);
                // Adds the text field's background image to the timer panel with the layout
                // constraint string "0 0", the top-left cell.
                panel_textField_timer.add(label_textfield, "0 0"); 
                // The key listener commits the timer value on Enter, and the focus listener
                // commits it on focus loss; both end in setTimerDefault.
                textField_timer.addKeyListener(input_keyListener);
                textField_timer.addFocusListener(focus_keyListener);
                // The desktop gets the "desktop" variant of the message viewer; touch and tablet
                // use the default instance obtained above.
                popup_message_viewer = Popup_message_viewer.getInstance("desktop");

                icon_button_active = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_185x37_active.jpg"));
                icon_button_inactive = new ImageIcon(getClass().getResource(
                        "/spm/images/button_backgr_185x37.jpg"));
            }

            button_prescan_mode = (JButton) formCreator.getComponent("button_prescan_mode");
            button_info_row1 = (JButton) formCreator.getComponent("button_info_row1");
            button_info_row2 = (JButton) formCreator.getComponent("button_info_row2");
            button_info_row3 = (JButton) formCreator.getComponent("button_info_row3");
            button_info_row4 = (JButton) formCreator.getComponent("button_info_row4");
            button_close = (JButton) formCreator.getComponent("button_close");
            button_language = (JButton) formCreator.getComponent("button_language");
            button_preview_batchscan = (JButton) formCreator.getComponent("button_preview_batchscan");
            
            // The miniviewer button and label are looked up only on touch and tablet. On the
            // desktop these fields stay null, so every later use of them is behind the same
            // software check.
            if (ScanManager.software.equals("touch")
                    || ScanManager.software.equals("tablet")) {
                button_show_miniviewer_touch = (JButton) formCreator.getComponent("button_show_miniviewer_touch");
            }

            // The histogram controls are hidden right after creation, but setHistogramButton still
            // updates their icon and text on each show_popup.
            formCreator.getButton("button_show_histogram").setVisible(false);
            formCreator.getLabel("label_show_histogram").setVisible(false);

            button_mode = (JButton) formCreator.getComponent("button_mode");
            button_preset = (JButton) formCreator.getComponent("button_preset");
            button_g2b_colormode = (JButton) formCreator.getComponent("button_g2b_colormode");
            label_settings = (JLabel) formCreator.getComponent("label_settings");
            label_language = (JLabel) formCreator.getComponent("label_language");
            label_runout = (JLabel) formCreator.getComponent("label_runout");
            label_prescanmode = (JLabel) formCreator.getComponent("label_prescanmode");
            label_content_infobox = (JLabel) formCreator.getComponent("label_content_infobox");
            label_timer_default = (JLabel) formCreator.getComponent("label_timer_default");
            label_optimize_performance = (JLabel) formCreator.getComponent("label_optimize_performance");
            label_safedrive = (JLabel) formCreator.getComponent("label_safedrive");
            label_backlight = (JLabel) formCreator.getComponent("label_backlight");
            label_preview_batchscan = (JLabel) formCreator.getComponent("label_preview_batchscan");
            
            if (ScanManager.software.equals("touch")
                    || ScanManager.software.equals("tablet")) {
                label_show_miniviewer_touch = (JLabel) formCreator.getComponent("label_show_miniviewer_touch");
            }

            label_color_depth = (JLabel) formCreator.getComponent("label_color_depth");
            label_reload_preset = (JLabel) formCreator.getComponent("label_reload_preset");

            //register the Parameters for Get and Setting
            RegisterParamsNew.getInstance().registerParamsNew(formCreator);

            // These calls fill the controls from the stored parameters, so they must follow all
            // the component lookups above. set_text runs last: it stores the preset client
            // property before it reads the colour mode for that preset.
            get_prescan_mode();
            get_info_box_rows(); //insert last parameters
            getLanguage();  //insert actual language
            getTimerDefault();  //insert actual timer default
            check_cursor(); //set cursor for touch-panels
            // Hides the batch preview controls and, when the scan parameter optimize_performance
            // is "true", turns HP mode on at startup.
            check_preview_batchscan();  //hides preview batchscan setting
            check_show_miniviewer_touch();    //on touch-panels
            set_text();

            // On tablet the miniviewer controls are filled in above and then hidden, so only the
            // touch software shows this setting.
            if (ScanManager.software.equals("tablet")) {
                label_show_miniviewer_touch.setVisible(false);
                button_show_miniviewer_touch.setVisible(false);
            }

            //listener for button "Optimize Performance"
            setOptimizedPerformanceAction();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set showHistogramm-button:
     * color by activ/inactive histogram and text for button.
     */
    private void setHistogramButton() {
        // This first text is overwritten below. The icon and the word active or inactive both
        // follow ScanManager.histoVisible, which is copied into isHistoVisible.
        formCreator.getButton("button_show_histogram").setText(Language.__("show_histogram"));

        isHistoVisible = ScanManager.getInstance().histoVisible;
        
        if (isHistoVisible) {
            formCreator.getButton("button_show_histogram").setIcon(icon_button_active);
            formCreator.getButton("button_show_histogram").setText(Language.__("active"));
        } else {
            formCreator.getButton("button_show_histogram").setIcon(icon_button_inactive);
            formCreator.getButton("button_show_histogram").setText(Language.__("inactive"));
        }
    }

    /**
     * Sets the size of the frame and displays it.
     *
     * @param mask Dimension for size.
     */
    public void show_popup(Dimension mask) {
        // mask is the full size of the dialog. The desktop shows frame and touch or tablet shows
        // popup, which matches the dialog that the constructor filled from the form.
        Logging.getLogger().debug("SHOW POPUP");

        try {
            if (!ScanManager.software.equals("touch")
                    && !ScanManager.software.equals("tablet")) {
                frame.setSize(mask);
                frame.setVisible(true);
            } else {
                popup.setSize(mask);
                popup.setVisible(true);
            }
            // The cursor and histogram state are read again on each show, so changes made
            // elsewhere since the last show appear in the dialog.
            check_cursor();
            setHistogramButton();
            Logging.getLogger().debug("SHOW POPUP READY");
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns only an instance of this class.
     *
     * @return instance of this class.
     */
    public static Popup_settings getInstance() {
        // Lazy creation with no locking; the first call loads and fills the whole form.
        if (instance == null) {
            instance = new Popup_settings();
        }

        return instance;
    }

    /**
     * The close button and the window-closing event both end in refreshInfoBox, which hides the
     * dialog and refreshes the info box.
     */
    private void button_closeActionPerformed(ActionEvent e) {
        refreshInfoBox();
    }

    private void frameWindowClosing(WindowEvent e) {
        refreshInfoBox();
    }

    /**
     * Changes the prescan mode from value "fast_scan" to "normal" and vice versa.
     * @param e event from click on button_prescan_mode.
     */
    private void button_prescan_modeActionPerformed(ActionEvent e) {
        // Any stored value other than "fast_scan", including "normal" or an unknown string,
        // switches to "fast_scan". Each branch saves the new value, then sets the button's text
        // and tooltip to match.
        if (Set_Get_Param.getInstance().getPrescanMode().equals("fast_scan")) {
            Set_Get_Param.getInstance().setPrescanMode("normal");
            button_prescan_mode.setText(Language.__("Normal prescan"));
            ComponentHelper.translateTipp(button_prescan_mode, "Normal prescan");
        } else {
            Set_Get_Param.getInstance().setPrescanMode("fast_scan");
            button_prescan_mode.setText(Language.__("Fast prescan"));
            ComponentHelper.translateTipp(button_prescan_mode, "Fast prescan");
        }
    }

    private void button_cursorActionPerformed(ActionEvent e) {
        // The stored cursor value is compared as the string "1". "1" switches the cursor off; any
        // other value, such as "0", switches it on.
        if (Set_Get_Param.getInstance().getCursorValue().equals("1")) {
            button_cursor.setText(Language.__("Off"));
            Set_Get_Param.getInstance().setCursor(0);
            ComponentHelper.translateTipp(button_cursor, "Off");
        } else {
            Set_Get_Param.getInstance().setCursor(1);
            button_cursor.setText(Language.__("On"));
            ComponentHelper.translateTipp(button_cursor, "On");
        }
    }

    /**
     * Get the value for the prescan mode and shows them in button_prescan_mode.
     */
    private void get_prescan_mode() {
        // Same test as the prescan toggle, but it only shows the stored mode and never changes it.
        if (Set_Get_Param.getInstance().getPrescanMode().equals("fast_scan")) {
            button_prescan_mode.setText(Language.__("Fast prescan"));
            ComponentHelper.translateTipp(button_prescan_mode, "Fast prescan");
        } else {
            button_prescan_mode.setText(Language.__("Normal prescan"));
            ComponentHelper.translateTipp(button_prescan_mode, "Normal prescan");
        }
    }

    /**
     * Shows the popup for buttons 
     * with value from Set_Get_Parameter.
     * @param mode list to show.
     * @param row row number for the info box.
     */
    private void show_popup_list(String mode, String row) {
        try {
            // A new form and a new FormCreator are loaded on every call, and this local
            // formCreator hides the field, so the buttons looked up below belong only to the new
            // list dialog. This path uses the software name but not ScanManager.xtra.
            FormModel formModel = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");
            FormCreator formCreator = new FormCreator(formModel);
            formCreator.setTarget(this);
            popup_list = (JDialog) formCreator.create();
            // Keeps the list dialog on screen. Example: on a 1920x1080 screen, a 400x600 list
            // pressed at (1700, 700) moves to (1520, 480). When p is null, the dialog keeps the
            // position the form gave it.
            if (p != null) {
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                int width = popup_list.getWidth();
                int height = popup_list.getHeight();
                if ((p.x + width) > dim.width) {
                    p.x = dim.width - width;
                }
                if ((p.y + height) > dim.height) {
                    p.y = dim.height - height;
                }
                popup_list.setLocation(p);
            }
            popup_list.setVisible(true);
            panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");
            button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
            // Each list dialog has new buttons, so each gets exactly one scroll listener of each
            // kind.
            button_scrollup.addActionListener(scrollup_actionListener);
            button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
            button_scrolldown.addActionListener(scrolldown_actionListener);

            button_back = (JButton) formCreator.getComponent("button_back");
            label_page = (JLabel) formCreator.getComponent("label_page");
            label_param = (JLabel) formCreator.getComponent("label_param");
            button_back.setText(Language.__("Close"));
            ComponentHelper.translateTipp(button_back, "Close");
            check_cursor();

            // The info rows show "Content of row" followed by the row number as their title; the
            // other lists use the mode string itself as the translation key.
            if (mode.equals("info")) {
                label_param.setText(Language.__("Content of row") + " " + row);
                ComponentHelper.translateTipp(label_param, "Content of row");
            } else {
                label_param.setText(Language.__(mode));
                ComponentHelper.translateTipp(label_param, mode);
            }

            // Every list opens on its first page. The first page is built from the mode argument,
            // because callers assign the mode field only after this method returns.
            scroll_start = 0;

            createButtons(listdata(mode), scroll_start);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the data for current button.
     * @param mode current button.
     * @return data of button.
     */
    private Vector listdata(String mode) {
        // Returns a new Vector of untranslated keys for the named list; any unknown mode returns
        // it empty.
        Vector data = new Vector();

        // Fixed list of seven entries for an info row; "empty" is turned into an empty string by
        // actionListener, which clears the row.
        if (mode.equals("info")) {
            data.add("status_scanner");
            data.add("os_user");
            data.add("run_out");
            data.add("safedrive");
            data.add("active_favorite");
            data.add("account");
            data.add("empty");
        } else if (mode.equals("language")) {
            HashMap hm_language = new HashMap();
            // The language map's "values" entry is read as an Object[], and its entries are copied
            // in order.
            Object[] l = (Object[]) ((Object[]) Set_Get_Param.getInstance().getLanguage().get("values"));
            for (int i = 0; i < l.length; i++) {
                data.add(l[i]);
            }
        } else if (mode.equals("preset")) {
            // Presets come from Set_Get_Param.listDir for the "bw" folder.
            data = Set_Get_Param.getInstance().listDir("bw");
        } else if (mode.equals("g2b_colormode")) {
            // Colour modes come from the list values of the print parameter g2b_colormode.
            data = Set_Get_Param.getInstance().get_list_values("print", "g2b_colormode");
        } else if (mode.equals("preview_batchscan")) {
            // Three fixed choices, which setPreviewBatchscan matches without regard to case.
            data.add("On");
            data.add("Off");
            data.add("Optimized");            
        }
        return data;
    }

    /**
     * Creates the buttons for the popup.
     * @param data data of buttons.
     * @param start beginning value for scroll_start.
     */
    private void createButtons(Vector data, int start) {
        // Paging figures from the list size. Example with 7 entries and rows 5: rest 2 and pages
        // 1, raised to 2; start 5 gives sstart 10 and page 2, so the label reads "Page 2 / 2". An
        // empty list reads "Page 1 / 0".
        buttons = new JButton[data.size()];
        int current_pages = buttons.length;
        int rest = buttons.length % rows;
        int pages = buttons.length / rows;
        int sstart = start + rows;
        int page = sstart / rows;

        if (rest > 0) {
            pages++;
        }
        
        ComponentHelper.oneLabel(label_page, Language.__("Page") + " " + page + " / " + pages);
        ComponentHelper.translateTipp(label_page, "Page");

        panel_buttons.removeAll();
        // One column of width -1, which fills the panel width, and one row of row_height; the loop
        // below inserts rows - 1 more rows of the same height, giving one row per button slot.
        TableLayout layout = new TableLayout(new double[][]{{-1}, {row_height}});
        panel_buttons.setLayout(layout);

        for (int i = 1; i < rows; i++) {
            layout.insertRow(1, row_height);
        }

        int count = 0;

        // Places at most rows buttons, starting at start. Entries equal to "VirtualFilePrinter"
        // are skipped without using a slot, and their buttons[i] stays null.
        for (int i = start; i < data.size() && count < rows; i++) {
            if (!data.get(i).equals("VirtualFilePrinter")) {
                // The visible text is translated, while the "name" client property below keeps the
                // raw key that actionListener uses.
                buttons[i] = new JButton(Language.__((String) data.get(i)));
                ComponentHelper.translateTipp(buttons[i], data.get(i).toString());
                buttons[i].putClientProperty("name", data.get(i));
                buttons[i].addActionListener(actionListener);
                buttons[i].setForeground(Color.white);
                buttons[i].setFont(font);
                buttons[i].setIcon(icon_background);                
                buttons[i].setPressedIcon(icon_background_push);
                buttons[i].setMargin(new Insets(0, 0, 0, 0));
                buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
                buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);                
                // This second margin replaces the zero margin set a few lines above, so the text
                // can use the space up to the button's edges.
                buttons[i].setMargin(new Insets(-10, -10, -10, -10));
                panel_buttons.add(buttons[i], new TableLayoutConstraints(0, count, 0, count, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                count++;
            }
        }
        // The buttons were swapped on a panel that may already be visible, so layout and painting
        // have to run again.
        panel_buttons.revalidate();
        panel_buttons.repaint();
    }
  
    /**
     * ActionListener for actions on all popup-buttons.
     */
    ActionListener actionListener = new ActionListener() {
        // Reads the raw key of the clicked entry and hides the list dialog, then uses the field
        // button to decide which setting gets the value.
        public void actionPerformed(ActionEvent ae) {

            //get value of button
            String value = (String) ((JButton) ae.getSource()).getClientProperty("name");

            //the "empty" entry clears the value
            if (value.equals("empty")) {
                // The "empty" entry writes an empty string, which clears an info row.
                value = "";
            }

            popup_list.setVisible(false);

            // For an info row, the raw value is shown at once and then replaced: get_info_box_rows
            // reads all four rows back and shows their translated text.
            if (button.equals("info_1")) {
                button_info_row1.setText(value);
                Set_Get_Param.getInstance().setInfoRow("1", value);
                get_info_box_rows();

            } else if (button.equals("info_2")) {
                button_info_row2.setText(value);
                Set_Get_Param.getInstance().setInfoRow("2", value);
                get_info_box_rows();

            } else if (button.equals("info_3")) {
                button_info_row3.setText(value);
                Set_Get_Param.getInstance().setInfoRow("3", value);
                get_info_box_rows();

            } else if (button.equals("info_4")) {
                button_info_row4.setText(value);
                Set_Get_Param.getInstance().setInfoRow("4", value);
                get_info_box_rows();

            } else if (button.equals("language")) {
                // The language-changed message appears only when the choice differs from the
                // stored language. The comparison must happen before setLanguage stores the new
                // value.
                button_language.setText(Language.__(value));
                ComponentHelper.translateTipp(button_language, value);

                if (!value.equals((String) Set_Get_Param.getInstance().getLanguage().get("value"))) {
                    popup_message_viewer.show_popup("msg_language_changed");
                }

                Set_Get_Param.getInstance().setLanguage(value);

            } else if (button.equals("preset")) {
                ComponentHelper.translateTipp(button_preset, value);
                ComponentHelper.translateTipp(button_preset, "Preset");

                // The plain text is replaced right away by a two-line HTML label, with the caption
                // above and the value in bold below; the same pattern is used for the mode and
                // colour mode buttons.
                button_preset.setText(Language.__(value));
                button_preset.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                        + Language.__("Preset") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                        + Language.__(value) + "</b></font></center></html>");
                // The raw preset name is kept as a client property, because getG2bColormode builds
                // the lookup key from it. It has to be set before the colour mode text is
                // refreshed on the next line.
                button_preset.putClientProperty("preset", value);
                button_g2b_colormode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                        + Language.__("g2b_colormode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                        + Language.__(getG2bColormode()) + "</b></font></center></html>");
                ComponentHelper.translateTipp(button_g2b_colormode, "g2b_colormode");
                ComponentHelper.translateTipp(button_g2b_colormode, getG2bColormode());
            } else if (button.equals("g2b_colormode")) {
                // The colour mode is saved for the preset and scan mode currently shown, through
                // setG2bColormode.
                button_g2b_colormode.setText(Language.__(value));
                button_g2b_colormode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                        + Language.__("g2b_colormode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                        + Language.__(value) + "</b></font></center></html>");
                ComponentHelper.translateTipp(button_g2b_colormode, value);
                setG2bColormode(value);
            } else if (button.equals("preview_batchscan")) {
                // setPreviewBatchscan turns the choice into two flags: one for the batch preview
                // and one for the optimized preview.
                button_preview_batchscan.setText(Language.__(value));
                setPreviewBatchscan(value);
                ComponentHelper.translateTipp(button_preview_batchscan, value);
            }
        }
    };

    /**
     * Moves the list forward by 5 entries.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {
        // Moves forward one page only if entries remain beyond it. Example with 7 entries and rows
        // 5: 0 < 2 moves to 5; at 5, 5 < 2 fails and the page stays.
        public void actionPerformed(ActionEvent ae) {
            int size = listdata(mode).size();
            if (scroll_start < size - rows) {
                scroll_start = scroll_start + rows;
            }
            listdata(mode);
            createButtons(listdata(mode), scroll_start);
            // The list is shown again after its buttons were rebuilt for the new page.
            popup_list.setVisible(true);
        }
    };

    /**
     * Moves the list back by 5 entries.
     */
    ActionListener scrollup_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            // Moves back one page of rows entries and never goes below 0.
            if (scroll_start > 0) {
                scroll_start = scroll_start - rows;
            }
            listdata(mode);
            createButtons(listdata(mode), scroll_start);
            popup_list.setVisible(true);
        }
    };

    /**
     * Hides only the list dialog; the settings dialog stays open and no value changes.
     */
    private void button_backActionPerformed(ActionEvent e) {
        popup_list.setVisible(false);
    }

    /**
     * Hides the list dialog when this window event fires, so a deactivated list does not stay on
     * screen.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        popup_list.setVisible(false);

    }

    /**
     * The list opens first; mode and button are set afterwards, and they are in place before the
     * user can click an entry that actionListener handles.
     */
    private void button_info_row1ActionPerformed(ActionEvent e) {
        show_popup_list("info", "1");
        mode = "info";
        button = "info_1";
    }

    /**
     * The press event comes before the action event, so p holds this click's screen position when
     * show_popup_list places the list.
     */
    private void button_info_row1MousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }

    private void button_info_row2ActionPerformed(ActionEvent e) {
        show_popup_list("info", "2");
        mode = "info";
        button = "info_2";
    }

    private void button_info_row2MousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }

    private void button_info_row3ActionPerformed(ActionEvent e) {
        show_popup_list("info", "3");
        mode = "info";
        button = "info_3";
    }

    private void button_info_row3MousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }

    private void button_info_row4ActionPerformed(ActionEvent e) {
        show_popup_list("info", "4");
        mode = "info";
        button = "info_4";
    }

    private void button_info_row4MousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }

    /**
     * Opens the language list; the chosen key is saved by actionListener, which may show the
     * language-changed message.
     */
    private void button_languageActionPerformed(ActionEvent e) {
        show_popup_list("language", "");
        mode = "language";
        button = "language";
    }

    private void button_languageMousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }
    
    
    private void button_timer_defaultActionPerformed(ActionEvent e) {
        //show popup int-value        
        Runnable threadStart = new Runnable() {
            // Runs on its own thread named "PoputpIntValue", which leaves the event thread free.
            // The stored timer default is shown as the starting text.
            public void run() {

                Popup_int_value.getInstance().show_popup(formCreator, "timer_default",
                        "" + Set_Get_Param.getInstance().getTimerDefault());
                Popup_int_value.getInstance().getValue();
            }
        };
        (new Thread(threadStart, "PoputpIntValue")).start();
    }

    /**
     * Opens the three-entry batch preview list; its choice is handled by setPreviewBatchscan.
     */
    private void button_preview_batchscanActionPerformed(ActionEvent e) {
        show_popup_list("preview_batchscan", "");
        mode = "preview_batchscan";
        button = "preview_batchscan";
    }

    /**
     * Switches between on and off for showing miniviewer on touch-devices.
     * @param e 
     */
    private void button_show_miniviewer_touchActionPerformed(ActionEvent e) {
        // Switching off always works and hides the miniviewer. Switching on needs a screen at
        // least 1200 pixels high: at 1080 only the error message appears and the setting stays
        // off.
        if (Set_Get_Param.getInstance().getShowMiniViewerTouch()) {
            Set_Get_Param.getInstance().setShowMiniViewerTouch(false);
            button_show_miniviewer_touch.setText(Language.__("Off"));

            //touch: hide miniviewer in touch-version
            if (ScanManager.software.equals("touch")
                    || ScanManager.software.equals("tablet")) {
                JMiniViewerPanel.getInstance().setShowMiniViewer(false);
                ScanManager.getInstance().getPanelMiniViewer().setBackground(Color.BLACK);
            }
        } else {
            //check size of display    
            int height = Toolkit.getDefaultToolkit().getScreenSize().height;

            if (height < 1200) {
                Popup_message_viewer.getInstance().show_popup("error_show_miniviewer_screen_res_too_low");
            } else {
                Set_Get_Param.getInstance().setShowMiniViewerTouch(true);
                button_show_miniviewer_touch.setText(Language.__("On"));

                //touch: show miniviewer in touch-version
                if (ScanManager.software.equals("touch")
                        || ScanManager.software.equals("tablet")) {
                    JMiniViewerPanel.getInstance().setShowMiniViewer(true);
                    ScanManager.getInstance().getPanelMiniViewer().setBackground(Color.GRAY);
                    // When the miniviewer is shown again, its panel turns gray and the viewer's
                    // mini image is reset.
                    Viewer.getInstance().resetMiniViewerImage();
                }
            }
        }
    }
    
    /**
     * Cache of ScanManager.histoVisible, read again before each toggle and each button refresh.
     */
    private boolean isHistoVisible = false;
    private void button_show_histogramActionPerformed(ActionEvent e) {
        // Inverts the flag held by ScanManager, asks it to apply the change, then shows the new
        // state on the button.
        isHistoVisible = ScanManager.getInstance().histoVisible;
            ScanManager.getInstance().histoVisible = !isHistoVisible;
            ScanManager.getInstance().setHistogramVisible();
            setHistogramButton();
    }

    /**
     * shows the saved buttons for rows.
     */
    private void get_info_box_rows() {
        // Reads all four stored rows and shows them translated; the selection handler calls it
        // after any single row changes.
        button_info_row1.setText(Language.__(Set_Get_Param.getInstance().getInfoRow("1")));
        button_info_row2.setText(Language.__(Set_Get_Param.getInstance().getInfoRow("2")));
        button_info_row3.setText(Language.__(Set_Get_Param.getInstance().getInfoRow("3")));
        button_info_row4.setText(Language.__(Set_Get_Param.getInstance().getInfoRow("4")));
    }

    /**
     * Shows status of cursor on button_cursor.
     */
    private void getCursor() {
        // The stored value "1" shows On; any other value shows Off.
        if (Set_Get_Param.getInstance().getCursorValue().equals("1")) {
            button_cursor.setText(Language.__("On"));

        } else {
            button_cursor.setText(Language.__("Off"));

        }
    }

    /**
     * Sets the current languages on language-button.
     */
    private void getLanguage() {
        // The "value" entry of the language map holds the current language key, which is shown
        // translated.
        HashMap hm = Set_Get_Param.getInstance().getLanguage();
        button_language.setText(Language.__((String) hm.get("value")));
    }

    /**
     * Get timer default from Set_Get_Param.
     */
    private void getTimerDefault() {
        // The desktop shows the number in the editable text field; touch and tablet show it on a
        // button that opens the number popup.
        int timer_default = Set_Get_Param.getInstance().getTimerDefault();

        if (!ScanManager.software.equals("touch")
                && !ScanManager.software.equals("tablet")) {
            textField_timer.setText("" + timer_default);
        } else {
            button_timer_default.setText("" + timer_default);
        }
    }

    /**
     * Checks the actual status of cursor.	
     */
    private void check_cursor() {
        // The desktop always uses the default cursor. Touch and tablet use the stored cursor
        // setting, and the list dialog follows that setting once it exists.
        if (!ScanManager.software.equals("touch")
                && !ScanManager.software.equals("tablet")) {
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else {
            popup.setCursor(Set_Get_Param.getInstance().getCursor());
        }
        if (popup_list != null) {
            popup_list.setCursor(Set_Get_Param.getInstance().getCursor());
        }
    }

    /**
     * Hides the preview batchscan setting and activates HP
     * if optimize_performance is set.
     */
    private void check_preview_batchscan() {
        // Both batch preview controls are hidden on every device type, whatever the stored value.
        label_preview_batchscan.setVisible(false);
        button_preview_batchscan.setVisible(false);
        
        // The scan parameter optimize_performance is compared with the string "true", and only
        // that value turns HP mode on.
        if(Set_Get_Param.getInstance().getparamvalue("scan", "optimize_performance").equals("true")){
            Set_Get_Param.getInstance().setHPActive();
        }

    }

    /**
     * Changes text for show_miniviewer_touch-button on touch-based devices.
     */
    private void check_show_miniviewer_touch() {
        // Does nothing on the desktop, where the miniviewer button was never looked up.
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            if (Set_Get_Param.getInstance().getShowMiniViewerTouch()) {
                button_show_miniviewer_touch.setText(Language.__("On"));
            } else {
                button_show_miniviewer_touch.setText(Language.__("Off"));
            }
        }
    }

    /**
     * Hides the popup and refreshes the info box.
     */
    private void refreshInfoBox() {
        // Hides whichever dialog this software type uses, then has ScanManager apply the cursor
        // setting and rebuild the info box text, so changes made here show up after closing.
        if (!ScanManager.software.equals("touch")
                && !ScanManager.software.equals("tablet")) {
            frame.setVisible(false);
        } else {
            popup.setVisible(false);
        }

        ScanManager.getInstance().check_cursor();
        ScanManager.getInstance().change_param("textInfoBox");
    }

    /**
     * Focus gain saves the current text and clears the field for a new entry. Focus loss commits
     * whatever is there, the same way Enter does.
     */
    FocusListener focus_keyListener = new FocusListener() {

        public void focusGained(FocusEvent e) {

            // The text saved here is returned by setTimerDefault when the new input is not an
            // integer. For example, leaving a cleared field without typing gives "", which fails
            // to parse, so the old value comes back.
            source = (JTextField) ((JTextField) e.getSource());
            old_value = source.getText();   //save the old_value
            source.setText(""); //clear content of textfield

        }

        public void focusLost(FocusEvent e) {
            // If no key was pressed, the field is registered once with its current text before the
            // commit.
            if (!typed) {
                refreshRegister(source);
                typed = true;
            }
            source.setForeground(ScanManager.textField_input);
            typed = false;
            source.setForeground(Color.black);
            // setTimerDefault parses, clamps and stores the number, then returns the text to show:
            // "300" becomes "240" and "abc" restores the old value.
            source.setText(setTimerDefault(source.getText()));
            old_value = source.getText();
            set_old = false;
            // Registers the field again with its final text, so the registry holds the committed
            // value.
            refreshRegister(source);
        }
    };

    KeyListener input_keyListener = new KeyListener() {

        // Records the source field only on the first typed key of an edit; set_old stops later
        // keys from repeating this.
        public void keyTyped(KeyEvent e) {

            if (!set_old) {
                source = (JTextField) ((JTextField) e.getSource());
                set_old = true;
            }

        }

        public void keyPressed(KeyEvent e) {
            source = (JTextField) ((JTextField) e.getSource());

            // The first key press of an edit registers the field with its text from before the
            // edit, and the text then changes to the input colour until it is committed.
            if (!typed) {
                refreshRegister(source);
                typed = true;
            }
            source.setForeground(ScanManager.textField_input);

            //check for Enter-Key
            if (e.getKeyCode() == KeyEvent.VK_ENTER
                    && (e.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD
                    || e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)) {
                // Enter from the main keyboard or the number pad commits the value in the same
                // steps as losing focus.
                typed = false;
                source.setForeground(Color.black);
                source.setText(setTimerDefault(source.getText()));
                old_value = source.getText();
                set_old = false;
                refreshRegister(source);
            }
        }

        public void keyReleased(KeyEvent e) {
        }
    };

    private void refreshRegister(JTextField tf) {
        // Stores the shown text as the "current_value" client property, then removes the field
        // from RegisterParamsNew and registers it again, in that order.
        tf.putClientProperty("current_value", tf.getText());
        RegisterParamsNew.getInstance().removeRegisteredTextFields(tf);
        RegisterParamsNew.getInstance().registerTextFields(tf);
    }

    /**
     * Sets value for timer_default.
     * @param value of timer_default.
     */ 
    private String setTimerDefault(String value) {
        // Parses the input and clamps it to the range 0 to 240: "-5" is stored as 0 and "999" as
        // 240. The clamped value is saved and passed to FavTimer.newTime. Input that cannot be
        // parsed changes nothing and returns old_value.
        String ret = "";
        boolean error = false;
        int timer_default = 0;

        try {
            timer_default = Integer.parseInt(value);
        } catch (Exception e) {
            error = true;
        }

        if (error == false) {
            if (timer_default < 0) {
                timer_default = 0;
            } else if (timer_default > 240) {
                timer_default = 240;
            }

            Set_Get_Param.getInstance().setTimerDefault("" + timer_default);
            //change timer_default
            FavTimer.getInstance().newTime(timer_default);
            ret = "" + timer_default;
        } else {
            ret = old_value;
        }
        return ret;
    }

    /**
     * Toggle the scan mode (s2f and s2c).
     * @param e event from click on button_mode.
     */
    private void button_modeActionPerformed(ActionEvent e) {
        // Switches between "s2f" and "s2c" and sets mode to "scan_mode" either way; no list opens.
        // The colour mode label is refreshed because the scan mode changes the folder that
        // getG2bColormode reads.
        if (scan_mode.equals("s2f")) {
            mode = "scan_mode";
            scan_mode = "s2c";
        } else {
            mode = "scan_mode";
            scan_mode = "s2f";
        }
        button_mode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                + Language.__("Mode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                + Language.__(scan_mode) + "</b></font></center></html>");
        button_g2b_colormode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                + Language.__("g2b_colormode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                + Language.__(getG2bColormode()) + "</b></font></center></html>");

        ComponentHelper.translateTipp(button_mode, "Mode");
        ComponentHelper.translateTipp(button_mode, scan_mode);
        ComponentHelper.translateTipp(button_g2b_colormode, "g2b_colormode");
        ComponentHelper.translateTipp(button_g2b_colormode, getG2bColormode());
    } 

    /**
     * Shows the list of presets.
     * @param e 
     */
    private void button_presetActionPerformed(ActionEvent e) {
        // Opens the preset list; a choice updates the preset label and the colour mode shown for
        // that preset.
        show_popup_list("preset", "");
        mode = "preset";
        button = "preset";
    }

    /**
     * Shows the list of g2b_colormodes.
     * @param e 
     */
    private void button_g2b_colormodeActionPerformed(ActionEvent e) {
        // Opens the colour mode list; a choice is saved for the current preset and scan mode.
        show_popup_list("g2b_colormode", "");
        mode = "g2b_colormode";
        button = "g2b_colormode";
    }

    /**
     * get g2b_colorMode
     * @return color_mode 
     */ 
    private String getG2bColormode() {
        // Builds the key "folder/preset": "bw_file" for s2f and "bw" for s2c. For example, preset
        // "mixed" in s2f gives "bw_file/mixed". The preset name comes from the client property set
        // by set_text or by a preset choice.
        String mode = "bw";
        String preset = (String) button_preset.getClientProperty("preset");

        if (scan_mode.equals("s2f")) {
            mode = "bw_file";
        }

        String temp_preset = mode + "/" + preset;

        return Set_Get_Param.getInstance().getG2bColormode(temp_preset);
    }

    /**
     * set g2b_colormode
     * @param color_mode 
     */ 
    private void setG2bColormode(String color_mode) {
        // Uses the same "folder/preset" key as getG2bColormode, so a value saved here is read back
        // there for the same preset and scan mode.
        String mode = "bw";
        String preset = (String) button_preset.getClientProperty("preset");

        if (scan_mode.equals("s2f")) {
            mode = "bw_file";
        }

        String temp_preset = mode + "/" + preset;

        Set_Get_Param.getInstance().setG2bColormode(temp_preset, color_mode);
    }

    /**
     * translate all JLabels
     */ 
    private void set_text() {
        //text for labels
        label_settings.setText(Language.__("Global settings"));
        // Labels end with a colon after the translated text, while the tooltips use the bare
        // translation keys.
        label_prescanmode.setText(Language.__("Prescan mode") + ":");
        label_runout.setText(Language.__("Run out") + ":");

        // label_cursor exists only on touch and tablet, where the constructor looked it up.
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            label_cursor.setText(Language.__("Show mouse cursor") + ":");
            ComponentHelper.translateTipp(label_cursor, "Show mouse cursor");
        }

        label_content_infobox.setText(Language.__("Content Infobox") + ":");
        label_language.setText(Language.__("language") + ":");

        label_color_depth.setText(Language.__("color_depth_bw"));
        label_reload_preset.setText("(" + Language.__("reload_preset") + ")");

        label_timer_default.setText(Language.__("label_timer_default"));

        label_optimize_performance.setText(Language.__("optimize_performance") + ":");
        label_safedrive.setText(Language.__("Safedrive") + ":");
        label_backlight.setText(Language.__("Backlight") + ":");

        label_preview_batchscan.setText(Language.__("preview_batchscan") + ":");

        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            label_show_miniviewer_touch.setText(Language.__("show_miniviewer_touch") + ":");
            ComponentHelper.translateTipp(label_show_miniviewer_touch, "show_miniviewer_touch");
        }

        //text for button
        button_close.setText(Language.__("Close"));
        button_mode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                + Language.__("Mode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                + Language.__(scan_mode) + "</b></font></center></html>");
        
        formCreator.getLabel("label_show_histogram").setText(Language.__("show_histogram"));

        // The starting preset is the print parameter colormode_template; when it is empty, "mixed"
        // is used.
        String template = Set_Get_Param.getInstance().getparamvalue("print", "colormode_template");
        if (template.equals("")) {
            template = "mixed";
        }
        button_preset.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                + Language.__("Preset") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                + Language.__(template) + "</b></font></center></html>");
        // Stores the preset name before the colour mode label below reads it through
        // getG2bColormode.
        button_preset.putClientProperty("preset", template);
        button_g2b_colormode.setText("<html><center><font size=\"" + ComponentHelper.font_size_name + "\">"
                + Language.__("g2b_colormode") + "</font><br><font style=\"font-size:" + ComponentHelper.font_size_value + ";\"><b>"
                + Language.__(getG2bColormode()) + "</b></font></center></html>");

        formCreator.getLabel("label_tiff_compr").setText(Language.__("tiff_compr"));

        //setting the tipps
        ComponentHelper.translateTipp(label_settings, "Global settings");
        // Tooltips are set from the same keys as the label texts above.
        ComponentHelper.translateTipp(label_prescanmode, "Prescan mode");
        ComponentHelper.translateTipp(label_runout, "Run out");
        ComponentHelper.translateTipp(label_content_infobox, "Content Infobox");
        ComponentHelper.translateTipp(label_language, "language");
        ComponentHelper.translateTipp(label_color_depth, "color_depth_bw");
        ComponentHelper.translateTipp(label_reload_preset, "reload_preset");
        ComponentHelper.translateTipp(label_timer_default, "label_timer_default");
        ComponentHelper.translateTipp(label_optimize_performance, "optimize_performance");
        ComponentHelper.translateTipp(label_safedrive, "Safedrive");
        ComponentHelper.translateTipp(label_backlight, "Backlight");
        ComponentHelper.translateTipp(label_preview_batchscan, "preview_batchscan");
        ComponentHelper.translateTipp(button_close, "Close");
        ComponentHelper.translateTipp(button_preset, "Preset");
        ComponentHelper.translateTipp(button_preset, template);
        ComponentHelper.translateTipp(button_g2b_colormode, getG2bColormode());
        ComponentHelper.translateTipp(formCreator.getLabel("label_tiff_compr"), "tiff_compr");

    }

    /**
     * set value for preview_batchscan in set_get_param
     * @param value value for preview_batchscan
     */
    private void setPreviewBatchscan(String value) {
        // "On" and "Optimized" turn the batch preview on; "Off" or any other value turns it off.
        // Only "Optimized" sets the optimized preview; all other values clear it. Case is ignored.
        if(value.equalsIgnoreCase("on") || value.equalsIgnoreCase("optimized")){
            Set_Get_Param.getInstance().setPreviewBatchscan(true);            
        }else{
            Set_Get_Param.getInstance().setPreviewBatchscan(false);
        }
        //only for optimized: optimized
        if(value.equalsIgnoreCase("optimized")){
            Viewer.getInstance().setOptimizedPreview(true);
        }else{
            Viewer.getInstance().setOptimizedPreview(false);
        }
        
    }
    
    /**
     * set preview batchscan: optimized if true, otherwise on
     * @param value 
     */
    private void setPreviewBatch (boolean value) {
        // true gives "optimized" and false gives "on", so this path never turns the batch preview
        // off.
        if(value){
            setPreviewBatchscan("optimized");
        }else{
            setPreviewBatchscan("on");
        }
    }
    
     
    /**
     * set listener for optimize performance
     */
    private void setOptimizedPerformanceAction () {      
        // A mouse click on scan_optimize_performance toggles optimized performance in
        // Panel_control, then makes the batch preview follow the new state: optimized when it is
        // on, plain on when it is off.
        formCreator.getButton("scan_optimize_performance").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Panel_control.getInstance().setOptimizedPerformance();
                setPreviewBatch(Panel_control.getInstance().isOptimizedPerformance());
            }
        });        
    }
}
