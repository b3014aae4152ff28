/*
 * Shows the cut section of the print settings for a printer without a cutter: one translated label
 * on a JFormDesigner form loaded by software prefix only. The form's parameter fields are
 * registered with RegisterParamsNew.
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
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_no_cutter extends JPanel {

	private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private JLabel label_no_cutter;
	
	public Panel_print_no_cutter() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/panel_print_no_cutter.jfd"));			
			
			formCreator.setTarget(this);
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			// A load failure is only logged, and construction carries on after the catch.
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		// The label is only looked up and translated outside design time, while the parameter
		// registration below runs in both cases.
		if ( ! Beans.isDesignTime()) {
			label_no_cutter = (JLabel) formCreator.getComponent("label_no_cutter");
			set_text();
		}
		
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	}
	
	
	
	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	private void set_text() {
		label_no_cutter.setText(Language.__("Cut"));
		ComponentHelper.translateTipp(label_no_cutter,"Cut");
	}
	
}
