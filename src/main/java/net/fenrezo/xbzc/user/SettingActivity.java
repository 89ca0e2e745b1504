/*
 * Shows a profile menu of avatar, name and sex built by MenuData.profileItems from AccountManager
 * data. onItemClick sends a tap by item id to ReplaceHeadActivity or ChangeNameActivity, both
 * launched for a result, or to a male/female bottom dialog. Each path then calls refreshItem. It
 * finds the row by id in the shared items list, rewrites that row's subtitle or detail, and
 * redraws just that row. Sex is carried as the codes "0" for male and "1" for female, both on the
 * server and in the account.
 */
package net.fenrezo.xbzc.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.session.AccountManager;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.dialog.BottomMenuDialog;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;
import net.fenrezo.xbzc.user.menu.MenuData.MenuItem;

public class SettingActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private static final String CHILDREN_ID_KEY = "PARAMS_CHILDREN_ID";

    private static final int REQUEST_USERNAME = 0x01;
    private static final int REQUEST_HEAD = 0x02;

    public static final String EXTRA_USERNAME = "SETTING_USERNAME";


    private static final String MALE_TEXT = "男";
    private static final String FEMALE_TEXT = "女";

    private XLActionbarLayout actionBar;
    private XLRecyclerView recyclerView;
    private SettingAdapter settingAdapter;

    private String username;
    private String headUrl;
    private String userId;

    private String childrenId;

    private List<MenuItem> items;

    /**
     * Alias for the sex row's id, used both to route taps and to refresh the row.
     */
    private static final int ITEM_SEX = MenuData.ITEM_ID_3;

    private void showSexDialog() {
        BottomMenuDialog.newBuilder(this).addOption(MALE_TEXT, () -> updateSex("0"))
                .addOption(FEMALE_TEXT, () -> updateSex("1"))
                .build()
                .show();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Linear search by id that returns the first match, or -1 when the id is not in items. items
     * must be set in onViewsReady before any call.
     */
    private int findItemIndex(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            if (id == item.id) {
                return i;
            }
        }
        return -1;
    }

    private void updateSex(final String sex) {
        showDefaultLoading();

        // The code string goes through FileSizes.parse before sending, together with the literal
        // role "STUDENT" and childrenId, which is null when the screen was opened without one.
        XbzcApi.api.updateSex(FileSizes.parse(sex), "STUDENT", childrenId)
                .enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
                    @Override
                    public void onSuccess(RE_Result data) {
                        dismissLoading();
                        AccountManager accountManager = AccountManager.getInstance();
                        // The cached user is changed and persisted only after the server accepts,
                        // so a failed request leaves the local sex as it was.
                        accountManager.getUser().setSex(sex);
                        accountManager.persistUser();
                        refreshItem(ITEM_SEX, sex);
                    }

                    @Override
                    public void onError(String message, String errorCode) {
                        dismissLoading();
                        ToastUtils.showError(message, errorCode);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed returns are ignored and the rows keep their current text.
        if (resultCode == RESULT_OK) {
            // The name result needs data, because the new name only arrives in the EXTRA_USERNAME
            // extra.
            if (requestCode == REQUEST_USERNAME && data != null) {
                username = data.getStringExtra(EXTRA_USERNAME);
                refreshItem(MenuData.ITEM_ID_2, username);
            }
            if (requestCode == REQUEST_HEAD) {
                // ReplaceHeadActivity returns no data, so the head is re-read from AccountManager.
                // This must happen before refreshItem, which copies the headUrl field rather than
                // its argument.
                headUrl = AccountManager.getInstance().getUserHead();
                refreshItem(MenuData.ITEM_ID_1, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ax);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MenuItem item = settingAdapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (item.id) {
            case MenuData.ITEM_ID_1:
                // Both launches pass "PARENT" and a null children id, not this screen's
                // childrenId.
                ReplaceHeadActivity.start(this, "PARENT", null, REQUEST_HEAD);
                break;
            case MenuData.ITEM_ID_2:
                ChangeNameActivity.start(this, username, "PARENT",null,REQUEST_USERNAME);
                break;
            case ITEM_SEX:
                showSexDialog();
                break;
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        settingAdapter = new SettingAdapter();
        recyclerView.setAdapter(settingAdapter);

        DataLoadHelper recyclerHelper = new DataLoadHelper(recyclerView, settingAdapter, this);

        actionBar.setTitle("个人资料");

        username = AccountManager.getInstance().getUserName();
        headUrl = AccountManager.getInstance().getUserHead();
        // Only the code "0" counts as male. Any other value, including null, shows the female
        // text.
        boolean maleFlag = CollectionUtil2.isEqual("0",
                AccountManager.getInstance().getUser().getSex());
        // The list is kept in items, so refreshItem can later change these same row objects in
        // place.
        items = MenuData.profileItems(headUrl, username, maleFlag ? MALE_TEXT : FEMALE_TEXT);
        recyclerHelper.setListData(items);

        settingAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void bindViews() {
        childrenId = getIntent().getStringExtra(CHILDREN_ID_KEY);
    }

    @Override
    protected void initData() {
        recyclerView = findView(R.id.tm);
        findClickableView(R.id.title_left_image);
        actionBar = findView(R.id.a5n);
    }

    public static void startForResult(Activity activity, String childrenId, int requestCode) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra(CHILDREN_ID_KEY, childrenId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String childrenId) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(CHILDREN_ID_KEY, childrenId);
        context.startActivity(intent);
    }

    /**
     * The meaning of data depends on the row. It is the name for ITEM_ID_2, a sex code for
     * ITEM_SEX, and ignored for ITEM_ID_1, which uses the headUrl field. An id that is not in the
     * list is a no-op.
     */
    private void refreshItem(int id, String data) {
        int index = findItemIndex(id);
        if (index == -1) {
            return;
        }
        switch (id) {
            case MenuData.ITEM_ID_2:
                items.get(index).subtitle = data;
                break;
            case MenuData.ITEM_ID_17:
                items.get(index).subtitle = data;
                break;
            case ITEM_SEX:
                // The code is turned back into display text. For example, "1" gives the female
                // text and "0" gives the male text.
                items.get(index).subtitle = CollectionUtil2.isEqual("0", data) ? MALE_TEXT : FEMALE_TEXT;
                break;
            case MenuData.ITEM_ID_1:
                items.get(index).detail = headUrl;
                break;

        }
        // Redraws only this row. The position is found again by id and equals index, since the
        // list was not reordered.
        settingAdapter.notifyItemChanged(findItemIndex(id));
    }

}
