/*
 * Shows a compact user summary that switches between a login button and an avatar plus name,
 * depending on whether AccountManager reports a logged-in session. Each constructor funnels into
 * initView, which inflates the layout, looks up the views, styles a tag view and builds the avatar
 * image options before the first refresh. refreshUserInfo reads the session afresh on each call,
 * so the owner must call it again after login or logout for the summary to change. Clicks go to
 * onClick, which opens the login screen only for the login button.
 */
package net.fenrezo.xbzc.user.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.session.AccountManager;
import app.image.ImageLoader;
import app.image.options.RequestOptions;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.LoginActivity;

public class UserInfoSummaryLayout extends RelativeLayout implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameView;
    private FrameLayout loginButton;
    private RequestOptions imageOptions;

    public UserInfoSummaryLayout(Context context) {
        super(context);
        initView(context);
    }

    public UserInfoSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserInfoSummaryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Must run before refreshUserInfo, which dereferences avatarView, nameView and loginButton.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hb, this);
        avatarView = this.findViewById(R.id.lx);
        loginButton = this.findViewById(R.id.hr);
        nameView = this.findViewById(R.id.a36);
        // The tag view gets a filled ARGB 0xFFF8902F background with 12.5 corner radius, in place
        // of any background from the layout.
        Drawable tagBorder = RoundedGradientDrawable.builder(0xFFF8902F)
                .setCornerRadius(12.5f)
                .build();
        this.findViewById(R.id.a35).setBackgroundDrawable(tagBorder);
        // Built once and reused for every avatar load, so each load shows the placeholder mipmap
        // until the URL resolves.
        imageOptions = ImageLoader.getDefaultOptions()
                .getDefaultOptions().setPlaceholderId(R.mipmap.hd);
        loginButton.setOnClickListener(this);
        nameView.setOnClickListener(this);
        refreshUserInfo();
    }

    /**
     * Visibility is set on both branches so repeated calls flip cleanly between states. Nothing is
     * cleared on logout; the hidden avatar and name keep their last content.
     */
    public void refreshUserInfo() {
        if (AccountManager.getInstance().isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            // Avatar URL and name are read from the session at call time rather than cached in
            // this view.
            ImageLoader.loadUrlWithOptions(avatarView, AccountManager.getInstance().getUserHead(), imageOptions);
            nameView.setText(AccountManager.getInstance().getUserName());
        } else {
            avatarView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Matches by id, so nameView's click reaches here but does nothing because its id is not
        // R.id.hr.
        if (v.getId() == R.id.hr) {
            LoginActivity.start(this.getContext());
        }
    }
}
