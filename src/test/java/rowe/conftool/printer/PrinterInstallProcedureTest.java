package rowe.conftool.printer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rowe.conftool.printer.PrinterInstallPanel.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rowe.conftool.rpcInterface.ScanInterface;

/** Adds a printer through the installation procedure against the scanner stand-in and removes it again. */
public class PrinterInstallProcedureTest {

    /**
     * Waits up to 200 × 100 ms = 20 s for the page to be the first component of content while the
     * procedure thread is waiting; the error names the step that was reached.
     */
    static void await(JPanel page) throws Exception {
	for (int i = 0; i < 200; i++) {
	    if (content.getComponentCount() > 0 && content.getComponent(0) == page
		    && procedure.getState() == Thread.State.WAITING)
		return;
	    Thread.sleep(100);
	}
	throw new AssertionError("page not shown, step " + PrinterInstallProcedure.step);
    }

    static void edt(Runnable r) throws Exception {
	SwingUtilities.invokeAndWait(r);
    }

    /**
     * Tells whether the printer selection combo box lists this name.
     */
    static boolean installed(String name) {
	for (int i = 0; i < selectPrinterCb.getItemCount(); i++)
	    if (selectPrinterCb.getItemAt(i).equals(name))
		return true;
	return false;
    }

    /**
     * Depth-first search by component name; gives null when none matches.
     */
    static Component find(Container c, String name) {
	for (Component x : c.getComponents()) {
	    Component f = name.equals(x.getName()) ? x : x instanceof Container ? find((Container) x, name) : null;
	    if (f != null)
		return f;
	}
	return null;
    }

    @Test
    public void addsAndRemovesAPrinter() throws Exception {
	standin.ScannerStandIn.main(new String[0]);
	new ScanInterface();
	edt(() -> new PrinterInstallPanel());
	await(getActionPanel());
	assertFalse(installed("Test_Plotter"));
	// Adding runs through manufacturer, model, IP and name pages and a result message before the
	// action page returns.
	edt(() -> addPrinterBtn.doClick());
	await(getManufacturerPanel());
	edt(() -> getInputManufacturer().setSelectedItem("ROWE"));
	edt(() -> next.doClick());
	await(getModelPanel());
	edt(() -> getInputModel().setSelectedItem("ROWE ecoPrint i6"));
	edt(() -> next.doClick());
	await(getIpPanel());
	edt(() -> getInputIp().setText("localhost"));
	edt(() -> next.doClick());
	await(getNamePanel());
	edt(() -> getInputName().setText("Test_Plotter"));
	edt(() -> next.doClick());
	await(getOutputMsgPanel()); // installed; a black-only printer is not offered for profiling
	edt(() -> next.doClick());
	await(getActionPanel());
	assertTrue(installed("Test_Plotter"));

	edt(() -> removePrinterBtn.doClick());
	await(selectPrinterPanel);
	edt(() -> selectPrinterCb.setSelectedItem("Test_Plotter"));
	edt(() -> next.doClick());
	JButton yes = null;
	// The yes button of the confirmation is searched for in every showing window, for up to 10 s.
	for (int i = 0; i < 100 && yes == null; i++, Thread.sleep(100))
	    for (Window w : Window.getWindows())
		if (w.isShowing() && find(w, "button_yes") != null)
		    yes = (JButton) find(w, "button_yes");
	JButton confirm = yes;
	edt(() -> confirm.doClick());
	await(getActionPanel());
	assertFalse(installed("Test_Plotter"));
    }
}
