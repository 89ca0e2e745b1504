/*
 * Shows a list of feedback menu entries built by MenuData.feedbackItems and routes taps on them.
 * ITEM_ID_15 opens FeedBackActivity and ITEM_ID_16 places a call through CallUtils, while the
 * title back image only finishes the screen.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CallUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;

public class FeedBackListActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private XLRecyclerView listView;
    private SettingAdapter settingAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedBackListActivity.class));
    }

    @Override
    protected void bindViews() {

    }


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
        setContentView(R.layout.ak);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MenuData.MenuItem item = settingAdapter.getItem(position);
        // A position with no item is ignored, as is any id other than the two handled below.
        if (item == null) {
            return;
        }

        switch (item.id) {
            case MenuData.ITEM_ID_15:
                FeedBackActivity.start(this);
                break;
            case MenuData.ITEM_ID_16:
                // The same number is passed to MenuData.feedbackItems in initData; change both
                // together so the listed entry and the dialed number agree.
                CallUtils.call(this, "13500000000");
                break;
        }
    }

    @Override
    protected void initData() {
        listView = findView(R.id.t6);
        // Registers the back image for clicks; the returned view is not kept because onClick
        // matches by id.
        findClickableView(R.id.title_left_image);

        settingAdapter = new SettingAdapter();
        listView.setAdapter(settingAdapter);
        // DataLoadHelper fills the adapter with the menu rows, and the click listener is then
        // attached to that same adapter.
        new DataLoadHelper(listView, settingAdapter, this).setListData(MenuData.feedbackItems("13500000000"));
        settingAdapter.setOnItemClickListener(this);
    }
}
