/*
 * Lets the user set print brightness. The value is stored in the print parameter bright as 0 to
 * 255 and shown as that value minus 127, so -127 to 128. Pressing and holding plus or minus starts
 * a valueThread that, after one second, steps the shown value every 100 ms until release.
 * Releasing writes the accumulated value back to the parameter and refreshes the viewer. The
 * desktop variant mirrors the value in a text field; both variants show it on button_bright, which
 * also opens a numeric popup. The running and function fields are shared between the mouse
 * handlers and the stepping thread.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.J_TextField;
import spm.popup.Popup_int_value;

/**
 * Panel to select the image brightness 
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class Panel_quality extends JPanel implements Notify  {

   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;
   private JButton bright_higher;
   private JButton bright_lower;
   private JButton button_expertmode;
   private JLabel label_quality;
   private JButton button_bright;
   private JPanel panel_textField;
   private J_TextField print_bright;
      
   
   /**
    * Set by a mouse press and cleared by set_new_value on release; the valueThread loop continues
    * while it is true.
    */
   private boolean running = false;
   /**
    * Direction read by valueThread on each step, either plus or minus.
    */
   private String function = "plus";
   
   public Panel_quality(){
      
      try{
         
         formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_quality.jfd"));
         // Connects the form's action and mouse bindings to the private handlers below.
         formCreator.setTarget(this);
         
         if (!Beans.isDesignTime())
            mainPanel = (JPanel) formCreator.create();
         setLayout(new BorderLayout());
         add(mainPanel, BorderLayout.CENTER);      
      }catch (Exception e){
         Logging.getLogger().error("Error: " + e);
         e.printStackTrace();
      }
   
      if(!Beans.isDesignTime()){
         bright_higher = (JButton) formCreator.getComponent("bright_higher");
         bright_lower = (JButton) formCreator.getComponent("bright_lower");
         label_quality = (JLabel) formCreator.getComponent("label_quality");
         button_expertmode = (JButton) formCreator.getComponent("button_expertmode");
         button_bright = (JButton) formCreator.getComponent("button_bright");
      }
      
      ClassLoader classloader = this.getClass().getClassLoader();
   
      //-----------------------------------------------
      // Desktop
      if(ScanManager.software.equals("desktop")){
         panel_textField = (JPanel) formCreator.getComponent("panel_textField");
         print_bright = (J_TextField) formCreator.getComponent("print_bright");
         RegisterParamsNew.getInstance().registerComponent(print_bright, "raw_mode");
         
         // Adds a background image label to panel_textField at the layout constraint "0 0".
         URL background_url = classloader.getResource("spm/images/background_textfield_34x34.jpg");
         ImageIcon background_image = new ImageIcon(background_url);
         JLabel background_label = new JLabel(background_image);   
         panel_textField.setOpaque(true);
         panel_textField.add(background_label, "0 0");
      
   // Kiosk
      }else{      
         classloader.getResource("spm/images/background_copies_175x50.jpg");
      }
      
      //-----------------------------------------------------------------      
      // Register Notify param Changed
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "bright");
      
      // Register JComponent
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
   
      // Register Buttons
      RegisterParamsNew.getInstance().registerButtons(bright_lower, "raw_mode");
      RegisterParamsNew.getInstance().registerButtons(bright_higher, "raw_mode");      
      RegisterParamsNew.getInstance().registerButtons(button_bright, "raw_mode");
      RegisterParamsNew.getInstance().registerButtons(button_expertmode, "raw_mode");
   
      // The texts and current brightness are set only after all components are fetched and
      // registered.
      set_text();
      set_comp_text();
   }
   
   @Override
   public void paramChanged(String functionName, String param, String value){
      // Any change to bright re-reads the parameter, so the displayed value follows the stored
      // one.
      set_comp_text();
   }
   
   /**
    * Set button text
    */
   private void set_comp_text(){
      // Example: stored 127 shows 0, stored 0 shows -127, and stored 255 shows 128. A non-numeric
      // stored value makes Integer.valueOf throw.
      int brightness = (Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "bright"))) -127;
      button_bright.setText("" + brightness);
      
      if(ScanManager.software.equals("desktop")){
         print_bright.setText("" + brightness);
      }
   }
   
   private void button_brightActionPerformed(ActionEvent evt) { 
      // Declared final so the anonymous Runnable can use it; the popup receives the shown value,
      // not the stored one.
      final int value = (Integer.valueOf(get_brightness())) - 127;

      // The popup is shown and read on a new thread, so this handler returns right after start.
      Thread popupIntValue = new Thread (new Runnable() {         
         public void run() {
            Popup_int_value.getInstance().show_popup(formCreator, "bright", value + "");
            Popup_int_value.getInstance().getValue();          
         }
      }, "PoputpIntValue");
      
      popupIntValue.start();
   }
   
   private String get_brightness(){
      return Set_Get_Param.getInstance().getparamvalue("print", "bright");
   }
   
   private void bright_lowerActionPerformed(ActionEvent evt) {
      set_brightness("minus");
   }
   
   private void bright_higherActionPerformed(ActionEvent evt) {
      set_brightness("plus");
   }
   
   private void button_expertmodeActionPerformed(ActionEvent evt) {
      ScanManager.getInstance().show_expertmode();
   }
   
   /**
    * The parameter shadows the field of the same name. The current shown value is read back from
    * the text field on desktop or from the button caption on kiosk, so that text carries the state
    * between steps.
    */
   private void set_brightness(String function){
      
      int value = 0;
      int value_int = 0;
      
      if(ScanManager.software.equals("desktop")){
         value = Integer.valueOf(print_bright.getText());
      }else{
         value = Integer.valueOf(button_bright.getText());
      }
      
      // value is the shown brightness and value_int is the stored form; each step moves both.
      value_int = value + 127;
      
      if (function.equals("plus")){
         // Example: shown 127 plus gives 128 and stored 255; shown 128 plus stays 128, with stored
         // forced to 255. Minus mirrors this: shown -126 gives -127 and 0, and shown -127 stays at
         // -127 and 0.
         if(value < 128){
            value += 1;
            value_int += 1;
         }else{
            value = 128;
            value_int = 255;
         }
      }else{
         if(value > -127){
            value -= 1;
            value_int -= 1;
         }else{
            value = -127;
            value_int = 0;
         }      
      }
      
      // The stored form is kept only as a client property here. set_new_value writes it to the
      // parameter on mouse release.
      button_bright.putClientProperty("value", value_int);
      button_bright.setText("" + value);
      if(ScanManager.software.equals("desktop")){
         print_bright.setText("" + value);
         refreshRegister(print_bright);
      }   
   }
   
   /**
    * Saves the field text as current_value, then removes the field from RegisterParamsNew's text
    * field registration and adds it again.
    */
   private void refreshRegister(JTextField field){
      field.putClientProperty("current_value", field.getText());
      RegisterParamsNew.getInstance().removeRegisteredTextFields(field);
      RegisterParamsNew.getInstance().registerTextFields(field);
   }
   
   private void bright_higherMousePressed(MouseEvent e){
      if(bright_higher.isEnabled()){   
         // While one thread is running, further presses do not start a second one.
         if(!running){
            running = true;
            function = "plus";
            new valueThread().start();
         }
      }
   }
   
   private void bright_lowerMousePressed(MouseEvent e){
      if(bright_lower.isEnabled()){      
         if(!running){
            running = true;
            function = "minus";
            new valueThread().start();
         }
      }
   }
   
   private void bright_higherMouseReleased(MouseEvent e){
      if(bright_higher.isEnabled()){
         set_new_value();
      }
   }
   
   private void bright_lowerMouseReleased(MouseEvent e){
      if(bright_lower.isEnabled()){
         set_new_value();
      }
   }
   
   private void set_new_value(){
      // Clearing running ends the valueThread loop after its current step and sleep.
      running = false;
      Set_Get_Param.getInstance().setparamvalue("print", "bright", button_bright.getClientProperty("value") + "");
      
      if(ScanManager.software.equals("desktop")){
         refreshRegister(print_bright); 
      }    
      // Called once the parameter is written, so the viewer picks up the new brightness.
      ScanManager.getInstance().refresh_viewer();
   }
   
   class valueThread extends Thread{
      public valueThread() {    
      }
      
      public void run() {
         // The one-second wait means a short press ends before any thread step. Holding longer
         // repeats a step every 100 ms, about ten per second.
         int interval = 1000;
         try{
            sleep(interval);
         }catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
         }
         
         // Checked before each step; a release during the initial wait ends the thread without
         // stepping.
         while(running){

            try{      
               if(function.equals("plus")){
                  set_brightness("plus");
               }else{
                  set_brightness("minus");
               }
               
               sleep(100);         
            }catch (Exception e){
               Logging.getLogger().error("Error: " + e);
               e.printStackTrace();
            }  
         }
      }
   }
   
   public void register_params(){

   }
    
   public void set_cm(ScanManager cm) { }
   
   // Translate
   private void set_text(){
      label_quality.setText(Language.__("Quality"));
      button_expertmode.setText(Language.__("EXPERTMODE"));
      
      ComponentHelper.translateTipp(label_quality, "Quality");
      ComponentHelper.translateTipp(button_expertmode, "EXPERTMODE");
   
      // Desktop-Software
      if(ScanManager.software.equals("desktop")){         
         // The brightness tooltips exist only in the desktop variant.
         bright_higher.setToolTipText(Language.__("Brightness") + " +");
         bright_lower.setToolTipText(Language.__("Brightness") + " -");
         
         ComponentHelper.translateTipp(bright_higher, "Brightness");
         ComponentHelper.translateTipp(bright_lower, "Brightness");
      }
   }
}
