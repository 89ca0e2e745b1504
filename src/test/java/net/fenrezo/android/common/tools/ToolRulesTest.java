/*
 * Pins the output of small helpers from several utility classes: date and duration formatting,
 * lenient number parsing, flag and emptiness checks, file names and types taken from addresses,
 * and the sign-in password and code rules with their tappable hint text. Each test calls the
 * helpers directly and compares the result with literal expected values, so a changed format fails
 * here.
 */
package net.fenrezo.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.upload.FileTypes;
import net.fenrezo.android.core.image.module.GlideRequestOptions;
import net.fenrezo.xbzc.util.InputValidator;

/** The rules the screens rest on: times shown, numbers read from the server, flags, file names and types, sign-in input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolRulesTest {

    @Test
    public void datesAndDurationsAsTheScreensShowThem() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and every other field, so the formatted strings
        // depend only on the date and time set next, in the default time zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        long time = calendar.getTimeInMillis();
        assertEquals("2024-03-05", DateUtil2.formatDate(time));
        assertEquals("2024-03-05 14:07", DateUtil2.formatTime(time));
        assertEquals("2024-03-05 14:07:09", DateUtil2.formatDateTime(time));

        // A running clock of milliseconds; a time spent in minutes and seconds, or with hours.
        assertEquals("01:05", DateUtil2.formatTime(65_000));
        // 351 000 ms is 351 s, which is 5 minutes 51 seconds with no hour part. 3 723 000 ms is
        // 3723 s, which is 1 hour 2 minutes 3 seconds, so that result gains an hour part.
        assertEquals("05分51秒", DateUtil2.formatDuration(351_000));
        assertEquals("01时02分03秒", DateUtil2.formatDuration(3_723_000));
    }

    @Test
    public void sizesAndNumbersFromServerText() {
        assertEquals(2048, FileSizes.parseSize("2048"));
        // Spaces are trimmed and the fraction is dropped, not rounded, so 1024.7 gives 1024.
        assertEquals(1024L, FileSizes.parseLong(" 1024.7 "));
        // Null, empty and non-numeric text all read as 0 rather than throwing.
        assertEquals(0, FileSizes.parseInt(null));
        assertEquals(0, FileSizes.toInt(""));
        assertEquals(0, FileSizes.parseType("abc"));
        assertEquals(52, FileSizes.toInt("52"));
        assertEquals(1.5f, FileSizes.toFloat("1.5"), 0f);
        // 12.5 rounded to zero places gives 13, so halves round up.
        assertEquals(13, (int) FileSizes.round(12.5, 0));
        assertEquals("9999", FileSizes.format("9999"));
        // Below 10 000 the count is shown as it is. From 10 000 up it is divided by 10 000 and
        // shown in units of 万: 12345 becomes 1.2, and 30000 becomes 3 with no zero decimal.
        assertEquals("1.2万", FileSizes.format("12345"));
        assertEquals("3万", FileSizes.format("30000"));
    }

    @Test
    public void flagsAndEmptiness() {
        assertTrue(FileChecker.isTrue("1"));
        // Text flags are trimmed and compared without case; among the ints tried, only 1 counts as
        // true.
        assertTrue(FileChecker.isTrue(" TRUE "));
        assertFalse(FileChecker.isTrue("0"));
        assertFalse(FileChecker.isTrue((String) null));
        assertTrue(FileChecker.isTrue(1));
        assertFalse(FileChecker.isTrue(2));
        assertTrue(FileChecker.isEmpty((java.util.List<String>) null));
        assertTrue(FileChecker.isEmpty(new String[0]));
        assertFalse(FileChecker.isEmpty(Collections.singletonList("a")));
        // Two nulls are equal here, but a value and a null are not.
        assertTrue(FileChecker.isEqual(null, null));
        assertFalse(FileChecker.isEqual("3", null));

        assertTrue(CollectionUtil2.isEmpty(new ArrayList<String>()));
        // Hashes compare without regard to case, but two nulls do not match, unlike isEqual above.
        assertTrue(CollectionUtil2.verifyHash("ABCDEF", "abcdef"));
        assertFalse(CollectionUtil2.verifyHash(null, null));
        // "-1" counts as an invalid state and "1" does not.
        assertTrue(CollectionUtil2.isInvalidState("-1"));
        assertFalse(CollectionUtil2.isInvalidState("1"));
    }

    @Test
    public void filesNamedAndTypedByTheirAddress() {
        // The query is cut off before the last path segment is taken, so the slash inside from=a/b
        // does not change the name.
        assertEquals("notes.txt", FileUtils.getUrlFileName("http://h.cn/d/notes.txt?from=a/b"));
        // An address whose last segment has no dot gives an empty extension.
        assertEquals("", FileTypeUtils.getExtension("http://h.cn/files/photo"));
        // Extensions are matched without regard to case.
        assertTrue(FileTypeUtils.isImage("IMG_0001.JPG"));
        assertTrue(FileTypes.isImageFile("IMG_0001.JPG"));
        assertEquals(120, GlideRequestOptions.withMinimumSize(120).getOverrideWidth());
    }

    @Test
    public void passwordAndCodeRulesOfTheSignInScreens() {
        // A valid password has 6 to 20 non-space characters with at least one letter and one
        // digit. abc123 is the shortest accepted shape and the 20-character mix the longest.
        // Letters only, digits only, 4 characters, 21 characters or a space inside all fail.
        assertTrue(InputValidator.isValidPassword("abc123"));
        assertTrue(InputValidator.isValidPassword("Ab1!Ab1!Ab1!Ab1!Ab1!"));
        assertFalse(InputValidator.isValidPassword("abcdef"));
        assertFalse(InputValidator.isValidPassword("123456"));
        assertFalse(InputValidator.isValidPassword("ab12"));
        assertFalse(InputValidator.isValidPassword("abc1234567890abcdefgh"));
        assertFalse(InputValidator.isValidPassword("abc 123"));
        // isValid hands off to isValidPassword, which returns false on null before any matching.
        assertFalse(InputValidator.isValid(null));

        // Codes are 4 to 6 digits after trimming; a letter, three digits or empty text all fail.
        assertTrue(InputValidator.isValidCode("1234"));
        assertTrue(InputValidator.isValidCaptcha("123456"));
        assertFalse(InputValidator.isValidCode("12a4"));
        assertFalse(InputValidator.isValidCode("123"));
        assertFalse(InputValidator.isValidCaptcha(""));
    }

    @Test
    public void onlyTheAgreementNameIsTappable() {
        String text = "登录即表示同意《用户协议》";
        SpannableString span = InputValidator.buildAgreementText(RuntimeEnvironment.getApplication(), text, InputValidator.LINK_AGREEMENT);
        ClickableSpan[] links = span.getSpans(0, span.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // When the text has a 《...》 pair, the link runs from 《 through the closing 》, which here
        // is the last character of the text.
        assertEquals(text.indexOf('《'), span.getSpanStart(links[0]));
        assertEquals(text.length(), span.getSpanEnd(links[0]));

        String login = "已有账号？去登录";
        SpannableString loginSpan = InputValidator.buildClickableText(RuntimeEnvironment.getApplication(), login, InputValidator.LINK_LOGIN);
        ClickableSpan[] loginLinks = loginSpan.getSpans(0, loginSpan.length(), ClickableSpan.class);
        // With no 《 in the text, the link starts after the last full-width question mark, which is
        // at index 4. It runs from index 5 up to 8, covering the last three characters.
        assertEquals("去登录", login.substring(loginSpan.getSpanStart(loginLinks[0]), loginSpan.getSpanEnd(loginLinks[0])));
    }
}
