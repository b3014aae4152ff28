/*
 * Static character lists and regular expressions for checking user input. Each check method
 * compiles its pattern on every call and uses matches(), so the whole string must fit the pattern,
 * not just part of it.
 */
package rowe.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlackListChar {

    /**
     * The arrays mix multi-character escape sequences with single punctuation characters; the
     * ...Unicode arrays hold single-character escapes instead.
     */
    public static final CharSequence[] blacklistSpecialChars = {"\u00c3\u00a4", "\u00c3\u00b6", "\u00c3\u00bc",
	    "\u00c3\u0084", "\u00c3\u0096", "\u00c3\u009c", "\'", "$", "%", "&", "\u00c3\u009f", "?", "\"", "/", "\\",
	    "<", ">", };

    public static final CharSequence[] blacklistSpecialCharsUnicode = {"\u00e4", "\u00f6", "\u00fc", "\u00c4",
	    "\u00d6", "\u00dc", "\'", "$", "%", "&", "\u00df", "\u20ac", "\"", "/", "\\", "<", ">", };

    public static final CharSequence[] filenameChars = {
	    "\u00c3\u00a4", "\u00c3\u00b6", "\u00c3\u00bc", "\u00c3\u0084", "\u00c3\u0096", "\u00c3\u009c", "\'", "$",
	    "&", "\u00c3\u009f", "?", "\"", "/", "\\", "<", ">", };

    public static final CharSequence[] filenameCharsUnicode = {"\'", "$", "&", "\u00df", "\u20ac", "\"", "/", "\\", "<",
	    ">", };

    /**
     * The trailing * accepts the empty string; allowed_filename also admits braces and %.
     */
    public static final String allowed_string = "[a-zA-Z_0-9@.\\s\\-]*";
    public static final String allowed_filename = "[a-zA-Z_0-9@.{}\\s\\-%]*";

    public static final String show_allowed_strings = " a-z | "
	+ "A-Z | "
	+ "0-9 | _ -| WHITESPACES";
    public static final String show_allowed_filenames = " a-z | "
	+ "A-Z | "
	+ "0-9 | _ -| WHITESPACES | % | {}";
    public static final String allowed_email = "[\\w\\-\\.]+@\\w[\\w\\-]*(\\.\\w[\\w\\-]*)*\\.[a-zA-Z]{2,}";

    public static boolean check_string(String str) {
	String s_pattern = allowed_string;
	int pattern_flags = Pattern.UNIX_LINES;
	Pattern pattern = Pattern.compile(s_pattern);
	Matcher matcher = pattern.matcher(str);
	// For example, "scan 01.pdf" passes, and "a/b" fails because / is outside the character class.
	return matcher.matches();
    }

    public static boolean check_email(String str) {
	String s_pattern = allowed_email;
	Pattern pattern = Pattern.compile(s_pattern);
	Matcher matcher = pattern.matcher(str);
	return matcher.matches();
    }

    public static boolean check_filename(String str) {
	String s_pattern = allowed_filename;
	Pattern pattern = Pattern.compile(s_pattern);
	Matcher matcher = pattern.matcher(str);
	return matcher.matches();
    }
}
