/*
 * Holds the copy and scan settings panels stacked in one cell and shows one at a time. It also
 * routes parameter changes and drive or USB popup answers to those panels and to ScanManager.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.panels.RowePanel;

import spm.ScanManager;
import spm.popup.Popup_option_pane_3;

public class Panel_settings extends RowePanel {
    
    private static Panel_settings instance=null;
    
    // Begin of variables
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private Panel_main panel_main;
    private JPanel panel_settings_bottom;

    public Panel_settings() {
        try {
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_settings.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel)formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel,BorderLayout.CENTER);
        }
        catch(Exception e) {
            Logging.getLogger().error("Error: "+e);
            e.printStackTrace();
        }
        panel_main = (Panel_main)formCreator.getComponent("panel_main");
        panel_settings_bottom = (JPanel)formCreator.getComponent("panel_settings_bottom");
        set_panels();
    }

    public static Panel_settings getInstance() {
        if(instance == null) {
            instance = new Panel_settings();
        }
        return instance;
    }

    /**
     * Any value other than scan or copy leaves visibility unchanged.
     */
    public void show_panel(String func) {
            if(func.equals("scan")) {
                Panel_copy.getInstance().setVisible(false);
                Panel_scan.getInstance().setVisible(true);
            }
            if(func.equals("copy")) {
                Panel_scan.getInstance().setVisible(false);
                Panel_copy.getInstance().setVisible(true);
            }
    }

    /**
     * Both panels share cell "0 0" of the bottom panel, so only the visible one shows; copy is
     * shown first, and revalidate updates the layout after the adds.
     */
    private void set_panels() {
        panel_settings_bottom.add(Panel_copy.getInstance(),"0 0");
        panel_settings_bottom.add(Panel_scan.getInstance(),"0 0");
        Panel_copy.getInstance().setVisible(true);
        Panel_scan.getInstance().setVisible(false);
        revalidate();
    }

    /**
     * Routes by name: printer and pagesize go to the copy panel, number_file and file_format to
     * the scan panel, textInfoBox to both, and set to copy. Other names are ignored.
     */
    public void change_param(String param) {
        if(param.equals("printer")||param.equals("pagesize"))
            Panel_copy.getInstance().change_param(param);
        if(param.equals("number_file")||param.equals("file_format"))
            Panel_scan.getInstance().change_param(param);
        if(param.equals("textInfoBox")) {
            Panel_copy.getInstance().change_param(param);
            Panel_scan.getInstance().change_param(param);
        }
        if(param.equals("set"))
            Panel_copy.getInstance().change_param("set");
    }

    public void set_cm(ScanManager cm) {
    }
        
    /**
     * The popup's answer arrives in callback of the shared instance returned by getInstance, not
     * necessarily this object.
     */
    public void newDrive(String drive) {
        Popup_option_pane_3.getInstance().show_popup("new_drive",drive,getInstance());
    }

    public void callback(String message) {
        Logging.getLogger().debug("settings_callback");
        if(message.equals("use_new_drive"))
            ScanManager.getInstance().change_param("new_drive");
        // USB for scan switches ScanManager to scan mode and marks the scan panel as USB; the
        // print choice only switches the mode.
        if(message.equals("usb_for_scan"))  {
            ScanManager.getInstance().setMode("scan");
            Panel_scan.getInstance().setUSB(true);
        }
        if(message.equals("usb_for_print")) {
            ScanManager.getInstance().setMode("print");
        }
    }
}
