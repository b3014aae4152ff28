/*
 * A Swing panel that shows a scanner image, or a section of it, and turns mouse input into zoom,
 * pan, cut-slider, deskew-point, distance, polygon-area and colour-picking actions. The region
 * being shown is held in x, y, w, h (full-image pixels) plus the requested output width w_out;
 * listeners and the zoom methods change these fields and then call getImageCut, which loads the
 * section from the ImageInterface on a worker thread, records the oriented region in
 * tmp_x1..tmp_h1 and restores x..h. paintComponent draws the loaded image and the overlays for the
 * active mode. Print, save and copy hand the interface the whole image, the last loaded region or
 * the slider region. After each load, pixel_grabbing copies the displayed pixels for RGB readout
 * and histograms.
 */
package spm.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.J_OwnXBusyLabel;
import rowe.common_components.gui.frames.RoweFrame;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInfo;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JMiniViewerPanel;
import spm.panels.Panel_index_colors;
import spm.panels.Panel_toolbar_edit;
import spm.panels.Panel_toolbar_viewer;
import spm.popup.Popup_measure;

/**
 * Most state is package-level or private fields shared by the anonymous listeners, the loader
 * thread and the paint code, so the order in which methods set x, y, w, h, w_out and the tmp_*
 * copies matters more than any single method.
 */
public class ImagePanel extends JPanel {
	/**
	 * Source of every image, preview and info record the panel shows; the no-argument constructor
	 * leaves it null, and nearly every method then depends on it being set through
	 * setImageInterface.
	 */
	private ImageInterface img_interface;
	private Image image;
	/**
	 * Press point of a rubber-band selection. mousePressed shifts it by border so it is relative
	 * to the image origin; paintComponent adds border back when drawing. The hand tool instead
	 * keeps the raw panel point here.
	 */
	private Point start = null;
	private Point current = null;
	/**
	 * Raw press and release points used to decide whether a release counts as a click (see
	 * checkMouseMoveClick) and where the deskew or measure marker is drawn; paintComponent clears
	 * both after drawing the marker.
	 */
	private Point start_deskew = null;
	private Point current_deskew = null;
	/**
	 * True while a getImageCut load runs or the hand tool is in use; the press, release and drag
	 * handlers skip selection work while it is set.
	 */
	private boolean function_active=false;	
	/**
	 * Set by Refresh when rotation changed on a cut-out view; zoom_plus and zoom_minus remap x..h
	 * for the new rotation once and then clear it.
	 */
	private boolean rotate=false;
	/**
	 * deskew and measure are raised when a point is picked so the next paint draws only the point
	 * marker; paintComponent lowers both again.
	 */
	private boolean deskew=false;
	private boolean measure=false;
	/**
	 * Counts marker paints: the paint for the first point of a pair draws the cross and label, the
	 * paint for the second draws nothing and wraps the counter to 0.
	 */
	private int deskew_counter=0;
	/**
	 * Each list collects at most two image-coordinate points; mouseReleased evaluates and empties
	 * a list as soon as it holds two.
	 */
	private Vector<Point> deskew_points = new Vector<Point>();
	private Vector<Point> measure_points = new Vector<Point>();
	/**
	 * Raised by the resize listener only when an image is loaded, so the next showCompleteImage
	 * call reloads the preview for the new panel size.
	 */
	private boolean panel_resized = false;
	/**
	 * Compared with "prescan" in getImageCut and setImageByParams to decide whether a selection is
	 * written back as user scan dimensions.
	 */
	String scan_mode = "nothing";
	private String softwareType;

	/**
	 * polygonPoints keeps vertices in panel coordinates for drawing; polygonPointsX and
	 * polygonPointsY keep the same vertices mapped to image pixels through cursorposition, and
	 * only they feed calcPolygonArea.
	 */
	private Vector<Point> polygonPoints = new Vector<Point>();	
	private Vector<Double> polygonPointsX = new Vector<Double>();		
	private Vector<Double> polygonPointsY = new Vector<Double>();		
	/**
	 * Last pointer position in polygon mode; paintComponent uses it as the floating last vertex of
	 * the outline.
	 */
	private int mouseMoveX = 0;
	private int mouseMoveY = 0;
		
  /**
   * Size and packed ARGB pixels of the displayed image, filled by pixel_grabbing; pixels is
   * row-major, so the pixel at (px, py) is pixels[py * imgw + px].
   */
  int imgw,imgh;
  int[] pixels;
  /**
   * Colour under the pointer, unpacked from pixel; 128 is the fallback written when a lookup
   * fails.
   */
  int blue = 128;
  int red = 128;
  int green = 128;
  int pixel = 0;
  /**
   * x, y, w, h is the shown region in full-image pixels (w = h = 0 means the whole preview), w_out
   * the output width asked of getImage, old_* the single undo step, tmp_* a snapshot taken around
   * loads and tmp_*1 the oriented region last sent to getImage.
   */
  int x,y,w,h,w_out, old_x, old_y, old_w, old_h, old_w_out, tmp_x, tmp_y, tmp_w, tmp_h,tmp_x1, tmp_y1, tmp_w1, tmp_h1;
  /**
   * Size of the cut-slider section, set by calcSliderImageSection and converted to millimetres by
   * image_data.
   */
  double slider_width=0d, slider_height=0d;
  double[] slider_cut_image_param;
  int line_size=2; 
  /**
   * Slider lines in panel pixels while dragging; the *_position fields below hold the same lines
   * in image pixels, and paintComponent converts between the two.
   */
  int slider_top_y=0, slider_bottom_y; //mouseY positions
  int slider_left_x=0, slider_right_x; //mouseX positions
  double slider_top_y_position, slider_bottom_y_position; //position of the slider on the image in pixel
  double slider_left_x_position, slider_right_x_position; //position of the slider on the image in pixel
  /**
   * Asks the next paint to place the sliders from their image positions relative to the whole
   * image; that paint clears it again.
   */
  boolean show_complete_image = false;
  /**
   * Which slider line the pointer grabbed; mouseMoved sets at most one per event, and while any is
   * set a release adjusts sliders instead of zooming.
   */
  boolean slider_top, slider_bottom, slider_left, slider_right = false;
  /**
   * Hit tolerance in pixels: the pointer grabs a slider line when it is closer than this on the
   * line's axis.
   */
  int slider_cursor_border = 10;
  int rotation;
  boolean mirror;
  String action="";
  boolean zoom = false;
  boolean change_mirror = false;
  int cache_old_x, cache_old_y, cache_old_w, cache_old_h;
  /**
   * factor is full-image width over displayed width, computed on each selection; percent is the
   * last zoom value in percent from calcPercent, shown in the status bar.
   */
  float factor=0;
  float percent;
  boolean cut_out = false;
  /**
   * cut_factor converts displayed pixels of a cut-out to image pixels (region width over displayed
   * width); panel_proportion and panel_height describe the drawable area inside the border,
   * refreshed by initImage and Resized.
   */
  float cut_factor, cut_factor_h, panel_proportion;
  int panel_height;
  private int border;
  /**
   * max_zoom_factor caps calcPercent's result in percent; mouse_move_click_factor is the pixel
   * tolerance for treating press and release as one click.
   */
  final static int max_zoom_factor = 5000;
  final static int mouse_move_click_factor = 5;
  final static int min_slider_border = 9;
  /**
   * modus true (view) widens or heightens a selection to the panel's aspect ratio; false (select)
   * keeps the selection as drawn and clips it at the image edge.
   */
  boolean full_image = true;
  boolean modus = true;
  double proportion;

	private Cursor cursor_deskew_point1;
  private Cursor cursor_deskew_point2;
  private Cursor cursor_viewer;
  private Image img_cut_slider_left_top, img_cut_slider_left_bottom, img_cut_slider_right_top, img_cut_slider_right_bottom;
	private Image img_cut_slider_top_left, img_cut_slider_top_right, img_cut_slider_bottom_left, img_cut_slider_bottom_right;
	
	
	private Cursor cursor_hand_drag;
	private Cursor cursor_hand_move;
	/**
	 * While either flag is set and the hand tool is active, paintComponent draws the image shifted
	 * by move_x/move_y instead of the normal view.
	 */
	private boolean isHandMoving = false;
	private boolean startRepaint = false;
	/**
	 * move_x/move_y is the live drag offset in panel pixels. move_tx..move_th is the unoriented
	 * region of the last completed load and serves as the base for panning, zoom steps and slider
	 * conversion.
	 */
	private int move_x;
	private int move_y;
	private int move_tx, move_ty, move_tw, move_th, move_rx;
  /**
   * Set on each release; true when Ctrl was held, which routes the release to colour picking.
   */
  public boolean isCntrlDown;

	private Set_Get_Param set_get_param = Set_Get_Param.getNew();
	
	Popup_message_viewer popup_message;
	
	/**
	 * Floating "loading" badge that getImageCut centres and shows while its worker thread runs and
	 * hides when the load ends.
	 */
	private JPanel panel_ActionIcon = new JPanel();
	private JPanel panelEditFavorite = new JPanel();

	JLabel label_action_status = new JLabel();
	J_OwnXBusyLabel label_animation = new J_OwnXBusyLabel();

	
	/**
	 * Switches to select mode; clearing w_out also makes calcPercent fall back to the preview
	 * ratio and makes Refresh reload the preview instead of a cut.
	 */
	public void change_modus_select(){
		this.modus = false;
		this.w_out = 0;
	}
	
	/**
	 * View mode: later selections are fitted to the panel aspect ratio.
	 */
	public void change_modus_view(){
		this.modus = true;
	}
	
	public void setPanelBorder(int border){
		this.border = border;
	}
	
	/**
	 * Empties the interface's image, rebuilds the preview synchronously, clears the mini viewer
	 * frame and finally drops any zoom region; a failure in the middle is only printed, and reset
	 * still runs.
	 */
	public void delete_image(){
	this.rotation = Panel_toolbar_edit.getInstance().getRotation();
		this.img_interface.resetImage();
	try {
		this.initImage(false);
		JMiniViewerPanel.getInstance().setImageParams(0,0,0,0,0,0);
	} catch (Exception e) {
		System.out.println("Error index 1 in ImagePanel.java: "+"delete_image");
	}
	this.reset();
	this.repaint();
	}
	
	/**
	 * Closes the image interface; IO and interface errors are logged and printed, never rethrown.
	 */
	public void close(){
		try {
			this.img_interface.close();
		} catch (IOException e) {
  		Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		} catch (rowe.common_components.interfaces.ImageInterfaceException e) {
  		Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Console dump of the region, pointer points and sizes; it calls image.getWidth, so it needs a
	 * loaded image.
	 */
	public void showInfo(String txt){
		System.out.println(txt);
		System.out.println("x:" + x + " y:" + y + " w:" + w + " h:" + h);
		System.out.println("imgh:" + imgh + " imgw:" + imgw);
		System.out.println("current:" + current + " start:" + start);
		System.out.println("factor:" + factor + " image_getWidt" + image.getWidth(null) + " image_getHeig:" + image.getHeight(null));
		ImageInfo info = this.img_interface.getImageInfo();
		System.out.println("info_w:" + info.width + " info_h:" + info.height);
	}
	

	/**
	 * Builds the hidden loading badge, the custom cursors and the slider handle images, then
	 * installs four listeners: press and release for selection and point picking, drag for rubber
	 * band, hand pan and slider moves, move for pixel readout and slider hit-testing, plus a
	 * double-click listener that closes a polygon.
	 */
	public ImagePanel(ImageInterface img_interface) {
		super();
		this.img_interface = img_interface;
		
		// Runs first so the unit name, factor and number format exist before any status text is
		// built.
		setUsedUnit();

		// The badge is a null-layout 230x70 panel holding a background animation, a status label
		// and a busy indicator; it stays invisible until getImageCut positions and shows it.
		ClassLoader cl = this.getClass().getClassLoader();
		URL url = cl.getResource("rowe/common_components/gui/images/background_animation.gif");
		ImageIcon icon = new ImageIcon(url);
		JLabel label_icon = new JLabel(icon);
		label_icon.setIcon(icon);
		label_icon.setBounds(0,0,230,70);
		
		panel_ActionIcon.setLayout(null);
		panel_ActionIcon.setSize(230, 70);
		panel_ActionIcon.setOpaque(false);
		
		label_action_status.setBounds(65, 21, 140, 28);
		label_action_status.setForeground(new Color(255,169,00));
		label_action_status.setFont(new Font("sansserif",Font.BOLD,18));

		label_animation.setBounds(19, 19, 31, 31);
    panel_ActionIcon.add(label_action_status);
    panel_ActionIcon.add(label_animation);
		panel_ActionIcon.add(label_icon);
		panel_ActionIcon.setBounds(100, 100, 230, 70);
		panel_ActionIcon.setVisible(false);
		add(panel_ActionIcon);		
		
    // Every custom cursor uses hotspot (16,16), the centre of its image.
    Toolkit tkit = Toolkit.getDefaultToolkit();
    Point p = new Point(16,16);
    cursor_deskew_point1 = tkit.createCustomCursor(tkit.createImage(cl.getResource("rowe/common_components/gui/images/cursor_deskew_point1.gif")), p , "cursorName");
    cursor_deskew_point2 = tkit.createCustomCursor(tkit.createImage(cl.getResource("rowe/common_components/gui/images/cursor_deskew_point2.gif")), p , "cursorName");
    cursor_viewer = tkit.createCustomCursor(tkit.createImage(cl.getResource("rowe/common_components/gui/images/cursor_viewer.gif")), p , "cursorName");
    cursor_hand_drag = tkit.createCustomCursor(tkit.createImage(cl.getResource("rowe/common_components/gui/images/cursor_hand_drag.gif")), p , "hand_drag");
    cursor_hand_move = tkit.createCustomCursor(tkit.createImage(cl.getResource("rowe/common_components/gui/images/cursor_hand_move.gif")), p , "hand_move");
    
    setCursor(cursor_viewer);
    // Caches the toolbar rotation so zoom and Refresh can tell later whether it changed.
    rotation = Panel_toolbar_edit.getInstance().getRotation();
    this.setCutSliderImages();
    
		this.addMouseListener(new MouseAdapter() {

			// Snapshots the current region as the undo point before a new selection begins; the
			// actual zoom happens on release.
			public void mousePressed(MouseEvent e) {			
  			// With the hand tool the press point is kept in raw panel coordinates for moveImage
  			// and movePosition.
  			if (Panel_toolbar_viewer.getInstance().isHandActive())
					start = e.getPoint();
					 
  			// A rubber band starts only when nothing is loading, no slider line is grabbed and
  			// polygon mode is off.
  			if (!function_active && !slider_top && !slider_bottom && !slider_left && !slider_right && !Panel_toolbar_edit.getInstance().getPolygon()){
					// Refuses to begin a selection once the view already reaches the zoom cap,
					// showing the max-zoom popup instead.
					if(calcPercent() < max_zoom_factor){
						//alte mouse Werte sichern
						cache_old_x = old_x;
						cache_old_y = old_y;
						cache_old_h = old_h;
						cache_old_w = old_w;
					
						// Rebuilds the region from the unoriented values of the last load and
						// copies it into old_* and old_w_out, giving undo a single step back.
						x = move_tx;
						y = move_ty;
						w = move_tw;
						System.out.println("hier wirds w" + w);
						h = move_th;
						System.out.println("hier wirds h" + h);
						
						old_x = x;
						old_y = y;
						old_w = w;
						old_h = h;
						old_w_out = w_out;
						change_mirror = false;
  					zoom = false;
  					
  					rotate=false;
  					// The right button is ignored; the left button records start shifted into
  					// image-relative coordinates while start_deskew keeps the raw point for click
  					// detection.
  					if (e.getButton() == MouseEvent.BUTTON3) 
  	  		 		;
  					else if (e.getButton() == MouseEvent.BUTTON1) {
  						if (image != null) {
  							start = e.getPoint();
  							start_deskew = e.getPoint();
						    	start.x = start.x- border;
						    	start.y = start.y - border;
  						}
  					}
  				}
					else{
						show_Messages("max_zoom");
					}
  			}
			}

			// True when the release lies within 5 pixels of the press on both axes; e.g. press
			// (100,100) and release (104,97) count as a click, release (106,100) does not.
			private boolean checkMouseMoveClick(){
				int x = current_deskew.x;
				int y = current_deskew.y;				
				if(start_deskew.x <= (x + mouse_move_click_factor) && start_deskew.x >= (x - mouse_move_click_factor)){
					if(start_deskew.y <= (y + mouse_move_click_factor) && start_deskew.y >= (y - mouse_move_click_factor))
						return true;
					else return false;
				}
				else return false;

			}
			// Routes a release to colour picking (Ctrl), hand-pan completion, rubber-band zoom,
			// deskew or measure point picking, polygon vertex adding or slider finishing,
			// depending on tool state.
			public void mouseReleased(MouseEvent e) {
		   	  // A Ctrl release samples colours over the rectangle from start to the release point
		   	  // and skips all other handling.
		   	  isCntrlDown = false;
		   	  if(e.isControlDown()){
		   		isCntrlDown = true;
		   		getPixelColor(e); 
		   	  }   
	      else{	  
  			// Finishing a hand drag converts the drag distance into a new region and loads it via
  			// movePosition.
  			if (Panel_toolbar_viewer.getInstance().isHandActive()){
  				setCursor(cursor_hand_move);  				
  				isHandMoving = false;
  				startRepaint = true;
  				movePosition(e);
  			}
        
  			if (!function_active && !slider_top && !slider_bottom && !slider_left && !slider_right){
  				if(!Panel_toolbar_edit.getInstance().getPolygon()){
  				
    				// current keeps the release point; current_deskew is compared with
    				// start_deskew to tell a click from a drag.
    				current = e.getPoint();
    				current_deskew = e.getPoint();
    				// A left-button click on a loaded image is treated as a point pick for deskew
    				// or measure, not as a zoom selection.
    				boolean deskew_click = false; 
    				if(start_deskew != null)
    					if(checkMouseMoveClick()){
        				if(image != null)	
        					if(e.getButton() == MouseEvent.BUTTON1)
        						deskew_click = true;
    					}
    				// Taken before the region changes, so a measure point is mapped with the scale
    				// of the view the user clicked on.
    				double[] faktor = cursorposition();

    				Logging.getLogger().debug("Berechnete Vor: X-Y" + " x:" + x + " y:" + y + " w:" + w + " h:" + h);
    				Logging.getLogger().debug("mouse-positions:" + " Start:" + start + " Current:" + current );
    				try{
    				  // Skips everything when no image size is known yet; the zoom cap is checked
    				  // again before any region math.
    				  if (imgw > 0 && imgh > 0){
      				if(calcPercent() < max_zoom_factor){
      					// Converts the release to image-relative coordinates and clamps it to the
      					// drawable area, so a drag ending outside the panel stops at its edge.
      					current.x = current.x - border;
      					current.y = current.y - border;
      					
      					if(current.x > getWidth() - 2*border)
      					{
      						current.x = getWidth() - 2*border;
						}
      					
      					if(current.y > getHeight() - 2*border)
      					{
      						current.y = getHeight() - 2*border;
						}
      					
      					// When a previous region exists, the new selection is offset from its
      					// origin and the view counts as cut out.
      					if(old_x != 0 && (w > 0 || h > 0)){      						
      						x = old_x;
      						y = old_y;
      						cut_out = true;
      						startRepaint = true;
      					}
    					
      					// Only a left-button release with an image continues; this return also
      					// skips the cursor update at the end of the handler.
      					if (e.getButton() != MouseEvent.BUTTON1 || image == null)
      						return;

      					ImageInfo img_info = img_interface.getImageInfo();
      						
      					// Without a cut-out the selection is relative to the preview; with one,
      					// cut_factor converts displayed to image pixels, e.g. region width 4000
      					// shown 800 wide gives 5, so a 100-pixel drag covers 500 image pixels.
      					if(!cut_out){
      						cut_factor=1;
      						x = 0;
      						y = 0;
      					}
      					else if (w != 0)
      						cut_factor = (float) w / (float) image.getWidth(null);
      							
      					//um das image in Viewer zu cuten, muss der Cutbereich berechnet werden (cut_factor)    						
      					if (start.x > current.x) {
      						// Uses the smaller of the two corners as origin, scaled into image
      						// pixels; w and h stay in displayed pixels until scaled below.
      						x = x + (int)(current.x * cut_factor);
      						w = start.x - current.x;
      					}	
      					else {
      						x = x + (int)(start.x * cut_factor);
      						w = current.x - start.x;
      					}
      					if (start.y > current.y) {
      						// Clamps the top to 0 and the bottom to the drawable height so the
      						// selection never leaves the image vertically.
      						if(current.y < 0)
      							current.y = 0;
      						y = y +	(int)(current.y * cut_factor);
      						h = start.y - current.y;
      					}	
      					else {
      						if(current.y > panel_height)
      							current.y = panel_height;
      						y = y +	(int)(start.y * cut_factor);
      						h = current.y - start.y;
      					}
      											  							
      					// Full-image width per displayed pixel, e.g. an 8000-pixel image shown
      					// 1000 wide gives 8, so a preview selection at x = 50 becomes x = 400.
      					factor = (float)img_info.width / (float)image.getWidth(null);
  							
      					showInfo("cut_factor:" + cut_factor + " calcPerc:" + calcPercent() + " modus:" + modus);
    	 							
      					// Preview selections are scaled by factor; cut-out selections already
      					// carry the offset and only need w and h scaled by cut_factor.
      					if(!cut_out){
      						x = (int)(x * factor);
      						y = (int)(y * factor);
      						h = (int)(h * factor);
      						w = (int)(w * factor);
      					}
      					else{
      						w = (int)(w * cut_factor);
      						h = (int)(h * cut_factor);
      					}

      					// In view mode the selection grows along one axis to match the panel
      					// aspect ratio: with panel 1.5 a 300x300 selection (1.0) becomes 450x300;
      					// growth is capped at the image size.
      					float img_proportion = (float)img_info.width / (float)img_info.height;
      					float cut_proportion = (float) w / (float) h;
      					if(modus){
      						if (cut_proportion > panel_proportion) {
      							h = (int) (w / panel_proportion);
      							if(h > img_info.height){
      								h = img_info.height - y;
      								h = img_info.height;
      							}
      						}
      						else if (cut_proportion < panel_proportion) {
      							w = (int) (h * panel_proportion);
        									
      							if(img_info.width > img_info.height)
      								w = (int) (h * panel_proportion);
        									
      							if(h > img_info.height){
      								if(y >= 0)
      									h = (int) (w / img_proportion);
      								else{
      									h = img_info.height;
      									y = 0;
      								}
      							}        								
      							if(w > img_info.width){
      								x = 0;
      								w = img_info.width;
      							}
      						}
      					}
      					else
      						old_w_out = getWidth() - 2*border;
   							
      					// A region reaching past the bottom is trimmed in select mode and shifted
      					// up in view mode: with image height 1000, y 900 and h 300, select gives h
      					// 100 and view gives y 700; a full-height region starts at 0.
      					if(y + h > img_info.height){
      						if(h != img_info.height){
      							if(!modus){
      								int delta = y + h - img_info.height;
      								h = h - delta;	
      							}
      							else{
      								y = img_info.height - h;
      								if(x < 0){
      									h = img_info.height - y;
      									x = 0;
      								}
      							}
      						}
      						if(h == img_info.height)
      							y = 0;
      					}
        		    		
      					// Same rule for the right edge: select trims w by the overhang, view moves
      					// x left so the region ends at the image width.
      					if(x + w > img_info.width){
      						if(!modus){
      							int delta = x + w - img_info.width;
      							w = w - delta;	
      						}
      						else{
      							x = img_info.width - w;
      							if(y < 0){
      								w = img_info.width - x;
      								y = 0;
      							}
      						}
            		    			
      						if(w == img_info.width)
      							x = 0;
      					}
        						
      					// A negative x shrinks w by the overhang in select mode, view mode
      					// recomputes h from the panel ratio, and the origin snaps to 0 with w
      					// capped at the image width.
      					if(x < 0){
      						if (cut_proportion> panel_proportion){
      							if(!modus){
      								w = w + x;
      							}
      						}
      						else{	
      							if(!modus){
      								w = w + x;
      							}
      						}
      						if(modus)
      							h = (int) (w / panel_proportion);
        						
      						x = 0;
      						if(w > img_info.width){
      							w = img_info.width;
      						}
      					}

      					// A negative y always shrinks h by the overhang; view mode then recomputes
      					// w from the panel ratio before y snaps to 0.
      					if(y < 0){
      						if (cut_proportion < panel_proportion){
      							h = h + y;	
      						}
      						else{	
      							h = h + y;
      						}
      						if(modus)
      							w = (int) (h * panel_proportion);
      						y = 0;
      						if(h > img_info.height){
      							h = img_info.height;
      						}
      					}
        		    		
      					//Angezeigtes Bild im größen verhältnis des panels zurückgeben
      					cut_proportion = (float) w / (float) h;	
      					// Output width from the region aspect: narrower than the panel scales by
      					// drawable height, wider by drawable width, capped at drawable width; e.g.
      					// drawable 900x600 and region 2000x2000 gives w_out 600. An exact aspect
      					// match keeps the previous w_out.
      					proportion = (double) w / h;		

      					//bild in y achse weiten 
      					if(cut_proportion < panel_proportion){
      						proportion = proportion * (getHeight() - 2*border);
      						w_out = (int) proportion;
      					}
      					/// bild Seitlich strecken
      					if(cut_proportion > panel_proportion){
      						proportion = proportion * (getWidth() - 2*border);
      						w_out = (int) proportion;
      					}  
    						
      					if(w_out > getWidth() - 2*border)
      						w_out = getWidth() - 2*border;
    						
      					showInfo("cut_proportion:" + cut_proportion + " w_out:" + w_out + " old_w_out:" + old_w_out +
      							" gWitd:" + getWidth() + " gHei:" + getHeight());
      					// A normal selection loads asynchronously; past the cap, w_out = 50 * w
      					// makes calcPercent record exactly 5000, the old region is restored and
      					// the disabled controls are re-enabled because no load will do it.
      					if (!deskew_click){
      						if(calcPercent() < max_zoom_factor)
      							getImageCut(img_info.width, img_info.height, false);
      						else{
      							w_out = (int) (w * 50);
      							calcPercent();
      							//Werte wieder Zuruck setzen
      							x = old_x;
      							y = old_y;
      							w = old_w;
      							h = old_h;
      							w_out = old_w_out;      					
      							show_Messages("max_zoom");

      							panel_ActionIcon.setVisible(false);

      							JMiniViewerPanel.getInstance().setActionIcon(false, false);
      							RegisterParamsNew.getInstance().setButtons(true);
      						}
      					} 
      					else{
      						// Manual deskew takes the computed (x, y) as a point; without a
      						// cut-out the region is cleared so the view stays on the preview.
      						if(Panel_toolbar_edit.getInstance().getCursorManualDeskew() && image!=null){
      							if(deskew_points.size() < 2){
      								deskew_points.add(new Point(x, y));
      								deskew = true;
      								if(!cut_out){
      									x = 0;
      									y = 0;
      									w = 0;
      									h = 0;
      								}
      								setCursor(cursor_deskew_point2); 
      							}
        				    		
      							if(deskew_points.size() == 2){
      								// The slope angle comes from asin(|dy| / length) in degrees,
      								// negated when dx and dy differ in sign: p1 (100,200), p2
      								// (400,190) gives dx 300, dy -10, asin(10 / 300.17) = 1.91
      								// degrees, so -1.91.
      								int neg = 0;		
      								Point p1 = new Point();
      								Point p2 = new Point();
      								p1 = (Point) deskew_points.get(0);
      								p2 = (Point) deskew_points.get(1);
      								int dx = p2.x - p1.x;
      								int dy = p2.y - p1.y;
      								//Pixel 1 koordinate immer hinterm pixel 2
      								if(dy < 0 && dx < 0){
      									dy = dy * -1;
      									dx = dx * -1;
      								}
      								else if(dy < 0 && dx >= 0){
      									dy = dy * -1;
      									neg = 1;
      								}
      								else if(dx < 0 && dy >= 0){
      									dx = dx * -1;
      									neg = 1;
      								}
      								//Schiefe Berechnen Arkus Sinus * Faktor
      								double schiefe = (Math.asin(dy/Math.sqrt((dy*dy) + (dx*dx))))*(180/Math.PI);

      								if (neg==1){
      									schiefe = schiefe * -1;
      									neg = 0;
      								}
      								// Folds steep lines into the range -45..45, so a nearly
      								// vertical line of 80 degrees yields -10.
      								if(schiefe < -45){
      									schiefe = schiefe + 90;
      								}
      								if(schiefe > 45){
      									schiefe = schiefe - 90;
      								}

      								final double schief = schiefe;
      								// The angle is handed to the edit toolbar on a separate
      								// thread, which also restores the viewer cursor.
      								new Thread()
      								{
      									public void run()
      									{
      										setCursor(cursor_viewer); 
      										Panel_toolbar_edit.getInstance().setManualDeskewAngle(schief);
      									}
      								}.start();
        			    				
      								deskew_points.removeAllElements();
      							}
      						}
      						else if(Panel_toolbar_edit.getInstance().getMeasure()){
      							// Clamps the release to the displayed image plus border, then maps
      							// it with the pre-release scale; e.g. scale 5, offset 1000, border
      							// 10 and cur_x 110 give image x 1500.
      							int cur_x = e.getX();
      							int cur_y = e.getY();
      							if(cur_x > image.getWidth(null)){
      								cur_x = image.getWidth(null) + border;
      							}
      							if(cur_y > image.getHeight(null)){
      								cur_y = image.getHeight(null) + border;
      							}
      							if(cur_x < border){
      								cur_x = 0 + border;
      							}
      							if(cur_y < border){
      								cur_y = 0 + border;
      							}
        							
      							start_deskew = new Point(cur_x, cur_y);
      							double point_x = faktor[0] * (cur_x - border) + faktor[1] ;
      							double point_y = faktor[2] * (cur_y - border) + faktor[3] ;
      							if(measure_points.size() < 2){
      								measure_points.add(new Point((int)point_x, (int)point_y));
      								measure = true;
      								if(!cut_out){
      									x = 0;
      									y = 0;
      									w = 0;
      									h = 0;
      								}
      								setCursor(cursor_deskew_point2); 
      							}
        				    		
      							// With two points the toolbar shows the distance result and the
      							// list empties, so the next click starts a new pair.
      							if(measure_points.size() == 2){
      								Point p1 = new Point();
      								Point p2 = new Point();
      								p1 = (Point) measure_points.get(0);
      								p2 = (Point) measure_points.get(1);
        		    				  
      								Panel_toolbar_edit.getInstance().showMeasureResult(p1, p2, img_info);

      								measure_points.removeAllElements();       			    				
      							}
      						}
      						// A point pick must not change the view, so the region and w_out
      						// snapped at press time are restored.
      						x = old_x;
      						y = old_y;
      						w = old_w;
      						h = old_h;

      						w_out = old_w_out;
      					}
      					// Clears the rubber band and refreshes the pixel copy; these run even when
      					// the region did not change.
      					start = null;
      					current = null;
      					repaint();
      					pixel_grabbing();
      				}
    				  }
    				}
    				catch(NullPointerException ex){
    					// A null pointer anywhere in the release math is logged and the rubber
    					// band is cleared as on success.
    					Logging.getLogger().error("Error: " + ex);
    					ex.printStackTrace();
    					setMouseCursor("normal");  	
    					start = null;
    					current = null;
    					repaint();
    					pixel_grabbing();
    				}
  					
    				Logging.getLogger().debug("Berechnete X-Y" + " x:" + x + " y:" + y + " w:" + w + " h:" + h);
    			
    				// The cursor shows which point (first or second) the active picking mode
    				// expects next.
    				if(Panel_toolbar_edit.getInstance().getCursorManualDeskew()){
    					setMouseCursor("deskew");  			
    				}
    				else if(Panel_toolbar_edit.getInstance().getMeasure()){
    					setMouseCursor("measure");  	
    				}
    				else
    					setMouseCursor("normal");  			
  				}
				else{
					// Polygon mode adds one vertex per release, clamped like measure points,
					// stored both in panel and image coordinates.
					int cur_x = e.getX();
					int cur_y = e.getY();
					if(cur_x > image.getWidth(null)){
						cur_x = image.getWidth(null) + border;
					}
					if(cur_y > image.getHeight(null)){
						cur_y = image.getHeight(null) + border;
					}
					if(cur_x < border){
						cur_x = 0 + border;
					}
					if(cur_y < border){
						cur_y = 0 + border;
					}
					
					polygonPoints.add(new Point(cur_x, cur_y));
  				double[] faktor = cursorposition();
					double polXPoint = (faktor[0] * (cur_x - border)) + faktor[1];
					double polYPoint = (faktor[2] * (cur_y - border)) + faktor[3] ;
					
					polygonPointsX.add(polXPoint);
					polygonPointsY.add(polYPoint);
    			repaint();
				}
  			}
				else
				{	
					// Releasing a grabbed slider line stores its image position and recomputes the
					// section size.
					calcSliderPosition(e.getX() - border, e.getY() - border);
					calcSliderImageSection();
    		}
	      }
			}
		});
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			// The hand tool takes over the drag and draws the shifted image; otherwise the rubber
			// band, pixel readout and slider dragging run.
			public void mouseDragged(MouseEvent e) {
  			if (Panel_toolbar_viewer.getInstance().isHandActive()){
  				setCursor(cursor_hand_drag);
  				function_active = true;
  				moveImage(e);
  			}
  			else
  			{
  				function_active = false;
  				isHandMoving = false;
  			}
					  
  			if (!function_active){
  				// Only a drag that began with a left press on an image (start set) updates the
  				// rubber band.
  				if (start != null) {
  					current = e.getPoint();
  					repaint();
  				}
    	  	// Looks up the pixel under the pointer: border 10, imgw 800 and pointer (110,60) give
    	  	// index 50 * 800 + 100 = 40100; an index outside the array is caught.
    	  	try{ 
              if(imgw >= imgh){
      			  pixel = pixels[((e.getY() - border) * imgw) + (e.getX()- border)];
                }
              else
      			  pixel = pixels[((e.getY() - border) * imgw) + (e.getX()- border)];
    	  	}
    	  	catch(Exception ex){
       			red = 128;
       			green = 128;
       			blue = 128;
    	  	}
          // Unpacks the ARGB int into its red, green and blue bytes.
          red = (pixel >> 16) &0xff;
          green = (pixel >> 8) &0xff;
          blue = pixel &0xff;
                
            setMouseCursor("normal");
	
  				// A grabbed line follows the pointer but stays more than 10 pixels from its
  				// opposite line, so the section never inverts.
  				if (Panel_toolbar_viewer.getInstance().getCutSlider()) {
  					if(slider_top){
  						if(e.getY() >= 0 && e.getY() < slider_bottom_y - 10)
  							slider_top_y = e.getY();
  						setCursor(new Cursor(Cursor.N_RESIZE_CURSOR)); 
  					}
  					else if(slider_bottom){
  						if(e.getY() < getHeight() && e.getY() > slider_top_y + 10)
  							slider_bottom_y = e.getY();
  						setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));  
    				}
  					else if(slider_left){
  						if(e.getX() >= 0 && e.getX() < slider_right_x - 10)
  							slider_left_x = e.getX();
  						setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));  
  					}
  					else if(slider_right){
  						if(e.getX() < getWidth() && e.getX() > slider_left_x + 10)	
  							slider_right_x = e.getX();

  						setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));  
  					}
  					repaint();
  					// Slider image positions and the section size are kept current during the
  					// drag, not only on release.
  					calcSliderPosition(e.getX() - border, e.getY() - border);
  					calcSliderImageSection();
  				}																
    		}
			}
		}); 

		this.addMouseMotionListener(new MouseMotionAdapter() {
			// Plain movement either shows the hand cursor, or reads the pixel and hit-tests slider
			// lines, or tracks the floating polygon vertex.
			public void mouseMoved(MouseEvent e) {
          if (Panel_toolbar_viewer.getInstance().isHandActive()){
	    			function_active = true;
	    			setCursor(cursor_hand_move);
	    			repaint();
	    		}
	    		else {			  
  				function_active=false;
            try{
  		        if(imgw >= imgh){
	 				    	pixel = pixels[((e.getY() - border) * imgw) + (e.getX()- border)];
		          }
		          else
	  		          pixel = pixels[((e.getY() - border) * imgw) + (e.getX()- border)];
	         	}
  		        catch(Exception ex){
	        	 		red = 128;
	         		green = 128;
	         		blue = 128;
  		        }
	            red = (pixel >> 16) &0xff;
	            green = (pixel >> 8) &0xff;
	            blue = pixel &0xff;
  				if(!Panel_toolbar_edit.getInstance().getPolygon()){
          	if (Panel_toolbar_viewer.getInstance().getCutSlider()) 
          	{
          		// Hit-testing checks top, bottom, left, right in that order and grabs the first
          		// line within 10 pixels; none in range releases all four.
          		if(e.getY() > (slider_top_y - slider_cursor_border) && e.getY() < (slider_top_y + slider_cursor_border))
          		{
          		 	slider_top = true;
        			 	setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));  
          		}
          		else if(e.getY() > (slider_bottom_y - slider_cursor_border) && e.getY() < (slider_bottom_y + slider_cursor_border))
          		{  		  		
          			slider_bottom = true;
          			setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));  
          		}
          		else if(e.getX() > (slider_left_x - slider_cursor_border) && e.getX() < (slider_left_x + slider_cursor_border))
          		{
          		 	slider_left = true;
        			 	setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));  
          		}
          		else if(e.getX() > (slider_right_x - slider_cursor_border) && e.getX() < (slider_right_x + slider_cursor_border))
          		{
          			slider_right = true;
          			setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));  
          		}			
          		else
          		{
            		slider_top = false;
            		slider_bottom = false;
            		slider_left = false;
				        slider_right = false;
  				      setCursor(cursor_viewer); 
          		}
          	}
         		else
          	{
         			slider_top = false;
         			slider_bottom = false;
         			slider_left = false;
         			slider_right = false;
           	} 	
  				}
  				else{
						// In polygon mode only the pointer position is recorded so the open
						// outline follows it.
						mouseMoveX = e.getX();
						mouseMoveY = e.getY();
						repaint();
  				}
			  }
			}
  	});
			
		this.addMouseListener(new MouseAdapter() {
      	  public void mouseClicked(MouseEvent e) {
      	       // A double click in polygon mode ends the polygon: its area is shown and the
      	       // toolbar leaves polygon mode.
      	       if (Panel_toolbar_edit.getInstance().getPolygon() && e.getClickCount() == 2)
      	       {
      				calcPolygonArea();
      				Panel_toolbar_edit.getInstance().setPolygon(false);
      				repaint();
      	       }
      	    }
      	});
    
		this.addComponentListener(new ComponentAdapter() {
			// Resizing only records the new output width; the image itself is reloaded later by
			// showCompleteImage or Resized.
			public void componentResized(ComponentEvent e) {
				this_component_resized(e);
			}
		});

	}
	
	/**
	 * Loads the current region on a worker thread. Sentinels select the source: (-1,-1) rebuilds
	 * the preview, (-2,-2) takes the existing preview, anything else fetches x, y, w, h at w_out.
	 * Callers continue before the load finishes, so fields read right after the call still hold
	 * pre-load values.
	 */
	private void getImageCut(final int img_width, final int img_height
			, final boolean load_new_image){
    Thread refreshT = new Thread(){
    	public void run(){
    		try{
			// Snapshots the unoriented region; it is restored after the load and becomes the pan
			// base in move_t*.
			tmp_x = x;
			tmp_y = y;
			tmp_w = w;
			tmp_h = h;
    		  // load_new_image also refreshes the mini viewer with a whole-image thumbnail.
    		  if(load_new_image){
    		  	int b_zoom = (int)JMiniViewerPanel.getInstance().getWidth();
    		  	int h_zoom = (int)JMiniViewerPanel.getInstance().getHeight();
    		  	JMiniViewerPanel.getInstance().setImage(getMiniViewerImage(b_zoom,  h_zoom), getInfo());
    		  }
															
					// A preview rebuild leaves no region, so the snapshot width and height are
					// cleared.
					if(img_width == -1 && img_height == -1){//initial initImage()
      				if(initImage(true).equals("ready")){
      					ScanManager.getInstance().showStatusbar();
        				tmp_w = tmp_h = 0;
      				}
					}
					else{
					  if(img_width == -2 && img_height == -2){
					    image = img_interface.getPreview();
						}
					  else{
	  					  // Converts x..h into the oriented source region before the fetch; that
	  					  // converted region is what tmp_*1 records afterwards.
	  					  checkMirrorInvert();
	  					  if(tmp_x == x && tmp_y == y && tmp_w == w && tmp_h == h && cut_out && !startRepaint)
	  						  Logging.getLogger().debug("just Refresh getImageCut()");
	  						  
	  	  				image = img_interface.getImage(x, y, w, h, w_out);

	  	  				if(w > 0 && h > 0)
		  					  cut_out = true;
  					  }
					}
					// Updates percent for the status bar from the new w_out and w.
					calcPercent();
					
					JMiniViewerPanel.getInstance().setImageParams(tmp_x
					  , tmp_y , tmp_w , tmp_h , img_width, img_height);
					
					// A region with a nonzero origin counts as cut out even if getImage was not
					// the path taken.
					if(img_width >= 0 && img_height >= 0)
					  if(x != 0 || y != 0)
					    cut_out = true;
					  
	  				// In fast prescan with a user document size, select mode writes the selection
	  				// back as user scan dimensions.
	  				Set_Get_Param set_get_param = Set_Get_Param.getNew();
					if (set_get_param.getPrescanMode().equals("fast_scan") && scan_mode.equals("prescan")){  
  				 	if (set_get_param.getparamvalue("scan", "docsize").equals("user")){
  				 		if(!modus){
  				 			set_image_dimensions();
  				 		}
  				 	}
					}
					// Hides the badge and re-enables the controls that were disabled before the
					// thread started.
					panel_ActionIcon.setVisible(false);
					JMiniViewerPanel.getInstance().setActionIcon(false, false);
					if(load_new_image)
					  ScanManager.getInstance().showStatusbar();					  
  				RegisterParamsNew.getInstance().setButtons(true);								  		  
					
					// tmp_*1 keeps the oriented region actually sent to the interface; x..h and
					// move_t* go back to the unoriented snapshot.
					tmp_x1 = x;
					tmp_y1 = y;
					tmp_w1 = w;
					tmp_h1 = h;
					
					x = tmp_x;
					y = tmp_y;
					w = tmp_w;
					h = tmp_h;					
					
					move_tx = tmp_x;
					move_ty = tmp_y;
					move_tw = tmp_w;
					move_th = tmp_h;
				
					startRepaint = false;					
					repaint();
					pixel_grabbing();
					setScanManagerHistogram();
    		}
    		catch(ImageInterfaceException e){
    			e.printStackTrace();
    		}
    		// Reached even after an interface error, so the panel never stays locked in
    		// function_active.
    		startRepaint = false;
    		function_active = false;
    	}
    };
		// Shows and centres the loading badge and locks the controls before the thread starts, so
		// clicks during the load are ignored.
		label_action_status.setText(Language.__("LOADING")+"...");
		panel_ActionIcon.setBounds(this.getWidth()/2 - 115, this.getHeight()/2 - 35, 230, 70);
		panel_ActionIcon.setVisible(true);
		function_active = true;
		RegisterParamsNew.getInstance().setButtons(false);//Verhinderung vom ungenauen mausklick
		JMiniViewerPanel.getInstance().setActionIcon(true, false); //Verhinderung von mausklick um den gescannten Bildbereich zu setzen
 		refreshT.start();
	}
	
	/**
	 * Marks the need for a reload and resets w_out to the new drawable width.
	 */
	private void this_component_resized(ComponentEvent e) {
		  if(image != null)
        panel_resized = true;
        				
      w_out = getWidth() - 2*border;
	}
	
	/**
	 * When true, initImage leaves the current preview untouched.
	 */
	private boolean isOptimizedPreview = false;
	
	/**
	 * Flag in Viewer um neue Viewer funktionen bereit zu stellen
	 * @param isOptimizedPreview
	 */
	public void setOptimiziedPreview(boolean isOptimizedPreview){
		this.isOptimizedPreview = isOptimizedPreview;
	}
	
	/**
	 * Builds a preview fitted to the drawable area, waits until it is fully loaded, grabs its
	 * pixels and refreshes the mini viewer; it returns "ready" in every branch.
	 */
	public String initImage(boolean refresh) {
		  // During the first start nothing is loaded.
		  if(ScanManager.first_start)
		    return "ready";

		if(!isOptimizedPreview){
			rotation = Panel_toolbar_edit.getInstance().getRotation();
			try {
				// Panel size minus border on each side; panel_proportion and panel_height are
				// refreshed here because selections depend on them.
				img_interface.makePreview(getWidth() - 2 * border, getHeight() - 2
						* border);		
				image = img_interface.getPreview();			
					panel_proportion = (float) (getWidth() - 2*border) / (float) (getHeight() - 2*border);
					panel_height = getHeight() - 2*border ;
			} catch (Exception ex) {
				Logging.getLogger().error("Error: " + ex);
				ex.printStackTrace();
			}
			// Blocks until the preview is loaded so pixel_grabbing sees complete data; an
			// interrupt ends the whole process.
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(image, 0);
			try {
				mt.waitForID(0);
			} catch (InterruptedException ex) {
				System.err.println("Error index 6 in ImagePanel.java: "+ex);
				System.exit(1);
			}
			if(refresh)
				this.repaint();
			pixel_grabbing(); 
			calcPercent();
			JMiniViewerPanel.getInstance().setImage(getMiniViewerImage(
			  JMiniViewerPanel.getInstance().getPanelWidth(), 
			  JMiniViewerPanel.getInstance().getPanelHeight())
			, getInfo());
			
		}
		return "ready";
	}

	/**
	 * Pans a cut-out by half its size: 1 left, 2 right, 3 up, 4 down, stopping at the image edge;
	 * e.g. w 1000 at x 300 panned left gives x 0, at x 800 gives x 300.
	 */
	public void showBeside(int param){ 
		old_x = x;
		old_y = y;
		old_w = w;
		old_h = h;
		old_w_out = w_out;
		int delta_x = 0, delta_y = 0; 
		ImageInfo img_info = img_interface.getImageInfo();	
		
		// The pan starts from the last loaded unoriented region, while the current one is kept in
		// old_* for undo.
		x = move_tx;
		y = move_ty;
		w = move_tw;
		h = move_th;
				
		// Remaining space to the right and bottom decides whether a step would cross the edge.
		delta_x = img_info.width - (x + w);
		delta_y = img_info.height - (y + h);
		
		// Does nothing without a cut-out, since the whole image cannot be panned.
		if(cut_out){
			switch(param){
				case 1 : {
					if(x<w/2)x = 0;
					else x = x-w/2;
					break;
				}
				case 2 : {
					if(delta_x<w/2)x = img_info.width-w;
					else x = x+w/2;
					break;
				}
				case 3 : {
					if(y<h/2)y = 0;
					else y = y-h/2;
					break;
				}
				case 4 : {
					if(delta_y<h/2)y = img_info.height-h;
					else y = y +h/2;
					break;
				}
			}
			rotate = false;
			change_mirror = false;
			startRepaint = true;
			getImageCut(img_info.width,  img_info.height, false);
		}
	}
	
	/**
	 * Zooms in one step by cutting a fifth off each axis around the centre: 1000x800 at (0,0)
	 * becomes 800x640 at (100,80). An empty region means the whole image.
	 */
	public void zoom_plus(){
		// The cap is checked before anything changes; above it only the max-zoom popup appears.
		if(calcPercent() < max_zoom_factor){
		  cut_out = true;
			cache_old_x = old_x;
			cache_old_y = old_y;
			cache_old_w = old_w;
			cache_old_h = old_h;
			
			old_x = x;
			old_y = y;
			old_w = w;
			old_h = h;
			old_w_out = w_out;
			double proportion = 0d;
			ImageInfo img_info = img_interface.getImageInfo();
			// After a rotation change the stored region is remapped once; for 90 degrees x becomes
			// width - y - h and width and height swap.
			if(rotate) {
				int old_x = x;
				int old_y = y;
				int old_w = w;
				int old_h = h;
				if(rotation == 90) {
					x = img_info.width - old_y - old_h;
					y = old_x;
					w = old_h;
					h = old_w;
				}
				else if(rotation == 180) {
					y = img_info.height - y - h;
					x = img_info.width - x - w;
				}
				else if(rotation == 270) {
					y = img_info.height - old_x - old_w;
					x = old_y;
					h = w;
					w = old_h;
				}
			rotate=false;
			}
			
			// With mirroring switched, the horizontal origin reflects across the image width: x =
			// width - x - w.
			if(Panel_toolbar_edit.getInstance().getMirror() && change_mirror){
				if(rotation == 0){
					x = img_info.width - x - w;
				}
				else if(rotation == 90){
					x = img_info.width  - x - w; 
				}
				else if(rotation == 180){
					x = img_info.width  - (x+w); 
				}
				else if(rotation == 270){
					x = img_info.width  - (x+w);
				}
			}		 			
			
			//Bild in x y richtung zuschneiden
			if(w == 0 || h == 0){
				w = img_info.width;
				h = img_info.height;
			}
			
			// neuw and neuh are a fifth of each side; half of each is added to the origin so the
			// shrink stays centred.
			int neuw = w/5;
			int neuh = h/5;
			if(w<h)
				neuh = h/5;
			if(w>h)
				neuw = w/5;
  		x = x +  (neuw / 2);
  		y = y + (neuh / 2); 
  				
  			if(w < h)
  				{
  				w = w - neuw;
  				h = h - neuh;
  				proportion = (double) w / h;		
  				}
  			if(w > h)
  			{
  				w = w - neuw;
  				h = h - neuh;
  			
  				proportion = (double) h / w;		
  				w_out = getWidth() - 2*border;
  			}
  			// Past the cap the load still happens, but w_out is forced to 50 * w so the zoom ends
  			// at 5000 percent.
  			if(calcPercent() < max_zoom_factor){
  				getImageCut(img_info.width,  img_info.height, false);
  			}else{
  				 	 w_out = (int) (w * 50);
  				   getImageCut(img_info.width,  img_info.height, false);
  				 	 show_Messages("max_zoom");
  				 	 calcPercent();
  	  				pixel_grabbing();
  				}	
  		  zoom=true;
  		  change_mirror = false;
  		  startRepaint = true;
		}
      else
      	show_Messages("max_zoom");
      
      repaint();
   	}

	/**
	 * Zooms out one step by growing each axis by a fifth around the centre, e.g. 800x640 at
	 * (100,80) becomes 960x768 at (20,16); size and origin are pulled back inside the image. Only
	 * works on a cut-out.
	 */
	public void zoom_minus(){
    if(cut_out){
     old_x = x;
     old_y = y;
     old_w = w;
     old_h = h;
     old_w_out = w_out;
     ImageInfo img_info = img_interface.getImageInfo(); 
 		 // Unlike zoom_plus, the remap for a rotation change moves the origin but keeps w and h.
 		 if(rotate) {
 			int old_x = x;
 			int old_y = y;
 			int old_w = w;
 			int old_h = h;
 			if(rotation == 90) {
 				x = img_info.width - old_y - old_h;
 				y = old_x;
 			}
 			else if(rotation == 180) {
 				y = img_info.height - y - h;
 				x = img_info.width - x - w;
 			}
 			else if(rotation == 270) {
 				y = img_info.height - old_x - old_w;
 				x = old_y;
 			}
 			rotate=false;
 		}
 		if(Panel_toolbar_edit.getInstance().getMirror() && change_mirror){
 			if(rotation == 0){
 				x = img_info.width - x - w;
 			}
 			else if(rotation == 90){
 				x = img_info.width  - x - w; 
 			}
 			else if(rotation == 180){
 				x = img_info.width  - (x+w); 
 			}
 			else if(rotation == 270){
 				x = img_info.width  - (x+w);
 			}
 			old_x = x;
 		}
 			int neuw = w/5;
 			int neuh = h/5;
 			x = x -  (neuw / 2);
 			y = y - (neuh / 2); 
 			w = w + neuw;
 			h = h + neuh;

        // Caps size at the image and then shifts the origin so the region ends inside the image.
        if(w > img_info.width) 
 		  w = img_info.width;
 		 
        if(h > img_info.height) 
 		  h = img_info.height;
 		 
        if((x + w) > img_info.width) 
 			x = img_info.width - w;
 		
        if((y + h) > img_info.height) 
 			y = img_info.height - h;
 		
			double proportion = 0d;
			// Tall regions get w_out from the height fit: w 1000, h 2000, drawable height 600 give
			// w_out 300.
			if(h > w){
				proportion = (double) (h) / (double) (getHeight() - 2*border);
				w_out = (int) (w / proportion);
			}
			// Past the cap w_out is set to 50 times the previous width.
			if(calcPercent() < max_zoom_factor)
				getImageCut(img_info.width,  img_info.height, false);
			else{
				w_out = (w - neuw) * 50;
				getImageCut(img_info.width,  img_info.height, false);
			}
   		zoom=true;
   		change_mirror = false;
    startRepaint = true;
			percent = calcPercent();
    }
	  repaint();
  }

	/**
	 * Returns to the region saved by the last press, zoom or pan; only one step is kept, and an
	 * empty snapshot means the whole image.
	 */
	public void undo(){
		ImageInfo img_info = img_interface.getImageInfo(); 
		// With w_out at 0 (select mode reset) there is nothing to return to.
		if(w_out != 0){
			if(old_w == 0 || old_h == 0){
				old_x = 0;
				old_y = 0;
				old_w = img_info.width;
				old_h = img_info.height;
				old_w_out = w_out;	
			}
			x = old_x;
			y = old_y;
			w = old_w;
			h = old_h;
 		    w_out = old_w_out;
 		    					
			getImageCut(img_info.width,  img_info.height, false);
			calcPercent();
		}
	}

	 /**
	  * Only the "max_zoom" key produces a popup; popup_message exists only after setSoftwareType.
	  */
	 public void show_Messages(String messages){
			if(messages.equals("max_zoom"))
		 			 popup_message.show_popup(Language.__("Image section can not be increased! Maximum zoom factor exceeded") + " (> " +  max_zoom_factor + " %)!");	
	  }
	 
	/**
	 * Goes back to the whole image: any slider state makes the next paint place sliders relative
	 * to the whole image; then the preview is reloaded or reused, the mini viewer frame cleared
	 * and the region reset.
	 */
	public void showCompleteImage(boolean complete_miage, boolean cutslider){
		rotation = Panel_toolbar_edit.getInstance().getRotation();
		if(slider_top_y > 0 || slider_bottom_y > 0 || slider_left_x > 0 || slider_right_x > 0)
			show_complete_image = true;
		
		if(panel_resized){
			panel_resized = false;
			this.getImageCut(-1,  -1, false);
		}
		else if((complete_miage || (!complete_miage && cutslider))){
			// A resize, a full-image request or an active slider rebuilds the preview
			// asynchronously; otherwise the stored preview is shown at once.
			panel_resized = false;
			this.getImageCut(-1,  -1, false);
		} else if(!complete_miage && !cutslider)
		  image = img_interface.getPreview();
		else if(x==0 && y==0 && w==0 && h==0 && cutslider)
			this.getImageCut(-1,  -1, true);
		
		// The size falls back to 0x0 when the info record cannot be read.
		int img_w = 0, img_h = 0;
		try {
		  img_w = getInfo().width;	
		  img_h = getInfo().height;		
		}
		catch (Exception exception){
		}
		
		JMiniViewerPanel.getInstance().setImageParams(0,0,0,0, img_w, img_h);
		// reset runs right away, while an asynchronous preview load may still be in progress.
		this.reset();
		calcPercent();
		pixel_grabbing();
		this.repaint();
	}
	
	/**
	 * Clears region, undo snapshot and pan base; w_out, tmp_*1 and slider positions keep their
	 * values.
	 */
	public void reset(){
		cut_out=false;
		x = 0;
		y = 0;
		w = 0;
		h = 0;
		old_x = 0;
		old_y = 0;
		old_w = 0;
		old_h = 0;
		move_th=0;
		move_tw=0;
		move_ty=0;
		move_tx=0;
	}
	
	public ImageInfo getInfo(){
    return (ImageInfo)img_interface.getImageInfo();
	}
	
	/**
	 * Status text with the original size in the chosen unit, the resolution and the zoom; empty
	 * when the interface reports a 0x0 image.
	 */
	public String statusbar(){
    ImageInfo info = getInfo();
    int b = info.width;
    int h = info.height; 
    // Millimetres are pixels / dpi * 25.4, e.g. 7016 pixels at 300 dpi give 594.0 mm.
    int res = info.x_res;
		    
    //Nur ganzes Image und Bildausschnitt MASSe -> HEIGHT + WIDTH
    double orig_width = (double) b / (double) res * 2.54 * 10;
    double orig_height = (double) h / (double) res * 2.54 * 10;

     if(image_in_viewer() )
     return " Original: " + getCalculatedUnit(orig_width) + " x " + getCalculatedUnit(orig_height) + " " + usedUnit + "  |   " + Language.__("dpi")+ ": "+res+" dpi" + "   |   Zoom: "+percent + " %";
    else return "";
	}
	
	/**
	 * Returns the panel-to-image mapping: [0] and [2] are image pixels per displayed pixel in x
	 * and y, [1] and [3] the image offset of the displayed origin, [4] and [5] the displayed size,
	 * [6] and [7] the scale of the last loaded region.
	 */
	public double[] cursorposition(){
    double[] faktor = new double[8];
    double img_panel_width = getImageWout();
	    
    // Without a region the scale comes from the longer image side against the fitted display size,
    // and is 1 when the image is narrower than the panel.
    if(w==0 && h==0){
	    if(getInfo().width >= getInfo().height){
	    	faktor[0] = (double)getInfo().width / (double)(getWidth()-2*border);
	    	faktor[2] = (double)getInfo().width / (double)(getWidth()-2*border);
	    	
	    	if (image != null){
	    			faktor[0] = (double)getInfo().width/img_panel_width;    		
	    			faktor[2] = (double)getInfo().width/img_panel_width;					
        } 
    	}
	    else{
	    		faktor[2] = (double)getInfo().height / (double)(getHeight()-2*border);
	    		faktor[0] = (double)getInfo().height / (double)(getHeight()-2*border);
        }	

	    if(getInfo().width< getWidth()){
        faktor[0] = 1;
	      faktor[2] = 1;
	    }

	    faktor[1] = 0;
	    faktor[3] = 0;
	  }
	    else{//schnitte
       // With a region the scale is region size over displayed size, e.g. w 2000 shown 500 wide
       // gives 4 and x 300, so panel x 50 maps to image x 500; negative x or y are clamped to 0
       // here as a side effect.
       faktor[6] = (double)move_tw / (double)image.getWidth(null);
         faktor[7] = (double)move_th / (double)image.getHeight(null);
	    	faktor[0] = (double)w / (double)image.getWidth(null);
	    	if(x<0)
		    	x=0;
	    	faktor[1] = (double)x ;
	    	faktor[2] = (double)h / (double)image.getHeight(null);
	    	if(y<0)
		    	y=0;
	    	faktor[3] = (double)y;
	    }
        
  	// A missing image gives a displayed size of 0 instead of an exception.
  	try{
  	  faktor[4] = (double)image.getWidth(null);
      faktor[5] = (double)image.getHeight(null);
  	}
  	catch(Exception e){
  		faktor[4] = 0;
        faktor[5] = 0;
  	}
	    
	    return faktor;
	}
	
	/**
	 * Computes the slider section size in image pixels, preferring the size setCutBySlider derives
	 * from the stored slider positions over the cursor mapping.
	 */
	public void calcSliderImageSection(){
	  // The type "nichts" matches none of print, save, copy or edit, so only the section is
	  // computed.
	  int[] tmp_cut_params = setCutBySlider("nichts", "", 0);	  
	  
	  ImageInfo img_info = getInfo();
	  // The section is divided by width_raw/width, e.g. 8000/4000 = 2 turns a 3000-pixel section
	  // into slider_width 1500.
	  double img_faktor_x = (double)img_info.width_raw / (double)img_info.width;
	  double img_faktor_y = (double)img_info.height_raw / (double)img_info.height;
	  double[] faktor = cursorposition();
	  double deltax = faktor[0] * (slider_right_x) + faktor[1] ;
	  double deltay = faktor[2] * (slider_bottom_y) + faktor[3] ;

    double width=deltax;
    double height=deltay;
    	
 		// At 90 and 270 degrees the screen axes map to swapped image axes, so width and height
 		// trade places.
 		int rotation = Panel_toolbar_edit.getInstance().getRotation();
		if(rotation == 90) {
			width = deltay;
			height = deltax;
		}
		else if(rotation == 180) {
			width = deltax;
			height = deltay;
		}
		else if(rotation == 270) {
			width = deltay;
			height = deltax;
		}
    
		slider_width = width;
	  slider_height = height;
	  // The mapped values are only a fallback used when the computed section is 0 along that axis.
	  double div_img_faktor_x = (double)tmp_cut_params[2]/img_faktor_x;
	  double div_img_faktor_y = (double)tmp_cut_params[3]/img_faktor_y;
	  if(div_img_faktor_x != 0)
      slider_width = div_img_faktor_x;
	  
	  if(div_img_faktor_y != 0)
      slider_height = div_img_faktor_y;
	}
	
	/**
	 * Reports the selection size in the chosen unit: the slider section when sliders are on,
	 * otherwise w and h; empty when both are 0.
	 */
	public String image_data(){
    ImageInfo info = getInfo();
    int res = info.x_res;
    
    double width, height;

    // Turning sliders off here also clears the stored slider size.
    if(Panel_toolbar_viewer.getInstance().getCutSlider())
    {
      calcSliderImageSection();
      width = (double)slider_width/ (double) res * 2.54 * 10;
      height = (double)slider_height/ (double) res * 2.54 * 10;
    }
    else{
      slider_width=0;
      slider_height=0;
    
      width = (double) w / (double) res * 2.54 * 10;
      height = (double) h / (double) res * 2.54 * 10;
    }
    String data = "";
    if(width == 0 && height == 0)
         ; 
    else
      data= Language.__("Image section") + ": " + getCalculatedUnit(width) + " x " + getCalculatedUnit(height) + " " + usedUnit;   

		return data;
	}
	
  /**
   * Writes the current region as user scan parameters: offset, top, width and height in the chosen
   * unit, truncated to whole numbers, and switches document size to "user".
   */
  private void set_image_dimensions(){
    int res = getInfo().x_res;
    //dimension festlegen
    ImageInfo img_info = img_interface.getImageInfo();
    double user_x_d = (double) x / (double) res * 2.54 * 10;
    double user_y_d = (double) y / (double) res * 2.54 * 10;
    double user_w_d = (double) w / (double) res * 2.54 * 10;
    double user_h_d = (double) h / (double) res * 2.54 * 10;
    double img_w_d = (double) img_info.width_raw / (double) res * 2.54 * 10;
    double img_h_d = (double) img_info.height_raw / (double) res * 2.54 * 10;
    // The horizontal offset is the region centre relative to the image centre: at 300 dpi, x 600,
    // w 1200 and width_raw 4800 give 50.8 + 50.8 - 203.2 = -101.6 mm, written as -101.
    double value = user_x_d + user_w_d/2 - img_w_d /2;
    // Other units are converted from millimetres by the parameter store with the active unit
    // factor.
    if(!usedUnit.equals("mm")){
      value = Set_Get_Param.getInstance().mmToUnit("user_x", value, unitFactor);
      user_y_d = Set_Get_Param.getInstance().mmToUnit("user_y", user_y_d, unitFactor);
      user_w_d = Set_Get_Param.getInstance().mmToUnit("user_w", user_w_d, unitFactor);
      user_h_d = Set_Get_Param.getInstance().mmToUnit("user_h", user_h_d, unitFactor);
    }
    Set_Get_Param.getInstance().setparamvalue("scan", "user_x", ""+(int)value);
    Set_Get_Param.getInstance().setparamvalue("scan", "user_y", ""+(int)user_y_d);
    Set_Get_Param.getInstance().setparamvalue("scan", "user_w", ""+(int)user_w_d);
    Set_Get_Param.getInstance().setparamvalue("scan", "user_h", ""+(int)user_h_d);                    	   		 
    Set_Get_Param.getInstance().setparamvalue("scan", "docsize", "user");                    	   		 
    RegisterParamsNew.getInstance().updateAll();//Felder aktualisieren
  }

	/**
	 * Region for external use: without a cut-out x..h are oriented by checkMirrorInvert and remain
	 * oriented afterwards; with one, the oriented region of the last load is returned.
	 */
	public int[] sources(){
		int[] returnx_y_w_h = {x,y,w,h};
  	if(!cut_out){
  		checkMirrorInvert();
			returnx_y_w_h[0] = x;
			returnx_y_w_h[1] = y;
			returnx_y_w_h[2] = w;
			returnx_y_w_h[3] = h;
  	}
  	else{
  		returnx_y_w_h[0] = tmp_x1;
  		returnx_y_w_h[1] = tmp_y1;
  		returnx_y_w_h[2] = tmp_w1;
  		returnx_y_w_h[3] = tmp_h1;
  	}
  	return returnx_y_w_h;
	}
	
	/**
	 * Pads each channel to three digits, e.g. 7 becomes "007" and 42 becomes "042".
	 */
	public String rgb_values(){		
		String red_S = Integer.toString(red);
		String green_S = Integer.toString(green);
		String blue_S = Integer.toString(blue);
		if(red < 10)
			red_S ="00" + red;
		
		if(red < 100) 
			if(red >= 10) 
			  red_S ="0" + red;
		
		if(green < 10)
			green_S ="00" + green;
		
		if(green < 100) 
			if(green >= 10) 
			  green_S ="0" + green;
		
		if(blue < 10)
			blue_S ="00" + blue;
		
		if(blue < 100) 
			if(blue >= 10) 
				blue_S ="0" + blue;
				
		String data= "RGB: " + red_S + "," + green_S + "," + blue_S;
		return data;
	}
		
	/**
	 * Size of the undo region in whole millimetres, always labelled "mm" regardless of the chosen
	 * unit.
	 */
	public String old_image_data(){
     ImageInfo info = getInfo();
     int res = info.x_res;
    
     double width = (double) old_w / (double) res * 2.54 * 10;
     double height = (double) old_h / (double) res * 2.54 * 10;
     return Language.__("Image section") + ": " +(int)width +" x " + (int)height + " mm";
	}
	
	/**
	 * Draws the panel: during a hand pan only the shifted image; otherwise the image at the border
	 * offset, then either the rubber band, the slider overlay, the polygon or a point marker.
	 */
	public void paintComponent(Graphics g) {
			super.paintComponent(g);
	    // While panning, the gray background fills the area the shifted image uncovers, and the
	    // mini viewer frame follows the drag.
	    if(Panel_toolbar_viewer.getInstance().isHandActive() && (isHandMoving || startRepaint)){
	    	g.drawImage(this.image, move_x, move_y, Color.gray, null);
	    	if(JMiniViewerPanel.getInstance().getShowMiniViewer()){
	    		moveMiniViewer();
	    		JMiniViewerPanel.getInstance().setImageParams(move_xx,move_yy,move_tw,move_th,getInfo().width,getInfo().height);
	    	}
			}
	    else{
				// Resets or initialises slider lines before anything reads them.
				checkCutSlider(g); //cut slider an Param anpassen
	
		  	if(image != null)
		  		g.drawImage(this.image, border, border, null);
		    
				if(!deskew && !measure){
					
					if(!Panel_toolbar_edit.getInstance().getPolygon()){
				    
				  	// The rubber band is drawn only while no slider is grabbed and no slider
				  	// re-placement is pending.
				  	if (start != null && current != null && !slider_top && !slider_bottom && !slider_left && !slider_right && !show_complete_image) { 
					
				      int start_x = start.x + border;
				      int start_y = start.y + border;
				      int x, rw;
				      // Normalises the two corners so drags in any direction give a positive width
				      // and height.
				      if (start_x > current.x) {
				        x = current.x;
				        rw = start_x - current.x;
				      }
				      else {
				        x = start_x;
				        rw = current.x - start_x;
				      }
				      int y, rh;
				      if (start_y > current.y) {
				        y = current.y;
				        rh = start_y - current.y;
				      }
				      else {
				        y = start_y;
				        rh = current.y - start_y;
				      }
				      
				      // Two red outlines one pixel apart, then a 25 percent gray fill; the
				      // composite returns to opaque so later drawing is not tinted.
				      g.setColor(Color.RED);
				      g.drawRect(x, y, rw, rh);
						//innere linie
				      g.drawRect(x+1, y+1, rw-2, rh-2);
				      Graphics2D g2 = (Graphics2D) g;

				      g2.setColor(Color.LIGHT_GRAY);
				      g2.setComposite(
				          AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));  
				      g2.fillRect(x, y, rw, rh);
				      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));  
				      // Slider lines stay visible during a rubber-band drag, with the area outside
				      // them tinted at 8 percent.
				      if (Panel_toolbar_viewer.getInstance().getCutSlider())
				      {
					    g.setColor(new Color(255, 175, 175));
					      
					    //top
					    g.fillRect(0, slider_top_y, this.getWidth(), line_size);
					    //bottom
					    g.fillRect(0, slider_bottom_y, this.getWidth(), line_size);
					    //left
					    g.fillRect(slider_left_x, 0, line_size, this.getHeight());
					    //right
					    g.fillRect(slider_right_x, 0, line_size, this.getHeight());
					    
					 	g2 = (Graphics2D) g;
  						g2.setColor(Color.RED);
  						g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.08f ));
  						g2.fillRect(0, 0, getWidth(), slider_top_y);
  						g2.fillRect(0, slider_bottom_y ,getWidth(), getHeight() - slider_bottom_y);
  						g2.fillRect(0, 0 ,slider_left_x , getHeight());
  						g2.fillRect(slider_right_x, 0 ,getWidth() - slider_right_x , getHeight());
  						g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f ));
				      }
				    }
				  	else if (image != null && Panel_toolbar_viewer.getInstance().getCutSlider()) {
					    g.setColor(new Color(255, 128, 128));
					    if(cut_out && !slider_top && !slider_bottom && !slider_left && !slider_right){
					      
					      //top
					      double slider_top = slider_top_y_position;
					        if(slider_top > move_ty && slider_top < move_ty + move_th){
					          double delta_top = slider_top-move_ty;

					          if(delta_top < 0)
					          	delta_top = delta_top* -1;
					          
					          double percent = (double)((double)delta_top /(double)move_th)*100.0;

					          double dim = (double)(image.getHeight(null) *  percent)/100.0;
					         					          
					          slider_top_y = (int)dim + border;
					          
					          g.fillRect(0, slider_top_y, this.getWidth(), line_size);
					          g.drawImage(img_cut_slider_top_left, 0, slider_top_y - 4, null);
					          g.drawImage(img_cut_slider_top_right, this.getWidth()-img_cut_slider_top_right.getWidth(null), slider_top_y - 4, null);
					        }
							else{
							  // A line whose image position lies outside the shown region is
							  // parked 9 pixels from the panel edge.
							  g.fillRect(0, 0 + 9, this.getWidth(), line_size);
					          g.drawImage(img_cut_slider_top_left, 0, 0+4, null);
					          g.drawImage(img_cut_slider_top_right, this.getWidth()-img_cut_slider_top_right.getWidth(null), 0+4, null);
							slider_top_y=9;
							}
					      //Bottom
					      double slider_bottom = slider_bottom_y_position;
					      if(slider_bottom > move_ty && slider_bottom < move_ty + move_th){
						    	
					        double delta_bottom = slider_bottom - move_ty;
					        double bottom_percent = (double)(delta_bottom/ move_th) * 100.0;
					        double dim1 = (image.getHeight(null) * bottom_percent)/100.0;
					        slider_bottom_y = (int)dim1 + border;
					        
					        g.fillRect(0, slider_bottom_y, this.getWidth(), line_size);

					        g.drawImage(img_cut_slider_bottom_left, 0, slider_bottom_y - 4, null);
					        g.drawImage(img_cut_slider_bottom_right, this.getWidth()-img_cut_slider_bottom_right.getWidth(null), slider_bottom_y - 4, null);
					      }
					      else{
							g.fillRect(0, this.getHeight() - 9 , this.getWidth(), line_size);
					          g.drawImage(img_cut_slider_bottom_left, 0, this.getHeight()-img_cut_slider_bottom_left.getHeight(null)-5, null);
					          g.drawImage(img_cut_slider_bottom_right, this.getWidth()-img_cut_slider_bottom_right.getWidth(null), this.getHeight()-img_cut_slider_bottom_right.getHeight(null)-5, null);
							slider_bottom_y = this.getHeight() - 9;
						  }
					        
					      //Left
					      double slider_left = slider_left_x_position;
					      if(slider_left > move_tx && slider_left < move_tx + move_tw){
					      	double delta_left = slider_left - move_tx;
					        double percent_left = (double)(delta_left / move_tw) * 100.0;
					      	double dim2 = (double) (image.getWidth(null) * percent_left) / 100.0;
					      	// The left line only moves when the computed offset exceeds 9 pixels;
					      	// the right one only when it stays 9 pixels short of the panel edge.
					      	if(dim2 > 9)
					      	  slider_left_x = (int)dim2 + border;
					      	
					          g.fillRect(slider_left_x, 0, line_size, this.getHeight());
					          g.drawImage(img_cut_slider_left_top, slider_left_x - 4, 0, null);
					          g.drawImage(img_cut_slider_left_bottom, slider_left_x - 4, getHeight() - img_cut_slider_left_bottom.getHeight(null), null);
					      } 
						  	else{
						          g.fillRect(9, 0, line_size, this.getHeight());
						          g.drawImage(img_cut_slider_left_top, 5, 0, null);
						          g.drawImage(img_cut_slider_left_bottom, 5, getHeight() - img_cut_slider_left_bottom.getHeight(null), null);
					          slider_left_x = 9;
						  	}
					      
					      //Right
					      double slider_right = slider_right_x_position;
					      if(slider_right > move_tx && slider_right < move_tx + move_tw){
					      	double delta_right = slider_right - move_tx;	
					        double percent_right = (double)(delta_right / move_tw) * 100.0;
					      	double dim3 = (double) (image.getWidth(null) * percent_right) / 100.0;
					      	//wenn Slider rechts raus gezogen wird das bild rechte kante nehmen
					      	if(dim3 < this.getWidth() - 9)
					      	  slider_right_x = (int)dim3 + border;

					          g.fillRect(slider_right_x, 0, line_size, this.getHeight());
					          g.drawImage(img_cut_slider_right_top, slider_right_x - 4, 0, null);
					          g.drawImage(img_cut_slider_right_bottom, slider_right_x - 4, getHeight() - img_cut_slider_right_bottom.getHeight(null), null);					      	
					      }
						  	else{
						          g.fillRect(getWidth() - 9, 0, line_size, this.getHeight());
						          g.drawImage(img_cut_slider_right_top, this.getWidth()-img_cut_slider_right_top.getWidth(null)-5, 0, null);
						          g.drawImage(img_cut_slider_right_bottom, this.getWidth()-img_cut_slider_right_top.getWidth(null)-5, getHeight() - img_cut_slider_right_bottom.getHeight(null), null);
					          slider_right_x = this.getWidth() - 9;
						  	}
					        Graphics2D g2 = (Graphics2D) g;
					        g2.setColor(Color.RED);
					        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.08f ));
					        g2.fillRect(0, 0, getWidth(), slider_top_y);
					        g2.fillRect(0, slider_bottom_y ,getWidth(), getHeight() - slider_bottom_y);
					        g2.fillRect(0, 0 ,slider_left_x , getHeight());
					        g2.fillRect(slider_right_x, 0 ,getWidth() - slider_right_x , getHeight());
					        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f ));
					    }
					    else if(!show_complete_image){
					      g.fillRect(0, slider_top_y, this.getWidth(), line_size);
					      g.drawImage(img_cut_slider_top_left, 0, slider_top_y - 4, null);
					      g.drawImage(img_cut_slider_top_right, this.getWidth()-img_cut_slider_top_right.getWidth(null), slider_top_y-4, null);
					      
					      g.fillRect(0, slider_bottom_y, this.getWidth(), line_size);
					      g.drawImage(img_cut_slider_bottom_left, 0, slider_bottom_y - 4, null);
					      g.drawImage(img_cut_slider_bottom_right, this.getWidth()-img_cut_slider_bottom_right.getWidth(null), slider_bottom_y - 4, null);
					      
					      g.fillRect(slider_left_x, 0, line_size, this.getHeight());
				          g.drawImage(img_cut_slider_left_top, slider_left_x - 4, 0, null);
				          g.drawImage(img_cut_slider_left_bottom, slider_left_x - 4, getHeight() - img_cut_slider_left_bottom.getHeight(null), null);
	
					      g.fillRect(slider_right_x, 0, line_size, this.getHeight());
				          g.drawImage(img_cut_slider_right_top, slider_right_x - 4, 0, null);
				          g.drawImage(img_cut_slider_right_bottom, slider_right_x - 4, getHeight() - img_cut_slider_right_bottom.getHeight(null), null);
	
				          Graphics2D g2 = (Graphics2D) g;
				          g2.setColor(Color.RED);
				          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.08f));
				          g2.fillRect(0, 0, getWidth(), slider_top_y);
				          g2.fillRect(0, slider_bottom_y, getWidth(), getHeight() - slider_bottom_y);
				          g2.fillRect(0, 0, slider_left_x , getHeight());
				          g2.fillRect(slider_right_x, 0 ,getWidth() - slider_right_x , getHeight());
				          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f ));  
					    }
					    else{
					      // Pending re-placement scales each image position against the whole
					      // image; a position of 0 parks the line at the edge.
					      ImageInfo img_info = img_interface.getImageInfo();
					      double slider_top_y_cord = (slider_top_y_position / (double)img_info.height) * 100d; 
					      double y_top_delta = (image.getHeight(null)*slider_top_y_cord)/100d;
					      slider_top_y = (int)y_top_delta;
					      	if(slider_top_y == 0) slider_top_y=9;
					      	else slider_top_y = slider_top_y + border;
					      	
					      g.fillRect(0, slider_top_y, this.getWidth(), line_size);
					      g.drawImage(img_cut_slider_top_left, 0, slider_top_y - 4, null);
					      g.drawImage(img_cut_slider_top_right, this.getWidth()-img_cut_slider_top_right.getWidth(null), slider_top_y - 4, null);
					      
					      double y_bottom_delta;
		                  if(slider_bottom_y_position != 0){
		                	  double slider_bottom_y_cord = (slider_bottom_y_position / (double)img_info.height) * 100d; 
		                	  y_bottom_delta = (image.getHeight(null)*slider_bottom_y_cord)/100d;
		                  }
		                  else y_bottom_delta = this.getHeight()- line_size-5;

					      slider_bottom_y = (int)y_bottom_delta;
                          if(slider_bottom_y <= image.getHeight(null))
                              slider_bottom_y = slider_bottom_y+border;

					      g.fillRect(0, slider_bottom_y, this.getWidth(), line_size);
					      g.drawImage(img_cut_slider_bottom_left, 0, slider_bottom_y - 4, null);
					      g.drawImage(img_cut_slider_bottom_right, this.getWidth()-img_cut_slider_bottom_right.getWidth(null), slider_bottom_y - 4, null);

					      double slider_left_x_cord = (slider_left_x_position / (double)img_info.width) * 100d; 
					      double x_left_delta = (image.getWidth(null)*slider_left_x_cord)/100d;
					      slider_left_x = (int)x_left_delta;
					      if(slider_left_x == 0 ) slider_left_x = 9;
					      else slider_left_x = slider_left_x + border;
					      
					      g.fillRect(slider_left_x, 0, line_size, this.getHeight());
				          g.drawImage(img_cut_slider_left_top, slider_left_x - 4, 0, null);
				          g.drawImage(img_cut_slider_left_bottom, slider_left_x - 4, getHeight() - img_cut_slider_left_bottom.getHeight(null), null);
					      
					      double x_right_delta;
		                  if(slider_right_x_position != 0){
		                      double slider_right_x_cord = (slider_right_x_position / (double)img_info.width) * 100d; 
		                      x_right_delta = (double)(image.getWidth(null)*slider_right_x_cord)/100d;
		                  }
		                  else x_right_delta = this.getWidth()- line_size - 5;
		                  // Hier 5 wegen dem Slide Item selbst
					      slider_right_x = (int)x_right_delta;
					      if(slider_right_x <= image.getWidth(null)) 
				    	       slider_right_x = slider_right_x+border;

				          g.fillRect(slider_right_x, 0, line_size, this.getHeight());
				          g.drawImage(img_cut_slider_right_top, slider_right_x - 4, 0, null);
				          g.drawImage(img_cut_slider_right_bottom, slider_right_x - 4, getHeight() - img_cut_slider_right_bottom.getHeight(null), null);					      	
	
				          Graphics2D g2 = (Graphics2D) g;
				          g2.setColor(Color.RED);
				          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.08f));
				          g2.fillRect(0, 0, getWidth(), slider_top_y);
				          g2.fillRect(0, slider_bottom_y, getWidth(), getHeight() - slider_bottom_y);
				          g2.fillRect(0, 0, slider_left_x , getHeight());
				          g2.fillRect(slider_right_x, 0 ,getWidth() - slider_right_x , getHeight());
				          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f ));  
					      
					      // Placement happens once; later paints use the panel positions just
					      // computed.
					      show_complete_image = false;
				      }
				    }
			} 
		  	else{	
		  		// With one vertex a line runs to the pointer; the filled shape always closes
		  		// through the pointer as its last vertex.
		  		if(polygonPoints.size() > 0){
		  			Point itearatorPoint = new Point();
		  			if(polygonPoints.size() == 1){
		  				itearatorPoint = (Point)polygonPoints.get(0);
		  				g.setColor(Color.red);
	  					g.drawLine(itearatorPoint.x, itearatorPoint.y, mouseMoveX, mouseMoveY);
		  			}
		  			
					Graphics2D g2 = (Graphics2D) g;
					g2.setColor(Color.RED);
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f ));
					g.setColor(Color.red);
					// One extra array slot holds the pointer position after the recorded vertices.
					int[] x_polygon = new int[polygonPoints.size()+1];
					int[] y_polygon = new int[polygonPoints.size()+1];
		  			for(int x_stelle = 0; x_stelle < polygonPoints.size(); x_stelle++){
		  				itearatorPoint = (Point)polygonPoints.get(x_stelle);
		  				x_polygon[x_stelle] = itearatorPoint.x;
		  				y_polygon[x_stelle] = itearatorPoint.y;
		  				if(x_stelle == polygonPoints.size() -1){
		  					x_polygon[x_stelle+1] = mouseMoveX;
		  					y_polygon[x_stelle+1] = mouseMoveY;                                       
		  				}
		  			}
					    
					g2.fillPolygon(x_polygon, y_polygon, polygonPoints.size()+1);
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f ));
		  		}
		  	}

		}
		else{
			// Marker branch: the first point of a pair gets a cross, circle and "P1" label; the
			// paint for the second point draws nothing and resets the counter.
			deskew_counter++;
			if(deskew_counter < 2){
		     g.setColor(Color.RED);
		     g.drawLine(start_deskew.x - 10, start_deskew.y, start_deskew.x + 10, start_deskew.y);
		     g.drawLine(start_deskew.x, start_deskew.y - 10, start_deskew.x, start_deskew.y + 10);
		     g.drawOval(start_deskew.x - 5, start_deskew.y - 5, 10, 10);
		     g.drawString("P" +deskew_counter, start_deskew.x - 6, start_deskew.y - 15);
			}
			if(deskew_counter==2)
				deskew_counter=0;
			
			// Clearing these means the marker disappears at the next repaint.
			deskew=false;
			measure=false;
			start_deskew = null;
			current_deskew = null;
		}
    }
	}

  /**
   * Builds a panel with no image interface, cursors, listeners or badge; it must receive an
   * interface before other methods are used.
   */
  public ImagePanel() {
		super();
    try
    {
      jbInit();
    }
    catch (Exception ex) 
    {
  		Logging.getLogger().error("Error: " + ex);
    	ex.printStackTrace();
    }
	}

  private void jbInit() throws Exception
  {
  }
 
  /**
   * Image pixels per displayed pixel: region width for a cut-out, full image width otherwise, both
   * divided by the displayed width.
   */
  private float image_factor(){
  	ImageInfo img_info = img_interface.getImageInfo();
  	float pic_factor = (float) 1;
		if(cut_out)
			pic_factor = (float)w / image.getWidth(null);
		else
			pic_factor = (float) img_info.width / image.getWidth(null);
		return pic_factor;
  }
  
	/**
	 * Prints the whole image, the last loaded region, the slider section or the snapshot region,
	 * depending on flags.
	 */
	public void startPrint(String pic_format, boolean complete_miage){
		try{
  		// Without a cut-out the region is snapshotted and restored afterwards, since
  		// checkMirrorInvert rewrites x..h.
  		if(!cut_out){
  			tmp_x = x;
  			tmp_y = y;
  			tmp_w = w;
  			tmp_h = h;
  		}

  		checkMirrorInvert();
  		
 			System.out.println("imagePanel complete_miage" + complete_miage);
  			// A full request passes the region 0,0,0,0; a cut-out uses the oriented region from
  			// the last load.
  			if(complete_miage)
					this.img_interface.printImage(0, 0, 0, 0);
				else if(!Panel_toolbar_viewer.getInstance().getCutSlider())
  				if(!cut_out)
			  		this.img_interface.printImage(tmp_x, tmp_y, tmp_w, tmp_h);
  				else //cut Out muss immer gesetzt sein
  					this.img_interface.printImage(tmp_x1, tmp_y1, tmp_w1, tmp_h1);  					
  			else
  				setCutBySlider("print", "", 0, true);
  			
  		if(!cut_out){
  			x = tmp_x;
  			y = tmp_y;
  			w = tmp_w;
  			h = tmp_h;
  		}
  		
  	} catch (ImageInterfaceException e) {
  		Logging.getLogger().error("Error: " + e);
  		e.printStackTrace();
  	}
	}

		/**
		 * Clears the shown image first, then scans; returns the interface's cycle text or the
		 * error message.
		 */
		public String startScan(int scan_anz_objects){
  		removeImageBeforeScan();
  		String cycle_info = "";
    	try {
    		cycle_info = img_interface.scanImage(scan_anz_objects);

    	} catch (ImageInterfaceException e) {
    		Logging.getLogger().error("Error: " + e);
    		e.printStackTrace();
    		cycle_info = e.getMessage();

    	}
		return cycle_info;
	}
	  
	/**
	 * With sliders on, the copy is limited to the slider section; otherwise the region 0,0,0,0 is
	 * passed. Returns an empty string on success or the error message.
	 */
	public String startCopy(int number_copies){
		String info="";
		try{
  		removeImageBeforeScan();
			if(Panel_toolbar_viewer.getInstance().getCutSlider())
				setCutBySlider("copy","",number_copies, true);
			else
				this.img_interface.copyImage(number_copies,0,0,0,0);
		}catch (ImageInterfaceException e){
  		e.printStackTrace();
  		Logging.getLogger().debug("Scan OK, but writing output file failed!");
  		info = e.getMessage();
  	}
		catch (NoSuchElementException e){
  		Logging.getLogger().error("Error: " + e);
  		e.printStackTrace();
  		info = e.getMessage();
  	}
		return info;
	}
	
	/**
	 * Forwards one parameter to the interface; failures are logged only.
	 */
	public void setParams(String side, String param_name, String param_value){
    try {
			    this.img_interface.setParams(side,  param_name,  param_value);
        
  		} catch (ImageInterfaceException e) {
  		  Logging.getLogger().error("Error: " + e);
    		e.printStackTrace();
		  }
	}
	
	/**
	 * Saves via ImageInterface.getNew() rather than the panel's interface, choosing the region
	 * like startPrint; returns "ok" or the interface error text, and an IOException is printed
	 * while "ok" is still returned.
	 */
	public String Save(String file_location, boolean complete_miage, boolean userAnswered) {
  	String save_image_result = "ok";
  	try {
  		try {
  			if(!cut_out){
  				tmp_x = x;
  				tmp_y = y;
  				tmp_w = w;
  				tmp_h = h;
  				
  				checkMirrorInvert();
  			}
				System.out.println("save:" + complete_miage);
    		System.out.println("tmp_x:" + tmp_x + " tmp_x1:" + tmp_x1);
    		System.out.println("tmp_y:" + tmp_y + " tmp_y1:" + tmp_y1);
    		System.out.println("tmp_w:" + tmp_w + " tmp_w1:" + tmp_w1);
    		System.out.println("tmp_h:" + tmp_h + " tmp_h1:" + tmp_h1);

    		if(complete_miage)
    		  ImageInterface.getNew().saveImage(file_location, 0, 0, 0, 0, userAnswered);
    		else if(!Panel_toolbar_viewer.getInstance().getCutSlider())
    			if(!cut_out)
    				ImageInterface.getNew().saveImage(file_location, tmp_x, tmp_y, tmp_w, tmp_h, userAnswered);
  				else
  					ImageInterface.getNew().saveImage(file_location, tmp_x1, tmp_y1, tmp_w1, tmp_h1, userAnswered);
  					
    		else
    			setCutBySlider("save", file_location, 0, userAnswered);

    		if(!cut_out){
    			x = tmp_x;
    			y = tmp_y;
    			w = tmp_w;
    			h = tmp_h;
    		}
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  		
  	} catch (ImageInterfaceException e) {
  		Logging.getLogger().error("Error: " + e);
  		e.printStackTrace();
  		save_image_result = e.getMessage();
  	}
  	
  	return save_image_result;
	}

  /**
   * startRefresh is true only while Refresh runs; pEvent keeps the last drag event for
   * moveMiniViewer; move_xx and move_yy are the panned region origin shown in the mini viewer.
   */
  private boolean startRefresh=false; 
  MouseEvent pEvent;
  private int move_xx;
  private int move_yy;
	/**
	 * Re-renders the current view after edit parameters change, fetching synchronously. With a
	 * valid region it compensates for rotation and mirror changes, loads and resyncs the pan base
	 * from the mini viewer; otherwise it rebuilds the preview.
	 */
	public String Refresh(){
		Viewer.getInstance().refreshingOptPreview(false);
		boolean reloadParams = false;
		startRefresh=true;
		String cycle_info = "ready";
  		// A missing width, height or output width means there is no region, so the else branch
  		// rebuilds the preview.
  		if(!(w==0 || h==0 || w_out==0)){
  	  	try {
        tmp_x = x;
        tmp_y = y;
  			tmp_w = w;
        tmp_h = h;

  			//neuer rotations WErt
        img_interface.refreshInfoParams();
  			int rot = Panel_toolbar_edit.getInstance().getRotation();

        // A rotation change on a cut-out starts from the oriented region of the last load.
        if(rot != rotation)
    			if(cut_out){
        		if(tmp_x != tmp_x1 || tmp_y != tmp_y1 || tmp_w != tmp_w1 || tmp_h != tmp_h1){
        			//Werte Zurucksetzen
        			x = tmp_x1;
        			y = tmp_y1;
        			w = tmp_w1;
        			h = tmp_h1;
						}
		    		// A quarter or three-quarter turn swaps the aspect, so w_out is recomputed;
		    		// getW_out still sees the previous rotation in the field.
		    		if((rot-90) == rotation || (rot+90) == rotation || (rot+270) == rotation || (rot-270) == rotation){
		    			w_out = getW_out(rot);
						}
		    		rotation = rot;
		    		rotate = true;
      			reloadParams=true;
    			}
    			
    		boolean i_mirror = Panel_toolbar_edit.getInstance().getMirror();
    		// When the mirror setting changes, or whenever mirroring is off, the oriented region
    		// from the last load is used and zoom steps are told to reflect once.
    		if(mirror != i_mirror || !i_mirror){
      		x = tmp_x1;
      		y = tmp_y1;
      		w = tmp_w1;
      		h = tmp_h1;
    			change_mirror = true;
      			reloadParams=true;
    		}
    		mirror = Panel_toolbar_edit.getInstance().getMirror();
    		
        if(x!=tmp_x && mirror != i_mirror){
        		checkMirrorInvert();
      		reloadParams=true;
    		}
    		
    		// An unchanged region on a cut-out switches to the oriented region of the last load
    		// before fetching.
    		if(x==tmp_x && y==tmp_y && w==tmp_w && h==tmp_h && cut_out){
    			x = tmp_x1;
    			y = tmp_y1;
    			w = tmp_w1;
    			h = tmp_h1;
    			Logging.getLogger().debug("Refresh() -> alte Werte setzen");
    		}
          
          	image = img_interface.getImage(x, y, w, h, w_out);
        } 
        catch (ImageInterfaceException e){
          Logging.getLogger().error("Error: " + e);
        	e.printStackTrace();
        }
      	this.repaint();
    		
        // With the mini viewer visible the pan base comes from its cursor frame; otherwise it is
        // computed from the last loaded region.
        ImageInfo img_info = img_interface.getImageInfo();
        if(JMiniViewerPanel.getInstance().getShowMiniViewer()){
          if(image != null)
		  		    JMiniViewerPanel.getInstance().setImage(getMiniViewerImage(JMiniViewerPanel.getInstance().getWidth(), JMiniViewerPanel.getInstance().getHeight()), getInfo());

	      Logging.getLogger().debug("Refresh1() x: " + tmp_x1 + ", y: " + tmp_y1 + ", w: " + tmp_w1 + ", h: " + tmp_h1 
		    + ", factor: " + factor + ", cut_factor: " + cut_factor + ", w_out: " + w_out + " " + cursorposition()[0]  + " " + cursorposition()[2] + " " + cursorposition()[4] + " " + cursorposition()[5]);  		
		      
          JMiniViewerPanel.getInstance().setImageParams(tmp_x1, tmp_y1 , tmp_w1 , tmp_h1 , img_info.width, img_info.height);        		
          double tmp[] = JMiniViewerPanel.getInstance().getCursorParams();
		  		move_tx = (int)tmp[0];
		  		move_ty = (int)tmp[1];
		  		move_tw = (int)tmp[2];
		  		move_th = (int)tmp[3];
		  		move_rx = (int)tmp[4];   
        }
        else setCalcImageParams(img_info.width, img_info.height, true);

        // After orientation changes, w and h take the mini viewer's frame size.
        if(reloadParams){
        	w = move_tw;
			    h = move_th;
        }

        full_image = true;
  		}
  		else{
        	// The preview path leaves the mini viewer frame covering the whole image.
        	cycle_info = initImage(true);
  			full_image = false;
            ImageInfo img_info = img_interface.getImageInfo();
            setCalcImageParams(img_info.width, img_info.height, false);
        }
  		pixel_grabbing();
  		function_active = false;
  		startRefresh=false;
        return cycle_info;
	}
	
	/**
	 * True only while Refresh is running.
	 */
	public boolean isRefreshing(){
		return this.startRefresh;
	}

	/**
	 * Lets the mini viewer compute its frame (the last loaded region, or none) and copies the
	 * resulting frame into the pan base.
	 */
	private void setCalcImageParams(int img_w, int img_h, boolean firstFlag){
	  if(firstFlag)
	    JMiniViewerPanel.getInstance().calcImageParams(tmp_x1, tmp_y1 , tmp_w1 , tmp_h1, img_w, img_h);
		else
		  JMiniViewerPanel.getInstance().calcImageParams(0, 0 , 0 , 0, img_w, img_h);
			
      double tmp[] = JMiniViewerPanel.getInstance().getCursorParams();
  		move_tx = (int)tmp[0];
  		move_ty = (int)tmp[1];
  		move_tw = (int)tmp[2];
  		move_th = (int)tmp[3];
  		move_rx = (int)tmp[4];		
	}
	
	 /**
	  * False only when both reported dimensions are 0.
	  */
	 public boolean image_in_viewer(){
		  boolean return_param = true;
		  if(img_interface.getImageInfo().height == 0 && img_interface.getImageInfo().width == 0)
			  return_param = false;
		  return return_param;
	 }
	    
    /**
     * Copies the displayed image into pixels and rebuilds the histogram; a missing image or any
     * other exception resets the readout to 128 gray.
     */
    public void pixel_grabbing(){
        
    	try{
  		  imgh = image.getHeight(null);
  		  imgw = image.getWidth(null);

  		  Logging.getLogger().info("imgh: " + imgh);
  		  Logging.getLogger().info("imgw: " + imgw);

  	      // The array is reallocated on each call to match the current image.
  	      pixels = new int[imgw * imgh];

  	      PixelGrabber grabber = new PixelGrabber(image, 0, 0, imgw, imgh, pixels, 0, imgw);
  	      try{
  	        // grabPixels blocks until all pixels are delivered; the histogram is built before the
  	        // abort status is checked.
  	        grabber.grabPixels();
  	        setHistogram();
  	      }catch(InterruptedException e){
  	        Logging.getLogger().error("Error: " + e);
  	        e.printStackTrace();
  	        return ;
  	      }

  	      if ((grabber.getStatus() & ImageObserver.ABORT) != 0){
  	        System.err.println("Error index 19 in ImagePanel.java");
  	        return;
  	      }
    	}
    	catch(Exception e){
    	    		red = 128;
            green = 128;
            blue = 128;
      	}
    }
    
    /**
     * Zoom in percent with one decimal, truncated: w_out 900 over w 3000 gives 0.3, stored as
     * 30.0; with no region the preview ratio is used, e.g. 1000 of 8000 gives 12.5.
     */
    public float calcPercent(){
    	float percent = (float)0.0;
            
      if(w_out != 0 && w != 0)
        percent = (float)w_out / (float)w;
      else if(image != null){
          ImageInfo img_info = img_interface.getImageInfo();
          percent = (float)image.getWidth(null) / (float)img_info.width;
          // No region but an undo snapshot reports the cap itself.
          if(w == 0 && old_w > 0)
            percent = max_zoom_factor;
       }
      //Prozentberechnung
      int prop = (int)(percent * 100.0f * 10.0f);
      // Times 1000, cut to an int, then divided by 10 keeps one decimal: 0.12345 becomes 12.3.
      this.percent = (float) ((double)prop / 10.0);
			return this.percent;
	}
	
    
	public ImageInterface getImageInterface(){
		return img_interface;
	}
	
	public void setImageInterface(ImageInterface img_interface){
		this.img_interface = img_interface;
	}
	
	/**
	 * Fetches and shows an arbitrary region synchronously without touching the stored region or
	 * undo state.
	 */
	public void show_cut(int show_x,int show_y,int show_w,int show_h,int show_w_out){
		try{
	  	image = img_interface.getImage(show_x,show_y,show_w,show_h,show_w_out);
		repaint();
  		} catch (Exception e) {
  			Logging.getLogger().error("Error: " + e);
  			e.printStackTrace();
			}
		}
	
	/**
	 * Clears the view before scanning or copying so no stale image shows.
	 */
	public void removeImageBeforeScan(){
    this.image = null;
    this.repaint();
	}
	
	public void set_mode(String scan_mode){
		this.scan_mode = scan_mode;
	}

  public int getCutX(){
		return x;
  }
  
  public int getCutY(){
		return y;
  }
  
  public int getCutW(){
		return w;
  }
  
  public int getCutH(){
		return h;
  }
  
  /**
   * "cut_slider" when sliders are on and at least one has an image position, "cut" for a cut-out,
   * otherwise "false".
   */
  public String getCutOut(){
  	if(!Panel_toolbar_viewer.getInstance().getCutSlider()){
  		if(cut_out)
  			return "cut";
  		else return "false";
  	}
  	else{
  		if(slider_top_y_position > 0 || slider_bottom_y_position > 0 || slider_left_x_position > 0 || slider_right_x_position > 0)
  			return "cut_slider";
  		else{
  	  		if(cut_out)
  	  			return "cut";
  	  		else return "false";
  		}
  	}
  }
  
  /**
   * Thumbnail for the mini viewer: width capped at the image width and reduced when the panel is
   * wider than the image aspect; e.g. panel 200x100 with a square image asks for 100 + 1 pixels.
   */
  public Image getMiniViewerImage(int panel_width, int panel_height){
  		Image zoom_out = null;
  		
  		try {
  			// Refresh errors are only printed; the stored info parameters are used anyway.
  			img_interface.refreshInfoParams();
  		} catch (ImageInterfaceException e) {
  			e.printStackTrace();
  		}
  		int img_width = img_interface.getInfoParam("width");
  		int img_height = img_interface.getInfoParam("height");

  		if(panel_width > img_width)
  			panel_width = img_width;
  		
  		float img_prop = (float)img_width / (float)img_height;
  		float panel_prop = (float)panel_width / (float)panel_height;
  		
  		if(panel_prop > img_prop)
  			panel_width = (int) (panel_width * (img_prop / panel_prop));
  		
  	    try{
  	    	zoom_out = img_interface.getImage(0, 0, 0, 0, panel_width + 1);
       	}catch (ImageInterfaceException e){
  	      Logging.getLogger().error("Error: " + e); 
      	  e.printStackTrace();
  	    }
  	    return zoom_out;
  }

	//set the software type
	public void setSoftwareType (String _softwareType) {
		// Picks the popup variant; this must run before show_Messages is used.
		softwareType = _softwareType;
		if (softwareType.equals("desktop"))
			popup_message = Popup_message_viewer.getInstance("desktop");
		else
		  popup_message = Popup_message_viewer.getInstance();
	}
	
	/**
	 * Shows a region given in image pixels, loading synchronously. The region is shifted inside
	 * the image first, e.g. x 4500 with w 1000 on a 5000-wide image becomes 4000; returns true
	 * only when the fetch succeeded.
	 */
	public boolean setImageByParams(int ip_x, int ip_y, int ip_w, int ip_h){
		boolean result = false;
		slider_top = false;
		slider_bottom = false;
		slider_left = false;
		slider_right = false;

		System.out.println("setImageByParams IP:" + ip_x + " "+ ip_y);
		System.out.println("img.getIinfo:" + this.img_interface.getImageInfo());
		System.out.println("x+w:"+ ip_x + ip_w + " w" + ip_w + " " +this.img_interface.getImageInfo().width);
		if(this.img_interface.getImageInfo() != null)
		  if(ip_x + ip_w > this.img_interface.getImageInfo().width)
		    ip_x=this.img_interface.getImageInfo().width-ip_w;

		if(this.img_interface.getImageInfo() != null)
		  if(ip_y + ip_h > this.img_interface.getImageInfo().height)
		    ip_y=this.img_interface.getImageInfo().height-ip_h;

		// After the shift, negative origins clamp to 0, so a region larger than the image starts
		// at 0 and extends past it.
		if(ip_x <0 )
		  ip_x=0;
		if(ip_y <0 )
		  ip_y=0;
		
		try{
			x = ip_x;
			y = ip_y;
			w = ip_w;
			h = ip_h;
			proportion = (double) w / h;		
			float cut_proportion = (float) w / (float) h;
  
			checkMirrorInvert();
			// bild in y achse weiten 
			if(cut_proportion < panel_proportion){
				// Narrow regions scale w_out to the drawable height; wide regions use the full
				// drawable width.
				proportion = proportion * (getHeight() - 2*border);
			 	w_out = (int) proportion;
			}
			/// bild Seitlich strecken
			if(cut_proportion > panel_proportion){
				proportion = proportion * (getWidth() - 2*border);
			 	w_out = getWidth() - 2*border;
			}  
  
		// Past the cap the output width is forced to 50 * w.
		if(calcPercent() > max_zoom_factor)
		  w_out = w * 50;
					
		Logging.getLogger().debug("setImageByParams x: " + x + ", y: " + y + ", w: " + w + ", h: " + h 
			  + ", factor: " + factor + ", cut_factor: " + cut_factor + ", w_out: " + w_out);
		
		// x..h were oriented by checkMirrorInvert above, so this fetch uses the oriented region.
		image = img_interface.getImage(x, y, w, h, w_out);
		result = true;
		cut_out = true;
			
		Set_Get_Param set_get_param = Set_Get_Param.getInstance();
			if (set_get_param.getPrescanMode().equals("fast_scan") && scan_mode.equals("prescan"))
				if (set_get_param.getparamvalue("scan", "docsize").equals("user"))
				 	if(!modus)
				 			set_image_dimensions();
		
		calcPercent();
		
		}catch (ImageInterfaceException e) {
  				Logging.getLogger().error("Error: " + e);
  				e.printStackTrace();
  			}  
  			
  		start = null;
  		current = null;
  		
  			// Records the oriented region and returns x..h to the snapshot; when w and h were 0
  			// checkMirrorInvert leaves tmp_* untouched, so whatever tmp_* held before comes back.
  			tmp_x1 = x;
  			tmp_y1 = y;
  			tmp_w1 = w;
  			tmp_h1 = h;
  			
  			System.out.println("setzen von " + x + " > " + tmp_x1 + " x1:"+tmp_x);
  			x = tmp_x;
  			y = tmp_y;
  			w = tmp_w;
  			h = tmp_h;
  			
  			System.out.println("und zuruck setzen von " + x + " > " + tmp_x1 + " x1:"+tmp_x);
  			
  			move_tx = tmp_x;
  			move_ty = tmp_y;
  			move_tw = tmp_w;
  			move_th = tmp_h;
  			
  			rotate = false;
  			change_mirror = false;
  			
  		this.repaint();
  		this.pixel_grabbing();
		return result;
	}
	
	/**
	 * True when no region is stored.
	 */
	public boolean ParamsNull(){
		if(x==0 && y==0 && w==0 && h==0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Applies the interface's virtual edges and reloads the preview asynchronously; the region is
	 * reset right away.
	 */
	public void setVirtualEdges(){
		try {
				img_interface.setVirtualEdges();
				getImageCut(-1,  -1, false);
				this.reset();
		 	} catch (ImageInterfaceException e) {
	    	e.printStackTrace();
			}
	}
	
	/**
	 * Recomputes w_out for the new panel size from the region aspect (or the displayed image when
	 * there is no region), stores it as the undo width, reloads with a new mini viewer image and
	 * resets the sliders.
	 */
	public void Resized(){
		float pic_proportion = 0f;
		if(w == 0 && h ==0)
			pic_proportion = (float)image.getWidth(null) / (float)image.getHeight(null);
		else
			 pic_proportion = (float)w / (float)h;
	
	 	double proportion = 0d;
		if(w == 0 && h ==0)
			proportion = (double)image.getWidth(null) / (double)image.getHeight(null);
		else
			proportion = (double) w / h;

		// The panel ratio is refreshed here because the resize listener only updates w_out.
		panel_proportion = (float) (getWidth() - 2*border) / (float) (getHeight() - 2*border);
	
		//bild in y achse weiten 
		if(pic_proportion < panel_proportion){
			proportion = proportion * (getHeight() - 2*border);
		 	w_out  = (int) proportion;
		}
		/// bild Seitlich strecken
		if(pic_proportion > panel_proportion)
			w_out  = (int)(proportion * (getWidth() - 2*border));
	
		if(w_out > this.getWidth() - 2*border)
			w_out = this.getWidth() - 2*border;
		
		old_w_out = w_out;
		ImageInfo img_info = img_interface.getImageInfo();
		getImageCut(img_info.width,  img_info.height, true);
		resetCutSlider();
	}

	/**
	 * Converts x..h from the displayed orientation into the source orientation before a fetch,
	 * keeping the input in tmp_*; an empty region is left alone.
	 */
	public void checkMirrorInvert(){
  		ImageInfo o = this.img_interface.getImageInfo();
  		Logging.getLogger().debug("chkMir:START " + x + " " + y+" " + w + " " +h
  				+" " + o.width+" " + o.height);
  		if(!(w==h && h==0)){
  			tmp_x=x;
  			tmp_y=y;
  			tmp_w=w;
  			tmp_h=h;	
  			// At 180 degrees both origins reflect: width 5000, x 1000, w 500 gives x 3500.
  			if(Panel_toolbar_edit.getInstance().getRotation() == 180){	
  				y = o.height - y -h;
  				x = o.width - x - w;
  				
  			}
  			else if(Panel_toolbar_edit.getInstance().getRotation() == 90){ 
  				// At 90 degrees the axes swap: x takes y, y becomes width - old x - w, and w and h
  				// exchange.
  				x = y;
  				y = o.width - tmp_x -w;
  				int tmp = w;
  				w = h;
  				h = tmp;

  			}
  			else if(Panel_toolbar_edit.getInstance().getRotation() == 270){
  				y = x;
  				x = o.height - tmp_y -h;
  				int tmp = h;
  				h = w;
  				w = tmp;
  				
  			}
  			
  			// Mirroring is applied after the rotation step, using the saved pre-rotation values.
  			if(Panel_toolbar_edit.getInstance().getMirror()){
  					if(Panel_toolbar_edit.getInstance().getRotation() == 0){	
  	  				x = o.width - x - w;
  					}
  					else if(Panel_toolbar_edit.getInstance().getRotation() == 90){ 
  	  				y = tmp_x;
  					}
  					else if(Panel_toolbar_edit.getInstance().getRotation() == 180){
  	  				x = tmp_x;
  					}
  					else if(Panel_toolbar_edit.getInstance().getRotation() == 270){
  	  				y = o.width - tmp_x - tmp_w;
  					}
  			}		
  		Logging.getLogger().debug("chkMir:END " + x + " " + y+" " + w + " " +h
  				+" " + o.width+" " + o.height);
  		}
  		else Logging.getLogger().debug("chkMir: w == h == 0! EXIT");
	}
	
	/**
	 * Drops collected deskew and measure points, resets the marker counter and turns manual deskew
	 * off in the toolbar.
	 */
	public void resetDeskewPoints(){
		this.deskew_points.removeAllElements();
		this.deskew_counter=0;
		Panel_toolbar_edit.getInstance().setCursorManualDeskew(false);
		
		this.measure_points.removeAllElements();
	}
	
	/**
	 * Empties all three vertex lists together so panel and image coordinates stay paired.
	 */
	public void resetPolygon(){
		this.polygonPoints.removeAllElements();
		this.polygonPointsX.removeAllElements();
		this.polygonPointsY.removeAllElements();
	}
	
	/**
	 * "deskew" and "measure" show the first-point cursor before any point and the second-point
	 * cursor after one; "normal" uses the configured cursor unless it is the default or the
	 * software runs as desktop.
	 */
	public void setMouseCursor(String state){
		
		if(state.equals("deskew"))
		{
				if(this.deskew_points.size() < 1){
					if(image != null)
					  this.setCursor(cursor_deskew_point1);
					else
						this.setCursor(cursor_viewer);
				}	
				else
					this.setCursor(cursor_deskew_point2);
		}
		else if(state.equals("measure"))
		{
				if(this.measure_points.size() < 1){
					if(image != null)
					  this.setCursor(cursor_deskew_point1);
					else
						this.setCursor(cursor_viewer);
				}	
				else
					this.setCursor(cursor_deskew_point2);	
		}
		else if(state.equals("normal"))
		{
			Cursor cursor = Set_Get_Param.getInstance().getCursor();
    	if(cursor.getType() != Cursor.DEFAULT_CURSOR && !ScanManager.software.equals("desktop"))
    			this.setCursor(cursor);
    		else
    			this.setCursor(cursor_viewer);
		}
	}
	
	/**
	 * Lets other panels block or unblock mouse selection.
	 */
	public void setFunctionActive(boolean flag){
		function_active=flag;
	}
	
	//Holt die korrekte W_out groolse, wenn das Bild gedreht wurde
    private int getW_out(int angle){
    	// Width and height swap at 90 or 270 degrees; the fit then uses height over width, e.g. w
    	// 2000, h 1000 at 90 degrees gives ratio 2.0. It also writes the w_out field.
    	int _w = 0, _h = 0; 	
		if(rotation == 90 || rotation == 270){
			_w = h;
			_h = w;
		}
		else{
			_w = w;
			_h = h;
		}
		float proportion = (float)_h / (float)_w;
		double proportion_d = (double)_h / (double)_w;
    	
		if(proportion < panel_proportion){
 			proportion_d = proportion_d * ((double)(getHeight() - 2*border));
		 	w_out = (int) proportion_d;
		}
		/// bild Seitlich streckend
		if(proportion > panel_proportion)
		 	w_out = (int)(proportion_d * (double)(getWidth() - 2*border));
		
		// The result never exceeds the drawable width.
		if(w_out > this.getWidth() - 2*border)
			w_out = this.getWidth() - 2*border;
		
		return w_out;
    }
    
    //Holt die Rotation zur weiteren Verarbeitung z.B. getW_out()
    public void setRotation(){
		// Refreshes the cached rotation that getW_out and get_x..get_h read.
		rotation = Panel_toolbar_edit.getInstance().getRotation();
	}

    /**
     * Sliders off: all slider values go to 0 and the mini viewer lines with them. Sliders on:
     * lines still at 0 start at 9 pixels from top and left, 11 from the bottom and 9 from the
     * right.
     */
    private void checkCutSlider(Graphics g){
      if(!Panel_toolbar_viewer.getInstance().getCutSlider()){
	      resetCutSlider();
    		JMiniViewerPanel.getInstance().setCutSliderLines((int)slider_left_x_position
    		, (int)slider_right_x_position , (int)slider_top_y_position , (int)slider_bottom_y_position);
	    }
	   else{
		   	if(slider_bottom_y==0)
		   		slider_bottom_y = this.getHeight() - 11; //max HÖHE für sliderbottom

		   	if(slider_right_x==0)
		   		slider_right_x = this.getWidth() - 9; //max W für slider_right
		  	
		   	if(slider_top_y==0)
		   		slider_top_y = 9; //min HÖHE für slidertop
		   	
		   	if(slider_left_x==0)
		   		slider_left_x = 9; //min W für slider left

	   }
	}
    
	/**
	 * One left and one right image serve both top and bottom lines, one top and one bottom image
	 * both vertical lines.
	 */
	private void setCutSliderImages(){
		ClassLoader cl = this.getClass().getClassLoader();

			URL url_img_l = cl.getResource("spm/images/cut_slider_left.gif");
			img_cut_slider_top_left = new ImageIcon(url_img_l).getImage();
			img_cut_slider_bottom_left = new ImageIcon(url_img_l).getImage();
			
			URL url_img_r = cl.getResource("spm/images/cut_slider_right.gif");
			img_cut_slider_top_right = new ImageIcon(url_img_r).getImage();
			img_cut_slider_bottom_right = new ImageIcon(url_img_r).getImage();					
			
			URL url_img_t = cl.getResource("spm/images/cut_slider_top.gif");
			img_cut_slider_left_top = new ImageIcon(url_img_t).getImage();
			img_cut_slider_right_top = new ImageIcon(url_img_t).getImage();
			
			URL url_img_b = cl.getResource("spm/images/cut_slider_bottom.gif");
			img_cut_slider_left_bottom = new ImageIcon(url_img_b).getImage();
			img_cut_slider_right_bottom = new ImageIcon(url_img_b).getImage();
	}
	
	/**
	 * Maps a panel point to image pixels for the grabbed line and pushes all four positions to the
	 * mini viewer. A cut-out uses the pan base and its scale, e.g. move_ty 1000, scale 4, y 100
	 * gives 1400.
	 */
	private void calcSliderPosition(int screen_cord_x, int screen_cord_y){ 
		  double param[] = cursorposition();
		  int m0_x = (int)param[1];
		  int m0_y = (int)param[3];
		  double m1_x = param[0];
		  double m1_y = param[2];		  
			if(cut_out){
				m0_x = move_tx;
				m0_y = move_ty;
				m1_x = param[6];
				m1_y = param[7];
			}
		
			// The same 10-pixel gap rule as dragging applies, so a rejected move keeps the
			// previous position.
			if(slider_top){
				if(screen_cord_y >= 0 && screen_cord_y < slider_bottom_y - 10)
					slider_top_y_position = m1_y * screen_cord_y + m0_y;		
			}
			else if(slider_bottom){
				if(screen_cord_y < this.getHeight() && screen_cord_y > slider_top_y + 10)
					slider_bottom_y_position = m1_y * screen_cord_y + m0_y;
			}
			else if(slider_left){
				if(screen_cord_x >= 0 && screen_cord_x < slider_right_x - 10)
					slider_left_x_position = m1_x * screen_cord_x + m0_x;
			}
			else if(slider_right){
				if(screen_cord_x < this.getWidth()&& screen_cord_x > slider_left_x + 10)	
					slider_right_x_position = m1_x * screen_cord_x + m0_x;				  
			}
			
			JMiniViewerPanel.getInstance().setCutSliderLines((int)slider_left_x_position
				, (int)slider_right_x_position , (int)slider_top_y_position , (int)slider_bottom_y_position);
	}
	
	/**
	 * Logs panel and image slider positions with the pan base size.
	 */
	private void debugSlider(int screen_cord_x, int screen_cord_y){
      Logging.getLogger().debug("inx:" + screen_cord_x + " iny:" + screen_cord_y);		    
      Logging.getLogger().debug("slx:" + slider_left_x + " srx:" + slider_right_x);		    
      Logging.getLogger().debug("sty:" + slider_top_y + " sby:" + slider_bottom_y);		    
      Logging.getLogger().debug("slxp:" + slider_left_x_position + " srxp:" + slider_right_x_position);		    
      Logging.getLogger().debug("styp:" + slider_top_y_position + " sbyp:" + slider_bottom_y_position);		    
	  Logging.getLogger().debug("mh:" + move_th + " mw:" + move_tw);		    
	}
	
	/**
	 * Wrapper that swallows interface errors and returns an empty region.
	 */
	public int[] setCutBySlider(String type, String file_location, int number_copies){
		try{
			return setCutBySlider(type, file_location, number_copies, true);
		}catch (ImageInterfaceException e) {
  			e.printStackTrace();
  			return new int[]{0,0,0,0};
		}
	}
		
	/**
	 * Turns the slider image positions into a region, remaps it for rotation and mirroring, then
	 * prints, saves, copies or filters it according to type; any other type only computes. Returns
	 * {x, y, width, height}.
	 */
	public int[] setCutBySlider(String type, String file_location, int number_copies, boolean userAnswered) throws ImageInterfaceException{
		int[] cut_params={0,0,0,0};
		ImageInfo o = this.img_interface.getImageInfo();
    int w = (int)slider_right_x_position - (int)slider_left_x_position;
    int h = (int)slider_bottom_y_position - (int)slider_top_y_position;
    // A negative extent means the far line is still 0, so the section runs to the image edge: left
    // 300 with right 0 gives width - 300.
    if(w < 0)
      w = o.width - (int)slider_left_x_position;
    if(h < 0)
      h = o.height - (int)slider_top_y_position;
    int x = (int)slider_left_x_position;
    int y = (int)slider_top_y_position;
    int img_w = w;
    int img_h = h;
    
 		int rotation = Panel_toolbar_edit.getInstance().getRotation();
		boolean mirror = Panel_toolbar_edit.getInstance().getMirror();
		// At 90 and 270 degrees width and height swap, and the origins are taken from the other
		// axis relative to the raw size.
		if(rotation == 90) {
			x = (int)slider_top_y_position;
      y = (int)slider_right_x_position - o.height_raw;
      if(y == o.height_raw || y == (o.height_raw* -1))
        y = 0;
      img_w = h;
      img_h = w;
		}
		else if(rotation == 180) {
			x = (int)slider_right_x_position - o.width_raw;
			if(x == o.width_raw || x == (o.width_raw* -1))
				x = 0;
      y = (int)slider_bottom_y_position - o.height_raw;
			if(y == o.height_raw || y == (o.height_raw* -1))
        y = 0;
      img_w = w;
      img_h = h;
		}
		else if(rotation == 270) {
			x = (int)slider_bottom_y_position - o.width_raw;
			if(x == o.width_raw || x == (o.width_raw* -1))
				x = 0;
			y = (int)slider_left_x_position;
			if(y == o.height_raw || y == (o.height_raw* -1))
        y = 0;
      img_w = h;
      img_h = w;
		}
		
		if(mirror){
			if(rotation == 0)
        x = o.width_raw - (int)slider_right_x_position;
			else if(rotation == 90)
        y = (int)slider_left_x_position;
			else if(rotation == 180)
        x = (int)slider_left_x_position;
			else if(rotation == 270)
        y = o.height_raw - (int)slider_right_x_position;
			
			if(x == o.width_raw || x == (o.width_raw* -1))
        x = 0;
		}
		
		// Negative origins are made positive and origins equal to the full raw size become 0.
		if(x < 0)
			x = x* -1;

		if(y < 0)
			y = y* -1;
		
		if(x == o.width_raw || x == (o.width_raw* -1))
        x = 0;
		
		if(y == o.height_raw || y == (o.height_raw* -1))
        y = 0;
		
		try{
			
			// Interface errors are printed and rethrown, so the caller decides how to report them.
			if(type.equals("print"))
				this.img_interface.printImage(x, y, img_w, img_h);
			else if(type.equals("save")) 
				this.img_interface.saveImage(file_location, x, y, img_w, img_h,userAnswered);
			else if(type.equals("copy")) 
				this.img_interface.copyImage(number_copies,x, y, img_w, img_h);
			else if(type.equals("edit"))
				Set_Get_Param.getInstance().getFilteredDataSvg(file_location, x, y, img_w, img_h);
			
		}catch (ImageInterfaceException e) {
  			e.printStackTrace();
  			throw e;
		}
		cut_params[0] = x;
		cut_params[1] = y;
		cut_params[2] = img_w;
		cut_params[3] = img_h;
    return cut_params;
	}

	/**
	 * Shoelace area of the polygon in image pixels squared, shown in a popup; fewer than four
	 * vertices shows an error. A 100x100 square gives (0 + 10000 + 10000 + 0) / 2 = 10000.
	 */
	private void calcPolygonArea(){
		if(polygonPointsX.size() > 3){
			double[] x_p = new double[polygonPointsX.size()];		
			double[] y_p = new double[polygonPointsY.size()];
			
			for(int x_stelle = 0; x_stelle < polygonPoints.size(); x_stelle++){
					x_p[x_stelle] = (double)polygonPointsX.get(x_stelle);
					y_p[x_stelle] = (double)polygonPointsY.get(x_stelle);
				}			
			// The last step pairs the final vertex with the first to close the shape.
			double A = 0;
			for(int i=0; i<= polygonPoints.size()-1; i++){
				if(i == polygonPoints.size()-1){
					A = A + (x_p[i] * y_p[0] - x_p[0] * y_p[i]);
				}
				else{
					A = A + (x_p[i] * y_p[i+1] - x_p[i+1] * y_p[i]);
				}			
			}
			A= A/2;
			// The sign depends on vertex order, so the absolute value is taken.
			if(A < 0) A = A *-1;
 	   
			ImageInfo img_info = img_interface.getImageInfo();
			Popup_measure.getInstance().show_popup_polygon(A, img_info);
		}
		else{
			Popup_message_viewer.getInstance().show_popup("error_not_enough_points_setted");
		}
	}

	/**
	 * With rotation, or with sliders for x, the oriented region of the last load is returned
	 * instead of the working region.
	 */
	public int get_x() {
	  if(rotation != 0 || Panel_toolbar_viewer.getInstance().getCutSlider())
	    return tmp_x1;
		
	  return x;
	}
	public int get_y() {
	  if(rotation != 0)
	    return tmp_y1;
	  
      return y;
	}
	
	public int get_w() {
      if(rotation != 0)
        return tmp_w1;
      
	  return w;
	}
	public int get_h() {
      if(rotation != 0)
        return tmp_h1;
      
	  return h;
	}
	
	/**
	 * Clears panel and image positions of all four lines.
	 */
	public void resetCutSlider(){
		this.slider_top_y=0;
   		this.slider_bottom_y=0;
   		this.slider_left_x=0;
   		this.slider_right_x=0;
		 	this.slider_top_y_position=0;
 		 	this.slider_bottom_y_position=0;
 			this.slider_left_x_position=0;
 			this.slider_right_x_position=0;	
	 }

	public void setViewerCursor(){
  	this.setCursor(cursor_viewer); 		
	}
	
	/**
	 * Drag translation for panning: [0] and [2] are region pixels per displayed pixel, [1] and [3]
	 * the absolute drag distance; without a start point the distances stay 0.
	 */
	private double[] getMoveParams(Point currentPoint){
	  double[] faktor = new double[4];
	  faktor[0] = (double)move_tw / (double)image.getWidth(null);
	  faktor[2] = (double)move_th / (double)image.getHeight(null);
	  try
      {
	  		faktor[1] = Math.abs(currentPoint.x - start.x);//drag x
	    faktor[3] = Math.abs(currentPoint.y - start.y); //drag y
	    }
	  catch(NullPointerException e){
	    if(image==null)
	      Logging.getLogger().debug("das image wars");
	  }
	  return faktor;
	}
	
	/**
	 * Converts a finished hand drag into a new region: dragging left by 50 pixels at scale 4 moves
	 * x right by 200. The region is clamped inside the image and loaded.
	 */
	private void movePosition(MouseEvent e){
    double faktor[] = new double[4]; 
    w = move_tw;
    h = move_th;	
	  try{
		  faktor = getMoveParams(e.getPoint());
	 	if(e.getPoint().x < start.x)
	  		x = move_tx + (int)(faktor[1] * faktor[0]);
		else
			x = move_tx - (int)(faktor[1] * faktor[0]);
	  
	  	if(e.getPoint().y < start.y)
	  		y = move_ty + (int)(faktor[3] * faktor[2]);
	  	else
	  		y = move_ty - (int)(faktor[3] * faktor[2]);
	  }
	  catch (Exception ex) {
	    Logging.getLogger().error("Error: " + ex);
	    ex.printStackTrace();
	  }
	  checkKoordinaten(getInfo().width, getInfo().height);
		getImageCut(getInfo().width,  getInfo().height, false);
	}
	
	/**
	 * Same translation as movePosition for the mini viewer frame using the last drag event;
	 * clamping happens only when no drag is in progress.
	 */
	private void moveMiniViewer(){
	  double faktor[] = new double[4]; 
	  	  try{
	  		  if(pEvent!=null){
	  			  faktor = getMoveParams(pEvent.getPoint());

	  			  if(pEvent.getPoint().x < start.x)
	  		    	this.move_xx = this.move_tx + (int)(faktor[1] * faktor[0]);
	  			  else
	  		    	this.move_xx = this.move_tx - (int)(faktor[1] * faktor[0]);
	  		  
	  		  	if(pEvent.getPoint().y < start.y)
	  		    	this.move_yy = this.move_ty + (int)(faktor[3] * faktor[2]);
	  		  	else
                    this.move_yy = this.move_ty - (int)(faktor[3] * faktor[2]);

		  		if(!isHandMoving){
                    this.move_xx = (move_xx<0)?0:(move_xx>(getInfo().width-this.move_tw))?(getInfo().width-this.move_tw):move_xx;  		  		
                    this.move_yy = (move_yy<0)?0:(move_yy>(getInfo().height-this.move_th))?(getInfo().height-this.move_th):move_yy;
		  		}
	  			}
	  	  }
	  catch (Exception ex) {
        Logging.getLogger().error("Error: " + ex);
        ex.printStackTrace();
      }
    }

	  /**
	   * Keeps the region inside the image: width 5000 with w 1000 turns x 4500 into 4000 and x -20
	   * into 0.
	   */
	  private void checkKoordinaten(int img_info_w, int img_info_h){
  		x = (x<0)?0:(x>img_info_w-w)?img_info_w-w:x;
  		y = (y<0)?0:(y>img_info_h-h)?img_info_h-h:y;
		}

	/**
	 * Logs image size, region, snapshot, pan base and pixel size with their index.
	 */
	public void showDebugXY(String text){
	  Logging.getLogger().debug("\n " + text + " \n");		   
		Object debug[] = {getInfo().width, getInfo().height, x, y, w, h ,tmp_x, move_tx, tmp_y, move_ty, imgw, imgh};
      for(int i = 0; i < debug.length; i++)
        Logging.getLogger().debug(i + ": " + debug[i]);		    
	}
	  
	 /**
	  * Logs every declared field by reflection, skipping names that start with one of the prefixes
	  * below.
	  */
	 private void OutSysVariables() throws IllegalArgumentException, IllegalAccessException{
	   Class c = getClass();
	   Field[] ff = c.getDeclaredFields();
	   
	   String outPutExcludes[] = {"slider", "label", "img_cut" 
	       , "cursor_", "panelE" , "panel_A", "polygonP"
	    	, "img_inter", "image", "softwar", "pixel"
	    	, "action", "max_zoom", "mouse_move_c"
	    	, "min_sli", "set_get_p", "popup_mess"
	    	, "border", "myHisto", "plotCol"};
	   
	   for(int i=0; i<ff.length; i++){
	     boolean debug = true;
	     String value = ff[i].getName();
	     for(int j=0; j<outPutExcludes.length; j++){
	       if(value.startsWith(outPutExcludes[j])){
	         debug = false;
	       }
	     }
	     if(debug){
	       Logging.getLogger().debug(value + " -> " +ff[i].get(this));
	     }
	   }
	}
	/**
	 * Records the event for the mini viewer and sets the shift of the drawn image to pointer minus
	 * press point plus border.
	 */
	private void moveImage(MouseEvent e){
	  this.pEvent=e;
	  int tmp_x=0;
      int tmp_y=0;	  
	  int img_x = e.getX()-start.x+border-tmp_x;
	  int img_y = e.getY()-start.y+border-tmp_y;
	  move_x=img_x;
	  move_y=img_y;
	  isHandMoving=true;
	  repaint();
	}

    /**
     * Counts each displayed pixel into red, green, blue and lightness bins, lightness being (min +
     * max) / 2, e.g. (200,100,50) gives 125; histoMax ends as the largest lightness count.
     */
    private void setHistogram(){
      myHistogram = new int[plotColours.length][imgw*imgh];
      histo = new int[256];
      histoMax = 0;

      for (int d = 0; d < imgw * imgh; d++){
        final int p = pixels[d];
        final int r = (p >> 16) & 0xFF;
        final int g = (p >> 8) & 0xFF;
        final int b = p & 0xFF;

        myHistogram[RED][r]++;
        myHistogram[GREEN][g]++;
        myHistogram[BLUE][b]++;

        final int l = (Math.min(r,Math.min(g,b)) + Math.max(r,Math.max(g,b))) / 2;
        histo[l]++;
        myHistogram[HISTO][l]++;
        histoMax = histoMax > myHistogram[HISTO][l]
                             ? histoMax
                             : myHistogram[HISTO][l];
      }

      setScanManagerHistogram();
    }
    
    /**
     * histDiv divides histoMax when scaling the plot; RED, GREEN, BLUE and HISTO index myHistogram
     * and plotColours; MAX_HIST is the number of bins plotted.
     */
    public int histDiv = 5;
    int histoMax = 0, secMax = 0, trdMax = 0;
    int gradientHeight = 10;
    int[] histo;
    int[][] myHistogram;
    final int RED = 0, GREEN = 1, BLUE = 2, HISTO = 3;
    final int MAX_HIST = 256;
    final Color[] plotColours = {Color.RED, Color.GREEN, Color.BLUE,Color.BLACK};     

    /**
     * Returns a white RGB image of the given size.
     */
    private BufferedImage whiteImage(int w,int h){
      BufferedImage image = null;
      image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);	        
      Graphics2D g2 = image.createGraphics();
      g2.setColor(Color.white);
      g2.fillRect(0, 0 , w, h);	 
      return image;
    }
    
    /**
     * Plots one channel as a filled curve above a gradient strip; returns null without an image.
     * Bin heights scale by h / (histoMax / histDiv - 12), e.g. histoMax 50000 and h 65 give about
     * 0.0065, so a count of 5000 rises 32 pixels.
     */
    public BufferedImage plotHistogram(int w, int h, int colour){
      BufferedImage image = null;
      if(image_in_viewer()){        
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        Polygon[] plot = new Polygon[plotColours.length];

        g2.setColor(Color.white);
        g2.fillRect(0, 0 , w, h);

        float scaleX = ((float)w /(float)MAX_HIST),
        scaleY = (((float)h)/((float)(histoMax/histDiv-gradientHeight-2)));

        // Each curve starts and ends on the bottom edge so fill closes it.
        for(int cIndex=0; cIndex< plotColours.length; cIndex++){
          plot[cIndex] = new Polygon();
          plot[cIndex].addPoint(0,h);	            
          for(int hIndex = 0; hIndex< MAX_HIST; hIndex++){
            //hier funktion Skalieren
            int dX = (int)((float)hIndex*scaleX);
            int dY = (int)((float)myHistogram[cIndex][hIndex] * scaleY);
            plot[cIndex].addPoint(dX, h - dY-gradientHeight - 0);
          }		            
          plot[cIndex].addPoint(w,h);		            
         	}	
        // The strip runs from black to the channel colour, or to white for lightness.
        Color colora = plotColours[colour];
        if(colour==3)
          colora = Color.white;

        g2.setColor(plotColours[colour]);
        g2.fill(plot[colour]);
        
        //Gradient
        Rectangle hline = new Rectangle(0,h-gradientHeight-1,w,1);
        g2.setColor(Color.WHITE);
        g2.fill(hline);
        
        Rectangle rect = new Rectangle(0,h-gradientHeight,w,gradientHeight);
        g2.setPaint(new GradientPaint(0f, 0f, Color.BLACK, (float)w, (float)gradientHeight, colora));
        g2.fill(rect);
      }
      return image;
    }
    private Image histoImage = null;
    private int ctype = 3;

    /**
     * Shows the chosen histogram under the mini viewer when the frame exists and histograms are
     * enabled; "none" hides it. Each call registers another tooltip listener on the label.
     */
    public void setScanManagerHistogram(){
      if(RoweFrame.isCreated && ScanManager.getInstance().histoVisible){
      	final Dimension ddSize = ScanManager.getInstance().getPanelMiniViewer().getSize();
        final String rCmd = ScanManager.getInstance().radioCmd;
        if(!rCmd.equals("none"))
        {
        	final JLabel hist = ScanManager.getInstance().getLabelHistogram();
        	hist.setVisible(true);
          hist.setPreferredSize(new Dimension(ddSize.width,65));
      	  hist.addMouseMotionListener(new MouseAdapter(){
        		public void mouseMoved(MouseEvent evt){
		          // Converts the pointer x back to a bin, e.g. a 256-wide label gives bin = x.
		          float scaleX = ((float)hist.getSize().width /(float)MAX_HIST);
		          int pos = (int)((float)evt.getX()/scaleX);
			      int count = myHistogram[ctype][pos];
			      hist.setToolTipText(Language.__("hist")+" Pos:"+pos+" Count:"+count);
        		}
	          });

          // The radio command selects lightness (3), red (0), green (1) or blue (2).
          ctype = 3;
          if(rCmd.equals("radio_hist_h"))
            ctype=3;//Nur Helligkeit
          else if(rCmd.equals("radio_hist_r"))
            ctype=0;//Rot
          else if(rCmd.equals("radio_hist_g"))
            ctype=1;//Gruen
          else if(rCmd.equals("radio_hist_b"))
            ctype=2;//Blau

          histoImage = plotHistogram(ddSize.width, 65, ctype);
          if(histoImage!=null)
            hist.setIcon(new ImageIcon(histoImage));
          else hist.setVisible(false);
      	}
        else removeScanManagerHistogram();
      }
    }
    
    public void removeScanManagerHistogram(){
      ScanManager.getInstance().getLabelHistogram().setVisible(false);
      ScanManager.getInstance().getLabelHistogram().setPreferredSize(new Dimension(0,0));
    }
    
	/**
	 * While the pipette is active every cursor request shows the pipette, except during a colour
	 * pick; each call also revalidates and repaints.
	 */
	public void setCursor(Cursor cr) {
	    if(Panel_index_colors.getInstance().isPipetteActive())
	    {	 
			if(!showWaiting){
				super.setCursor(Panel_index_colors.getInstance().getPipetteCursor());
			}else{
				super.setCursor(cr);				
			}				
	    }
	    else
	    {
	    	super.setCursor(cr);
	    }
	    
	    this.revalidate();
	    this.repaint();
	  }
    
	/**
	 * showWaiting marks a pick in progress; rgbmap holds distinct colours sampled; mr, mg, mb and
	 * mcount sum them for the average.
	 */
	boolean showWaiting = false;
	Cursor currentCursor;
	Vector<Color> rgbmap = new Vector<Color>();
	int mr, mg,mb,mcount;
	int[] pixelsRGB;
	
	/**
	 * Averages the distinct colours in the rectangle between press and release, clamped to the
	 * image size, sampling every second pixel on both axes.
	 */
	private void getPixelColor(MouseEvent e){
		int minx =0, maxx =0;
		int miny =0, maxy =0;
		int x = start.x < 0 ? 0 : start.x > imgw ? imgw: start.x;
		int y = start.y < 0 ? 0 : start.y > imgh ? imgh: start.y;
		int x1 = e.getX() < 0 ? 0 : e.getX() > imgw ? imgw : e.getX() ;
		int y1 = e.getY() < 0 ? 0 : e.getY() > imgh ? imgh  :e.getY() ;
		
		if(x1 < x){
			minx = x1;
			maxx = x;
		}
		else{
			minx = x;
			maxx = x1;
		}
		
		if(y1 < y){
			miny = y1;
			maxy = y;
		}
		else{
			miny = y;
			maxy = y1;
		}

		// A fresh copy of the displayed pixels is grabbed for each pick.
		pixelsRGB = new int[imgw * imgh];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, imgw, imgh, pixelsRGB, 0, imgw);

		try {
			pg.grabPixels();
		} catch (InterruptedException e3) {
    		Logging.getLogger().error("Error: " + e3);
			e3.printStackTrace();
			return;
		}
		showWaiting = true;	
		currentCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		
		for(int myx2 =minx; myx2 < maxx; myx2 = myx2+2){
			for(int myx1 =miny; myx1 < maxy; myx1 = myx1+2){
				setColorPicked(myx2, myx1);
			}
		}
		setMiddleColor();
	}
	
	/**
	 * Samples one pixel; an index past the array is ignored and a colour already collected is not
	 * counted again.
	 */
	private void setColorPicked(int myx, int myy){
		int pix = myx + (myy* imgw);

		try{
			int p = pixelsRGB[pix];
			int r = (p >> 16) & 0xFF;
			int g = (p >> 8) & 0xFF;	
   			int b = p & 0xFF;
			Color col = new Color(r,g,b);
			
			if(!rgbmap.contains(col)){
  				rgbmap.add(col);
    				mcount++;
    				mr = mr + r;
    				mg = mg + g;
    				mb = mb + b;
			}
  		}catch(IndexOutOfBoundsException ex){
  		}
	}
	/**
	 * Integer mean of distinct colours, e.g. (10,20,30) and (20,40,60) give (15,30,45); it reaches
	 * the colour panel only while the pipette is on.
	 */
	private void setMiddleColor(){
        
		Color col;
		if(mcount>0 && Panel_index_colors.getInstance().isPipetteActive()){
			col = new Color(mr/mcount,mg/mcount,mb/mcount);
            Panel_index_colors.getInstance().setRgbValues(col);
		}
		resetMiddleColorComp();
	}
    
	/**
	 * Ends the pick: restores the saved cursor, clears sums and start.
	 */
	private void resetMiddleColorComp(){
		showWaiting = false;
		this.setCursor(currentCursor);
		rgbmap.clear();
		mcount = 0;
		mr = mg = mb = 0;
	    start = null;
		repaint();
	}
	
	/**
	 * Current readout as red, green, blue.
	 */
	public Vector<Integer> getRgbValues(){
		Vector rgb = new Vector();	
		rgb.addElement(red);
		rgb.addElement(green);
		rgb.addElement(blue);
		return rgb;
	}
	
	  /**
	   * Fitted display width of the region (or of the displayed image when there is no region)
	   * without changing fields; cursorposition uses it as the preview scale.
	   */
	  private int getImageWout(){
    		int w = this.w;
    		int h = this.h;
    		
    		if(image != null){
	    		if(w == 0) w = image.getWidth(null);
				if(h == 0) h = image.getHeight(null);
    		}
		float proportion = (float)w / (float)h;
		double proportion_d = (double)w / (double)h;
	    		
		int height = getHeight() - 2*border;
		int width = getWidth() - 2*border;
		
		int w_out = 0;
		
		if(proportion < panel_proportion){
 			proportion_d = proportion_d * height;
		 	w_out = (int) proportion_d;
		}
		/// bild Seitlich strecken
		if(proportion > panel_proportion){
			w_out = (int) (proportion_d * width);
		}
		
		if(w_out > this.getWidth() - 2*border)
			w_out = this.getWidth() - 2*border;
			
		return w_out;
	  }

  public void resetStartPoint(){
    start = null;
  }

  //Bild von einer Seite Verschieben
  private final int dLEFT = 0;
  private final int dRIGHT =  1;
  private final int dUP = 2;
  private final int dDOWN  = 3;

  /**
   * Output width for the enlarged pan image from the image aspect ratio, the drawable width and
   * the margin; the final formula after the switch sets the result.
   */
  private int getMoveImageOut(int side){
	  
	   int size = 0;
	   double delta = 0;

		 switch(side){
		   case  dLEFT:
		     delta = (double)imgw/(double)imgh;
		     size  = (int)delta * (getWidth() - 2*border);
		     break;
		   case  dUP:
		     delta = (double)(imgw+(moveImageSize*2))/(double)imgh;
		     size  = (int)delta * (getWidth() - 2*border);
		     break;
		   default:
		     break;
		 }
	
		 size = (int)delta * 
			(getWidth() - 4*border + (moveImageSize*(getInfo().width /(image.getWidth(null)+(moveImageSize*2)))))
				-4*border;
		 
		 Logging.getLogger().debug(size+" prop:" + delta + " iw:" + imgw + " ih:" + 
		     imgh + " igw:" + image.getWidth(null) + " gw:" + getWidth());
	  
	  return size;
  }
  
  /**
   * Enlarged image around the region, and the margin in image pixels added on each side.
   */
  private Image moveImage = null;
  
  private final int moveImageSize = 500; 
  
  /**
   * Fetches the region widened by the margin on every side and waits until it is loaded; an
   * interrupt ends the process. Always returns "ready".
   */
  public String initMoveImage(){
    try {
      moveImage = img_interface.getImage(this.x-moveImageSize,this.y-moveImageSize
            ,this.w+(moveImageSize*2),this.h+(moveImageSize*2)
            ,getMoveImageOut(dLEFT));
    } catch (Exception e) {
		Logging.getLogger().error("Error: " + e);
      	e.printStackTrace();
    }
  
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(moveImage,0);
     
    try{
      mt.waitForID(0);
    }catch(InterruptedException e){
      System.err.println("Error index 6a in ImagePanel.java: "+e);
      System.exit(1);
    }  
      
    return "ready";
  }
  
	/**
	 * Unit label, millimetres per unit and a one-decimal format, set by setUsedUnit.
	 */
	private String usedUnit = "mm";
	private float unitFactor = 1;
	private DecimalFormat decimal_format;

	/**
	 * Maps the active unit name to its label and reads its factor; without both entries it falls
	 * back to millimetres and 1.
	 */
	private void setUsedUnit(){
		HashMap unit = Set_Get_Param.getInstance().getActiveUnit();

		if ((unit != null) && unit.containsKey("name") && unit.containsKey("factor")){
			String name = unit.get("name").toString();
			if (name.equals("millimeters"))
				usedUnit = "mm";
			if (name.equals("centimeters"))
				usedUnit = "cm";
			if (name.equals("inches"))
				usedUnit = "in.";
			if (name.equals("yards"))
				usedUnit = "yd.";
			if (name.equals("feet"))
				usedUnit = "ft.";

			unitFactor = Float.parseFloat(unit.get("factor").toString());
			decimal_format = new DecimalFormat("#.#");
		}
		else{
			usedUnit = "mm";
			unitFactor = (float) 1.0;
			decimal_format = new DecimalFormat("#.#");
		}
	}

	/**
	 * Divides a millimetre value by the unit factor and formats one decimal: 594.02 with factor
	 * 25.4 gives "23.4".
	 */
	public String getCalculatedUnit(double pixel){
		return decimal_format.format(pixel/unitFactor);
	}

	/**
	 * Unit label appended to sizes in status texts.
	 */
	public String getUsedUnit(){
		return this.usedUnit;
	}
	
}
