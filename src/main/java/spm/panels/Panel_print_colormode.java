/*
 * Offers a choice between black/white and color printing through two icon buttons and two
 * sub-panels stacked in panel_mode's "0 1" cell. set_color decides which side is active from
 * print/grayscale, the color license and printer support. Each button loads a template on a worker
 * thread, refreshes the view on the Swing event thread, and re-enables the registered buttons when
 * done. Changes to print/grayscale re-check printer support before refreshing.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_print_colormode extends JPanel implements Notify{
	private static Panel_print_colormode instance = null;
	private JPanel mainPanel = new JPanel();
        private FormCreator formCreator;
        
        private JButton button_sw;
        private JButton button_truecolor;
        private JPanel panel_mode;
        
        private JLabel label_colormode;
        
	private Icon icon_color;
	private Icon icon_color_active;
	private Icon icon_bw;
	private Icon icon_bw_active;
	
	/**
	 * Each instance owns its two mode panels; set_panel places both in the same cell, and
	 * set_color toggles which one is visible.
	 */
	Panel_print_colormode_sw panel_print_colormode_sw = new Panel_print_colormode_sw();
	Panel_print_colormode_color panel_print_colormode_color = new Panel_print_colormode_color();

	public Panel_print_colormode(){
		try{
			formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_print_colormode.jfd"));
                        formCreator.setTarget(this);
                        
			mainPanel = (JPanel) formCreator.create();
            
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
		}
		catch (Exception e) {
                    Logging.getLogger().error("Error: "+e);
                    e.printStackTrace();
		}
		
		button_sw = (JButton) formCreator.getComponent("button_sw");
		button_truecolor = (JButton) formCreator.getComponent("button_truecolor");
		panel_mode = (JPanel) formCreator.getComponent("panel_mode");
		
		label_colormode = (JLabel) formCreator.getComponent("label_colormode");
		
		// Icon sets are chosen by software: "touch", "tablet", and any other value gets the
		// desktop images.
		if (ScanManager.software.equals("touch")){
			icon_color_active = new ImageIcon(getClass().getResource("/spm/images/button_color_active.jpg"));
			icon_bw = new ImageIcon(getClass().getResource("/spm/images/button_bw.jpg"));
			icon_color = new ImageIcon(getClass().getResource("/spm/images/button_color.jpg"));
			icon_bw_active = new ImageIcon(getClass().getResource("/spm/images/button_bw_active.jpg"));
		}
		else if (ScanManager.software.equals("tablet")){
			icon_color_active = new ImageIcon(getClass().getResource("/spm/images/button_color_active_tablet.jpg"));
			icon_bw = new ImageIcon(getClass().getResource("/spm/images/button_bw_tablet.jpg"));
			icon_color = new ImageIcon(getClass().getResource("/spm/images/button_color_tablet.jpg"));
			icon_bw_active = new ImageIcon(getClass().getResource("/spm/images/button_bw_active_tablet.jpg"));
		}
		else{
			icon_color_active = new ImageIcon(getClass().getResource("/spm/images/button_color_active_desktop.jpg"));
			icon_bw = new ImageIcon(getClass().getResource("/spm/images/button_bw_desktop.jpg"));
			icon_color = new ImageIcon(getClass().getResource("/spm/images/button_color_desktop.jpg"));
			icon_bw_active = new ImageIcon(getClass().getResource("/spm/images/button_bw_active_desktop.jpg"));
		}
		
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
		RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
				"grayscale");

		RegisterParamsNew.getInstance().registerButtons(button_sw);
		RegisterParamsNew.getInstance().registerButtons(button_truecolor);
		
		set_text();
		
		set_panel();
		set_color();
	}
	public static Panel_print_colormode getInstance() {
		if (instance == null)
			instance = new Panel_print_colormode();

		return instance;
	}
	
	public void paramChanged(String section, String param, String value) {
	    checkPrinterSupportsColor();  
	    set_color();
	}
	
	/**
	 * Loads the black/white template only when the printer lacks color, grayscale is exactly
	 * "false" and ScanManager has been created.
	 */
	private void checkPrinterSupportsColor() {
	    if(!Set_Get_Param.getInstance().printerSupportsColor() && Set_Get_Param.getInstance().getparamvalue("print",
	    "grayscale").equals("false") && ScanManager.isCreated) {
		loadTemplate("bw_printmaster", "mixed");
	    }
	}

	/**
	 * The color side needs all three: grayscale equal to "false", a color license and printer
	 * support. Any other grayscale value, or a missing license, shows black/white. The bw button's
	 * background is set only in the color branch and left unchanged otherwise.
	 */
	private void set_color(){
		try {
                    if ((Set_Get_Param.getInstance().getparamvalue("print",
                                    "grayscale").equals("false"))
                                    && Set_Get_Param.getInstance().hasColorLicense()
                                    && Set_Get_Param.getInstance().printerSupportsColor()) {
                        panel_print_colormode_color.setVisible(true);
                        panel_print_colormode_sw.setVisible(false);
                        button_truecolor.setIcon(icon_color_active);
                        button_sw.setIcon(icon_bw);
                        button_sw.setBackground(new Color(214, 217, 180));
                    } else {
                        panel_print_colormode_color.setVisible(false);
                        panel_print_colormode_sw.setVisible(true);
                        button_truecolor.setIcon(icon_color);
                        button_sw.setIcon(icon_bw_active);
                    }
                }
		catch (Exception e) {
                    Logging.getLogger().error("Error: "+e);
                    e.printStackTrace();
	    	}
	}
	
	public void register_params(){
		
	}
	
	/**
	 * Called again from setColorMode; adding the same components again moves them rather than
	 * duplicating them.
	 */
	private void set_panel(){
		panel_mode.add(panel_print_colormode_color, "0 1");
		panel_mode.add(panel_print_colormode_sw, "0 1");
	}

	/**
	 * Registered buttons are disabled on the calling thread before the worker starts, and the
	 * worker re-enables them at the end. set_color goes through invokeLater because the worker is
	 * off the event thread.
	 */
	private void button_swActionPerformed(ActionEvent e){
		final Thread t = new Thread() {
			public void run() {
				Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
				loadTemplate("bw_printmaster", "mixed");
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						set_color();
					}
				});
                                
                                RegisterParamsNew.getInstance().updateAll();
                                RegisterParamsNew.getInstance().setButtons(true);
			}
		};
		
		RegisterParamsNew.getInstance().setButtons(false);
		t.start();
	}
	
	/**
	 * Without a color license only a message popup appears. With one, the buttons are disabled
	 * first. When sub-images exist, a separate "OptionPane" thread asks for confirmation, and
	 * "yes" shows the refresh action and reapplies image processing. setColorMode runs whatever
	 * the answer is, and it re-enables the buttons.
	 */
	private void button_truecolorActionPerformed(ActionEvent e){
		(new Thread() {
			@Override
			public void run(){
				if (Set_Get_Param.getInstance().hasColorLicense()){
					RegisterParamsNew.getInstance().setButtons(false);
					
					if (Set_Get_Param.getInstance().getSubImageList().length > 0){
						new Thread(new Runnable(){
							@Override
							public void run() {
								Popup_option_pane.getInstance()
								.show_popup("SW -> Color", "", "", "");

								if (Popup_option_pane.getInstance()
									.getAnswer().equals("yes")) {
									ScanManager.getInstance()
										.showViewerActionPanel("refresh");
									Set_Get_Param.getInstance()
											.applyImageProcessing();
								}
								setColorMode();
							}
						}, "OptionPane").start();
					} else
						setColorMode();
				}else{
					Popup_message_viewer.getInstance().show_popup("not_possible_license_required_color");
				}
			}
		}).start();
	}
	
	private void loadTemplate(String template, String colormode){
		Set_Get_Param.getInstance().loadTemplate(template, colormode);
	}
	
	/**
	 * Loads the color template in "mixed" mode and refreshes the view on the event thread. For the
	 * "mail" and "file" printer types, a "cals" file format is switched to "jpeg". It ends by
	 * updating all registered parameters and re-enabling the buttons disabled by the truecolor
	 * handler.
	 */
	private void setColorMode(){
		Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
		loadTemplate("color_printmaster", "mixed");

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				set_color();
				set_panel();
			}
		});
		
		if((Set_Get_Param.getInstance().getparamvalue("print","info_printer_type").equals("mail") 
   				|| Set_Get_Param.getInstance().getparamvalue("print","info_printer_type").equals("file")) 
   				&& Set_Get_Param.getInstance().getparamvalue("print", "file_format").equals("cals")){
   			Set_Get_Param.getInstance().setparamvalue("print", "file_format", "jpeg");
   		}
		
		RegisterParamsNew.getInstance().updateAll();
                RegisterParamsNew.getInstance().setButtons(true);
	}
        
        /**
         * The mode label always gets its text and tooltip; the button tooltips are set only on
         * desktop.
         */
        private void set_text() {
		label_colormode.setText(Language.__("Colormode"));
                
                // update tooltips
                ComponentHelper.translateTipp(label_colormode, "Colormode");
                
		if (ScanManager.software.equals("desktop")) {
			button_sw.setToolTipText(Language.__("Black/White"));
			button_truecolor.setToolTipText(Language.__("color"));
                        
                        // update tooltips
                        ComponentHelper.translateTipp(button_sw, "Black/White");
			ComponentHelper.translateTipp(button_truecolor, "color");
		}
	}
	
}
