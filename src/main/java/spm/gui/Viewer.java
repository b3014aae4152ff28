/*
 * Hosts the scan viewer: a Swing panel that stacks an ImagePanel, a panel of incoming preview
 * strips and a status bar, and starts copies, prescans, batch scans, refreshes and file loads on
 * worker threads. Most operations show a centred 230x70 action overlay while they run and post
 * their final UI changes back to the event thread through SwingUtilities. During a scan, strips
 * arrive as Base64 text lines on a socket, are decoded and passed to copy, which fills a scrolling
 * column of labels until the full image is loaded into ImagePanel and the two views are swapped
 * back. Scan results are turned into popups by checkScanStart, and the mouse handlers convert
 * pointer positions into pixel and unit coordinates for the status bar. The fields scan_mode,
 * running, start_scan, counter, add_rows and image_label are shared between the scan threads and
 * the event thread, and setSoftwareType must run before any scan because it sets border and the
 * popup objects that scanning uses.
 */
package spm.gui;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.apache.commons.codec.binary.Base64;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.J_OwnXBusyLabel;
import rowe.common_components.gui.frames.RoweFrame;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.PrinterType;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JMiniViewerPanel;
import spm.functions.Batchscan;
import spm.panels.Panel_control;
import spm.panels.Panel_copy;
import spm.panels.Panel_index_colors;
import spm.panels.Panel_multipage_settings;
import spm.panels.Panel_toolbar_edit;
import spm.panels.Panel_toolbar_viewer;

/**
 * 
 * Die Klasse Viewer ist der Container für alle GUI-Elemente
 * und verantworltet den Start und Stopp von Kopien.
 *
 *
 */

public class Viewer extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared instance handed out by getInstance; jbInit also assigns it, so every newly built
	 * Viewer replaces the previous one here and the most recently constructed Viewer is the one
	 * returned.
	 */
	private static Viewer instance = null;
	
	/**
	 * Cast to RoweFrame in remove_image_from_viewer and loadImage, so setParentFrame must have
	 * been called with a RoweFrame before either runs.
	 */
	private JFrame parent;
	/**
	 * Read from the ROWEVIEW_LOAD option in jbInit; stays false if reading the option throws.
	 */
	private boolean option_load = false;
	/**
	 * Array returned by imgPanel.cursorposition(): the mouse handlers use entries 0 and 1 as scale
	 * and offset for x, 2 and 3 as scale and offset for y, and 4 and 5 as the largest x and y that
	 * still lie on the image.
	 */
	private double[] cursor_pos = null;
	/**
	 * Last image pixel coordinates computed by a mouse handler; getLabelStatusbar prints them
	 * truncated to int.
	 */
	private double x_pos = 0;
	private double y_pos = 0;
	private boolean preview_hq = false;
	/**
	 * Set to true by refresh when the image panel has parameters, and reset to false when a copy,
	 * batch image or file load completes; other classes read it through getRefresh.
	 */
	private boolean refresh = false;
	public String message = "";
	public String ip;
	private JPanel panel_content = new JPanel();
	private JPanel panel_image_parts = new JPanel();
	private File fileToOpen;
	private String scan_mode = "scan";
	// fuer Bild-Teile
	private boolean start_scan = false;
	/**
	 * Socket carrying preview strips for a single scan; start_scanning sends "close" on the old
	 * one and closes it before opening the next, so at most one stream is held here.
	 */
	private Socket image_parts_socket = null;
	/**
	 * Number of strip rows that fit into panel_image_parts, computed from the first strip's height
	 * when a scan starts.
	 */
	private int add_rows = 0; 
	/**
	 * Labels currently shown as strips, oldest first; once full, copy shifts them up by one so the
	 * newest strip stays in the last row.
	 */
	private JLabel image_label[] = null;
	private ImagePanel imgPanel;
	int[] pixels;
	/**
	 * filename, digits, number and add_number are filled by start_batch from the print parameters
	 * when output goes to a file or mail printer with numbering enabled.
	 */
	private String filename = "scan";
	private int digits = 4;
	private int number = 1;
	private boolean add_number = false;

	int numSetFiles = 0;
	/**
	 * Strips received since the current scan's first strip; while below add_rows each strip gets
	 * its own row, after that the column scrolls.
	 */
	int counter = 0;
	/**
	 * Padding in pixels set by setSoftwareType (10 for desktop, 30 otherwise); it is subtracted
	 * from mouse coordinates and from panel sizes when laying out strips.
	 */
	int border;
	/**
	 * Loop condition of the ImageParts thread; start_scanning sets it true, a finished copy or
	 * resetAfterScanError sets it false.
	 */
	private boolean running = false;
	private String softwareType;
	BorderLayout borderLayout1 = new BorderLayout();
	private Popup_message_viewer popup_message_viewer;
	private Popup_message_viewer popup_message;
	private Set_Get_Param set_get_param = Set_Get_Param.getNew();
	File f = null;
	private File directory = null;
	ClassLoader loader = this.getClass().getClassLoader();
	/**
	 * One animated background image shared by all overlay panels and returned by both icon
	 * getters.
	 */
	URL url_icon = loader.getResource("rowe/common_components/gui/images/background_animation.gif");
	ImageIcon icon = new ImageIcon(url_icon);
	
	JPanel panel_statusbar = new JPanel();
	JPanel panel_ActionIcon = new JPanel();
	JPanel panel_ActionIcon2 = new JPanel();
	JPanel panel_ActionIcon3 = new JPanel();
	JPanel panelEditFavorite = new JPanel();
	JPanel panel_main = new JPanel();
	JPanel panel_main_image_parts = new JPanel();
	JLabel label_statusbar = new JLabel();
	JLabel label_action_status = new JLabel();
	JLabel label_action_status2 = new JLabel();
	JLabel label_action_status3 = new JLabel();
	JLabel label_action_status4 = new JLabel();
	J_OwnXBusyLabel label_animation = new J_OwnXBusyLabel();
	J_OwnXBusyLabel label_animation2 = new J_OwnXBusyLabel();
	JLabel label_background_animation = new JLabel(icon);
	JLabel label_background_animation2 = new JLabel(icon);
	JLabel label_background_animation3 = new JLabel(icon);
	JLabel label_background_animation4 = new JLabel(icon);
	JPanel panel_ActionOptPrescan = new JPanel();
	JLabel label_action_optStatus = new JLabel();
	JLabel label_action_optText = new JLabel();
	JLabel label_backgr_optStatAni = new JLabel(icon);
	JLabel label_backgr_optTextAni = new JLabel(icon);
	/**
	 * Holds the previous value of the last property change seen on the two status labels, written
	 * by propChangeListen.
	 */
	String oldLabelStatus = "";
	JButton button_save = new JButton();
	JButton button_cancel = new JButton();
	JLabel labelSaveFavorite = new JLabel();
	Icon iconButtonSave;
	Icon iconPressedButtonSave;
	/**
	 * Remembers that the favourite edit bar is open, so Resized can lay it out again for the new
	 * width.
	 */
	boolean showPanelEditFavorites = false;
	/**
	 * Worker of the latest refresh; refresh joins it before creating the next one, so a new
	 * refresh only starts once the previous one has ended.
	 */
	Thread refreshThread = null;
	
	/**
	 * get instance
	 * @return instance
	 */
	public static Viewer getInstance(){
		// Lazily builds a Viewer on the default ImageInterface the first time; later calls return
		// whatever instance jbInit last stored.
		if (instance==null){
			instance = new Viewer();	
		}
		return instance;
	}
	
	/**
	 * Konstruktor
	 */
	public Viewer() {
		// Exceptions from building or starting are only logged, so a caller can still receive a
		// partly initialised Viewer.
		try {			
			jbInit(null);
			start();
		}
		catch(Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Konstruktor
	 * @param ii ImageInterface
	 */
	public Viewer(ImageInterface ii) {
		// Same as the default constructor, but the image panel works on the given ImageInterface
		// instead of ImageInterface.get().
		try {			
			jbInit(ii);
			start();
		}
		catch(Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set ImageInteface
	 * @param ii ImageInterface
	 */
	public void setImageInterface(ImageInterface ii) {
		// Delegates straight to the image panel; the Viewer keeps no ImageInterface of its own.
		imgPanel.setImageInterface(ii);
	}

	
	/**
	 * Get ImageInterface
	 * @return ImageInterface
	 */
	public ImageInterface getImageInterface() {
		return imgPanel.getImageInterface();
	}
	
	/**
	 * Builds the whole component tree: picks the ImageInterface, attaches mouse adapters, lets
	 * set_viewer_panels place the panels, then fills the overlay panels with absolutely positioned
	 * labels and prepares the favourite edit bar.
	 */
	private void jbInit(ImageInterface ii) throws Exception {
		this.setLayout(borderLayout1);
		
		
		// A null argument falls back to the shared ImageInterface.get().
		if (ii == null) {
			imgPanel = new ImagePanel(ImageInterface.get());
		} else {
			imgPanel = new ImagePanel(ii);
		}
		
		
		// Both adapters are constructed with this Viewer, which also exposes the imgPanel_mouse*
		// methods below for status bar updates.
		imgPanel.addMouseListener(new RoweView_imgPanel_mouseAdapter(this));
		imgPanel.addMouseMotionListener(new RoweView_imgPanel_mouseMotionAdapter(this));
		panel_statusbar.setLayout(new BorderLayout());		
		set_viewer_panels();
		
		// If the option cannot be read the error is logged and option_load keeps its default of
		// false.
		try {
			// Optionen der Applikation holen
			option_load = imgPanel.getImageInterface().getOptions("ROWEVIEW_LOAD");
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}
		
		this.setBackground(Color.red);
		this.add(panel_main);
		// With a null layout the children appear only where setBounds places them, which is why
		// every label below gets explicit bounds inside the 230x70 panel.
		panel_ActionIcon.setLayout(null);
		panel_ActionIcon.setSize(new Dimension(230, 70));
		panel_ActionIcon.setOpaque(false);
		panel_ActionIcon2.setLayout(null);
		panel_ActionIcon2.setSize(new Dimension(230, 70));
		panel_ActionIcon2.setOpaque(false);
		panel_ActionIcon3.setLayout(null);
		panel_ActionIcon3.setSize(new Dimension(230, 70));
		panel_ActionIcon3.setOpaque(false);
		panel_ActionOptPrescan.setLayout(null);
		panel_ActionOptPrescan.setSize(new Dimension(230, 70));
		panel_ActionOptPrescan.setOpaque(false);
		// Each background label is added after the text labels; Swing paints later children
		// underneath earlier ones, so the animation stays behind the text.
		label_backgr_optStatAni.setBounds(0,0,230,70);
		
		label_action_optStatus.setBounds(new Rectangle(5, 15, 225, 22));
		label_action_optStatus.setForeground(Color.red);
		label_action_optStatus.setFont(new Font("SansSerif", Font.BOLD, 14));
		label_action_optStatus.setHorizontalAlignment(SwingConstants.CENTER);
		label_action_optText.setBounds(new Rectangle(5, 29, 225, 36));
		label_action_optText.setFont(new Font("SansSerif", Font.PLAIN, 12));
		label_action_optText.setHorizontalAlignment(SwingConstants.CENTER);
		// The overlay, its status label and its text label all share actionListenerPreview, so a
		// click anywhere on the glasses notice triggers the full-image refresh.
		panel_ActionOptPrescan.addMouseListener(actionListenerPreview);
		label_action_optText.addMouseListener(actionListenerPreview);
		label_action_optStatus.addMouseListener(actionListenerPreview);
		
		panel_ActionOptPrescan.add(label_action_optStatus);
		panel_ActionOptPrescan.add(label_action_optText);
		panel_ActionOptPrescan.add(label_backgr_optStatAni);
        
		panelEditFavorite.setLayout(null);
		// The Viewer has no size yet during construction, so this width is provisional;
		// setVisiblePanelEditFavorites sets the real bounds from the current width.
		panelEditFavorite.setSize(new Dimension(this.getWidth(),100));		
		panelEditFavorite.setVisible(false);
		
		label_background_animation.setIcon(icon);
		// Layout of the first overlay: a 31x31 busy indicator at (19,19) and the status text from
		// x=65, both over the 230x70 background.
		label_animation.setBounds(new Rectangle(19, 19, 31, 31));
		label_background_animation.setBounds(new Rectangle(0, 0, 230, 70));
		label_action_status.setBounds(new Rectangle(65, 21, 145, 28));
		label_action_status.setForeground(new Color(255, 169, 0));
		label_action_status.setFont(new Font("SansSerif", Font.BOLD, 18));
		panel_ActionIcon.add(label_action_status);
		panel_ActionIcon.add(label_animation);
		panel_ActionIcon.add(label_background_animation);
		

		// Anima2
		label_background_animation2.setIcon(icon);		
		label_animation2.setBounds(new Rectangle(19, 19, 31, 31));
		label_background_animation2.setBounds(new Rectangle(0, 0, 230, 70));
		label_action_status2.setBounds(new Rectangle(65, 21, 145, 28));
		label_action_status2.setForeground(new Color(255, 169, 0));
		label_action_status2.setFont(new Font("SansSerif", Font.BOLD, 18));
		panel_ActionIcon2.add(label_action_status2);
		panel_ActionIcon2.add(label_animation2);
		panel_ActionIcon2.add(label_background_animation2);
		

		// Third overlay holds the notice that no preview is shown, in a red bold line and a plain
		// line below it, and is clickable like the prescan overlay.
		label_background_animation3.setIcon(icon);
		label_background_animation3.setBounds(new Rectangle(0, 0, 230, 70));
		label_action_status3.setBounds(new Rectangle(5, 15, 225, 22));
		label_action_status3.setForeground(Color.red);
		label_action_status3.setFont(new Font("SansSerif", Font.BOLD, 14));
		label_action_status3.setHorizontalAlignment(SwingConstants.CENTER);
		label_action_status4.setBounds(new Rectangle(5, 29, 225, 36));
		label_action_status4.setFont(new Font("SansSerif", Font.PLAIN, 12));
		label_action_status4.setHorizontalAlignment(SwingConstants.CENTER);
		panel_ActionIcon3.addMouseListener(actionListenerPreview);
		label_action_status3.addMouseListener(actionListenerPreview);
		label_action_status4.addMouseListener(actionListenerPreview);		
		panel_ActionIcon3.add(label_action_status3);
		panel_ActionIcon3.add(label_action_status4);
		panel_ActionIcon3.add(label_background_animation3);
		
		panelEditFavorite.setBackground(Color.BLACK);
		panelEditFavorite.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		iconButtonSave = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x30.jpg"));
		iconPressedButtonSave = new ImageIcon(getClass().getResource("/spm/images/button_backgr_130x30_push.jpg"));
		button_save.setText(Language.__("Save"));
		button_save.setHorizontalTextPosition(SwingConstants.CENTER);
		button_save.setFont(new Font("SansSerif", Font.BOLD, 11));
		button_save.setForeground(Color.white);
		// Save and Cancel only delegate to private handlers, both of which hide the favourite edit
		// bar afterwards.
		button_save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button_saveActionPerformed(e);
			}
		});
		button_cancel.setText(Language.__("Cancel"));
		button_cancel.setHorizontalTextPosition(SwingConstants.CENTER);
		button_cancel.setFont(new Font("SansSerif", Font.BOLD, 11));
		button_cancel.setForeground(Color.white);
		button_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button_cancelActionPerformed(e);
			}
		});
		labelSaveFavorite.setText(Language.__("save_multiprint_favorite_changes"));		
		labelSaveFavorite.setToolTipText(Language.__("save_multiprint_favorite_changes"));
		labelSaveFavorite.setFont(new Font("SansSerif", Font.BOLD, 11));
		labelSaveFavorite.setForeground(Color.white);
		
		panelEditFavorite.add(labelSaveFavorite);
		panelEditFavorite.add(button_save);
		panelEditFavorite.add(button_cancel);
		
		//ensure right font size
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		label_statusbar.setFont(font);
		
		// Initial status text comes from the image panel, which may already hold an image after
		// the constructor's ImageInterface was chosen.
		label_statusbar.setText(imgPanel.statusbar());
		imgPanel.setBackground(Color.GRAY);
		
		// register Buttons for turning off,when open frames
		RegisterParamsNew.getInstance().registerButtons(button_save);
		RegisterParamsNew.getInstance().registerButtons(button_cancel);
		// Publishes this object as the singleton even when it was created directly with new rather
		// than through getInstance.
		instance = this;   
		setLabelStatusListeners();
		
		ComponentHelper.translateTipp(button_save, "Save");
		ComponentHelper.translateTipp(button_cancel, "Cancel");
		ComponentHelper.translateTipp(labelSaveFavorite, "save_multiprint_favorite_changes");
		ComponentHelper.translateTipp(labelSaveFavorite, "save_multiprint_favorite_changes");
	}
	
	/**
	 * Initialisierung des Bildes und der Cursorposition
	 */
	public void start() {
		// Loads the current image into the panel and caches its coordinate mapping; the mouse
		// handlers depend on cursor_pos being non-null.
		imgPanel.initImage(true);
		cursor_pos = imgPanel.cursorposition();
	}
	
	/**
	 * Applet-Methode ohne Funktion
	 */
	public void stop() {
	}

	/**
	 * Applet-Methode ohne Funktion
	 */
	public void destroy() {
	}

	/**
	 * Get Applet info
	 */
	public String getAppletInfo() {
		return "Applet-Information";
	}

	/**
	 * Get parameter info (always null)
	 */
	public String[][] getParameterInfo() {
		return null;
	}
	
	/**
	 * Only the first and third status labels are watched, the ones showing the action text and the
	 * preview notice.
	 */
	private void setLabelStatusListeners(){
		label_action_status.addPropertyChangeListener(propChangeListen);
		label_action_status3.addPropertyChangeListener(propChangeListen);
		
	}
	
    /**
     * Fires for any property change on those labels, not only text; events whose old value is null
     * raise a NullPointerException that is swallowed, leaving oldLabelStatus unchanged.
     */
    PropertyChangeListener propChangeListen = new PropertyChangeListener() {    	
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {	
			try {
				oldLabelStatus = evt.getOldValue().toString();	
			
			}catch(NullPointerException ex) {}			
				
		}
	};
	
	/**
	 * Erzeugen der GUI-Elemente und Zuweisung bzw. Positionierung
	 */
	private void set_viewer_panels() {
		// imgPanel mit Tablelayout
		double[][] size1 = {{-1}, {-1}};
		// In TableLayout a size of -1 means FILL, so this layout is one cell that takes all
		// available space.
		TableLayout layout_imgPanel = new TableLayout(size1);
		// panel_main mit Tablelayout
		double[][] size2 = {{-1},{-1, 15}};
		panel_main.setBackground(Color.gray);
		// One filling column and two rows: the content fills the first row and the status bar gets
		// a fixed 15 pixel row at the bottom.
		panel_main.setLayout(new TableLayout(size2));
		((TableLayout)panel_main.getLayout()).setHGap(0);
		((TableLayout)panel_main.getLayout()).setVGap(0);		
		panel_content.setLayout(layout_imgPanel);
		panel_main.add(panel_content, "0 0");		
		panel_image_parts.setBackground(Color.GRAY);
		panel_main_image_parts.setBackground(Color.GRAY);
		// imgPanel and the strip panel share the same cell; the code keeps only one of them
		// visible at a time by toggling setVisible.
		panel_content.add(imgPanel, "0 0");
        panel_content.add(panel_main_image_parts, "0 0");
        // Null layouts let the overlay panels be positioned by absolute bounds over the image or
        // over the strips.
        imgPanel.setLayout(null);
        panel_main_image_parts.setLayout(null);        
        // panel_ActionIcon2 and the glasses overlay live on the strip panel, while
        // panel_ActionIcon and panel_ActionIcon3 are added to imgPanel below, so each view carries
        // its own overlays.
        panel_main_image_parts.add(panel_ActionIcon2);
        panel_main_image_parts.add(panel_image_parts);
        panel_main_image_parts.add(panel_ActionOptPrescan);
        panel_ActionOptPrescan.setVisible(false);
        label_action_optStatus.setText(Language.__("preview_opt_active"));
        label_action_optText.setText(Language.__("show_preview_opt"));

		// Strip view starts hidden; copy shows it when the first strip of a scan arrives.
		panel_main_image_parts.setVisible(false);
		imgPanel.add(panel_ActionIcon);
		imgPanel.add(panel_ActionIcon3);
		imgPanel.add(panelEditFavorite);		
		panel_ActionIcon.setVisible(false);
		label_action_status3.setText(Language.__("preview_not_active"));
		label_action_status4.setText(Language.__("show_preview_viewer"));
		panel_ActionIcon3.setVisible(false); 		

		panel_main.add(panel_statusbar, "0 1");
		// A 10 pixel black left border indents the status text from the window edge.
		panel_statusbar.setBorder(new MatteBorder(0, 10, 0, 0, Color.black));
		panel_statusbar.setBackground(Color.black);	
		
		label_statusbar.setForeground(Color.white);		
		panel_statusbar.add(label_statusbar, BorderLayout.SOUTH);
		panel_statusbar.setVisible(false);		
		ComponentHelper.translateTipp(label_action_optStatus, "preview_opt_active");
		ComponentHelper.translateTipp(label_action_optText, "show_preview_opt");
		ComponentHelper.translateTipp(label_action_status3, "preview_not_active");
		ComponentHelper.translateTipp(label_action_status4, "show_preview_viewer");
	}
	
	
	/**
	 * Check, if image is loaded in imageViewer
	 * @return imageViewer is not empty
	 */
	public boolean isImageInViewer(){
		return this.imgPanel.image_in_viewer();
	}
	
	/**
	 * checks, if optimized preview must be refresh
	 * @return boolean
	 */
	public boolean refreshingOptPreview(boolean set_button){
		// Passing true first forces a refresh when the image view is hidden; that nested refresh
		// calls back here with false, which performs the swap below before refreshing.
		if(set_button && !imgPanel.isShowing()){
			refresh(false);			
		}
		// When optimized preview is on and the strip view is in front, switches the image panel
		// out of optimized mode, hides the strips and shows the full image; returns true only in
		// that case.
		if (isOptimizedPreview && !this.imgPanel.isShowing()) {
			Logging.getLogger().debug("refressing opt prev"+this.imgPanel.isShowing());
			setActionListenerPreview();
			panel_main_image_parts.setVisible(false);
			this.imgPanel.setVisible(true);
			return true;
		}	
		return false;
	}
	
	/**
	 * Anzeige des geladenen Bildes und Refresh mit neuen Optionen
	 */
	public void refresh(boolean loading) {
		// Must run first because it may make the image view visible, which changes what is checked
		// next.
		boolean isRefreshingOptPreview = refreshingOptPreview(false); 
		
		// Nothing to refresh: no image, not loading and no view swap happened, so buttons are
		// re-enabled and no worker is started.
		if (!imgPanel.image_in_viewer() && !loading && !isRefreshingOptPreview) {
			RegisterParamsNew.getInstance().setButtons(true);
			return;
		}
	
		if(!imgPanel.ParamsNull()){
			refresh = true;
		}
		
			
			// Buttons stay disabled until the worker posts its completion.
			RegisterParamsNew.getInstance().setButtons(false);
			
			// Joining happens on the calling thread and blocks it until the previous refresh
			// worker has finished.
			if(this.refreshThread != null) {
				try {
					refreshThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Runs imgPanel.Refresh off the event thread; when it reports ready, the overlay is
			// hidden, buttons are re-enabled and the status bar and histogram are updated through
			// invokeLater.
			refreshThread = new Thread() {
							
				public void run() {
					
					if (imgPanel.Refresh() == "ready") {					
						
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								panel_ActionIcon.setVisible(false);	
								RegisterParamsNew.getInstance().setButtons(true);								
								JMiniViewerPanel.getInstance().setActionIcon(false, false);
	
								//show statusbar
								label_statusbar.setText(imgPanel.statusbar());								
								//histogramm berichterstattung neu
								getImagePanel().setScanManagerHistogram();
	
							}
						});
					}
				}
			};
			// The label text depends on loading, so callers that load a file see LOADING instead
			// of REFRESH.
			JMiniViewerPanel.getInstance().setActionIcon(true, false);
			if(!loading)
				label_action_status.setText(Language.__("REFRESH") + "...");
			else
				label_action_status.setText(Language.__("LOADING") + "...");
		
			setPanelActionOptVisible(false);
			panel_ActionIcon3.setVisible(false);
			panel_ActionIcon.setVisible(true);
			// Centres the 230x70 overlay on the image panel; for an 800x600 panel this gives
			// bounds (285, 265, 230, 70).
			panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
	
			refreshThread.start();
	
		
	}	
	
	/**
	 * Anzeige der einzelnen Bildteile während des Scannens
	 */
	public void copy(Image image, String number, int height) {
		
		// First strip of a scan: clears the previous strips, re-adds the scanning overlay and
		// strip panel, shows the strip view in place of imgPanel and builds a fresh row layout
		// sized for this strip height.
		if (!start_scan) {
			panel_image_parts.removeAll();
			panel_main_image_parts.add(panel_ActionIcon2);			
			panel_ActionIcon2.setVisible(true);
			panel_ActionIcon.setVisible(false);
			panel_ActionIcon2.setBounds(panel_ActionIcon.getBounds());
			label_action_status2.setText(Language.__("SCANNING") + "...");
			panel_main_image_parts.setVisible(true);			
			// Strip panel is inset by border on the top and left; its size is the image panel's
			// size minus one border.
			panel_image_parts.setBounds(border,border,imgPanel.getWidth()-border, imgPanel.getHeight()-border);
	        panel_main_image_parts.add(panel_image_parts);	        
	        panel_main_image_parts.revalidate();
	        		
			panel_image_parts.setVisible(true);
			panel_main_image_parts.setVisible(true);
			imgPanel.setVisible(false);
			
			// initialize parameters for new image parts
			counter = 0;
			// Example: with an image panel 630 high and border 10 the strip panel is 620 high,
			// panel_height is 600, and strips 50 high give add_rows = 600 / 50 = 12.
			int panel_height = panel_image_parts.getHeight()-2*border; 
			int current_height = height;
			double[][] size3 = {{-1}, {current_height}}; 
			TableLayout layout_image_parts = new TableLayout(size3); 
			panel_image_parts.setLayout(layout_image_parts);
			panel_image_parts.setBackground(Color.GRAY);
			((TableLayout)panel_image_parts.getLayout()).setHGap(0); 
			((TableLayout)panel_image_parts.getLayout()).setVGap(0); 
			add_rows = panel_height / current_height;
			image_label = new JLabel[add_rows];
			
			// Anzahl der hinzuzufuegenden Panels einfuegen
			for (int i = 0; i < add_rows; i++) {
				layout_image_parts.insertRow(1, current_height);
			}
		}
		
		// While rows remain, each strip is placed in the next free row and that row is resized to
		// this strip's height.
		if (counter < add_rows) {
			image_label[counter] = new JLabel();
			image_label[counter].setIcon(new ImageIcon(image));
			((TableLayout)panel_image_parts.getLayout()).setRow(counter, height);
			panel_image_parts.add(image_label[counter], new TableLayoutConstraints(0, counter, 0, counter, TableLayout.FULL, TableLayout.FULL));
		} else {
			// Column is full: labels shift up by one and the newest strip takes the last row, so
			// with three rows holding A, B, C a new strip D leaves B, C, D.
			panel_image_parts.removeAll();
			for (int i=0; i<add_rows; i++) {
				if (i!=add_rows-1) {
					image_label[i] = image_label[i+1];
				}
				else {
					image_label[add_rows-1] = new JLabel();
					image_label[add_rows-1].setIcon(new ImageIcon(image));
					((TableLayout)panel_image_parts.getLayout()).setRow(i, height);
				}
			}
			for (int i=0; i<add_rows; i++) {
				panel_image_parts.add(image_label[i], new TableLayoutConstraints(0, i, 0, i, TableLayout.FULL, TableLayout.FULL));
			}
		}
		
		// start_scan becomes true only after the first strip, so only that first call rebuilds the
		// layout; later strips append or scroll.
		repaint();
		panel_image_parts.revalidate();
		counter++;
		start_scan = true;
	}
	
	
	/**
	 * Start des Empfangs von teilweisen Bildern
	 */
	private void start_scanning(boolean show_preview) {
		// Set even when no preview is requested, because ImageParts reads this flag as its loop
		// condition.
		running = true;
		Logging.getLogger().debug("start_scanning");
		// Start des Empfangs von teilweisen Bildern
		if (show_preview) {
			try {
				// Close last socket
				if (image_parts_socket != null) {
					// Tells the server with a "close" line that the old stream ends, then closes
					// it; any failure simply drops the old socket reference.
					Writer bufwr = new OutputStreamWriter(image_parts_socket.getOutputStream());
		
					bufwr.write("close" + "\n");
					bufwr.flush();
					image_parts_socket.close();
					image_parts_socket = null;
		
				}
			} catch (Exception e) {
			    image_parts_socket = null;
				Logging.getLogger().error("Error: " + e);
				e.printStackTrace();
			}
			try {
				
				// Opens a new stream to the same host as the ImageInterface and resets start_scan
				// so the first strip rebuilds the layout; ImageParts then reads strips until
				// running goes false.
				image_parts_socket = new Socket(ImageInterface.get().getHost(), 10001);
				start_scan = false;
				ImageParts ip = new ImageParts(image_parts_socket);
				ip.start();					
			} catch (Exception e) {
				Logging.getLogger().error("Error: " + e);
				e.printStackTrace();
			}
		}
	}
	/**
	 * When true, a finished copy leaves the strip view in front with the clickable glasses overlay
	 * instead of loading the full image view.
	 */
	private boolean isOptimizedPreview = false;
	private boolean isOptimizedPerformance = false;
	
	/**
	 * Get optimized preview
	 * @return set optimized
	 */
	public boolean getOptimizedPreview(){
		return isOptimizedPreview;
	}
	
	/**
	 * set optimized preview
	 * @param isset optimized
	 */
	public void setOptimizedPreview(boolean isset){
		isOptimizedPreview = isset;
	}	
		
	/**
	 * Set optimized performance
	 * @param isset optimized
	 */
	public void setOptimizedPerformance(boolean isset){
		isOptimizedPerformance = isset;
	}

	/**
	 * Start einer Kopie, Singlescan oder des Prescans
	 * @param scan_mode Modus
	 * @param show_preview Anzeige der Preview
	 * @param caller Instanz
	 */
	public void start_copy(String scan_mode, boolean show_preview, final Object caller) {
		//reset values of I1,I2 and HandsInput
		Panel_toolbar_viewer.getInstance().resetHandMovings(true);
		// Prescans always run without optimized preview, whatever was set before.
		if((scan_mode.equals("prescan")|| scan_mode.equals("prescan_twain"))){
			isOptimizedPreview = false; 
		}
		imgPanel.setOptimiziedPreview(isOptimizedPreview);
		// Strips are streamed if either a preview was requested or optimized preview is on.
		start_scanning(show_preview | isOptimizedPreview);
		// Thread fuer Kopie bzw. Preview
		this.scan_mode = scan_mode;
		// Worker that runs the copy or prescan, maps the result through checkScanStart and, on
		// success, restores the views and reports to the caller through RowePanel callbacks.
		Thread start_copy_thread = new Thread() {
			int panel_width;
			String ret;
			
			// Without a visible preview a width of 0 is passed to the image panel; otherwise the
			// strip panel's width minus both borders is used.
			public void run() {
					// Image large > allow scrolling
					if (show_preview || isOptimizedPreview)
						panel_width = panel_main_image_parts.getWidth() - 2 * border;
					else
						panel_width = 0;	
					
					// copy uses startCopy, the two prescan modes use startScan; scan_mode is read
					// from the field, which resetAfterScanError may change to cancel.
					if (Viewer.this.scan_mode.equals("copy")) {
							ret = imgPanel.startCopy(panel_width);	

					} else if (Viewer.this.scan_mode.equals("prescan") || Viewer.this.scan_mode.equals("prescan_twain")) {
							ret = imgPanel.startScan(panel_width);
					}
					if(!isOptimizedPreview){
						label_action_status2.setText(Language.__("LOADING") + "...");
					}

				// Besides no_errors, save_file_after_scan and 1001 are also treated as success and
				// continue to the normal completion path.
				final String scan_ret = checkScanStart(ret);
				Logging.getLogger().debug("Scan ret: " + scan_ret);
				if (scan_ret.equals("no_errors") || scan_ret.equals("save_file_after_scan") ||scan_ret.equals("1001")) { // no error
					// reset editing function
					getImagePanel().resetDeskewPoints();
					getImagePanel().resetPolygon();
					Panel_toolbar_viewer.getInstance().setCutSlider(false);
					getImagePanel().setMouseCursor("normal");

					// initialize parameters for new image
					if (show_preview) { 
						imgPanel.initImage(true);
					}
					// Completion runs on the event thread; clearing running here lets ImageParts
					// leave its loop after the next line it reads.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							running = false;
							// reset deskew parameters
							imgPanel.reset();
							if (Viewer.this.scan_mode.equals("copy")) {
								// Only a copy updates the set counter here; prescans leave it
								// unchanged.
								checkSetFunctionAndAdd(Set_Get_Param.getInstance());
							}			
							imgPanel.set_mode(Viewer.this.scan_mode);
							panel_ActionIcon.setVisible(false);
							panel_ActionIcon2.setVisible(false);

							// Callback message chosen in this order: save_file_after_scan gives
							// scan_complete_save_file, prescan gives prescan complete,
							// prescan_twain gives prescan_twain complete, everything else gives
							// start_copy complete.
							if (Viewer.this.scan_mode.equals("prescan") || scan_ret.equals("save_file_after_scan") || Viewer.this.scan_mode.equals("prescan_twain")){
								if(scan_ret.equals("save_file_after_scan"))
									((RowePanel)caller).callback("scan_complete_save_file");
								else if (Viewer.this.scan_mode.equals("prescan"))
									((RowePanel)caller).callback("prescan complete");	
								else if (Viewer.this.scan_mode.equals("prescan_twain"))
									((RowePanel)caller).callback("prescan_twain complete");	
							}
							else {
								((RowePanel)caller).callback("start_copy complete");
							} 
							// Without a preview the notice that no preview was shown is displayed
							// over the image.
							if(!show_preview)	
								panel_ActionIcon3.setVisible(true);
							// The glasses overlay is shown for optimized preview only outside
							// batch mode.
							if(isOptimizedPreview && !Batchscan.getInstance().getBatchmode()){
								setPanelActionOptVisible(true);								
							}
							label_statusbar.setText(imgPanel.statusbar());
							panel_statusbar.setVisible(true);
							// With optimized preview the strip view stays in front and imgPanel
							// stays hidden until a click on the glasses triggers refresh(true).
							panel_main_image_parts.setVisible(isOptimizedPreview);
							imgPanel.setVisible(!isOptimizedPreview);
							setRefresh(false);
							
							Logging.getLogger().debug("ende thread start_copy");
						}
					});	
					Panel_toolbar_edit.getInstance().setMeasure(false);
				} else {
					// Failure path: the overlay is hidden, the mini viewer shows its error state
					// and the caller receives start_copy error.
					panel_ActionIcon.setVisible(false);
					JMiniViewerPanel.getInstance().setActionIcon(false, true);
					((RowePanel)caller).callback("start_copy error");
				}
			}
		};
		panel_statusbar.setVisible(false);
		
		String action = "SCANNING";
		// With optimized performance, no batch scan running and a connected scanner, the overlay
		// asks the user to insert the document and uses the taller two-line label bounds.
		if(Panel_control.getInstance().isOptimizedPerformance() && !Batchscan.getInstance().isScanning() && Panel_control.getInstance().getScannerConnected()){
			action = "INSERT_DOC";
			setNewActionBounds(true);
		}
		Logging.getLogger().debug("call start_copy: " +action);
		label_action_status.setText(Language.__(action) + "...");
		panel_ActionIcon.setVisible(true);
		panel_ActionIcon3.setVisible(false);
		// Both image-panel overlays are centred the same way as in refresh, so they overlap
		// exactly.
		panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
		panel_ActionIcon3.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
		setPanelActionOptVisible(false);		
		label_action_status2.setText(Language.__(action) + "...");
		panel_ActionIcon2.setVisible(true);
		// Marked as scanning before the worker starts, so a later start_copy sees the batch scan
		// flag already set.
		Batchscan.getInstance().setScanning(true);
		start_copy_thread.start();

	}
	
	/**
	 * used at scanstart
	 */
	public void show_mainPanelActive(){
		// Forces the full-image view back to the front at scan start when optimized preview left
		// the strip view showing.
		refreshingOptPreview(true);
	}
	
	
	
	/**
	 * set ActionPanel for Preview start  to visible / not visible  (glasses)
	 */
	private void setPanelActionOptVisible(boolean isVisble){		
		// Centres the glasses overlay over the image panel's current size each time it is shown,
		// so a resize between scans is picked up.
		if(isVisble) {
	        panel_ActionOptPrescan.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
	        panel_ActionOptPrescan.setVisible(true);
        } else {
        	panel_ActionOptPrescan.setVisible(false);        		
        }
	}
	
	/**
	 * Startet einen Stapel-Scan
	 * @param scan_mode Scanmodus
	 */
	public void start_batch(final String scan_mode) {
		// Defaults used when numbering does not apply: base name scan, number 1 and zero digits.
		filename = "scan";
		number = 1;
		digits = 0;
		// Filename-Funktion vorhanden
		if ((PrinterType.getInstance().getPrinterType(PrinterType.getInstance().getPrinter()).equals("file") || PrinterType.getInstance().getPrinterType(
			PrinterType.getInstance().getPrinter()).equals("mail"))
			&& Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits")) > 0) {
			filename = Set_Get_Param.getInstance().getparamvalue("print", "filename");
			number = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number"));
			digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));
			add_number = true;
		}
		// Starts the batch with the strip panel width minus both borders, the same width the
		// single scan path uses.
		Set_Get_Param.getInstance().startBatchscan(1, filename, number, digits, panel_main_image_parts.getWidth()-2*border); 
		start_scan = false;
		this.scan_mode = scan_mode;
		// Thread fuer BatchScan
		Thread batch_thread = new Thread() {
			String part_number = "";
			private Image image = null;
			public void run() {
				try {
					Socket sock = new Socket(ImageInterface.get().getHost(), 10001);
					Writer bufwr = new OutputStreamWriter(sock.getOutputStream());
					// The first line sent tells the server which session this stream belongs to,
					// the same handshake ImageParts uses.
					String msg_type = "APPLET:"+ImageInterface.get().getSessionID();
			
					bufwr.write(msg_type + "\n");
					bufwr.flush();

					BufferedReader buf = new BufferedReader(new InputStreamReader(sock.getInputStream()));
					while (true) {
						// readLine returns null when the server closes the connection, which ends
						// the batch loop.
						String msg = buf.readLine();
						if (msg == null) {
							break;
						}
						// Fields split on & are kept for the NEW_IMAGE handler, which reads the
						// third field as the file number.
						String[] image_part_info = msg.split("&");
						message = msg;
						// Empfang der Bild-Infos
						if (msg.contains("batchscan")) {
							// A batchscan message marks the start of a page: buttons are disabled,
							// the old image is removed and the scanning overlay appears.
							RegisterParamsNew.getInstance().setButtons(false); 
							imgPanel.removeImageBeforeScan();
							popup_message_viewer.close_popup();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									panel_statusbar.setVisible(false);
									label_action_status.setText(Language.__("SCANNING") + "...");
									panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
									panel_ActionIcon.setVisible(true);
									JMiniViewerPanel.getInstance().setActionIcon(true, true);
								}
							});
						}		
						// Empfangen der Teilbild-Informationen vom Server
						if (msg.contains("IMAGE_PREVIEW_PART")) { // Transmission of an image
							// Strip lines are space separated with the part number second and the
							// Base64 image third; invokeAndWait makes this thread wait until copy
							// has placed the strip, so strips stay in order and the image field is
							// not overwritten early.
							String[] data = msg.split(" ");
							byte[] bytes = Base64.decodeBase64(data[2].getBytes());
							InputStream is = new ByteArrayInputStream(bytes);
							image = ImageIO.read(is);					
							part_number = data[1]; 
							SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										copy(image, part_number, image.getHeight(null));
									}
							});
						}
						// Empfang des gesamten Bildes
						if (msg.contains("NEW_IMAGE")) { 
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									label_action_status2.setText(Language.__("LOADING") + "...");
									// The full page is loaded into imgPanel; on success the strip
									// view is swapped out and start_scan is cleared so the next
									// page starts a new strip layout.
									if (imgPanel.initImage(true) == "ready") {
										// reset deskew parameters
										imgPanel.reset();
										panel_ActionIcon.setVisible(false);
										label_action_status.setText(Language.__("SCANNING") + "...");
										label_statusbar.setText(imgPanel.statusbar());
										panel_statusbar.setVisible(true);
										panel_main_image_parts.setVisible(false);
										imgPanel.setVisible(true);
										start_scan = false;
										RegisterParamsNew.getInstance().setButtons(true);
										// Hochzählen von Druck-Information (Dateiname: fortlaufede Nummer)
										if (add_number) {
											// Advances the stored file number past the one just
											// used; if the third field is 7, filename_add_number
											// becomes "8" and all registered parameter views are
											// updated.
											int number = Integer.valueOf(image_part_info[2]);
											int new_number = number+1;
											Set_Get_Param.getInstance().setparamvalue("print", "filename_add_number", new_number+"");
											RegisterParamsNew.getInstance().updateAll();
										}
										checkSetFunctionAndAdd(Set_Get_Param.getInstance());
										JMiniViewerPanel.getInstance().setActionIcon(false, false);
									}
									// Coordinates and status bar are refreshed even if loading the
									// image did not report ready.
									cursor_pos = imgPanel.cursorposition();
									label_statusbar.setText(imgPanel.statusbar());
									setRefresh(false);
								}
							});
						}
						// Scan wurde abgebrochen
						if (msg.contains("scanfailed")) { // Scan-Error
							// Failure message: restores the image view, clears the strips and lets
							// checkScanStart show the popup for the received text.
							label_statusbar.setText("");
							imgPanel.setVisible(true);
							panel_ActionIcon.setVisible(false);
							panel_main_image_parts.removeAll();
							panel_main_image_parts.revalidate();
							checkScanStart(msg);
							RegisterParamsNew.getInstance().setButtons(true);
							JMiniViewerPanel.getInstance().setActionIcon(false, false);
						}
					}
					buf.close();
					sock.close();
				} catch (Exception e) {
					Logging.getLogger().error("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		batch_thread.start();
	}	
	
	/**
	 * Anzeige Actionpanel
	 * @param action messagetyp beschreibung
	 */
	public void showActionPanel(String action) {
		// Marks a function as active on the image panel before showing the overlay;
		// closeActionPanel clears it again.
		imgPanel.setFunctionActive(true);
		panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
		// Unknown action names leave the previous overlay text in place; saving and insert also
		// update the strip view's overlay text.
		if (action.equals("saving")) {
			label_action_status.setText(Language.__("SAVING") + "...");
			label_action_status2.setText(Language.__("SAVING") + "...");
		} else if (action.equals("loading")) {
			label_action_status.setText(Language.__("LOADING") + "...");
		} else if (action.equals("printing") || action.equals("print_set")) {
			label_action_status.setText(Language.__("PRINTING") + "...");
		} else if (action.equals("transfering")) {
			label_action_status.setText(Language.__("TRANSFERING") + "...");
		} else if (action.equals("refresh")) {
			label_action_status.setText(Language.__("REFRESH") + "...");
		} else if (action.equals("editing")) {
			label_action_status.setText(Language.__("EDITING") + "...");
		} else if (action.equals("insert")) {
			label_action_status.setText(Language.__("INSERT_DOC") + "...");
			label_action_status2.setText(Language.__("INSERT_DOC") + "...");
			Logging.getLogger().debug("si:" + Batchscan.getInstance().isScanning());
		}
		panel_ActionIcon.setVisible(true);
		// panel_ActionIcon lives inside imgPanel, which is hidden while the strip view is in
		// front, so the overlay on the strip panel is shown there instead and the glasses are
		// hidden.
		if(isOptimizedPreview && !this.imgPanel.isShowing()){
			setPanelActionOptVisible(false);	
			panel_ActionIcon2.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
			panel_ActionIcon2.setVisible(true);			
		}
		
	}
	
	/**
	 * Schließt das Actionpanel
	 *
	 */
	public void closeActionPanel() {
		 // Reverses showActionPanel and brings back the glasses overlay when the strip view is in
		 // front.
		 imgPanel.setFunctionActive(false);
		 panel_ActionIcon.setVisible(false);
		 panel_ActionIcon2.setVisible(false);
		 if(isOptimizedPreview && !this.imgPanel.isShowing()){
			Logging.getLogger().debug("setvisible3");
			setPanelActionOptVisible(true);
		}
	}
	
	/**
	 * Verarbeitung von Fehlercodes während des Kopierens
	 * @param ret Rückgabe des Scans
	 * @return String Fehlerbeschreibung
	 */
	private String checkScanStart(String ret) {
		// Result is no_errors for an empty string or "true"; any other text that matches none of
		// the patterns gives unknown_error and a general error popup.
		String ret_checkScanStart = "no_errors";
	
		Logging.getLogger().debug("checkScanStart:" + ret + "\n\n"); 
		// Checks run top to bottom and the first substring hit wins; for example faultCode:350 is
		// tested before the shorter faultCode:3, so it reports 350.
		if (ret.contains("faultCode:70")) {
			imgPanel.delete_image();
			ret_checkScanStart = "70";
		}		
		else if (ret.contains("73")) { 
			popup_message.show_popup("no_paper");
			ret_checkScanStart = "73";
		}
		else if (ret.contains("faultCode:102")) { 
			popup_message.show_popup("calibration_required");
			ret_checkScanStart = "102"; 
		} else if (ret.contains("faultCode:105")) {
			        	  	
				         popup_message.show_popup("service_required");
                         ret_checkScanStart = "105";
                
		} else if (ret.contains("faultCode:103")) {
			popup_message.show_popup("diag_required");
			ret_checkScanStart = "103";
		} else if (ret.contains("faultCode:104")) {
			popup_message.show_popup("commissioning_not_finished");
			ret_checkScanStart = "104";
		} else if (ret.contains("faultCode:105")) {
			popup_message.show_popup("not_possible_license_required_rowe_link");
			ret_checkScanStart = "105";
		} else if (ret.contains("faultCode:107")) {
			popup_message.show_popup("error_defective_scanlines");
			ret_checkScanStart = "107";
		} else if (ret.contains("faultCode:60")) {
			popup_message.show_popup("error_paper_jam");
			ret_checkScanStart = "60";
		} else if (ret.contains("faultCode:1000")) {
			// Code 1000 opens no popup; start_copy treats it as success and sends
			// scan_complete_save_file to the caller.
			ret_checkScanStart = "save_file_after_scan";
		} else if (ret.contains("faultCode:1001")) {
				popup_message.show_popup("error_auto_width_detection");
				ret_checkScanStart = "1001";
		} else if (ret.contains("faultCode:350")) {
			popup_message.show_popup("not_possible_license_not_ok");
			ret_checkScanStart = "350";
		}else if (ret.contains("faultCode:400")) {
			popup_message.show_popup("lvds_error");
			ret_checkScanStart = "400";
		}else if (ret.contains("faultCode:450")) {
			// The USB question runs on its own thread named OptionPane, so this method returns 450
			// at once and only a yes answer calls setUsb2Mode afterwards.
			final ImageInterface iface = getImageInterface();
			new Thread(new Runnable(){
				public void run() {
					Popup_option_pane.getInstance().show_popup("usb_error", "", "", "");
					if (Popup_option_pane.getInstance().getAnswer().equals("yes")) {
						Logging.getLogger().warn("usb_error -> yes");
						try {
							iface.setUsb2Mode();
							Logging.getLogger().warn("setUsb2Mode done");
						} catch (ImageInterfaceException e) {							
							e.printStackTrace();
						}
					} else {
						Logging.getLogger().warn("usb_error -> not yes");
					}					
				}
			},"OptionPane").start();
			ret_checkScanStart = "450";
			//Kein Netzwerk
		} else if (ret.contains("faultCode:3")) {
			popup_message.show_popup("no_connection");
			ret_checkScanStart = "3";
		} else if (ret.contains("faultCode:101")) {
			popup_message.show_popup("error_scan_already_started");
			ret_checkScanStart = "101";
		} else if (ret.contains("IOError: [Errno 28]")) {
			popup_message.show_popup("error_no_space_left_on_device");
			ret_checkScanStart = "101";
		} else if (!ret.equals("") && !ret.equals("true")) {
			popup_message.show_popup("msg_error");
			ret_checkScanStart = "unknown_error";
		}
		return ret_checkScanStart;
	}
	
	
	/**
	 * Thread zum Empfangen von teilweisen Bildern
	 *
	 */
	class ImageParts extends Thread {
		/**
		 * Socket opened by start_scanning; this thread closes it when its loop ends.
		 */
		private Socket sock;
		/**
		 * Part number and image are fields so the Runnable passed to invokeAndWait can read them.
		 */
		String number = "";
		private Image image = null;
		
		public ImageParts(Socket socket) {
			sock = socket;
		}
		
		/**
		 * Sends the session handshake, then reads one line per loop pass; each preview line is
		 * decoded and handed to copy on the event thread, while running is checked only between
		 * lines.
		 */
		public void run() {
			Logging.getLogger().debug("Start ImageParts...\n\n\n");
			try {
				// initialize socket connection
				Writer bufwr = new OutputStreamWriter(sock.getOutputStream());
				String msg_type = "APPLET:"+ImageInterface.get().getSessionID();
				
				bufwr.write(msg_type + "\n");
				bufwr.flush();
				String msg = "";
				BufferedReader buf = new BufferedReader(new InputStreamReader(sock.getInputStream()));
				Logging.getLogger().debug("running:"+running);
				while (running) {
					
					msg = buf.readLine();
					// Neues Teilbild empfangen
					if (msg.contains("IMAGE_PREVIEW_PART")) {
						String arr[] = msg.split(" ");
						byte[] bytes = Base64.decodeBase64(arr[2].getBytes());
						InputStream is = new ByteArrayInputStream(bytes);
						image = ImageIO.read(is);
						number = arr[1];
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
							// resetAfterScanError sets scan_mode to cancel, which makes this
							// thread drop strips that still arrive after a cancelled scan.
							if(!scan_mode.equals("cancel"))
								copy(image, number, image.getHeight(null));
						}});
					}					
				}
				buf.close();
				sock.close();
				Logging.getLogger().debug("Stop ImageParts\n\n\n");
				
			} catch (Exception e2) {			
				Logging.getLogger().error("Error index 4 in Viewer.java: " + e2);
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Löschen des aktuellen Bildes
	 *
	 */
	public void remove_image_from_viewer() {
		// Besides deleting the image it tells the parent frame, clears the mini viewer and hides
		// the status bar.
		imgPanel.delete_image();
		((RoweFrame) this.parent).call("remove_image_from_viewer");
		JMiniViewerPanel.getInstance().removeImage();
		label_statusbar.setText("");
		panel_statusbar.setVisible(false);
	}

	/**
	 * Laden eines Bildes und Anzeige in der Viewer-Komponente
	 * @param imgFile Quelldatei
	 * @param caller Instanz
	 */
	public void loadImage(File imgFile, final Object caller) {
		// The file is kept in a field because the worker thread reads it, and preview_image uses
		// the same path.
		this.fileToOpen = imgFile;
		
			// Worker that clears the viewer, applies rotation, loads the file through the
			// ImageInterface and on OK shows the whole image and updates the set counter, mini
			// viewer and parent frame.
			Thread loadingImage = new Thread() {
				public void run() {
					try {
					label_action_status.setText(Language.__("LOADING") + "...");
					panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
					panel_ActionIcon3.setVisible(false);
					panel_ActionIcon.setVisible(true);
					remove_image_from_viewer();
					JMiniViewerPanel.getInstance().setActionIcon(true, true);

						imgPanel.setRotation();
					
					// OK means loaded; ERROR or an empty string shows the cannot-load popup and
					// re-enables the buttons.
					String ret = imgPanel.getImageInterface().setImage(fileToOpen);
					
					if (ret.equals("OK")) {
						imgPanel.showCompleteImage(true, true);
						// Set aktualisieren nach Laden neue Datei
						Set_Get_Param stat = Set_Get_Param.getNew();
						
						checkSetFunctionAndAdd(stat);
						
						setMiniViewerImage();
						panel_ActionIcon.setVisible(false);
						cursor_pos = imgPanel.cursorposition();
						((RoweFrame) parent).call("image_loaded");
					} else if (ret.equals("ERROR") || ret.equals("")) {
						Popup_message_viewer.getInstance().show_popup("cannot_load_this_file");
						panel_ActionIcon.setVisible(false);
						RegisterParamsNew.getInstance().setButtons(true);
					}
					JMiniViewerPanel.getInstance().setActionIcon(false, false);
					setRefresh(false);
					} catch (Exception e) {
						Logging.getLogger().error("Error: " + e);
						e.printStackTrace();
						((RowePanel)caller).callback("Error index 8 in Viewer.java: " + e);
					}
				}
			};
			// turning off when open frames
			RegisterParamsNew.getInstance().setButtons(false);
			
			loadingImage.start();
		
	}
	
	
	/**
	 * Preview von Dateien in "open_pdf"
	 * @param imgFile Quelldatei
	 * @param caller Instanz
	 */
	public void preview_image(File imgFile, final Object caller) {
		this.fileToOpen = imgFile;
		loadImage(fileToOpen, caller);
	}
	
	/**
	 * Steuerung Statusleiste
	 * @param e MouseEvent
	 */
	void imgPanel_mouseReleased(MouseEvent e) {
		// Pointer coordinates are shifted by border so that 0 is the top-left corner of the image
		// area; negative values lie in the padding and are ignored.
		int x = e.getX() - border; // border for layout padding
		int y = e.getY() - border; // border for layout padding
		double unit_x;
		double unit_y;
		double unit_x_val = 0;
		double unit_y_val = 0;
		if (x>=0 && y>=0) {
			cursor_pos = imgPanel.cursorposition();
			// Maps panel pixels to image pixels with scale and offset, then to millimetres as
			// pixels / dpi * 25.4 rounded to one decimal; 600 pixels at 300 dpi give 50.8, and a
			// resolution of zero or below leaves the value at 0.
			x_pos = cursor_pos[0] * x + cursor_pos[1];
			y_pos = cursor_pos[2] * y + cursor_pos[3];
			if (imgPanel.getInfo().x_res > 0) {
				unit_x = (x_pos / imgPanel.getInfo().x_res) * 25.4;
				unit_x_val = Math.round(unit_x * 10)/10.0;
			}
			if (imgPanel.getInfo().y_res > 0) {
				unit_y = (y_pos / imgPanel.getInfo().y_res) * 25.4;
				unit_y_val = Math.round(unit_y * 10)/10.0;
			}
	
			if (imgPanel.image_in_viewer()) {
				if (imgPanel.image_data().equals(""))
					label_statusbar.setText(imgPanel.statusbar() + getLabelStatusbar(unit_x_val, unit_y_val));
				else
					label_statusbar.setText(imgPanel.statusbar() + getLabelStatusbar(unit_x_val, unit_y_val));
				// Unless Ctrl is held, the on-screen colour under the pointer is sampled with a
				// Robot; if a Robot cannot be created the image panel's own RGB values are used.
				if(!imgPanel.isCntrlDown){			
					Point mousePointerPos = MouseInfo.getPointerInfo().getLocation();
					try {
						Robot r = new Robot();
						Color c = r.getPixelColor( mousePointerPos.x, mousePointerPos.y );
						
						Panel_index_colors.getInstance().setRgbValues(c);
					} catch (AWTException e1) {
						
						Panel_index_colors.getInstance().setRgbValues(imgPanel.getRgbValues());
					}
				}
			}
		}
	}
	
	/**
	 * Steuerung Statusleiste
	 * @param e MouseEvent
	 */
	void imgPanel_mouseMoved(MouseEvent e) {
		// Same conversion as on release, but the status bar only changes while the pointer is
		// inside the image bounds from cursor_pos entries 4 and 5, and any image_data text is
		// added after a separator.
		int x = e.getX() - border; // border for layout padding
		int y = e.getY() - border; // border for layout padding
		double unit_x;
		double unit_y;
		double unit_x_val = 0;
		double unit_y_val = 0;
		if (x>=0 && y>=0) {
			cursor_pos = imgPanel.cursorposition();
			x_pos = cursor_pos[0] * x + cursor_pos[1];
			y_pos = cursor_pos[2] * y + cursor_pos[3];
			if (imgPanel.getInfo().x_res > 0) {
				unit_x = (x_pos / imgPanel.getInfo().x_res) * 25.4;
				unit_x_val = Math.round(unit_x * 10)/10.0;
			}
			if (imgPanel.getInfo().y_res > 0) {
				unit_y = (y_pos / imgPanel.getInfo().y_res) * 25.4;
				unit_y_val = Math.round(unit_y * 10)/10.0;
			}
			if (x <= cursor_pos[4] && y <= cursor_pos[5]) { // act only if mouse moved in roweViewer image
				if (imgPanel.image_data().equals(""))
					label_statusbar.setText(imgPanel.statusbar() + getLabelStatusbar(unit_x_val, unit_y_val));
				else
					label_statusbar.setText(imgPanel.statusbar() + "   |   " + imgPanel.image_data() + getLabelStatusbar(unit_x_val, unit_y_val));
			}
		}
	}
	
	/**
	 * Steuerung Statusleiste
	 * @param e MouseEvent
	 */
	void imgPanel_mouseDragged(MouseEvent e) {
	
		// Like mouseMoved, but additionally ignores the first row and column, where x or y is
		// exactly 0.
		int x = e.getX() - border; // border for layout padding
		int y = e.getY() - border; // border for layout padding
		double unit_x;
		double unit_y;
		double unit_x_val = 0;
		double unit_y_val = 0;
		if (x>=0 && y>= 0) {
			cursor_pos = imgPanel.cursorposition();
			x_pos = cursor_pos[0] * x + cursor_pos[1];
			y_pos = cursor_pos[2] * y + cursor_pos[3];
			if (imgPanel.getInfo().x_res > 0) {
				unit_x = (x_pos / imgPanel.getInfo().x_res) * 25.4;
				unit_x_val = Math.round(unit_x * 10)/10.0;
			}
			if (imgPanel.getInfo().y_res > 0) {
				unit_y = (y_pos / imgPanel.getInfo().y_res) * 25.4;
				unit_y_val = Math.round(unit_y * 10)/10.0;
			}
			if (x <= cursor_pos[4] && y <= cursor_pos[5]) {
				if (y>0 && x>0) {
					if (imgPanel.image_data().equals(""))
						label_statusbar.setText(imgPanel.statusbar() + getLabelStatusbar(unit_x_val, unit_y_val));
					else
						label_statusbar.setText(imgPanel.statusbar() + "   |   " + imgPanel.image_data() + getLabelStatusbar(unit_x_val, unit_y_val));
				}
			}
		}
	}
	
	/**
	 * Unit label and unit conversion come from the image panel; pixel values are truncated by the
	 * int cast, so 600.7 prints as 600.
	 */
	private String getLabelStatusbar(double unit_x_val, double unit_y_val) {
		return "   |   Position ("+ imgPanel.getUsedUnit() + " )"+": "+
		imgPanel.getCalculatedUnit(unit_x_val) + " / " + imgPanel.getCalculatedUnit(unit_y_val) +
		" (Px: " + ((int)x_pos) + " / " + ((int)y_pos) + ")" + "   |   "+ imgPanel.rgb_values();
	}
	
	/**
	 * Löschen des aktuellen Bildes
	 * @param e ActionEvent
	 */
	void button_show_complete7_actionPerformed(ActionEvent e) {
		// Only an explicit OK deletes the image and clears the status bar; cancelling or closing
		// the dialog leaves it untouched.
		int auswahl = JOptionPane.showConfirmDialog(null, Language.__("Delete image?"), "ROWE-View Message", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE, null);
		if (auswahl == JOptionPane.OK_OPTION) {
			imgPanel.delete_image();
			label_statusbar.setText("");
		}
	}
	
	/**
	 * Anzeige Ausschnitt nach Zuschneiden
	 * @param cut_x <code>int</code> xPos
	 * @param cut_y <code>int</code> yPos
	 * @param cut_w <code>int</code> Weite
	 * @param cut_h <code>int</code> Höhe
	 * @param cut_ddpi Ziel-Auflösung
	 */
	public void show_cut(int cut_x, int cut_y, int cut_w, int cut_h, int cut_ddpi) {
		imgPanel.show_cut(cut_x, cut_y, cut_w, cut_h, cut_ddpi);
	}
	
	/**
	 * Abbrechen aktueller Kopie 
	 */
	public void cancelScan() {
		// The cancel request is posted to the event thread instead of being run on the caller's
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Set_Get_Param.getInstance().cancelScan();
			}
		});
	}
	
	/**
	 * Anzeige fehlerfreies Bild nach Kopie- oder Scanfehler
	 */
	public void resetAfterScanError() {
		// Puts every scan flag back to idle: cancel mode makes ImageParts ignore late strips,
		// running stops its loop and start_scan forces a fresh layout for the next scan.
		this.scan_mode = "cancel";
		start_scan = false;
		running = false;
		label_statusbar.setText("");
		panel_statusbar.setVisible(false);
		imgPanel.setVisible(true);
		panel_ActionIcon.setVisible(false);
		panel_ActionIcon2.setVisible(false);
		panel_main_image_parts.setVisible(false);
		// removeAll also drops panel_ActionIcon2 and panel_image_parts; copy adds both back on the
		// next scan's first strip, but the glasses overlay is re-added here because nothing else
		// does.
		panel_main_image_parts.removeAll();
		panel_main_image_parts.add(panel_ActionOptPrescan);
		
		panel_main_image_parts.revalidate();
		Set_Get_Param.getNew().removeLastSetFileCancel(numSetFiles);
	}
	
	/**
	 * Verschieben des N-Up-Bildes in einer bestimmten Richtung
	 * @param direction Richtung
	 */
	public void setDirection(int direction) {
		// Shows a wait cursor while the neighbouring N-up image is drawn, then restores the
		// configured cursor and reloads the coordinate mapping for the new view.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		imgPanel.showBeside(direction);
		this.setCursor(Set_Get_Param.getInstance().getCursor());
		cursor_pos = imgPanel.cursorposition();
	}
	
	/**
	 * Anzeige des N-UP-Bildes auf Basis der Bildparameter
	 * @param x <code>int</code> xPos
	 * @param y <code>int</code> yPos
	 * @param w <code>int</code> Weite
	 * @param h <code>int</code> Höhe
	 */
	public void setImageByParams(final int x, final int y, final int w, final int h) {
		// Loads the N-up view on a worker; only when setImageByParams returns true are the overlay
		// hidden, buttons re-enabled and the status bar shown on the event thread.
		Thread loadingImage = new Thread() {
			public void run() {
					if (imgPanel.setImageByParams(x, y, w, h)) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								panel_ActionIcon.setVisible(false);
								cursor_pos = imgPanel.cursorposition();
								RegisterParamsNew.getInstance().setButtons(true); // turning off when open frames
								ScanManager.getInstance().showStatusbar();
							}
						});
					}
				}
		};
		// Buttons are disabled and the LOADING overlay is shown before the worker starts.
		RegisterParamsNew.getInstance().setButtons(false);
		label_action_status.setText(Language.__("LOADING") + "...");
		panel_ActionIcon.setVisible(true);
		panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
		loadingImage.start();
	}
	
	/**
	 * Aktualisiert den Set-Zaehler je nach Set-Funktion und Druckertyp
	 */
	private void checkSetFunctionAndAdd(Set_Get_Param stat){
		// With sets active, non-file printers update the copy panel's set counter and file
		// printers update the multipage settings; with sets inactive the copy panel's counter is
		// updated if its set panel exists.
		if (stat.getSetActive()) {
			if (!stat.getparamvalue("print", "info_printer_type").toLowerCase().equals("file")) {
				if (Panel_copy.getInstance().getPanelSet() != null){
					Panel_copy.getInstance().getPanelSet().setNumSetFiles(); // update set counter
				}
			}
			else
				Panel_multipage_settings.getInstance().setNumSetFiles();
		}
		else {
			if (Panel_copy.getInstance().getPanelSet() != null){
				Panel_copy.getInstance().getPanelSet().setNumSetFiles(); // update set counter
			}
		}
	}
	

	/**
	 * Bereitstellung ImagePanel
	 * @return this imagepanel
	 */
	public ImagePanel getImagePanel() {
		return imgPanel;
	}
		
	/**
	 * Bereitstellung des aktuellen Arbeitsverzeichnisses
	 * @return CWD
	 */
	public File getCurrentWorkingDirectory() {
		return directory;
	}
	
	/**
	 * if must be refreshed or not
	 * @return refresh
	 */
	public boolean getRefresh(){
		return this.refresh;
	}
	
	/**
	 * @param refresh Refresh notwendig oder nicht
	 */
	public void setRefresh(boolean refresh){
		this.refresh = refresh;
	
	}
	
	/**
	 * Anzeige des Status in der Statusleiste
	 * @param status Statustext
	 */
	public void setLabelStatusBar(String status) {
		label_statusbar.setText(status);
	}
	
	/**
	 * Cursor auf aktuelle Position verschieben
	 * @param cursor Mauszeiger
	 */
	public void setCursorPos(double[] cursor) {
		cursor_pos = cursor;
	}
	
	/**
	 * checks if it's a highquality preview
	 * @return highqualitiy 
	 */
	public boolean getPreviewHq(){
		return preview_hq;
	}
	
	
	/**
	 * Sets highquality preview
	 * @param preview_hq
	 */
	public void setPreviewHq(boolean preview_hq){
		this.preview_hq = preview_hq;
	}
	
		
	/**
	 * Anzeige des Actionpanels mit Statustext
	 * @param visible Sichtbarkeit
	 * @param bounds nicht verwendet
	 * @param action Aktion
	 */
	public void setLabelActionStatus(boolean visible, int bounds[], String action) {
		// Visibility and centring are applied first; unknown action names leave the label text
		// unchanged.
		panel_ActionIcon.setVisible(visible);
		panel_ActionIcon.setBounds(imgPanel.getWidth() / 2 - 115, imgPanel.getHeight() / 2 - 35, 230, 70);
		
		if (action.equals("loading")) {
			label_action_status.setText(Language.__("LOADING") + "...");
		} else if (action.equals("refresh")) {
			label_action_status.setText(Language.__("REFRESH") + "...");
		} else if (action.equals("scanning")) {
			label_action_status.setText(Language.__("SCANNING") + "...");
		} else if (action.equals("importing")) {
			label_action_status.setText(Language.__("IMPORTING") + "...");
		} else if (action.equals("editing")) {
			label_action_status.setText(Language.__("EDITING") + "...");
 		}

	}
	
	/**
	 * Get icon loading
	 * @return iconLoading
	 */
	public ImageIcon getIconLoading() {
		return icon;
	}
	
	/**
	 * Get icon scanning
	 * @return iconScanning
	 */
	public ImageIcon getIconScanning() {
		// Returns the same animation as getIconLoading.
		return icon;
	}
	
	/**
	 * Set parent frame
	 * @param parent
	 */
	public void setParentFrame(JFrame parent) {
		this.parent = parent;
	}
	
	/**
	 * Get parent frame
	 * @return parent
	 */
	public JFrame getParentFrame() {
		return this.parent;
	}
	
	/**
	 * @param softwareType Softwaretyp
	 */
	public void setSoftwareType(String softwareType) {
		// desktop gives a 10 pixel border and desktop popups; any other value gives 30 pixels and
		// the default popups. The border is applied both to the strip panel and to the image
		// panel.
		this.softwareType = softwareType;
		if (this.softwareType.equals("desktop")) {
			border = 10;
			imgPanel.setSoftwareType("desktop");
			this.popup_message = Popup_message_viewer.getInstance("desktop"); 
			this.popup_message_viewer = Popup_message_viewer.getInstance("desktop");
		}
		else {
			border = 30;
			imgPanel.setSoftwareType("touch");			
			this.popup_message = Popup_message_viewer.getInstance(); 
			this.popup_message_viewer = Popup_message_viewer.getInstance();
		}
		panel_main_image_parts.setBorder(new MatteBorder(border, border, border, border, Color.GRAY));		
		imgPanel.setPanelBorder(border);
	}
	
	
	/**
	 * Anzeige und refresh der MiniViewer-Komponente
	 */	
	private void setMiniViewerImage() {
		// Does nothing while the mini viewer is hidden; otherwise a copy of the image scaled to
		// the mini viewer's current size is sent together with the image info.
		if (JMiniViewerPanel.getInstance().getShowMiniViewer()) {
			int width = JMiniViewerPanel.getInstance().getWidth();
			int height = JMiniViewerPanel.getInstance().getHeight();
			JMiniViewerPanel.getInstance().setImage(imgPanel.getMiniViewerImage(width, height), imgPanel.getInfo());
		}
	}
	
	/**
	 * Anzeige und refresh der MiniViewer-Komponente
	 */	
	public void resetMiniViewerImage() {
		this.setMiniViewerImage();
	}
	
	/**
	 * Statusleiste anzeigen
	 *
	 */
	public void showStatusbar() {
		label_statusbar.setText(imgPanel.statusbar());
		panel_statusbar.setVisible(true);
	}
	
	/**
	 * Virtuelle Kanten am Bild setzen bzw. entfernen
	 */
	public void setVirtualEdges() {
		imgPanel.setVirtualEdges();
	}
	
	/**
	 * Cursor einstellen
	 */
	public void setCursorOnOff() {
		this.setCursor(Set_Get_Param.getInstance().getCursor());
		imgPanel.setCursor(Set_Get_Param.getInstance().getCursor());
	}
	
	/**
	 * Window wurde geresized
	 */
	public void Resized() {
		// The image panel only re-lays out when it holds an image, while an open favourite bar is
		// always re-laid out because its bounds depend on the Viewer width.
		if (imgPanel.image_in_viewer()) {
			imgPanel.Resized();
		}
		if(showPanelEditFavorites)
			setVisiblePanelEditFavorites(true);
	}
	
	/**
	 * ImagePanel neu zeichnen
	 */
	public void repaintImagePanel() {
		imgPanel.repaint();
	}
	
	
	
	/**
	 * Set Visible Panel Edit Favorites
	 * @param b
	 */
	public void setVisiblePanelEditFavorites(boolean b) {
		// For a Viewer 1000 wide the bar is 1000x40, Save sits at x=865, Cancel at
		// 1000-(2*130+10)=730, and the label spans from 15 with width 1000-(15+260+15)=710.
		if(b){			
			showPanelEditFavorites = true;
			panelEditFavorite.setBounds(0, 0, getWidth(),40);
			button_save.setBounds(panelEditFavorite.getWidth()-135,5,130,30);
			button_save.setIcon(iconButtonSave);
			button_save.setDisabledIcon(iconButtonSave);
			button_save.setPressedIcon(iconPressedButtonSave);
			button_cancel.setBounds(panelEditFavorite.getWidth()-(2*button_save.getWidth()+(10)),5,130,30);
			button_cancel.setIcon(iconButtonSave);
			button_cancel.setDisabledIcon(iconButtonSave);
			button_cancel.setPressedIcon(iconPressedButtonSave);
			labelSaveFavorite.setBounds(15,5,panelEditFavorite.getWidth() - (15+(2*button_save.getWidth()+(15))),30);
			panelEditFavorite.setVisible(b);
		}else {
			panelEditFavorite.setVisible(false);
			showPanelEditFavorites = false;
		}		
	}
	
	private void button_saveActionPerformed(ActionEvent e) {	
		// Every occurrence of "print" is removed from the active parameter list before it is saved
		// as the template of the currently loaded favourite.
		String paramlist = Set_Get_Param.getInstance().getActiveParamlist().replace("print", "");
		Set_Get_Param.getInstance().saveTemplateParamList(ScanManager.getInstance().getLoadedFavorite(), paramlist);
		panelEditFavorite.setVisible(false);
		showPanelEditFavorites = false;
	}	
	
	private void button_cancelActionPerformed(ActionEvent e) {	
		panelEditFavorite.setVisible(false);
		showPanelEditFavorites = false;
	}
	
	/**
	 * Only the image panel's optimized mode is switched off; the Viewer's own isOptimizedPreview
	 * flag stays as it was.
	 */
	private void setActionListenerPreview(){	
		if(isOptimizedPreview){
			imgPanel.setOptimiziedPreview(false);
		}
		
	}
	
	/**
	 * Only clicks are handled: a click on a preview notice switches optimized preview off and
	 * calls refresh(true), which swaps the strip view back to the full image.
	 */
	MouseListener actionListenerPreview = new MouseListener() {
			
		@Override
		public void mouseClicked(MouseEvent arg0) {			
			setActionListenerPreview();			
			refresh(true); 					
			
		}

		@Override
		public void mouseEntered(MouseEvent arg0) {
					
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
			
			
		}

		@Override
		public void mousePressed(MouseEvent arg0) {
			
			
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
			
			
		}
		
	};
	
	private boolean scannerConnected = false;

	/**
	 * Translated once when the class loads and used as a prefix to recognise the insert prompt in
	 * the overlay labels.
	 */
	private static final String TRANSLATED_INSERT = Language.__("INSERT_DOC");

	/**
	 * Set when the scanner disconnects while the insert prompt was showing, which keeps a later
	 * reconnect from bringing the prompt back.
	 */
	public static boolean label_scan_running = false;
	
	
	/**
	 * Set scannerconntected
	 * @param isConnected
	 */
	public void setScannerStatus(boolean isConnected){
		// The labels first return to single-line bounds; a disconnect during the insert prompt
		// switches to SCANNING, a connect without a running scan shows the insert prompt again in
		// taller bounds, and any other combination keeps the current text.
		scannerConnected = isConnected;
		boolean isInsert = (label_action_status.getText().startsWith(TRANSLATED_INSERT) || label_action_status2.getText().startsWith(TRANSLATED_INSERT));
		
		setNewActionBounds(false);

		if(!scannerConnected && isOptimizedPerformance && isInsert){
			label_action_status.setText(Language.__("SCANNING") + "...");
			label_action_status2.setText(Language.__("SCANNING") + "...");
			label_scan_running = true;
		}else if(scannerConnected && isOptimizedPerformance && !label_scan_running){
			label_action_status.setText(Language.__("INSERT_DOC") + "...");	
			label_action_status2.setText(Language.__("INSERT_DOC") + "...");
			setNewActionBounds(true);
		}			
		
	}		
	
	/**
	 * Both label variants are centred on y=35 in the 70 pixel panel: 21+28/2 = 35 and 11+48/2 =
	 * 35, so the two-line insert text stays vertically centred.
	 */
	private void setNewActionBounds(boolean up) {			
		int y = 21;
		int height = 28;
		if(up){
			y = 11;
			height = 48;		
		}
		label_action_status.setBounds(new Rectangle(65, y, 145, height));
		label_action_status2.setBounds(new Rectangle(65, y, 145, height));

	}

}
