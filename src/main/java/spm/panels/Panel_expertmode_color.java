/*
 * Builds a Swing panel for four print settings: red, green, blue and gray_corr_radius, each held
 * in the "print" group of Set_Get_Param on a 0 to 255 scale. The panel also has a popup list for
 * choosing the print file_dpi. Each setting can be changed three ways: plus/minus buttons that
 * auto-repeat while held (through valueThread), a draggable knob on a track, and a readout. The
 * readout is a J_TextField on desktop and a JIntegerButton in other modes, and the form layout is
 * loaded per software mode. A knob's x position is the value times (track width minus knob width)
 * / 256. Stored values flow back through paramChanged, which RegisterParamsNew calls; it
 * repositions all four knobs and updates the palette panels.
 */
package spm.panels;

import com.jformdesigner.model.FormModel;
import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JIntegerButton;
import spm.components.J_TextField;

/**
 * Implements Notify so that RegisterParamsNew can call paramChanged for the print keys
 * auto_palette_colors and palette, which the constructor registers.
 */
public class Panel_expertmode_color extends JPanel implements Notify
{
   /**
    * Built lazily by getInstance; the constructor is public as well, so any extra instance would
    * also reassign the static layout fields below.
    */
   private static Panel_expertmode_color instance = null;

   private JDialog popup;
   private JPanel panel_buttons;
   private JButton button_scrollup;
   private JButton button_scrolldown;
   /**
    * createButtons sizes this to the whole dpi list but fills only the slots of the page being
    * shown; slots outside that page stay null.
    */
   private JButton[] buttons;
   private JLabel label_param;
   private JLabel label_page;
   /**
    * Index of the first dpi entry on the current popup page. It moves in steps of rows (0, 5, 10
    * for twelve entries and five rows) and keeps its value between popups.
    */
   private int scroll_start = 0;

   /**
    * Static: row_height, font, rows and slider_button_width are set by each construction according
    * to the software mode, so all instances share the values of the one built last.
    */
   private static int row_height;
   private static Font font;
   private static int rows;
   private Icon icon_background;
   private Icon icon_background_push;

   /**
    * Screen point of the last press on the dpi button. show_popup places the popup there and
    * writes the clamped on-screen coordinates back into this same point.
    */
   private Point p;

   private JPanel panel_auto_palette_colors;
   private JLabel label_auto_palette_colors;
   private JLabel label_title_auto_palette_colors;
   private J_TextField button_print_auto_palette_colors;
   private JButton button_file_dpi;   

   private JPanel mainPanel = new JPanel();
   private FormCreator formCreator;

   private JLabel label_title_red;
   private JLabel label_title_green;
   private JLabel label_title_blue;
   private JLabel label_title_gray_corr;
   private JLabel label_title_color_table;

   private Icon icon_slider;
   private Icon icon_slider_disabled;

   /**
    * Side length in pixels of each square knob, 16 on desktop and 30 otherwise;
    * calc_slider_position also uses it as the knob width when clamping.
    */
   private static int slider_button_width;
   
   private JButton red_higher;
   private JButton red_lower;
   /**
    * The JIntegerButton readouts are looked up only outside desktop mode. Desktop fetches
    * J_TextField readouts under the same form names into print_red3 and its siblings.
    */
   private JIntegerButton print_red2;
   private JButton slider_red = new JButton();
   private JPanel panel_red_slider;
   private JPanel panel_red;
   private JLabel label_red = new JLabel();

   
   private JButton green_higher;
   private JButton green_lower;
   private JIntegerButton print_green2;
   private JButton slider_green = new JButton();
   private JPanel panel_green_slider;
   private JPanel panel_green;
   private JLabel label_green = new JLabel();
   
   private JButton blue_higher;
   private JButton blue_lower;
   private JIntegerButton print_blue2;
   private JButton slider_blue = new JButton();
   private JPanel panel_blue_slider;
   private JPanel panel_blue;
   private JLabel label_blue = new JLabel();
   
   private JButton gray_corr_radius_higher;
   private JButton gray_corr_radius_lower;
   private JIntegerButton print_gray_corr_radius2;
   private JButton slider_gray_corr_radius = new JButton();
   private JPanel panel_gray_corr_radius_slider;
   private JPanel panel_gray_corr_radius;
   private JLabel label_gray_corr_radius = new JLabel();
   
   /**
    * Shared by mouseListener, valueThread and set_new_value. running is true while a plus/minus
    * button is held, function holds the mode of that press, and param holds the color key being
    * stepped.
    */
   private boolean running = false;
   private String function = "plus";
   private String param = null;
   
   /**
    * Set only in desktop mode, from the form components named print_red2, print_green2 and so on.
    */
   private J_TextField print_red3;
   private JPanel panel_textField_red;
   private J_TextField print_green3;
   private JPanel panel_textField_green;
   private J_TextField print_blue3;
   private JPanel panel_textField_blue;
   private J_TextField print_gray_corr_radius3;
   private JPanel panel_textField_gray_corr_radius;
   
   /**
    * Last clamped knob x, written by the drag and release handlers; y_pos is not assigned anywhere
    * here.
    */
   private int x_pos;
   private int y_pos;

   /**
    * Taken at construction; the methods below call Set_Get_Param.getInstance() directly instead.
    */
   Set_Get_Param sgp = Set_Get_Param.getNew();


   /**
    * Builds the form and fetches the mode-specific components. It then hooks the listeners,
    * registers everything with RegisterParamsNew, and finally sets the cursor and the translated
    * texts. Knob positions are not computed here; init or a later paramChanged call places them.
    */
   public Panel_expertmode_color()
   {
      try
      {
         // The form path is built from the software mode and xtra, so each mode loads its own
         // layout. If loading throws, the error is logged and construction continues, but every
         // lookup below needs formCreator to have been set.
         formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_expertmode_color.jfd"));
         formCreator.setTarget(this);

         mainPanel = (JPanel)formCreator.create();
         this.setLayout(new BorderLayout());
         this.add(mainPanel, BorderLayout.CENTER);
      }
      catch (Exception e)
      {
         Logging.getLogger().error("Error: "+e);
         e.printStackTrace();
      }

      URL icon_slider_url = null;

      ClassLoader cl = this.getClass().getClassLoader();

      // Desktop gets small knobs, J_TextField readouts with background images, and 25-pixel popup
      // rows. Every other mode gets large knobs, JIntegerButton readouts and 75-pixel rows.
      if(ScanManager.software.equals("desktop"))
      {
         icon_slider_url = cl.getResource("spm/images/background_slider_desktop.jpg");
         URL url_textfield_background = cl.getResource("spm/images/background_textfield_34x34.jpg");

         this.icon_slider = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_desktop.jpg"));
         this.icon_slider_disabled = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_disabled_desktop.jpg"));

         // Written through this, but the field is static, so the value is shared by the class.
         this.slider_button_width = 16;

         this.print_red3 = (J_TextField)formCreator.getComponent("print_red2");
         this.print_green3 = (J_TextField)formCreator.getComponent("print_green2");
         this.print_blue3 = (J_TextField)formCreator.getComponent("print_blue2");
         this.print_gray_corr_radius3 = (J_TextField)formCreator.getComponent("print_gray_corr_radius2");
         
         this.panel_textField_red = (JPanel)formCreator.getComponent("panel_textField_red");
         this.panel_textField_green = (JPanel)formCreator.getComponent("panel_textField_green");
         this.panel_textField_blue = (JPanel)formCreator.getComponent("panel_textField_blue");
         this.panel_textField_gray_corr_radius = (JPanel)formCreator.getComponent("panel_textField_gray_corr_radius");
         
         ImageIcon icon_backgr = new ImageIcon(url_textfield_background);
         JLabel  background_red = new JLabel(icon_backgr);
         JLabel  background_green = new JLabel(icon_backgr);
         JLabel  background_blue = new JLabel(icon_backgr);
         JLabel  background_gray_corr = new JLabel(icon_backgr);
         
         // Each readout panel gets its 34x34 background image as a label in cell "0 0", behind the
         // text field the form places there.
         this.panel_textField_red.setOpaque( true );
         this.panel_textField_red.add(background_red, "0 0");

         this.panel_textField_green.setOpaque( true );
         this.panel_textField_green.add(background_green, "0 0");

         this.panel_textField_blue.setOpaque( true );
         this.panel_textField_blue.add(background_blue, "0 0");

         this.panel_textField_gray_corr_radius.setOpaque( true );
         this.panel_textField_gray_corr_radius.add(background_gray_corr, "0 0");

         this.icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x25.jpg"));
         this.icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x25_push.jpg"));
         
         // Desktop popup rows are 25 pixels high with plain 11pt text, five rows per page.
         this.row_height = 25;
         this.font=new Font("sansserif",Font.PLAIN,11);
         this.rows=5;

         this.label_auto_palette_colors = (JLabel)formCreator.getComponent("label_auto_palette_colors");
         this.panel_auto_palette_colors = (JPanel)formCreator.getComponent("panel_auto_palette_colors");
         this.button_print_auto_palette_colors = (J_TextField)formCreator.getComponent("print_auto_palette_colors");

         // Only desktop has the auto palette colors panel filled in, with a 130x34 background in
         // cell "0 0".
         URL url_textfield_background2 = this.getClass().getClassLoader().getResource("spm/images/background_textfield_130x34.jpg");

         ImageIcon icon_backgr2 = new ImageIcon(url_textfield_background2);
         JLabel  background2 = new JLabel(icon_backgr2);   
         this.panel_auto_palette_colors.setOpaque( true );
         this.panel_auto_palette_colors.add(background2, "0 0");
      }
      else
      {
         // Non-desktop modes default to the plain track background; tablet swaps in its own image.
         String path_slider = "spm/images/background_slider.jpg";
         
         if(ScanManager.software.equals("tablet"))
            path_slider = "spm/images/background_slider_tablet.jpg";

         icon_slider_url = cl.getResource(path_slider);            

         this.icon_slider = new ImageIcon(this.getClass().getResource("/spm/images/button_slider.jpg"));
         this.icon_slider_disabled = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_disabled.jpg"));

         this.slider_button_width = 30;

         this.print_red2 = (JIntegerButton)formCreator.getComponent("print_red2");
         this.print_green2 = (JIntegerButton)formCreator.getComponent("print_green2");
         this.print_blue2 = (JIntegerButton)formCreator.getComponent("print_blue2");
         this.print_gray_corr_radius2 = (JIntegerButton)formCreator.getComponent("print_gray_corr_radius2");

         this.icon_background = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
         this.icon_background_push = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));

         // Non-desktop popup rows are 75 pixels high with bold 14pt text, also five rows per page.
         this.row_height = 75;
         this.font=new Font("sansserif",Font.BOLD,14);
         this.rows=5;

         this.panel_auto_palette_colors = (JPanel)formCreator.getComponent("panel_auto_palette_colors");
        
      }           
      
      
      // Has to come after the form is created, because addIndexColors adds panels into the form's
      // panel_index_colors.
      addIndexColors();
      
      // One track background icon is shared by all four track labels.
      Icon icon_backgr = new ImageIcon(icon_slider_url);

      // With a nonempty xtra, the track background goes through changeIconSizes before it is set
      // on the track labels.
      if(!ScanManager.xtra.equals(""))
         icon_backgr = RegisterParamsNew.getInstance().changeIconSizes(icon_backgr);

      this.label_title_red = (JLabel)formCreator.getComponent("label_title_red");
      this.label_title_green = (JLabel)formCreator.getComponent("label_title_green");
      this.label_title_blue = (JLabel)formCreator.getComponent("label_title_blue");
      this.label_title_gray_corr = (JLabel)formCreator.getComponent("label_title_gray_corr");
      this.label_title_color_table = (JLabel)formCreator.getComponent("label_title_color_table");
      this.label_title_auto_palette_colors = (JLabel)formCreator.getComponent("label_title_auto_palette_colors");
      
      
      this.label_red.setIcon(icon_backgr);

      // Each plus/minus button carries three client properties. param names the key that the
      // shared mouseListener steps, and mode selects plus or minus. value is read from
      // Set_Get_Param at build time and is not updated in this code.
      this.red_higher = (JButton)formCreator.getComponent("red_higher");
      this.red_higher.addMouseListener(mouseListener);
      this.red_higher.putClientProperty("param", "red");
      this.red_higher.putClientProperty("mode", "plus");
      this.red_higher.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "red"));

      this.red_lower = (JButton)formCreator.getComponent("red_lower");
      this.red_lower.addMouseListener(mouseListener);
      this.red_lower.putClientProperty("param", "red");
      this.red_lower.putClientProperty("mode", "minus");
      this.red_lower.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "red"));

      this.panel_red_slider = (JPanel)formCreator.getComponent("panel_red_slider");
      this.panel_red = (JPanel)formCreator.getComponent("panel_red");

      // The name encodes group and key. The slider listeners split it on "print_" or "scan_", so
      // "print_red" gives group print and key red.
      this.slider_red.setName("print_red");
      this.slider_red.addMouseMotionListener(motion_slider);
      this.slider_red.addMouseListener(action_slider);
      this.slider_red.setIcon(icon_slider);
      this.slider_red.setDisabledIcon(icon_slider_disabled);
      
      this.panel_red.add(label_red, "0 0");
      // The null layout lets calc_slider_position and the drag handler place the knob by absolute
      // bounds inside the track.
      this.panel_red_slider.setLayout( null );
      this.panel_red_slider.add(slider_red);

      this.label_green.setIcon(icon_backgr);

      this.green_higher = (JButton)formCreator.getComponent("green_higher");
      this.green_higher.addMouseListener(mouseListener);
      this.green_higher.putClientProperty("param", "green");
      this.green_higher.putClientProperty("mode", "plus");
      this.green_higher.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "green"));

      this.green_lower = (JButton)formCreator.getComponent("green_lower");
      this.green_lower.addMouseListener(mouseListener);
      this.green_lower.putClientProperty("param", "green");
      this.green_lower.putClientProperty("mode", "minus");
      this.green_lower.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "green"));

      this.panel_green_slider = (JPanel)formCreator.getComponent("panel_green_slider");
      this.panel_green = (JPanel)formCreator.getComponent("panel_green");

      this.slider_green.setName("print_green");
      this.slider_green.addMouseMotionListener(motion_slider);
      this.slider_green.addMouseListener(action_slider);
      this.slider_green.setIcon(icon_slider);
      this.slider_green.setDisabledIcon(icon_slider_disabled);

      this.panel_green.add(label_green, "0 0");
      this.panel_green_slider.setLayout( null );
      this.panel_green_slider.add(slider_green);

      this.label_blue.setIcon(icon_backgr);

      this.blue_higher = (JButton)formCreator.getComponent("blue_higher");
      this.blue_higher.addMouseListener(mouseListener);
      this.blue_higher.putClientProperty("param", "blue");
      this.blue_higher.putClientProperty("mode", "plus");
      this.blue_higher.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "blue"));

      this.blue_lower = (JButton)formCreator.getComponent("blue_lower");
      this.blue_lower.addMouseListener(mouseListener);
      this.blue_lower.putClientProperty("param", "blue");
      this.blue_lower.putClientProperty("mode", "minus");
      this.blue_lower.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "blue"));

      this.panel_blue_slider = (JPanel)formCreator.getComponent("panel_blue_slider");
      this.panel_blue = (JPanel)formCreator.getComponent("panel_blue");

      this.slider_blue.setName("print_blue");
      this.slider_blue.addMouseMotionListener(motion_slider);
      this.slider_blue.addMouseListener(action_slider);
      this.slider_blue.setIcon(icon_slider);
      this.slider_blue.setDisabledIcon(icon_slider_disabled);

      this.panel_blue.add(label_blue, "0 0");
      this.panel_blue_slider.setLayout( null );
      this.panel_blue_slider.add(slider_blue);

      this.label_gray_corr_radius.setIcon(icon_backgr);

      this.gray_corr_radius_higher = (JButton)formCreator.getComponent("gray_corr_radius_higher");
      this.gray_corr_radius_higher.addMouseListener(mouseListener);
      this.gray_corr_radius_higher.putClientProperty("param", "gray_corr_radius");
      this.gray_corr_radius_higher.putClientProperty("mode", "plus");
      this.gray_corr_radius_higher.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "gray_corr_radius"));

      this.gray_corr_radius_lower = (JButton)formCreator.getComponent("gray_corr_radius_lower");
      this.gray_corr_radius_lower.addMouseListener(mouseListener);
      this.gray_corr_radius_lower.putClientProperty("param", "gray_corr_radius");
      this.gray_corr_radius_lower.putClientProperty("mode", "minus");
      this.gray_corr_radius_lower.putClientProperty("value", Set_Get_Param.getInstance().getparamvalue("print", "gray_corr_radius"));

      this.panel_gray_corr_radius_slider = (JPanel)formCreator.getComponent("panel_gray_corr_radius_slider");
      this.panel_gray_corr_radius = (JPanel)formCreator.getComponent("panel_gray_corr_radius");

      this.slider_gray_corr_radius.setName("print_gray_corr_radius");
      this.slider_gray_corr_radius.addMouseMotionListener(motion_slider);
      this.slider_gray_corr_radius.addMouseListener(action_slider);
      this.slider_gray_corr_radius.setIcon(icon_slider);
      this.slider_gray_corr_radius.setDisabledIcon(icon_slider_disabled);

      this.panel_gray_corr_radius.add(label_gray_corr_radius, "0 0");
      this.panel_gray_corr_radius_slider.setLayout( null );
      this.panel_gray_corr_radius_slider.add(slider_gray_corr_radius);

      // registerNotifyObj makes RegisterParamsNew call paramChanged on this panel when
      // print/auto_palette_colors or print/palette changes.
      RegisterParamsNew.getInstance().registerParamsNew(formCreator);
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "auto_palette_colors");
      RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "palette");

      RegisterParamsNew.getInstance().registerButtons(this.red_lower);
      RegisterParamsNew.getInstance().registerButtons(this.red_higher);
      RegisterParamsNew.getInstance().registerButtons(this.slider_red);

      RegisterParamsNew.getInstance().registerButtons(this.blue_lower);
      RegisterParamsNew.getInstance().registerButtons(this.blue_higher);
      RegisterParamsNew.getInstance().registerButtons(this.slider_blue);

      RegisterParamsNew.getInstance().registerButtons(this.green_lower);
      RegisterParamsNew.getInstance().registerButtons(this.green_higher);
      RegisterParamsNew.getInstance().registerButtons(this.slider_green);

      RegisterParamsNew.getInstance().registerButtons(this.blue_lower);
      RegisterParamsNew.getInstance().registerButtons(this.blue_higher);
      RegisterParamsNew.getInstance().registerButtons(this.slider_blue);

      RegisterParamsNew.getInstance().registerButtons(this.gray_corr_radius_lower);
      RegisterParamsNew.getInstance().registerButtons(this.gray_corr_radius_higher);
      RegisterParamsNew.getInstance().registerButtons(this.slider_gray_corr_radius);
      
      this.button_file_dpi = (JButton)formCreator.getComponent("button_file_dpi");
      RegisterParamsNew.getInstance().registerButtons(this.button_file_dpi);
 
      // Runs last, after all title and palette labels have been fetched from the form, because
      // set_text writes to them.
      this.check_cursor();
      this.set_text();
   }

   /**
    * The first call builds the panel and later calls return the same object; there is no locking
    * around the null check.
    */
   public static Panel_expertmode_color getInstance()
   {
      if(Panel_expertmode_color.instance == null)
      {
         Panel_expertmode_color.instance = new Panel_expertmode_color();
      }

      return Panel_expertmode_color.instance;
   }

   /**
    * Any notification re-reads all four stored values and repositions their knobs. Only then is
    * the palette logic run with the changed group, key and value.
    */
   @Override
   public void paramChanged(String group, String key, String value)
   {
      calc_slider_position();
      checkPalette(group, key, value);
   }

   /**
    * Dragging moves the knob under the pointer, clamped to the track, and shows the matching value
    * in the readout. Nothing is stored in Set_Get_Param until the mouse is released.
    */
   MouseMotionListener motion_slider = new MouseMotionAdapter()
   {
      @Override
      public void mouseDragged(MouseEvent event)
      {
         if(event.getComponent().isEnabled())
         {
            // Centers the knob under the pointer. With the knob at x 100, knob width 30 and the
            // pointer 20 pixels into the knob, x_pos is 100 + 20 - 15 = 105.
            x_pos = event.getComponent().getX() + event.getX() - (event.getComponent().getWidth()/2);

            if(x_pos < 0)
               x_pos = 0;

            // The right limit uses the red track's width for all four sliders, so the tracks are
            // taken to be the same width.
            if(x_pos > (panel_red_slider.getWidth()-event.getComponent().getWidth()))
               x_pos = (panel_red_slider.getWidth()-event.getComponent().getWidth());

            event.getComponent().setLocation(x_pos, event.getComponent().getY());

            // Gives pixels per value step over 256 steps. A 286-pixel track with a 30-pixel knob
            // gives 1.0, so x_pos 105 reads as 105; the cap below keeps the value at most 255.
            float value_move = ((float)(panel_red_slider.getWidth()-slider_red.getWidth()))/256;
            int slider_value = (int)((float)x_pos / value_move);

             Object ob = null;
             String[] trace_element;

            // Splitting "print_red" on "print_" yields an empty string and "red"; index 1 is the
            // key passed on.
            if(event.getComponent().getName().contains("print_"))
               trace_element = event.getComponent().getName().split("print_");
            else
               trace_element = event.getComponent().getName().split("scan_");

            if(slider_value > 255)
               slider_value = 255;

            // Only the readout text changes while dragging.
            set_button_text(trace_element[1], slider_value);
         }
      }
   };
   
 /**
  * On release, the value is recomputed exactly as in a drag and written to Set_Get_Param under the
  * group named by the knob. The readout text and its own param are then updated, and set_param
  * refreshes the viewer.
  */
 MouseListener action_slider = new MouseListener()
   {
      public void mouseReleased(MouseEvent event)
      {
         if(event.getComponent().isEnabled())
         {
            x_pos = event.getComponent().getX() + event.getX() - (event.getComponent().getWidth()/2);

            if(x_pos < 0)
               x_pos = 0;
            
            if(x_pos > (panel_red_slider.getWidth()-event.getComponent().getWidth()))
               x_pos = (panel_red_slider.getWidth()-event.getComponent().getWidth());

            float value_move = ((float)(panel_red_slider.getWidth()-slider_red.getWidth()))/256;
            int slider_value = (int)((float)x_pos / value_move);

            String[] trace_element = null;
            String root = null;

            // The two checks are separate ifs, so a name containing both markers takes the "scan_"
            // split. A name with neither marker leaves trace_element null.
            if(event.getComponent().getName().contains("print_"))
            {
               trace_element = event.getComponent().getName().split("print_");
               root = "print";
            }
            if(event.getComponent().getName().contains("scan_"))
            {
               trace_element = event.getComponent().getName().split("scan_");
               root = "scan";
            }

            if(slider_value > 255)
               slider_value = 255;

            // The value is stored as a decimal string, for example "105".
            Set_Get_Param.getInstance().setparamvalue(root, trace_element[1], ""+slider_value);

            set_button_text(trace_element[1], slider_value);
            set_param(trace_element[1], slider_value);
         }
      }

      public void mousePressed(MouseEvent event){}
      public void mouseClicked(MouseEvent event){}
      public void mouseExited(MouseEvent event){}
      public void mouseEntered(MouseEvent event){}
   };

   /**
    * Pressing a plus/minus button starts the auto-repeat thread; releasing it stops the thread and
    * commits the readout text as the stored value.
    */
   MouseListener mouseListener = new MouseListener()
   {
      public void mousePressed(MouseEvent event)
      {
         if(event.getComponent().isEnabled())
         {
            param = (String)((JButton)event.getSource()).getClientProperty("param");
            String mode = (String)((JButton)event.getSource()).getClientProperty("mode");

            // Only one valueThread runs at a time. A press while one is running only switches
            // param, and function keeps the mode of the press that started the thread.
            if(running == false)
            {
               running = true;
               function = mode;
               new valueThread().start();
            }
         }
      }

      public void mouseReleased(MouseEvent event)
      {
         // set_new_value clears running, which ends the valueThread loop at its next check, and
         // then stores the readout text.
         if(event.getComponent().isEnabled())
            set_new_value(param);
      }

      public void mouseClicked(MouseEvent event){}
      public void mouseExited(MouseEvent event){}
      public void mouseEntered(MouseEvent event){}
   };


   /**
    * Knob positions depend on track widths, which Swing reports as zero until the panel is laid
    * out, so call this once the panel has its size.
    */
   public void init()
   {
      calc_slider_position();
              check_cursor();
   }

   private float get_factor(int bits)
   {
      // Pixels per value step: with 256 steps, a 286-pixel track and a 30-pixel red knob give (286
      // - 30) / 256 = 1.0.
      return ((float)(this.panel_red_slider.getWidth() - this.slider_red.getWidth())/(float)bits);
   }

   /**
    * Reads the four stored print values as integers (non-numeric text throws
    * NumberFormatException). Each is scaled by the track factor, rounded up, and clamped between 0
    * and track width minus knob width. The knob is then set at y 0 as a square of
    * slider_button_width.
    */
   private void calc_slider_position()
   {
            float factor  = get_factor(256);
      int comp_width = this.panel_red_slider.getWidth();

           System.out.println("\n --- "+comp_width+" ...");

      int red = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "red"));
      int green = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "green"));
      int blue = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "blue"));
      int gray_corr_radius = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "gray_corr_radius"));

      // Rounds up: with a factor of 0.9, a value of 3 lands at 3 pixels, where the truncating
      // set_slider would give 2.
      int new_red = (int)Math.ceil(red * factor);

      if(new_red < 0)
         new_red = 0;

      // Keeps the knob inside the track: a 286-pixel track with a 30-pixel knob allows x up to
      // 256.
      if(new_red > comp_width-this.slider_button_width)
         new_red = comp_width-this.slider_button_width;

      int new_green = (int)Math.ceil(green * factor);

      if(new_green < 0)
         new_green = 0;

      if(new_green > comp_width-this.slider_button_width)
         new_green = comp_width-this.slider_button_width;
         
      int new_blue = (int)Math.ceil(blue * factor);

      if(new_blue < 0)
         new_blue = 0;

      if(new_blue > comp_width-this.slider_button_width)
         new_blue = comp_width-this.slider_button_width;

      int new_gray_corr_radius = (int)Math.ceil(gray_corr_radius * factor);

      if(new_gray_corr_radius < 0)
         new_gray_corr_radius = 0;

      if(new_gray_corr_radius > comp_width-this.slider_button_width)
         new_gray_corr_radius = comp_width-this.slider_button_width;

      this.slider_red.setBounds(new_red, 0, this.slider_button_width, this.slider_button_width);
      this.slider_green.setBounds(new_green, 0, this.slider_button_width, this.slider_button_width);
      this.slider_blue.setBounds(new_blue, 0, this.slider_button_width, this.slider_button_width);
      this.slider_gray_corr_radius.setBounds(new_gray_corr_radius, 0, this.slider_button_width, this.slider_button_width);
   }

   /**
    * Commits the readout text of the color named by param as the new print value, then refreshes
    * the viewer. param comes from the last button press; an unrecognized key writes nothing but
    * still refreshes.
    */
   private void set_new_value(String param)
   {
      this.running = false;
      
      // Touch and tablet read the JIntegerButton readouts; every other mode reads the J_TextField
      // ones.
      if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
      {
         if(param.equals("red"))
            Set_Get_Param.getInstance().setparamvalue("print", "red", ""+this.print_red2.getText());

         if(param.equals("green"))
            Set_Get_Param.getInstance().setparamvalue("print", "green", ""+this.print_green2.getText());

         if(param.equals("blue"))
            Set_Get_Param.getInstance().setparamvalue("print", "blue", ""+this.print_blue2.getText());

         if(param.equals("gray_corr_radius"))
            Set_Get_Param.getInstance().setparamvalue("print", "gray_corr_radius", ""+this.print_gray_corr_radius2.getText());
      }
      else
      {
         if(param.equals("red"))
            Set_Get_Param.getInstance().setparamvalue("print", "red", ""+this.print_red3.getText());

         if(param.equals("green"))
            Set_Get_Param.getInstance().setparamvalue("print", "green", ""+this.print_green3.getText());

         if(param.equals("blue"))
            Set_Get_Param.getInstance().setparamvalue("print", "blue", ""+this.print_blue3.getText());

         if(param.equals("gray_corr_radius"))
            Set_Get_Param.getInstance().setparamvalue("print", "gray_corr_radius", ""+this.print_gray_corr_radius3.getText());
      }

      ScanManager.getInstance().refresh_viewer();
   }

   /**
    * Parses the text and returns its absolute value: "-5" gives 5 and "7" gives 7. Non-numeric
    * text throws NumberFormatException.
    */
   private int umrechnen(String text)
   {
      int ret = Integer.valueOf(text);

      if(ret < 0)
         ret = ret * -1;
      return ret;
   }

   /**
    * Hands the value to the readout's own set_param, refreshes the text field's registration on
    * the J_TextField path, and then refreshes the viewer.
    */
   private void set_param(String param, int value)
   {
      if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
      {
         if(param.equals("red"))
            this.print_red2.set_param(value);

         if(param.equals("green"))
            this.print_green2.set_param(value);

         if(param.equals("blue"))
            this.print_blue2.set_param(value);

         if(param.equals("gray_corr_radius"))
            this.print_gray_corr_radius2.set_param(value);
      }
      else
      {
         if(param.equals("red"))
         {
            this.print_red3.set_param(value);
            // Re-registers the field so that RegisterParamsNew holds its new text as
            // current_value.
            refreshRegister(this.print_red3);
         }

         if(param.equals("green"))
         {
            this.print_green3.set_param(value);
            refreshRegister(this.print_green3);
         }

         if(param.equals("blue"))
         {
            this.print_blue3.set_param(value);
            refreshRegister(this.print_blue3);
         }

         if(param.equals("gray_corr_radius"))
         {
            this.print_gray_corr_radius3.set_param(value);
            refreshRegister(this.print_gray_corr_radius3);
         }
         
      }

      ScanManager.getInstance().refresh_viewer();
   }

   /**
    * Changes only the text shown in the readout; nothing is written to Set_Get_Param here.
    */
   private void set_button_text(String param, int value)
   {
      if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
      {
         if(param.equals("red"))
            this.print_red2.setText(""+value);

         if(param.equals("green"))
            this.print_green2.setText(""+value);

         if(param.equals("blue"))
            this.print_blue2.setText(""+value);

         if(param.equals("gray_corr_radius"))
            this.print_gray_corr_radius2.setText(""+value);
      }
      else
      {
         if(param.equals("red"))
            this.print_red3.setText(""+value);

         if(param.equals("green"))
            this.print_green3.setText(""+value);

         if(param.equals("blue"))
            this.print_blue3.setText(""+value);

         if(param.equals("gray_corr_radius"))
            this.print_gray_corr_radius3.setText(""+value);
      }
   }

   /**
    * Applies one step of the held button. It takes the readout text through calc_value, then
    * writes the text, the value property and the readout's param, and moves the knob with
    * set_slider. On the J_TextField path it also re-registers the field. The viewer refresh is
    * left to set_new_value on release.
    */
   private void new_value(String param, String mode)
   {
      if(ScanManager.software.equals("touch") || ScanManager.software.equals("tablet"))
      {
         if(param.equals("red"))
         {
            int new_value = calc_value(mode, this.print_red2.getText());
            this.print_red2.setText(""+new_value);
            this.print_red2.putClientProperty("value", ""+new_value);
            this.print_red2.set_param(new_value);
            // y stays 0, so the knob sits on the top edge of its track; the x position comes from
            // the truncating set_slider.
            this.slider_red.setLocation(this.set_slider(new_value,256), 0);
         }

         if(param.equals("green"))
         {
            int new_value = calc_value(mode, this.print_green2.getText());
            this.print_green2.setText(""+new_value);
            this.print_green2.putClientProperty("value", ""+new_value);
            this.print_green2.set_param(new_value);
            this.slider_green.setLocation(this.set_slider(new_value,256), 0);
         }

         if(param.equals("blue"))
         {
            int new_value = calc_value(mode, this.print_blue2.getText());
            this.print_blue2.setText(""+new_value);
            this.print_blue2.putClientProperty("value", ""+new_value);
            this.print_blue2.set_param(new_value);
            this.slider_blue.setLocation(this.set_slider(new_value,256), 0);
         }

         if(param.equals("gray_corr_radius"))
         {
            int new_value = calc_value(mode, this.print_gray_corr_radius2.getText());
            this.print_gray_corr_radius2.setText(""+new_value);
            this.print_gray_corr_radius2.putClientProperty("value", ""+new_value);
            this.print_gray_corr_radius2.set_param(new_value);
            this.slider_gray_corr_radius.setLocation(this.set_slider(new_value,256), 0);
         }
      }
      else
      {
         if(param.equals("red"))
         {
            int new_value = calc_value(mode, this.print_red3.getText());
            this.print_red3.setText(""+new_value);
            this.print_red3.putClientProperty("value", ""+new_value);
            this.print_red3.set_param(new_value);
            this.slider_red.setLocation(this.set_slider(new_value,256), 0);
            refreshRegister(this.print_red3);
         }

         if(param.equals("green"))
         {
            int new_value = calc_value(mode, this.print_green3.getText());
            this.print_green3.setText(""+new_value);
            this.print_green3.putClientProperty("value", ""+new_value);
            this.print_green3.set_param(new_value);
            this.slider_green.setLocation(this.set_slider(new_value,256), 0);
            refreshRegister(this.print_green3);
         }

         if(param.equals("blue"))
         {
            int new_value = calc_value(mode, this.print_blue3.getText());
            this.print_blue3.setText(""+new_value);
            this.print_blue3.putClientProperty("value", ""+new_value);
            this.print_blue3.set_param(new_value);
            this.slider_blue.setLocation(this.set_slider(new_value,256), 0);
            refreshRegister(this.print_blue3);
         }

         if(param.equals("gray_corr_radius"))
         {
            int new_value = calc_value(mode, this.print_gray_corr_radius3.getText());
            this.print_gray_corr_radius3.setText(""+new_value);
            this.print_gray_corr_radius3.putClientProperty("value", ""+new_value);
            this.print_gray_corr_radius3.set_param(new_value);
            this.slider_gray_corr_radius.setLocation(this.set_slider(new_value,256), 0);
            refreshRegister(this.print_gray_corr_radius3);
         }

         
      }
   }

   /**
    * Steps the parsed text by one within 0 to 255: "127" with plus gives 128, "255" with plus
    * stays 255, and "0" with minus stays 0. Any mode other than "plus" decrements, and non-numeric
    * text throws.
    */
   private int calc_value(String mode, String text)
   {
      int ret_value = Integer.valueOf(text);

      if(mode.equals("plus"))
      {
         ret_value = ret_value + 1;
         if(ret_value > 255)
            ret_value = 255;
      }
      else
      {
         ret_value = ret_value - 1;
         if(ret_value < 0)
            ret_value = 0;
      }
      return ret_value;
   }

   /**
    * Steps the parsed text by one within -127 to 128: "5" with plus gives 6, "128" with plus stays
    * 128, and "-126" with minus gives -127.
    */
   private int calc_contr(String mode, String text)
   {
      int temp = Integer.valueOf(text);
      int ret_value = temp;
      int value_1_256 = ret_value + 127;

      if(mode.equals("plus"))
      {
         if(temp < 128)
         {
            ret_value = ret_value + 1;
            value_1_256++;
         }
      }
      else
      {
         if(temp > -127)
         {
            ret_value = ret_value - 1;
            value_1_256--;
         }
      }
      return ret_value;
   }

   /**
    * These handlers step the key stored in param by the last button press, which need not be the
    * color in the method name, so they rely on mousePressed having run first.
    */
   private void red_lowerActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "minus");
   }

   private void red_higherActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "plus");
   }
   
   private void green_lowerActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "minus");
   }

   private void green_higherActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "plus");
   }
   
   private void blue_lowerActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "minus");
   }

   private void blue_higherActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "plus");
   }

   private void gray_corr_radius_lowerActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "minus");
   }

   private void gray_corr_radius_higherActionPerformed(ActionEvent event)
   {
      this.new_value(this.param, "plus");
   }

   /**
    * Returns to the settings view through ScanManager.
    */
   private void button_closeActionPerformed(ActionEvent event)
   {
      ScanManager.getInstance().show_settings();
   }

   /**
    * Releasing a readout only refreshes the viewer; the value itself is handled by the readout.
    */
   private void print_redMouseReleased(MouseEvent event)
   {
      ScanManager.getInstance().refresh_viewer();
   }

   private void print_greenMouseReleased(MouseEvent event){
      ScanManager.getInstance().refresh_viewer();
   }

   private void print_blueMouseReleased(MouseEvent event){
      ScanManager.getInstance().refresh_viewer();
   }

   private void print_gray_corr_radiusMouseReleased(MouseEvent event){
      ScanManager.getInstance().refresh_viewer();
   }

   /**
    * Maps a value to a knob x with truncation: value 200 with 256 steps on a 286-pixel track and a
    * 30-pixel knob gives 200.
    */
   private int set_slider(int position, int bits)
   {
      return (int)((float)position * ((float)(this.panel_red_slider.getWidth() - this.slider_red.getWidth())/(float)(bits)));
   }

   /**
    * Same mapping as set_slider, but it reads the current value from Set_Get_Param for the given
    * group and key; non-numeric stored text throws.
    */
   private int set_slider_position(String group, String param, int bits)
   {
             float factor  = (float)(this.panel_red_slider.getWidth() - this.slider_red.getWidth())/(float)(bits);
      int new_position  = (int)((float)Integer.valueOf(Set_Get_Param.getInstance().getparamvalue(group, param)) * factor);

      return new_position;
   }

   /**
    * Public entry for moving one knob to its stored value, or for re-checking palette visibility
    * when param is "palette"; other keys are ignored.
    */
   public void change_param(String param)
   {
      if(param.equals("red"))
         this.slider_red.setLocation(this.set_slider_position("print", "red", 256), 0);
      else if(param.equals("green"))
         this.slider_green.setLocation(this.set_slider_position("print", "green", 256), 0);
      else if(param.equals("blue"))
         this.slider_blue.setLocation(this.set_slider_position("print", "blue", 256), 0);
      else if(param.equals("gray_corr_radius"))
         this.slider_gray_corr_radius.setLocation(this.set_slider_position("print", "gray_corr_radius", 256), 0);
      else if(param.equals("palette"))
         this.checkPalette();

   }
   
   private void button_file_dpiActionPerformed(ActionEvent e) 
   {
      this.show_popup();
   }

   /**
    * The press arrives before the action event, so show_popup can place the new popup at this
    * point.
    */
   private void button_file_dpiMousePressed(MouseEvent e) 
   {
      this.p = e.getLocationOnScreen();
   }

   /**
    * Loads the popup form again on every call and creates a new dialog from it. The dialog is
    * placed at the last press point, kept on screen, made visible, and filled with the page
    * starting at scroll_start.
    */
   private void show_popup()
   {
      try
      {
         FormModel formModel = FormLoader.load("spm/"+ScanManager.getSoftware()+"popup/popup_list.jfd");
         FormCreator formC = new FormCreator(formModel);
         formC.setTarget(this);

         this.popup = (JDialog)formC.create();

         if(this.p != null)
         {
            Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();

            int w = this.popup.getWidth();
            int h = this.popup.getHeight();

            // Keeps the popup on screen: on a 1920-pixel-wide screen, a 300-pixel popup pressed at
            // x 1800 moves to x 1620.
            if(this.p.x+w > screenSize.width)
               this.p.x = screenSize.width-w;

            if(this.p.y+h > screenSize.height)
               this.p.y = screenSize.height-h;

            this.popup.setLocation(this.p);
         }

         this.popup.setVisible(true);

      // The components come from the newly created form, so the scroll listeners are attached to
      // that dialog's own buttons.
      this.panel_buttons = (JPanel)formC.getComponent("panel_buttons");
         this.button_scrollup = (JButton)formC.getComponent("button_scrollup");
         this.button_scrollup.addActionListener(scrollup_actionListener);
         this.button_scrolldown = (JButton)formC.getComponent("button_scrolldown");
         this.button_scrolldown.addActionListener(scrolldown_actionListener);
         this.label_param = (JLabel)formC.getComponent("label_param");
         this.label_page = (JLabel)formC.getComponent("label_page");

         this.createButtons(this.scroll_start);
      }
      catch (Exception e)
      {
         Logging.getLogger().error("Error: "+e);
         e.printStackTrace();
      }
   }

   /**
    * Fills panel_buttons with one page of dpi choices starting at index start, and updates the
    * page label.
    */
   private void createButtons(int start)
   {
      Vector vector = Panel_expertmode_color.this.getList();

      this.buttons = new JButton[vector.size()];

      TableLayout layout = new TableLayout();
      ComponentHelper.oneLabel(this.label_param, Language.__("Interpolation"));
      ComponentHelper.translateTipp(this.label_param, "Interpolation");

      String tmp_page = "";

      if(this.buttons.length > 0)
      {
         // Page count is rounded up, and the current page is one-based. For 12 entries and 5 rows:
         // modulo 2, haep 2 then 3, and start 5 gives page (5+5)/5 = 2, shown as "Page 2 / 3".
         int modulo = this.buttons.length % this.rows;
         int haep = this.buttons.length / this.rows;
         int seite = (start + this.rows) / this.rows;

         if(modulo != 0)
            haep++;

         tmp_page = Language.__("Page")+" "+seite+" / "+haep;
      }

      ComponentHelper.oneLabel(this.label_page, tmp_page);
      ComponentHelper.translateTipp(this.label_page, "Page");

      // The layout starts with one fill column and one row of row_height; the loop inserts rows-1
      // more. The panel therefore always has rows rows, even when the last page shows only two
      // buttons.
      TableLayout tl = new TableLayout(new double[][]{{-1},{row_height}});
      this.panel_buttons.removeAll();
      this.panel_buttons.setLayout(tl);

      for(int x=1; x<this.rows; x++)
         tl.insertRow(1, row_height);

      int y=0;

      // Stops at the end of the list or after rows buttons, whichever comes first.
      for(int i=start; i<vector.size() && i<start+this.rows; i++)
      {
         String tmp_value = ((String)vector.get(i))+" dpi";

         // The entry "0" is shown as the translated "off" rather than "0 dpi".
         if(vector.get(i).equals("0"))
            tmp_value = "off";

         this.buttons[i] = new JButton(Language.__(tmp_value));
         ComponentHelper.translateTipp(this.buttons[i], tmp_value);
         // The raw dpi string travels on the button as the client property "name" for
         // actionListener.
         this.buttons[i].putClientProperty("name", vector.get(i));
         this.buttons[i].addActionListener(actionListener);
         this.buttons[i].setForeground(Color.white);
         this.buttons[i].setFont(font);
         this.buttons[i].setIcon(icon_background);
         this.buttons[i].setPressedIcon(icon_background_push);
         this.buttons[i].setMargin(new Insets(0, 0, 0, 0));

         this.buttons[i].setVerticalTextPosition(JButton.CENTER);
         this.buttons[i].setHorizontalTextPosition(JButton.CENTER);

         // Places the button in column 0, row y of the page, counting from the top.
         this.panel_buttons.add(this.buttons[i], new TableLayoutConstraints(0, y, 0, y, 2, 2));
         y++;
      }

      this.panel_buttons.revalidate();
      this.panel_buttons.repaint();
   }

   /**
    * Choosing a dpi different from the stored file_dpi stores it, relabels the dpi button ("0"
    * shows as the translated "off", others as "N dpi") and hides the popup. Choosing the current
    * value changes nothing and leaves the popup open.
    */
   ActionListener actionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         String name = (String)((JButton)e.getSource()).getClientProperty("name");

         if(!name.equals(Set_Get_Param.getInstance().getparamvalue("print", "file_dpi")))
         {
            Set_Get_Param.getInstance().setparamvalue("print", "file_dpi", name);

            if(name.equals("0"))
               Panel_expertmode_color.this.button_file_dpi.setText(Language.__("off"));
            else
               Panel_expertmode_color.this.button_file_dpi.setText(name+" dpi");

            Panel_expertmode_color.this.popup.setVisible(false);
         }
      }
   };

   ActionListener scrolldown_actionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         Vector vector = Panel_expertmode_color.this.getList();

         // Advances only while another page follows: with 12 entries and 5 rows, scroll_start goes
         // 0, 5, 10 and then stays at 10.
         if(Panel_expertmode_color.this.scroll_start < vector.size() -  Panel_expertmode_color.this.rows)
            Panel_expertmode_color.this.scroll_start = Panel_expertmode_color.this.scroll_start + Panel_expertmode_color.this.rows;

         Panel_expertmode_color.this.createButtons(Panel_expertmode_color.this.scroll_start);
         Panel_expertmode_color.this.popup.setVisible(true);
      }
   };

      ActionListener scrollup_actionListener = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Goes back one page unless already on the first. scroll_start only moves in steps
               // of rows from 0, so it does not drop below 0.
               if(Panel_expertmode_color.this.scroll_start > 0)
                  Panel_expertmode_color.this.scroll_start = Panel_expertmode_color.this.scroll_start - Panel_expertmode_color.this.rows;

               Panel_expertmode_color.this.createButtons(Panel_expertmode_color.this.scroll_start);
               Panel_expertmode_color.this.popup.setVisible(true);
            }
         };

      /**
       * Returns a new Vector holding twelve fixed dpi strings in ascending order; "0" stands for
       * off in the popup labels.
       */
      private Vector getList()
      {
         Vector vector = new Vector();
         vector.add("0");
         vector.add("50");
         vector.add("72");
         vector.add("100");
         vector.add("200");
         vector.add("300");
         vector.add("400");
         vector.add("600");
         vector.add("1200");
         vector.add("2400");
         vector.add("4800");
         vector.add("9600");

         return vector;
      }

    /**
     * Hides the popup, so show_popup must have created it first.
     */
    private void window1WindowDeactivated(WindowEvent e)
    {
      this.popup.setVisible(false);
    }

   /**
    * Sets translated titles and tooltips. The auto palette labels are set only on desktop, because
    * label_auto_palette_colors is fetched only in that mode.
    */
   private void set_text()
   {
      this.label_title_red.setText(Language.__("Red"));
      this.label_title_green.setText(Language.__("Green"));
      this.label_title_blue.setText(Language.__("Blue"));
      this.label_title_gray_corr.setText(Language.__("Grayscale correction"));
      this.label_title_color_table.setText(Language.__("Textmarker optim"));

      if(ScanManager.software.equals("desktop"))
      {
         this.label_auto_palette_colors.setText(Language.__("auto_palette_colors"));
         this.label_title_auto_palette_colors.setText(Language.__("palette"));

         ComponentHelper.translateTipp(this.label_auto_palette_colors, "auto_palette_colors");
         ComponentHelper.translateTipp(this.label_title_auto_palette_colors, "palette");
      }

      ComponentHelper.translateTipp(this.label_title_red, "Red");
      ComponentHelper.translateTipp(this.label_title_green, "Green");
      ComponentHelper.translateTipp(this.label_title_blue, "Blue");
      ComponentHelper.translateTipp(this.label_title_gray_corr, "Grayscale correction");
      ComponentHelper.translateTipp(this.label_title_color_table, "extmarker optim");
   }

   private void check_cursor()
   {
      // Applies the cursor held by Set_Get_Param to the form's main panel.
      mainPanel.setCursor(Set_Get_Param.getInstance().getCursor());
   }
   
   private void refreshRegister(JTextField textfield)
   {
      // Stores the field's text as current_value, then removes and re-adds the field in
      // RegisterParamsNew, so the register holds it with that value.
      textfield.putClientProperty("current_value",textfield.getText());
      RegisterParamsNew.getInstance().removeRegisteredTextFields(textfield);
      RegisterParamsNew.getInstance().registerTextFields(textfield);
   }
   
   private void checkPalette()
   {
      // The comparison ignores case, so "Auto" and "AUTO" also show the auto palette colors panel.
      if(Set_Get_Param.getInstance().getparamvalue("print", "palette").toLowerCase().equals("auto"))
         this.panel_auto_palette_colors.setVisible(true);
      else
         this.panel_auto_palette_colors.setVisible(false);
   }
   
   /**
    * Last print/palette value seen by checkPalette on desktop; starts as "none".
    */
   private String indexPalette = "none";
   
   /**
    * Runs the plain visibility check first, so other modes keep the auto palette panel shown only
    * for palette "auto". On desktop it records a palette change, hides the index colors panel,
    * shows the ICC profiles panel, and then hides the auto palette panel whatever the palette
    * value is.
    */
   private void checkPalette(String group, String key, String value)
   {
      this.checkPalette();
      
      if(ScanManager.software.equals("desktop"))
      {
         if(group.equals("print") && key.equals("palette"))
            this.indexPalette = value;

         Panel_index_colors.getInstance().setVisible(false);

         Panel_icc_profiles.getInstance().setVisible(true);
         panel_auto_palette_colors.setVisible(false);
      }
   }
   
   /**
    * Parses number as a double ("12" becomes 12.0) and hands it to the auto palette text field
    * before refreshing its registration. That field is assigned only in desktop mode, and
    * non-numeric text throws NumberFormatException.
    */
   public void setAutoPaletteColorsCount(String number)
   {
      this.button_print_auto_palette_colors.setCurrentValue("auto_palette_colors", Double.valueOf(number));
      this.button_print_auto_palette_colors.refreshRegister();
   }
   
   /**
    * Both singleton panels go into cell "0 0" of the form's panel_index_colors. On desktop the
    * index colors panel is added first and hidden, so the ICC profiles panel is the one seen.
    */
   private void addIndexColors()
   {
      if(ScanManager.software.equals("desktop"))
      {
         formCreator.getPanel("panel_index_colors").add(Panel_index_colors.getInstance(),"0 0");
         
         Panel_index_colors.getInstance().setVisible(false);
      }
      formCreator.getPanel("panel_index_colors").add(Panel_icc_profiles.getInstance(), "0 0");
      

      formCreator.getPanel("panel_index_colors").revalidate();
   }

   /**
    * Auto-repeat for the plus/minus buttons. It waits one second, then posts one step every 100 ms
    * while running is true, about ten steps per second. A release within the first second ends the
    * thread before any step.
    */
   class valueThread extends Thread
   {
     public void run()
     {
       try
       {
         // sleep is static and pauses the calling thread, which here is this thread.
         this.sleep(1000);
       }
       catch (Exception e)
       {
         Logging.getLogger().error("Error: "+e);
         e.printStackTrace();
       }
       
       while(running)
       {
         try
         {
           // The step is posted to the event thread because new_value changes Swing components.
           // function and param are read when the step runs, not when it is posted.
           SwingUtilities.invokeLater(new Runnable()
           {
             public void run()
             {
               if(function.equals("plus"))
                 new_value(param, "plus");
               else
                 new_value(param, "minus");
             }
           });
           this.sleep(100);
         }
         catch (Exception e)
         {
           Logging.getLogger().error("Error: "+e);
            e.printStackTrace();
         }
       }
     }
   }
}
