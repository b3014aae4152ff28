/*
 * Keeps one background connection to the image host on port 10001, announces this client with an
 * APPLET line carrying a session id, then reads newline-terminated messages and routes each one to
 * the scan manager, the print toolbar or the job list on the Swing event thread. The first
 * getInstance call creates and starts the single reader thread, and later calls only update the
 * static fields. sendMessage opens its own short-lived socket for each message instead of using
 * the reader's socket. When the reader's stream fails or ends, a reset popup is shown and the
 * process exits after the popup's sync object is notified.
 */
package spm.scaninterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;

import spm.ScanManager;
import spm.panels.Panel_joblist;
import spm.panels.Panel_toolbar_print;

/**
 * Connects to the AppCon service and dispatches the messages it sends.
 */
public class AppConInterface extends Thread {

    /**
     * Single shared instance, created and started only once by getInstance.
     */
    private static AppConInterface me;
    /**
     * Chooses which form of session id is used; it is read once when the thread starts, so a value
     * set by a later getInstance call does not change the open connection.
     */
    private static boolean isDesktopMgr = false;
    private static String me_sessionId;

    private AppConInterface() {
    }

    public static AppConInterface getInstance(boolean isDesktopMgr) {
        AppConInterface.isDesktopMgr = isDesktopMgr;
        Logging.getLogger().debug("appcon: " + isDesktopMgr);
        if (me == null) {
            me = new AppConInterface();
            me.start();
        }
        return me;
    }

    /**
     * Stores the id before delegating, so it must arrive through this overload on the first call
     * for the thread to use it; it also forces desktop-manager mode so the stored id is used
     * instead of a random one.
     */
    public static AppConInterface getInstance(String me_sessionId) {
        AppConInterface.me_sessionId = me_sessionId;
        return getInstance(true);
    }

    /**
     * In desktop-manager mode the id is "spm" followed by the stored id, which becomes the text
     * "null" if none was set. Otherwise it is 10 characters drawn from the 36 digits and lowercase
     * letters, such as "k3x09ab2qz", so each such client registers under a fresh id.
     */
    private String getSessionId() {
        String sessionId = "spm" + me_sessionId;
        if (!isDesktopMgr) {
            String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
            Random random = new SecureRandom();
            int length = chars.length();
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < 10; i++) {
                char c = chars.charAt(random.nextInt(length));
                s.append(c);
            }
            sessionId = s.toString();
        }
        return sessionId;
    }

    @Override
    public void run() {
        try {
            String sessionId = getSessionId();

            Logging.getLogger().debug("SPM AppCon Host: " + ImageInterface.get().getHost());
            // The registration line is written and flushed before any read, so it is the first
            // data sent on this connection.
            Socket appcon_socket = new Socket(ImageInterface.get().getHost(), 10001);
            Writer out = new OutputStreamWriter(appcon_socket.getOutputStream());
            String message = "APPLET:" + sessionId;
            out.write(message + "\n");
            out.flush();

            BufferedReader input = new BufferedReader(new InputStreamReader(appcon_socket.getInputStream()));

            Logging.getLogger().debug("buffer: " + sessionId);

            try {
                while (true) {
                    try {
                        String line = input.readLine();
                        // A message like "newdrive&X" splits into ["newdrive", "X"], and the drive
                        // handlers take index 1, here "X". At end of stream readLine returns null
                        // and this split throws, which leaves the loop through the outer catch.
                        final String[] line_parts = line.split("&");
                        // invokeAndWait blocks this thread until the handlers finish on the event
                        // thread, so messages are applied one at a time in arrival order. An
                        // exception inside the handlers comes back wrapped, escapes the inner
                        // catch and ends the loop.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                // Each check is an independent, case-insensitive substring test,
                                // so one line can trigger several handlers; the flag only records
                                // whether any of them matched.
                                boolean spm = false;

                                if (line.toLowerCase().contains("newdrive")) {
                                    ScanManager.getInstance().newDrive(line_parts[1]);
                                    spm = true;
                                }

                                if (line.toLowerCase().contains("driveremoved")) {
                                    ScanManager.getInstance().removeDrive(line_parts[1]);
                                    Panel_toolbar_print.getInstance().removeDrive(line_parts[1]);
                                    spm = true;
                                }

                                if (line.toLowerCase().contains("setfilename")) {
                                    ScanManager.getInstance().setFileName(line);
                                    spm = true;
                                }

                                if (line.toLowerCase().contains("spooler")) {
                                    Panel_joblist.getInstance().joblistRefresh(line);
                                    spm = true;
                                }

                                // A line that contains none of the four keywords is passed whole
                                // to startTab.
                                if (spm == false) {
                                    ScanManager.getInstance().startTab(line);
                                }
                            }
                        });

                        // Pauses two seconds after each handled message before reading the next
                        // one.
                        sleep(2000);
                    } catch (InterruptedException ex) {
                        // Only interruption is swallowed here, and reading continues.
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                // Reached on any other failure, including the end-of-stream case. The thread shows
                // the reset popup, then waits on the popup's shared lock and exits the process
                // when notified.
                ex.printStackTrace();

                //if the sessions close
                Popup_message_viewer.getInstance().show_popup("error_scaninterface_reset");
                synchronized (Popup_message_viewer.sync) {
                    try {
                        Popup_message_viewer.sync.wait();
                        System.exit(0);
                    } catch (InterruptedException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }


        } catch (Exception ex) {
            // Catches failures while opening the connection, such as an unresolvable host; the
            // thread then ends without showing the reset popup.
            ex.printStackTrace();
        }
    }

    /**
     * Sends one line "prefix:message" over a new connection to the same host and port, then closes
     * it; for example, prefix "SPM" with message "x" goes out as "SPM:x". Errors are only printed
     * and the result is 0 in every case, so callers cannot detect a failure from it.
     */
    public static int sendMessage(String prefix, String message) {
        Socket mysocket;
        try {
            Logging.getLogger().debug(prefix + " " + message);
            mysocket = new Socket(ImageInterface.get().getHost(), 10001);
            Writer out = new OutputStreamWriter(mysocket.getOutputStream());
            String send = prefix + ":" + message;
            out.write(send + "\n");
            out.flush();
            mysocket.close();

        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ImageInterfaceException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
