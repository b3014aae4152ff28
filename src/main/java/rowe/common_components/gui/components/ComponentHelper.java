package rowe.common_components.gui.components;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.html.StyleSheet;

/**
 * Texts of buttons and labels (receiving translated text), and the translator mode: with translate_modus on,
 * the keys of a component's texts are shown as its tooltip (translateTipp/Conf/Cost receive keys).
 */
public class ComponentHelper {
    public static boolean translate_modus = false;
    public static String font_size_name = "3";
    public static String font_size_value = "14px";
    /** The value line's size as an HTML font size (14px is 5): the templates hold no '-', callers look for a minus in the texts. */
    public static String font_size_html = "5";
    public static String html_name_value = html();

    private static String html() {
        return "<html><center><font size=\"" + font_size_name + "\">#name#</font><br><font size=\""
                + font_size_html + "\"><b>#value#</b></font></center></html>";
    }

    public static String replace(String template, String name, String value) {
        return template.replace("#name#", name).replace("#value#", value);
    }

    /** Size of the value line in pixels; the name line follows it. */
    public static void setFontSizeInt(int size) {
        font_size_value = size + "px";
        font_size_name = "" + Math.max(1, Math.min(7, Math.round(size * 3f / 14)));
        font_size_html = "" + Math.max(1, Math.min(7, Math.round(size * 5f / 14)));
        html_name_value = html();
    }

    public static void twoSizes(JButton b, String name, String value) {
        plain(b);
        b.setText(replace(html_name_value, name, value));
    }

    /** The value alone, bold in the value line's size: bare text (read back as a number), HTML where it holds markup. */
    public static void value(JButton b, String value) {
        if (b.getClientProperty("plain_font") == null) {
            b.putClientProperty("plain_font", b.getFont());
        }
        b.setFont(((Font) b.getClientProperty("plain_font")).deriveFont(Font.BOLD, new StyleSheet().getPointSize(font_size_html)));
        b.setText(value.contains("<") || value.contains("&") ? "<html><center>" + value + "</center></html>" : value);
    }

    /** The button's font from before value(). */
    private static void plain(JButton b) {
        if (b.getClientProperty("plain_font") != null) {
            b.setFont((Font) b.getClientProperty("plain_font"));
        }
    }

    public static void oneSize(JButton b, String line1, String line2) {
        plain(b);
        b.setText("<html><center><font size=\"" + font_size_name + "\">" + line1 + "<br>" + line2 + "</font></center></html>");
    }

    public static void oneLabel(JLabel l, String text) {
        l.setText("<html><font style=\"font-size:" + font_size_value + ";\"><b>" + text + "</b></font></html>");
    }

    public static void translateTipp(JComponent c, String key) {
        if (!translate_modus || key.isEmpty()) {
            return;
        }
        String tip = c.getToolTipText();
        if (tip == null || tip.isEmpty()) {
            c.setToolTipText(key);
        } else if (!(" | " + tip + " | ").contains(" | " + key + " | ")) {
            c.setToolTipText(tip + " | " + key);
        }
    }

    public static void translateConf(JComponent c, String key) {
        translateTipp(c, key);
    }

    public static void translateCost(JLabel c, String key) {
        translateTipp(c, key);
    }
}
