/*
 * Shows a singleton on-screen keyboard dialog built from a JFormDesigner form, with a German or US
 * layout chosen by isUs, and collects typed text for a caller. Each form button carries its
 * keyboard constant as the "kb" client property and shares one action listener, which turns a
 * press into text using the static Shift and AltGr flags that the nested enums read. The real
 * input is kept in the "text" client property of the textField_input label, while the label shows
 * the same text or, in password mode, one "*" per key press. Callers call setParams, then
 * show_popup; Save hides the dialog and calls back with the id given to show_popup, after which
 * getText returns the input.
 */
package rowe.common_components.gui.components;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import rowe.common_components.interfaces.Callback;
import rowe.common_components.language.Language;

public class JKeyboard implements Callback {


    /**
     * AltGr overrides for the US layout; the action listener matches these constants to keyboard
     * constants by enum name, so accent here applies to keyboard.accent.
     */
    public enum altgr_us {
        accent("accent", "}", "|"), ae("ae", "\"", "\\");
        private String value;
        private String alt;
        private String capital;

        altgr_us(String value, String capital, String alt) {

            this.value = value;
            this.alt = alt;
            this.capital = capital;
        }

        /**
         * Picks the label or character from the static flags, AltGr taking precedence over Shift,
         * so with both set accent yields "|".
         */
        public String value() {
            if (isAltGr) {
                return alt;
            } else if (isShift) {
                return capital;
            } else return value;
        }

        /**
         * Builds the form button name from value, which must equal the matching keyboard
         * constant's b_key, for example "button_ae".
         */
        public String button() {
            return "button_" + value;
        }
    }


    /**
     * AltGr overrides for the German layout; seven's button() gives "button_7", the same name
     * keyboard.seven uses because its two-argument constructor reuses "7" as the button key.
     */
    public enum altgr {
        q("q", "Q", "@"),
        seven("7", "/", "{"),
        zero("0", "=", "}");
        private String value;
        private String alt;
        private String capital;

        altgr(String value, String capital, String alt) {

            this.value = value;
            this.alt = alt;
            this.capital = capital;
        }

        public String value() {
            if (isAltGr) {
                return alt;
            } else if (isShift) {
                return capital;
            } else return value;
        }

        public String button() {
            return "button_" + value;
        }
    }

    /**
     * US replacement characters keyed by keyboard button key; they are read once, when the
     * keyboard enum constants are constructed.
     */
    private static HashMap<String, UsKeys> map_us = new HashMap<>();

    static {
        map_us.put("2", new UsKeys("2", "@"));
        map_us.put("3", new UsKeys("3", "#"));
        map_us.put("6", new UsKeys("6", "^"));
        map_us.put("7", new UsKeys("7", "&"));
        map_us.put("8", new UsKeys("8", "*"));
        map_us.put("9", new UsKeys("9", "("));
        map_us.put("0", new UsKeys("0", ")"));
        map_us.put("plus", new UsKeys("=", "+"));
        map_us.put("ue", new UsKeys("[", "{"));
        map_us.put("accent", new UsKeys("]", "}"));
        map_us.put("oe", new UsKeys(";", ":"));
        map_us.put("ae", new UsKeys("'", "\""));
        map_us.put("comma", new UsKeys(",", "<"));
        map_us.put("point", new UsKeys(".", ">"));
        map_us.put("sz", new UsKeys("/", "?"));

    }


    /**
     * Read by init and by the keyboard constructors, so it must be set before the first
     * getInstance call; changing it later does not switch the loaded form or the enum values.
     */
    public static boolean isUs = true;
    /**
     * Set to false to keep the dialog open through exactly one window deactivation, because
     * thisWindowDeactivated resets it to true.
     */
    public static boolean close_popup = true;

    /**
     * Stays on until getText is called, which turns it off.
     */
    public static boolean isPassword = false;

    private boolean isExternal = false;
    private JKeyboardExternal external;

    private static final String btn_focus = "<html>external<br />keyboard</html>";
    private static final Color ROWE_ORANGE = new Color(255, 169, 0);

    private static JKeyboard instance = null;

    /**
     * Static so that the nested enums' value methods can read the current modifier state.
     */
    private static boolean isShift = false;
    private static boolean isAltGr = false;
    private JDialog popup;
    private Vector<JButton> buttons;
    private static JButton current_button;
    private static FormCreator formCreator;
    private Callback caller;
    private String callback;

    /**
     * Every constant's button() must name a button in the loaded form, since init looks each one
     * up and attaches the listener to it.
     */
    public enum keyboard {
        // first row
        one("1", "!"),
        two("2", "\""),
        three("3", "\u00a7"),
        four("4", "$"),
        five("5", "%"),
        six("6", "&"),
        seven("7", "/"),
        eight("8", "("),
        nine("9", ")"),
        zero("0", "="),
        sz("\u00df", "?", "sz"),
        accent("\u00b4", "`", "accent"),
        back("", "", "back"),
        // second row
        q("q", "Q"),
        w("w", "W"),
        e("e", "E"),
        r("r", "R"),
        t("t", "T"),
        z("z", "Z"),
        u("u", "U"),
        i("i", "I"),
        o("o", "O"),
        p("p", "P"),
        ue("small_ue", "capital_ue", "ue"),
        plus("+", "*", "plus"),
        external(btn_focus, btn_focus, "focusable"),
        // third row
        a("a", "A"),
        s("s", "S"),
        d("d", "D"),
        f("f", "F"),
        g("g", "G"),
        h("h", "H"),
        j("j", "J"),
        k("k", "K"),
        l("l", "L"),
        oe("small_oe", "capital_oe", "oe"),
        ae("small_ae", "capital_ae", "ae"),
        hash("#", "'", "hash"),
        // fourth row
        y("y", "Y"),
        x("x", "X"),
        c("c", "C"),
        v("v", "V"),
        b("b", "B"),
        n("n", "N"),
        m("m", "M"),
        comma(",", ";", "comma"),
        point(".", ":", "point"),
        line("-", "_", "line"),
        // fifth row
        shift_up("ABC", "abc", "shift_up"),
        alt_gr("Alt Gr", "", "alt_gr"),
        remove("Remove", "", "reset"),
        space(" ", " ", "space"),
        save("Save", "", "save"),
        close("Close", "", "exit"),
        ;

        private String b_key;
        private String value;
        private String shift;

        /**
         * With two arguments the value also serves as the button key, so one("1","!") uses
         * "button_1".
         */
        keyboard(String value, String shift) {
            keyboard_us(value, shift, value, isUs);
        }

        keyboard(String value, String shift, String buttonKey) {
            keyboard_us(value, shift, buttonKey, isUs);
        }


        /**
         * On the US layout a key listed in map_us takes its characters from that entry's v() and
         * c(); for example keyboard.two gets "@" in place of "\"" as its shifted entry. Otherwise
         * an empty shift falls back to the value, so alt_gr keeps "Alt Gr" when shifted.
         */
        private void keyboard_us(String value, String shift, String b_key, boolean us) {
            this.b_key = b_key;

            if (us) {
                if (map_us.containsKey(b_key)) {
                    this.value = map_us.get(b_key).v();
                    this.shift = map_us.get(b_key).c();
                } else {
                    this.value = value;
                    this.shift = shift;
                    if (shift.equals("")) this.shift = value;
                }
            } else {
                this.value = value;
                this.shift = shift;
                if (shift.equals("")) this.shift = value;
            }
        }

        /**
         * The chosen string is passed through Language.__, so keys such as ue hold a language key
         * rather than a character.
         */
        public String value() {
            if (isShift) {
                return Language.__(shift);
            } else return Language.__(value);
        }

        public String button() {
            return "button_" + b_key;
        }
    }

    /**
     * Hides this dialog and hands the current parameter label and the displayed input text to the
     * external keyboard, which reports back through callback("external_closed").
     */
    private void show_external() {
        popup.setVisible(false);
        external.show_popup(formCreator.getLabel("label_param").getText(), formCreator.getLabel("textField_input").getText());
    }

    /**
     * init must run before initFilename because the latter uses the formCreator it creates; the
     * external keyboard gets this object as its callback target.
     */
    private JKeyboard() {
        buttons = new Vector<>();
        init();
        initFilename();
        external = new JKeyboardExternal(this);
    }

    /**
     * Creates the keyboard lazily on first use; later calls return the same object.
     */
    public static JKeyboard getInstance() {
        if (instance == null) {
            instance = new JKeyboard();
        }
        return instance;
    }

    private void init() {
        try {

            String path = "spm/popup/popup_keyboard.jfd";
            // The form path depends on isUs, so both forms must contain every button named by the
            // keyboard enum.
            if (isUs) path="spm/popup/popup_keyboard_us.jfd";
            formCreator = new FormCreator(
                    FormLoader.load(path));
            // The target is set before create so handlers named in the form, such as
            // thisWindowDeactivated, are bound to this object.
            formCreator.setTarget(this);
            if (!Beans.isDesignTime()) {
                this.popup = (JDialog) formCreator.create();
            }
            // Buttons are stored in enum order and tagged with their constant so the listener and
            // set_text can recover the key from the button alone.
            for (keyboard key : keyboard.values()) {
                buttons.addElement(formCreator.getButton(key.button()));
                formCreator.getButton(key.button()).putClientProperty("kb", key);
                formCreator.getButton(key.button()).addActionListener(actionListener);
            }
            // Seeds the stored text so later toString calls on the property find a value.
            formCreator.getLabel("textField_input").putClientProperty("text", "");
            popup.setAlwaysOnTop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFilename() {
        URL resource = this.getClass().getClassLoader().getResource("spm/images/background_filename_940x70.jpg");
        ImageIcon icon = new ImageIcon(resource);
        JLabel label = new JLabel(icon);
        formCreator.getPanel("panel_filename").setOpaque(true);
        // Places the background image in panel_filename using the layout constraint "0 0".
        formCreator.getPanel("panel_filename").add(label, "0 0");
    }


    ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            current_button = (JButton) e.getSource();
            keyboard key = (keyboard) (current_button).getClientProperty("kb");
            // The default text comes from the key's Shift state; AltGr may override it below.
            String typed = key.value();

            if (isAltGr) {
                if (isUs) {
                    // Only keys with an AltGr constant of the same name change; on the German
                    // layout q gives "@" and every other letter keeps its normal value.
                    for (altgr_us altKey : altgr_us.values()) {
                        if (altKey.name().equals(key.name())) {
                            typed = altKey.value();
                        }
                    }
                } else {
                    for (altgr altKey : altgr.values()) {
                        if (altKey.name().equals(key.name())) {
                            typed = altKey.value();
                        }
                    }
                }
            }

            // Shift toggles and always clears AltGr, then relabels every button for the new state.
            if (key.b_key.equals(keyboard.shift_up.b_key)) {
                isShift = !isShift;
                isAltGr = false;
                reloadKeyboard();
                typed = "";
            }
            if (key.b_key.equals(keyboard.alt_gr.b_key)) {
                setAltGrModus();
                typed = "";
            }
            if (key.b_key.equals(keyboard.external.b_key)) {
                System.out.println("start external keyboard");
                show_external();
                typed = "";
            }
            // Deletes one character from both the stored and the shown text, which stay equally
            // long because each ordinary press appends one mask character in password mode.
            if (key.b_key.equals(keyboard.back.b_key)) {
                String stored = formCreator.getLabel("textField_input").getClientProperty("text").toString();
                String shown = formCreator.getLabel("textField_input").getText();
                if (stored.length() > 0) {
                    formCreator.getLabel("textField_input").putClientProperty("text", stored.substring(0, stored.length() - 1));
                    formCreator.getLabel("textField_input").setText(shown.substring(0, shown.length() - 1));
                }
            }
            if (key.b_key.equals(keyboard.remove.b_key)) {
                formCreator.getLabel("textField_input").putClientProperty("text", "");
                formCreator.getLabel("textField_input").setText("");
                typed = "";
            }
            if (key.b_key.equals(keyboard.save.b_key)) {
                typed = "";
                close_popup(true);
            }
            // Close only discards its own label here; hiding the dialog is left to other handlers.
            if (key.b_key.equals(keyboard.close.b_key)) {
                typed = "";
            }
            // in password mode the label shows a mask, the real text is kept in the client property
            String shown = typed;
            if (isPassword && !typed.equals("")) shown = "*";
            String stored = formCreator.getLabel("textField_input").getClientProperty("text").toString();
            // Appends the real text to the stored property and the masked or plain text to the
            // label.
            if (!isExternal) setInputText(stored + typed, formCreator.getLabel("textField_input").getText() + shown);
        }
    };

    private void setInputText(String stored, String shown) {
        formCreator.getLabel("textField_input").setText(shown);
        formCreator.getLabel("textField_input").putClientProperty("text", stored);
    }

    /**
     * Turning AltGr on relabels only the AltGr keys in orange; turning it off goes through
     * reloadKeyboard, which restores every label and resets them to white.
     */
    private void setAltGrModus() {
        isAltGr = !isAltGr;
        if (isAltGr) {
            if (isUs) {
                for (altgr_us altKey : altgr_us.values()) {
                    formCreator.getButton(altKey.button()).setText(altKey.value());
                    formCreator.getButton(altKey.button()).setForeground(ROWE_ORANGE);
                }
            } else {
                for (altgr altKey : altgr.values()) {
                    formCreator.getButton(altKey.button()).setText(altKey.value());
                    formCreator.getButton(altKey.button()).setForeground(ROWE_ORANGE);
                }
            }
            popup.revalidate();
        } else {
            reloadKeyboard();
        }
    }

    private void reloadKeyboard() {
        set_text();
        popup.revalidate();
        popup.repaint();
    }

    /**
     * The space key keeps its form label because its value is a single blank.
     */
    private void set_text() {
        for (JButton button : buttons) {
            keyboard key = (keyboard) button.getClientProperty("kb");
            if (!key.value().equals(" ")) {
                button.setText(Language.__(key.value()));
            }
        }
        if (isUs) {
            for (altgr_us altKey : altgr_us.values()) {
                formCreator.getButton(altKey.button()).setForeground(Color.WHITE);
            }
        } else {
            for (altgr altKey : altgr.values()) {
                formCreator.getButton(altKey.button()).setForeground(Color.WHITE);
            }
        }
    }

    /**
     * Returns the stored real text rather than the label, so a password is never returned masked,
     * and switches password mode off as a side effect.
     */
    public String getText() {
        isPassword = false;
        return formCreator.getLabel("textField_input").getClientProperty("text").toString();
    }

    /**
     * Sets stored and shown text to the same value, so a preset value is displayed unmasked.
     */
    public void setParams(String param, String value) {
        formCreator.getLabel("label_param").setText(param);
        setInputText(value, value);
    }

    /**
     * Resets both modifiers on every opening so a new session starts in lower case; the callback
     * id is handed back to the caller on Save.
     */
    public void show_popup(Callback caller, String callback) {
        this.callback = callback;
        this.caller = caller;
        isShift = false;
        isAltGr = false;
        reloadKeyboard();
        popup.toFront();
        popup.setVisible(true);
    }

    public void thisWindowDeactivated() {
        if (close_popup) {
            popup.setVisible(false);
        }
        close_popup = true;
    }

    public void button_exitActionPerformed() {
        popup.setVisible(false);
    }

    /**
     * The caller is notified only when asked and when show_popup has registered one.
     */
    public void close_popup(boolean notifyCaller) {
        popup.setVisible(false);
        if (notifyCaller && caller != null) {
            caller.callback(callback);
        }
    }

    /**
     * Demo run: password mode with a preset value, using this keyboard as its own caller so Save
     * prints the entered text.
     */
    public static void main(String[] args) {
        isPassword = true;
        getInstance().setParams("Filename", "Hallo");
        getInstance().show_popup(getInstance(), "Filename");
    }

    @Override
    public void callback(String s) {
        if (s.equals("Filename")) System.out.println("getText:" + getInstance().getText());
        // Copies the external keyboard's text into both stored and shown text, then finishes as
        // Save would.
        if (s.equals("external_closed")) {
            setInputText(external.getText(), external.getText());
            close_popup(true);
        }
    }

}
