/*
 * Builds, once per application, an undecorated dialog with a digits-only text field captioned by
 * the "Interpolation" language key and OK and Cancel buttons stacked below it. init reads
 * ScanManager.software a single time to choose the 320x75 or 170x34 button images, so that value
 * must be set before the first getInstance call. Either button hides the dialog and passes its
 * untranslated name to the registered Notify as paramChanged("print", "button", name). The caller
 * then reads the typed text through getValue. addNotify should run before show_popup, or button
 * presses only hide the dialog.
 */
package spm.popup;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.language.Language;

import spm.ScanManager;

public class PopupTextEntry {
    private static Object sync = new Object();
    private static PopupTextEntry instance = null;
    private JDialog popup;
    private Icon button_backgr;
    private Icon button_backgr_push;
    private Icon textfield_backgr;
    private JTextField text;
    /**
     * Only one listener is kept; a later addNotify call replaces the earlier one.
     */
    private Notify notify;
    /**
     * Set to the button image size: 75 by 320 for touch and tablet, 34 by 170 otherwise.
     */
    private int row_height;
    private int row_width;
    
    private PopupTextEntry() {
        init();
    }
    
    /**
     * The dialog, images and layout are built only on first use, so later changes to
     * ScanManager.software do not affect an existing instance.
     */
    public static PopupTextEntry getInstance() {
        if (instance == null) {
            instance = new PopupTextEntry();
        }
        
        return instance;
    }
    
    public void addNotify(Notify notify) {
        this.notify = notify;
    }
    
    private void init() {
        this.popup = new JDialog();
        popup.setUndecorated(true);
        
        
        // The columns are a 5 px margin, a filling centre column and a 5 px margin. The rows are a
        // 5 px margin, the text field row, the button row and a 5 px margin, and the two FILL rows
        // split the remaining height equally.
        JPanel contentPanel = this.getContentPanel(
                new TableLayout(
                new double[][]{
                    {5, TableLayout.FILL, 5},
                    {5, TableLayout.FILL, TableLayout.FILL, 5}}));
        
        this.popup.setLayout(new BorderLayout());
        this.popup.add(contentPanel, BorderLayout.CENTER);
        
        // Touch and tablet get the large 320x75 buttons, and every other value, including desktop,
        // gets 170x34. Both branches use the same text field background.
        if (ScanManager.software.equals("touch") || ScanManager.software.equals("tablet")) {
            this.button_backgr = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75.jpg"));
            this.button_backgr_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_320x75_push.jpg"));
            this.textfield_backgr = new ImageIcon(getClass().getResource("/spm/images/background_textfield_170x34.jpg"));
            this.row_height = 75;
            this.row_width = 320;
        } else {
            this.button_backgr = new ImageIcon(getClass().getResource("/spm/images/button_backgr_170x34.jpg"));
            this.button_backgr_push = new ImageIcon(getClass().getResource("/spm/images/button_backgr_170x34_push.jpg"));
            this.textfield_backgr = new ImageIcon(getClass().getResource("/spm/images/background_textfield_170x34.jpg"));
            this.row_height = 34;
            this.row_width = 170;
        }
        
        
        text = new JTextField();
        text.setBorder(null);
        // Replacing the document makes every insertion, typed or pasted, pass through
        // IntegerDocument's check.
        text.setDocument(new IntegerDocument());
        // Cell (1,1) is the centre column and the first content row, between the margins.
        contentPanel.add(getTextfieldLabel(text, "Interpolation"), constraint(1, 1, 1, 1, TableLayout.CENTER, TableLayout.FULL));
        contentPanel.add(getButtonPanel(), constraint(1, 2, 1, 2, TableLayout.CENTER, TableLayout.FULL));
        
        // pack runs after all content has been added so the dialog is sized to fit it, and a null
        // reference component centres the dialog on the screen.
        this.popup.pack();
        this.popup.setLocationRelativeTo(null);
        
        
    }
    
    
    
    /**
     * The parameter named button is the text field. The image label serves as the container, with
     * the caption on top and the field filling the centre over the background image.
     */
    private JLabel getTextfieldLabel(JTextField button, String name) {
        JLabel label = new JLabel(Language.__(name));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(new Font("sansserif", Font.BOLD, 11));
        label.setForeground(Color.WHITE);
        JLabel background = new JLabel(this.textfield_backgr);
        background.setLayout(new BorderLayout());
        background.setOpaque(false);
        background.add(label, BorderLayout.NORTH);
        button.setOpaque(false);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        background.add(button, BorderLayout.CENTER);
        return background;
    }
    
    
    private JPanel getContentPanel(TableLayout layout) {
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        
        panel.setBackground(Color.BLACK);
        ((TableLayout) panel.getLayout()).setHGap(5);
        ((TableLayout) panel.getLayout()).setVGap(5);
        return panel;
    }
    
    
    /**
     * Same start and end values, as used here, put the component in a single cell.
     */
    private TableLayoutConstraints constraint(int col1, int row1, int col2, int row2,
            int hAlign, int vAlign) {
        
        return new TableLayoutConstraints(col1, row1, col2, row2, hAlign, vAlign);
    }
    
    private JPanel getButtonPanel() {
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        
        buttonPanel.setLayout(new BorderLayout());
        
        // In the BorderLayout, OK in the centre takes the remaining height and Cancel in the south
        // takes its preferred height.
        JButton okButton = button("ok");
        okButton.addActionListener(this.button_action);
        JButton cancelButton = button("cancel");
        cancelButton.addActionListener(this.button_action);
        
        buttonPanel.add(okButton, BorderLayout.CENTER);
        buttonPanel.add(cancelButton, BorderLayout.SOUTH);
        
        return buttonPanel;
    }
    
    /**
     * One listener serves both buttons. It reads the "value" client property, which holds the
     * untranslated key, so the listener receives "ok" or "cancel" whatever language is shown.
     */
    private ActionListener button_action = new ActionListener() {
        
        @Override
	public void actionPerformed(ActionEvent evt) {
            
            JButton button = (JButton) evt.getSource();
            PopupTextEntry.this.close_popup(button.getClientProperty("value").toString());
        }
    };
    
    
    private JButton button(String name) {
        JButton button = new JButton(Language.__(name));
        button.putClientProperty("value", name);

        button.setBackground(Color.BLACK);
        button.setBorder(null);
        button.setIcon(this.button_backgr);
        button.setPressedIcon(this.button_backgr_push);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setForeground(Color.WHITE);
        button.setFont(new Font("sansserif", Font.BOLD, 12));
        return button;
    }
    
    
    /**
     * The listener is told before the dialog hides; with no listener registered, the dialog just
     * hides.
     */
    private void close_popup(String button) {
        if (this.notify != null) {
            this.notify.paramChanged("print", "button", button);
        }
        this.popup.setVisible(false);
    }
    
    
    
    /**
     * The dialog comes from the no-argument JDialog constructor and is therefore not modal, so
     * this returns at once. The field is not cleared between showings, so the previous entry
     * remains.
     */
    public void show_popup() {
        this.popup.setVisible(true);
    }
    
    public String getValue() {
        return this.text.getText();
    }
    
    /**
     * Each inserted chunk must parse as an int on its own. Typing 4 then 2 passes twice and gives
     * 42, and a pasted "12a" is dropped whole. A lone "-" fails the parse, and so does a chunk
     * beyond int range. Removals are not checked.
     */
    class IntegerDocument extends PlainDocument {
        
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            try {
                Integer.parseInt(str);
                
            } catch (Exception e) {
                // A rejected insertion is only reported on standard output and leaves the text
                // unchanged.
                System.out.println("Keine Zahl!");
                return;
            }
            super.insertString(offs, str, a);
        }
    }
    
    
    /**
     * software is set before getInstance because init reads it while building the dialog.
     */
    public static void main(String[] argv) {
        ScanManager.software = "desktop";
        PopupTextEntry.getInstance().show_popup();
    }
    
}
