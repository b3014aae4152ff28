/*
 * Builds a Swing panel from a form file chosen by ScanManager's software and xtra values and
 * places the loaded form in the centre of a BorderLayout. For the desktop software only, it puts a
 * textfield background image into four named panels and fills the four matching labels with
 * translated text and tooltips. In every case the form's components are then passed to
 * RegisterParamsNew. getInstance lazily creates one shared panel and reuses it.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_userformat extends JPanel {

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static Panel_userformat instance = null;
    /**
     * Replaced by the form's root panel when loading succeeds; if loading throws, this empty panel
     * stays in place and nothing is added to the layout.
     */
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;
    private JPanel panel_scan_user_w;
    private JLabel label_user_w;
    private JPanel panel_scan_user_h;
    private JLabel label_user_h;
    private JPanel panel_scan_user_y;
    private JLabel label_user_y;
    private JPanel panel_scan_user_x;
    private JLabel label_user_x;

    public Panel_userformat() {


        try {
            // The path is plain concatenation, so any slash after the software name or the xtra
            // segment must come from those values themselves. setTarget is called before create so
            // the created form is bound to this object.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_userformat.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            // Loading errors are only logged and printed, and the constructor carries on past this
            // point.
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
        ClassLoader classloader = getClass().getClassLoader();

        // Only the desktop variant gets the image backgrounds and label texts; other variants skip
        // set_text entirely.
        if (ScanManager.software.equals("desktop")) {

            URL imgLoc = classloader.getResource("spm/images/background_textfield_61x37.jpg");




            // Components are looked up by the names given in the form file, so those names must
            // match exactly.
            panel_scan_user_w = (JPanel) formCreator.getComponent("panel_scan_user_w");

            label_user_w = (JLabel) formCreator.getComponent("label_user_w");
            panel_scan_user_h = (JPanel) formCreator.getComponent("panel_scan_user_h");
            label_user_h = (JLabel) formCreator.getComponent("label_user_h");
            panel_scan_user_y = (JPanel) formCreator.getComponent("panel_scan_user_y");
            label_user_y = (JLabel) formCreator.getComponent("label_user_y");
            panel_scan_user_x = (JPanel) formCreator.getComponent("panel_scan_user_x");
            label_user_x = (JLabel) formCreator.getComponent("label_user_x");

            ImageIcon icon = new ImageIcon(imgLoc);




            // A Swing component can have only one parent, so each panel gets its own JLabel even
            // though all four share one icon.
            JLabel label = new JLabel(icon);
            JLabel label1 = new JLabel(icon);
            JLabel label2 = new JLabel(icon);
            JLabel label3 = new JLabel(icon);



            // The opaque panel paints its own background, and "0 0" is a string constraint
            // interpreted by whatever layout the form gives each panel.
            panel_scan_user_w.setOpaque(true);
            panel_scan_user_w.add(label, "0 0");

            panel_scan_user_h.setOpaque(true);
            panel_scan_user_h.add(label1, "0 0");

            panel_scan_user_y.setOpaque(true);
            panel_scan_user_y.add(label2, "0 0");

            panel_scan_user_x.setOpaque(true);
            panel_scan_user_x.add(label3, "0 0");

            set_text();
        }

        // Registration runs for every software variant, after the desktop-only setup.
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
    }

    public static Panel_userformat getInstance() {
        if (instance == null) {
            instance = new Panel_userformat();
        }
        return instance;
    }

    public void set_cm(ScanManager cm) {
    }


    /**
     * Each label takes its text and its tooltip from the same language key. Because this runs only
     * from the constructor, the texts reflect the language active when the panel was first built.
     */
    private void set_text() {
        label_user_w.setText(Language.__("user_w"));
        label_user_h.setText(Language.__("user_h"));
        label_user_y.setText(Language.__("user_y"));
        label_user_x.setText(Language.__("user_x"));
        ComponentHelper.translateTipp(label_user_w, "user_w");
        ComponentHelper.translateTipp(label_user_h, "user_h");
        ComponentHelper.translateTipp(label_user_y, "user_y");
        ComponentHelper.translateTipp(label_user_x, "user_x");
    }
}
