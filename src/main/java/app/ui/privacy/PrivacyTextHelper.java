/*
 * Turns a TextView into an agreement checkbox. It shows consent text with tappable links to the
 * service and privacy pages, plus the child privacy page when a child URL is configured. It draws
 * a selector on the left and toggles a persisted read flag on taps outside the links. Link taps go
 * to the hosting Activity if it implements LinkClickListener; otherwise the URL opens in
 * WhiteCloseWebViewActivity.
 */
package app.ui.privacy;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.R;
import app.prefs.AppPrefs;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.UrlConfig;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;

public class PrivacyTextHelper {
    public static void setupPrivacyText(final TextView textView) {
        String service = UrlConfig.getInstance().getServiceProtocolUrl();
        String privacy = UrlConfig.getInstance().getPrivacyProtocolUrl();
        String child = UrlConfig.getInstance().getChildPrivacyProtocolUrl();

        setupAgreement(textView, service, privacy, child);

    }

    private static void addClickableSpan(SpannableString spannableString, int start, int end, final String url) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                view.invalidate();
                Activity activity = ViewUtils.getActivity(view);
                if ((activity instanceof LinkClickListener)) {
                    LinkClickListener lc = (LinkClickListener) activity;
                    lc.onLinkClick(url);
                } else {
                    WhiteCloseWebViewActivity.start(view.getContext(), url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the link underline; the link color comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF228AFF), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置协议文本及其链接，点击文本切换已读状态
     */
    public static void setupAgreement(final TextView textView, String service, String privacy, String child) {
        // An empty or null child URL selects the shorter, two-link text.
        boolean hasChild = !TextUtils.isEmpty(child);
        String html = "同意本平台的《服务协议》和《隐私协议》";

        if (hasChild) {
            html = "同意本平台的《服务协议》、《隐私协议》及\n《儿童隐私协议》";
        }
        SpannableString spannableString = new SpannableString(html);
        // The offsets match both texts: 6 to 12 covers 《服务协议》 and 13 to 19 covers 《隐私协议》, because
        // index 12 holds either 和 or 、.
        addClickableSpan(spannableString, 6, 12, service);
        addClickableSpan(spannableString, 13, 19, privacy);
        if (hasChild) {
            // In the longer text, index 19 holds 及 and index 20 the line break, so this span runs
            // from the line break through 《儿童隐私协议》 and ends at 29. Changing either text means
            // recomputing every offset.
            addClickableSpan(spannableString, 20, 29, child);
        }
        textView.setText(spannableString);
        // The selected state is the checkbox state; it is read from the SET_IS_READ_PRIVACY
        // preference, which defaults to false, and written back on each toggle.
        textView.setSelected(AppPrefs.getBooleanValue("SET_IS_READ_PRIVACY",false));
        textView.setCompoundDrawablesWithIntrinsicBounds(textView.getResources().getDrawable(R.drawable.xm_selector_hook_gray_blue), null,
                null, null);
        textView.setCompoundDrawablePadding(ScreenAdapter.dpToPx(10.0F));
        // LinkMovementMethod is what routes touches on the text to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(v -> {
            // A tap on a link leaves that link's text selected, so such taps are ignored here.
            if (textView.hasSelection()) {
                return;
            }
            boolean selected = !textView.isSelected();
            textView.setSelected(selected);
            AppPrefs.setBooleanValue("SET_IS_READ_PRIVACY",selected);
        });
    }

    public interface LinkClickListener {
        void onLinkClick(String url);
    }
}
