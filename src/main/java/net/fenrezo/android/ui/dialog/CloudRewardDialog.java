/*
 * Shows a floating dialog with a line stating a cloud reward count, set through setRewardCount;
 * its receive button closes the dialog.
 */
package net.fenrezo.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppResources;

import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.common.tools.XLDialog;

public class CloudRewardDialog extends XLDialog implements View.OnClickListener {


    private final TextView mRewardCountView;

    public CloudRewardDialog(@NonNull Context context) {

        super(context, AppResources.StyleRes.AppTheme_Base_transparentDark_floating);
        setContentView(AppResources.LayoutIds.dialog_cloud_reward);
        // Lookups must follow setContentView, because before it the dialog has no views to search.
        mRewardCountView = findViewById(AppResources.IdRes.tv_cloud_reward_count);
        TextView receiveView = findViewById(AppResources.IdRes.tv_cloud_reward_receive);
        receiveView.setOnClickListener(this);
    }

    public void setRewardCount(int rewardCount) {

        // The count goes inside a bold span with a blue font color in an HTML string, and
        // SpanUtils turns that string into styled text; %d prints the count in decimal, so 12
        // shows as 12.
        mRewardCountView.setText(SpanUtils.toHtmlText(String.format("获得<strong><font color ='#228AFF'>%d</font></strong>云朵奖励", rewardCount)));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == AppResources.IdRes.tv_cloud_reward_receive) {
            dismiss();
        }
    }
}
