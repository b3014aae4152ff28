package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spm.Ui.*;

import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.functions.FavTimer;

/** J47..J51: favourites through the favourites popup, the edit panels and the idle timer, against the stand-in. */
public class FavoritesTest {
    private final Set_Get_Param sgp = Set_Get_Param.getInstance();

    /** Scan mode's printer is set (after a start or a loading), so favourites are saved with it; the panels have been placed. */
    @Before
    public void settled() throws Exception {
        ScanManagerFixture.start();
        until(() -> "VirtualFilePrinter".equals(sgp.getparamvalue("print", "printer")));
        settle();
    }

    @After
    public void cleanUp() throws Exception {
        // Undoes everything a test changed, so the next test starts from Standard, in the print
        // list, with no protection.
        sgp.setparamvalue("settings", "protect_settings", "0");
        for (String f : new String[] { "tload", "tsave", "tedit", "tedit2", "tmulti" }) sgp.deleteTemplate(f);
        sgp.setActiveFavorite("");
        ScanManager.getInstance().loadTemplate("Standard", "");
        until(() -> "Standard".equals(sgp.getActiveFavorite()) && sgp.getActiveParamlist().equals("print"));
    }

    /** The brightness the quality panel shows. */
    private static String quality() {
        try {
            return ((JButton) await(named("button_bright"))).getText();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** J47: the favourite chosen in the popup, or put on scanner button 5 and pressed there, brings its settings back to the screen. */
    @Test
    public void loadsFromThePopupAndFromAScannerButton() throws Exception {
        ScanManagerFixture.start();
        // The screen shows bright minus 127, so 137 shows as 10 and 127 as 0.
        sgp.setparamvalue("print", "bright", "137");
        sgp.saveTemplate("user", "tload", false);
        // The Notify variant also updates the screen, so only the load can change it back.
        sgp.setparamvalueNotify("print", "bright", "127");
        click(await(named("button_favorites")));
        click(await(labelled("tload")));
        until(() -> "tload".equals(sgp.getActiveFavorite()));
        until(() -> "10".equals(quality()));

        sgp.setFavoriteButtons("tload", "5");
        sgp.setparamvalueNotify("print", "bright", "127");
        until(() -> "0".equals(quality()));
        // A scanner button press arrives as a line on port 10001; profile5 loads the favourite on
        // button 5.
        try (Socket s = new Socket("127.0.0.1", 10001); OutputStream o = s.getOutputStream()) {
            o.write("scanner:button profile5\n".getBytes());
            until(() -> "10".equals(quality()));
        }
    }

    /** J48, J63: a name typed on the keyboard is checked, then saved; protected settings first ask the administrator password. */
    @Test
    public void savesUnderACheckedNameAndAsksThePasswordWhenProtected() throws Exception {
        ScanManagerFixture.start();
        click(await(named("button_favorites")));
        click(await(named("button_save_profile")));
        // The # is refused before anything is saved.
        type("t#");
        assertTrue(message().contains(Language.__("msg_save_favorite_err_char")));
        assertFalse(sgp.favExists("t#"));
        click(await(named("button_favorites")));
        click(await(named("button_save_profile")));
        type("tsave");
        assertTrue(message().contains(Language.__("msg_save_favorite")));
        assertTrue(sgp.favExists("tsave"));

        sgp.setparamvalue("settings", "protect_settings", "1");
        sgp.deleteTemplate("tsave");
        click(await(named("button_favorites")));
        click(await(named("button_save_profile")));
        // With protection on, the first text typed is the password, and x is refused.
        type("x");
        assertTrue(message().contains(Language.__("access_denied_wrong_password")));
        click(await(named("button_favorites")));
        click(await(named("button_save_profile")));
        // The right password first, then the name.
        type("admin");
        type("tsave");
        assertTrue(message().contains(Language.__("msg_save_favorite")));
        assertTrue(sgp.favExists("tsave"));
    }

    /** J49, J64: rename (bad and taken names refused), scanner button by keypad, delete. */
    @Test
    public void renamesAssignsAButtonAndDeletes() throws Exception {
        ScanManagerFixture.start();
        sgp.saveTemplate("user", "tedit", false);
        sgp.saveTemplate("user", "tload", false);
        SwingUtilities.invokeAndWait(() -> ScanManager.getInstance().show_panel_edit_favorites());
        // Each favourite's rename button is found by its fav_name tag and its Rename label.
        click(await(tagged("fav_name", "tedit").and(labelled("Rename"))));
        type("t#");
        assertTrue(message().contains(Language.__("msg_save_favorite_err_char")));
        click(await(tagged("fav_name", "tedit").and(labelled("Rename"))));
        // A name that is already taken is refused.
        type("tload");
        assertTrue(message().contains(Language.__("msg_favorite")));
        click(await(tagged("fav_name", "tedit").and(labelled("Rename"))));
        type("tedit2");
        until(() -> sgp.favExists("tedit2") && !sgp.favExists("tedit"));

        click(await(tagged("fav_name", "tedit2").and(labelled("Fav"))));
        // Keypad 4 followed by set assigns the favourite to button 4, and its row then shows 4.
        click(window("button_nb_4"), "button_nb_4");
        click(window("button_nb_4"), "button_set_value");
        until(() -> "tedit2".equals(sgp.getFavoriteButtons("4")));
        await(tagged("fav_name", "tedit2").and(labelled("4")));

        // Deleting asks for confirmation and also frees button 4.
        click(await(tagged("del_fav_name", "tedit2")));
        answer("button_yes");
        until(() -> !sgp.favExists("tedit2") && sgp.getFavoriteButtons("4").isEmpty());
    }

    /** J50: an output section is added (the favourite is listed with two outputs), edited in the main screen and removed. */
    @Test
    public void addsEditsAndRemovesAnOutput() throws Exception {
        ScanManagerFixture.start();
        sgp.saveTemplate("user", "tmulti", false);
        SwingUtilities.invokeAndWait(() -> ScanManager.getInstance().show_panel_edit_multiprint());
        // The favourite's button without a section property adds an output; the section buttons
        // carry one.
        click(await(tagged("name", "tmulti").and(c -> ((JButton) c).getClientProperty("section") == null)));
        answer("button_yes");
        // A second question comes only when print's printer is not VirtualFilePrinter.
        if (!sgp.getparamvalue("print", "printer").equals("VirtualFilePrinter")) answer("button_yes");
        until(() -> sgp.getTemplateSections("", "tmulti").contains("print1"));

        click(await(tagged("section", "print1").and(c -> c.getX() == 0)));      // edit; remove is beside it
        answer("button_yes");
        // Editing makes print1 the active list while tmulti stays the active favourite.
        until(() -> sgp.getActiveParamlist().equals("print1") && "tmulti".equals(sgp.getActiveFavorite()));

        SwingUtilities.invokeAndWait(() -> ScanManager.getInstance().show_panel_edit_multiprint());
        click(await(tagged("section", "print1").and(c -> c.getX() > 0)));
        answer("button_yes");
        until(() -> !sgp.getTemplateSections("", "tmulti").contains("print1"));
    }

    /** J51: what the idle timer runs when the mouse rested: "Standard" is loaded again. */
    @Test
    public void idleTimerLoadsStandard() throws Exception {
        ScanManagerFixture.start();
        sgp.setparamvalue("print", "bright", "150");
        sgp.setActiveFavorite("");
        // Called directly on the event thread instead of waiting for the timer to fire.
        SwingUtilities.invokeAndWait(() -> FavTimer.getInstance().loadDefaults());
        assertTrue(message().contains(Language.__("msg_timer_default")));
        until(() -> "Standard".equals(sgp.getActiveFavorite()));
        // Standard holds bright 127, so the screen shows 0.
        assertEquals("127", sgp.getparamvalue("print", "bright"));
        until(() -> "0".equals(quality()));
    }
}
