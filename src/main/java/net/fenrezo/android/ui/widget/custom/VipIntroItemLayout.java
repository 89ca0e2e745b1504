/*
 * Shows one service row as a horizontal card with an icon, a description and a status icon.
 * bindService stores the service and fills the views. A click on the row passes the bound service
 * to the registered ItemCallback. The row sets its own card background and margins when it is
 * built.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;
import app.image.ImageLoader;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.vip.ServiceDetailListDTO;

/**
 * The click listener is the row itself, so taps anywhere on the card reach onClick.
 */
public class VipIntroItemLayout extends LinearLayout implements View.OnClickListener {

    private ImageView iconView, userIcon;
    private TextView nameView;
    private ServiceDetailListDTO.MemberService serviceDetail;
    private ItemCallback callback;
    /**
     * Receives the service that was last passed to bindService when the row is tapped.
     */
    public interface ItemCallback {
        void onItemSelected(ServiceDetailListDTO.MemberService serviceDetail);
    }

    public VipIntroItemLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    /**
     * Runs once from the three-argument constructor, which every other constructor reaches.
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View root = LayoutInflater.from(context).inflate(AppResources.LayoutIds.vip_intro_item_layout, this, true);
        iconView = root.findViewById(AppResources.IdRes.iv_vipIntro_serviceIcon);
        nameView = root.findViewById(AppResources.IdRes.tv_vipIntro_serviceName);
        userIcon = root.findViewById(AppResources.IdRes.iv_vipIntro_normalUser);
        setOnClickListener(this);
        setBackgroundResource(AppResources.DrawableRes.bg_white_card_shadow);
        // Margins are set here rather than by the caller, so every row gets 12 dp side spacing and
        // a 10 dp gap below. Stacked rows are therefore separated by 10 dp.
        int marginBottom = ScreenAdapter.dpToPx(10.0F);
        int marginHorizontal = ScreenAdapter.dpToPx(12.0F);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginHorizontal, 0, marginHorizontal, marginBottom);
        setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until both setIntroItemCallback and bindService have been called.
        if (callback != null && serviceDetail != null) {
            callback.onItemSelected(serviceDetail);
        }
    }

    public void setIntroItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    public VipIntroItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipIntroItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * serviceDetail must be non-null, because its fields are read right away. A later call
     * replaces both the displayed data and the object passed on click.
     */
    public void bindService(ServiceDetailListDTO.MemberService serviceDetail) {

        this.serviceDetail = serviceDetail;

        ImageLoader.loadUrlWithOptions(iconView, serviceDetail.serviceIcon,
                ImageLoader.getDefaultOptions().getDefaultOptions());

        nameView.setText(serviceDetail.serviceDesc);
        // The status icon depends on CollectionUtil2.isTrue applied to serviceName: a green hook
        // when it is true, a red x otherwise.
        userIcon.setImageResource(CollectionUtil2.isTrue(serviceDetail.serviceName) ? AppResources.AppDrawables.hook_green : AppResources.AppDrawables.x_red);
    }
}
