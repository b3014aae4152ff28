/*
 * Wraps the form panel_roll_rowe.jfd as a single shared panel, loading it from a path built from
 * the software variant and ScanManager.xtra. Panel_roll shows it at start and again for printers
 * of type rowe_led. After creation, the whole form is handed to RegisterParamsNew.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.RegisterParamsNew;

import spm.ScanManager;

/**
 * Panel to visualise the actual selected roll
 * 
 */
@SuppressWarnings("unchecked")
public class Panel_roll_rowe extends JPanel{
   
   /**
    * Set by getInstance on its first call.
    */
   private static Panel_roll_rowe instance = null;
   
   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;
   
   public Panel_roll_rowe(){
      
      try{
         formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_roll_rowe.jfd"));
         formCreator.setTarget(this);         
         mainPanel = (JPanel) formCreator.create();         
         setLayout(new BorderLayout());
         add(mainPanel, BorderLayout.CENTER);
      }catch (Exception e){
         Logging.getLogger().error("Error: " + e);
         e.printStackTrace();
      }
      
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
   }
  
   public void register_params(){

   }
  
   /**
    * Returns the same panel on every later call, so Panel_roll can add it once and toggle its
    * visibility.
    */
   public static Panel_roll_rowe getInstance(){
      if(instance == null){
         instance = new Panel_roll_rowe();
      }
      return instance;
   }
   
   public void set_cm(ScanManager cm) { }
}
