package spm.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spm.Ui.*;
import static spm.panels.ScanSettingsTest.numpad;
import static spm.panels.ScanSettingsTest.sgp;
import static spm.panels.ScanSettingsTest.value;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rowe.common_components.interfaces.params.RegisterParamsNew;
import spm.ScanManager;
import spm.popup.Popup_multiprint;
import standin.ScannerStandIn;

/** J17, J23, J30-J32: the copy-mode panels, begun behind the licence check (the licensed branch's setCopyMode). */
public class CopySettingsTest {
    /**
     * The parameters as they were before the class ran, restored after it.
     */
    static final Map<String, String> saved = new HashMap<String, String>();

    static void mode(String method) throws Exception {
        var m = ScanManager.class.getDeclaredMethod(method);
        m.setAccessible(true);
        // Runs the private method on the event thread. Checked exceptions are wrapped, since a
        // Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> { try { m.invoke(ScanManager.getInstance()); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @BeforeClass
    public static void copyMode() throws Exception {
        ScanSettingsTest.save(saved);
        mode("setCopyMode");
        // setCopyMode asks for confirmation, which is answered yes; the mode then changes
        // asynchronously.
        answer("button_yes");
        until(() -> "copy".equals(ScanManager.getInstance().getMode()));
    }

    @AfterClass
    public static void scanMode() throws Exception {
        sgp.clearParamlist();
        ScanManager.getInstance().show_settings();
        mode("setScanMode");
        answer("button_yes");
        until(() -> "scan".equals(ScanManager.getInstance().getMode()));
        // restore runs last.
        ScanSettingsTest.restore(saved);   // after the scan printer is back: a black-only printer forces B/W
    }

    static String print(String name) {
        return sgp.getparamvalue("print", name);
    }

    /** J31: + stops at 999; a keypad value out of range is refused and the old number shown. */
    @Test
    public void copiesStopAtLimitsAndRefuseOutOfRange() throws Exception {
        click(await(named("button_copies")));
        numpad("999");
        until(() -> print("copies").equals("999"));
        // + at 999 must keep 999, which the label check below shows.
        click(await(named("button_copies_more")));
        click(await(named("button_copies")));
        // 1000 is refused, and the value is checked at once without waiting.
        numpad("1000");
        assertEquals("999", print("copies"));
        assertEquals("999", ((JLabel) await(named("label_copies_value"))).getText());
    }

    /** J30: a negative edge is a cut at the scan, a positive one a print margin; the other one is reset. */
    @Test
    public void edgeSignChoosesScanCutOrPrintMargin() throws Exception {
        click(await(named("button_leading_edge")));
        // The sign is typed after the digits on the keypad.
        numpad("5-");
        until(() -> sgp.getparamvalue("scan", "leading_edge").equals("5.0"));
        assertEquals("0.0", print("margintop"));
        click(await(named("button_leading_edge")));
        numpad("3-");
        until(() -> print("margintop").equals("3.0"));
        assertEquals("0.0", sgp.getparamvalue("scan", "leading_edge"));
        AbstractButton edge = (AbstractButton) await(named("button_leading_edge"));
        // The button shows the print margin without a minus sign.
        until(() -> edge.getText().contains("3.0") && !edge.getText().contains("-"));
    }

    /** J23 double button, J30: the zoom in % is held, out of range refused; a page size resets it. */
    @Test
    public void zoomHeldRefusedAndResetByPageSize() throws Exception {
        click(await(named("button_scaling")));
        click(await(named("print_zoom")));
        numpad("150");
        // 150 % is stored as the factor 1.5.
        until(() -> print("zoom").equals("1.5"));
        click(await(named("print_zoom")));
        numpad("2000");
        assertEquals("1.5", print("zoom"));
        click(await(named("print_pagesize")));
        click(await(value("A3")));
        // Choosing a page size sets the zoom back to 1.0.
        until(() -> print("zoom").equals("1.0"));
        // Back returns to the main copy panel, so the next test finds its buttons.
        click(await(labelled("Back")));
    }

    /** J32, J23 toggle and editable list: printer choice switches roll and settings panels; cutter, quality, folding held. */
    @Test
    public void printerSettingsAndFolding() throws Exception {
        click(await(named("print_printer")));
        click(await(value("HP_DesignJet_T1700")));
        // info_printer_type follows the printer choice asynchronously, so the test polls for it.
        until(() -> print("info_printer_type").equals("inkjet"));
        await(named("print_medium"));
        click(await(named("button_extended")));
        // The check is for the opposite of the starting value, so it holds from either state.
        boolean cut = Boolean.parseBoolean(print("nocutter"));
        click(await(named("print_nocutter")));
        assertEquals("" + !cut, print("nocutter"));
        click(await(named("button_100")));
        assertEquals("100", print("quality"));
        click(await(labelled("Back")));
        click(await(named("print_printer")));
        click(await(value("ROWE_ecoPrint_i4")));
        until(() -> print("info_printer_type").equals("rowe_led"));
        click(await(named("button_folder")));
        click(await(named("print_postprocessingoption")));
        click(await(value("DIN_A4_fold")));
        assertEquals("DIN_A4_fold", print("postprocessingoption"));
        click(await(labelled("Back")));
    }

    /** The on/off button of an output. */
    static Predicate<Component> onOff(String section) {
        // Among the buttons tagged with the section, the on/off button is the one with a state
        // property, and width above 0 keeps only a laid-out one.
        return tagged("section", section).and(c -> ((AbstractButton) c).getClientProperty("state") != null && c.getWidth() > 0);
    }

    /** J17: an output switched off gets 0 copies; all off is refused with its message and unlocks the buttons. */
    @Test
    public void multiprintSwitchesOutputsOff() throws Exception {
        File fav = new File(ScannerStandIn.data, "favorites/Two_printers");
        fav.getParentFile().mkdirs();
        // A favourite with two outputs, [print] and [print1], so one can be switched off while the
        // other keeps its 2 copies.
        Files.writeString(fav.toPath(), "[print]\nprinter=ROWE_ecoPrint_i4\ncopies=1\n[print1]\nprinter=HP_DesignJet_T1700\ncopies=2\n");
        sgp.loadTemplate("", "Two_printers");
        Popup_multiprint p = Popup_multiprint.getInstance();
        // show_popup runs on its own thread, so the test can click while the popup waits for its
        // answer.
        new Thread(() -> p.show_popup()).start();
        click(await(onOff("print")));
        click(await(named("button_start")));
        until(() -> p.getAnswer().equals("start"));
        assertEquals("0", print("copies"));
        assertEquals("2", sgp.getParamInSection("copies", "print1"));
        // The buttons are locked first, so the refusal is seen to unlock them again.
        RegisterParamsNew.getInstance().setButtons(false);
        new Thread(() -> p.show_popup()).start();
        click(await(onOff("print1")));
        click(await(named("button_start")));
        // With both outputs off, start is refused with this message.
        assertTrue(message().contains("No output"));
        assertTrue(RegisterParamsNew.function_not_active);
    }
}
