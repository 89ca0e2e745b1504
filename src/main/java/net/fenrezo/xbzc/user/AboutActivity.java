/*
 * Shows an about screen: a list of legal menu entries under a header that shows the app version,
 * plus a title-bar back button. onCreate sets the layout and initData looks up the list and the
 * back button. onViewsReady builds the adapter, header and items, so it needs recyclerView to be
 * set by initData first. Tapping an entry opens the service or the privacy protocol page in a web
 * view, chosen by the entry's id.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.util.AppInfoUtil;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;
import net.fenrezo.xbzc.util.ProtocolManager;

public class AboutActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private XLRecyclerView recyclerView;
    private SettingAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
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
        setContentView(R.layout.a9);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item through the typed field rather than the listener's parameter, so it comes
        // back as a MenuItem without a cast. A null item ends the click with no action.
        MenuData.MenuItem item = this.adapter.getItem(position);
        if (null == item) {
            return;
        }

        // Ids other than the two protocol entries fall through and do nothing.
        switch (item.id) {
            case MenuData.ITEM_ID_10:
                WhiteCloseWebViewActivity.start(this, ProtocolManager.getInstance().getServiceProtocolUrl());
                break;
            case MenuData.ITEM_ID_11:
                WhiteCloseWebViewActivity.start(this, ProtocolManager.getInstance().getPrivacyProtocolUrl());
                break;
        }
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        recyclerView = findView(R.id.to);
        findClickableView(R.id.title_left_image);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        adapter = new SettingAdapter();
        // With a null root the attach flag has no effect, so the header view comes back detached
        // and can be handed to addHeaderView.
        View header = LayoutInflater.from(this).inflate(R.layout.d5, null, true);
        TextView version = header.findViewById(R.id.a16);
        // Prefixes the version name with "V"; for example, a version name of 2.3.1 is shown as
        // V2.3.1.
        version.setText(String.format("%s%s", "V", AppInfoUtil.getVersionName(this)));
        adapter.addHeaderView(header);

        recyclerView.setAdapter(adapter);
        // The legal entries are fed into the adapter through DataLoadHelper, after the header has
        // been added.
        new DataLoadHelper(recyclerView, adapter, this).setListData(MenuData.legalItems());

        adapter.setOnItemClickListener(this);
    }
}
