/*
 * Fills a panel with one page of buttons, one per value of a ParamList, and shows the page number
 * and the parameter's name in two labels. Either constructor collects the param, labels, dialog
 * and panel, and initComponents then picks the images, row height and font from
 * ScanManager.software. createButtons draws the page that begins at a given index, and a click
 * writes the button's value into the param and closes the popup. Row height, font and rows are
 * static, so each new instance overwrites them for all the others.
 */
package rowe.utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.PopupList;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.ValueError;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class CreateButtonList {
    private ParamList param;
    private JPanel panel_buttons;
    private int scroll_start = 0;
    private JButton[] buttons;
    private JDialog popup;
    private JLabel label_param;
    private JLabel label_page;
    private Icon icon_background;
    private Icon icon_background_active;
    private Icon icon_background_push;
    private static int row_height;
    private static Font font;
    private static int rows;

    private PopupList popupList;

    public CreateButtonList(PopupList popupList) {
        this.popupList = popupList;
        // When the object is built from a PopupList, createButtons reads the param from it again
        // on each call, so a replaced param is picked up.
        param = popupList.getParam();
        label_page = popupList.getLabelPage();
        label_param = popupList.getLabelParam();
        popup = popupList.getPopup();
        panel_buttons = popupList.getPanelButtons();

        initComponents();
    }

    /**
     * Without a PopupList, a click hides the given dialog directly.
     */
    public CreateButtonList(ParamList param, JLabel labelPage, JLabel label_param, JDialog popup, JPanel panel_buttons) {
        this.param = param;
        label_page = labelPage;
        this.label_param = label_param;
        this.popup = popup;
        this.panel_buttons = panel_buttons;

        initComponents();
    }

    public static int getRows() {
        // Holds the page size set by the most recent construction, or 0 before any instance
        // exists.
        return rows;
    }

    private void initComponents() {
        // Touch and tablet builds get 320x75 images, 75 px rows and bold 14 pt text; any other
        // value gets 160x25 images, 25 px rows and plain 11 pt text. Both use five rows per page.
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            icon_background = new ImageIcon(this.getClass()
                    .getResource("/spm/images/button_backgr_320x75.jpg"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
            icon_background_active = new ImageIcon(this.getClass().getResource(
                    "/spm/images/button_backgr_320x75_active.jpg"));
            row_height = 75;
            font = new Font("sansserif", Font.BOLD, 14);
            rows = 5;
        } else {
            icon_background = new ImageIcon(this.getClass()
                    .getResource("/spm/images/button_backgr_160x25.jpg"));
            icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
            icon_background_active = new ImageIcon(this.getClass().getResource(
                    "/spm/images/button_backgr_160x25_active.jpg"));
            row_height = 25;
            font = new Font("sansserif", Font.PLAIN, 11);
            rows = 5;
        }
    }

    ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The client property holds the untranslated value while the visible text is
            // translated, so the comparison below uses the param's own values.
            String name = (String) ((JButton) evt.getSource()).getClientProperty("name");
            Logging.getLogger().debug("actionL: " + name + " " + param.getValue());

            if (param != null) {
                try {

                    // The value is not set again when it is already selected, but the popup still
                    // closes.
                    if (!name.equals(param.getValue())) {
                        Logging.getLogger().debug("\u00c3\u00a4ndern: " + name);
                        param.setValue(name);
                    }

                    // A ValueError from setValue skips this step, so the popup stays open.
                    if (popupList != null) {
                        popupList.close_popup();
                    } else if (popup != null) {
                        popup.setVisible(false);
                    }

                } catch (ValueError ex) {
                    Logging.getLogger().error("Error index 1 in PopupList.java: " + ex);
                    ex.printStackTrace();
                }
            }
        }
    };

    private Icon getCurrentIcon(String value) {
        // The currently selected value gets the active background.
        if (value.equals(param.getValue()))
            return icon_background_active;
        else
            return icon_background;
    }

    public void createButtons(int startIndex) {
        if (popupList != null) {
            param = popupList.getParam();
        }
        Vector v = param.getValues();
        Logging.getLogger().debug("createButton: " + v.size());
        label_param.setText(Language.__(param.getName()));

        // The array covers every value, but only the entries on the current page are filled; the
        // rest stay null.
        buttons = new JButton[v.size()];

        // Seite 2/3
        if (buttons.length > 0) {
            // Page numbers round up: 12 values with 5 rows give r=2 and p=2, then p=3. A
            // startIndex of 5 gives akt=(5+5)/5=2, so the label reads "Page 2 / 3".
            int r = buttons.length % rows;
            int p = buttons.length / rows;
            int akt = (startIndex + rows) / rows; // aktuelle Seite aus Startindex (ganzzahlig)

            if (r > 0) {
                p++;
            }
            label_page.setText(Language.__("Page") + " " + akt + " / " + p);
        } else {
            label_page.setText("");
        }

        // The layout starts with one full-width column and one row, and rows-1 more rows are then
        // inserted, so with 5 rows the panel has five rows of row_height.
        TableLayout layout = new TableLayout(new double[][]{{TableLayout.FILL}, {row_height}});
        panel_buttons.setLayout(layout);
        for (int i = 1; i < rows; i++)
            layout.insertRow(1, row_height);

        // j zaehlt nur die tatsaechlich angelegten Buttons (Zeile im Layout)
        for (int i = startIndex, j = 0; i < v.size() && j < rows; i++) {

            // Empty values are skipped without using a layout row, so a page can reach past
            // startIndex+rows, while the page count still includes them.
            if (!v.get(i).equals("")) {
                buttons[i] = new JButton((String) v.get(i));
                String text = buttons[i].getText();
                buttons[i].putClientProperty("name", v.get(i));
                buttons[i].addActionListener(actionListener);

                buttons[i].setForeground(Color.white);
                buttons[i].setFont(font);
                buttons[i].setIcon(getCurrentIcon((String) v.get(i)));
                buttons[i].setPressedIcon(icon_background_push);
                buttons[i].setMargin(new Insets(0, 0, 0, 0));
                buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
                buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);
                buttons[i].setText(Language.__(text));

                // Each button fills row j of the table, from top to bottom.
                panel_buttons.add(buttons[i], new TableLayoutConstraints(0, j, 0, j,
                        TableLayout.FULL, TableLayout.FULL));
                j++;
            }
        }

    }
}
