/*
 * Bottom share sheet for a block of text. bindViews reads the texts and space fields from intent
 * extras, and initData hooks this activity up as the ShareEnterListLayout callback. Platform taps
 * go to shareToApp, and the space tap goes to ShareCircleBuilder. shareToApp checks that a target
 * app is installed and shows renderText as HTML in a popup. On confirm it launches the app and
 * copies copyText to the clipboard, with both texts passed through the same TextRenderer with the
 * platform code. The circle share uses request code 3301, and onActivityResult toasts and closes
 * when that request returns RESULT_OK.
 */
package net.fenrezo.android.common.share.text;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import app.api.AppResources;
import app.util.AppContext;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.share.ShareCircleBuilder;
import net.fenrezo.android.common.share.ShareEnterListLayout;
import net.fenrezo.android.common.share.ShareHelper;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ToastUtils;

public class XLTextCopyShareActivity extends XLBaseActivity implements ShareEnterListLayout.ShareCallback {
    /**
     * Passed as the circle share's request code so the router result comes back to
     * onActivityResult here.
     */
    public final static int REQUEST_CODE_SHARE_CIRCLE = 3301;

    /**
     * The extra keys are shared by startWithType, which writes them, and bindViews, which reads
     * them, so a rename must change both.
     */
    private static final String EXTRA_COPY_TEXT = "PARAM_COPY_TEXT";
    private static final String EXTRA_RENDER_TEXT = "PARAM_RENDER_TEXT";

    private static final String EXTRA_SPACE_ID = "PARAM_SPACE_ID";
    private static final String EXTRA_USER_TEXT = "PARAM_USER_TEXT";
    private static final String EXTRA_SPACE_TITLE = "PARAM_SPACE_TITLE";
    private static final String EXTRA_SPACE_DESCRIBE = "PARAM_SPACE_DESCRIBE";
    private static final String EXTRA_SPACE_ICON = "PARAM_SPACE_ICON";
    private static final String EXTRA_FACTORY_TYPE = "PARAM_FACTORY_TYPE";
    private static final String EXTRA_SOURCE_LOAD = "PARAM_SOURCE_LOAD";


    private String copyText;
    private String renderText;
    private String spaceId;
    private String userText;
    private String spaceTitle;
    private String spaceDescribe;
    private String spaceIcon;
    private String sourceLoad;

    /**
     * Chosen from the factory-type extra in bindViews; it defaults to the plain renderer.
     */
    private ShareTextFactory.TextRenderer textFactory;

    private ShareEnterListLayout enterListLayout;


    @Override
    public void onQzoneShare() {
        shareToApp("QQ或QQ空间", ShareHelper.PLATFORM_QZONE, ShareHelper.QQ_PACKAGES);
    }

    @Override
    public void onWeixinCircleShare() {
        shareToApp("微信", ShareHelper.PLATFORM_WEIXIN, ShareHelper.WECHAT_PACKAGE);
    }

    @Override
    public void onWeixinShare() {
        shareToApp("微信", ShareHelper.PLATFORM_WEIXIN, ShareHelper.WECHAT_PACKAGE);
    }

    @Override
    public void onQQShare() {
        shareToApp("QQ", ShareHelper.PLATFORM_QQ, ShareHelper.QQ_PACKAGE);
    }

    @Override
    public void finish() {
        // Disables the exit transition, matching startWithType, which also disables the enter
        // transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful circle share closes the sheet; a cancelled or other result leaves it
        // open.
        if (requestCode == REQUEST_CODE_SHARE_CIRCLE && resultCode == Activity.RESULT_OK) {
            ToastUtils.showToast(this, "分享成功");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_xltext_copy_share);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    public void onWeiboShare() {
        shareToApp("微博", ShareHelper.PLATFORM_WEIBO, ShareHelper.QQ_PACKAGES);
    }

    @Override
    protected void bindViews() {
        copyText = getIntent().getStringExtra(EXTRA_COPY_TEXT);
        renderText = getIntent().getStringExtra(EXTRA_RENDER_TEXT);
        // A missing factory type falls back to FACTORY_PLAIN, so textFactory is never null after
        // bindViews.
        textFactory = ShareTextFactory.create(getIntent().getIntExtra(EXTRA_FACTORY_TYPE, ShareTextFactory.FACTORY_PLAIN));
        spaceId = getIntent().getStringExtra(EXTRA_SPACE_ID);
        userText = getIntent().getStringExtra(EXTRA_USER_TEXT);
        spaceTitle = getIntent().getStringExtra(EXTRA_SPACE_TITLE);
        spaceDescribe = getIntent().getStringExtra(EXTRA_SPACE_DESCRIBE);
        spaceIcon = getIntent().getStringExtra(EXTRA_SPACE_ICON);
        sourceLoad = getIntent().getStringExtra(EXTRA_SOURCE_LOAD);
    }

    @Override
    protected void initData() {
        enterListLayout = findView(AppResources.IdRes.ll_copyShare_enterLayout);
        findClickableView(AppResources.IdRes.ll_container_share);
        findClickableView(AppResources.IdRes.tv_title_cancel);
        findClickableView(AppResources.IdRes.tv_title_share);

        // Hides the WeChat moments entry in this sheet.
        enterListLayout.getViewWXCircleShare().setVisibility(View.GONE);

        enterListLayout.setShareCallback(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == AppResources.IdRes.tv_title_share) {
            // The title share button copies copyText rendered with code 1 and leaves the sheet
            // open. With the source-id renderer, "[xlFromSource]" becomes "1".
            StringUtils.copyToClipboard(this, textFactory.render(copyText, ShareHelper.PLATFORM_WEIXIN_CIRCLE));
        } else if (id == AppResources.IdRes.tv_title_cancel
                || id == AppResources.IdRes.ll_container_share) {
            // Tapping the background container or cancel closes the sheet.
            finish();
        }
    }

    @Override
    public void onSpaceShare() {
        shareToCircle(spaceId, userText, spaceTitle, spaceDescribe, spaceIcon, sourceLoad);
    }

    /**
     * Uses the plain renderer, so both texts are shown and copied unchanged.
     */
    public static void start(Activity activity, String renderText, String copyText, String spaceId, String userText, String spaceTitle, String spaceDescribe, String spaceIcon, String sourceLoad) {
        startWithType(activity, renderText, copyText, spaceId, userText, spaceTitle, spaceDescribe, spaceIcon, sourceLoad, ShareTextFactory.FACTORY_PLAIN);
    }

    public static void startWithType(Activity activity, String renderText, String copyText, String spaceId, String userText, String spaceTitle, String spaceDescribe, String spaceIcon, String sourceLoad
            , int factoryType) {
        Intent intent = new Intent(activity, XLTextCopyShareActivity.class);
        intent.putExtra(EXTRA_COPY_TEXT, copyText);
        intent.putExtra(EXTRA_RENDER_TEXT, renderText);
        intent.putExtra(EXTRA_SPACE_ID, spaceId);
        intent.putExtra(EXTRA_USER_TEXT, userText);
        intent.putExtra(EXTRA_SPACE_TITLE, spaceTitle);
        intent.putExtra(EXTRA_SPACE_DESCRIBE, spaceDescribe);
        intent.putExtra(EXTRA_SPACE_ICON, spaceIcon);
        intent.putExtra(EXTRA_FACTORY_TYPE, factoryType);
        intent.putExtra(EXTRA_SOURCE_LOAD, sourceLoad);
        activity.startActivity(intent);
        // Suppresses the enter animation so the sheet appears in place.
        activity.overridePendingTransition(0, 0);
    }


    // Shows the rendered text; on confirm opens the target app and copies the text for pasting.
    private void shareToApp(final String appName, final int platformType, final String... packages) {
        // A null result means none of the given packages is installed. The toast names the app,
        // and no popup is shown.
        final ActivityInfo info = FileOpener.findInstalledActivity(this, packages);
        if (info == null) {
            ToastUtils.showToast(AppContext.getApplication(), String.format("分享失败，请确认%s已经安装", appName));
            return;
        }
        // The popup is anchored to the enter list layout. renderText is parsed as HTML for
        // display, while copyText is copied as plain text.
        new AlertPopup.AlertPopupBuilder(this, enterListLayout)
                .setMessage(Html.fromHtml(textFactory.render(renderText, platformType)))
                .setNegativeText("取消")
                .setPositiveText("去粘贴")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, boolean ok) {
                        if (ok) {
                            // Opens the target app first, then puts the rendered copyText on the
                            // clipboard so it can be pasted there.
                            FileOpener.launchActivity(XLTextCopyShareActivity.this, info);
                            StringUtils.copyToClipboard(XLTextCopyShareActivity.this, textFactory.render(copyText, platformType));
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * The caller passes this sheet's space fields, sent as pid, title, content, user text, image
     * and source.
     */
    private void shareToCircle(String pid, String userText, String title, String content, String imageUrl, String sourceLoad) {
        // postShareType is fixed to "1". redirectType, classIds and resList are left unset, so the
        // route gets null values for them and "0" for the flag.
        ShareCircleBuilder.from(this)
                .setShareType(REQUEST_CODE_SHARE_CIRCLE)
                .setTitle(title)
                .setContent(content)
                .setUserText(userText)
                .setImageUrl(imageUrl)
                .setSourceLoad(sourceLoad)
                .setPostShareType("1")
                .setPid(pid)
                .share();
    }

}
