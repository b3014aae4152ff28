/*
 * Builds the order-report page and turns its button presses into functions for the report. Each
 * search field is a checkbox paired with a value widget, kept in searchFields under "chk_<name>"
 * and "tf_<name>", and getOrderSearchParams reads the ticked pairs back into a filter map. Every
 * button press hands a function name to the Cost_Adminclasses of the Panel_orderreport in the
 * middle, which records it and calls that page's getData.
 */
package rowe.conftool.costcontrol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

import rowe.conftool.Language;
import rowe.conftool.rpcInterface.ScanInterface;

/**
 * The cost-control page with the order report: the search fields and buttons on the left, the report
 * in the middle, the export file below.
 */
public class Panel_costcontrol extends JPanel {
    public static Color ROWE_ORANGE = new Color(255, 169, 0);

    private final HashMap<String, JComponent> searchFields = new HashMap<String, JComponent>();
    private final Map<String, JButton> buttons = new HashMap<String, JButton>();
    private final JLabel label_orderreport = new JLabel();
    /**
     * Starts as orderreport.csv in the user's home directory; getOrderExportFile and
     * getOrderExportDirectory read whatever the field holds when they are called.
     */
    private final JTextField tf_exportfile = new JTextField(new File(System.getProperty("user.home"), "orderreport.csv").getPath(), 40);
    private final Panel_orderreport orderreport;
    /**
     * True from a search until a cancel; an export pressed while it is false goes out as
     * btn_exportcsv_new.
     */
    private boolean searched = false;

    public Panel_costcontrol() {
	super(new BorderLayout(10, 10));
	JPanel search = new JPanel(new GridLayout(0, 2, 5, 5));
	// The name given here is both the translation key of the checkbox text and the filter key sent
	// to the server.
	field(search, "datefrom", new JXDatePicker());
	field(search, "dateto", new JXDatePicker());
	field(search, "jobcategory", new JComboBox<String>(new String[] {"Copy", "Print", "Scan"}));
	field(search, "modus", new JComboBox<String>(new String[] {"Color", "Grayscale", "B/W"}));
	// Editable, so a typed user name is what getSelectedItem returns and ends up in the filter.
	JComboBox<String> user = new JComboBox<String>();
	user.setEditable(true);
	field(search, "user", user);
	search.add(button("btn_order_search", "search"));
	search.add(button("btn_order_cancel", "cancel"));
	JPanel west = new JPanel(new BorderLayout(10, 10)), menu = new JPanel(new BorderLayout(10, 10));
	label_orderreport.setText(Language.__("ORDER_REPORT"));
	menu.add(label_orderreport, BorderLayout.NORTH);
	menu.add(search, BorderLayout.CENTER);
	west.add(menu, BorderLayout.NORTH);
	JPanel export = new JPanel();
	export.add(tf_exportfile);
	export.add(button("btn_exportcsv", "exportCsv"));
	orderreport = new Panel_orderreport(this);
	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	add(west, BorderLayout.WEST);
	add(orderreport, BorderLayout.CENTER);
	add(export, BorderLayout.SOUTH);
    }

    private void field(JPanel p, String name, JComponent value) {
	JCheckBox chk = new JCheckBox(Language.__(name));
	searchFields.put("chk_" + name, chk);
	searchFields.put("tf_" + name, value);
	p.add(chk);
	p.add(value);
    }

    private JButton button(final String name, String key) {
	JButton b = new JButton(Language.__(key));
	buttons.put(name, b);
	b.addActionListener(e -> {
	    String f = name;
	    // The function is chosen from the state before this press: an export before any search
	    // gives btn_exportcsv_new, and one after a search gives btn_exportcsv.
	    if (name.equals("btn_exportcsv") && !searched)
		f = "btn_exportcsv_new";
	    // Trace: search sets it true, a later export or search keeps it true, cancel sets it
	    // false, and an export while false leaves it false.
	    searched = name.equals("btn_order_search") || searched && !name.equals("btn_order_cancel");
	    orderreport.getAdminclasses().run(f);
	});
	return b;
    }

    public HashMap<String, JComponent> getOrderSearchFields() {
	return searchFields;
    }

    /** The parameters of costcontrol.getFilteredJobs: the session and the ticked filters. */
    public Collection getOrderSearchParams() {
	// Only ticked fields count, and a ticked date picker with no date or a combo with no selection
	// adds nothing. Dates go out as day.month and a four-digit year, combo values as the item's
	// toString.
	HashMap<String, Object> filter = new HashMap<String, Object>();
	SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
	for (String key : searchFields.keySet()) {
	    if (!key.startsWith("chk_") || !((JCheckBox) searchFields.get(key)).isSelected())
		continue;
	    // Cuts the four characters of "chk_" to get the name, then finds its value widget under
	    // "tf_".
	    String name = key.substring(4);
	    JComponent value = searchFields.get("tf_" + name);
	    if (value instanceof JXDatePicker && ((JXDatePicker) value).getDate() != null)
		filter.put(name, day.format(((JXDatePicker) value).getDate()));
	    else if (value instanceof JComboBox && ((JComboBox<?>) value).getSelectedItem() != null)
		filter.put(name, ((JComboBox<?>) value).getSelectedItem().toString());
	}
	// The session ID comes first and the filter map second.
	Vector<Object> params = new Vector<Object>();
	params.add(ScanInterface.ccConnector.getSessionID());
	params.add(filter);
	return params;
    }

    public Dimension getPanelMainDimension() {
	return new Dimension(860, 520);
    }

    /** The licence tier of the cost control: none is granted here. */
    public String getLicense() {
	return "";
    }

    public void setEditModusButton(String btn, String mode, boolean enabled, boolean visible, boolean b3, boolean b4) {
	// btn must be a name registered by button(): btn_order_search, btn_order_cancel or
	// btn_exportcsv; any other name finds no button.
	buttons.get(btn).setEnabled(enabled);
	buttons.get(btn).setVisible(visible);
    }

    public void setLabelColor(String label, Color color) {
	// Only label_orderreport is known; any other name changes nothing.
	if (label.equals("label_orderreport"))
	    label_orderreport.setForeground(color);
    }

    public File getOrderExportDirectory() {
	// Made absolute first so that a bare file name resolves against the working directory and
	// still has a parent.
	return new File(getOrderExportFile()).getAbsoluteFile().getParentFile();
    }

    public String getOrderExportFile() {
	return tf_exportfile.getText();
    }
}
