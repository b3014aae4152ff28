/*
 * Keeps the print job's file list: a JList whose model holds one display string per loaded file,
 * plus a parallel fileStatus vector saying whether each file loaded without error. Files enter
 * through add_files_to_job, drag and drop, or loadJob. Each path disables the buttons and runs a
 * worker thread that feeds every file through Set_Get_Param and checkImage, then refreshes
 * Panel_print and the action buttons and selects a row. Selecting a row through setFileActive
 * saves the old file's options, makes the new index active and reloads all registered parameters.
 * Removing and reordering update the model, fileStatus and Set_Get_Param at the same indices, so
 * the three stay in one order.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.Popup_loadings;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JPreviewPanel;
import spm.popup.Popup_filelist_viewer;

public class Panel_print_filelist_job extends JPanel {
	/**
	 * One shared panel, created lazily by getInstance; the delete-key handler reaches remove_files
	 * through it.
	 */
	private static Panel_print_filelist_job instance = null;
	// the form creator
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	// JFD components
	private JPanel panel1;
	private JScrollPane scrollPane1;

	private JList list1;
	/**
	 * Display strings in job order; row i here belongs to entry i of fileStatus and to set file i
	 * in Set_Get_Param.
	 */
	private DefaultListModel model = new DefaultListModel();

	/**
	 * Current vertical scroll offset in pixels used by scroll_list, kept between 0 and list height
	 * minus viewport height.
	 */
	private int counter = 0;

	/**
	 * Row height in pixels, 60 on touch or tablet and 30 otherwise; scroll_list also uses it to
	 * round page steps to whole rows.
	 */
	private static int cell_height;

	private Icon icon;
	private Icon icon_file;
	private Icon icon_file_error;
	private Font font;
	
	/**
	 * Boolean per row, true when checkImage found no error; the cell renderer reads it by row
	 * index, so it must grow and shrink together with model.
	 */
	private Vector fileStatus = new Vector();

	private File[] set_files;
	private int len;
	private File file;
	/**
	 * Dropped files and their count are kept in fields so the drop worker thread can read them
	 * after drop has returned.
	 */
	private List files;
	/**
	 * Row recorded by the last single click; a second click counts as a double click only on this
	 * same row.
	 */
	private int index;
	protected boolean isDoubleClicked = false;

	public Panel_print_filelist_job() {
		// make a new instance of my form creator and register my form
		try {
			// The form file is looked up under a folder prefix returned by
			// ScanManager.getSoftware().
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_print_filelist_job.jfd"));

			formCreator.setTarget(this);
			// At design time the empty mainPanel stays in place of the created form.
			if (!Beans.isDesignTime())
				mainPanel = (JPanel) formCreator.create();

			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		// get components from JFD to use in code
		panel1 = (JPanel) formCreator.getComponent("panel1");
		list1 = (JList) formCreator.getComponent("list1");
		list1.setModel(model);

		scrollPane1 = (JScrollPane) formCreator.getComponent("scrollPane1");

		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		// register list to get them disabled and false, if a function is active
		RegisterParamsNew.getInstance().registerLists(list1);

		// Touch and tablet builds get taller rows, a 14-point font and larger icons; every other
		// software value gets the desktop set.
		if (ScanManager.software.equals("touch")|| ScanManager.software.equals("tablet")) {
			cell_height = 60;
			icon_file = new ImageIcon(getClass().getResource(
					"/spm/images/background_file.png"));
			icon_file_error = new ImageIcon(getClass().getResource(
					"/spm/images/background_file_error.png"));
			font = new Font("sansserif", Font.BOLD, 14);
		} else {
			cell_height = 30;

			icon_file = new ImageIcon(getClass().getResource(
					"/spm/images/background_file_desktop.png"));
			icon_file_error = new ImageIcon(getClass().getResource(
					"/spm/images/background_file_error_desktop.png"));
			font = new Font("sansserif", Font.BOLD, 11);
		}

		// set fixed list cell height
		list1.setFixedCellHeight(cell_height);
		// Allow Drag and Drop
		list1.setDragEnabled(true);

		// Builds a fresh label per row, showing the part after the last backslash with a
		// three-space indent, the full string as tooltip, and the normal or error icon picked from
		// fileStatus at the same index; selected rows turn dark gray with white text.
		list1.setCellRenderer(new ListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel label = new JLabel();
				// reduce filepath to filename without path
				String s = getFilenameWithoutPath((String) value);
				label.setText("   " + s);
				label.setFont(font);

				if (((Boolean) fileStatus.get(index)).booleanValue() == true) {
					label.setIcon(icon_file);
				} else {
					label.setIcon(icon_file_error);
				}

				label.setBackground(Color.GRAY);
				label.setOpaque(true);
				label.setToolTipText((String) value);

				if (isSelected) {
					label.setBackground(Color.DARK_GRAY);
					label.setForeground(Color.white);
				}
				return label;
			}
		});

		// Each click is handled on a new thread. A double click on the row held in index hides the
		// preview and opens the viewer popup. Otherwise, only while no function is active, a
		// single click with fewer than two rows selected records the row in index, while any other
		// click passes all selected indices to setActiveSetFiles.
		list1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				new Thread() {
					public void run() {
						if (e.getClickCount() == 2 && index==list1.getSelectedIndex()) {
							isDoubleClicked = true;
							JPreviewPanel.getInstance().removeImage();
							Popup_filelist_viewer.getInstance().show_popup(list1);
							Panel_print.getInstance().closePopupLoading();
						} else {
							isDoubleClicked = false;
							if (RegisterParamsNew.getInstance().function_not_active) {
								if (e.getClickCount() == 1
										&& list1.getSelectedIndices().length < 2) {
									index = list1.getSelectedIndex();
								} else {
									Set_Get_Param.getInstance()
											.setActiveSetFiles(
													list1.getSelectedIndices());
								}

								// Activation is queued on the event thread and runs only when
								// exactly one row is selected, so a multi-selection never replaces
								// the active file.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										if (list1.getSelectedIndices().length < 2
												&& list1.getSelectedIndices().length > 0) {
											setFileActive();
										}
									}
								});
							}
						}
					}
				}.start();
			}
		});

		list1.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			public void keyPressed(final KeyEvent evt) {
				// Delete asks for confirmation on a separate thread named OptionPane and removes
				// the selected rows only when the answer is "yes".
				if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
					Thread thread1 = new Thread(
							new Runnable() {
								public void run() {
									Popup_option_pane.getInstance(
											ScanManager.software).show_popup(
											"delete_files_from_print_job",
											"print", "", "");
									if (Popup_option_pane.getInstance()
											.getAnswer().equals("yes")) {
										Panel_print_filelist_job.getInstance().remove_files();
									}
								}
							}, "OptionPane");
					thread1.start();
				}
			}

			public void keyReleased(final KeyEvent evt) {
			}
		});

		// Drag and drop the files to the list
		DropTargetListener dtListener = new DropTargetListener() {
			@Override
			public void dragEnter(DropTargetDragEvent dtde) {
			}

			@Override
			public void dragExit(DropTargetEvent dte) {
			}

			@Override
			public void dragOver(DropTargetDragEvent dtde) {
			}

			// Only file-list transfers are accepted; anything else is logged and rejected. The
			// drop is completed right away while the worker thread loads the files.
			@Override
			public void drop(DropTargetDropEvent dtde) {
				try {
					Transferable tr = dtde.getTransferable();
					if (tr
							.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

						files = (List) tr
								.getTransferData(DataFlavor.javaFileListFlavor);

						len = files.size();

						Thread t1 = new Thread() {
							public void run() {
								try {
									for (int i = 0; i < len; i++) {
										file = (File) files.get(i);

										// Directories and other non-regular entries in the drop
										// are skipped.
										if (file.isFile()) {
											setFilesInList(file, i);
										}
									}

									Panel_print.getInstance()
											.set_panel_filelist();
									check_list_count();
									Panel_print.getInstance()
											.closePopupLoading();

									// With no selection, row 0 is selected and activated, and
									// setFileActive's thread turns the buttons back on; otherwise
									// they are turned on here.
									if (list1.getSelectedIndex() == -1) {
										list1.setSelectedIndex(0);
										setFileActive();
									} else {
										RegisterParamsNew.getInstance()
												.setButtons(true);
									}

								} catch (Exception e) {
									Logging.getLogger().error("Error: " + e);
									e.printStackTrace();
									RegisterParamsNew.getInstance().setButtons(true);
								}
							}
						};

						// Buttons are switched off before the worker starts; each branch of the
						// worker switches them on again.
						RegisterParamsNew.getInstance().setButtons(false);
						t1.start();

						dtde.getDropTargetContext().dropComplete(true);

					} else {
						Logging.getLogger().error(
								"DataFlavor.javaFileListFlavor is not supported, rejected");
						dtde.rejectDrop();
					}
				} catch (IOException io) {
					Logging.getLogger().error("Error: " + io);
					io.printStackTrace();
					dtde.rejectDrop();
				} catch (UnsupportedFlavorException ufe) {
					Logging.getLogger().error("Error: " + ufe);
					ufe.printStackTrace();
					dtde.rejectDrop();
				}
			}

			@Override
			public void dropActionChanged(DropTargetDragEvent dtde) {
			}
		};

		new DropTarget(list1, dtListener);
	}

	public static Panel_print_filelist_job getInstance() {
		if (instance == null) {
			instance = new Panel_print_filelist_job();
		}
		return instance;
	}

	/**
	 * Loads the given files in array order on a worker thread, then refreshes the panel and action
	 * buttons and closes the loading popup. On any exception the popup is closed and the buttons
	 * are re-enabled.
	 */
	public void add_files_to_job(File[] set_files) {
		list1.setEnabled(true);
		this.set_files = set_files;

		Thread t1 = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < Panel_print_filelist_job.this.set_files.length; i++) {
						setFilesInList(Panel_print_filelist_job.this.set_files[i], i);
					}

					Panel_print.getInstance().set_panel_filelist();
					check_list_count();
					Popup_loadings.getInstance().close_popup();

					// Row 0 is selected only when nothing is; setFileActive below then activates
					// whichever row is selected and re-enables the buttons through its thread.
					if (list1.getSelectedIndex() == -1) {
						list1.setSelectedIndex(0);
					} else {
						RegisterParamsNew.getInstance().setButtons(true);
					}
					setFileActive();

				} catch (Exception e) {
					Logging.getLogger().error("Error: " + e);
					e.printStackTrace();
					Popup_loadings.getInstance().close_popup();
					RegisterParamsNew.getInstance().setButtons(true);
				}
			}
		};

		RegisterParamsNew.getInstance().setButtons(false);
		t1.start();
	}

	/**
	 * One or more rows switch on the print action buttons, none switches to "no_scan"; two or more
	 * rows also show the extra buttons on both print settings panels. Example: a single file gives
	 * print actions with those buttons hidden.
	 */
	private void check_list_count() {
		if (model.size() > 0) {
			ScanManager.getInstance().setActionButton(true);
			ScanManager.getInstance().activate_action_buttons("print");
		} else {
			ScanManager.getInstance().setActionButton(false);
			ScanManager.getInstance().activate_action_buttons("no_scan");
		}

		if (model.size() > 1) {
			Panel_print_settings_hp.getInstance().setButtonsVisible(true);
			Panel_print_settings.getInstance().setButtonsVisible(true);
		} else {
			Panel_print_settings_hp.getInstance().setButtonsVisible(false);
			Panel_print_settings.getInstance().setButtonsVisible(false);
		}
	}

	public void remove_files() {
		try {
			int[] values = list1.getSelectedIndices();
			// Selected indices are removed from last to first so earlier removals do not shift
			// ones still pending: for selection {1, 3}, removing 3 first leaves 1 valid, whereas
			// removing 1 first would move the old row 3 to 2.
			for (int i = values.length - 1; i >= 0; i--) {
				fileStatus.remove(values[i]);
				model.removeElementAt(values[i]);
				Set_Get_Param.getInstance().removeSetFile(values[i]);
			}

			// When rows remain but none is selected, row 0 is activated without saving options, as
			// the previously active file may just have been removed.
			if (list1.getSelectedIndex() == -1 && model.size() > 0) {
				list1.setSelectedIndex(0);

				setFileActive(false);
			}

			Panel_print.getInstance().setFileLabel(
					""
							+ getFilenameWithoutPath(""
									+ list1.getSelectedValue()));

			check_list_count();
		} catch (Exception ex) {
		}
	}

	/**
	 * Swaps the selected row with the one above in fileStatus, model and Set_Get_Param. Trace with
	 * nu = 2 and status [a, b, c]: add(1, c) gives [a, c, b, c], remove(3) gives [a, c, b].
	 */
	public void file_up() {
		int nu = list1.getSelectedIndex();
		if (nu > 0) {
			fileStatus.add(nu - 1, fileStatus.get(nu));
			fileStatus.remove(nu + 1);

			Object value = list1.getSelectedValue();
			model.removeElementAt(nu);
			model.add(nu - 1, value);
			// The moved row is reselected so it stays the active selection.
			list1.setSelectedIndex(nu - 1);
			list1.requestFocus();
			Set_Get_Param.getInstance().moveActiveSetFile(nu - 1);
		}
	}

	/**
	 * Swaps the selected row with the one below; the last row and no selection are ignored. Trace
	 * with nu = 0 and status [a, b, c]: add(0, b) gives [b, a, b, c], remove(2) gives [b, a, c].
	 */
	public void file_down() {
		int nu = list1.getSelectedIndex();
		if (nu >= 0 && nu < model.getSize() - 1) {
			fileStatus.add(nu, fileStatus.get(nu + 1));
			fileStatus.remove(nu + 2);

			Object value = list1.getSelectedValue();
			model.removeElementAt(nu);
			model.add(nu + 1, value);
			list1.setSelectedIndex(nu + 1);
			list1.requestFocus();
			Set_Get_Param.getInstance().moveActiveSetFile(nu + 1);
		}
	}

	public void get_preview() {
		JPreviewPanel.getInstance().removeImage();
		Popup_filelist_viewer.getInstance().show_popup(list1);
	}

	/**
	 * Pages the list by the viewport height rounded down to whole rows: height 250 with 30-pixel
	 * rows gives 8 rows, a 240-pixel step. Down is capped at list height minus viewport height, up
	 * is floored at 0.
	 */
	public void scroll_list(String direction) {
		int height = scrollPane1.getHeight();

		int page_scroll_height = (height / cell_height) * cell_height;

		Point p = null;

		if (direction.equals("down")) {
			counter = counter + page_scroll_height;

			if (counter > list1.getHeight() - height) {
				counter = list1.getHeight() - height;
				p = new Point(0, list1.getHeight());
			} else {
				p = new Point(0, counter);
			}

		} else {
			counter = counter - page_scroll_height;
			if (counter < 0)
				counter = 0;
			p = new Point(0, counter);
		}

		scrollPane1.getViewport().setViewPosition(p);
		list1.revalidate();
	}

	public void setFileActive() {
		setFileActive(true);
	}

	/**
	 * Returns at once with no selection. Otherwise it optionally saves the old active file's
	 * options, makes the selected index active, then reloads all parameters on a thread that
	 * re-enables the buttons when done, even on failure.
	 */
	public void setFileActive(boolean saveOptions) {
		int selectedIndex = list1.getSelectedIndex();
		// nothing selected, so there is no file to activate
		if(selectedIndex < 0) {
			return;
		}
		
		if (saveOptions) {
			// Save options for active image before selection the new one
			Set_Get_Param.getInstance().saveActiveSetFileOptions();
		}

		Set_Get_Param.getInstance().setActiveSetFile(selectedIndex);

		Thread thread1 = new Thread() {
			public void run() {
				try {
					RegisterParamsNew.getInstance().updateAll();
					RegisterParamsNew.getInstance().setButtons(true);
					list1.requestFocus();

				} catch (Exception e) {
					RegisterParamsNew.getInstance().setButtons(true);
					e.printStackTrace();
				}
			}
		};

		// Buttons go off before the reload thread starts, so they stay off until updateAll has
		// finished.
		RegisterParamsNew.getInstance().setButtons(false);
		thread1.start();

		Panel_print.getInstance().setFileLabel(
				getFilenameWithoutPath("" + list1.getSelectedValue()));
	}

	/**
	 * Keeps the text after the last backslash: "C:\scans\a.tif [210 x 297 mm]" gives "a.tif [210 x
	 * 297 mm]". A string without backslashes is returned whole.
	 */
	private String getFilenameWithoutPath(String filename) {
		String[] str = filename.split("\\\\");
		filename = str[str.length - 1];
		return filename;
	}

	public boolean filesInList() {
		if (model.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the file as the current image set, detects its preset and records its full path as
	 * original_filename; checkImage must come last because it reads that name and the image info
	 * these calls set.
	 */
	private void setFilesInList(File file, int nu) {
		Panel_print.getInstance().set_panel_loading("load");
		Set_Get_Param.getInstance().setImageSet(file);
		Set_Get_Param.getInstance().autoDetectPreset();
		Set_Get_Param.getInstance().setparamvalue("print",
				"original_filename", file + "");
		checkImage(nu);
	}

	/**
	 * Waits in 100 ms steps on the caller's thread until no function is active, then clears the
	 * list and rebuilds it from the filesInJob sets held by Set_Get_Param, activating each index
	 * in turn so checkImage reads that set's info.
	 */
	public void loadJob(final int filesInJob) {
		while (!RegisterParamsNew.function_not_active) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		Panel_print.getInstance().set_panel_loading("load");
		RegisterParamsNew.getInstance().setButtons(false);

		model.removeAllElements();
		fileStatus.removeAllElements();

		Thread t1 = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < filesInJob; i++) {
						Set_Get_Param.getInstance().setActiveSetFile(i);
						checkImage(i);
					}

					Panel_print.getInstance().set_panel_filelist();
					check_list_count();

					if (list1.getSelectedIndex() == -1) {
						list1.setSelectedIndex(0);
						setFileActive();
					}

					RegisterParamsNew.getInstance().setButtons(true);

				} catch (Exception e) {
					Logging.getLogger().error("Error: " + e);
					e.printStackTrace();
					Panel_print.getInstance().close_panel_loading();
					RegisterParamsNew.getInstance().setButtons(true);
				}
			}
		};

		t1.start();
	}

	/**
	 * Appends one row from the active set's image info. Size in millimetres is pixels / x_res in
	 * inches times 25.4: 4961 × 7016 pixels at 600 gives about 210 × 297 mm, cast to int. Both
	 * axes use x_res. Multi-page files add the page count; an error gives only the file name and a
	 * false status.
	 */
	private void checkImage(int nu) {
		HashMap info = Set_Get_Param.getInstance().getImageGetInfo();
		int width_raw = ((Integer) info.get("width_raw")).intValue();
		int height_raw = ((Integer) info.get("height_raw")).intValue();
		int xres = ((Integer) info.get("x_res")).intValue();
		String error = ((String) info.get("error"));
		String filename = Set_Get_Param.getInstance().getparamvalue("print",
				"original_filename");

		if (error.equals("")) {
			// The status is added before the model row because adding to the model repaints the
			// list, and the renderer looks up fileStatus at that row.
			fileStatus.add(true);

			double width_mm = (((double) width_raw / xres) * 2.54) * 10;
			double height_mm = (((double) height_raw / xres) * 2.54) * 10;

			if (((Integer) info.get("pages")).intValue() > 1) {
				model.addElement(filename + " ["
						+ (int) width_mm + " x "
						+ (int) height_mm + " mm; "
						+ info.get("pages") + " " + Language.__("pages")
						+ "]");
			} else {
				model.addElement(filename + " ["
						+ (int) width_mm + " x "
						+ (int) height_mm + " mm]");
			}

		} else {
			fileStatus.add(false);
			model.addElement(filename);
		}
	}
}
