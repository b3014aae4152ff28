/*
 * Provides the job section of the print settings: an account selector and, on the desktop variant,
 * job name and operating-system user fields. The constructor loads the variant's JFormDesigner
 * form and fetches the components. It then registers the form's parameter fields, translates the
 * labels and finally applies the accounting mode. checkAccountingMode decides whether the account
 * selector is visible and the user field editable, based on the forced-accounting setting and a
 * software license check.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JEditListButton;
import spm.components.J_TextFieldString;

public class Panel_print_jobname extends JPanel {
	
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	
	private JPanel panel_jobname;
	private JLabel label_title_jobname;
	private JPanel panel_username;
	private JLabel label_title_username;
	private JEditListButton print_account;
	private J_TextFieldString print_jobname;
	private J_TextFieldString print_username;
	
	private JLabel label_title;
	
	public Panel_print_jobname() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_jobname.jfd"));
			formCreator.setTarget(this);
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			
			print_account = (JEditListButton) formCreator.getComponent("print_account");
			
			// The job name and user components are only fetched on the desktop variant. set_text
			// and setPrintUsername check the same condition before touching them.
			if ( ScanManager.software.equals("desktop"))  {
				
				panel_jobname = (JPanel) formCreator.getComponent("panel_jobname");
				label_title_jobname = (JLabel) formCreator.getComponent("label_title_jobname");
				panel_username = (JPanel) formCreator.getComponent("panel_username");
				label_title_username = (JLabel) formCreator.getComponent("label_title_username");
				
				print_jobname = (J_TextFieldString) formCreator.getComponent("print_jobname");
				print_username = (J_TextFieldString) formCreator.getComponent("print_username");
				
				// The gray image is wrapped in a separate JLabel for each field panel, since one
				// Swing component cannot belong to two containers.
				URL self = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34_gray.jpg");
				ImageIcon img = new ImageIcon(self);
				JLabel l1 = new JLabel(img);
				JLabel l2 = new JLabel(img);
				JLabel l3 = new JLabel(img);
			
			
				panel_jobname.setOpaque(true);
				panel_jobname.add(l1,"0 0");
				panel_username.setOpaque(true);
				panel_username.add(l2,"0 0");
			
			}
			
			label_title = (JLabel) formCreator.getComponent("label_title");
			
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		set_text();
		
		// Runs after registration and translation, once per construction. Nothing in this class
		// calls it again.
		checkAccountingMode();
		
	}
	
	private void checkAccountingMode() {
		if (Set_Get_Param.getInstance().getForceAccounting()) {
			// only if cc is used mode is relevant
			if (ScanManager.isCreated && ScanManager.getInstance().softwareLicense("ccpro")) {
				// hide account button (user is not able to change)
				print_account.setVisible(false);
				
				// disable user field
				setPrintUsername(false);
				// Returning here skips the default branch below, which would otherwise show the
				// button and enable the field again.
				return;
			}
		} 
		
		// show account button
		print_account.setVisible(true);
		
		// enable user field
		setPrintUsername(true);
	}
	
	/**
	 * Does nothing outside the desktop variant, where print_username is never fetched. The
	 * background is set to white whether the field is enabled or not.
	 */
	private void setPrintUsername(boolean enabled) {
		if ( ScanManager.software.equals("desktop")) {
			print_username.setEnabled(enabled);
			print_username.setBackground(Color.white);
		}
	}
	
	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	private void set_text() {
		label_title.setText(Language.__("job"));
		
		// These labels exist only in the desktop layout, so on other variants only the job title
		// is translated.
		if ( ScanManager.software.equals("desktop"))  {
			label_title_jobname.setText(Language.__("jobname"));
			label_title_username.setText(Language.__("os_user"));
			
			ComponentHelper.translateTipp(label_title_jobname,"jobname");
			ComponentHelper.translateTipp(label_title_username,"os_user");
		}
		
		ComponentHelper.translateTipp(label_title,"job");
	}
	

}
