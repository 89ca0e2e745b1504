/*
 * Hosts a horizontal, snap-scrolling chart list inside a refresh layout that can load more data at
 * either edge. Construction inflates the layout, reads the item width attribute, and then sets up
 * the refresh layout and the RecyclerView in that order, so a width given in XML reaches both the
 * snap scroller and the adapter. Subclasses supply the ChartAdapter through getAdapter. The public
 * setters mostly forward to that adapter, and scroll events keep its selection on whichever item
 * the snap scroller reports as centered. Edge pulls go to a LoadingListener, and stopLoading ends
 * the loading indicator.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.AppResources;
import me.dkzwm.widget.srl.HorizontalSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;
import net.fenrezo.android.ui.widget.chart.axis.SnapScroller;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.widget.ChartHorizontalMaterialHeader;
import net.fenrezo.android.ui.widget.chart.widget.EdgeSpaceDecoration;

public abstract class BaseScrollableChartView extends FrameLayout {
    protected RecyclerView recyclerView;
    protected HorizontalSmoothRefreshLayout refreshLayout;
    protected SnapScroller scrollHelper;
    /**
     * Read at callback time, so it may be set or replaced at any point after construction.
     */
    protected LoadingListener loadingListener;

    protected ChartAdapter adapter;
    /**
     * Width in pixels of each chart column: 100dp unless the scvItemWidth attribute overrides it
     * during construction.
     */
    protected int itemWidth = ScreenAdapter.dpToPx(100.0F);

    public BaseScrollableChartView(Context context) {
        this(context, null);
    }

    public BaseScrollableChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScrollableChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs inside the constructor, so the abstract getAdapter is called before any
        // subclass field initializer or constructor body has run; a subclass's getAdapter cannot
        // rely on that subclass's fields.
        initView(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet set) {
        // When the attribute is absent, the current itemWidth is passed back as the fallback, so
        // the 100dp default survives.
        TypedArray typedArray = context.obtainStyledAttributes(set, AppResources.StyleableRes.ScrollableChartView);
        if (typedArray == null) {
            return;
        }
        itemWidth = (int) typedArray.getDimension(AppResources.StyleableRes.ScrollableChartView_scvItemWidth, itemWidth);
        typedArray.recycle();
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // Inflates into this FrameLayout itself; the refresh layout and RecyclerView looked up
        // below must exist in that layout, or the setup calls that follow dereference a null view.
        inflate(context, AppResources.LayoutIds.ui_scrollable_chart, this);

        readAttributes(context, attrs);
        setupRefreshLayout();
        setupRecyclerView();
    }

    private void setupRefreshLayout() {
        refreshLayout = findViewById(AppResources.IdRes.hsrl_refresh);
        refreshLayout.setHeaderView(new ChartHorizontalMaterialHeader(getContext(), 0));
        refreshLayout.setFooterView(new ChartHorizontalMaterialHeader(getContext(), 1));
        // A refresh callback, from the header at the left edge, is routed to onLoadLeft and any
        // other callback to onLoadRight.
        // Without a listener, both are ignored.
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                if (loadingListener == null) {
                    return;
                }
                if (isRefresh) {
                    loadingListener.onLoadLeft();
                } else {
                    loadingListener.onLoadRight();
                }
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(AppResources.IdRes.rv_chart);
        // reverseLayout is true, so adapter position 0 sits at the right edge and higher positions
        // extend to the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        scrollHelper = new SnapScroller();
        // Attached before the adapter is set, using the width already read from attributes.
        scrollHelper.attach(recyclerView, itemWidth);
        recyclerView.setAdapter(adapter = getAdapter());
        adapter.setItemWidth(itemWidth);

        recyclerView.addItemDecoration(new EdgeSpaceDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selected position is committed only once the list reaches the idle state;
                // while it moves, only the highlighted view changes.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.selectItem(scrollHelper.getCenteredPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll frame, so the highlight follows the centered view before
                // the position is committed.
                adapter.selectHolder(scrollHelper.getCenteredView());
            }
        });
    }

    /**
     * The y-axis maximum is set first, so it is already in place when the adapter receives the new
     * items.
     */
    public void setData(List<ArrayChartDataModel> data, float yMax) {
        setYAxisMaxValue(yMax);
        adapter.replaceItems(data);
    }

    /**
     * This does not replace existing items; the list goes to the adapter's appendItems.
     */
    public void setData(List<ArrayChartDataModel> data) {
        adapter.appendItems(data);
    }

    /**
     * Forwards to the adapter's prependItems, not appendItems.
     */
    public void appendData(List<ArrayChartDataModel> data) {
        adapter.prependItems(data);
    }

    /**
     * Updates the adapter and the snap scroller together; changing only the field would leave both
     * on the old width.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        adapter.setItemWidth(itemWidth);
        scrollHelper.setPivotOffset(this.itemWidth);
    }

    public void setCurrentItem(int position) {
        adapter.setSelectedPosition(position);
    }

    public void setYAxisMaxValue(float max) {
        adapter.setMaxValue(max);
    }

    public void setOnItemChangedListener(ChartAdapter.ItemSelectedListener listener) {
        adapter.setItemListener(listener);
    }

    /**
     * Rebinds every item without changing the data.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends the edge loading indicator started by a left or right pull.
     */
    public void stopLoading() {
        refreshLayout.refreshComplete();
    }

    /**
     * Blocks pulls at the left edge, which the refresh layout treats as its refresh side.
     */
    public void setDisableLeftLoading(boolean disable) {
        refreshLayout.setDisableRefresh(disable);
    }

    /**
     * Blocks pulls at the right edge, the refresh layout's load-more side.
     */
    public void setDisableRightLoading(boolean disable) {
        refreshLayout.setDisableLoadMore(disable);
    }

    public void clearData() {
        adapter.clear();
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public int getCurrentItem() {
        return adapter.getSelectedPosition();
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    /**
     * Called once from the constructor; the result is stored in adapter and is used unchecked, so
     * it must not be null.
     */
    protected abstract ChartAdapter getAdapter();

    /**
     * 左右加载更多
     */
    public interface LoadingListener {
        /**
         * 左侧下拉加载
         */
        void onLoadLeft();

        /**
         * 右侧上拉加载
         */
        void onLoadRight();
    }
}
