/*
 * Shows an undecorated start window built from a form, with a logo chosen by ScanManager.software.
 * "desktop" uses the desktop logo in a 221-high label at y 50, while "tablet" and any other value
 * use their own logos in a 260-high label at y 35. The window becomes visible before the logo is
 * set. close_popup only hides the window that show_popup created, so it must follow a show_popup
 * call.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import rowe.common_components.Logging;

import spm.ScanManager;

public class Popup_start{
	
   
    private JWindow popup;
    private FormCreator form_Creator = null;
	private JLabel label_logo;
	

	public Popup_start(){
	}

	public void show_popup(){
       	try{
    		    // Each call builds a new window from the form; a failure is logged and leaves the
    		    // window unset or partly built.
    		    FormCreator creator = new FormCreator(FormLoader.load("spm/popup/popup_start.jfd"));
			    creator.setTarget(this);
                popup = (JWindow) creator.create();
                popup.setVisible(true);
                label_logo = (JLabel) creator.getComponent("label_logo");
                
                ClassLoader classLoader = getClass().getClassLoader();
        	 	URL logo_src = null;
             	if( ScanManager.software.equals("desktop")){
             		logo_src = classLoader.getResource("spm/images/start_logo.jpg");
                	label_logo.setBounds(55, 50, 550, 221);
                }else{
         		 	if( ScanManager.software.equals("tablet") )
            			logo_src = classLoader.getResource("spm/images/start_logo_tablet.jpg");
            		else
            			logo_src = classLoader.getResource("spm/images/start_logo_touch.jpg");
                	label_logo.setBounds(55, 35, 550, 260); 
                }                  	 
                 ImageIcon image_logo  = new ImageIcon(logo_src);
                 label_logo.setIcon(image_logo);
            }catch(Exception e){
            	Logging.getLogger().error("Error: " + e);
            	e.printStackTrace();
            }
	 	
	}
	
	public void close_popup(){
		popup.setVisible(false);
	}
	
	
}
