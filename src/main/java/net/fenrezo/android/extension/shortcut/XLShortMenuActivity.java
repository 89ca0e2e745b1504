/*
 * Shortcut menu shown either as a half-height sheet or full screen, chosen by an intent extra. It
 * lays out the items from ShortcutManager in a four-column grid, syncing from the server first
 * when the cache holds none. A tapped item's url is routed through RouterUtils before the menu
 * closes. For teachers with app type "1", a header shows the current book and subject, refreshed
 * on open and on RecordBean events. finish is overridden to add an exit transition, and one click
 * path closes through superFinish to skip it.
 */
package net.fenrezo.android.extension.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import account.session.AccountManager;
import account.session.SyncCache;
import app.prefs.AppPrefs;
import app.model.RecordBean;
import app.network.api.AppResources;
import app.nornetra.ResourceService;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseEventBusActivity;
import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;
import net.fenrezo.android.extension.shortcut.ShortcutManager.ShortcutItem;
import net.fenrezo.android.media.nornetra.model.RE_GetUnits;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import router.processor.Route;

@Route("short/shortMenu")
public class XLShortMenuActivity extends XLBaseEventBusActivity implements PlaceholderView.OnReloadListener {

    /**
     * Values for EXTRA_STYLE; any value other than STYLE_FULLSCREEN gets the normal layout.
     */
    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_FULLSCREEN = 2;

    private static final String EXTRA_STYLE = "PARAM_STYLE";

    /**
     * Grid columns; split rows take all of them.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Set in onCreate before setContentView; initData depends on it for the container height and
     * status bar.
     */
    private int style;

    private XLRecyclerView recyclerView;

    private ShortMenuAdapter shortMenuAdapter;

    /**
     * Null unless addUnitHeader created it, so every use checks for null.
     */
    @Nullable
    private UnitHeaderHolder unitHeader;

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        recyclerView = findView(AppResources.IdRes.rv_list);
        recyclerView.setErrorReloadListener(this);
        recyclerView.setEnableOverScrollDragAct(false);

        findClickableView(AppResources.IdRes.iv_close);
        // onClick finishes only for the close and root views, so taps on the container itself
        // leave the menu open.
        View container = findClickableView(AppResources.IdRes.fl_container);
        findClickableView(AppResources.IdRes.fl_rootView);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null) {
            if (style == STYLE_FULLSCREEN) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The normal style wraps its content but keeps at least half the display height,
                // for example 960 px on a 1920 px display.
                container.setMinimumHeight(ScreenAdapter.getDisplayHeight() / 2);
            }
        }
        if (style == STYLE_FULLSCREEN) {
            StatusBarUtil.setDefaultStatusBar(this);
        } else {
            StatusBarUtil.setTranslucent(this);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        shortMenuAdapter = new ShortMenuAdapter();
        // Lets the header stay visible together with the empty view.
        shortMenuAdapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(shortMenuAdapter);

        shortMenuAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                ShortcutItem shortcutItem = shortMenuAdapter.getItem(position);
                // Split rows fill a whole row of SPAN_COUNT cells, and every other item takes one
                // cell.
                return shortMenuAdapter.resolveItemType(shortcutItem) == ShortcutManager.TYPE_SPLIT ? SPAN_COUNT : 1;
            }
        });

        shortMenuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Ignores further taps once the screen is closing, so one tap sequence cannot
                // start two routes.
                if (isFinishing()) {
                    return;
                }
                ShortcutItem item = shortMenuAdapter.getItem(i);
                // A position without an item simply closes the menu.
                if (item == null) {
                    finish();
                    return;
                }
                // Teachers are sent to the transfer page instead of the guidance list.
                String url = mapUrl(item.getUrl());
                if (AccountManager.getInstance().isTeacherRole() && TextUtils.equals(url, "guidance/indexList")) {
                    url = "user/transferPage?typeCode=9527";
                }
                // When start returns false, the menu stays open.
                if (!RouterUtils.request(url).start(XLShortMenuActivity.this)) {
                    return;
                }
                // Main-page tab urls close through finish with its exit transition; every other
                // route closes through superFinish, which skips applyTransition.
                if (!TextUtils.isEmpty(url) && url.contains("main/indexPage?tab=")) {
                    finish();
                } else {
                    superFinish();
                }

            }
        });
        addUnitHeader();
    }

    private void addUnitHeader() {
        // The header exists only for app type "1" with a teacher account.
        if (CollectionUtil2.isEqual(AppPrefs.getAppType(), "1")
                && AccountManager.getInstance().isTeacherRole()) {
            View layout = LayoutInflater.from(this).inflate(AppResources.LayoutRes.ext_header_short_menu_teacher_unit, recyclerView, false);
            shortMenuAdapter.addHeaderView(layout);
            unitHeader = new UnitHeaderHolder(layout);
        }
    }

    /**
     * Bypasses the overridden finish, so no transition is applied.
     */
    private void superFinish() {
        super.finish();
    }

    private String mapUrl(String url) {
        if (AccountManager.getInstance().isTeacherRole() && TextUtils.equals(url, "guidance/indexList")) {
            return "user/transferPage?typeCode=9527";
        }
        return url;
    }

    @Override
    public void onReload() {
        loadSyncInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == AppResources.IdRes.iv_close
                || v.getId() == AppResources.IdRes.fl_rootView) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        style = getIntent().getIntExtra(EXTRA_STYLE, STYLE_NORMAL);
        if (style == STYLE_FULLSCREEN) {
            setContentView(AppResources.LayoutRes.ext_activity_short_menu_fullscreen);
        } else {
            setContentView(AppResources.LayoutRes.ext_activity_short_menu);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Fetches the header's book data on every call, separate from the shortcut branch below.
        if (this.unitHeader != null) {
            this.unitHeader.refresh();
        }
        // Three cases: cached shortcuts are shown at once; if there are none but
        // SyncCache.hasShortCut is true, the empty text shows without a request; otherwise a sync
        // runs first.
        if (ShortcutManager.hasShortcuts()) {
            loadShortcuts();
        } else if (SyncCache.getInstance().hasShortCut()) {
            showEmpty();
        } else {
            loadSyncInfo();
        }
    }

    /**
     * The transition is applied after the base finish, on every close except through superFinish.
     */
    @Override
    public void finish() {
        super.finish();
        applyTransition();
    }

    /**
     * On success, loadShortcuts reads the freshly synced cache; on failure, the error placeholder
     * is shown, and its reload comes back through onReload.
     */
    private void loadSyncInfo() {
        recyclerView.showLoadingState();
        SyncCache.getInstance().syncFromServer(this, new SyncCache.SyncListener() {
            @Override
            public void onSuccess(RE_SyncInfo rE_SyncInfo) {
                loadShortcuts();
            }

            @Override
            public void onError(String errorMsg, String errorCode) {
                recyclerView.showLoadError(errorMsg, errorCode);
            }
        });
    }

    private void loadShortcuts() {
        recyclerView.showDataState();
        shortMenuAdapter.clear();
        shortMenuAdapter.addAll(ShortcutManager.getShortcuts());
        // Covers a cache whose entries are all filtered out, for example only the unit-switch
        // shortcut for a non-guard user.
        if (shortMenuAdapter.dataSize() <= 0) {
            showEmpty();
        }
    }

    private void showEmpty() {
        recyclerView.showTextState("暂未发现快捷应用");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBookEvent(RecordBean event) {
        if (unitHeader != null) {
            unitHeader.updateUnit(event);
        }
    }

    /**
     * Binds the teacher header: the subject initial, the book or unit name, and a switch button
     * that opens the main/userInitSubject route.
     */
    private class UnitHeaderHolder implements View.OnClickListener {
        final View headerView;

        final TextView simpleNameView;
        final TextView unitNameView;
        final View switchLayout;


        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes.layout_unit_switch) {
                RouterUtils.request("main/userInitSubject").start(XLShortMenuActivity.this);
            }
        }

        private UnitHeaderHolder(View itemView) {
            headerView = itemView;
            simpleNameView = itemView.findViewById(AppResources.IdRes.tv_simple_name);
            unitNameView = itemView.findViewById(AppResources.IdRes.tv_unit_name);
            switchLayout = itemView.findViewById(AppResources.IdRes.layout_unit_switch);

            switchLayout.setOnClickListener(this);
        }

        void refresh() {
            // The null book id is sent to getUnits as is.
            loadUnits(null);
        }

        void updateUnit(RecordBean event) {
            // Without a url and cover, the header refetches using the event's title as the book
            // id; with both, url is shown as the unit name and cover as the subject, with no
            // request.
            if (event == null || TextUtils.isEmpty(event.url) || TextUtils.isEmpty(event.cover)) {
                loadUnits(event != null ? event.title : null);
                return;
            }
            setUnitName(event.url);
            setSimpleName(event.cover);
        }

        private void loadUnits(String bookId) {
            ResourceService.api.getUnits(bookId).enqueueWithLifecycle(getOwner(), new DataCallback<RE_GetUnits>() {
                @Override
                public void onSuccess(RE_GetUnits re) {
                    if (re.getBook() == null) {
                        onError(null, null);
                        return;
                    }
                    showUnit(re);
                }

                // Failures are ignored, so the header keeps whatever text it had.
                @Override
                public void onError(String errorMsg, String errorCode) {

                }
            });
        }

        private void showUnit(RE_GetUnits re) {
            if (re == null || re.getBook() == null) {
                return;
            }
            setSimpleName(re.getBook().getSubjectname());
            setUnitName(re.getBook().getBookname());
        }

        private void setUnitName(String unitName) {
            if (unitNameView != null) {
                // An empty name shows a dash instead of blank text.
                unitNameView.setText(TextUtils.isEmpty(unitName) ? "－" : unitName);
            }
        }

        private void setSimpleName(String subjectName) {
            if (simpleNameView != null) {
                // Only the first character of the subject is shown; an empty or null subject gives
                // empty text.
                simpleNameView.setText(TextUtils.isEmpty(subjectName) ? "" : subjectName.substring(0, 1));
            }
        }

        private LifecycleOwner getOwner() {
            return XLShortMenuActivity.this;
        }
    }

    public static void start(Context context, int style) {
        Intent intent = new Intent(context, XLShortMenuActivity.class);
        intent.putExtra(EXTRA_STYLE, style);
        context.startActivity(intent);
        // Applied on the caller's context right after the launch.
        XLBaseActivity.fadeTransition(context);
    }
}
