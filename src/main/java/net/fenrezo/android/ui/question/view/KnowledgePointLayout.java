/*
 * Titled block that lists knowledge points as small text chips in a flow layout. XML attributes
 * set the title text, its visibility and color, and the backgrounds for chips with and without a
 * link. setKnowledgePoints rebuilds the chips from a list. A tap on a chip that carries a URL
 * opens it in a web page activity.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.M_KnowledgePoint;
import net.fenrezo.android.ui.widget.FlowLayoutV2;

public class KnowledgePointLayout extends LinearLayout implements View.OnClickListener {

    private FlowLayoutV2 container;
    private TextView emptyText;
    private int normalBackground;
    private int emptyBackground;
    private int titleColor;

    /**
     * Both constructors run the same setup. With null attrs, every attribute takes its default.
     */
    public KnowledgePointLayout(Context context) {
        super(context);
        initView(context, null);
    }
    
    public KnowledgePointLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(AppResources.LayoutIds.hw_knowledge_point_layout, this, true);
        TextView title = v.findViewById(AppResources.IdRes.tv_knowledgePoint_title);
        container = v.findViewById(AppResources.IdRes.vg_knowledgePoint_container);
        emptyText = v.findViewById(AppResources.IdRes.tv_knowledgePoint_emptyText);
        // Both chip backgrounds default to the same gray frame drawable, so linked and unlinked
        // chips look alike unless the XML sets them apart.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.KnowledgePointLayout);
        String titleText = typedArray.getString(AppResources.StyleableRes.KnowledgePointLayout_kpl_title);
        boolean showTitle = typedArray.getBoolean(AppResources.StyleableRes.KnowledgePointLayout_kpl_showTitle, true);
        normalBackground = typedArray.getResourceId(AppResources.StyleableRes.KnowledgePointLayout_kpl_item_normalBackground,
                AppResources.DrawableRes.hw_round_square_frame_gray_subdp);
        emptyBackground = typedArray.getResourceId(AppResources.StyleableRes.KnowledgePointLayout_kpl_item_emptyBackground,
                AppResources.DrawableRes.hw_round_square_frame_gray_subdp);
        // kpl_title_color is a color resource id, resolved through ContextCompat below, not a raw
        // color value.
        titleColor = typedArray.getResourceId(AppResources.StyleableRes.KnowledgePointLayout_kpl_title_color,
                AppResources.ColorRes.color757575);
        typedArray.recycle();
        if (TextUtils.isEmpty(titleText)) {
            titleText = "【 知识点 】  ";
        }
        title.setText(titleText);
        title.setVisibility(showTitle ? VISIBLE : GONE);
        title.setTextColor(ContextCompat.getColor(context, titleColor));
    }

    public void setKnowledgePoints(List<M_KnowledgePoint> list) {
        // Old chips are always removed first, so repeated calls replace the list instead of
        // appending to it.
        container.removeAllViews();
        // When CollectionUtil2 reports the list empty, the flow container is hidden and the empty
        // text is shown instead.
        if (CollectionUtil2.isEmpty(list)) {// 空的话
            container.setVisibility(GONE);
            emptyText.setVisibility(VISIBLE);
        } else {
            container.setVisibility(VISIBLE);
            emptyText.setVisibility(GONE);
            for (M_KnowledgePoint point : list) {
                String tName = point.gettName();
                // Entries without a name produce no chip at all, even if they have a URL.
                if (TextUtils.isEmpty(tName)) {
                    continue;
                }
                MagicImageTextView textView = new MagicImageTextView(getContext());
                textView.setTextSize(11);
                textView.setLineSpacing(ScreenAdapter.dpToPx(1.0F), 1f);
                // The chip text color is fixed here; the kpl_title_color attribute only affects
                // the title.
                textView.setTextColor(0xFF757575);
                textView.setPlainText(tName);
                container.addView(textView);
                String tUrl = point.gettUrl();
                if (TextUtils.isEmpty(tUrl)) {
                    textView.setBackgroundResource(emptyBackground);
                } else {
                    // The URL travels in the chip's tag, which onClick reads back. Chips without a
                    // URL get no click listener.
                    textView.setTag(tUrl);
                    textView.setBackgroundResource(normalBackground);
                    textView.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only non-empty String tags open the page; anything else is ignored.
        if (tag != null && tag instanceof String) {
            String url = (String) tag;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Starts the web activity from the Activity that hosts this view.
            WhiteCloseWebViewActivity.start(ViewUtils.getActivity(this), url);
        }
    }
}
