/*
 * A base adapter built on BaseQuickAdapter that adds null-tolerant data helpers, notify methods
 * offset by the header count, and a placeholder view used as the empty view. bindXLRecyclerView
 * attaches the adapter to the inner RecyclerView, then installs the XLRecyclerView's indicator as
 * the empty view. Layouts for several item types are registered through registerItemType, and each
 * model's type comes from resolveItemType. Inflation failures are rethrown with adapter and
 * context details. The library's load-more and empty-view methods remain only as deprecated
 * pass-throughs.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import common.recycler.layout.span.ItemSpanHelper;

import app.network.api.AppResources;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;

public abstract class XLBaseAdapter<DataModel, ViewHolder extends BaseViewHolder>
        extends BaseQuickAdapter<DataModel, ViewHolder> {
    @Nullable
    private PlaceholderView indicator;

    /**
     * Created lazily by the first registerItemType call, so it stays null for adapters with a
     * single layout.
     */
    private MultiTypeDelegate<DataModel> multiTypeDelegate;
    public static final int INVALID_TYPE = -1;
    //resolveItemType 默认返回的类型
    public static final int DEFAULT_ITEM_TYPE = 1000;

    public XLBaseAdapter() {
        this(0, null);
    }

    public XLBaseAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public XLBaseAdapter(@Nullable List<DataModel> data) {
        this(0, data);
    }

    public XLBaseAdapter(@LayoutRes int layoutResId, @Nullable List<DataModel> data) {
        super(layoutResId, data);
    }

    /**
     * Adapters with several registered types override this to map a model to one of those viewType
     * values. The default puts every item in DEFAULT_ITEM_TYPE.
     */
    protected int resolveItemType(DataModel dataModel) {
        return DEFAULT_ITEM_TYPE;
    }

    /**
     * A null indicator leaves the current empty view untouched. Otherwise the indicator is first
     * removed from any earlier parent, because Android rejects adding a view that already has one.
     */
    void bindIndicator(@NonNull XLRecyclerView recyclerView) {
        indicator = recyclerView.getIndicator();
        if (indicator == null) {
            return;
        }
        if (((View) indicator).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) indicator).getParent()).removeView((View) indicator);
        }
        setEmptyView((View) indicator);
    }

    /**
     * Binds the inner RecyclerView first, then installs the indicator as the empty view.
     */
    void bindXLRecyclerView(@NonNull XLRecyclerView recyclerView) {
        bindToRecyclerView(recyclerView.getRecyclerView());
        bindIndicator(recyclerView);
    }

    /**
     * Each deprecated override below only calls the superclass method, so behavior is unchanged
     * and only the deprecation mark is added.
     */
    @Deprecated
    @Override
    public void disableLoadMoreIfNotFullPage(RecyclerView recyclerView) {
        super.disableLoadMoreIfNotFullPage(recyclerView);
    }

    @Deprecated
    @Override
    public void disableLoadMoreIfNotFullPage() {
        super.disableLoadMoreIfNotFullPage();
    }

    @Deprecated
    @Override
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        super.setOnLoadMoreListener(requestLoadMoreListener, recyclerView);
    }

    @Deprecated
    @Override
    public void setEnableLoadMore(boolean enable) {
        super.setEnableLoadMore(enable);
    }

    @Deprecated
    @Override
    public void loadMoreComplete() {
        super.loadMoreComplete();
    }

    @Deprecated
    @Override
    public void loadMoreEnd() {
        super.loadMoreEnd();
    }

    @Deprecated
    @Override
    public void loadMoreEnd(boolean gone) {
        super.loadMoreEnd(gone);
    }

    @Deprecated
    @Override
    public void loadMoreFail() {
        super.loadMoreFail();
    }

    @Deprecated
    @Override
    public void setPreLoadNumber(int preLoadNumber) {
        super.setPreLoadNumber(preLoadNumber);
    }

    @Deprecated
    @Override
    public void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);
    }

    @Deprecated
    @Override
    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        super.setEmptyView(layoutResId, viewGroup);
    }

    @Deprecated
    @Override
    public void setEmptyView(int layoutResId) {
        super.setEmptyView(layoutResId);
    }

    /**
     * With no list yet, setNewData adopts the given list; otherwise replaceData swaps the existing
     * contents for it.
     */
    public void setAll(List<DataModel> data) {
        if (mData == null) {
            setNewData(data);
        } else {
            replaceData(data);
        }
    }

    /**
     * With no list yet, the given list becomes the data; otherwise its items are appended to the
     * existing list.
     */
    public void addAll(List<DataModel> data) {
        if (mData == null) {
            setNewData(data);
        } else {
            addData(data);
        }
    }



    /**
     * 操作前检查
     */
    public void add(DataModel dataModel) {
        // With no list yet, a new one-element list is created so the item is never added to a null
        // list.
        if (mData == null) {
            List<DataModel> dataModels = new ArrayList<>();
            dataModels.add(dataModel);
            setNewData(dataModels);
        } else {
            addData(dataModel);
        }
    }

    /**
     * 给头部布局打上标记
     */
    @Override
    public int addHeaderView(View header, int index, int orientation) {
        // The superclass call creates the header layout, so the tag can only be set afterwards. It
        // marks that container with Boolean true under xlRecyclerview_header_mark.
        int headerPosition = super.addHeaderView(header, index, orientation);
        if (getHeaderLayout() != null) {
            getHeaderLayout().setTag(AppResources.id.xlRecyclerview_header_mark, Boolean.valueOf(true));
        }
        return headerPosition;
    }


    /**
     * 注册多布局类型, 首次调用时创建 {@link MultiTypeDelegate}
     *
     * @param viewType  需要 注册ItemType的类型
     * @param layoutRes 对应的布局
     */
    protected void registerItemType(int viewType, @LayoutRes int layoutRes) {
        // The delegate is created once, and its getItemType calls resolveItemType. Every viewType
        // registered here therefore has to be a value that resolveItemType can return.
        if (multiTypeDelegate == null) {
            multiTypeDelegate = new MultiTypeDelegate<DataModel>() {
                @Override
                protected int getItemType(DataModel dataModel) {
                    return resolveItemType(dataModel);
                }
            };
            setMultiTypeDelegate(multiTypeDelegate);
        }
        multiTypeDelegate.registerItemType(viewType, layoutRes);
    }

    public void removeItem(DataModel dataModel) {
        if (mData != null) {
            // indexOf uses equals, so only the first equal item is removed. An item that is not in
            // the list gives -1 and is ignored.
            int itemIndex = mData.indexOf(dataModel);
            if (itemIndex >= 0) {
                super.remove(itemIndex);
            }
        }
    }


    /**
     * 增加 尾部空间 用于 和 底部操作按钮分割
     *
     * @param context
     * @param spaceInPx 单位  :px
     */
    public void addFooterSpace(Context context, int spaceInPx) {
        // Builds a blank full-width view spaceInPx tall and inserts it at footer index 0, so it
        // sits before any other footer.
        View footer = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceInPx);
        footer.setLayoutParams(params);
        addFooterView(footer, 0);
    }

    public int dataSize() {
        return getData() == null ? 0 : getData().size();
    }

    /**
     * Does nothing when there is no list; otherwise replaces the contents with an empty list.
     */
    public void clear() {
        if (mData != null) {
            replaceData(new ArrayList<DataModel>(0));
        }
    }

    /**
     * These notify helpers take data positions and add the header count. With one header, data
     * position 3 becomes adapter position 4.
     */
    public void notifyDataItemInserted(int position) {
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void notifyDataRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart + getHeaderLayoutCount(), itemCount);
    }

    public void notifyDataRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart + getHeaderLayoutCount(), itemCount);
    }

    public void notifyDataRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart + getHeaderLayoutCount(), itemCount);
    }

    public void notifyDataItemChanged(int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void notifyDataItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition + getHeaderLayoutCount(), toPosition + getHeaderLayoutCount());
    }

    /**
     * 返回 -1 时不做处理
     */
    public int getPlaceholderLayoutId() {
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A placeholder layout id of -1 turns off ItemSpanHelper handling, both here when the
        // adapter is attached and on each view attach below.
        if (getPlaceholderLayoutId() != -1) {
            ItemSpanHelper.onAttachedToRecyclerView(recyclerView, this, this.getPlaceholderLayoutId());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (getPlaceholderLayoutId() != -1) {
            ItemSpanHelper.onViewAttachedToWindow(holder, this, this.getPlaceholderLayoutId());
        }
    }

    /**
     * Final, so subclasses cannot override the item type here; it comes from resolveItemType
     * through the delegate.
     */
    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 布局加载失败时 附带 Adapter 和 Context 信息重新抛出
     */
    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Any exception thrown during inflation is wrapped in an InflateException whose message
        // names this adapter and its Activity or Context, with the original exception kept as the
        // cause.
        try {
            return super.getItemView(layoutResId, parent);
        } catch (Exception e) {
            String errorMsg = String.format("InflateException Adapter:{%s}, Context:{%s}",
                    this,
                    ViewUtils.getActivityOrContext(parent));
            throw new InflateException(errorMsg, e);
        }
    }

}
