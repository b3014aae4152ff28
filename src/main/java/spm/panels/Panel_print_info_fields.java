/*
 * Shows the print info-text fields (ident number, drawing number, comment, info text) with
 * translated titles and a Back button that returns to the print settings view. The constructor
 * loads a JFormDesigner form whose path uses only the software prefix, not xtra, and looks up the
 * title labels. On the desktop variant it also adds an image label to each field's panel. It then
 * translates all texts and registers the form's parameter fields with RegisterParamsNew, so this
 * class never reads the field values itself. One shared panel is handed out through getInstance.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_info_fields extends JPanel {
	
    private static Panel_print_info_fields instance = null;
	private JPanel mainPanel = new JPanel();
	
	private JButton button_close;
	private JLabel label_title_id;
	private JPanel panel_id;
	private JLabel label_title_drawing;
	private JPanel panel_drawing;
	private JLabel label_title_comment;
	private JPanel panel_comment;
	private JLabel label_title_infotext;
	private JPanel panel_infotext;
	
	
	
    private FormCreator formCreator;
    
    public Panel_print_info_fields() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/panel_print_info_fields.jfd"));
			// setTarget lets event handlers named in the form, such as
			// button_closeActionPerformed, be bound to this panel's methods.
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
			
			label_title_id = (JLabel) formCreator.getComponent("label_title_id");
			label_title_drawing = (JLabel) formCreator.getComponent("label_title_drawing");
			label_title_comment = (JLabel) formCreator.getComponent("label_title_comment");
			label_title_infotext = (JLabel) formCreator.getComponent("label_title_infotext");
			
			// The four field panels are only looked up on the desktop variant, so they stay null
			// on other variants.
			if ( ScanManager.software.equals("desktop"))  {
				
				panel_id = (JPanel) formCreator.getComponent("panel_id");
				panel_drawing = (JPanel) formCreator.getComponent("panel_drawing");
				panel_comment = (JPanel) formCreator.getComponent("panel_comment");
				panel_infotext = (JPanel) formCreator.getComponent("panel_infotext");
				
				// One icon is shared, but each panel gets its own JLabel, because a Swing
				// component can sit in only one parent at a time.
				URL self = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34_gray.jpg");
				ImageIcon img = new ImageIcon(self);
				JLabel l1 = new JLabel(img);
				JLabel l2 = new JLabel(img);
				JLabel l3 = new JLabel(img);
				JLabel l4 = new JLabel(img);
				
				
				panel_id.setOpaque(true);
				panel_id.add(l1,"0 0");
				panel_drawing.setOpaque(true);
				panel_drawing.add(l2,"0 0");
				panel_comment.setOpaque(true);
				panel_comment.add(l3,"0 0");
				panel_infotext.setOpaque(true);
				panel_infotext.add(l4,"0 0");
				
			}
			
			
			
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		// The button is looked up after the try block, and set_text, which runs next, relies on it
		// along with the labels fetched above.
		button_close = (JButton) formCreator.getComponent("button_close");
		set_text();
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
 
	}
	
	
	
	
	/***********************************************************************************************************/
	/********************************** Public Functions *******************************************************/
	/***********************************************************************************************************/
    public static Panel_print_info_fields getInstance() {
        if (instance == null) {
            // Created lazily on the first call, and every later call returns the same panel.
            instance = new Panel_print_info_fields();
        }
        return instance;
    }
    
    
    public void show_panel() {
		this.setVisible(true);
	}
	
	public void set_cm(ScanManager cm) {};

	/***********************************************************************************************************/
	/*********************** Private Functions *****************************************************************/
	/***********************************************************************************************************/
	
	private void button_closeActionPerformed(ActionEvent evt) {
		// Back hands control to the print panel singleton, which switches to its settings view.
		Panel_print.getInstance().show_print_settings();
	}
	
	private void set_text() {
		
		// Each title is set from its translation key and then given the tooltip for that same key.
		label_title_id.setText(Language.__("ident_nb"));
		label_title_drawing.setText(Language.__("drawing_nb"));
		label_title_comment.setText(Language.__("comment"));
		label_title_infotext.setText(Language.__("infotext"));
		button_close.setText(Language.__("Back"));
		
		ComponentHelper.translateTipp(label_title_id, "ident_nb");
		ComponentHelper.translateTipp(label_title_drawing, "drawing_nb");
		ComponentHelper.translateTipp(label_title_comment, "comment");
		ComponentHelper.translateTipp(label_title_infotext, "infotext");
		ComponentHelper.translateTipp(button_close,"Back");

		
	}
	

}
