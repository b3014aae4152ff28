/*
 * Builds a printer-settings panel from a JFormDesigner form whose path is made from ScanManager's
 * software value and its xtra value. It then looks up the labels and the close button by name and
 * picks background images for the current skin. It registers the form's controls, and this panel
 * as a listener for the "print"/"printer" parameter, with RegisterParamsNew. Finally it fills in
 * translated texts and tooltips. One shared instance is created lazily through getInstance.
 * show_panel adds the current printer name to the heading before showing the panel, and the close
 * button hands control back to ScanManager's settings view.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.J_TextField;

public class Panel_rowe_extended extends JPanel implements Notify {

	/**
	 * Shared instance. It stays null until the first getInstance call builds the panel.
	 */
	private static Panel_rowe_extended instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JLabel label_settings, label_priority, label_tolerance, label_label, label_banner, label_stamps, label_fallbacks;
	private JButton button_close;
	private J_TextField print_pagetolerance;
	private JPanel panel_pagetolerance;
	private Icon icon_background;
	private Icon icon_background_active;
	private JLabel label_quality; 

	public Panel_rowe_extended() {

		try {
			// The path is joined with no separators added, so any separator between the parts has
			// to come from the software and xtra values themselves.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/"	+ ScanManager.xtra + "panel_rowe_extended.jfd"));
			// Setting this panel as the target lets the form's event handlers, such as
			// button_closeActionPerformed, be bound to methods of this class even though they are
			// private.
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();

			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// Each component is fetched by its name in the form file and cast, so the form must hold a
		// component of the listed type under every one of these names.
		label_settings = (JLabel) formCreator.getComponent("label_settings");
		label_priority = (JLabel) formCreator.getComponent("label_priority");
		label_tolerance = (JLabel) formCreator.getComponent("label_tolerance");
		label_label = (JLabel) formCreator.getComponent("label_label");
		label_banner = (JLabel) formCreator.getComponent("label_banner");
		label_stamps = (JLabel) formCreator.getComponent("label_stamps");
		label_fallbacks = (JLabel) formCreator.getComponent("label_fallbacks");
		button_close = (JButton) formCreator.getComponent("button_close");	
		// The desktop skin uses the 130x37 images and lays a text-field background image into the
		// tolerance panel. Every other skin uses the 180x50 images and marks both fallback buttons
		// with the client property "value" = "copy".
		if (ScanManager.software.equals("desktop")) {
			// The class loader resolves this path without a leading slash, while Class.getResource
			// below needs the leading slash; both forms name an absolute resource path.
			URL imageURL = getClass().getClassLoader().getResource("spm/images/background_textfield_130x37.jpg");
			ImageIcon icon = new ImageIcon(imageURL);
			JLabel label = new JLabel(icon);
			icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x37.jpg"));
			icon_background_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
			
			print_pagetolerance = (J_TextField) formCreator.getComponent("print_pagetolerance");
			panel_pagetolerance = (JPanel) formCreator.getComponent("panel_pagetolerance");
			panel_pagetolerance.setOpaque(true);
			panel_pagetolerance.add(label, "0 0");
		}
		else {
			icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_180x50.jpg"));
			icon_background_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_180x50_active.jpg"));
			formCreator.getButton("print_fallbackmaterial").putClientProperty("value", "copy");
			formCreator.getButton("print_fallbackformat").putClientProperty("value", "copy");
		} 
		label_quality = (JLabel) formCreator.getComponent("label_quality");
		// The form's controls are registered before this panel subscribes to printer changes.
		// paramChanged below is empty, so a printer change does not alter this panel.
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");
		check_quality();
		// set_text runs last and leaves the heading as the plain translated text; only show_panel
		// adds the printer name.
		set_text();
	}

	public static Panel_rowe_extended getInstance() {
		if (instance == null)
			instance = new Panel_rowe_extended();

		return instance;
	}

	public void set_cm(ScanManager scanManager) {
	}

	/**
	 * Required by Notify. It does nothing here, although the constructor registers this panel for
	 * "print"/"printer".
	 */
	public void paramChanged(String group, String paramname, String value) {
	}

	/**
	 * With the printer parameter set to VirtualFilePrinter, for example, the heading reads as the
	 * translated "Settings for printer" followed by ": VirtualFilePrinter".
	 */
	public void show_panel() {
		label_settings.setText(Language.__("Settings for printer") + ": " + (Set_Get_Param.getInstance().getparamvalue("print", "printer")));
		setVisible(true);
	}

	private void button_closeActionPerformed(ActionEvent e) {
		ScanManager.getInstance().show_settings();
	}

	/**
	 * Label texts go through Language.__, while translateTipp receives the untranslated keys.
	 */
	private void set_text() {
		label_settings.setText(Language.__("Settings for printer") + ":");
		label_priority.setText(Language.__("Priority"));
		label_tolerance.setText(Language.__("Tolerance"));
		label_label.setText(Language.__("Label"));
		label_banner.setText(Language.__("Banner"));
		label_stamps.setText(Language.__("Stamps"));
		label_fallbacks.setText(Language.__("Fallbacks"));
		button_close.setText(Language.__("Back"));	
		label_quality.setText(Language.__("Quality"));
		
			ComponentHelper.translateTipp(label_settings, "Settings for printer");
			ComponentHelper.translateTipp(label_priority, "Priority");
			ComponentHelper.translateTipp(label_tolerance, "Tolerance");
			ComponentHelper.translateTipp(label_label, "Label");
			ComponentHelper.translateTipp(label_banner, "Banner");
			ComponentHelper.translateTipp(label_stamps, "Stamps");
			ComponentHelper.translateTipp(label_fallbacks, "Fallbacks");
			ComponentHelper.translateTipp(button_close, "Back");	
			ComponentHelper.translateTipp(label_quality, "Quality");
	}	
	
	
	private void check_quality() {
		// The comparison is exact and case-sensitive, so the quality parameter is read for every
		// printer name except exactly "VirtualFilePrinter".
		if (!Set_Get_Param.getInstance().getparamvalue("print", "printer").equals("VirtualFilePrinter")) {
			Set_Get_Param.getInstance().getparamvalue("print", "quality");
		}
	}


}
