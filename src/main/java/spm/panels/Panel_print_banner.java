/*
 * Loads the banner section layout from a software-specific form file, looks up its two buttons and
 * its title label, and registers the form and buttons with the parameter registry. At design time
 * the form is not created, so the empty initial mainPanel is added and the label setup is skipped.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_banner extends JPanel{
	private JPanel mainPanel = new JPanel();
        private FormCreator formCreator;
        
        private JLabel label_banner;
        
    	private JButton print_banneroption;
    	private JButton print_bannerfilename;

	public Panel_print_banner(){
		try {
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_print_banner.jfd"));
                        formCreator.setTarget(this);
                        
                        // Beans.isDesignTime is true inside a GUI builder; then the form is not
                        // created and the buttons stay null.
                        if(!Beans.isDesignTime()) {
                            mainPanel = (JPanel) formCreator.create();
                
                            print_bannerfilename = (JButton) formCreator.getComponent("print_bannerfilename");
                            print_banneroption = (JButton) formCreator.getComponent("print_banneroption");
                        } 
			
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		}
		catch (Exception e) {
                    Logging.getLogger().error("Error: "+e);
                    e.printStackTrace();
		}
                if(!Beans.isDesignTime()) {
                    label_banner = (JLabel) formCreator.getComponent("label_banner");
                    set_text();
                }
                
                // Registration happens after set_text, whether or not it is design time.
                RegisterParamsNew.getInstance().registerParamsNew(formCreator);
                RegisterParamsNew.getInstance().registerButtons(print_banneroption);
                RegisterParamsNew.getInstance().registerButtons(print_bannerfilename);
 	}

	/**
	 * Sets the translated "Banner" text and the tooltip for the same key.
	 */
	private void set_text(){
                label_banner.setText(Language.__("Banner"));
                
                // update tooltips
                ComponentHelper.translateTipp(label_banner, "Banner");
	}
	
	
}
