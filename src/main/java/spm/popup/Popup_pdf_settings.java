/*
 * Builds and drives one shared settings dialog for PDF output, loaded from a JFormDesigner form
 * whose path includes ScanManager.getSoftware(). The constructor looks up components by name. For
 * the "desktop" variant it binds the author, title, subject and JPEG quality panels and gives each
 * a background image; for other variants it binds only an integer button for JPEG quality. Callers
 * get the dialog through getInstance, may place it with create_popup, and then call show_popup,
 * which translates texts, shows the dialog and applies the PDF/A setting. setQuality copies the
 * stored JPEG quality into whichever quality control was bound.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;

import spm.ScanManager;
import spm.components.JIntegerButton;
import spm.components.J_TextField;

import static rowe.common_components.language.Language.__;

/**
 * Popup with settings for PDF/A-Format
*/

public class Popup_pdf_settings {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Popup_pdf_settings instance = null;
	private JDialog popup;
	
	private FormCreator formCreator;

	public Popup_pdf_settings (){
		
		try {
			// The form file is chosen per software variant by inserting the value of
			// ScanManager.getSoftware() into the resource path.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_pdf_settings.jfd"));
			
			// The form's event handlers are bound to this object's private methods, such as
			// button_backActionPerformed, by their names, so renaming those methods breaks the
			// wiring.
			formCreator.setTarget(this);
			
			popup = (JDialog) formCreator.create();
			
			// The desktop-only fields stay null for other variants, so every method that uses them
			// repeats this check.
			if(ScanManager.software.equals("desktop")){
				panel_pdf_author = (JPanel) formCreator.getComponent("panel_pdf_author");
				label_title_pdf_author = (JLabel) formCreator.getComponent("label_title_pdf_author");
				
				panel_pdf_title = (JPanel) formCreator.getComponent("panel_pdf_title");
				label_title_pdf_title = (JLabel) formCreator.getComponent("label_title_pdf_title");
				
				panel_pdf_subject = (JPanel) formCreator.getComponent("panel_pdf_subject");
				label_title_pdf_subject = (JLabel) formCreator.getComponent("label_title_pdf_subject");
				
				panel_jpeg_quality = (JPanel) formCreator.getComponent("panel_jpeg_quality");
				label_title_jpeg_quality = (JLabel) formCreator.getComponent("label_title_jpeg_quality");
				print_jpeg_quality = (J_TextField) formCreator.getComponent("print_jpeg_quality");
				
				// The four labels share one icon, but each panel needs its own JLabel because a
				// Swing component can have only one parent.
				URL resource = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");
				   ImageIcon im = new ImageIcon(resource);
				   JLabel white_transparent = new JLabel(im);
				   JLabel white_transparent2 = new JLabel(im);
				   JLabel white_transparent3 = new JLabel(im);
				   JLabel white_transparent4 = new JLabel(im);
				
				panel_pdf_author.setOpaque(true);
				panel_pdf_author.add (white_transparent, "0 0");
				panel_pdf_title.setOpaque(true);
				panel_pdf_title.add (white_transparent2, "0 0");
				panel_pdf_subject.setOpaque(true);
				panel_pdf_subject.add (white_transparent3, "0 0");
				panel_jpeg_quality.setOpaque(true);
				panel_jpeg_quality.add (white_transparent4, "0 0");
			}
			else {
				// The same component name refers to a JIntegerButton in the non-desktop form, so
				// the form's type for it differs per variant.
				print_jpeg_quality2 = (JIntegerButton) formCreator.getComponent("print_jpeg_quality");
			}
			
			
			label_param = (JLabel) formCreator.getComponent("label_param");
			
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void create_popup(Point point){
		
		try{
			// Other variants leave the dialog where the form placed it.
			if(ScanManager.software.equals("desktop")){
				// Popup neu berechnen, wenn Popup nicht mehr auf Bildschirm passt
				Point popup_point = point;
				  Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				  int popup_width = popup.getWidth();
				  int popup_height = popup.getHeight();
				  // A right edge past the screen is pulled back inside: with a screen width of
				  // 1920, a popup width of 400 and x at 1700, x becomes 1520.
				  if ((popup_point.x + popup_width) > dim.width) {
				      // popup_point is the caller's Point object, so these adjustments also change
				      // the Point that was passed in.
				      popup_point.x = dim.width -popup_width;

				  }
				  // A popup that would overflow the bottom opens above the point instead: with y
				  // at 900, a height of 300 and a screen height of 1080, y becomes 600.
				  if ((popup_point.y + popup_height) > dim.height) {
				     popup_point.y -= popup_height;
				  }
				popup.setLocation (popup_point);
			      
			}    
		}catch(Exception ex){
			Logging.getLogger().error ("Error: "+ex);
			ex.printStackTrace();
		}
	}
	
	public void show_popup(){
		// Texts are set before the dialog is shown, and the PDF/A check runs once it is visible.
		set_text();
		popup.setVisible(true);
		checkPdfa();
	}
	
	public static  Popup_pdf_settings getInstance(){
		if (instance == null){
			instance = new Popup_pdf_settings();

		}
		return instance;
	}	
	
	private void button_backActionPerformed(ActionEvent e){
		popup.setVisible(false);
	}
	
	/**
	 * Hides the dialog as soon as it loses focus, so a click outside it closes it.
	 */
	private void window1WindowDeactivated(WindowEvent e){
		popup.setVisible(false);
	}
	
	public void close_popup(){
		popup.setVisible(false);
	}
	
	public void setQuality(){
		if(ScanManager.software.equals("desktop")){
			print_jpeg_quality.setText(Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
		}
		else{
			// The integer button takes the parameter name together with the value.
			print_jpeg_quality2.setText("jpeg_quality", Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
		}
	}
	
	private void set_text(){
		label_param.setText(__("pdf_settings"));
		formCreator.getButton("button_back").setText(__("Close"));
		ComponentHelper.translateTipp(label_param, "pdf_settings");
		ComponentHelper.translateTipp(formCreator.getButton("button_back"), "Close");
		
		if(ScanManager.software.equals("desktop")){
			label_title_pdf_author.setText(__("pdfa_author"));
			label_title_pdf_title.setText(__("pdfa_title"));
			label_title_pdf_subject.setText(__("pdfa_subject"));
			label_title_jpeg_quality.setText(__("jpeg_quality"));
			ComponentHelper.translateTipp(label_title_pdf_author, "pdfa_author");
			ComponentHelper.translateTipp(label_title_pdf_title, "pdfa_title");
			ComponentHelper.translateTipp(label_title_pdf_subject, "pdfa_subject");
			ComponentHelper.translateTipp(label_title_jpeg_quality, "jpeg_quality");		
		}
	}
	
	public void checkPdfa(){
		if(ScanManager.software.equals("desktop")){
			// Only the exact string "true" shows the metadata panels; any other value hides them,
			// and the JPEG quality panel is never toggled here.
			if(Set_Get_Param.getInstance().getparamvalue("print", "pdfa").equals("true")){
				panel_pdf_author.setVisible(true);
				panel_pdf_subject.setVisible(true);
				panel_pdf_title.setVisible(true);
			}
			else{
				panel_pdf_author.setVisible(false);
				panel_pdf_subject.setVisible(false);
				panel_pdf_title.setVisible(false);
			}
		}
	}
	
	/**
	 * Variablen-Deklarationen
	 */
	
	private JPanel panel_pdf_author;
	private JLabel label_title_pdf_author;
	
	private JPanel panel_pdf_title;
	private JLabel label_title_pdf_title;
	
	private JPanel panel_pdf_subject;
	private JLabel label_title_pdf_subject;
	
	private JPanel panel_jpeg_quality;
	private JLabel label_title_jpeg_quality;
	private J_TextField print_jpeg_quality;
	private JIntegerButton print_jpeg_quality2;
	
	private JLabel label_param;

}
