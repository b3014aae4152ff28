package rowe.conftool;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ConfigManager's texts: rowe/conftool/language/conftool[_lang].properties for the default locale,
 * then the common texts, then the key itself.
 */
public class Language {
    private static ResourceBundle texts;

    static {
	try {
	    texts = ResourceBundle.getBundle("rowe.conftool.language.conftool", Locale.getDefault());
	} catch (MissingResourceException e) {
	    texts = null;
	}
    }

    public static String __(String key) {
	if (texts != null && texts.containsKey(key))
	    return texts.getString(key);
	return rowe.common_components.language.Language.__(key);
    }
}
