/*
 * Base for a dialog that shows a paged list in an XLRecyclerView, with a title, a close icon and
 * an OK button. The subclass's createAdapter supplies the adapter during construction. onCreate
 * inflates the layout, and initViews looks up the views and wires a DataLoadHelper plus load-more
 * and error-reload listeners that call the subclass's loadData. Every show calls loadData(true).
 * setOkText, setBottomVisible, setCloseVisible and setEmptyState touch views directly, so onCreate
 * must have run first. setTitleText may be called earlier.
 */
package net.fenrezo.android.extension.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import app.resources.android.common.R;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.common.widget.MaxHeightLinearLayout;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView.OnReloadListener;

public abstract class XLListDialog extends XLDialog implements View.OnClickListener {
    /**
     * Kept so that a title set before onCreate can be applied once the title view exists.
     */
    public String title;

    private TextView okButton;
    private ImageView closeButton;
    private View bottomSplit;

    protected MaxHeightLinearLayout container;
    protected FrameLayout titleLayout;

    protected XLRecyclerView recyclerView;
    protected DataLoadHelper listHelper;
    private TextView titleView;

    protected XLBaseAdapter adapter;

    /**
     * The subclass's createAdapter runs here, before the subclass's own field initializers, so
     * it must not rely on them.
     */
    public XLListDialog(@NonNull Context context, String title) {
        super(context);
        this.title = title;
        adapter = createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because every findViewById there reads this layout.
        setContentView(R.layout.xl_list_dialog);
        initViews();
    }

    @Override
    public void show() {
        // super.show comes first: on the first show, Dialog creates the dialog there, which runs
        // onCreate, so the views and listHelper exist before loadData.
        super.show();
        //每次dialog显示都加载数据
        loadData(true);
    }

    public XLListDialog setTitleText(String title) {
        this.title = title;
        // Before onCreate, only the field is stored, and the view picks it up in
        // initViews. A null title hides the title view.
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        return this;
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setBottomVisible(boolean visible) {
        int visiable = visible ? View.VISIBLE : View.GONE;
        okButton.setVisibility(visiable);
        bottomSplit.setVisibility(visiable);
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract XLBaseAdapter createAdapter();

    protected void initViews() {
        titleView = findViewById(R.id.tv_listDialog_title);
        // Applies the stored title now that titleView is found; a null title leaves the view GONE.
        setTitleText(title);
        closeButton = findViewById(R.id.iv_listDialog_rightClose);
        okButton = findViewById(R.id.btn_listDialog_ok);
        bottomSplit = findViewById(R.id.view_listDialog_bottomSplit);
        titleLayout = findViewById(R.id.fl_listDialog_title);

        container = findViewById(R.id.ll_listDialog_container);
        // Caps the container at the height XLDialog reports, so a long list scrolls inside it.
        container.setMaxHeight(getDialogHeight());

        recyclerView = findViewById(R.id.rv_listDialog_list);
        // Width is the display width minus 100 dp. For example, a 1080 px display at density 3
        // gives 1080 - 300 = 780 px.
        recyclerView.getLayoutParams().width = ScreenAdapter.getDisplayWidth() - ScreenAdapter.dpToPx(100.0F);

        // Uses the same adapter instance that is set on the list just below; ActivityUtil resolves
        // the activity behind the dialog's context.
        listHelper = new DataLoadHelper(recyclerView, adapter, ActivityUtil.getActivity(getContext()));
        recyclerView.setAdapter(adapter);
        // Load-more starts disabled, so the listener below fires only after something enables it.
        recyclerView.enableLoadMore(false);

        //设置刷新监听和重试监听
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // false asks for the next page to be appended; the reload listener below passes
                // true to start over.
                loadData(false);
            }
        });

        recyclerView.setErrorReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadData(true);
            }
        });

        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Touching outside does not dismiss by default; setDismissible or setEmptyState(true)
        // turns it back on.
        setCanceledOnTouchOutside(false);
    }

    protected abstract void loadData(boolean refresh);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the close icon and OK only dismiss; any other click is ignored.
        if (id == R.id.iv_listDialog_rightClose
                || id == R.id.btn_listDialog_ok) {
            dismiss();
        }
    }

    /**
     * empty=true hides OK and its divider, shows the close icon and makes the dialog cancellable.
     * empty=false shows OK and hides the close icon, but leaves cancellability as it was.
     */
    public void setEmptyState(boolean empty) {
        setBottomVisible(!empty);
        setCloseVisible(empty);
        if (empty) {
            setDismissible(true);
        }
    }
}
