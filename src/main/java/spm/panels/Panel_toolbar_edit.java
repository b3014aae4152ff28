/*
 * Provides the edit toolbar for the scan viewer: buttons for mirror, invert, auto and manual
 * deskew, and left and right rotation, plus measure, polygon and edit-with-external-editor on
 * desktop builds. Each button handler writes its setting into the shared Set_Get_Param store and
 * then reads it back through a set* method that picks the matching active or inactive icon.
 * paramChanged re-syncs every button from that store whenever a registered parameter changes.
 * Changes that need a new preview go through change_param, which disables the registered buttons
 * and refreshes the viewer on a worker thread. The export path writes an SVG, waits for the
 * external editor to exit, and then uploads the edited file back. set_viewer must be called before
 * any handler runs, because they all use the viewer.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rowe.common_components.Inkscape;
import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInfo;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JDoubleButton;
import spm.components.JListButton;
import spm.components.JMiniViewerPanel;
import spm.components.J_TextFieldDouble;
import spm.gui.ImagePanel;
import spm.gui.Viewer;
import spm.popup.Popup_measure;
import spm.popup.Popup_new_image;
import spm.popup.Popup_option_pane_3;

public class Panel_toolbar_edit extends RowePanel implements Notify
{        
    /**
     * Single shared toolbar; the constructor sets it as well, so a panel built with new also
     * becomes the one getInstance returns.
     */
    private static Panel_toolbar_edit instance = null;  
    
    private JPanel mainPanel = new JPanel();
    /**
     * Built from a form file whose path depends on the software variant; init pulls every
     * component out of it by name.
     */
    private FormCreator formCreator;
    //Buttons
    private JButton button_mirror;
    private JButton button_invert;    
    private JButton button_rotate_left;
    private JButton button_rotate_right;
    private JButton button_auto_deskew;  
    private JButton button_manual_deskew; 
    private JButton button_edit; 
    private JButton button_measure; 
    private JButton button_polygon; 
    private JListButton print_rotation;
    private JDoubleButton button_print_deskew;    
    //Scroll
    private JScrollPane scrollPane1;
    
    private Viewer viewer = null;  
    
    private String filename = "";
    
    /**
     * Chosen in callback from the export options popup: true exports the whole image, false only
     * the cut region.
     */
    private boolean complete_image = true;
    
    /**
     * Offset of the exported region, first in image units and later rescaled by uploadEditFile
     * before the upload; it is written and read on worker threads.
     */
    private double x_mm = 0;  
    private double y_mm = 0;
    
    /**
     * Local copies of the print and scan parameters; the set* methods reload them from
     * Set_Get_Param, so the store stays the source of truth.
     */
    boolean mirror;
    boolean invert;
    boolean auto_deskew;
    boolean manual_deskew;
    /**
     * Measure and polygon exclude each other: each handler refuses to switch on while the other is
     * active.
     */
    boolean measure = false;
    boolean polygon = false;
    /**
     * True while the image panel uses the deskew cursor to collect points; setManualDeskewAngle
     * and change_param("deskew") clear it.
     */
    boolean cursor_manual_deskew = false;
    /**
     * When false, every toggle handler refuses to act and shows the cut-slider message instead.
     */
    boolean functionToolbar = true;
    
    /**
     * Last rotation in degrees, one of 0, 90, 180 or 270 under the stepping rules of the rotate
     * handlers.
     */
    int rotation ;
    
    /**
     * Each toggle button has four icons: normal, disabled, active, and active while disabled, so
     * the disabled look also shows the on/off state.
     */
    private Icon icon_mirror;
    private Icon icon_mirror_disabled;
    private Icon icon_mirror_active;
    private Icon icon_mirror_active_disabled;    
    
    private Icon icon_invert;
    private Icon icon_invert_disabled;
    private Icon icon_invert_active;
    private Icon icon_invert_active_disabled;     
    
    private Icon icon_auto_deskew;
    private Icon icon_auto_deskew_disabled;
    private Icon icon_auto_deskew_active;
    private Icon icon_auto_deskew_active_disabled;     
    
    private Icon icon_manual_deskew;
    private Icon icon_manual_deskew_disabled;
    private Icon icon_manual_deskew_active;
    private Icon icon_manual_deskew_active_disabled; 
    
    private Icon icon_measure;
    private Icon icon_measure_disabled;
    private Icon icon_measure_active;
    private Icon icon_measure_active_disabled; 
    
    private Icon icon_polygon;
    private Icon icon_polygon_disabled;
    private Icon icon_polygon_active;
    private Icon icon_polygon_active_disabled;
    
    private Icon icon_edit;
    private Icon icon_edit_disabled;
    
    //desktop
    private JPanel panel_textField_deskew;
    /**
     * Only one of the two deskew inputs is assigned, depending on the variant: the text field on
     * builds that are not touch or tablet, the button on touch and tablet.
     */
    private J_TextFieldDouble print_deskew;
    //touch
    private JPanel panel_button_deskew;
    
    
    
    public Panel_toolbar_edit()
    {   
        try 
        {
            // The form path includes the software variant and the extra prefix, so each variant
            // loads its own layout file.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_toolbar_edit.jfd"));  
        }
        catch (Exception e) 
        { 
            // A failed load is only logged, and construction goes on with formCreator unset.
            Logging.getLogger().error("Error: "+e);
            e.printStackTrace(); 
        }        
        init();
        instance = this;        
   }
    
    /**
     * Lets callers trigger toolbar actions by name; the match ignores case, and any name not
     * listed does nothing.
     */
    public void doClicks(String button) 
    {
        if(button.equalsIgnoreCase("img_autodesk"))
           button_auto_deskew.doClick();
        else if(button.equalsIgnoreCase("img_mirror"))
            button_mirror.doClick();
        else if(button.equalsIgnoreCase("img_invert")) 
            button_invert.doClick();
        else if(button.equalsIgnoreCase("img_left"))
            button_rotate_left.doClick();
        else if(button.equalsIgnoreCase("img_right"))
            button_rotate_right.doClick();
        else if(button.equalsIgnoreCase("editor_open"))
            button_edit.doClick();
    }   
    
    private void init()
    {  
        // The target is set before create so that the event handlers named in the form resolve
        // against this panel's private ActionPerformed methods.
        formCreator.setTarget(this);     
        try
        {            
            mainPanel = (JPanel) formCreator.create(); 
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
        }
        
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);   
        button_mirror = (JButton) formCreator.getComponent("button_mirror");
        button_invert = (JButton) formCreator.getComponent("button_invert");
        button_rotate_left = (JButton) formCreator.getComponent("button_rotate_left");
        button_rotate_right = (JButton) formCreator.getComponent("button_rotate_right");
        button_auto_deskew = (JButton) formCreator.getComponent("button_auto_deskew");
        button_manual_deskew = (JButton) formCreator.getComponent("button_manual_deskew");  
        print_rotation = (JListButton) formCreator.getComponent("print_rotation");      
        // Tooltips are set directly and also registered with ComponentHelper under the same
        // language keys.
        button_mirror.setToolTipText(Language.__("tooltiptext_mirror"));
        button_invert.setToolTipText(Language.__("tooltiptext_invert"));
        button_rotate_left.setToolTipText(Language.__("tooltiptext_rotate_left"));
        button_rotate_right.setToolTipText(Language.__("tooltiptext_rotate_right"));
        button_auto_deskew.setToolTipText(Language.__("tooltiptext_auto_deskew"));
        button_manual_deskew.setToolTipText(Language.__("tooltiptext_manual_deskew"));  
        ComponentHelper.translateTipp(button_mirror, "tooltiptext_mirror");
        ComponentHelper.translateTipp(button_invert, "tooltiptext_invert");
        ComponentHelper.translateTipp(button_rotate_left, "tooltiptext_rotate_left");
        ComponentHelper.translateTipp(button_rotate_right, "tooltiptext_rotate_right");
        ComponentHelper.translateTipp(button_auto_deskew, "tooltiptext_auto_deskew");
        ComponentHelper.translateTipp(button_manual_deskew, "tooltiptext_manual_deskew");    
        
        // The scroll pane is looked up only when the extra prefix is empty; a faster unit
        // increment of 16 pixels makes horizontal scrolling move in larger steps.
        if(ScanManager.xtra.equals(""))
        {
            scrollPane1 = (JScrollPane) formCreator.getComponent("scrollPane1");
            scrollPane1.getHorizontalScrollBar().setUnitIncrement(16);
        }              
            
        ClassLoader cl = this.getClass().getClassLoader();    
        // Touch and tablet builds get the large icons and the button-based deskew input; every
        // other variant gets the desktop icons, the text field and the extra measure, polygon and
        // edit buttons.
        if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
        {
            icon_mirror = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror.jpg"))); 
            icon_mirror_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_disabled.jpg"))); 
            icon_mirror_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_active.jpg"))); 
            icon_mirror_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_active_disabled.jpg"))); 
            
            icon_invert = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert.jpg"))); 
            icon_invert_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_disabled.jpg"))); 
            icon_invert_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_active.jpg"))); 
            icon_invert_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_active_disabled.jpg"))); 
            
            icon_auto_deskew = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew.jpg"))); 
            icon_auto_deskew_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_disabled.jpg"))); 
            icon_auto_deskew_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_active.jpg"))); 
            icon_auto_deskew_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_active_disabled.jpg")));   
            
            icon_manual_deskew = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew.jpg"))); 
            icon_manual_deskew_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_disabled.jpg"))); 
            icon_manual_deskew_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_active.jpg"))); 
            icon_manual_deskew_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_active_disabled.jpg"))); 
            
            panel_button_deskew = (JPanel) formCreator.getComponent("panel_button_deskew");
            panel_button_deskew.setVisible(false);
            // The component named print_deskew is cast to a different type here than in the
            // desktop branch, because each variant's form file defines it differently.
            button_print_deskew = (JDoubleButton) formCreator.getComponent("print_deskew"); 
        }
        else
        {
            icon_mirror = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_desktop.jpg"))); 
            icon_mirror_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_disabled_desktop.jpg"))); 
            icon_mirror_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_active_desktop.jpg"))); 
            icon_mirror_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_mirror_active_disabled_desktop.jpg"))); 
            
            icon_invert = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_desktop.jpg"))); 
            icon_invert_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_disabled_desktop.jpg"))); 
            icon_invert_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_active_desktop.jpg"))); 
            icon_invert_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_invert_active_disabled_desktop.jpg"))); 
            
            icon_auto_deskew = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_desktop.jpg"))); 
            icon_auto_deskew_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_disabled_desktop.jpg"))); 
            icon_auto_deskew_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_active_desktop.jpg"))); 
            icon_auto_deskew_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_auto_deskew_active_disabled_desktop.jpg")));   
            
            icon_manual_deskew = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_desktop.jpg"))); 
            icon_manual_deskew_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_disabled_desktop.jpg"))); 
            icon_manual_deskew_active = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_active_desktop.jpg"))); 
            icon_manual_deskew_active_disabled = new ImageIcon((this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_manual_deskew_active_disabled_desktop.jpg"))); 
            
            icon_measure = new ImageIcon((this.getClass().getResource("/spm/images/button_measure_desktop.jpg"))); 
            icon_measure_disabled = new ImageIcon((this.getClass().getResource("/spm/images/button_measure_disabled_desktop.jpg"))); 
            icon_measure_active = new ImageIcon((this.getClass().getResource("/spm/images/button_measure_active_desktop.jpg"))); 
            icon_measure_active_disabled = new ImageIcon((this.getClass().getResource("/spm/images/button_measure_active_disabled_desktop.jpg"))); 
            
            icon_polygon = new ImageIcon((this.getClass().getResource("/spm/images/button_polygon_desktop.jpg"))); 
            icon_polygon_disabled = new ImageIcon((this.getClass().getResource("/spm/images/button_polygon_disabled_desktop.jpg"))); 
            icon_polygon_active = new ImageIcon((this.getClass().getResource("/spm/images/button_polygon_active_desktop.jpg"))); 
            icon_polygon_active_disabled = new ImageIcon((this.getClass().getResource("/spm/images/button_polygon_active_disabled_desktop.jpg"))); 
            
            icon_edit = new ImageIcon((this.getClass().getResource("/spm/images/button_edit_desktop.jpg"))); 
            icon_edit_disabled = new ImageIcon((this.getClass().getResource("/spm/images/button_edit_disabled_desktop.jpg"))); 
            
            // The background image is placed in the deskew text field panel at cell "0 0", behind
            // the field; the panel stays hidden until manual deskew is active.
            URL url = cl.getResource("rowe/common_components/gui/images/background_textfield_80x30.jpg");  
            ImageIcon ii_background = new ImageIcon(url); 
            JLabel label = new JLabel(ii_background);     
            panel_textField_deskew = (JPanel) formCreator.getComponent("panel_textField_deskew");                   
            print_deskew = (J_TextFieldDouble) formCreator.getComponent("print_deskew");        
            button_edit = (JButton) formCreator.getComponent("button_edit");                 
            button_edit.setToolTipText(Language.__("tooltiptext_edit"));            
            button_measure = (JButton) formCreator.getComponent("button_measure");                 
            button_measure.setToolTipText(Language.__("tooltiptext_measure"));
            button_polygon = (JButton) formCreator.getComponent("button_polygon");                 
            button_polygon.setToolTipText(Language.__("tooltiptext_polygon"));
            ComponentHelper.translateTipp(button_edit, "tooltiptext_edit");
            ComponentHelper.translateTipp(button_measure, "tooltiptext_measure");
            ComponentHelper.translateTipp(button_polygon, "tooltiptext_polygon");
            panel_textField_deskew.setOpaque(true);
            panel_textField_deskew.add(label, "0 0");
            panel_textField_deskew.setVisible(false);   
            // Registering with RegisterParamsNew puts these buttons under its global setButtons
            // enable and disable, which change_param and the export path use.
            button_measure.setDisabledIcon(icon_measure_disabled);
            button_polygon.setDisabledIcon(icon_polygon_disabled);
            RegisterParamsNew.getInstance().registerButtons(button_edit);
            RegisterParamsNew.getInstance().registerButtons(button_measure);
            RegisterParamsNew.getInstance().registerButtons(button_polygon);
        }  
        
        // Disabled icons are set here for the inactive state; the set* methods swap them for the
        // active variants when a setting turns on.
        button_auto_deskew.setDisabledIcon(icon_auto_deskew_disabled);
        button_manual_deskew.setDisabledIcon(icon_manual_deskew_disabled);
        button_invert.setDisabledIcon(icon_invert_disabled);        
        button_mirror.setDisabledIcon(icon_mirror_disabled);
        
        RegisterParamsNew.getInstance().registerButtons(button_manual_deskew);
        RegisterParamsNew.getInstance().registerButtons(button_auto_deskew);
        RegisterParamsNew.getInstance().registerButtons(button_mirror);
        RegisterParamsNew.getInstance().registerButtons(button_invert);
        RegisterParamsNew.getInstance().registerButtons(button_rotate_left);
        RegisterParamsNew.getInstance().registerButtons(button_rotate_right);
        
        // Registers this panel for change notification on the print group's mirror entry;
        // paramChanged is the callback.
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","mirror");
        
        // Done last, after all components have been fetched and configured.
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
    }  
    
    /**
    * Gets the instance of this object.
    * @return the instance of this object.
    */
   public static Panel_toolbar_edit getInstance()
   {
       if (instance == null)
            instance = new Panel_toolbar_edit();
       return instance;
   }
  
    /**
     * Ignores its arguments and re-syncs every button from the store. setAutoDeskew runs before
     * the deskew check: when auto deskew is on, it writes deskew 0.0 and clears manual_deskew, so
     * the check below then fails. Only a positive stored angle turns manual mode on here. The call
     * setManualDeskew(false, true) neither switches the cursor to deskew nor rewrites the
     * auto_deskew parameter.
     */
    @Override
    public void paramChanged(String group, String line, String value)
    {
        this.setMirror();
        this.setInvert();
        this.setAutoDeskew();
        
        if(ScanManager.software.equals("desktop"))
            this.setMeasure(measure);
        
        // Double.valueOf throws if the stored deskew value is not numeric.
        if(Double.valueOf(Set_Get_Param.getInstance().getparamvalue("print","deskew")) > 0)
        {
            manual_deskew = true;            
        }
        setManualDeskew(false,true);   
        this.setRotation();
    }     
    
    /**
     * Toggles mirror, stores it as "true" or "false", and reloads the icon from the store before
     * refreshing the viewer.
     */
    private void button_mirrorActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(functionToolbar)
        {
            mirror = !mirror;        
            Set_Get_Param.getInstance().setparamvalue("print","mirror",""+mirror);   
            this.setMirror();
            viewer.refresh(false);
        }
        else
            showErrMsg("not_possible_cut_slider_active");
    }
    
    private void button_invertActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(functionToolbar)
        {
            invert = !invert;        
            Set_Get_Param.getInstance().setparamvalue("print","invert",""+invert);
            this.setInvert();
            viewer.refresh(false);
        }
        else
            showErrMsg("not_possible_cut_slider_active");
    }
    
    /**
     * Auto deskew lives in the scan group, unlike the print-group toggles; hand movements are
     * reset before the preview is rebuilt.
     */
    private void button_auto_deskewActionPerformed(java.awt.event.ActionEvent evt)  
    {        
        String cut = viewer.getImagePanel().getCutOut();
        cut = "no_cut";
        if(functionToolbar && !cut.equals("cut"))
        {
            auto_deskew = !auto_deskew;        
            Set_Get_Param.getInstance().setparamvalue("scan", "auto_deskew", ""+auto_deskew);
            Panel_toolbar_viewer.getInstance().resetHandMovings(true);
            this.setAutoDeskew();
            // change_param with "auto_deskew" matches neither special branch there, so it only
            // refreshes the viewer.
            this.change_param("auto_deskew");
        }        
        else if(cut.equals("cut"))
            showErrMsg("not_possible_cut_active");
        else
            showErrMsg("not_possible_cut_slider_active");
    }
    
    /**
     * Refused while measuring is active. setManualDeskew(true, false) switches the cursor to
     * deskew when the mode turns on, and switches auto deskew off in the store.
     */
    private void button_manual_deskewActionPerformed(java.awt.event.ActionEvent evt)  
    {
        String cut = viewer.getImagePanel().getCutOut();
        cut = "no_cut";
        if(functionToolbar && !cut.equals("cut"))
        {
            if(!measure)
            {
                manual_deskew = !manual_deskew;
                Panel_toolbar_viewer.getInstance().resetHandMovings(true);
                setManualDeskew(true,false);
                // Turning manual mode off resets the angle to zero through whichever deskew input
                // this variant has.
                if(!manual_deskew)
                {
                    if(ScanManager.software.equals("desktop"))
                    {
                        print_deskew.setText("0.0");
                        print_deskew.setValue();
                    }
                    else
                    {
                        // The touch button shows the value with an HTML degree-sign entity, while
                        // setParam receives the bare number.
                        ComponentHelper.value(button_print_deskew, "0.0&#176;");  
                        button_print_deskew.setParam("0.0");
                        this.change_param("deskew");
                    }
                }
            }
            else
                showErrMsg("not_possible_measure_active");
        }
        else if(cut.equals("cut"))
            showErrMsg("not_possible_cut_active");
        else
            showErrMsg("not_possible_cut_slider_active");
        
    }
    
    /**
     * Steps the rotation 90 degrees counter-clockwise, treating "auto" as 0: 90→0, 0→270, 270→180.
     * Any other stored text makes Integer.valueOf throw.
     */
    private void button_rotate_leftActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(functionToolbar)
        {
            String sRotation = (String) Set_Get_Param.getInstance().getparamvalue("print", "rotation");
            
            if(sRotation.equals("auto"))
                sRotation = "0";
            
            rotation = Integer.valueOf(sRotation);
            if(rotation > 0)
                rotation = rotation - 90;
            else
                rotation = 270;
            // Deskew points are cleared because they refer to the old orientation; both the store
            // and the rotation list button are updated before the refresh.
            viewer.getImagePanel().resetDeskewPoints();
            Set_Get_Param.getInstance().setparamvalue("print","rotation",""+rotation );
            print_rotation.setValue(rotation+"");
            print_rotation.setText("rotation", rotation+"");  
            this.change_param("rotation");
        }
        else
            showErrMsg("not_possible_cut_slider_active");
    }
    
    /**
     * Steps the rotation clockwise: 0→90, 180→270, and 270 wraps to 0. Only the exact lowercase
     * "auto" is mapped to 0 here, unlike setRotation, which ignores case.
     */
    private void button_rotate_rightActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(functionToolbar)
        {
            String sRotation = (String) Set_Get_Param.getInstance().getparamvalue("print", "rotation");
            
            if(sRotation.equals("auto"))
                sRotation = "0";
            
            rotation = Integer.valueOf(sRotation);
            if(rotation == 270)
                rotation = 0;
            else
                rotation = rotation + 90;
            viewer.getImagePanel().resetDeskewPoints();
            Set_Get_Param.getInstance().setparamvalue("print","rotation",""+rotation );
            print_rotation.setValue(rotation+"");
            print_rotation.setText("rotation", rotation+"");
            this.change_param("rotation");
        }
        else
            showErrMsg("not_possible_cut_slider_active");
    }
    
    /**
     * Requires the pro license. With an image present and a cut region set (getCutOut not
     * "false"), an options popup is shown and its answer returns through callback; otherwise the
     * whole image is exported. Without an image, the new-image popup opens instead.
     */
    private void button_editActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(!ScanManager.getInstance().softwareLicense("pro"))
        {
            Popup_message_viewer.getInstance().show_popup("not_possible_license_required_pro");
            return;
        }
        if(viewer.isImageInViewer())
        {
            String cut = viewer.getImagePanel().getCutOut();
            
            if(!cut.equals("false"))            
                Popup_option_pane_3.getInstance().show_popup("opt_export_"+cut,"", this);  
            else
                this.exportFile(true);
        }
        else
            Popup_new_image.getInstance().show_popup();
    }
    
    private void button_uploadActionPerformed(java.awt.event.ActionEvent evt)  
    {
        
    }
    
    /**
     * Toggles measuring unless polygon mode is active; switching it on first asks the viewer to
     * refresh its optimised preview.
     */
    private void button_measureActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(functionToolbar && !polygon)
        {
            measure = !measure; 
            if(measure)
                Viewer.getInstance().refreshingOptPreview(true); 
             this.setMeasure(measure);
        }   
        else if(!functionToolbar)
            showErrMsg("not_possible_cut_slider_active");
        else if(polygon)
            showErrMsg("not_possible_polygon_function_active");

    }
    
    /**
     * Same pattern as measure but behind the pro license check; it is blocked while measuring is
     * active.
     */
    private void button_polygonActionPerformed(java.awt.event.ActionEvent evt)  
    {
        if(!ScanManager.getInstance().softwareLicense("pro"))
        {
            Popup_message_viewer.getInstance().show_popup("not_possible_license_required_pro");
            return;
        }
        if(functionToolbar && !measure)
        {
            polygon = !polygon; 
            if(polygon)
                Viewer.getInstance().refreshingOptPreview(true); 
            this.setPolygon(polygon);
        }   
        else if(!functionToolbar)
            showErrMsg("not_possible_cut_slider_active");
        else if(measure)
            showErrMsg("not_possible_measure_function_active");
    }
            
    
    public void set_viewer(Viewer viewer)
    {
        this.viewer = viewer;
    }
    
    public void check_cursor()
    {
        mainPanel.setCursor(Set_Get_Param.getInstance().getCursor());
    } 
    
    /**
     * Takes the angle picked on the image, reverses its sign unless mirror is stored as true, and
     * formats it with three decimals. Example: 1.23456 without mirror becomes "-1.235". The comma
     * replacement turns a locale decimal separator into a dot.
     */
    public void setManualDeskewAngle(double angle)
    {
        cursor_manual_deskew = false;
        
        if(!Boolean.valueOf(Set_Get_Param.getInstance().getparamvalue("print","mirror")))
            angle = angle * (-1);
        
        // DecimalFormat follows the default locale, hence the comma-to-dot replacement before the
        // text is stored.
        String s_angle = new DecimalFormat("0.000").format(angle).replace(",", ".");
        if(ScanManager.software.equals("desktop"))  
        {
            print_deskew.setText(s_angle);
            print_deskew.setValue();            
        }
        else
        {
            // On touch builds the value goes through change_param("deskew"), which also restores
            // the normal cursor.
            ComponentHelper.value(button_print_deskew, s_angle+"&#176;");  
            button_print_deskew.setParam(s_angle);
            this.change_param("deskew");
        }
    }
    
    /**
     * Boolean.valueOf yields true only for the text "true" in any case, so a missing or other
     * value shows mirror as off.
     */
    private void setMirror()
    {
        mirror = Boolean.valueOf(Set_Get_Param.getInstance().getparamvalue("print","mirror")); 
        
        if(mirror)
        {
            button_mirror.setIcon(icon_mirror_active);
            button_mirror.setDisabledIcon(icon_mirror_active_disabled);
        }
        else
        {
            button_mirror.setIcon(icon_mirror);
            button_mirror.setDisabledIcon(icon_mirror_disabled);
        }        
    }   

    /**
     * Does nothing outside desktop builds, since the measure button and its icons exist only
     * there; turning off checks the viewer for null before resetting the cursor.
     */
    public void setMeasure(boolean m)
    {
        if(ScanManager.software.equals("desktop"))  
        {
            measure = m;
            if(measure)
            {
                button_measure.setIcon(icon_measure_active);
                button_measure.setDisabledIcon(icon_measure_active_disabled);
                viewer.getImagePanel().setMouseCursor("measure");               
            } 
            else
            {
                button_measure.setIcon(icon_measure);
                button_measure.setDisabledIcon(icon_measure_disabled);
                if(viewer != null)                    
                    viewer.getImagePanel().setMouseCursor("normal");
            }                
        }
    }  
     /**
      * Turning polygon mode off also clears any polygon drawn on the image panel.
      */
     public void setPolygon(boolean p)
    {
        if(ScanManager.software.equals("desktop"))
        {
            polygon = p;
            if(polygon)
            {
                button_polygon.setIcon(icon_polygon_active);
                button_polygon.setDisabledIcon(icon_polygon_active_disabled);
            }
            else
            {
                button_polygon.setIcon(icon_polygon);
                button_polygon.setDisabledIcon(icon_polygon_disabled);      
                viewer.getImagePanel().resetPolygon();
            }                
            
        }
    }
    
    public boolean getMirror()
    {
        return mirror;
    }
    public boolean getMeasure()
    {
        return measure;
    }
    public boolean getPolygon()
    {
        return polygon;
    }
    public int getRotation()
    {
        return rotation;
    }
    
    public boolean getManualDeskew()
    {
        return manual_deskew;
    } 
    
    public boolean getCursorManualDeskew()
    {
        return cursor_manual_deskew;        
    }
    /**
     * Lets the image panel report when it leaves deskew-point picking.
     */
    public void setCursorManualDeskew(boolean b)
    {
        cursor_manual_deskew = b;
    }
    private void setInvert()
    {
        invert = Boolean.valueOf(Set_Get_Param.getInstance().getparamvalue("print","invert")); 
        
        if(invert)
        {
            button_invert.setIcon(icon_invert_active);
            button_invert.setDisabledIcon(icon_invert_active_disabled);
        }
        else
        {
            button_invert.setIcon(icon_invert);
            button_invert.setDisabledIcon(icon_invert_disabled);
        }   
    }
    
    /**
     * With auto deskew on, manual deskew is cleared in every form: its flag, icon, input panel,
     * stored angle of 0.0, cursor and deskew points. The viewer checks allow this to run before
     * set_viewer.
     */
    private void setAutoDeskew()
    {      
        auto_deskew = Boolean.valueOf(Set_Get_Param.getInstance().getparamvalue("scan","auto_deskew"));          
        
        if(auto_deskew)
        {
            button_auto_deskew.setIcon(icon_auto_deskew_active);
            button_auto_deskew.setDisabledIcon(icon_auto_deskew_active_disabled);
            manual_deskew = false;
            button_manual_deskew.setIcon(icon_manual_deskew);
            button_manual_deskew.setDisabledIcon(icon_manual_deskew_disabled);
            if(ScanManager.software.equals("desktop"))
                panel_textField_deskew.setVisible(false);
            else
                panel_button_deskew.setVisible(false);
            Set_Get_Param.getInstance().setparamvalue("print", "deskew", "0.0");
            if(ScanManager.software.equals("desktop"))  
            {
                print_deskew.setText("0.0");
                print_deskew.setValue();   
            }
            else
            {
                ComponentHelper.value(button_print_deskew, "0.0&#176;");
                button_print_deskew.setParam("0.0");
                this.change_param("deskew");
            }
            cursor_manual_deskew = false;
            ImagePanel p =  null;
            if(viewer != null)
                p = viewer.getImagePanel();
            if(p != null)
            {
                viewer.getImagePanel().setMouseCursor("normal");
                viewer.getImagePanel().resetDeskewPoints();
            }
        }
        else
        {
            button_auto_deskew.setIcon(icon_auto_deskew);
            button_auto_deskew.setDisabledIcon(icon_auto_deskew_disabled);
        }      
    }
        
    /**
     * flag controls whether the deskew cursor is switched on. deskew true means the call comes
     * from paramChanged, so the auto_deskew parameter is not rewritten.
     */
    private void setManualDeskew(boolean flag, boolean deskew)
    {        
        if(manual_deskew)
        {            
            if(!deskew)
            {
                // Manual and auto deskew exclude each other; change_param runs only if auto deskew
                // was on, so the preview is rebuilt just when something changed.
                Set_Get_Param.getInstance().setparamvalue("scan", "auto_deskew", "false");
                if(auto_deskew)
                    this.change_param("auto_deskew");
            }
            auto_deskew = false;
            button_manual_deskew.setIcon(icon_manual_deskew_active);
            button_manual_deskew.setDisabledIcon(icon_manual_deskew_active_disabled);
            button_auto_deskew.setIcon(icon_auto_deskew);
            button_auto_deskew.setDisabledIcon(icon_auto_deskew_disabled);
            if(ScanManager.software.equals("desktop"))
                panel_textField_deskew.setVisible(true);
            else
                panel_button_deskew.setVisible(true);
            if(flag)
            {
                cursor_manual_deskew = true;    
                viewer.getImagePanel().setMouseCursor("deskew");
            }
        }
        else
        {
            button_manual_deskew.setIcon(icon_manual_deskew);
            button_manual_deskew.setDisabledIcon(icon_manual_deskew_disabled);   
            boolean flagDeskew = false;
            // When manual mode is off, the input panel stays visible if a non-zero angle is still
            // stored. For example, "-0.5" keeps it shown and "0.0" hides it.
            double f = Double.valueOf(Set_Get_Param.getInstance().getparamvalue("print","deskew"));
            if(f > 0 || f < 0)
                flagDeskew = true;
            
            
            if(ScanManager.software.equals("desktop"))                
                panel_textField_deskew.setVisible(flagDeskew);
            else
                panel_button_deskew.setVisible(flagDeskew);   
            if(viewer != null)
            {
                viewer.getImagePanel().setMouseCursor("normal");
                cursor_manual_deskew = false;
                viewer.getImagePanel().resetDeskewPoints();                
            }
               

        }
    }
    public void setRotation()
    {
        String sRotation = (String) Set_Get_Param.getInstance().getparamvalue("print", "rotation");
            
        if(sRotation.toLowerCase().equals("auto"))
            sRotation = "0";
        rotation = Integer.valueOf(sRotation);
    }
    
    /**
     * Disables the registered buttons and then refreshes the viewer on a new thread. After a
     * rotation, deskew points are cleared and the deskew cursor comes back if manual mode is on.
     * After a deskew change, the normal cursor returns.
     */
    public void change_param(final String param)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                final Viewer view = viewer;
                view.refresh(false);   
                if(param.equals("rotation"))
                {
                    viewer.getImagePanel().resetDeskewPoints();
                    if(manual_deskew)
                        view.getImagePanel().setMouseCursor("deskew");   
                }
                if(param.equals("deskew"))
                {
                    view.getImagePanel().setMouseCursor("normal");   
                    cursor_manual_deskew = false;
                }                
            }
        };
        
        // The buttons are disabled before the worker starts, so the disable takes effect ahead of
        // any work the thread does.
        RegisterParamsNew.getInstance().setButtons(false);
        t.start();        
    }
    
    public void setFunctionToolbar(boolean a)
    {
        functionToolbar = a;
    }
    
    private void showErrMsg(String msg)
    {
        Popup_message_viewer.getInstance().show_popup(msg);
    }
    
    public boolean getFunctionToolbar()
    {
        return functionToolbar;
    } 
    
    /**
     * Ends measure mode before the result popup shows the two points and the image info.
     */
    public void showMeasureResult(Point p1, Point p2, ImageInfo info)
    {
        measure = false;
        this.setMeasure(measure);
        Popup_measure.getInstance().show_popup(p1, p2, info);
    }
    
    /**
     * Does nothing but show an error when Inkscape.getInkscapeExe returns null. Otherwise it shows
     * an "editing" status box, disables the buttons, and runs the export on a worker thread.
     */
    public void exportFile(final boolean complete_image)
    {        
        File inkscape_exe = Inkscape.getInkscapeExe();
        if(inkscape_exe != null)
        {  
            Thread t = new Thread()
            {
                @Override
                public void run()
                {            
                    String time = System.currentTimeMillis()+"";
                    // The temporary SVG is named after the current milliseconds inside
                    // java.io.tmpdir.
                    filename = System.getProperty("java.io.tmpdir")+time+".svg";
                    if(complete_image)
                    {
                        Set_Get_Param.getInstance().getFilteredDataSvg(filename);  
                        x_mm = 0;
                        y_mm = 0;
                    }
                    else
                    {
                        // A partial export uses the image panel's rectangle unless the cut slider
                        // is active, in which case setCutBySlider writes the file and returns the
                        // cut's position.
                        if(!Panel_toolbar_viewer.getInstance().getCutSlider())
                        {
                            Set_Get_Param.getInstance().getFilteredDataSvg(filename, viewer.getImagePanel().get_x(), viewer.getImagePanel().get_y(), viewer.getImagePanel().get_w(), viewer.getImagePanel().get_h());

                            x_mm = viewer.getImagePanel().get_x();
                            y_mm = viewer.getImagePanel().get_y();
                        }
                        else
                        {
                            int[] cut_pos = viewer.getImagePanel().setCutBySlider("edit", filename, 0);                            
                            x_mm = cut_pos[0];
                            y_mm = cut_pos[1];
                        }
                    }
                    Runtime r = Runtime.getRuntime();     

                    try {
                        try {                    
                            System.out.println("cmd \"/c\" \"" + inkscape_exe + "\"" + " " + "\"" + filename + "\"");
                            // waitFor blocks this worker until the editor process exits, so the
                            // upload below reads the file only after editing ends.
                            r.exec("cmd \"/c\" \"" + inkscape_exe + "\"" + " " + "\"" + filename + "\"").waitFor();
                            ScanManager.getInstance().button_reminimizeActionPerformed(null);
                            uploadEditFile();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    } catch (IOException ex) {
                        Popup_message_viewer.getInstance().show_popup("error_open_inkscape"); 
                        ex.printStackTrace();
                    } 
                    if(ScanManager.software.equals("desktop"))
                        JMiniViewerPanel.getInstance().setActionIcon(false,false);
                }
            };     
            // Centres a 300 by 50 status box in the image panel. For an 800 by 600 panel it sits
            // at x 250 and y 275.
            viewer.setLabelActionStatus(true, new int[] {viewer.getImagePanel().getWidth()/2-150,viewer.getImagePanel().getHeight()/2-25,300,50}, "editing");
            Popup_message_viewer.getInstance().show_popup("msg_extern_editing");   
            RegisterParamsNew.getInstance().setButtons(false);
            if(ScanManager.software.equals("desktop"))
                JMiniViewerPanel.getInstance().setActionIcon(true,false);
            t.start();
        }
        else
        {
            Popup_message_viewer.getInstance().show_popup("error_open_inkscape");            
        }
    }
        
    /**
     * Skipped while no export filename has been set. The stored offset is divided by the x_res or
     * y_res value and multiplied by 25.4 before the upload: an offset of 600 with a resolution of
     * 300 gives 600 / 300 * 25.4 = 50.8.
     */
    private void uploadEditFile()
    {        
        if(!filename.equals(""))
        {
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    HashMap get_info = Set_Get_Param.getInstance().getImageGetInfo();
                                     
                    // get_info values are cast to Integer, so a missing resolution key would make
                    // the division throw.
                    x_mm = x_mm / (Integer) get_info.get("x_res");
                    x_mm = x_mm * 25.4;
                    y_mm = y_mm / (Integer) get_info.get("y_res");
                    y_mm = y_mm * 25.4;
                    Set_Get_Param.getInstance().uploadSvgImage(filename,x_mm,y_mm);
                    // If no image was shown before, the upload becomes the first image, so the
                    // viewer rebuilds fully, shows its status bar and marks the control panel as
                    // holding data.
                    if(viewer.isImageInViewer())
                        viewer.refresh(false);
                    else
                    {
                        viewer.refresh(true);
                        viewer.showStatusbar();
                        ScanManager.getInstance().getPanel_control().setData(true);
                    }
                    
                }
            };
            viewer.setLabelActionStatus(true, new int[] {viewer.getImagePanel().getWidth()/2-150,viewer.getImagePanel().getHeight()/2-25,300,50}, "importing");
            RegisterParamsNew.getInstance().setButtons(false);
            if(ScanManager.software.equals("desktop"))
                JMiniViewerPanel.getInstance().setActionIcon(true,false);
            t.start();
        }
    }

    /**
     * Answer from the export options popup: "print_all" exports the whole image, "print_cut" only
     * the cut; any other answer does nothing.
     */
    @Override
    public void callback(String s) 
    {
        if(s.equals("print_all") || s.equals("print_cut"))
        {
            if(s.equals("print_all"))
               complete_image = true;
            else
                complete_image = false;
            this.exportFile(complete_image);
        }
    }
    
    /**
     * Clears deskew points and, if manual deskew is still on, gives back the deskew cursor for
     * picking new points.
     */
    public void resetDeskewPoints()
    {
        viewer.getImagePanel().resetDeskewPoints();
        if(manual_deskew)
            viewer.getImagePanel().setMouseCursor("deskew"); 
    }
}
