/*
 * Shows a single cache menu built from MenuData.cacheItems with the formatted cache size. The size
 * is measured in an XLTask tied to this screen's lifecycle. The list appears once the task's
 * onSuccess builds it. Tapping the ITEM_ID_9 row shows a done toast and, if the cached size is
 * nonzero, rebuilds the list with a zero size and clears the user cache. The cacheSize field is
 * written by the background work and read by the click handler, so a tap before measuring ends
 * sees 0.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.file.FileUtils;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CacheCleaner;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;
import net.fenrezo.xbzc.user.menu.MenuData.MenuItem;

public class SystemSetActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private DataLoadHelper recyclerHelper;
    private List<MenuItem> items;

    private SettingAdapter settingAdapter;

    private long cacheSize;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left_image) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MenuItem menuItem = settingAdapter.getItem(position);

        if (menuItem == null) {
            return;
        }
        // 清理缓存
        if (menuItem.id == MenuData.ITEM_ID_9) {
            ToastUtils.show("清理完成");
            // When the size is 0, whether already cleared or not yet measured, nothing is rebuilt
            // or cleared and only the toast appears.
            if (cacheSize == 0L) {
                return;
            }
            // The list is rebuilt to show a zero size before the clear call runs.
            cacheSize = 0L;
            items = MenuData.cacheItems(FileUtils.formatSize(cacheSize));
            recyclerHelper.setListData(items);
            CacheCleaner.clearUserCache();
        }
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        XLRecyclerView recyclerView = findView(R.id.tr);
        findClickableView(R.id.title_left_image);

        settingAdapter = new SettingAdapter();
        recyclerView.setAdapter(settingAdapter);
        recyclerHelper = new DataLoadHelper(recyclerView, settingAdapter, this);

        settingAdapter.setOnItemClickListener(this);
        new XLTask<Long>() {


            @Override
            public void onSuccess(Long result) {
                // Reads the cacheSize field, which doInBackground set to the same value it
                // returned.
                items = MenuData.cacheItems(FileUtils.formatSize(cacheSize));
                recyclerHelper.setListData(items);
            }

            @Override
            public Long doInBackground() {
                cacheSize = FileUtils.getCacheSize();
                return cacheSize;
            }
        }.executeWithLifecycle(this);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemSetActivity.class));
    }

}
