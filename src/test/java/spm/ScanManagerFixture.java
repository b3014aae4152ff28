package spm;

import rowe.common_components.gui.frames.RoweFrame;
import standin.ScannerStandIn;

/** Starts the scanner stand-in and ScanManager (-ip 127.0.0.1, touch layout) once per test run. */
public class ScanManagerFixture {
    private static boolean started;

    public static synchronized ScanManager start() throws Exception {
        ScannerStandIn.main(new String[0]);
        if (!started) {
            started = true;
            ScanManager.main(new String[] {"-ip", "127.0.0.1"});
        }
        for (int i = 0; i < 600 && !(RoweFrame.isCreated && "scan".equals(ScanManager.getInstance().getMode())); i++) {
            Thread.sleep(100);
        }
        return ScanManager.getInstance();
    }
}
