/*
 * Builds a panel from a loaded form that shows and edits the four page edges, along with a scaling
 * button that shows either the zoom or the page size. Each edge is stored in two parameter groups.
 * The "scan" group holds leading/left/right/trailing edge values, which are shown with a leading
 * minus. The "print" group holds top/left/right/bottom margins, which are shown unsigned. When
 * ScanManager.software is "desktop" the edges are text fields that commit through key and focus
 * listeners; otherwise they are buttons that open a value popup on a separate thread. Both paths
 * pass the entry to setEdges, which stores it in one group and may zero the other, and check_edges
 * redraws every edge from the stored parameters.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_int_value;

/**
 * Receives parameter notifications through Notify.paramChanged, and the constructor registers it
 * for two print parameters.
 */
public class Panel_margin extends JPanel implements Notify {

    private static final long serialVersionUID = 1L;

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static Panel_margin instance = null;

    /**
     * Starts as an empty panel, so at design time, when the form is not created, an empty panel is
     * still added.
     */
    private JPanel mainPanel = new JPanel();
    private FormCreator formCreator;

    private JButton button_scaling;
    private JLabel label_margin;
    private JButton button_leading_edge;
    private JButton button_left_edge;
    private JButton button_right_edge;
    private JButton button_trailing_edge;

    private JPanel panel_textField_leading_edge;
    private JTextField textField_leading_edge;
    private JPanel panel_textField_left_edge;
    private JTextField textField_left_edge;
    private JPanel panel_textField_right_edge;
    private JTextField textField_right_edge;
    private JPanel panel_textField_trailing_edge;
    private JTextField textField_trailing_edge;

    private JLabel labelUnitLeft;
    private JLabel labelUnitRight;
    private JLabel labelUnitLeading;
    private JLabel labelUnitTrailing;

    /**
     * Text preloaded into the value popup, prefixed with "-" when the edited button showed a scan
     * value.
     */
    private String popup_int_value_text = "";
    /**
     * Text field that last got focus, a click or a key press; focusLost and the Enter key act on
     * this field.
     */
    private JTextField source;
    /**
     * Last shown text of the edited field or button. setEdges compares the new entry with it to
     * decide whether to zero the other group, and returns it when the entry does not parse.
     */
    private String old_value;
    
    /**
     * True once refreshRegister has run for the current edit of a field; Enter and focusLost set
     * it back to false.
     */
    boolean typed = false;
    /**
     * Set by the first keyTyped of an edit and cleared when the edit is committed.
     */
    boolean set_old = false;
    /**
     * Parameter group read by the last button press: "scan" or "print".
     */
    private String scan_print_mode = "";
    /**
     * Scan-side edge name of the field being edited through a button; it is passed to the popup
     * and to setEdges.
     */
    private String edge_param = "";
    /**
     * Button whose text is rewritten once the popup thread has a result.
     */
    private JButton set_edge_button = null;

    public Panel_margin() {
        try {
        	// The form path is built from the software name and ScanManager.xtra, so each software
        	// variant loads its own form file. A failure is only logged, and construction goes on
        	// without a created form.
        	formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_margin.jfd"));
            formCreator.setTarget(this);
            // At design time the form is not created, and the component lookups below are skipped.
            if (!Beans.isDesignTime()) {
                mainPanel = (JPanel) formCreator.create();
            }
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);

        } catch (Exception ex) {
            Logging.getLogger().error("Error: " + ex);
            ex.printStackTrace();
        }

        if (!Beans.isDesignTime()) {

            button_scaling = (JButton) formCreator
                    .getComponent("button_scaling");
            label_margin = (JLabel) formCreator.getComponent("label_margin");

            ClassLoader classLoader = getClass().getClassLoader();
            URL backgroundImage_wide = null;
            URL backgroundImage_tall = null;

            // The desktop form uses text fields. Each field gets the shared key, focus and mouse
            // listeners so that edits commit through setEdges.
            if (ScanManager.software.equals("desktop")) {

                backgroundImage_wide = classLoader
                        .getResource("spm/images/background_textfield_41x34.jpg");
                backgroundImage_tall = classLoader
                        .getResource("spm/images/background_textfield_35x42.jpg");

                panel_textField_leading_edge = (JPanel) formCreator
                        .getComponent("panel_textField_leading_edge");
                textField_leading_edge = (JTextField) formCreator
                        .getComponent("textField_leading_edge");
                textField_leading_edge.addKeyListener(input_keyListener);
                textField_leading_edge.addFocusListener(focus_keyListener);
                textField_leading_edge.addMouseListener(mouseListener);
                panel_textField_left_edge = (JPanel) formCreator
                        .getComponent("panel_textField_left_edge");
                textField_left_edge = (JTextField) formCreator
                        .getComponent("textField_left_edge");
                textField_left_edge.addKeyListener(input_keyListener);
                textField_left_edge.addFocusListener(focus_keyListener);
                textField_left_edge.addMouseListener(mouseListener);
                panel_textField_right_edge = (JPanel) formCreator
                        .getComponent("panel_textField_right_edge");
                textField_right_edge = (JTextField) formCreator
                        .getComponent("textField_right_edge");
                textField_right_edge.addKeyListener(input_keyListener);
                textField_right_edge.addFocusListener(focus_keyListener);
                textField_right_edge.addMouseListener(mouseListener);
                panel_textField_trailing_edge = (JPanel) formCreator
                        .getComponent("panel_textField_trailing_edge");
                textField_trailing_edge = (JTextField) formCreator
                        .getComponent("textField_trailing_edge");
                textField_trailing_edge.addKeyListener(input_keyListener);
                textField_trailing_edge.addFocusListener(focus_keyListener);
                textField_trailing_edge.addMouseListener(mouseListener);

                labelUnitLeft = formCreator
                        .getLabel("labelUnitLeft");
                labelUnitRight = formCreator
                        .getLabel("labelUnitRight");
                labelUnitLeading = formCreator
                        .getLabel("labelUnitLeading");
                labelUnitTrailing = formCreator
                        .getLabel("labelUnitTrailing");

                // Every unit label shows the translated name of the active measurement unit.
                labelUnitLeft.setText(Language.__(ScanManager.activeMeasurementUnit));
                labelUnitRight.setText(Language.__(ScanManager.activeMeasurementUnit));
                labelUnitLeading.setText(Language.__(ScanManager.activeMeasurementUnit));
                labelUnitTrailing.setText(Language.__(ScanManager.activeMeasurementUnit));

                // The wide image becomes the background of the leading and trailing fields, and
                // the tall image the background of the left and right fields.
                ImageIcon icon_wide = new ImageIcon(backgroundImage_wide);
                ImageIcon icon_tall = new ImageIcon(backgroundImage_tall);

                JLabel imageLabel_te = new JLabel(icon_wide);
                JLabel imageLabel_le = new JLabel(icon_tall);
                JLabel imageLabel_re = new JLabel(icon_tall);
                JLabel imageLabel_td = new JLabel(icon_wide);

                panel_textField_leading_edge.setOpaque(true);
                panel_textField_leading_edge.add(imageLabel_te, "0 0");
                panel_textField_left_edge.setOpaque(true);
                panel_textField_left_edge.add(imageLabel_le, "0 0");
                panel_textField_right_edge.setOpaque(true);
                panel_textField_right_edge.add(imageLabel_re, "0 0");
                panel_textField_trailing_edge.setOpaque(true);
                panel_textField_trailing_edge.add(imageLabel_td, "0 0");

                // Each field is registered with RegisterParamsNew under "raw_mode", as the buttons
                // are further down.
                RegisterParamsNew.getInstance().registerComponent(
                        textField_leading_edge, "raw_mode");
                RegisterParamsNew.getInstance().registerComponent(
                        textField_left_edge, "raw_mode");
                RegisterParamsNew.getInstance().registerComponent(
                        textField_right_edge, "raw_mode");
                RegisterParamsNew.getInstance().registerComponent(
                        textField_trailing_edge, "raw_mode");

            } else {

                // Every other software value uses buttons; their action methods open the value
                // popup.
                button_leading_edge = (JButton) formCreator
                        .getComponent("button_leading_edge");
                button_left_edge = (JButton) formCreator
                        .getComponent("button_left_edge");
                button_right_edge = (JButton) formCreator
                        .getComponent("button_right_edge");
                button_trailing_edge = (JButton) formCreator
                        .getComponent("button_trailing_edge");
            }

            // Only print "zoom" and print "margintop" are registered here; a change to either one
            // calls paramChanged.
            RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
                    "zoom");
            RegisterParamsNew.getInstance().registerNotifyObj(this, "print",
                    "margintop");

            RegisterParamsNew.getInstance().registerParamsNew(formCreator);
            RegisterParamsNew.getInstance().registerButtons(button_leading_edge, "raw_mode");
            RegisterParamsNew.getInstance().registerButtons(button_trailing_edge, "raw_mode");
            RegisterParamsNew.getInstance().registerButtons(button_left_edge, "raw_mode");
            RegisterParamsNew.getInstance().registerButtons(button_right_edge, "raw_mode");
            RegisterParamsNew.getInstance().registerButtons(button_scaling, "raw_mode");
            // Fills the edge values, the translated heading and the scaling button once all
            // components are looked up.
            check_edges();
            set_text();
        	check_scaling();

        }
    }
    


	/**
	 * Creates the panel on the first call and returns the same object afterwards.
	 */
	public static Panel_margin getInstance()
	{
	   if(instance == null)
	      instance = new Panel_margin();
	   return instance;
	}
	
	
	/**
	 * Ignores which parameter changed and rereads both the scaling display and all four edges.
	 */
	public void paramChanged(String group, String param, String value)
	{
		check_scaling();
		check_edges();
	}
	
	   private void button_leading_edgeActionPerformed(ActionEvent evt) {
		   changeEdgeSettingTouch(button_leading_edge, "leading_edge", "margintop");
	   }
	   private void button_left_edgeActionPerformed(ActionEvent evt) {
		   changeEdgeSettingTouch(button_left_edge, "left_edge", "marginleft");
	   }
	   private void button_right_edgeActionPerformed(ActionEvent evt) {
		   changeEdgeSettingTouch(button_right_edge, "right_edge", "marginright");
	   }
	   private void button_trailing_edgeActionPerformed(ActionEvent evt) {
		   changeEdgeSettingTouch(button_trailing_edge, "trailing_edge", "marginbottom");
	   }
	   
	   /**
	    * Chooses the group from the button's current text: text containing "-" means a scan value,
	    * so the scan edge is read and "-" is prefixed. Otherwise the print margin named by
	    * edge_param1 is read. edge_param briefly holds the margin name for that read and is then
	    * set back to the scan name, because setEdges maps scan names itself. Example: a left
	    * button showing a minus with scan left_edge "2.5" preloads the popup with "-2.5".
	    */
	   private void changeEdgeSettingTouch(final JButton set_edge_button, String edge_param, String edge_param1)
	   {
	       this.edge_param = edge_param;
	       String value = "";
	       this.set_edge_button = set_edge_button;
	       if(this.set_edge_button.getText().contains("-"))
	       {
	           scan_print_mode = "scan";
	           this.edge_param = edge_param;
	           value = "-";
	       }
	       else
	       {
	           scan_print_mode = "print";
	           this.edge_param = edge_param1;
	           value = "";
	       }
	       
	       value += Set_Get_Param.getInstance().getparamvalue(scan_print_mode, this.edge_param);
	       this.edge_param = edge_param;
	       old_value = value;
	       popup_int_value_text = value;
	       // The popup runs on its own thread, and its result is read right after show_popup
	       // returns. A null result puts the button back to old_value in the mode it had before.
	       Thread popup_int_value = new Thread(new Runnable()
	       {
      		public void run()
      		{
             
                     Popup_int_value.getInstance().show_popup(formCreator, Panel_margin.this.edge_param, popup_int_value_text);
                     String value = Popup_int_value.getInstance().getValue();
                     
                     if(value != null)
                     {
                         // The sign of the returned text picks the display mode. Example: entering
                         // "-3" for left_edge stores scan left_edge "3", zeros print marginleft
                         // when "-3" differs from old_value, and returns "-3.0", so the button
                         // shows a scan value.
                         String edge_value = setEdges(Panel_margin.this.edge_param, value);
                         Panel_margin.this.set_edge_button.setText(set_text_edges(edge_value.startsWith("-") ? "scan" : "print", edge_value.replace("-", "")));
                     }
                     else
                         Panel_margin.this.set_edge_button.setText(set_text_edges(scan_print_mode, old_value.replace("-", "")));
      		}
	       },"PoputpIntValue");
	       popup_int_value.start();
	    }
	   
	   /**
	    * For each edge, any stored scan value whose text is not exactly "0.0" wins and is shown as
	    * a scan value; otherwise the matching print margin is shown. Touch and tablet write button
	    * texts; every other software value writes the text fields. A scan value stored as "0"
	    * differs from "0.0" and takes the scan branch, but set_text_edges then shows it as "0.0"
	    * without a minus.
	    */
	   private void check_edges()
	   {

	      if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
	      {
	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "leading_edge").equals("0.0"))
	              button_leading_edge.setText(set_text_edges("scan", Set_Get_Param.getInstance().getparamvalue("scan", "leading_edge")));
	          else
	              button_leading_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "margintop")));
	              
	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "left_edge").equals("0.0"))
	              button_left_edge.setText(set_text_edges("scan", Set_Get_Param.getInstance().getparamvalue("scan", "left_edge")));
	          else
	              button_left_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginleft")));

	          if(!Set_Get_Param.getInstance().getparamvalue("scan","right_edge").equals("0.0"))
	              button_right_edge.setText(set_text_edges("scan",Set_Get_Param.getInstance().getparamvalue("scan", "right_edge")));
	          else
	              button_right_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginright")));

	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "trailing_edge").equals("0.0"))
	          button_trailing_edge.setText(set_text_edges("scan",Set_Get_Param.getInstance().getparamvalue("scan", "trailing_edge")));
	          else
	          button_trailing_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginbottom")));
	          
	          
	      }
	      else
	      {
	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "leading_edge").equals("0.0"))
	          {
	              textField_leading_edge.setText(set_text_edges("scan", Set_Get_Param.getInstance().getparamvalue("scan", "leading_edge")));
	          }
	          else
	              textField_leading_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "margintop")));
	              
	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "left_edge").equals("0.0"))
	              textField_left_edge.setText(set_text_edges("scan", Set_Get_Param.getInstance().getparamvalue("scan", "left_edge")));
	          else
	              textField_left_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginleft")));

	          if(!Set_Get_Param.getInstance().getparamvalue("scan","right_edge").equals("0.0"))
	              textField_right_edge.setText(set_text_edges("scan",Set_Get_Param.getInstance().getparamvalue("scan", "right_edge")));
	          else
	              textField_right_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginright")));

	          if(!Set_Get_Param.getInstance().getparamvalue("scan", "trailing_edge").equals("0.0"))
	              textField_trailing_edge.setText(set_text_edges("scan",Set_Get_Param.getInstance().getparamvalue("scan", "trailing_edge")));
	          else
	              textField_trailing_edge.setText(set_text_edges("print", Set_Get_Param.getInstance().getparamvalue("print", "marginbottom")));
	          
	         
	          // Re-registers the fields after their texts change, so each stored "current_value"
	          // matches the shown text.
	          refreshRegister(textField_leading_edge);
	          refreshRegister(textField_trailing_edge);
	          refreshRegister(textField_right_edge);
	          refreshRegister(textField_left_edge);   

	      }
	   }
	   
	   /**
	    * Stores the shown text as the field's "current_value" client property, then removes the
	    * field from RegisterParamsNew and registers it again.
	    */
	   private void refreshRegister(JTextField input)
	   {
		   input.putClientProperty("current_value", input.getText());

           RegisterParamsNew.getInstance().removeRegisteredTextFields(input);
           RegisterParamsNew.getInstance().registerTextFields(input);
	   }

	  
	  /**
	   * Rounds to two decimals through Math.round(x * 100) / 100; for example, "1.237" gives
	   * 123.7, rounds to 124 and becomes "1.24". A non-numeric value makes Double.valueOf throw
	   * NumberFormatException. The minus is added only for scan values that do not round to 0.0.
	   */
	  private String set_text_edges(String sp, String value)
	   {
		double dbl = Math.round(Double.valueOf(value) * 100);
		dbl = dbl / 100;
		
		value = new Double(dbl).toString();
        String space = "";
         if (sp.equals("scan") && !value.equals("0.0")) 
         {
        	 space = "-";
        }
		
         // Touch and tablet fill the ComponentHelper.html_name_value template with the signed
         // value and the translated unit; every other software value gets the plain signed number.
         if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
        	 value = ComponentHelper.replace(ComponentHelper.html_name_value, space+value, Language.__(ScanManager.activeMeasurementUnit));
         else
        	 value = space+value;
        
		return value;
	   }

      /**
       * Opens the scaling view through ScanManager.
       */
      private void button_scalingActionPerformed(ActionEvent evt) 
      {
    	  ScanManager.getInstance().show_scaling();
      }
      
      /**
       * A page size of "auto" in any letter case shows the zoom; any other page size shows that
       * size's name.
       */
      private void check_scaling() 
      {
          if (Set_Get_Param.getInstance().getparamvalue("print", "pagesize").toLowerCase().equals("auto")) 
          {
              set_button_text("zoom");
          } 
          else 
          {
              set_button_text("pagesize");
          }
      }
 
      /**
       * Zoom is stored as a fraction and shown as a percentage with one decimal; for example,
       * 0.755 becomes 75.5. DecimalFormat follows the default locale, so a decimal comma is
       * swapped for a point. Any text other than "zoom" or "pagesize" leaves the value empty.
       */
      public void set_button_text(String text) 
      {
          	String val = "";
          	if(text.equals("zoom"))
          	{
	            double rounded = 100*Double.valueOf(Set_Get_Param.getInstance().getparamvalue("print","zoom"));
	            DecimalFormat df = new DecimalFormat("0.0");
	            String x = df.format(rounded);
	            val = x.replace(",", ".");
          	}
            if(text.equals("pagesize"))
            {
                	val = Language.__(Set_Get_Param.getInstance().getparamvalue("print", "pagesize"));
            }
            // Shows the translated "Zoom" caption together with the value, and sets a translated
            // tooltip.
            ComponentHelper.twoSizes(button_scaling, Language.__("Zoom"), val);
            ComponentHelper.translateTipp(button_scaling, "Zoom");
      }
      
	   /**
	    * A click on a field that is not empty records its text as old_value, so the next commit
	    * can tell whether the entry changed.
	    */
	   MouseListener mouseListener = new MouseListener() 
	   {
		   public void mouseClicked(MouseEvent e) {
	            source = (JTextField) e.getSource();
	            if(!source.getText().equals(""))
	            {
	            	old_value = source.getText();
	            }

		   }
		   public void mouseEntered(MouseEvent e) {
		   }
		   public void mouseExited(MouseEvent e) {
		   }
		   public void mousePressed(MouseEvent e) {
		   }
		   public void mouseReleased(MouseEvent e) {
		   }
       };
       
       /**
        * focusGained records the field and its text; focusLost commits whatever is in the field,
        * just as Enter does.
        */
       FocusListener focus_keyListener = new FocusListener()
       {
          public void focusGained(FocusEvent e) {
             source = (JTextField) e.getSource();
             old_value = source.getText();
           }
 		   public void focusLost(FocusEvent e) {
 			   if(!typed)
	           {
 				   refreshRegister(source);
                   typed = true;
           }
         	       
                   source.setForeground(ScanManager.textField_input);

                    typed = false;
                    source.setForeground(Color.black);
           // The field's "param" client property names the edge. setEdges returns the text to
           // show: the stored number, or old_value when the entry does not parse.
           source.setText(setEdges(source.getClientProperty("param").toString(), source.getText()));
           old_value = source.getText();
 	            

 	            set_old = false;
 	            
			   refreshRegister(source);
 		   }
       };
      
       /**
        * Tracks the edited field on each key press and colors it as input until Enter commits it.
        */
       KeyListener input_keyListener = new KeyListener()
       {
           public void keyTyped(KeyEvent e) 
           {
               if (set_old == false)
                   {
                       source = (JTextField) e.getSource();
                       set_old = true;
                   }
           }

           public void keyPressed(KeyEvent e) 
           {
               source = (JTextField) e.getSource();
               if(!typed)
               {
				   refreshRegister(source);
                   typed = true;
           }
           
               source.setForeground(ScanManager.textField_input);
           
               // Only Enter at the standard or numeric-pad key location (1 or 4) commits.
               if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (e.getKeyLocation() == 1 ||e.getKeyLocation() == 4))
               {
                    typed = false;
                    source.setForeground(Color.black);
                    // Same commit as focusLost: write the value, record it as old_value, then
                    // re-register the field with its new text.
                    source.setText(setEdges(source.getClientProperty("param").toString(), source.getText()));
                    old_value = source.getText();
                    set_old = false;
                    refreshRegister(source);
               }
           }
           public void keyReleased(KeyEvent e) 
           {
           }
       };
       
       
       
       /**
        * Parses the entry. If parsing fails, nothing is written and old_value is returned. A minus
        * keeps the scan name and strips the sign. Otherwise the scan name is mapped to its print
        * margin name. In both cases, when the entry differs from old_value, the opposite group's
        * value for that side is set to "0.0". The result is the signed Double text of the number.
        */
       private String setEdges(String what, String value)
       {
    	   String val = "";
    	   double valD = 0.0;
    	   
    	   boolean set = true;
    	   try
    	   {
    		   valD = Double.parseDouble(value);
    	   }
    	   catch(Exception e)
    	   {
    		   set = false;
    	   }
    	   
    	   if(set)
    	   {
           
           	String space = "";
           	String scan_print_mode = "scan";
           	// Scan entry: what stays the scan edge name, and only the print margin of that side
           	// may be zeroed.
           	if(value.contains("-"))
        	{
           		if(what.equals("leading_edge"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "margintop", "0.0");
           			}
           		}
           		if(what.equals("left_edge"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginleft", "0.0");
           			}
           		}
           		if(what.equals("right_edge"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginright", "0.0");
           			}
           		}
           		if(what.equals("trailing_edge"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginbottom", "0.0");
           			}
           		}
           			
           		value = value.replace("-", "");
           		space = "-";
           		// Parsing again after the sign is stripped makes valD positive, since the minus is
           		// carried separately in space.
           		valD = Double.parseDouble(value);
           		
        	}
          	else
           	{
           		// Print entry: what becomes the margin name, so the later compare and write go to
           		// the print group. A what that is already a margin name matches none of these
           		// tests and zeros nothing.
           		scan_print_mode = "print";
           		if(what.equals("leading_edge"))
           		{
           			what = "margintop";
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("scan", "leading_edge", "0.0");
           			}
           		}
           		if(what.equals("left_edge"))
           		{
           			what = "marginleft";
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("scan", "left_edge", "0.0");
           			}
           		}
           		if(what.equals("right_edge"))
           		{
           			what = "marginright";
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("scan", "right_edge", "0.0");
           			}
           		}
           		if(what.equals("trailing_edge"))
           		{
           			what = "marginbottom";
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("scan", "trailing_edge", "0.0");
           			}
           		}
           	}

           	// Only the exact text "0.0" enters here. The branch whose name test matches what zeros
           	// both the margin and the edge of that side when the entry differs from old_value;
           	// then the minus is dropped and "0" is stored.
           	if(value.equals("0.0"))
           	{
           		if(what.contains("leading") || what.contains("top"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "margintop", "0.0");
           				Set_Get_Param.getInstance().setparamvalue("scan", "leading_edge", "0.0");
           			}
           		}
           		else if(what.contains("left"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginleft", "0.0");
           				Set_Get_Param.getInstance().setparamvalue("scan", "left_edge", "0.0");
           			}
           		}
           		else if(what.contains("right"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginright", "0.0");
           				Set_Get_Param.getInstance().setparamvalue("scan", "right_edge", "0.0");
           			}
           		}
           		else if(what.contains("trailing") || what.equals("bottom"))
           		{
           			if(!old_value.equals(value))
           			{
           				Set_Get_Param.getInstance().setparamvalue("print", "marginbottom", "0.0");
           				Set_Get_Param.getInstance().setparamvalue("scan", "trailing_edge", "0.0");
           			}
           		}
           		
           		space = "";
           		value = "0";
           	}
           	
           		
           	// Writes only when the text differs from the stored one. For example, "2" is stored as
           	// "2", while the shown result is "2.0".
           	if(!value.equals(Set_Get_Param.getInstance().getparamvalue(scan_print_mode, what)))
           		Set_Get_Param.getInstance().setparamvalue(scan_print_mode, what, value);
           			
        	

           		// The result comes from valD, which was parsed before value could become "0", so
           		// an entry of "0.0" still returns "0.0".
           		double dbl = valD;
           		String out = new Double(dbl).toString();
           
           		val = space+out;
    	   }
    	   else
    		   val = old_value;
    	   
			return val;
    	   
       }


	public void set_cm(ScanManager scm) 
	{
	} 
	
    private void set_text()
    {
    	// The fixed text serves as both the translation key for the heading and the tooltip key.
    	String text = "Scaling / Margins";
    	
       	label_margin.setText(Language.__(text));
       	ComponentHelper.translateTipp(label_margin, 	text);   
    }

}
