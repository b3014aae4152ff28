package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import spm.panels.Panel_scan;

public class ScanManagerTest {

    /** J1, J5: the program connects to the stand-in and shows its main window in scan mode. */
    @Test
    public void startsInScanMode() throws Exception {
        // In a run with other test classes the program is already up, and start only waits for
        // scan mode.
        ScanManager sm = ScanManagerFixture.start();
        assertEquals("scan", sm.getMode());
        assertTrue(Panel_scan.getInstance().isShowing());
    }
}
