/*
 * Shows a print colour-mode selector. Three fixed buttons switch between the line, foto and mixed
 * templates of the bw_printmaster directory, and a more button opens a paged popup listing every
 * other template there. Choosing any template loads it through Set_Get_Param, stores its name in
 * print/colormode_template and refreshes registered components with updateAll. setButtons then
 * gives the chosen template's button its active icon. Buttons are disabled through
 * RegisterParamsNew while a load runs, and notifications for print/g2b_converter resync the icons
 * via paramChanged.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_colormode_sw extends JPanel implements Notify {

    private JPanel mainPanel = new JPanel();
    private com.jformdesigner.runtime.FormCreator formCreator;
    /**
     * Rebuilt by every show_popup call; the entry and scroll listeners below hide or reshow
     * whichever dialog was created last.
     */
    private JDialog popup;
    private JPanel panel_buttons;
    private JButton button_scrollup;
    private JButton button_scrolldown;
    private JButton button_more;
    private JButton button_line_default;
    private JButton button_line_foto;
    private JButton button_foto_default;
    private JButton button_back;
    /**
     * Sized to the whole favorites list by createButtons, but only the slots of the page being
     * shown are filled; the others stay null.
     */
    private JButton[] buttons;
    private JLabel label_param;
    private JLabel label_page;
    private Icon icon_line, icon_foto, icon_more, icon_line_foto;
    private Icon icon_line_active, icon_line_foto_active,
            icon_foto_active, icon_more_active, icon_background, icon_background_push;
    /**
     * Static, so every instance shares these and the branch taken by the most recent constructor
     * wins; row_height is the pixel height of one popup row, rows the number of entries per popup
     * page (5 in each branch).
     */
    private static int row_height;
    private static Font font;
    /**
     * Screen point of the last press on the more button, used to place the popup; null until the
     * first press.
     */
    private Point p;
    /**
     * Index of the first favorite shown in the popup, a multiple of rows; it is not reset, so
     * reopening the popup returns to the same page.
     */
    private int scroll_start = 0;
    private static int rows;

    public Panel_print_colormode_sw() {
        // If loading the form throws, the error is logged and mainPanel stays the empty panel
        // created by its field initializer.
        try {
            //-------- create FormCreator -----
            formCreator = new com.jformdesigner.runtime.FormCreator(
                    FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_colormode_sw.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();

            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
        // Looked up by the component names given in the form file; setButtons and set_text work on
        // these four buttons.
        button_more = (JButton) formCreator.getComponent("button_more");
        button_line_default = (JButton) formCreator.getComponent("button_line_default");
        button_foto_default = (JButton) formCreator.getComponent("button_foto_default");
        button_line_foto = (JButton) formCreator.getComponent("button_line_foto");
        button_line_default.setForeground(Color.black);
        button_foto_default.setForeground(Color.black);
        button_line_foto.setForeground(Color.black);

        // Each software variant picks its own image set, row height and font; any value other than
        // touch or tablet falls through to the desktop images.
        if (ScanManager.software.equals("touch")) {
            icon_line_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_active.jpg"));
            icon_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto.jpg"));
            icon_line_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto.jpg"));
            icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62.jpg"));
            icon_line = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line.jpg"));
            icon_line_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto_active.jpg"));
            icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62_active.jpg"));
            icon_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto_active.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
            icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
            row_height = 75;
            font = new Font("sansserif", Font.BOLD, 14);
            rows = 5;
        } else if (ScanManager.software.equals("tablet")) {
            icon_line_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_active_tablet.jpg"));
            icon_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto_tablet.jpg"));
            icon_line_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto_tablet.jpg"));
            icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70.jpg"));
            icon_line = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_tablet.jpg"));
            icon_line_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto_active_tablet.jpg"));
            icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70_active.jpg"));
            icon_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto_active_tablet.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
            icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
            row_height = 75;
            font = new Font("sansserif", Font.BOLD, 14);
            rows = 5;
        } else {
            icon_line_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_active_desktop.jpg"));
            icon_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto_desktop.jpg"));
            icon_line_foto = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto_desktop.jpg"));
            icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45.jpg"));
            icon_line = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_desktop.jpg"));
            icon_line_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_line_foto_active_desktop.jpg"));
            icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45_active.jpg"));
            icon_foto_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_foto_active_desktop.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
            icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
            row_height = 25;
            font = new Font("sansserif", Font.PLAIN, 11);
            rows = 5;
        }

        // Subscribes to print/g2b_converter so paramChanged runs on its changes; the four buttons
        // go to registerButtons, the same registry whose setButtons(false) and setButtons(true)
        // calls bracket each template load below.
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "g2b_converter");
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        RegisterParamsNew.getInstance().registerButtons(button_more);
        RegisterParamsNew.getInstance().registerButtons(button_line_foto);
        RegisterParamsNew.getInstance().registerButtons(button_line_default);
        RegisterParamsNew.getInstance().registerButtons(button_foto_default);

        set_text();

    }

    @Override
    public void paramChanged(String param_group, String param, String param_value) {
        check_colormode();
    }

    /**
     * Each fixed-button handler starts the background load and updates the icons right away, so
     * the icons can switch before the load has finished.
     */
    private void button_line_defaultActionPerformed(ActionEvent e) {
        loadColormodeTemplate("line");
        setButtons("line");
    }

    private void button_foto_defaultActionPerformed(ActionEvent e) {
        loadColormodeTemplate("foto");
        setButtons("foto");
    }

    private void button_line_fotoActionPerformed(ActionEvent e) {
        loadColormodeTemplate("mixed");
        setButtons("mixed");
    }

    /**
     * Buttons are disabled on the calling thread before the worker starts, so they are already off
     * when the click handler returns; the worker then loads the named template from
     * bw_printmaster, records its name, refreshes registered components and only after that
     * re-enables the buttons.
     */
    private void loadColormodeTemplate(final String colormode_template) {

        Thread th_templ = new Thread() {

            @Override
            public void run() {
                RegisterParamsNew.getInstance().setButtons(false);
                Set_Get_Param.getInstance().loadTemplate("bw_printmaster", colormode_template);
                Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", colormode_template);
                RegisterParamsNew.getInstance().updateAll();
                RegisterParamsNew.getInstance().setButtons(true);
            }
        };
        RegisterParamsNew.getInstance().setButtons(false);
        th_templ.start();


    }

    private void button_moreActionPerformed(ActionEvent e) {
        show_popup();
    }

    /**
     * The press arrives before the button's action event, so p is already set when
     * button_moreActionPerformed opens the popup.
     */
    private void button_moreMousePressed(MouseEvent e) {
        p = e.getLocationOnScreen();
    }

    /**
     * Fills the popup with the page of favorites that starts at list index x, one full-width
     * button per row, and writes the mode label and the page indicator.
     */
    private void createButtons(final int x) {

        Vector vector = getFavorites("bw_printmaster");
        buttons = new JButton[vector.size()];

        final TableLayout panel_text_layout = new TableLayout();
        ComponentHelper.oneLabel(label_param, Language.__("Mode"));
        ComponentHelper.translateTipp(label_param, "Mode");
        int page_in_rows = buttons.length;
        String page_in_text = "";
        if (page_in_rows > 0) {
            // Page math, e.g. 12 favorites, 5 rows, x = 5: 12 % 5 = 2 left over, 12 / 5 = 2 full
            // pages, raised to 3 because of the remainder; current page (5 + 5) / 5 = 2, giving
            // Page 2 / 3. With no favorites the page text stays empty.
            int all_pages = buttons.length % rows;
            int all_pages_out = buttons.length / rows;
            int current_page = (x + rows) / rows;
            if (all_pages != 0) all_pages_out++;
            page_in_text = Language.__("Page") + " " + current_page + " / " + all_pages_out;
        }
        ComponentHelper.oneLabel(label_page, page_in_text);
        ComponentHelper.translateTipp(label_page, "Page");

        // Starts with one column and one row of row_height, then inserts rows - 1 more, so the
        // panel always has rows rows even when the last page holds fewer buttons.
        double vert[][] = {{TableLayout.FILL}, {row_height}};
        TableLayout layout = new TableLayout(vert);

        panel_buttons.removeAll();
        panel_buttons.setLayout(layout);

        for (int i = 1; i < rows; i++) {    // one row per visible entry
            layout.insertRow(1, row_height);
        }

        // bb is the row within the page while i indexes the whole favorites list; the loop stops
        // at the list end or after rows entries.
        int bb = 0;
        for (int i = x; i < vector.size() && i < x + rows; i++) {
            buttons[i] = new JButton((String) vector.get(i));
            // A template named None gets a prefixed key before translation; the client property
            // set below still keeps the untranslated name.
            if (buttons[i].getText().equals("None")) buttons[i].setText("g2b_converter_None");
            ComponentHelper.translateTipp(buttons[i], buttons[i].getText());
            buttons[i].setText(Language.__(buttons[i].getText()));
            // The template name travels with the button because the visible text has been replaced
            // by its translation.
            buttons[i].putClientProperty("name", vector.get(i));
            buttons[i].addActionListener(actionListener);
            buttons[i].setForeground(Color.white);
            buttons[i].setFont(font);
            buttons[i].setIcon(icon_background);
            buttons[i].setPressedIcon(icon_background_push);
            buttons[i].setMargin(new Insets(0, 0, 0, 0));
            buttons[i].setVerticalTextPosition(AbstractButton.CENTER);
            buttons[i].setHorizontalTextPosition(AbstractButton.CENTER);
            panel_buttons.add(buttons[i], new TableLayoutConstraints(0, bb, 0, bb, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            bb++;
        }
        panel_buttons.revalidate();
        panel_buttons.repaint();

    }

    /**
     * Handles a click on a popup entry: it reads the template name from the client property,
     * disables the buttons and hides the popup. The worker thread only posts the work back with
     * invokeLater, so the load itself runs on the event thread. If the entry is already the
     * current template nothing is loaded and the buttons are just re-enabled; otherwise
     * setButtons("more") marks the more button active before the template is loaded, stored and
     * all registered components refreshed.
     */
    ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            final String param_value = (String) ((JButton) ae.getSource()).getClientProperty("name");
            Thread th_templ = new Thread() {

                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            if (!param_value.equals(Set_Get_Param.getInstance().getparamvalue("print", "colormode_template"))) {
                                setButtons("more");
                                Set_Get_Param.getInstance().loadTemplate("bw_printmaster", param_value);
                                Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", param_value);
                                RegisterParamsNew.getInstance().updateAll();
                                RegisterParamsNew.getInstance().setButtons(true);
                            } else {
                                RegisterParamsNew.getInstance().setButtons(true);
                            }
                        }
                    });// InvokeLater
                }
            }; // Thread
            RegisterParamsNew.getInstance().setButtons(false);
            th_templ.start();
            popup.setVisible(false);

        }
    };
    /**
     * Advances one page only while more than rows entries lie at or after the current start, e.g.
     * 12 favorites, 5 rows: 0 goes to 5, 5 goes to 10, then 10 stays because 10 is not below 7;
     * the page is rebuilt and the popup shown again.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            Vector vector = getFavorites("bw_printmaster");
            if (scroll_start < vector.size() - rows) {
                scroll_start = scroll_start + rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };
    /**
     * Steps back one page and never goes below 0, since scroll_start only ever moves in steps of
     * rows from 0.
     */
    ActionListener scrollup_actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (scroll_start > 0) {
                scroll_start = scroll_start - rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };

    /**
     * Lists the template directory and drops the three templates that have their own buttons, so
     * the popup offers only the rest.
     */
    private Vector getFavorites(String dir) {
        Vector vec = Set_Get_Param.getInstance().listDir(dir);
        vec.remove("foto");
        vec.remove("line");
        vec.remove("mixed");
        return vec;
    }

    /**
     * Creates a new dialog from popup_list.jfd on every call and places it at the last press point
     * when there is one. The form's target is this panel, so event handlers named in the form are
     * looked up on this class, such as button_backActionPerformed and window1WindowDeactivated.
     */
    private void show_popup() {
        try {
            //-------- create FormCreator -----
            FormModel form = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");
            FormCreator popupCreator = new com.jformdesigner.runtime.FormCreator(form);
            popupCreator.setTarget(this);

            popup = (JDialog) popupCreator.create();

            if (p != null)
                popup.setLocation(p);

            popup.setVisible(true);

            // panel_buttons and both labels must be fetched before createButtons, which writes
            // into them.
            panel_buttons = (JPanel) popupCreator.getComponent("panel_buttons");

            button_scrollup = (JButton) popupCreator.getComponent("button_scrollup");
            button_scrollup.addActionListener(scrollup_actionListener);
            button_scrolldown = (JButton) popupCreator.getComponent("button_scrolldown");
            button_scrolldown.addActionListener(scrolldown_actionListener);

            label_param = (JLabel) popupCreator.getComponent("label_param");
            label_page = (JLabel) popupCreator.getComponent("label_page");

            createButtons(scroll_start);

            button_back = (JButton) popupCreator.getComponent("button_back");
            button_back.setText(Language.__("Close"));
            ComponentHelper.translateTipp(button_back, "Close");
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the popup as soon as it loses focus, e.g. when the user clicks elsewhere.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        popup.setVisible(false);
    }

    private void button_backActionPerformed(ActionEvent e) {
        popup.setVisible(false);
    }

    public void set_cm(ScanManager scanManager) {
    }

    /**
     * Acts only when grayscale is on or no colour license exists: an empty template name is then
     * replaced by mixed, any other name is written back unchanged, and the icons follow. Otherwise
     * nothing changes.
     */
    private void check_colormode() {
        final String gs = (String) Set_Get_Param.getInstance().getparamvalue("print", "grayscale");
        String colormode_template = (String) Set_Get_Param.getInstance().getparamvalue("print", "colormode_template");
        if (gs.equals("true") || !Set_Get_Param.getInstance().hasColorLicense()) {
            if (colormode_template.equals("")) {
                Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
                colormode_template = "mixed";
            } else Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", colormode_template);
            setButtons(colormode_template);
        }
    }

    /**
     * Marks the line, foto or mixed button as active. Any other name, including the "more" passed
     * by the popup handler, activates the more button and labels it with the template name
     * currently stored in print/colormode_template, shortened by checkString.
     */
    private void setButtons(String colormode_template) {
        if (colormode_template.equals("line")) {
            button_line_default.setIcon(this.icon_line_active);
            button_foto_default.setIcon(this.icon_foto);
            button_line_foto.setIcon(this.icon_line_foto);
            button_more.setIcon(this.icon_more);
            button_more.setText(Language.__("more..."));
        } else if (colormode_template.equals("foto")) {
            button_line_default.setIcon(this.icon_line);
            button_foto_default.setIcon(this.icon_foto_active);
            button_line_foto.setIcon(this.icon_line_foto);
            button_more.setIcon(this.icon_more);
            button_more.setText(Language.__("more..."));
        } else if (colormode_template.equals("mixed")) {
            button_line_default.setIcon(this.icon_line);
            button_foto_default.setIcon(this.icon_foto);
            button_line_foto.setIcon(this.icon_line_foto_active);
            button_more.setIcon(this.icon_more);
            button_more.setText(Language.__("more..."));
        } else {
            button_line_default.setIcon(this.icon_line);
            button_foto_default.setIcon(this.icon_foto);
            button_line_foto.setIcon(this.icon_line_foto);
            button_more.setIcon(this.icon_more_active);
            ComponentHelper.twoSizes(button_more, Language.__("Mode"), checkString(Set_Get_Param.getInstance().getparamvalue("print", "colormode_template")));
            ComponentHelper.translateTipp(button_more, (String) Set_Get_Param.getInstance().getparamvalue("print", "colormode_template"));
        }
    }

    /**
     * Initial labels and tooltips; setButtons later replaces the more button's text when a popup
     * template is chosen.
     */
    private void set_text(){
        button_more.setText(Language.__("more..."));
        ComponentHelper.twoSizes(button_line_default, "", Language.__("Line"));
        ComponentHelper.twoSizes(button_foto_default, "", Language.__("Photo"));
        ComponentHelper.twoSizes(button_line_foto, "", Language.__("mixed"));
        ComponentHelper.translateTipp(button_line_default, "Line");
        ComponentHelper.translateTipp(button_foto_default, "Photo");
        ComponentHelper.translateTipp(button_line_foto, "mixed");
        ComponentHelper.translateTipp(button_more, "more...");
    }

    /**
     * Translates s; if the result is longer than ScanManager.str_max_length2, the full text
     * becomes the more button's tooltip and the label is cut to that many characters plus "...",
     * e.g. with a limit of 10, "Architecture drawings" becomes "Architectu...". A null translation
     * is returned unchanged.
     */
    private String checkString(String s){
        String return_s  = Language.__(s);
        if (return_s!= null && return_s.length() > ScanManager.str_max_length2){
            button_more.setToolTipText(Language.__(return_s));
            CharSequence bb = return_s.subSequence(0, ScanManager.str_max_length2);
            return_s = "" + bb + "...";
        }
        
        return return_s;
    }
}
