/*
 * Base screen for picking filter options from BaseFilterItemModel entries shown as buttons in a
 * recycler view. onCreate sets the layout, initData finds the action bar and list and wires a
 * ButtonGridViewAdapter with a DataLoadHelper, and both onViewsReady and onReload call the
 * subclass's loadData. The helpers mark items checked by one id or by a set of ids, read back the
 * checked name or ids, and clear checks. They change the models in place, so an adapter that
 * shares those models shows the new state once refreshed.
 */
package net.fenrezo.android.extension.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.network.api.AppResources;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.extension.adapter.ButtonGridViewAdapter;
import net.fenrezo.android.extension.model.BaseFilterItemModel;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;

/**
 * Subclasses supply loadData, the optional footer layout and the handling of taps on the buttons.
 */
public abstract class XLBaseFilterActivity extends XLBaseActivity implements PlaceholderView.OnReloadListener, BaseQuickAdapter.OnItemChildClickListener {

    protected XLActionbarLayout actionBar;
    protected XLRecyclerView recyclerView;
    protected ButtonGridViewAdapter adapter;
    /**
     * Built in initData from the recycler view, the adapter and this activity; null before then.
     */
    protected DataLoadHelper recyclerHelper;

    /**
     * Single-choice marking. An empty id returns the same list untouched, and a null or empty
     * model list gives an empty list. Otherwise it returns a new list of the same objects in which
     * only models whose id equals the given id are checked. For models a, b, c and id b, only b
     * comes back checked.
     */
    protected List<BaseFilterItemModel> selectById(List<BaseFilterItemModel> baseFilterItemModels, String id) {
        List<BaseFilterItemModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            return baseFilterItemModels;
        }
        if (CollectionUtil2.isEmpty(baseFilterItemModels)) {
            return list;
        }
        for (int i = 0; i < baseFilterItemModels.size(); i++) {
            BaseFilterItemModel baseFilterItemModel = baseFilterItemModels.get(i);
            if (!TextUtils.isEmpty(id)) {
                baseFilterItemModel.setCheck(CollectionUtil2.isEqual(id, baseFilterItemModel.getId()));
            }
            list.add(baseFilterItemModel);
        }
        return list;
    }

    @Override
    public void onReload() {
        loadData();
    }

    protected abstract void loadData();

    protected abstract Integer getFooterLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provides xl_action_bar and rv_base_filter, which initData looks up.
        setContentView(AppResources.LayoutRes.activity_base_filter);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor(""));
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        loadData();
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        actionBar = findView(AppResources.IdRes.xl_action_bar);
        recyclerView = findView(AppResources.IdRes.rv_base_filter);
        adapter = new ButtonGridViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setErrorReloadListener(this);
        recyclerHelper = new DataLoadHelper(recyclerView, adapter, this);
        adapter.setOnItemChildClickListener(this);
        // A header row takes 3 spans and every other row 1, so one header is as wide as three
        // buttons.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                if (adapter.getItemViewType(position) == ButtonGridViewAdapter.TYPE_HEAD) {
                    return 3;
                }
                return 1;
            }
        });
        // A null footer id means no footer; otherwise the inflated footer sends its clicks to this
        // activity.
        if (getFooterLayoutId() != null) {
            View footerView = View.inflate(this, getFooterLayoutId(), null);
            footerView.setOnClickListener(this);
            ViewUtils.setTransparentCircleBackground(footerView);
            adapter.addFooterView(footerView);
        }

    }

    @Override
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    /**
     * Returns the name of the first checked item, or an empty string when none is checked; the
     * list must not be null.
     */
    protected String getCheckedName(ArrayList<BaseFilterItemModel> baseFilterItemModels) {
        for (BaseFilterItemModel baseFilterItemModel : baseFilterItemModels) {
            if (baseFilterItemModel.isCheck()) {
                return baseFilterItemModel.getName();
            }
        }
        return "";
    }

    /**
     * Works like getCheckedName but returns the first checked id, and null when none is checked.
     */
    protected String getCheckedId(ArrayList<BaseFilterItemModel> baseFilterItemModels) {
        for (BaseFilterItemModel baseFilterItemModel : baseFilterItemModels) {
            if (baseFilterItemModel.isCheck()) {
                return baseFilterItemModel.getId();
            }
        }
        return null;
    }

    /**
     * Unchecks every model and redraws the whole adapter; a null or empty list returns without a
     * refresh.
     */
    protected void clearChecks(ArrayList<BaseFilterItemModel> baseFilterItemModels) {
        if (CollectionUtil2.isEmpty(baseFilterItemModels)) {
            return;
        }
        for (BaseFilterItemModel baseFilterItemModel : baseFilterItemModels) {
            baseFilterItemModel.setCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Multi-choice form of selectById. An empty ids list returns the input as it is; otherwise
     * each model is checked exactly when ids contains its id. For models a, b, c and ids [a, c], a
     * and c end checked and b unchecked.
     */
    protected ArrayList<BaseFilterItemModel> selectByIds(ArrayList<BaseFilterItemModel> baseFilterItemModels, List<String> ids) {
        ArrayList<BaseFilterItemModel> list = new ArrayList<>();
        if (CollectionUtil2.isEmpty(ids)) {
            return baseFilterItemModels;
        }
        if (CollectionUtil2.isEmpty(baseFilterItemModels)) {
            return list;
        }
        for (int i = 0; i < baseFilterItemModels.size(); i++) {
            BaseFilterItemModel baseFilterItemModel = baseFilterItemModels.get(i);
            if (!CollectionUtil2.isEmpty(ids)) {
                baseFilterItemModel.setCheck(ids.contains(baseFilterItemModel.getId()));
            }
            list.add(baseFilterItemModel);
        }
        return list;
    }

    /**
     * Replaces the contents of checkedIds with the ids of checked items in list order, filling the
     * caller's list instead of returning a new one.
     */
    protected void collectCheckedIds(ArrayList<BaseFilterItemModel> items, ArrayList<String> checkedIds) {
        checkedIds.clear();
        for (BaseFilterItemModel item : items) {
            if (item.isCheck()) {
                checkedIds.add(item.getId());
            }
        }
    }
}
