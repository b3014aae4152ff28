/*
 * Shows a two-button selector for the print profile. It writes "MONO" or "FOTO" into the
 * "print"/"profile" parameter and marks the chosen button with the active background icon, while
 * the other gets the plain one. The constructor builds the UI from a JFormDesigner form and looks
 * up the widgets by name. It then picks icon images by ScanManager.software, registers with
 * RegisterParamsNew, and finally syncs the icons and texts. Later changes to the "print"/"printer"
 * parameter arrive through paramChanged and re-run the same sync, so the highlight follows the
 * stored value.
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
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import static rowe.common_components.language.Language.__;

import spm.ScanManager;

public class Panel_print_profile extends javax.swing.JPanel implements Notify {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JButton button_mono;
    private JButton button_photo;
    private JLabel label_profile;


    /**
     * Plain and highlighted button backgrounds. Both click handlers and check_profile swap between
     * exactly these two, so they must be loaded before check_profile first runs.
     */
    private Icon icon_background;
    private Icon icon_background_active;

    public Panel_print_profile()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_print_profile.jfd"));
            formCreator.setTarget(this);

			// At design time the form is not instantiated, and mainPanel stays the empty
			// placeholder created at field initialization.
			if (!Beans.isDesignTime()) 
				mainPanel = (JPanel) formCreator.create();


			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }

        if (!Beans.isDesignTime()) {

            button_mono = (JButton) formCreator.getComponent("button_mono");
            button_photo = (JButton) formCreator.getComponent("button_photo");
            label_profile = (JLabel) formCreator.getComponent("label_profile");

        }
        // "desktop" gets the 130x37 images; every other software value falls back to the 175x50
        // set.
        if (ScanManager.software.equals("desktop")) {
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
        }
        else {
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
        }

        // Subscribes this panel so that changes of the "print"/"printer" parameter call
        // paramChanged.
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print", "printer");

        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        RegisterParamsNew.getInstance().registerButtons(button_mono);
        RegisterParamsNew.getInstance().registerButtons(button_photo);

        // Runs after the icons are loaded and the widgets looked up, because both methods
        // dereference them.
        check_profile();
        set_text();
    }

    @Override
    public void paramChanged(String group, String objname, String paramname) {
        check_profile();
    }

    /**
     * Bound by name to the form's action on the target set with setTarget. It writes the value and
     * updates the icons directly instead of waiting for a notification.
     */
    private void button_monoActionPerformed(ActionEvent evt)
    {
        Set_Get_Param.getInstance().setparamvalue("print", "profile", "MONO");
        button_mono.setIcon(icon_background_active);
        button_photo.setIcon(icon_background);
    }

    private void button_photoActionPerformed(ActionEvent evt)
        {

            Set_Get_Param.getInstance().setparamvalue("print", "profile", "FOTO");
            button_mono.setIcon(icon_background);
            button_photo.setIcon(icon_background_active);

        }


    /**
     * Acts only when info_printer_type is "rowe_led"; otherwise the icons are left untouched. Any
     * profile other than "MONO", including "FOTO", highlights the photo button.
     */
    public void check_profile(){

            if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("rowe_led")) {
                if (Set_Get_Param.getInstance().getparamvalue("print", "profile").equals("MONO")) {
                    button_mono.setIcon(icon_background_active);
                    button_photo.setIcon(icon_background);
                }
                else {
                    button_photo.setIcon(icon_background_active);
                    button_mono.setIcon(icon_background);

                }
            }
    }

    private void set_text()
    {
        // Visible texts go through the translation function, and the same keys feed the tooltips
        // below.
        label_profile.setText(__("Profile"));
        button_mono.setText(__("Mono"));
        button_photo.setText(__("Photo"));

		ComponentHelper.translateTipp(label_profile, "Profile");
		ComponentHelper.translateTipp(button_mono, "Mono");
		ComponentHelper.translateTipp(button_photo, "Photo");
    }
}
