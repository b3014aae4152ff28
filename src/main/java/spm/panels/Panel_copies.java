/*
 * Builds the panel that shows and edits the number of print copies, stored as the "copies" print
 * parameter. The software mode decides the widget. "desktop" uses an editable text field and a
 * 130x37 background, and any other mode uses a read-only label and a 175x50 background. The less
 * and more buttons step the value between 1 and 999, writing it to the parameter store and the
 * widget together. The copies button opens the shared integer popup on its own thread. The panel
 * registers for "copies" changes, so paramChanged can refresh the label in touch and tablet modes.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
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

public class Panel_copies extends JPanel implements Notify{

  private static Panel_copies instance = null;
  private JPanel mainPanel = new JPanel();
  private FormCreator formCreator;
  private JButton button_copies;
  private JButton button_copies_less, button_copies_more;
  private JTextField textField_copies;
  private JLabel label_copies_value;
  private J_TextField print_copies;
  private JLabel label_copies;
  private JPanel panel_textField;

  Popup_int_value popup_int_value = new Popup_int_value();

  public Panel_copies() {
    // At design time the software prefix stays empty, so the form can be loaded without
    // ScanManager.
    String software = "";
    if(!Beans.isDesignTime()){
      software = ScanManager.getSoftware();
    }
    try {
      // The path is built from "spm/", the software prefix, "panels/", ScanManager.xtra and the
      // file name, in that order.
      formCreator = new FormCreator(FormLoader.load("spm/" + software + "panels/" + ScanManager.xtra + "panel_copies.jfd"));
      formCreator.setTarget(this);
      mainPanel = (JPanel) formCreator.create();
      this.setLayout(new BorderLayout());
      this.add(mainPanel, BorderLayout.CENTER);
    } catch (Exception e) {
      Logging.getLogger().error("Error: " + e);
      e.printStackTrace();
    }
    button_copies = (JButton) formCreator.getComponent("button_copies");
    button_copies_less = (JButton) formCreator.getComponent("button_copies_less");
    button_copies_more = (JButton) formCreator.getComponent("button_copies_more");
    label_copies = (JLabel) formCreator.getComponent("label_copies");
    panel_textField = (JPanel) formCreator.getComponent("panel_textField");
    
    ClassLoader classLoader = getClass().getClassLoader();
    URL path;
    // This branch tests the ScanManager.software field, while the form path above used
    // getSoftware(); only "desktop" gets the text field, every other value gets the label.
    if(ScanManager.software.equals("desktop")){
      path = classLoader.getResource("spm/images/background_copies_130x37.jpg");
      // The form component is a J_TextField, but it is held through the plain JTextField field.
      textField_copies = (J_TextField)formCreator.getComponent("print_copies");
      textField_copies.setText(Set_Get_Param.getInstance().getparamvalue("print","copies"));
    }else{
      path = classLoader.getResource("spm/images/background_copies_175x50.jpg");
      label_copies_value = (JLabel) formCreator.getComponent("label_copies_value");
      // In design mode the label keeps its form text, because no parameter store is read.
      if(!Beans.isDesignTime()){
        label_copies_value.setText(Set_Get_Param.getInstance().getparamvalue("print","copies"));
      }
    }
    
    ImageIcon imgIcon = new ImageIcon(path);
    JLabel bg = new JLabel(imgIcon);
    // The background image label goes into panel_textField with the constraint "0 0", behind the
    // value widget.
    panel_textField.setOpaque(true);
    panel_textField.add(bg,"0 0");
    
    // After this call, changes to print/copies reach paramChanged.
    RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "copies");
    
    RegisterParamsNew.getInstance().registerParamsNew(formCreator);
    
    RegisterParamsNew.getInstance().registerButtons(button_copies);
    RegisterParamsNew.getInstance().registerButtons(button_copies_less);
    RegisterParamsNew.getInstance().registerButtons(button_copies_more);
    
    // The label starts as "Copies"; setCopiesText may later switch it to "Set copies".
    set_text();
  }

  public static Panel_copies getInstance() {
    if (instance == null) {
      instance = new Panel_copies();
    }
    return instance;
  }
  
  /**
   * The group, name and value arguments are ignored; set_copies reads the parameter store again
   * instead.
   */
  public void paramChanged(String group, String name, String value) {
    set_copies();
  }

  private void set_copies(){
    // Only the label used in touch and tablet modes is refreshed; the desktop text field is not
    // updated here.
    if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")){
      label_copies_value.setText(""+Set_Get_Param.getInstance().getparamvalue("print", "copies"));
    }
  }

  private void button_copiesActionPerformed(ActionEvent evt) {
    // The popup is shown and read on a new thread named "PoputpIntValue" rather than on the
    // calling event thread.
    new Thread(
      new Runnable(){
        public void run(){
          Popup_int_value.getInstance().show_popup(formCreator,"copies",Set_Get_Param.getInstance().getparamvalue("print", "copies"));
          Popup_int_value.getInstance().getValue();
        }
      },"PoputpIntValue"
    ).start();
  }

  /**
   * The current count comes from the widget text, not the parameter, and it must parse as an int
   * or Integer.valueOf throws NumberFormatException. The floor is 1, so "2" becomes 1 and is
   * saved, while "1" stays unchanged.
   */
  private void button_copies_lessActionPerformed(ActionEvent evt) {
    if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")){
      if(Integer.valueOf(label_copies_value.getText()).intValue() > 1){
        int copies = Integer.valueOf(label_copies_value.getText()).intValue() - 1;
        Set_Get_Param.getInstance().setparamvalue("print", "copies", ""+copies);
        label_copies_value.setText(""+copies);
      }
    }else{
      if(Integer.valueOf(textField_copies.getText()).intValue() > 1){
        int copies = Integer.valueOf(textField_copies.getText()).intValue() - 1;
        Set_Get_Param.getInstance().setparamvalue("print", "copies",""+copies);
        textField_copies.setText(""+copies);
        // Only the desktop branch re-registers the text field after the change.
        refreshRegister();
      }
    }
  }

  /**
   * The ceiling is 999, so "998" becomes 999 and is saved, while "999" is left as it is.
   */
  private void button_copies_moreActionPerformed(ActionEvent evt) {
    if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")){
      if(Integer.valueOf(label_copies_value.getText()).intValue() < 999){
        int copies = Integer.valueOf(label_copies_value.getText()).intValue() + 1;
        Set_Get_Param.getInstance().setparamvalue("print", "copies", ""+copies);
        label_copies_value.setText(""+copies);
      }
    }else{
      if(Integer.valueOf(textField_copies.getText()).intValue() < 999){
        int copies = Integer.valueOf(textField_copies.getText()).intValue() + 1;
        Set_Get_Param.getInstance().setparamvalue("print", "copies", ""+copies);
        textField_copies.setText(""+copies);
        refreshRegister();
      }
    }
  }
  
  private void refreshRegister(){
    // The new text is stored as "current_value" before the field is removed and registered again,
    // so the new registration sees the updated value.
    textField_copies.putClientProperty("current_value", textField_copies.getText());
    RegisterParamsNew.getInstance().removeRegisteredTextFields(textField_copies);
    RegisterParamsNew.getInstance().registerTextFields(textField_copies);
  }
  
  public void setCopiesText(){
    String text = "Copies";
    // When a set is active the caption switches to "Set copies"; the same key is used for both the
    // translation and the tooltip.
    if(Set_Get_Param.getInstance().getSetActive()){
      text = "Set copies";
    }
    label_copies.setText(Language.__(text));
    ComponentHelper.translateTipp(label_copies,text);
  }
  
  private void set_text(){
    label_copies.setText(Language.__("Copies"));
    ComponentHelper.translateTipp(label_copies,"Copies");
  }
  
}
