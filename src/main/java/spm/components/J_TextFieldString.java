/*
 * A Swing text field bound to a string parameter: setParam attaches the parameter and shows its
 * value, and edits are written back through setValue when the field loses focus or Enter is
 * pressed. The flags has_focus and typed, together with old_value, track one editing session:
 * gotFocus records the text to fall back to, the first keystroke marks the session as typed, and
 * lostFocus or Enter checks and stores the text. The parameter named "filename" is handled apart
 * from the others: while it is being edited the field shows the raw base name from the print
 * group, and after a commit it shows that name with an optional zero-padded counter and a file
 * extension. Text containing blacklisted characters is rejected, as is text for the "email"
 * parameter that does not fully match the allowed email pattern, and on rejection old_value is put
 * back.
 */
package spm.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.Param;
import rowe.common_components.interfaces.params.ParamString;
import rowe.common_components.interfaces.params.ParameterInterface;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;
import rowe.utils.BlackListChar;

import spm.ScanManager;

public class J_TextFieldString extends JTextField implements ParameterInterface
{




     /**
      * Set by setParam with a cast to ParamString; while it is null, setValue does nothing and the
      * filename handling is skipped.
      */
     private ParamString param = null;
     /**
      * Text to restore when input is rejected, and the reference used to decide whether a
      * committed value really changed.
      */
     private String old_value;


    /**
     * True from the first key press of an edit until the edit is committed, so refreshRegister
     * runs once per edit rather than once per key.
     */
    boolean typed = false;
     /**
      * Guards gotFocus and lostFocus so that a mouse press and a focus event arriving together
      * start only one editing session.
      */
     boolean has_focus = false;

    /**
     * Runs from both mousePressed and focusGained. The first call captures the displayed text as
     * old_value before anything changes it.
     */
    public void gotFocus() {
        
        if (!has_focus) {
            has_focus = true;

            old_value = this.getText();

            if (param != null) {
                if (param.getName().equals("filename")) {
                    Logging.getLogger().debug("focusGained\n");
                    // For the filename the decorated name (counter plus extension) is replaced by
                    // the stored base name, so the user edits only the base.
                    this.setText(Set_Get_Param.getInstance().getparamvalue("print", "filename"));
                }
            }
        }
    }

    public void lostFocus() {
        if (has_focus) {
            has_focus = false;
            if (param != null) {
                if (param.getName().equals("filename")) {
                    Logging.getLogger().debug("focusLost\n");
                    if (typed) {
                        Logging.getLogger().debug("typed");
                    }
                }
            }

            // If no key was pressed, the register entry is refreshed here so both commit paths
            // leave it in the same state.
            if (!typed) {
                refreshRegister();
                typed = true;
            }
            setForeground(ScanManager.textField_input);
            typed = false;
            // The input colour is shown only while setValue runs; black is restored before the
            // field is re-registered with its final text.
            setValue();
            setForeground(Color.black);
            refreshRegister();

        }
    }

    public J_TextFieldString() {

        // A press on the field starts the editing session even before the focus event arrives; the
        // has_focus guard turns the later focusGained into a no-op.
        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                gotFocus();
            }
        });

        addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent focusEvent) {
                gotFocus();
            }

            public void focusLost(FocusEvent focusEvent) {
                lostFocus();
            }
        });
        addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {


                // On the first key of an edit the current text is stored as current_value before
                // it changes.
                if (!typed) {
                    refreshRegister();
                    typed = true;
                }
                setForeground(ScanManager.textField_input);

                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter from either the main keyboard or the numeric keypad commits; other key
                    // locations are ignored.
                    if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_STANDARD || e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
                        typed = false;
                        setValue();
                        // Moving focus away also fires focusLost, and by that point setValue has
                        // already run, so the text usually matches the parameter.
                        transferFocus();
                        setForeground(Color.black);
                        refreshRegister();
                    }
                }
            }

            public void keyTyped(KeyEvent keyEvent) {
            }

            public void keyReleased(KeyEvent keyEvent) {
            }
        });


    }

    /**
     * Saves the visible text in the "current_value" client property, then removes this field from
     * the registry and registers it again so the registry picks up the updated property.
     */
    private void refreshRegister() {
        this.putClientProperty("current_value", getText());
        RegisterParamsNew.getInstance().removeRegisteredTextFields(this);
        RegisterParamsNew.getInstance().registerTextFields(this);
    }

    /**
     * Only displays a value and resets old_value; it does not write to the parameter. For
     * "filename" with printer type file or mail the stored base name is decorated with the counter
     * and extension, and the value argument is ignored.
     */
    public void setCurrentValue(String name, String value) {


        if (name.equals("filename")) {
            if (Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("file") || Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("mail")) {

                String extension = Set_Get_Param.getInstance().getparamvalue("print", "file_format");
                // Maps the format names tiff and jpeg to the extensions tif and jpg; any other
                // format is used as given, then translated through Language.
                if (extension.equals("tiff")) {
                    extension = "tif";
                }
                if (extension.equals("jpeg")) {
                    extension = "jpg";
                }

                String fname = setFilename();

                this.setText(fname + "." + Language.__(extension));
                old_value = this.getText();

            } else {
                // Concatenating with an empty string displays a null value as the text "null".
                this.setText("" + value);
                old_value = value;
            }
        } else {

            this.setText("" + value);

            old_value = value;


        }


    }

    /**
     * Builds the base filename plus a counter padded with zeros to filename_number_digits.
     * Example: base "scan", number "7", digits 3 gives padding "00" and the result "scan007". A
     * number longer than digits is appended without padding or truncation, and a non-numeric
     * digits value makes Integer.valueOf throw.
     */
    private String setFilename() {

        String fname = Set_Get_Param.getInstance().getparamvalue("print", "filename");

        String adding_number = "";


        String add_number = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
        int digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));

        if (add_number.length() < digits) {
            int faltan = digits - add_number.length();

            for (int i = 0; i < faltan; i++) {
                adding_number += "0";
            }

        }


        // With zero or negative digits, or a base name containing "%", the base name is returned
        // without a counter.
        if (digits > 0 && !fname.contains("%")) {
            fname = fname + adding_number + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
        }
        return fname;
    }

    /**
     * Returns false if the text contains any entry of filenameCharsUnicode; every entry is
     * checked, with no early exit.
     */
    private boolean checkSpecialChars(String text) {

        boolean correct = true;
        for (int i = 0; i < BlackListChar.filenameCharsUnicode.length; i++) {
            if (text.contains(BlackListChar.filenameCharsUnicode[i])) {
                correct = false;
            }
        }
        return correct;
    }

    /**
     * The pattern is compiled on each call and must match the whole text, not just part of it.
     */
    private boolean checkEmailFormat(String text) {

        Pattern pattern = Pattern.compile(BlackListChar.allowed_email);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();

    }

    /**
     * Runs on focus loss and on Enter. The text is validated only when it differs from the
     * parameter's stored value. When it is the same, only the filename display is rebuilt.
     */
    public void setValue() {

        if (param != null) {


            if (!param.getValue().equals(getText())) {


                try {


                    boolean error = false;

                    try {

                        String aux = getText();
                        if (checkSpecialChars(aux)) {
                            if (param.getName().equals("email")) {

                                // Spaces are stripped from an email before it is checked, and the
                                // stripped form is what gets stored.
                                aux = aux.replace(" ", "");
                                if (checkEmailFormat(aux)) {
                                    setText(aux);

                                } else {
                                    // error stays false here, but the text is reset to old_value,
                                    // so the unchanged-text check below still skips the save.
                                    Popup_message_viewer.getInstance().show_popup("incorrect email format");
                                    setText(old_value);
                                }
                            } else {
                                setText(aux);
                            }
                        } else {
                       
                            // The popup lists the readable forms from filenameChars, while the
                            // check itself uses filenameCharsUnicode.
                            Popup_message_viewer.getInstance().show_popup("msg_save_favorite_err_char", Arrays.asList(BlackListChar.filenameChars).toString());
                            error = true;
                            setText(old_value);
                        }



                    } catch (Exception e) {

                        String aux = "";

                        // Any exception during validation counts as a rejection and restores the
                        // previous text.
                        error = true;
                        setText("" + old_value);
                    }


                    // si no hay error se cambia el valor
                    if (!error) {
                        // When the text equals old_value nothing is stored, which covers reverted
                        // input and input that was only retyped.
                        if (old_value.equals(getText())) {
                        } else {
                            if (param.getName().equals("filename")) {
                                // The parameter gets the raw base name. The field then shows the
                                // decorated form, and that form becomes old_value, so the next
                                // gotFocus starts from it.
                                param.setValue(getText());

                                // The extension here is file_format translated as is, without the
                                // tif and jpg mapping used in setCurrentValue.
                                setText(setFilename() + "." + Language.__(Set_Get_Param.getInstance().getparamvalue("print", "file_format")));

                                old_value = getText();

                            } else {
                                param.setValue(getText());
                                old_value = getText();
                            }
                            if (param.getName().equals("filename")) {
                            } else {
                                // Turns the "profile1" LED off for every changed parameter except
                                // the filename.
                                Set_Get_Param.getInstance().setLed("profile1", "off");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers failures outside the inner block, such as setValue or setLed
                    // throwing; the text is restored and the error logged.
                    this.setText(""+old_value);
                    Logging.getLogger().error("Error: "+e);
                    e.printStackTrace();
                }

            }else{
                // Reached when focus is lost without a change: gotFocus had put the raw base name
                // in the field, and this puts the decorated form back.
                if (param.getName().equals("filename")) {
                    setText(setFilename() + "." + Language.__(Set_Get_Param.getInstance().getparamvalue("print", "file_format")));
                }
            }




        }
    }

    /**
     * Throws ClassCastException for a parameter that is not a ParamString. For the filename,
     * current_value holds the displayed (possibly decorated) text; for others it holds the raw
     * parameter value.
     */
    public void setParam(Param param) {

        this.param = (ParamString) param;
        setCurrentValue(param.getName(), this.param.getValue());


        if (this.param.getName().equals("filename")) {
            this.putClientProperty("current_value", getText());
        } else {
            this.putClientProperty("current_value", this.param.getValue());
        }
    }
}
