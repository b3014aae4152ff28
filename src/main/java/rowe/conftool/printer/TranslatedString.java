package rowe.conftool.printer;

import rowe.conftool.Language;

/**
 * A combo box item that shows the translation of a server value and keeps the value.
 */
public class TranslatedString {
    private final String original;

    public TranslatedString(String original) {
	this.original = original;
    }

    public String getOriginal() {
	return original;
    }

    public String toString() {
	return Language.__(original);
    }

    public boolean equals(Object o) {
	return o instanceof TranslatedString && ((TranslatedString) o).original.equals(original);
    }

    public int hashCode() {
	return original.hashCode();
    }
}
