/*
 * Shows a three-button choice dialog for one of several situations selected by a key string, and
 * reports the pick back to a Callback as another key string. Unlike the other popups, show_popup
 * rebuilds the dialog from the form file on every call. It then sizes the dialog to the message,
 * looks up the buttons, stores param, value and caller, and fills in the texts. Each button
 * handler hides the dialog and maps the stored param to a callback string. Losing focus while no
 * other popup is visible cancels for some params.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Popup_option_pane_3 {
    
    private static Popup_option_pane_3 instance = null;
    private JDialog popup;
    private FormCreator form_Creator = null;
    
    private JButton button_option1;
    private JButton button_option2;
    private JButton button_cancel;
    
    private JLabel label_message;
    
    /**
     * Selects the texts and the callback strings. Fixed cases are compared with equals, while the
     * cut variants use contains, so any param that includes opt_print_cut, for example, matches.
     */
    private String param = "";
    /**
     * Passed to PrinterType.newDrive when a new_drive option is chosen, and counted in the width
     * calculation.
     */
    private String value = "";
    /**
     * Empty until option1 or option2 is pressed; the cancel button leaves it empty.
     * WindowDeactivated treats an empty answer as no option chosen.
     */
    private String answer = "";
    private boolean printer_exists = false;
    
    private Callback caller;
    
    public void show_popup(String p_param, String p_value, Callback p_caller){
        try{
            form_Creator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_option_pane_3.jfd"));
            form_Creator.setTarget(this);
            popup = (JDialog)form_Creator.create();
            
            // size the popup to the message length, limited by the screen and a minimum width
            int width = (Language.__(p_param).length()+p_value.length())*4;
            Dimension win_dim = Toolkit.getDefaultToolkit().getScreenSize();
            if (width > win_dim.width) width = win_dim.width - 100;
            if (ScanManager.software.equals("desktop")) {
                if (width < 450) width = 450; 
            }
            else {
                if (width < 600) width = 600; 
            }
            popup.setSize(width, popup.getSize().height);
    	    popup.setLocationRelativeTo(null);
    	    popup.setVisible(true);
            
            button_option1 = (JButton)form_Creator.getComponent("button_option1");
            button_option2 = (JButton)form_Creator.getComponent("button_option2");
            button_cancel = (JButton)form_Creator.getComponent("button_cancel");
            label_message = (JLabel)form_Creator.getComponent("label_message");
            
            param = p_param;
            value = p_value;
            caller = p_caller;
            // Cleared on every showing, so a choice from an earlier showing does not suppress the
            // deactivation fallback.
            answer = "";
            Set_Get_Param.getInstance().setNewPopupVisible(true);
            
            // For a new drive, the data-source option is disabled and greyed out when
            // check_printer finds neither printer type available.
            if (param.equals("new_drive") && !check_printer()) {
                button_option2.setEnabled(false);
                button_option2.setForeground(Color.gray);
            }
            
            setMessage(param);
            check_cursor();
            popup.addComponentListener(Set_Get_Param.getInstance().getPopupComponentAdapter());
            popup.setAlwaysOnTop(true);
    	}
        catch(Exception e){
        	Logging.getLogger().error("Error: "+e);
        	e.printStackTrace();
        }
    }
    
    public static Popup_option_pane_3 getInstance(){
		if(instance == null)
			instance = new Popup_option_pane_3(); 
		return instance;
	}
    
    /**
     * The checks are separate ifs, not else-if, so a param matching several patterns gets its
     * texts set once per match, with the last match winning. close_set and close_multipage_set
     * share the same texts, and the cut params show their own translated key as the message.
     */
    private void setMessage(String param){
        if (param.equals("new_drive")){
            label_message.setText("<html><center>"+Language.__("New drive detected! Want to use it?")+"</center></html>");
            button_option1.setText(Language.__("As scan storage"));
            button_option2.setText(Language.__("As data source"));
            button_cancel.setText(Language.__("Cancel"));
            translate("New drive detected! Want to use it?", "As scan storage", "As data source", "Cancel");
        }
        if (param.equals("close_set")){
            label_message.setText("<html><center>"+Language.__("opt_close_set")+"</center></html>");
            button_option1.setText(Language.__("Yes"));
            button_option2.setText(Language.__("No"));
            button_cancel.setText(Language.__("Delete"));
            translate("opt_close_set", "Yes", "No", "Delete");
        }
        if (param.equals("close_multipage_set")){
            label_message.setText("<html><center>"+Language.__("opt_close_set")+"</center></html>");
            button_option1.setText(Language.__("Yes"));
            button_option2.setText(Language.__("No"));
            button_cancel.setText(Language.__("Delete"));
            translate("opt_close_set", "Yes", "No", "Delete");
        }
        if (param.equals("start_set")){
            label_message.setText("<html><center>"+Language.__("opt_start_set")+"</center></html>");
            button_option1.setText(Language.__("Yes"));
            button_option2.setText(Language.__("No"));
            button_cancel.setText(Language.__("Back"));
            translate("opt_start_set", "Yes", "No", "Back");
        }
        if (param.contains("opt_print_cut")||param.contains("opt_save_cut")||param.contains("opt_send_cut")){
            label_message.setText("<html><center>"+Language.__(param)+"</center></html>");
            button_option1.setText(Language.__("print_all"));
            button_option2.setText(Language.__("print_cut"));
            button_cancel.setText(Language.__("Cancel"));
            translate(param, "print_all", "print_cut", "Cancel");
        }
        if  (param.contains("opt_export_cut")){
            label_message.setText("<html><center>"+Language.__(param)+"</center></html>");
            button_option1.setText(Language.__("print_all"));
            button_option2.setText(Language.__("print_cut"));
            button_cancel.setText(Language.__("Cancel"));
            translate(param, "print_all", "print_cut", "Cancel");
        }
    }
    
    private void translate(String label, String but1, String but2, String but3){
        ComponentHelper.translateTipp(label_message, label);
        ComponentHelper.translateTipp(button_option1, but1);
        ComponentHelper.translateTipp(button_option2, but2);
        ComponentHelper.translateTipp(button_cancel, but3);
    }
    
    /**
     * new_drive registers the drive and sends usb_for_scan. Both close params send
     * close_set_and_print, start_set sends start_set_direct_print, and any cut param sends
     * print_all. Only the cut cases check for a null caller.
     */
    private void button_option1ActionPerformed(ActionEvent evt) {
        answer = "option1";
        popup.setVisible(false);
        if (param.equals("new_drive")){
            PrinterType.getInstance().newDrive(value);
            caller.callback("usb_for_scan");
        }
        if (param.equals("close_set")){
            caller.callback("close_set_and_print");
        }
        if (param.equals("close_multipage_set")){
            caller.callback("close_set_and_print");
        }
        if (param.equals("start_set")){
            caller.callback("start_set_direct_print");
        }
        if ((param.contains("opt_print_cut")||param.contains("opt_save_cut")||param.contains("opt_send_cut")) && caller != null){
            caller.callback("print_all");
        }
        if ((param.contains("opt_export_cut")||param.contains("opt_export_cut")||param.contains("opt_export_cut")) && caller != null){
            caller.callback("print_all");
        }
    }
    
    /**
     * There is no case for the close params, so for them this only records the answer and hides
     * the dialog. new_drive registers the drive here as well and sends usb_for_print.
     */
    private void button_option2ActionPerformed(ActionEvent evt) {
        answer = "option2";
        popup.setVisible(false);
        if (param.equals("new_drive")){
            PrinterType.getInstance().newDrive(value);
            caller.callback("usb_for_print");
        }
        if (param.equals("start_set")){
            caller.callback("start_set");
        }
        if ((param.contains("opt_print_cut")||param.contains("opt_save_cut")||param.contains("opt_send_cut")) && caller != null){
            caller.callback("print_cut");
        }
        if ((param.contains("opt_export_cut")||param.contains("opt_export_cut")||param.contains("opt_export_cut")) && caller != null){
            caller.callback("print_cut");
        }
    }
    
    /**
     * Cancel does not set answer. Export-cut params get no callback. The other params map to
     * no_usb_use, close_set_cancel, cancel_set or cancel_execute.
     */
    private void button_cancelActionPerformed(ActionEvent evt) {
        popup.setVisible(false);
        if (param.equals("new_drive")){
            caller.callback("no_usb_use");
        }
        if (param.equals("close_set")){
            caller.callback("close_set_cancel");
        }
        if (param.equals("close_multipage_set")){
            caller.callback("close_set_cancel");
        }
        if (param.equals("start_set")){
            caller.callback("cancel_set");
        }
        if (param.contains("opt_print_cut")||param.contains("opt_save_cut")||param.contains("opt_send_cut")){
            caller.callback("cancel_execute");
        }
    }
    
    /**
     * Nothing happens while another popup is reported visible, so focus moving to that popup
     * leaves this one open. Otherwise, if no option was picked, new_drive sends no_usb_use and
     * start_set sends cancel_set, and then the dialog is hidden.
     */
    private void WindowDeactivated(WindowEvent evt) {
        if (!Set_Get_Param.getInstance().isOnePopupVisible()){
        	if (answer.equals("")){
                if (param.equals("new_drive")){
                    caller.callback("no_usb_use");
                }
                if (param.equals("start_set")){
                    caller.callback("cancel_set");
                }
            }
        	popup.setVisible(false);
        }
    }
    
    /**
     * True when at least one of the two queried printer types reports a true state.
     */
    private boolean check_printer(){
    	if(!PrinterType.getInstance().getPrinterTypeState("inkjet") && !PrinterType.getInstance().getPrinterTypeState("rowe_led")){
    		return false;
    	}
    	return true;
    }
    
    public void close_popup(){
    	try{
    		// popup stays null until the first show_popup, so closing earlier raises the caught
    		// NullPointerException and does nothing.
    		popup.setVisible(false);
    	} catch (java.lang.NullPointerException npe) {}
    }
    
    /**
     * A non-default shared cursor is applied only outside the desktop variant; on desktop the
     * default cursor is always set.
     */
    private void check_cursor(){
       	Cursor cursor = Set_Get_Param.getInstance().getCursor();
       	if (cursor.getType() != Cursor.DEFAULT_CURSOR && !ScanManager.software.equals("desktop")){
       		popup.setCursor(cursor);
       	}
       	else {
       		popup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
       	}  	
    }
    
    /**
     * Replaces the callback target for the current param without rebuilding the dialog.
     */
    public void set_caller(Callback p_caller){
    	caller = p_caller;
    }

}
