/*
 * Builds the scan settings panel from a form file and decides which compression panel, which save
 * destination and which filename preview are shown, based on parameters in the "print" list.
 * Compression panels share one layout cell and save-destination panels share another, so the
 * methods here switch them by toggling visibility. Notifications come in through paramChanged and
 * change_param, and the save-mode button handlers write the printer and local_uri parameters.
 * Those handlers switch off registered buttons, then switch them on again from a background thread
 * after updateAll. Methods branch on ScanManager.software to use either the text-field widgets or
 * the keyboard/integer button widgets. A single instance is kept, and the USB popup pages through
 * drive buttons using scroll_start and rows.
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
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JIntegerButton;
import spm.components.JKeyboardButton;
import spm.components.JListButton;
import spm.components.J_TextField;
import spm.components.J_TextFieldString;
import spm.popup.Popup_pdf_settings;

public class Panel_scan extends JPanel implements Notify{

    /**
     * Assigned at the very start of the constructor, so a getInstance call made while the
     * constructor is still running returns this object instead of building a second one.
     */
    private static Panel_scan instance = null;
    
    /**
     * Replaced by the form's root panel; if loading the form throws, it stays this empty panel and
     * is never added.
     */
    private JPanel mainPanel = new JPanel();
    /**
     * Kept after construction because widgets are looked up by name from it and the whole form is
     * handed to RegisterParamsNew.registerParamsNew.
     */
    private FormCreator formCreator;
    
    private JPanel panel;
    private JPanel panel_save_mode;
    private JPanel panel_content;
    private JPanel panel_settings;
    private JPanel panel_file_settings;
    /**
     * Shows the current file format; checkFileFormat writes its label and value through
     * ComponentHelper.twoSizes.
     */
    private JListButton print_file_format;
    /**
     * Set only on touch/tablet-style builds; the desktop build uses print_filename2 under the same
     * form name instead.
     */
    private JKeyboardButton print_filename;
    private JLabel label_storage_location;
    private JLabel label_save_as;
    private Panel_info panel_info;
    private JDialog popup_list;
    private JIntegerButton print_filename_add_number;
    /**
     * Desktop counterpart of print_filename_add_number; both are bound to the form component
     * "print_filename_add_number", and the software mode decides which one is filled.
     */
    private J_TextField print_filename_add_number2;
    private JIntegerButton print_filename_number_digits;
    private J_TextField print_filename_number_digits2;
    private JButton button_network;
    private JButton button_local;
    private JButton button_mail;
    private JButton button_usb;
    private JPanel panel_buttons;
    private JButton button_scrollup;
    private JButton button_scrolldown;
    private JLabel label_page;
    private JLabel label_param;
    private JButton button_back;
    /**
     * Index of the first drive shown in the USB popup, moved in steps of rows; it survives closing
     * the popup, so reopening shows the page that was last viewed.
     */
    private int scroll_start=0;
    /**
     * Sized to the full drive count on each createButtons call, but only the slots of the current
     * page are filled; the other slots stay null.
     */
    private JButton[] buttons;
    private JLabel label_add_number;
    private JLabel label_digits;
    private JPanel panel_filename_add_number;
    private JPanel panel_filename_digits;
    
    private J_TextFieldString print_filename2;
    private JLabel label_print_filename;
    private JPanel panel_filename;
    /**
     * Screen point the help box is anchored to; (0,0) means no point has been taken from a mouse
     * event yet.
     */
    Point p = new Point(0,0);
    /**
     * Inactive and active backgrounds for the four save-mode buttons; the active one marks the
     * chosen destination, and the image size depends on the software mode.
     */
    private Icon icon_background;
    private Icon icon_background_active;
    /**
     * Normal and pressed backgrounds for the drive buttons in the USB popup, loaded each time
     * show_popup_list runs.
     */
    private Icon icon_background_list;
    private Icon icon_background_list_push;
    /**
     * Row height, font and rows per page for the drive list; they are static and are set on every
     * show_popup_list call before createButtons reads them.
     */
    private static int row_height;
    private static Font font;
    private static int rows;
    private JWindow helpBox;
    /**
     * Set by resized() so the next showHelpBox takes a fresh anchor point from the mouse.
     */
    private boolean resized=false;
    private boolean scanBoxes=false;
    
    /**
     * Separate handle obtained through getNew(); only checkFileFormat uses it, while every other
     * method goes through Set_Get_Param.getInstance().
     */
    Set_Get_Param sgp = Set_Get_Param.getNew();
    
    /** Beim Starten erzeugen */
    public Panel_scan() {
    	instance = this; // its widgets ask for getInstance() while they are bound
        try {
    		// The form path is built from the software subfolder and the ScanManager.xtra prefix,
    		// so each software mode loads its own layout of the same panel.
    		formCreator = new FormCreator(
	        FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_scan.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
	    } catch (Exception e) {
	        Logging.getLogger().error("Error: "+e);
	        e.printStackTrace();
	    }
	    
	    // These lookups run after the try block and depend on a form that loaded successfully.
	    button_network=(JButton)formCreator.getComponent("button_network");
	    button_local=(JButton)formCreator.getComponent("button_local");
	    button_mail=(JButton)formCreator.getComponent("button_mail");
	    button_usb=(JButton)formCreator.getComponent("button_usb");
	    print_file_format=(JListButton)formCreator.getComponent("print_file_format");
	    panel=(JPanel)formCreator.getComponent("panel");
	    panel_save_mode=(JPanel)formCreator.getComponent("panel_save_mode");
	    label_storage_location=(JLabel)formCreator.getComponent("label_storage_location");
	    label_save_as=(JLabel)formCreator.getComponent("label_save_as");
	    panel_info=(Panel_info)formCreator.getComponent("panel_info");
	    panel_content=(JPanel)formCreator.getComponent("panel_content");
	    panel_settings=(JPanel)formCreator.getComponent("panel_settings");
	    panel_file_settings=(JPanel)formCreator.getComponent("panel_file_settings");
	    
	    // The text is set again in set_text, which runs at the end of the constructor.
	    button_network.setText(Language.__("Server / Share"));
	    
	    // All four compression panels go into the same cell "1 0", so they overlap; only one
	    // should be visible at a time, and change_param, set_panels and checkFileFormat pick
	    // which.
	    panel.add(Panel_compr_jpeg.getInstance(),"1 0");
	    panel.add(Panel_compr_jp2.getInstance(),"1 0");
	    panel.add(Panel_compr_tiff.getInstance(),"1 0");
	    panel.add(Panel_pdf_settings.getInstance(),"1 0");
	    
	    // All four start hidden until a file format has been evaluated.
	    Panel_compr_jpeg.getInstance().setVisible(false);
	    Panel_compr_jp2.getInstance().setVisible(false);
	    Panel_compr_tiff.getInstance().setVisible(false);
	    Panel_pdf_settings.getInstance().setVisible(false);
	    
	    // The three save-destination panels share cell "0 0" and are switched the same way as the
	    // compression panels.
	    panel_save_mode.add(Panel_save_local.getInstance(),"0 0");
	    panel_save_mode.add(Panel_save_network.getInstance(),"0 0");
	    panel_save_mode.add(Panel_save_mail.getInstance(),"0 0");

	    // The TWAIN logo is loaded in every mode but is only shown when ScanManager.twainMode is
	    // set.
	    ClassLoader classLoader = getClass().getClassLoader();
	    URL tileURL_1 = classLoader.getResource("spm/images/TWAIN_logo.jpg");
	    ImageIcon icon_1 = new ImageIcon(tileURL_1);
	    
	    // Desktop mode uses plain text fields; a label with a background image goes into cell "0
	    // 0" of each field's panel, with two 130x37 images for the number fields and one 279x37
	    // image for the filename.
	    if(ScanManager.software.equals("desktop")){
    	    URL tileURL1 = classLoader.getResource("spm/images/background_textfield_130x37.jpg");
    	    URL tileURL2 = classLoader.getResource("spm/images/background_textfield_279x37.jpg");
    	    
    	    ImageIcon icon2 = new ImageIcon(tileURL1);
    	    ImageIcon icon3 = new ImageIcon(tileURL2);
    	    
    	    JLabel label1 =new JLabel(icon2);
    	    JLabel label2 =new JLabel(icon2);
    	    JLabel label3 =new JLabel(icon3);
    	    
    	    panel_filename = (JPanel) formCreator.getComponent("panel_filename");
    	    label_print_filename = (JLabel) formCreator.getComponent("label_print_filename");
    	    print_filename2 = (J_TextFieldString) formCreator.getComponent("print_filename");
    	    panel_filename_add_number=(JPanel)formCreator.getComponent("panel_filename_add_number");
    	    panel_filename_digits=(JPanel)formCreator.getComponent("panel_filename_digits");
    	    label_add_number=(JLabel)formCreator.getComponent("label_add_number");
    	    label_digits=(JLabel)formCreator.getComponent("label_digits");
    	    print_filename_add_number2=(J_TextField)formCreator.getComponent("print_filename_add_number");
    	    print_filename_number_digits2=(J_TextField)formCreator.getComponent("print_filename_number_digits");
    	    
    	    icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
    	    icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
    	    panel_filename_add_number.setOpaque(true);
    	    panel_filename_add_number.add(label1,"0 0");
    	    panel_filename_digits.setOpaque(true);
    	    panel_filename_digits.add(label2,"0 0");
    	    panel_filename.setOpaque(true);
    	    panel_filename.add(label3,"0 0");
	    }
	    
	    else {
    	    // Every non-desktop mode binds the button-style widgets under the same component names
    	    // that the desktop branch binds to text fields.
    	    print_filename = (JKeyboardButton)formCreator.getComponent("print_filename");
    	    print_filename_number_digits=(JIntegerButton)formCreator.getComponent("print_filename_number_digits");
    	    print_filename_add_number=(JIntegerButton)formCreator.getComponent("print_filename_add_number");
    	    // Tablet uses 200x70 save-mode button backgrounds; other non-desktop modes use 175x50.
    	    if(ScanManager.software.equals("tablet")){
            	icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70.jpg"));
            	icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70_active.jpg"));
        	}
        	else{
            	icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50.jpg"));
            	icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
        	}
	    }
		
		// In TWAIN mode the settings area is hidden and the content area shows only the logo on
		// black.
		if(ScanManager.twainMode){
		    panel_settings.setVisible(false);
		    panel_content.setBackground(Color.black);
		    
		    JLabel twain_logo = new JLabel(icon_1);
		    panel_content.add(twain_logo,"0 0");
		}
	    
	    //settings_panel for multipage and filename settings
	    panel_settings.add(Panel_multipage_settings.getInstance(),"0 1");
	    // Stays hidden until showPanel("multipage") swaps it in for the normal file settings.
	    Panel_multipage_settings.getInstance().setVisible(false);
	    panel_settings.revalidate();
	    
	    // None of the save-destination panels is visible until set_panels or a button handler
	    // selects one.
	    Panel_save_local.getInstance().setVisible(false);
	    Panel_save_network.getInstance().setVisible(false);
	    Panel_save_mail.getInstance().setVisible(false);
		
	    //Register parameters and notifications
	    RegisterParamsNew.getInstance().registerNotifyObj(this, "print","printer"); 
	    // Binds every parameter widget of the loaded form to the register; this must come after
	    // the widgets above have been looked up and set up.
	    RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	    //register the save mode buttons
	    RegisterParamsNew.getInstance().registerButtons(button_local);
	    // The save-mode buttons are registered one by one, so set_panels can later drop the
	    // network button alone with removeRegisteredButtons.
	    RegisterParamsNew.getInstance().registerButtons(button_mail);
	    RegisterParamsNew.getInstance().registerButtons(button_usb);
	    RegisterParamsNew.getInstance().registerButtons(button_network);
	    
	    // The help window is built once here and only shown or hidden afterwards.
	    createHelpBox();
	    
		set_text();
    }

    
    /**for being a singelton*/
    public static Panel_scan getInstance() {
        // Creates the panel on the first call; every later call returns the same object.
        if ( instance == null ) {
            instance = new Panel_scan();
        }
        return instance;
    }
    
    /**
     * Notification for the "print" parameter "printer" registered in the constructor. The
     * arguments are ignored: the visible panels are rebuilt from the current parameter values each
     * time.
     */
    @Override
	public void paramChanged(String param, String name, String value) {
		// set_panels runs first because it may turn an "auto" file format into tiff or jpeg;
		// checkFileFormat then corrects that format for the scanned color mode.
		set_panels();
    	checkFileFormat();
	}
    
	/**
	 * Reacts to single parameter names: "file_format" picks the compression panel and refreshes
	 * the filename widgets, "number_file" refreshes the filename preview, and "textInfoBox"
	 * updates the info box.
	 */
	public void change_param(String name) {
		if (name.equals("file_format")){
	
			Logging.getLogger().debug("** Fileformat: "+ Set_Get_Param.getInstance().getparamvalue("print","file_format"));
			
			// The checks below are separate ifs, not else-ifs, so later checks can override
			// earlier ones. "jpeg2000" is caught by its own check and, because it contains "jpeg",
			// is skipped by the catch-all further down.
			if(Set_Get_Param.getInstance().getparamvalue("print","file_format").equals("jpeg")){
				Panel_compr_tiff.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
				Panel_compr_jpeg.getInstance().setQuality();
				Panel_compr_jpeg.getInstance().setVisible(true);
	            Panel_pdf_settings.getInstance().setVisible(false);
			}
			if(Set_Get_Param.getInstance().getparamvalue("print","file_format").equals("jpeg2000")){
				Panel_compr_tiff.getInstance().setVisible(false);
				Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setQuality();
				Panel_compr_jp2.getInstance().setVisible(true);
	            Panel_pdf_settings.getInstance().setVisible(false);
			}
			if(Set_Get_Param.getInstance().getparamvalue("print","file_format").contains("tiff")){
				Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
				Panel_compr_tiff.getInstance().setVisible(true);
	            Panel_pdf_settings.getInstance().setVisible(false);
			}
			// Any format whose name contains neither "tiff" nor "jpeg" hides all four panels. For
			// "pdf" the check after this one then shows Panel_pdf_settings again, so only the pdf
			// panel is left visible.
			if(!Set_Get_Param.getInstance().getparamvalue("print","file_format").contains("tiff") && !Set_Get_Param.getInstance().getparamvalue("print","file_format").contains("jpeg")){
				Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
				Panel_compr_tiff.getInstance().setVisible(false);
	            Panel_pdf_settings.getInstance().setVisible(false);
			}
	        if(Set_Get_Param.getInstance().getparamvalue("print","file_format").contains("pdf")){
	        	Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
				Panel_compr_tiff.getInstance().setVisible(false);
	            Popup_pdf_settings.getInstance().setQuality();
	            Panel_pdf_settings.getInstance().setVisible(true);
	        }
	        
	        // The running number and digit count are copied back into whichever widget set the
	        // software mode uses, together with the rebuilt filename preview.
	        if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
	        	print_filename2.setText(setFilename());
	        	print_filename_add_number2.setText(Set_Get_Param.getInstance().getparamvalue("print","filename_add_number"));
	        	print_filename_number_digits2.setText(Set_Get_Param.getInstance().getparamvalue("print","filename_number_digits"));
	        }
	        else{
	        	print_filename.setText(setFilename());
	            print_filename_add_number.setText("filename_add_number",Set_Get_Param.getInstance().getparamvalue("print","filename_add_number"));
	            print_filename_number_digits.setText("filename_number_digits",Set_Get_Param.getInstance().getparamvalue("print","filename_number_digits"));
	        }
	    }
        
        // In the text-field modes refreshRegister runs for every parameter name, not only for
        // "number_file", because only the setText line depends on the name check.
        if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
            if(name.equals("number_file"))
            	print_filename2.setText(setFilename());
            refreshRegister();
        }
        else if(name.equals("number_file")){
        	print_filename.setText(setFilename());
        }
        if(name.equals("textInfoBox")){
        	panel_info.setInfoBoxText();
        }
	}
    
    /**
     * Advances the running file number when numbering is enabled (digits > 0). For example, with
     * digits 3 and a stored number "7", the parameter becomes "8" and a filename "scan" is
     * previewed as "scan008" plus the extension. Both parameters must hold integer text, otherwise
     * Integer.valueOf throws NumberFormatException.
     */
    public void setNumber(){
	    int digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print","filename_number_digits")).intValue();
	    int addNumber = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print","filename_add_number")).intValue();
	    String param_list = Set_Get_Param.getInstance().getActiveParamlist();
	    int new_add_number;
	    
	    if(digits > 0){
		    addNumber++;
		    new_add_number = addNumber;
		    Set_Get_Param.getInstance().setparamvalue("print","filename_add_number",""+addNumber);
		    // The parameter is always increased, but the widgets are only refreshed while "print"
		    // is the active parameter list.
		    if(param_list.equals("print")){
			    if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			    	print_filename2.setText(setFilename());
			    }
			    else{
		    		print_filename.setText(setFilename());
			    }
			    if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			    	print_filename_add_number2.setText(""+new_add_number);
			    	refreshRegister();
			    }
			    else{
		    		// On touch/tablet the number is written as a label and value pair through
		    		// ComponentHelper.twoSizes, using the translated label.
		    		ComponentHelper.twoSizes(print_filename_add_number, Language.__("filename_add_number"), ""+new_add_number);
			    }
		    }
	    }

    }
    
    /**
     * Re-registers the filename fields so that the register picks up
     * the values that were set into the text fields.
     */
    private void refreshRegister(){
    	// Calls gotFocus then lostFocus on the filename field, then stores the current text as the
    	// "current_value" client property and registers the number field again, so the register
    	// reads the values just written with setText.
    	Logging.getLogger().debug("putCLientProperty print_filename2: "+print_filename2.getText()+"n");
    	print_filename2.gotFocus();
    	print_filename2.lostFocus();
    	print_filename_add_number2.putClientProperty("current_value",print_filename_add_number2.getText());
    	RegisterParamsNew.getInstance().removeRegisteredTextFields(print_filename_add_number2);
    	RegisterParamsNew.getInstance().registerTextFields(print_filename_add_number2);
    }
    
    /**
     * Builds the filename preview and writes no parameter. The stored filename gets the
     * zero-padded running number appended when digits > 0 and the name has no "%" placeholder, and
     * then a dot and the translated file-format name. On touch/tablet the result is put into the
     * ComponentHelper.html_name_value template with the label "Filename".
     */
    private String setFilename(){
	    String file_format = "";
		String nullen = "";
		int digits = 0;
		
	    file_format = Set_Get_Param.getInstance().getparamvalue("print","filename");
	    
	    if (getDigits() > 0){
		    String last = Set_Get_Param.getInstance().getparamvalue("print","filename_add_number");
		    // The padding never shortens the number. With digits 4 and number "12", lauf is 2 and
		    // the result is "scan0012"; with digits 2 and number "123" nothing is added and the
		    // result is "scan123".
		    digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print","filename_number_digits"));
		    //pad the number with leading zeros up to the number of digits (2->02, 3->03 etc.)
		    if(last.length() < digits){
		    	int lauf  = digits - last.length();
		    	for(int x=0;x < lauf ;x++){
		    		nullen = nullen + "0";
		    	}
		    }
		    // A filename containing "%" keeps the placeholder listed in the help box, and no
		    // number is appended here.
		    if(!file_format.contains("%")) 
		    	file_format = file_format + nullen + Set_Get_Param.getInstance().getparamvalue("print","filename_add_number");
	    }
	    String imageTitle = "";
	    if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")) {
		    imageTitle = file_format + "."+ Language.__(Set_Get_Param.getInstance().getparamvalue("print","file_format"));
		}else{
		    imageTitle = ComponentHelper.replace(ComponentHelper.html_name_value, Language.__("Filename"), file_format + "." + Language.__(Set_Get_Param.getInstance().getparamvalue("print","file_format")));		
		}
	    Logging.getLogger().debug("Panel_scan: setFilename: "+imageTitle+"\n");
	    return(imageTitle);
    }
    
    /**
     * Just returns the Filename
     */
    public String getFilename(){
    	// Returns the same string the preview shows, including the extension and, on touch/tablet,
    	// the HTML template.
    	return this.setFilename();
    }
    
    /**
     * Depending on the printer_type, the correct panels are displayed
     */
    private void set_panels(){


    	String printer_type = Set_Get_Param.getInstance().getparamvalue("print","info_printer_type");
    	String printer = Set_Get_Param.getInstance().getparamvalue("print","printer");
    	String local_uri = "";
    	if(ScanManager.isCreated && !ScanManager.getInstance().getMainModus().equalsIgnoreCase("print")) {
    		local_uri = Set_Get_Param.getInstance().getparamvalue("print","local_uri");
    	}
    	Logging.getLogger().info("printer_type: "+ printer_type);
    	Logging.getLogger().info("printer: "+ printer);
    	Logging.getLogger().info("local_uri: "+ local_uri);
		
		// When no boxes are loaded, the network button is greyed out, disabled and removed from
		// the register; nothing in this class enables it again.
		if(!Panel_save_network.getInstance().checkBoxesLoaded()){
    		button_network.setForeground(Color.gray);
    		button_network.setEnabled(false);
    		RegisterParamsNew.getInstance().removeRegisteredButtons(button_network);
    	}
    	
	    // Compression panels are only chosen for file, VirtualFilePrinter and mail output; other
	    // printers leave their visibility as it was.
	    if(printer_type.equals("file") || printer.equals("VirtualFilePrinter") || printer_type.equals("mail")){
			String filetype = Set_Get_Param.getInstance().getparamvalue("print","file_format");
	    	if(filetype.equals("jpeg")){
	    		Panel_compr_jpeg.getInstance().setVisible(true);
                Panel_compr_jp2.getInstance().setVisible(false);
				Panel_compr_tiff.getInstance().setVisible(false);
                Panel_pdf_settings.getInstance().setVisible(false);
	    	}
	    	else if(filetype.equals("jpeg2000")){
	    		Panel_compr_jp2.getInstance().setVisible(true);
	    		Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_tiff.getInstance().setVisible(false);
                Panel_pdf_settings.getInstance().setVisible(false);
	    	}
	    	else if(filetype.contains("tiff")){
	    		Panel_compr_tiff.getInstance().setVisible(true);
	    		Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
                Panel_pdf_settings.getInstance().setVisible(false);
	    	}
	    	else if(filetype.contains("tiff")){
	    		Panel_compr_tiff.getInstance().setVisible(true);
	    		Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
                Panel_pdf_settings.getInstance().setVisible(false);
	    	}
	        else if(filetype.contains("pdf")){
	        	Panel_compr_tiff.getInstance().setVisible(false);
	    		Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
	            Panel_pdf_settings.getInstance().setVisible(true);
	        }
	        else if(filetype.equals("auto")){
	        	if (!Set_Get_Param.getInstance().getparamvalue("print","grayscale").equals("false") && !Set_Get_Param.getInstance().getparamvalue("print","g2b_converter").equals("None")){
	                Set_Get_Param.getInstance().setparamvalue("print", "file_format", "tiff");
					Panel_pdf_settings.getInstance().setVisible(false);
	        		Panel_compr_tiff.getInstance().setVisible(true);
		    		Panel_compr_jpeg.getInstance().setVisible(false);
					Panel_compr_jp2.getInstance().setVisible(false);
	        	}
	        	else{
	                Set_Get_Param.getInstance().setparamvalue("print", "file_format", "jpeg");
					Panel_pdf_settings.getInstance().setVisible(false);
	        		Panel_compr_tiff.getInstance().setVisible(false);
					Panel_compr_jp2.getInstance().setVisible(false);
		    		Panel_compr_jpeg.getInstance().setVisible(true);
	        	}
	        }
	    }
	    
	    // The email check reads local_uri straight from the parameters, so it applies even when
	    // the local variable above was left empty.
	    if(printer.equals("VirtualFilePrinter") && Set_Get_Param.getInstance().getparamvalue("print","local_uri").equals("[email]")){
	    	Panel_save_local.getInstance().setVisible(false);
	    	Panel_save_network.getInstance().setVisible(false);
	    	Panel_save_mail.getInstance().setVisible(true);
	    	button_local.setIcon(icon_background);
		    button_network.setIcon(icon_background);
		    button_mail.setIcon(icon_background_active);
		    button_usb.setIcon(icon_background);
		}
	    else if(printer_type.equals("file") && printer.equals("VirtualFilePrinter") && local_uri.startsWith("box://")){
	    	if(Panel_save_network.getInstance().checkBoxesLoaded()){
	    		scanBoxes = true;
	    		Panel_save_local.getInstance().setVisible(true);
				Panel_save_network.getInstance().setVisible(false);
				Panel_save_mail.getInstance().setVisible(false);
				button_local.setIcon(icon_background);
				button_network.setIcon(icon_background_active);
				button_mail.setIcon(icon_background);
				button_usb.setIcon(icon_background);	
	    	}
	    	else{
	    		Set_Get_Param.getInstance().setparamvalue("print","local_uri", "[file]");
	    		paramChanged("print","local_uri", "[file]");
	    	}
	    }
	    else if(printer.equals("VirtualFilePrinter") && !local_uri.equals("[email]") && !button_usb.getText().contains("[")){
	    	Panel_save_local.getInstance().setVisible(true);
	    	Panel_save_network.getInstance().setVisible(false);
	    	Panel_save_mail.getInstance().setVisible(false);
	    	button_local.setIcon(icon_background_active);
	    	button_network.setIcon(icon_background);
	    	button_mail.setIcon(icon_background);
	    	button_usb.setIcon(icon_background);
	    }
	    else if(printer.equals("USB") && button_usb.getText().contains("[")){
	    	Panel_save_local.getInstance().setVisible(false);
	    	Panel_save_network.getInstance().setVisible(false);
	    	Panel_save_mail.getInstance().setVisible(false);
	    	button_local.setIcon(icon_background);
	    	button_network.setIcon(icon_background);
	    	button_mail.setIcon(icon_background);
	    	button_usb.setIcon(icon_background_active);
    	}
	    
	    // Both containers are revalidated because panels inside the shared cells changed
	    // visibility.
	    panel_save_mode.revalidate();
	    panel.revalidate();
    }
    
    /**
     * Handler for the Local button, bound through the form set up with setTarget(this). Icons and
     * panels change right away. Registered buttons are switched off before the thread starts, so
     * the thread's setButtons(true) cannot run before them.
     */
    private void button_localActionPerformed(ActionEvent e) {
    	
    	button_local.setIcon(icon_background_active);
	    button_network.setIcon(icon_background);
	    button_mail.setIcon(icon_background);
	    button_usb.setIcon(icon_background);
	    Panel_save_network.getInstance().setVisible(false);
    	Panel_save_mail.getInstance().setVisible(false);
    	Panel_save_local.getInstance().setVisible(true);

    	Thread t = new Thread() {
  	      public void run() {
    	    if(scanBoxes){
    	    	Panel_save_local.getInstance().cleanStorageLocation();
    	    }
    	    Set_Get_Param.getInstance().setparamvalue("print","printer", "VirtualFilePrinter");
    	  	Set_Get_Param.getInstance().setparamvalue("print","local_uri", "[file]");
	    	// The parameters are written and updateAll refreshes the registered widgets off the
	    	// event thread; switching the buttons back on is the last step.
	    	ScanManager.getInstance().setActionButtonText("save");
    	    RegisterParamsNew.getInstance().updateAll();
	    	RegisterParamsNew.getInstance().setButtons(true);
  	      }
    	};

    	RegisterParamsNew.getInstance().setButtons(false);
    	t.start();
    
    }
    
    /** 
     * USB button is pressed
     * @param e
     */
    private void button_usbActionPerformed(ActionEvent e) {
    	//are USB drives available?
    	if(PrinterType.getInstance().getDrives().size() > 0){
	    	button_local.setIcon(icon_background);
	    	button_network.setIcon(icon_background);
	    	button_mail.setIcon(icon_background);
	    	button_usb.setIcon(icon_background_active);
	    	show_popup_list();
	    	ScanManager.getInstance().setActionButtonText("save");
    	}
    	else{
    		Popup_message_viewer.getInstance().show_popup("not_possible_usb");
    	}
    }
    
    /**
     * Only the icons are switched here; the network panel's own popup handles the rest of the
     * choice.
     */
    private void button_networkActionPerformed(ActionEvent e) {
    	button_network.setIcon(icon_background_active);
	    button_local.setIcon(icon_background);
	    button_mail.setIcon(icon_background);
	    button_usb.setIcon(icon_background);
	    Panel_save_network.getInstance().show_popup();
    }
    
    /**
     * Same pattern as the Local handler, but with local_uri "[email]" and the action button
     * labelled "email"; here updateAll runs before the action button text is set.
     */
    private void button_mailActionPerformed(ActionEvent e) {
    	
	    button_local.setIcon(icon_background);
	    button_network.setIcon(icon_background);
	    button_mail.setIcon(icon_background_active);
	    button_usb.setIcon(icon_background);
	    Panel_save_local.getInstance().setVisible(false);
    	Panel_save_network.getInstance().setVisible(false);
    	Panel_save_mail.getInstance().setVisible(true);

    	Thread t = new Thread() {
  	      public void run() {
    	    Set_Get_Param.getInstance().setparamvalue("print","printer", "VirtualFilePrinter");
    	  	Set_Get_Param.getInstance().setparamvalue("print","local_uri", "[email]");
	    	RegisterParamsNew.getInstance().updateAll();
	    	ScanManager.getInstance().setActionButtonText("email");
	    	RegisterParamsNew.getInstance().setButtons(true);
  	      }
    	};

    	RegisterParamsNew.getInstance().setButtons(false);
    	t.start();
    }
    
    /**
     * Sets the printer whose value matches the given name,
     * otherwise the VirtualFilePrinter
     * 
     * @param printerName
     */
    private void set_printer(String printerName) {
    	
    	// Searches the printer map for the first key whose value equals printerName. HashMap
    	// iteration order is unspecified, so if several keys share that value, which one is chosen
    	// is not fixed. Without a match, VirtualFilePrinter is used.
    	HashMap printers =PrinterType.getInstance().getPrinters();
    	boolean found=false;
    	for(Iterator i =printers.keySet().iterator(); i.hasNext();){

	        String key = (String)i.next();
	        if((printers.get(key)).equals(printerName)){
	        	found=true;
	        	Set_Get_Param.getInstance().setparamvalue("print","printer", key);
	        	break;
	        }
	    }
        if(found==false){
        	Set_Get_Param.getInstance().setparamvalue("print","printer", "VirtualFilePrinter");
        }
        RegisterParamsNew.getInstance().updateAll();
    }
	
	/**
	 * return number of digits for adding the number
	 * 
	 * @return int: number of digits
	 */
	private int getDigits(){
		// The digit count is stored as text; non-integer text makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print","filename_number_digits")).intValue();
	}
	
	public void set_cm(ScanManager obj){
	}
		
	/**
	 * Popup_list for USB devices
	 */
	private void show_popup_list(){
		
		// The popup form is loaded and a new dialog is created on every call. The local
		// formCreator hides the field of the same name and also targets this panel, so the popup's
		// back button and window handlers reach the methods below.
		try {
			FormModel form = FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_list.jfd");
			FormCreator formCreator = new FormCreator(form);
		    formCreator.setTarget(this);
			popup_list = (JDialog) formCreator.create();
			popup_list.setVisible(true);
			
			panel_buttons = (JPanel)formCreator.getComponent("panel_buttons");
			button_scrollup = (JButton)formCreator.getComponent("button_scrollup");
			button_scrollup.addActionListener(scrollup_actionListener);
			button_scrolldown = (JButton)formCreator.getComponent("button_scrolldown");
			button_scrolldown.addActionListener(scrolldown_actionListener);
			button_back=(JButton)formCreator.getComponent("button_back");
			label_page=(JLabel)formCreator.getComponent("label_page");
			label_param=(JLabel)formCreator.getComponent("label_param");
			
			button_back.setText(Language.__("Back"));
			
			// Both layouts use 5 rows per page, which matches the five fixed rows that
			// createButtons builds; only row height, font and images differ.
			check_cursor();
			if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
				icon_background_list = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x25.jpg"));
				icon_background_list_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x25_push.jpg"));
				row_height = 25;
				font = new Font("sansserif",Font.PLAIN, 11);
				rows=5;
			}
			else{
				icon_background_list = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
				icon_background_list_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
				row_height = 75;
				font = new Font("sansserif",Font.BOLD, 14);
				rows=5;
			}
			
			// Starts at the stored scroll_start, so the page that was last viewed is shown again.
			createButtons(PrinterType.getInstance().getDrives(),scroll_start);
		    
		} catch (Exception e) {
	        Logging.getLogger().error("Error: "+e);
	        e.printStackTrace();
	    }
	}
	
	/**
	 * ActionListener for buttons in popup_list
	 */
    ActionListener actionListener = new ActionListener() {
		  // The drive name comes from the "name" client property set in createButtons. Writing
		  // "USB  [name]" into the button text is what set_panels later checks through the "["
		  // character.
		  public void actionPerformed(ActionEvent actionEvent) {
			JButton button = (JButton)actionEvent.getSource();
			String name = (String)button.getClientProperty("name");
			
			popup_list.setVisible(false);
			Set_Get_Param.getInstance().setparamvalue("print","storage_location", name+java.io.File.separator);
			button_usb.setText("USB  ["+name+"]");
			Panel_save_local.getInstance().comp_init();
		  }
		};
		
	ActionListener scrolldown_actionListener = new ActionListener() {
		  public void actionPerformed(ActionEvent actionEvent) {
			Vector drives = PrinterType.getInstance().getDrives();

			// Pages forward only while drives lie beyond the current page. With 12 drives and 5
			// rows, scroll_start goes 0 to 5 to 10, then stays at 10 because 10 < 7 is false.
			if(scroll_start < (drives.size()-rows))
				scroll_start = scroll_start+rows;

			// The returned drive list is not used; the next line fetches it again for
			// createButtons.
			PrinterType.getInstance().getDrives();
			createButtons(PrinterType.getInstance().getDrives(),scroll_start);
			popup_list.setVisible(true);
		  }
		};
	
	ActionListener scrollup_actionListener = new ActionListener() {
		  public void actionPerformed(ActionEvent actionEvent) {
			
			// Steps back one page at a time, for example 10 to 5 to 0, and stops at 0.
			if(scroll_start > 0)
				scroll_start = scroll_start-rows;
			PrinterType.getInstance().getDrives();
			createButtons(PrinterType.getInstance().getDrives(),scroll_start);
			popup_list.setVisible(true);
		  }
		};
	
	/**
	 * Creates the JButtons for the popup_list
	 * 
	 * @param all the drive names
	 * @param scroll_start index of the first drive shown
	 */
	private void createButtons(Vector all, int scroll_start){
		    
	    // Page count is rounded up and the current page is derived from scroll_start. With 12
	    // drives and 5 rows, rest is 2 and zB becomes 3; at scroll_start 10, zB2 is 15 / 5 = 3,
	    // giving "Page 3 / 3".
	    buttons = new JButton[all.size()];
		
	    int booklength = buttons.length;
		int rest = buttons.length % rows;
		int zB = buttons.length / rows;
		int zB2 = (scroll_start+rows) / rows;
		
		if(rest > 0){
			zB++;
		}	
		label_page.setText(Language.__("Page")+" "+zB2+" / "+zB);
		TableLayout layout = new TableLayout();
		panel_buttons.removeAll();
		// Exactly five fixed-height rows, so page size and the rows field must stay equal to 5 or
		// the buttons will not match the rows.
		panel_buttons.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},
				   {row_height,row_height,row_height,row_height,row_height}}));
					
		int rowIndex = 0;
		
		// At most rows buttons are created, starting at scroll_start; rowIndex starts at 0 on
		// every page, so the first drive of a page always goes in the top row.
		for(int buchAnfang = scroll_start; buchAnfang < all.size() && buchAnfang < scroll_start + rows;buchAnfang++){
			buttons[buchAnfang] = new JButton((String)all.get(buchAnfang));
			buttons[buchAnfang].putClientProperty("name", all.get(buchAnfang));
			buttons[buchAnfang].addActionListener(actionListener);
			buttons[buchAnfang].setForeground(java.awt.Color.white);
			buttons[buchAnfang].setFont(font);
			buttons[buchAnfang].setIcon(icon_background_list);
		    buttons[buchAnfang].setPressedIcon(icon_background_list_push);
		    buttons[buchAnfang].setMargin(new Insets(0, 0, 0, 0));
		    buttons[buchAnfang].setVerticalTextPosition(SwingConstants.CENTER);
		    buttons[buchAnfang].setHorizontalTextPosition(SwingConstants.CENTER);
			
			panel_buttons.add(buttons[buchAnfang],new TableLayoutConstraints(0,rowIndex,0,rowIndex,TableLayout.FULL,TableLayout.FULL));
			rowIndex++;
			
		}
		panel_buttons.revalidate();
		panel_buttons.repaint();
        
	}
	
	/**
	 * Only acts while the printer is VirtualFilePrinter. The drive is removed from the list; if
	 * the storage location started with that drive, it moves to the first remaining drive, or,
	 * when none is left, the USB mode is dropped through setUSB(false).
	 */
	public void removeDrive(String name){
		boolean sameStorageLocation = false,boxMode=false;
		if(Set_Get_Param.getInstance().getparamvalue("print","printer").equals("VirtualFilePrinter")){
			boxMode = true;
			if(Set_Get_Param.getInstance().getparamvalue("print","storage_location").startsWith(name))
				sameStorageLocation = true;
		}
		if(boxMode == true){
			PrinterType.getInstance().removeDrive(name);
			if(PrinterType.getInstance().getDrives().size() == 0 && sameStorageLocation == true){
				
				setUSB(false);
			}
			else if(sameStorageLocation == true){
				String name_drive = (String)PrinterType.getInstance().getDrives().elementAt(0);
				Set_Get_Param.getInstance().setparamvalue("print","storage_location", name_drive+java.io.File.separator);
				button_usb.setText("USB  ["+name_drive+"]");
				Panel_save_local.getInstance().comp_init();
			}
		}
	}
	
	/**
	 * With activate set, the first listed drive becomes the storage location and local_uri is set
	 * to "[file]"; at least one drive must be listed, because elementAt(0) throws on an empty
	 * Vector. Without activate, the text loses its "[drive]" part and the Local button is clicked.
	 */
	public void setUSB(boolean activate){
		if(activate == true){
			button_usb.setForeground(java.awt.Color.white);
			button_local.setIcon(icon_background);
		    button_network.setIcon(icon_background);
		    button_mail.setIcon(icon_background);
		    button_usb.setIcon(icon_background_active);
		    
			String name_drive = (String)PrinterType.getInstance().getDrives().elementAt(0);
			
			button_usb.setText("USB  ["+name_drive+"]");
			Set_Get_Param.getInstance().setparamvalue("print","storage_location", name_drive+java.io.File.separator);
			Set_Get_Param.getInstance().setparamvalue("print","local_uri", "[file]");
			Panel_save_local.getInstance().comp_init();
		    ScanManager.getInstance().setActionButtonText("save");
		    
			Panel_save_local.getInstance().setVisible(true);
	    	Panel_save_network.getInstance().setVisible(false);
	    	Panel_save_mail.getInstance().setVisible(false);
		}
		else{
			button_usb.setText("USB");
			// doClick runs the full Local handler, including its background thread that rewrites
			// printer and local_uri.
			button_local.doClick();
		}
	}
	
	/**
	 * "on" colours the filename widgets and registers them again; any other value greys them out
	 * and unregisters them, so the register stops writing them.
	 */
	public void setButtons(String onOff){
		if(onOff.equals("on")){
			if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			     print_filename2.setForeground(Color.black);
			}
			else{
				 print_filename.setForeground(Color.white);
			}
			if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			     print_filename_add_number2.setForeground(Color.black);
			     print_filename_number_digits2.setForeground(Color.black);
			     RegisterParamsNew.getInstance().registerTextFields(print_filename_add_number2);
			     RegisterParamsNew.getInstance().registerTextFields(print_filename_number_digits2);
			     RegisterParamsNew.getInstance().registerTextFields(print_filename2);
			}
			else{
				 print_filename_add_number.setForeground(Color.white);
				 print_filename_number_digits.setForeground(Color.white);
				 RegisterParamsNew.getInstance().registerButtons(print_filename_add_number);
				 RegisterParamsNew.getInstance().registerButtons(print_filename_number_digits);
				 RegisterParamsNew.getInstance().registerButtons(print_filename);
			}
		}
		else{
			if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
				 print_filename2.setForeground(Color.gray);
			}
			else{
			    print_filename.setForeground(Color.gray);
			}
			if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			    print_filename_add_number2.setForeground(Color.gray);
			    print_filename_number_digits2.setForeground(Color.gray);
			    RegisterParamsNew.getInstance().removeRegisteredTextFields(print_filename_add_number2);
			    RegisterParamsNew.getInstance().removeRegisteredTextFields(print_filename_number_digits2);
			    RegisterParamsNew.getInstance().removeRegisteredTextFields(print_filename2);
			}
			else{
				print_filename_add_number.setForeground(Color.gray);
				print_filename_number_digits.setForeground(Color.gray);
				RegisterParamsNew.getInstance().removeRegisteredButtons(print_filename_add_number);
				RegisterParamsNew.getInstance().removeRegisteredButtons(print_filename_number_digits);
				RegisterParamsNew.getInstance().removeRegisteredButtons(print_filename);
			}
		}
	}

	/**
	 * Text-field modes translate the separate labels and tooltips; touch/tablet writes the
	 * translated "Number" text onto the number button itself.
	 */
	private void set_text(){
		if(!ScanManager.software.equals("touch") && !ScanManager.software.equals("tablet")){
			label_add_number.setText(Language.__("filename_add_number"));
			label_digits.setText(Language.__("filename_number_digits"));
			label_print_filename.setText(Language.__("Filename"));
			ComponentHelper.translateTipp(label_add_number, "filename_add_number");
			ComponentHelper.translateTipp(label_digits, "filename_number_digits");
			ComponentHelper.translateTipp(label_print_filename, "Filename");
		}
	    else{
	    	print_filename_add_number.setText(Language.__("Number"));
	    	ComponentHelper.translateTipp(print_filename_add_number, "Number");
	    }
		
	    label_storage_location.setText(Language.__("Storage location"));
	    label_save_as.setText(Language.__("Save as"));
	    button_local.setText(Language.__("Local"));
	    button_mail.setText(Language.__("E-Mail"));
	    button_usb.setText(Language.__("USB"));
	    button_network.setText(Language.__("Server / Share"));
		
	    ComponentHelper.translateTipp(label_storage_location, "Storage location");
	    ComponentHelper.translateTipp(label_save_as, "Save as");
	    ComponentHelper.translateTipp(button_local, "Local");
	    ComponentHelper.translateTipp(button_mail, "E-Mail");
	    ComponentHelper.translateTipp(button_usb, "USB");
	    ComponentHelper.translateTipp(button_network, "Server / Share");
	}
	 

	/**
	 * Sets the cursor of the popup list
	 */
	private void check_cursor(){
		
		// The popup takes the cursor from the parameter store, which is needed on the first call
		// because show_popup_list calls this before the buttons are built.
		popup_list.setCursor(Set_Get_Param.getInstance().getCursor());
			
	}

	/**
	 * Focus loss, deactivation and the back button all only hide the popup; the next
	 * show_popup_list builds a new dialog.
	 */
	private void window1WindowLostFocus(WindowEvent e) {
		popup_list.setVisible(false);
	}

	private void window1WindowDeactivated(WindowEvent e) {
		popup_list.setVisible(false);
	}

	private void button_backActionPerformed(ActionEvent e) {
		popup_list.setVisible(false);
	}
	
	/**
	 * Adjusts the file format to the color mode of the scanned image
	 * and shows the tiff compression panel if tiff is used.
	 */
	private void checkFileFormat(){

    	String printer_type = sgp.getparamvalue("print", "info_printer_type");
    	String printer = sgp.getparamvalue("print","printer");
		
	    if(printer_type.equals("file") || printer.equals("VirtualFilePrinter") || printer_type.equals("mail")){
	    	
	    	HashMap info = sgp.getInfoImage();
	    	String file_format = "";
	    	String fixedFileFormat = "";
	    	
	    	if(info.containsKey("out_colormode") && info.get("out_colormode").equals("BITONAL")){
	    		file_format = sgp.getparamvalue("print","file_format");
	    		if(!file_format.equals("tiff") && !file_format.equals("pdf") && !file_format.equals("cals") && !file_format.equals("png") && !file_format.equals("dwf")){
	    			file_format = "tiff";
	    			sgp.setparamvalue("print", "file_format", "tiff");
	    		}
	    	}
	    	else if(info.containsKey("out_colormode") && info.get("out_colormode").equals("GRAYSCALE")){
	    		file_format = sgp.getparamvalue("print","file_format");
	    	}
	    	else if(info.containsKey("out_colormode") && info.get("out_colormode").equals("RGB")){
	    		file_format = sgp.getparamvalue("print","file_format");
	    		if(file_format.equals("cals")){
	    			file_format = "tiff";
	    			sgp.setparamvalue("print", "file_format", "tiff");
	    		}
	    	}
	    	
	    	if(file_format.equals("tiff")){
				// The tiff panel checks its own settings before it is shown over the other
				// compression panels.
				Panel_compr_tiff.getInstance().checkFileFormat();
				Panel_compr_tiff.getInstance().setVisible(true);
	    		Panel_compr_jpeg.getInstance().setVisible(false);
				Panel_compr_jp2.getInstance().setVisible(false);
                Panel_pdf_settings.getInstance().setVisible(false);
	    		panel.revalidate();
	    	}
	    	
	    	// The format button always shows the possibly corrected format, whether or not it
	    	// changed.
	    	ComponentHelper.twoSizes(print_file_format, Language.__("file_format"), Language.__(file_format));
	    	
		} 	
	}
	
    private void label_helpMouseEntered(MouseEvent e) {
    	showHelpBox(e);
    }

   /**
    * Hides the help window when the mouse leaves the help label, if the window is currently shown.
    */
   private void label_helpMouseExited(MouseEvent e) {
    	if(helpBox.isVisible())
    		helpBox.setVisible(false);
   }

	private void label_helpMouseClicked(MouseEvent e) {
		showHelpBox(e);
	}
	
	/**
	 * The anchor point is taken from the first mouse event and reused until resized() is called.
	 * The window is centred on it horizontally and placed 30 px below; with the width of 300 set
	 * in createHelpBox, x is p.x - 150.
	 */
	private void showHelpBox(MouseEvent e){
		if(!helpBox.isVisible()){
    		if((p.x == 0 && p.y == 0) || resized == true){
    			p = e.getLocationOnScreen();
    			resized = false;
    		}
    		helpBox.setVisible(true);
    		helpBox.setLocation(p.x-helpBox.getWidth()/2, p.y+30);
    	}
	}
	
	private void createHelpBox(){
		helpBox = new JWindow();
		JPanel panel = new JPanel();
    	JLabel jl = new JLabel();
		panel.setBorder(new LineBorder(Color.lightGray));
		jl.setFont(new Font("Courier New",Font.PLAIN, 12));
		// Lists the filename placeholders %, {DATE} and {TIMESTAMP}; "%" is the marker that makes
		// setFilename skip appending the running number.
		jl.setText("<html><b>"+Language.__("placeholder")+"</b><br><br>%&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;= "+Language.__("Nummer")+"<br>{DATE}&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;= "+Language.__("Date")+" [yyyy-MM-dd]<br>{TIMESTAMP} = "+Language.__("Timestamp")+" [HH-mm-ss]</html>");
		panel.setBackground(SystemColor.info);
	    helpBox.add(panel);
	    panel.add(jl);
	    helpBox.setSize(300,80);
	    helpBox.setVisible(false);
	}
	
	/**
	 * Only sets the flag; the help box moves the next time it is shown.
	 */
	public void resized(){
		resized = true;
	}

	/**
	 * switches between normal filename settings and multipage filename settings
	 * 
	 * @param panel_string
	 */
	public void showPanel(String panel_string){
		
		// "multipage" swaps the file settings for the multipage panel and hands it the current
		// filename preview before startSet; any other value restores the normal file settings.
		if(panel_string.equals("multipage")){
			
			panel_file_settings.setVisible(false);
			Panel_multipage_settings.getInstance().setFilenameLabel(setFilename());
			Panel_multipage_settings.getInstance().setVisible(true);
		    Panel_multipage_settings.getInstance().startSet();
		    panel_settings.revalidate();
		}
		else{
			
			Panel_multipage_settings.getInstance().setVisible(false);
			panel_file_settings.setVisible(true);
			panel_settings.revalidate();
		}
	}
	
	/**
	 * Triggers the full Local handler, including its background thread, the same as a user click.
	 */
	public void doButtonLocalClick() {
	    button_local.doClick();
	}

}
