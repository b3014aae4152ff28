/*
 * Opens a session with the scanner server on localhost, then shows a window with two tabs, printer
 * installation and order report. The connection is made on the main thread before the window is
 * built, so both panels can use ImageInterface.get().
 */
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import rowe.common_components.interfaces.ImageInterface;
import rowe.conftool.costcontrol.Panel_costcontrol;
import rowe.conftool.printer.PrinterInstallPanel;
import rowe.conftool.rpcInterface.ScanInterface;

/**
 * Opens the ConfigManager's printer installation and order report against the scanner server (or its
 * stand-in, standin.ScannerStandIn) on this machine.
 */
public class ConfigManagerExample {
    public static void main(String[] args) throws Exception {
	// Constructed before the next line reads ScanInterface.connector.
	new ScanInterface();
	// Opens the connection in ScanInterface's session; ImageInterface.get() returns it from now
	// on.
	ImageInterface.get("localhost", ScanInterface.connector.getSessionID());
	SwingUtilities.invokeLater(() -> {
	    JTabbedPane tabs = new JTabbedPane();
	    tabs.addTab("Printer installation", new PrinterInstallPanel());
	    tabs.addTab("Order report", new Panel_costcontrol());
	    JFrame frame = new JFrame("ConfigManager");
	    // Closing the window ends the program.
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame.add(tabs);
	    frame.setSize(1200, 720);
	    frame.setVisible(true);
	});
    }
}
