package rowe.utils;

public class HtmlFormatter {
    /** Text with line breaks (<br />) as label HTML. */
    public static String getString(String text) {
        return "<html>" + text.replace("\n", "<br />") + "</html>";
    }
}
