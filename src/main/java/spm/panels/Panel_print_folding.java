/*
 * Builds the folding section of the print settings from a JFormDesigner form and keeps its
 * header-position selector in line with the rotation settings. The constructor loads the form,
 * fetches the title label and the print_headerposition selector, and translates the title. It then
 * registers the panel as a listener for print/headerposition and registers the form's parameter
 * fields. Each notification goes to paramChanged, which reruns check_headerposition, so the
 * selector is reset whenever that parameter changes. One shared panel is handed out through
 * getInstance.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_print_folding extends JPanel implements Notify {
	
    private static Panel_print_folding instance = null;
	private JPanel mainPanel = new JPanel();
	private JLabel label_title;
    private FormCreator formCreator;
    private JListButton print_headerposition;
    
    public Panel_print_folding() {
		try {
			// The form path combines the software and xtra prefixes from ScanManager, so each
			// variant loads its own layout file.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_folding.jfd"));
			formCreator.setTarget(this);
			// At design time the form is not built and mainPanel stays the empty panel created
			// with the field, though the lookups below still run.
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			label_title = (JLabel) formCreator.getComponent("label_title");
            print_headerposition = (JListButton) formCreator.getComponent("print_headerposition");
			
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			// A load failure is only logged, and construction carries on after the catch with
			// whatever fields were set.
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		set_text();
        RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "headerposition");
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        // Runs once here so the selector reflects the current rotation values before any change is
        // reported.
        check_headerposition(); // if display headerposition or not
	}
	
	/***********************************************************************************************************/
	/********************************** Public Functions *******************************************************/
	/***********************************************************************************************************/
    

    public static Panel_print_folding getInstance() {
        // The panel is created on the first call, and every later call returns that same panel.
        if (instance == null) {
            instance = new Panel_print_folding();
        }
        return instance;
    }


	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	
	
	private void set_text() {
		label_title.setText(Language.__("Folding"));
		ComponentHelper.translateTipp(label_title,"Folding");
	}
    


    /***********************************************************************************************************/
    /****************************** Receive Params *************************************************************/
    /***********************************************************************************************************/
	
	public void paramChanged(String section, String param, String value) {
		 // The section, parameter and value are ignored, and any notification rechecks both
		 // rotation settings.
		 check_headerposition();
	}
	
	
	
	
	/***********************************************************************************************************/
	/******************************* Check Parameters **********************************************************/
	/***********************************************************************************************************/
	private void check_headerposition() {
		// if rotation and rotate_to_orientation is not auto, headerposition is not used
		if ( ! Set_Get_Param.getInstance().getparamvalue("print", "rotation").equals("auto")) {
			// Either setting alone being anything other than "auto" forces headerposition to
			// "auto_unknown". When both are "auto", the current choice is left as it is.
			print_headerposition.setText("headerposition", "auto_unknown");
		}
		if ( ! Set_Get_Param.getInstance().getparamvalue("print", "rotate_to_orientation").equals("auto")) {
			print_headerposition.setText("headerposition", "auto_unknown");
		}
	}
	
	
	
}
