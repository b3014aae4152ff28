/*
 * Swing panel, created once through getInstance, where the user tunes the print parameters contr,
 * gamma, sharpen, auto_lut_intensity, blur and auto_lut_intensity_black, the scan parameter
 * y_scale_corr and the print file_dpi, all held in Set_Get_Param. Its layout comes from a
 * JFormDesigner form chosen by ScanManager's software mode: desktop mode shows values in
 * J_TextField fields, the other modes on JIntegerButton widgets, and many methods repeat that
 * split. Values change in three ways. Dragging a slider knob previews the value through
 * motion_slider, and action_slider stores it. Holding a plus or minus button makes valueThread
 * repeat new_value until set_new_value stores the shown text, and the third way is picking a dpi
 * from a paged popup list. init must run once the panel is laid out, because knob positions are
 * computed from the width of panel_contr_slider.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JIntegerButton;
import spm.components.J_TextField;
import spm.popup.PopupTextEntry;
import spm.popup.Popup_int_value;

/**
 * Implements Notify so RegisterParamsNew can call paramChanged; the constructor registers it for
 * print/contr, and showInterButton calls paramChanged directly with group "button".
 */
public class Panel_expertmode extends JPanel implements Notify {

    /**
     * Single instance created lazily by getInstance; showInterButton also hands it to
     * PopupTextEntry as the notify target.
     */
    private static Panel_expertmode instance = null;

    /**
     * Form builder for the main layout, kept after construction because showInterButton and
     * button_contr2ActionPerformed pass it to Popup_int_value.
     */
    private FormCreator formCreator;
    /**
     * Dialog holding the paged dpi list; built by initPopup, so it is null until init has run
     * once.
     */
    private JDialog popup;
    private JPanel panel_buttons;
    private JButton button_scrollup;
    private JButton button_scrolldown;
    /**
     * Sized to the whole dpi list on every createButtons call, but only the entries of the current
     * page are filled; the other slots stay null.
     */
    private JButton[] buttons;
    private JLabel label_param;
    private JLabel label_page;
    /**
     * Index into getList of the first dpi entry shown; it moves in steps of rows, so with 14
     * entries and 5 rows it takes the values 0, 5 and 10.
     */
    private int scroll_start = 0;
    /**
     * Height of each dpi list row: 25 on desktop and 75 otherwise, set by the constructor.
     */
    private static int row_height;
    private static Font font;
    /**
     * Entries per dpi popup page, 5 in both modes.
     */
    private static int rows;
    private Icon icon_background;
    private Icon icon_background_push;
    /**
     * Screen point of the last press on button_file_dpi; show_popup moves the dialog there,
     * adjusted to stay on screen, and leaves the dialog's location alone while this is null.
     */
    private Point p;
    private JButton button_file_dpi;
    private JPanel mainPanel = new JPanel();
    private JLabel label_title_contrast;
    private JLabel label_title_gamma;
    private JLabel label_title_sharpen;
    private JLabel label_title_bg_comp;
    private JLabel label_title_blur;
    private JLabel label_title_auto_lut_intensity_black;
    private JLabel label_title_interpolation;
    private JLabel label_expertmode;
    private JButton button_close;
    private JButton button_contr2;
    private JButton button_settings;
    private JButton button_color_settings;
    private JLabel label_title_y_scale_corr;
    private JPanel panel_y_scale_corr_show;
    private JButton y_scale_corr_higher;
    private JButton y_scale_corr_lower;
    private JIntegerButton scan_y_scale_corr2;
    private JButton slider_y_scale_corr = new JButton();
    private JPanel panel_y_scale_corr_slider;
    private JPanel panel_y_scale_corr;
    private JLabel label_y_scale_corr = new JLabel();
    private J_TextField scan_y_scale_corr3;
    private JPanel panel_textField_y_scale_corr;
    /**
     * Number of slider steps for y_scale_corr. Stored values run from 9800 to 9800 +
     * Y_SCALE_FACTOR, that is 0.9800 to 1.0200 once divided by 10000.
     */
    private final int Y_SCALE_FACTOR = 400;
    private Icon icon_active;
    private Icon icon;
    /**
     * Knob image for enabled sliders; the track image is a local variable of the constructor with
     * the same name.
     */
    private Icon icon_slider;
    private Icon icon_slider_disabled;
    /**
     * Knob size in pixels, 16 on desktop and 30 otherwise; calc_slider_position uses it as both
     * width and height and as the margin at the right end of each track.
     */
    private static int slider_button_width;
    private JPanel panel_content;
    private JPanel panel_settings;
    private JButton contr_higher;
    private JButton contr_lower;
    private JButton slider_contr;
    private JPanel panel_contr_slider;
    private JPanel panel_contr;
    private JLabel label_contr = new JLabel();
    private JButton gamma_higher;
    private JButton gamma_lower;
    private JIntegerButton print_gamma2;
    private JButton slider_gamma = new JButton();
    private JPanel panel_gamma_slider;
    private JPanel panel_gamma;
    private JLabel label_gamma = new JLabel();
    private JButton sharpen_higher;
    private JButton sharpen_lower;
    private JIntegerButton print_sharpen2;
    private JButton slider_sharpen = new JButton();
    private JPanel panel_sharpen_slider;
    private JPanel panel_sharpen;
    private JLabel label_sharpen = new JLabel();
    private JButton auto_lut_intensity_higher;
    private JButton auto_lut_intensity_lower;
    private JIntegerButton print_auto_lut_intensity2;
    private JButton slider_auto_lut_intensity = new JButton();
    private JPanel panel_auto_lut_intensity_slider;
    private JPanel panel_auto_lut_intensity;
    private JLabel label_auto_lut_intensity = new JLabel();
    private JButton blur_higher;
    private JButton blur_lower;
    private JIntegerButton print_blur2;
    private JButton slider_blur = new JButton();
    private JPanel panel_blur_slider;
    private JPanel panel_blur;
    private JLabel label_blur = new JLabel();
    private JButton auto_lut_intensity_black_higher;
    private JButton auto_lut_intensity_black_lower;
    private JIntegerButton print_auto_lut_intensity_black2;
    private JButton slider_auto_lut_intensity_black = new JButton();
    private JPanel panel_auto_lut_intensity_black_slider;
    private JPanel panel_auto_lut_intensity_black;
    private JLabel label_auto_lut_intensity_black = new JLabel();
    private JPanel panel_file_dpi;
    /**
     * True while a plus or minus button is held. mousePressed sets it and starts valueThread;
     * set_new_value clears it, which ends the thread's loop.
     */
    private boolean running = false;
    /**
     * Step direction, "plus" or "minus", read by valueThread on every repeat.
     */
    private String function = "plus";
    /**
     * Parameter name of the last pressed plus/minus button, such as "contr". The ActionPerformed
     * handlers, valueThread and set_new_value all act on it, not on the button that fired.
     */
    private String param = null;
    private J_TextField print_contr2;
    private JPanel panel_textField_contr;
    private J_TextField print_gamma3;
    private JPanel panel_textField_gamma;
    private J_TextField print_sharpen3;
    private JPanel panel_textField_sharpen;
    private J_TextField print_auto_lut_intensity3;
    private JPanel panel_textField_auto_lut_intensity;
    private J_TextField print_blur3;
    private JPanel panel_textField_blur;
    private J_TextField print_auto_lut_intensity_black3;
    private JPanel panel_textField_auto_lut_intensity_black;
    /**
     * Knob offset computed by the last slider drag or release; both slider listeners write it.
     */
    private int x_pos;
    private int y_pos;
    /**
     * Handle from Set_Get_Param.getNew. Only calc_slider_position reads it, for contr, while the
     * rest of the class goes through Set_Get_Param.getInstance.
     */
    Set_Get_Param sgp = Set_Get_Param.getNew();

    /**
     * Creates new form panel_expertmode
     */
    public Panel_expertmode() {
        // Create view from form panel_expertmode.jfd
        try {
            // The form path is built from the software mode and ScanManager.xtra, and setTarget
            // makes this object the target for the form's event handlers. A load failure is only
            // logged, and construction goes on.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_expertmode.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        // The class loader finds the slider track and text field backgrounds, while the knob
        // images are loaded through getClass().getResource with absolute paths.
        ClassLoader classLoader = getClass().getClassLoader();
        URL icon_url_slider = null;


        // Desktop mode shows parameter values in J_TextField fields, each laid over an image label
        // placed in cell "0 0" of its panel_textField_* panel.
        if (ScanManager.software.equals("desktop")) {
            icon_url_slider = classLoader.getResource("spm/images/background_slider_desktop.jpg");
            URL icon_url_textfield = classLoader.getResource("spm/images/background_textfield_34x34.jpg");

            icon_slider = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_desktop.jpg"));
            icon_slider_disabled = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_disabled_desktop.jpg"));
            slider_button_width = 16;

            // The form names end in 2 while the desktop fields end in 3, because the fields ending
            // in 2 hold the JIntegerButton widgets of the other modes; contrast is the exception
            // and uses print_contr2 here.
            print_contr2 = (J_TextField) formCreator.getComponent("print_contr2");
            print_gamma3 = (J_TextField) formCreator.getComponent("print_gamma2");
            print_sharpen3 = (J_TextField) formCreator.getComponent("print_sharpen2");
            print_auto_lut_intensity3 = (J_TextField) formCreator.getComponent("print_auto_lut_intensity2");
            print_blur3 = (J_TextField) formCreator.getComponent("print_blur2");
            print_auto_lut_intensity_black3 = (J_TextField) formCreator.getComponent("print_auto_lut_intensity_black2");

            panel_textField_contr = (JPanel) formCreator.getComponent("panel_textField_contr");
            panel_textField_gamma = (JPanel) formCreator.getComponent("panel_textField_gamma");
            panel_textField_sharpen = (JPanel) formCreator.getComponent("panel_textField_sharpen");
            panel_textField_auto_lut_intensity = (JPanel) formCreator.getComponent("panel_textField_auto_lut_intensity");
            panel_textField_blur = (JPanel) formCreator.getComponent("panel_textField_blur");
            panel_textField_auto_lut_intensity_black = (JPanel) formCreator.getComponent("panel_textField_auto_lut_intensity_black");

            // One background icon is shared by all seven labels, the seventh going behind the
            // y_scale_corr field.
            Icon background_contr = new ImageIcon(icon_url_textfield);
            JLabel lebel_1 = new JLabel(background_contr);
            JLabel lebel_2 = new JLabel(background_contr);
            JLabel lebel_3 = new JLabel(background_contr);
            JLabel lebel_4 = new JLabel(background_contr);
            JLabel lebel_5 = new JLabel(background_contr);
            JLabel lebel_6 = new JLabel(background_contr);
            JLabel lebel_7 = new JLabel(background_contr);

            panel_textField_contr.setOpaque(true);
            panel_textField_contr.add(lebel_1, "0 0");
            panel_textField_gamma.setOpaque(true);
            panel_textField_gamma.add(lebel_2, "0 0");
            panel_textField_sharpen.setOpaque(true);
            panel_textField_sharpen.add(lebel_3, "0 0");
            panel_textField_auto_lut_intensity.setOpaque(true);
            panel_textField_auto_lut_intensity.add(lebel_4, "0 0");
            panel_textField_blur.setOpaque(true);
            panel_textField_blur.add(lebel_5, "0 0");
            panel_textField_auto_lut_intensity_black.setOpaque(true);
            panel_textField_auto_lut_intensity_black.add(lebel_6, "0 0");


            // Desktop dpi list buttons use 160x25 backgrounds, 25 px rows and an 11 pt plain font.
            icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
            row_height = 25;
            font = new Font("sansserif", Font.PLAIN, 11);
            rows = 5;
            // icon and icon_active mark the inactive and the active tab of the image settings /
            // color settings switch.
            this.icon = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_200x37.jpg"));
            icon_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_200x37_active.jpg"));

            // Y Scale Correction
            scan_y_scale_corr3 = (J_TextField) formCreator.getComponent("scan_y_scale_corr2");
            // The y_scale_corr text field above is looked up under the form name
            // scan_y_scale_corr2 and kept as scan_y_scale_corr3.
            panel_textField_y_scale_corr = formCreator.getPanel("panel_textField_y_scale_corr");
            panel_textField_y_scale_corr.setOpaque(true);
            panel_textField_y_scale_corr.add(lebel_7, "0 0");

        } else {
            // Touch and tablet modes: a tablet gets its own track image and any other non-desktop
            // mode the default one, and values are shown on JIntegerButton widgets.
            String icon_slider = "spm/images/background_slider.jpg";
            if (ScanManager.software.equals("tablet"))
                icon_slider = "spm/images/background_slider_tablet.jpg";
            icon_url_slider = classLoader.getResource(icon_slider);
            this.icon_slider = new ImageIcon(this.getClass().getResource("/spm/images/button_slider.jpg"));
            this.icon_slider_disabled = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_disabled.jpg"));
            slider_button_width = 30;

            button_contr2 = (JButton) formCreator.getComponent("button_contr2");
            // button_contr2 carries the stored, unshifted contrast in its "value" client property,
            // which set_param later writes back to Set_Get_Param; its text shows the value minus
            // 127.
            button_contr2.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "contr"));
            print_gamma2 = (JIntegerButton) formCreator.getComponent("print_gamma2");
            print_sharpen2 = (JIntegerButton) formCreator.getComponent("print_sharpen2");
            print_auto_lut_intensity2 = (JIntegerButton) formCreator.getComponent("print_auto_lut_intensity2");
            print_blur2 = (JIntegerButton) formCreator.getComponent("print_blur2");
            print_auto_lut_intensity_black2 = (JIntegerButton) formCreator.getComponent("print_auto_lut_intensity_black2");

            // Larger dpi list buttons for touch screens, with 75 px rows and a 14 pt bold font.
            icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
            row_height = 75;
            font = new Font("sansserif", Font.BOLD, 14);
            rows = 5;
            this.icon = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_260x50.jpg"));
            icon_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_260x50_active.jpg"));

            // Y Scale Correction
            scan_y_scale_corr2 = (JIntegerButton) formCreator.getComponent("scan_y_scale_corr2");
        }



        //Y-Scale corr
        panel_y_scale_corr_show = (JPanel)formCreator.getPanel("panel_y_scale_corr_show");

        button_settings = (JButton)formCreator.getComponent("button_settings");
        button_color_settings = (JButton)formCreator.getComponent("button_color_settings");
        // Both tab buttons show the inactive image while disabled.
        button_settings.setDisabledIcon(icon);
        button_color_settings.setDisabledIcon(icon);
        panel_settings = (JPanel)formCreator.getComponent("panel_settings");
        panel_content = (JPanel)formCreator.getComponent("panel_content");
        // panel_settings sits in row 1, and the color panel spans rows 1 to 2 of panel_content.
        // Only one is visible at a time; button_settingsActionPerformed and
        // button_color_settingsActionPerformed switch between them, and the settings panel starts
        // visible.
        panel_content.add(panel_settings, "0 1");
        panel_content.add(Panel_expertmode_color.getInstance(), "0 1 0 2");
        Panel_expertmode_color.getInstance().setVisible(false);
        panel_content.revalidate();



        // Track image for all sliders, shrunk through changeIconSizes when xtra is non-empty. It
        // shadows the knob field of the same name, so the labels get this track image and the
        // slider buttons get this.icon_slider.
        Icon icon_slider = new ImageIcon(icon_url_slider);
        if(!ScanManager.xtra.equals(""))
            icon_slider = RegisterParamsNew.getInstance().changeIconSizes(icon_slider);

        label_expertmode = (JLabel)formCreator.getComponent("label_expertmode");
        //label title
        label_title_contrast = (JLabel)formCreator.getComponent("label_title_contrast");
        label_title_gamma = (JLabel)formCreator.getComponent("label_title_gamma");
        label_title_sharpen = (JLabel)formCreator.getComponent("label_title_sharpen");
        label_title_bg_comp = (JLabel)formCreator.getComponent("label_title_bg_comp");
        label_title_blur = (JLabel)formCreator.getComponent("label_title_blur");
        label_title_auto_lut_intensity_black = (JLabel)formCreator.getComponent("label_title_auto_lut_intensity_black");
        label_title_interpolation = (JLabel)formCreator.getComponent("label_title_interpolation");

        //button_close
        button_close = (JButton)formCreator.getComponent("button_close");

        // Each plus/minus button carries three client properties. "param" names the parameter that
        // mouseListener copies into param, "mode" gives the step direction, and "value" holds the
        // stored value at construction.
        label_title_y_scale_corr = formCreator.getLabel("label_title_y_scale_corr");
        label_y_scale_corr.setIcon(icon_slider);
        y_scale_corr_higher = (JButton)formCreator.getComponent("y_scale_corr_higher");
        y_scale_corr_higher.addMouseListener(mouseListener);
        y_scale_corr_higher.putClientProperty("param", "y_scale_corr");
        y_scale_corr_higher.putClientProperty("mode", "plus");
        y_scale_corr_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("scan", "y_scale_corr"));
        y_scale_corr_lower = (JButton)formCreator.getComponent("y_scale_corr_lower");
        y_scale_corr_lower.addMouseListener(mouseListener);
        y_scale_corr_lower.putClientProperty("param", "y_scale_corr");
        y_scale_corr_lower.putClientProperty("mode", "minus");
        y_scale_corr_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("scan", "y_scale_corr"));
        panel_y_scale_corr_slider = (JPanel)formCreator.getComponent("panel_y_scale_corr_slider");
        panel_y_scale_corr = (JPanel)formCreator.getComponent("panel_y_scale_corr");
        // This knob is made here rather than taken from the form. The slider listeners split its
        // name "scan_y_scale_corr" on "scan_" to get group scan and parameter y_scale_corr, so the
        // name must keep that shape.
        slider_y_scale_corr.setName("scan_y_scale_corr");
        slider_y_scale_corr.addMouseMotionListener(motion_slider);
        slider_y_scale_corr.addMouseListener(action_slider);
        slider_y_scale_corr.setIcon(this.icon_slider);
        slider_y_scale_corr.setDisabledIcon(this.icon_slider_disabled);
        panel_y_scale_corr.add(label_y_scale_corr, "0 0");
        // A null layout lets setBounds and setLocation place the knob by pixel offset inside the
        // track.
        panel_y_scale_corr_slider.setLayout(null);
        panel_y_scale_corr_slider.add(slider_y_scale_corr);
        // Without user scale correction the whole y-scale row is emptied; its components still
        // exist and the other methods still update them.
        if(!Set_Get_Param.getInstance().getUserScaleCorr())
        	panel_y_scale_corr_show.removeAll();

        // Contrast
        label_contr.setIcon(icon_slider);
        contr_higher = (JButton)formCreator.getComponent("contr_higher");
        contr_higher.addMouseListener(mouseListener);
        contr_higher.putClientProperty("param", "contr");
        contr_higher.putClientProperty("mode", "plus");
        contr_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "contr"));
        contr_lower = (JButton)formCreator.getComponent("contr_lower");
        contr_lower.addMouseListener(mouseListener);
        contr_lower.putClientProperty("param", "contr");
        contr_lower.putClientProperty("mode", "minus");
        contr_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "contr"));
        panel_contr_slider = (JPanel)formCreator.getComponent("panel_contr_slider");
        // slider_contr comes from the form, unlike the other knobs. Its width is the knob width
        // used by every slider calculation in this class.
        slider_contr = (JButton)formCreator.getComponent("slider_contr");
        slider_contr.setIcon(this.icon_slider);
        slider_contr.setDisabledIcon(this.icon_slider_disabled);
        panel_contr = (JPanel)formCreator.getComponent("panel_contr");
        // Knob names follow group_parameter, such as print_contr, which the slider listeners split
        // into group and parameter.
        slider_contr.setName("print_contr");
        slider_contr.addMouseMotionListener(motion_slider);
        slider_contr.addMouseListener(action_slider);
        panel_contr.add(label_contr, "0 0");
        panel_contr_slider.setLayout(null);
        panel_contr_slider.add(slider_contr);

        // Gamma
        label_gamma.setIcon(icon_slider);
        gamma_higher = (JButton)formCreator.getComponent("gamma_higher");
        gamma_higher.addMouseListener(mouseListener);
        gamma_higher.putClientProperty("param", "gamma");
        gamma_higher.putClientProperty("mode", "plus");
        gamma_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "gamma"));
        gamma_lower = (JButton)formCreator.getComponent("gamma_lower");
        gamma_lower.addMouseListener(mouseListener);
        gamma_lower.putClientProperty("param", "gamma");
        gamma_lower.putClientProperty("mode", "minus");
        gamma_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "gamma"));
        panel_gamma_slider = (JPanel)formCreator.getComponent("panel_gamma_slider");
        panel_gamma = (JPanel)formCreator.getComponent("panel_gamma");
        slider_gamma.setName("print_gamma");
        slider_gamma.addMouseMotionListener(motion_slider);
        slider_gamma.addMouseListener(action_slider);
        slider_gamma.setIcon(this.icon_slider);
        slider_gamma.setDisabledIcon(this.icon_slider_disabled);
        panel_gamma.add(label_gamma, "0 0");
        panel_gamma_slider.setLayout(null);
        panel_gamma_slider.add(slider_gamma);

        // Sharpen
        label_sharpen.setIcon(icon_slider);
        sharpen_higher = (JButton)formCreator.getComponent("sharpen_higher");
        sharpen_higher.addMouseListener(mouseListener);
        sharpen_higher.putClientProperty("param", "sharpen");
        sharpen_higher.putClientProperty("mode", "plus");
        sharpen_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "sharpen"));
        sharpen_lower = (JButton)formCreator.getComponent("sharpen_lower");
        sharpen_lower.addMouseListener(mouseListener);
        sharpen_lower.putClientProperty("param", "sharpen");
        sharpen_lower.putClientProperty("mode", "minus");
        sharpen_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "sharpen"));
        panel_sharpen_slider = (JPanel)formCreator.getComponent("panel_sharpen_slider");
        panel_sharpen = (JPanel)formCreator.getComponent("panel_sharpen");
        slider_sharpen.setName("print_sharpen");
        slider_sharpen.addMouseMotionListener(motion_slider);
        slider_sharpen.addMouseListener(action_slider);
        slider_sharpen.setIcon(this.icon_slider);
        slider_sharpen.setDisabledIcon(this.icon_slider_disabled);
        panel_sharpen.add(label_sharpen, "0 0");
        panel_sharpen_slider.setLayout(null);
        panel_sharpen_slider.add(slider_sharpen);

        // Auto Lut Intensity
        label_auto_lut_intensity.setIcon(icon_slider);
        auto_lut_intensity_higher = (JButton)formCreator.getComponent("auto_lut_intensity_higher");
        auto_lut_intensity_higher.addMouseListener(mouseListener);
        auto_lut_intensity_higher.putClientProperty("param", "auto_lut_intensity");
        auto_lut_intensity_higher.putClientProperty("mode", "plus");
        auto_lut_intensity_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity"));
        auto_lut_intensity_lower = (JButton)formCreator.getComponent("auto_lut_intensity_lower");
        auto_lut_intensity_lower.addMouseListener(mouseListener);
        auto_lut_intensity_lower.putClientProperty("param", "auto_lut_intensity");
        auto_lut_intensity_lower.putClientProperty("mode", "minus");
        auto_lut_intensity_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity"));
        panel_auto_lut_intensity_slider = (JPanel)formCreator.getComponent("panel_auto_lut_intensity_slider");
        panel_auto_lut_intensity = (JPanel)formCreator.getComponent("panel_auto_lut_intensity");
        slider_auto_lut_intensity.setName("print_auto_lut_intensity");
        slider_auto_lut_intensity.addMouseMotionListener(motion_slider);
        slider_auto_lut_intensity.addMouseListener(action_slider);
        slider_auto_lut_intensity.setIcon(this.icon_slider);
        slider_auto_lut_intensity.setDisabledIcon(this.icon_slider_disabled);
        panel_auto_lut_intensity.add(label_auto_lut_intensity, "0 0");
        panel_auto_lut_intensity_slider.setLayout(null);
        panel_auto_lut_intensity_slider.add(slider_auto_lut_intensity);


        // Blur
        label_blur.setIcon(icon_slider);
        blur_higher = (JButton)formCreator.getComponent("blur_higher");
        blur_higher.addMouseListener(mouseListener);
        blur_higher.putClientProperty("param", "blur");
        blur_higher.putClientProperty("mode", "plus");
        blur_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "blur"));
        blur_lower = (JButton)formCreator.getComponent("blur_lower");
        blur_lower.addMouseListener(mouseListener);
        blur_lower.putClientProperty("param", "blur");
        blur_lower.putClientProperty("mode", "minus");
        blur_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "blur"));
        panel_blur_slider = (JPanel)formCreator.getComponent("panel_blur_slider");
        panel_blur = (JPanel)formCreator.getComponent("panel_blur");
        slider_blur.setName("print_blur");
        slider_blur.addMouseMotionListener(motion_slider);
        slider_blur.addMouseListener(action_slider);
        slider_blur.setIcon(this.icon_slider);
        slider_blur.setDisabledIcon(this.icon_slider_disabled);
        panel_blur.add(label_blur, "0 0");
        panel_blur_slider.setLayout(null);
        panel_blur_slider.add(slider_blur);


        // Auto Lut Intensity Black
        label_auto_lut_intensity_black.setIcon(icon_slider);
        auto_lut_intensity_black_higher = (JButton)formCreator.getComponent("auto_lut_intensity_black_higher");
        auto_lut_intensity_black_higher.addMouseListener(mouseListener);
        auto_lut_intensity_black_higher.putClientProperty("param", "auto_lut_intensity_black");
        auto_lut_intensity_black_higher.putClientProperty("mode", "plus");
        auto_lut_intensity_black_higher.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity_black"));
        auto_lut_intensity_black_lower = (JButton)formCreator.getComponent("auto_lut_intensity_black_lower");
        auto_lut_intensity_black_lower.addMouseListener(mouseListener);
        auto_lut_intensity_black_lower.putClientProperty("param", "auto_lut_intensity_black");
        auto_lut_intensity_black_lower.putClientProperty("mode", "minus");
        auto_lut_intensity_black_lower.putClientProperty("value", (String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity_black"));
        panel_auto_lut_intensity_black_slider = (JPanel)formCreator.getComponent("panel_auto_lut_intensity_black_slider");
        panel_auto_lut_intensity_black = (JPanel)formCreator.getComponent("panel_auto_lut_intensity_black");
        slider_auto_lut_intensity_black.setName("print_auto_lut_intensity_black");
        slider_auto_lut_intensity_black.addMouseMotionListener(motion_slider);
        slider_auto_lut_intensity_black.addMouseListener(action_slider);
        slider_auto_lut_intensity_black.setIcon(this.icon_slider);
        slider_auto_lut_intensity_black.setDisabledIcon(this.icon_slider_disabled);
        panel_auto_lut_intensity_black.add(label_auto_lut_intensity_black, "0 0");
        panel_auto_lut_intensity_black_slider.setLayout(null);
        panel_auto_lut_intensity_black_slider.add(slider_auto_lut_intensity_black);

        //File DPI
        button_file_dpi = (JButton)formCreator.getComponent("button_file_dpi");
        panel_file_dpi = (JPanel)formCreator.getComponent("panel_file_dpi");
        // The file dpi row stays hidden until set_button_text finds a file or mail printer type.
        panel_file_dpi.setVisible(false);

        // refresh text fields
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        // Only print/contr is registered for notification. A call to paramChanged with any group
        // but "button" refreshes all knob positions, not just contrast.
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "contr");

        //register buttons
        RegisterParamsNew.getInstance().registerButtons(contr_lower);
        // Every plus/minus button, knob and tab button is handed to RegisterParamsNew;
        // refreshRegisteredButtons later removes and re-adds some of them.
        RegisterParamsNew.getInstance().registerButtons(contr_higher);
        RegisterParamsNew.getInstance().registerButtons(button_contr2);
        RegisterParamsNew.getInstance().registerButtons(slider_contr);
        RegisterParamsNew.getInstance().registerButtons(gamma_lower);
        RegisterParamsNew.getInstance().registerButtons(gamma_higher);
        RegisterParamsNew.getInstance().registerButtons(slider_gamma);
        RegisterParamsNew.getInstance().registerButtons(sharpen_lower);
        RegisterParamsNew.getInstance().registerButtons(sharpen_higher);
        RegisterParamsNew.getInstance().registerButtons(slider_sharpen);
        RegisterParamsNew.getInstance().registerButtons(auto_lut_intensity_lower);
        RegisterParamsNew.getInstance().registerButtons(auto_lut_intensity_higher);
        RegisterParamsNew.getInstance().registerButtons(slider_auto_lut_intensity);
        RegisterParamsNew.getInstance().registerButtons(blur_lower);
        RegisterParamsNew.getInstance().registerButtons(blur_higher);
        RegisterParamsNew.getInstance().registerButtons(slider_blur);
        RegisterParamsNew.getInstance().registerButtons(auto_lut_intensity_black_lower);
        RegisterParamsNew.getInstance().registerButtons(auto_lut_intensity_black_higher);
        RegisterParamsNew.getInstance().registerButtons(slider_auto_lut_intensity_black);
        RegisterParamsNew.getInstance().registerButtons(button_file_dpi);
        RegisterParamsNew.getInstance().registerButtons(button_settings);
        RegisterParamsNew.getInstance().registerButtons(button_color_settings);

        // Y Scale correction
        RegisterParamsNew.getInstance().registerButtons(y_scale_corr_higher);
        RegisterParamsNew.getInstance().registerButtons(y_scale_corr_lower);
        RegisterParamsNew.getInstance().registerButtons(slider_y_scale_corr);

        // Texts, cursor and translations are set now, but knob positions wait for startExportMode,
        // because they depend on the laid-out track width.
        set_button_text();
        check_cursor();
        set_text();
    }

    /**
     * gets the one and only instance of this class
     *
     * @return single instance of this class
     */
    public static Panel_expertmode getInstance() {
        // The first call builds the panel and its form, and later calls return the same object.
        if (instance == null) {
            instance = new Panel_expertmode();
        }
        return instance;
    }

    /**
     * Group "button" carries the result of the user-defined dpi entry. Any other group refreshes
     * the contrast and y-scale texts, the file dpi row and every knob position.
     */
    public void paramChanged(String param_name, String group, String param_value) {
        if (group.equals("button"))
            setInterButtonValue(param_value);
        else {
            set_button_text();
            calc_slider_position();
        }
    }

    /**
     * Stores a user-entered file dpi. The passed value only screens out "cancel"; the number
     * itself is read again from PopupTextEntry on desktop or from Popup_int_value elsewhere. Empty
     * input and anything above 9600 become "0", which shows as off: 12000 stores "0" and shows
     * off, while 300 stores "300" and shows 300 dpi.
     */
    private void setInterButtonValue(String param_value) {
        if (param_value.equals("cancel"))
            return;

        String show_value = "0";
        if (ScanManager.software.equals("desktop"))
            show_value = PopupTextEntry.getInstance().getValue();
        else
            show_value = Popup_int_value.getInstance().getValue();
        if (show_value.equals(""))
            show_value = "0";
        // A non-integer entry throws here, skips the 9600 check and is stored as entered.
        try {
            if (Integer.parseInt(show_value) > 9600)
                show_value = "0";
        } catch (NumberFormatException e) {
        }
        System.out.println("show_value:" + show_value);
        Set_Get_Param.getInstance().setparamvalue("print", "file_dpi", show_value);
        if (show_value.equals("0"))
            button_file_dpi.setText(Language.__("off"));
        else
            button_file_dpi.setText(show_value + " dpi");
    }

    /**
     * Refreshes the contrast and y-scale texts from Set_Get_Param and shows or hides the file dpi
     * row.
     */
    private void set_button_text() {
        int contr = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "contr"));
        int y_scale_corr = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("scan", "y_scale_corr"));

        // Contrast is shown shifted by 127: stored 127 shows 0, stored 255 shows 128 and stored 0
        // shows -127.
        contr = contr - 127;

        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            button_contr2.setText("" + contr);
            // y_scale_corr is stored as an integer scaled by 10000, so 10000 shows as 1.0000 and
            // 9800 as 0.9800.
            scan_y_scale_corr2.setText((getDecimalFormated(y_scale_corr / 10000.0f)));
        } else {
            print_contr2.setText("" + contr);
            scan_y_scale_corr3.setText((getDecimalFormated(y_scale_corr / 10000.0f)));
        }

        String show_value;
        String info_printer_type = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type");
        // Only file and mail printers use file_dpi, so only then is the row visible and its button
        // labelled.
        if (info_printer_type.equals("file") || info_printer_type.equals("mail")) {
            show_value = Set_Get_Param.getInstance().getparamvalue("print", "file_dpi");
            if (show_value.equals("0"))
                button_file_dpi.setText(Language.__("off"));
            else
                button_file_dpi.setText(show_value + " dpi");
            panel_file_dpi.setVisible(true);
        } else {
            panel_file_dpi.setVisible(false);
        }
    }

    /**
     * Live preview while a knob is dragged. It moves the knob and updates the shown number but
     * stores nothing; action_slider stores the value on release.
     */
    MouseMotionListener motion_slider = new MouseMotionAdapter() {

        public void mouseDragged(MouseEvent e) {
            int factor;
            String[] splitter = null;
            if (e.getComponent().isEnabled()) {
                // Puts the knob's centre under the pointer: knob x plus pointer x inside the knob
                // minus half the knob width, then clamped to 0 and to the track width minus the
                // knob width.
                x_pos = e.getComponent().getX() + e.getX() - (int) e.getComponent().getWidth() / 2;
                if (x_pos < 0) {
                    x_pos = 0;
                }
                // The width of panel_contr_slider bounds every slider, not just contrast.
                if (x_pos > panel_contr_slider.getWidth() - e.getComponent().getWidth()) {
                    x_pos = panel_contr_slider.getWidth() - e.getComponent().getWidth();
                }

                e.getComponent().setLocation(x_pos, e.getComponent().getY());

                // Steps across the track: 24 for gamma, Y_SCALE_FACTOR (400) for y_scale_corr, and
                // 256 for the rest.
                if (e.getComponent().getName().equals("print_gamma")) {
                    factor = 24;
                } else if (e.getComponent().getName().equals("scan_y_scale_corr")) {
                    factor = Y_SCALE_FACTOR;
                } else {
                    factor = 256;
                }
                // Pixels per step. With a 286 px track and a 30 px knob there are 256 usable
                // pixels, giving 1 px per step for contrast, about 10.67 for gamma and 0.64 for
                // y_scale_corr.
                float _factor = (float) (panel_contr_slider.getWidth() - slider_contr.getWidth()) / (float) factor;


                // Converts the offset to a value and truncates it: at x_pos 100, contrast gives
                // 100, gamma gives 9 (from 9.375) and y_scale_corr gives 156.25.
                float set_value = x_pos / _factor;
                int param_value = (int) set_value;

                boolean scan = false;
                // Gamma is shown 1-based, so offset 0 gives 1 and the example's 9 gives 10.
                if (e.getComponent().getName().equals("print_gamma")) {
                    set_value++;
                    param_value++;
                }
                // y_scale_corr keeps the float: 156.25 + 9800 = 9956.25, and divided by 10000 that
                // is 0.995625, shown as 0.9956.
                if (e.getComponent().getName().equals("scan_y_scale_corr")) {
                    scan = true;
                    set_value += 9800;
                    set_value = set_value / 10000;
                }

                // Splitting "print_gamma" on "print_" gives an empty string and "gamma", so
                // splitter[1] is the parameter name.
                if (e.getComponent().getName().contains("print_")) {
                    splitter = e.getComponent().getName().split("print_");
                } else {
                    splitter = e.getComponent().getName().split("scan_");
                }

                // Caps values from a 256-step slider at 255; y_scale_corr goes on with set_value,
                // which this cap does not touch.
                if (param_value > 255) {
                    param_value = 255;
                }

                // The int overload handles the print parameters and shifts contrast by 127; the
                // float overload handles only y_scale_corr.
                if (!scan)
                    set_button_text(splitter[1], param_value);
                else
                    set_button_text(splitter[1], set_value);

            }
        }
    };

    /**
     * Stores the value under the knob when the mouse is released. It uses the same position and
     * value maths as motion_slider, then writes Set_Get_Param, the shown text and the widget, and
     * refreshes the viewer for print parameters.
     */
    MouseListener action_slider = new MouseListener() {
        public void mouseReleased(MouseEvent e) {
            int factor;
            String[] splitter = null;
            String group = null;
            if (e.getComponent().isEnabled()) {
                x_pos = e.getComponent().getX() + e.getX() - (int) e.getComponent().getWidth() / 2;
                if (x_pos < 0) {
                    x_pos = 0;
                }
                if (x_pos > panel_contr_slider.getWidth() - e.getComponent().getWidth()) {
                    x_pos = panel_contr_slider.getWidth() - e.getComponent().getWidth();
                }

                if (e.getComponent().getName().equals("print_gamma")) {
                    factor = 24;
                } else if (e.getComponent().getName().equals("scan_y_scale_corr")) {
                    factor = Y_SCALE_FACTOR;
                } else {
                    factor = 256;
                }
                float _factor = (float) (panel_contr_slider.getWidth() - slider_contr.getWidth()) / (float) factor;

                float set_value = x_pos / _factor;
                int param_value = (int) set_value;
                boolean scan = false;
                if (e.getComponent().getName().equals("print_gamma")) {
                    set_value++;
                    param_value++;
                }
                if (e.getComponent().getName().equals("scan_y_scale_corr")) {
                    scan = true;
                    set_value += 9800;
                    set_value = set_value / 10000;
                }
                // The group comes from the name prefix; a name with neither prefix would leave
                // group and splitter null.
                if (e.getComponent().getName().contains("print_")) {
                    splitter = e.getComponent().getName().split("print_");
                    group = "print";
                }
                if (e.getComponent().getName().contains("scan_")) {
                    splitter = e.getComponent().getName().split("scan_");
                    group = "scan";
                }

                if (param_value > 255) {
                    param_value = 255;
                }
                // For contrast the unshifted value goes into the "value" client property, which
                // set_param then reads and writes to Set_Get_Param a second time.
                if (e.getComponent().getName().equals("print_contr")) {
                    if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
                        button_contr2.putClientProperty("value", param_value);
                    else
                        print_contr2.putClientProperty("value", param_value);
                }
                if (!scan) {
                    // The value is stored first, then the text is updated, and finally set_param
                    // pushes the value into the widget and refreshes the viewer.
                    Set_Get_Param.getInstance().setparamvalue(group, splitter[1], "" + param_value);
                    set_button_text(splitter[1], param_value);
                    set_param(splitter[1], param_value);
                } else {
                    // The stored y_scale_corr is the float times 10000, truncated, so 0.995625
                    // gives 9956. set_param gets the same integer and skips the viewer refresh.
                    Set_Get_Param.getInstance().setparamvalue(group, splitter[1], "" + (param_value = (int) (set_value * 10000)));
                    set_button_text(splitter[1], set_value);
                    set_param(splitter[1], (int) (set_value * 10000));
                }
            }
        }

        // Press, click and hover do nothing; only a release stores a knob value.
        public void mousePressed(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }
    };

    /**
     * Plus/minus buttons: a press records the parameter and direction and starts the repeat
     * thread, and a release stores the shown value.
     */
    MouseListener mouseListener = new MouseListener() {
        public void mousePressed(MouseEvent e) {
            if (e.getComponent().isEnabled()) {
                param = (String) ((JButton) e.getSource()).getClientProperty("param");
                String mode = (String) ((JButton) e.getSource()).getClientProperty("mode");

                // Only one valueThread runs at a time; a second press while one runs changes param
                // but not the direction.
                if (!running) {
                    // wenn thread nicht läuft
                    running = true;
                    function = mode;
                    valueThread bar = new valueThread();
                    bar.start();
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.getComponent().isEnabled()) {
                // Stores whatever the steps left in the widget's text; set_new_value also clears
                // running, which stops the thread.
                set_new_value(param);
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }
    };

    /**
     * Static flag so that the popup and the color panel are set up only once.
     */
    private static boolean already_init = false;

    /**
     * Call this after the panel is shown. The first call builds the dpi popup and initialises the
     * color panel; every call refreshes the color panel and the knob positions.
     */
    public void init() {
        if (!already_init) {
            Panel_expertmode_color.getInstance().init();
            initPopup();
            already_init = true;
        }
        Panel_expertmode_color.getInstance().paramChanged("", "", "");
        startExportMode();
    }

    /**
     * Places every knob from the stored values and reapplies the cursor from Set_Get_Param.
     */
    public void startExportMode() {
        //set slider position
        calc_slider_position();
        // check cursor
        check_cursor();
    }

    /**
     * Pixels per step for a track with faktor steps, using panel_contr_slider and slider_contr for
     * every slider.
     */
    private float get_factor(int faktor) {
        return (float) (panel_contr_slider.getWidth() - slider_contr.getWidth()) / (float) faktor;
    }

    /**
     * Moves each knob to the offset matching its stored value. The offset is the value times
     * pixels per step, rounded up, then clamped to 0 and to the track width minus
     * slider_button_width, and each knob is a square of slider_button_width.
     */
    private void calc_slider_position() {
        float factor = get_factor(256);
        int felder = panel_contr_slider.getWidth();
        int _contr = Integer.valueOf((String) sgp.getparamvalue("print", "contr"));
        int _gamma = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "gamma"));
        int _sharpen = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "sharpen"));
        int _auto_lut_intensity = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity"));
        int _blur = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "blur"));
        int _auto_lut_intensity_black = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity_black"));

        //y scale correction
        int y_scale_corr = 9800 - Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("scan", "y_scale_corr"));
        // y_scale_corr is placed by its distance from 9800: stored 10000 gives 200, which at 0.64
        // px per step is 128 px. A value below 9800 lands at the same place as its mirror above
        // it.
        y_scale_corr = Math.abs(y_scale_corr);


        // With 256 usable pixels (1 px per step), stored contrast 127 gives offset 127.
        int new_contr = (int) Math.ceil((float) (_contr * factor));
        if (new_contr < 0) {
            new_contr = 0;
        }
        // felder is the full track width, so this cap keeps the whole knob inside the track.
        if (new_contr > felder - slider_button_width) {
            new_contr = felder - slider_button_width;
        }

        int new_sharpen = (int) Math.ceil((float) (_sharpen * factor));
        if (new_sharpen < 0) {
            new_sharpen = 0;
        }
        if (new_sharpen > felder - slider_button_width) {
            new_sharpen = felder - slider_button_width;
        }

        int new_auto_lut_intensity = (int) Math.ceil((float) (_auto_lut_intensity * factor));
        if (new_auto_lut_intensity < 0) {
            new_auto_lut_intensity = 0;
        }
        if (new_auto_lut_intensity > felder - slider_button_width) {
            new_auto_lut_intensity = felder - slider_button_width;
        }

        int new_blur = (int) Math.ceil((float) (_blur * factor));
        if (new_blur < 0) {
            new_blur = 0;
        }
        if (new_blur > felder - slider_button_width) {
            new_blur = felder - slider_button_width;
        }

        int new_auto_lut_intensity_black = (int) Math.ceil((float) (_auto_lut_intensity_black * factor));
        if (new_auto_lut_intensity_black < 0) {
            new_auto_lut_intensity_black = 0;
        }
        if (new_auto_lut_intensity_black > felder - slider_button_width) {
            new_auto_lut_intensity_black = felder - slider_button_width;
        }

        //gamma
        factor = get_factor(26);

        // Gamma here uses 26 steps and the stored value as it is: with 256 usable pixels, stored
        // gamma 10 gives ceil(10 × 9.846) = 99.
        int new_gamma = (int) Math.ceil((float) (_gamma * factor));
        if (new_gamma < 0) {
            new_gamma = 0;
        }
        if (new_gamma > felder - slider_button_width) {
            new_gamma = felder - slider_button_width;
        }

        int new_y_scale_corr = (int) Math.ceil((float) (y_scale_corr * get_factor(Y_SCALE_FACTOR)));

        if (new_y_scale_corr < 0) {
            new_y_scale_corr = 0;
        }
        if (new_y_scale_corr > felder - slider_button_width) {
            new_y_scale_corr = felder - slider_button_width;
        }

        // Every knob gets its offset at y 0.
        slider_contr.setBounds(new_contr, 0, slider_button_width, slider_button_width);
        slider_gamma.setBounds(new_gamma, 0, slider_button_width, slider_button_width);
        slider_sharpen.setBounds(new_sharpen, 0, slider_button_width, slider_button_width);
        slider_auto_lut_intensity.setBounds(new_auto_lut_intensity, 0, slider_button_width, slider_button_width);
        slider_blur.setBounds(new_blur, 0, slider_button_width, slider_button_width);
        slider_auto_lut_intensity_black.setBounds(new_auto_lut_intensity_black, 0, slider_button_width, slider_button_width);
        slider_y_scale_corr.setBounds(new_y_scale_corr, 0, slider_button_width, slider_button_width);
    }

    /**
     * Ends a press-and-hold: clears running, then writes the value now shown in the pressed
     * parameter's widget to Set_Get_Param, and refreshes the viewer unless the parameter is
     * y_scale_corr.
     */
    private void set_new_value(String name) {

        boolean update_viewer = true;

        running = false;
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (name.equals("contr")) {
                // The shown contrast is shifted back by 127, so the text "0" stores 127.
                int contr = Integer.valueOf((String) button_contr2.getText()) + 127;
                Set_Get_Param.getInstance().setparamvalue("print", "contr", "" + contr);
                button_contr2.putClientProperty("value", contr);
            }
            if (name.equals("gamma")) {
                // The gamma text is already 1-based and is stored as shown.
                Set_Get_Param.getInstance().setparamvalue("print", "gamma", "" + print_gamma2.getText());
            }
            if (name.equals("sharpen")) {
                Set_Get_Param.getInstance().setparamvalue("print", "sharpen", "" + print_sharpen2.getText());
            }
            if (name.equals("auto_lut_intensity")) {
                Set_Get_Param.getInstance().setparamvalue("print", "auto_lut_intensity", "" + print_auto_lut_intensity2.getText());
            }
            if (name.equals("blur")) {
                Set_Get_Param.getInstance().setparamvalue("print", "blur", "" + print_blur2.getText());
            }
            if (name.equals("auto_lut_intensity_black")) {
                Set_Get_Param.getInstance().setparamvalue("print", "auto_lut_intensity_black", "" + print_auto_lut_intensity_black2.getText());
            }
            if (name.equals("y_scale_corr")) {
                // In touch and tablet modes y_scale_corr is only logged here, and nothing is
                // written to Set_Get_Param.
                Logging.getLogger().debug("in touch nichts?"+scan_y_scale_corr2.getText());
                update_viewer = false;
            }
        } else {
            if (name.equals("contr")) {
                int contr = Integer.valueOf((String) print_contr2.getText()) + 127;
                Set_Get_Param.getInstance().setparamvalue("print", "contr", "" + contr);
                print_contr2.putClientProperty("value", contr);
            }
            if (name.equals("gamma")) {
                Set_Get_Param.getInstance().setparamvalue("print", "gamma", "" + print_gamma3.getText());
            }
            if (name.equals("sharpen")) {
                Set_Get_Param.getInstance().setparamvalue("print", "sharpen", "" + print_sharpen3.getText());
            }
            if (name.equals("auto_lut_intensity")) {
                Set_Get_Param.getInstance().setparamvalue("print", "auto_lut_intensity", "" + print_auto_lut_intensity3.getText());
            }
            if (name.equals("blur")) {
                Set_Get_Param.getInstance().setparamvalue("print", "blur", "" + print_blur3.getText());
            }
            if (name.equals("auto_lut_intensity_black")) {
                Set_Get_Param.getInstance().setparamvalue("print", "auto_lut_intensity_black", "" + print_auto_lut_intensity_black3.getText());
            }
            if (name.equals("y_scale_corr")) {
                update_viewer = false;
                // Desktop y_scale_corr is taken from the "value" client property, the integer that
                // new_value set, not from the formatted text.
                Set_Get_Param.getInstance().setparamvalue("scan", "y_scale_corr", "" + scan_y_scale_corr3.getClientProperty("value").toString().trim());
            }
        }

        if (update_viewer)
            ScanManager.getInstance().refresh_viewer();
    }

    private int umrechnen(String value) {
        int wert = Integer.valueOf(value);
        if (wert < 0) {
            wert = wert * (-1);
        }
        return wert;
    }

    /**
     * Pushes a value committed by a slider into the parameter's widget through set_param; contrast
     * instead writes the widget's "value" client property to Set_Get_Param. On desktop each
     * changed text field is re-registered.
     */
    private void set_param(String name, int wert) {
        boolean update_viewer = true;
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (name.equals("contr")) {
                Set_Get_Param.getInstance().setparamvalue("print", "contr", "" + button_contr2.getClientProperty("value"));
            }
            if (name.equals("gamma")) {
                print_gamma2.set_param(wert);
            }
            if (name.equals("sharpen")) {
                print_sharpen2.set_param(wert);
            }
            if (name.equals("auto_lut_intensity")) {
                print_auto_lut_intensity2.set_param(wert);
            }
            if (name.equals("blur")) {
                print_blur2.set_param(wert);
            }
            if (name.equals("auto_lut_intensity_black")) {
                print_auto_lut_intensity_black2.set_param(wert);
            }
            if (name.equals("y_scale_corr")) {
                update_viewer = false;
                scan_y_scale_corr2.set_param(wert);
            }
        } else {
            if (name.equals("contr")) {
                Set_Get_Param.getInstance().setparamvalue("print", "contr", "" + print_contr2.getClientProperty("value"));
                refreshRegister(print_contr2);
            }
            if (name.equals("gamma")) {
                print_gamma3.set_param(wert);
                refreshRegister(print_gamma3);
            }
            if (name.equals("sharpen")) {
                print_sharpen3.set_param(wert);
                refreshRegister(print_sharpen3);
            }
            if (name.equals("auto_lut_intensity")) {
                print_auto_lut_intensity3.set_param(wert);
                refreshRegister(print_auto_lut_intensity3);
            }
            if (name.equals("blur")) {
                print_blur3.set_param(wert);
                refreshRegister(print_blur3);
            }
            if (name.equals("auto_lut_intensity_black")) {
                print_auto_lut_intensity_black3.set_param(wert);
                refreshRegister(print_auto_lut_intensity_black3);
            }
            if (name.equals("y_scale_corr")) {
                update_viewer = false;
                scan_y_scale_corr3.set_param(wert);
                refreshRegister(scan_y_scale_corr3);
            }
        }

        // Refreshes the viewer for every parameter except y_scale_corr.
        if (update_viewer)
            ScanManager.getInstance().refresh_viewer();

    }

    /**
     * Formats with four decimal places. DecimalFormat follows the default locale, so a comma
     * separator is turned into a period, and 0.98 gives 0.9800 either way.
     */
    private String getDecimalFormated(float value) {
    	return new DecimalFormat("0.0000").format(Double.valueOf(value)).replace(",", ".");
    }

    /**
     * Shows a y_scale_corr value with four decimals and re-registers the widget; any other name is
     * ignored.
     */
    private void set_button_text(String name, float wert) {
    	String formated_value = getDecimalFormated(wert);
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (name.equals("y_scale_corr")) {
                scan_y_scale_corr2.setText("" + formated_value);
                scan_y_scale_corr2.revalidate();
                refreshRegisteredButtons(scan_y_scale_corr2);
            }
        } else {
            if (name.equals("y_scale_corr")) {
                scan_y_scale_corr3.setText("" + formated_value);
                scan_y_scale_corr3.revalidate();
                refreshRegister(scan_y_scale_corr3);
            }
        }
    }

    /**
     * Shows an int value on the parameter's widget. Contrast is shifted by 127 first, so 200 shows
     * 73; names not listed here, including y_scale_corr, are ignored.
     */
    private void set_button_text(String name, int wert) {
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (name.equals("contr")) {
                wert = wert - 127;
                button_contr2.setText("" + wert);
            }
            if (name.equals("gamma")) {
                print_gamma2.setText("" + wert);
            }
            if (name.equals("sharpen")) {
                print_sharpen2.setText("" + wert);
            }
            if (name.equals("auto_lut_intensity")) {
                print_auto_lut_intensity2.setText("" + wert);
            }
            if (name.equals("blur")) {
                print_blur2.setText("" + wert);
            }
            if (name.equals("auto_lut_intensity_black")) {
                print_auto_lut_intensity_black2.setText("" + wert);
            }
        } else {
            if (name.equals("contr")) {
                wert = wert - 127;
                print_contr2.setText("" + wert);
            }
            if (name.equals("gamma")) {
                print_gamma3.setText("" + wert);
            }
            if (name.equals("sharpen")) {
                print_sharpen3.setText("" + wert);
            }
            if (name.equals("auto_lut_intensity")) {
                print_auto_lut_intensity3.setText("" + wert);
            }
            if (name.equals("blur")) {
                print_blur3.setText("" + wert);
            }
            if (name.equals("auto_lut_intensity_black")) {
                print_auto_lut_intensity_black3.setText("" + wert);
            }
        }
    }

    private void setHistogramValues() {
        int auto_lut_intensity_black = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity_black"));
        int auto_lut_intensity = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("print", "auto_lut_intensity"));

        set_button_text("auto_lut_intensity_black", auto_lut_intensity_black);
        set_button_text("auto_lut_intensity", auto_lut_intensity);
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            refreshRegisteredButtons(print_auto_lut_intensity2);
            refreshRegisteredButtons(print_auto_lut_intensity_black2);
        } else {
            refreshRegister(print_auto_lut_intensity3);
            refreshRegister(print_auto_lut_intensity_black3);
        }
    }

    /**
     * Applies one step of a plus/minus button. It reads the shown text, steps and clamps it, shows
     * the result and puts the raw form in the "value" client property. Every parameter except
     * contrast also gets set_param, and set_slider moves the knob. Nothing is written to
     * Set_Get_Param here; set_new_value does that on release.
     */
    private void new_value(String value, String mode) {
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            if (value.equals("contr")) {
                // calc_contr returns the shown value, and the knob uses it plus 127, so a shown 0
                // places the knob at 127 of 256 steps.
                int parameter = calc_contr(mode, button_contr2.getText());
                button_contr2.setText("" + parameter);
                parameter = parameter + 127;
                button_contr2.putClientProperty("value", "" + parameter);
                slider_contr.setLocation(set_slider(parameter, 256), 0);
            }
            if (value.equals("gamma")) {
                // calc_gamma returns the 0-based index. The widget shows and gets the index plus
                // 1, while the knob uses the index: a shown 10 with plus gives index 10, a shown
                // 11, and the knob at 10 of 24 steps.
                int parameter = calc_gamma(mode, print_gamma2.getText());
                print_gamma2.setText("" + (parameter + 1));
                print_gamma2.putClientProperty("value", "" + (parameter + 1));
                print_gamma2.set_param(parameter + 1);
                slider_gamma.setLocation(set_slider(parameter, 24), 0);
            }
            if (value.equals("sharpen")) {
                int parameter = calc_value(mode, print_sharpen2.getText());
                print_sharpen2.setText("" + parameter);
                print_sharpen2.putClientProperty("value", "" + parameter);
                print_sharpen2.set_param(parameter);
                slider_sharpen.setLocation(set_slider(parameter, 256), 0);
            }
            if (value.equals("auto_lut_intensity")) {
                int parameter = calc_value(mode, print_auto_lut_intensity2.getText());
                print_auto_lut_intensity2.setText("" + parameter);
                print_auto_lut_intensity2.putClientProperty("value", "" + parameter);
                print_auto_lut_intensity2.set_param(parameter);
                slider_auto_lut_intensity.setLocation(set_slider(parameter, 256), 0);
            }
            if (value.equals("blur")) {
                int parameter = calc_value(mode, print_blur2.getText());
                print_blur2.setText("" + parameter);
                print_blur2.putClientProperty("value", "" + parameter);
                print_blur2.set_param(parameter);
                slider_blur.setLocation(set_slider(parameter, 256), 0);
            }
            if (value.equals("auto_lut_intensity_black")) {
                int parameter = calc_value(mode, print_auto_lut_intensity_black2.getText());
                print_auto_lut_intensity_black2.setText("" + parameter);
                print_auto_lut_intensity_black2.putClientProperty("value", "" + parameter);
                print_auto_lut_intensity_black2.set_param(parameter);
                slider_auto_lut_intensity_black.setLocation(set_slider(parameter, 256), 0);
            }
            if (value.equals("y_scale_corr")) {
                // calc_y_scale returns the scaled integer: a shown 1.0000 with plus gives 10001,
                // shown as 1.0001, and the knob at |9800 - 10001| = 201 of 400 steps.
                int parameter = calc_y_scale(mode, scan_y_scale_corr2.getText());
                scan_y_scale_corr2.setText(getDecimalFormated(parameter / 10000.0f));
                scan_y_scale_corr2.putClientProperty("value", "" + parameter);
                scan_y_scale_corr2.set_param(parameter);
                slider_y_scale_corr.setLocation(set_slider(Math.abs(9800 - parameter), Y_SCALE_FACTOR), 0);
            }
        } else {
            if (value.equals("contr")) {
                int parameter = calc_contr(mode, print_contr2.getText());
                print_contr2.setText("" + parameter);
                parameter = parameter + 127;
                print_contr2.putClientProperty("value", "" + parameter);
                slider_contr.setLocation(set_slider(parameter, 256), 0);
                refreshRegister(print_contr2);
            }
            if (value.equals("gamma")) {
                int parameter = calc_gamma(mode, print_gamma3.getText());
                print_gamma3.setText("" + (parameter + 1));
                print_gamma3.putClientProperty("value", "" + (parameter + 1));
                print_gamma3.set_param(parameter + 1);
                slider_gamma.setLocation(set_slider(parameter, 24), 0);
                refreshRegister(print_gamma3);
            }
            if (value.equals("sharpen")) {
                int parameter = calc_value(mode, print_sharpen3.getText());
                print_sharpen3.setText("" + parameter);
                print_sharpen3.putClientProperty("value", "" + parameter);
                print_sharpen3.set_param(parameter);
                slider_sharpen.setLocation(set_slider(parameter, 256), 0);
                refreshRegister(print_sharpen3);
            }
            if (value.equals("auto_lut_intensity")) {
                int parameter = calc_value(mode, print_auto_lut_intensity3.getText());
                print_auto_lut_intensity3.setText("" + parameter);
                print_auto_lut_intensity3.putClientProperty("value", "" + parameter);
                print_auto_lut_intensity3.set_param(parameter);
                slider_auto_lut_intensity.setLocation(set_slider(parameter, 256), 0);
                refreshRegister(print_auto_lut_intensity3);
            }
            if (value.equals("blur")) {
                int parameter = calc_value(mode, print_blur3.getText());
                print_blur3.setText("" + parameter);
                print_blur3.putClientProperty("value", "" + parameter);
                print_blur3.set_param(parameter);
                slider_blur.setLocation(set_slider(parameter, 256), 0);
                refreshRegister(print_blur3);
            }
            if (value.equals("auto_lut_intensity_black")) {
                int parameter = calc_value(mode, print_auto_lut_intensity_black3.getText());
                print_auto_lut_intensity_black3.setText("" + parameter);
                print_auto_lut_intensity_black3.putClientProperty("value", "" + parameter);
                print_auto_lut_intensity_black3.set_param(parameter);
                slider_auto_lut_intensity_black.setLocation(set_slider(parameter, 256), 0);
                refreshRegister(print_auto_lut_intensity_black3);
            }
            if (value.equals("y_scale_corr")) {
                int parameter = calc_y_scale(mode, scan_y_scale_corr3.getText());
                scan_y_scale_corr3.setText(getDecimalFormated(parameter / 10000.0f));
                scan_y_scale_corr3.putClientProperty("value", "" + parameter);
                scan_y_scale_corr3.set_param(parameter);
                slider_y_scale_corr.setLocation(set_slider(Math.abs(9800 - parameter), Y_SCALE_FACTOR), 0);
                refreshRegister(scan_y_scale_corr3);
            }
        }
    }

    /**
     * Steps a 0 to 255 parameter by one and clamps it: 255 with plus stays 255, and 0 with minus
     * stays 0.
     */
    private int calc_value(String mode, String param_wert) {
        int wert = Integer.valueOf(param_wert);
        if (mode.equals("plus")) {
            wert++;
            if (wert > 255) {
                wert = 255;
            }
        } else {
            wert--;
            if (wert < 0) {
                wert = 0;
            }
        }
        return wert;
    }

    /**
     * Steps the shown contrast within -127 to 128, which is 0 to 255 once shifted, so 128 with
     * plus stays 128. The returned value is the shown one.
     */
    private int calc_contr(String mode, String param_wert) {
        int wert = Integer.valueOf(param_wert);
        int parameter = wert + 127;
        if (mode.equals("plus")) {
            if (wert < 128) {
                wert++;
                parameter++;
            }
        } else {
            if (wert > -127) {
                wert--;
                parameter--;
            }
        }
        return wert;
    }

    /**
     * Turns the 1-based shown gamma into a 0-based index, steps it and clamps it to 0 to 24. A
     * shown 25 with plus gives 24 after clamping, and a shown 1 with minus gives 0.
     */
    private int calc_gamma(String mode, String param_wert) {
        int parameter = Integer.valueOf(param_wert);
        parameter = parameter - 1;
        if (mode.equals("plus")) {
            parameter++;
            if (parameter > 24) {
                parameter = 24;
            }
        } else {
            parameter--;
            if (parameter < 0) {
                parameter = 0;
            }
        }
        return parameter;
    }

    /**
     * Steps y_scale_corr in units of 1/10000 and clamps it to 9800 to 9800 + Y_SCALE_FACTOR. A
     * shown 1.0000 gives 10000, which plus turns into 10001, and a shown 1.0200 with plus stays
     * 10200.
     */
    private int calc_y_scale(String mode, String param_wert) {
        double parameter_double = Double.valueOf(param_wert);
        // Parses the last character of the text as an integer; the result is overwritten below,
        // but text that does not end in a digit throws here.
        String index = param_wert.substring(param_wert.length() - 1);
        int parameter = Integer.valueOf(index);


        parameter = (int) Math.ceil((parameter_double * 10000));
        if (mode.equals("plus")) {
            parameter++;
            String check_ = String.valueOf(parameter);
            String check = check_.substring(check_.length() - 1);

            if (check.equals(parameter))
                parameter++;
            if (parameter > Y_SCALE_FACTOR + 9800)
                parameter = Y_SCALE_FACTOR + 9800;
        } else {
            parameter--;
            String check_ = String.valueOf(parameter);
            String check = check_.substring(check_.length() - 1);

            if (check.equals(parameter))
                parameter--;
            if (parameter < 9800)
                parameter = 9800;
        }
        return parameter;
    }

    /**
     * Touch and tablet contrast button: opens Popup_int_value with the shown contrast (stored
     * minus 127) on its own thread named PoputpIntValue; the value it returns is not used here.
     */
    private void button_contr2ActionPerformed(ActionEvent e) {
        final int value = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "contr")) - 127;
        Thread popup = new Thread(new Runnable() {
            public void run() {
                Popup_int_value.getInstance().show_popup(formCreator, "contr", "" + value);
                Popup_int_value.getInstance().getValue();
            }
        }, "PoputpIntValue");
        popup.start();
    }

    /**
     * Each plus/minus click handler applies one step to param, the parameter recorded by
     * mouseListener's press, not necessarily the parameter of the clicked button.
     */
    private void contr_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void contr_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void gamma_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void gamma_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void sharpen_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void sharpen_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void auto_lut_intensity_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void auto_lut_intensity_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void blur_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void blur_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void auto_lut_intensity_black_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void auto_lut_intensity_black_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    private void y_scale_corr_lowerActionPerformed(ActionEvent e) {
        new_value(param, "minus");
    }

    private void y_scale_corr_higherActionPerformed(ActionEvent e) {
        new_value(param, "plus");
    }

    /**
     * Returns to the settings view; on desktop it first calls checkPipetteActive(true) on
     * Panel_index_colors.
     */
    private void button_closeActionPerformed(ActionEvent e) {
        if (ScanManager.software.equals("desktop")) {
            Panel_index_colors.getInstance().checkPipetteActive(true);
        }

        ScanManager.getInstance().show_settings();
    }

    /**
     * A release on a print value widget asks ScanManager to refresh the viewer with the current
     * parameters.
     */
    private void print_contrMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    private void print_gammaMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    private void print_sharpenMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    private void print_auto_lut_intensityMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    private void print_blurMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    private void print_auto_lut_intensity_blackMouseReleased(MouseEvent e) {
        ScanManager.getInstance().refresh_viewer();
    }

    /**
     * Pixel offset for wert out of faktor steps, truncated: with 256 usable pixels, wert 12 of 24
     * gives 128.
     */
    private int set_slider(int wert, int faktor) {
        float _factor = (float) (panel_contr_slider.getWidth() - slider_contr.getWidth()) / (float) faktor;

        wert = (int) (wert * _factor);

        return wert;
    }

    /**
     * Works like set_slider but reads the stored value. Gamma always uses 24 steps and its 0-based
     * index, so the 25 passed by change_param is replaced; y_scale_corr uses its distance from
     * 9800.
     */
    private int set_slider_position(String value1, String value2, int faktor) {
        if (value2.equals("gamma")) {
            faktor = 24;
        }
        float factor = (float) (panel_contr_slider.getWidth() - slider_contr.getWidth()) / (float) faktor;


        int wert = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue(value1, value2));
        if (value2.equals("gamma")) {
            wert--;
        }
        if (value2.equals("y_scale_corr")) {
            wert = 9800 - wert;
            wert = Math.abs(wert);
        }

        wert = (int) (wert * factor);

        return wert;
    }

    /**
     * Public entry point that moves one knob to its stored value; names not handled here go to the
     * color panel's change_param.
     */
    public void change_param(String param) {
        if (param.equals("contr")) {
            slider_contr.setLocation(set_slider_position("print", "contr", 256), 0);
        } else if (param.equals("gamma")) {
            slider_gamma.setLocation(set_slider_position("print", "gamma", 25), 0);
        } else if (param.equals("sharpen")) {
            slider_sharpen.setLocation(set_slider_position("print", "sharpen", 256), 0);
        } else if (param.equals("auto_lut_intensity")) {
            slider_auto_lut_intensity.setLocation(set_slider_position("print", "auto_lut_intensity", 256), 0);
        } else if (param.equals("blur")) {
            slider_blur.setLocation(set_slider_position("print", "blur", 256), 0);
        } else if (param.equals("auto_lut_intensity_black")) {
            slider_auto_lut_intensity_black.setLocation(set_slider_position("print", "auto_lut_intensity_black", 256), 0);
        } else if (param.equals("y_scale_corr")) {
            int _y_scale_corr = Integer.valueOf((String) Set_Get_Param.getInstance().getparamvalue("scan", param));
            _y_scale_corr = 9800 - _y_scale_corr;
            _y_scale_corr = Math.abs(_y_scale_corr);
            slider_y_scale_corr.setLocation(set_slider(_y_scale_corr, Y_SCALE_FACTOR), 0);
        } else {
            Panel_expertmode_color.getInstance().change_param(param);
        }
    }

    /**
     * Opens the dpi list at the point recorded by button_file_dpiMousePressed.
     */
    private void button_file_dpiActionPerformed(ActionEvent e) {
        show_popup();
    }

    /**
     * Records where the button was pressed, in screen coordinates, for show_popup.
     */
    private void button_file_dpiMousePressed(MouseEvent e) {
        System.out.println("called dpi MousePressed");
        p = e.getLocationOnScreen();
    }

    /**
     * Builds the dpi list dialog from popup_list.jfd with its own FormCreator, also targeting this
     * object; the dialog starts hidden.
     */
    private void initPopup() {
        // Create view from form popup_list.jfd
        try {
            FormModel formModel = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");
            FormCreator formCreator = new FormCreator(formModel);
            formCreator.setTarget(this);
            popup = (JDialog) formCreator.create();
            popup.setVisible(false);

            panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");

            button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
            button_scrollup.addActionListener(scrollup_actionListener);
            button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
            button_scrolldown.addActionListener(scrolldown_actionListener);
            label_param = (JLabel) formCreator.getComponent("label_param");
            label_page = (JLabel) formCreator.getComponent("label_page");
            JButton button_back = formCreator.getButton("button_back");
            button_back.setText(Language.__("Close"));
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog at p, pulled back so its right and bottom edges stay on screen. For
     * example, a 300 px wide dialog pressed at x 1800 on a 1920 px screen moves to x 1620. It then
     * fills the current page.
     */
    private void show_popup() {
        if (p != null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int width = popup.getWidth();
            int height = popup.getHeight();
            if (p.x + width > screen.width) {
                p.x = screen.width - width;
            }
            if (p.y + height > screen.height) {
                p.y = screen.height - height;
            }
            popup.setLocation(p);
        }
        popup.setVisible(true);
        createButtons(scroll_start);
    }

    /**
     * Fills panel_buttons with the page of dpi entries starting at offset and sets the title and
     * the page label.
     */
    private void createButtons(int offset) {
        Vector v = getList();
        buttons = new JButton[v.size()];
        TableLayout tl = new TableLayout();

        ComponentHelper.oneLabel(label_param, Language.__("Interpolation"));
        ComponentHelper.translateTipp(label_param, "Interpolation");
        int anzPages = buttons.length;
        String pages = "";
        if (anzPages > 0) {
            // The page count is the entry count divided by rows, rounded up: 14 entries and 5 rows
            // give 2 remainder 4, so 3 pages. The current page is (offset + rows) / rows, which is
            // 1 for offset 0 and 3 for offset 10.
            int rest = buttons.length % rows;
            int anzahl = (int) (buttons.length / rows);
            int page = (int) (((offset + rows) / rows));
            if (rest > 0) {
                anzahl++;
            }

            pages = Language.__("Page") + " " + page + " / " + anzahl;
        }
        ComponentHelper.oneLabel(label_page, pages);
        ComponentHelper.translateTipp(label_page, "Page");
        // One row plus rows - 1 inserted rows gives a fixed grid of rows rows, so a short last
        // page leaves empty rows.
        TableLayout tableLayout = new TableLayout(new double[][]{{-1.0}, {row_height}});
        panel_buttons.removeAll();
        panel_buttons.setLayout(tableLayout);

        for (int i = 1; i < rows; i++) {
            tableLayout.insertRow(1, row_height);
        }

        int row = 0;
        // row counts grid rows from 0, while i indexes the full list, so buttons[i] lines up with
        // the entry at index i in getList.
        for (int i = offset; i < v.size() && i < offset + rows; i++) {
            String name = (String) v.get(i) + " dpi";
            // Entry "0" shows as off. The raw entry, including user_defined, goes into the "name"
            // client property that actionListener reads.
            if (v.get(i).equals("0")) {
                name = "off";
            }
            buttons[i] = new JButton(Language.__(name));
            ComponentHelper.translateTipp(buttons[i], name);
            buttons[i].putClientProperty("name", v.get(i));
            buttons[i].addActionListener(actionListener);
            buttons[i].setForeground(Color.white);
            buttons[i].setFont(font);

            buttons[i].setIcon(icon_background);
            buttons[i].setPressedIcon(icon_background_push);
            buttons[i].setMargin(new Insets(0, 0, 0, 0));
            buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
            buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);

            panel_buttons.add(buttons[i], new TableLayoutConstraints(0, row, 0, row, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            row++;
        }
        panel_buttons.revalidate();
        panel_buttons.repaint();
    }


    /**
     * Marker entry at the end of getList; choosing it opens free dpi entry instead of setting a
     * fixed value.
     */
    private String user_defined = "user_defined";

    /**
     * Hides the list and asks for a free dpi value. Desktop uses PopupTextEntry with this panel as
     * notify target; other modes show Popup_int_value on a separate thread and pass its value to
     * paramChanged under group "button".
     */
    private void showInterButton() {
        popup.setVisible(false);

        if (ScanManager.software.equals("desktop")) {
            PopupTextEntry.getInstance().addNotify(instance);
            PopupTextEntry.getInstance().show_popup();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    Popup_int_value.getInstance().show_popup(formCreator, user_defined, "");
                    String show_value = Popup_int_value.getInstance().getValue();
                    paramChanged("print", "button", show_value);
                }
            }, "PoputpIntValue").start();
        }
    }

    /**
     * Handles clicks in the dpi list: user_defined opens free entry. Any other entry is stored as
     * file_dpi and labels the button only when it differs from the stored value, and only then
     * does the list close.
     */
    ActionListener actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            String dpi = (String) (((JButton) e.getSource()).getClientProperty("name"));
            if (dpi.equals(user_defined)) {
                showInterButton();
            } else {
                String old_value = Set_Get_Param.getInstance().getparamvalue("print", "file_dpi");
                if (!dpi.equals(old_value)) {
                    Set_Get_Param.getInstance().setparamvalue("print", "file_dpi", dpi);
                    if (dpi.equals("0")) {
                        button_file_dpi.setText(Language.__("off"));
                    } else {
                        button_file_dpi.setText(dpi + " dpi");
                    }
                    popup.setVisible(false);
                }
            }
        }
    };
    /**
     * Goes to the next page while entries remain past the current one, and rebuilds the page
     * either way.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            Vector v = getList();
            // Tests scroll_start < size - rows: with 14 entries, 0 < 9 and 5 < 9 advance, but 10 <
            // 9 does not.
            if (scroll_start < v.size() - rows) {
                scroll_start = scroll_start + rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };
    /**
     * Goes back one page while the offset is above 0, and rebuilds the page either way.
     */
    ActionListener scrollup_actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            if (scroll_start > 0) {
                scroll_start = scroll_start - rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);
        }
    };

    /**
     * Fixed dpi choices in display order, built fresh on every call; "0" means off and
     * user_defined is the last entry.
     */
    private Vector getList() {
        Vector v = new Vector();
        v.add("0");
        v.add("50");
        v.add("72");
        v.add("100");
        v.add("150");
        v.add("200");
        v.add("300");
        v.add("400");
        v.add("600");
        v.add("1200");
        v.add("2400");
        v.add("4800");
        v.add("9600");
        v.add(user_defined);

        return v;
    }

    /**
     * Hides the dpi list when its window loses focus.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        popup.setVisible(false);
    }

    /**
     * Close button of the dpi list.
     */
    private void button_backActionPerformed(ActionEvent e) {
        popup.setVisible(false);
    }

    /**
     * Shows the image settings tab: marks it active, hides the color panel and re-registers both
     * tab buttons with RegisterParamsNew.
     */
    private void button_settingsActionPerformed(ActionEvent e) {
        button_settings.setIcon(icon_active);
        button_color_settings.setIcon(icon);
        Panel_expertmode_color.getInstance().setVisible(false);
        panel_settings.setVisible(true);
        panel_content.revalidate();
        //refresh registered buttons
        refreshRegisteredButtons(button_settings);
        refreshRegisteredButtons(button_color_settings);
    }

    /**
     * Does the same for the color tab: marks it active, shows the color panel and hides
     * panel_settings.
     */
    private void button_color_settingsActionPerformed(ActionEvent e) {
        button_color_settings.setIcon(icon_active);
        button_settings.setIcon(icon);
        Panel_expertmode_color.getInstance().setVisible(true);
        panel_settings.setVisible(false);
        panel_content.revalidate();
        //refresh registered buttons
        refreshRegisteredButtons(button_settings);
        refreshRegisteredButtons(button_color_settings);
    }

    /**
     * Sets the translated texts and tooltips on the titles and buttons, using the same key for
     * both.
     */
    private void set_text() {
        label_expertmode.setText(Language.__("Expertmode"));
        label_title_contrast.setText(Language.__("Contrast"));
        label_title_gamma.setText(Language.__("Gamma"));
        label_title_sharpen.setText(Language.__("Sharpen"));
        label_title_bg_comp.setText(Language.__("BG Comp."));
        label_title_blur.setText(Language.__("Blur"));
        label_title_auto_lut_intensity_black.setText(Language.__("auto_lut_intensity_black"));
        label_title_interpolation.setText(Language.__("interpolation"));
        button_settings.setText(Language.__("image_settings"));
        button_color_settings.setText(Language.__("color_settings"));
        button_close.setText(Language.__("Back"));

        ComponentHelper.translateTipp(label_expertmode, "Expertmode");
        ComponentHelper.translateTipp(label_title_contrast, "Contrast");
        ComponentHelper.translateTipp(label_title_gamma, "Gamma");
        ComponentHelper.translateTipp(label_title_sharpen, "Sharpen");
        ComponentHelper.translateTipp(label_title_bg_comp, "BG Comp.");
        ComponentHelper.translateTipp(label_title_blur, "Blur");
        ComponentHelper.translateTipp(label_title_auto_lut_intensity_black, "auto_lut_intensity_black");
        ComponentHelper.translateTipp(label_title_interpolation, "interpolation");
        ComponentHelper.translateTipp(button_settings, "image_settings");
        ComponentHelper.translateTipp(button_color_settings, "color_settings");
        ComponentHelper.translateTipp(button_close, "Back");
    }

    /**
     * Applies the cursor from Set_Get_Param to the whole form.
     */
    private void check_cursor() {
        this.mainPanel.setCursor(Set_Get_Param.getInstance().getCursor());
    }

    /**
     * Records the current text as the "current_value" client property, then removes the field from
     * RegisterParamsNew and adds it again.
     */
    private void refreshRegister(JTextField textfield) {
        textfield.putClientProperty("current_value", textfield.getText());
        RegisterParamsNew.getInstance().removeRegisteredTextFields(textfield);
        RegisterParamsNew.getInstance().registerTextFields(textfield);
    }

    /**
     * Removes a button from RegisterParamsNew and registers it again.
     */
    private void refreshRegisteredButtons(JButton button) {
        RegisterParamsNew.getInstance().removeRegisteredButtons(button);
        RegisterParamsNew.getInstance().registerButtons(button);
    }


    /**
     * Repeats steps for a held plus/minus button. It waits one second, then queues one new_value
     * step on the event thread every 100 ms while running stays true. Holding for two seconds adds
     * about ten steps, and releasing within the first second adds none.
     */
    class valueThread extends Thread {

        public void run() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Logging.getLogger().error("Error: " + e);
                e.printStackTrace();
            }
            while (running) {
                try {
                    // new_value changes Swing components, so each step runs on the event dispatch
                    // thread, and param and function are read when the step runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (function.equals("plus")) {
                                new_value(param, "plus");
                            } else {
                                new_value(param, "minus");
                            }

                        }
                    });
                    Thread.sleep(100);
                } catch (Exception e) {
                    Logging.getLogger().error("Error: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

}
