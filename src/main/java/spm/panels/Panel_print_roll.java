/*
 * Hosts the roll/medium settings by placing two sub-panels in the same spot of an inner container
 * and showing only the one that fits the selected printer's type. check_printer maps the
 * "print"/"printer" value through PrinterType: "inkjet" shows the design panel and "rowe_led"
 * shows the rowe panel. It runs once after construction and again on every change notification for
 * "print"/"printer".
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import static rowe.common_components.language.Language.__;

import spm.ScanManager;

public class Panel_print_roll extends javax.swing.JPanel implements Notify {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JPanel panel;
    private JLabel label_medium;


    /**
     * Each instance creates its own sub-panels with new, separate from the objects returned by
     * their getInstance methods.
     */
    Panel_print_roll_design panel_print_roll_design = new Panel_print_roll_design();
    Panel_print_roll_rowe panel_print_roll_rowe = new Panel_print_roll_rowe();

    private spm.ScanManager cm = null;

    public Panel_print_roll()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_print_roll.jfd"));
            formCreator.setTarget(this);

			if (!Beans.isDesignTime()) 
				mainPanel = (JPanel) formCreator.create();


			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }

        // All lookup, registration and layout happen only at runtime; at design time the panel
        // stays empty.
        if (!Beans.isDesignTime()) {

            panel = (JPanel)formCreator.getComponent("panel");

            RegisterParamsNew.getInstance().registerNotifyObj(this,"print", "printer");
            RegisterParamsNew.getInstance().registerParamsNew(formCreator);
            label_medium = (JLabel)formCreator.getComponent("label_medium");
            set_text();

            // The sub-panels are added to the container before check_printer toggles their
            // visibility.
            set_panels();
            check_printer();
         }
    }

    @Override
    public void paramChanged(String group, String objname, String paramname) {
            check_printer();
    }

    /**
     * Any printer type other than "inkjet" or "rowe_led" leaves both sub-panels as they were.
     * revalidate lays the inner container out again after a switch.
     */
    public void check_printer() {

		String printer = Set_Get_Param.getInstance().getparamvalue("print", "printer");

        String printerType = PrinterType.getInstance().getPrinterType(printer);
        if (printerType.equals("inkjet")) {
            panel_print_roll_design.setVisible(true);
            panel_print_roll_rowe.setVisible(false);
            panel.revalidate();

         }
        if (printerType.equals("rowe_led")) {
            panel_print_roll_design.setVisible(false);
            panel_print_roll_rowe.setVisible(true);
            panel.revalidate();

        }
    }



    /**
     * Both sub-panels use the same constraint "0 1", so they share one cell and visibility decides
     * which one is seen.
     */
    private void set_panels() {

        panel.add(panel_print_roll_design, "0 1");
        panel.add(panel_print_roll_rowe, "0 1");
        panel.revalidate();
   }

    public void set_cm(ScanManager CM) {
        cm = CM;
    }

    private void set_text()
    {
        label_medium.setText(__("Medium / Roll"));

		ComponentHelper.translateTipp(label_medium, "Medium / Roll");
    }
}
