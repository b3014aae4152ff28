/*
 * Stand-in for the scanner's server: the status.* calls (see ScannerStandIn). The "scanner" is connected
 * (paper ready while sheets are in its feeder, buttons and lid as ScannerStandIn.control set them), or in the state given at start; it grants no licence, no trial and names no model.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class StatusHandler {
    /** The scanner reports its state twice a second (ScanManager polls it without pause). */
    public Map<String, Object> scanner(String sid) throws InterruptedException {
        Thread.sleep(500);
        Map<String, Object> m = new HashMap<String, Object>();
        switch (ScannerStandIn.status) {
        case "no_controller":
            m.put("faultCode", 300);
            m.put("faultString", "scan controller not running");
            return m;
        case "standby":
            m.put("faultCode", 7);
            m.put("faultString", "standby");
            return m;
        default:
            Map<String, Object> buttons = new HashMap<String, Object>();
            for (String b : new String[] { "profile1", "profile2", "profile3", "profile4", "profile5", "profile6", "start" }) {
                buttons.put(b, b.equals(ScannerStandIn.button) ? 1 : 0);
            }
            ScannerStandIn.button = "";          // pressed for one report
            m.put("faultCode", 0);
            m.put("faultString", "");
            m.put("paperReady", ScannerStandIn.sheets > 0 ? 1 : 0);
            m.put("scanRun", 0);
            m.put("jam", 0);
            m.put("buttonPressed", buttons);
            m.put("sensors", Map.of("OtOffen", ScannerStandIn.lidOpen ? 1 : 0));
            return m;
        }
    }

    public Map<String, Object> licenses(String sid, String type) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("trial", 0);
        m.put("color", false);
        m.put("sw_licenses", new Object[0]);
        return m;
    }

    /** Wakes the scanner from standby. */
    public void wakeup(String sid) {
        if (ScannerStandIn.status.equals("standby")) {
            ScannerStandIn.status = "normal";
        }
    }

    public Map<String, Object> counter(String sid) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (String k : new String[] { "service_error", "calibration_error", "service_warning", "calibration_warning", "firmware_error", "firmware_warning" }) {
            m.put(k, k.equals(ScannerStandIn.counter));
        }
        return m;
    }
}
