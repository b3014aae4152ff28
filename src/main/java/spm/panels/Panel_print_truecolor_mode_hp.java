/*
 * Shows a label and two buttons for choosing the truecolor print mode, line or photo, and keeps
 * the print parameter truecolor_mode and the buttons' highlight in step. The layout comes from a
 * .jfd form whose path depends on the software variant, and the named components are fetched from
 * it after creation. A button click writes the parameter and then re-highlights. Change
 * notifications for the print parameter printer also re-highlight, but only while the printer type
 * is inkjet. Highlighting swaps between two background icons that are sized for desktop or kiosk.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * Panel to select truecolor mode hp truecolor
 * - line
 * - photo
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class Panel_print_truecolor_mode_hp extends JPanel implements Notify {
   
   /**
    * Replaced by the created form outside design time; in a design tool this empty panel is what
    * gets added.
    */
   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;
   private JLabel label_truecolor_mode;
   private JButton button_line;
   private JButton button_photo;
   
   // Icons
   private Icon icon_background;
   /**
    * Background icons marking the selected and unselected mode button; which image size is loaded
    * depends on desktop or kiosk software.
    */
   private Icon icon_background_active;
   
   public Panel_print_truecolor_mode_hp(){
      
      try{
         // The path includes ScanManager.getSoftware(), so each software variant reads its own
         // layout file. setTarget(this) points the form's event bindings at this object, which is
         // how the private ...ActionPerformed handlers get called.
         formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()  + "panels/panel_print_truecolor_mode_hp.jfd"));
         formCreator.setTarget(this);         
         if (!Beans.isDesignTime())
            mainPanel = (JPanel) formCreator.create();         
         setLayout(new BorderLayout());
         add(mainPanel, BorderLayout.CENTER);
      }catch (Exception e){
         Logging.getLogger().error("Error: " + e);
         e.printStackTrace();
      }
      
      // Component lookups need the created form, so they run only outside design time.
      if(!Beans.isDesignTime()){
         button_line = (JButton) formCreator.getComponent("button_line");
         button_photo = (JButton) formCreator.getComponent("button_photo");
         label_truecolor_mode = (JLabel) formCreator.getComponent("label_truecolor_mode");

         check_truecolor_mode();
         set_text();
      }
      
      //-----------------------------------------
      // desktop-softwareversion
      if(ScanManager.software.equals("desktop")){
         icon_background = new javax.swing.ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
         icon_background_active = new javax.swing.ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
      }else{ // Kiosk-Softwareversion
         icon_background = new javax.swing.ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50.jpg"));
         icon_background_active = new javax.swing.ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
      }
      
      // -----------------------------------------------------------------
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");
      
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
      
      // Register Buttons
      RegisterParamsNew.getInstance().registerButtons(button_line);
      RegisterParamsNew.getInstance().registerButtons(button_photo);
   }
   
   @Override
   public void paramChanged(String param, String printer, String value){
      // The arguments are ignored. The stored truecolor_mode is re-read and shown only when
      // info_printer_type is inkjet; with other printer types the highlight stays as it was.
      if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("inkjet")){
         check_truecolor_mode();
      }
   }
   
   // Select the truecolor mode to be used
   private void check_truecolor_mode(){
      String truecolor_mode = Set_Get_Param.getInstance().getparamvalue("print", "truecolor_mode");  
      
      // Exactly one button gets the active icon for the values line and photo; any other value
      // leaves both icons unchanged.
      if(truecolor_mode.equals("line")){
         button_line.setIcon(icon_background_active);
         button_photo.setIcon(icon_background);
      }
      if(truecolor_mode.equals("photo")){
         button_line.setIcon(icon_background);
         button_photo.setIcon(icon_background_active);
      }
   }

   private void button_lineActionPerformed(ActionEvent evt) {
      // The parameter is written first and then re-read through check_truecolor_mode, so the
      // highlight reflects the stored value.
      Set_Get_Param.getInstance().setparamvalue("print", "truecolor_mode", "line");
      check_truecolor_mode();
   }
   
   private void button_photoActionPerformed(ActionEvent evt) {
      Set_Get_Param.getInstance().setparamvalue("print", "truecolor_mode", "photo");
      check_truecolor_mode();
   }
   
   // Translate
   private void set_text(){
      // All captions go through Language.__ and appear in the current UI language.
      label_truecolor_mode.setText(Language.__("Truecolor mode"));
      
      button_line.setText(Language.__("line"));
      button_photo.setText(Language.__("photo"));
   }

}
