/*
 * Shows two dialogs built from form files, one for entering an account (cost centre) and one for a
 * user login, and blocks the calling thread on the shared sync lock until a button handler sets
 * answer to "start" or "cancel". On desktop the values are typed into text fields; on other
 * software variants, buttons open the on-screen keyboard, which returns the text through
 * callback() with a notifier string naming the field. Entered accounts are written to the
 * "print"/"account" parameter, and the start button checks the account or login through
 * ImageInterface before releasing the waiting caller. The keyboard buttons pass the static
 * instance as their callback target, so the object is meant to be obtained through getInstance.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.JKeyboard;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.Callback;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JEditListButton;

/**
 * Implements Callback so the on-screen keyboard can hand its text back through callback(String);
 * the Notify method paramChanged has an empty body.
 */
public class Popup_accounting implements Notify, Callback {
	/**
	 * Created lazily by getInstance; the keyboard button listeners read this field rather than
	 * this, so it is null for an object built directly with the constructor.
	 */
	private static Popup_accounting instance = null;
	/**
	 * Monitor on which show_popup and show_popup_userlogin wait and on which
	 * setClosePopupAnswerStart, setAnswerStart and cancel call notify.
	 */
	public static Object sync = new Object();
	private JDialog popup;
	private FormCreator formCreator;
	private JButton button_back;
	private JLabel label_param;
	private JEditListButton print_account;
	private JPanel panel1;
	private JPanel panel_account_user;
	private JTextField textField;
	private JButton button_account;
	/**
	 * Empty while a dialog is open, "start" or "cancel" once it is resolved; the wait loops run
	 * until it is non-empty.
	 */
	private String answer = "";
	/**
	 * Selects the current dialog: it switches the key listener's target field, the branch taken in
	 * setparams and whether checkAccount checks the login instead of the account.
	 */
	private boolean isUserPopup = false;
	private FormCreator formCreatorUser;
	private JDialog popupUser;
	private JPasswordField tf_password;
	private JTextField tf_loginname;
	private JPanel panel1User;
	private JLabel label_paramUser;
	private JButton button_backUser;
	/**
	 * Assigned from the login form and then again from the accounting form in the constructor, so
	 * after construction it holds the accounting form's button.
	 */
	private JButton button_start;
	private String errorMsg;
	/**
	 * Set only by failed checks; a value above 1 makes the start handler close the dialog with
	 * "start" even after an error.
	 */
	private int faultCode;
	private Object account;
	private JButton btn_loginname; 
	private JButton btn_password; 
	
	/**
	 * Notifier keys passed to JKeyboard.show_popup and compared again in callback to decide which
	 * value the keyboard text belongs to.
	 */
	public static final String PASSWORD = "password";
	public static final String LOGIN = "login";
	public static final String ACCOUNT = "account";	
	
	/**
	 * Keyboard-entered values for the non-desktop variants; login and pwd are reset to "" in
	 * setEmptyLoginFields before each login dialog.
	 */
	private String pwd; 
	private String login; 
	private String acc;


	/**
	 * Builds both dialogs, each in its own try block, so a failure in the login form does not stop
	 * the accounting form; exceptions are only printed and leave the affected fields null.
	 */
	public Popup_accounting() {
		// create layout - User login mask
		try {
			// The form path takes the software variant from ScanManager.getSoftware() as part of
			// the directory.
			formCreatorUser = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_login_acc.jfd"));
			formCreatorUser.setTarget(this);
			popupUser = (JDialog)formCreatorUser.create();
			label_paramUser = (JLabel)formCreatorUser.getComponent("label_param");
			button_backUser = (JButton)formCreatorUser.getComponent("button_back");
			panel1User = (JPanel)formCreatorUser.getComponent("panel1");
						
			if (ScanManager.software.equals("desktop")) {
			    /*******************
				 * User Validation *
			     *******************/
			    
			    /* create PasswordField with specific parameter */
			    tf_password = formCreatorUser.getPasswordField("tf_password");
			    // Enter in either login field runs input_keyListener, which clicks the start
			    // button.
			    tf_password.addKeyListener(input_keyListener);
			    tf_password.setHorizontalAlignment(SwingConstants.CENTER);
			    // Places the password field in row 1 of the panel's table layout, below the login
			    // name.
			    panel1User.add(tf_password, new TableLayoutConstraints(0, 1, 0 , 1, TableLayout.FULL,TableLayout.FULL));
			    tf_loginname = formCreatorUser.getTextField("tf_loginname");			
			    tf_loginname.addKeyListener(input_keyListener);
			    tf_loginname.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				 //login input
				btn_loginname = new JButton();
				btn_loginname.setFont(new java.awt.Font("sansserif", 1, 11));
				btn_loginname.setIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg")));
				btn_loginname.setHorizontalTextPosition(SwingConstants.CENTER);
				btn_loginname.setPressedIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg")));
				btn_loginname.setForeground(Color.white);
				btn_loginname.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
				 		// Opens the keyboard with empty preset text; the result comes back through
				 		// callback with the LOGIN key.
				 		JKeyboard.getInstance().setParams(Language.__("login"), "");
						JKeyboard.getInstance().show_popup(instance,LOGIN);
					}
				});
				
				panel1User.add(btn_loginname, new TableLayoutConstraints(0, 0, 0 , 0, TableLayout.FULL,TableLayout.FULL));
				
				//password input       
				btn_password = new JButton();
				btn_password.setFont(new java.awt.Font("sansserif", 1, 11));
				btn_password.setIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg")));
				btn_password.setHorizontalTextPosition(SwingConstants.CENTER);
				btn_password.setPressedIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg")));
				btn_password.setForeground(Color.white);
				btn_password.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Sets the keyboard's static isPassword flag before opening it, which the
						// login and account buttons do not do.
						JKeyboard.isPassword = true;
				 		JKeyboard.getInstance().setParams(Language.__("password"), "");
						JKeyboard.getInstance().show_popup(instance,PASSWORD);
					}
				});
				
				panel1User.add(btn_password, new TableLayoutConstraints(0, 1, 0 , 1, TableLayout.FULL,TableLayout.FULL));
			}
			
			
			// Overwritten at the assignment in the accounting form block below.
			button_start = formCreatorUser.getButton("button_start");
			/** New add Params **/
			RegisterParamsNew.getInstance().registerParamsNew(formCreatorUser);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// create layout - accounting mask
		try {
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_accounting.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog)formCreator.create();
			print_account = (JEditListButton)formCreator.getComponent("costcontrol_account");
			print_account.putClientProperty("mode", "force_accounting");
			print_account.putClientProperty("always_enabled", true);
			label_param = (JLabel)formCreator.getComponent("label_param");
			button_back = (JButton)formCreator.getComponent("button_back");
			panel1 = (JPanel)formCreator.getComponent("panel1");
			button_start = formCreator.getButton("button_start");
			
			JPanel panel = new JPanel();
			panel.setBackground(Color.black);
			// A single-cell layout; -1 is the TableLayout value for FILL.
			panel.setLayout(new TableLayout(new double[][] { { -1 }, { -1} }));
			((TableLayout)panel.getLayout()).setHGap(5);
			((TableLayout)panel.getLayout()).setVGap(5);
			
			if (ScanManager.software.equals("desktop")) {
				// Build display for desktop
				JPanel panel1 = new JPanel();
				JLabel label = new JLabel();
				textField = new JTextField();
				
				panel1.setOpaque(false);
				panel1.setBorder(new EmptyBorder(5, 6, 5, 4));
				panel1.setBackground(Color.darkGray);
				// One column 150 pixels wide, with an 11-pixel row for the label and a filling row
				// for the text field.
				panel1.setLayout(new TableLayout(new double[][]{{150},{11,-1}}));
				label.setForeground(Color.black);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setFont(new java.awt.Font("sansserif", 0, 10));
				label.setText(Language.__("account_input"));
				ComponentHelper.translateTipp(label, "account_input");
				
				panel1.add(label, new TableLayoutConstraints(0, 0, 0 , 0, TableLayout.FULL,TableLayout.FULL));
				
				textField.setHorizontalAlignment(SwingConstants.CENTER);
				textField.setFont(new java.awt.Font("sansserif", 1, 12));
				textField.setForeground(Color.black);
				textField.setBorder(null);
				textField.setMargin(new Insets(-10, -10, -10, -10));
				// Leaving the field commits its text through setparams, and Enter commits it and
				// clicks start.
				textField.addFocusListener(focus_keyListener);
				textField.addKeyListener(input_keyListener);
				
				
				panel1.add(textField, new TableLayoutConstraints(0, 1, 0 , 1, TableLayout.FULL,TableLayout.FULL));
				
				panel.add(panel1, new TableLayoutConstraints(0 , 0, 0 , 0, TableLayout.CENTER,TableLayout.FULL));
				
				URL url = this.getClass().getClassLoader().getResource("spm/images/background_textfield_170x34.jpg");
	            ImageIcon icon = new ImageIcon(url);
				JLabel imageLabel = new JLabel(icon);
				panel.setOpaque(true);
				// Added after the text panel into the same cell, so Swing paints it beneath that
				// panel and it acts as the field background.
				panel.add(imageLabel,"0 0");
				
			} else {
				button_account = new JButton();
				button_account.setFont(new java.awt.Font("sansserif", 1, 21));
				button_account.setIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg")));
				button_account.setHorizontalTextPosition(SwingConstants.CENTER);
				button_account.setPressedIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg")));
				button_account.setForeground(Color.white);
				button_account.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
				 		JKeyboard.getInstance().setParams(Language.__("account_input"), "");
						JKeyboard.getInstance().show_popup(instance,ACCOUNT);
					}
				});
				panel.add(button_account, new TableLayoutConstraints(0, 0, 0 , 0, TableLayout.FULL,TableLayout.FULL));
			}
			// wrap the account input panel so it can be shown or hidden as a whole
			panel_account_user = new JPanel();
			TableLayout tl = new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL}});
			panel_account_user.setLayout(tl);
			panel_account_user.add(panel, new TableLayoutConstraints(0,0,0,0,TableLayout.FULL,TableLayout.FULL));
			panel_account_user.revalidate();
			
			// The list button and the input wrapper share cell "0 0"; checkAccountingMode makes
			// only one of them visible at a time.
			panel1.add(print_account,"0 0");
			panel1.add(panel_account_user,"0 0");
			panel1.revalidate();
			
			/** New add Params **/
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
			RegisterParamsNew.getInstance().removeRegisteredButtons(print_account);			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	// key listener for enter in the input fields
	KeyListener input_keyListener = new KeyListener() {

		public void keyTyped(KeyEvent e) {
		}

		// Colours the login name field in the user dialog and the account field otherwise; in the
		// user dialog, keys typed into the password field therefore recolour the login name field.
		public void keyPressed(KeyEvent e) {
			JTextField field = null; 
			if (isUserPopup) field = tf_loginname;
			else field =  textField; 
			field.setForeground(ScanManager.textField_input);
			// Key code 10 is Enter, and locations 1 and 4 are the standard and numeric-keypad key
			// locations. In the account dialog, Enter on an empty field does nothing; otherwise
			// the text is committed before start is clicked, so the start check sees it.
			if(e.getKeyCode() == 10){
				if(e.getKeyLocation() == 1 || e.getKeyLocation() == 4){
					field.setForeground(Color.black);
					if (isUserPopup){
						button_start.doClick();
					}else if(!textField.getText().equals("")){
						setparams(textField.getText());
						button_start.doClick();
					}
				}
			}
		}

		public void keyReleased(KeyEvent e) {
		}
		
	};
	
	// Focus listener for leaving the account input field
	FocusListener focus_keyListener = new FocusListener(){

		public void focusGained(FocusEvent e) {
		}

		// Only non-empty text is committed; clearing the field and leaving it keeps the previous
		// parameter value.
		public void focusLost(FocusEvent e) {
			textField.setForeground(Color.black);
			if(!textField.getText().equals("")){
				setparams(textField.getText());
			}
		}};

	/**
	 * Resets answer and labels, lets checkAccountingMode choose between list and input panel,
	 * shows the current account and then blocks the calling thread. If the dialog was made modal,
	 * setVisible itself blocks until a handler hides it, and the loop then finds answer already
	 * set.
	 */
	public void show_popup() {
		try {		
			answer = "";
			set_text();
			isUserPopup = false;
			print_account.setVisible(false);
			checkAccountingMode();
			setAccountButton();
			popup.setVisible(true);
			popupUser.setVisible(false);			
			
			// With the default account in use there is nothing to enter, so answer becomes "start"
			// and both dialogs are closed at once without waiting.
			if (!isUsedDefaultAccount()){													
				synchronized(sync) {	
					try {	
						// Because answer is set before notify, a notify that arrives before this
						// thread reaches wait is not lost; the loop also re-checks after any
						// wakeup.
						while (answer.equals(""))
							sync.wait();
					} catch (InterruptedException e) {
						Logging.getLogger().error("SyncWait failed: "+e.getStackTrace().toString());
					}
				}
			}
			else 
				setClosePopupAnswerStart();						
		} catch (NullPointerException e) {
			// A NullPointerException, for example from a dialog that failed to build, still ends
			// with answer "start" so the caller is not left waiting.
			e.printStackTrace();
			setAnswerStart();
		}		
	}
	
	/**
	 * In the user dialog the value is written unconditionally; in the account dialog it is stored
	 * in account and written only when checkAccount(Object) returns true, which also happens when
	 * that check throws.
	 */
	public void setparams(Object values){	
		if(isUserPopup){
			Logging.getLogger().debug("user popup setparams: "+values);
			Set_Get_Param.getInstance().setparamvalue("print", "account", values.toString());
		}
		else{
			Logging.getLogger().debug("setparams: "+values);	
			account = values.toString();	    	            
	    if(checkAccount(values.toString()))
			  Set_Get_Param.getInstance().setparamvalue("print", "account", values.toString());
		  else Logging.getLogger().debug("not true: "+values.toString());
		}
	}
	

	
	/**
	 * Unlike show_popup there is no default-account shortcut, so this always waits for a start or
	 * cancel from the login dialog.
	 */
	public void show_popup_userlogin() {	
		isUserPopup = true;		
		answer = "";
		set_text("login");
		setEmptyLoginFields();
	    checkAccountingMode();
	    setAccountLogin();
	   	popupUser.setVisible(true);
		popup.setVisible(false);
	
	  	synchronized(sync) {	
			try {	
				while (answer.equals(""))
					sync.wait();
			} catch (InterruptedException e) {
				Logging.getLogger().error("SyncWait failed: "+e.getStackTrace().toString());
			}
		}
	}
	
	private void setEmptyLoginFields(){
		// Desktop clears both fields and focuses the name; the other variants clear the stored
		// values and call change_param("login_account"), ignoring any NullPointerException from
		// it.
		if (ScanManager.software.equals("desktop")) 
		{
			tf_loginname.setText("");
	    	tf_password.setText("");
	    	tf_loginname.requestFocus();		
		}
		else {
			try
	    	{
	    		login="";
	    		pwd="";
	    		ScanManager.getInstance().change_param("login_account");			
	    	}catch (NullPointerException e)		{}
		}
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static Popup_accounting getInstance() {
		if (instance == null) {
			instance = new Popup_accounting();
		}
		return instance;
	}

	public void paramChanged(String type, String param, String value) {
	}
	
	/**
	 * Private and not called inside the class; it is reached through the form's event binding to
	 * the target set by setTarget.
	 */
	private void button_backActionPerformed(ActionEvent e) {
	    cancel();
	}

	private void window1WindowDeactivated(WindowEvent e) {
	}
	
	/**
	 * Sets answer before notifying so the waiting loop sees a non-empty value, then hides both
	 * dialogs.
	 */
	private void setClosePopupAnswerStart(){
		answer = "start";
		synchronized(sync) {
			sync.notify();
		}
		popup.setVisible(false);
		popupUser.setVisible(false);
	}
	
	/**
	 * Same release as setClosePopupAnswerStart but leaves the dialogs as they are.
	 */
	private void setAnswerStart(){
		answer = "start";
		synchronized(sync) {
			sync.notify();
		}
	}
	
	/**
	 * A passed check closes the dialog with "start". A failed check shows errorMsg on a separate
	 * thread so this handler returns without waiting for the viewer. For example, faultCode 2
	 * shows the message and still releases the caller with "start", while faultCode 1 leaves the
	 * dialog open for another try.
	 */
	private void button_startActionPerformed(ActionEvent e) {
		if(checkAccount()){			
			setClosePopupAnswerStart();		
		}
		else {
			// show error msg
			new Thread(new Runnable(){
				public void run(){
		    		Popup_message_viewer.getInstance().show_popup( errorMsg );
		    	    }
			},"OptionPane_ErrorMsg").start();
			if (faultCode > 1) setClosePopupAnswerStart();
		}
		
	}

	/**
	 * Re-enables the registered buttons, then releases the waiting caller with "cancel" and hides
	 * both dialogs.
	 */
	private void cancel() {
		RegisterParamsNew.getInstance().setButtons(true);
		answer = "cancel";
		synchronized(sync) {
			sync.notify();
		}
		popup.setVisible(false);
		popupUser.setVisible(false);
	}

	/**
	 * Hides both dialogs without setting answer or notifying, so a caller waiting in show_popup
	 * keeps waiting.
	 */
	public void close_popup() {
		popup.setVisible(false);
		popupUser.setVisible(false);
	}

	private void set_text() {
		label_param.setText(Language.__("account"));
		button_back.setText(Language.__("Cancel"));
		ComponentHelper.translateTipp(label_param, "account");
		ComponentHelper.translateTipp(button_back,"Cancel");
	}
	/**
	 * set text for user login dialog
	 * @param title - title to be displayed
	 */
	
	
	private void set_text(String title) {
		label_paramUser.setText(Language.__(title));
		button_backUser.setText(Language.__("Cancel"));
		ComponentHelper.translateTipp(label_paramUser,title);
		ComponentHelper.translateTipp(button_backUser,"Cancel");
	}
	public String getAnswer() {
		return answer;
	}

	/**
	 * Login and password texts are stored and followed by change_param("login_account"); account
	 * text is written to the parameter only when non-empty, without going through checkAccount.
	 */
	public void callback(String notifier) { 
		if(notifier.equals(PASSWORD)){
			pwd = JKeyboard.getInstance().getText();
			ScanManager.getInstance().change_param("login_account");			
		}
		if(notifier.equals(LOGIN)){
			login = JKeyboard.getInstance().getText();
			ScanManager.getInstance().change_param("login_account");			
		}
		if(notifier.equals(ACCOUNT)){
			acc = JKeyboard.getInstance().getText();
			if(!acc.equals("")){
				Set_Get_Param.getInstance().setparamvalue("print", "account", acc);
				ScanManager.getInstance().change_param("account");
			}		
		}
	}	

	/**
	 * Shows the current account in the list, text field or account button.
	 */
	public void setAccountButton(){
		// The touch and tablet variants show the account in bold inside an HTML button label; the
		// other variants put it into the text field, whose editability follows
		// getAccountUserEditable.
		String account = Set_Get_Param.getInstance().getparamvalue("print", "account");
		this.account = account;
		
		print_account.setValue(account);
		print_account.setText("account", account);
		
		if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")){
			button_account.setText("<html><center><font size=\"2\">" + Language.__("account_input") + "</font><br><font size="+ScanManager.button_font_size+"><b>"+account+"</b></font></center></html>");
		    ComponentHelper.translateTipp(button_account, "account_input");	
		}
		else{
			textField.setText(account);	
			textField.setEditable(Set_Get_Param.getInstance().getAccountUserEditable());
			
			textField.revalidate();
		}
			
	}

	/**
	 * Generates a string of * with the given length.
	 * @param value - number of characters
	 * @return the string of *
	 */
	private String paintAsterix(int value){
		// Builds the mask by repeated concatenation, e.g. 3 gives "***"; 0 or a negative value
		// gives "".
		String result= "";
		for (int i=0; i<value; i++){
			result = result+"*";
		}
		return result;
	}

	/**
	 * Shows the entered login and the masked password on the login buttons for touch and tablet versions. 
	 */
	public void setAccountLogin(){
		// The password is shown as asterisks of equal length, e.g. "abc" appears as "***"; a
		// NullPointerException from unset values is swallowed and the labels are still set.
		String loginname = "";
		String password = "";
	
		if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")){
			try{
				loginname = this.login;
				password = this.pwd;
				if (!password.equals(""))
					password = paintAsterix(password.length());
			}catch (NullPointerException e) {}
				
			btn_loginname.setText("<html><center><font size=\"2\">" + Language.__("login_input") + "</font><br><font size="+ScanManager.button_font_size+"><b>"+loginname+"</b></font></center></html>");
			btn_password.setText("<html><center><font size=\"2\">" + Language.__("password_input") + "</font><br><font size="+ScanManager.button_font_size+"><b>"+password+"</b></font></center></html>");
		    ComponentHelper.translateTipp(btn_loginname, "login_input");	
		    ComponentHelper.translateTipp(btn_password, "password_input");
		}
	}
	
	/**
	 * Sets the Accounting Mode. Three possibilities to show account information:
	 * - dropdown list ,
	 * - Button for reading or readin from keyboard
	 * - editable textfield with possible readin from keyboard. 
	 */
	public void checkAccountingMode(){
		// A visible user list hides the input panel and shows the list button; otherwise the
		// reverse.
		if (!Set_Get_Param.getInstance().getAccountUserListVisible()){
			print_account.setVisible(false);
			panel_account_user.setVisible(true);
		}	
		else{
			panel_account_user.setVisible(false);
			print_account.setVisible(true);
		}
		// When no input is expected, the configured default account is written to the parameter
		// before the dialog would be shown.
		if(isUsedDefaultAccount()){
			String defaultAccount = Set_Get_Param.getInstance().getDefaultAccount();
			Set_Get_Param.getInstance().setparamvalue("print", "account",defaultAccount);
			
		}
		
		panel1.revalidate();
	}
		

	
	/**
	 * Check if default account should be used based on the configurated parameter.
	 * @return true if the default account is used
	 */
	private boolean isUsedDefaultAccount(){
		// True only when validation, user editing and the user list are all switched off;
		// show_popup then skips waiting.
		if (!Set_Get_Param.getInstance().getAccountValidation() && 
				!Set_Get_Param.getInstance().getAccountUserEditable() &&
				!Set_Get_Param.getInstance().getAccountUserListVisible()){
				return true;
		}
		else
			return false;
	}
	/**
	 * Checks the user input as cost centre
	 * @param object - parameter to be checked
	 * @return boolean - result of cost centre check, true if the check fails
	 */
	public boolean checkAccount(Object object) {
		boolean result = false;
		
		try {
			// Any exception from the cost-centre check is turned into a true result.
			result = Set_Get_Param.getInstance().getCostcenterAllowed(object, true);
		} catch (Exception e) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Checks Account and if given input is correct
	 * @return boolean - result of account check
	 */
	@SuppressWarnings("unchecked")
	public boolean checkAccount() {
		String identifier = "account";
		
		// Records the current software mode before either check runs, including the user login
		// path.
		Set_Get_Param.getInstance().setThisMode(ScanManager.getInstance().getMode());//neuen sw mode speichern

		/*** simple account validation **/
		if (isUserPopup)
			return checkUserLogin();
		
		// get account for current scannjob
		account = Set_Get_Param.getInstance().getparamvalue("print", identifier);
		try {
			// The server answer is a map in which faultCode 0 means allowed; otherwise the
			// faultString is translated, its placeholders are filled from data, and the fault code
			// is stored for the start handler.
			HashMap hashMap = ImageInterface.get().getCcenterAllowed(account);
			boolean result = false;
			// equals(0) compares against an Integer, so only an Integer zero counts as success.
			if (hashMap.containsKey("faultCode") && hashMap.get("faultCode").equals(0)){
				result = true;
			}else{
				translatedMsg(Language.__(hashMap.get("faultString").toString()),hashMap.get("data"));
				this.faultCode = (Integer) hashMap.get("faultCode");
				result = false;
			}
			if(result)
				RegisterParamsNew.getInstance().paramChanged("print", identifier, account.toString());
			return result;    	
		} catch (ImageInterfaceException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Checks the entered login name and password on the server.
	 * @return true if the user is allowed
	 */
	private boolean checkUserLogin(){
		String loginname = "";
		String password = "";
		// Desktop reads the text fields; the other variants use the values stored from the
		// keyboard callbacks.
		if (ScanManager.software.equals("desktop")){
			loginname = tf_loginname.getText();
			password = tf_password.getText();
		}
		else{
			loginname = this.login;
			password = this.pwd;
		}	
		try {
			Vector<String> vector = new Vector<String>();
			vector.addElement(loginname);
			vector.addElement(password);
			
			// The server receives a two-element vector of login name then password; on success the
			// name becomes the current user.
			HashMap hashMap = ImageInterface.get().getUserAllowed(vector);
			boolean result = false;
			if (hashMap.containsKey("faultCode") && hashMap.get("faultCode").equals(0)){
				result = true;
			}else{
				this.errorMsg = (String) (hashMap.get("faultString"));
				this.faultCode = (Integer) (hashMap.get("faultCode"));
			}
			if (result) 
				Set_Get_Param.getInstance().setCurrentUser (loginname);			
			
			return result;    	
		} catch (Exception e) { return false;}
	}
	

	/**
	 * Replaces the placeholders of the message with the translated values and stores it as error message.
	 * @param msg - translated fault string
	 * @param data - data of the server answer
	 */
	private void  translatedMsg(String msg, Object data){
		// Each key of data's "repl" map is used as a regular expression in replaceAll and replaced
		// by its translated value. For example, msg "Account %a blocked" with repl {"%a": "X"}
		// becomes "Account X blocked"; without "repl" the message is stored unchanged.
		HashMap _data = (HashMap) data;
		if (_data.containsKey("repl")){
			Set<String> repl = ((HashMap)_data.get("repl")).keySet();
			Iterator it = repl.iterator();
			while (it.hasNext()) {
			    String entry = (String) it.next();
			    msg = msg.replaceAll(entry, Language.__(((HashMap)_data.get("repl")).get(entry).toString()));
			}
		}
		this.errorMsg= msg;
	}
	/**
	 * Affects only the account dialog; the login dialog keeps the modality set in its form.
	 */
	public void setDialogModal(boolean modal){
		popup.setModal(modal);
	}


}
