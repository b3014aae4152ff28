/*
 * Swing panel for picking the print color mode: three buttons load the fixed templates "cad",
 * "foto" and "mixed", and a "more..." button opens a paged popup listing the other templates from
 * the "color_printmaster" directory. Layouts come from JFormDesigner forms chosen by
 * ScanManager.getSoftware(), and icons, row height and font depend on ScanManager.software.
 * Choosing a mode disables the registered buttons, loads the template through Set_Get_Param,
 * stores its name in print/colormode_template, refreshes every registered parameter with
 * RegisterParamsNew.updateAll and then re-enables the buttons. Grayscale notifications re-run
 * check_colormode, which highlights the button for the stored template. The popup's current page
 * is kept in scroll_start, which the scroll listeners and createButtons share.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_colormode_color extends JPanel implements Notify {
	
	
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private JButton button_more;
	private JButton button_line;
	private JButton button_photo;
	private JButton button_line_photo;
	private JDialog popup;
	private JPanel panel_buttons;
	private JButton button_scrollup;
	private JButton button_scrolldown;
	private JButton button_line_default;
	private JButton button_line_foto;
	private JButton button_foto_default;
	private JButton button_back;
	private JButton[] buttons;
	private JLabel label_param;
	private JLabel label_page;
	private Icon icon_cad_active;
	private Icon icon_truecolor;
	private Icon icon_cad_truecolor;
	private Icon icon_more;
	private Icon icon_cad;
	private Icon icon_truecolor_active;
	private Icon icon_cad_truecolor_active;
	private Icon icon_more_active;
	private Icon icon_background;
	private Icon icon_background_push;
	/**
	 * Static, so each constructor overwrites these for every instance; rows is the number of
	 * template buttons per popup page.
	 */
	private static int row_height;
	private static Font font;
	private static int rows;
	private int counter = 0;
	/**
	 * Index of the first template shown on the current popup page; it starts at 0 and the scroll
	 * listeners only move it in steps of rows, and it is kept between popup openings.
	 */
	private int scroll_start = 0;
	/**
	 * Screen point of the last press on button_more, used to place the popup; it stays null until
	 * the first press, and then the dialog keeps its default position.
	 */
	private Point p;
	


	public Panel_print_colormode_color(){
		try {
			formCreator = new FormCreator(FormLoader.load("spm/"
                    + ScanManager.getSoftware()
                    + "panels/panel_print_colormode_color.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel)formCreator.create();
			this.setLayout(new BorderLayout());
			this.add(mainPanel,BorderLayout.CENTER);
			
		} catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
		
		// These names must match the component names in the .jfd form.
		button_more = (JButton)formCreator.getComponent("button_more");
		button_line = (JButton)formCreator.getComponent("button_line");
		button_photo = (JButton)formCreator.getComponent("button_photo");
		button_line_photo = (JButton)formCreator.getComponent("button_line_photo");
		
		button_line.setForeground(Color.black);
		button_photo.setForeground(Color.black);
		button_line_photo.setForeground(Color.black);
		
		
		// Any value other than "touch" or "tablet" falls through to the desktop icon set. Touch
		// and tablet use 75-pixel rows and a bold 14-point font, desktop uses 25-pixel rows and a
		// plain 11-point font, and all three show 5 rows per page.
		if(ScanManager.software.equals("touch")){
			icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active.jpg"));
			icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor.jpg"));
			icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor.jpg"));
			icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62.jpg"));
			icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad.jpg"));
			icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active.jpg"));
			icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62_active.jpg"));
			icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
			row_height = 75;
			font = new Font("sansserif", Font.BOLD, 14);
			rows = 5;
		}
		else if(ScanManager.software.equals("tablet")){
			icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active_tablet.jpg"));
			icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_tablet.jpg"));
			icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_tablet.jpg"));
			icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70.jpg"));
			icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_tablet.jpg"));
			icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active_tablet.jpg"));
			icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active_tablet.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70_active.jpg"));
			icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
			row_height = 75;
			font = new Font("sansserif", Font.BOLD, 14);
			rows = 5;
		}
		else{
			icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active_desktop.jpg"));
			icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_desktop.jpg"));
			icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_desktop.jpg"));
			icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45.jpg"));
			icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_desktop.jpg"));
			icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active_desktop.jpg"));
			icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active_desktop.jpg"));
			icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45_active.jpg"));
			icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
			icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
			row_height = 25;
			font = new Font("sansserif", Font.PLAIN, 11);
			rows = 5;
		}
		
		// Registers this panel for print/grayscale notifications, and registers the four mode
		// buttons with RegisterParamsNew, whose setButtons(false/true) this class calls around
		// every template load.
		RegisterParamsNew.getInstance().registerNotifyObj(this,"print","grayscale");
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerButtons(button_more);
		RegisterParamsNew.getInstance().registerButtons(button_line);
		RegisterParamsNew.getInstance().registerButtons(button_photo);
		RegisterParamsNew.getInstance().registerButtons(button_line_photo);
		set_text();
	}
	

	/**
	 * The arguments are ignored; any notification simply re-checks the mode and re-highlights the
	 * buttons.
	 */
	public void paramChanged(String section, String name, String value) {
		check_colormode();
	}
	
	/**
	 * Invoked through the form's event binding after setTarget(this), so the method name must
	 * match the handler named in the .jfd; the same holds for the other private
	 * ...ActionPerformed, MousePressed and WindowDeactivated methods.
	 */
	private void button_lineActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("cad");
		setButtons("cad");
	}
	

	private void button_photoActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("foto");
		setButtons("foto");
	}
	
	private void button_line_photoActionPerformed(ActionEvent evt) {
		loadColormodeTemplate("mixed");
		setButtons("mixed");
	}
	

	
	/**
	 * Buttons are disabled on the calling thread before the worker starts, so a second click
	 * cannot begin another load in the meantime. The worker then loads the template, records its
	 * name, refreshes all parameters and re-enables the buttons itself.
	 */
	private void loadColormodeTemplate(String name){
		Thread t = new Thread(){
    		public void run(){
				RegisterParamsNew.getInstance().setButtons(false);
				Set_Get_Param.getInstance().loadTemplate("color_printmaster",name);
				Set_Get_Param.getInstance().setparamvalue("print","colormode_template",name);
				RegisterParamsNew.getInstance().updateAll();
				RegisterParamsNew.getInstance().setButtons(true);
    			}   
		};
		RegisterParamsNew.getInstance().setButtons(false);
		t.start();
	}

	
	
	/**
	 * The popup opens only when at least one template other than the three fixed ones exists;
	 * otherwise a message popup is shown.
	 */
	private void button_moreActionPerformed(ActionEvent evt) {
		if(getFavorites("color_printmaster").size() > 0)show_popup();
		else Popup_message_viewer.getInstance().show_popup("no_other_presets_found");
	}


	private void button_moreMousePressed(MouseEvent evt) {
		
		Point p1 = evt.getLocationOnScreen();
		p = p1;
	}
	
	
	/**
	 * Acts only when grayscale is "false" and a color license exists; in grayscale the icons are
	 * left as they are. Example: grayscale "false" with an empty template stores "mixed" and
	 * highlights button_line_photo, while a stored "cad" is written back unchanged and highlights
	 * button_line.
	 */
	private void check_colormode(){
		String grayscale = Set_Get_Param.getInstance().getparamvalue("print","grayscale");
		String template = Set_Get_Param.getInstance().getparamvalue("print","colormode_template");
		
		if(grayscale.equals("false")&& Set_Get_Param.getInstance().hasColorLicense()){
			if(template.equals("")){
				Set_Get_Param.getInstance().setparamvalue("print","colormode_template","mixed");
				template = "mixed";
			}
			else{
				Set_Get_Param.getInstance().setparamvalue("print","colormode_template",template);
			}
			setButtons(template);
		}
	}

	
	/**
	 * Builds a new dialog on every call from its own local FormCreator, with handlers bound to
	 * this panel, and starts on the page last viewed because scroll_start is passed in.
	 */
	private void show_popup(){
		try {
			FormModel model = FormLoader.load("spm/"
                + ScanManager.getSoftware() + "popup/popup_list.jfd");
			FormCreator formCreator = new FormCreator(model);
			formCreator.setTarget(this);
			popup = (JDialog) formCreator.create();
			if(p!=null)popup.setLocation(p);
			popup.setVisible(true);			
			panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");
			button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
			button_scrollup.addActionListener(scrollup_actionListener);
			button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
			button_scrolldown.addActionListener(scrolldown_actionListener);
			label_param = (JLabel)formCreator.getComponent("label_param");
			label_page = (JLabel)formCreator.getComponent("label_page");
			button_back =  (JButton) formCreator.getComponent("button_back");
			button_back.setText(Language.__("Close"));
			
			createButtons(scroll_start);
			
		}

		 catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the page of template buttons beginning at index start and updates the page label.
	 */
	private void createButtons(int start){
		Vector v = getFavorites("color_printmaster");
		buttons = new JButton[v.size()];
		TableLayout layout = new TableLayout();
        
		ComponentHelper.oneLabel(label_param,Language.__("Mode"));
		ComponentHelper.translateTipp(label_param, "Mode");
		ComponentHelper.translateTipp(button_back, "Close");
		
		int length = buttons.length;
		String page_string = "";
        if(length > 0){
	        // Page count is rounded up. Example: 12 templates with 5 rows give 12/5 = 2 plus 1 for
	        // the remainder 2, so 3 pages, and start 5 gives current_page (5+5)/5 = 2, so "Page 2
	        // / 3". With no templates the page text stays empty.
	        int mod = buttons.length % rows;
	        int count = buttons.length / rows;
	        int current_page = (start+rows)/rows;
	        
	        if(mod > 0) count++;
	        label_page.setText(Language.__("Page") + " " + current_page + " / " + count);
	        page_string = Language.__("Page") + " " + current_page + " / " + count;
        }
        ComponentHelper.oneLabel(label_page,page_string);
		ComponentHelper.translateTipp(label_page, "Page");
        
		// Starts with one row and inserts rows-1 more, so the panel always has rows fixed slots of
		// row_height, even when the last page holds fewer buttons.
		layout = new TableLayout(new double[][]{{TableLayout.FILL},{row_height}});
		
		panel_buttons.removeAll();
		panel_buttons.setLayout(layout);
        for(int i = 1;i<rows;i++){
        	layout.insertRow(1,row_height);	
        }
        int count = 0;
        // The buttons array is sized to the whole list, but only the slice from start to
        // start+rows-1 is filled on each call; count is the table row (0 to rows-1) within the
        // page.
        for(int i = start;i<v.size() && i<start+rows;i++){

            buttons[i]=new JButton((String)v.get(i));
            // "None" is shown under its converter translation key
            if(buttons[i].getText().equals("None")){
                buttons[i].setText("g2b_converter_None");
            }
            ComponentHelper.translateTipp(buttons[i], buttons[i].getText());
            buttons[i].setText(Language.__(buttons[i].getText()));
            // The untranslated template name is kept here, because the button text is replaced by
            // its translation and the action listener needs the real name.
            buttons[i].putClientProperty("name", v.get(i));
            buttons[i].addActionListener(actionListener);


            buttons[i].setForeground(Color.white);
            buttons[i].setFont(font);
            buttons[i].setIcon(icon_background);
			buttons[i].setPressedIcon(icon_background_push);
            buttons[i].setMargin(new Insets(0,0,0,0));
            buttons[i].setVerticalTextPosition(JButton.CENTER);
            buttons[i].setHorizontalTextPosition(JButton.CENTER);
			// Alignment value 2 in both directions is TableLayout's full justification, so each
			// button fills its cell.
			panel_buttons.add(buttons[i],new TableLayoutConstraints(0,count,0,count,2,2 ));
			count++;
		}
		panel_buttons.revalidate();
		panel_buttons.repaint();
	}
	
	
	/**
	 * Shared by every popup template button. The name is read from the "name" client property, the
	 * buttons are disabled, and the popup is hidden at once. The worker thread only posts the load
	 * to the event dispatch thread.
	 */
	ActionListener actionListener = new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
        	JButton b = (JButton)evt.getSource();
			final String param_value = (String)b.getClientProperty("name");
			Thread t = new Thread(){
			      public void run(){
			    	  SwingUtilities.invokeLater(new Runnable(){
			    		  public void run(){
			    			  // Reselecting the template that is already stored skips the load and
			    			  // only re-enables the buttons.
			    			  if(!param_value.equals(Set_Get_Param.getInstance().getparamvalue("print","colormode_template"))){
			    				  setButtons("more");
			    				  Set_Get_Param.getInstance().loadTemplate("color_printmaster",param_value);
			    				  Set_Get_Param.getInstance().setparamvalue("print","colormode_template",param_value);
			    				  //update all params:
			    				  RegisterParamsNew.getInstance().updateAll();			    				  
			    				  RegisterParamsNew.getInstance().setButtons(true);
			    			  }
			    			  else{
			    	        	  RegisterParamsNew.getInstance().setButtons(true);
			    			  }
			    		  }
			    	  });

			   }   
			 };
			 RegisterParamsNew.getInstance().setButtons(false);
			 t.start();
			popup.setVisible(false);
	    }
	};	
	
	/**
	 * Advances only while a later page exists. Example: with 12 templates and 5 rows, scroll_start
	 * goes from 0 to 5 (0 < 7), then to 10 (5 < 7), and stays at 10 (10 < 7 is false). The page is
	 * rebuilt either way.
	 */
	ActionListener scrolldown_actionListener = new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
        	Vector v = getFavorites("color_printmaster");
        	if(scroll_start< v.size() - rows){
        		scroll_start = scroll_start + rows;
        	}
			createButtons(scroll_start);
			popup.setVisible(true);
			
	    }
	};	
	/**
	 * Steps back one page at a time, stopping at 0.
	 */
	ActionListener scrollup_actionListener = new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
        	if(scroll_start>0){
        		scroll_start = scroll_start-rows;
        	}
			createButtons(scroll_start);
			popup.setVisible(true);
	    }
	};
	
	
	
	/**
	 * Lists the templates under path_pattern and drops the three fixed modes, which have their own
	 * buttons, so the popup and the "more" check see only the other templates.
	 * Vector.remove(Object) removes only the first match of each name.
	 */
	private Vector getFavorites(String path_pattern){
		Vector v = Set_Get_Param.getInstance().listDir(path_pattern);
		v.remove("foto");
		v.remove("cad");
		v.remove("mixed");
		return v;
	}
	
	
	/**
	 * "cad", "foto" and "mixed" give the matching button its active icon and reset "more..."; any
	 * other value, including "more", marks button_more active and labels it "Mode" plus the stored
	 * template name, shortened by checkString.
	 */
	private void setButtons(String mode){
		if(mode.equals("cad")){
			button_line.setIcon(icon_cad_active);
			button_photo.setIcon(icon_truecolor);
			button_line_photo.setIcon(icon_cad_truecolor);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));
		}
		else if(mode.equals("foto")){
			button_line.setIcon(icon_cad);
			button_photo.setIcon(icon_truecolor_active);
			button_line_photo.setIcon(icon_cad_truecolor);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));
		}
		else if(mode.equals("mixed")){
			button_line.setIcon(icon_cad);
			button_photo.setIcon(icon_truecolor);
			button_line_photo.setIcon(icon_cad_truecolor_active);
			button_more.setIcon(icon_more);
			button_more.setText(Language.__("more..."));
		}
		else{
			button_line.setIcon(icon_cad);
			button_photo.setIcon(icon_truecolor);
			button_line_photo.setIcon(icon_cad_truecolor);
			button_more.setIcon(icon_more_active);
			ComponentHelper.twoSizes(button_more,Language.__("Mode"),checkString(Set_Get_Param.getInstance().getparamvalue("print","colormode_template")));
			ComponentHelper.translateTipp(button_more,Set_Get_Param.getInstance().getparamvalue("print","colormode_template"));
		}
	}
	
	
	/**
	 * Closes the popup when the dialog loses focus, for example after a click outside it.
	 */
	private void window1WindowDeactivated(WindowEvent evt) {
		popup.setVisible(false);
	}

	
	private void button_backActionPerformed(ActionEvent evt) {
		popup.setVisible(false);
	}
	
	/**
	 * Labels and tooltips for the fixed buttons, using translation keys.
	 */
	private void set_text(){
		button_more.setText(Language.__("more..."));
		ComponentHelper.twoSizes(button_line,"",Language.__("Line"));
		ComponentHelper.twoSizes(button_photo,"",Language.__("Photo"));
		ComponentHelper.twoSizes(button_line_photo,"",Language.__("mixed"));
		
		ComponentHelper.translateTipp(button_line,"Line");
		ComponentHelper.translateTipp(button_photo,"Photo");
		ComponentHelper.translateTipp(button_line_photo,"mixed");
		ComponentHelper.translateTipp(button_more,"more...");

	}

	/**
	 * Translates input, and if the result is longer than ScanManager.str_max_length2, puts the
	 * full text in button_more's tooltip and returns it cut to that many characters plus "...".
	 * Example: a limit of 10 turns "Custom preset A" (15 characters) into "Custom pre...".
	 */
	private String checkString(String input){
		String s = Language.__(input);
		
		if(s != null && s.length() > ScanManager.str_max_length2){
			button_more.setToolTipText(Language.__(s));
			s = ""+s.subSequence(0,ScanManager.str_max_length2)+"...";
		}
		return s;
	}
	
	
	
	
}
