/*
 * Shows a dialog with one row per output section of the current parameter list, where each output
 * can be switched on or off and given a copy count, an email recipient or a storage location.
 * show_popup builds the rows with createButtons, fills in translated texts, shows the dialog and
 * then blocks the calling thread on the shared sync monitor. The start, cancel and multi-stop
 * handlers store a result in answer, call notify on sync and hide the dialog, so the caller should
 * read getAnswer only after show_popup returns. On start, copy counts are written back to the
 * parameter store, with "0" for each output that is switched off, and the values stored before
 * that are kept in old_values. A single lazily created instance is reused, so state such as
 * popup_enabled and stopMultiPrint carries over from one showing to the next.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.functions.Batchscan;

public class Popup_multiprint {

	private static Popup_multiprint instance = null;
	/**
	 * Monitor that show_popup waits on; button_startActionPerformed and cancel each call notify on
	 * it to release the waiting caller.
	 */
	public static Object sync = new Object();
	
	private JDialog popup;
	private FormCreator formCreator;

	private JPanel panel_copies;
	private JPanel panel;
	private JButton button_back;
	private JButton button_multiStop;
	private JButton button_ask_for_popup;
	/**
	 * Set by the multi-stop button and read by cancel, which then reports "stopMultiPrint" instead
	 * of "cancel"; nothing here sets it back to false.
	 */
	private boolean stopMultiPrint = false;
	/**
	 * Switched by the ask-for-popup button and read by other code through popupEnabled; it starts
	 * as true.
	 */
	private boolean popup_enabled = true;
	private JLabel label_param;
	private JLabel label_ask_for_popup;
	
	/**
	 * These four arrays, like panel_content, run parallel to the parameter list, so index i always
	 * refers to the same section in createButtons and button_startActionPerformed.
	 */
	private JLabel[] label_printer;
	private JTextField[] textField_copies;	
	private JButton[] button_active;	
	private JButton[] button_copies;
	
	/**
	 * Maps a section name to its "copies" value. createButtons replaces it when the rows are
	 * built, and start overwrites each entry with the value read just before that section is
	 * changed.
	 */
	public HashMap<String, String> old_values = new HashMap<String, String>();
	private PanelWithBackgroundImage[] panel_content;
 	
	/**
	 * The text field last touched through the mouse, focus or key listeners, shared by all rows;
	 * old_value holds that field's last accepted text.
	 */
	private JTextField source;
	private String old_value;
	private boolean typed = false;
	private boolean set_old = false;
	private Icon icon_on;
	private Icon icon_on_push;
	private Icon icon_off;
	private Icon icon_off_push;
	private Icon icon_error;
	/**
	 * Is "" while the dialog is open, then becomes "start", "cancel" or "stopMultiPrint"; if start
	 * finds no active output, it stays "".
	 */
	private String answer = "";
	/**
	 * These sizes are set in the constructor from the software type and are shared by every row
	 * that createButtons builds.
	 */
	private static int row_height;
	private static int row_width;
	private static int row_width_textfield;
	private static int row_height_textfield;
	private static int max_string_length;
	private static int factor;
	private static int fix_height;
	
	/**
	 * The form path depends on ScanManager.getSoftware(), and setTarget makes this object receive
	 * the handler methods named in the form, such as the private ...ActionPerformed methods.
	 */
	public Popup_multiprint() {
		try {
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_multiprint.jfd"));
			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();

			// Desktop mode uses smaller rows and icons (34 px) than the other mode (48 px). The
			// dialog height is later fix_height plus factor for each section, so three sections
			// give 200+3*40=320 on desktop and 320+3*80=560 otherwise.
			if(ScanManager.software.equals("desktop")){
				row_height = 36;
				row_width = 34;
				row_width_textfield = 120;
				row_height_textfield = 11;
				factor = 40;
				fix_height = 200;
				max_string_length = 10;
				icon_on = new ImageIcon(getClass().getResource("/spm/images/button_backgr_34x34_on.jpg"));
				icon_off = new ImageIcon(getClass().getResource("/spm/images/button_backgr_34x34.jpg"));
				icon_on_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_34x34_on_push.jpg"));
				icon_off_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_34x34_push.jpg"));	
				icon_error = new ImageIcon(getClass().getResource("/spm/images/icon_error_34x34.jpg"));
			}
			else{
				row_height = 49;
				row_width = 48;
				row_width_textfield = 250;
				row_height_textfield = 18;
				factor = 80;
				fix_height = 320;
				max_string_length = 20;
				icon_on = new ImageIcon(getClass().getResource("/spm/images/button_backgr_48x48_on.jpg"));
				icon_off = new ImageIcon(getClass().getResource("/spm/images/button_backgr_48x48.jpg"));
				icon_on_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_48x48_on_push.jpg"));
				icon_off_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_48x48_push.jpg"));	
				icon_error = new ImageIcon(getClass().getResource("/spm/images/icon_error_48x48.jpg"));
			}
			
			this.panel_copies = (JPanel) formCreator.getComponent("panel_copies");
			this.panel = (JPanel) formCreator.getComponent("panel");
			this.label_param = (JLabel) formCreator.getComponent("label_param");
			this.button_back = (JButton) formCreator.getComponent("button_back");
			this.button_multiStop = formCreator.getButton("button_multistop");
			this.button_ask_for_popup = formCreator.getButton("button_ask_for_popup");
			this.label_ask_for_popup = formCreator.getLabel("label_ask_for_popup");
			
			RegisterParamsNew.getInstance().registerParamsNew(formCreator);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every row of panel_copies from the current parameter list. With disable_copies
	 * true, the controls of virtual file outputs are disabled, while real printers stay editable.
	 */
	private void createButtons(boolean disable_copies){

		Vector paramlist = Set_Get_Param.getInstance().getParamlist();
		old_values = new HashMap();
		int cols = 1;
	
		// Column 0 has the fixed width of the on/off button and column 1 takes the rest. The
		// layout starts with one row, and the loop below adds one more row per section.
		TableLayout paramLayout = new TableLayout(new double[][] { { row_width, TableLayout.FILL }, { row_height } });
		
		for(int i = 0; i<paramlist.size(); i++) {
			paramLayout.insertRow(1, row_height);
		}
		// Clears the rows from an earlier showing, so they are not stacked under the new ones.
		this.panel_copies.removeAll();
		this.panel_copies.setLayout(paramLayout);
		((TableLayout) this.panel_copies.getLayout()).setHGap(4);
		((TableLayout) this.panel_copies.getLayout()).setVGap(1);	
	
		if(paramlist != null){
			label_printer = new JLabel[paramlist.size()];
			textField_copies = new JTextField[paramlist.size()];
			button_active = new JButton[paramlist.size()];
			panel_content = new PanelWithBackgroundImage[paramlist.size()];
			button_copies = new JButton[paramlist.size()];
	
			for(int i = 0; i < paramlist.size(); i++){
				
				boolean valid_printer = true;
				boolean virtual_printer = false;
				TableLayout panel_content_layout =  new TableLayout(new double[][] { { row_width_textfield }, { row_height_textfield, TableLayout.FILL } });
				String content =  Set_Get_Param.getInstance().getParamInSection("printer", paramlist.get(i)+"");
				String copies_of_content = Set_Get_Param.getInstance().getParamInSection("copies", paramlist.get(i)+"");
				String printer_name = content;
				String tipp_key = "";
				String textfield_tipp_key = copies_of_content;
				String printer = content;
				// Keeps the raw copies value, because copies_of_content is replaced for virtual
				// outputs and shortened later, yet the "0" test further down needs the stored
				// number.
				String original_copies_of_printer = copies_of_content;
				old_values.put(paramlist.get(i)+"", copies_of_content);
				String favorite = Set_Get_Param.getInstance().getLastLoadedFavorite();
				// The printer named for this section in the last loaded favorite template; it is
				// compared with the section's current printer below.
				String profile_name_of_section = Set_Get_Param.getInstance().getTemplateSectionValue("", favorite, paramlist.get(i)+"", "printer");
				
				// A virtual output shows a target instead of a copy count. With local_uri
				// "[email]" it shows the email recipient, or a translated placeholder if none is
				// set, and otherwise it shows the storage location.
				if(content.equals("VirtualFilePrinter")){
					virtual_printer = true;
					if(Set_Get_Param.getInstance().getParamInSection("local_uri", paramlist.get(i)+"").equals("[email]")){
						printer = Language.__("send_to");
						tipp_key = "send_to";
						copies_of_content = Set_Get_Param.getInstance().getParamInSection("email", paramlist.get(i)+"");
						if(copies_of_content.equals("")){
							copies_of_content = Language.__("e-mail_recipient");
							textfield_tipp_key = "e-mail_recipient";
						}
					}
					else{
						printer = Language.__("save_as");
						tipp_key = "save_as";
						copies_of_content = Set_Get_Param.getInstance().getParamInSection("storage_location", paramlist.get(i)+"");
						textfield_tipp_key = copies_of_content;
					}
				}
				else{
					// If a real printer differs from the template's printer, except in the section
					// named "print", the row shows the template's name and is marked invalid,
					// which gives it the error icon below.
					if(!content.equals(profile_name_of_section) && !(paramlist.get(i)+"").equals("print")){
						content = profile_name_of_section;
						valid_printer = false;
					}
					printer = content+ " (" +Language.__("Number of copies")+ ")";
					tipp_key = "Number of copies";
				}
				
				label_printer[i] = new JLabel(printer);
				label_printer[i].setFont(new Font("sansserif", Font.PLAIN, 10));
				if(!virtual_printer){
					label_printer[i].setForeground(Color.black);
				}
				else{
					label_printer[i].setForeground(Color.white);
				}
				label_printer[i].setHorizontalAlignment(SwingConstants.CENTER);
				label_printer[i].setToolTipText(printer);
				
				//translation
				ComponentHelper.translateTipp(label_printer[i] , tipp_key);
				
				// The on/off state lives in the button's "state" client property, which alOnOff
				// switches and start reads.
				button_active[i] = new JButton();
				button_active[i].setIcon(icon_on); 
				button_active[i].setPressedIcon(icon_on_push);
				button_active[i].addActionListener(alOnOff);
				button_active[i].putClientProperty("section", paramlist.get(i));
				button_active[i].putClientProperty("state", "on");		
				if(virtual_printer && disable_copies){
					button_active[i].setEnabled(false);
				}
				
				button_copies[i] = new JButton();
				button_copies[i].setText(printer);
				button_copies[i].setIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_265x48.jpg"))); 
				button_copies[i].setPressedIcon(new ImageIcon(getClass().getResource("/spm/images/button_backgr_265x48_push.jpg")));
				button_copies[i].setVerticalTextPosition(SwingConstants.CENTER);
				button_copies[i].setHorizontalTextPosition(SwingConstants.CENTER);
				button_copies[i].setForeground(Color.white);
				// The HTML text puts the output name in a small font on the first line and the
				// value in bold on the second line.
				button_copies[i].setText("<html><center><font size=\"2\">"+printer+"<font><br><font size="+ScanManager.button_font_size+"><b>"+copies_of_content+"</b></font></center></html>");
				button_copies[i].addActionListener(button_copies_actionListener);
				button_copies[i].putClientProperty("section", ""+paramlist.get(i));
				button_copies[i].putClientProperty("printer", printer);
				button_copies[i].setName(paramlist.get(i)+"");							
				if(virtual_printer && disable_copies){
					button_copies[i].setEnabled(false);
				}
				textField_copies[i] = new JTextField();
				textField_copies[i].setToolTipText(copies_of_content);
				ComponentHelper.translateTipp(textField_copies[i] , textfield_tipp_key);
				//shorten the text if its length exceeds the maximum length
				if(copies_of_content.length()>max_string_length){
					copies_of_content = copies_of_content.substring(0, max_string_length);
					copies_of_content = copies_of_content.concat("...");					
				}
				//turn off printer output if it is 0
				if(original_copies_of_printer.equals("0")){
					if(!virtual_printer){
						copies_of_content = "1";
					}					
					button_active[i].putClientProperty("state", "off");				
					button_active[i].setIcon(icon_off);
					button_active[i].setPressedIcon(icon_off_push);					
				}
				textField_copies[i].setText(copies_of_content);
				textField_copies[i].setBorder(null);
				textField_copies[i].setHorizontalAlignment(SwingConstants.CENTER);
				textField_copies[i].setFont(new java.awt.Font("sansserif", 1, 12));
				// Only real printers get editable fields and listeners; virtual outputs show their
				// target in white on black and cannot be edited.
				if(!virtual_printer){
					textField_copies[i].addKeyListener(input_keyListener);
					textField_copies[i].addFocusListener(focus_keyListener);
					textField_copies[i].addMouseListener(mouseListener);
					textField_copies[i].putClientProperty("section", paramlist.get(i));					
					textField_copies[i].setBackground(Color.white);					
					textField_copies[i].setForeground(Color.black);
				}
				else{
					textField_copies[i].setEditable(false);
					textField_copies[i].setBackground(Color.black);					
					textField_copies[i].setForeground(Color.white);
				}
				
				if(virtual_printer && disable_copies){
					textField_copies[i].setEnabled(false);
				}
				
				// An invalid printer loses its toggle listener and is forced off, so start will
				// write "0" for it; the tooltips give the template's printer name.
				if(!valid_printer){
					button_active[i].removeActionListener(alOnOff);
					button_active[i].setPressedIcon(icon_error);
					button_active[i].setIcon(icon_error);
					button_active[i].putClientProperty("state", "off");	
					button_active[i].setToolTipText(Language.__("warning_wrong_printer")+" "+profile_name_of_section);
					button_copies[i].setToolTipText(Language.__("warning_wrong_printer")+" "+profile_name_of_section);
					textField_copies[i].setToolTipText(Language.__("warning_wrong_printer")+" "+profile_name_of_section);
				}
				
				ClassLoader cl = this.getClass().getClassLoader();
				Image background = null;
				URL backgroundURL = null;	
				// The background image matches the row size (130x34 on desktop, 268x48 otherwise),
				// with a black variant for virtual outputs.
				if(ScanManager.software.equals("desktop")){
					if(!virtual_printer){
						backgroundURL = cl.getResource("spm/images/background_textfield_130x34.jpg");
					}
					else{
						backgroundURL = cl.getResource("spm/images/background_textfield_130x34_black.jpg");
					}
				}else{
					if(!virtual_printer){
						backgroundURL = cl.getResource("spm/images/background_textfield_268x48.jpg");
					}
					else{
						backgroundURL = cl.getResource("spm/images/background_textfield_268x48_black.jpg");
					}
				}
				background = Toolkit.getDefaultToolkit().getImage(backgroundURL);
				Image bgImage = background;
				
				panel_content[i] = new PanelWithBackgroundImage(bgImage);
				panel_content[i].setLayout(panel_content_layout);
				panel_content[i].setBorder(new EmptyBorder(5, 6, 5, 4));			
								
				panel_content[i].add(label_printer[i],new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
				panel_content[i].add(textField_copies[i],new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
				this.panel_copies.add(button_active[i],new TableLayoutConstraints(0, i, 0, i, TableLayout.FULL, TableLayout.FULL));
				// Desktop rows and virtual outputs use the label plus text field panel. Real
				// printers in the other mode use a button that opens a numeric entry popup
				// instead.
				if(virtual_printer || ScanManager.software.equals("desktop")){
					this.panel_copies.add(panel_content[i],new TableLayoutConstraints(1, i, 1, i, TableLayout.FULL, TableLayout.FULL));
				}
				else{
					this.panel_copies.add(button_copies[i],new TableLayoutConstraints(1, i, 1, i, TableLayout.FULL, TableLayout.FULL));
				}
				// This runs on every pass of the loop, but it uses the full list size, so the
				// final height is fix_height + size*factor.
				this.popup.setSize(this.popup.getWidth(), fix_height+paramlist.size()*factor);
			}
		}
		
	}

	/**
	 * Show the popup without disabled copies
	 */
	public void show_popup(){
		show_popup(false);
	}

	/**
	 * Show the popup with or without disabled copies
	 * @param disable_copies Defines, if the controls of the virtual file outputs should be disabled
	 */
	public void show_popup(boolean disable_copies){	
		// Resetting answer matters because window1WindowDeactivated checks it for "start", and an
		// old value from an earlier showing must not be reused.
		this.answer = "";
		createButtons(disable_copies);
		set_text();
		this.popup.setVisible(true);
		// Blocks the calling thread until start or cancel calls notify; an interrupt is only
		// logged, and the method then returns.
		synchronized(sync){
			try {
				sync.wait();
			} catch (InterruptedException e) {
				Logging.getLogger().error("SyncWait failed: "+e.getStackTrace().toString());
			}
		}
	}

	/**
	 * Return the instance of this class
	 * @return the instance
	 */
	public static Popup_multiprint getInstance(){
		// The first call creates the dialog; later calls return the same object with its fields as
		// they were left.
		if(instance==null){
			instance = new Popup_multiprint();
		}
		return instance;
	}

	private void button_backActionPerformed(ActionEvent e) {
		cancel();
	}

	private void button_multistopActionPerformed(ActionEvent e) {
		// Clears the parameter list before cancelling, and the flag makes cancel report
		// "stopMultiPrint".
		Set_Get_Param.getInstance().clearParamlist();
		this.stopMultiPrint = true;
		cancel();		
	}

	private void button_ask_for_popupActionPerformed(ActionEvent e) {
		popup_enabled = !popup_enabled;
		if(popup_enabled){
			this.button_ask_for_popup.setIcon(icon_on);
			this.button_ask_for_popup.setPressedIcon(icon_on_push);
		}else{
			this.button_ask_for_popup.setIcon(icon_off);
			this.button_ask_for_popup.setPressedIcon(icon_off_push);
		}
		
	}

	public boolean popupEnabled() {
		return popup_enabled;
	}

	/**
	 * On desktop, losing window focus counts as Cancel. Start sets answer to "start" before hiding
	 * the dialog, so the deactivation caused by that hiding does not overwrite the result.
	 */
	private void window1WindowDeactivated(WindowEvent e) {
		if(ScanManager.software.equals("desktop") && !this.answer.equals("start")){
			cancel();
		}
	}

	/**
	 * Works through the rows by the same index as createButtons, so the parameter list must not
	 * have changed size in between. An output that is off gets "0". On desktop, an active output
	 * gets its parsed text field value, so "abc" becomes 1. Otherwise it keeps the value set
	 * through the copies button.
	 */
	public void button_startActionPerformed(ActionEvent e) {
		Vector paramlist = Set_Get_Param.getInstance().getParamlist();
		boolean print_output_active = false;
		for(int i = 0; i < paramlist.size(); i++){	
			String section = (String) button_active[i].getClientProperty("section");
			String value = Set_Get_Param.getInstance().getParamInSection("copies", paramlist.get(i)+"");
			old_values.put(section, value);
			if(button_active[i].getClientProperty("state").equals("off")){
				Set_Get_Param.getInstance().setParamInSection("copies", "0", paramlist.get(i)+"");
			}
			else{
				if(ScanManager.software.equals("desktop")){
					String s = textField_copies[i].getText();
					int number;
					try {
						number = Integer.parseInt(s);     
					} catch (NumberFormatException nfe) {
						number = 1; 
					}
					setCopies(paramlist.get(i)+"", number+"");
				}
				print_output_active = true;
			}
		}
		// If no output is active, an error is shown and the caller's buttons are enabled again,
		// but the waiting thread is still released, with answer left as "".
		if(print_output_active){
			answer = "start";
		}
		else{
			Popup_message_viewer.getInstance().show_popup("error_no_output_option_active");
			RegisterParamsNew.getInstance().setButtons(true);
		}
		synchronized (sync) {
			//notify waiting thread
			sync.notify();
		}
		this.popup.setVisible(false);
	}


	/**
	 * Enables the caller's buttons again, sets the answer, releases the thread waiting in
	 * show_popup and hides the dialog.
	 */
	private void cancel(){
		RegisterParamsNew.getInstance().setButtons(true);
	
		if(stopMultiPrint){
			answer = "stopMultiPrint";
		}else{
			answer = "cancel";
		}
		synchronized (sync) {
			//notify waiting thread
			sync.notify();
		}
		this.popup.setVisible(false);
	}

	/**
	 * Only hides the dialog; it sets no answer and does not notify sync.
	 */
	public void close_popup(){
		this.popup.setVisible(false);
	}
	/**
	 * In batch mode the heading and its tooltip key use "output_config_batch" instead of
	 * "output_config"; button and label texts are translated each time the dialog is shown.
	 */
	private void set_text() {

		String title = "output_config";
		if(Batchscan.getInstance().getBatchmode()){
			label_param.setText(Language.__("output_config_batch"));
			title = "output_config_batch";
		}else{
			label_param.setText(Language.__("output_config"));
			title = "output_config";
		}
		button_back.setText(Language.__("Cancel"));
		button_multiStop.setText(Language.__("exit_multiprint"));
		label_ask_for_popup.setText(Language.__("ask_for_popup_enabled"));
		if(ScanManager.software.equals("desktop")){
		}
	
		// translation
		ComponentHelper.translateTipp(this.label_param, title);
		ComponentHelper.translateTipp(this.button_back, "Cancel");
		ComponentHelper.translateTipp(this.button_multiStop, "exit_multiprint");
		ComponentHelper.translateTipp(this.label_ask_for_popup, "ask_for_popup_enabled");
		
	}
	
	//region: key and mouse listener
	MouseAdapter mouseListener = new MouseAdapter() {
		// Remembers a clicked field's text as old_value unless the field is empty.
		public void mouseClicked(MouseEvent e) {
			source = (JTextField)(JTextField)e.getSource();
			if(!source.getText().equals("")){
				old_value = source.getText();
			}
		}

	};
	
	/**
	 * On focus loss, any text that does not parse as an int is replaced by "1", so "" or "2a"
	 * becomes "1", and the result becomes the new old_value.
	 */
	FocusListener focus_keyListener = new FocusListener() {
		public void focusGained(FocusEvent  e){
			source = (JTextField)(JTextField)e.getSource();
			old_value = source.getText();
		}
		
		public void focusLost(FocusEvent  e){	
			if(!typed){
				typed = true;
			}
			source.setForeground(ScanManager.textField_input);			
			typed  = false^typed;
			source.setForeground(Color.black);
			String out = source.getText();
			try {
		        int number = Integer.parseInt(out);		        
		    } catch (NumberFormatException nfe) {
		        source.setText("1");
		    }
			old_value = source.getText();	
			set_old = false;
		}
	};

	KeyListener input_keyListener = new KeyListener() {
		
		// Any key press shows the field in the input colour. Enter from the main keyboard or the
		// numpad validates the field the same way focus loss does and sets it back to black.
		public void keyPressed(KeyEvent e) {
			source = (JTextField)(JTextField)e.getSource();
			if(!typed){
				typed = true;
			}
			source.setForeground(ScanManager.textField_input);			
			if(e.getKeyCode() == KeyEvent.VK_ENTER && (e.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD || e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)){
				typed  = false^typed;
				source.setForeground(Color.black);
				String out = source.getText();
				try {
			        int number = Integer.parseInt(out);		        
			    } catch (NumberFormatException nfe) {
			        source.setText("1");
			    }
				old_value = source.getText();	
				set_old = false;
			}					 
		}
		
		//Diese Methode wird nur bei Zeichentasten verwendet
		public void keyTyped(KeyEvent e) {
			// Records the source field only on the first typed character after set_old was cleared
			// by Enter or focus loss.
			if(!set_old){
				source = (JTextField)e.getSource();
				set_old = true;
			}  	  		  
		}
		
		public void keyReleased(KeyEvent e) {
		}	    
	};

	//endregion
	
	//on/off button for the printer
	ActionListener alOnOff = new ActionListener()
	{
		// Switches the button's "state" property between "on" and "off" and swaps its icons to
		// match; rows marked invalid no longer have this listener.
		public void actionPerformed(ActionEvent e)
		{
			String state = (String)((JButton)e.getSource()).getClientProperty("state");
			JButton source = (JButton)e.getSource();
			if(state.equals("on")){
				source.putClientProperty("state", "off");
				source.setIcon(icon_off);
				source.setPressedIcon(icon_off_push);
			}else{
				source.putClientProperty("state", "on");
				source.setIcon(icon_on);
				source.setPressedIcon(icon_on_push);
			}		
		}
	};
	
	/**
	 * Writes the copy count to the section and returns it. If the write throws, the error is
	 * logged and old_value is returned instead.
	 */
	private String setCopies(String section, String value){
		try{
			Set_Get_Param.getInstance().setParamInSection("copies", value, section);
			return value;
		}catch (Exception e){
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
			return old_value;
		}
	}
	
	/**
	 * Holds the result left by the last showing; it is meaningful once show_popup has returned.
	 */
	public String getAnswer(){
		return this.answer;
	}
	
	public HashMap<String, String> getOldValues(){
		return old_values;
	}
	
	//show popup, when click on the button
	ActionListener button_copies_actionListener = new ActionListener()
	{
		// Runs the numeric entry on a separate thread named "PoputpIntValue", seeded with the
		// section's entry in old_values. Only a non-empty result is written to the section and
		// shown on the button; null or "" leaves both unchanged.
		public void actionPerformed(ActionEvent e)
		{
			final String section = (String)((JButton)e.getSource()).getClientProperty("section");
			final String printer = (String)((JButton)e.getSource()).getClientProperty("printer");
			final JButton button = (JButton)e.getSource();
			new Thread(new Runnable(){
				public void run(){
					
					Popup_int_value.getInstance().show_popup(formCreator, "multiprint_copies", old_values.get(section));
					
					String copies = Popup_int_value.getInstance().getValue();
					if(copies != null && !copies.equals("")){
						Set_Get_Param.getInstance().setParamInSection("copies", copies, section);
						button.setText("<html><center><font size=\"2\">" + printer
								+ "<font><br><font size="
								+ ScanManager.button_font_size
								+ "><b>" + copies + "</b></font></center></html>");
					}
				}
			},"PoputpIntValue").start();
		}
	};
	
	/**
	 * Draws the given image unscaled at the top-left corner and does not call
	 * super.paintComponent, so nothing is painted when the image is null.
	 */
	class PanelWithBackgroundImage extends JPanel{
	    private Image image;
	    PanelWithBackgroundImage(Image image){
	    	this.image=image;
	    	this.repaint();
	    }
	    public void paintComponent(Graphics g){
	        if (image != null){
	            g.drawImage(image,0,0,null);
	        }
	    }
	}

};
