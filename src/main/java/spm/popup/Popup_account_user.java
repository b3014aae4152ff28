/*
 * Loads a dialog from a form file chosen by ScanManager.getSoftware() in which the user types an
 * account name. On desktop it also adds a background image to the account panel. create_popup
 * positions the dialog near a given point, and show_popup clears the field, refreshes the texts
 * and shows the dialog. OK or Enter runs checkAccount: a name that passes the CostUtils character
 * check is stored as the print/account parameter when non-empty and ScanManager is told of the
 * change, while a failing name shows a translated error and the dialog stays open. The back button
 * and window deactivation hide the dialog.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.conftool.costcontrol.CostUtils;

import spm.ScanManager;

public class Popup_account_user {

    private static Popup_account_user instance = null;
    private JDialog popup;
    private FormCreator formCreator;
    private JPanel panel_account;
    private JLabel label_user_account;
    private JTextField textField_account;
    private String favorite = "";
    private String function = "";
    private JLabel label_param;

    public Popup_account_user() {
        try {
            // Unlike the user-format panel, this path has no xtra segment.
            formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_account_user.jfd"));
            formCreator.setTarget(this);

            this.popup = (JDialog) formCreator.create();

            // The account panel, label and text field are fetched only for desktop.
            if (ScanManager.software.equals("desktop")) {

                this.panel_account = (JPanel) formCreator.getComponent("panel_account");
                this.label_user_account = (JLabel) formCreator.getComponent("label_user_account");
                this.textField_account = (JTextField) formCreator.getComponent("textField_account");
                URL imgLoc = getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");
                ImageIcon icon = new ImageIcon(imgLoc);
                JLabel lbl = new JLabel(icon);
                this.panel_account.setOpaque(true);
                this.panel_account.add(lbl, "0 0");
            }

            // label_param is fetched for every software variant.
            this.label_param = (JLabel) formCreator.getComponent("label_param");


            RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * point refers to the caller's Point object, so the adjustments below also change the caller's
     * object. Horizontally the dialog is pushed left to fit: a 1920 screen, 300 width and x 1800
     * give 1620. Vertically it is moved up by its own height: a 1080 screen, 200 height and y 950
     * give 750. Only desktop repositions the dialog.
     */
    public void create_popup(Point p) {
        try {
            Point point = p;

            if (ScanManager.software.equals("desktop")) {

                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                int wdim = this.popup.getWidth();
                int hdim = this.popup.getHeight();
                if (point.x + wdim > dim.width) {
                    point.x = dim.width - wdim;
                }

                if (point.y + hdim > dim.height) {
                    point.y -= hdim;
                }

                this.popup.setLocation(point);
            }


        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * The texts are reapplied on every showing, so a language change since the last showing is
     * reflected. The field is emptied before focus is requested.
     */
    public void show_popup() {
        this.textField_account.setText("");
        this.set_text();
        this.textField_account.requestFocus();
        this.popup.setVisible(true);

    }

    public static Popup_account_user getInstance() {
        if (instance == null) {
            instance = new Popup_account_user();
        }
        return instance;
    }

    private void textField_passwordKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter from either the main keyboard or the numeric keypad submits.
            if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD || e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
                this.checkAccount();
            }
        }
    }

    private void button_backActionPerformed(ActionEvent e) {
        this.popup.setVisible(false);
    }

    /**
     * Losing window activation hides the dialog the same way the back button does.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        this.popup.setVisible(false);
    }

    private void button_okActionPerformed(ActionEvent e) {
        this.checkAccount();
    }

    /**
     * A true result from checkNameSpecialChars counts as invalid input. An empty, valid entry just
     * closes the dialog without touching the parameter. The value is stored before
     * change_param("account") so the change handling runs with the new account already set.
     */
    private void checkAccount() {
        String account = this.textField_account.getText();

        if (!CostUtils.getInstance().checkNameSpecialChars(account)) {
            if (!account.equals("")) {

                Set_Get_Param.getInstance().setparamvalue("print", "account", account);
                ScanManager.getInstance().change_param("account");

            }
            this.popup.setVisible(false);
        } else {
            Popup_message_viewer.getInstance().show_popup(Language.__("msg_save_favorite_err_char"));
        }

    }

    public void close_popup() {
        this.popup.setVisible(false);
    }

    /**
     * Each label's text and tooltip share one language key.
     */
    private void set_text() {
        label_param.setText(Language.__("account"));
        label_user_account.setText(Language.__("[user_defined]"));
        ComponentHelper.translateTipp(label_param, "account");
        ComponentHelper.translateTipp(label_user_account, "[user_defined]");
    }
}
