/*
 * Static helpers for the user screens. They cover name validation and input filtering, the fixed
 * grade list, the captcha button's enabled state, the eye-protect flag, and a clickable
 * service-agreement line. The only state is the eye-protect value, which setEyeProtect and
 * isEyeProtectEnabled keep in private StorageHelper storage under EYE_PROTECT_KEY.
 */
package net.fenrezo.xbzc.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import i.a.a.b.storage.StorageHelper;

import net.fenrezo.android.common.tools.PhoneEmailUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.android.ui.widget.custom.CaptchaView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.model.GradeDTO;

public class AppHelper {

    public static final String ROLE_PARENT = "PARENT";
    public static final String ROLE_STUDENT = "STUDENT";

    public static final String DEFAULT_HEAD_ICON = "HEAD_ICON_DEFAULT";

    public static final String GUIDANCE_INDEX_PATH = "qj/guidanceIndex";
    public static final String DEFAULT_SUBJECT_ID = "3";
    public static final String[] GRADE_NAMES = new String[]{"一年级", "二年级",
            "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};

    public static final int[] GRADE_CODES = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static final int DEFAULT_COUNT = 2;

    public static String DEFAULT_CODE = "400";

    /**
     * The name must be 2 to 10 characters, each from U+4E00 to U+9FA5 or an ASCII letter. For
     * example, "Li" passes, while "A" and "Li3" fail.
     */
    public static boolean matchesPattern(String userName) {
        return userName.matches("[\\u4e00-\\u9fa5a-zA-Z]{2,10}");
    }

    public static final int MAX_INPUT_LENGTH = 10;

    public static final String EYE_PROTECT_KEY = "DATABASE_EYE_PROTECT";

    /**
     * Only the exact string 1 that setEyeProtect writes counts as on; 0, a missing key or any
     * other value reads as off.
     */
    public static boolean isEyeProtectEnabled() {

        String value = StorageHelper.getString(FileType.Private, EYE_PROTECT_KEY);

        return "1".equals(value);
    }

    public static InputFilter[] createInputFilters() {

        // The filters run in order. LengthFilter caps the field at MAX_INPUT_LENGTH, matching the
        // upper bound in matchesPattern. The pattern filter then returns an empty string to drop
        // inserted text that holds any character outside the range, or null to keep it. A paste of
        // "Ann7" is dropped whole rather than trimmed, and deletions pass because an empty source
        // matches the star pattern.
        return new InputFilter[]{
                new InputFilter.LengthFilter(MAX_INPUT_LENGTH),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z]*");
                        Matcher matcher = pattern.matcher(source.toString());
                        if (!matcher.matches()) {
                            return "";
                        }
                        return null;
                    }
                }};
    }

    public static ArrayList<GradeDTO> buildGradeList() {
        ArrayList<GradeDTO> list = new ArrayList<>();
        // The loop runs over GRADE_NAMES' length and indexes GRADE_CODES in parallel, so both
        // arrays must keep the same length and order; entry 0 pairs code 1 with the first-grade
        // name.
        for (int i = 0; i < GRADE_NAMES.length; i++) {
            GradeDTO item = new GradeDTO(GRADE_CODES[i], GRADE_NAMES[i]);
            list.add(item);
        }
        return list;
    }

    public static void updateCaptchaState(CaptchaView view, EditText phoneInput) {
        // The button is enabled only when no countdown is running and the field holds a number
        // that PhoneEmailUtils accepts. An empty field returns false before its text is read.
        boolean enabled = !view.isCountingDown() && isFilled(phoneInput);
        view.setEnabled(enabled);
    }

    private static boolean isFilled(EditText phoneInput) {
        if (ViewUtils.isEmptyText(phoneInput)) {
            return false;
        }

        String phone = phoneInput.getText().toString();
        return PhoneEmailUtils.isPhoneNumber(phone);
    }

    public static void bindCaptcha(CaptchaView tvSms, final EditText phoneInput) {
        // The finish callback re-checks the state when a countdown ends, and the direct call sets
        // the first state. Nothing here reacts to later edits of phoneInput.
        tvSms.setFinishCallback(() -> updateCaptchaState(tvSms, phoneInput));
        tvSms.setTextColor(tvSms.getResources().getColorStateList(R.color.at));
        updateCaptchaState(tvSms, phoneInput);
    }

    public static void setEyeProtect(boolean enabled) {
        StorageHelper.putString(FileType.Private, EYE_PROTECT_KEY, enabled ? "1" : "0");
    }

    private static final String EMPTY_VALUE = "";

    public static SpannableString createServiceAgreementSpan(final Context context) {
        SpannableString agreement = new SpannableString("· 兑换即视为同意《服务协议》");

        // The text is 15 characters long and index 9 is the opening bracket, so the click range
        // from 9 to the end covers the bracketed agreement title. A click opens the VIP protocol
        // link from ProtocolManager, which falls back to a built-in link when none is loaded.
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.invalidate();
                WhiteCloseWebViewActivity.start(context, ProtocolManager.getInstance().getVipProtocolUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 9, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This colors the same 9 to 15 range. The end is a fixed number, so it matches the click
        // range only while the text stays 15 characters long.
        agreement.setSpan(new ForegroundColorSpan(-14513409), 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return agreement;
    }
}
