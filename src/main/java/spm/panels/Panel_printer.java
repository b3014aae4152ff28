/*
 * Shows the selected printer and, for printers of type rowe_led, a folding button whose caption
 * reflects the chosen post-processing option. One shared instance is normally reached through
 * getInstance. The form is loaded from a .jfd file whose path combines the software variant and
 * ScanManager.xtra. Changes to the print parameters printer or postprocessingoption arrive at
 * paramChanged, which re-checks the folding button's visibility and caption. The settings and
 * folding buttons open other screens through ScanManager.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.Beans;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JListButton;

/**
 * Panel to visualise the actual selected printer model 
 * 
 *
 */

@SuppressWarnings("unchecked")
public class Panel_printer extends JPanel implements Notify {

   /**
    * Created lazily by getInstance; the constructor is public, so other instances can still be
    * made with new.
    */
   private static Panel_printer instance = null;
   
   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;
   private JButton button_folder;
   private JListButton print_printer;
   private JLabel label_printer;
   private JButton button_extended;
   
   public Panel_printer(){
      // Stays empty in a design tool, so the form path then has no software part.
      String software = "";
      
      if (!Beans.isDesignTime())         
         software = ScanManager.getSoftware();
      
      try{         
         formCreator = new FormCreator(FormLoader.load("spm/" + software + "panels/" + ScanManager.xtra + "panel_printer.jfd"));
         
         // Routes the form's event bindings to this object's private handler methods.
         formCreator.setTarget(this);
         mainPanel = (JPanel) formCreator.create();        
         setLayout(new BorderLayout());
         add(mainPanel, BorderLayout.CENTER);  
      }catch (Exception e){
         Logging.getLogger().error("Error: " + e);
         e.printStackTrace();
      }
      
      print_printer = (JListButton) formCreator.getComponent("print_printer");
      button_folder = (JButton) formCreator.getComponent("button_folder");
      label_printer = (JLabel) formCreator.getComponent("label_printer");
      button_extended = (JButton) formCreator.getComponent("button_extended");
      
      button_folder.setName("button_folder");

      set_text();
      
      // Register Notify param Changed
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");
      // Printer changes and folding-option changes both reach the same paramChanged.
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "postprocessingoption");
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
      
      // Register Buttons
      RegisterParamsNew.getInstance().registerButtons(button_extended);
      RegisterParamsNew.getInstance().registerButtons(button_folder);
   }
  
   /**
    * Get Instance
    * 
    */
   public static Panel_printer getInstance(){
      // Creates the panel on the first call and returns that same object on later calls.
      if(instance == null){
         instance = new Panel_printer();
      }     
      return instance;
   }
   
   /**
    * Opens the extended printer settings
    * 
    */
   private void button_extendedActionPerformed(ActionEvent evt) {
      ScanManager.getInstance().show_printer_extended();
   }
   
   /**
    * Show folder panel for selection the folder  
    * 
    */
   private void button_folderActionPerformed(ActionEvent evt) {
      ScanManager.getInstance().show_folder_panel();
   }
   
   @Override
   public void paramChanged(String functionName, String param, String value) {
      // All three arguments are ignored; visibility is checked first, then the caption, and each
      // check re-reads the parameters itself.
      check_printer();
      check_folding();
   }
   
   /**
    * If the selected printer supports folding, the folding button will be displayed
    * 
    */
   private void check_printer(){
      // The printer name is mapped to a type through PrinterType. The folding button is visible
      // only when that type is rowe_led and is hidden for every other type.
      if(PrinterType.getInstance().getPrinterType(Set_Get_Param.getInstance().getparamvalue("print", "printer")).equals("rowe_led")){
         button_folder.setVisible(true);
      }else{
         button_folder.setVisible(false);
      }
   }

   /**
    * Check selected folding option and display in button 
    * 
    */
   private void check_folding(){
      if(PrinterType.getInstance().getPrinterType(Set_Get_Param.getInstance().getparamvalue("print", "printer")).equals("rowe_led")){
         // Example: with str_max_length 10 and a 14-character option name, the tooltip gets
         // "Folding: " plus the full translated name, and the caption gets the first 10 characters
         // plus "...". Truncation happens on the untranslated name, which is then passed to
         // Language.__. Names within the limit do not set a tooltip here.
         String folding = Set_Get_Param.getInstance().getparamvalue("print", "postprocessingoption");    
         if(folding.length()> ScanManager.str_max_length){
            button_folder.setToolTipText(Language.__("Folding") + ": " + Language.__(folding));
            folding = folding.subSequence(0, ScanManager.str_max_length) + "..." ;
         }
         // twoSizes gets the translated heading and option text for the folding button.
         ComponentHelper.twoSizes(button_folder, Language.__("Folding"), Language.__(folding));
      }
   }
   
   public void set_cm(ScanManager cm) { }
   
   // Translate
   private void set_text(){
      // Visible texts are translated directly, while translateTipp receives the untranslated keys.
      label_printer.setText(Language.__("Printer / Program"));
      button_extended.setText(Language.__("SETTINGS"));
      ComponentHelper.translateTipp(label_printer,  "Printer / Program");
      ComponentHelper.translateTipp(button_extended, "SETTINGS");
     
   }
}
