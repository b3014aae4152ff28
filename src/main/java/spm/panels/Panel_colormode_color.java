/*
 * Shows three fixed color-mode buttons (line, foto, mixed) and a "more" button that opens a paged
 * popup listing the other color templates found by a directory listing. Picking a mode loads a
 * template through Set_Get_Param ("color_file" when the printer type is "file", otherwise
 * "color"), stores it as print/colormode_template, refreshes every registered parameter and then
 * the viewer. setButtons(String) swaps icons so the chosen mode looks active, and paramChanged
 * re-runs that check whenever the registered print/grayscale notification fires. scroll_start is
 * shared by the popup's scroll listeners and createButtons, and show_popup must run first because
 * it supplies the panel, labels and dialog that createButtons and the listeners use.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class Panel_colormode_color extends javax.swing.JPanel implements Notify {

    /**
     * Replaced in the constructor by the panel built from the form file.
     */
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
    /**
     * Sized to the whole favorites list on each render, but only the slots of the visible page are
     * filled.
     */
    private JButton[] buttons;
    private JLabel label_param;
    private JLabel label_page;
    private Icon icon_cad_active, icon_truecolor, icon_cad_truecolor, icon_more;
    private Icon icon_cad, icon_truecolor_active, icon_cad_truecolor_active, icon_more_active;
    private Icon icon_background, icon_background_push;
    /**
     * Static, so every instance shares the values written by the most recently constructed panel;
     * rows is 5 in each software branch.
     */
    private static int row_height, rows;
    private static Font font;
    private int counter = 0;
    /**
     * Index of the first favorite shown in the popup; it moves only in steps of rows and is not
     * reset when the popup is reopened, so the last viewed page is shown again.
     */
    private int scroll_start = 0;
    /**
     * Screen point of the last mouse press on the more button, used to place the popup; null until
     * the first press.
     */
    private Point p;

    // Constructor
    public Panel_colormode_color() {
	try {
	    // Load form and create components
	    formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "panels/" + "panel_colormode_color.jfd"));
	    formCreator.setTarget(this);
	    mainPanel = (JPanel) formCreator.create();
	    setLayout(new BorderLayout());
	    add(mainPanel, BorderLayout.CENTER);
	} catch (Exception ex) {
	    Logging.getLogger().error("Error: " + ex);
	    ex.printStackTrace();
	}

	button_more = (JButton) formCreator.getComponent("button_more");
	button_line = (JButton) formCreator.getComponent("button_line");
	button_photo = (JButton) formCreator.getComponent("button_photo");
	button_line_photo = (JButton) formCreator.getComponent("button_line_photo");

	button_line.setForeground(Color.black);
	button_photo.setForeground(Color.black);
	button_line_photo.setForeground(Color.black);

	// Each variant picks its own icon sizes, popup row height and font; the popup list below
	// depends on row_height and font set here.
	if (ScanManager.software.equals("tablet")) {
	    this.icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active_tablet.jpg"));
	    this.icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_tablet.jpg"));
	    this.icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_tablet.jpg"));
	    this.icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70.jpg"));

	    this.icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_tablet.jpg"));
	    this.icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active_tablet.jpg"));
	    this.icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active_tablet.jpg"));
	    this.icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_95x70_active.jpg"));

	    this.icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
	    this.icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
	    row_height = 75;
	    font = new Font("sansserif", Font.BOLD, 16);
	    rows = 5;

	} else if (ScanManager.software.equals("touch")) {
	    this.icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active.jpg"));
	    this.icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor.jpg"));
	    this.icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor.jpg"));
	    this.icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62.jpg"));

	    this.icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad.jpg"));
	    this.icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active.jpg"));
	    this.icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active.jpg"));
	    this.icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_85x62_active.jpg"));

	    this.icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
	    this.icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
	    row_height = 75;
	    font = new Font("sansserif", Font.BOLD, 14);
	    rows = 5;
	} else {
	    this.icon_cad_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_active_desktop.jpg"));
	    this.icon_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_desktop.jpg"));
	    this.icon_cad_truecolor = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_desktop.jpg"));
	    this.icon_more = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45.jpg"));

	    this.icon_cad = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_desktop.jpg"));
	    this.icon_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_truecolor_active_desktop.jpg"));
	    this.icon_cad_truecolor_active = new ImageIcon(getClass().getResource("/spm/images/button_colormode_cad_truecolor_active_desktop.jpg"));
	    this.icon_more_active = new ImageIcon(getClass().getResource("/spm/images/button_backgr_61x45_active.jpg"));

	    this.icon_background = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25.jpg"));
	    this.icon_background_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_160x25_push.jpg"));
	    row_height = 25;
	    font = new Font("sansserif", Font.PLAIN, 11);
	    rows = 5;
	}

	// registriere Parameter
	RegisterParamsNew.getInstance().registerNotifyObj(this, "print", "grayscale");
	// Registers the form's components with the shared parameter registry so updateAll can refresh
	// them after a template load.
	RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	RegisterParamsNew.getInstance().registerButtons(button_more);
	// The three fixed mode buttons are registered with an extra "raw_mode" argument, while the
	// more button is registered without one.
	RegisterParamsNew.getInstance().registerButtons(button_line, "raw_mode");
	RegisterParamsNew.getInstance().registerButtons(button_photo, "raw_mode");
	RegisterParamsNew.getInstance().registerButtons(button_line_photo, "raw_mode");

	set_text();
    }

    /**
     * The arguments are ignored; the current values are re-read from Set_Get_Param instead.
     */
    public void paramChanged(String group, String key, String value) {
	check_colormode();
    }

    private void viewer_refresh() {
	ScanManager.getInstance().refresh_viewer();
    }

    /**
     * Icons are switched at once on the event thread, while the template itself loads in the
     * background thread started by loadColormodeTemplate.
     */
    private void button_lineActionPerformed(ActionEvent e) {
	loadColormodeTemplate("line");
	setButtons("line");
    }

    private void button_photoActionPerformed(ActionEvent e) {
	loadColormodeTemplate("foto");
	setButtons("foto");
    }

    private void button_line_photoActionPerformed(ActionEvent e) {
	loadColormodeTemplate("mixed");
	setButtons("mixed");
    }

    /**
     * RegisterParamsNew.setButtons(boolean) is a different method from this class's
     * setButtons(String) and is called with false before loading. The template is loaded before
     * colormode_template is written, and updateAll runs after both so registered components show
     * the loaded values before the viewer refresh.
     */
    private void loadColormodeTemplate(final String template) {
	new Thread() {

	    @Override
	    public void run() {

		RegisterParamsNew.getInstance().setButtons(false);

		// lade Template
		if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("file")) {
		    Set_Get_Param.getInstance().loadTemplate("color_file", template);
		} else {
		    Set_Get_Param.getInstance().loadTemplate("color", template);
		}
		Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", template);
		
		// Parameter aktualisieren
		RegisterParamsNew.getInstance().updateAll();
		ScanManager.getInstance().refresh_viewer();
	    }
	}.start();
    }

    private void button_moreActionPerformed(ActionEvent e) {
	this.show_popup();
    }

    /**
     * In Swing the mouse press arrives before the action event, so p already holds this click's
     * location when show_popup runs.
     */
    private void button_moreMousePressed(MouseEvent e) {
	p = e.getLocationOnScreen();
    }

    /**
     * Acts only when grayscale is the string "false" and a color license exists; otherwise nothing
     * is stored and the icons stay as they are. Example: grayscale "false" with an empty template
     * stores "mixed" and highlights the mixed button; a stored "line" is written back unchanged
     * and highlights the line button.
     */
    private void check_colormode() {
	String grayscale = Set_Get_Param.getInstance().getparamvalue("print", "grayscale");
	String colormode_template = Set_Get_Param.getInstance().getparamvalue("print", "colormode_template");

	// grayscale false -> color
	if (grayscale.equals("false") && Set_Get_Param.getInstance().hasColorLicense()) {
	    if (colormode_template.equals("")) {
		Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", "mixed");
		colormode_template = "mixed";
	    } else {
		Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", colormode_template);
	    }

	    this.setButtons(colormode_template);
	}
    }

    /**
     * A new dialog is built from popup_list.jfd on every call; the local formCreator shadows the
     * field, so the main panel's creator is not touched. The dialog is shown before its parts are
     * looked up, and the scroll listeners are attached to the freshly created buttons each time.
     */
    private void show_popup() {
	try {
	    // Load form and create components
	    FormModel formModel = FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_list.jfd");
	    FormCreator formCreator = new FormCreator(formModel);
	    formCreator.setTarget(this);
	    popup = (JDialog) formCreator.create();
	    if (p != null) {
		popup.setLocation(p);
	    }
	    popup.setVisible(true);
	    panel_buttons = (JPanel) formCreator.getComponent("panel_buttons");
	    button_scrollup = (JButton) formCreator.getComponent("button_scrollup");
	    button_scrollup.addActionListener(scrollup_actionListener);
	    button_scrolldown = (JButton) formCreator.getComponent("button_scrolldown");
	    button_scrolldown.addActionListener(scrolldown_actionListener);
	    label_param = (JLabel) formCreator.getComponent("label_param");

	    label_page = (JLabel) formCreator.getComponent("label_page");
	    button_back = (JButton) formCreator.getComponent("button_back");
	    button_back.setText(Language.__("Close"));

	    // Renders the page that starts at the remembered scroll_start, not always the first page.
	    this.createButtons(scroll_start);

	} catch (Exception ex) {
	    Logging.getLogger().error("Error: " + ex);
	    ex.printStackTrace();
	}

    }

    /**
     * Rebuilds the popup's page of template buttons and its page label. Example with 12 favorites
     * and rows 5: rest 2, pages 2 plus 1 equals 3; start_index 5 gives (5+5)/5 = 2, so the label
     * reads "Page 2 / 3". An empty list leaves the page label empty and adds no buttons.
     */
    private void createButtons(int start_index) {
	Vector list;
	list = this.getFavorites("color");

	int pages = 0;
	int akttual_page = 0;
	int rest = 0;
	buttons = new JButton[list.size()];
	TableLayout layout;
	layout = new TableLayout();

	// label beschreibung
	ComponentHelper.oneLabel(this.label_param, Language.__("Mode"));
	ComponentHelper.translateTipp(this.label_param, "Mode");
	ComponentHelper.translateTipp(this.button_back, "Close");

	// label seitenzahl
	int size = buttons.length;
	String page = "";
	if (size > 0) {

	    rest = buttons.length % (rows);
	    pages = buttons.length / (rows);
	    akttual_page = (start_index + rows) / rows;

	    if (rest > 0) {
		pages += 1;
	    }
	    page = Language.__("Page") + " " + akttual_page + " / " + pages;
	}
	ComponentHelper.oneLabel(this.label_page, page);
	ComponentHelper.translateTipp(this.label_page, "Page");

	// set layout
	TableLayout tableLayout = new TableLayout(new double[][]{{TableLayout.FILL}, {row_height}});
	panel_buttons.removeAll();
	panel_buttons.setLayout(tableLayout);

	for (int i = 1; i < rows; i++) {
	    tableLayout.insertRow(1, row_height);
	}

	int counter = 0;
	// Only indices start_index up to start_index+rows-1 are built; counter maps them to table rows
	// 0 through rows-1.
	for (int n = start_index; n < list.size() && n < start_index + rows; n++) {
	    buttons[n] = new JButton((String) list.get(n));

	    // "None" is swapped for the key "g2b_converter_None" before translation, but the client
	    // property below still keeps the raw entry.
	    if (buttons[n].getText().equals("None")) {
		buttons[n].setText("g2b_converter_None");
	    }
	    ComponentHelper.translateTipp(buttons[n], buttons[n].getText());
	    buttons[n].setText(Language.__(buttons[n].getText()));
	    // The untranslated list entry is stored here; actionListener reads it back as the template
	    // name to load.
	    buttons[n].putClientProperty("name", list.get(n));
	    buttons[n].addActionListener(actionListener);
	    buttons[n].setForeground(Color.white);
	    buttons[n].setFont(font);
	    buttons[n].setIcon(this.icon_background);
	    buttons[n].setPressedIcon(this.icon_background_push);
	    buttons[n].setMargin(new Insets(0, 0, 0, 0));
	    buttons[n].setVerticalTextPosition(SwingConstants.CENTER);
	    buttons[n].setHorizontalTextPosition(SwingConstants.CENTER);
	    panel_buttons.add(buttons[n], new TableLayoutConstraints(0, counter, 0, counter, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	    counter++;
	}
	panel_buttons.revalidate();
	panel_buttons.repaint();

    }

    /**
     * Disables the registered buttons, hides the popup and starts a thread that posts the work
     * back to the event thread with invokeLater, so the template load itself runs on the event
     * thread. Choosing the template that is already stored only re-enables the buttons; any other
     * choice highlights the more button, loads the template, stores its name, then runs updateAll
     * and refreshes the viewer.
     */
    ActionListener actionListener = new ActionListener() {

	public void actionPerformed(ActionEvent source) {
	    final String param_value = (String) ((JButton) source.getSource()).getClientProperty("name");

	    Thread load_templ = new Thread() {

		@Override
		public void run() {

		    SwingUtilities.invokeLater(new Runnable() {

			public void run() {

			    if (!param_value.equals(Set_Get_Param.getInstance().getparamvalue("print", "colormode_template"))) {
				setButtons("more");
				//Template laden
				
				if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("file")) {
				    Set_Get_Param.getInstance().loadTemplate("color_file", param_value);
				} else {
				    Set_Get_Param.getInstance().loadTemplate("color", param_value);
				}
				Set_Get_Param.getInstance().setparamvalue("print", "colormode_template", param_value);
				// Parameter aktualisieren
				RegisterParamsNew.getInstance().updateAll();
				ScanManager.getInstance().refresh_viewer();

			    } else {
				RegisterParamsNew.getInstance().setButtons(true);
			    }
			}
		    });


		}
	    };

	    // Buttons sperren
	    RegisterParamsNew.getInstance().setButtons(false);
	    load_templ.start();
	    popup.setVisible(false);
	}
    };
    /**
     * Advances one page only while entries remain past the current page. Example with 12 entries:
     * scroll_start goes 0 to 5, 5 to 10, and stays at 10 because 10 < 7 fails.
     */
    ActionListener scrolldown_actionListener = new ActionListener() {

	public void actionPerformed(ActionEvent e) {
	    Vector list = getFavorites("color");

	    if (scroll_start < (list.size() - rows)) {
		scroll_start = scroll_start + rows;
	    }
	    createButtons(scroll_start);
	    popup.setVisible(true);
	}
    };
    /**
     * Because scroll_start changes only in steps of rows starting from 0, subtracting one page
     * while it is above 0 never takes it below 0.
     */
    ActionListener scrollup_actionListener = new ActionListener() {

	public void actionPerformed(ActionEvent e) {

	    if (scroll_start > 0) {
		scroll_start = scroll_start - rows;
	    }
	    createButtons(scroll_start);
	    popup.setVisible(true);
	}
    };
 

    /**
     * The list is re-read from the template directory on every call, and the three fixed templates
     * are removed because they have their own buttons. remove(Object) drops only the first
     * matching entry.
     */
    private Vector getFavorites(String param) {
	Vector list;
	list = Set_Get_Param.getInstance().listDir(param);
	list.remove("foto");
	list.remove("line");
	list.remove("mixed");
	return list;
    }

    /**
     * Any value other than line, foto or mixed, including "more" and custom template names,
     * highlights the more button and labels it "Mode" with the stored template name, shortened by
     * checkString.
     */
    private void setButtons(String selected) {
	if (selected.equals("line")) {
	    button_line.setIcon(this.icon_cad_active);
	    button_photo.setIcon(this.icon_truecolor);
	    button_line_photo.setIcon(this.icon_cad_truecolor);
	    button_more.setIcon(this.icon_more);
	    button_more.setText(Language.__("more..."));
	} else if (selected.equals("foto")) {
	    button_line.setIcon(this.icon_cad);
	    button_photo.setIcon(this.icon_truecolor_active);
	    button_line_photo.setIcon(this.icon_cad_truecolor);
	    button_more.setIcon(this.icon_more);
	    button_more.setText(Language.__("more..."));
	} else if (selected.equals("mixed")) {
	    button_line.setIcon(this.icon_cad);
	    button_photo.setIcon(this.icon_truecolor);
	    button_line_photo.setIcon(this.icon_cad_truecolor_active);
	    button_more.setIcon(this.icon_more);
	    button_more.setText(Language.__("more..."));
	} else {
	    button_line.setIcon(this.icon_cad);
	    button_photo.setIcon(this.icon_truecolor);
	    button_line_photo.setIcon(this.icon_cad_truecolor);
	    button_more.setIcon(this.icon_more_active);
	    ComponentHelper.twoSizes(button_more, Language.__("Mode"), this.checkString(Set_Get_Param.getInstance().getparamvalue("print", "colormode_template")));
	    ComponentHelper.translateTipp(button_more, Set_Get_Param.getInstance().getparamvalue("print", "colormode_template"));
	}
    }

    /**
     * No code here calls these private handlers; they are bound by name through the forms loaded
     * with this panel as their target.
     */
    private void window1WindowDeactivated(WindowEvent e) {
	this.popup.setVisible(false);
    }

    private void button_backActionPerformed(ActionEvent e) {
	this.popup.setVisible(false);
    }

    /**
     * Each fixed button gets an empty first line and a translated second line; tooltips use the
     * untranslated keys.
     */
    private void set_text() {
	button_more.setText(Language.__("more..."));

	ComponentHelper.twoSizes(button_line, "", Language.__("Line"));
	ComponentHelper.twoSizes(button_photo, "", Language.__("Photo"));
	ComponentHelper.twoSizes(button_line_photo, "", Language.__("mixed"));

	ComponentHelper.translateTipp(button_line, "Line");
	ComponentHelper.translateTipp(button_photo, "Photo");
	ComponentHelper.translateTipp(button_line_photo, "mixed");
	ComponentHelper.translateTipp(button_more, "more...");
    }

    /**
     * Translates the name and shortens it to ScanManager.str_max_length2 characters plus "...",
     * putting the full text in the more button's tooltip. Example with a limit of 10: "Technical
     * drawing" becomes "Technical ..." and the tooltip shows the whole phrase. A null translation
     * is returned as is.
     */
    private String checkString(String param) {

	String param_medias_reduced = Language.__(param);
	if (param_medias_reduced != null) {
	    if (param_medias_reduced.length() > ScanManager.str_max_length2) {
		button_more.setToolTipText(Language.__(param_medias_reduced));
		param_medias_reduced = "" + param_medias_reduced.subSequence(0, ScanManager.str_max_length2) + "...";

	    }
	}
	return param_medias_reduced;
    }
}
