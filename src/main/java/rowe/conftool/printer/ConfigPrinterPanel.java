/*
 * Shows one printer's address and its default media source, medium and quality, and sends changes
 * back over the scan-interface connection. The constructor asks the server for
 * print_admin.getPrinterParams, and the reply arrives in setResult on the connector's own thread
 * and fills the text field and the three boxes. applyDefaultSettings and changePrinterIp send the
 * current choices, and every request starts with the session ID and the printer name.
 */
package rowe.conftool.printer;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.conftool.Language;
import rowe.conftool.rpcInterface.RpcFunction;
import rowe.conftool.rpcInterface.ScanInterface;
import rowe.conftool.rpcInterface.ScanInterfaceWorker;

/**
 * The configure-printer page: the printer's address and its default media source, medium and quality.
 */
public class ConfigPrinterPanel extends JPanel implements ScanInterfaceWorker {
    final String printer;
    private final JTextField ip = new JTextField(20);
    /**
     * Each name is the translation key of its row label and the key of its entry in the server's
     * parameter map.
     */
    private final String[] names = {"mediasource", "medium", "quality"};
    private final Map<String, JComboBox<TranslatedString>> boxes = new HashMap<String, JComboBox<TranslatedString>>();

    public ConfigPrinterPanel(String printer) {
	super(new GridBagLayout());
	this.printer = printer;
	JPanel grid = new JPanel(new GridLayout(0, 2, 10, 10));
	grid.add(new JLabel(Language.__("printerIp")));
	grid.add(ip);
	for (String n : names) {
	    boxes.put(n, new JComboBox<TranslatedString>());
	    grid.add(new JLabel(Language.__(n)));
	    grid.add(boxes.get(n));
	}
	add(grid);
	call("print_admin.getPrinterParams");
    }

    private void call(String method, Object... args) {
	Vector<Object> params = new Vector<Object>();
	params.add(ScanInterface.connector.getSessionID());
	params.add(printer);
	for (Object a : args)
	    params.add(a);
	ScanInterface.connector.execute(new RpcFunction(method, params, this));
    }

    public void applyDefaultSettings() {
	HashMap<String, Object> values = new HashMap<String, Object>();
	for (String n : names) {
	    HashMap<String, Object> v = new HashMap<String, Object>();
	    v.put("type", "List");
	    v.put("enabled", true);
	    // Expects a selection in each box, which the getPrinterParams reply sets; the untranslated
	    // server value is sent, not the shown text.
	    v.put("value", ((TranslatedString) boxes.get(n).getSelectedItem()).getOriginal());
	    values.put(n, v);
	}
	call("print_admin.changePrinterDefaultSettings", values);
    }

    public void changePrinterIp() {
	call("print_admin.changePrinterIp", ip.getText());
    }

    public void getData() {
    }

    public void setData(Object data) {
    }

    public void setResult(Object result, String method) {
	Logging.getLogger().debug(method + ": " + result);
	if (!method.equals("print_admin.getPrinterParams"))
	    return;
	// The reply holds a parameter map whose entries each have a value, and the list entries also a
	// values array of choices.
	Map<?, ?> params = (Map<?, ?>) ((Map<?, ?>) result).get("parameter");
	ip.setText((String) ((Map<?, ?>) params.get("ip")).get("value"));
	for (String n : names) {
	    Map<?, ?> p = (Map<?, ?>) params.get(n);
	    for (Object v : (Object[]) p.get("values"))
		boxes.get(n).addItem(new TranslatedString((String) v));
	    // A fresh TranslatedString selects the matching item because equality compares the server
	    // values.
	    boxes.get(n).setSelectedItem(new TranslatedString((String) p.get("value")));
	}
    }

    public void setError(Object error, String method) {
	Logging.getLogger().error(method + ": " + error);
    }
}
