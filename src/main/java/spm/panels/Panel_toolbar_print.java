/*
 * Builds a singleton toolbar for the print job file list. Its open, delete, up, down and preview
 * buttons act on Panel_print_filelist_job, and every list action first checks that files are
 * present, showing a message otherwise. openFiles runs one shared JFileChooser, which remembers
 * the last folder between calls and can start on the first drive for "usb". removeDrive takes a
 * drive out of PrinterType and, when the chooser's last USB folder lay on that drive, returns the
 * chooser to its starting folder. The undo, redo and print-preview buttons are hidden, but their
 * handlers are still wired.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.UndoRedoStack;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_option_pane_3;
import spm.popup.Popup_preview;

/**
 * This class contains the toolbar panel which holds some buttons for more functions
 */
public class Panel_toolbar_print extends JPanel {

	/**
	 * Created on the first getInstance call.
	 */
	private static Panel_toolbar_print instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	/**
	 * Root of the drive chosen by the last "usb" openFiles call; removeDrive compares it with the
	 * removed drive.
	 */
	private File directory = null;
	/**
	 * The chooser's starting folder, captured once in the constructor and restored by removeDrive.
	 */
	private File currentDirectory;
	/**
	 * One chooser is shared across calls so that it keeps its current folder.
	 */
	private JFileChooser jFileChooser1 = new JFileChooser();
	private JButton button_open;
	private JButton button_delete;
	private JButton button_up;
	private JButton button_down;
	private JButton button_preview;
	private JButton btn_print_preview;

	/**
	 * get instance of this class singleton
	 * 
	 * @return
	 */
	public static Panel_toolbar_print getInstance() {
		if (instance == null) {
			instance = new Panel_toolbar_print();
		}
		return instance;
	}

	/**
	 * constructor
	 */
	public Panel_toolbar_print() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_toolbar_print.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
			jFileChooser1.setPreferredSize(new Dimension(800, 600));
			// Multi-selection lets getSelectedFiles return every chosen file in openFiles.
			jFileChooser1.setMultiSelectionEnabled(true);
			currentDirectory = jFileChooser1.getCurrentDirectory();
			button_open = (JButton) formCreator.getComponent("button_open");
			button_delete = (JButton) formCreator.getComponent("button_delete");
			button_up = (JButton) formCreator.getComponent("button_up");
			button_down = (JButton) formCreator.getComponent("button_down");
			button_preview = (JButton) formCreator.getComponent("button_preview");
			btn_print_preview = (JButton) formCreator.getComponent("btn_preview");
			button_open.setToolTipText(Language.__("tooltiptext_open_print_file"));
			button_delete.setToolTipText(Language.__("tooltiptext_delete_print_file"));
			button_up.setToolTipText(Language.__("tooltiptext_move_up"));
			button_down.setToolTipText(Language.__("tooltiptext_move_down"));
			button_preview.setToolTipText(Language.__("tooltiptext_preview"));
			btn_print_preview.setToolTipText(Language.__("tooltiptext_printpreview"));

			// Registers each tooltip key with ComponentHelper, after the text has been set above
			// with the same key.
			ComponentHelper.translateTipp(button_open, "tooltiptext_open_print_file");
			ComponentHelper.translateTipp(button_delete, "tooltiptext_delete_print_file");
			ComponentHelper.translateTipp(button_up, "tooltiptext_move_up");
			ComponentHelper.translateTipp(button_down, "tooltiptext_move_down");
			ComponentHelper.translateTipp(button_preview, "tooltiptext_preview");
			ComponentHelper.translateTipp(btn_print_preview, "tooltiptext_printpreview");

			// These buttons are hidden but are still registered with RegisterParamsNew below.
			btn_print_preview.setVisible(false);
			formCreator.getButton("button_undo").setVisible(false);
			formCreator.getButton("button_redo").setVisible(false);

			RegisterParamsNew.getInstance().registerButtons(button_open);
			RegisterParamsNew.getInstance().registerButtons(button_delete);
			RegisterParamsNew.getInstance().registerButtons(button_up);
			RegisterParamsNew.getInstance().registerButtons(button_down);
			RegisterParamsNew.getInstance().registerButtons(button_preview);
			RegisterParamsNew.getInstance().registerButtons(btn_print_preview);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * open files
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_openActionPerformed(ActionEvent evt) {
		ScanManager.getInstance().addFiles("normal");
	}

	/**
	 * ask the user for confirmation and remove files from the print job
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_deleteActionPerformed(ActionEvent evt) {
		// If the list is empty, a message is shown instead of the confirmation.
		if (Panel_print_filelist_job.getInstance().filesInList()) {
			// The confirmation runs on its own thread, and files are removed only when the answer
			// is "yes".
			Thread thread_submit = new Thread(new Runnable() {

				public void run() {
					Popup_option_pane.getInstance(ScanManager.software).show_popup("delete_files_from_print_job", "print", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						Panel_print_filelist_job.getInstance().remove_files();
					}
				}
			}, "OptionPane");
			thread_submit.start();
		} else {
			Popup_message_viewer.getInstance().show_popup("not_possible_no_files_in_joblist");
		}
	}

	/**
	 * 
	 * Move selected items up in the list
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_upActionPerformed(ActionEvent evt) {
		if (Panel_print_filelist_job.getInstance().filesInList()) {
			Panel_print_filelist_job.getInstance().file_up();
		} else {
			Popup_message_viewer.getInstance().show_popup("not_possible_no_files_in_joblist");
		}
	}

	/**
	 * Move selected items down in list
	 * 
	 * @param evt
	 */
	private void button_downActionPerformed(ActionEvent evt) {
		if (Panel_print_filelist_job.getInstance().filesInList()) {
			Panel_print_filelist_job.getInstance().file_down();
		} else {
			Popup_message_viewer.getInstance().show_popup("not_possible_no_files_in_joblist");
		}
	}

	/**
	 * show the preview of the files in the print job
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_previewActionPerformed(ActionEvent evt) {
		if (Panel_print_filelist_job.getInstance().filesInList()) {
			Panel_print_filelist_job.getInstance().get_preview();
		} else {
			Popup_message_viewer.getInstance().show_popup("not_possible_no_files_in_joblist");
		}
	}

	/**
	 * Redo an undone action executed prior
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_redoActionPerformed(ActionEvent evt) {
		UndoRedoStack.getInstance().doRedo();
	}

	/**
	 * Undo an action executed prior
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void button_undoActionPerformed(ActionEvent evt) {
		UndoRedoStack.getInstance().doUndo();
	}

	private void btn_previewActionPerformed(ActionEvent evt) {
		Popup_preview.getInstance().show_popup();
	}

	/**
	 * open filechooser, let user select files that should be added to print job
	 * 
	 * @param file
	 *            source of the files; "usb" opens the filechooser on the first drive
	 */
	public void openFiles(String file) {

		// A new dialog is created as the chooser's owner on each call, carrying the logo icon.
		JDialog parent = new JDialog();
		parent.setIconImage(this.getToolkit().getImage("rowe/common_components/gui/images/logo64x64.jpg"));
		jFileChooser1.setDialogTitle("  " + Language.__("add_files"));

		if (file.equals("usb")) {
			// Uses the first entry of PrinterType's drive list as the starting folder.
			String dir = (String) PrinterType.getInstance().getDrives().elementAt(0);
			directory = new File(dir);
			jFileChooser1.setCurrentDirectory(directory);
		}

		if (jFileChooser1.showDialog(parent, Language.__("Add")) == JFileChooser.APPROVE_OPTION) {
			File[] sel_files = jFileChooser1.getSelectedFiles();
			Panel_print.getInstance().add_files_to_job(sel_files);
			// JFileChooser uses the parent folder when it is given a file, so the next dialog
			// opens where the last selection was made.
			jFileChooser1.setCurrentDirectory(jFileChooser1.getSelectedFile());

		}
		// Runs whether the user approved or cancelled.
		Popup_option_pane_3.getInstance().close_popup();
	}

	/**
	 * remove drive from printerType-Class, if printer is not file, and set the filechooser back to
	 * the old dir, if the last opened dir was part of the drive
	 * 
	 * @param letter
	 *            drive
	 */
	public void removeDrive(String letter) {

		boolean set_to_old_dir = false;
		boolean is_usb = false;
		// Drives are only tracked when the configured print printer type is not "file".
		if (!PrinterType.getInstance().getPrinterType(Set_Get_Param.getInstance().getparamvalue("print", "printer")).equals("file")) {
			is_usb = true;
			// String prefix test; for example, directory "E:\" with letter "E" restores the old
			// folder. When no USB folder was chosen, directory is null and the text "null" is
			// compared instead.
			if (("" + directory).startsWith(letter)) {
				set_to_old_dir = true;
			}
		}

		if (is_usb) {
			PrinterType.getInstance().removeDrive(letter);
			if (set_to_old_dir) {
				jFileChooser1.setCurrentDirectory(currentDirectory);
			}
		}

	}

	public void set_cm(ScanManager sm) {
	}

	/**
	 * which_button is a form button name, such as "button_undo" or "button_redo".
	 */
	public void setUndoRedoToolTip(String which_button, String text) {
		formCreator.getButton(which_button).setToolTipText(text);

	}

}
