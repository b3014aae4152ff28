/*
 * Shows one list-type parameter on a button as name and value, and opens a dialog loaded from a
 * form file where the user picks a new value from a paged column of buttons. setParam stores the
 * parameter and refreshes the caption. A mouse press refreshes the caption again, and
 * createButtons then fills the dialog's panel from the value list, filtered and relabelled by
 * parameter name and starting at scroll_start. Picking a button runs actionListener, which writes
 * the value, fires a valueChanged action through this button and hands follow-up work to
 * change_param. The scroll listeners move scroll_start by one page and rebuild the buttons.
 */
package spm.components;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.xmlrpc.client.XmlRpcClient;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.panels.Panel_print;
import spm.panels.Panel_scan;
import spm.panels.Panel_tif_popup;
import spm.panels.Panel_toolbar_edit;
import spm.popup.Popup_preview;

public class JListButton extends JButton implements ParameterInterface {

    /**
     * Builds the dialog once per instance; every later step relies on the components looked up
     * here. If loading fails, the exception is only logged, and popup, panel_buttons and the
     * labels stay null.
     */
    public JListButton() {
        // Placeholder caption until setParam supplies a real parameter.
        setText("NAME", "VALUE");
        setMargin(new Insets(-10, -10, -10, -10));


        // These are the names whose changes need follow-up work in change_param. The list is
        // static, so each new instance appends them again; change_param only calls contains, so
        // the repeats do not change its result.
        changeParams.add("printer");
        changeParams.add("pagesize");
        changeParams.add("icc_opt_profile");
        changeParams.add("palette");
        changeParams.add("file_format");
        changeParams.add("postprocessingoption");        
        changeParams.add("headerposition");
        changeParams.add("rotate_to_orientation");
        changeParams.add("rotation");
        changeParams.add("icc_profile");
        changeParams.add("color_table");
        changeParams.add("scalemode");
        changeParams.add("pageposition");
        changeParams.add("tiff_compr");


        FormModel fm;
        try {
            // The form path depends on ScanManager.getSoftware(), so each software variant can
            // load its own dialog layout.
            fm = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");
            FormCreator fc = new FormCreator(fm);
            // Setting the target lets the form's declared event handlers call methods of this
            // object, such as button_backActionPerformed and window1WindowDeactivated, which
            // nothing else in this class calls.
            fc.setTarget(this);
            popup = (JDialog) fc.create();
            popup.setVisible(false);

            panel_buttons = (JPanel) fc.getComponent("panel_buttons");
            button_scrollup = (JButton) fc.getComponent("button_scrollup");
            button_scrollup.addActionListener(scrollup_actionListener);
            button_scrolldown = (JButton) fc.getComponent("button_scrolldown");
            button_scrolldown.addActionListener(scrolldown_actionListener);
            button_back = (JButton) fc.getComponent("button_back");

            label_param = (JLabel) fc.getComponent("label_param");
            label_page = (JLabel) fc.getComponent("label_page");

            // set_text and check_cursor use button_back, label_page and popup, so they must run
            // after the lookups above.
            set_text();
            check_cursor();


            // Desktop-style variants use 160x25 backgrounds, 25-pixel rows and an 11-point plain
            // font; touch and tablet use 320x75 images, 75-pixel rows and a 16-point bold font.
            // Both show five rows per page. These fields are static, so the last constructed
            // button sets them for every instance.
            if (!(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))) {
                icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
                icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
                row_height = 25;
                font = new Font("sansserif", Font.PLAIN, 11);
                rows = 5;
            } else {
                icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
                icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
                row_height = 75;
                font = new Font("sansserif", Font.BOLD, 16);
                rows = 5;
            }


            // A click only shows the dialog, because mousePressed has already rebuilt its contents
            // before Swing delivers the action. For rotation, a message is shown instead while the
            // edit toolbar's function toolbar is off. A null param or popup raises a
            // NullPointerException that is only logged.
            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        if (param.getName().equals("rotation") && !Panel_toolbar_edit.getInstance().getFunctionToolbar()) {
                            Popup_message_viewer.getInstance().show_popup("not_possible_cut_slider_active");
                        } else {
                            popup.setVisible(true);
                        }
                    } catch (NullPointerException ex) {
                        Logging.getLogger().debug("addActionListener: NullPointerException");
                    }


                }
            });

            addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent me) {
                    // Without a parameter, the caption falls back to the placeholders and no list
                    // is built.
                    if (param != null) {
                        setText(param.getName(), param.getValue());

                        // dpi lists open at index 2, so the first two values are not shown on
                        // opening. Every other list reopens at the current scroll_start, which
                        // each selection resets to 0.
                        if(param.getName().equals("dpi")){ createButtons(2); }
                        else createButtons(scroll_start);
  
                        check_cursor();

                        // keep the popup inside the screen
                        if (ScanManager.software.equals("desktop")) {
                            Point p = me.getLocationOnScreen();
                            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                            int popup_width = popup.getWidth();
                            int popup_height = popup.getHeight();

                            if (p.x + popup_width > screen.width) {
                                p.x = screen.width - popup_width;
                            }

                            if (p.y + popup_height > screen.height) {
                                p.y = p.y - popup_height;
                            }

                            popup.setLocation(p);
                        }
                    } else {
                        setText("NAME", "VALUE");
                    }
                }
            });

        } catch (Exception ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
        }
    }
    /**
     * The list parameter shown. It stays null until setParam receives a ParamList, and the
     * handlers below depend on it.
     */
    private ParamList param = null;
    private JPanel panel_buttons;
    private JButton button_scrollup;
    private JButton button_scrolldown;
    private JDialog popup;
    /**
     * Indexed by position in the full preselected value list, so entries before scroll_start stay
     * null.
     */
    private JButton[] buttons;
    /**
     * Index of the first value on the current page. It moves by rows when scrolling and is reset
     * to 0 after each selection.
     */
    private int scroll_start = 0;
    private XmlRpcClient xmlrpc;
    private JButton button_back;
    private JLabel label_param;
    private JLabel label_page;
    
    private Icon icon_background, icon_background_push;
    private static int row_height;
    private static Font font;
    private static int rows;
    private static Vector changeParams = new Vector();


    /**
     * Rebuilds the dialog's button column starting at list index scroll_start. It adjusts the
     * value list for special parameters, updates the title and page labels, lays out rows slots of
     * row_height, and adds one translated, styled button per value from scroll_start to the end of
     * the list.
     */
    private void createButtons(int scroll_start) {
     int page = 0;
     String value_string = "";
      
     // For file_format and tiff_options, the removes and inserts below act on the Vector returned
     // here.
     Vector values = param.getValues();
            
     value_string = (param.getName().equals("rotation")) ? "°" : "";
            

            // For file_format, 'auto' is dropped, along with formats that do not suit the output
            // colour mode: cals for RGB, jpeg and jpeg2000 for bitonal. A multipage variant is
            // then inserted right after pdf and tiff, and the contains checks stop it being added
            // twice. Example: [auto, pdf, tiff] in RGB becomes [pdf, multipage_pdf, tiff,
            // multipage_tiff].
            if (param.getName().equals("file_format")) {
                values.remove("auto");

                int pages = 1;
                HashMap info_image = Set_Get_Param.getInstance().getInfoImage();
                if (info_image.containsKey("out_colormode") && info_image.get("out_colormode").equals("RGB")) {
                    values.remove("cals");
                } else if (info_image.containsKey("out_colormode") && info_image.get("out_colormode").equals("BITONAL")) {
                    values.remove("jpeg");
                    values.remove("jpeg2000");
                }
                
                if (values.contains("pdf") && !values.contains("multipage_pdf")) {
                    values.add(values.indexOf("pdf") + 1, "multipage_pdf");
                }

                if (values.contains("tiff") && !values.contains("multipage_tiff")) {
                    values.add(values.indexOf("tiff") + 1, "multipage_tiff");
                }
            }

            // For tiff_options, grayscale and RGB output lose g3 and g4, and bitonal output loses
            // jpeg and lzw. Any other or absent colour mode only loses 'auto'.
            if (param.getName().equals("tiff_options")) {
                values.remove("auto");

                HashMap info_image = Set_Get_Param.getInstance().getInfoImage();
                if (info_image.containsKey("out_colormode") && info_image.get("out_colormode").equals("GRAYSCALE")) {
                    values.remove("g4");
                    values.remove("g3");
                } else if (info_image.containsKey("out_colormode") && info_image.get("out_colormode").equals("RGB")) {
                    values.remove("g4");
                    values.remove("g3");
                } else if (info_image.containsKey("out_colormode") && info_image.get("out_colormode").equals("BITONAL")) {
                    values.remove("jpeg");
                    values.remove("lzw");
                }
            }

            ComponentHelper.oneLabel(label_param, Language.__(param.getName()));
            ComponentHelper.translateTipp(label_param, param.getName());
            
            // The button array is sized from the preselected list, which can differ from the
            // parameter's own values for printer lists.
            Vector values_preselect = preselection(values);
            buttons = new JButton[values_preselect.size()];
            

            if(buttons.length > 0)
            {
            // The page count is the integer quotient plus one when there is a remainder, and the
            // current page is (scroll_start + rows) / rows. Example: 12 values and five rows leave
            // remainder 2, giving 3 pages; at scroll_start 5 the label reads '2 / 3'.
            page = (int)buttons.length % (int)rows;
            int all_pages = (int)(buttons.length / rows);
            int page_p = (int)((scroll_start + rows) / rows);

            if (page > 0) {
		all_pages++;
            }

            String num_page_string = page_p + " / " + all_pages;
            // A dpi list opened at index 2 would compute page 1, so both numbers are raised by
            // one. Example: 12 dpi values give '2 / 4'.
            if(param.getName().equals("dpi") && scroll_start == 2){
               num_page_string = (page_p +1) + " / " + (all_pages+1);
            }
            
            
            ComponentHelper.oneLabel(label_page, Language.__("Page") + " " + num_page_string);
            ComponentHelper.translateTipp(label_page,"Page");
             }
             else label_page.setText("");

            // The old buttons are removed and a fresh one-column layout is installed each time, so
            // rebuilding never stacks controls.
            panel_buttons.removeAll();
            TableLayout tl = new TableLayout(new double[][]{{TableLayout.FILL}, {row_height}});
            panel_buttons.setLayout(tl);

            // Inserting at index 1 adds rows-1 more rows of the same height, giving exactly rows
            // slots.
            for (int i = 1; i < rows; i++) {
                tl.insertRow(1, row_height);
            }

            // page is reused as the layout row index, counting from 0 for the first shown value.
            page = 0;
            for (int i = scroll_start; i < values_preselect.size(); i++) {

                    buttons[i] = new JButton((String) values_preselect.get(i));

                    // dpi captions get ' dpi', or ' dpi Turbo' when the value contains 'turbo' in
                    // any case. Rotation gets the degree sign set above; other parameters get no
                    // suffix.
                    if (param.getName().equals("dpi")) {
                        if (values_preselect.get(i).toString().toLowerCase().contains("turbo")) {
                            value_string = " dpi Turbo";
                        }
                        else value_string = " dpi";
                    }

                    // button_text is the key passed to Language for both the caption and the
                    // tooltip.
                    String button_text = buttons[i].getText();
                    String label_langu = button_text;
                    
                    // The palette values 'auto' and 'none' have their own translation keys.
                    if (param.getName().equals("palette")) {
                        if (values_preselect.get(i).toString().toLowerCase().equals("auto")) {
                            button_text = "palette_auto";
                        } else if (values_preselect.get(i).toString().toLowerCase().equals("none")) {
                            button_text = "palette_none";
                        }
                    }
                    

                    // For safedrive, 1 and 0 map to fixed keys. Any other value is parsed as a
                    // number and divided by 1000 for the max_m_min text, so '3000' yields a text
                    // built with 3. A non-numeric value makes parseInt throw a
                    // NumberFormatException, which nothing here catches.
                    if (param.getName().equals("safedrive")) {
                        if (button_text.equals("1")) {
                            button_text = "speed_reduced";
                            label_langu = button_text;
                        } else if (button_text.equals("0")) {
                            button_text = "speed_auto";
                            label_langu = button_text;
                        } else {
                            Integer val = Integer.parseInt(button_text);
                            button_text = Language.___2("max_m_min", (int) (val / 1000));
                            label_langu = "max_m_min";
                        }
                    }
                

                    if (param.getName().equals("quality")) {
                            button_text = "quality_" + values_preselect.get(i).toString().toLowerCase();
                            label_langu = button_text;
                    }
                
                    // Plain orientations other than auto get a '_right' key, so 'Portrait' becomes
                    // 'portrait_right'; values containing 'reversed' keep their own text.
                    if (param.getName().equals("rotate_to_orientation")) {
                        if (!values_preselect.get(i).toString().contains("reversed") && !values_preselect.get(i).toString().toLowerCase().equals("auto")) {
                            button_text = values_preselect.get(i).toString().toLowerCase() + "_right";
                            label_langu = button_text;
                        }
                    }
                
                   // An 'auto' entry gets no suffix, so it shows only the translated word.
                   if (!values_preselect.get(i).toString().toLowerCase().equals("auto")) {
                        buttons[i].setText(Language.__(button_text) + value_string);
                    } else {
                        buttons[i].setText(Language.__(button_text));
                    }
                    
               
                // The untranslated value is kept as client property 'name'; actionListener reads
                // it back to learn the chosen value regardless of the displayed text.
                buttons[i].putClientProperty("name", values_preselect.get(i));
                buttons[i].addActionListener(actionListener);
                buttons[i].setForeground(Color.white);
                buttons[i].setFont(font);
                buttons[i].setIcon(icon_background);
                buttons[i].setPressedIcon(icon_background_push);
                buttons[i].setMargin(new Insets(0, -10, 0, -10));
                buttons[i].setVerticalTextPosition(CENTER);
                buttons[i].setHorizontalTextPosition(CENTER);
                buttons[i].setToolTipText(buttons[i].getText());

                ComponentHelper.translateTipp(buttons[i], button_text);

                
                // Alignment 2 in both directions is TableLayout's full fill, so each button fills
                // its cell.
                panel_buttons.add(buttons[i], new TableLayoutConstraints((int) (0), page, 0, page, 2, 2));
            page++;
     
      
        }
    }

    /**
     * Sets the caption from a parameter name and value. Per parameter, the name part is blanked or
     * the value is rewritten to a translation key. ComponentHelper then shows either the value
     * alone or the name and value together.
     */
    public void setText(String param, String value) {

        if (value != null) {
        // Except for run_out, a translated value longer than ScanManager.str_max_length is cut to
        // that length plus '...', and the full text goes to the tooltip. Example: with a limit of
        // 10, a 14-character value becomes its first 10 characters and '...'.
        if (Language.__(value).length() > ScanManager.str_max_length && !param.equals("run_out")) {
            this.setToolTipText(Language.__(value));
	    value = "" + Language.__(value).subSequence(0, ScanManager.str_max_length) + "...";
        }
        } 
            
        String value_langu = Language.__(value);
        String param_langu = Language.__(param);

        // Fallback and ICC names show only the value unless client property 'value' is 'copy'.
        // Palette and quality rewrite the value to their key, for example 'Auto' becomes
        // 'palette_auto', and drop the name. color_table reaches the second branch and keeps its
        // value.
        if (param.contains("fallbackformat")
                || param.contains("fallbackmaterial")
                || param.contains("fallbackfinisher")
                || param.contains("fallbackstaple")
                || param.contains("fallbackoutputbin")
                || param.contains("iccout")
                || param.contains("icc_opt_profile")
                || param.contains("fallbackstaple")
                || param.equals("palette")
                || param.equals("quality")      
                || param.equals("icc_profile")      
                || param.equals("color_table")) {

            if(param.contains("fallbackformat") || param.contains("fallbackmaterial") || param.contains("fallbackfinisher") 
               || param.contains("fallbackstaple") || param.contains("iccout") || param.contains("icc_opt_profile") 
               || param.contains("fallbackstaple") || param.contains("fallbackoutputbin") || param.contains("icc_profile")) {

               // only the copy button keeps the parameter name
               if(this.getClientProperty("value") == null || !this.getClientProperty("value").equals("copy")){
                  param_langu = ""; }
            } else {
            
            if (param.equals("palette")) {
                value = "palette_" + value.toLowerCase();
            }
            else if (param.equals("quality")) {
                value = "quality_" + value;
            }

            value_langu = Language.__(value);
            param_langu = "";
            }

        } else if (param.contains("run_out")) {
            param_langu = "";

        } else if (param.contains("file_format")) {

            
            // A single-page file format is resolved through setFileFormat, which turns 'auto' into
            // a concrete format; multipage values are shown as they are.
            if(!value.equals("multipage_tiff") && !value.equals("multipage_pdf")){
                value = setFileFormat();
            }
            value_langu = Language.__(value);

        } else if (param.equals("rotation")) {
            
           if(!value.toLowerCase().equals("auto")) {
           value = value + "°"; }

            // Client property 'value' is read without a null check, so a rotation button needs
            // that property set. The toolbar button hides the name.
            if (this.getClientProperty("value").equals("toolbar")) {
                param_langu = "";
            }
            
           value_langu = Language.__(value);

        } else if (param.equals("printer")) {

            // The printer's name part depends on info_printer_type. File targets read 'Server /
            // Share' unless the value starts with 'VirtualF', mail reads 'Mailserver', and inkjet
            // and rowe_led read 'Printer'. Other types keep the translated parameter name.
            String printer_type = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type");
            
            if(printer_type.equals("file") && !value.startsWith("VirtualF")) {
              param_langu = Language.__("Server / Share");
            }
            else
            if(printer_type.equals("mail")) {
               param_langu = Language.__("Mailserver");
            }
            else if(printer_type.equals("inkjet") || printer_type.equals("rowe_led")) {
               param_langu = Language.__("Printer");
            }

        } else if (param.equals("dpi")) {

             // Here only an uppercase 'TURBO' selects the Turbo suffix.
             String value_string = " dpi";
             if(value.contains("TURBO")) {
                value_string = " dpi Turbo"; }
             
             value_langu = Language.__(value) + value_string;
             
        } else if (param.equals("safedrive")) {
            String button_text = value;
            if (button_text.equals("1")) {
                button_text = "speed_reduced";
            } else if (button_text.equals("0")) {
                button_text = "speed_auto";
            } else {
                Integer val = Integer.parseInt(button_text);
                button_text = Language.___2("max_m_min", (int) (val / 1000));
            }
            value_langu = Language.__(button_text);
        } 


        // An empty name part means a value-only display; otherwise twoSizes renders both parts.
        if (param_langu.equals("")) {
            ComponentHelper.value(this, value_langu);
        } else {
            ComponentHelper.twoSizes(this, param_langu, value_langu);
        }


        this.setVerticalTextPosition(CENTER);
        this.setHorizontalTextPosition(CENTER);
    }

    /**
     * Only ParamList parameters are accepted. Any other Param type is logged and leaves the
     * previous parameter in place.
     */
    @Override
    public void setParam(Param p) {
        try {
            this.param = (ParamList) p;
            setText(p.getName(), this.param.getValue() + "");
        } catch (ClassCastException ex) {

            Logging.getLogger().debug("setParam: " + ex.getMessage());
        }
    }
    /**
     * Handles a choice in the dialog. An unchanged value only closes it. tif_tags opens the TIFF
     * tag popup. multipage_pdf and multipage_tiff store pdf or tiff, then open the multipage panel
     * unless more than one parameter list is loaded, in which case a message is shown. Every other
     * change resets scroll_start, fires 'valueChanged' and switches the profile1 LED off.
     */
    ActionListener actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent ev) {
            String name = (String) ((JButton) ev.getSource()).getClientProperty("name");

            if (param != null) {
                try {
                    if (!name.equals(param.getValue())) {

                        if (name.equals("multipage_pdf") || name.equals("multipage_tiff") || name.equals("tif_tags")) {
                            if (name.equals("tif_tags")) {
                                Panel_tif_popup.getInstance().show_popup();
                            } else if (name.equals("multipage_pdf")) {
                                param.setValue("pdf");
                                setText(param.getName(), param.getValue());
                                change_param(param.getName());
                                if (Set_Get_Param.getInstance().getParamlist().size() > 1) {
                                    Popup_message_viewer.getInstance().show_popup("not_possible_multiprint_active");
                                } else {
                                    change_param("multipage");
                                }
                                scroll_start = 0;
                                fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));
                                Set_Get_Param.getInstance().setLed("profile1", "off");

                            } else if (name.equals("multipage_tiff")) {
                                param.setValue("tiff");
                                setText(param.getName(), param.getValue());
                                change_param(param.getName());
                                if (Set_Get_Param.getInstance().getParamlist().size() > 1) {
                                    Popup_message_viewer.getInstance().show_popup("not_possible_multiprint_active");
                                } else {
                                    change_param("multipage");
                                }
                                scroll_start = 0;
                                fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));
                                Set_Get_Param.getInstance().setLed("profile1", "off");
                            }
                        } else {
                            param.setValue(name);
                            setText(param.getName(), param.getValue());

                            change_param(param.getName());

                            scroll_start = 0;
                            fireActionPerformed(new ActionEvent(this, 0, "valueChanged"));
                            Set_Get_Param.getInstance().setLed("profile1", "off");
                        }
                    }

                    // When setValue throws ValueError this line is skipped, so the dialog stays
                    // open after the error is logged.
                    popup.setVisible(false);
                } catch (ValueError ex) {

                    Logging.getLogger().error("Error: " + ex);
                    ex.printStackTrace();
                }
            }
        }
    };
    /**
     * Moves forward one page only while values remain beyond the current page, counted on the
     * parameter's full value list. With 12 values and five rows, scroll_start goes 0, 5, 10 and
     * then stays at 10.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent ev) {

            Vector values = param.getValues();

            if (scroll_start < (values.size() - rows)) {
                scroll_start = scroll_start + rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);

        }
    };
    /**
     * Moves back one page while scroll_start is above 0, then rebuilds the buttons and keeps the
     * dialog shown.
     */
    ActionListener scrollup_actionListener = new ActionListener() {

        public void actionPerformed(ActionEvent ev) {

            if (scroll_start > 0) {
                scroll_start = scroll_start - rows;
            }
            createButtons(scroll_start);
            popup.setVisible(true);

        }
    };

    /**
     * Runs follow-up work only for names in changeParams or for 'multipage'. The register buttons
     * are disabled first. The new thread at once queues the work on the Swing event thread, so it
     * runs after the current event has finished.
     */
    private void change_param(final String param) {
        if (changeParams.contains(param) || param.equals("multipage")) {
            Thread change = new Thread() {

                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                           if(param.equals("tiff_compr")) {
                              RegisterParamsNew.getInstance().updateAll();
                           }

                            if (param.equals("printer")) {
                                Panel_print.getInstance().set_printer_panel();
                                RegisterParamsNew.getInstance().updateAll();
                            }

                            // A new page size resets the print zoom to 1.0 before all parameters
                            // are refreshed.
                            if (param.equals("pagesize")) {
                                Set_Get_Param.getInstance().setparamvalue("print", "zoom", "1.0");
                                RegisterParamsNew.getInstance().updateAll();
                            }

                            if (param.equals("icc_opt_profile") || param.equals("palette") || param.equals("icc_profile") || param.equals("color_table")) {
                                ScanManager.getInstance().refresh_viewer();
                            }

                            if (param.equals("file_format") || param.equals("palette")) {
                                ScanManager.getInstance().change_param(param);
                            }

                            if (param.equals("multipage")) {
                                Panel_scan.getInstance().showPanel("multipage");
                            }
                            if (param.equals("postprocessingoption")) {
                               Popup_preview.getInstance().showPostprocessingInfo(!(JListButton.this.param.getValue().equalsIgnoreCase("None")));
                            }

                            // headerposition, rotate_to_orientation and rotation exclude each
                            // other: a concrete value in one resets the others to auto or
                            // auto_unknown.
                            if (param.equals("headerposition") && !JListButton.this.param.getValue().equals("auto_unknown")) {
                               Set_Get_Param.getInstance().setparamvalue("print", "rotation", "auto");
                               Set_Get_Param.getInstance().setparamvalue("print", "rotate_to_orientation", "auto");
                            }

                            if (param.equals("rotate_to_orientation") && !JListButton.this.param.getValue().equals("auto")) {
		               Set_Get_Param.getInstance().setparamvalue("print", "headerposition", "auto_unknown");
		               Set_Get_Param.getInstance().setparamvalue("print", "rotation", "auto");
                            }

                            if (param.equals("rotation")) {
                               Panel_toolbar_edit.getInstance().setRotation();
                               ScanManager.getInstance().refresh_viewer();

	                       if (!JListButton.this.param.getValue().equals("auto")) {
		                  Set_Get_Param.getInstance().setparamvalue("print", "headerposition", "auto_unknown");
		                  Set_Get_Param.getInstance().setparamvalue("print", "rotate_to_orientation", "auto");
	                       }

                               Panel_toolbar_edit.getInstance().resetDeskewPoints();
                            }


                            // The register buttons are switched back on here for every name except
                            // rotation.
                            if (!param.equals("rotation")) {
                                RegisterParamsNew.getInstance().setButtons(true);
                            }

                        }
                    });
                }
            };
            RegisterParamsNew.getInstance().setButtons(false);
            change.start();
        }
    }
    

    /**
     * Returns the print file_format. It resolves 'auto' to jpeg when grayscale is 'false' or
     * g2b_converter is 'None', and to tiff otherwise, then stores the resolved value back. Any
     * value other than 'auto' is returned unchanged.
     */
    private String setFileFormat(){
    String return_format = "";
    String format = Set_Get_Param.getInstance().getparamvalue("print", "file_format");

    if (format.equals("auto")) {
            if (Set_Get_Param.getInstance().getparamvalue("print", "grayscale").equals("false") || (Set_Get_Param.getInstance().getparamvalue("print", "g2b_converter").equals("None"))) {
                Set_Get_Param.getInstance().setparamvalue("print", "file_format", "jpeg");
		return_format = "jpeg";
            } else {
                Set_Get_Param.getInstance().setparamvalue("print", "file_format", "tiff");
                return_format = "tiff";
            }
       }else return_format = format;

    return return_format;
    }


    /**
     * Handler bound through the form; it only hides the dialog.
     */
    private void button_backActionPerformed(ActionEvent e) {
        popup.setVisible(false);

    }

    /**
     * Handler bound through the form; the dialog hides when its window loses activation.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        popup.setVisible(false);
    }

    /**
     * For the printer parameter, client property 'value' s2c, s2f or s2m replaces the list with
     * the printers of type rowe_design, file or mail. Anything else returns the list unchanged,
     * including a missing property, which concatenates to 'null'.
     */
    private Vector preselection(Vector values) {

         
    String client_name = ""+this.getClientProperty("value");

        if ((client_name.equals("s2c")
                || client_name.equals("s2f")
                || client_name.equals("s2m"))
                && (param.getName().equals("printer"))) {
            if (client_name.equals("s2c")) {
                values = Set_Get_Param.getInstance().getPrinters("rowe_design");
            }

            if (client_name.equals("s2f")) {
                values = Set_Get_Param.getInstance().getPrinters("file");
            }

            if (client_name.equals("s2m")) {
                values = Set_Get_Param.getInstance().getPrinters("mail");
            }
        }

        return values;
    }

    /**
     * Sets the value directly, without refreshing the caption or running change_param; a
     * ValueError is only printed.
     */
    public void setValue(String paramvalue) {
        try {
            this.param.setValue(paramvalue);
        } catch (ValueError ex) {
            ex.printStackTrace();
        }
    }

    public void set_cm(ScanManager cm) {
    }

    /**
     * Gives the dialog the cursor held in Set_Get_Param; it runs at construction and on each mouse
     * press.
     */
    private void check_cursor(){
            popup.setCursor(Set_Get_Param.getInstance().getCursor());
    }
    
    /**
     * Fills the close button and page label with translated text and tooltips; createButtons later
     * overwrites the page label with page numbers.
     */
    private void set_text(){
            button_back.setText(Language.__("Close"));
            label_page.setText(Language.__("Page")); 
            ComponentHelper.translateTipp(button_back, "Close");
            ComponentHelper.translateTipp(label_page, "Page");
    }
    
    /**
     * setParam must be called first, since param is null before that.
     */
    public String getParamValue() {
       return this.param.getValue();
    }
}
