/*
 * Builds the composite copy screen from its form, which embeds the copies, printer, roll, set and
 * info sub-panels. The constructor looks each sub-panel up by name. change_param routes a changed
 * parameter name to the update method that fits it.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import rowe.common_components.Logging;

import spm.ScanManager;

public class Panel_copy extends JPanel{
  
  private static Panel_copy instance = null;
  private JPanel mainPanel = new JPanel();
  private FormCreator formCreator;
  private Panel_copies panel_copies;
  private ScanManager cm = null;
  private Panel_printer panel_printer;
  private Panel_roll panel_roll;
  private Panel_set panel_set;
  private Panel_info panel_info;
  
  /** Creates new form Panel_copy */
  public Panel_copy() {
    try {
      // The path has the same layout as the other panels: software prefix, then "panels/", then
      // ScanManager.xtra, then the file name.
      formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_copy.jfd"));
      formCreator.setTarget(this);
      mainPanel = (JPanel)formCreator.create();
      this.setLayout(new BorderLayout());
      this.add(mainPanel, BorderLayout.CENTER);
    }catch(Exception e)	{
      Logging.getLogger().error("Error: "+e);
      e.printStackTrace();
    }
    
    // These sub-panel instances are the ones created by the form, not the singletons from their
    // getInstance methods.
    panel_copies = (Panel_copies)formCreator.getComponent("panel_copies");
    panel_printer = (Panel_printer)formCreator.getComponent("panel_printer");
    panel_roll = (Panel_roll)formCreator.getComponent("panel_roll");
    panel_set = (Panel_set)formCreator.getComponent("panel_set");
    panel_info = (Panel_info)formCreator.getComponent("panel_info");
  }
  
  public static Panel_copy getInstance(){
    if(instance == null){
      instance = new Panel_copy();
    }
    return instance;
  }
  
  public void change_param(String param){
    // Page size and scale factor go to the Panel_margin singleton, which is not one of the
    // embedded panels.
    if(param.equals("pagesize") || param.equals(("scalefactor"))){
      Panel_margin.getInstance().set_button_text(param);
    }
    // The checks are independent ifs; a name such as "copies" that matches none of them is
    // ignored.
    if(param.equals("textInfoBox")){
      panel_info.setInfoBoxText();
    }
    
    if(param.equals("set")){
      panel_copies.setCopiesText();
    }
  }
  
  /**
   * Returns the set panel embedded in the form, which other code uses to reach it.
   */
  public Panel_set getPanelSet(){
    return panel_set;
  }
  
}
