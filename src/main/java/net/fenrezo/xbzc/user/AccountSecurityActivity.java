/*
 * Shows an account-security list built by MenuData.accountItems from the logged-in user's masked
 * mobile number. onCreate sets the layout, initData finds the list and back button, and
 * onViewsReady creates the adapter and loads the entries. onItemClick acts on the tapped entry:
 * one id opens the change-password screen, and another shows a popup explaining how account
 * cancellation is handled. The back button in the title finishes the screen.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.session.AccountManager;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.PhoneEmailUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;

public class AccountSecurityActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private XLRecyclerView recyclerView;
    private SettingAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountSecurityActivity.class));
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
        setContentView(R.layout.a_);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the typed adapter field, so getItem returns a MenuItem directly. A null item ends
        // the click.
        MenuData.MenuItem item = this.adapter.getItem(position);
        if (null == item) {
            return;
        }

        switch (item.id) {
            case MenuData.ITEM_ID_13:
                ChangePwdActivity.start(this);
                break;
            case MenuData.ITEM_ID_14:
                // The popup is anchored to the tapped row's view and only shows text; nothing in
                // this branch sends a cancellation request.
                new AlertPopup.AlertPopupBuilder(this, view)
                        .setTitle("关于账号注销")
                        .setMessage("如果您决定注销账号，可以通过拨打13000000000客服电话说明注销需求。" +
                                        "一旦您注销账号，将无法使用我们提供的产品服务，因此请您谨慎操作。\n" +
                                        "为了保护您或他人的合法权益，在您提交注销申请后，我们将对相应账号进行冻结操作，" +
                                        "冻结期届满60天后，我们将删除您的个人信息，法律法规另有规定的除外。" +
                                        "删除后，您的个人信息将无法恢复或找回。")
                        .build().show();
                // Ids other than these two entries fall through with no action.
                break;
        }
    }


    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        recyclerView = findView(R.id.tp);
        findClickableView(R.id.title_left_image);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
        // The mobile number is masked before it reaches the menu, so the list shows maskPhone's
        // output, not the raw number. AccountManager must already hold a user for
        // getUser().getMobile() to return one.
        new DataLoadHelper(recyclerView, adapter, this)
                .setListData(MenuData.accountItems(PhoneEmailUtils.maskPhone(AccountManager.getInstance().getUser().getMobile())));
        adapter.setOnItemClickListener(this);
    }
}
