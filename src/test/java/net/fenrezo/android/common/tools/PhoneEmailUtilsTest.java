/*
 * Checks PhoneEmailUtils on two things: whether a string counts as a phone number, and how a phone
 * number is masked for display.
 */
package net.fenrezo.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone rule that sign-in, registration and password reset check before they call the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneEmailUtilsTest {

    @Test
    public void phoneNumberIsElevenCharactersStartingWithOne() {
        // Eleven digits with a leading 1 pass; one digit fewer, a leading 2, or null all fail.
        assertTrue(PhoneEmailUtils.isPhoneNumber("13812345678"));
        assertFalse(PhoneEmailUtils.isPhoneNumber("1381234567"));
        assertFalse(PhoneEmailUtils.isPhoneNumber("23812345678"));
        assertFalse(PhoneEmailUtils.isPhoneNumber(null));
    }

    @Test
    public void accountSecurityShowsTheMaskedPhone() {
        // The first three and last four digits stay and the middle four become stars; a
        // five-character string comes back unchanged.
        assertEquals("138****5678", PhoneEmailUtils.maskPhone("13812345678"));
        assertEquals("12345", PhoneEmailUtils.maskPhone("12345"));
    }
}
