/*
 * Shows one shared always-on-top dialog that previews a scanned image fetched through
 * Set_Get_Param, with a loading panel visible while background threads fetch the image information
 * and the picture. The dialog is built from a JFormDesigner form. The drum label works as a scroll
 * control: pressing its upper or lower hotspot starts a thread that moves the viewport 5 pixels
 * every 50 ms until release or the image end, and each mouse wheel event moves it 20 pixels. For
 * images with several pages, the page field and up/down buttons set multipage_index and
 * use_multipage before show_popup(false) fetches again, and the started flag makes the public
 * show_popup calls return while a fetch is running.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.utils.HtmlFormatter;

import spm.ScanManager;
import spm.panels.Panel_loading;

public class Popup_preview{
	
	/**
	 * Created by the first getInstance call and reused afterwards, so all callers share one dialog
	 * and its state.
	 */
	private static Popup_preview instance = null;
	private JDialog popup;
	private FormCreator formCreator = null;
	private JScrollPane panel_preview;
	private JPanel panel_view;
	private JLabel label_drum;
	private JLabel label_info;
	private JLabel label_drum_ur;
	
	/**
	 * Position and size from the public show_popup, packed into the sources array passed to
	 * getImagePreview; the no-argument variant sets all four to 0.
	 */
	private int x;
	private int y;
	private int w;
	private int h;
	
	private JLabel label_pages;
    private JPanel panel_multipage;
    private JButton button_up;
    private JButton button_down;
    private JButton button_page;
    
    private JTextField textField_page;
    private JList fileList;
    
    private HashMap info;
    
    /**
     * One-based page number, kept between 1 and info's "pages" by every handler that changes it,
     * and reset to 1 by show_popup(true).
     */
    private int multipage_index = 1;
    
    private int index;
    /**
     * One-shot flag read by the fetch thread to choose the page-aware getImagePreview overload,
     * then cleared after the fetch.
     */
    private boolean use_multipage = false;
    private int panel_viewer_WIDTH = 572;
   
    
    /**
     * Corners of the two hotspot rectangles on the drum label, compared with strict inequalities:
     * UP is x 226..354, y 16..39, and DOWN is x 226..354, y 131..154; a press at (300,20) is UP.
     */
    private final 	Point upX	  = new Point(225,15);
	private final 	Point upY  	  = new Point(355,40);
	private final 	Point downX   = new Point(225,130);
	private final 	Point downY   = new Point(355,155);
	
	private enum ScrollType {
		UP, DOWN, OUT
	}

    
    private int border = 35;
    
    private Icon u_down;
    private Icon u_up;
    private Icon u;
    private Icon ur_active;
    private Icon ur;
    
    private Icon u_active;
    
    /**
     * Shared between the event thread and the scroll thread; the scroll loop runs only while this
     * is true.
     */
    private boolean stillScrolling = false;
    /**
     * Target scroll bar value for the press-and-hold thread, also read on release to decide
     * whether the end-of-image icons show.
     */
    private int pageSizeScrolling = 0;
    /**
     * Stays null until a fetch returns an image; every mouse handler returns early while it is
     * null, because the end checks read its height.
     */
    private Image img = null;
    
    /**
     * True only while the fetch thread runs; it is set inside that thread, not when show_popup
     * starts it.
     */
    private boolean started = false;
    
    private Dimension ppv;
	
	public static Popup_preview getInstance(){
		if( instance == null ) instance = new Popup_preview();
		return instance;
	}
	
	/**
	 * On Enter (key code 10), parses the field, re-registers it with RegisterParamsNew and, for a
	 * value from 1 to the page count, loads that page; text that is not a number throws inside the
	 * try and only resets the colour.
	 */
	KeyListener input_keyListener = new KeyListener() {
        public void keyTyped(KeyEvent e) {
            RegisterParamsNew.getInstance().setButtons(true);
        }
        public void keyPressed(KeyEvent event) {
            textField_page.setForeground(ScanManager.textField_input);
            if (event.getKeyCode() == 10) {
                try {
                    int value = Integer.valueOf(textField_page.getText());
                    textField_page.putClientProperty("current_value", textField_page.getText());
                    RegisterParamsNew.getInstance().removeRegisteredTextFields(textField_page);
                    RegisterParamsNew.getInstance().registerTextFields(textField_page);
                    RegisterParamsNew.getInstance().setButtons(false);
                    if (event.getKeyLocation()==KeyEvent.KEY_LOCATION_NUMPAD||event.getKeyLocation()==KeyEvent.KEY_LOCATION_STANDARD) {
                        // The page count comes from the info map of the last fetch, so info must
                        // have been fetched before a page is typed.
                        if (value>0&&value<=(Integer)info.get("pages")){
                            multipage_index = Integer.valueOf(textField_page.getText());
                            use_multipage = true;
                            show_popup(false);
                        }
                    }
                } catch (Exception ex) {
                }
                textField_page.setForeground(Color.black);
            }
        }
        @Override
        public void keyReleased(KeyEvent e) {}
    };
	
	
	/**
	 * Builds the dialog from the form file and looks up the components by their form names; any
	 * exception is only logged, which leaves the later fields null.
	 */
	private Popup_preview(){
		    try{    
                formCreator = new FormCreator(FormLoader.load("spm/popup/popup_preview.jfd"));
			    // Makes this object the target of the form's event bindings, which is how the
			    // private *ActionPerformed and window1WindowDeactivated handlers below get called.
			    formCreator.setTarget(this);
                popup = (JDialog) formCreator.create();
                panel_preview = (JScrollPane) formCreator.getComponent("panel_preview");
              
                panel_view = formCreator.getPanel("panel_view");
                label_drum = formCreator.getLabel("label_drum");
                label_info = formCreator.getLabel("label_info");
                label_drum_ur = formCreator.getLabel("label_drum_ur");
                
                panel_multipage = (JPanel) formCreator.getComponent("panel_multipage");
                // Stays hidden until setPreviewImage sees an image with more than one page.
                panel_multipage.setVisible(false);
                label_pages = (JLabel) formCreator.getComponent("label_pages");
                textField_page = (JTextField) formCreator.getComponent("textField_page");
                textField_page.addKeyListener(input_keyListener);
                RegisterParamsNew.getInstance().registerTextFields(textField_page);
                showPostprocessingInfo(false);
                this.ppv = panel_preview.getPreferredSize(); 
                
                panel_preview.addMouseWheelListener(mw);  
                label_drum.addMouseWheelListener(mw);
                label_drum.addMouseListener(ma);
                
                // The drum icon set in the form is kept as the neutral state that the handlers
                // restore.
                u = label_drum.getIcon();
                
                u_active = new ImageIcon(this.getClass().getResource("/spm/images/trommel_u.png"));
                u_down = new ImageIcon(this.getClass().getResource("/spm/images/trommel_u_down.png"));
                u_up = new ImageIcon(this.getClass().getResource("/spm/images/trommel_u_up.png"));
                
                ur_active = new ImageIcon(this.getClass().getResource("/spm/images/trommel_ur.png"));
                ur = new ImageIcon(this.getClass().getResource("/spm/images/trommel_ur_ohne.png"));
                panel_preview.getViewport().setBackground(Color.WHITE);
                
	            // The loading panel sits in cell "1 0" of panel_view, the same cell that
	            // setPreviewImage later gives to the scroll pane.
	            panel_view.add( Panel_loading.getInstance(), "1 0" );
				Panel_loading.getInstance().setVisible(false);
				
				popup.setAlwaysOnTop(true);
				
            }catch(Exception e){
                Logging.getLogger().error("Error: " + e);
                e.printStackTrace();
            }
		
	}
	
	/**
	 * Press starts continuous scrolling; click and release stop it by clearing stillScrolling and
	 * choose the drum icon from the last scroll target.
	 */
	MouseAdapter ma = new MouseAdapter(){
		public void mouseClicked(MouseEvent e) {
			if( img == null ) return;
			setLabelDrumChecked( label_drum, u, pageSizeScrolling);
			stillScrolling = false;
        }
		
		public void mousePressed(MouseEvent e) {
			if( img == null ) return;
			
			// Outside both hotspots, the first getScrollType call resets the drum to u,
			// setLabel(OUT) then shows u_up, and the second call sets u again, while
			// scrollingView(OUT) starts no thread.
			setLabelIcon( label_drum_ur, ur );
			setLabel( getScrollType(e.getPoint()));
			stillScrolling = true;
			scrollingView(getScrollType(e.getPoint()));
        }
		 public void mouseReleased(MouseEvent e) {
		 	if( img == null ) return;
			setLabelDrumChecked( label_drum, u, pageSizeScrolling);
			stillScrolling = false;
		 }
	};
	
	/**
	 * Each wheel event scrolls one 20-pixel step whatever the rotation amount, and the returned
	 * target drives the end-of-image icon check.
	 */
	MouseWheelListener mw = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			if( img == null ) return;
            int scrollRate = e.getWheelRotation();
            // A negative rotation maps to UP, which scrollView turns into a larger scroll value: a
            // view at y=100 moves to 120.
            int v = scrollView( scrollRate < 0 ? ScrollType.UP : ScrollType.DOWN);
            setLabelIcon( label_drum_ur, ur );
            setLabelDrumChecked( label_drum, u, v);
        }
    };
    
    /**
     * Moves the vertical scroll bar 20 pixels from the current view position and returns the
     * target so callers can test it against the image height; OUT returns 0 without scrolling.
     */
    private int scrollView( ScrollType type ){
    	if( ScrollType.OUT.equals(type)) return 0;
    	
    	Point point = panel_preview.getViewport().getViewPosition();
    	int val = point.y - 20;
    	if( ScrollType.UP.equals(type)){
    		val = point.y + 20;
    	}
    	scroll(val);
    	return val;
    }
    
   /**
    * Seeds the target 5 pixels from the current position, then a new thread repeats check, scroll
    * and step every 50 ms, about 100 pixels per second, until stillScrolling turns false on
    * release, at the image end or on interrupt.
    */
   private void scrollingView( final ScrollType type ){
   		if( ScrollType.OUT.equals(type)) return;
   		
   		Point point = panel_preview.getViewport().getViewPosition();
   		// For DOWN the target can go below zero; the end checks use its absolute value.
   		pageSizeScrolling = point.y - 5;
    	if( ScrollType.UP.equals(type)) pageSizeScrolling = point.y + 5;
    	
   		new Thread(){
   			public void run(){
   				while( stillScrolling ){
   					 checkPageSizeScrolling();
   					 scroll(pageSizeScrolling);
   				 	if( ScrollType.UP.equals(type)){
   						pageSizeScrolling += 5;
   				 	}else{
   				 		pageSizeScrolling -= 5;
   				 	} try {
                           sleep(50);
                   } catch (InterruptedException ex) {
                       stillScrolling = false;
                       ex.printStackTrace();
                   }
   				}
   			}
   		}.start();
   }
   
   /**
    * Stops the loop once the target plus the viewport height passes the image height: with a
    * 1000-pixel image and a 400-pixel viewport, it stops when the target exceeds 600.
    */
   private void checkPageSizeScrolling(){
   		if(( Math.abs(pageSizeScrolling) + panel_preview.getViewport().getSize().height) > img.getHeight(null)) stillScrolling = false;
   }
    
    private void scroll( int v ){
    	if( panel_preview != null ){
	 	  // Revalidates after every step, from the scroll thread as well as the event thread.
	 	  panel_preview.getVerticalScrollBar().setValue( v ); 
	 	  panel_preview.revalidate();
  		}
    }
    
    /**
     * Every type except DOWN, OUT included, shows the up icon.
     */
    private void setLabel(ScrollType type ){
    	Icon icon = type.equals(ScrollType.DOWN) ? u_down : u_up;
    	setLabelIcon( label_drum, icon );
    }
    
    private void setLabelIcon( JLabel label, Icon icon ){
    	label.setIcon(icon);
    	popup.repaint();
    }
    
    /**
     * At the image end both drum labels switch to their active icons; otherwise the given label
     * gets the given icon, so the caller picks the restore icon.
     */
    private void setLabelDrumChecked( JLabel label, Icon icon, int scrollRate ){
    	scrollRate = Math.abs(scrollRate);
    	if(( scrollRate + panel_preview.getViewport().getSize().height) > img.getHeight(null)){	
			setLabelIcon( label_drum, u_active );
			setLabelIcon( label_drum_ur, ur_active );
		}else
			setLabelIcon( label, icon);
    }
    
    /**
     * Returns the hotspot under the point and, when it is neither, also resets the drum icon as a
     * side effect.
     */
    private ScrollType getScrollType(Point point){
    	if(point.x > upX.x && point.y > upX.y && point.x < upY.x && point.y < upY.y ){
    	 	return ScrollType.UP;
	 	}if(point.x > downX.x && point.y > downX.y && point.x < downY.x && point.y < downY.y ){
    		return ScrollType.DOWN;
    	}else setLabelIcon( label_drum, u );
    	return ScrollType.OUT;
    }
    
	/**
	 * The geometry is stored even while a fetch is running, so the next fetch uses it, although
	 * this call then starts nothing.
	 */
	public void show_popup( int pos_x, int pos_y, int width, int height ){
	    System.out.println("show popup:"+pos_x);
	     this.x 		= pos_x;	
	     this.y 		= pos_y;	
	     this.w	 	= width;	
	     this.h    	= height;
	     if( started ) return;
	     this.show_popup( true );
	}
	
	public void show_popup(){
	    this.x 		= 0;	
	    this.y 		= 0;	
	    this.w	 	= 0;	
	    this.h    	= 0;
	    if( started ) return;
	    this.show_popup( true );
	}
	
	/**
	 * With true the first page is shown, with false the chosen multipage_index is kept; one thread
	 * shows the dialog with the loading panel while a second fetches info and the image.
	 */
	private void show_popup( boolean default_container_size ){
		
		// Snapshot of the geometry taken before the threads start, so later show_popup calls do
		// not change a fetch in progress.
		int[] sources = { x, y, w, h };
		if( default_container_size ) multipage_index = 1; 
		label_drum.setText("");
		panel_view.removeAll();
		panel_view.add( Panel_loading.getInstance(), "1 0" );
		new Thread(){
			public void run(){
				Panel_loading.getInstance().setStatus("load");
				Panel_loading.getInstance().setVisible(true);
				panel_view.revalidate();
				panel_view.repaint();
		      	 popup.setVisible(true);
			}
		}.start();
		Logging.getLogger().debug("use_multipage: "+use_multipage);
		new Thread(){
			public void run(){
				 started = true;
				 info = Set_Get_Param.getInstance().getImageGetInfo();
				 if( use_multipage)img = Set_Get_Param.getInstance().getImagePreview( panel_viewer_WIDTH, multipage_index, sources );
			      else  img = Set_Get_Param.getInstance().getImagePreview( panel_viewer_WIDTH, sources );
			      use_multipage = false;
			      // When no image comes back, the loading panel stays in place and img is null,
			      // which disables the drum and wheel handlers.
			      if( img != null ){ 
		      	 	setPreviewImage();
		      	 }
		      	 started = false;
		      	 System.out.println("wie lange...");
			}
		}.start();
		
	
	}
    
   /**
    * Replaces the loading panel with the scroll pane holding the image at the top, then fills in
    * the page controls and the media text.
    */
   private void setPreviewImage(){
   		panel_view.removeAll();
   	  	panel_preview.setBorder(BorderFactory.createEmptyBorder());
    	panel_preview.getViewport().setBackground(Color.LIGHT_GRAY);
    	JLabel label = new JLabel(new ImageIcon(img));
    	label.setVerticalAlignment(SwingConstants.TOP);
    	panel_preview.getViewport().add(label);
    	panel_view.add(panel_preview, "1 0");
    	// Page controls appear only when info's "error" is empty and "pages" is above 1, and the
    	// field is re-registered so its stored current value matches the page shown.
    	if( info.get("error").equals("") && (Integer)info.get("pages") > 1 ){
	          panel_multipage.setVisible( true);
	          label_pages.setText(""+info.get("pages"));
	          textField_page.setText(multipage_index+"");
	          textField_page.putClientProperty("current_value", textField_page.getText());
	          RegisterParamsNew.getInstance().removeRegisteredTextFields(textField_page);
              RegisterParamsNew.getInstance().registerTextFields(textField_page);
		 } try{
	      	 setImageInfos();
		 }catch(Exception e){
		  Logging.getLogger().debug("Exception setImageInfos");
		 }
		 panel_view.repaint();
		 panel_view.revalidate();
	   
   }
	
	
   /**
    * Builds HTML for the drum label from the preview info: media source, medium, output size in
    * millimetres, and roll width only when media_width is not "0"; translated tooltips are then
    * registered for each term.
    */
   private void setImageInfos() {
    HashMap hm = Set_Get_Param.getInstance().getImagePreviewInfo();
    for (Object k : hm.keySet()) {
       String key = k.toString();
       Object value = hm.get(key);
       System.out.println(key + "::" + value);       
      }    
    String output_resolution = "";
    String roll_width        = "";
    String mediasource       = "";   

   		// Width and height are converted separately with their own dpi: 2480 pixels at 300 dpi
   		// gives 2480/300*25.4 = 209.97, truncated to 209 mm.
   		output_resolution += "<br />" + Language.__("Output")  + ": " +"w " +calcDpiToMm(Double.parseDouble(hm.get("output_width").toString()),Integer.parseInt(hm.get("output_x_dpi").toString())) + " x h " + calcDpiToMm(Double.parseDouble(hm.get("output_height").toString()),Integer.parseInt(hm.get("output_y_dpi").toString())) +" mm<br />";


    if( !hm.get("media_width").toString().equals("0") ) roll_width = Language.__("Roll_width")  +" : "+Language.__(""+hm.get("media_width").toString()) +" mm";
    mediasource += Language.__("mediasource")  +" : "+Language.__(""+hm.get("mediasource").toString()) +"<br />";


	String source = mediasource;
	source += Language.__(""+"medium")  +" : "+Language.__(""+hm.get("medium").toString());
	               
	source += output_resolution;
    source += roll_width;

               
	label_drum.setText( HtmlFormatter.getString(source) );
	ComponentHelper.translateTipp( label_drum,"Output");
	ComponentHelper.translateTipp( label_drum,"Roll_width");
	ComponentHelper.translateTipp( label_drum,"mediasource");
	ComponentHelper.translateTipp( label_drum ,hm.get("mediasource").toString());
	ComponentHelper.translateTipp( label_drum,hm.get("medium").toString());
	ComponentHelper.translateTipp( label_drum,"medium") ;
   }
	
    /**
     * The down button moves to the next page, never past the page count, and reloads with the
     * chosen index.
     */
    private void button_downActionPerformed(ActionEvent e) { 
		if( multipage_index < (Integer)info.get("pages")){    
       		multipage_index +=1;
            use_multipage = true;
            Logging.getLogger().debug("button_down"+multipage_index+" "+use_multipage);
            show_popup(false);
       }     
    }
    
  
   
    /**
     * The up button moves to the previous page, never below 1.
     */
    private void button_upActionPerformed(ActionEvent e) {
       if( multipage_index > 1 ){  	
       		multipage_index -=1;
            use_multipage = true;
            show_popup(false);
       }
    }
   
    /**
     * Asks for a page in Popup_int_value on its own thread, then only stores a page from 1 to the
     * page count and shows it on the button, without fetching it.
     */
    private void button_pageActionPerformed(ActionEvent e) {
		Runnable runner = new Runnable() {
			public void run() {
				Popup_int_value.getInstance().show_popup( formCreator, "multipage_page", button_page.getText());
				int page = Integer.valueOf( Popup_int_value.getInstance().getValue());
				if( page > 0 && page <= (Integer)info.get("pages")){
					multipage_index = page;
					button_page.setText(page+"");
				}
			}	
		};
		new Thread(runner,"PoputpIntValue").start();
    }
    
    
    private void button_backActionPerformed(ActionEvent e) {
      popup.setVisible(false);
    }
   

    /**
     * Losing window focus hides the dialog, as the back button does.
     */
    private void window1WindowDeactivated(WindowEvent e) {
	popup.setVisible(false);
    }
    
    /**
     * Converts a pixel count to millimetres at the given dpi (25.4 mm per inch), truncating toward
     * zero.
     */
    private int calcDpiToMm( double d, int dpi ){
    	return (int)((d/dpi)*25.4);
    }
    
     /**
      * Shows or hides the translated fold information line; when hidden, the text is left
      * unchanged.
      */
     public void showPostprocessingInfo( boolean active){
     	label_info.setVisible( active );
     	if( active ){
     		label_info.setText(HtmlFormatter.getString(Language.__("fold_info")));
     		ComponentHelper.translateTipp( label_info,"fold_info");
     	}
    }
   
	/**
	 * Shows an image that the caller already has, without fetching: it drops the loading panel,
	 * puts the image in the scroll pane and makes the dialog visible, without setting img or the
	 * page controls.
	 */
	private void show_popup( Image image){
		panel_view.removeAll();
		Logging.getLogger().debug("show_popup with img");
		Panel_loading.getInstance().setVisible(false);
		
		Logging.getLogger().debug("image:"+image.getHeight(null)+" "+image.getWidth(null));
		
		JLabel label_image = new JLabel(new ImageIcon(image));
		
		label_image.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		panel_preview.setBorder(BorderFactory.createEmptyBorder());
	
		panel_preview.getViewport().add(label_image);
		
		
		Logging.getLogger().debug("prefered:"+panel_preview.getPreferredSize());
		Logging.getLogger().debug("pref::"+panel_preview.getViewport().getPreferredSize());
		Logging.getLogger().debug("size:"+panel_preview.getViewport().getSize());
		panel_view.add( panel_preview, "1 0");
		
		panel_view.revalidate();
		popup.setVisible(true);

	}
    
	
	
}
