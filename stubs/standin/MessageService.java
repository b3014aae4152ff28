/*
 * Stand-in for the scanner server's message service (port 10001): a connection that sends
 * "APPLET:<id>" is registered as a listener <id>; a line "<id>:<message>" from any connection is passed
 * to every listener registered as <id>, "*:<message>" to all (e.g. "*:newdrive&/media/usb"); "scanner:<command>" works the scanner (ScannerStandIn.control);
 * "close" ends a connection. "<id>-twain-in:startTransfer" that no TWAIN client takes is answered to <id> with
 * "TWAIN:TRANSFER_DONE" a second later.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageService {
    public static final int PORT = 10001;

    private static final Map<String, List<Writer>> listeners = new ConcurrentHashMap<String, List<Writer>>();

    static void start(InetAddress bind) throws IOException {
        ServerSocket server = new ServerSocket(PORT, 50, bind);
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-messages");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        String id = null;
        Writer out = null;
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null && !line.equals("close");) {
                int i = line.indexOf(':');
                if (line.startsWith("APPLET:")) {
                    id = line.substring(7);
                    listeners.computeIfAbsent(id, k -> new CopyOnWriteArrayList<Writer>()).add(out);
                } else if (line.startsWith("scanner:")) {
                    ScannerStandIn.control(line.substring(8));
                } else if (line.startsWith("*:")) {
                    sendAll(line.substring(2));
                } else if (i > 0 && send(line.substring(0, i), line.substring(i + 1)) == 0 && line.endsWith("-twain-in:startTransfer")) {
                    twainDone(line.substring(0, i - 9));
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        if (id != null) {
            listeners.get(id).remove(out);
        }
    }

    /** Sends a line to the listeners registered as id; returns how many got it. */
    public static int send(String id, String message) {
        int n = 0;
        for (Writer w : listeners.getOrDefault(id, List.of())) {
            try {
                synchronized (w) {
                    w.write(message + "\n");
                    w.flush();
                }
                n++;
            } catch (IOException e) {
                listeners.get(id).remove(w);
            }
        }
        return n;
    }

    /** No TWAIN client (a host program) listens: the transfer takes a second, then the session hears it is done. */
    private static void twainDone(String sid) {
        daemon(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            send(sid, "TWAIN:TRANSFER_DONE");
        });
    }

    /** Sends a line to every registered listener. */
    public static void sendAll(String message) {
        for (String id : listeners.keySet()) {
            send(id, message);
        }
    }
}
