/*
 * Panel holding the e-mail entry form, loaded from a form file chosen by ScanManager's software
 * value. On the desktop skin it lays a 279x37 text-field background image into the email panel and
 * sets the translated label text and tooltip. One shared instance is created lazily through
 * getInstance.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.J_TextFieldString;

public class Panel_save_mail extends JPanel {

	private static Panel_save_mail instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JPanel panel_email;
	private J_TextFieldString print_email;
	private JLabel label_print_email;

	public Panel_save_mail() {
		try {
		formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()  + "panels/panel_save_mail.jfd"));
		formCreator.setTarget(this);
		mainPanel = (JPanel)formCreator.create();
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		
		// Only the desktop skin's form is expected to contain the email panel and its label; other
		// skins skip these lookups.
		if (ScanManager.software.equals("desktop")) {
			URL imageURL = getClass().getClassLoader().getResource("spm/images/background_textfield_279x37.jpg");
			ImageIcon icon = new ImageIcon(imageURL);
			JLabel label = new JLabel(icon);
			label_print_email = (JLabel) formCreator.getComponent("label_print_email");
			label_print_email.setText(Language.__("email"));
			panel_email = (JPanel) formCreator.getComponent("panel_email");
			panel_email.setOpaque(true);
			panel_email.add(label, "0 0");
			ComponentHelper.translateTipp(label_print_email, "email");	
			
		}
		
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}		
		// Registration sits outside the try, so it is attempted even when loading the form failed.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		} 


	
	public static Panel_save_mail getInstance() {
		if (instance == null)
			instance = new Panel_save_mail();
		
		return instance;
	}

	

	public void set_cm(ScanManager sm) {
	}

	public void register_params() {
	}

}
