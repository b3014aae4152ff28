/*
 * Checks the character checks of BlackListChar, where true means accepted. Names, file names and
 * e-mail addresses each have their own rules.
 */
package rowe.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlackListCharTest {
    @Test
    public void refusesWhatIsNotAllowed() {
        assertTrue(BlackListChar.check_string("Scan 01_a-b"));
        assertFalse(BlackListChar.check_string("a/b"));
        // A letter outside ASCII is refused in names.
        assertFalse(BlackListChar.check_string("M\u00fcller"));
        assertTrue(BlackListChar.check_filename("scan_%{n}"));
        assertFalse(BlackListChar.check_filename("a?b"));
        assertTrue(BlackListChar.check_email("a.b@host.com"));
        assertFalse(BlackListChar.check_email("a.b.host.com"));
    }
}
