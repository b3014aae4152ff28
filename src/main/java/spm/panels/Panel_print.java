/*
 * Builds the print screen from a form file and hosts singleton sub-panels in two containers.
 * Settings-style panels are stacked in the same "0 1" cell of panel1, and the job file list and a
 * loading panel share the "0 0" cell of panel2. The show_* methods change which stacked panel is
 * visible by hiding the others and revalidating panel1. Changes to print/printer and print/zoom
 * re-run set_panels with the current printer type. A loading popup, sized from the gap between
 * panel2 and panel1, is opened or closed from the active-status notification, but only while this
 * screen is showing.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_loadings;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.NotifyActiveStatus;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_filelist_viewer;

public class Panel_print extends JPanel implements Notify, NotifyActiveStatus {
	/**
	 * Created on the first getInstance call and never reset; the constructor is public, so it is
	 * not the only way to build one.
	 */
	private static Panel_print instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;

	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel_top;
	private JPanel panel_title;

	private JScrollPane scrollPane1;

	private JLabel label_file_settings;
	private JLabel label_file;
	private JLabel label_global_settings;

	public Panel_print() {
		try {
			// The path depends on ScanManager.getSoftware() and ScanManager.xtra, so each software
			// variant loads its own layout. Any exception in the constructor is only logged, and
			// fields not yet looked up stay null.
			formCreator = new FormCreator(FormLoader.load("spm/"+ ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_print.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();

                        panel_title = (JPanel) formCreator.getComponent("panel_title");
            
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);

			panel1 = (JPanel) formCreator.getComponent("panel1");
			panel2 = (JPanel) formCreator.getComponent("panel2");
			panel_top = (JPanel) formCreator.getComponent("panel_top");
			label_file_settings = (JLabel) formCreator.getComponent("label_file_settings");

			label_file = (JLabel) formCreator.getComponent("label_file");
			// The file label starts out detached from the title; setFileLabel adds it back when a
			// real file name arrives.
			panel_title.remove(label_file);
			
			label_global_settings = (JLabel) formCreator.getComponent("label_global_settings");
			
			// This must follow the panel1 and panel2 lookups, because set_panels adds children to
			// both.
			set_panels(Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type"));

			// Only the desktop layout has its scroll pane looked up here; a unit increment of 16
			// makes each wheel step scroll 16 pixels.
			if (ScanManager.software.equals("desktop")) {
				scrollPane1 = (JScrollPane) formCreator.getComponent("scrollPane1");
				scrollPane1.getVerticalScrollBar().setUnitIncrement(16);
			}

			RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
					"printer");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
					"zoom");

			RegisterParamsNew.getInstance().registerNotifyActive(this);
			
			// Runs last because it needs label_global_settings, which is looked up above.
			set_text();
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The arguments are ignored; any registered change re-reads info_printer_type and rebuilds the
	 * stacked panels.
	 */
	public void paramChanged(String section, String param, String value) {
            set_panels(Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type"));
	}

	public static Panel_print getInstance() {
		if (instance == null)
			instance = new Panel_print();

		return instance;
	}
        
        /**
         * The values "null" and "presets" switch the title to the preset text and detach the file
         * label. Any other name loses its trailing bracket part: "plan.pdf [3]" has "[" at 9, and
         * substring(0, 8) gives "plan.pdf". Without a "[" the index is -1, substring throws, and
         * the name is kept whole. Names longer than 25 characters become 22 characters plus "...",
         * which is 25 in total.
         */
        public void setFileLabel(String file) {
			if(!file.equals("null") && !file.equals("presets")) {
                            try {
				file = file.substring(0, file.lastIndexOf("[")-1);
                            } catch (Exception e) {
                                    //no substring found
                            }
                            if(file.length()>25) {
                                file = file.substring(0, 22)+"...";
                            }
                            
                            label_file_settings.setText(Language.__("file_settings"));
                            label_file.setText(" ("+file+")");
                            label_file.setVisible(true);
                            // Swing removes a component from its parent before adding it, so
                            // repeated calls do not duplicate the label.
                            panel_title.add(label_file);
                            
                         // update tooltips
                            ComponentHelper.translateTipp(label_file_settings, "file_settings");
                            
			} else {
                            panel_title.remove(label_file);
                            label_file_settings.setText(Language.__("file_pre_settings"));
                            
                         // update tooltips
                            ComponentHelper.translateTipp(label_file_settings, "file_pre_settings");
                            
			} 
			
			// The title is laid out again after the label is attached or detached.
			panel_title.revalidate();
		}

	/**
	 * Brings the folder panel forward by hiding the LED settings panel, then refreshes panel1's
	 * layout.
	 */
	public void show_print_folder() {
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_folder.getInstance().setVisible(true);
		this.panel1.revalidate();
	}

	public void show_print_scaling() {
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_settings_hp.getInstance().setVisible(false);
		Panel_print_scaling.getInstance().setVisible(true);
		this.panel1.revalidate();
	}

	/**
	 * Hides the other views and then picks the settings panel by printer type: "rowe_led" shows
	 * Panel_print_settings, and any other value shows the hp variant. set_text restores the preset
	 * title. The black backgrounds set here contrast with the dark gray used by the fallbacks and
	 * info views.
	 */
	public void show_print_settings() {
		Panel_print_folder.getInstance().setVisible(false);
		Panel_print_fallbacks.getInstance().setVisible(false);
		Panel_print_info_fields.getInstance().setVisible(false);
		Panel_print_design_extended.getInstance().setVisible(false);
		Panel_print_scaling.getInstance().setVisible(false);

		if (Set_Get_Param.getInstance().getparamvalue("print",
				"info_printer_type").equals("rowe_led")) {
			Panel_print_settings.getInstance().setVisible(true);
			Panel_print_settings_hp.getInstance().setVisible(false);
		} else {
			Panel_print_settings.getInstance().setVisible(false);
			Panel_print_settings_hp.getInstance().setVisible(true);
		}

		set_text();
		panel_top.setBackground(Color.black);
                panel_title.setBackground(Color.black);
		panel1.revalidate();
	}

	/**
	 * The fallbacks panel is shown through its own show_panel instead of setVisible, and the title
	 * switches to the fallbacks text.
	 */
	public void show_panel_fallbacks() {
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_settings_hp.getInstance().setVisible(false);
		Panel_print_info_fields.getInstance().setVisible(false);
		Panel_print_fallbacks.getInstance().show_panel();

		label_file_settings.setText(Language.__("fallbacks"));

		panel_top.setBackground(new Color(64,64,64));
                panel_title.setBackground(new Color(64,64,64));
		panel1.revalidate();
                
                // update tooltips
                ComponentHelper.translateTipp(label_file_settings, "fallbacks");
	}

	/**
	 * The title and dark gray header are set before the info panel's show_panel runs.
	 */
	public void show_panel_info_fields() {
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_settings_hp.getInstance().setVisible(false);
		Panel_print_fallbacks.getInstance().setVisible(false);

		label_file_settings.setText(Language.__("information"));

		panel_top.setBackground(new Color(64,64,64));
                panel_title.setBackground(new Color(64,64,64));
		Panel_print_info_fields.getInstance().show_panel();
		panel1.revalidate();
                
                // update tooltips
                ComponentHelper.translateTipp(label_file_settings, "information");
	}

	/**
	 * Hides every other stacked panel, including multiprint, then makes favorites visible and
	 * calls its init.
	 */
	public void show_edit_favorites() {
		Panel_print_folder.getInstance().setVisible(false);
		Panel_print_fallbacks.getInstance().setVisible(false);
		Panel_print_info_fields.getInstance().setVisible(false);
		Panel_print_design_extended.getInstance().setVisible(false);
		Panel_print_scaling.getInstance().setVisible(false);
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_settings_hp.getInstance().setVisible(false);
		Panel_edit_multiprint.getInstance().setVisible(false);

		Panel_edit_favorites.getInstance().setVisible(true);
		Panel_edit_favorites.getInstance().init();

		panel1.revalidate();
	}

	/**
	 * Same pattern as show_edit_favorites, with the roles of favorites and multiprint swapped.
	 */
	public void show_edit_multiprint() {
		Panel_print_folder.getInstance().setVisible(false);
		Panel_print_fallbacks.getInstance().setVisible(false);
		Panel_print_info_fields.getInstance().setVisible(false);
		Panel_print_design_extended.getInstance().setVisible(false);
		Panel_print_scaling.getInstance().setVisible(false);
		Panel_print_settings.getInstance().setVisible(false);
		Panel_print_settings_hp.getInstance().setVisible(false);
		Panel_edit_favorites.getInstance().setVisible(false);

		Panel_edit_multiprint.getInstance().setVisible(true);
		Panel_edit_multiprint.getInstance().init();

		panel1.revalidate();
	}

	/**
	 * Opens a popup titled "load" and hides the file list before handing the files over. The list
	 * stays hidden until set_panel_filelist or close_panel_loading shows it again.
	 */
	public void add_files_to_job(File[] file_list) {
		this.set_panel_loading("load");
		this.panel1.revalidate();

		Panel_print_filelist_job.getInstance().add_files_to_job(file_list);
	}

	public void set_panel_filelist() {
		Panel_loading.getInstance().setVisible(false);
		Panel_print_filelist_job.getInstance().setVisible(true);
		this.panel1.revalidate();
	}

	/**
	 * The list is hidden even when startPopupLoading shows nothing because this screen is not
	 * showing.
	 */
	public void set_panel_loading(String parent) {
		this.startPopupLoading(parent);
		Panel_print_filelist_job.getInstance().setVisible(false);
		this.panel1.revalidate();
	}
        
        /**
         * Closes the popup, shows the file list again and keeps the loading panel hidden.
         */
        public void close_panel_loading() {
                closePopupLoading();
                Panel_print_filelist_job.getInstance().setVisible(true);
		Panel_loading.getInstance().setVisible(false);
		this.panel1.revalidate();
	}

	public void remove_files() {
		Panel_print_filelist_job.getInstance().remove_files();
	}

	public void file_up() {
		Panel_print_filelist_job.getInstance().file_up();
	}

	public void file_down() {
		Panel_print_filelist_job.getInstance().file_down();
	}

	public void file_preview() {
            Panel_print_filelist_job.getInstance().get_preview();
	}

	public void scroll_list(String direction) {
		Panel_print_filelist_job.getInstance().scroll_list(direction);
	}

        public void set_printer_panel() {
                set_panels(Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type"));
        }
        
	/**
	 * Re-adds all nine stacked panels to the same "0 1" cell on every call; re-adding moves an
	 * existing child rather than duplicating it. Fallbacks, info fields, design extended,
	 * favorites and multiprint always end up hidden.
	 */
	private void set_panels(String printer_type) {
		panel1.add(Panel_print_settings.getInstance(), "0 1");
		panel1.add(Panel_print_settings_hp.getInstance(), "0 1");
		panel1.add(Panel_print_fallbacks.getInstance(), "0 1");
		panel1.add(Panel_print_info_fields.getInstance(), "0 1");
		panel1.add(Panel_print_design_extended.getInstance(), "0 1");
		panel1.add(Panel_print_folder.getInstance(), "0 1");
		panel1.add(Panel_edit_favorites.getInstance(), "0 1");
		panel1.add(Panel_edit_multiprint.getInstance(), "0 1");
		panel1.add(Panel_print_scaling.getInstance(), "0 1");

		Panel_print_fallbacks.getInstance().setVisible(false);
		Panel_print_info_fields.getInstance().setVisible(false);
		Panel_print_design_extended.getInstance().setVisible(false);

		// If the scaling or folder view is visible it is kept. Only when neither is visible is a
		// settings panel chosen by printer type.
		if (!Panel_print_scaling.getInstance().isVisible()
				&& !Panel_print_folder.getInstance().isVisible()) {
			Panel_print_scaling.getInstance().setVisible(false);
			Panel_print_folder.getInstance().setVisible(false);

			if (printer_type.equals("rowe_led")) {
				Panel_print_settings_hp.getInstance().setVisible(false);
				Panel_print_settings.getInstance().setVisible(true);
			} else {
				Panel_print_settings_hp.getInstance().setVisible(true);
				Panel_print_settings.getInstance().setVisible(false);
			}
		}

		Panel_edit_favorites.getInstance().setVisible(false);
		Panel_edit_multiprint.getInstance().setVisible(false);

		// The file list and the loading panel share "0 0" in panel2, and the loading panel starts
		// hidden.
		panel2.add(Panel_print_filelist_job.getInstance(), "0 0");
		panel2.add(Panel_loading.getInstance(), "0 0");
		Panel_loading.getInstance().setVisible(false);
		panel2.setBackground(Color.GRAY);

		panel2.revalidate();
		panel2.repaint();
	}
	
	public void refresh_favorites() {
		Panel_edit_favorites.getInstance().change_param();
	}

	public void change_param(String name) {

	}

	/**
	 * An id of zero or less skips the spooler load and uses the current set. The set is started if
	 * it is inactive, so getNumSetFiles reads a running set before the file list loads that many
	 * entries.
	 */
	public void loadJob(int id, String fileName) {

		if(id>0)
			Set_Get_Param.getInstance().loadJobFromSpooler(id);
		
		if(!Set_Get_Param.getInstance().getSetActive())
			Set_Get_Param.getInstance().start_stop_Set("start");
		
		int num = Set_Get_Param.getInstance().getNumSetFiles();
		
		Panel_print_filelist_job.getInstance().loadJob(num);
	}
	
	private void set_text() {
                label_file_settings.setText(Language.__("file_pre_settings"));
                label_global_settings.setText(Language.__("global_settings"));  
                
	        // update tooltips
                ComponentHelper.translateTipp(label_file_settings, "file_pre_settings");
                ComponentHelper.translateTipp(label_global_settings, "global_settings");
	}
	
	/**
	 * Holds the last status from setNotifiedActiveStatus; setPopupLoading reads it.
	 */
	private boolean isButtonActive = false;
	
	@Override
	public void setNotifiedActiveStatus(boolean clickStatus) {
		this.isButtonActive = clickStatus;
		setPopupLoading();
	}
	
	/**
	 * The width is what panel2 has beyond panel1: 1200 - 400 gives 800. Before layout, both sizes
	 * are 0, which gives 0 by 0.
	 */
	public Dimension getShowPanelDim(){
		int w = panel2.getWidth() - panel1.getWidth();
		int h = panel2.getHeight();
		return new Dimension(w, h);
	}

	/**
	 * Acts only once ScanManager exists and its mode is "print"; otherwise it closes the popup. An
	 * active button or a double-click in the file list closes the popup and clears the
	 * double-click flag. Otherwise a new thread opens the popup, keeping a "print" status and
	 * replacing any other status with "refresh".
	 */
	private void setPopupLoading(){
		if (ScanManager.isCreated
				&& ScanManager.getInstance().getMode().equals("print")) {
			if (isButtonActive || Panel_print_filelist_job.getInstance().isDoubleClicked) {
				Panel_print_filelist_job.getInstance().isDoubleClicked = false;
				closePopupLoading();
			} else {
				new Thread() {
					public void run() {
                                                // keep the 'print' status, show 'refresh' otherwise
                                                String labelStatus = Popup_loadings.getInstance().getLabelStatusText();
                                                if (!labelStatus.equals("print")) {
                                                    labelStatus = "refresh";
						}
                                                startPopupLoading(labelStatus);
					}
				}.start();
			}
		} else {
			closePopupLoading();
		}
	}
	
	
	/**
	 * True only while the global settings label is on screen and the file list viewer popup is not
	 * visible.
	 */
	public boolean isPrinMasterProActive(){
		return (label_global_settings.isShowing() && !Popup_filelist_viewer.getInstance().isPopupVisible());
	}

	/**
	 * Does nothing while the screen is inactive; otherwise the popup is sized to getShowPanelDim
	 * and given the title as its status.
	 */
	public void startPopupLoading(String title){
		if(isPrinMasterProActive()){
			Popup_loadings.getInstance().setDimension(getShowPanelDim());
			Popup_loadings.getInstance().setStatus(title);
		}
	}

	/**
	 * Closes the popup whatever its state and hides the loading panel as well.
	 */
	public void closePopupLoading() {
		Popup_loadings.getInstance().close_popup();
		Panel_loading.getInstance().setVisible(false);
	}
}
