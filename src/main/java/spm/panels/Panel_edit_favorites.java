/*
 * Builds a settings screen that lists the saved favorites (names returned by Set_Get_Param for the
 * "favorites" directory) one page at a time. Each row lets the user rename a favorite, bind it to
 * a numbered favorite button, or delete it. The constructor loads the form and picks row sizes and
 * icons for the software variant. init and change_param rebuild the rows through createButtons,
 * which sizes a page from the panel height and the shared scroll_start offset. Touch and tablet
 * rows are buttons that open popups, with the on-screen keyboard answering through callback; other
 * variants use editable text fields that commit on Enter or on focus loss through renameFav and
 * setFavNumber.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.utils.BlackListChar;

import spm.ScanManager;
import spm.components.JDoubleButton;
import spm.components.JListButton;
import spm.popup.Popup_int_value;

/**
 * Used as a lazily created singleton, and implements Callback so the on-screen keyboard can hand
 * the typed name back through callback.
 */
public class Panel_edit_favorites extends RowePanel implements Callback {


    /**
     * Shared instance created by getInstance; the rename listener gives this field, not this, to
     * the keyboard, so keyboard results go to this object.
     */
    private static Panel_edit_favorites instance = null;
    private javax.swing.JPanel mainPanel = new javax.swing.JPanel();
    private FormCreator formCreator;
    private JDoubleButton print_scalefactor;
    private JListButton print_pagesize;
    /**
     * Row component arrays are sized to the whole favorite list and indexed by favorite position,
     * so slots before scroll_start stay null on later pages.
     */
    private JButton[] buttons;
    private JButton[] buttons_delete;
    private JButton[] buttons_edit;
    private javax.swing.JPanel panel_buttons;
    private javax.swing.JButton button_scrollup;
    private javax.swing.JButton button_scrolldown;
    private javax.swing.JLabel label_favorites;
    private javax.swing.JButton button_close;
    private javax.swing.JLabel label_page;
    private javax.swing.JPanel panel_scroller;

    private int counter = 0;
    /**
     * Index of the first favorite on the current page; the scroll listeners move it in steps of
     * one page, which is calc_panel_space() + 1 rows.
     */
    private int scroll_start = 0;

    /**
     * Height of panel_buttons read just before each rebuild; calc_panel_space divides it by
     * row_height to get the number of rows per page.
     */
    int panel_height = 0;

    /**
     * These static sizes are set by the constructor: 37 pixels for desktop and 60 pixels for every
     * other software value.
     */
    static int row_height;
    static int column_width_edit;
    static int column_width_delete;

    private Icon icon_background;
    private Icon icon_background_push;
    private Icon icon_fav_nb;
    private Icon icon_fav_nb_push;
    private Icon icon_delete;
    private Icon icon_delete_push;
    private Icon icon_delete_disabled;
    private Font font;

    private javax.swing.JPanel[] panel_out;
    private javax.swing.JPanel[] panel_in;
    private JLabel[] label;
    private JLabel[] label_background;
    private JTextField[] textField;
    private ImageIcon icon;

    private javax.swing.JPanel[] panel_out_edit;
    private javax.swing.JPanel[] panel_in_edit;
    private JLabel[] label_edit;
    private JLabel[] label_background_edit;
    private JTextField[] textField_edit;
    private ImageIcon icon_edit;

    /**
     * Text field last touched by any key or focus listener, shared by all of them; setFavNumber
     * reads its text directly.
     */
    private JTextField source;
    /**
     * Text of the field before editing, recorded on focus gain or on the first typed key;
     * setFavNumber puts it back when the entered number is rejected.
     */
    private String old_value;

    /**
     * Name of the favorite waiting for delete confirmation; written on the event thread and read
     * by the confirmation thread.
     */
    private String del_fav_name = "";
    /**
     * Set on the first key press in a name field and cleared on Enter or focus loss, so that
     * leaving a name field without typing does not trigger a rename.
     */
    boolean typed = false;
    /**
     * Favorite opened in the on-screen keyboard; callback uses it as the old name when renaming.
     */
    private String current_fav_name = "";
    /**
     * Number of favorite button slots, set in init to 4 when scannerType contains "450" and to 6
     * otherwise; it stays 0 until init runs.
     */
    private static int max_fav_count;

    /**
     * If loading the form throws, the exception is logged and the constructor carries on to the
     * component lookups below.
     */
    public Panel_edit_favorites() {
        try {
            // The form path puts the value of ScanManager.getSoftware() between "spm/" and
            // "panels/", so the form file is chosen by software variant.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/panel_edit_favorites.jfd"));
            formCreator.setTarget(this);
            mainPanel = (javax.swing.JPanel) formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
        }

        // Components are looked up by the names given in the form file, so those names must stay
        // in step with the .jfd file.
        panel_buttons = (javax.swing.JPanel) formCreator.getComponent("panel_buttons");

        button_scrollup = (javax.swing.JButton) formCreator.getComponent("button_scrollup");
        button_scrollup.addActionListener(scrollup_actionListener);
        button_scrolldown = (javax.swing.JButton) formCreator.getComponent("button_scrolldown");
        button_scrolldown.addActionListener(scrolldown_actionListener);
        label_favorites = (javax.swing.JLabel) formCreator.getComponent("label_favorites");
        button_close = (javax.swing.JButton) formCreator.getComponent("button_close");
        label_page = (javax.swing.JLabel) formCreator.getComponent("label_page");
        panel_scroller = (javax.swing.JPanel) formCreator.getComponent("panel_scroller");

        // The two scroll buttons are registered once here, while the row buttons are registered
        // again on every rebuild.
        RegisterParamsNew.getInstance().registerButtons(button_scrollup);
        RegisterParamsNew.getInstance().registerButtons(button_scrolldown);



        // Desktop loads only the delete icons, because its rows are text fields. Every other value
        // also loads the background and number icons that the button rows use.
        if(ScanManager.software.equals("desktop")) {

            row_height = 37;

            column_width_edit = 37;
            column_width_delete = 37;

            icon_delete = new ImageIcon(getClass().getResource("/spm/images/button_backgr_37x37_delete.jpg"));
            icon_delete_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_37x37_delete_push.jpg"));
            icon_delete_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_37x37_delete_disabled.jpg"));

            font = new Font("sansserif", Font.BOLD, 11);

        } else {

            row_height = 60;

            column_width_edit = 60;
            column_width_delete = 60;

            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_480x60.jpg"));
            icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_480x60_push.jpg"));

            icon_fav_nb = new ImageIcon(getClass().getResource("/spm/images/button_backgr_60x60.jpg"));
            icon_fav_nb_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_60x60_push.jpg"));

            icon_delete = new ImageIcon(getClass().getResource("/spm/images/button_backgr_60x60_delete.jpg"));
            icon_delete_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_60x60_delete_push.jpg"));
            icon_delete_disabled = new ImageIcon(getClass().getResource("/spm/images/button_backgr_60x60_delete_disabled.jpg"));

            font = new Font("sansserif", Font.BOLD, 16);
        }

        // Sets the translated texts and the cursor now; init sets the cursor again each time the
        // panel is prepared.
        set_text();
        check_cursor();
    }

    /**
     * Creates the panel on the first call and returns the same object on every later call.
     */
    public static Panel_edit_favorites getInstance() {
    	if (instance == null) {
    		instance = new Panel_edit_favorites();
    	}
    	return instance;
    }

    /**
     * Rename handler for touch and tablet rows. It keeps the favorite name for callback, fills the
     * keyboard with the current name, and passes the caller id "edit_favorite", which callback
     * checks for.
     */
    ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            String name = ((JButton) actionEvent.getSource()).getName();
            String fav_name = (String)((JButton) actionEvent.getSource()).getClientProperty("fav_name");
            current_fav_name = fav_name;
            JKeyboard.getInstance().setParams(Language.__("favorite_name"), fav_name);
            JKeyboard.getInstance().show_popup(instance, "edit_favorite");
            counter = 0;
        }
    };

    /**
     * Reads the list again to get its current size. Example: height 300 with 60-pixel rows gives
     * panel_space 4 and a page of 5. With 12 favorites, scroll_start goes 0 → 5 → 10, then stays
     * at 10 because 10 < 7 is false.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            Vector temp_favorites = Set_Get_Param.getInstance().listDir("favorites");
            int panel_space = calc_panel_space();
            if(scroll_start < temp_favorites.size()-(panel_space+1)) {
                scroll_start = scroll_start + panel_space + 1;
            }
            // Hides the rows before change_param, which hides them again while it rebuilds.
            panel_buttons.setVisible(false);
            change_param();
        }
    };

    /**
     * Steps back one page unless already on the first page; with a page of 5, scroll_start goes 10
     * → 5 → 0.
     */
    ActionListener scrollup_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            int panel_space = calc_panel_space();
            if(scroll_start > 0) {
                scroll_start = scroll_start - panel_space - 1;
            }
            panel_buttons.setVisible(false);
            change_param();
        }
    };

    /**
     * Reads the favorite name from the pressed delete button, then asks for confirmation on a
     * separate thread named "OptionPane". The answer is read right after show_popup returns on
     * that thread, which keeps the event thread free. Only the answer "yes" deletes the template
     * and sends "refresh_fav" to ScanManager.
     */
    ActionListener delete_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            del_fav_name = (String)((JButton) actionEvent.getSource()).getClientProperty("del_fav_name");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Popup_option_pane.getInstance().show_popup("opt_del_favorite", del_fav_name, "", "");
                    if(Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                        Set_Get_Param.getInstance().deleteTemplate(del_fav_name);
                        ScanManager.getInstance().change_param("refresh_fav");
                    }
                }
            }, "OptionPane").start();
        }
    };


    /**
     * Rebuilds the current page from scratch. The panel is hidden while its children are removed
     * and added again, and its height is read after revalidate so the page size is based on the
     * current size.
     */
    public void change_param() {
        panel_buttons.setVisible(false);
        panel_buttons.removeAll();
        panel_buttons.revalidate();
        panel_height = panel_buttons.getHeight();
        createButtons(scroll_start);
        panel_buttons.setVisible(true);
    }

    /**
     * max_fav_count has to be set before createButtons, because the text-field rows use it to find
     * button slots. scroll_start is not reset, so the page that was last shown is built again;
     * createButtons moves back one page if that page no longer exists.
     */
    public void init() {
        if(ScanManager.scannerType.contains("450")) {
            max_fav_count = 4;
        } else {
            max_fav_count = 6;
        }
        check_cursor();
        panel_height = panel_buttons.getHeight();
        createButtons(scroll_start);
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
    }

    /**
     * The parameter hides the field of the same name; both are lowered together when the page is
     * moved back. When listDir returns null, no rows are built and the page controls are hidden.
     */
    private void createButtons(int scroll_start) {
        Vector temp_favorites = Set_Get_Param.getInstance().listDir("favorites");

        // Touch and tablet build button rows. Any other software value builds text-field rows.
        if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")) {
            if (temp_favorites != null) {

                panel_out = new javax.swing.JPanel[temp_favorites.size()];
                panel_in = new javax.swing.JPanel[temp_favorites.size()];
                label = new JLabel[temp_favorites.size()];
                textField = new JTextField[temp_favorites.size()];

                panel_out_edit = new javax.swing.JPanel[temp_favorites.size()];
                panel_in_edit = new javax.swing.JPanel[temp_favorites.size()];
                label_edit = new JLabel[temp_favorites.size()];
                textField_edit = new JTextField[temp_favorites.size()];

                buttons_delete = new JButton[temp_favorites.size()];

                label_background = new JLabel[temp_favorites.size()];
                label_background_edit = new JLabel[temp_favorites.size()];

                // Three columns: button number on the left, name filling the middle, delete on the
                // right. It starts with one row of row_height.
                TableLayout layout = new TableLayout(new double[][]{{column_width_edit, TableLayout.FILL, column_width_delete}, {row_height}});
                panel_buttons.setLayout(layout);
                // i is rows per page minus one, so inserting i rows gives a page of i + 1 rows.
                // Example: height 300 with 60-pixel rows gives i = 4 and 5 rows.
                int i = calc_panel_space();
                // Unlike the layout, the loop below adds a row for every favorite from
                // scroll_start to the end of the list.
                int rest = temp_favorites.size() - scroll_start;

                for (int j = 0; j < i; j++) {
                    layout.insertRow(1, row_height);
                }
                int number = temp_favorites.size();
                if (number > 0) {

                    // Page numbers are worked out from the list size. Example: 12 favorites with 5
                    // rows gives 12 / 5 = 2 pages plus a remainder of 2, so 3 pages. With
                    // scroll_start 10, local_page is (10 + 5) / 5 = 3.
                    int rest_page = number % (i + 1);
                    int pages = number / (i + 1);
                    int local_page = (scroll_start + (i + 1)) / (i + 1);

                    if (rest_page > 0) {
                        pages++;
                    }

                    // Handles a list that has shrunk past the current page, for example after a
                    // delete. With 10 favorites and scroll_start 10, local_page 3 is more than 2
                    // pages, so both offsets go back to 5 and page 2 is shown. Only one page is
                    // stepped back.
                    if (local_page > pages) {
                        local_page--;
                        scroll_start -= (i + 1);
                        this.scroll_start -= (i + 1);
                    }

                    panel_scroller.setVisible(true);
                    label_page.setText(Language.__("Page") + " " + local_page + " / " + pages);
                } else {
                    panel_scroller.setVisible(false);
                    label_page.setText("");
                }
                int row = 0;

                for (int idx = scroll_start; idx < temp_favorites.size(); idx++) {

                    // "Standard" can't be renamed, so its field is read-only. "current_value"
                    // holds the text the field was registered with.
                    textField[idx] = new JTextField();
                    textField[idx].setText((String) temp_favorites.get(idx));
                    textField[idx].putClientProperty("current_value", temp_favorites.get(idx));
                    if (temp_favorites.get(idx).equals("Standard")) {
                        textField[idx].setEditable(false);
                    }
                    refreshRegister(textField[idx]);
                    textField[idx].putClientProperty("fav_name", temp_favorites.get(idx));


                    // "-" means the favorite is not bound to any button. Enter or focus loss on
                    // this field sends its text to setFavNumber.
                    textField_edit[idx] = new JTextField();
                    textField_edit[idx].setText("-");
                    textField_edit[idx].putClientProperty("fav_name", "" + temp_favorites.get(idx));

                    // Finds the first button slot, from 1 to max_fav_count, whose stored favorite
                    // equals this name. It shows that number and keeps it in "fav_button".
                    for (int fav = 1; fav <= max_fav_count; fav++) {
                        if (temp_favorites.get(idx).equals(Set_Get_Param.getInstance().getFavoriteButtons("" + fav))) {
                            textField_edit[idx].setText("" + fav);
                            textField_edit[idx].putClientProperty("fav_button", "" + fav);
                            break;
                        }
                    }

                    textField_edit[idx].putClientProperty("current_value", temp_favorites.get(idx));
                    refreshRegister(textField_edit[idx]);

                    buttons_delete[idx] = new JButton();
                    buttons_delete[idx].putClientProperty("del_fav_name", temp_favorites.get(idx));
                    buttons_delete[idx].addActionListener(delete_actionListener);
                    // The delete button for "Standard" is disabled, so that favorite can't be
                    // deleted.
                    if (temp_favorites.get(idx).equals("Standard")) {
                        buttons_delete[idx].setIcon(icon_delete_disabled);
                        buttons_delete[idx].setEnabled(false);
                    } else {
                        buttons_delete[idx].setIcon(icon_delete);
                    }
                    buttons_delete[idx].setIcon(icon_delete);
                    buttons_delete[idx].setDisabledIcon(icon_delete_disabled);
                    buttons_delete[idx].setPressedIcon(icon_delete_push);
                    RegisterParamsNew.getInstance().registerButtons(buttons_delete[idx]);

                    // Name cell: a black panel whose single cell holds the inner panel and a
                    // background image. The image label is added last, so Swing paints it beneath
                    // the inner panel.
                    panel_out[idx] = new JPanel();
                    panel_out[idx].setBackground(Color.black);
                    panel_out[idx].setLayout(new TableLayout(new double[][]{{TableLayoutConstants.FILL}, {TableLayoutConstants.FILL}}));
                    ((TableLayout) panel_out[idx].getLayout()).setHGap(5);
                    ((TableLayout) panel_out[idx].getLayout()).setVGap(5);

                    panel_in[idx] = new JPanel();
                    panel_in[idx].setOpaque(false);
                    // The inner panel has two rows: an 11-pixel caption above a name field that
                    // fills the rest.
                    panel_in[idx].setBorder(new EmptyBorder(5, 6, 5, 4));
                    panel_in[idx].setLayout(new TableLayout(new double[][]{{TableLayoutConstants.FILL}, {11, TableLayoutConstants.FILL}}));

                    label[idx] = new JLabel();
                    // "Standard" gets an empty gray caption because it can't be renamed. Other
                    // rows are captioned with the translated "Rename".
                    if (temp_favorites.get(idx).equals("Standard")) {
                        label[idx].setForeground(Color.gray);
                        label[idx].setText("");
                    } else {
                        label[idx].setForeground(Color.black);
                        label[idx].setText(Language.__("Rename"));
                    }
                    ComponentHelper.translateTipp(label[idx], "Rename");
                    label[idx].setHorizontalAlignment(SwingConstants.CENTER);
                    label[idx].setFont(new Font("sansserif", Font.PLAIN, 10));
                    panel_in[idx].add(label[idx], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    textField[idx].setHorizontalAlignment(SwingConstants.CENTER);
                    textField[idx].setFont(new Font("sansserif", Font.BOLD, 11));
                    textField[idx].setForeground(Color.black);
                    textField[idx].setBorder(null);
                    textField[idx].setMargin(new Insets(-10, -10, -10, -10));
                    // The key listener commits on Enter, and the focus listener commits when the
                    // user leaves a field they have typed in.
                    textField[idx].addKeyListener(input_keyListener);
                    textField[idx].addFocusListener(input_focus_keyListener);
                    panel_in[idx].add(textField[idx], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    panel_out[idx].add(panel_in[idx], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    label_background[idx] = new JLabel();
                    label_background[idx].setIcon(new ImageIcon(getClass().getResource("/spm/images/background_textfield_376x37.jpg")));

                    panel_out[idx].setOpaque(true);
                    panel_out[idx].add(label_background[idx], "0 0");


                    // Number cell, built the same way as the name cell but with the 37x37
                    // background and a "Fav." caption.
                    panel_out_edit[idx] = new JPanel();
                    panel_out_edit[idx].setBackground(Color.black);
                    panel_out_edit[idx].setLayout(new TableLayout(new double[][]{{TableLayoutConstants.FILL}, {TableLayoutConstants.FILL}}));
                    ((TableLayout) panel_out_edit[idx].getLayout()).setHGap(5);
                    ((TableLayout) panel_out_edit[idx].getLayout()).setVGap(5);

                    panel_in_edit[idx] = new javax.swing.JPanel();
                    panel_in_edit[idx].setOpaque(false);
                    panel_in_edit[idx].setBorder(new EmptyBorder(5, 6, 5, 4));
                    panel_in_edit[idx].setLayout(new TableLayout(new double[][]{{TableLayoutConstants.FILL}, {11, TableLayoutConstants.FILL}}));

                    label_edit[idx] = new JLabel();
                    label_edit[idx].setText(Language.__("Fav") + ".");
                    label_edit[idx].setForeground(Color.black);
                    label_edit[idx].setHorizontalAlignment(SwingConstants.CENTER);
                    label_edit[idx].setFont(new Font("sansserif", Font.PLAIN, 10));
                    ComponentHelper.translateTipp(label_edit[idx], "Fav");
                    panel_in_edit[idx].add(label_edit[idx], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    textField_edit[idx].setHorizontalAlignment(SwingConstants.CENTER);
                    textField_edit[idx].setFont(new Font("sansserif", Font.BOLD, 11));
                    textField_edit[idx].setForeground(Color.black);
                    textField_edit[idx].setBorder(null);
                    textField_edit[idx].setMargin(new Insets(-10, -10, -10, -10));
                    textField_edit[idx].putClientProperty("fav_name", "" + temp_favorites.get(idx));
                    // Enter and focus loss both send the typed number to setFavNumber.
                    textField_edit[idx].addKeyListener(input_fav_keyListener);
                    textField_edit[idx].addFocusListener(focus_keyListener);
                    panel_in_edit[idx].add(textField_edit[idx], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    panel_out_edit[idx].add(panel_in_edit[idx], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    label_background_edit[idx] = new JLabel();
                    label_background_edit[idx].setIcon(new ImageIcon(getClass().getResource("/spm/images/background_textfield_37x37.jpg")));

                    panel_out_edit[idx].setOpaque(true);
                    panel_out_edit[idx].add(label_background_edit[idx], "0 0");

                    // Puts the name in column 1, the number in column 0 and delete in column 2 of
                    // the current row.
                    panel_buttons.add(panel_out[idx], new TableLayoutConstraints(1, row, 1, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
                    panel_buttons.add(panel_out_edit[idx], new TableLayoutConstraints(0, row, 0, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
                    panel_buttons.add(buttons_delete[idx], new TableLayoutConstraints(2, row, 2, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

                    row++;
                }
            } else {
                panel_scroller.setVisible(false);
            }
        }else {
            if (temp_favorites != null) {
                // Touch and tablet rows: a rename button, a button-number button and a delete
                // button for each favorite.
                buttons = new JButton[temp_favorites.size()];
                buttons_delete = new JButton[temp_favorites.size()];
                buttons_edit = new JButton[temp_favorites.size()];

                TableLayout layout = new TableLayout(new double[][]{{column_width_edit, TableLayout.FILL, column_width_delete}, {row_height}});
                panel_buttons.setLayout(layout);
                int i = calc_panel_space();
                int rest = temp_favorites.size() - scroll_start;


                for (int j = 0; j < i; j++) {
                    layout.insertRow(1, row_height);
                }
                int number = temp_favorites.size();
                if (number > 0) {

                    int rest_page = number % (i + 1);
                    int pages = number / (i + 1);
                    int local_page = (scroll_start + (i + 1)) / (i + 1);

                    if (rest_page > 0) {
                        pages++;
                    }

                    if (local_page > pages) {
                        local_page--;
                        scroll_start -= (i + 1);
                        this.scroll_start -= (i + 1);
                    }

                    panel_scroller.setVisible(true);
                    label_page.setText(Language.__("Page") + " " + local_page + " / " + pages);
                } else {
                    panel_scroller.setVisible(false);
                    label_page.setText("");
                }
                int row = 0;

                for (int idx = scroll_start; idx < temp_favorites.size(); idx++) {
                    // text1 is the caption, left empty for "Standard". text2 is the favorite name.
                    String
                            text1 = "",
                                    text2 = (String) temp_favorites.get(idx);
                    if (!temp_favorites.get(idx).equals("Standard")) {
                        text1 = Language.__("Rename");
                    }

                    buttons[idx] = new JButton();

                    // With no caption, only the name is set on the button. Otherwise the caption
                    // and the name are both passed to twoSizes.
                    if (text1.equals("")) {
                        ComponentHelper.value(buttons[idx], text2);
                    } else {
                        ComponentHelper.twoSizes(buttons[idx], text1, text2);
                    }
                    ComponentHelper.translateTipp(buttons[idx], "Rename");
                    buttons[idx].putClientProperty("fav_name", temp_favorites.get(idx));
                    buttons[idx].addActionListener(actionListener);
                    buttons[idx].setForeground(Color.white);

                    buttons[idx].setFont(font);

                    buttons[idx].setMargin(new Insets(0, 0, 0, 0));
                    buttons[idx].setVerticalTextPosition(SwingConstants.CENTER);
                    buttons[idx].setHorizontalTextPosition(SwingConstants.CENTER);

                    // "Standard" is disabled and shows icon_background as its disabled icon; other
                    // favorites use it as their normal icon.
                    if (temp_favorites.get(idx).equals("Standard")) {
                        buttons[idx].setDisabledIcon(icon_background);
                        buttons[idx].setEnabled(false);
                    } else {
                        buttons[idx].setIcon(icon_background);
                    }
                    buttons[idx].setContentAreaFilled(false);
                    buttons[idx].setBorder(null);
                    buttons[idx].setPressedIcon(icon_background_push);

                    RegisterParamsNew.getInstance().registerButtons(buttons[idx]);

                    // Edit
                    buttons_edit[idx] = new JButton();
                    // Shows the "Fav" caption with "-" until the loop below finds a slot that
                    // holds this favorite. Pressing the button opens the number popup.
                    ComponentHelper.twoSizes(buttons_edit[idx], Language.__("Fav"), "-");
                    ComponentHelper.translateTipp(buttons_edit[idx], "Fav");
                    buttons_edit[idx].addActionListener(fav_button_actionListener);
                    buttons_edit[idx].putClientProperty("fav_name", "" + temp_favorites.get(idx));
                    buttons_edit[idx].setHorizontalTextPosition(SwingConstants.CENTER);
                    buttons_edit[idx].setForeground(Color.white);
                    buttons_edit[idx].setFont(font);
                    buttons_edit[idx].setIcon(icon_fav_nb);
                    buttons_edit[idx].setPressedIcon(new ImageIcon(getClass().getResource("/rowe/common_components/gui/images/buttons/button_backgr_60x60_push.jpg")));
                    RegisterParamsNew.getInstance().registerButtons(buttons_edit[idx]);

                    // Checks slots 1 to 6 and stops at the first one whose stored favorite matches
                    // this name.
                    for (int fav = 1; fav <= 6; fav++) {
                        if (temp_favorites.get(idx).equals(Set_Get_Param.getInstance().getFavoriteButtons("" + fav))) {
                            ComponentHelper.twoSizes(buttons_edit[idx], Language.__("Fav"), "" + fav);
                            buttons_edit[idx].putClientProperty("fav_button", "" + fav);
                            break;
                        }
                    }


                    // Delete
                    buttons_delete[idx] = new JButton();
                    // The button keeps its favorite name under "del_fav_name" for the delete
                    // handler. "Standard" gets a disabled button with the disabled icon.
                    buttons_delete[idx].putClientProperty("del_fav_name", temp_favorites.get(idx));
                    buttons_delete[idx].addActionListener(delete_actionListener);
                    if (temp_favorites.get(idx).equals("Standard")) {
                        buttons_delete[idx].setIcon(icon_delete_disabled);
                        buttons_delete[idx].setEnabled(false);
                    } else {
                        buttons_delete[idx].setIcon(icon_delete);
                    }
                    buttons_delete[idx].setDisabledIcon(icon_delete_disabled);
                    buttons_delete[idx].setPressedIcon(icon_delete_push);
                    RegisterParamsNew.getInstance().registerButtons(buttons_delete[idx]);

                    // Same column order as the text-field rows: name in the middle, number on the
                    // left, delete on the right.
                    panel_buttons.add(buttons[idx], new TableLayoutConstraints(1, row, 1, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
                    panel_buttons.add(buttons_edit[idx], new TableLayoutConstraints(0, row, 0, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
                    panel_buttons.add(buttons_delete[idx], new TableLayoutConstraints(2, row, 2, row, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
                    row++;
                }
            } else {
                panel_scroller.setVisible(false);
            }
        }
    }




    /**
     * Opens the integer popup for the "fav_buttons" setting of the pressed favorite on a thread
     * named "PoputpIntValue". The value is read after show_popup returns, and the event thread
     * stays free while the popup is open.
     */
    ActionListener fav_button_actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            String fav_name = (String)((JButton) actionEvent.getSource()).getClientProperty("fav_name");
            String fav_button = (String)((JButton) actionEvent.getSource()).getClientProperty("fav_button");
            new Thread(new java.lang.Runnable() {
                @Override
                public void run() {
                    String fav_name = (String)((JButton) actionEvent.getSource()).getClientProperty("fav_name");
                    String fav_button = (String)((JButton) actionEvent.getSource()).getClientProperty("fav_button");
                    Popup_int_value.getInstance().show_popup(formCreator, "fav_buttons", fav_name);
                    Popup_int_value.getInstance().getValue();
                }
            }, "PoputpIntValue").start();
        }
    };

    /**
     * Key handling for name fields. One set_old flag is shared by all name fields. The first typed
     * key saves the old text, and the first press re-registers the field and turns on typed. The
     * text takes the input color while editing and goes back to black on commit.
     */
    KeyListener input_keyListener = new KeyListener() {
        boolean set_old = false;
        @Override
        public void keyTyped(KeyEvent arg0) {
            if(!set_old) {
                source = (JTextField) arg0.getSource();
                old_value = source.getText();
                set_old = true;
            }
        }
        @Override
        public void keyReleased(KeyEvent arg0) {

        }
        @Override
        public void keyPressed(KeyEvent arg0) {
            source = (JTextField) arg0.getSource();
            if(!typed) {
                refreshRegister(source);
                typed = true;
            }
            source.setForeground(ScanManager.textField_input);
            // Only Enter on the main keyboard or the numpad commits.
            if((arg0.getKeyCode() == KeyEvent.VK_ENTER) && ((arg0.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD) || (arg0.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD))) {
                typed = false;
                source.setForeground(Color.black);
                // renameFav returns the new name when the rename succeeds and the old name
                // otherwise, so a rejected name puts the old text back in the field.
                source.setText(renameFav(source.getText(), "" + source.getClientProperty("fav_name")));
                set_old = false;
                refreshRegister(source);

            }
        }
    };

    /**
     * Key handling for button-number fields. Enter stores the number through setFavNumber,
     * re-registers the field and asks ScanManager to refresh the favorites.
     */
    KeyListener input_fav_keyListener = new KeyListener() {
        boolean set_old = false;
        @Override
        public void keyTyped(KeyEvent arg0) {
            if(!set_old) {
                source = (JTextField) arg0.getSource();
                old_value = source.getText();
                set_old = true;
            }
        }
        @Override
        public void keyReleased(KeyEvent arg0) {

        }
        @Override
        public void keyPressed(KeyEvent arg0) {
            source = (JTextField) arg0.getSource();
            source.setForeground(ScanManager.textField_input);
            if((arg0.getKeyCode() == KeyEvent.VK_ENTER) && ((arg0.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD) || (arg0.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD))) {
                source.setForeground(Color.black);

                source.setText(setFavNumber("" + source.getClientProperty("fav_name"), source.getText()));
                
                set_old = false;
                refreshRegister(source);
                ScanManager.getInstance().change_param("refresh_fav");
            }
        }
    };


    /**
     * Focus gain saves the current name as old_value. Focus loss resets the color and renames only
     * when typed is set, then clears typed.
     */
    FocusListener input_focus_keyListener = new FocusListener() {
        public void focusLost(FocusEvent arg0) {
            source = (JTextField) arg0.getSource();
            source.setForeground(Color.black);
            if(typed) {
                source.setText(renameFav(source.getText(), "" + source.getClientProperty("fav_name")));
                refreshRegister(source);
                typed = false;
            }
        }

        public void focusGained(FocusEvent arg0) {
            source = (JTextField) arg0.getSource();
            old_value = source.getText();
        }
    };


    /**
     * On focus loss the number field is always committed and a "refresh_fav" is sent, even if
     * nothing was typed.
     */
    FocusListener focus_keyListener = new FocusListener() {
        public void focusLost(FocusEvent arg0) {
            source = (JTextField) arg0.getSource();
            source.setForeground(Color.black);
            source.setText(setFavNumber("" + source.getClientProperty("fav_name"), source.getText()));
            ScanManager.getInstance().change_param("refresh_fav");
        }

        public void focusGained(FocusEvent arg0) {
            source = (JTextField) arg0.getSource();
            old_value = source.getText();
        }
    };


    /**
     * Returns oldName when the name is refused, or newName after a rename. check_string returning
     * false shows the bad-character message. A name that favExists reports as taken shows
     * "msg_favorite". Only a successful rename sends "refresh_fav".
     */
    private String renameFav(String newName, String oldName) {
        String retVal = oldName;
        if(BlackListChar.check_string(newName)) {
            if(Set_Get_Param.getInstance().favExists(newName)) {
                Popup_message_viewer.getInstance().show_popup("msg_favorite");
            } else {

                Set_Get_Param.getInstance().renameTemplate(oldName, newName);
                retVal = newName;
                ScanManager.getInstance().change_param("refresh_fav");
            }
        } else {
            Popup_message_viewer.getInstance().show_popup("msg_save_favorite_err_char");
        }
        return retVal;
    }

    /**
     * Callers pass the favorite name first and the field text second. Empty or "-" unbinds the
     * favorite by storing "0" and returns "-". Otherwise the text of source is parsed: a value
     * from 1 to max_fav_count is stored and returned, anything else returns old_value. Example:
     * with max_fav_count 4, "5" or "abc" puts old_value back.
     */
    private String setFavNumber(String newName, String oldName) {
        String retVal = "-";
        if(oldName.equals("") || oldName.equals("-")) {
            Set_Get_Param.getInstance().setFavoriteButtons(newName, "0");

        } else {
            try {
                int buttons = Integer.valueOf(source.getText()).intValue();
                if (buttons <= max_fav_count && buttons > 0) {
                    Set_Get_Param.getInstance().setFavoriteButtons(newName, oldName);
                    retVal = oldName;
                } else {
                    retVal = old_value;
                }
            } catch (NumberFormatException e) {
                retVal = old_value;
            }
        }
        return retVal;
    }


    /**
     * Returns the number of whole rows that fit, minus one. Example: height 222 with 37-pixel rows
     * fits 6 rows, so it returns 5.
     */
    private int calc_panel_space() {
        int panel_space = 0;
        panel_space = panel_height/row_height;
        return panel_space-1;
    }

    private void loadTemplate(String fav_name) {
        Set_Get_Param.getInstance().loadTemplate("", fav_name);
    }

    public void set_cm(ScanManager cm) {
    }

    /**
     * No code in this class calls it. setTarget(this) in the constructor makes this object the
     * target the form runtime uses for handler methods such as this one. It hides the panel and
     * goes back to the settings screen.
     */
    private void button_closeActionPerformed(ActionEvent evt) {
	      setVisible(false);
        ScanManager.getInstance().show_settings();
}

    private void check_cursor() {
        mainPanel.setCursor(Set_Get_Param.getInstance().getCursor());
    }

    private void set_text() {
        label_favorites.setText(Language.__("Edit favorites"));
        button_close.setText(Language.__("Back"));
        ComponentHelper.translateTipp(label_favorites, "Edit favorites");
        ComponentHelper.translateTipp(button_close, "Back");
    }

    /**
     * Stores the shown text as "current_value", then removes and registers the field again so it
     * is registered only once.
     */
    private void refreshRegister(JTextField textField) {
        textField.putClientProperty("current_value", textField.getText());
        RegisterParamsNew.getInstance().removeRegisteredTextFields(textField);
        RegisterParamsNew.getInstance().registerTextFields(textField);
    }

    /**
     * Only keyboard results for "edit_favorite" are handled. The returned name is not used; a
     * successful rename sends "refresh_fav" from inside renameFav.
     */
    @Override
    public void callback(String caller) {
        if(caller.equals("edit_favorite")) {
            String text = JKeyboard.getInstance().getText();

            renameFav(text, current_fav_name);
        }
    }
}
