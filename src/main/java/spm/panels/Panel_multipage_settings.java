/*
 * Builds the single shared Swing panel that controls a multi-page set scan. It is loaded from a
 * form file and shows the set's file name and page count, with buttons to interrupt and resume the
 * scan, delete the last page and close the set. The set itself lives in Set_Get_Param. The panel
 * keeps only its own interrupt flag, which decides how the count label, startSet and the close
 * button behave. startSet opens a set, and init_set then greys or whitens the controls and
 * registers or unregisters the interrupt and delete buttons with RegisterParamsNew. Closing a set
 * that has pages goes through a three-option popup, which answers through callback. Slow steps run
 * on new threads; buttons are disabled with setButtons(false) before each thread starts, and the
 * threads that end by calling setButtons(true) turn them back on.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.panels.RowePanel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.popup.Popup_option_pane_3;

public class Panel_multipage_settings extends RowePanel implements Notify{

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static Panel_multipage_settings instance = null;

    /**
     * This JPanel holds all the rest of the Panels.
     */
    private JPanel mainPanel = new JPanel();
    /**
     * Kept as a field because registerParamsNew is handed this creator after the try block, even
     * when loading failed and it is still null.
     */
    private FormCreator formCreator;

    private JPanel panel_filename;
    private JPanel panel_scans_in_set;
    private JLabel label_title_filename;
    private JLabel label_filename;
    private JLabel label_scans;
    private JLabel label_title;
    private JLabel label_count;
    private JButton button_remove_set_file;
    private JButton button_close_set;
    private JButton button_interrupt;

    private Icon icon_interrupt_active;
    private Icon icon_interrupt;

    /**
     * True while a set scan is interrupted; while it is set, the page count is frozen, startSet
     * does nothing and the close button only switches to the file settings panel.
     */
    private boolean interrupt = false;

    public Panel_multipage_settings(){

        super();

        // Initialize form creator.
        try {
            // The form variant is chosen by inserting ScanManager.getSoftware() between "spm/" and
            // "panels/", so each software build can load its own layout.
            formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_multipage_settings.jfd"));
            // Making this panel the form's target is what links the private ...ActionPerformed
            // handlers below to the form's buttons.
            formCreator.setTarget(this);
            mainPanel = (JPanel) formCreator.create();
            // Get the components.

            // Get Panels.
            panel_filename = (JPanel) formCreator.getComponent("panel_filename");
            panel_scans_in_set = (JPanel) formCreator.getComponent("panel_scans_in_set");

            // Get labels.
            label_filename = (JLabel) formCreator.getComponent("label_filename");
            // Cleared so that setFilenameLabel, which only writes into an empty label, accepts the
            // first name of the next set.
            label_filename.setText("");
            label_scans = (JLabel) formCreator.getComponent("label_scans");
            label_title = (JLabel) formCreator.getComponent("label_title");
            label_count = (JLabel) formCreator.getComponent("label_count");

            // Get Buttons.
            button_remove_set_file = (JButton)formCreator.getComponent("button_remove_set_file");

            button_close_set = (JButton)formCreator.getComponent("button_close_set");
            button_close_set.putClientProperty("button_function","close_set_multipage");

            button_interrupt = (JButton)formCreator.getComponent("button_interrupt");

            // Layout
            this.setLayout(new BorderLayout());
            // The Panel which contains all the items is set Central.
            this.add(mainPanel,BorderLayout.CENTER);

            panel_filename = (JPanel) formCreator.getComponent("panel_filename");
            ClassLoader classLoader = this.getClass().getClassLoader();
            // Only the desktop build fetches label_title_filename; set_text checks the same
            // condition before using it, because it stays null otherwise. The desktop images are
            // 279x37 and 130x37, the other build uses 375x50 and 175x50.
            if(ScanManager.software.equals("desktop")){
                label_title_filename = (JLabel) formCreator.getComponent("label_title_filename");
                URL url_bg_transparent = classLoader.getResource("spm/images/background_textfield_279x37_black.jpg");
                ImageIcon icon_textfield = new ImageIcon(url_bg_transparent);
                JLabel label_bg = new JLabel(icon_textfield);
                panel_filename.setOpaque(true);
                // A black text-field image is placed on the panel with the layout constraint "0 0"
                // to act as a background.
                panel_filename.add(label_bg,"0 0");


                url_bg_transparent = classLoader.getResource("spm/images/background_textfield_130x37_black.jpg");
                icon_textfield = new ImageIcon(url_bg_transparent);
                label_bg = new JLabel(icon_textfield);
                panel_scans_in_set.setOpaque(true);
                panel_scans_in_set.add(label_bg,"0 0");

                

                // Two icons are kept so the interrupt button can swap between its active look
                // while interrupted and its normal look after resuming.
                icon_interrupt_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x37_active.jpg"));
                icon_interrupt = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_130x37.jpg"));

            }else{
                URL url_bg_transparent = classLoader.getResource("spm/images/background_textfield_375x50_black.jpg");
                ImageIcon icon_textfield = new ImageIcon(url_bg_transparent);
                JLabel label_bg = new JLabel(icon_textfield);
                panel_filename.setOpaque(true);
                panel_filename.add(label_bg,"0 0");

                url_bg_transparent = classLoader.getResource("spm/images/background_textfield_175x50_black.jpg");
                icon_textfield = new ImageIcon(url_bg_transparent);
                label_bg = new JLabel(icon_textfield);
                panel_scans_in_set.setOpaque(true);
                panel_scans_in_set.add(label_bg,"0 0");

                icon_interrupt_active = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_175x50_active.jpg"));
                icon_interrupt = new ImageIcon(this.getClass().getResource("/spm/images/button_backgr_175x50.jpg"));


            }


        } catch (Exception e) {
            Logging.getLogger().error("Error: " + e);
            e.printStackTrace();
        }

        RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        // All three buttons start out registered; init_set later unregisters the interrupt and
        // delete buttons whenever no set is active.
        RegisterParamsNew.getInstance().registerButtons(button_close_set);
        RegisterParamsNew.getInstance().registerButtons(button_interrupt);
        RegisterParamsNew.getInstance().registerButtons(button_remove_set_file);

        set_text();
    }

    /**
     * Lazy creation on first call; later calls return the same panel.
     */
    public static Panel_multipage_settings getInstance() {
        if (instance == null)
            instance = new Panel_multipage_settings();
        return instance;
    }

    /**
     * Only the first name after a clear is kept: setFilenameLabel("a") followed by
     * setFilenameLabel("b") leaves "a" until closeSet empties the label.
     */
    public void setFilenameLabel(String filename){
        if(label_filename.getText().equals("")){
            label_filename.setText(filename);
        }
    }

    /**
     * Chooses between three cases. If a set is active and not yet interrupted, the scan is
     * interrupted. If no set is active but the flag is set, the scan is resumed. Anything else
     * shows "not_possible". In both of the first two cases, a batch mode other than 0 shows
     * "batchscan_active" instead. A second press while already interrupted with the set still
     * active does nothing.
     */
    private void button_interruptActionPerformed(java.awt.event.ActionEvent evt) {
        if(Set_Get_Param.getInstance().getSetActive()){

            if(Set_Get_Param.getInstance().getBatchmode() == 0){
                if(!interrupt){
                    button_interrupt.setIcon(icon_interrupt_active);
                    interrupt = true;
                    Thread t = new Thread(){
                        public void run(){
                            // The current settings are saved to the "tmp" template before
                            // switching to the "scan_interrupt" session and are loaded again
                            // afterwards, so they carry over into the new session.
                            Set_Get_Param.getInstance().setSetScan(false);
                            Set_Get_Param.getInstance().saveTemplate("tmp","tmp",false);
                            Set_Get_Param.getInstance().new_session("scan_interrupt","");
                            Set_Get_Param.getInstance().loadTemplate("tmp","tmp");
                            RegisterParamsNew.getInstance().setButtons(true);
                            // The close button is relabelled because, while interrupted,
                            // button_close_setActionPerformed only switches to the file settings
                            // panel.
                            button_close_set.setText(Language.__("file_settings"));
                        }
                    };
                    // Buttons are disabled before the thread starts and re-enabled at the end of
                    // its run, so no other action can run while the session changes.
                    RegisterParamsNew.getInstance().setButtons(false);
                    t.start();
                }
            }else{
                Popup_message_viewer.getInstance().show_popup("batchscan_active");
            }
        }else if(!Set_Get_Param.getInstance().getSetActive() && interrupt){
            if(Set_Get_Param.getInstance().getBatchmode() == 0){
                button_interrupt.setIcon(icon_interrupt);
                interrupt = false;
                Thread t = new Thread(){
                    public void run(){
                        Set_Get_Param.getInstance().change_session("scan_interrupt_off");
                        Set_Get_Param.getInstance().setSetScan(true);
                        RegisterParamsNew.getInstance().updateAll();
                        RegisterParamsNew.getInstance().setButtons(true);
                        // Restores the label set_text gives the close button, since closing the
                        // set works normally again.
                        button_close_set.setText(Language.__("save_multipage"));

                    }
                };
                RegisterParamsNew.getInstance().setButtons(false);
                t.start();

            }else{
                Popup_message_viewer.getInstance().show_popup("batchscan_active");
            }
        }else {
            Popup_message_viewer.getInstance().show_popup("not_possible");
        }

    }

    /**
     * Works only with an active set that holds at least one file. The confirmation runs on its own
     * thread named "OptionPane", and its answer is read as soon as show_popup returns. After a
     * confirmed delete, the viewer is cleared if no file remains and refreshed otherwise, and the
     * count label is updated.
     */
    private void button_remove_set_fileActionPerformed(java.awt.event.ActionEvent evt) {
        if(Set_Get_Param.getInstance().getSetActive()){
            if(Set_Get_Param.getInstance().getNumSetFiles() > 0){
                Thread dialog = new Thread(new Runnable(){
                    @Override
                    public void run()
                    {
                        Popup_option_pane.getInstance().show_popup("opt_del_file_in_set","","","");
                        if(Popup_option_pane.getInstance().getAnswer().equals("yes")){
                                Set_Get_Param.getInstance().removeLastSetFile();
                                if(Set_Get_Param.getInstance().getNumSetFiles() == 0){
                                    ScanManager.getInstance().remove_image_from_viewer();
                                }else{
                                    ScanManager.getInstance().refresh_viewer();
                                }
                                setNumSetFiles();
                        }
                    }
                },"OptionPane");
                dialog.start();
            }else{
                Popup_message_viewer.getInstance().show_popup("not_possible");
            }
        }else {
            Popup_message_viewer.getInstance().show_popup("not_possible");
        }
    }

    /**
     * When not interrupted, a set with pages asks through Popup_option_pane_3, which is given this
     * panel so it can answer via callback; an empty set is closed at once. While interrupted, the
     * set stays open and only the file settings panel is shown.
     */
    private void button_close_setActionPerformed(java.awt.event.ActionEvent evt) {

        if(!interrupt){
            if(Set_Get_Param.getInstance().getNumSetFiles() > 0){
                Popup_option_pane_3.getInstance().show_popup("close_multipage_set","",this);
            }else{
                closeSet();
            }
        }else{
            Panel_scan.getInstance().showPanel("file_settings");
        }
    }

    /**
     * The set is stopped before init_set runs, so init_set reads the stopped state, greys the
     * controls and removes the interrupt and delete buttons. The labels are reset to "0" and empty
     * for the next set.
     */
    private void closeSet(){

        Set_Get_Param.getInstance().start_stop_Set("stop");
        label_count.setText("0");
        label_filename.setText("");
        Set_Get_Param.getInstance().setSetScan(false);
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_interrupt);
        RegisterParamsNew.getInstance().removeRegisteredButtons(button_remove_set_file);
        init_set();
        Panel_scan.getInstance().showPanel("file_settings");
    }

    /**
     * Fills the labels, button texts and tooltips from Language keys. label_title_filename is
     * handled only in the desktop build, where it exists.
     */
    private void set_text(){

        label_title.setText(Language.__("multipage_settings"));

        if(ScanManager.software.equals("desktop")){
            label_title_filename.setText(Language.__("Filename"));
            ComponentHelper.translateTipp(label_title_filename,"Filename");
        }

        label_scans.setText(Language.__("pages")+":");
        button_interrupt.setText(Language.__("Interrupt"));
        button_remove_set_file.setToolTipText(Language.__("Delete last scan in set"));
        button_interrupt.setToolTipText(Language.__("Interrupt set scan"));


        button_interrupt.setText(Language.__("interrupt_multipage"));
        button_remove_set_file.setText(Language.__("delete_last_page"));
        button_close_set.setText(Language.__("save_multipage"));

        ComponentHelper.translateTipp(label_title,"multipage_settings");
        ComponentHelper.translateTipp(label_scans,"pages");
        ComponentHelper.translateTipp(button_interrupt,"interrupt_multipage");
        ComponentHelper.translateTipp(button_remove_set_file,"delete_last_page");
        ComponentHelper.translateTipp(button_interrupt,"interrupt_multipage");
        ComponentHelper.translateTipp(button_close_set,"save_multipage");
    }

    /**
     * While interrupted, the label keeps its last value. Otherwise it shows the set's file count,
     * for example "3" with three files, or "0" when no set is active.
     */
    public void setNumSetFiles(){
        int num = Set_Get_Param.getInstance().getNumSetFiles();
        if(!interrupt){
            if(Set_Get_Param.getInstance().getSetActive()){
                label_count.setText(num+"");
            }else{
                label_count.setText("0");
            }
        }
    }

    /**
     * A second call while a set is already active, or while interrupted, does nothing, so a set is
     * never started twice.
     */
    public void startSet(){
        if(!interrupt){
            if(!Set_Get_Param.getInstance().getSetActive()){
                Set_Get_Param.getInstance().start_stop_Set("start");
                Set_Get_Param.getInstance().setSetScan(true);
                init_set();
            }
        }
    }

    /**
     * Reads the set state from Set_Get_Param. No set means grey text and unregistered interrupt
     * and delete buttons; an active set means white text and registered buttons.
     */
    private void init_set(){
        if(!Set_Get_Param.getInstance().getSetActive()){
            button_interrupt.setForeground(Color.gray);
            button_remove_set_file.setForeground(Color.gray);
            label_scans.setForeground(Color.gray);
            label_count.setForeground(Color.gray);
            RegisterParamsNew.getInstance().removeRegisteredButtons(button_interrupt);
            RegisterParamsNew.getInstance().removeRegisteredButtons(button_remove_set_file);
        }else{
            button_interrupt.setForeground(Color.white);
            button_remove_set_file.setForeground(Color.white);
            if(ScanManager.software.equals("desktop")){
                label_scans.setForeground(Color.white);
                label_count.setForeground(Color.white);
            }else{
                label_scans.setForeground(Color.white);
                label_count.setForeground(Color.white);
            }
            RegisterParamsNew.getInstance().registerButtons(button_interrupt);
            RegisterParamsNew.getInstance().registerButtons(button_remove_set_file);
        }
    }

    public void paramChanged(String paramName, String paramVal, String section) {
    }

    /**
     * Receives the button function chosen in the close popup. "close_set_and_print" closes the set
     * on a new thread, then calls Panel_control.setData(true) and ScanManager.closeSet.
     * "close_set_cancel" closes on the calling thread. Any other string is ignored.
     */
    public void callback(String buttonFunction){

        if(buttonFunction.equals("close_set_and_print")){
            Thread thread = new Thread(){
                @Override
                public void run(){
                    closeSet();
                    init_set();
                    Panel_control.getInstance().setData(true);
                    ScanManager.getInstance().closeSet();
                }
            };
            thread.start();
        }

        if(buttonFunction.equals("close_set_cancel")) {
            closeSet();
            init_set();
        }
    }


}
