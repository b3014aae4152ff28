/*
 * Shows an indexed print palette as a grid of color swatch buttons and lets the user fill them by
 * pipette or color chooser, delete them, or merge several into one averaged color, then passes the
 * result to the parameter store for a preview. The panel is a singleton whose layout comes from a
 * form file; each swatch is a ColorButton in colors_display, colors_color mirrors their colors,
 * and colors_positions lists the active indices. Most edits run setColorOnButton or
 * resetColorOnButton, then resetColorsPositions, then repaintColorsDisplay, which packs active
 * swatches to the front. Popup menus send their choices to changeParam, and buildColorsDisplay
 * rebuilds the grid and records undo snapshots.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;
import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.UndoRedoStack;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.NotifyActiveStatus;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.conftool.rpcInterface.ScanInterface;

import spm.ScanManager;
import spm.gui.Viewer;

public class Panel_index_colors extends JPanel implements
		Notify, NotifyActiveStatus {

	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getInstance on its first call.
	 */
	private static Panel_index_colors instance;
	/**
	 * Palette name used by preview when the palette parameter is auto but auto mode is off;
	 * setNotifiedActiveStatus deletes it again.
	 */
	private static final String TMP_FILE_NAME = "_tmp_p_files_";

	/**
	 * Color of an empty, inactive swatch; resetColorsHelper also fills colors_color with it.
	 */
	private final Color BACKGROUND_COLOR = Color.DARK_GRAY;
	
	/**
	 * Upper bound on swatches. It is used when the count parameter cannot be parsed and when
	 * incoming colors exceed the count.
	 */
	private final int MAX_COUNT = 256;
	/**
	 * Size given to new swatches. setButtonSize replaces it before each rebuild, so buttons from
	 * one rebuild share a size.
	 */
	private Dimension BUTTON_SIZE = new Dimension(13, 13);

	private FormCreator formCreator;
	private JPanel mainPanel;
	private JPanel panel_colors;
	private JPanel panel_buttons;
	private JLabel label_rgb;
	private JButton button_pipette;
	private JButton button_preview;
	private JButton button_auto;
	private JButton button_clear;
	
	private JButton button_multicolor;
	/**
	 * Multi-select mode from the menu. While it is set, a plain left click toggles a swatch's
	 * merge selection just as a Ctrl-click does.
	 */
	private boolean isCntrlDown = false;
	
	private JButton button_palette;
	
	private ImageIcon active;
	private ImageIcon inActive;
	private ImageIcon pipetteActive;
	private ImageIcon pipetteInActive;
	
	UtilPopupList leftPopup;
	UtilPopupList rightPopup;
	UtilPopupList palettePopup;

	/**
	 * Merge groups keyed by the index of the swatch that shows the averaged color; each list holds
	 * ColorButton copies of the source colors so they can be restored.
	 */
	private HashMap<Integer, ArrayList<ColorButton>> colors_merged = new HashMap<Integer, ArrayList<ColorButton>>();
	/**
	 * Indices of active swatches. After resetColorsPositions these are always 0..k-1, and
	 * getInterfaceColors relies on that.
	 */
	private Vector<Integer> colors_positions = new Vector<Integer>();
	/**
	 * Color per swatch index, kept the same length as colors_display by resetColorsHelper;
	 * ColorButton.setColor writes into it by the button's index.
	 */
	private List<Color> colors_color = new ArrayList<Color>();
	private List<ColorButton> colors_display = new ArrayList<ColorButton>();
	/**
	 * Swatch indices picked for merging or for deleting as a group. setSelectedButton fills it,
	 * and merge, delete and reset clear it.
	 */
	private Vector<Integer> merge_positions = new Vector<Integer>();

	/**
	 * Index of the swatch last clicked. Single-swatch menu actions and the color chooser act on
	 * it.
	 */
	private int color_position;
	/**
	 * Number of active swatches, which is also the index of the first free slot, since active ones
	 * are packed to the front.
	 */
	private int colors_lastPosition;

	/**
	 * Undo snapshots under the keys "current", "undo" and "redo", each created on first use by
	 * getStack.
	 */
	private HashMap<String, Stack<List<ColorButton>>> sessionStacks;

	private Cursor defaultCursor;
	private Cursor pipetteCursor;

	private boolean isPreviewActive = false;
	private boolean isPipetteActive = false;
	private boolean isAutoActive = false;
	private String paletteName;
	private int count_colors = 8;

	public static Panel_index_colors getInstance() {
		if (null == instance)
			instance = new Panel_index_colors();
		return instance;
	}

	/**
	 * Builds the widgets, then the grid using the swatch count from the parameter store, then
	 * requests the indexed colors.
	 */
	private Panel_index_colors() {
		initComponents();
		buildColorsDisplay(-1);
		setTestColors();
	}
	
	void setTestColors(){
		// Asks the parameter store for the indexed colors of the current palette.
		Set_Get_Param.getInstance().getIndexedColors();
	}
	
	void getTestColors(){
		 // Turns the active swatch colors into one red, green, blue vector per color.
		 Color[] interfaceColors = getInterfaceColors();
		 Vector<Vector<Integer>> allColors = new Vector<Vector<Integer>>();
		 for(Color c:interfaceColors){
			Vector<Integer> colorVector = new Vector<Integer>();
			colorVector.addElement(c.getRed());
			colorVector.addElement(c.getGreen());
			colorVector.addElement(c.getBlue());
			allColors.add(colorVector);
		}
	}

	private void initComponents() {
		try {
			// setTarget(this) lets the form bind its events to this object's handler methods, such
			// as button_autoActionPerformed, by name.
			formCreator = new FormCreator(FormLoader.load("spm/layout_desktop/panels/panel_index_colors2.jfd"));
			formCreator.setTarget(this);
			mainPanel = (JPanel) formCreator.create();
			panel_colors = (JPanel) formCreator.getComponent("panel_colors");
			panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");
			button_pipette = (JButton) formCreator.getComponent("button_pipette");
			button_preview = (JButton) formCreator.getComponent("button_preview");
			button_auto = (JButton) formCreator.getComponent("button_auto");
			button_clear = (JButton) formCreator.getComponent("button_clear");
			label_rgb = (JLabel) formCreator.getComponent("label_rgb");
			// colors_positions is still empty here, so the label reads 0 active colors.
			setRgbDisplay(-1);
			button_auto.setText(Language.__("auto"));
			button_preview.setText(Language.__("preview"));
			button_clear.setText(Language.__("clear_all"));
			button_multicolor = formCreator.getButton("button_multicolor");
			button_multicolor.addMouseListener(new java.awt.event.MouseAdapter() {

				public void mousePressed(java.awt.event.MouseEvent evt) {
					// The multi-color button opens the same menu as a right-click on a swatch.
					rightPopup.show_popup(evt);
				}
			});
			button_multicolor.setText(Language.__("multi_color"));
			
			button_palette = formCreator.getButton("button_palette");
			button_palette.addMouseListener(new java.awt.event.MouseAdapter() {

				public void mousePressed(java.awt.event.MouseEvent evt) {
					// The palette menu is rebuilt before each showing so its name field holds the
					// current palette name.
					setPaletteButton();
					palettePopup.show_popup(evt);
				}
			});

			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			ClassLoader classloader = getClass().getClassLoader();
			Toolkit tk = Toolkit.getDefaultToolkit();
			active = new ImageIcon(classloader.getResource("spm/images/button_backgr_100x20_active.jpg"));
			inActive = new ImageIcon(classloader.getResource("spm/images/button_backgr_75x20.gif"));
			pipetteActive = new ImageIcon(getClass().getClassLoader().getResource("rowe/common_components/gui/images/pipette_36x40_active.gif"));
			pipetteInActive = new ImageIcon(getClass().getClassLoader().getResource("rowe/common_components/gui/images/pipette_36x40.gif"));
			Image pipetteImage = tk.createImage(classloader.getResource("rowe/common_components/gui/images/cursor_pipette.gif"));
			// Hotspot for both custom cursors: 16,16 from the top left of the image.
			Point p = new Point(16, 16);
			pipetteCursor = tk.createCustomCursor(pipetteImage, p, "cursor_pipette");
			Image viewerImage = tk.createImage(classloader.getResource("rowe/common_components/gui/images/cursor_viewer.gif"));
			defaultCursor = tk.createCustomCursor(viewerImage, p, "cursor_viewer");
			
			button_pipette.setIcon(pipetteInActive);
			
			
			// tooltips
			button_auto.setToolTipText(Language.__("tooltip_auto"));
			button_clear.setToolTipText(Language.__("tooltip_clear"));
			button_pipette.setToolTipText(Language.__("tooltip_pipette"));
			button_preview.setToolTipText(Language.__("tooltip_preview"));
			button_palette.setToolTipText(Language.__("tooltip_palette"));
			button_multicolor.setToolTipText(Language.__("tooltip_multi_color"));
			
			sessionStacks = new HashMap<String, Stack<List<ColorButton>>>();
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}

		initJListButtons();
		// Buttons and parameter notifications are registered only in the desktop build; main sets
		// ScanManager.software before getInstance so this branch runs there.
		if (ScanManager.software.equals("desktop")) {
			RegisterParamsNew.getInstance().registerButtons(button_auto);
			RegisterParamsNew.getInstance().registerButtons(button_clear);
			RegisterParamsNew.getInstance().registerButtons(button_pipette);
			RegisterParamsNew.getInstance().registerButtons(button_preview);
			RegisterParamsNew.getInstance().registerButtons(button_palette);
			RegisterParamsNew.getInstance().registerButtons(button_multicolor);
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "auto_palette_colors");
			RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "palette");
			RegisterParamsNew.getInstance().registerNotifyActive(this);
		}
		// A count of -1 means the value is read from the print parameter auto_palette_colors.
		setCountColors(-1);
	}
	
	private void setTextPalette(){
		paletteName = Set_Get_Param.getInstance().getparamvalue("print", "palette");
		// Two-line HTML label: small caption on top, palette name in bold below.
		String autoText = "<html><center><font size=\"2\">" + Language.__("Bearbeite") + "</font><br>" + "<font size=" + ScanManager.button_font_size + "><b>" + paletteName + "</b></font></center></html>";	
		button_palette.setText(autoText);
	}

	private void checkSetInterfaceColors(){
	}
	

	/**
	 * An explicit count is taken as given. With -1 the count is parsed from the parameter store,
	 * and a missing or non-numeric value falls back to MAX_COUNT, 256.
	 */
	private void setCountColors(int _count_colors) {
		if (_count_colors != -1)
			this.count_colors = _count_colors;
		else {
			String autoPaletteColorsCount = Set_Get_Param.getInstance().getparamvalue("print", "auto_palette_colors");
			try {
				this.count_colors = Integer.valueOf(autoPaletteColorsCount);
			} catch (NumberFormatException ee) {
				ee.printStackTrace();
				this.count_colors = MAX_COUNT;
			}
		}
	}

	private void setPipetteCursorViewer(Cursor cursor) {
		Logging.getLogger().debug("Viewer setPipette");
		// The cursor goes on the viewer's image panel, not on this panel, because the pipette
		// picks colors from the scanned image.
		Viewer.getInstance().getImagePanel().setCursor(cursor);
		Viewer.getInstance().repaintImagePanel();
		Viewer.getInstance().repaint();
		Viewer.getInstance().revalidate();
	}

	private void button_pipetteActionPerformed(ActionEvent e) {
		isPipetteActive = !isPipetteActive;

		// With auto mode on, checkPipetteActive turns the pipette straight back off and returns
		// true, and the message tells the user why.
		if (checkPipetteActive(isAutoActive))
			Popup_message_viewer.getInstance("desktop").show_popup("auto_active");
	}

	private void button_clearActionPerformed(ActionEvent e) {
		// Emptying colors_display first means addColorsDisplay has nothing to copy, so every
		// swatch is rebuilt with BACKGROUND_COLOR.
		colors_display.clear();
		colors_merged.clear();
		color_position = 0;
		buildColorsDisplay(-1);
	}

	private void button_autoActionPerformed(ActionEvent e) {
		isAutoActive = !isAutoActive;
		
		String none = "None";
		if (isAutoActive) {
			button_auto.setIcon(active);
			String autoName = "auto";
			// Auto mode and the pipette cannot both be active, so switching auto on drops the
			// pipette and restores the viewer cursor.
			checkPipetteActive(true);
			// Selecting auto writes the palette parameter at once; switching auto off leaves it
			// unchanged.
			Set_Get_Param.getInstance().setparamvalue("print", "palette", autoName);
			
		} else {
			button_auto.setIcon(inActive);
			checkPipetteActive(false);
		}
	}

	/**
	 * Syncs the pipette icon and viewer cursor with the current state. It returns true only when
	 * auto mode has just cancelled an active pipette.
	 */
	public boolean checkPipetteActive(boolean isAutoActive) {
		boolean autoActiveAndPipette = false;
		if (isAutoActive) {
			if(isPipetteActive()){
				button_pipette.setIcon(pipetteInActive);
				isPipetteActive = false;
				autoActiveAndPipette = true;
			}
			setPipetteCursorViewer(defaultCursor);
		} else {
			if (isPipetteActive()) {
				button_pipette.setIcon(pipetteActive);
				setPipetteCursorViewer(pipetteCursor);
			} else {
				button_pipette.setIcon(pipetteInActive);
				setPipetteCursorViewer(defaultCursor);
			}
		}
		
		return autoActiveAndPipette;
	}

	/**
	 * Set when preview stored the swatches under TMP_FILE_NAME; setNotifiedActiveStatus then
	 * deletes that palette once the panel is active again.
	 */
	private boolean resetPaletteToAuto = false;
	private void button_previewActionPerformed(ActionEvent e) {

		// Without auto mode, at least two active swatches are needed.
		if(!checkColorsCount())
			return;
		
		String setPalette = paletteName;
		resetPaletteToAuto = false;
		
		// The palette parameter says auto but auto mode is off, so the hand-made swatches go under
		// the temporary name instead of replacing auto.
		if(paletteName.equals("auto") && !isAutoActive()){
			setPalette = TMP_FILE_NAME;
			resetPaletteToAuto = true;
		} 
		
		// For any palette other than auto, the current swatches are passed to setIndexedColors
		// under that name before the parameter points to it.
		if(!setPalette.equals("auto"))
			Set_Get_Param.getInstance().setIndexedColors(setPalette, true);
		
		if (isAutoActive())
			setPalette = "auto";
		
		Set_Get_Param.getInstance().setparamvalue("print", "palette", setPalette);
		
		// In auto mode the colors are fetched back from the store rather than sent to it.
		if(isAutoActive())
			Set_Get_Param.getInstance().getIndexedColors();
		
		// The viewer is refreshed only if the ScanManager has been created, as when the panel runs
		// inside the full application.
		if (ScanManager.isCreated)
			ScanManager.getInstance().refresh_viewer();	
	}

	
	private boolean checkColorsCount() {
		Logging.getLogger().debug("cp:"+color_position+" "+colors_lastPosition+" "+colors_color.size()+" "+colors_display.size());
		// colors_lastPosition is the active count, so one active color or none blocks preview,
		// e.g. 1 < 2.
		if(colors_lastPosition < 2&&!isAutoActive()){
			Popup_message_viewer.getInstance().show_popup(Language.__("not_possible_not_enough_colors"));	
			return false;
		}
		return true;
	}
	
	public boolean isButtonAutoShowing() {
		return button_auto.isShowing();
	}

	public boolean isAutoActive() {
		return isAutoActive;
	}

	public boolean isPipetteActive() {
		// A pipette on a hidden panel never counts as active, even if the flag is still set.
		return isPipetteActive && button_pipette.isShowing();
	}

	public Cursor getPipetteCursor() {
		return pipetteCursor;
	}

	private boolean isPanelColorsActive() {
		return panelColorsActive;
	}

	/**
	 * Starts true. While it is false, swatch clicks are ignored by the ColorButton mouse handler.
	 */
	private boolean panelColorsActive = true;
	public void setNotifiedActiveStatus(boolean isActive) {
		panelColorsActive = isActive;
		if(resetPaletteToAuto&&isActive)
			Set_Get_Param.getInstance().deleteIndexColors(TMP_FILE_NAME);
		checkSetInterfaceColors();
	}

	/**
	 * Builds the three menus. The label given to createButtons is also what changeParam compares
	 * to find out which menu fired.
	 */
	private void initJListButtons() {

		Vector<String> popup_json = new Vector<String>();
		popup_json.add("changeColor");
		popup_json.add("delete");
		leftPopup = new UtilPopupList();
		leftPopup.createButtons(popup_json, Language.__("single_color"));

		popup_json.removeAllElements();
		popup_json.add("select_color");
		popup_json.add("mergeColor");
		popup_json.add("reset");
		popup_json.add("delete");
		rightPopup = new UtilPopupList();
		rightPopup.createButtons(popup_json, Language.__("multi_color"));
		
		popup_json.removeAllElements();
		popup_json.add("delete");
		popup_json.add("save");
		palettePopup = new UtilPopupList();
		palettePopup.setPaletteStyle();
		palettePopup.createButtons(popup_json, Language.__("palette"));
	}
	
	private void setPaletteButton(){
		Vector<String> popup_json = new Vector<String>();
		popup_json.removeAllElements();
		popup_json.add("delete");
		popup_json.add("save");
		palettePopup = new UtilPopupList();
		palettePopup.setPaletteStyle();
		palettePopup.createButtons(popup_json, Language.__("palette"));
	}

	/**
	 * Runs after a menu click: UtilPopupList stores the chosen entry in pvalue and passes its own
	 * label here. Any action other than select_color ends multi-select mode, because the flag is
	 * cleared first and only select_color sets it again from the saved value.
	 */
	private void changeParam(String listName) {
		
		boolean preCntrlDown = isCntrlDown;
		isCntrlDown = false;
		
		String pvalue;
	
		// The menus are told apart by their translated labels, so the labels here must match those
		// used in initJListButtons.
		if (listName.equals(Language.__("single_color"))){
			pvalue = leftPopup.getParamValue();
		}
		else if(listName.equals(Language.__("palette"))){
			pvalue = palettePopup.getParamValue();
		}
		else
			pvalue = rightPopup.getParamValue();

		if (pvalue.equals("changeColor")){
			openColorPicker();
		}
		else if (pvalue.equals("delete")) {
			if(listName.equals(Language.__("single_color"))){
				// Single delete marks the clicked swatch inactive and drops any merge group it
				// represents; the following resetColorsPositions closes the gap.
				resetColorOnButton(color_position);
				removeColorsMerged(color_position);
			} else if(listName.equals(Language.__("palette"))){
				// The palette menu's delete is passed straight to the parameter store with an
				// empty name.
				Set_Get_Param.getInstance().deleteIndexColors("");
			} else if (merge_positions.size() > 0) {
				for (int pos : merge_positions) {
					resetColorOnButton(pos);
					removeColorsMerged(pos);
				}
				merge_positions.clear();
			}

			resetColorsPositions();
			repaintColorsDisplay();
		} else if (pvalue.equals("reset")) {

			// The clicked swatch's "merged" property holds its group key, or -1 for a plain
			// swatch.
			int pos = Integer.valueOf(colors_display.get(color_position).getButton().getClientProperty("merged").toString());
			if (colors_merged.containsKey(pos))
				resetMergedColors(pos);
			else if (merge_positions.size() > 0) {
				merge_positions.clear();
				resetColorsPositions();
				repaintColorsDisplay();
			}

		} else if (pvalue.equals("mergeColor")) {
			// Merging needs at least one selected swatch.
			if (merge_positions.size() > 0)
				makeMergedColors();
			else
				Popup_message_viewer.getInstance("desktop").show_popup(Language.__("no_selection"));
		} else if (pvalue.equals("select_color")) {
			isCntrlDown = !preCntrlDown;

		} else if (pvalue.equals("save")) {
			// auto and none cannot be used as names for a saved palette; the check ignores case,
			// so Auto is refused too.
			Vector<String> notAllowedNames = new Vector<String>(Arrays.asList(new String[]{"auto","none"}));
			String paletteName = palettePopup.getPaletteTitle();
			if(!notAllowedNames.contains(paletteName.toLowerCase()))
				Set_Get_Param.getInstance().setIndexedColors(paletteName,false);
			else 
				Popup_message_viewer.getInstance().show_popup(Language.__("not_possible_save_auto"));
		}

		// The cursor, the menu entry's highlight and the multi-color button icon all reflect
		// multi-select mode after every menu action.
		if (isCntrlDown) {
			setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			rightPopup.setButtonEnable(true, rightPopup.getSelectPosition());
			button_multicolor.setIcon(active);
		} else {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			rightPopup.setButtonEnable(false, rightPopup.getSelectPosition());
			button_multicolor.setIcon(inActive);
		}
	}

	public boolean isCntrlDown() {
		return isCntrlDown;
	}

	/**
	 * Finds the group through the swatch's "merged" property, not its index, because the two can
	 * differ until the next packing.
	 */
	private void removeColorsMerged(int pos) {
		int rp = Integer.valueOf(colors_display.get(pos).getButton().getClientProperty("merged").toString());
		if (colors_merged.containsKey(rp)) {
			colors_merged.remove(rp);
		}
	}

	/**
	 * Copies colors_color back onto the buttons by index, marks only indices listed in
	 * colors_positions as changed, and clears merge marks where no group is keyed. Run after
	 * resetColorsPositions, this moves packed colors to the front, e.g. active swatches 1 and 4
	 * end up at 0 and 1.
	 */
	private void repaintColorsDisplay() {
		int counter = 0;
		for (Color color : colors_color) {
			boolean isChanged = false;
			ColorButton cb = colors_display.get(counter);
			cb.setColor(color);
			if (colors_positions.contains(counter))
				isChanged = true;
			cb.setChanged(isChanged);
			if(!isChanged)
				cb.resetBorder();
			if(!colors_merged.containsKey(counter)){
				cb.resetMerged();
			}
			counter++;
		}
		setRgbDisplay(-1);
	}

	/**
	 * Packs active swatches into colors_color from index 0 in display order and records their new
	 * indices. Example with 8 swatches where 1 and 4 are active: colors_positions becomes [0,1]
	 * and colors_color becomes [c1, c4, background…]. Merge groups are re-keyed to the new index
	 * in the same pass.
	 */
	private void resetColorsPositions() {
		int counter = 0;
		colors_positions.clear();
		// Starts from a fresh colors_color the length of the display, filled with background, so
		// the set calls below always hit valid indices.
		resetColorsHelper(counter, true);
		for (ColorButton colorButton : colors_display) {
			if (colorButton.isChanged()) {
				colors_positions.add(counter);
				colors_color.set(counter, colorButton.color);

				if (colorButton.isMerged()) {
					// colorButton.pos is the button's fixed index, and counter is the index it
					// will have after packing.
					setMergedPosition(counter, colorButton.pos);
				}
				counter++;
			}
		}

		colors_lastPosition = colors_positions.size();
	}

	/**
	 * Averages the selected colors into one swatch. The channels are summed and divided by the
	 * count with integer division, e.g. (200,0,0) and (0,0,101) give (100,0,50). The sources
	 * become inactive, the rest are packed, and the average goes into the first free slot together
	 * with copies of the sources as its group.
	 */
	private void makeMergedColors() {

		int mergePosCount = merge_positions.size();
		int green = 0;
		int red = 0;
		int blue = 0;
		// Copies hold each source's index and color, so they stay as they are even if the original
		// buttons are reused.
		ArrayList<ColorButton> tmpColors = new ArrayList<ColorButton>();

		Collections.reverse(merge_positions);
		for (int pos : merge_positions) {
			
			ColorButton cb = colors_display.get(pos);
			Color c = cb.color;
			red += c.getRed();
			green += c.getGreen();
			blue += c.getBlue();

			tmpColors.add(new ColorButton(pos, c));
			cb.setChanged(false);
			cb.resetBorder();
		}

		// The selection is cleared before packing so no stale selected index remains.
		merge_positions.clear();

		Color mergeColor = new Color(red / mergePosCount, green / mergePosCount, blue / mergePosCount);
		resetColorsPositions();
		repaintColorsDisplay();
		// After packing, colors_lastPosition is the first free slot. At least one slot is free,
		// because the sources were just made inactive.
		colors_merged.put(colors_lastPosition, tmpColors);
		setMergedBorder(colors_lastPosition);
		setColorOnButton(colors_lastPosition, mergeColor);
		// The second pass counts the new merged swatch among the active ones and refreshes its
		// border.
		resetColorsPositions();
		repaintColorsDisplay();
	}

	/**
	 * Splits a merged swatch back into its source colors. The group is copied before it is
	 * removed, the swatch is made inactive and packed, and the grid grows if needed. The stored
	 * colors then fill the free slots from colors_lastPosition.
	 */
	private void resetMergedColors(int pos) {

		ArrayList<ColorButton> rs_ac = copyColorsMerged(pos);
		colors_merged.remove(pos);
		resetColorOnButton(pos);
		resetMergedColor(pos);	
		
		resetColorsPositions();
		repaintColorsDisplay();
		
		// The grid grows only up to 256. Example: 8 swatches, 7 active, one of them a group of 3:
		// after removal 6 + 3 = 9 > 8, so the grid is rebuilt with 9.
		if (colors_positions.size() + rs_ac.size() > count_colors && colors_positions.size() + rs_ac.size() <= 256) {
			count_colors = colors_positions.size() + rs_ac.size();
			buildColorsDisplay(count_colors);
		}

		int counter = colors_lastPosition;

		for (ColorButton cb : rs_ac) {
			// If the grid could not grow enough, source colors beyond the last slot are dropped.
			if (counter < count_colors) {
				resetMergedColor(counter);
				setColorOnButton(counter, cb.color);
				counter++;
			}
		}

		resetColorsPositions();
		repaintColorsDisplay();
	}
	
	private void resetMergedColor(int pos) {
		colors_display.get(pos).resetMerged();
	}

	private ArrayList<ColorButton> copyColorsMerged(int pos) {

		ArrayList<ColorButton> ausgabe = new ArrayList<ColorButton>();
		for (ColorButton cb : colors_merged.get(pos)) {
			ausgabe.add(cb);
		}

		return ausgabe;
	}

	/**
	 * Loads a color list into the swatches. If there are more colors than swatches, the count
	 * grows up to 256 and the new count is written to the parameter store and the expert panel.
	 * For example, 300 colors give 256 swatches, and only the first 256 colors are shown.
	 */
	public void setInterfaceColors(Color[] colors) {
		
		if (colors.length > count_colors) {
			count_colors = colors.length <= MAX_COUNT ? colors.length : MAX_COUNT;
			buildColorsDisplay(count_colors);
			Set_Get_Param.getInstance().setparamvalue("print", "auto_palette_colors", String.valueOf(count_colors));
			Panel_expertmode_color.getInstance().setAutoPaletteColorsCount(String.valueOf(count_colors));
		}

		for (int i = 0; i < colors.length; i++) {
			if (i < count_colors) 
				setColorOnButton(i, colors[i]);
		}

		resetColorsPositions();
		repaintColorsDisplay();
	}

	public Color[] getInterfaceColors() {
		
		// Active indices are 0..k-1 after packing, so the array has no gaps.
		Color[] tmpColors = new Color[colors_positions.size()];
		for (int pos : colors_positions) {
			tmpColors[pos] = colors_color.get(pos);
		}

		return tmpColors;
	}

	/**
	 * Marks the swatch active. Callers run resetColorsPositions afterwards to pack and recount.
	 */
	private void setColorOnButton(int pos, Color color) {

		ColorButton cb = colors_display.get(pos);
		cb.setColor(color);
		cb.setChanged(true);
	}

	/**
	 * The next packing will move this swatch out of the active range.
	 */
	private void resetColorOnButton(int pos) {
		colors_display.get(pos).setChanged(false);
		colors_display.get(pos).resetBorder();
	}

	private void setMergedBorder(int pos) {
		colors_display.get(pos).setMergedBorder();
		colors_display.get(pos).setMerged(pos);
	}

	/**
	 * Moves a merge group from its old key to the swatch's packed index. Any group already under
	 * the new key is replaced and logged.
	 */
	private void setMergedPosition(int pos, int formerPos) {
		
		if (pos != formerPos) {
			ArrayList<ColorButton> put2new = colors_merged.get(formerPos);
			Object xz = colors_merged.put(pos, put2new);
			if (xz != null)
				Logging.getLogger().debug("ungleich null" + ((ColorButton) (((ArrayList) xz).get(0))).mergedPos);
			colors_merged.remove(formerPos);
		}
		setMergedBorder(pos);
	}

	private void setPickerColor(int pos, Color c) {
		
		// A click on an empty swatch past the active ones writes to the first free slot, e.g. 3
		// active swatches and a click on index 6 gives index 3.
		if (pos > colors_lastPosition)
			pos = colors_lastPosition;
		setColorOnButton(pos, c);
		resetColorsPositions();
		repaintColorsDisplay();
	}

	public void setRgbValues(Vector<Integer> vector) {
		// The vector gives red, green and blue in its first three elements, each 0–255, otherwise
		// the Color constructor throws.
		setRgbValues(new Color(((Integer) vector.get(0)).intValue(), ((Integer) vector.get(1)).intValue(), ((Integer) vector.get(2)).intValue()));
	}

	/**
	 * Pipette input. With the color chooser open, the color replaces the selected swatch and
	 * closes the dialog; otherwise it is appended to the first free slot if the grid has room.
	 */
	public void setRgbValues(Color c) {
		if (isPipetteActive()) {
			// the color chooser dialog exists only after it has been opened once
			if (popup != null && popup.isVisible()) {
				setColorOnButton(color_position, c);
				popup.setVisible(false);
				isPipetteActive = false;
				checkPipetteActive(false);
			} else {
				if (colors_lastPosition < count_colors) {
					setColorOnButton(colors_lastPosition, c);
					resetColorsPositions();
					repaintColorsDisplay();
				}
			}
		}
	}
	
	private void setLabelRgb(String msg) {
		label_rgb.setText(msg);
		label_rgb.setVisible(true);
	}

	public void paramChanged(String group, String key, String value) {
		if (group.equals("print") && null != value && (key.equals("auto_palette_colors") || key.equals("palette"))) {
			// An auto_palette_colors change rebuilds with the new count; a palette change rebuilds
			// with -1, so the count is read again from the store.
			buildColorsDisplay(Integer.valueOf(key.equals("auto_palette_colors") ? value : "-1"));
		}
		// Every notification, even from another group or key, reloads the indexed colors and the
		// palette button text.
		Set_Get_Param.getInstance().getIndexedColors();
		setTextPalette();
	}

	/**
	 * Rebuilds the swatch grid for the given count, or the stored count for -1. The button size
	 * and count are set first, the display is cut down and rebuilt, the buttons are added back to
	 * the panel, and the new button list is pushed as the current undo snapshot.
	 */
	private void buildColorsDisplay(int maxColors) {
		
		setCountColors(maxColors);

		// buildColorButtons
		setButtonSize();
		panel_colors.removeAll();
		
		// Cuts the list down from the end until it has at most count_colors entries;
		// addColorsDisplay then builds a fresh list anyway.
		while (colors_display.size() > count_colors)
			colors_display.remove(count_colors);

		addColorsDisplay();
		undos = new ArrayList<ColorButton>();
		for (int i = 0; i < count_colors; i++) {
			panel_colors.add(colors_display.get(i).getButton());
			undos.add(colors_display.get(i));
		}
	
		pushUndoStack();
		
		resetColorsPositions();
		repaintColorsDisplay();

		panel_colors.revalidate();
		panel_colors.repaint();
	}

	/**
	 * Button list from the last rebuild; pushUndoStack stores this list itself, not a copy.
	 */
	private ArrayList<ColorButton> undos = new ArrayList<ColorButton>();
	/**
	 * A normal action moves the old current snapshot to undo and clears redo. During an undo it
	 * moves to redo, and during a redo to undo. The new snapshot then becomes current.
	 */
	private void pushUndoStack() {
		if (UndoRedoStack.getInstance().isNotDoing()) {
			if(!getStack("current").empty()) 
				getStack("undo").push(getStack("current").pop());
			getStack("redo").clear();
		} else {
			String ur = UndoRedoStack.getInstance().undoredo().equals("undo") ? "redo" : "undo";
			if(!getStack("current").empty())
				getStack(ur).push(getStack("current").pop());
		}
		getStack("current").push(undos);
	}

	private Stack<List<ColorButton>> getStack(String name) {
		if (!sessionStacks.containsKey(name))
			sessionStacks.put(name, new Stack<List<ColorButton>>());
		// Each stack is trimmed from the bottom whenever it is fetched with ten or more entries,
		// which keeps undo history to about ten steps.
		if (sessionStacks.get(name).size() >= 10)
			sessionStacks.get(name).removeElementAt(0);
		return sessionStacks.get(name);
	}

	/**
	 * Builds new ColorButtons for every slot. They copy their source only when the palette
	 * parameter is auto; otherwise every slot starts as background. The source is the current
	 * display, or during undo/redo the snapshot popped from the matching stack.
	 */
	private void addColorsDisplay() {
		
		List<ColorButton> tmpColors = new ArrayList<ColorButton>();
		if (UndoRedoStack.getInstance().isNotDoing()) {
			for (int x = 0; x < colors_display.size(); x++)
				tmpColors.add(colors_display.get(x));

		} else {		
			String ur = UndoRedoStack.getInstance().undoredo();
			if (!getStack(ur).empty())
				tmpColors.addAll(getStack(ur).pop());
		}
		colors_display.clear();
		String paletteName = Set_Get_Param.getInstance().getparamvalue("print", "palette");
		for (int i = 0; i < count_colors; i++) {
			if (tmpColors.size() > i && paletteName.equalsIgnoreCase("auto")) {
				colors_display.add(i, new ColorButton(i, ((ColorButton) tmpColors.get(i)).color));
				if (((ColorButton) tmpColors.get(i)).isMerged())
					colors_display.get(i).setMerged(i);
				// Only color, merge flag and active flag are copied; merge groups in colors_merged
				// are not touched here.
				colors_display.get(i).setChanged(((ColorButton) tmpColors.get(i)).isChanged());
			} else
				colors_display.add(i, new ColorButton(i, BACKGROUND_COLOR));
		}
	}

	/**
	 * Called with reset true and start 0. It makes colors_color match colors_display in length,
	 * trims colors_positions, and clamps color_position to the last index so later lookups stay in
	 * range.
	 */
	private void resetColorsHelper(int start, boolean reset) {
		if (reset)
			colors_color = new ArrayList<Color>();
		while (colors_color.size() > colors_display.size())
			colors_color.remove(colors_display.size());
		while (colors_positions.size() > colors_display.size())
			colors_positions.remove(colors_display.size());
		if (color_position >= colors_display.size())
			color_position = colors_display.size() - 1;
		for (int i = start; i < colors_display.size(); i++)
			colors_color.add(i, BACKGROUND_COLOR);
	}

	/**
	 * Bigger grids get smaller buttons: under 64 swatches 25 px, under 128 18 px, otherwise 14 px.
	 */
	private void setButtonSize() {
		
		if (count_colors < 64) {
			BUTTON_SIZE = new Dimension(25, 25);
		} else if (count_colors < 128) {
			BUTTON_SIZE = new Dimension(18, 18);
		} else {
			BUTTON_SIZE = new Dimension(14, 14);
		}
	}

	private Color getSelectedColor() {
		// An inactive swatch gives white as the chooser's starting color.
		if (colors_display.get(color_position).isChanged)
			return colors_display.get(color_position).color;

		return Color.white;
	}

	private boolean isMergedAtPos(int pos) {
		return colors_display.get(pos).isMerged();
	}

	class J_Button extends JButton {

		private static final long serialVersionUID = 1L;
		public int pos;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// A merged swatch gets an orange dot a third of the button width in size, e.g. 8 px at
			// 8,8 on a 25 px button.
			if (isMergedAtPos(pos)) {
				g.setColor(Color.ORANGE);
				int offset = BUTTON_SIZE.width / 3;
				g.fillOval(offset, offset, offset, offset);
			}
		}
	}
	
	/**
	 * Wraps one swatch: a fixed index, its color, its button and its active and merged flags. The
	 * button's "pos" and "merged" properties are how the mouse handlers and changeParam map a
	 * click back to an index and a group.
	 */
	class ColorButton {

		public int pos;
		private Color color;
		private JButton button = new J_Button(); // J_Button - for Merged circle
		protected boolean isChanged = false;
		protected boolean isMerged = false;
		protected int mergedPos;

		public ColorButton(int pos, Color color) {

			// BUTTON_SIZE is read when the button is built, so setButtonSize must run before new
			// ColorButtons are made.
			button.setPreferredSize(BUTTON_SIZE);
			button.setMinimumSize(BUTTON_SIZE);
			button.setBackground(color);

			button.setBorderPainted(true);
			button.setFocusPainted(false);

			button.setUI(new WindowsButtonUI());

			this.pos = pos;
			this.color = color;
			button.addMouseListener(ma);
			button.putClientProperty("pos", pos);
			button.putClientProperty("merged", -1);
			mergedPos = -1;

			((J_Button) button).pos = pos;
			
			// The matte border is set last, after the Windows button UI is installed, so it takes
			// effect.
			paintMatteBorder();
		}
		

		public void paintMatteBorder() {
			// Integer division before widening: 450/25 = 18, 450/18 = 25, 450/14 = 32. Indices
			// below that value get an extra top line.
			float fl = 450 / BUTTON_SIZE.width;
			if (this.pos < fl) {
				button.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.WHITE));
			} else{
				button.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
			}
		}

		public void resetMerged() {
			button.putClientProperty("merged", -1);
			mergedPos = -1;
			isMerged = false;
			resetBorder();
		}

		public void setMerged(int pos) {
			button.putClientProperty("merged", pos);
			mergedPos = pos;
			isMerged = true;
			setMergedBorder();
		}

		public boolean isMerged() {
			return isMerged;
		}

		public void setMergedBorder() {
			button.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.WHITE, Color.BLACK));
		}

		public void setColor(Color color) {
			this.color = color;
			button.setBackground(color);
			// Writes through to colors_color at the button's own index, so that list must be at
			// least as long as the display.
			colors_color.set(pos, color);
		}

		public void setChanged(boolean isChanged) {
			this.isChanged = isChanged;
		}

		public boolean isChanged() {
			return isChanged;
		}

		public void resetBorder() {
			paintMatteBorder();
		}

		public JButton getButton() {
			return button;
		}
		
		MouseAdapter ma = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks are ignored while the panel reports itself inactive.
				if (JButton.class.isInstance(e.getSource()) && isPanelColorsActive()) {
					color_position = Integer.valueOf(((JButton) e.getSource()).getClientProperty("pos").toString());
					if (SwingUtilities.isRightMouseButton(e)) {
						// The multi-color menu opens on right-click only when there is a selection
						// or the swatch is merged; otherwise the click does nothing.
						if (merge_positions.size() > 0 || isMergedAtPos(color_position))
							rightPopup.show_popup(e);
					} else if (e.isControlDown() || isCntrlDown)
						setSelectedButton();
					else 
						leftPopup.show_popup(e);
				}
			}

			public void mouseEntered(MouseEvent e) {
				// Hovering refreshes the tooltip details and the RGB label for that swatch.
				int pos = Integer.valueOf(((JButton) e.getSource()).getClientProperty("pos").toString());
				getDetailInfo(pos);
				setRgbDisplay(pos);
			}

		};
	}

	/**
	 * Builds the hover tooltip from the swatch's flags, indices, color and the size of its merge
	 * group.
	 */
	private void getDetailInfo(int pos) {

		ColorButton cb = colors_display.get(pos);
		int countMerged = 0;

		if (cb.isMerged())
			countMerged = ((ArrayList<ColorButton>) colors_merged.get(pos)).size();

		String tmpDown = "<html> isMerged: " + cb.isMerged() + " <br />" + " count merged: " + countMerged + " <br />" + " RGB: " + cb.color.getRed() + " " + cb.color.getGreen() + " " + cb.color.getBlue() + "</html>";
		
		tmpDown ="<html> isMerged:" + cb.isMerged() + " <br />" + " isChanged"+ cb.isChanged+ " <br />" +
			" pos"+ cb.pos+ " mergedPos:"+ cb.mergedPos+  "<br />" + " count merged: " + countMerged + " <br />" +
			" color"+ cb.color + "</html>";
		
		cb.getButton().setToolTipText(tmpDown);
	}

	private String rgbValue(Integer i) {
		// Pads to three digits for aligned display, e.g. 7 gives 007 and 42 gives 042.
		if (Integer.valueOf(i).intValue() < 10)
			return "00" + i;
		if (Integer.valueOf(i).intValue() < 100)
			return "0" + i;
		return "" + i;
	}

	private Color getButtonColor(int pos) {
		return colors_display.get(pos).color;
	}

	private boolean isActive(int pos) {
		return colors_display.get(pos).isChanged;
	}

	private void setRgbDisplay(int pos) {

		String tmp_str = "";
		// Passing -1, or hovering an inactive swatch, shows only the active count.
		if (pos != -1 && isActive(pos)) {
			Color c = getButtonColor(pos);
			tmp_str = "RGB:" + rgbValue(Integer.valueOf(c.getRed())) + ", " + 
					rgbValue(Integer.valueOf(c.getGreen())) + ", " + 
					rgbValue(Integer.valueOf(c.getBlue()));
		}

		String maxCount = Language.__("count_active_colors") + ": " + colors_positions.size() + " / " + count_colors;
		setLabelRgb(maxCount + "          " + tmp_str);
	}

	private void setSelectedButton() {
		
		// Only active swatches can be selected.
		if (colors_display.get(color_position).isChanged()) {
			JButton tmp = colors_display.get(color_position).getButton();
			if (merge_positions.contains(color_position)) {
				colors_display.get(color_position).paintMatteBorder();
				// removeElement takes an Object, so the int is boxed and removed by value, not by
				// index.
				merge_positions.removeElement(color_position);
			} else {
				// Selected swatches get a white dashed frame around a black dashed frame.
				tmp.setBorder(BorderFactory.createCompoundBorder(new MyBorder(Color.white), new MyBorder(Color.black)));
				merge_positions.add(color_position);

			}

			tmp.setBorderPainted(true);
			tmp.repaint();
		}
	}

	class MyBorder extends AbstractBorder {

		private static final long serialVersionUID = 1L;
		protected Color lineColor;

		public MyBorder(Color color) {
			lineColor = color;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

			Color oldColor = g.getColor();
			g.setColor(lineColor);
			Graphics2D g2 = (Graphics2D) g;
			// Dashes of 2 px on and 2 px off, one pixel wide.
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 2, 2 }, 0));

			int i = 1;
			// The rectangle is inset one pixel on each side to sit inside the one-pixel insets
			// below.
			g.drawRect(x + i, y + i, w - i - i - 1, h - i - i - 1);
			g.setColor(oldColor);
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(1, 1, 1, 1);
		}

		public Insets getBorderInsets(Component c, Insets insets) {
			insets.bottom = 1;
			insets.right = 1;
			insets.top = 1;
			insets.left = 1;
			return insets;
		}
	}

	private void setButtonChanged(boolean isChanged) {
		colors_display.get(color_position).isChanged = isChanged;
	}

	/**
	 * A menu dialog loaded from a form. createButtons fills it with one button per entry, and a
	 * click stores the entry's name in pvalue, hides the dialog and calls changeParam with this
	 * menu's label.
	 */
	class UtilPopupList {

		JDialog popup;
		JLabel label_param;
		JButton[] buttons;
		String pvalue;
		JTextField tf_palette;
		JPanel panel_button;
		JButton button_back;
		JLabel label_page;
		ImageIcon icon_background;
		ImageIcon icon_background_push;
		ImageIcon icon_background_active;

		Font font;
		Font font_palette;

		JLabel getLabelParam() {
			return label_param;
		}

		String getParamValue() {
			return pvalue;
		}

		void setDialog(JDialog popup) {
			this.popup = popup;
		}

		String getDialogName() {
			return inLabel;
		}

		void show_popup(MouseEvent evt) {
			show_popup(evt.getLocationOnScreen());
		}
		
		/**
		 * Keeps the dialog on screen: past the right edge it is moved left, e.g. 160 wide at x
		 * 1850 on a 1920 screen lands at 1760; past the bottom it opens above the point.
		 */
		void show_popup(Point point) {
			Dimension displaySize = Toolkit.getDefaultToolkit().getScreenSize();
			int width = popup.getWidth();
			int height = popup.getHeight();
			
			if (point.x + width > displaySize.width)
				point.x = displaySize.width - width;
			if (point.y + height > displaySize.height)
				point.y -= height;
			
			popup.setLocation(point);
			
			// In the multi-color menu, delete is disabled and shown pressed when nothing is
			// selected.
			if(inLabel.equals(Language.__("multi_color"))&& merge_positions.size() == 0){
				buttons[deletePosition].setEnabled(false);
				buttons[deletePosition].setIcon(icon_background_push);
			} else{
				buttons[deletePosition].setEnabled(true);
				buttons[deletePosition].setIcon(icon_background);
			}

			popup.setVisible(true);
		}

		public void setButtonEnable(boolean swich, int position) {
			try{
				// If position is outside the button array, the exception is printed and caught.
				if (swich) {
					buttons[position].setIcon(icon_background_active);
				}
				else 
					buttons[position].setIcon(icon_background);
			}catch(Exception ee){
				ee.printStackTrace();
			}

		}

		UtilPopupList() {
			initComponents();
		}
		
		int row_height = 25;
		int rows = 5;
		Color btn_color;
		Color btn_color_palette;
		boolean isPaletteStyle = false;
		private String inLabel;
		private int deletePosition;
		private int selectPosition;
		
		/**
		 * Affects the next createButtons call: the title block is built and the button color and
		 * font change to the palette style.
		 */
		public void setPaletteStyle(){
			btn_color = btn_color_palette;
			font = font_palette;
			isPaletteStyle = true;
		}
		
		private void initComponents() {
			try {
				FormCreator obj = new FormCreator(FormLoader.load("spm/layout_desktop/popup/popup_list.jfd"));
				obj.setTarget(this);
				popup = (JDialog) obj.create();
				popup.setVisible(false);
				panel_button = (JPanel) obj.getComponent("panel_buttons");
				button_back = (JButton) obj.getComponent("button_back");
				label_param = (JLabel) obj.getComponent("label_param");
				label_page = (JLabel) obj.getComponent("label_page");	
				
				setText();
				
				icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
				icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
				icon_background_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_active.jpg"));
				
				font = new Font("sansserif", Font.PLAIN, 11);
				btn_color = Color.WHITE;
				
				font_palette = new Font("sansserif", Font.BOLD, 11);
				btn_color_palette = new Color(255,169,0);
				
				obj.getButton("button_scrollup").setVisible(false);
				obj.getButton("button_scrolldown").setVisible(false);


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void setText(){
			button_back.setText(Language.__("Close"));
			label_page.setText(Language.__("Page"));
		}

		/**
		 * Handlers named like this are reached through the form's event bindings after
		 * setTarget(this).
		 */
		private void button_backActionPerformed(ActionEvent e) {
			popup.setVisible(false);
		}

		// Hide the dialog when you click outside
		private void window1WindowDeactivated(WindowEvent e) {
			popup.setVisible(false);
		}
		
		public int getDeletePosition(){
			return deletePosition;
		}
		
		public int getSelectPosition() {
			return selectPosition;
		}
		
		public String getPaletteTitle(){
			return tf_palette.getText();
		}
		
		/**
		 * Lays out five 25 px rows. In palette style, a title block with a name field takes rows
		 * 0–1 and buttons start at row 3; otherwise they start at row 0. The index of the delete
		 * entry is recorded for show_popup.
		 */
		private void createButtons(Vector<String> vausgabe, String inLabel) {
			
			this.inLabel = inLabel;
			label_param.setText(Language.__(inLabel));
			buttons = new JButton[vausgabe.size()];
			
			TableLayout tmpLayout = new TableLayout(new double[][] {{TableLayout.FILL},{row_height}});
			TableLayout tmpLayoutTitle = new TableLayout(new double[][] {{TableLayout.FILL},{34}});
			TableLayout tmpLayoutTitleName = new TableLayout(new double[][] {{TableLayout.FILL},{10,24}});
						
			panel_button.setLayout(tmpLayout);
			
			for(int x = 1; x < rows; x++)
				tmpLayout.insertRow(1, row_height);
			
			int row = 0;
			/* palette title */
			if(isPaletteStyle) {
				String pnamex = paletteName;
				// The name field shows auto_1 instead of auto.
				if(paletteName!=null &&paletteName.equals("auto"))
					pnamex = "auto_1";
				
				URL url = getClass().getClassLoader().getResource("spm/images/background_textfield_160x34.jpg");
				JLabel bfield = new JLabel( new ImageIcon( url ));
				JLabel name = new JLabel("Name");
				JPanel bpanel = new JPanel();
				JPanel backg = new JPanel();
				tf_palette = new JTextField();
				tf_palette.setHorizontalAlignment(SwingConstants.CENTER);
				tf_palette.setFont(new Font("sansserif",Font.BOLD, 11));
				tf_palette.setSize(new Dimension(0,20));
				
				tf_palette.setBorder(null);
				tf_palette.setText(pnamex);
				tf_palette.setOpaque(false);
				name.setFont(new Font("sansserif", Font.PLAIN, 10));
				name.setHorizontalAlignment(SwingConstants.CENTER);

				bpanel.setLayout(tmpLayoutTitle);
				bpanel.setBackground(Color.BLACK);
				
				backg.setLayout(tmpLayoutTitleName);
				backg.setOpaque(false);
				
				backg.add(name,"0 "+0);	
				backg.add(tf_palette,"0 "+1);
				
				bpanel.add(backg, "0 " + 0);
				bpanel.setOpaque(true);
				bpanel.add(bfield,"0 "+0);
				
				panel_button.add(bpanel, new TableLayoutConstraints(0,row,0,row+1,TableLayout.FULL,TableLayout.FULL));
				row+=3;
			}
			
			/* end palette title */
			
			for (int i = 0; i < vausgabe.size(); i++) {
				
				buttons[i] = new JButton(Language.__(vausgabe.get(i)));
				buttons[i].putClientProperty("name", vausgabe.get(i));
				buttons[i].addActionListener(actionListener);
				
				buttons[i].setForeground(btn_color);
				buttons[i].setFont(font);
				buttons[i].setIcon(icon_background);
				buttons[i].setPressedIcon(icon_background_push);
				buttons[i].setMargin(new Insets(0,0,0,0));
				
				buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
				buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);
				
				panel_button.add(buttons[i], new TableLayoutConstraints(0, row, 0, row, TableLayout.FULL,TableLayout.FULL));
				row++;
				
				if(vausgabe.get(i).equals("delete"))
					deletePosition = i;
				if(vausgabe.get(i).equals("select"))
					selectPosition = i;
			}
			
			// Palette style applies to one build only; the palette color and font set by
			// setPaletteStyle stay in place.
			isPaletteStyle = false;
		}

		ActionListener actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// The untranslated entry name is stored, so changeParam compares against fixed
				// keys, not translated text.
				pvalue = (String) ((JButton) event.getSource()).getClientProperty("name");
				popup.setVisible(false);
				changeParam(inLabel);
			}
		};
	}

	
	private void inActivePipette(){
		isPipetteActive = false;
		checkPipetteActive(false);
	}
	
	/**
	 * OK applies the chosen color through setPickerColor, which packs and repaints, then closes
	 * the dialog and ends pipette mode.
	 */
	ActionListener okColor = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setPickerColor(color_position, cchooser.getColor());
			popup.setVisible(false);
			inActivePipette();
		}
	};
	
	ActionListener cancelColor = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			popup.setVisible(false);
			inActivePipette();
		}
	};
	
	ActionListener resetColor = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Reset returns the chooser to the selected swatch's color, or white if that swatch is
			// inactive.
			cchooser.setColor(getSelectedColor());
			inActivePipette();
		}
	};
	
	/**
	 * Pipette mode is switched on with the chooser, so a click in the viewer also sets the color,
	 * through setRgbValues.
	 */
	private void openColorPicker() {
		isPipetteActive = true;
		checkPipetteActive(false);
		createColorChooserPopup();
	}

	private JColorChooser cchooser;
	private JDialog popup;

	private void createColorChooserPopup() {
			
		// A new chooser and dialog are built on each opening.
		cchooser = new JColorChooser(getSelectedColor());
		
		AbstractColorChooserPanel tab1 = cchooser.getChooserPanels()[0];
		AbstractColorChooserPanel tab2 = tab1;
		AbstractColorChooserPanel tab3 = tab1;
		AbstractColorChooserPanel tab4 = tab1;
		
		// Panels are found by class name; any that is not found stays as the first panel.
		for(AbstractColorChooserPanel abccp : cchooser.getChooserPanels()){			
			String panelClass = abccp.getClass().getName();
			if (panelClass.equals("javax.swing.colorchooser.DefaultSwatchChooserPanel")){
				tab4 = abccp;
				tab4.setBackground(Color.DARK_GRAY);
			}else if (panelClass.equals("javax.swing.colorchooser.DefaultRGBChooserPanel")){
				tab2 = abccp;
			}else if(panelClass.equals("javax.swing.colorchooser.DefaultHSBChooserPanel"))
				tab3 = abccp;
		}
		
		PreviewPanel previewPanelColor = new PreviewPanel();
		cchooser.setPreviewPanel(previewPanelColor);
		// The preview repaints on every selection change.
		cchooser.getSelectionModel().addChangeListener(
					new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							previewPanelColor.repaint();
						}
					});
		
		cchooser.getPreviewPanel().setBackground(Color.DARK_GRAY);
		
		GridBagLayout dx = new GridBagLayout();
		popup = new JDialog();
		popup.setLayout(dx);
		popup.setUndecorated(true);
		
		JLabel title_preview = new JLabel(Language.__("preview"));
		
		title_preview.setHorizontalAlignment(SwingConstants.CENTER);
		
		addComponent(popup, dx, title_preview, 0, 0, 2, 1, 1.0, 1.0);
		addComponent(popup, dx, new JLabel(""), 2, 0, 2, 0, 0.0, 0);
		addComponent(popup, dx, cchooser.getPreviewPanel(), 0, 1, 2, 1, 1.0, 1.0);
		addComponent(popup, dx, tab4, 2, 1, 2, 1, 1.0, 1.0);
		addComponent(popup, dx, new JLabel(""), 0, 2, 2, 1, 1.0, 1.0);
		addComponent(popup, dx, new JLabel("   "), 0, 3, 1, 1, 1.0, 1.0);
		addComponent(popup, dx, tab2, 1, 3, 1, 1, 1.0, 1.0);
		addComponent(popup, dx, tab3, 2, 2, 2, 2, 1.0, 1.0);
		
		JButton ok = createButton("Ok", okColor);
		JButton cancel = createButton("Cancel", cancelColor);
		JButton reset = createButton("Reset", resetColor);

		
		JPanel test = new JPanel();
		test.setBackground(Color.BLACK);
		test.setLayout(new FlowLayout());
		test.add(ok);
		test.add(cancel);
		test.add(reset);
		
		addComponent(popup,dx,test,0,4,4,1,1.0,1.0);
		
		// The dialog hides when it loses focus, except while the pipette is active, so the user
		// can click into the viewer without closing it.
		WindowAdapter w = new WindowAdapter(){
			public void windowDeactivated(WindowEvent e){
				if(!isPipetteActive())
					popup.setVisible(false);
			}
		};
		
		popup.addWindowListener(w);
		popup.setLocationRelativeTo(null);
		popup.pack();
		popup.setVisible(true);
	
	}
	
	private JButton createButton(String name, ActionListener action) {
		JButton a = new JButton();
		a.setText(Language.__(name));
		a.setIcon(inActive);
		a.addActionListener(action);
		a.setBorder(null);
		a.setContentAreaFilled(false);
		a.setHorizontalAlignment(SwingConstants.CENTER);
		a.setHorizontalTextPosition(SwingConstants.CENTER);
		a.setFont(new Font("sansserif", Font.BOLD, 11));
		a.setForeground(Color.WHITE);
		return a;
	}
	
	/**
	 * 1 is GridBagConstraints.BOTH, so every component fills its cell.
	 */
	private int gbcFill = 1;
	private void addComponent(Container container, GridBagLayout grid,
							Component instance, int x, int y, int width, int height,
							double weightx, double weighty ) {
	
		GridBagConstraints selfGBC = new GridBagConstraints();
		selfGBC.fill = gbcFill;
		selfGBC.gridx = x;
		selfGBC.gridy = y;
		selfGBC.gridwidth = width;
		selfGBC.gridheight = height;
		selfGBC.weightx = weightx;
		selfGBC.weighty = weighty;
		grid.setConstraints( instance, selfGBC );
		container.add( instance );
	}
	
	class PreviewPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		public PreviewPanel() {
			setPreferredSize(new Dimension(100, 100));
			setBorder(BorderFactory.createRaisedBevelBorder());
		}

		/**
		 * Fills the whole area with the foreground color, which the color chooser keeps set to the
		 * selected color.
		 */
		public void paintComponent(Graphics g) {
			Dimension d = getSize();
			g.setColor(getForeground());
			g.fillRect(0, 0, d.width, d.height);
		}

	}

	// main #############################################
	public static void main(String[] args) {
		try {
			new ScanInterface();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		String sessionID = ScanInterface.connector.getSessionID();

		try {
			ImageInterface.get("localhost", sessionID);
		} catch (Exception eek) {
			eek.printStackTrace();

		}

		JFrame jf = new JFrame();

		// The software mode must be set before getInstance, because the constructor registers the
		// buttons and notifications only for desktop.
		ScanManager.software = "desktop";
		jf.add(Panel_index_colors.getInstance());
		// Pushes the current parameter values out to registered objects such as this panel.
		RegisterParamsNew.getInstance().updateAll();
		jf.setBackground(Color.WHITE);
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.setLocationRelativeTo(null);
		jf.setVisible(true);
		jf.pack();
		jf.repaint();

	}

}
