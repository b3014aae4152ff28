/*
 * Stand-in for the scanner's server: the printer.* calls (see ScannerStandIn). The printers are the
 * section "printers" of params.txt (name -> type); rowe_led printers print black only.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

public class PrinterHandler {
    public Map<String, String> list(String sid) {
        return new HashMap<String, String>(Session.globalSection("printers"));
    }

    /** Whether the printer selected in the session prints colour. */
    public boolean color(String sid) throws XmlRpcException {
        return !Session.global("printers", Session.get(sid).get("print", "printer")).equals("rowe_led");
    }

    public Map<String, Object> status(String sid, String printer) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("info", new Object[] { "ready" });
        m.put("warning", new Object[0]);
        m.put("error", new Object[0]);
        return m;
    }

    /** Two rolls (914 and 610 mm, 50 m of paper) for real printers, none for file and mail. */
    public Map<String, Object> rolls(String sid, String printer) {
        Map<String, Object> rolls = new HashMap<String, Object>();
        String type = Session.global("printers", printer);
        if (type.equals("rowe_led") || type.equals("inkjet")) {
            int[] widths = { 914, 610 };
            for (int j = 1; j <= widths.length; j++) {
                rolls.put("roll" + j + "_width", Map.of("enabled", true, "value", widths[j - 1]));
                rolls.put("roll" + j + "_medium", Map.of("enabled", true, "value", "paper"));
                rolls.put("roll" + j + "_res_length", Map.of("enabled", true, "value", 50000));
            }
        }
        return Map.of("rolls", rolls);
    }
}
