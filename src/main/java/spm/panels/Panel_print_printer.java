/*
 * Shows the printer section of the print settings: a printer selector and, on the desktop variant,
 * a page-tolerance field. The constructor loads the variant's JFormDesigner form and, on desktop,
 * adds the gray textfield image to the tolerance panel. Outside design time it fetches the
 * selector and translates the printer label. It then subscribes to print/postprocessingoption,
 * registers the form's parameter fields and registers the printer selector as a button. Each
 * notification for that parameter reaches paramChanged, which calls check_printer.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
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

public class Panel_print_printer extends JPanel implements Notify {
	
	
	private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    
	private JListButton print_printer;
	private JLabel label_printer;
	private JPanel panel_pagetolerance;
	private JLabel label_title_pagetolerance;
	
	public Panel_print_printer() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_printer.jfd"));			
			
			formCreator.setTarget(this);
			// At design time the form is not built and mainPanel stays the empty panel created
			// with the field.
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			
			// The tolerance panel and its title are only fetched on the desktop variant, and
			// set_text checks the same condition before setting the title.
			if ( ScanManager.software.equals("desktop"))  {
				
				panel_pagetolerance = (JPanel) formCreator.getComponent("panel_pagetolerance");
				label_title_pagetolerance = (JLabel) formCreator.getComponent("label_title_pagetolerance");
				
				URL self = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34_gray.jpg");
				ImageIcon img = new ImageIcon(self);
				// The shared image is wrapped in a JLabel and added to the tolerance panel with
				// the constraint "0 0".
				JLabel l = new JLabel(img);
				
				panel_pagetolerance.setOpaque(true);
				panel_pagetolerance.add(l,"0 0");
			}
			
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		// The selector and label are only looked up and translated outside design time, while the
		// registrations below run in both cases.
		if ( ! Beans.isDesignTime()) {
			print_printer = (JListButton) formCreator.getComponent("print_printer");
			label_printer = (JLabel) formCreator.getComponent("label_printer");
			
			set_text();
		}
		
		// Subscribes this panel, through the Notify interface, to print/postprocessingoption only.
		RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "postprocessingoption");
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerButtons(print_printer);
	}
	
	
	/***********************************************************************************************************/
	/********************************** Public Functions *******************************************************/
	/***********************************************************************************************************/
	
	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	
	
	private void set_text() {
		String unit = "[ " + Set_Get_Param.getInstance().getActiveShortUnit() + " ]";
		
		if ( ScanManager.software.equals("desktop"))  {
			// On desktop the tolerance title gets its translation and tooltip, while the printer
			// label below is set on every variant.
			label_title_pagetolerance.setText(Language.__("pagetolerance"));
			ComponentHelper.translateTipp(label_title_pagetolerance,"pagetolerance");
		}
		
		
		label_printer.setText(Language.__("Printer"));
		ComponentHelper.translateTipp(label_printer,"Printer");
	}
	
	/***********************************************************************************************************/
	/********************************** Parameter Update *******************************************************/
	/***********************************************************************************************************/
	public void paramChanged(String section, String param, String value) {
			// The section, parameter and value are not passed on.
			check_printer();
	}
	
	/***********************************************************************************************************/
	/******************************* Check Parameters **********************************************************/
	/***********************************************************************************************************/
	private void check_printer() {
	}

}
