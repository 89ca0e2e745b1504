/*
 * White vertical panel inflated from co_share_list that holds a share-in group, a share-out group
 * and six platform buttons. initView registers this view as the click listener of every button.
 * onClick maps the clicked id to one ShareCallback method, so a host sets the callback and
 * receives one call per tap. Getters expose the groups and buttons so hosts can hide or restyle
 * them. The Weibo button is also hidden for one app type.
 */
package net.fenrezo.android.common.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import lib.app.base.core.R;
import app.prefs.AppPrefs;

/**
 * 用来为外部提供分享Item控件的
 */
public class ShareEnterListLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Container of the in-app share entries; it has no click handler of its own, and hosts hide it
     * through getViewShareIn.
     */
    private View shareInView;

    /**
     * Container of the outside-platform entries; hosts hide it through getViewShareOut.
     */
    private View shareOutView;

    private View spaceShareView;

    private View qqShareView;

    private View qzoneShareView;

    private View wxShareView;

    private View wxCircleShareView;

    private View weiboShareView;

    /**
     * Null until setShareCallback is called; taps before that are dropped in onClick.
     */
    private ShareCallback shareCallback;

    public ShareEnterListLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Runs from all three constructors. Every id looked up here must exist in co_share_list,
     * because the setOnClickListener calls below dereference the found views.
     */
    void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.co_share_list, this, true);

        shareInView = view.findViewById(R.id.ll_share_in);
        shareOutView = view.findViewById(R.id.ll_share_out);

        spaceShareView = view.findViewById(R.id.ll_xl_space_share);
        qqShareView = view.findViewById(R.id.ll_qq_friend_share);
        qzoneShareView = view.findViewById(R.id.ll_qzone_share);
        wxShareView = view.findViewById(R.id.ll_wx_friend_share);
        wxCircleShareView = view.findViewById(R.id.ll_wx_circle_share);
        weiboShareView = view.findViewById(R.id.ll_weibo_share);

        // All six buttons share one listener, so onClick tells them apart only by view id.
        spaceShareView.setOnClickListener(this);
        qqShareView.setOnClickListener(this);
        qzoneShareView.setOnClickListener(this);
        wxShareView.setOnClickListener(this);
        wxCircleShareView.setOnClickListener(this);
        weiboShareView.setOnClickListener(this);

        // 应用类型为"15"时屏蔽微博分享
        if (TextUtils.equals(AppPrefs.getAppType(), "15")) {
            weiboShareView.setVisibility(GONE);
        }
    }

    /**
     * The getters return the same view instances initView found, so visibility changes made by a
     * host persist for the life of this layout.
     */
    public View getViewQQShare() {
        return qqShareView;
    }

    public View getViewQZoneShare() {
        return qzoneShareView;
    }

    public View getViewShareIn() {
        return shareInView;
    }

    public View getViewShareOut() {
        return shareOutView;
    }

    public View getViewWXCircleShare() {
        return wxCircleShareView;
    }

    public View getViewWXShare() {
        return wxShareView;
    }

    public View getViewWeiboShare() {
        return weiboShareView;
    }

    public View getViewXLSpaceShare() {
        return spaceShareView;
    }

    /**
     * The ids compared below are the ones looked up in initView; a click from any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        // The callback is read at click time, so it can be set or replaced after inflation without
        // rewiring the listeners.
        if (shareCallback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_xl_space_share) {
            shareCallback.onSpaceShare();
        } else if (id == R.id.ll_qq_friend_share) {
            shareCallback.onQQShare();
        } else if (id == R.id.ll_qzone_share) {
            shareCallback.onQzoneShare();
        } else if (id == R.id.ll_wx_friend_share) {
            shareCallback.onWeixinShare();
        } else if (id == R.id.ll_wx_circle_share) {
            shareCallback.onWeixinCircleShare();
        } else if (id == R.id.ll_weibo_share) {
            shareCallback.onWeiboShare();
        }
    }

    /**
     * Passing null turns every button into a no-op without removing the listeners.
     */
    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public ShareEnterListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEnterListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * One method per platform button; each is called from onClick on the main thread, once per
     * tap.
     */
    public interface ShareCallback {
        void onQQShare();

        void onQzoneShare();

        void onWeixinShare();

        void onWeixinCircleShare();

        void onWeiboShare();

        void onSpaceShare();

    }
}
