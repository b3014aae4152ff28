/*
 * Builds the set-scanning panel from a form file and keeps its buttons, icons and labels in step
 * with the set state held by the Set_Get_Param singleton. Button handlers bound through the form
 * start, close, reverse, interrupt and resume a set, or delete its last scan. Confirmations go
 * through popups that answer through callback, and several steps run on worker threads. init_set
 * and init_order re-read the shared state and redraw the panel, so each state change is followed
 * by one or both of them. The interrupt field records a paused set and gates the set button and
 * the scan counter.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_option_pane_3;

public class Panel_set extends RowePanel implements Notify{
    
    // Begin of variables
    private JPanel mainPanel = new JPanel();
    /**
     * All widget fields below are looked up from this form by component name, so those names must
     * match the names used in the form file.
     */
    private FormCreator formCreator;
    private JButton button_set,button_123,button_remove_set_file;
    private JLabel label_set,label_scans,label_count;
    private JPanel panel_scan_in_set;
    private JButton button_interrupt;
    /**
     * Backgrounds for the interrupt and set buttons in normal and active form; which image files
     * fill them depends on ScanManager.software (see init_icons).
     */
    private Icon icon_interrupt_active,icon_interrupt,icon_background,icon_background_active;
    /**
     * Order-button icons: the 123 set shows normal order and the 321 set shows reversed order,
     * each with disabled and pushed variants.
     */
    private Icon icon_set_123_disabled,icon_set_123_disabled_push,icon_set_123,icon_set_123_push;
    private Icon icon_set_321_disabled,icon_set_321_disabled_push,icon_set_321,icon_set_321_push;
    /**
     * True from an interrupt until its resume; while true the set button refuses to act and
     * setNumSetFiles leaves the counter and file name untouched.
     */
    private boolean interrupt=false;
    
    /**
     * The form must be created before the component lookups, and registration with
     * RegisterParamsNew comes before the first state sync at the end.
     */
    public Panel_set() {
        try {
            // The form path combines the software variant with ScanManager.xtra, so each variant
            // can load its own layout of the same panel.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_set.jfd"));
            // Setting the target lets the form's event bindings call the private
            // ...ActionPerformed handlers on this panel.
            formCreator.setTarget(this);
            mainPanel = (JPanel)formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel,BorderLayout.CENTER);
        }
        catch(Exception e) {
            Logging.getLogger().error("Error: "+e);
            e.printStackTrace();
        }
        button_set = (JButton)formCreator.getComponent("button_set");
        button_123 = (JButton)formCreator.getComponent("button_123");
        button_interrupt = (JButton)formCreator.getComponent("button_interrupt");
        // Negative margins let the button's label use space that the default margin would reserve.
        button_interrupt.setMargin(new Insets(-10,-10,-10,-10));
        label_set = (JLabel)formCreator.getComponent("label_set");
        label_scans = (JLabel)formCreator.getComponent("label_scans");
        label_count = (JLabel)formCreator.getComponent("label_count");
        button_remove_set_file = (JButton)formCreator.getComponent("button_remove_set_file");
        panel_scan_in_set = (JPanel)formCreator.getComponent("panel_scans_in_set");
        URL url;
        ClassLoader cl = this.getClass().getClassLoader();
        // The background image and label colour depend on the variant: desktop gets a black 61x37
        // field with gray labels, while touch gets an 82x50 image and any other variant an 82x70
        // image, both with black labels.
        if(ScanManager.software.equals("desktop")) {
            url = cl.getResource("spm/images/background_textfield_61x37_black.jpg");
            label_scans.setForeground(Color.gray);
            label_count.setForeground(Color.gray);
        }
        else{
            if(ScanManager.software.equals("touch"))
                url = cl.getResource("spm/images/background_set_82x50.jpg");
            else
                url = cl.getResource("spm/images/background_set_82x70.jpg");
            label_scans.setForeground(Color.black);
            label_count.setForeground(Color.black);
        }
        ImageIcon imageIcon = new ImageIcon(url);
        JLabel label = new JLabel(imageIcon);
        panel_scan_in_set.setOpaque(true);
        panel_scan_in_set.add(label,"0 0");
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        // Registers this panel as the Notify object for print/invert_set_order; paramChanged then
        // redraws the order button.
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","invert_set_order");
        // All four buttons start out registered; init_set and closeSet later drop or re-add the
        // three set-only buttons, while button_set stays registered.
        RegisterParamsNew.getInstance().registerButtons(button_set);
        RegisterParamsNew.getInstance().registerButtons(button_123);
        RegisterParamsNew.getInstance().registerButtons(button_interrupt);
        RegisterParamsNew.getInstance().registerButtons(button_remove_set_file);
        set_text();
        // init_icons must run before init_set and init_order, because those methods assign these
        // icon fields to the buttons and would otherwise set null icons.
        init_icons();
        // The set state lives in the Set_Get_Param singleton, so syncing is skipped when the panel
        // is only being shown in a GUI designer.
        if(!Beans.isDesignTime()){
            init_set();
            init_order();
        }
    }

    /**
     * The arguments are ignored: any notified change just re-reads invert_set_order and the set
     * state through init_order.
     */
    public void paramChanged(String mainpanel,String subpanel,String value) {
        init_order();
    }

    /**
     * Tablet uses 95x50 and 200x70 backgrounds, touch uses 82x50 and 175x50, and every other
     * variant, desktop included, uses 61x37 and 130x37 plus the _desktop versions of the order
     * icons. Tablet and touch share the same order icons.
     */
    private void init_icons() {
        if(ScanManager.software.equals("tablet")) {
            icon_interrupt_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x50_active.jpg"));
            icon_interrupt = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x50.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70_active.jpg"));
            icon_set_123_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled.jpg"));
            icon_set_123_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled_push.jpg"));
            icon_set_123 = new ImageIcon(getClass().getResource("/spm/images/button_set_123.jpg"));
            icon_set_123_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_push.jpg"));
            icon_set_321_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled.jpg"));
            icon_set_321_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled_push.jpg"));
            icon_set_321 = new ImageIcon(getClass().getResource("/spm/images/button_set_321.jpg"));
            icon_set_321_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_push.jpg"));
        }
        else if(ScanManager.software.equals("touch")) {
            icon_interrupt_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_82x50_active.jpg"));
            icon_interrupt = new ImageIcon(getClass().getResource("/spm/images/button_backgr_82x50.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
            icon_set_123_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled.jpg"));
            icon_set_123_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled_push.jpg"));
            icon_set_123 = new ImageIcon(getClass().getResource("/spm/images/button_set_123.jpg"));
            icon_set_123_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_push.jpg"));
            icon_set_321_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled.jpg"));
            icon_set_321_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled_push.jpg"));
            icon_set_321 = new ImageIcon(getClass().getResource("/spm/images/button_set_321.jpg"));
            icon_set_321_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_push.jpg"));
        }
        else {
            icon_interrupt_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x37_active.jpg"));
            icon_interrupt = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x37.jpg"));
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
            icon_set_123_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled_desktop.jpg"));
            icon_set_123_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_disabled_push_desktop.jpg"));
            icon_set_123 = new ImageIcon(getClass().getResource("/spm/images/button_set_123_desktop.jpg"));
            icon_set_123_push = new ImageIcon(getClass().getResource("/spm/images/button_set_123_push_desktop.jpg"));
            icon_set_321_disabled = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled_desktop.jpg"));
            icon_set_321_disabled_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_disabled_push_desktop.jpg"));
            icon_set_321 = new ImageIcon(getClass().getResource("/spm/images/button_set_321_desktop.jpg"));
            icon_set_321_push = new ImageIcon(getClass().getResource("/spm/images/button_set_321_push_desktop.jpg"));
        }
    }

    /**
     * Toggles the set on or off and is blocked while a set is interrupted. Starting requires
     * checkPrintSections to pass and is then confirmed through a popup; a reply containing
     * "start_set" reaches callback with this panel as target.
     */
    private void button_setActionPerformed(ActionEvent e) {
        if(interrupt==false) {
            if (Set_Get_Param.getInstance().getSetActive()==false) {         // set not active - start set
                if(checkPrintSections()==false)
                    Popup_message_viewer.getInstance().show_popup("error_s2f_section_in_favorite");
                else {
                    Popup_option_pane_3.getInstance().show_popup("start_set","",this);
                }
            }
            else {                                                                  // set active
                // If the set already holds scans, the user is asked how to close it (the answer is
                // handled in callback); an empty set is closed at once without asking.
                if (Set_Get_Param.getInstance().getNumSetFiles()>0)
                    Popup_option_pane_3.getInstance().show_popup("close_set", "", this);
	        else
                    closeSet(); 
                // Whichever branch ran above, the direct-print flag is reset and the panel is
                // redrawn for the current set state.
                Set_Get_Param.getInstance().setparamvalue("scan","start_set_direct","False");
                init_set();
            }
        }
        else {
            Popup_message_viewer.getInstance().show_popup("not_possible");
        }
    }

    /**
     * Stops the set in the shared parameters, zeroes the counter and drops the three set-only
     * buttons from registration. It does not redraw the set button, so callers follow it with
     * init_set.
     */
    private void closeSet() {
        Set_Get_Param.getInstance().start_stop_Set("stop");
        label_count.setText("0");
        Set_Get_Param.getInstance().setSetScan(false);
        ScanManager.getInstance().change_param("set");
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_123);
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_interrupt);
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_remove_set_file);
    }
    
    /**
     * Flips print/invert_set_order between the strings "false" and "true". Any value other than
     * exactly "false" becomes "false", so "true" becomes "false" and "false" becomes "true". This
     * only works while a set is active.
     */
    private void button_123ActionPerformed(ActionEvent e) {
        if (Set_Get_Param.getInstance().getSetActive()==true) {
            if(Set_Get_Param.getInstance().getparamvalue("print","invert_set_order").equals("false"))
                Set_Get_Param.getInstance().setparamvalue("print","invert_set_order","true");
            else
                Set_Get_Param.getInstance().setparamvalue("print","invert_set_order","false");
            init_order();
        }
        else
            Popup_message_viewer.getInstance().show_popup("not_possible");
    }
    
    private void button_remove_set_fileActionPerformed(ActionEvent e) {
        if (Set_Get_Param.getInstance().getSetActive()) {
            if(Set_Get_Param.getInstance().getNumSetFiles()>0) {
                // The confirmation runs on its own thread named OptionPane, and its answer is read
                // straight after show_popup returns. Only "yes" removes the last scan and then
                // reports "del_file_in_set complete" through callback.
                Thread op = new Thread(new Runnable() {
                    public void run() {
                        Popup_option_pane.getInstance().show_popup("opt_del_file_in_set","","","");
                        if(Popup_option_pane.getInstance().getAnswer().equals("yes")) {
                            Set_Get_Param.getInstance().removeLastSetFile();
                            Panel_set.this.callback("del_file_in_set complete");
                        }
                    }
                },"OptionPane");
                op.start();
            }
            else
                Popup_message_viewer.getInstance().show_popup("not_possible");
        }
        else
            Popup_message_viewer.getInstance().show_popup("not_possible");
    }

    /**
     * There are three cases: with an active set it pauses the set, with no active set but
     * interrupt still true it resumes, and anything else shows not_possible. Batch mode
     * (getBatchmode not 0) blocks both pause and resume. A press while the set is active and
     * already paused does nothing.
     */
    private void button_interruptActionPerformed(ActionEvent e) {
        if (Set_Get_Param.getInstance().getSetActive()) {
            if(Set_Get_Param.getInstance().getBatchmode()==0) {
                if(interrupt==false) {
                    button_interrupt.setIcon(icon_interrupt_active);
                    interrupt=true;
                    // The pause saves the current settings to the tmp template, opens a
                    // scan_interrupt session and then loads tmp back, so the settings carry over
                    // the session change.
                    Thread runExternApplication = new Thread() {
                        public void run() {
                            Set_Get_Param.getInstance().setSetScan(false);
                            Set_Get_Param.getInstance().saveTemplate("tmp","tmp",false);
                            Set_Get_Param.getInstance().new_session("scan_interrupt","");
                            Set_Get_Param.getInstance().loadTemplate("tmp","tmp");
                            RegisterParamsNew.getInstance().setButtons(true);
                            ScanManager.getInstance().change_param("set");
                            ComponentHelper.twoSizes(button_set,Language.__("scan_to_set"),Language.__("interrupted"));
                        }
                    };
                    // Buttons are disabled here, before the worker starts, so no other action can
                    // run during the session switch; the worker re-enables them when it is done.
                    RegisterParamsNew.getInstance().setButtons(false);
                    runExternApplication.start();
                }
            }
            else
                Popup_message_viewer.getInstance().show_popup("batchscan_active");
        }
        else if (Set_Get_Param.getInstance().getSetActive()==false&&interrupt==true) {
            if(Set_Get_Param.getInstance().getBatchmode()==0) {
                button_interrupt.setIcon(icon_interrupt);
                interrupt=false;
                Thread runExternApplication = new Thread() {
                    public void run() {
                        // Leaves the interrupt session, turns set scanning back on and refreshes
                        // all registered components before re-enabling the buttons.
                        Set_Get_Param.getInstance().change_session("scan_interrupt_off");
                        Set_Get_Param.getInstance().setSetScan(true);
                        RegisterParamsNew.getInstance().updateAll();
                        RegisterParamsNew.getInstance().setButtons(true);
                        ScanManager.getInstance().change_param("set");
                        ComponentHelper.twoSizes(button_set,Language.__("scan_to_set"),Language.__("On"));
                    }
                };
                RegisterParamsNew.getInstance().setButtons(false);
                runExternApplication.start();
            }
            else
                Popup_message_viewer.getInstance().show_popup("batchscan_active");
        }
        else
            Popup_message_viewer.getInstance().show_popup("not_possible");
    }
        
    /**
     * Does nothing while the set is interrupted. Example: with 3 scans in an active set, the
     * counter shows 3 and original_filename becomes Scan-3. With the set off, the counter shows 0
     * but the name still uses the count from getNumSetFiles.
     */
    public void setNumSetFiles() {
        int numSetFiles = Set_Get_Param.getInstance().getNumSetFiles();
        if(!interrupt){
            if(Set_Get_Param.getInstance().getSetActive())
                label_count.setText(""+numSetFiles);
            else
                label_count.setText("0");
            //set file name for the last scan from the number of scans in the set
            Logging.getLogger().debug("Scan-"+numSetFiles);
            Set_Get_Param.getInstance().setparamvalue("print","original_filename","Scan-"+numSetFiles);
            Set_Get_Param.getInstance().setparamvalue("print","colormode_template_autodetect","0");

       }
    }

    /**
     * Off: the set button reads Off on the plain background, and the set-only buttons and labels
     * turn gray and are unregistered. On: it reads On with the active background and the button
     * text turns white. Labels turn white on desktop and black elsewhere to suit the constructor's
     * backgrounds, and the three buttons are registered again.
     */
    private void init_set() {
        if(Set_Get_Param.getInstance().getSetActive()==false) {
            ComponentHelper.twoSizes(button_set,Language.__("scan_to_set"),Language.__("Off"));
            button_set.setIcon(icon_background);
            button_123.setForeground(Color.gray);
            button_interrupt.setForeground(Color.gray);
            button_remove_set_file.setForeground(Color.gray);
            label_scans.setForeground(Color.gray);
            label_count.setForeground(Color.gray);
            RegisterParamsNew.getInstance().removeRegisteredButtons(button_123);
            RegisterParamsNew.getInstance().removeRegisteredButtons(button_interrupt);
            RegisterParamsNew.getInstance().removeRegisteredButtons(button_remove_set_file);
        }
        else {
            ComponentHelper.twoSizes(button_set,Language.__("scan_to_set"),Language.__("On"));
            button_set.setIcon(icon_background_active);
            button_123.setForeground(Color.white);
            button_interrupt.setForeground(Color.white);
            button_remove_set_file.setForeground(Color.white);
            if(ScanManager.software.equals("desktop")) {
                label_scans.setForeground(Color.white);
                label_count.setForeground(Color.white);
            }
            else {
                label_scans.setForeground(Color.black);
                label_count.setForeground(Color.black);
            }
            RegisterParamsNew.getInstance().registerButtons(button_123);
            RegisterParamsNew.getInstance().registerButtons(button_interrupt);
            RegisterParamsNew.getInstance().registerButtons(button_remove_set_file);
        }
    }

    /**
     * Exactly "false" in invert_set_order selects the 123 icons, and any other value selects the
     * 321 icons. With the set off, the disabled images become the normal and pressed icons and the
     * button is unregistered. With it on, the regular images are used, the disabled image is kept
     * for the disabled state, and the button is registered.
     */
    private void init_order() {
        if(Set_Get_Param.getInstance().getparamvalue("print","invert_set_order").equals("false")) {
            if(Set_Get_Param.getInstance().getSetActive()==false) {
                button_123.setIcon(icon_set_123_disabled);
                button_123.setPressedIcon(icon_set_123_disabled_push);
                RegisterParamsNew.getInstance().removeRegisteredButtons(button_123);
            }
            else {
                button_123.setIcon(icon_set_123);
                button_123.setPressedIcon(icon_set_123_push);
                button_123.setDisabledIcon(icon_set_123_disabled);
                RegisterParamsNew.getInstance().registerButtons(button_123);
            }
        }
        else {
            if(Set_Get_Param.getInstance().getSetActive()==false) {
                button_123.setIcon(icon_set_321_disabled);
                button_123.setPressedIcon(icon_set_321_disabled_push);
                RegisterParamsNew.getInstance().removeRegisteredButtons(button_123);
            }
            else {
                button_123.setIcon(icon_set_321);
                button_123.setDisabledIcon(icon_set_321_disabled);
                button_123.setPressedIcon(icon_set_321_push);
                RegisterParamsNew.getInstance().registerButtons(button_123);
            }
		}
	}
		
    /**
     * Desktop gets tooltips and an HTML two-line delete label sized by
     * ScanManager.button_font_size2, while other variants set the delete label through
     * ComponentHelper.value. translateTipp always receives the untranslated key.
     */
    private void set_text() {
        label_set.setText(Language.__("Set"));
        label_scans.setText(Language.__("Scans in set")+":");
        button_interrupt.setText("<html><center>"+Language.__("Interrupt")+"</center></html>");
        if(ScanManager.software.equals("desktop")){
            button_123.setToolTipText(Language.__("Reverse output"));
            button_remove_set_file.setToolTipText(Language.__("Delete last scan in set"));
            button_interrupt.setToolTipText(Language.__("Interrupt set scan"));
            button_remove_set_file.setText("<html><font size="+ScanManager.button_font_size2+"><center>"+Language.__("Delete<br>last")+"</center></font></html>");
            ComponentHelper.translateTipp(button_123,"Reverse output");
            ComponentHelper.translateTipp(button_remove_set_file,"Delete last scan in set");
            ComponentHelper.translateTipp(button_interrupt,"Interrupt set scan");
            ComponentHelper.translateTipp(button_remove_set_file,"Delete<br>last");
        }
        else {
            ComponentHelper.value(button_remove_set_file,Language.__("Delete<br>last"));
            ComponentHelper.translateTipp(button_remove_set_file,"Delete<br>last");
        }
        ComponentHelper.translateTipp(label_set,"Set");
        ComponentHelper.translateTipp(label_scans,"Scans in set");
        ComponentHelper.translateTipp(button_interrupt,"Interrupt");
    }

    /**
     * The checks are independent ifs. Any message containing "start_set" starts a set, and only
     * "start_set_direct_print" also sets start_set_direct to True.
     */
    public void callback(String message) {
        if(message.equals("del_file_in_set complete")) {
            if(Set_Get_Param.getInstance().getNumSetFiles()==0)
                ScanManager.getInstance().remove_image_from_viewer();
            else
                ScanManager.getInstance().refresh_viewer();
            setNumSetFiles();
        }
        // The print panel is shown on the calling thread first. A worker then sorts and closes the
        // set, redraws the panel, hands over to Panel_control and ScanManager.closeSet, and
        // finally clears start_set_direct.
        if(message.equals("close_set_and_print")) {
            Thread printSOSO = new Thread() {
                public void run() {
                    Set_Get_Param.getInstance().setparamvalue("print","sort_set","True");
                    closeSet();
                    ScanManager.getInstance().change_param("set");
                    init_order();
                    init_set();
                    Logging.getLogger().debug("closeSet...");
                    Panel_control.getInstance().setData(true);
                    ScanManager.getInstance().closeSet();
                    Set_Get_Param.getInstance().setparamvalue("scan","start_set_direct","False");
                }
            };
            ScanManager.getInstance().showViewerActionPanel("print_set");
            printSOSO.start();
        }
        // Closes the set on the calling thread, with none of the print steps.
        if(message.equals("close_set_cancel")){
            closeSet();
            ScanManager.getInstance().change_param("set");
            init_order();
            init_set();
            Set_Get_Param.getInstance().setparamvalue("scan","start_set_direct","False");
        }
        if(message.contains("start_set")){
            if(message.equals("start_set_direct_print"))
                Set_Get_Param.getInstance().setparamvalue("scan","start_set_direct","True");
            else
                Set_Get_Param.getInstance().setparamvalue("scan","start_set_direct","False");
            // The set must be started before init_set and init_order run, because both read
            // getSetActive to choose the On state.
            Set_Get_Param.getInstance().start_stop_Set("start");
            Set_Get_Param.getInstance().setSetScan(true);
            ScanManager.getInstance().change_param("set");
            init_set();
            init_order();
        }
    }

    /**
     * Returns false as soon as any parameter section's printer is VirtualFilePrinter, and true
     * otherwise, including for an empty list; on false the set button refuses to start a set.
     */
    private boolean checkPrintSections(){
        Vector paramlist = Set_Get_Param.getInstance().getParamlist();
        boolean printable = true;
        for(int i=0;i<paramlist.size();i++)
            if(Set_Get_Param.getInstance().getParamInSection("printer",(String)paramlist.get(i)).equals("VirtualFilePrinter")){
                printable = false;
                break;
            }
        return printable;
    }
}
