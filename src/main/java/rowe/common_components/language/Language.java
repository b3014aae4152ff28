package rowe.common_components.language;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import rowe.common_components.Logging;

/**
 * Texts of the program: texts_<language>.properties beside this class (UTF-8, key=text), chosen once by the
 * default Locale, falling back to English, then to the key itself.
 */
public class Language {
    private static final Properties texts = load();

    private static Properties load() {
        Properties en = new Properties();
        read(en, "en");
        Properties p = new Properties(en);
        read(p, Locale.getDefault().getLanguage());
        return p;
    }

    private static void read(Properties p, String lang) {
        try (InputStream in = Language.class.getResourceAsStream("texts_" + lang + ".properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Logging.getLogger().error("Language: " + e);
        }
    }

    public static String __(String key) {
        return texts.getProperty(key, key);
    }

    /** The text of key with value put in place of %s (or appended). */
    public static String ___2(String key, Object value) {
        String t = __(key);
        return t.contains("%s") ? t.replace("%s", String.valueOf(value)) : t + " " + value;
    }
}
