/*
 * Shows a three-button selector for print quality. It stores "0", "50" or "100" in the
 * "print"/"quality" parameter and marks the stored value by giving that button the active
 * background icon. Each click handler writes the value and then calls check_quality, which reads
 * it back and repaints the icons. The same method runs once at construction and again whenever
 * RegisterParamsNew reports a change to "print"/"printer". The form file name carries the
 * ScanManager.xtra prefix in addition to the software folder.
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

public class Panel_print_quality_hp extends javax.swing.JPanel implements Notify {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JLabel label_quality;
    private JButton button_0;
    private JButton button_50;
    private JButton button_100;

    private Icon icon_background;
    private Icon icon_background_active;

    public Panel_print_quality_hp()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+
            ScanManager.xtra+"panel_print_quality_hp.jfd"));
            formCreator.setTarget(this);

			// At design time no form instance is created, and mainPanel remains the empty
			// placeholder.
			if (!Beans.isDesignTime())
				mainPanel = (JPanel) formCreator.create();

			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }

        // Widget lookup and translated texts happen only at runtime; at design time these fields
        // stay null.
        if (!Beans.isDesignTime()) {

            label_quality = (JLabel)formCreator.getComponent("label_quality");
            button_0 = (JButton)formCreator.getComponent("button_0");
            button_50 = (JButton)formCreator.getComponent("button_50");
            button_100 = (JButton)formCreator.getComponent("button_100");
            set_text();
        }

        // Three image sizes: "desktop" uses 130x37, "tablet" 200x70, and any other value 175x50.
        if (ScanManager.software.equals("desktop")) {

            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));

        } else if (ScanManager.software.equals("tablet")) {

            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_200x70_active.jpg"));
        }
        else {
            icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50.jpg"));
            icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
        }

        // Skipped at design time, where the buttons were never looked up. It runs after the icons
        // are loaded because check_quality assigns them to the buttons.
        if (!Beans.isDesignTime()) {
            check_quality();
        }

        // Registration happens after the initial check_quality here, so the first highlight comes
        // from the value already stored.
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print", "printer");

        RegisterParamsNew.getInstance().registerButtons(button_0);
        RegisterParamsNew.getInstance().registerButtons(button_50);
        RegisterParamsNew.getInstance().registerButtons(button_100);


    }

    @Override
    public void paramChanged(String group, String objname, String paramname) {
        check_quality();
    }

    private void button_0ActionPerformed(ActionEvent evt)
    {
        // Setting and then re-checking keeps the icons derived from the stored value. For example,
        // clicking this button stores "0", and check_quality then highlights button_0 and resets
        // the other two.
        Set_Get_Param.getInstance().setparamvalue("print", "quality", "0");
        check_quality();
    }

    private void button_50ActionPerformed(ActionEvent evt)
    {
        Set_Get_Param.getInstance().setparamvalue("print", "quality", "50");
        check_quality();
        
    }

    private void button_100ActionPerformed(ActionEvent evt)
    {
        Set_Get_Param.getInstance().setparamvalue("print", "quality", "100");
        check_quality();
    }

    /**
     * Does nothing when the selected printer is "VirtualFilePrinter" or when no quality is stored.
     * The three checks are independent, but the values differ, so at most one matches. A value
     * outside "0", "50" and "100" leaves the icons as they were.
     */
    private void check_quality() {
        if (!Set_Get_Param.getInstance().getparamvalue("print", "printer").equals("VirtualFilePrinter")) {
            String quality = Set_Get_Param.getInstance().getparamvalue("print", "quality");
            if (quality == null) {
                return;
            }

            if (quality.equals("0")) {
                button_0.setIcon(icon_background_active);
                button_50.setIcon(icon_background);
                button_100.setIcon(icon_background);
            }

            if (quality.equals("50")) {
                button_0.setIcon(icon_background);
                button_50.setIcon(icon_background_active);
                button_100.setIcon(icon_background);
            }

            if (quality.equals("100")) {
                button_0.setIcon(icon_background);
                button_50.setIcon(icon_background);
                button_100.setIcon(icon_background_active);
            }

        }
    }

    /**
     * Labels and buttons use translation keys such as "quality_50", and the same keys set the
     * tooltips.
     */
    private void set_text()
    {
        label_quality.setText(__("Quality"));
        button_0.setText(__("quality_0"));
        button_50.setText(__("quality_50"));
        button_100.setText(__("quality_100"));

		ComponentHelper.translateTipp(label_quality, "Quality");
		ComponentHelper.translateTipp(button_0, "quality_0");
		ComponentHelper.translateTipp(button_50, "quality_50");
		ComponentHelper.translateTipp(button_100, "quality_100");
    }

}
