/*
 * Builds a Swing panel from a JFormDesigner form whose path depends on ScanManager settings, sets
 * the text and tooltips of its two labels from language keys, and passes the form creator to the
 * parameter registry. getInstance lazily creates one shared panel, while the public constructor
 * builds separate ones. paramChanged takes no action on notifications.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_icc_profiles extends javax.swing.JPanel implements Notify {

	private static final long serialVersionUID = 1L;
	private static Panel_icc_profiles instance=null;

	/** returns an Instance of the singleton class Panel_icc_profiles.
		     @return an Instance of the Panel_icc_profiles singleton */
		    public static Panel_icc_profiles getInstance() 
		    {
		        // Created on the first call; every later call returns that same panel.
		        if (instance==null)
		        {
		        	instance=new Panel_icc_profiles(true);
		        }
		        return instance;
		    }
	
	private JPanel mainPanel;
	private FormCreator formCreator;
	
	private Panel_icc_profiles(boolean init) {
		initComponents();
	}

	public Panel_icc_profiles(){
		
		initComponents();
	
	}

	private void initComponents() {
		try {
			// The path is plain concatenation, so getSoftware() and xtra must carry their own
			// trailing separators if any are needed.
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_icc_profiles.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			
			formCreator.getLabel("label_icc_profile").setText(Language.__("icc_profile"));
			formCreator.getLabel("label_color_table").setText(Language.__("color_table"));
			
			ComponentHelper.translateTipp(formCreator.getLabel("label_icc_profile"), "icc_profile");
			ComponentHelper.translateTipp(formCreator.getLabel("label_color_table"), "color_table");
			
			
			
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			
		} catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
		// Runs after the try block, whether or not building the form succeeded.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	}

	
	public void paramChanged(String groupname, String paramname, String newvalue) {

		
	}

}
