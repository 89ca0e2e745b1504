/*
 * Extends the video activity with a bottom menu that a long press toggles. The menu offers
 * sharing, hidden for education-manager and school-manager roles, and saving the video to the
 * phone. Saving first checks for a local file, then for a cached copy, and otherwise stops
 * playback and opens DownloadActivity. onActivityResult handles the download result: on success
 * the downloaded path becomes the new url, playback restarts and the file is copied to the movies
 * folder; otherwise playback restarts with the old url.
 */
package net.fenrezo.android.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import account.session.AccountManager;
import account.session.AuthorityManager;
import app.api.AppResources;
import app.file.FileUtils;
import app.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.dialog.BottomMenuDialog;
import net.fenrezo.android.common.model.BottomMenuOption;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.MediaSaveUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.nornetra.activity.DownloadActivity;

public class XLVideoBottomMenuActivity extends XLVideoActivity {

    private static final int REQUEST_CODE_DOWNLOAD     = 3302;
    private static final int REQUEST_CODE_SHARE        = 3303;
    /**
     * Key for the serialized M_Resource. bindViews reads it, and the share option also uses it as
     * a route parameter name.
     */
    public static final  String   EXTRA_RESOURCE           = "PARAM_RESOURCE";

    /**
     * Built lazily from menuBuilder on the first long press and then reused.
     */
    private BottomMenuDialog         menuDialog;
    private BottomMenuDialog.Builder menuBuilder;
    /**
     * Read from the Intent in bindViews. The share option dereferences it, so launches that offer
     * sharing must pass a resource.
     */
    private M_Resource               resource;

    public static XLVideoBottomMenuActivity.BottomMenuBuilder builder(Context context) {
        return new XLVideoBottomMenuActivity.BottomMenuBuilder((Activity) context);
    }

    /**
     * The copy reports through the callback. An empty or null savePath is treated as failure and
     * anything else as saved.
     */
    private void saveVideo(String srcUrl) {
        MediaSaveUtils.copyFileToMoviesWithPermission(this, srcUrl, getWindow().getDecorView(), new MediaSaveUtils.SaveCallback() {
            @Override
            public void onResult(String savePath) {
                if (TextUtils.isEmpty(savePath)) {
                    ToastUtils.showError("保存失败,请检查磁盘空间");
                } else {
                    ToastUtils.showSuccess("已保存");
                }
            }
        });
    }

    protected void initMenu() {
        menuBuilder = BottomMenuDialog.newBuilder(this);

        // The role check happens once, when the menu is built, so a role change afterward does not
        // add or remove the share option.
        if (!AccountManager.getInstance().isEducationManagerRole() && !AccountManager.getInstance().isSchoolManagerRole()) {
            menuBuilder.addOption("发送给朋友", new BottomMenuOption.BottomMenuClickListener() {
                @Override
                public void onClick() {
                    // The restriction is checked on each click, not at build time, so it follows
                    // the current authority state.
                    if (AuthorityManager.getInstance().isCodeRestricted("902020")) {
                        ToastUtils.showError(AppResources.PermissionNames.communication_chat_closed_by_school);
                        return;
                    }
                    // Carries the resource's small image URL and its JSON form. The share result
                    // comes back under REQUEST_CODE_SHARE.
                    HashMap<String, String> params = new HashMap<>(2);
                    params.put("IMAGE_URL", resource.getSmallUrl());
                    params.put(EXTRA_RESOURCE, JsonUtils.toJson(resource));
                    RouterUtils.request("space/shareImage", (Map) params)
                            .setActivity(XLVideoBottomMenuActivity.this)
                            .setRequestCode(REQUEST_CODE_SHARE)
                            .start();
                }
            });
        }
        // Added for every role, so the menu always has at least this option.
        menuBuilder.addOption("保存到手机", new BottomMenuOption.BottomMenuClickListener() {
            @Override
            public void onClick() {
                saveToPhone(getWindow().getDecorView());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every download result restarts playback, because saveToPhone stopped it before launching
        // the download.
        if (requestCode == REQUEST_CODE_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                // Relies on DownloadActivity returning data with this extra on RESULT_OK. url is
                // replaced first, so startPlayback plays the downloaded file.
                String path=data.getStringExtra("PARAM_DOWNLOAD_PATH");
                url=path;
                startPlayback();
                saveVideo(path);
            } else {
                //播放器重新开放
                startPlayback();
            }
        } else if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            // Only a successful share shows a toast; cancelled shares do nothing.
            ToastUtils.showSuccess("发送成功");
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Runs after super.bindViews, so the base extras are already read. A missing extra leaves
        // resource null.
        resource=(M_Resource)getIntent().getSerializableExtra(EXTRA_RESOURCE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData has started playback. menuBuilder must exist before the first
        // long press, because handleEvent builds the dialog from it.
        initMenu();
    }

    /**
     * Same extras as XLVideoActivity.start plus the resource, but targets this subclass.
     */
    public static void startWithResource(Activity activity, String url, String title, String fileKey, String resourceId, int requestCode, M_Resource resource) {
        Intent intent = new Intent(activity, XLVideoBottomMenuActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE_KEY, fileKey);
        intent.putExtra(EXTRA_RESOURCE_ID, resourceId);
        intent.putExtra(EXTRA_RESOURCE, resource);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean handleEvent(String event, Object data) {
        // The base result is ignored, and this method returns false on every path.
        super.handleEvent(event, data);
        if (CollectionUtil2.isEqual(event, "ACTION_ON_LONG_PRESS")) {
            // The dialog is built on the first long press only, so options added to menuBuilder
            // later do not appear.
            if (menuDialog == null) {
                menuDialog = menuBuilder.build();
            }
            // A second long press while the menu is open hides it instead of showing it again.
            if (menuDialog.isShowing()) {
                menuDialog.hide();
                return false;
            }
            menuDialog.show();
        }
        return false;
    }

    /**
     * Checks in order: the url as an existing local file, then a cached copy, then a download.
     */
    private void saveToPhone(View v) {
        File file=new File(url);
        // A url that is already a local file reports success without copying anything.
        if (file.exists()) {
            ToastUtils.showSuccess("已保存");
            return;
        }

        File cacheFile=FileUtils.findExistingFile(url);
        if (cacheFile!=null && cacheFile.exists()){
            // Copies from the path that buildCachePath derives from url rather than from cacheFile
            // itself.
            saveVideo(FileUtils.buildCachePath(url));
        }else {
            // Playback stops before the download starts; onActivityResult restarts it whatever the
            // result.
            stopVideo();
            DownloadActivity.launchWithTips(this, url, true, REQUEST_CODE_DOWNLOAD, "");
        }
    }

    /**
     * Adds a resource to VideoBuilder so that the network-checked launch opens this activity.
     */
    public static class BottomMenuBuilder extends VideoBuilder {
        private M_Resource resource;

        public BottomMenuBuilder(Activity activity) {
            super(activity);
        }

        public BottomMenuBuilder setResource(M_Resource resource) {
            this.resource = resource;
            return this;
        }

        /**
         * Called by the inherited play and playWithNetworkCheck after the network check, so the
         * mobile-data prompt applies here too.
         */
        @Override
        protected void startPlayer(final String path, int requestCode) {
            startWithResource(activity, path, title, fileKey, resourceId, requestCode, resource);
        }
    }
}
