/*
 * Builds the stamps/labels screen from a variant-specific form file, sets one translated heading
 * with a tooltip, and registers the form's components with RegisterParamsNew.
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
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_stamps extends JPanel {

    private JPanel mainPanel = new JPanel();

    private FormCreator formCreator;

    private JLabel label_stamps;

    /**
     * Loads the form into a BorderLayout; the heading is looked up only outside design time, but
     * registration runs in both cases.
     */
    public Panel_print_stamps() {
        try {
            // The form path uses the software name and the xtra value, like the other print
            // panels.
            formCreator = new FormCreator(
                    FormLoader.load("spm/" + ScanManager.getSoftware()
                            + "panels/" + ScanManager.xtra
                            + "panel_print_stamps.jfd"));

            formCreator.setTarget(this);

            if (!Beans.isDesignTime()) {
                mainPanel = (JPanel) (formCreator.create());
            }

            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        if (!Beans.isDesignTime()) {

            // components
            label_stamps = (JLabel) formCreator.getComponent("label_stamps");
            set_text();

        }
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
    }

    private void set_text() {

        // The heading text and its tooltip share the key "Stamps / Labels".
        label_stamps.setText(Language.__("Stamps / Labels"));

        ComponentHelper.translateTipp(label_stamps, "Stamps / Labels");

    }
}
