/*
 * Shows a dialog that lists the saved favorites as a paged column of buttons, loads the favorite
 * whose button is pressed, and saves the current settings under a typed name. show_popup builds
 * the dialog from a form file and picks sizes and icons for the touch/tablet or the desktop
 * layout, and createButtons fills the visible page; the scroll listeners move scroll_start by one
 * page and rebuild it. Saving, editing and multiprint can be password protected: the request goes
 * through JKeyboard or Popup_password, comes back through callback, and checkPassword validates it
 * before the action runs. The single instance keeps the dialog, its widgets and the paging state
 * between calls.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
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
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.utils.BlackListChar;

import spm.ScanManager;

/**
 * Callback lets JKeyboard report back with the request string it was opened with, which callback
 * then dispatches.
 */
public class Popup_favorites implements Callback {
    /**
     * Lazily created by getInstance; keyboard requests pass this field as their callback target,
     * so it must be set before any of them is made.
     */
    private static Popup_favorites instance = null;
    private JDialog popup;
    private JButton[] buttons;
    private JPanel panel_buttons;
    private FormCreator form_Creator = null;
    private String parameter = null;
    private String text = null;
    /**
     * Name of the favorite loaded when the dialog was opened; saveFavorite compares against it to
     * decide how an overwrite is written.
     */
    String loaded_fav = "";
    /**
     * Copy of the name being saved, kept in a field so the confirmation thread in saveFavorite can
     * read it after the call returns.
     */
    private String favName = "";

    private JButton button_scrollup, button_scrolldown, button_save_profile, button_edit_profiles, button_back,
            button_save;
    private JLabel label_param, label_page;

    private Icon icon_background;
    private Icon icon_background_push;
    private Icon icon_background_multi;
    private Icon icon_background_push_multi;


    /**
     * Static, and set again by each show_popup from the software type, so all paging and layout
     * math uses the values of the most recent opening.
     */
    private static int row_height;
    private static Font font;
    private static int fav_rows;

    private int counter = 0;
    /**
     * Index in the favorites list of the first button shown; it moves in whole pages of fav_rows
     * and is reset to 0 on every opening.
     */
    private int scroll_start = 0;
    public static final String FAV_NAME = "favorite_name";
    public static final String SAVE_FAV = "save_favorite";
    public static final String EDIT_FAV = "edit_favorite";
    public static final String MULTI_FAV = "edit_multiprint_favorites";
    public static final String SHOW_SETTINGS = "show_settings";

    // Element from panel_edit
    private JPanel panel_edit;
    private JTextField textField_edit;
    private JLabel label_edit;
    private JTextField source;
    private String old_value;
    private JButton button_multiprint;

    /**
     * Builds a new dialog on each call, so every component field is replaced; point is used only
     * by the desktop layout, where it is moved so the dialog fits on screen.
     */
    public void show_popup(FormCreator formCreator, String param, String txt,
            Point point) {
        form_Creator = formCreator;
        parameter = param;
        text = txt;
        scroll_start = 0;

        try {
            // The form path depends on the software type, so each type can use its own layout of
            // the same components.
            FormModel form_Model = FormLoader.load("spm/"
                    + ScanManager.getSoftware() + "popup/popup_favorites.jfd");
            FormCreator fc = new FormCreator(form_Model);
            // Makes this object the target of the event handlers named in the form, which is how
            // the private ...ActionPerformed and ...MousePressed methods below get called.
            fc.setTarget(this);
            // create jform
            popup = (JDialog) fc.create();
            // get elements
            panel_buttons = (JPanel) fc.getComponent("panel_buttons");
            button_edit_profiles = (JButton) fc
                    .getComponent("button_edit_profiles");
            button_back = (JButton) fc.getComponent("button_back");
            button_scrollup = (JButton) fc.getComponent("button_scrollup");
            button_scrollup.addActionListener(scrollup_actionListener);
            button_scrolldown = (JButton) fc.getComponent("button_scrolldown");
            button_scrolldown.addActionListener(scrolldown_actionListener);
            label_param = (JLabel) fc.getComponent("label_param");
            label_page = (JLabel) fc.getComponent("label_page");
            button_multiprint = fc.getButton("button_multiprint");

            // Touch and tablet get 320x75 buttons, four per page and a save button that opens the
            // keyboard; every other type gets 130x25 buttons, five per page and an inline name
            // field.
            if (ScanManager.software.equals("touch")
                    || ScanManager.software.equals("tablet")) {

                button_save_profile = (JButton) fc
                        .getComponent("button_save_profile");
                icon_background = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_320x75.jpg"));
                icon_background_push = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_320x75_push.jpg"));
                icon_background_multi = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_320x75_multi.jpg"));
                icon_background_push_multi = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_320x75_multi_push.jpg"));
                row_height = 75;
                font = new Font("sansserif", Font.BOLD, 14);
                fav_rows = 4;

            } else {
                icon_background = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_130x25.jpg"));
                icon_background_push = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_130x25_push.jpg"));
                icon_background_multi = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_130x25_multi.jpg"));
                icon_background_push_multi = new ImageIcon(
                        getClass().getResource(
                                "/spm/images/button_backgr_130x25_push_multi.jpg"));
                row_height = 25;
                font = new Font("sansserif", Font.PLAIN, 11);
                fav_rows = 5;

                // These edit widgets exist only in this branch, and set_text relies on that, so
                // ScanManager.software must not change between here and set_text.
                panel_edit = (JPanel) fc.getComponent("panel_edit");
                label_edit = (JLabel) fc.getComponent("label_edit");
                textField_edit = (JTextField) fc.getComponent("textField_edit");

                loaded_fav = ScanManager.getInstance().getLoadedFavorite();
                // With no favorite loaded the name field is prefilled with "Standard".
                if (loaded_fav.equals("")) {
                    textField_edit.setText("Standard");
                } else {
                    textField_edit.setText(loaded_fav);
                }

                textField_edit.addKeyListener(input_keyListener);

                button_save = (JButton) fc.getComponent("button_save");
                System.out.println("tf:" + textField_edit.getText());
                // set background for panel_edit
                URL url = getClass().getClassLoader().getResource(
                        "spm/images/background_textfield_130x37.jpg");
                ImageIcon background_icon = new ImageIcon(url);
                JLabel background = new JLabel(background_icon);

                panel_edit.setOpaque(true);
                panel_edit.add(background, "0 0");

                // keep the popup inside the screen
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                int popupWidth = popup.getWidth();
                int popupHeight = popup.getHeight();
                int screenWidth = d.width;
                int screenHeight = d.height;

                // Only the right and bottom edges are clamped. Example: screen width 1920, dialog
                // width 300, point.x 1800 gives 2100 > 1920, so x becomes 1620; a negative x or y
                // is left as is.
                if (point.x + popupWidth > screenWidth)
                    point.x = screenWidth - popupWidth;
                if (point.y + popupHeight > screenHeight)
                    point.y = screenHeight - popupHeight;
                popup.setLocation(point);
            }

            // The text, the cursor and the first page are filled in after the dialog is made
            // visible, always starting from page one.
            popup.setVisible(true);
            check_cursor();
            set_text();
            createButtons(scroll_start);
            RegisterParamsNew.getInstance().registerParamsNew(fc);
        } catch (Exception e) {
            // Any failure while loading or building the form is only logged, so the dialog may be
            // partly set up or not shown at all.
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized; meant to be called from a single thread, as the Swing handlers are.
     */
    public static Popup_favorites getInstance() {
        if (instance == null) {
            instance = new Popup_favorites();
        }
        return instance;
    }

    /**
     * Attached to the inline name field; pressing Enter saves the typed text as a favorite.
     */
    KeyListener input_keyListener = new KeyListener() {
        // Makes keyTyped record the field's text only at the first keystroke after each save, so
        // old_value holds the text from before the current edit.
        boolean set_old = false;

        public void keyTyped(KeyEvent event) {

            if (!set_old) {
                source = (JTextField) event.getSource();
                old_value = source.getText();
                set_old = true;
            }

        }

        public void keyPressed(KeyEvent event) {

            source = (JTextField) event.getSource();
            // Each key press switches the text to the input colour, and a save turns it back to
            // black, so the colour shows that there are unsaved edits.
            source.setForeground(ScanManager.textField_input);

            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter is accepted from both the main keyboard and the numeric keypad.
                if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD
                        || event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
                    source.setForeground(Color.black);
                    saveFavorite("" + source.getText());
                    set_old = false;

                }
            }
        }

        public void keyReleased(KeyEvent key) {

        }
    };

    /**
     * Shared by all favorite buttons; the name comes from the "fav_name" client property, not the
     * button text, and the dialog is hidden before the template is loaded.
     */
    ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String name = ((JButton) e.getSource()).getName();
            String fav_name = (String) (((JButton) e.getSource())
                    .getClientProperty("fav_name"));
            popup.setVisible(false);
            ScanManager.getInstance().loadTemplate(fav_name, "");
            counter = 0;

        }
    };

    /**
     * Moves forward one page only while another page follows. Example: 12 favorites and 5 rows
     * give 0 to 5 (0 < 7), 5 to 10 (5 < 7), and then 10 stays (10 < 7 is false).
     */
    ActionListener scrolldown_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Reads the favorites directory again on each click, so the limit follows favorites
            // added or removed while the dialog is open.
            Vector temp = Set_Get_Param.getInstance().listDir("favorites");
            if (scroll_start < (temp.size() - (fav_rows))) {
                scroll_start = scroll_start + (fav_rows);
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };

    ActionListener scrollup_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Steps back one page while not on the first, so scroll_start stays a multiple of
            // fav_rows and never goes below 0.
            if (scroll_start > 0) {
                scroll_start = scroll_start - (fav_rows);
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };

    private final CharSequence[] blacklistSpecialChars = { "ä", "ö", "ü", "Ä",
            "Ö", "Ü", "'", "$", "%", "&", "ß", "€", "\"", "<", ">", "/" };

    /**
     * Returns true only when the whole value consists of letters, digits, underscore, @, dot, |,
     * whitespace or hyphen; an empty string also passes.
     */
    private boolean checkSpecialChars(String value) {
        boolean check = true;
        for (int i = 0; i < BlackListChar.blacklistSpecialChars.length; i++) {
            if (value.contains(BlackListChar.blacklistSpecialChars[i])) {
                check = false;
            }
        }
        return value.matches("[a-zA-Z_0-9@.|\\s|\\-]*");
    }

    /**
     * Called from the Enter key, the save button and the keyboard callback. A valid existing name
     * is overwritten only after confirmation, a valid new name is saved at once, and an invalid
     * name gets an error message listing the allowed characters.
     */
    public void saveFavorite(String name) {

        favName = name;

        if (checkSpecialChars(name)) {

            // Confirmation runs on its own thread; getAnswer is read right after show_popup
            // returns, so the answer has to be set by then.
            if (Set_Get_Param.getInstance().favExists(name)) {
                Runnable r = new Runnable() {
                    public void run() {

                        Popup_option_pane.getInstance().show_popup(
                                "opt_favorite", favName, "", "");
                        if (Popup_option_pane.getInstance().getAnswer()
                                .equals("yes")) {
                            String paramlist = Set_Get_Param.getInstance()
                                    .getActiveParamlist();
                            // Overwriting the favorite that is currently loaded, while the active
                            // list is not just "print", saves the active parameter list with every
                            // "print" removed (e.g. "printscan" becomes "scan"); otherwise the
                            // whole template is saved again.
                            if (!paramlist.equals("print")
                                    && loaded_fav.equals(favName)) {
                                paramlist = paramlist.replace("print", "");
                                Set_Get_Param.getInstance()
                                        .saveTemplateParamList(favName,
                                                paramlist);
                            } else {
                                // The list size is taken before clearing, and the saved favorite
                                // is loaded again only if more than one entry was there.
                                int size = Set_Get_Param.getInstance()
                                        .getParamlist().size();
                                Set_Get_Param.getInstance().clearParamlist();
                                Set_Get_Param.getInstance().saveTemplate("user",
                                        favName, false);
                                if (size > 1)
                                    ScanManager.getInstance().loadTemplate(
                                            favName, "");
                            }

                            // Checks the six profile buttons in order and lights the LED of the
                            // first one assigned to this favorite; a favorite on no button lights
                            // nothing.
                            for (int i = 1; i <= 6; i++) {
                                String tmp = "" + i;
                                if (favName.equals(Set_Get_Param.getInstance()
                                        .getFavoriteButtons(tmp))) {
                                    Set_Get_Param.getInstance().setLed(
                                            "profile" + i, "on");
                                    break;
                                }
                            }

                            ScanManager.getInstance()
                                    .setLoadedFavorite(favName);
                        }

                    }
                };
                new Thread(r, "OptionPane").start();
            } else if (name.length() > 0) {
                Set_Get_Param.getInstance().saveTemplate("user", name, false);
                ScanManager.getInstance().change_param("refresh_fav");
                ScanManager.getInstance().setLoadedFavorite(name);
                Popup_message_viewer.getInstance().show_popup(
                        "msg_save_favorite");
            }
        } else {
            // replace works on the literal before concatenation, so only the WHITESPACES word of
            // the allowed-characters hint is translated.
            Popup_message_viewer.getInstance().show_popup(
                    "msg_save_favorite_err_char",
                    Language.__("allowed")
                            + " a-z | A-Z | 0-9 | _ -| WHITESPACES"
                                    .replace("WHITESPACES",
                                            Language.__("Whitespaces")));
        }

    }

    /**
     * Rebuilds the button panel for the page starting at start_counting and updates the page
     * label; if listDir returns null, the panel and page label are left as they were.
     */
    private void createButtons(int start_counting) {
        Vector temp = Set_Get_Param.getInstance().listDir("favorites");
        ComponentHelper.oneLabel(label_param, Language.__("Favorites"));
        ComponentHelper.translateTipp(label_param, "Favorites");
        if (temp != null) {
            // The array has a slot for every favorite, but only the slots from start_counting on
            // are filled here.
            buttons = new JButton[temp.size()];

            String page = "";
            if (buttons.length > 0) {
                // 1-5 / 6-10 / 11-15
                int rest = (buttons.length % fav_rows);
                int pages = (buttons.length / fav_rows);
                int current_page = (start_counting + (fav_rows)) / (fav_rows);
                if (rest > 0)
                    pages += 1;
                page = Language.__("Page") + " " + current_page + " / " + pages;
            }
            ComponentHelper.oneLabel(label_page, page);
            ComponentHelper.translateTipp(label_page, "Page");
            // set the TableLayout with one column and fav_rows rows
            TableLayout layout = new TableLayout(new double[][] {
                    { -1.0 }, { row_height } });
            panel_buttons.removeAll();
            panel_buttons.setLayout(layout);

            for (int i = 1; i < fav_rows; i++) {
                layout.insertRow(1, row_height);
            }
            int row = 0;
            // Buttons are created from start_counting to the end of the list, one per row, with
            // row counted from 0 on this page.
            for (int i = start_counting; i < temp.size(); i++) {
                buttons[i] = new JButton((String) temp.get(i));
                buttons[i].putClientProperty("fav_name", temp.get(i));
                buttons[i].addActionListener(actionListener);
                buttons[i].setForeground(Color.white);
                buttons[i].setFont(font);
                // Favorites whose template has more than two sections get the multi icons, which
                // marks them apart from single favorites.
                if (Set_Get_Param.getInstance()
                        .getTemplateSections("", (String) temp.get(i)).size() > 2) {
                    buttons[i].setIcon(icon_background_multi);
                    buttons[i].setPressedIcon(icon_background_push_multi);
                } else {
                    buttons[i].setIcon(icon_background);
                    buttons[i].setPressedIcon(icon_background_push);
                }
                buttons[i].setMargin(new java.awt.Insets(0, 0, 0, 0));
                buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
                buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);
                // add at specific position
                panel_buttons.add(buttons[i], new TableLayoutConstraints(0, row
                        , 0, row, 2, 2));
                row++;

            }
        }
    }

    private void change_param(String txt) {

    }

    /**
     * Without protection the keyboard asks for a name prefilled with the loaded favorite (request
     * FAV_NAME); with protection it first asks in password mode for the administrator password
     * (request SAVE_FAV), and callback routes the reply.
     */
    private void button_save_profileActionPerformed(ActionEvent event) {
        String request = FAV_NAME;
        if (Set_Get_Param.getInstance().getProtectScanmanagerSettings() == 0) {
            JKeyboard
                    .getInstance()
                    .setParams(
                            Language.__(FAV_NAME),
                            ScanManager.getInstance().getLoadedFavorite());
        } else {
            JKeyboard.isPassword = true;
            JKeyboard
                    .getInstance()
                    .setParams(
                            Language.__("access_denied_give_administrator_password"),
                            "");
            request = SAVE_FAV;
        }
        JKeyboard.getInstance().show_popup(instance, request);
    }

    /**
     * Builds the password popup at the pointer position on press, before the matching action
     * handler may call Popup_password.show_popup.
     */
    private void button_saveMousePressed(MouseEvent event) {
        Popup_password.getInstance().create_popup(event.getLocationOnScreen());
    }

    /**
     * Desktop asks for the password through Popup_password, other types through JKeyboard in
     * password mode; both carry EDIT_FAV so the request can be handled after the check.
     */
    private void button_edit_profilesActionPerformed(ActionEvent event) {
        if (Set_Get_Param.getInstance().getProtectScanmanagerSettings() == 0) {
            showPanelEditFavorites();
        } else {
            // ask for password to determine if administrator
            if (ScanManager.software.equals("desktop")) {
                Popup_password.getInstance().show_popup(EDIT_FAV, "");
            } else {
                JKeyboard.isPassword = true;
                JKeyboard
                        .getInstance()
                        .setParams(
                                Language.__("access_denied_give_administrator_password"),
                                "");
                JKeyboard.getInstance().show_popup(instance, EDIT_FAV);
            }
        }
    }

    private void button_edit_profilesMousePressed(MouseEvent event) {
        Popup_password.getInstance().create_popup(event.getLocationOnScreen());
    }

    /**
     * Same protection flow as editing, carrying MULTI_FAV so a valid password opens the multiprint
     * panel.
     */
    private void button_multiprintActionPerformed(ActionEvent event) {
        if (Set_Get_Param.getInstance().getProtectScanmanagerSettings() == 0) {
            showPanelMultiprint();
        } else {
            if (ScanManager.software.equals("desktop")) {
                Popup_password.getInstance().show_popup(MULTI_FAV, "");
            } else {
                JKeyboard.isPassword = true;
                JKeyboard
                        .getInstance()
                        .setParams(
                                Language.__("access_denied_give_administrator_password"),
                                "");
                JKeyboard.getInstance().show_popup(instance, MULTI_FAV);
            }
        }
    }

    private void button_multiprintMousePressed(MouseEvent event) {
        Popup_password.getInstance().create_popup(event.getLocationOnScreen());
    }

    private void button_backActionPerformed(ActionEvent event) {
        popup.setVisible(false);
    }

    /**
     * The dialog hides as soon as it loses focus, in addition to the Close button.
     */
    private void window1WindowDeactivated(WindowEvent event) {
        popup.setVisible(false);
    }

    /**
     * Protected saves hand the typed name to Popup_password with the "save_favorite" request, the
     * same string as SAVE_FAV.
     */
    private void button_saveActionPerformed(ActionEvent event) {
        if (Set_Get_Param.getInstance().getProtectScanmanagerSettings() == 0) {
            saveFavorite(textField_edit.getText());
        } else {
            Popup_password.getInstance().show_popup("save_favorite",
                    textField_edit.getText());
        }
    }

    public void set_cm(ScanManager cm) {

    }

    /**
     * Type 0 is Cursor.DEFAULT_CURSOR; desktop always uses the default cursor, other types use the
     * configured one unless it is the default.
     */
    private void check_cursor() {
        Cursor cur = Set_Get_Param.getInstance().getCursor();
        if (cur.getType() == 0 || ScanManager.software.equals("desktop"))
            popup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        else
            popup.setCursor(cur);
    }

    /**
     * Touches widgets that exist only in the layout chosen by show_popup, so it must run after
     * show_popup has taken the same software branch.
     */
    private void set_text() {
        button_edit_profiles.setText(Language.__("Edit favorites..."));
        if (ScanManager.software.equals("touch")
                || ScanManager.software.equals("tablet")) {
            button_save_profile.setText(Language.__("Save favorite as..."));
            ComponentHelper.translateTipp(button_save_profile,
                    "Save favorite as...");
        } else {
            label_edit.setText(Language.__("Save favorite as..."));
            button_save.setText(Language.__("Save"));
            ComponentHelper.translateTipp(label_edit, "Save favorite as...");
            ComponentHelper.translateTipp(button_save, "Save");
        }
        button_back.setText(Language.__("Close"));
        button_multiprint.setText(Language.__("Multiprint"));
        ComponentHelper.translateTipp(button_back, "Close");
        ComponentHelper.translateTipp(button_multiprint, "Multiprint");
    }

    @Override
    public void callback(String request) {
        Logging.getLogger().debug("JKeyboardButton CALLBACK..." + request);
        if (request.equals(FAV_NAME)) {
            saveFavorite(JKeyboard.getInstance().getText());
        }
        if (request.equals(SAVE_FAV) || request.equals(EDIT_FAV)
                || request.equals(MULTI_FAV)) {
            checkPassword(JKeyboard.getInstance().getText(), request);
        }
    }

    /**
     * Opens the edit panel only when at least one favorite exists; otherwise the dialog stays open
     * and a message is shown.
     */
    public void showPanelEditFavorites() {
        if (Set_Get_Param.getInstance().listDir("favorites").size() > 0) {
            popup.setVisible(false);
            ScanManager.getInstance().show_panel_edit_favorites();
        } else {
            Popup_message_viewer.getInstance().show_popup("no_favorites");
        }
    }

    /**
     * Unlike editing, it opens the multiprint panel without checking whether any favorite exists.
     */
    public void showPanelMultiprint() {
        popup.setVisible(false);
        ScanManager.getInstance().show_panel_edit_multiprint();
    }

    /**
     * Runs the requested action only if value is the administrator password; an
     * ImageInterfaceException from the check is printed and nothing else happens.
     */
    public void checkPassword(String value, String request) {
        System.out.println("called checkPassword");
        try {
            if (Set_Get_Param.getInstance().userValid("administrator", value)) {
                if (request.equals(SAVE_FAV)) {
                    // After a valid password the keyboard is opened again for the favorite name;
                    // close_popup is cleared before the reopen, and the FAV_NAME request sends the
                    // typed name through callback to saveFavorite.
                    JKeyboard.close_popup = false;
                    JKeyboard
                            .getInstance()
                            .setParams(
                                    Language.__(FAV_NAME),
                                    ScanManager.getInstance()
                                            .getLoadedFavorite());
                    JKeyboard.getInstance().show_popup(instance,
                            FAV_NAME);
                } else if (request.equals(EDIT_FAV)) {
                    Popup_favorites.getInstance().showPanelEditFavorites();

                } else if (request.equals(MULTI_FAV)) {
                    Popup_favorites.getInstance().showPanelMultiprint();

                } else if (request.equals(SHOW_SETTINGS)) {
                    ScanManager.getInstance().showSettings();
                }

            } else {
                Popup_message_viewer.getInstance().show_popup(
                        "access_denied_wrong_password");
            }
        } catch (ImageInterfaceException e1) {
            e1.printStackTrace();
        }

    }

}
