/*
 * Shows a full-screen, undecorated status dialog with an image and a translated message chosen by
 * a key. Each show_popup call builds a fresh dialog from the form file, sizes it to the screen and
 * shows it, then fills in texts, cursor and message. close_popup and the close button hide
 * whichever dialog popup currently holds, and getInstance hands out one shared instance.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * External popup windows
 *
 */
public class Popup_message_fullscreen {

    private static Popup_message_fullscreen instance       = null;
    /**
     * Replaced by a newly created dialog on each show_popup; before the first call, close_popup
     * only hides this empty dialog.
     */
    private JDialog 			popup              = new JDialog();
    private FormCreator 		formCreator;
    private javax.swing.JLabel 	label_image;
    private javax.swing.JLabel 	label_message;
    private javax.swing.JLabel 	label_status_message;
    private javax.swing.JButton button_close;

    public void show_popup(String className){

        // Interface
        try {
            formCreator 	= new FormCreator(FormLoader.load("spm/popup/popup_message_fullscreen.jfd"));
            // setTarget lets the form invoke button_closeActionPerformed on this object.
            formCreator.setTarget(this);
            popup 			= (JDialog) formCreator.create();
            // Swing accepts setUndecorated only before the dialog becomes displayable, so this
            // call must precede setVisible.
            popup.setUndecorated(true);

            // Größe des Bildschirms ermitteln
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            popup.setSize(dim.getSize());

            // Components
            label_image		            = (JLabel) formCreator.getComponent("label_image");
            label_message               = (JLabel) formCreator.getComponent("label_message");
            label_status_message        = (JLabel) formCreator.getComponent("label_status_message");
            button_close 		        = (JButton) formCreator.getComponent("button_close");

            // Form anzeigen
            popup.setVisible(true);

            // Texte
            set_text();

            // Cursor
            check_cursor();

            // Set Message
            setMessage(className);

        } catch (Exception e) {
            Logging.getLogger().error("Error: "+e);
            e.printStackTrace();
        }
    }
    
    // Instanz zurückgeben
    public static Popup_message_fullscreen getInstance(){

    	if (instance == null)
    			instance = new Popup_message_fullscreen();
    	return instance;
    }

    public void set_cm(ScanManager cm) {

    }
    
    private String getImageString() {

    	// Later checks override earlier ones, so a type containing both 450 and 850 gets the 850
    	// image; when nothing matches, the generic image is used.
    	String image = "/spm/images/scanner_open.jpg";
        
        if (ScanManager.scannerType.contains("450")) {
        	image = "/spm/images/scanner_open_450i.jpg";
        }
        if (ScanManager.scannerType.contains("650")) {
        	image = "/spm/images/scanner_open_650i.jpg";
        }
        if (ScanManager.scannerType.contains("850")) {
        	image = "/spm/images/scanner_open_850i.jpg";
        }
        
        System.out.println("ScanManger Scanner Type:" + ScanManager.scannerType);
       
        return image;
    }
    
    private void setMessage(String className) {
    
        // Only the scanner_open key is handled; any other key leaves the image and message as the
        // form defined them.
        if (className.equals("scanner_open")) {
        	label_image.setIcon(new ImageIcon(getClass().getResource(getImageString())));
        	label_message.setText(Language.__("scanner_open"));
        	ComponentHelper.translateTipp(label_message, "scanner_open");
        }
    }
    
    public void close_popup() {

    	// Hides only the dialog from the most recent show_popup.
    	popup.setVisible(false);
    }

    private void button_closeActionPerformed(ActionEvent e) {

    	popup.setVisible(false);
    }

    private void check_cursor(){

        // Standardcursor holen
        Cursor cursor = Set_Get_Param.getInstance().getCursor();
        // Desktop software always gets the default cursor; elsewhere the configured cursor is used
        // unless its type is already the default.
        if (cursor.getType() == Cursor.DEFAULT_CURSOR || ScanManager.software.equals("desktop") )
        	popup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        else  	
        	popup.setCursor(cursor);
    }
    
    private void set_text(){
        
    	label_status_message.setText(Language.__("Status message"));
        button_close.setText(Language.__("Close"));
       
        ComponentHelper.translateTipp(label_status_message,    "Status message");
        ComponentHelper.translateTipp(button_close,            "Close");
    }
}
