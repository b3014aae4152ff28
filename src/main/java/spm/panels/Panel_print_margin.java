/*
 * Shows the scaling and margins section of the print settings, with a button that opens the
 * scaling view. The button caption reports either the current zoom or the chosen page size.
 * Outside design time, the constructor fetches the components, subscribes to print/zoom, registers
 * the form's fields and the scaling button, and adds the desktop textfield images. It then
 * translates the title and sets the caption. Each zoom notification reaches paramChanged, which
 * reruns check_scaling; that method picks the mode, and set_button_text reads the parameters again
 * to format the caption.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_margin extends JPanel implements Notify {
	
	
	private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    
	private JButton button_scaling;
	private JLabel label_margins;
	private JPanel panel_textField_leading_edge;
	private JPanel panel_textField_left_edge;
	private JPanel panel_textField_right_edge;
	private JPanel panel_textField_trailing_edge;
	
	public Panel_print_margin() {
		try {
			// The form path combines the software and xtra prefixes from ScanManager, so each
			// variant loads its own layout file.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_print_margin.jfd"));
			formCreator.setTarget(this);
			if ( ! Beans.isDesignTime()) {
				mainPanel = (JPanel) formCreator.create();
			}
			
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		
		// All component lookups and registrations sit behind this guard, so at design time the
		// panel is only the empty placeholder with no listeners.
		if ( ! Beans.isDesignTime()) {
			button_scaling = (JButton) formCreator.getComponent("button_scaling");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "zoom");
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);		
			label_margins = (JLabel) formCreator.getComponent("label_margins");
			
			RegisterParamsNew.getInstance().registerButtons(button_scaling);
			
			ClassLoader cl = this.getClass().getClassLoader();
			
			if ( ScanManager.software.equals("desktop"))  {
				
				// Two image sizes are used: the leading and trailing edge fields get the first,
				// and the left and right edge fields get the second, each in its own JLabel.
				URL picture1 = cl.getResource("spm/images/background_textfield_41x34.jpg");
				URL picture2 = cl.getResource("spm/images/background_textfield_35x42.jpg");
				
				panel_textField_leading_edge = (JPanel) formCreator.getComponent("panel_textField_leading_edge");
				panel_textField_left_edge = (JPanel) formCreator.getComponent("panel_textField_left_edge");
				panel_textField_right_edge = (JPanel) formCreator.getComponent("panel_textField_right_edge");
				panel_textField_trailing_edge = (JPanel) formCreator.getComponent("panel_textField_trailing_edge");
			
				ImageIcon img1 = new ImageIcon(picture1);
				ImageIcon img2 = new ImageIcon(picture2);
			
				JLabel l1 = new JLabel(img1);
				JLabel l2 = new JLabel(img2);
				JLabel l3 = new JLabel(img2);
				JLabel l4 = new JLabel(img1);
			
				panel_textField_leading_edge.setOpaque(true);
				panel_textField_leading_edge.add(l1,"0 0");
				panel_textField_left_edge.setOpaque(true);
				panel_textField_left_edge.add(l2,"0 0");
				panel_textField_right_edge.setOpaque(true);
				panel_textField_right_edge.add(l3,"0 0");
				panel_textField_trailing_edge.setOpaque(true);
				panel_textField_trailing_edge.add(l4,"0 0");
			
			}
			
			set_text();
			check_scaling();
		}
	}
	
	/***********************************************************************************************************/
	/********************************** Public Functions *******************************************************/
	/***********************************************************************************************************/
	
	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	
	
	private void set_text() {
		label_margins.setText(Language.__("Scaling / Margins"));
		ComponentHelper.translateTipp(label_margins,"Scaling / Margins");
	}
	
	/***********************************************************************************************************/
	/********************************** Parameter Update *******************************************************/
	/***********************************************************************************************************/
	public void paramChanged(String section, String param, String value) {
	 	// Only print/zoom is registered for this panel, and the arguments are ignored; the caption
	 	// is rebuilt from the stored parameters.
	 	check_scaling();
	}
	
	/***********************************************************************************************************/
	/********************************** Check Scaling **********************************************************/
	/***********************************************************************************************************/
	private void check_scaling() {
		// The printer type is read on every check rather than cached, so a change of type is
		// picked up at the next zoom notification.
		String printer_type = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type");
		// For any other printer type the caption is left unchanged.
		if (printer_type.equals("rowe_led") || printer_type.equals("inkjet")) {
			double zoom = Double.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "zoom")).doubleValue();
			String pagesize = Set_Get_Param.getInstance().getparamvalue("print", "pagesize");
			// The comparison ignores case, so "auto" or "Auto" selects zoom mode, while a named
			// size such as "A4" switches the caption to the page size.
			if (pagesize.toLowerCase().equals("auto") || pagesize.equals(null)) { // if no pagesize set then zoom is available
				set_button_text("zoom");
			} else {
				set_button_text("pagesize");
			}
		}
	}
	
	
	
	/***********************************************************************************************************/
	/********************************** Button Action **********************************************************/
	/***********************************************************************************************************/
	private void button_scalingActionPerformed(ActionEvent evt) {
		// Hands over to the print panel singleton, which shows the scaling view.
		Panel_print.getInstance().show_print_scaling();;
	}
	
	
	
	/***********************************************************************************************************/
	/******************************************** Button Text **************************************************/
	/***********************************************************************************************************/
	
	// shows "Zoom" together with either the zoom percentage or the translated pagesize
	public void set_button_text(String to_print_mode) {
		String value = "";

		// The stored zoom is a factor, so "0.5" becomes 50.0, formatted with one decimal as
		// "50.0%". DecimalFormat follows the default locale, and any comma separator is replaced
		// so the caption shows a dot.
		if (to_print_mode.equals("zoom")) {
			// %
			double zoom =  Double.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "zoom")) * 100;
			String str = new DecimalFormat("0.0").format(zoom).replace(","  , ".");
			value = str + "%";
		}
		
		// In page-size mode the value is the translated page-size name, and the raw name is also
		// passed as a tooltip key.
		if (to_print_mode.equals("pagesize")) {
			value = Language.__(Set_Get_Param.getInstance().getparamvalue("print", "pagesize"));
			ComponentHelper.translateTipp(button_scaling,Set_Get_Param.getInstance().getparamvalue("print", "pagesize"));
		}
		
		// The caption combines the translated "Zoom" title with the value, and any mode other than
		// the two above leaves the value empty.
		ComponentHelper.twoSizes(button_scaling, Language.__("Zoom"), value);
		ComponentHelper.translateTipp(button_scaling,"Zoom");
	}
	
	

}
