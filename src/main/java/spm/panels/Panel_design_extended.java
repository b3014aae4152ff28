/*
 * Builds the extended printer settings panel, with quality buttons for 0, 50 and 100, a Cut label,
 * an Output label and a Back button. Each quality button writes "quality" to the print parameters,
 * then check_quality gives the chosen button the active background icon. check_quality only does
 * this for inkjet printers. The panel registers for changes to "printer", so paramChanged
 * re-applies the highlight. show_panel puts the current printer name into the header before making
 * the panel visible.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_design_extended extends JPanel implements Notify{
  
  private static Panel_design_extended instance = null;
  private JPanel mainPanel = new JPanel();
  private FormCreator formCreator;
  /**
   * Set through set_cm; the close button goes through ScanManager.getInstance() instead of this
   * field.
   */
  private ScanManager cm = null;
  
  private JLabel label_settings, label_no_cutter, label_quality;
  private JButton button_close;
  private JButton button_0, button_50, button_100;
  private Icon icon_background, icon_background_active;
  private JLabel label_output;

  /** Creates new form Panel_design_extended */
  public Panel_design_extended(){
    try {
      formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_design_extended.jfd"));
      formCreator.setTarget(this);
      mainPanel = (JPanel) formCreator.create();
      this.setLayout(new BorderLayout());
      this.add(mainPanel, BorderLayout.CENTER);
    } catch (Exception e) {
      Logging.getLogger().error("Error: " + e);
      e.printStackTrace();
    }

    label_settings = (JLabel) formCreator.getComponent("label_settings");
    label_no_cutter = (JLabel) formCreator.getComponent("label_no_cutter");
    label_quality = (JLabel) formCreator.getComponent("label_quality");

    button_close = (JButton) formCreator.getComponent("button_close");
    button_0 = (JButton) formCreator.getComponent("button_0");
    button_50 = (JButton) formCreator.getComponent("button_50");
    button_100 = (JButton) formCreator.getComponent("button_100");

    label_output = formCreator.getLabel("label_output");


    // "desktop" uses the 130x37 backgrounds and every other mode uses the 180x50 ones; the leading
    // slash makes each lookup absolute on the classpath.
    if (ScanManager.software.equals("desktop")) {
      icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
      icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
    } else {
      icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_180x50.jpg"));
      icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_180x50_active.jpg"));
    }

    // The form's components are registered before the notify hook and the buttons.
    RegisterParamsNew.getInstance().registerParamsNew(formCreator);

    // A change to print/printer reaches paramChanged, which re-checks quality for the new printer
    // type.
    RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");

    RegisterParamsNew.getInstance().registerButtons(button_0);
    RegisterParamsNew.getInstance().registerButtons(button_50);
    RegisterParamsNew.getInstance().registerButtons(button_100);

    // Sets the initial highlight from the stored quality before the captions are translated.
    check_quality();
    check_truecolor_mode();
    set_text();
  }

  public static Panel_design_extended getInstance(){
    if(instance == null){
      instance = new Panel_design_extended();
    }
    return instance;
  }
  
  
  /**
   * The arguments are ignored; both checks read the current parameters again.
   */
  public void paramChanged(String group, String name, String value) {
    check_quality();
    check_truecolor_mode();
  }
  public void show_panel(){
    // Unlike the caption set at construction, this one ends with the printer name, for example
    // "Settings for printer: " followed by the stored value.
    label_settings.setText(Language.__("Settings for printer")+": "+Set_Get_Param.getInstance().getparamvalue("print","printer"));
    this.setVisible(true);
  }
  
  public void set_cm(ScanManager cm){
    this.cm = cm;
  }

  private void button_0ActionPerformed(ActionEvent evt) {
    // The parameter is saved first, so check_quality reads "0" and highlights button_0 straight
    // away.
    Set_Get_Param.getInstance().setparamvalue("print", "quality", "0");
    check_quality();
  }

  private void button_50ActionPerformed(ActionEvent evt) {
    Set_Get_Param.getInstance().setparamvalue("print", "quality", "50");
    check_quality();
  }

  private void button_100ActionPerformed(ActionEvent evt) {
    Set_Get_Param.getInstance().setparamvalue("print", "quality", "100");
    check_quality();
  }

  private void check_quality(){
    // For non-inkjet printers the icons are left as they were. A quality other than "0", "50" or
    // "100" also changes no icon.
    if(Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("inkjet")){
      String quality = Set_Get_Param.getInstance().getparamvalue("print", "quality");
      if(quality.equals("0")){
        button_0.setIcon(icon_background_active);
        button_50.setIcon(icon_background);
        button_100.setIcon(icon_background);
      }
      if(quality.equals("50")){
        button_0.setIcon(icon_background);
        button_50.setIcon(icon_background_active);
        button_100.setIcon(icon_background);
      }
      if(quality.equals("100")){
        button_0.setIcon(icon_background);
        button_50.setIcon(icon_background);
        button_100.setIcon(icon_background_active);
      }
    }
  }

  private void check_truecolor_mode(){
    
  }

  private void button_closeActionPerformed(ActionEvent evt) {
    // Back returns to the settings view through the ScanManager singleton.
    ScanManager.getInstance().show_settings();
  }
  
  private void set_text(){
    // Each caption is translated, and the same key is passed to translateTipp for its tooltip.
    label_settings.setText(Language.__("Settings for printer")+":");
    label_quality.setText(Language.__("Quality"));
    label_no_cutter.setText(Language.__("Cut"));
    
    button_close.setText(Language.__("Back"));
    button_0.setText(Language.__("quality_0"));
    button_50.setText(Language.__("quality_50"));
    button_100.setText(Language.__("quality_100"));
    
    label_output.setText(Language.__("Output"));   
    ComponentHelper.translateTipp(label_settings,"Settings for printer");
    ComponentHelper.translateTipp(label_quality,"Quality");
    ComponentHelper.translateTipp(label_no_cutter,"Cut");
    
    ComponentHelper.translateTipp(button_close,"Back");
    ComponentHelper.translateTipp(button_0,"quality_0");
    ComponentHelper.translateTipp(button_50,"quality_50");
    ComponentHelper.translateTipp(button_100,"quality_100");
    ComponentHelper.translateTipp(label_output,"Output");
  }
  
}
