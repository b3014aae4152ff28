package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spm.Ui.*;

import org.junit.After;
import org.junit.Test;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.panels.Panel_control;
import spm.popup.Popup_accounting;

/** J60, J61: user login and the account check against the stand-in's accounts (standin/accounts.txt). */
public class AccountingTest {
    private final Set_Get_Param sgp = Set_Get_Param.getInstance();

    @After
    public void cleanUp() {
        // Both are reset so the next test starts without forced accounting and as the system user.
        Panel_control.getInstance().setForceAccounting(false);
        sgp.setCurrentUser(System.getProperty("user.name"));
    }

    /** J60 behind the COSTCONTROL-PRO check (the stand-in grants no licence): a wrong password is refused, the right one logs in and stays the user at START. */
    @Test
    public void loginRefusesAWrongPassword() throws Exception {
        ScanManagerFixture.start();
        // The login popup runs on its own thread while the test types into it.
        new Thread(() -> Popup_accounting.getInstance().show_popup_userlogin()).start();
        click(await(labelled(Language.__("login_input"))));
        type("demo");
        click(await(labelled(Language.__("password_input"))));
        type("x");
        click(window("button_start"), "button_start");
        assertTrue(message().contains(Language.__("access_denied_wrong_password")));
        // A refused password leaves the answer empty, and the popup takes a second try.
        assertEquals("", Popup_accounting.getInstance().getAnswer());
        click(await(labelled(Language.__("password_input"))));
        type("demo");
        click(window("button_start"), "button_start");
        until(() -> Popup_accounting.getInstance().getAnswer().equals("start"));
        assertEquals("demo", sgp.getCurrentUser());
        // setCurrentUser must keep the logged-in user, not replace it.
        ScanManager.getInstance().setCurrentUser();
        assertEquals("demo", sgp.getCurrentUser());
    }

    /** J61: with forced accounting START asks the account; one chosen that the user may not book on is refused; Cancel starts nothing. */
    @Test
    public void forcedAccountingRefusesAnAccountNotAllowed() throws Exception {
        ScanManagerFixture.start();
        Panel_control.getInstance().setForceAccounting(true);
        click(await(named("button_startcopy")));
        click(await(named("costcontrol_account")));
        click(await(tagged("name", "Project_B")));
        click(window("costcontrol_account"), "button_start");
        // The message names the refused account in place of %account%.
        assertTrue(message().contains(Language.__("msg_account_not_allowed").replace("%account%", "Project_B")));
        // Back answers cancel.
        click(window("costcontrol_account"), "button_back");
        until(() -> Popup_accounting.getInstance().getAnswer().equals("cancel"));
    }
}
