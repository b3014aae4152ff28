/*
 * Drives the global settings popup, the copies keypad and the settings password through real mouse
 * clicks from Ui, then checks what Set_Get_Param stores and what the windows show. Each test
 * starts the application through ScanManagerFixture.start(). All tests share one Set_Get_Param
 * instance, so cleanUp puts the touched settings back after every test.
 */
package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static spm.Ui.*;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.functions.FavTimer;
import spm.panels.Panel_copies;

/** J62, J64: the global settings popup against the stand-in. */
public class SettingsTest {
    /**
     * This is a process-wide singleton, so any value a test writes here is still set in the next
     * test unless it is reset.
     */
    private final Set_Get_Param sgp = Set_Get_Param.getInstance();

    @After
    public void cleanUp() {
        sgp.setparamvalue("settings", "protect_settings", "0");
        sgp.setInfoRow("1", "status_scanner");
        sgp.setTimerDefault("0");
        FavTimer.getInstance().newTime(0);
        sgp.setPrescanMode("normal");
        // This runs after the resets, so the info box is refreshed with the restored values.
        ScanManager.getInstance().change_param("textInfoBox");
    }

    /** Prescan mode, info-box row and idle timer (typed on the keypad, clamped to 240) are held; the info box shows the row. */
    @Test
    public void holdsItsValuesAndShowsTheInfoRow() throws Exception {
        ScanManagerFixture.start();
        String prescan = sgp.getPrescanMode();
        click(await(named("button_settings")));
        Window s = window("button_prescan_mode");
        click(s, "button_prescan_mode");
        // Only a change is asserted, not a particular mode, because one press moves the mode away
        // from whatever the previous test left.
        assertNotEquals(prescan, sgp.getPrescanMode());
        click(s, "button_info_row1");
        click(await(labelled(Language.__("os_user"))));
        assertEquals("os_user", sgp.getInfoRow("1"));
        click(s, "button_timer_default");
        Window keypad = window("button_nb_9");
        // Three nines type 999, which is above the limit, so the stored default is expected to
        // settle at 240.
        for (int i = 0; i < 3; i++) click(keypad, "button_nb_9");
        click(keypad, "button_set_value");
        until(() -> sgp.getTimerDefault() == 240);
        Field time = FavTimer.class.getDeclaredField("time");       // the idle timer runs with it at once
        time.setAccessible(true);
        assertEquals(240, time.getInt(FavTimer.getInstance()));
        click(s, "button_close");
        // The info box label is the translated "os_user" text followed by a colon. It is awaited
        // only after the popup is closed.
        await(c -> c instanceof JLabel && (Language.__("os_user") + ":").equals(((JLabel) c).getText()));
    }

    /** J64 behind the copy-mode licence (the stand-in grants none): the keypad of the copies button sets the copies. */
    @Test
    public void keypadSetsTheCopies() throws Exception {
        ScanManagerFixture.start();
        // The search stays inside Panel_copies. The press is a programmatic doClick on the event
        // thread rather than a mouse click.
        AbstractButton copies = (AbstractButton) find(Panel_copies.getInstance(), named("button_copies"));
        SwingUtilities.invokeAndWait(copies::doClick);
        Window keypad = window("button_nb_7");
        click(keypad, "button_nb_7");
        click(keypad, "button_nb_3");
        click(keypad, "button_set_value");
        // The keys append digits: 7 and then 3 give "73".
        until(() -> "73".equals(sgp.getparamvalue("print", "copies")));
        assertEquals("73", ((JLabel) find(Panel_copies.getInstance(), named("label_copies_value"))).getText());
        // cleanUp does not reset the copies, so this test resets them itself.
        sgp.setparamvalue("print", "copies", "1");
    }

    /** Protected settings open only with the administrator password. */
    @Test
    public void protectedSettingsRefuseAWrongPassword() throws Exception {
        ScanManagerFixture.start();
        sgp.setparamvalue("settings", "protect_settings", "1");
        click(await(named("button_settings")));
        // A wrong password typed on JKeyboard must produce the access-denied message, which
        // message() reads and closes.
        type("x");
        assertTrue(message().contains(Language.__("access_denied_wrong_password")));
        click(await(named("button_settings")));
        type("admin");
        // The test passes only if the settings popup appears after "admin", because window() fails
        // after about 10 s otherwise.
        click(window("button_prescan_mode"), "button_close");
    }
}
