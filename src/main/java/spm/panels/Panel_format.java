/*
 * Shows the scan document size and orientation settings and keeps them in step with the "scan"
 * parameters docsize and doc_orientation. The size button opens a dialog that lists every allowed
 * size from get_list_values, a page of rows entries at a time, with scroll buttons. Picking an
 * entry stores it, updates the size button's text and toggles the orientation panel and the
 * user-format panel. The panel also subscribes to docsize changes, so changes made elsewhere
 * refresh it through paramChanged. Shared state includes the current page start, the last press
 * location and the popup's components, which show_popup must assign before createButtons runs.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_format extends javax.swing.JPanel implements Notify {

	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	private javax.swing.JDialog popup;
	private javax.swing.JPanel panel_buttons;
	private javax.swing.JButton button_scrollup;
	private javax.swing.JButton button_scrolldown;
	private javax.swing.JButton button_docsize;
	private javax.swing.JButton button_back;
	private javax.swing.JButton button_orientation;
	private javax.swing.JPanel panel_content;
	private javax.swing.JPanel panel_page_orientation;
	private javax.swing.JLabel label_param;
	private javax.swing.JLabel label_page;

	
	/**
	 * Screen point of the last mouse press on the size button; show_popup places the list there
	 * and shifts it if it would run off screen.
	 */
	private java.awt.Point location;
	private JButton buttons[];
	/**
	 * Index in the docsize list of the first entry on the current page; it is kept between
	 * openings, so the list reopens on the last page shown.
	 */
	private int scroll_start = 0;
	private javax.swing.Icon icon_background;
	private javax.swing.Icon icon_background_push;
	/**
	 * Static and shared; show_popup sets row_height before createButtons uses it.
	 */
	private static int row_height;
	private static Font font;
	private static int rows;

	private static Panel_format instance=null;
	
	public Panel_format() {
        try {
            // ScanManager.xtra is placed in front of the file name, so a prefix can pick a
            // different layout.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_format.jfd"));
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();

            setLayout(new java.awt.BorderLayout());
            add(mainPanel, java.awt.BorderLayout.CENTER);

        } catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
        // Subscribes this panel to changes of scan/docsize, with paramChanged as the callback.
        RegisterParamsNew.getInstance().registerNotifyObj(this,"scan","docsize");
        		
        RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		button_docsize = (JButton) formCreator.getComponent("button_docsize");
		button_orientation = (JButton) formCreator.getComponent("button_orientation");
		panel_content = (JPanel) formCreator.getComponent("panel_content");
		panel_page_orientation = (JPanel) formCreator.getComponent("panel_page_orientation");
		label_format = (JLabel) formCreator.getComponent("label_format");
		
		// Number of list entries per popup page, set to five in both branches.
		if (!((ScanManager.software).equals("touch")) && !((ScanManager.software).equals("tablet"))	 )
			rows = 5; else
				rows = 5;
		
		// The stored size sets the first button text and decides which of the two sub-panels is
		// shown.
		String docsize_get = Set_Get_Param.getInstance().getparamvalue("scan", "docsize"); 
		setText("Format", docsize_get);

		RegisterParamsNew.getInstance().registerButtons(button_docsize);
		RegisterParamsNew.getInstance().registerButtons(button_orientation);
		
		// set_panels must run before check_format, which toggles the panels that set_panels
		// inserts.
		set_panels();
		check_orientation();
		check_format(docsize_get);
		
		set_text();
	}

	// Instanz holen
    public static Panel_format getInstance() {
        if (instance == null) {
        	instance = new Panel_format();        	
        }
        return instance;
    }
	

	/**
	 * True whenever the scanner type string lacks "450".
	 */
	private boolean isScan600() {
		return !ScanManager.scannerType.contains("450"); //if "450" is not present, it is a 6xx
	}

	/**
	 * Refreshes the size button from the stored docsize, then re-evaluates panel visibility and
	 * the orientation label.
	 */
	public void paramChanged(String groupname, String paramname, String old_value) {
		try {
			setText("Format", Set_Get_Param.getInstance().getparamvalue("scan", "docsize")); 
			String docsize_get = old_value; 
			check_format(docsize_get);
			String current_orientation = check_orientation();
			
		} catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
	}	

	private void button_orientationActionPerformed(ActionEvent e) {
		// Flips the stored orientation: landscape becomes portrait, and any other value becomes
		// landscape. It then relabels the button.
		String current_orientation = check_orientation();
		String s_current_orientation = "";
				
		if(current_orientation.equals("landscape")) {
			Set_Get_Param.getInstance().setparamvalue("scan", "doc_orientation", "portrait");
			s_current_orientation = Language.__("portrait");
		} else {
			Set_Get_Param.getInstance().setparamvalue("scan", "doc_orientation", "landscape");
			s_current_orientation = Language.__("landscape");
		}
				
		ComponentHelper.twoSizes(button_orientation, Language.__("Orientation"), s_current_orientation);
		
	}
	
	private String check_orientation() {
		String current_orientation = "";
		String s_current_orientation = "";
		// Any value other than "landscape", including an unexpected one, is treated and shown as
		// portrait.
		String Orientation = Set_Get_Param.getInstance().getparamvalue("scan", "doc_orientation");
		if(Orientation.equals("landscape")) {
			current_orientation = "landscape";
		} else {
			current_orientation = "portrait";
		}
		
		ComponentHelper.twoSizes(button_orientation, Language.__("Orientation"), Language.__(current_orientation));

		return current_orientation;
	}

	
	public void register_params() {
		setText("Format", Set_Get_Param.getInstance().getparamvalue("scan", "docsize")); 
	}	
	
	private void button_docsizeActionPerformed(ActionEvent e) {
		show_popup();
	}

	/**
	 * The press arrives before the action event, so location is already set when show_popup runs.
	 */
	private void button_docsizeMousePressed(MouseEvent e) {
		location = e.getLocationOnScreen();
	}

	/**
	 * Rebuilds the popup's button column for the page that starts at scrollstart, using the panel,
	 * labels and icons that show_popup assigned.
	 */
	private void createButtons(int scrollstart) {

		Vector v = Set_Get_Param.getInstance().get_list_values("scan", "docsize");
		// The array is sized to the whole list, but only the slots of the current page are filled.
		buttons = new JButton[v.size()];

		TableLayout mb = new TableLayout();

		ComponentHelper.oneLabel(label_param, Language.__("Format"));
		ComponentHelper.translateTipp(label_param, "Format");
		
		int nButtons = buttons.length;
		// The page count rounds up. With 12 sizes and 5 rows, 12/5 = 2, plus 1 for the remainder
		// of 2, gives 3 pages, and scrollstart 10 gives page (10+5)/5 = 3.
		int restArray = buttons.length % rows;
		int nPages = buttons.length / rows;
		int currentPage = (scrollstart + rows) / rows;
		if (restArray > 0) {
			nPages++;
		}
		
		ComponentHelper.oneLabel(label_page, Language.__("Page") + " " + currentPage + " / " + nPages);
		ComponentHelper.translateTipp(label_page, "Page");
		
		// nRows der Buttons bestimmen
		double size[][] = { { TableLayout.FILL	}, { row_height } };
		// The layout starts with one row and the loop adds rows-1 more, so there is a row for each
		// page slot even on a short last page.
		TableLayout tablelayout1 = new TableLayout(size);
		panel_buttons.removeAll();
		panel_buttons.setLayout(tablelayout1);
		for( int i = 1; i < rows; i++ )
		{
			tablelayout1.insertRow(1,row_height );
		}
		
		int row_Placement = 0;
		// Stops at the end of the page or the end of the list, whichever comes first.
		for (int i = scrollstart; i < v.size() && i < scrollstart + rows; i++) {
			buttons[i] = new JButton((String) v.get(i));
			String two_lines_button = "";
			String two_lines_button_value = Language.__(buttons[i].getText());
			String tipp_name = buttons[i].getText();
			String tipp_value = "";
			
			//for autoformat (only touch/tablet)
			if(((String) v.get(i)).equals("autoformat")) {
				// Touch and tablet show a title plus a description line for autoformat; other
				// variants keep the single translated value.
				if ((ScanManager.software).equals("touch") || (ScanManager.software).equals("tablet")) {
					two_lines_button 			= Language.__("autoformat");
					two_lines_button_value 		= Language.__("autoformat_description");
					tipp_name					= "autoformat";
					tipp_value					= "autoformat_description";
				}
			}
			
			//for auto (only touch/tablet)
			else if(((String) v.get(i)).equals("auto")) {
				if ((ScanManager.software).equals("touch") || (ScanManager.software).equals("tablet")) {
					two_lines_button			= Language.__("auto");
					two_lines_button_value 		= Language.__("auto_description");
					tipp_name					= "auto";
					tipp_value					= "auto_description";
				}
			}
			else if(((String) v.get(i)).equals("auto_coarse")) {
				// On a 450 scanner, the auto_coarse entry shows the auto_coarse_450 text and
				// tooltip instead.
				if(!isScan600()) {
					//This is a 4xx
					buttons[i].setText(Language.__("auto_coarse_450")); 
					two_lines_button 			= "";
					two_lines_button_value 		= Language.__("auto_coarse_450");
					tipp_name					= "auto_coarse_450";
					tipp_value					= "";
				}
			}

			//one or two lines of text in the button
			if(two_lines_button.equals(""))
					ComponentHelper.value(buttons[i], two_lines_button_value);
			else 
					ComponentHelper.oneSize(buttons[i], two_lines_button, two_lines_button_value);
				
			// An entry with a description key uses that key as its tooltip; otherwise the name key
			// is used.
			if(tipp_value.equals(""))
						ComponentHelper.translateTipp(buttons[i], tipp_name);
			else
						ComponentHelper.translateTipp(buttons[i], tipp_value);
			

				
			// The untranslated list value is stored on the button so the listener can write it
			// back as the parameter value unchanged.
			buttons[i].putClientProperty("name", v.get(i));
			buttons[i].addActionListener(al);
			buttons[i].setForeground(Color.white);
			buttons[i].setIcon(icon_background);
			buttons[i].setPressedIcon(icon_background_push);
			buttons[i].setMargin(new java.awt.Insets(0, 0, 0, 0));
			buttons[i].setVerticalTextPosition(JButton.CENTER);
			buttons[i].setHorizontalTextPosition(JButton.CENTER);
			// Reapplies the shared cursor to the popup, which must already exist.
			check_cursor();

			// row_Placement starts at 0 on each page, so entry scrollstart goes in the top row.
			panel_buttons.add(buttons[i], new TableLayoutConstraints(0, row_Placement, 0, row_Placement, TableLayout.FULL , TableLayout.FULL));
			row_Placement++;

		}
		// Needed because buttons were removed and added after the dialog became visible.
		panel_buttons.revalidate();
		panel_buttons.repaint();
	}

	/**
	 * Writes the chosen size only when it differs from the stored one, then refreshes the button
	 * text, orientation label and panel visibility; the popup closes in either case.
	 */
	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JButton button = (JButton) e.getSource();			
			String b = (String) button.getClientProperty("name");
			if(!b.equals(Set_Get_Param.getInstance().getparamvalue("scan", "docsize"))) {
				Set_Get_Param.getInstance().setparamvalue("scan", "docsize", b);
				setText("Format", Set_Get_Param.getInstance().getparamvalue("scan", "docsize")); 

				String current_orientation = check_orientation();
				check_format(b);
			}
				popup.setVisible(false);
		}
	};

	ActionListener al_scrolldown = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Vector v = Set_Get_Param.getInstance().get_list_values("scan", "docsize");
			// Moves a full page forward only while another page follows. With 12 entries and 5
			// rows, start 5 moves to 10, but start 10 stays because 10 is not below 7.
			if (scroll_start < v.size() - rows) {
				scroll_start = scroll_start + rows;
			}
			createButtons(scroll_start);
			popup.setVisible(true);
		}
	};

	ActionListener al_scrollup = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			// Steps back a full page unless already on the first one.
			if (scroll_start > 0) {
				scroll_start = scroll_start - rows;
			}
			createButtons(scroll_start);
			popup.setVisible(true);
		}
	};

	public void setText(String param, String value) {
		
		// A 450 scanner shows auto_coarse under its own auto_coarse_450 key.
		if(value.equalsIgnoreCase("auto_coarse") && !isScan600()) {
			//This is 4xx
			value = "auto_coarse_450";
		}
		
		// A translated text longer than ScanManager.str_max_length is cut to that many characters
		// plus "...", and the full text goes into this panel's tooltip.
		if(value != null && Language.__(value).length()>ScanManager.str_max_length) {
			this.setToolTipText(Language.__(value));
			String helpstring = ""+Language.__(value).subSequence(0,ScanManager.str_max_length)+"...";
			value = helpstring;
		}

		// Puts the translated parameter caption and the value on the size button.
		ComponentHelper.twoSizes(button_docsize, Language.__(param), Language.__(value));
		ComponentHelper.translateTipp(button_docsize, param);

	}
	

	/**
	 * Builds a new dialog from popup_list.jfd on every call, so the listeners and component fields
	 * always refer to the current popup.
	 */
	private void show_popup() {

		
		try {

			FormModel fm = FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_list.jfd");
			FormCreator formcreator_popup = new FormCreator(fm);
			formcreator_popup.setTarget(this);
			popup = (JDialog) formcreator_popup.create();
			// Keeps the dialog on screen; for example, on a 1024-wide screen a 300-wide dialog
			// pressed at x 900 moves to x 724.
			if (location != null) {
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				int width = (int) popup.getWidth();
				int height = (int) popup.getHeight();
				if (location.x + width > d.width) {
					location.x = d.width - width;
				}
				if (location.y + height > d.height) {
					location.y = d.height - height;
				}
				popup.setLocation(location);
			}
			popup.setVisible(true);

			panel_buttons = (JPanel) formcreator_popup.getComponent("panel_buttons");
			
			button_scrollup = (JButton) formcreator_popup.getComponent("button_scrollup");
			button_scrollup.addActionListener(al_scrollup);
			button_scrolldown = (JButton) formcreator_popup.getComponent("button_scrolldown");
			button_scrolldown.addActionListener(al_scrolldown);
			
			button_back = (JButton) formcreator_popup.getComponent("button_back");
			button_back.setText(Language.__("Close"));
			
			ComponentHelper.translateTipp(button_back, "Close");
			
			
			label_param = (JLabel) formcreator_popup.getComponent("label_param");
			label_page = (JLabel) formcreator_popup.getComponent("label_page");
			
			
			
			// Touch and tablet use 75-pixel rows with larger background images, and other variants
			// use 25-pixel rows.
			if ((ScanManager.software).equals("touch") || (ScanManager.software).equals("tablet")) {				
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
				icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
				row_height = 75;
				font = new Font("sansserif", 1, 14); 
			} else {
			//setzen des background Bildes für die Buttons
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
				icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
				row_height = 25;
				font = new Font("sansserif", 0, 11);	
			}

			// Must run last, because it needs the panel, labels, icons and row height set above.
			createButtons(scroll_start);

		} catch (Exception e) {
			Logging.getLogger().error("Error: "+e);
			e.printStackTrace();
		}
	}

	private void button_backActionPerformed(ActionEvent e) {
		popup.setVisible(false);
	}

	/**
	 * Closes the list when its window is deactivated.
	 */
	private void window1WindowDeactivated(WindowEvent e) {
		popup.setVisible(false);
	}
	
	/**
	 * Decides from the docsize value as stored, not from the argument: "user" shows the
	 * user-format panel and hides orientation, "auto" hides both, and any other size shows
	 * orientation only.
	 */
	private void check_format(String doc_size) {
		String doc_size_get = Set_Get_Param.getInstance().getparamvalue("scan", "docsize");  
		if(doc_size_get.equals("user")) {
			Panel_userformat.getInstance().setVisible(true);
			panel_page_orientation.setVisible(false);
		} else {
			if(doc_size_get.equals("auto")) {
				Panel_userformat.getInstance().setVisible(false);
				panel_page_orientation.setVisible(false);
			} else {
				Panel_userformat.getInstance().setVisible(false);
				panel_page_orientation.setVisible(true);
			}

		}

	}
	
	/** Inserts the orientation panel and the user format panel in the content panel. */
	private void set_panels() {

		// Both panels share cell "0 0" of the content layout, so their visibility decides which
		// one is seen.
		panel_content.add(panel_page_orientation, "0 0");
		panel_content.add(Panel_userformat.getInstance(), "0 0");
		panel_page_orientation.setVisible(true);
			
		panel_content.revalidate();	
		
	}
	
	public void check_cursor () {
		popup.setCursor(Set_Get_Param.getInstance().getCursor()); 
	}

	private javax.swing.JLabel label_format;
	
	
	public void set_cm(ScanManager sm) {
		
		

	}
	
	private void set_text() {
	
		label_format.setText(Language.__("scanformat")); 

		ComponentHelper.translateTipp(label_format, "scanformat");
		ComponentHelper.translateTipp(button_orientation, "Orientation");
		
	}

}
