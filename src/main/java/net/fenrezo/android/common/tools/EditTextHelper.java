/*
 * Utilities for groups of EditText fields. join concatenates the fields' trimmed, non-empty texts
 * with a delimiter. setupImeChain wires the soft keyboard so that each field's action moves focus
 * to the next field in list order, and the last field shows Done. The map overload copies the
 * values in insertion order and passes them to the list overload, so both overloads behave the
 * same.
 */
package net.fenrezo.android.common.tools;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EditTextHelper {
    public static String join(String delimiter, EditText... edits) {
        if (edits == null || edits.length == 0) {
            return "";
        }
        int len = edits.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            EditText editText = edits[i];
            if (editText == null) {
                continue;
            }
            // Each kept text gets the delimiter in front of it, so the builder starts with one
            // extra delimiter that the return statement strips. With delimiter ", " and texts "a",
            // "  " and " b ", the builder holds ", a, b" and the result is "a, b".
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            sb.append(delimiter).append(text);
        }

        int dLen = delimiter.length();
        // If nothing was appended, the builder is shorter than the delimiter, so blank or null
        // fields alone give an empty string.
        if (sb.length() < dLen) {
            return "";
        }
        return sb.substring(dLen, sb.length());
    }

    public static String join(EditText... edits) {
        return join(" ", edits);
    }

    /**
     * 设置输入法顺序 支持 API 17 以上版本
     * key 只需要保证有序即可 无其他作用
     */
    public static <T extends EditText> void setupImeChain(LinkedHashMap<String, T> editTextMap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        if (CommonUtil.isEmpty(editTextMap)) {
            return;
        }
        List<T> editTexts = new ArrayList<>();
        for (T editText : editTextMap.values()) {
            editTexts.add(editText);
        }
        setupImeChain(editTexts);
    }

    public static <T extends EditText> void setupImeChain(List<T> editTextList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        if (CommonUtil.isEmpty(editTextList)) {
            return;
        }
        int len = editTextList.size() - 1;
        int lastId = 0;
        // The loop walks backwards from the last field, so each field's successor already has its
        // generated id when setNextFocusForwardId needs it. Every field's existing id is replaced.
        for (int i = len; i >= 0; i--) {
            EditText editText = editTextList.get(i);
            if (i == len) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editText.setNextFocusForwardId(lastId);
            }
            lastId = View.generateViewId();
            editText.setId(lastId);
        }
    }
}
