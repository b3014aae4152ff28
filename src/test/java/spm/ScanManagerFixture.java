package spm;

import rowe.common_components.gui.frames.RoweFrame;
import standin.ScannerStandIn;

/** Starts the scanner stand-in and ScanManager (-ip 127.0.0.1, touch layout) once per JVM, with a data folder of its own. */
public class ScanManagerFixture {
    private static boolean started;

    public static synchronized ScanManager start() throws Exception {
        // Set before starting, so a failed start is not retried by the next test class.
        if (!started) {
            started = true;
            ScannerStandIn.main(new String[] {"-data", java.nio.file.Files.createTempDirectory("standin").toString()});
            ScanManager.main(new String[] {"-ip", "127.0.0.1"});
        }
        // Waits up to 60 s (600 x 100 ms) for the frame and scan mode. It returns even on timeout,
        // and the callers' assertions then fail.
        for (int i = 0; i < 600 && !(RoweFrame.isCreated && "scan".equals(ScanManager.getInstance().getMode())); i++) {
            Thread.sleep(100);
        }
        return ScanManager.getInstance();
    }
}
