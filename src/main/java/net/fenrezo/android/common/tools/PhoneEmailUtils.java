/*
 * Checks strings against email, phone and number formats, maps a phone prefix to a carrier label,
 * and masks emails and phones for display. Masking validates first and returns input that fails
 * unchanged.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

public class PhoneEmailUtils {

    public static boolean isEmail(String input) {
        boolean result = false;
        try {
            Pattern emailPattern = Pattern.compile("^[a-z0-9A-Z_]+(?:[-|\\.][a-z0-9A-Z_]+)*[-|\\.]?[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            // A null input makes matcher throw, which is caught so the result stays false.
            result = emailPattern.matcher(input).matches();
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getCarrierName(String phone) {
        String result;
        // Checked in this order, so a number matching more than one pattern gets the first label;
        // anything else gets the fixed unknown-carrier label.
        if (isChinaMobile(phone)) {
            result = "中国移动";
        } else if (isChinaUnicom(phone)) {
            result = "中国联通";
        } else if (isChinaTelecom(phone)) {
            result = "中国电信";
        } else {
            //匹配不到的时候默认显示 "未知运营商"
            result = "未知运营商";
        }
        return result;
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }

        if (!PhoneEmailUtils.isEmail(email)) {
            return email;
        }
        try {

            int atIndex = email.indexOf("@");
            String firstChar = email.substring(0, 1);
            // Keeps the first character and everything from the '@' on, so any local part becomes
            // one character plus six asterisks.
            email = firstChar + "******" + email.substring(atIndex);

        } catch (Exception e) {
            email = "";
        }
        return email;
    }

    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }

        if (!isPhoneNumber(phone)) {
            return phone;
        }
        try {
            // An 11-character number keeps its first three and last four characters, so
            // 13812345678 becomes 138****5678.
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        } catch (Exception e) {
        }
        return phone;
    }

    public static boolean isChinaMobile(String phone) {
        return matches(phone, "^134[0-8]\\d{7}$|^(?:13[5-9]|147|15[0-27-9]|178|18[2-478])\\d*$");
    }

    public static boolean isChinaTelecom(String phone) {
        return matches(phone, "^(?:133|153|177|18[019])\\d*$");
    }

    public static boolean isChinaUnicom(String phone) {
        return matches(phone, "^(?:13[0-2]|145|15[56]|176|18[56])\\d*$");
    }

    public static boolean isPhoneNumber(@Nullable String phone) {
        if (phone == null) {
            return false;
        }
        // Accepts any 11-character string that starts with '1'.
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1");
    }

    public static boolean isNumeric(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Allows an optional sign and either digits with an optional fraction or a bare fraction,
        // so "-.5" and "3.14" pass but "5." and "1e3" do not.
        Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
        return pattern.matcher(input).matches();
    }

    private static boolean matches(String phone, String regular) {
        if (TextUtils.isEmpty(phone)) return false;
        return Pattern.compile(regular).matcher(phone).matches();
    }
}
