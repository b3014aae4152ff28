package rowe.conftool.costcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rowe.conftool.rpcInterface.ScanInterface;

/** The order report lists the stand-in's orders of one user and exports them as CSV. */
public class Panel_orderreportTest {

    /**
     * Collects all components of the given type below the container, depth first, nested ones
     * included.
     */
    static <T> List<T> all(Container c, Class<T> type) {
	List<T> l = new ArrayList<T>();
	for (Component x : c.getComponents()) {
	    if (type.isInstance(x))
		l.add(type.cast(x));
	    if (x instanceof Container)
		l.addAll(all((Container) x, type));
	}
	return l;
    }

    @Test
    public void listsAndExportsTheOrdersOfAUser() throws Exception {
	standin.ScannerStandIn.main(new String[0]);
	// Opens both connector sessions that the panel's pages use.
	new ScanInterface();
	File csv = File.createTempFile("orders", ".csv");
	// Only the name of the temporary file is kept, so the file read later is the one the export
	// writes.
	csv.delete();
	Panel_costcontrol[] cc = new Panel_costcontrol[1];
	SwingUtilities.invokeAndWait(() -> {
	    cc[0] = new Panel_costcontrol();
	    ((JCheckBox) cc[0].getOrderSearchFields().get("chk_user")).setSelected(true);
	    ((JComboBox<?>) cc[0].getOrderSearchFields().get("tf_user")).setSelectedItem("anna");
	    // The export path field is the text field whose preset value ends in ".csv".
	    for (JTextField t : all(cc[0], JTextField.class))
		if (t.getText().endsWith(".csv"))
		    t.setText(csv.getPath());
	});
	Panel_orderreport report = all(cc[0], Panel_orderreport.class).get(0);
	SwingUtilities.invokeAndWait(() -> report.getAdminclasses().run("btn_order_search"));
	// Waits up to 100 × 100 ms = 10 s for the result table.
	for (int i = 0; i < 100 && all(report, JTable.class).isEmpty(); i++)
	    Thread.sleep(100);
	JTable table = all(report, JTable.class).get(0);
	List<Object> orders = new ArrayList<Object>();
	for (int r = 0; r < table.getRowCount(); r++)
	    orders.add(table.getValueAt(r, 0));
	// Orders come newest first, followed by a TOTAL row.
	assertEquals("[1006, 1003, 1002, TOTAL]", orders.toString());

	SwingUtilities.invokeAndWait(() -> report.getAdminclasses().run("btn_exportcsv"));
	List<String> lines = Files.readAllLines(csv.toPath());
	csv.delete();
	assertEquals("Order;User;Date;Job category;Modus;Printer;Pages;Area (m2);Costs", lines.get(0));
	assertEquals(6, lines.size());
	assertEquals("[1002, 1003, 1006]", new java.util.TreeSet<String>(List.of(lines.get(1).split(";")[0],
		lines.get(2).split(";")[0], lines.get(3).split(";")[0])).toString().replace("'", ""));
	assertTrue(lines.contains("'1003;'anna;'15.02.2024 08:00:00;'Scan;'Color;'-;1;0,80;0,40;"));
	// The TOTAL line shows 16 pages, 13,40 m2 and 6,70 costs, written with a decimal comma and
	// with text cells prefixed by an apostrophe.
	assertEquals("'TOTAL;;;;;;16;13,40;6,70;", lines.get(4));
    }
}
