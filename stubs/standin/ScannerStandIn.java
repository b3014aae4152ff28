/*
 * Stand-in for the scanner's server (a ROWE scanner and the server that drives it), which cannot be had
 * here: a plain program serving the XML-RPC calls of rowe.common_components.interfaces.ImageInterface on
 * ImageInterface.PORT and the line message service on port 10001 (MessageService).
 *
 * Start: java -cp <classes and libs> standin.ScannerStandIn [-port N] [-bind ADDR]
 *            [-status normal|no_controller|standby] [-counter service_error|calibration_error|firmware_error|..._warning] [-page IMAGE[,IMAGE...]] [-data FOLDER] [-sheets N] [-scan_seconds S]
 *            [-set SECTION.NAME=VALUE]... (a shared setting at start; a favourite "Standard" of the defaults is made if missing)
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
 * Parameters, settings, LEDs and printers are seeded from standin/params.txt (format: see there), the colour-mode
 * presets (bw, bw_file, color, color_file) from standin/presets.txt.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.net.InetAddress;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import rowe.common_components.interfaces.ImageInterface;

public class ScannerStandIn {
    /** normal (connected, no paper), no_controller (faultCode 300) or standby (faultCode 7). */
    public static volatile String status = "normal";
    /** The service counter status.counter reports (-counter), e.g. "service_error"; "" none. */
    public static volatile String counter = "";
    /** The page the "scanner" scans (null: a generated page); with -page a,b,... each scan takes the next of pages. */
    public static File page;
    public static File[] pages;
    static int scans;
    /** Sheets in the feeder (its paper sensor: paperReady while there are), the hardware button pressed once
     *  (start, profile1..6) and the lid (sensors.OtOffen); set with -sheets N and lines "scanner:<command>" on port 10001. */
    public static volatile int sheets;
    static volatile String button = "";
    static volatile boolean lidOpen;
    /** Seconds a scan takes (-scan_seconds; STOP can cancel it meanwhile). */
    public static double scanSeconds;
    /** Folder of favourites and saved files. */
    public static File data = new File(System.getProperty("java.io.tmpdir"), "scanner-standin");

    private static WebServer server;

    /** Starts the stand-in; if it already runs in this program, only the options are taken. */
    public static synchronized void main(String[] args) throws Exception {
        int port = ImageInterface.PORT;
        String bind = "127.0.0.1";
        java.util.List<String> set = new java.util.ArrayList<String>();
        for (int i = 0; i < args.length; i += 2) {
            String v = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
            case "-port": port = Integer.parseInt(v); break;
            case "-bind": bind = v; break;
            case "-status": status = v; break;
            case "-counter": counter = v; break;
            case "-page": pages = Arrays.stream(v.split(",")).map(File::new).toArray(File[]::new); page = pages[0]; break;
            case "-sheets": sheets = Integer.parseInt(v); break;
            case "-scan_seconds": scanSeconds = Double.parseDouble(v); break;
            case "-data": data = new File(v); break;
            case "-set": set.add(v); break;
            default:
                System.err.println("options: -port N -bind ADDR -status normal|no_controller|standby -counter NAME -page IMAGE[,IMAGE...] -data FOLDER -sheets N -scan_seconds S -set SECTION.NAME=VALUE");
                return;
            }
        }
        TemplateHandler.seed();
        if (server != null) {
            return;
        }
        try (InputStream in = ScannerStandIn.class.getResourceAsStream("params.txt")) {
            Session.load(in);
        }
        for (String s : set) {      // a shared setting, e.g. settings.protect_settings=1
            Session.globalSection(s.substring(0, s.indexOf('.'))).put(s.substring(s.indexOf('.') + 1, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        File standard = new File(data, "favorites/Standard");      // the favourite of the default settings
        if (!standard.exists()) {
            TemplateHandler.write(standard, new java.util.TreeMap<String, java.util.Map<String, String>>(java.util.Map.of("scan", Session.defaults("scan"), "print", Session.defaults("print"))));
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

    /** The page of the next scan, which takes a sheet from the feeder if there is one. */
    static synchronized File nextPage() {
        if (sheets > 0) sheets--;
        return pages == null || pages.length < 2 ? page : pages[scans++ % pages.length];
    }

    /** "paper N" puts N sheets into the feeder, "button start|profileN" presses a button, "lid open|closed". */
    static void control(String command) {
        String[] c = command.trim().split("\\s+");
        switch (c[0]) {
        case "paper": sheets += c.length > 1 ? Integer.parseInt(c[1]) : 1; break;
        case "button": button = c[1]; break;
        case "lid": lidOpen = c[1].equals("open"); break;
        default: System.err.println("scanner commands: paper [N], button start|profile1..6, lid open|closed");
        }
    }
}
