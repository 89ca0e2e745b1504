/*
 * Profile tab: a settings list whose header shows the avatar and name, plus a logout button that
 * is shown only while signed in. bindListeners builds the list from MenuData.settingItems, adds
 * the header, and then calls refreshUserState. That call must come last because it writes to the
 * header views and the logout button. refreshUserState runs again on resume, after any activity
 * result and after logout, so the header follows the account state. Taps on the header or menu
 * rows open login when there is no user, otherwise the matching screen.
 */
package net.fenrezo.xbzc.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.session.AccountManager;
import app.image.ImageLoader;
import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.AboutActivity;
import net.fenrezo.xbzc.user.AccountSecurityActivity;
import net.fenrezo.xbzc.user.FeedBackListActivity;
import net.fenrezo.xbzc.user.LoginActivity;
import net.fenrezo.xbzc.user.SettingActivity;
import net.fenrezo.xbzc.user.adapt.SettingAdapter;
import net.fenrezo.xbzc.user.menu.MenuData;
import net.fenrezo.xbzc.util.UserSession;
import net.fenrezo.xbzc.vip.OrderListActivity;

public class MineFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private ImageView avatarView;
    private TextView nameText;
    private SettingAdapter settingAdapter;
    private TextView logoutView;

    /**
     * Both header views send their clicks to this fragment's onClick; settingAdapter must already
     * exist when this runs.
     */
    private void addHeaderView() {
        View headView = View.inflate(getActivity(), R.layout.d8, null);
        avatarView = headView.findViewById(R.id.iv);
        avatarView.setOnClickListener(this);
        nameText = headView.findViewById(R.id.a0b);
        nameText.setOnClickListener(this);

        ViewUtils.setTransparentCircleBackground(nameText);

        settingAdapter.addHeaderView(headView);
    }

    public static MineFragment newInstance() {
        MineFragment profileFragment = new MineFragment();
        return profileFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ep;
    }

    @Override
    public boolean handleEvent(String event, Object data) {
        return false;
    }

    @Override
    public void initViews() {

    }

    private void refreshUserState() {
        M_User user = AccountManager.getInstance().getUser();
        if (AccountManager.getInstance().isLoggedIn()) {
           // Falls back to the mobile number when the username is empty.
           nameText.setText(TextUtils.isEmpty(user.getUsername()) ? user.getMobile() : user.getUsername());
           // Loads the account's head image, showing the default avatar until it arrives.
           ImageLoader.loadUrlWithOptions(avatarView, AccountManager.getInstance().getUserHead(), ImageLoader.getDefaultOptions().getDefaultOptions().setPlaceholderId(R.mipmap.hd));
           logoutView.setVisibility(View.VISIBLE);
        } else {
            // Signed-out state: default avatar, the login/register label, and no logout button.
            avatarView.setImageResource(R.mipmap.hd);
            nameText.setText("登录/注册");
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        XLRecyclerView recyclerView = findView(R.id.tg);
        logoutView = findClickableView(R.id.a3i);
        // Gives the logout button a white rounded background with a corner radius of 30.
        logoutView.setBackground(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(30).build());

        // Order matters: the adapter is created and filled first, then the header is added to it,
        // and only then is the user state applied to the header views.
        recyclerView.setAdapter(settingAdapter = new SettingAdapter());
        settingAdapter.setOnItemClickListener(this);
        settingAdapter.addAll(MenuData.settingItems());
        addHeaderView();
        refreshUserState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Avatar and name share one case: settings when signed in, login otherwise.
        switch (v.getId()) {
            case R.id.iv:
            case R.id.a0b:
                if (AccountManager.getInstance().isLoggedIn()) {
                    SettingActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.a3i:
                // Logout asks for confirmation in a popup anchored to the avatar, which a tap
                // outside it cannot dismiss.
                new AlertPopup.AlertPopupBuilder(getContext(), avatarView)
                        .setMessage("确认退出登录？")
                        .setPositiveText("确认")
                        .setNegativeText("取消")
                        .setDismissOnTouchOutside(false)
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View view, boolean isPositive) {
                                // Only the positive button clears the session; the header is
                                // redrawn at once so the name, avatar and logout button switch to
                                // the signed-out state.
                                if (isPositive) {
                                    UserSession.clearSession();
                                    refreshUserState();
                                }
                            }
                        }).build().show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is ignored.
        MenuData.MenuItem item = settingAdapter.getItem(position);
        if(item == null)    return;
        Context context = getActivity();
        // Without a user, every row leads to login.
        if(AccountManager.getInstance().getUser() == null) {
            LoginActivity.start(context);
        } else {
            // Rows are matched by title against MenuData's label constants, since settingItems
            // gives them no ids; a title with no matching case does nothing.
            switch(item.title) {
                case MenuData.ITEM_LABEL_1:
                    SettingActivity.start(context);
                    break;
                case MenuData.ITEM_LABEL_2:
                    AccountSecurityActivity.start(context);
                    break;
                case MenuData.ITEM_LABEL_3:
                    OrderListActivity.start(context);
                    break;
                case MenuData.ITEM_LABEL_4:
                    FeedBackListActivity.start(context);
                    break;
                case MenuData.ITEM_LABEL_5:
                    AboutActivity.start(context);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so a login or logout done on another screen shows up here.
        refreshUserState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result, whatever the request or result code.
        refreshUserState();
    }
}
