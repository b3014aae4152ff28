/*
 * Hosts the roll display and switches between the Panel_roll_rowe and Panel_roll_design sub-panels
 * according to the printer type. Both shared sub-panels sit at the same constraint in the inner
 * panel, and the design panel starts hidden, so visibility alone decides which one shows. A change
 * of the print parameter printer calls paramChanged, which reads info_printer_type and toggles the
 * two. change_param runs the same check when given the key printer.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * Panel for the printer roll; shows the roll panel
 * that matches the selected printer type
 * 
 */
@SuppressWarnings("serial")
public class Panel_roll extends JPanel implements Notify{
   
   /**
    * Created on the first getInstance call and reused afterwards; the constructor remains public.
    */
   private static Panel_roll instance = null;
   public static Panel_roll getInstance(){
      if(instance == null){
         instance = new Panel_roll();
      }
      return instance;
   }
   
   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;
   private JPanel panel;
   private JLabel label_medium;
   private ScanManager cm = null;
   
   public Panel_roll(){
      
      try{
         //-----------------------------------------------------------------
         // Load form
         formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_roll.jfd"));

         formCreator.setTarget(this); 
         mainPanel = (JPanel) formCreator.create();
         
         setLayout(new BorderLayout());
         add(mainPanel, BorderLayout.CENTER);
         
         
      }catch (Exception e){
         Logging.getLogger().error("Error: " + e);
         e.printStackTrace();
      }
      
      panel = (JPanel) formCreator.getComponent("panel");
      label_medium = (JLabel) formCreator.getComponent("label_medium");
      
      // Register Notify param Changed
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");
                
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
      
      set_text();
      set_panels();      
   }
   
   // Called when the printer parameter changes
   @Override
   public void paramChanged(String param, String key, String value) {
      // The arguments are ignored, and the type is re-read from the parameters.
      check_printer();
   }
   
   public void change_param(String key){      
      if(key.equals("printer")){
         check_printer();
      }
   }
   
   public void check_printer(){
      
     // The comparison is case-insensitive through toLowerCase. inkjet shows the design panel and
     // rowe_led shows the rowe panel; any other type leaves both visibilities as they are.
     String info_printer_type = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type");
      if(info_printer_type.toLowerCase().equals("inkjet")){
         Panel_roll_rowe.getInstance().setVisible(false);
         Panel_roll_design.getInstance().setVisible(true);
      }
      if(info_printer_type.toLowerCase().equals("rowe_led")){
         Panel_roll_design.getInstance().setVisible(false);
         Panel_roll_rowe.getInstance().setVisible(true);
      }
   }
   
   private void set_panels(){
      // Both sub-panels get the same constraint "0 1", so they overlap. Their getInstance calls
      // create them here if this is their first use.
      panel.add(Panel_roll_rowe.getInstance(), "0 1");
      panel.add(Panel_roll_design.getInstance(), "0 1");
      
      // Hide the design roll panel
      Panel_roll_design.getInstance().setVisible(false);
      
      // Lays the panel out again after the two additions.
      panel.revalidate();       
   }
   
   // Translate
   private void set_text(){
      label_medium.setText(Language.__("Medium / Roll"));
      
      ComponentHelper.translateTipp(label_medium,  "Medium / Roll");        
   }   

   public void set_cm(ScanManager cm) {
      this.cm = cm;
   }
}
