/*
 * Part of the scanner stand-in (stubs/standin): the printer installation of the ConfigManager, print_admin.* calls
 * (first argument the session id). The installed printers are the stand-in's section "printers" (name -> type,
 * seeded from params.txt), so ScanManager's printer list shows them too; the models offered and the media of
 * a printer come from standin/configmanager.txt. Replies carry faultCode 0 for success.
 *   getPrinterList() -> [names]   getAvailableManufacturers(all) -> [names]
 *   getAvailablePrintersOfManufacturer(manufacturer, all) -> [models]
 *   testPrinterConnection(address) -> faultCode 0 if the host answers, 3 if not
 *   addPrinter2({manufacturer: [{type, name, value}: name, model, ip, protocol, port]}) -> faultCode 0,
 *     4 no name, 14 name taken, 15 model not offered   removePrinter(name)   updateRollInfo(name)
 *   supportsColor(printer) -> faultCode 0 if it prints colour (not rowe_led)   changePrinterIp(printer, ip)
 *   getPrinterParams(printer) -> {parameter: {mediasource|medium|quality: {type, values, value}, ip: {type, value}}}
 *   changePrinterDefaultSettings(printer, {name: {type, enabled, value}})
 *   printICCPrinterTarget(printer, mediasource, medium, quality, rollWidth), printICCGreyOptTarget(printer, label,
 *     mediasource, medium, quality): a colour target as a job of the spooler
 *   createPrinterICCProfile(printer), createPrinterICCGreyOptProfile(printer, label, 0, 0, 0, 0) -> {faultCode, deltaE}
 *   installPrinterICCProfile(printer, label, deltaE, 0 x6)
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.XmlRpcException;

public class PrintAdminHandler {
    /** Settings of the installed printers: ip, manufacturer, model, mediasource, medium, quality, profiles. */
    static final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();

    static Map<String, String> installed() {
        return Session.globalSection("printers");
    }

    static Map<String, String> settings(String printer) throws XmlRpcException {
        if (!installed().containsKey(printer)) throw new XmlRpcException(3, "unknown printer " + printer);
        return settings.computeIfAbsent(printer, k -> {
            Map<String, String> m = new ConcurrentHashMap<>(Map.of("ip", "localhost", "profiles", ""));
            for (String[] r : CostcontrolHandler.rows("media")) m.put(r[0], r[1]);
            return m;
        });
    }

    static Map<String, Object> fault(int code) {
        return Map.of("faultCode", code);
    }

    public Object[] getPrinterList(String sid) {
        return installed().keySet().toArray();
    }

    public Object[] getAvailableManufacturers(String sid, boolean all) {
        Set<String> m = new LinkedHashSet<>();
        for (String[] r : CostcontrolHandler.rows("model")) m.add(r[0]);
        return m.toArray();
    }

    public Object[] getAvailablePrintersOfManufacturer(String sid, String manufacturer, boolean all) {
        List<String> m = new ArrayList<>();
        for (String[] r : CostcontrolHandler.rows("model")) if (r[0].equals(manufacturer)) m.add(r[1]);
        return m.toArray();
    }

    public Map<String, Object> testPrinterConnection(String sid, String address) {
        try {
            return fault(InetAddress.getByName(address).isReachable(2000) ? 0 : 3);
        } catch (Exception e) {
            return fault(3);
        }
    }

    public Map<String, Object> addPrinter2(String sid, Map<String, Object> all) throws XmlRpcException {
        String manufacturer = all.keySet().iterator().next(), type = null;
        Map<String, String> p = new HashMap<>(Map.of("manufacturer", manufacturer));
        for (Object o : (Object[]) all.get(manufacturer)) p.put((String) ((Map<?, ?>) o).get("name"), "" + ((Map<?, ?>) o).get("value"));
        for (String[] r : CostcontrolHandler.rows("model")) if (r[0].equals(manufacturer) && r[1].equals(p.get("model"))) type = r[2];
        if (p.get("name").isEmpty()) return fault(4);
        if (installed().containsKey(p.get("name"))) return fault(14);
        if (type == null) return fault(15);
        String name = p.remove("name");
        installed().put(name, type);
        settings.remove(name);
        settings(name).putAll(p);
        return fault(0);
    }

    public Map<String, Object> removePrinter(String sid, String name) {
        settings.remove(name);
        return fault(installed().remove(name) == null ? 1 : 0);
    }

    public Map<String, Object> updateRollInfo(String sid, String name) {
        return fault(0);
    }

    public Map<String, Object> supportsColor(String sid, String printer) throws XmlRpcException {
        settings(printer);
        return fault(installed().get(printer).equals("rowe_led") ? 1 : 0);
    }

    public Map<String, Object> changePrinterIp(String sid, String printer, String ip) throws XmlRpcException {
        settings(printer).put("ip", ip);
        return fault(0);
    }

    public Map<String, Object> getPrinterParams(String sid, String printer) throws XmlRpcException {
        Map<String, String> s = settings(printer);
        Map<String, Object> params = new HashMap<>(Map.of("ip", Map.of("type", "String", "value", s.get("ip"))));
        for (String[] r : CostcontrolHandler.rows("media"))
            params.put(r[0], Map.of("type", "List", "values", r[2].split(","), "value", s.get(r[0])));
        return Map.of("parameter", params);
    }

    public Map<String, Object> changePrinterDefaultSettings(String sid, String printer, Map<String, Object> values) throws XmlRpcException {
        for (Map.Entry<String, Object> e : values.entrySet()) settings(printer).put(e.getKey(), "" + ((Map<?, ?>) e.getValue()).get("value"));
        return fault(0);
    }

    /** Prints a target of colour patches through the spooler. */
    static Map<String, Object> printTarget(String sid, String printer) throws XmlRpcException {
        settings(printer);
        BufferedImage t = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics g = t.getGraphics();
        for (int i = 0; i < 24; i++) {
            g.setColor(i < 18 ? Color.getHSBColor(i / 18f, 1, 1) : new Color((i - 18) * 51, (i - 18) * 51, (i - 18) * 51));
            g.fillRect(i % 6 * 100, i / 6 * 100, 100, 100);
        }
        Spooler.add(Session.get(sid), printer, List.of(t), 100, 1);
        return fault(0);
    }

    public Map<String, Object> printICCPrinterTarget(String sid, String printer, String ms, String medium, String quality, int width) throws XmlRpcException {
        return printTarget(sid, printer);
    }

    public Map<String, Object> printICCGreyOptTarget(String sid, String printer, String label, String ms, String medium, String quality) throws XmlRpcException {
        return printTarget(sid, printer);
    }

    public Map<String, Object> createPrinterICCProfile(String sid, String printer) throws XmlRpcException {
        settings(printer);
        return Map.of("faultCode", 0, "deltaE", 2.0);
    }

    public Map<String, Object> createPrinterICCGreyOptProfile(String sid, String printer, String label, int a, int b, int c, int d) throws XmlRpcException {
        settings(printer);
        return Map.of("faultCode", 0, "deltaE", 1.5);
    }

    public Map<String, Object> installPrinterICCProfile(String sid, String printer, String label, double deltaE,
            int a, int b, int c, int d, int e, int f) throws XmlRpcException {
        Map<String, String> s = settings(printer);
        s.put("profiles", (s.get("profiles") + " " + label).trim());
        return fault(0);
    }
}
