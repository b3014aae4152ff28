/*
 * Checks that a known key gives its English text and that an unknown key comes back as itself.
 */
package rowe.common_components.language;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void givesTheEnglishTextOfAKnownKey() {
        assertEquals("Not possible.", Language.__("not_possible"));
    }

    @Test
    public void fallsBackToTheKey() {
        assertEquals("Settings for printer", Language.__("Settings for printer"));
    }
}
