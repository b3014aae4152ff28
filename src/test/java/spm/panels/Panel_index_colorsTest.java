package spm.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spm.panels.DesktopToolsTest.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import spm.ScanManagerFixture;
import standin.ScannerStandIn;

/** J28, the index-colour palette editor (desktop only; its own main runs it as a second program), shown here in a frame. */
public class Panel_index_colorsTest {
    Panel_index_colors pc;
    JFrame frame = new JFrame();

    @Before
    public void show() throws Exception {
        ScanManagerFixture.start();
        pc = Panel_index_colors.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(pc);
            frame.pack();
            frame.setVisible(true);
        });
        // Each test starts with no colours in the editor.
        press("button_clear");
    }

    @After
    public void close() throws Exception {
        // A test may leave "t13" as the active palette; this puts "auto" back.
        Set_Get_Param.getInstance().setparamvalue("print", "palette", "auto");
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    void press(String name) throws Exception {
        click(find(frame, named(name)));
    }

    /** Opens the button's list (it opens on mouse press) and presses the entry, after naming the palette if given. */
    void choose(String button, String name, String entry) throws Exception {
        Component b = find(frame, named(button));
        // A press alone opens the list. No release or click follows.
        SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
        // The name field is the first showing text field, with the newest window searched first.
        if (name != null) ((JTextField) await(c -> c instanceof JTextField)).setText(name);
        click(await(c -> c instanceof AbstractButton && Language.__(entry).equals(((AbstractButton) c).getText())));
    }

    /** Pipette: the colours picked in the viewer; then the palette saved under a name is held by the scanner. */
    @Test
    public void savesThePickedColoursAsAPalette() throws Exception {
        press("button_pipette");
        // The colours are given straight to the editor in place of clicks in the viewer, between
        // the two presses that turn the pipette on and off.
        pc.setRgbValues(Color.RED);
        pc.setRgbValues(new Color(0, 0, 255));
        press("button_pipette");
        choose("button_palette", "t13", "save");
        assertTrue(new File(ScannerStandIn.data, "palettes/t13").isFile());
        press("button_clear");
        Set_Get_Param.getInstance().setparamvalue("print", "palette", "t13");
        Set_Get_Param.getInstance().getIndexedColors();
        // This lets any update that the load queued on the event thread run before the colours are
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        // Order is kept, and new Color(0, 0, 255) equals Color.BLUE.
        assertArrayEquals(new Color[] {Color.RED, Color.BLUE}, pc.getInterfaceColors());
        choose("button_palette", null, "delete");
        assertFalse(new File(ScannerStandIn.data, "palettes/t13").isFile());
    }

    /** The editor's checks: preview needs 2 colours, merge a selection, "auto" is no name to save, the pipette no auto palette. */
    @Test
    public void refusesWhatItCannotDo() throws Exception {
        press("button_preview");
        assertTrue(message().contains(Language.__("not_possible_not_enough_colors")));
        choose("button_multicolor", null, "mergeColor");
        assertTrue(message().contains(Language.__("no_selection")));
        // "Auto" with a capital is refused like "auto".
        choose("button_palette", "Auto", "save");
        assertTrue(message().contains(Language.__("not_possible_save_auto")));
        assertFalse(new File(ScannerStandIn.data, "palettes/Auto").exists());
        // Auto is turned on only to see the pipette refused, then turned off again at the end.
        press("button_auto");
        press("button_pipette");
        assertTrue(message().contains(Language.__("auto_active")));
        press("button_auto");
    }
}
