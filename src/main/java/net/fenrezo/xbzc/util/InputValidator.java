package net.fenrezo.xbzc.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.xbzc.user.LoginActivity;

/** The input rules of the sign-in screens, and their tappable hint texts. */
public class InputValidator {

    /** Link target: the user agreement page. */
    public static final int LINK_AGREEMENT = 1;
    /** Link target: the sign-in screen. */
    public static final int LINK_LOGIN = 2;

    private static final int LINK_COLOR = 0xFF228AFF;

    /** 6 to 20 characters without spaces, with at least one letter and one digit. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$");
    }

    public static boolean isValid(String password) {
        return isValidPassword(password);
    }

    /** The SMS code: 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        return code != null && code.trim().matches("^\\d{4,6}$");
    }

    public static boolean isValidCaptcha(String captcha) {
        return isValidCode(captcha);
    }

    public static SpannableString buildAgreementText(Context context, String text, int link) {
        return buildClickableText(context, text, link);
    }

    /**
     * The text with its tappable part coloured: the 《...》 part when there is one, else what
     * follows the last question mark, else the whole text. A tap opens the page link names.
     */
    public static SpannableString buildClickableText(final Context context, String text, final int link) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf('《');
        int end = text.lastIndexOf('》') + 1;
        if (start < 0 || end <= start) {
            start = Math.max(text.lastIndexOf('？'), text.lastIndexOf('?')) + 1;
            end = text.length();
        }
        if (start >= end) {
            start = 0;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                open(context, link);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(LINK_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static void open(Context context, int link) {
        if (link == LINK_LOGIN) {
            LoginActivity.start(context);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            WhiteCloseWebViewActivity.start(context, ProtocolManager.getInstance().getServiceProtocolUrl());
        }
    }
}
