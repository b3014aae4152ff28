/*
 * Lays out the printer installation window and holds, in static fields, the widgets and pages that
 * PrinterInstallProcedure fills and shows. The constructor puts the header and request line on
 * top, the content area in the middle and the action label, message and cancel and next buttons
 * below, then creates and starts the procedure. Next and cancel call the procedure directly, while
 * the four action buttons first record installAction and then call next. The procedure swaps its
 * pages into the content area through showPanel, and each new panel replaces the shared procedure.
 */
package rowe.conftool.printer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import rowe.conftool.Language;

/**
 * The printer installation panel. Its widgets are static: PrinterInstallProcedure, started by the
 * constructor, fills them and shows its pages in the middle; the buttons move the procedure on.
 */
public class PrinterInstallPanel extends JPanel {

    public enum Actions {
	ADD_PRINTER, REMOVE_PRINTER, PROFILE_PRINTER, CONFIG_PRINTER
    }

    public static Actions installAction;
    public static boolean applyRemovePrinter;
    /**
     * Set by the constructor; the button listeners read it only when clicked, so a panel has to
     * have been built first.
     */
    static PrinterInstallProcedure procedure;

    /**
     * Shared by every panel built; a Swing component sits in only one container, so a second panel
     * takes these over from the first.
     */
    public static JLabel header = new JLabel(), action = new JLabel(), request = new JLabel(), message = new JLabel();
    public static JButton next = button("next", e -> procedure.next());
    public static JButton cancel = button("cancel", e -> procedure.cancel());
    public static JButton addPrinterBtn = button("addPrinter", e -> select(Actions.ADD_PRINTER));
    public static JButton removePrinterBtn = button("removePrinter", e -> select(Actions.REMOVE_PRINTER));
    public static JButton profilePrinterBtn = button("profilePrinter", e -> select(Actions.PROFILE_PRINTER));
    public static JButton configurePrinterBtn = button("configurePrinter", e -> select(Actions.CONFIG_PRINTER));
    public static JComboBox<String> selectPrinterCb = new JComboBox<String>();

    private static JComboBox<String> inputManufacturer = new JComboBox<String>(), inputModel = new JComboBox<String>();
    private static JComboBox<TranslatedString> mediaSourceCb = new JComboBox<TranslatedString>(),
	    mediaCb = new JComboBox<TranslatedString>(), qualityCb = new JComboBox<TranslatedString>();
    private static JTextField inputIp = new JTextField(20), inputName = new JTextField(20), rollWidthTf = new JTextField(6);
    private static JLabel ipLabel = new JLabel(), chartLabel = new JLabel(), outputMsgLabel = new JLabel();

    /**
     * Static fields initialise in the order written, so every page comes after the widgets it
     * holds; moved above them, it would get null components.
     */
    public static JPanel selectPrinterPanel = page(1, selectPrinterCb);
    private static JPanel actionPanel = page(1, addPrinterBtn, removePrinterBtn, profilePrinterBtn, configurePrinterBtn);
    private static JPanel manufacturerPanel = page(1, inputManufacturer), modelPanel = page(1, inputModel);
    private static JPanel ipPanel = page(1, ipLabel, inputIp);
    private static JPanel namePanel = page(1, new JLabel(Language.__("printerName")), inputName);
    private static JPanel errorPanel = page(1), printerProfilingPanel = page(1, chartLabel),
	    outputMsgPanel = page(1, outputMsgLabel);
    /**
     * Two columns give label and field pairs.
     */
    private static JPanel printIccTargetPanel = page(2, new JLabel(Language.__("mediasource")), mediaSourceCb,
	    new JLabel(Language.__("medium")), mediaCb, new JLabel(Language.__("quality")), qualityCb,
	    new JLabel(Language.__("rollWidth")), rollWidthTf);
    /**
     * Built lazily by getConfigPrinterPanel, for one printer at a time.
     */
    private static ConfigPrinterPanel configPrinterPanel;
    static JPanel content = new JPanel(new BorderLayout());

    public PrinterInstallPanel() {
	super(new BorderLayout(10, 10));
	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	header.setFont(header.getFont().deriveFont(Font.BOLD, 20f));
	header.setHorizontalAlignment(SwingConstants.CENTER);
	request.setHorizontalAlignment(SwingConstants.CENTER);
	message.setHorizontalAlignment(SwingConstants.CENTER);
	message.setForeground(Color.red.darker());
	JPanel top = new JPanel(new GridLayout(0, 1, 5, 5));
	top.add(header);
	top.add(request);
	JPanel bottom = new JPanel(new BorderLayout(10, 10));
	bottom.add(action, BorderLayout.WEST);
	bottom.add(message, BorderLayout.CENTER);
	JPanel buttons = new JPanel(new BorderLayout());
	buttons.add(cancel, BorderLayout.WEST);
	buttons.add(next, BorderLayout.EAST);
	bottom.add(buttons, BorderLayout.SOUTH);
	add(top, BorderLayout.NORTH);
	add(content, BorderLayout.CENTER);
	add(bottom, BorderLayout.SOUTH);
	// Started last, once the content area and the buttons it drives are in place.
	procedure = new PrinterInstallProcedure();
	procedure.start();
    }

    private static JButton button(String key, ActionListener l) {
	JButton b = new JButton(Language.__(key));
	b.setBackground(Color.darkGray);
	b.setForeground(Color.white);
	b.setFocusPainted(false);
	b.addActionListener(l);
	return b;
    }

    /**
     * The grid goes inside a GridBagLayout panel, which keeps it at its preferred size and centred
     * instead of stretched over the content area.
     */
    private static JPanel page(int cols, Component... c) {
	JPanel grid = new JPanel(new GridLayout(0, cols, 10, 10));
	for (Component x : c)
	    grid.add(x);
	JPanel p = new JPanel(new GridBagLayout());
	p.add(grid);
	return p;
    }

    private static void select(Actions a) {
	// Recorded before next() so the procedure sees which action was chosen.
	installAction = a;
	procedure.next();
    }

    public static void showPanel(JPanel panel) {
	// Only one page is shown at a time; revalidate lays out the new one and repaint clears what
	// the old one drew.
	content.removeAll();
	content.add(panel);
	content.revalidate();
	content.repaint();
    }

    public static void setHeaderText(String s) {
	header.setText(s);
    }

    public static JPanel getProcessing() {
	return BusyPanel.getInstance();
    }

    /**
     * The getters return the shared static widgets themselves, so reading them gives what the user
     * has entered.
     */
    public static JPanel getActionPanel() {
	return actionPanel;
    }

    public static JPanel getManufacturerPanel() {
	return manufacturerPanel;
    }

    public static JPanel getModelPanel() {
	return modelPanel;
    }

    public static JPanel getIpPanel() {
	return ipPanel;
    }

    public static JPanel getNamePanel() {
	return namePanel;
    }

    public static JPanel getErrorPanel() {
	return errorPanel;
    }

    public static JPanel getPrinterProfilingPanel() {
	return printerProfilingPanel;
    }

    public static JPanel getOutputMsgPanel() {
	return outputMsgPanel;
    }

    public static JPanel getPrintIccTargetPanel() {
	return printIccTargetPanel;
    }

    public static ConfigPrinterPanel getConfigPrinterPanel(String printer) {
	// Reused while the same printer is asked for; another name builds a new panel, whose
	// constructor requests that printer's parameters again.
	if (configPrinterPanel == null || !configPrinterPanel.printer.equals(printer))
	    configPrinterPanel = new ConfigPrinterPanel(printer);
	return configPrinterPanel;
    }

    public static JLabel getChartLabel() {
	return chartLabel;
    }

    public static JLabel getIpLabel() {
	return ipLabel;
    }

    public static JLabel getOutputMsgLabel() {
	return outputMsgLabel;
    }

    public static JTextField getInputIp() {
	return inputIp;
    }

    public static JTextField getInputName() {
	return inputName;
    }

    public static JTextField getRollWidthTf() {
	return rollWidthTf;
    }

    public static JComboBox<String> getInputManufacturer() {
	return inputManufacturer;
    }

    public static JComboBox<String> getInputModel() {
	return inputModel;
    }

    public static JComboBox<TranslatedString> getMediaSourceCb() {
	return mediaSourceCb;
    }

    public static JComboBox<TranslatedString> getMediaCb() {
	return mediaCb;
    }

    public static JComboBox<TranslatedString> getQualityCb() {
	return qualityCb;
    }
}
