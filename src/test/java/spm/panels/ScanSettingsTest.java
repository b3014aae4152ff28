package spm.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spm.Ui.*;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import spm.ScanManager;
import spm.ScanManagerFixture;

/** J23-J29 in scan mode: the settings panels' widgets against the stand-in (value held, value refused, presets). */
public class ScanSettingsTest {
    static final Set_Get_Param sgp = Set_Get_Param.getInstance();
    /**
     * Each key is "section.name". Only the part after the first dot is used, so a name with a
     * second dot would be cut short.
     */
    static final String[] KEPT = { "print.bright", "print.contr", "print.gamma", "print.sharpen", "print.auto_lut_intensity", "print.icc_profile",
            "print.filename", "print.file_dpi", "print.grayscale", "print.g2b_converter", "print.colormode_template", "print.g2b_colormode",
            "print.copies", "print.red", "print.margintop", "print.zoom", "print.pagesize", "print.nocutter", "print.quality", "print.postprocessingoption",
            "scan.docsize", "scan.user_w", "scan.leading_edge" };
    final Map<String, String> saved = new HashMap<String, String>();

    /** The values of KEPT, to be set back after a test. */
    static Map<String, String> save(Map<String, String> saved) throws Exception {
        ScanManagerFixture.start();
        for (String k : KEPT) saved.put(k, sgp.getparamvalue(k.split("\\.")[0], k.split("\\.")[1]));
        return saved;
    }

    static void restore(Map<String, String> saved) {
        saved.forEach((k, v) -> sgp.setparamvalue(k.split("\\.")[0], k.split("\\.")[1], v));
        // The refresh runs only after every value is set back.
        RegisterParamsNew.getInstance().updateAll();
        ScanManager.getInstance().show_settings();
    }

    @Before
    public void save() throws Exception {
        save(saved);
    }

    @After
    public void restore() {
        restore(saved);
    }

    /** Types on the showing numeric keypad ("-" = the +/- key) and saves. */
    static void numpad(String number) throws Exception {
        // For example, "18" presses button_nb_1 and then button_nb_8.
        for (char c : number.toCharArray()) click(await(named(c == '-' ? "button_plus_minus" : "button_nb_" + c)));
        click(await(named("button_set_value")));
    }

    /** A value button of the showing list popup (buttons past its page are laid out at size 0). */
    static Predicate<Component> value(String v) {
        return tagged("name", v).and(c -> c.getWidth() > 0);
    }

    static String text(String name) throws Exception {
        return ((AbstractButton) await(named(name))).getText();
    }

    /** J23 integer button, J26: gamma typed on its keypad is held and shown; out of range is refused, the old value kept. */
    @Test
    public void integerButtonHoldsValueAndRefusesOutOfRange() throws Exception {
        click(await(named("button_expertmode")));
        click(await(named("print_gamma2")));
        numpad("18");
        // Polled, as the value may be stored after the click returns.
        until(() -> sgp.getparamvalue("print", "gamma").equals("18"));
        assertEquals("18", text("print_gamma2"));
        click(await(named("print_gamma2")));
        numpad("99");
        assertEquals("18", sgp.getparamvalue("print", "gamma"));
        assertEquals("18", text("print_gamma2"));
        int contr = Integer.parseInt(sgp.getparamvalue("print", "contr"));
        click(await(named("contr_higher")));
        // One step of + adds exactly 1 to the value read before the click.
        until(() -> sgp.getparamvalue("print", "contr").equals("" + (contr + 1)));
        click(await(named("button_file_dpi")));
        click(await(value("100")));
        assertEquals("100", sgp.getparamvalue("print", "file_dpi"));
    }

    /** J23 list button, J27: an ICC profile chosen in the expert colour settings is held and shown; + steps red. */
    @Test
    public void listButtonHoldsChosenProfile() throws Exception {
        click(await(named("button_expertmode")));
        click(await(named("button_color_settings")));
        click(await(named("print_icc_profile")));
        click(await(value("sRGB")));
        assertEquals("sRGB", sgp.getparamvalue("print", "icc_profile"));
        assertTrue(text("print_icc_profile").contains("sRGB"));
        int red = Integer.parseInt(sgp.getparamvalue("print", "red"));
        click(await(named("red_higher")));
        until(() -> sgp.getparamvalue("print", "red").equals("" + (red + 1)));
    }

    /** J23 text on JKeyboard: a good name is held; a refused character shows the message and keeps the name; J33 e-mail address checked. */
    @Test
    public void keyboardButtonHoldsNameAndRefusesCharacter() throws Exception {
        click(await(named("print_filename")));
        type("plan2");
        assertEquals("plan2", sgp.getparamvalue("print", "filename"));
        click(await(named("print_filename")));
        type("a#b");
        // This is compared with literal English text, unlike the Language.__ keys elsewhere, so it
        // holds only while English is the language.
        assertTrue(message().contains("not allowed"));
        assertEquals("plan2", sgp.getparamvalue("print", "filename"));
        click(await(named("button_mail")));
        click(await(named("print_email")));
        type("bad");
        assertTrue(message().contains("incorrect email format"));
        // Goes back to local output so later tests start there.
        click(await(named("button_local")));
    }

    /** J24: colour stops at the licence check; the B/W presets of the stand-in load. */
    @Test
    public void colourNeedsLicenceAndBwPresetsLoad() throws Exception {
        click(await(named("button_truecolor")));
        assertTrue(message().contains("licence"));
        click(await(named("button_line_default")));
        until(() -> sgp.getparamvalue("print", "colormode_template").equals("line"));
        until(() -> sgp.getparamvalue("print", "grayscale").equals("true"));
        assertEquals("threshold", sgp.getparamvalue("print", "g2b_converter"));
        // Waits for the flag before the next click.
        until(() -> RegisterParamsNew.function_not_active);
        click(await(named("button_more")));
        click(await(value("cad")));
        until(() -> sgp.getparamvalue("print", "g2b_colormode").equals("cad"));
    }

    /** J25: + steps the brightness; the keypad clamps it to -127..128 (stored 0..255). */
    @Test
    public void brightnessStepsAndClamps() throws Exception {
        int bright = Integer.parseInt(sgp.getparamvalue("print", "bright"));
        click(await(named("bright_higher")));
        until(() -> sgp.getparamvalue("print", "bright").equals("" + (bright + 1)));
        click(await(named("button_bright")));
        numpad("200");
        // The keypad range is -127..128, stored as the shown value + 127. So 200 is clamped to 128
        // and stored as 255, and -127 would be stored as 0.
        until(() -> sgp.getparamvalue("print", "bright").equals("255"));
        assertEquals("128", text("button_bright"));
    }

    /** J29: the user format shows its fields, whose values are held. */
    @Test
    public void userFormatShowsItsFields() throws Exception {
        click(await(named("button_docsize")));
        // Two scrolls bring "user" onto the list's page; value() skips buttons past the page.
        click(await(named("button_scrolldown")));
        click(await(named("button_scrolldown")));
        click(await(value("user")));
        assertEquals("user", sgp.getparamvalue("scan", "docsize"));
        click(await(named("scan_user_w")));
        numpad("500");
        until(() -> sgp.getparamvalue("scan", "user_w").equals("500"));
    }
}
