/*
 * Provides a singleton toolbar with three buttons: two switch the job list between active and
 * ready jobs, and one cancels all jobs. Deleting all jobs may require a power-user login. In that
 * case the button opens a LoginDialog whose LoginManager reports back through callback. The
 * callback then either starts the deletion or asks for the login again. last_action records the
 * latest button, so a login only leads to deletion when delete was the last action. The deletion
 * itself runs on its own thread after a yes/no confirmation, with all registered buttons disabled
 * until it ends.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.LoginManager;
import rowe.common_components.gui.components.LoginWorker;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.conftool.user.login.LoginDialog;

import spm.ScanManager;

/**
 * This class contains the toolbar panel which holds some buttons for more functions
 */
public class Panel_toolbar_joblist extends RowePanel {

	/**
	 * Created on the first getInstance call.
	 */
	private static Panel_toolbar_joblist instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JPanel panel3;
	private JButton button_active_jobs;
	private JButton button_ready_jobs;
	private JButton button_delete_all_jobs;
	/**
	 * Plain and highlighted button backgrounds, chosen in the constructor by software type.
	 */
	private Icon icon_background;
	private Icon icon_background_active;

	/**
	 * get instance of this class
	 * 
	 * @return
	 */
	public static Panel_toolbar_joblist getInstance() {
		if (instance == null) {
			instance = new Panel_toolbar_joblist();
		}
		return instance;
	}

	public Panel_toolbar_joblist() {
		try {
			// The form path depends on ScanManager's software and xtra values.
			formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + ScanManager.xtra + "panel_toolbar_joblist.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);

			panel3 = (JPanel) formCreator.getComponent("panel3");
			panel3.setOpaque(true);
			panel3.setBackground(new Color(246, 246, 246));
			button_active_jobs = (JButton) formCreator.getComponent("button_active_jobs");
			button_ready_jobs = (JButton) formCreator.getComponent("button_ready_jobs");
			button_delete_all_jobs = (JButton) formCreator.getComponent("button_delete_all_jobs");
			button_delete_all_jobs.setToolTipText(Language.__("delete_all_jobs"));
			if (ScanManager.software.equals("desktop")) {
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_white.jpg"));
				icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x37_white_active.jpg"));
			} else {
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_180x60.jpg"));
				icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_180x60_active.jpg"));
			}
			RegisterParamsNew.getInstance().registerButtons(button_active_jobs);
			RegisterParamsNew.getInstance().registerButtons(button_ready_jobs);
			RegisterParamsNew.getInstance().registerButtons(button_delete_all_jobs);
			set_text();
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * "active" highlights the active-jobs button; any other value highlights the ready-jobs
	 * button.
	 */
	public void setButtons(String actual_job) {

		if (actual_job.equals("active")) {
			button_active_jobs.setIcon(icon_background_active);
			button_ready_jobs.setIcon(icon_background);
			// Orange text marks the selected button.
			button_active_jobs.setForeground(new Color(255, 169, 0));
		} else {
			button_active_jobs.setIcon(icon_background);
			button_ready_jobs.setIcon(icon_background_active);
			button_ready_jobs.setForeground(new Color(255, 169, 0));
		}

	}

	private void button_active_jobsActionPerformed(ActionEvent e) {
		// Overwriting last_action means a later login callback no longer triggers deletion.
		last_action = "active_jobs";
		Panel_joblist.getInstance().change_list_view("active");
		button_active_jobs.setIcon(icon_background_active);
		button_ready_jobs.setIcon(icon_background);
		button_active_jobs.setForeground(new Color(255, 169, 0));
	}

	private void button_ready_jobsActionPerformed(ActionEvent e) {
		last_action = "ready_jobs";
		Logging.getLogger().debug("SHOW READY JOBS");

		Panel_joblist.getInstance().change_list_view("ready");
		button_active_jobs.setIcon(icon_background);
		button_ready_jobs.setIcon(icon_background_active);
		// The active button's text goes back to white; the ready button's text colour is left
		// unchanged here.
		button_active_jobs.setForeground(Color.white);
	}

	private void button_delete_all_jobsActionPerformed(ActionEvent e) {
		last_action = "delete_all";
		// When a power user is required, deletion continues from callback after the login dialog
		// reports back.
		if (Set_Get_Param.getInstance().getJoblistPowerUserNeeded()) {
			startLoginManager();
		} else {
			startActionAllDelete();
		}

	}

	/**
	 * Returns true when no power user is required, or when isPowerUserLoggedIn confirms a login.
	 */
	private boolean checkActionPerformed() {
		int answer = 0;
		boolean flag = false;
		if (Set_Get_Param.getInstance().getJoblistPowerUserNeeded()) {
			if (isPowerUserLoggedIn()) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	private void startActionAllDelete() {
		// Buttons are disabled before the thread starts and re-enabled in both the yes and the no
		// branch.
		RegisterParamsNew.getInstance().setButtons(false);
		Thread thread_submit = new Thread(new Runnable() {

			public void run() {
				Popup_option_pane.getInstance(ScanManager.software).show_popup("opt_delete_all_jobs", "", "", "");
				// The answer is read right after show_popup returns, on this worker thread.
				if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
					Popup_message_viewer.getInstance().show_popup("please_wait");
					Set_Get_Param.getInstance().cancelAllJobs();
					// Reloads the active list so that the cancelled jobs disappear.
					Panel_joblist.getInstance().init("active");
					RegisterParamsNew.getInstance().setButtons(true);
					Popup_message_viewer.getInstance().close_popup();
				} else {
					RegisterParamsNew.getInstance().setButtons(true);
				}

			}
		}, "OptionPane");
		thread_submit.start();

	}

	/**
	 * set all texts to GUI that they were translated to the actual language
	 */
	private void set_text() {
		button_active_jobs.setText(Language.__("Active jobs"));
		button_ready_jobs.setText(Language.__("Ready jobs"));
		button_delete_all_jobs.setText(Language.__("delete_all_jobs"));

		ComponentHelper.translateTipp(button_active_jobs, "Active jobs");
		ComponentHelper.translateTipp(button_ready_jobs, "Ready jobs");
		ComponentHelper.translateTipp(button_delete_all_jobs, "delete_all_jobs");
	}

	public void set_cm(ScanManager sm) {
	}

	@Override
	public void callback(String object_cb) {
		if (object_cb.contains("loginPerformed")) {
			if (last_action.equals("delete_all")) {
				if (checkActionPerformed()) {
					startActionAllDelete();
				} else {
					startLoginManager();
				}
			}
		}
	}

	/**
	 * Starts empty, so a callback that arrives before any button has been pressed does nothing.
	 */
	private String last_action = "";
	private LoginWorker loginWorker;
	LoginDialog loginDialog;

	/**
	 * This method starts LoginManager (used to check whether user login was
	 * successfull or not
	 */
	private void startLoginManager() {
		// The LoginManager is given the singleton as its callback target. Each call builds a new
		// dialog and a new worker, replacing the previous ones.
		loginDialog = new LoginDialog(new LoginManager(this.instance), true);
		this.loginWorker = new LoginWorker(loginDialog);
		loginDialog.setLoginWorker(this.loginWorker);
	}

	/**
	 * This method returns true, if the power use is allowed at this time, that
	 * means user is right and needed login was performed successfully
	 */
	private boolean isPowerUserLoggedIn() {
		// All three checks must hold: a worker exists, its user id is positive, and it reports
		// being logged in.
		if (this.loginWorker != null) {
			if (loginWorker.getUser().getId() > 0) {
				if (loginWorker.isLoggedIn()) {
					return true;
				}
			}
		}
		return false;
	}

}
