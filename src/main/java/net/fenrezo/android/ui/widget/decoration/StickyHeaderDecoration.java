/*
 * Draws sticky section headers over a RecyclerView, where rows with the same header id form a
 * section. getItemOffsets reserves header height above each section's first row, and onDrawOver
 * paints one header per section in that reserved spot. The header of the topmost visible child
 * sticks to the top and is pushed up when the next section's header reaches it. Header holders are
 * created, bound and measured lazily in getHeaderView and cached by header id, so both callbacks
 * share the same views. clearCache must be called before a section can be rebound after its data
 * changes.
 */
package net.fenrezo.android.ui.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Keyed by header id. Each holder is bound once, with the first position seen for that id, and
     * kept until clearCache.
     */
    private final Map<Long, RecyclerView.ViewHolder> headerCache;

    // 标题是否覆盖在内容上 RecyclerView的padding会影响标题的位置
    private final boolean overlay;

    /**
     * Header id meaning a row has no header, so it gets no reserved space and draws nothing.
     */
    public static final long NO_HEADER_ID = -1L;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    /**
     * @param overlay header是否覆盖在内容上 RecyclerView的padding会影响标题的位置
     */
    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean overlay) {
        this.adapter = adapter;
        headerCache = new HashMap<>();
        this.overlay = overlay;
    }

    /**
     * Walks children in layout order and draws a header only for the first child of each run of
     * equal header ids. Rows without a header are skipped without resetting that run.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        long previousHeaderId = NO_HEADER_ID;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;//注意continue
            }

            final long headerId = adapter.getHeaderId(position);
            //一个固定标题前边有多项时
            if (headerId == previousHeaderId) {
                continue;//注意continue
            }
            previousHeaderId = headerId;

            View headerView = getHeaderView(parent, position).itemView;
            c.save();
            //标题左上角坐标
            int left = child.getLeft();
            int top = getHeaderOffset(parent, child, headerView, position, i);

            c.translate(left, top);
            // The translation is also stored on the view so findHeaderAt can hit-test where the
            // header was drawn. View.draw itself ignores it; the canvas translate is what places
            // the header.
            headerView.setTranslationX(left);
            headerView.setTranslationY(top);
            headerView.draw(c);
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 为header空出位置
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int headerHeight = 0;
        // Only a section's first row reserves space. With overlay the height is 0, so headers
        // cover the content.
        if (hasHeader(position) && isHeaderStart(position)) {
            View headerView = getHeaderView(parent, position).itemView;
            headerHeight = getHeaderHeight(headerView);
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private int getHeaderHeight(View headerView) {
        int height = overlay ? 0 : headerView.getHeight();
        return height;
    }

    /**
     * The header top is normally the child's Y minus the header height, which is inside the space
     * reserved above the child. For the first child the header sticks: it finds the next child
     * whose header id differs and moves up if that row's own header would overlap it. Example:
     * with headerHeight 40, a next header of 40 and the next row at Y 60, 60 - 80 gives -20, so
     * the header is drawn 20px above the top. With the next row at Y 100 it stays at max(0, Y -
     * 40).
     */
    private int getHeaderOffset(RecyclerView parent, View view, View headerView, int adapterPos, int layoutPos) {
        int headerHeight = getHeaderHeight(headerView);
        //标题左上角
        int offset = (int) view.getY() - headerHeight;
        if (layoutPos == 0) {//第一个标题有意义
            final int count = parent.getChildCount();
            long currentId = adapter.getHeaderId(adapterPos);
            //下一标题到来
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPosHere == RecyclerView.NO_POSITION) {
                    continue;
                }
                long nextId = adapter.getHeaderId(adapterPosHere);
                // 下一标题到来，不处于ITEM起始 普通状态
                if (nextId != currentId) {
                    final View next = parent.getChildAt(i);
                    final int nextTop = (int) next.getY();
                    // An item without a header reserves no space, so it pushes with no header height.
                    int nextHeight = nextId == NO_HEADER_ID ? 0 : getHeaderView(parent, adapterPosHere).itemView.getHeight();
                    //下一标题，顶着ITEM高度移动
                    int pushedOffset = nextTop - (headerHeight + nextHeight);
                    //上移
                    if (pushedOffset < 0) {
                        return pushedOffset;
                    } else {
                        break;
                    }
                }
            }
            offset = Math.max(0, offset);
        }
        return offset;
    }

    /**
     * Measures the header to the parent's width minus horizontal padding, following its layout
     * params, with the height unconstrained. This makes getHeight valid before the first draw.
     */
    private RecyclerView.ViewHolder getHeaderView(RecyclerView parent, int position) {
        final long key = adapter.getHeaderId(position);
        if (headerCache.containsKey(key)) {
            return headerCache.get(key);
        } else {
            final RecyclerView.ViewHolder viewHolder = adapter.createHeaderViewHolder(parent);
            final View header = viewHolder.itemView;
            adapter.bindHeaderViewHolder(viewHolder, position);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at 0,0 because onDrawOver positions it through canvas translation.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerCache.put(key, viewHolder);
            return viewHolder;
        }
    }

    /**
     * True for position 0, or when the previous row's id differs, including a previous row with
     * NO_HEADER_ID.
     */
    private boolean isHeaderStart(int position) {
        boolean isStart = true;
        if (position == 0) {
            isStart = true;
        } else if (adapter.getHeaderId(position - 1) == adapter.getHeaderId(position)) {
            isStart = false;
        }
        return isStart;
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != NO_HEADER_ID;
    }

    public void clearCache() {
        headerCache.clear();
    }

    /**
     * Hit-tests the cached headers at the spot where each was last drawn. Returns the first match
     * in map order, or null when no header contains the point.
     */
    public View findHeaderAt(float x, float y) {
        for (RecyclerView.ViewHolder holder : headerCache.values()) {
            View child = holder.itemView;//标签是自己绘制的View
            float translationX = ViewCompat.getTranslationX(child);
            float translationY = ViewCompat.getTranslationY(child);
            if (x >= child.getLeft() + translationX
                    && x <= child.getRight() + translationX
                    && y >= child.getTop() + translationY
                    && y <= child.getBottom() + translationY) {
                return child;
            }
        }
        return null;
    }
}
