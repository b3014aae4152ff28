/*
 * Wraps a JFormDesigner form for the rowe roll settings, whose file name carries the
 * ScanManager.xtra prefix, and registers its components with RegisterParamsNew at construction.
 * getInstance offers one shared, lazily created instance, while new creates independent ones.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.RegisterParamsNew;

import spm.ScanManager;

public class Panel_print_roll_rowe extends javax.swing.JPanel {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private static Panel_print_roll_rowe instance = null;

    public Panel_print_roll_rowe()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_print_roll_rowe.jfd"));
            formCreator.setTarget(this);

			if (!Beans.isDesignTime()) 
				mainPanel = (JPanel) formCreator.create();


			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }


        // Runs outside the try block, after the form has been loaded and created.
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        
        
    }

    public void register_params(){

    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Panel_print_roll_rowe getInstance(){
        if (instance == null){
            instance = new Panel_print_roll_rowe();
        }
        return instance;
    }

    public void set_cm(spm.ScanManager cm){

    }



}
