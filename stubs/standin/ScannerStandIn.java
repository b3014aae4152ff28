/*
 * Stand-in for the scanner's server (a ROWE scanner and the server that drives it), which cannot be had
 * here: a plain program serving the XML-RPC calls of rowe.common_components.interfaces.ImageInterface on
 * ImageInterface.PORT and the line message service on port 10001 (MessageService).
 *
 * Start: java -cp <classes and libs> standin.ScannerStandIn [-port N] [-bind ADDR]
 *            [-status normal|no_controller|standby] [-page IMAGE] [-data FOLDER]
 *
 * Handlers are loaded from standin/handlers.properties (prefix=class); a method "prefix.name" is the
 * public method "name" of that class. The first argument of every call is the session id.
 *   session.open(id) -> id          opens (or attaches to) a session; "" = a new id
 *   session.close()                 session.sub(type, master)   session.change(mode)
 *   param.get(section, name) -> value        param.set(section, name, value) -> stored value (fault 1 if refused)
 *   param.section(section) -> [{name, type, value, values}]   param.values(section, name) -> [values]
 *   param.lists() -> [paramlists]   param.active() -> paramlist   param.activate(paramlist)   param.clear()
 *   status.scanner() -> {faultCode, faultString, paperReady, ...}   status.licenses(type) -> {trial, sw_licenses, color}
 *   status.wakeup()   status.counter() -> {service_error, ...}
 *   printer.list() -> {name: type}   printer.color() -> boolean   printer.status(p) -> {info, warning, error}
 *   printer.rolls(p) -> {rolls: {...}}
 * Parameters, settings, LEDs and printers are seeded from standin/params.txt (format: see there).
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import rowe.common_components.interfaces.ImageInterface;

public class ScannerStandIn {
    /** normal (connected, no paper), no_controller (faultCode 300) or standby (faultCode 7). */
    public static volatile String status = "normal";
    /** The page the "scanner" scans (null: a generated page). */
    public static File page;
    /** Folder of favourites and saved files. */
    public static File data = new File(System.getProperty("java.io.tmpdir"), "scanner-standin");

    private static WebServer server;

    /** Starts the stand-in; if it already runs in this program, only the options are taken. */
    public static synchronized void main(String[] args) throws Exception {
        int port = ImageInterface.PORT;
        String bind = "127.0.0.1";
        for (int i = 0; i < args.length; i += 2) {
            String v = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
            case "-port": port = Integer.parseInt(v); break;
            case "-bind": bind = v; break;
            case "-status": status = v; break;
            case "-page": page = new File(v); break;
            case "-data": data = new File(v); break;
            default:
                System.err.println("options: -port N -bind ADDR -status normal|no_controller|standby -page IMAGE -data FOLDER");
                return;
            }
        }
        if (server != null) {
            return;
        }
        try (InputStream in = ScannerStandIn.class.getResourceAsStream("params.txt")) {
            Session.load(in);
        }
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.setVoidMethodEnabled(true);
        mapping.load(ScannerStandIn.class.getClassLoader(), "standin/handlers.properties");
        WebServer web = new WebServer(port, InetAddress.getByName(bind));
        web.getXmlRpcServer().setHandlerMapping(mapping);
        ((XmlRpcServerConfigImpl) web.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
        MessageService.start(InetAddress.getByName(bind));
        web.start();
        server = web;
        System.out.println("scanner stand-in: XML-RPC on " + bind + ":" + port + ", messages on port " + MessageService.PORT + ", status " + status);
    }
}
