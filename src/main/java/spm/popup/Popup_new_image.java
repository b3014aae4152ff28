/*
 * Collects a width and height from the user and creates a blank image of that size, scaled by the
 * active measurement unit's factor. The dialog is built once from a form file in the constructor
 * and reused through getInstance. create_popup positions it, and show_popup resets the fields and
 * fills in translated captions. Enter in either size field, or the OK button, runs
 * createEmptyImage, which parses, creates and exports on a background thread. The size fields,
 * their labels and the key listener are set up only in the desktop variant.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.panels.Panel_toolbar_edit;

public class Popup_new_image{
	
	private static Popup_new_image instance = null;
	private JDialog popup;
	private FormCreator formCreator;
	
	private JPanel panel_width;
	private JPanel panel_height;
	private JLabel label_width;
	private JLabel label_height;
	private JTextField textField_width;
	private JTextField textField_height;
	
	private JLabel label_param;
		
	public Popup_new_image(){
		try{
			// The form path includes ScanManager.getSoftware(), so each software variant loads its
			// own layout. setTarget binds the form's event handlers, such as
			// button_okActionPerformed, to this object.
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_new_image.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog)formCreator.create();
			if(ScanManager.software.equals("desktop")){
				panel_width = (JPanel)formCreator.getComponent("panel_width");
				panel_height = (JPanel)formCreator.getComponent("panel_height");
				label_width = (JLabel)formCreator.getComponent("label_width");
				label_height = (JLabel)formCreator.getComponent("label_height");
				textField_width = (JTextField)formCreator.getComponent("textField_width");
				textField_height = (JTextField)formCreator.getComponent("textField_height");
				textField_width.addKeyListener(keyListener);
				textField_height.addKeyListener(keyListener);
				URL file_name = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");
				ImageIcon background = new ImageIcon(file_name);
				JLabel background_width = new JLabel(background);
				JLabel background_height = new JLabel(background);
				panel_width.setOpaque(true);
				panel_height.setOpaque(true);
				panel_width.add(background_width, "0 0");
				panel_height.add(background_height, "0 0");
			}			
			label_param = (JLabel)formCreator.getComponent("label_param");
			
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void create_popup(Point point){
		try{
			if(ScanManager.software.equals("desktop")){
				// keep the popup inside the screen bounds
				Point p = point;
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				int w = popup.getWidth();
				int h = popup.getHeight();
				if(p.x+w > d.width) p.x = d.width-w;
				if(p.y+h > d.height) p.y = p.y-h;
				popup.setLocation(p);
			}
		} 
		catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
	}
	
	public void show_popup(){
		if(ScanManager.software.equals("desktop")){
			textField_width.setText("100");
			textField_height.setText("100");
		}
		set_text();
		popup.setVisible(true);
	}

	public static Popup_new_image getInstance(){
		if(instance == null)
			instance = new Popup_new_image(); 
		return instance;
	}
	
	/**
	 * Shared by both size fields; Enter from the main keyboard or the numeric keypad submits the
	 * form just as the OK button does.
	 */
	KeyListener keyListener = new KeyListener(){

		@Override
		public void keyPressed(KeyEvent ke) {
			switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					if (ke.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD || ke.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD)
						createEmptyImage();
					break;
			}
		}

		@Override
		public void keyReleased(KeyEvent ke) {}

		@Override
		public void keyTyped(KeyEvent ke) {}    	
    };

	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
	}
	
	private void window1WindowDeactivated(WindowEvent e) {
		popup.setVisible(false);
	}
	
	private void button_okActionPerformed(ActionEvent e) {
		createEmptyImage();
	}
	
	private void createEmptyImage() {
		// The viewer is switched to the editing panel on the calling thread before the worker
		// starts. The worker hides the dialog, creates the image, then exports it through the edit
		// toolbar.
		Thread thread = new Thread(){
			public void run(){
				double width = 100;
				double height = 100;
				try{
					// Integer.valueOf accepts only whole numbers, so text such as "12.5" or "abc"
					// falls back to 100. Negative or zero values are not checked and pass through
					// unchanged.
					width = Integer.valueOf(textField_width.getText());
				}
				catch(NumberFormatException e){
					width = 100;
				}
				try{
					height = Integer.valueOf(textField_height.getText());
				}
				catch(NumberFormatException e){
					height = 100;
				}
				// convert the entered size using the active measurement unit
				double unit_factor = (Double)Set_Get_Param.getInstance().getActiveUnit().get("factor");

				// Example: with a factor of 2.5, an entry of 40 x 100 becomes 100 x 250.
				double w = width*unit_factor;
				double h = height*unit_factor;
				popup.setVisible(false);
				Set_Get_Param.getInstance().createEmptyImage(w, h);
				Panel_toolbar_edit.getInstance().exportFile(true);
			}
		};
		ScanManager.getInstance().showViewerActionPanel("editing");
		thread.start();
	}

	public void close_popup(){
		popup.setVisible(false);
	}

	private void set_text(){
		// The unit is read on every showing, so a unit change since the last showing appears in
		// the width and height captions.
		String unit = ScanManager.activeMeasurementUnit;
		label_param.setText(Language.__("set_image_size"));
		if(ScanManager.software.equals("desktop")){
			label_width.setText(Language.__("width")+" ("+Language.__(unit)+")");
			label_height.setText(Language.__("height")+" ("+Language.__(unit)+")");
		}
	}

}
