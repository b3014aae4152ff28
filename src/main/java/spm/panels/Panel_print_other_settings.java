/*
 * Shows the miscellaneous print settings: a priority selector and two buttons that open the
 * fallbacks view and the info-text view. The constructor loads the variant's JFormDesigner form,
 * fetches the four components, translates the texts and registers the form's parameter fields. It
 * then passes the priority selector and both buttons to registerButtons. The button handlers only
 * ask the shared print panel to switch views.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_print_other_settings extends JPanel {

	
	private JPanel mainPanel = new JPanel();
	private JButton button_fallbacks;
	private JButton button_info;
	private JListButton print_priority;
	private JLabel label_title;
	
	private FormCreator formCreator;
	
	

	
	public Panel_print_other_settings() {
		
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_other_settings.jfd"));			
			
			// setTarget lets the handlers named in the form be bound to the private
			// ActionPerformed methods below.
			formCreator.setTarget(this);
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			
			button_fallbacks = (JButton) formCreator.getComponent("button_fallbacks");
			button_info = (JButton) formCreator.getComponent("button_info");
			label_title = (JLabel) formCreator.getComponent("label_title");
			print_priority = (JListButton) formCreator.getComponent("print_priority");
			
	
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		// Runs after the try block and relies on all four lookups above having succeeded.
		set_text();
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerButtons(print_priority);
		RegisterParamsNew.getInstance().registerButtons(button_fallbacks);
		RegisterParamsNew.getInstance().registerButtons(button_info);
	}
	
	
	/***********************************************************************************************************/
	/*********************** Actions ***************************************************************************/
	/***********************************************************************************************************/
	private void button_fallbacksActionPerformed(ActionEvent evt) {
		// Switches the print panel to the fallbacks view.
		Panel_print.getInstance().show_panel_fallbacks();
	}
	
	private void button_infoActionPerformed(ActionEvent evt) {
		// The info-field view's Back button calls show_print_settings on the same print panel to
		// return from here.
		Panel_print.getInstance().show_panel_info_fields();
	}
	
	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	private void set_text() {
		// Each text is set from its translation key and gets the tooltip for that same key.
		button_fallbacks.setText(Language.__("fallbacks"));
		button_info.setText(Language.__("infotexts"));
		label_title.setText(Language.__("miscellaneous"));
		
		ComponentHelper.translateTipp(button_fallbacks,"fallbacks");
		ComponentHelper.translateTipp(button_info,"infotexts");
		ComponentHelper.translateTipp(label_title,"miscellaneous");
	}
}
