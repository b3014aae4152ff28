/*
 * Builds the image viewer's toolbar from a .jfd form description and turns its button clicks into
 * operations on a shared Viewer and its image panel: scrolling, zooming, fit to width, view or
 * selection mode, hand panning, high-quality preview, opening, deleting and print preview. One
 * lazily created instance is reached through getInstance, and set_viewer has to be called before
 * the handlers can act, because most of them return early or fail while the viewer field is null.
 * The constructor loads the form, then init fetches the buttons by name, picks desktop or touch
 * icons, sets translated tooltips and registers the buttons with RegisterParamsNew. The mode flags
 * handActive and cut_slider are coordinated with Panel_toolbar_edit so that the cut slider cannot
 * be switched on while its measure or polygon functions are active.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.components.UndoRedoStack;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.ImageInterfaceException;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.gui.Viewer;
import spm.popup.Popup_option_pane_3;
import spm.popup.Popup_preview;

/*****************************************
 *Panel Toolbar Viewer
 *Toolbar Buttons for the viewer 
 *enthaelt ActionPerformed Methoden fuer 
 *die Buttons des Toolbars
 */

public class Panel_toolbar_viewer extends RowePanel {
        
	/**
	 * Shared toolbar, created on the first call of either getInstance overload and returned by
	 * every later call.
	 */
	private static Panel_toolbar_viewer instance = null;
	private static final long serialVersionUID = 1L;
        /**
         * Empty placeholder that init replaces with the root panel the form creates; if form
         * creation throws, this empty panel is what gets added instead.
         */
        private JPanel mainPanel = new JPanel();
	/**
	 * Holds the loaded form, and every button lookup by component name goes through it. If loading
	 * fails in the constructor it stays null, and the first use in init then throws.
	 */
	private FormCreator formCreator;
	private JButton button_hq,button_view_mode,button_viewer_width,
			button_left,button_right,button_up,button_down,button_zoom_in,
			button_zoom_out,button_cut_slider,
                        button_open,
			button_delete,button_pwd,button_cut,button_hand;
	private JPanel panel1;
	private JScrollPane scrollPane1;
	private static String softwareType = "touch";
	/**
	 * Viewer that every handler drives; it stays null until set_viewer is called. Most handlers
	 * check it first and do nothing without it, but setViewMode, setHandMovingActive,
	 * resetHandMovings and setCutSlider use it directly.
	 */
	private Viewer viewer=null;
	/**
	 * Icon variants per button (plain, active and their disabled forms). init loads them from
	 * either the desktop or the touch image set, and the handlers swap them to show which mode is
	 * on.
	 */
	private Icon icon_hq,icon_hq_active,icon_view_mode,icon_view_mode_active,
		icon_view_mode_disabled,icon_view_mode_active_disabled,icon_hq_disabled,
		icon_hq_active_disabled,icon_pwd,icon_pwd_disabled,
		icon_cut,icon_cut_disabled,
		icon_cut_active,icon_cut_active_disabled,
		icon_cut_slider,icon_cut_slider_disabled,
		icon_cut_slider_active,icon_cut_slider_active_disabled,
		icon_hand,icon_hand_active;
	/**
	 * Remembers the last location chosen in the open dialog so the next dialog starts there. It
	 * holds the selected file, and JFileChooser.setCurrentDirectory opens the parent folder when
	 * it is given a file.
	 */
	private File directory;
	/**
	 * True while the cut slider is on. While it is set, selection mode and hand panning are
	 * refused, and callback takes the print_cut area from the slider instead of from the cut
	 * rectangle.
	 */
	private boolean cut_slider=false;
	private Set_Get_Param set_get_param = Set_Get_Param.getNew();
	/**
	 * Yes/no dialog used by the delete handler. init creates it with the "desktop" variant on
	 * desktop builds and with the default constructor otherwise.
	 */
	private Popup_option_pane popup_option_pane;
        private JButton btn_print_preview;

	/**
	 * The form path is built from ScanManager.getSoftware() and ScanManager.xtra, so each software
	 * variant and extra suffix loads its own panel_toolbar_viewer.jfd. A load error is only
	 * logged, and init runs regardless.
	 */
	public Panel_toolbar_viewer() {
            try {
                        this.formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/"+ScanManager.xtra+"panel_toolbar_viewer.jfd"));
            } catch (Exception m) {
                        Logging.getLogger().error("Error: "+m);
                        m.printStackTrace();
            }
            init();
        }

	/**
	 * Maps a command name, compared without regard to case, to a programmatic click on the
	 * matching button. doClick fires the button's action listeners just as a user click would. For
	 * example, "ZOOM_IN" clicks button_zoom_in, and unknown names are ignored.
	 */
	public void doClicks(String s) {
            if (s.equalsIgnoreCase("move_left")) {
                    button_left.doClick();
            } else if (s.equalsIgnoreCase("move_right")) {
                    button_right.doClick();
            } else if (s.equalsIgnoreCase("move_up")) {
                    button_up.doClick();
            } else if (s.equalsIgnoreCase("move_down")) {
                            button_down.doClick();
            } else if (s.equalsIgnoreCase("zoom_in")) {
                            button_zoom_in.doClick();
            } else if (s.equalsIgnoreCase("zoom_out")) {
                            button_zoom_out.doClick();
            } else if (s.equalsIgnoreCase("file_delete")) {
                            button_delete.doClick();
            } else if (s.equalsIgnoreCase("file_open")) {
                            button_open.doClick();
            } else if (s.equalsIgnoreCase("total_img")) {
                            button_viewer_width.doClick();
            }
        }

        /**
         * setTarget is called before create, and every getComponent lookup below runs only after
         * create has built the components. The created root fills the CENTER of a BorderLayout on
         * this panel.
         */
        private void init() {
            // apply formdesigner Formulars
            formCreator.setTarget(this);
            try {
                            mainPanel = (JPanel)formCreator.create();
            } catch (Exception e) {
                            e.printStackTrace();
            }
            setLayout(new BorderLayout());
            add(mainPanel,BorderLayout.CENTER);
            button_hq = (JButton)formCreator.getComponent("button_hq");
            button_view_mode = (JButton)formCreator.getComponent("button_view_mode");
            button_cut = (JButton)formCreator.getComponent("button_cut");
            button_viewer_width = (JButton)formCreator.getComponent("button_viewer_width");
            button_left = (JButton)formCreator.getComponent("button_left");
            button_right = (JButton)formCreator.getComponent("button_right");
            button_up = (JButton)formCreator.getComponent("button_up");
            button_down = (JButton)formCreator.getComponent("button_down");
            button_zoom_in = (JButton)formCreator.getComponent("button_zoom_in");
            button_zoom_out = (JButton)formCreator.getComponent("button_zoom_out");
            button_hand = (JButton)formCreator.getComponent("button_hand");
            button_delete = (JButton)formCreator.getComponent("button_delete");
            button_open = (JButton)formCreator.getComponent("button_open");
            button_pwd = (JButton)formCreator.getComponent("button_pwd");
            panel1 = (JPanel)formCreator.getComponent("panel1");

            // scrollPane1 is looked up only when the xtra suffix is empty. Its horizontal unit
            // increment is set to 16, so each arrow step scrolls 16 pixels.
            if(ScanManager.xtra.equals("")){
                    scrollPane1 = (JScrollPane)formCreator.getComponent("scrollPane1");
                    scrollPane1.getHorizontalScrollBar().setUnitIncrement(16);
            }
            // The preview button is fetched under the form name "btn_preview" through getButton,
            // unlike the other buttons, which are fetched with getComponent and a cast.
            btn_print_preview = formCreator.getButton("btn_preview"); 
            // Desktop builds load the _desktop icon files, a desktop option pane and 30x30 hand
            // icons, and they are the only builds that fetch, translate and register
            // button_cut_slider. Other builds load the plain icons and 57x57 hand icons, leaving
            // button_cut_slider null; setCutSlider touches it only when the software is desktop.
            if (ScanManager.software.equals("desktop")) {
            icon_view_mode = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_desktop.jpg"));
            icon_view_mode_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_disabled_desktop.jpg"));
            icon_view_mode_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_active_desktop.jpg"));
            icon_view_mode_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_active_disabled_desktop.jpg"));

            icon_cut = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_desktop.jpg"));
            icon_cut_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_disabled_desktop.jpg"));
            icon_cut_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_active_desktop.jpg"));
            icon_cut_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_active_disabled_desktop.jpg"));

            icon_cut_slider = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_cut_slider_desktop.jpg"));
            icon_cut_slider_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_cut_slider_disabled_desktop.jpg"));
            icon_cut_slider_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_cut_slider_active_desktop.jpg"));
            icon_cut_slider_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_cut_slider_active_disabled_desktop.jpg"));

            icon_hq_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_active_desktop.jpg"));
            icon_hq = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_desktop.jpg"));
            icon_hq_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_active_disabled_desktop.jpg"));
            icon_hq_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_disabled_desktop.jpg"));

            icon_pwd = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_pwd_desktop.jpg"));
            icon_pwd_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_pwd_disabled_desktop.jpg"));

            popup_option_pane = new Popup_option_pane("desktop");

            icon_hand = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hand_30x30.jpg"));
            icon_hand_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hand_30x30_active.jpg"));
            button_cut_slider = (JButton)formCreator.getComponent("button_cut_slider");
            button_cut_slider.setToolTipText(Language.__("tooltiptext_cut_slider"));
             ComponentHelper.translateTipp(button_cut_slider, "tooltiptext_cut_slider");
            RegisterParamsNew.getInstance().registerButtons(button_cut_slider);
        } else {
            icon_view_mode = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer.jpg"));
            icon_view_mode_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_disabled.jpg"));
            icon_view_mode_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_active.jpg"));
            icon_view_mode_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_viewer_active_disabled.jpg"));

            icon_cut = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area.jpg"));
            icon_cut_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_disabled.jpg"));
            icon_cut_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_active.jpg"));
            icon_cut_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_zoom_area_active_disabled.jpg"));

            icon_hq_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_active.jpg"));
            icon_hq = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq.jpg"));
            icon_hq_active_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_active_disabled.jpg"));
            icon_hq_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hq_disabled.jpg"));

            icon_pwd = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_pwd.jpg"));
            icon_pwd_disabled = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_pwd_disabled.jpg"));
            popup_option_pane = new Popup_option_pane();

            icon_hand = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hand_57x57.jpg"));
            icon_hand_active = new ImageIcon(this.getClass().getResource("/rowe/common_components/gui/images/buttons/button_hand_57x57_active.jpg"));
        }
        // set the tooltips of the buttons
        button_viewer_width.setToolTipText(Language.__("tooltiptext_complete_image"));		
        button_left.setToolTipText(Language.__("tooltiptext_scroll_left"));
        button_right.setToolTipText(Language.__("tooltiptext_scroll_right"));
        button_up.setToolTipText(Language.__("tooltiptext_scroll_up"));
        button_down.setToolTipText(Language.__("tooltiptext_scroll_down"));
        button_zoom_in.setToolTipText(Language.__("tooltiptext_zoom_in"));
        button_zoom_out.setToolTipText(Language.__("tooltiptext_zoom_out"));
        button_view_mode.setToolTipText(Language.__("tooltiptext_fill_cut"));
        button_hq.setToolTipText(Language.__("tooltiptext_preview_low"));
        button_open.setToolTipText(Language.__("tooltiptext_open"));
        button_delete.setToolTipText(Language.__("tooltiptext_delete"));
        button_pwd.setToolTipText(Language.__("tooltiptext_pwd_cut_direct"));
        button_cut.setToolTipText(Language.__("tooltiptext_exact_cut"));
        button_hand.setToolTipText(Language.__("tooltiptext_handmoving"));
        btn_print_preview.setToolTipText(Language.__("tooltiptext_printpreview"));

        ComponentHelper.translateTipp(button_viewer_width, "tooltiptext_complete_image");
        ComponentHelper.translateTipp(button_left, "tooltiptext_scroll_left");
        ComponentHelper.translateTipp(button_right, "tooltiptext_scroll_right");
        ComponentHelper.translateTipp(button_up, "tooltiptext_scroll_up");
        ComponentHelper.translateTipp(button_down, "tooltiptext_scroll_down");
        ComponentHelper.translateTipp(button_zoom_in, "tooltiptext_zoom_in");
        ComponentHelper.translateTipp(button_zoom_out, "tooltiptext_zoom_out");
        ComponentHelper.translateTipp(button_view_mode, "tooltiptext_fill_cut");
        ComponentHelper.translateTipp(button_hq, "tooltiptext_preview_low");
        ComponentHelper.translateTipp(button_open, "tooltiptext_open");
        ComponentHelper.translateTipp(button_delete, "tooltiptext_delete");
        ComponentHelper.translateTipp(button_pwd, "tooltiptext_pwd_cut_direct");
        ComponentHelper.translateTipp(button_cut, "tooltiptext_exact_cut");
        ComponentHelper.translateTipp(button_hand, "tooltiptext_handmoving");
        ComponentHelper.translateTipp(btn_print_preview, "tooltiptext_printpreview");

        // Only disabled icons are assigned here. The enabled icons stay as defined in the form
        // until setViewMode, the hq handler or setPwd replaces them.
        button_view_mode.setDisabledIcon(icon_view_mode_active_disabled);
        button_hq.setDisabledIcon(icon_hq_disabled);
        button_pwd.setDisabledIcon(icon_pwd_disabled);
        
        // Registers the buttons with RegisterParamsNew. Its setButtons(false) and setButtons(true)
        // calls, made elsewhere in this class, bracket the background refresh in the hq handler
        // and are the fallback in showCompleteImage when no image is loaded.
        RegisterParamsNew.getInstance().registerButtons(button_viewer_width);
        RegisterParamsNew.getInstance().registerButtons(button_view_mode);
        RegisterParamsNew.getInstance().registerButtons(button_hq);
        RegisterParamsNew.getInstance().registerButtons(button_left);
        RegisterParamsNew.getInstance().registerButtons(button_right);
        RegisterParamsNew.getInstance().registerButtons(button_up);
        RegisterParamsNew.getInstance().registerButtons(button_down);
        RegisterParamsNew.getInstance().registerButtons(button_zoom_in);
        RegisterParamsNew.getInstance().registerButtons(button_zoom_out);
        RegisterParamsNew.getInstance().registerButtons(button_delete);
        RegisterParamsNew.getInstance().registerButtons(button_pwd);
        RegisterParamsNew.getInstance().registerButtons(button_open);
        RegisterParamsNew.getInstance().registerButtons(button_cut);
        
        (formCreator.getButton("button_undo")).setVisible(false);
        (formCreator.getButton("button_redo")).setVisible(false);
        RegisterParamsNew.getInstance().registerButtons(button_hand);
        RegisterParamsNew.getInstance().registerButtons(btn_print_preview);
        // The print-preview button starts hidden.
        this.showButtonPreview(false);
    }

    /**
     * getCutOut returns "false" when no cut is set, and then the plain preview popup opens. Any
     * other value, such as "cut", opens option pane key "opt_print_cut" with this panel as owner;
     * callback handles the print_cut and print_all messages.
     */
    private void btn_previewActionPerformed(ActionEvent evt) {                                         
            /** 
             * cutout = cut: Schnitt
             * cutout = false: Kein Schnitt
             */
            String cutout = viewer.getImagePanel().getCutOut();
            System.out.println("btn_preview:"+cutout);
            if(!cutout.equals("false")){
                    Popup_option_pane_3.getInstance().show_popup("opt_print_" + cutout,"",this);

            }else{
                    Popup_preview.getInstance().show_popup();
            }
    }

	/**
	 * Creates the shared toolbar on the first call and returns the same object afterwards,
	 * whichever overload created it. Only on creation is softwareType reset to "touch".
	 */
	public static Panel_toolbar_viewer getInstance() {
            if (instance == null) {
            instance = new Panel_toolbar_viewer();
            softwareType = "touch";
        }
        return instance;
	}

	/**
	 * Shares the single instance with getInstance() and leaves softwareType unchanged.
	 */
	public static Panel_toolbar_viewer getInstance(String ht) {
            if (instance == null) {
                    instance = new Panel_toolbar_viewer();
            }
            return instance;
	}

	/**
	 * Shows the whole image using the current refresh flags and switches polygon mode off. It then
	 * leaves hand panning with a full image-panel reset, because true is passed.
	 */
	public void button_viewer_widthActionPerformed(ActionEvent e) {
            showCompleteImage(false);
            Panel_toolbar_edit.getInstance().setPolygon(false);

            resetHandMovings(true);
	}
        
        /**
         * Goes through doClick so that a programmatic fit runs exactly the same handler as the
         * button.
         */
        public void reViewerWidth() {
            button_viewer_width.doClick();
        }
	
	/**
	 * The four arrow handlers pass the direction codes 1 left, 2 right, 3 up and 4 down to
	 * Viewer.setDirection. Each shows a wait cursor around the scroll, restores the global cursor
	 * from Set_Get_Param and ends polygon mode.
	 */
	private void button_leftActionPerformed(ActionEvent e) {
	if (viewer!=null)
	{
			setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

			viewer.setDirection(1);

			setCursor( Set_Get_Param.getInstance().getCursor() );
                        Panel_toolbar_edit.getInstance().setPolygon(false);

    	}
	}

	private void button_rightActionPerformed(ActionEvent e) {
		if (viewer!=null)
		{
			setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

			viewer.setDirection(2);

			setCursor( Set_Get_Param.getInstance().getCursor() );
                        Panel_toolbar_edit.getInstance().setPolygon(false);

	}
	}

	private void button_upActionPerformed(ActionEvent e) {
		if (viewer!=null)
		{
			setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

			viewer.setDirection(3);

			setCursor( Set_Get_Param.getInstance().getCursor() );
                        Panel_toolbar_edit.getInstance().setPolygon(false);

	}
	}

	private void button_downActionPerformed(ActionEvent e) {
		if (viewer!=null)
		{
			setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

			viewer.setDirection(4);

			setCursor( Set_Get_Param.getInstance().getCursor() );
                        Panel_toolbar_edit.getInstance().setPolygon(false);

		}
	}

	/**
	 * Zoom is done only when an image is loaded. The wait cursor is set on both this toolbar and
	 * the viewer, and both are restored afterwards.
	 */
	private void button_zoom_inActionPerformed(ActionEvent e) {
            if (viewer!=null  && viewer.getImagePanel().image_in_viewer())
            {
                    setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

                    viewer.setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

            viewer.getImagePanel().zoom_plus();
			// The status bar shows the zoom status and the image data joined by "   |   ".
			viewer.setLabelStatusBar(viewer.getImagePanel().statusbar()+"   "+"|"+"   "+viewer.getImagePanel().image_data());


			setCursor( Set_Get_Param.getInstance().getCursor() );
                            viewer.setCursor(Set_Get_Param.getInstance().getCursor());

                            // The cursor position display is refreshed after the zoom step, then
                            // polygon mode is switched off.
                            viewer.setCursorPos(viewer.getImagePanel().cursorposition());
                            Panel_toolbar_edit.getInstance().setPolygon(false);

                }
	}

	/**
	 * Mirrors zoom in with zoom_minus. It has the same image check, status-bar text and cursor
	 * restore.
	 */
	private void button_zoom_outActionPerformed(ActionEvent e) {
            if (viewer!=null && viewer.getImagePanel().image_in_viewer())
            {
                    setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

                    viewer.setCursor(	new Cursor(Cursor.WAIT_CURSOR) );

                    viewer.getImagePanel().zoom_minus();
                    viewer.setLabelStatusBar(viewer.getImagePanel().statusbar()+"   "+"|"+"   "+viewer.getImagePanel().image_data());


                        viewer.setCursor(Set_Get_Param.getInstance().getCursor());

                        setCursor( Set_Get_Param.getInstance().getCursor() );
                        viewer.setCursorPos(viewer.getImagePanel().cursorposition());
                        Panel_toolbar_edit.getInstance().setPolygon(false);

            }

	}

	/**
	 * Switches the image panel to view mode and makes the view-mode icon the active one.
	 */
	private void button_view_modeActionPerformed(ActionEvent e) {
            setViewMode("view");
	}

	/**
	 * Selection mode is refused with a message while the cut slider is on, so the two cannot be
	 * active together.
	 */
	private void button_cutActionPerformed(ActionEvent e) {
            if(!cut_slider){
                    setViewMode("selection");
            }else{
                    Popup_message_viewer.getInstance().show_popup("not_possible_cut_slider_active");
            }
	}

        /**
         * True while hand panning is on; set through setHandMovingActive and cleared by
         * resetHandMovings.
         */
        private boolean handActive = false;
        
        public boolean isHandActive(){ return handActive; }

	/**
	 * Panning toggles only when all four hold: an image is loaded, getCutOut is "cut", the cut
	 * slider is off and the index-colour auto display is not showing. Otherwise one message is
	 * shown, checked in this order: cut slider active, indexed colours active, then no zoomed
	 * image.
	 */
	private void button_handActionPerformed(ActionEvent e) {
            if(viewer!=null){
                    // nur wenn Bild vorhanden ist
                    if(viewer.getImagePanel().image_in_viewer() && viewer.getImagePanel().getCutOut().equals("cut") && !cut_slider && !Panel_index_colors.getInstance().isButtonAutoShowing()){
                            setHandMovingActive(!handActive );
                    }else if(cut_slider ){
                            Popup_message_viewer.getInstance().show_popup("not_possible_cut_slider_active");
                    }else if(Panel_index_colors.getInstance().isButtonAutoShowing()){
                            Popup_message_viewer.getInstance().show_popup(Language.__("indexed")+" "+Language.__("active"));
                    }else{
                            Popup_message_viewer.getInstance().show_popup("not_possible_no_image_zoomed");
                    }
            }
	}
        /**
         * Turning panning on only swaps the icon. Turning it off first sets handActive to true so
         * that the guard in resetHandMovings passes, which then clears the flag, restores the icon
         * and cursor without a full reset, and afterwards the pan start point is reset.
         */
        public void setHandMovingActive(boolean ha){
            this.handActive = ha;
            if(handActive){
                    button_hand.setIcon(icon_hand_active);
        } else {
                    handActive = true;
                    resetHandMovings(false);
                    viewer.getImagePanel().resetStartPoint();
                }
        }
        /**
         * Restores the icon and viewer cursor only if panning was on. With ha true the image panel
         * is reset in any case, even when panning was already off.
         */
        public void resetHandMovings(boolean ha){
            if(handActive){
                    handActive = false;
                button_hand.setIcon(icon_hand);
                viewer.getImagePanel().setViewerCursor();
                }
            if(ha){
                // Viewer reset
                viewer.getImagePanel().reset();
            }
        }

        /**
         * Without a loaded image, this only re-enables the registered buttons. With one, it
         * renders the whole image: the first argument to the image panel is true when either the
         * viewer's refresh flag or refresh is set, and the flag is then cleared. For example,
         * after an hq toggle sets the flag, one fit passes true and the next passes false.
         */
        public void showCompleteImage(boolean refresh){
            if (viewer != null ) {
                if(viewer.isImageInViewer()){

                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                    Logging.getLogger().debug("showCompleteImage" + refresh + " vrefresh" + viewer.getRefresh());

                        try {
                            if (viewer.getRefresh() || refresh) {
                                viewer.getImagePanel().showCompleteImage(true, false);
                                viewer.setRefresh(false);
                            } else {
                                viewer.getImagePanel().showCompleteImage(false, false);
                            }
                            Panel_toolbar_edit.getInstance().setPolygon(false);
                        } catch (Exception e) {
                            Logging.getLogger().error("Error: " + e);
                            e.printStackTrace();
                        }

                        // Bild im Viewer
                        if (viewer.getImagePanel().image_in_viewer()) {
                            // The status bar is updated only when the image panel reports an
                            // image.
                            viewer.setLabelStatusBar(viewer.getImagePanel().statusbar());
                        }

                        // Set Cursor
                        set_get_param.getNew();
                        viewer.setCursor(Set_Get_Param.getInstance().getCursor());
                        setCursor(Set_Get_Param.getInstance().getCursor());

                        viewer.setCursorPos(viewer.getImagePanel().cursorposition());


                } else {
                    RegisterParamsNew.getInstance().setButtons(true);
            }
        }
        }

	/**
	 * Any mode other than "view" means selection. Each branch shows the active icon pair on one
	 * button and the plain pair on the other, then switches the image panel's mode to match.
	 */
	public void setViewMode(String mode){
		if(mode.equals("view")){
                    button_view_mode.setIcon(icon_view_mode_active);
                    button_view_mode.setDisabledIcon(icon_view_mode_active_disabled);
                    button_cut.setIcon(icon_cut);
                    button_cut.setDisabledIcon(icon_cut_disabled);
                    viewer.getImagePanel().change_modus_view();
            }else{
                    button_cut.setIcon(icon_cut_active);
                    button_cut.setDisabledIcon(icon_cut_active_disabled);
                    button_view_mode.setIcon(icon_view_mode);
                    button_view_mode.setDisabledIcon(icon_view_mode_disabled);
                    viewer.getImagePanel().change_modus_select();
            }
	}

	/**
	 * Toggles the viewer's high-quality preview flag, and with it the icon pair and tooltip, then
	 * passes the new value to the image interface. If that call throws, the error is logged but
	 * the button has already switched.
	 */
	private void button_hqActionPerformed(ActionEvent e) {
            if(viewer != null){
                    if (viewer.getPreviewHq()==false)
                    {
                            viewer.setPreviewHq(true);
                            button_hq.setIcon(icon_hq_active);
                            button_hq.setDisabledIcon(icon_hq_active_disabled);
                            button_hq.setToolTipText(Language.__("tooltiptext_preview_high"));
                            ComponentHelper.translateTipp(button_hq, "tooltiptext_preview_high");

                            try {
                                    viewer.getImagePanel().getImageInterface().setpreview_hq(viewer.getPreviewHq());

                            }catch(Exception exc){
                                    Logging.getLogger().error("Error: "+exc);
                                    exc.printStackTrace();
                            }
                    } else {
                            viewer.setPreviewHq(false);
                            button_hq.setIcon(icon_hq);
                            button_hq.setDisabledIcon(icon_hq_disabled);
                            button_hq.setToolTipText(Language.__("tooltiptext_preview_low"));
                            ComponentHelper.translateTipp(button_hq, "tooltiptext_preview_low");

                            try {
                                    viewer.getImagePanel().getImageInterface().setpreview_hq(viewer.getPreviewHq());

                            }catch(Exception exc){
                                    Logging.getLogger().error("Error: "+exc);
                                    exc.printStackTrace();
                            }

                    }
                    // When an image is shown, a background thread re-renders it under a centred
                    // 300x50 "refresh" label. For example, an 800x600 panel gives x = 400-150 =
                    // 250 and y = 300-25 = 275. The registered buttons are disabled before the
                    // thread starts and re-enabled at its end, which blocks clicks during the
                    // refresh.
                    if (viewer.getImagePanel().image_in_viewer()) {
                            Thread thread_zoom = new Thread() {
                                    @Override
                                    public void run() {

                                    int[] xywh=new int[4];
                                    xywh[0] = viewer.getImagePanel().getWidth()/2 - 150;
                                    xywh[1] = viewer.getImagePanel().getHeight()/2 - 25;
                                    xywh[2] = 300;
                                    xywh[3] = 50;
                                    viewer.setLabelActionStatus(true, xywh,"refresh");
                                    if (viewer.getImagePanel().Refresh() == "ready") {
                                            viewer.setLabelActionStatus(false, xywh,"refresh");
                                    }
                                    RegisterParamsNew.getInstance().setButtons(true);

                                    }
                            };
                            RegisterParamsNew.getInstance().setButtons(false);
                            thread_zoom.start();
                    }
                    // Marks the viewer for refresh, so the next showCompleteImage renders again
                    // with true.
                    viewer.setRefresh(true);

            }//viewer
	}

	/**
	 * Undo runs only when a viewer is set.
	 */
	private void button_undoActionPerformed(ActionEvent e) {
	if (viewer!=null)
    {
    UndoRedoStack.getInstance().doUndo();
    }
	}

	/**
	 * Opens a new JFileChooser inside its own JDialog. The filter accepts folders and the listed
	 * extensions regardless of case, so "MAP.TIF" passes.
	 */
	private void button_openActionPerformed(ActionEvent e) {
		if (viewer!=null)
		{
			final JFileChooser chooser = new JFileChooser();
			JDialog dialog = new JDialog();
                        dialog.setIconImage(this.getToolkit().getImage("rowe/common_components/gui/images/logo64x64.jpg"));
			dialog.getContentPane().add(chooser,BorderLayout.CENTER);
			
			chooser.setDialogTitle("  "+(Language.__("load_image")));
			chooser.setFileFilter(new FileFilter(){
		    	@Override
			public boolean accept(File f){
				return f.isDirectory() ||
				f.getName().toLowerCase().endsWith(".tif") ||
				f.getName().toLowerCase().endsWith(".jpg") ||
                                f.getName().toLowerCase().endsWith(".pdf") ||
                                f.getName().toLowerCase().endsWith(".jp2") ||
                                // PLT Dateien von Plot werden auch als Bild gelesen
                                f.getName().toLowerCase().endsWith(".plt") ||
                                f.getName().toLowerCase().endsWith(".ps") ||
                                // Calibrierungsdateien
                                f.getName().toLowerCase().endsWith(".cal");
		            }
		            
		                // The description is built from the configured formats rather than the
		                // accept list. For example, {"tif","jpg"} gives "Image-Files (*.tif;
		                // *.jpg)", and an empty array gives "Image-Files ()".
		                @Override
			    	public String getDescription(){
                                    String[] str = Set_Get_Param.getInstance().getFileFormats();
                                    String ret="Image-Files (";
                                    for(int i=0; i < str.length;i++){
                                            if(i>0){ ret +="; ";}
                                            ret += "*."+str[i];
                                    }
		                return ret+")";
			}
		    	});
			
			// On first use the chooser's default folder is adopted. If the stored location no
			// longer exists, the chooser's current folder replaces it, and that folder is used
			// next time.
			if (directory!=null){
				chooser.setCurrentDirectory(directory);
			}else{
				directory=chooser.getCurrentDirectory();
			}
			
			if(!directory.exists()){
				directory=chooser.getCurrentDirectory();
			}
			
			int ret=chooser.showDialog(dialog,(Language.__("Load")));
			
			// Before loading, deskew points, the cut slider, measure and polygon modes and the
			// mouse cursor are cleared so that no mode from the previous image carries over. The
			// panel mode is then set to "open".
			if (ret==JFileChooser.APPROVE_OPTION)
			{	
                                viewer.getImagePanel().resetDeskewPoints();
                                setCutSlider(false);
                                Panel_toolbar_edit.getInstance().setMeasure(false);
                                Panel_toolbar_edit.getInstance().setPolygon(false);
                                viewer.getImagePanel().setMouseCursor("normal");
				// Bild laden
				viewer.loadImage(chooser.getSelectedFile(),this);
				// open
				viewer.getImagePanel().set_mode("open");
			
				// Stores the selected file, and the next dialog opens in its folder.
				directory=chooser.getSelectedFile();
			}
        	// Panning is left and the image panel reset whether the dialog was approved or
        	// cancelled.
        	resetHandMovings(true);

		}
	}

	/**
	 * Needs a loaded image. It switches to selection mode and ends polygon mode before asking the
	 * viewer to set the virtual edges.
	 */
	private void button_pwdActionPerformed(ActionEvent evt) throws ImageInterfaceException {
            if ((viewer!=null) && (viewer.getImagePanel().image_in_viewer()))
            {
                    setViewMode("selection");
                    Panel_toolbar_edit.getInstance().setPolygon(false);
                    viewer.setVirtualEdges();
            }

	}

	/**
	 * refreshingOptPreview(true) is called whenever a viewer is set, even without an image.
	 * Deletion itself needs an image, first resets panning, and asks for confirmation on a
	 * separate thread named "OptionPane".
	 */
	private void button_deleteActionPerformed(ActionEvent e) {
            if (viewer!=null)
            {
                    Viewer.getInstance().refreshingOptPreview(true);
                    if (viewer.getImagePanel().image_in_viewer()) {
                        resetHandMovings(true);
                            Thread thread_del = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                            popup_option_pane.show_popup("opt_del_viewer_image", "", "", "");
                                            // Only a "yes" answer clears deskew points, slider,
                                            // measure and polygon modes and the cursor, then
                                            // removes the image and the histogram. Any other
                                            // answer leaves everything as it is.
                                            if (popup_option_pane.getAnswer().equals("yes")) {
                                                    viewer.getImagePanel().resetDeskewPoints();
                                                    // Cut-Slider entfernen
                                                    setCutSlider(false);
                                                    Panel_toolbar_edit.getInstance().setMeasure(false);
                                                    Panel_toolbar_edit.getInstance().setPolygon(false);
                                                    viewer.getImagePanel().setMouseCursor("normal");
                                                    viewer.remove_image_from_viewer();
                                                    // ScanMgrHisto entfernen
                                                     viewer.getImagePanel().removeScanManagerHistogram();
                                            }
                                    }
                            }, "OptionPane");
                            thread_del.start();
                    }//ende if
            }//ende if(viewer != null

	}

    /**
     * Requires either the "pro" or the "ADVANCED_CROP" license. The slider toggles only while
     * neither measure nor polygon mode is on, and otherwise the message names whichever is active,
     * measure being checked first. Turning the slider on also refreshes the option preview.
     */
    private void button_cut_sliderActionPerformed(ActionEvent evt) {                                                  
            if(ScanManager.getInstance().softwareLicense("pro") || ScanManager.getInstance().softwareLicense("ADVANCED_CROP")){
                    if (!Panel_toolbar_edit.getInstance().getMeasure() && !Panel_toolbar_edit.getInstance().getPolygon()){
                            cut_slider = !cut_slider;
                            if(cut_slider){
                                   Viewer.getInstance().refreshingOptPreview(true);
                            }
                            setCutSlider(cut_slider);
                    }else{
                            if(Panel_toolbar_edit.getInstance().getMeasure()){
                                    showErrMsg("not_possible_measure_function_active");
                            }else if(Panel_toolbar_edit.getInstance().getPolygon()){
                                    showErrMsg("not_possible_polygon_function_active");
                        }
            }
            }else{
                    showErrMsg("not_possible_license_required_pro");
            }
	}

    private void button_redoActionPerformed(ActionEvent e) {
            UndoRedoStack.getInstance().doRedo();
	}

	/**
	 * The button is disabled only when the printer type is "file" or "mail" and enable is false.
	 * For example, setPwd(false) with any other printer type leaves it enabled with its normal
	 * icon.
	 */
	public void setPwd(boolean enable){
		if((Set_Get_Param.getInstance().getparamvalue("print","info_printer_type").equals("file") || Set_Get_Param.getInstance().getparamvalue("print","info_printer_type").equals("mail")) && !enable){
			button_pwd.setIcon(icon_pwd_disabled);
			button_pwd.setEnabled(false);
		}else{
			button_pwd.setIcon(icon_pwd);
			button_pwd.setEnabled(true);
		}
	}

	/**
	 * Must be called before the handlers can act, because nearly all of them go through this
	 * viewer.
	 */
	public void set_viewer(Viewer view){
		this.viewer=view;
	}

	public JButton getButtonHq(){
		return this.button_hq;
	}

    public boolean getCutSlider(){
            return this.cut_slider;
    }

	/**
	 * Handles three messages. "remove_image_from_viewer" clears deskew points and cursor and
	 * removes the image, "print_all" opens the full preview, and "print_cut" opens the preview
	 * cropped to the cut area.
	 */
	@Override
    public void callback(String message){
		if(message.equals("remove_image_from_viewer")){
			viewer.getImagePanel().resetDeskewPoints();
            viewer.getImagePanel().setMouseCursor("normal");
            viewer.remove_image_from_viewer();
		}
        System.out.println("callback: "+message);
			if(message.equals("print_cut") || message.equals("print_all")){
                if(message.equals("print_all")){
                    Popup_preview.getInstance().show_popup();
                }else{
                    // Without the slider, the cut rectangle is read from the image panel and
                    // passed as x, y, w, h. Note that h is read before w, but the call order is x,
                    // y, w, h.
                    if(!getInstance().getCutSlider() ){
                        // Kein Slider
            			// x, y, b, h
                		int x = viewer.getImagePanel().getCutX();
                		int y = viewer.getImagePanel().getCutY();
                		int h = viewer.getImagePanel().getCutH();
                		int w = viewer.getImagePanel().getCutW();
                           // Preview aktualisieren
                        Popup_preview.getInstance().show_popup(x,y,w,h);

                    }else{
                        // Slider is selected
                            int[] cut = viewer.getImagePanel().setCutBySlider("print_preview","",0);
                            // Preview aktualisieren
                            Popup_preview.getInstance().show_popup(cut[0],cut[1],cut[2],cut[3]);
                    }
                }

		}//print
	}

	/**
	 * Applies the current global cursor from Set_Get_Param to the form's root panel.
	 */
	public void check_cursor(){
            mainPanel.setCursor(Set_Get_Param.getInstance().getCursor() );
	}

        /**
         * Acts only on desktop builds, the only ones where button_cut_slider is fetched. Switching
         * on turns panning off and forces view mode, and it disables the edit function toolbar.
         * Switching off re-enables that toolbar and restores the viewer cursor. Both paths reset
         * the slider and repaint.
         */
        public void setCutSlider(boolean b){
            if(ScanManager.software.equals("desktop")){
                cut_slider = b;
                if(b){
                        // HandMoving ausschalten
                        setHandMovingActive(false);
                        // set viewmode to view
                        setViewMode("view");
                        button_cut_slider.setIcon(icon_cut_slider_active);
                        button_cut_slider.setDisabledIcon(icon_cut_slider_active_disabled);
                        Panel_toolbar_edit.getInstance().setFunctionToolbar(false);
                } else {
                        button_cut_slider.setIcon(icon_cut_slider);
                        button_cut_slider.setDisabledIcon(icon_cut_slider_disabled);
                        Panel_toolbar_edit.getInstance().setFunctionToolbar(true);
                        viewer.getImagePanel().setViewerCursor();
}
                viewer.getImagePanel().resetCutSlider();
                viewer.repaintImagePanel();
            }
        }
        /** Zeigt eine Meldung im Viewer-Popup an.
         */
	private void showErrMsg(String err){
            Popup_message_viewer.getInstance().show_popup(err);
	}
        /**
         * btn is a form component name such as "button_undo". The tooltip is set directly, without
         * a translation key.
         */
        public void setUndoRedoToolTip(String btn,String tt){
            JButton b = formCreator.getButton(btn);
            b.setToolTipText(tt);
        }        
        /**
         * Hides the print-preview button found under the form name "btn_preview".
         */
        public void showButtonPreview(boolean b){
            (formCreator.getButton("btn_preview")).setVisible(false);
        }

}
