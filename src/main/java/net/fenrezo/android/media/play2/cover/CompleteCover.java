package net.fenrezo.android.media.play2.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.taurus.playerbase.e.a;
import com.kk.taurus.playerbase.i.b_2;
import com.kk.taurus.playerbase.i.l_2;

import app.api.AppResources;
import net.fenrezo.android.media.play2.util.PlayerUtils;

/**
 * Overlay shown when the complete state is set; its visibility is persisted under complete_show so
 * it survives being removed and re-added.
 */
public class CompleteCover extends b_2 {

    public CompleteCover(Context context) {
        super(context);
    }

    private ImageView backIcon;
    private ImageView completeIcon;
    private TextView liveIcon;

    /**
     * Pairs with f(): dataListener goes to i().a there and to i().b here, so the two calls must
     * stay matched.
     */
    @Override
    public void d() {
        super.d();
        i().b(dataListener);
    }

    @Override
    public void f() {
        super.f();
        backIcon= (ImageView) b(AppResources.IdRes.iv_videoCover_completeBack);
        backIcon.setOnClickListener(clickListener);
        completeIcon = (ImageView) b(AppResources.IdRes.iv_videoCover_completeIcon);
        liveIcon = (TextView) b(AppResources.IdRes.tv_videoCover_completeLiveIcon);
        b(AppResources.IdRes.rl_completeCover_root).setOnClickListener(clickListener);
        i().a(dataListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.IdRes.rl_completeCover_root) {
                // A tap on the root does nothing for an m3u8 source; otherwise it calls e(null)
                // and hides the cover, which also writes complete_show as false.
                boolean isLive= PlayerUtils.isM3u8Source((a) i().a("data_source"));
                if (isLive) {
                    return;
                }
                e(null);
                setCompleteShown(false);
            } else if (id == AppResources.IdRes.iv_videoCover_completeBack) {
                f(-100, null);
            }
        }
    };

    /**
     * 注册感兴趣的数据 key 集合.
     */
    private l_2.a dataListener = new l_2.a() {
        @Override
        public String[] a() {
            // Only these two keys reach a(key, data); any other key falls through the switch
            // without effect.
            return new String[]{
                    "controller_top_enable",
                    "data_source"
            };
        }

        @Override
        public void a(String key, Object data) {
            switch (key) {
                case "controller_top_enable":
                    // The cast unboxes a Boolean, so a null value here would throw.
                    backIcon.setVisibility(((Boolean) data) ? View.VISIBLE : View.GONE);
                    break;
                case "data_source":
                    a dataSource = (a) data;
                    // m3u8 sources show the text live icon in place of the complete icon, never
                    // both.
                    updateIcons(PlayerUtils.isM3u8Source(dataSource));
                    break;
            }
        }
    };

    @Override
    public View a(Context context) {
        return View.inflate(context, AppResources.LayoutIds.layout_complete_cover, null);
    }

    @Override
    public void a(int eventCode, Bundle bundle) {

    }

    @Override
    public void b(int eventCode, Bundle bundle) {
        // Only these three codes change visibility; every other code leaves the cover as it is.
        switch (eventCode) {
            case -99016:
                setCompleteShown(true);
                break;
            case -99015:
            case -99001:
                setCompleteShown(false);
                break;
        }
    }

    @Override
    public void c(int eventCode, Bundle bundle) {

    }

    @Override
    public int g() {
        return e(20);
    }

    @Override
    protected void k() {
        super.k();

        // 复用 Complete 的显示状态，每次添加到容器之后判断一下是否该显示
        if (i().b("complete_show")) {
            setCompleteShown(true);
        }
    }

    @Override
    protected void l() {
        super.l();

        // Hides on removal without resetting complete_show, so k() can show the cover again after
        // it is re-added.
        a(View.GONE);
    }

    // 更新 Complete Cover 的 Icon
    private void updateIcons(boolean isLive) {
        if (isLive) {
            completeIcon.setVisibility(View.GONE);
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            completeIcon.setVisibility(View.VISIBLE);
            liveIcon.setVisibility(View.GONE);
        }
    }

    private void setCompleteShown(boolean show) {
        a(show ? View.VISIBLE : View.GONE);

        // ControllerCover 监听此状态；重新添加时 k() 据此决定是否显示
        i().putBoolean("complete_show", show);
    }

}
