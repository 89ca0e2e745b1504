/*
 * Frame layout that inflates the membership purchase prompt into itself, then lets callers set the
 * trial count and choose between the expired notice and the open-membership tip. Every constructor
 * runs initViews, so the child views exist before update or getIvClose is called. The close button
 * is exposed so the owner can attach its own click handling.
 */
package net.fenrezo.android.common.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.android.base.common.R;

public class ViewIntroBuyLayout extends FrameLayout {

    private View expiredSolutionView; // 解题会员过期
    private View openTipView; // 开通会员提示
    private TextView countText; // 试看次数
    private ImageView closeButton; // 关闭

    public ViewIntroBuyLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Returns the close button found during inflation; VipDialogs wires its dismiss logic onto it.
     */
    public ImageView getIvClose() {
        return closeButton;
    }

    public ViewIntroBuyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewIntroBuyLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot set to true, the inflated children are added to this view and v is
        // this view itself, so the lookups below search those children.
        View v = LayoutInflater.from(context).inflate(R.layout.vip_intro_buy_layout, this, true);
        expiredSolutionView = v.findViewById(R.id.tv_expired_solution_vip);
        countText = v.findViewById(R.id.tv_count_solution_vip);
        closeButton = v.findViewById(R.id.iv_close_solution_vip);
        openTipView = v.findViewById(R.id.tv_vip_open_tip);
    }

    public void update(int expired, int limitCount) {
        // For limitCount 3 the text reads 试看3次，会员无限制. String.format uses the default locale to
        // render the number.
        countText.setText(String.format("试看%d次，会员无限制", limitCount));
        // Only the value 2 selects the expired view. Any other value, for example 0 or 1, shows
        // the open-membership tip instead, so each call leaves exactly one of the two visible.
        if (expired == 2) {
            expiredSolutionView.setVisibility(VISIBLE);
            openTipView.setVisibility(GONE);
        } else {
            expiredSolutionView.setVisibility(GONE);
            openTipView.setVisibility(VISIBLE);
        }
    }
}
