/*
 * Runs one background thread that repeatedly asks the image host for the scanner's status map,
 * reduces the map to a status word, and pushes that word to every registered info panel on the
 * Swing event thread. In the same loop it compares button values and the OtOffen sensor with their
 * values from the previous poll, so actions fire only on a change: a profile button loads a
 * template, the start button starts a scan, and the sensor shows or closes a fullscreen popup.
 * Paper becoming ready can start a batch scan when batch mode is on. The instance and its thread
 * are created on the first getInstance call, and later calls only add panels.
 */
package spm.scaninterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;

import spm.ScanManager;
import spm.functions.Batchscan;
import spm.panels.Panel_control;
import spm.panels.Panel_info;
import spm.popup.Popup_message_fullscreen;

/**
 * Polls the scanner status through ImageInterface and passes it on to the info panels.
 */
public class StatusInterface extends Thread {

    private static StatusInterface me;
    /**
     * Panels that receive each status word; because this is a set, registering the same panel
     * twice keeps a single entry.
     */
    private HashSet<Panel_info> info_panel = new HashSet<Panel_info>();
    /**
     * Status word for the current poll, written on the polling thread, or on the event thread in
     * the paper-ready case.
     */
    String scannerStatus = "";
    /**
     * Status from the previous completed poll, used to tell a new paper-ready state from one that
     * is continuing.
     */
    String old_status = "";
    int profile = 0;
    /**
     * Last seen OtOffen value, kept to detect the change to 1 and the change back to 0.
     */
    int OtOffen = 0;
    /**
     * Last seen start button value, used to detect the change to 1.
     */
    int start = 0;
    /**
     * Last seen values of buttons profile1 to profile6; button i is stored at index i-1.
     */
    int profile_values[] = {0, 0, 0, 0, 0, 0};
    /**
     * A single popup is reused for every show and close, so close_popup closes the same popup that
     * the sensor opened.
     */
    Popup_message_fullscreen popup_message_fullscreen = new Popup_message_fullscreen();

    private StatusInterface(Panel_info panel_info) {
        info_panel.add(panel_info);
    }

    /**
     * The first call builds the instance and starts its thread; later calls register the extra
     * panel with the running instance.
     */
    public static StatusInterface getInstance(Panel_info panel_info) {
        if (me == null) {
            me = new StatusInterface(panel_info);
            me.start();
        } else {
            me.addInfoPanel(panel_info);
        }
        return me;
    }

    private void addInfoPanel(Panel_info panel_info) {
        info_panel.add(panel_info);
    }

    /**
     * sleep is static, so this pauses whichever thread calls it for 20 seconds, which is not
     * necessarily the polling thread.
     */
    public void testSleep() {
        try {
            sleep(20000);

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {

        ImageInterface imageInterface = null;

        try {
            // Gets its own ImageInterface instead of the shared one; if that fails, the thread
            // ends and no status is ever polled.
            imageInterface = ImageInterface.getNew();
        } catch (ImageInterfaceException ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
            return;
        }


        while (true) {
            try {
                // Polls that return a faultCode run back to back with no delay; only a reply
                // without a faultCode waits two seconds.
                HashMap scannerInfo = (HashMap) imageInterface.getScannerStatus();

                if (scannerInfo.containsKey("faultCode")) {
                    // With faultCode 0 the state is chosen in priority order: paperReady, then
                    // scanRun, then a nonzero jam, otherwise connected. Paper ready therefore wins
                    // even while jam is set.
                    if (scannerInfo.get("faultCode").equals(new Integer(0))) {
                        if (scannerInfo.containsKey("paperReady") && scannerInfo.get("paperReady").equals(new Integer(1))) {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    // A batch scan starts only when batch mode is on and no scan
                                    // is running; setScanning(true) is called before the start
                                    // request.
                                    if (!old_status.equals("paperReady") || (Batchscan.getInstance().getBatchmode() && !Batchscan.getInstance().isScanning())) {
                                        if (Batchscan.getInstance().getBatchmode() && !Batchscan.getInstance().isScanning()) {
                                            Batchscan.getInstance().setScanning(true);
                                            startScan(true);
                                        }
                                    }
                                    scannerStatus = "paperReady";
                                }
                            });

                        } else if (scannerInfo.containsKey("scanRun") && scannerInfo.get("scanRun").equals(new Integer(1))) {
                            scannerStatus = "scanRun";
                        } else if (scannerInfo.containsKey("jam") && !scannerInfo.get("jam").equals(new Integer(0))) {
                            scannerStatus = "scanJam";
                        } else {
                            scannerStatus = "connected";
                        }

                        if (scannerInfo.containsKey("buttonPressed")) {
                            HashMap buttonPressed = (HashMap) scannerInfo.get("buttonPressed");
                            // Walks profile1 to profile6. A value of 1 that differs from the last
                            // poll, for example 0 then 1 for profile3, loads template 3 once;
                            // while the value stays 1, nothing more happens.
                            for (int i = 1; i <= profile_values.length; i++) {
                                if (buttonPressed.containsKey("profile" + i)) {
                                    final int tmp_profile = (Integer) buttonPressed.get("profile" + i);
                                    if (tmp_profile == 1 && profile_values[i - 1] != tmp_profile) {
                                        final int fav_number = i;
                                        SwingUtilities.invokeAndWait(new Runnable() {

                                            @Override
                                            public void run() {
                                                Panel_control.getInstance().loadTemplate(fav_number);
                                            }
                                        });
                                    }

                                    // Stored whether or not a template was loaded, so a return to
                                    // 0 re-arms the button.
                                    profile_values[i - 1] = tmp_profile;
                                }
                            }

                            if (buttonPressed.containsKey("start")) {
                                int tmp_start = (Integer) buttonPressed.get("start");
                                // Follows the same edge rule as the profiles: only a change to 1
                                // requests a non-batch scan.
                                if (tmp_start == 1 && start != tmp_start) {
                                    startScan(false);
                                }
                                start = tmp_start;
                            }
                        }

                        if (scannerInfo.containsKey("sensors")) {
                            HashMap sensors = (HashMap) scannerInfo.get("sensors");
                            if (sensors.containsKey("OtOffen")) {
                                int tmp_OtOffen = (Integer) sensors.get("OtOffen");

                                // A change to 1 shows the scanner_open popup, and only a change
                                // from 1 to 0 closes it; other values are remembered without any
                                // popup action.
                                if (tmp_OtOffen == 1) {
                                    if (OtOffen != tmp_OtOffen) {
                                        //if scanner is open show window
                                        show_message_fullscreen("scanner_open");
                                    }
                                } else if (tmp_OtOffen == 0 && OtOffen == 1) {
                                    //close old window
                                    popup_message_fullscreen.close_popup();
                                }

                                OtOffen = tmp_OtOffen;
                            }
                        }


                    } else if (scannerInfo.containsKey("faultString") && scannerInfo.get("faultString").toString().contains("standby")) {
                        // standby
                        scannerStatus = "Standby";
                    } else {
                        // Any nonzero faultCode without standby in its faultString is reported as
                        // not connected.
                        scannerStatus = "Not connected";
                    }
                } else {
                    try {
                        // A reply without faultCode is skipped entirely: after two seconds the
                        // loop polls again without updating old_status or the panels.
                        sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    continue;
                }
                // Saved only after a status word was derived, so the paper-ready comparison always
                // sees the last reported state.
                old_status = scannerStatus;

                // Panels are updated on the event thread, and invokeAndWait holds the loop until
                // every panel has the new word.
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        for (Panel_info panel_info : info_panel) {

                            panel_info.setScannerStatus(scannerStatus);
                        }
                    }
                });

            } catch (ImageInterfaceException ex) {
                Logging.getLogger().error("Error: " + ex);
                ex.printStackTrace();
            } catch (Exception ex) {
                // Any other failure, including a value of the wrong type in the map, is logged,
                // and the loop goes straight to the next poll.
                Logging.getLogger().error("Error: " + ex);
                ex.printStackTrace();
            }

        }
    }

    /**
     * When the batch-performance option is on, batch starts are dropped here, while non-batch
     * starts from the start button still go ahead.
     */
    private void startScan(final boolean batchscan) {
        //startscan not allowed if batchscan and optperformance
        if (ScanManager.getInstance().getOptPerformanceBatch() && batchscan) {
            return;
        }

        // invokeLater queues the start and returns at once, so the caller, which may itself be the
        // event thread, does not wait for the scan.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ScanManager.getInstance().startScan(batchscan);
            }
        });
    }

    // scanner is open overlay
    private void show_message_fullscreen(String messageKey) {

        popup_message_fullscreen.show_popup(messageKey);

    }
}
