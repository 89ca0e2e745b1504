/*
 * Lets the user choose an avatar from a server-provided icon list for the account or a child,
 * depending on the settingFlag and childrenId extras. loadIcons fetches the list through
 * DataLoadHelper and marks the entry whose url matches the current headUrl. A tap calls
 * selectIcon, which sends the icon's fileKey to the server and, on success, moves the selection
 * mark, updates headUrl and hands it to applyHeadUrl. applyHeadUrl stores the url in
 * AccountManager and loads it into the avatar view. iconList and headUrl are shared between
 * loading and selecting, so selection needs a loaded list.
 */
package net.fenrezo.xbzc.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.session.AccountManager;

import app.image.ImageLoader;
import app.image.options.RequestOptions;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.adapt.ReplaceHeadAdapter;
import net.fenrezo.xbzc.user.model.RE_DefaultIcon;

/**
 * Lets the user pick a default avatar. Leaving by Back or title_left_image always returns
 * RESULT_OK with no data. The caller re-reads the head from AccountManager.
 */
public class ReplaceHeadActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private static final String SETTING_FLAG_KEY = "PARAMS_SETTING_FLAG";
    private static final String CHILDREN_ID_KEY = "PARAMS_CHILDREN_ID";

    private RequestOptions imageOptions;

    private ReplaceHeadAdapter headAdapter;

    private XLRecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private ImageView avatarView;

    private String headUrl;
    private String settingFlag;
    private String childrenId;

    private DataLoadHelper recyclerHelper;
    private List<RE_DefaultIcon.WrapperBean> iconList;

    /**
     * Stores the url in AccountManager and shows it. Callers that re-read the head, such as
     * SettingActivity, rely on that store.
     */
    private void applyHeadUrl() {
        // An empty or null url changes neither the account nor the view, so the placeholder set in
        // initData stays visible.
        if (TextUtils.isEmpty(headUrl)) {
            return;
        }

        AccountManager.getInstance().setUserHead(headUrl);

        ImageLoader.loadUrlWithOptions(avatarView, headUrl, imageOptions);
    }

    private void loadIcons() {
        // Pull-to-refresh calls this again, which replaces iconList with a fresh server list.
        recyclerHelper.loadRequest(XbzcApi.api.getIcons(settingFlag), new DataCallback<RE_DefaultIcon>() {
            @Override
            public void onSuccess(RE_DefaultIcon data) {
                ReplaceHeadActivity.this.iconList = data.wrapper;

                // Only the first entry with a matching url is marked. For example, if entries 1
                // and 4 share the current url, only entry 1 gets customSelected.
                if (!CollectionUtil2.isEmpty(iconList)) {
                    for (int i = 0; i < iconList.size(); i++) {
                        if (CollectionUtil2.isEqual(headUrl, iconList.get(i).url)) {
                            iconList.get(i).customSelected = true;
                            break;
                        }
                    }
                }
                // Flags are set before the list is handed over, so the first draw already shows
                // the current avatar as selected.
                recyclerHelper.setListData(iconList);
            }

            @Override
            public void onError(String message, String errorCode) {
                recyclerHelper.handleFailure(message, errorCode);
            }
        });
    }

    private void selectIcon(final int index) {
        showDefaultLoading();
        // index is the adapter position and is used directly in iconList, so the two lists must
        // stay in step.
        String fileKey = iconList.get(index).fileKey;
        XbzcApi.api.updateIcon(fileKey, settingFlag, childrenId).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result data) {
                dismissLoading();
                // Exactly one entry ends up selected. With 5 icons and index 2, entries 0, 1, 3
                // and 4 become false and entry 2 becomes true.
                for (int i = 0; i < iconList.size(); i++) {
                    iconList.get(i).customSelected = index == i;

                }
                headUrl = iconList.get(index).url;
                applyHeadUrl();
                // A full refresh is used because both the old and the new selected rows change.
                headAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, String errorCode) {
                // On failure the selection, headUrl and account head are left as they were.
                dismissLoading();
                ToastUtils.showError(message, errorCode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves with RESULT_OK even if nothing was chosen, so the caller always re-reads the
        // head.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_left_image:
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectIcon(position);
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadIcons();
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        // This uses rootLayout, recyclerView and the other views that initData assigns, so
        // initData must run before this method.
        rootLayout.setBackgroundResource(R.mipmap.h9);
        // Starts from the stored head, so the list can mark the current avatar as soon as it
        // loads.
        headUrl = AccountManager.getInstance().getUserHead();
        applyHeadUrl();

        headAdapter = new ReplaceHeadAdapter();
        recyclerView.setAdapter(headAdapter);

        headAdapter.setOnItemClickListener(this);
        recyclerView.setOnRefreshListener(this);

        // Created before loadIcons, because the load callback reports success and failure through
        // this helper.
        recyclerHelper = new DataLoadHelper(recyclerView, headAdapter, this);
        loadIcons();
    }

    @Override
    protected void bindViews() {
        // Either extra is null if the caller left it out, and it is sent to the server as it is.
        settingFlag = getIntent().getStringExtra(SETTING_FLAG_KEY);
        childrenId = getIntent().getStringExtra(CHILDREN_ID_KEY);
    }

    @Override
    protected void initData() {
        recyclerView = findView(R.id.tq);
        avatarView = findView(R.id.lg);
        rootLayout = findView(R.id.ss);
        findClickableView(R.id.title_left_image);

        // The options come from ImageLoader's defaults with a max height of dpToPx(2.0F) and the
        // hd mipmap as placeholder and error image.
        imageOptions = ImageLoader.getDefaultOptions().getDefaultOptions()
                .setMaxHeight(ScreenAdapter.dpToPx(2.0F));
        imageOptions = imageOptions.setPlaceholderAndError(R.mipmap.hd);
        avatarView.setImageResource(R.mipmap.hd);
    }

    public static void start(Activity activity, String settingFlag, String childrenId, int requestCode) {
        Intent intent = new Intent(activity, ReplaceHeadActivity.class);
        intent.putExtra(SETTING_FLAG_KEY, settingFlag);
        intent.putExtra(CHILDREN_ID_KEY, childrenId);
        // Launched for a result. The result carries no data, and the chosen head is read back from
        // AccountManager.
        activity.startActivityForResult(intent, requestCode);
    }

}
