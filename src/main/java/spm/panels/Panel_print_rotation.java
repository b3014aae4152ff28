/*
 * Panel for print rotation and orientation, whose three list buttons come from a JFormDesigner
 * form. It subscribes to four "print" parameters. Whenever one changes, check_rotation resets the
 * others to "auto", so an explicit rotation and an explicit rotate_to_orientation are not kept
 * together. A header position other than "auto_unknown" sends both back to "auto".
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
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import static rowe.common_components.language.Language.__;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_print_rotation extends javax.swing.JPanel implements Notify {
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JListButton print_rotate_to_orientation;
    private JListButton print_rotation;
    private JListButton print_roll_placement;
    private JLabel label_rotation;



    public Panel_print_rotation()
    {
        try {
            formCreator = new FormCreator(
            FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+
                            ScanManager.xtra+"panel_print_rotation.jfd"));
            formCreator.setTarget(this);

			if (!Beans.isDesignTime()) 
				mainPanel = (JPanel) formCreator.create();


			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
        }

        print_rotate_to_orientation = (JListButton)formCreator.getComponent("print_rotate_to_orientation");
        print_rotation = (JListButton)formCreator.getComponent("print_rotation");
        print_roll_placement = (JListButton)formCreator.getComponent("print_roll_placement");
        label_rotation = (JLabel)formCreator.getComponent("label_rotation");

        // One label shows both translated words joined by " / ".
        label_rotation.setText(__("Rotation")+" / "+__("orientation"));

		ComponentHelper.translateTipp(label_rotation, "Rotation");
		ComponentHelper.translateTipp(label_rotation, "orientation");

        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
        // All four subscriptions funnel into paramChanged, which passes the object name on as the
        // changed parameter.
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","rotate_to_orientation");
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","rotation");
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","roll_placement");
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","headerposition");




        RegisterParamsNew.getInstance().registerButtons(print_rotate_to_orientation);


    }

    @Override
    public void paramChanged(String group, String objname, String paramname) {
        check_rotation(objname);

    }



    /**
     * Each rule skips the parameter that just changed, so that choice wins. Example: a non-auto
     * rotation arrives as "rotation". Rule one sets rotate_to_orientation to "auto", and rules two
     * and three are both skipped.
     */
    private void check_rotation(String changed) {

        Logging.getLogger().debug("check_rotation: "+changed);

        // An empty name identifies no parameter, so nothing is reset.
        if (changed.equals(""))
            return;

        // Rule one: unless rotate_to_orientation itself changed, a non-auto rotation forces
        // rotate_to_orientation back to "auto".
        if (!changed.equals("rotate_to_orientation")) {
            if (!Set_Get_Param.getInstance().getparamvalue("print", "rotation").equals("auto")) {
                Set_Get_Param.getInstance().setparamvalueNotify("print", "rotate_to_orientation", "auto");
                Logging.getLogger().debug("1. check_rotation: rotate_to_orientation -> auto");
            }
        }


        // Rule two: for roll_placement or headerposition changes, any headerposition other than
        // "auto_unknown" resets both rotate_to_orientation and rotation.
        if (!changed.equals("rotation") && !changed.equals("rotate_to_orientation")) {
            if (!Set_Get_Param.getInstance().getparamvalue("print", "headerposition").equals("auto_unknown")) {
                Set_Get_Param.getInstance().setparamvalueNotify("print", "rotate_to_orientation", "auto");
                Set_Get_Param.getInstance().setparamvalueNotify("print", "rotation", "auto");
                Logging.getLogger().debug("2. check_rotation: rotate_to_orientation -> auto");
                Logging.getLogger().debug("2. check_rotation: rotation -> auto");
            }
        }

        // Rule three: unless rotation itself changed, a non-auto rotate_to_orientation forces
        // rotation to "auto". For example, choosing an orientation leaves rules one and two
        // inactive, and this rule clears rotation.
        if (!changed.equals("rotation") ) {
            if (!Set_Get_Param.getInstance().getparamvalue("print", "rotate_to_orientation").equals("auto")) {
                Set_Get_Param.getInstance().setparamvalueNotify("print", "rotation", "auto");
                Logging.getLogger().debug("3. check_rotation: rotation -> auto");
            }
        }
    }



}
