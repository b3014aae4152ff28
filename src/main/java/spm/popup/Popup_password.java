/*
 * Shows a password dialog that puts favorite and settings actions behind the administrator
 * password. A single shared instance loads its layout from a form file chosen by the software
 * variant. Callers position it with create_popup and open it with show_popup, which stores the
 * requested function and favorite. checkPassword later reads those to run the matching action once
 * the password is accepted.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Popup_password{
	
	private static Popup_password instance = null;
	private JDialog popup;
	private FormCreator formCreator;
	
	private JPanel panel_password;
	private JLabel label_password;
	private JPasswordField textField_password;
	
	private String favorite = "";
	private String function = "";
	private JLabel label_param;
		
	public Popup_password(){
		try{
			// The form path includes ScanManager.getSoftware(). Any exception while loading or
			// casting is only printed, so components looked up after the failure stay unset.
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_password.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog)formCreator.create();
			// Only the desktop variant looks up and decorates panel_password and label_password,
			// and set_text touches label_password only under the same check.
			if(ScanManager.software.equals("desktop")){
				panel_password = (JPanel)formCreator.getComponent("panel_password");
				label_password = (JLabel)formCreator.getComponent("label_password");
				URL file_name = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");
				ImageIcon background = new ImageIcon(file_name);
				JLabel background_name = new JLabel(background);
				panel_password.setOpaque(true);
				panel_password.add(background_name, "0 0");
			}	
			textField_password = (JPasswordField)formCreator.getComponent("textField_password");
			label_param = (JLabel)formCreator.getComponent("label_param");
			
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void create_popup(Point point){
		try{
			if(ScanManager.software.equals("desktop")){
				// keep the popup inside the screen bounds
				Point p = point;
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				int w = popup.getWidth();
				int h = popup.getHeight();
				if(p.x+w > d.width) p.x = d.width-w;
				if(p.y+h > d.height) p.y = p.y-h;
				popup.setLocation(p);
			}
		} 
		catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
	}
	
	public void show_popup(String fun, String fav){
		// fun and fav stay stored until checkPassword reads them. The field is cleared and the
		// labels retranslated before the dialog becomes visible.
		favorite = fav;
		function = fun;
		textField_password.setText("");
		set_text();
		textField_password.requestFocus();
		popup.setVisible(true);
	}

	public static Popup_password getInstance(){
		// Built on first call, after which every caller shares one dialog and its stored function
		// and favorite.
		if(instance == null)
			instance = new Popup_password(); 
		return instance;
	}

	private void textField_passwordKeyPressed(KeyEvent evt) {
		switch (evt.getKeyCode()){
			case KeyEvent.VK_ENTER:
				// Enter from either the main keyboard or the numeric keypad submits the password.
				if (evt.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD || evt.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD)
					checkPassword();
				break;
		}
	}
	
	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
	}
	
	private void window1WindowDeactivated(WindowEvent e) {
		// Losing focus hides the dialog, so clicking elsewhere dismisses it without checking the
		// password.
		popup.setVisible(false);
	}
	
	private void button_okActionPerformed(ActionEvent e) {
		checkPassword();
	}

	private void checkPassword(){
		String password = textField_password.getText();
		try {
			// On success it runs the action named by function and hides the dialog; an
			// unrecognised name just hides it. On a wrong password the dialog stays open and an
			// access-denied message is shown.
			if(Set_Get_Param.getInstance().userValid("administrator", password)){
				if(function.equals("save_favorite")){
					Popup_favorites.getInstance().saveFavorite(favorite);
				}
				else if(function.equals("edit_favorite")){
					Popup_favorites.getInstance().showPanelEditFavorites();
				}
				else if(function.equals("edit_multiprint_favorites")){
					Popup_favorites.getInstance().showPanelMultiprint();
				}
				else if(function.equals("show_settings")){
					ScanManager.getInstance().showSettings();
				}
				popup.setVisible(false);
			}
			else{
				Popup_message_viewer.getInstance().show_popup("access_denied_wrong_password");
			}
		} catch (ImageInterfaceException ex) {
			ex.printStackTrace();
		}		
	}
	
	public void close_popup(){
		popup.setVisible(false);
	}

	private void set_text() {
		label_param.setText(Language.__("password"));
		if(ScanManager.software.equals("desktop")){
			label_password.setText(Language.__("admin_password"));
			ComponentHelper.translateTipp(label_password, "admin_password");
		}
		ComponentHelper.translateTipp(label_param, "password");
	}

}
