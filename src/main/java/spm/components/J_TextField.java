/*
 * A Swing text field bound to one integer or double parameter. It shows the parameter's value in a
 * display scale and writes edited text back into the parameter. bright and contr are shown shifted
 * down by 127, and y_scale_corr is shown divided by 10000. Losing focus and pressing Enter both
 * run setValue, which parses, converts, clamps and stores the value, then re-registers the field
 * and notifies other panels. old_value, show_value and the typed flag are shared between the
 * listeners and setValue. The listeners dereference param, so setParam has to run before any of
 * them fire.
 */
package spm.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamDouble;
import rowe.common_components.interfaces.params.ParamInteger;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;

import spm.ScanManager;
import spm.panels.Panel_expertmode;
import spm.panels.Panel_index_colors;

/**
 * J_TextField
 *
 *<br>Beschreibung:<br>
 *<br>
 *TextField für die Parameterübergabe an die angeschlossene Hardware und Ausgabe des aktuellen Werts.<br>
 *Bei Lesefokus wird mir setValue der Wert gesetzt bei Veränderung auf der Hardware wird mit setCurrentValue der Wert angezeigt.
 */

public class J_TextField extends JTextField implements ParameterInterface {

    private static final long serialVersionUID = 1L;

    //=================================================================

    /**boolean ob schon ein KeyListener ausgelöst hat*/
	boolean typed = false;
	/**Liste von Parameternamen (user_w, user_h, user_x, user_y)*/
    private Vector<String> convertParams = null;
    /**Parameter der für das TextField gesetzt wurde*/
    private Param param = null;


    /**Klasse des Parameters*/
    private String paramClass = "";
    /**old value für Abgleich mit der Hardware bei Fokuswechsel*/
    private double old_value;
    /**show value für Anzeige auf der Oberfläche wenn Hardware überschrieben*/
    private double show_value;
    //=======================================================================

    
    /**
	 * Konstruktor
	 */
	public J_TextField(){
    	//================================
    	convertParams= new Vector<String>();
    	convertParams.add("user_w");
    	convertParams.add("user_h");
    	convertParams.add("user_x");
    	convertParams.add("user_y");
    	//=============================================
    	
    	
 		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// On a click, the number currently shown is remembered as old_value so that
				// focusGained can compare against it; an empty field is skipped.
				if(!getText().equals("")){
				old_value = Double.valueOf(getText());
				}
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
			}
			public void mouseReleased(MouseEvent e) {
			}
		});
    	addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {
				// When the text differs from old_value, the displayed number is converted back to
				// the parameter scale and written to the parameter.
				if(Double.valueOf(getText())!=old_value){
					try {
						old_value = Double.valueOf(getText());
						double value = old_value;
						// For example, "-27" for contr stores 100, "0.5" for y_scale_corr stores
						// 5000, and integer parameters are rounded with Math.round.
						if(param.getName().equals("contr")||param.getName().equals("bright")){
							value = old_value +127;
						}else if(param.getName().equals("y_scale_corr")){
							value = old_value*10000;
						}
						if(paramClass.equals("ParamInteger")){
								((ParamInteger)param).setValue((int)Math.round(value));
							}else{
								((ParamDouble)param).setValue(value);
							}
					} catch (ValueError e) {
						e.printStackTrace();
					}
				}
			}
			public void focusLost(FocusEvent arg0) {
				// The typed flag makes refreshRegister run only once per edit; keyPressed sets it,
				// and focusLost and Enter clear it.
				if(!typed){
					refreshRegister();
					typed = true;
				}
				try {
					// Text that is not a number leaves old_value unchanged here; setValue then
					// restores the display.
					old_value = Double.valueOf(getText());
				} catch (NumberFormatException e) {
					// ungültige Eingabe wird in setValue zurückgesetzt
				}
				Logging.getLogger().debug("PARAM: "+param.getClass()+old_value+" "+show_value+" "+param.getName());
				// old_value is replaced by the raw parameter value, which is not converted to the
				// display scale, before setValue uses it in its error paths.
				if(paramClass.equals("ParamInteger")){
						old_value = ((ParamInteger)param).getValue();
				}else{
						old_value = ((ParamDouble)param).getValue();
				}
				typed = false;
				// Commits the edit without asking for a viewer refresh.
				setValue(false);
				setForeground(Color.black);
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
				// Key code 10 is Enter; both the main Enter key and the numpad Enter key commit
				// the value.
				if((e.getKeyCode()==10)&&(e.getKeyLocation()==KeyEvent.KEY_LOCATION_STANDARD||e.getKeyLocation()==KeyEvent.KEY_LOCATION_NUMPAD)){
						double ov = 0.0;
						if(paramClass.equals("ParamInteger")){
							ov = (double)((ParamInteger)param).getValue();
						}else{
							ov = ((ParamDouble)param).getValue();
						}
						// The parameter's current raw value is kept as old_value before the
						// commit.
						old_value = ov;
						typed = false;
						// Commits the edit and refreshes the viewer, then rewrites the text from
						// show_value. Integer fields are shown rounded, except y_scale_corr, which
						// keeps its fraction.
						setValue(true);
					if(paramClass.equals("ParamInteger")&&!param.getName().equals("y_scale_corr")){
						setText(""+(int)Math.round(show_value));
					}else{
						setText(""+show_value);
					}
					setForeground(Color.black);
				}
			}
		});


	}
	
	
	/**
	 * setzt den Wert des parameters auf den Wert des Textfelds
	 */
	public void setInterfaceValue(){
		// Writes the text unconverted, without the bright/contr shift or the y_scale_corr factor;
		// integer parameters are rounded.
		double value = Double.valueOf(getText());
		try {
			if(paramClass.equals("ParamInteger")){
				((ParamInteger)param).setValue((int)Math.round(value));
			}else{
				((ParamDouble)param).setValue(value);
			}
		} catch (ValueError e) {
			e.printStackTrace();
		}
	
	 } 
	 
	 
	 /**
	  * Stores the current text as the "current_value" client property, then removes and re-adds
	  * the field in the RegisterParamsNew registry.
	  */
	 public void refreshRegister(){
		 putClientProperty("current_value", getText());
		 RegisterParamsNew.getInstance().removeRegisteredTextFields(this);	
		 RegisterParamsNew.getInstance().registerTextFields(this);
	 }
	 

	/**
	 * Setzt den angezeigten Wert des Textfelds auf den Aktuell eingestellten Wert des Parameters über den Param-String<br>
	 * der Parameter wird als Double mit int-Value datei übergeben<br>
	 * Parameter contr und bright werden um -127 verschoben (Darstellung von -127 bis 128)
	 */
	public void setCurrentValue(String paramString, Double value){
		// Converts the parameter value to the display scale. For example, a bright value of 200
		// becomes 73, and a y_scale_corr value of 5000 becomes 0.5.
		if(paramString.equals("bright") || paramString.equals("contr")){value-=127;}
		if(paramString.equals("y_scale_corr")){value/=10000;}
		// y_scale_corr is excluded from integer rounding because its display value is fractional.
		if(paramClass.equals("ParamInteger")&&!paramString.equals("y_scale_corr")){
			setText(""+((int)Math.round(value)));
		}else{
			setText(""+value);
		}
		// old_value holds the display-scale value here, unlike in focusLost.
		old_value = value;
	}

	 

	/**
	 * Setzt den aktuellen Wert des assoziierten Params für das Textfeld<br>
	 * Verwendung als Bright Contr Wert muss zwischen 0-255 liegen<br>
	 * Wert für y_scale_cor muss durch 10000 geteilt werden zur Anzeige<br>
	 * @param refresh ob der Viewer nach der Änderung aktualisiert werden soll
	 */
	public void setValue(boolean refresh) {
		// The parameter value is read and converted to the display scale so it can be compared
		// with the text.
		double value = 0.0;
		if(paramClass.equals("ParamInteger")){
			value = ((ParamInteger)param).getValue(); 
		}else{
			value = ((ParamDouble)param).getValue(); 
		}
		if(param.getName().equals("bright") || param.getName().equals("contr")){
			value = value-127;
		}else
			if(param.getName().equals("y_scale_corr")){
			value = value/10000;
		}
		try {
			// An unparsable text throws NumberFormatException here, and the outer catch handles
			// it. When the text equals the current value, the else branch runs instead.
			if(value != Double.valueOf(getText())){
			 try {
				 double value_in = Double.valueOf(getText());
				 double set_value = value_in;
				 show_value = value_in;
				 boolean failed = false;
				 try {
					set_value = Double.valueOf(getText());
				 }catch(Exception e) {
					 failed = true;
					 set_value = 0;
					 double ov = old_value;
					 if(param.getName().equals("bright") || param.getName().equals("contr")){
						 ov = old_value-127;
						}else if(param.getName().equals("y_scale_corr")){
							value_in = value_in*10000;
							ov = old_value/10000;
						}
					 if(paramClass.equals("ParamInteger")){
						 setText(""+(int)Math.round(ov));	
					 }else{
						 setText(""+ov);
					}
					 old_value = value_in;
					 show_value = ov;
					 refreshRegister();
				 }
				 if(!failed){
					 // y_scale_corr is scaled back up before storing; for example, 0.25 becomes
					 // 2500.
					 if(param.getName().equals("y_scale_corr")){value_in = value_in*10000;}
					 if(param.getName().equals("bright") || param.getName().equals("contr")){
						 // Anzeige von -127 bis 128, Parameter von 0 bis 255
						 double sign_set = set_value;
						 // The display value is mapped onto the range 0 to 255 and clamped. For
						 // example, 50 stores 177 and shows 50; 200 stores 255 and shows 128; -200
						 // stores 0 and shows -127; 0 stores 127 and shows 0.
						 if(set_value>0){
							 if(set_value>128){
								 set_value = 255;
								 sign_set = 128;
							 }else{
								 set_value+=127; 
								 sign_set = set_value-127;
							 }
						}else if(set_value<0){
							if(set_value<-127){
								 set_value = 0;
								 sign_set = -127;
							 }else{
								 set_value+=127; 
								 sign_set = set_value-127;
							 }
						}else if(set_value==0){
							sign_set = 0;
							set_value +=127;
						}
						 if(set_value<0){
							 set_value = 0;
						 }
						 // A final clamp keeps the stored value within 0 to 255.
						 if(set_value>255){
							 set_value = 255;
						 }
						 if(paramClass.equals("ParamInteger")){
							 ((ParamInteger)param).setValue((int)Math.round(set_value));
	 						 setText(""+(int)Math.round(sign_set));
						 }else{
							 ((ParamDouble)param).setValue(set_value);
							 setText(""+sign_set);
						 }
						 show_value = sign_set;
					 }else{
						 // All other parameters store value_in directly; integer parameters are
						 // rounded.
						 if(paramClass.equals("ParamInteger")){
							 ((ParamInteger)param).setValue((int)Math.round(value_in));
							 Logging.getLogger().debug("Set Parameter (int) "+param.getName()+" to value "+value_in+" "+ScanManager.activeMeasurementUnit+" => "+(int)Math.round(value_in)+" mm");
						 }else{
							 Logging.getLogger().debug("Set Parameter (double) "+param.getName()+" to value "+value_in+" "+ScanManager.activeMeasurementUnit);
							 ((ParamDouble)param).setValue(value_in);
						 }
						 show_value = value_in;
						 // show_value is brought back to the display scale, so that Enter rewrites
						 // 0.25 and not 2500.
						 if(param.getName().equals("y_scale_corr")){show_value = value_in/10000;}
					 }
					  // Every successful change switches off the "profile1" LED, except changes to
					  // the two filename numbering parameters.
					  if(!(param.getName().equals("filename_add_number"))&&!(param.getName().equals("filename_number_digits"))){
							Set_Get_Param.getInstance().setLed("profile1", "off");
					   }
				  // old_value keeps the stored scale for y_scale_corr.
				  old_value = value_in;
				  refreshRegister();
				  notifyPanels(refresh);
				 }
				} catch (ValueError e) {
					// When the parameter rejects the value with a ValueError, the text and
					// show_value revert to old_value.
					if(paramClass.equals("ParamInteger")){
						 setText(""+((int) Math.round(old_value)));
					}else{
						 setText(""+old_value);
					}
					show_value = old_value;
					if(param.getName().equals("y_scale_corr")){show_value = old_value/10000;}
					Logging.getLogger().error("Error "+e);
					e.printStackTrace();
					}	 
			}else{
				// The text matches the current value, so the same value is written back to the
				// parameter in the parameter scale. contr is skipped; for example, bright shown as
				// 0 writes 127.
				try {
					double value_in = Double.valueOf(getText());
					show_value = value;
					if(!param.getName().equals("contr")){
						if(param.getName().equals("bright")){value = value+127;}
						if(param.getName().equals("y_scale_corr")){value = value*10000;}
						if(paramClass.equals("ParamInteger")){
							 ((ParamInteger)param).setValue((int)Math.round(value));
						}else if(paramClass.equals("ParamDouble")){
							 ((ParamDouble)param).setValue(value);
						}
					}
					  old_value = value_in;
					  refreshRegister();
				} catch (ValueError e) {
					e.printStackTrace();
				}
				notifyPanels(refresh);
			}
		}catch(Exception e) {
			old_value = value;
			if(paramClass.equals("ParamInteger")){
				 setText(""+((int) Math.round(value)));
			}else{
				 setText(""+value);
			}
			Logging.getLogger().error("Error index 2 in J_TextField.java: "+e);
			e.printStackTrace();
		}
	}


	/**
	 * Weist andere Panels Änderungen an diesem Panel hin
	 */
	private void notifyPanels(boolean refresh){
	     String name = param.getName();
	     // Image-related parameters are reported to the expert-mode panel by name.
	     if(name.equals("bright")||name.equals("contr")||name.equals("gamma")||name.equals("sharpen")||
	        name.equals("red")||name.equals("green")||name.equals("blue")||
	        name.equals("auto_lut_intensity")||name.equals("gray_corr_radius")||
	    	name.equals("blur")||name.equals("auto_lut_intensity_black")||
	        name.equals("auto_palette_colors")){
	        Panel_expertmode.getInstance().change_param(param.getName());
	        if(refresh){
	        	// With refresh set, the viewer refreshes unless the auto button is showing and
	        	// auto is inactive.
	        	if(Panel_index_colors.getInstance().isButtonAutoShowing()){
	        		if(Panel_index_colors.getInstance().isAutoActive()){

			        	ScanManager.getInstance().refresh_viewer();
	        		}else{
						Logging.getLogger().debug("nicht aktiv-> kein refresh?!");

	        		}
	        	}else{
	        	ScanManager.getInstance().refresh_viewer();
	        	}
	        }
	    }
	     // The filename numbering parameters are reported to ScanManager under the single name
	     // "number_file".
	     if(name.equals("filename_add_number")||name.equals("filename_number_digits")){
	        ScanManager.getInstance().change_param("number_file");
	     	}	
	 
	}
	
	/**
	 * Setzt Parameter des Feldes
	 * @param param
	 */
	@Override
	public void setParam(Param param) {
		// The parameter type is chosen by simple class name. Any class other than ParamInteger is
		// cast to ParamDouble, which throws ClassCastException for any other type.
		paramClass = param.getClass().getSimpleName();
		double cur = 0;
		int curInt = 0;
		if(paramClass.equals("ParamInteger")){
			this.param = (ParamInteger)param;
			curInt =((ParamInteger)this.param).getValue();
			cur =((ParamInteger)this.param).getValue();
		}else{
			this.param = (ParamDouble)param;
			cur =((ParamDouble)this.param).getValue();
		}
		// The text is set first, then "current_value" is stored in the display scale. For example,
		// a raw contr value of 127 gives 0, and a y_scale_corr value of 5000 gives 0.5.
		setCurrentValue(param.getName(), cur);
		if((param.getName().equals("bright") || param.getName().equals("contr"))){
		        if(paramClass.equals("ParamInteger")){
					putClientProperty("current_value", curInt-127);
				}else{
					putClientProperty("current_value", cur-127);
				}
		}else if(param.getName().equals("y_scale_corr")){
			putClientProperty("current_value", cur/10000);
		}else if(paramClass.equals("ParamInteger")){
			putClientProperty("current_value", curInt);
		}else{
			putClientProperty("current_value", cur);
		}
	}
	
	public void set_param(int i){
		
	}
	
	


}
