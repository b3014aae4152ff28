/*
 * Lets the user pick a value of a ParamList from a dialog that shows one page of buttons at a
 * time. Each page holds CreateButtonList.getRows() values. CreateButtonList gets this object and
 * reaches the parameter, the button panel and the labels through the getters here. show_popup
 * returns at once, and the visible flag drops when the dialog closes.
 */
package rowe.common_components.gui.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;
import rowe.utils.CreateButtonList;

/**
 * Chooses a value of a ParamList, a page of buttons at a time. show_popup does not block: callers poll
 * isVisiblePopup() and then read getValue().
 */
public class PopupList {
    private ParamList param;
    private JDialog popup;
    private JPanel panel_buttons;
    private JLabel label_param;
    private JLabel label_page;
    private CreateButtonList buttonList;
    private int scroll_start = 0;
    /**
     * Volatile so that a thread polling isVisiblePopup() sees close_popup's change.
     */
    private volatile boolean visible = false;

    public PopupList(ParamList param) {
        this.param = param;
        try {
            FormCreator formCreator = new FormCreator(FormLoader.load("rowe/common_components/gui/popup/popup_list.jfd"));
            formCreator.setTarget(this);
            popup = (JDialog) formCreator.create();
            panel_buttons = formCreator.getPanel("panel_buttons");
            label_param = formCreator.getLabel("label_param");
            label_page = formCreator.getLabel("label_page");
            formCreator.getButton("button_back").setText(Language.__("Back"));
            buttonList = new CreateButtonList(this);
        } catch (Exception e) {
            Logging.getLogger().error("Error in PopupList: " + e);
        }
    }

    public void show_popup() {
        // Each show starts again at the first page.
        scroll_start = 0;
        createButtons();
        visible = true;
        popup.setCursor(Set_Get_Param.getInstance().getCursor());
        popup.setLocationRelativeTo(null);
        popup.setAlwaysOnTop(true);
        popup.setVisible(true);
    }

    private void createButtons() {
        // The old page's buttons are removed before the next page is built. pack() then resizes
        // the dialog to the new buttons.
        panel_buttons.removeAll();
        buttonList.createButtons(scroll_start);
        popup.pack();
        popup.repaint();
    }

    public boolean isVisiblePopup() {
        return visible;
    }

    public void close_popup() {
        popup.setVisible(false);
        visible = false;
    }

    public String getValue() {
        return param.getValue();
    }

    public void setValue(String value) {
        try {
            param.setValue(value);
        } catch (ValueError e) {
            // A refused value is only logged. The caller learns nothing more than what getValue()
            // reports.
            Logging.getLogger().error("PopupList: " + e);
        }
    }

    /** Takes a new list {name, value, values} of the same section. */
    public void setParamMap(HashMap<String, Object> map) {
        // Param.create is not used here, so the new list is not marked remote. Its values are
        // checked against its own list and are not sent to the server. scroll_start is kept.
        param = new ParamList(map, param.getSection());
    }

    private void button_scrollupActionPerformed(ActionEvent e) {
        // The check stops a step below zero. For example, with 8 rows, scrolling up goes 16 → 8 →
        // 0 and then stops.
        if (scroll_start > 0) {
            scroll_start -= CreateButtonList.getRows();
            createButtons();
        }
    }

    private void button_scrolldownActionPerformed(ActionEvent e) {
        // Moves on only while the next page has values. For example, with 20 values and 8 rows the
        // pages start at 0, 8 and 16, and from 16 the test 24 < 20 fails.
        if (scroll_start + CreateButtonList.getRows() < param.getValues().size()) {
            scroll_start += CreateButtonList.getRows();
            createButtons();
        }
    }

    private void button_backActionPerformed(ActionEvent e) {
        close_popup();
    }

    /**
     * Clicking outside the dialog closes it, like Back.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        close_popup();
    }

    public ParamList getParam() {
        return param;
    }

    public JLabel getLabelPage() {
        return label_page;
    }

    public JLabel getLabelParam() {
        return label_param;
    }

    public JDialog getPopup() {
        return popup;
    }

    public JPanel getPanelButtons() {
        return panel_buttons;
    }
}
