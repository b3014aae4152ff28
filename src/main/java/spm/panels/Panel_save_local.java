package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_save_local extends JPanel implements Notify {

	private static Panel_save_local instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	/**
	 * Parent window for the file chooser. It also carries the logo icon.
	 */
	JDialog dialog = new JDialog();
	private JFileChooser fc;
	private JButton button_location;
	private JButton button_explorer;
	private File currentDirectory;
	/**
	 * "none" means the software value has not been given yet; initComponents then takes it, and
	 * the button font size, from ScanManager.
	 */
	private String software = "none";
	private String scanButtonFontSize="3";
	/**
	 * Longest display text for the location button before it is cut and "..." is appended.
	 */
	private int max_length = 35;
	/**
	 * Last directory that checkDirectoryAccess tested, so the same directory does not raise the
	 * same popup again.
	 */
	private String alreadyCheckedDir = "";
	/**
	 * Set on every getStorageLocation(false) call: true while local_uri points to a scan box.
	 */
	private boolean isScanBoxSet = false;

	private void initComponents() {
		// The one-argument constructor sets software first, so ScanManager is not consulted then
		// and scanButtonFontSize keeps "3".
		if (software.equals("none")) {
			software = ScanManager.getSoftware();
			scanButtonFontSize = ScanManager.button_font_size;  
		}
		
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + software + "panels/panel_save_local.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
			
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		
		// The chooser is created after the form, so a form that failed to load still leaves a
		// working chooser for the code below.
		fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		button_location = (JButton) formCreator.getComponent("button_location");
		button_explorer = (JButton) formCreator.getComponent("button_explorer");
		
		RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "printer");
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerButtons(button_location);
		RegisterParamsNew.getInstance().registerButtons(button_explorer);
		set_text();
		// Snapshot of the chooser's initial directory. cleanStorageLocation and the last fallback
		// in comp_init use it.
		currentDirectory = fc.getCurrentDirectory();
	}

	/**
	 * This variant fixes max_length at 30 and, unlike the no-argument constructor used by
	 * getInstance, runs no directory access check.
	 */
	public Panel_save_local(String software) {
		this.software = software;
		max_length = 30;
		initComponents();
	}

	public Panel_save_local() {
		initComponents();
		checkDirectoryAccess();
	} 
	
	public static Panel_save_local getInstance() {
		if (instance == null)
			 instance = new Panel_save_local();			 
		 return instance; 
	}	 	   	

	public void set_cm(ScanManager sm) {
	}

	public void paramChanged(String group, String paramname, String value) {
		comp_init();
	} 
	
	/**
	 * Only the exact string "on" enables the button. Any other value greys it out and removes it
	 * from the registered buttons.
	 */
	public void setButtons(String set) {
		if (set.equals("on")) {
			button_location.setForeground(Color.white);
			RegisterParamsNew.getInstance().registerButtons(button_location); 
		}
		else {
			button_location.setForeground(Color.gray);
			RegisterParamsNew.getInstance().removeRegisteredButtons(button_location);
		}
	}
	
	/**
	 * Resets the stored location to the remembered starting directory, without the trailing
	 * separator that chooseLocation appends.
	 */
	public void cleanStorageLocation() {
		Set_Get_Param.getInstance().setparamvalue("print", "storage_location", "" + currentDirectory);
	}
	
	
	/**
	 * With set true, the raw parameter comes back and isScanBoxSet is left alone. Otherwise a box
	 * URI turns the stored box name into its link through Panel_save_network. local_uri is read
	 * only when ScanManager exists and its main mode is not "print"; otherwise it stays empty and
	 * the box path is never taken.
	 */
	private String getStorageLocation(boolean set) {
		String storage_loc = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
		String local_uri = "";
		if (ScanManager.isCreated && ! ScanManager.getInstance().getMainModus().equalsIgnoreCase("print"))
		    local_uri = Set_Get_Param.getInstance().getparamvalue("print", "local_uri");
		Logging.getLogger().debug("getStorageLoc:" + local_uri + " "+ storage_loc + " " + isScanBoxSet);
		if (set) return storage_loc;
		if (local_uri.startsWith("box://")) {
			isScanBoxSet = true;
			return Panel_save_network.getInstance().getBoxLink(storage_loc);
		}
		isScanBoxSet = false;
		return storage_loc;
	}
	
	public void comp_init() {
		String printer_type = Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type");		
		String printer = Set_Get_Param.getInstance().getparamvalue("print", "printer");
		String fileName;
		String storage_loc = getStorageLocation(false);
		String local_uri = "";
		if (ScanManager.isCreated && ! ScanManager.getInstance().getMainModus().equalsIgnoreCase("print"))
		    local_uri = Set_Get_Param.getInstance().getparamvalue("print", "local_uri");
		String text = Language.__("Location");
		fileName = "";
		// Only file or email printer types, or a printer name starting with "virtualfileprinter"
		// in any case, update the button. For all other printers this method changes nothing.
		if (printer_type.equals("file") || printer_type.equals("email") || printer.toLowerCase().startsWith("virtualfileprinter")) {
			File f = new File(storage_loc);
			
			// In box mode, storage_loc holds the box link, which the chooser uses. The button
			// shows the raw box name from getStorageLocation(true) under the label
			// "Location-ScanBox".
			if (f.isDirectory() || local_uri.startsWith("box://")) {
				fc.setCurrentDirectory(f);
								
				if (!local_uri.startsWith("box://")) {
					fileName = checkDirectoryString(storage_loc);
				}
				else {
					fileName = getStorageLocation(true);
					text = Language.__("Location-ScanBox");
				}
				
			}
			else if (fc.getCurrentDirectory().isDirectory()) {
				fileName = "" + fc.getCurrentDirectory();	
				Set_Get_Param.getInstance().setparamvalue("print", "storage_location", fileName + File.separator);
				fileName = checkDirectoryString(fileName);
			} else {
				// Last fallback: the remembered start directory is shown in full and stored as is.
				// The checkDirectoryString call here only sets the tooltip.
				fileName = "" + currentDirectory;
				checkDirectoryString(fileName);
				Set_Get_Param.getInstance().setparamvalue("print", "storage_location", fileName);
			}			
			ComponentHelper.twoSizes(button_location, text, fileName);
			
			checkDirectoryAccess();

		}
	}

	/**
	 * The tooltip gets the full text before "\\" pairs are collapsed to a single backslash. With
	 * max_length 35, a 40-character path is cut to its first 35 characters plus "...", giving 38.
	 * On the desktop skin the limit is set to 30 and stays at 30 for later calls.
	 */
	private String checkDirectoryString(String filename) {
		button_location.setToolTipText(filename);
		filename = filename.replace("\\\\", "\\");
		if (ScanManager.software.equals("desktop")) {
			max_length = 30;
		}
		if (filename != null && filename.length() > max_length) {
			button_location.setToolTipText(filename);
			filename = "" + filename.subSequence(0, max_length) + "...";
		}
		return filename;
	}
	
	private void chooseLocation() {
		Image icon_logo = getToolkit().getImage("rowe/common_components/gui/images/logo64x64.jpg");
		dialog.setIconImage(icon_logo);
		String str = null;
		fc.setDialogTitle("  "+Language.__("select_directory"));		
        // On approval, an existing directory is shown, stored with a trailing separator and made
        // the chooser's current directory; a missing one only raises a popup.
        if (fc.showDialog(dialog, Language.__("OK")) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            if (f.exists()) {
                str = checkDirectoryString("" + f);
                ComponentHelper.twoSizes(button_location, Language.__("Location"), str);
                Set_Get_Param.getInstance().setparamvalue("print", "storage_location", f + File.separator);
                fc.setCurrentDirectory(fc.getSelectedFile());
                // The first drive entry is prefix-tested against the possibly shortened display
                // text. USB mode in Panel_scan is switched off when the chosen path lies outside
                // that drive.
                if (PrinterType.getInstance().getDrives().size() > 0 && (!str.startsWith((String)PrinterType.getInstance().getDrives().elementAt(0))))
                		Panel_scan.getInstance().setUSB(false);
                checkDirectoryAccess();
            } else Popup_message_viewer.getInstance().show_popup("msg_dir_not_exists");
        }
	}
	
	/**
	 * Check if it is possible to create a new file in the selected destination directory
	 */
	private void checkDirectoryAccess() {		
			String dir = getStorageLocation(false);
			String printer = Set_Get_Param.getInstance().getparamvalue("print", "printer");
			
			// The probe runs only for a non-empty directory, outside TWAIN mode, and when the
			// printer name is exactly "VirtualFilePrinter".
			if (!dir.equals("") && !ScanManager.twainMode && printer.equals("VirtualFilePrinter")) {
				Logging.getLogger().debug("checkDirectoryAccess: " + dir);
				File dirFile = new File(dir);
				if (!alreadyCheckedDir.equals(dir)) {
					alreadyCheckedDir = dir;
					if (dirFile.exists()) {
						// createNewFile returns false when "dummy.txt" already exists, so an
						// existing file of that name is never deleted. Only an IOException counts
						// as access denied.
						File dummyFile = new File(dirFile, "dummy.txt");
						try {
							if (dummyFile.createNewFile())
								dummyFile.delete();
						} catch (IOException ioe) {
							Popup_message_viewer.getInstance().show_popup("error_access_denied");
						}
					} else {
						Popup_message_viewer.getInstance().show_popup("msg_dir_not_exists");
					}
				}
			}
	}
	
	
	
	
	

	private void button_locationActionPerformed(ActionEvent e) {
		// While a scan box is selected, clicking the button does nothing.
		if (!isScanBoxSet) chooseLocation();
	}

	private void button_explorerActionPerformed(ActionEvent e) {
		Runtime runtime = Runtime.getRuntime();
		
		String storage_loc = getStorageLocation(false);
		// Doubled backslashes are collapsed only for local paths; a box link keeps the form that
		// getBoxLink produced.
		if (!isScanBoxSet) storage_loc = storage_loc.replace("\\\\", "\\");

    String command = "explorer.exe \"" + storage_loc + "\"";
		Logging.getLogger().debug(command);
    
		// The command is built first, but on Linux only a popup is shown and nothing is run.
		if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {
			Popup_message_viewer.getInstance().show_popup("local_filesystem_not_supported_linux");
			return;
		}

		try {
			runtime.exec(command);
		} catch (IOException e1) {
			Popup_message_viewer.getInstance().show_popup("error_open_explorer");
			e1.printStackTrace();
		}

	}

	private void set_text() {
		button_location.setText(Language.__("Location"));
		button_explorer.setToolTipText(Language.__("open_explorer"));					
	}

}
