package spm.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamDouble;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;

import spm.ScanManager;
import spm.panels.Panel_toolbar_edit;

/**
 * J_TextFieldDouble
 *
 *<br>Beschreibung:<br>
 *<br>
 *TextField für die Parameterübergabe an die angeschlossene Hardware und Ausgabe des aktuellen Werts. <br>
 *Bei Lesefokus wird mir setValue der Wert gesetzt bei Veränderung auf der Hardware wird mit setCurrentValue der Wert angezeigt.
 *<br>
 *Formatiert den Zoomwert mit DecimalFormat auf 3 Nachkommastellen
 */


public class J_TextFieldDouble extends JTextField implements ParameterInterface {


    private static final long serialVersionUID = 1L;

    //=================================================================

    private ParamDouble param = null;
    /**old value für Abgleich mit der Hardware bei Fokuswechsel*/
    private double old_value;
	/**boolean ob schon ein KeyListener ausgelöst hat*/
	boolean typed = false;
    //=======================================================================
    /**
     * Konstruktor
     */
    public J_TextFieldDouble(){
    	addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {
			}
			public void focusLost(FocusEvent arg0) {
				if(!typed){
					refreshRegister();
					typed = true;
				}
				setForeground(ScanManager.textField_input);
				typed = false;
				setValue();
				setForeground(Color.black);
				// Registering again after setValue stores the committed text as current_value.
				refreshRegister();
			}
		});
    	addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				if(!typed){
					refreshRegister();
					typed = true;
				}
				setForeground(ScanManager.textField_input);
				// Enter from the main keyboard or the numeric pad commits the text.
				if((e.getKeyCode()==10)&&(e.getKeyLocation()==KeyEvent.KEY_LOCATION_STANDARD||e.getKeyLocation()==KeyEvent.KEY_LOCATION_NUMPAD)){
					typed = false;
					setValue();
					setForeground(Color.black);
					refreshRegister();
				}	         
			}
		});
    }
    /**
	 * Aktualisiert die Listeners für dieses Textfeld + Text
	 */
	private void refreshRegister(){
		 putClientProperty("current_value", getText());
		 RegisterParamsNew.getInstance().removeRegisteredTextFields(this);	
		 RegisterParamsNew.getInstance().registerTextFields(this);
	 }
	
	/**
     * Setzt den Wert des Textfelds <br>
     * @param paramString hier wird der Parametername anmegeben
     * @param value der aktuelle Wert des Parameters
     */
	public void setCurrentValue(String paramString, Double value){
		// zoom is stored as a factor and shown as a percent with three decimals: 1.25 is shown as
		// 125.000.
		if(paramString.equals("zoom")){
				value = Double.valueOf(calc_scalefactor(""+value,"multiply",paramString));
		}
		setText(""+value);
		old_value = value;
	}
	/**
	 * Setzt den Wert des Paramaters und die Anzeige des Textfeldes anhand der Stringeingabe
	 */
	public void setValue() {
		double value = param.getValue(); 
		if(param.getName().equals("zoom")){
			value = value*100;
		}
		try {
			// Text that is not a number throws here, and the last catch puts old_value back.
			if(value != Double.valueOf(getText())){
			try {
				boolean failed = false;
				try {
					Double.parseDouble(getText());
				}catch(Exception e) {
					//Set old value because entered String was wrong
					failed = true;
					value = 0;
					setText(""+old_value);
				}
				if(!failed){
					if(param.getName().equals("zoom")){
						//=====================================================
						setForeground(Color.black);
						// Setting zoom switches the print page size to Auto.
						Set_Get_Param.getInstance().setparamvalue("print", "pagesize", "Auto");
						// Converts percent back to a factor, rounded to three decimals: 150
						// becomes 1.500, 33.3333 becomes 0.333.
						String value_s = calc_scalefactor(getText(),"divide",param.getName());
						param.setValue(Double.valueOf(value_s));
						refreshRegister();
						// All registered fields are updated on a separate thread; the buttons are
						// disabled before it starts and enabled again only after updateAll has
						// finished.
						Thread refresh_textFields = new Thread(){
							public void run() {
								RegisterParamsNew.getInstance().updateAll();
			        		    RegisterParamsNew.getInstance().setButtons(true);
							}
						};
						RegisterParamsNew.getInstance().setButtons(false);
			        	refresh_textFields.start();
			        	//====================================================
					}else{
				     	param.setValue(Double.parseDouble(getText()));
				     	refreshRegister();
				      // deskew changes are passed on to the edit toolbar.
				      if(param.getName().equals("deskew")){
		        		  Panel_toolbar_edit.getInstance().change_param("deskew");
		        	  }
					}
					Set_Get_Param.getInstance().setLed("profile1", "off");
					// old_value keeps the shown value, which the error paths put back into the
					// text.
					old_value = Double.parseDouble(getText());
				}
			 } catch (ValueError e) {
			  setText(""+old_value);
			  Logging.getLogger().error("Error: "+e);
			  e.printStackTrace();
			 } 
			}
		} catch (Exception e) {
			setText(""+old_value);
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		} 
 
	 }
	
	/**
	 * Setzt den Parameter für das TextField auf den Wert von param
	 */
	@Override
    public void setParam(Param param) {
		this.param =(ParamDouble)param;
		if(param.getName().equals("zoom")){
			// For zoom, current_value is the percent, so it matches the text.
			putClientProperty("current_value",Double.valueOf(calc_scalefactor(""+this.param.getValue(),"multiply",this.param.getName())));
		}else{
			putClientProperty("current_value", this.param.getValue());}
        setCurrentValue(param.getName(), this.param.getValue());
 }
    
    /**
     * Berechnet die ScaleFaktor zwischen Zoom 100% und dem Zoomwert im Textfeld
     * @param fac
     * @param operation
     * @param paramName
     * @return
     */

    private String calc_scalefactor(String fac, String operation, String paramName){

    	double val = Double.valueOf(fac);
    	int ppi = 100;
    	// Any other operation only formats the value.
    	if(operation.equals("multiply")){val = val*ppi;}
    	if(operation.equals("divide")){val = val/ppi;}
    	// The comma is replaced because DecimalFormat follows the default locale, whose decimal
    	// separator may be a comma that Double.valueOf cannot parse.
    	String sc_fac = new DecimalFormat("0.000").format(val).replace(",",".");
    	String factor = ""+sc_fac;
    	return factor;
    }
 
}
