/*
 * Draws the folder browser's breadcrumb bar: a root label followed by a horizontal list of visited
 * folders. bind must run before pushHistory, popHistory or any click, since it creates the adapter
 * they use and sets the root path. Tapping a crumb drops every crumb after it and asks the
 * listener to open that folder; tapping the root label clears all crumbs and opens the root.
 */
package net.fenrezo.android.extension.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;

import net.fenrezo.android.common.tools.ViewUtils;

import app.network.api.AppResources.IdRes;
import app.network.api.AppResources.LayoutRes;

public class LocalFolderHistoryLayout extends LinearLayout implements View.OnClickListener {

    private RecyclerView historyRecycler;
    private FolderHistoryAdapter historyAdapter;
    private String rootPath;
    private LocalFolderBrowserListener browserListener;

    public LocalFolderHistoryLayout(Context context) {
        this(context, null, 0);
    }

    @Override
    public void onClick(View v) {
        // Crumbs are cleared before the listener call, so they end up empty even when no listener
        // is set.
        if (v.getId() == IdRes.tv_folderHistory_root) {
            historyAdapter.clear();
            if (browserListener != null) {
                browserListener.openFolder(rootPath);
            }
        }
    }

    public void setBrowserListener(LocalFolderBrowserListener browserListener) {
        this.browserListener = browserListener;
    }

    public LocalFolderHistoryLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(LayoutRes.local_folder_history_layout, this, true);

        historyRecycler = root.findViewById(IdRes.rv_folderHistory_list);
        historyRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        View rootLabel = root.findViewById(IdRes.tv_folderHistory_root);
        rootLabel.setOnClickListener(this);
        ViewUtils.setTransparentCircleBackground(rootLabel);
    }

    /**
     * Both shorter constructors end here, where the layout is inflated into this view and the root
     * label gets its click handler.
     */
    public LocalFolderHistoryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void bind(String rootPath, String initialPath) {
        this.rootPath = rootPath;
        historyAdapter = new FolderHistoryAdapter(this.rootPath, initialPath);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Counts the crumbs after the tapped one: with four crumbs and position 1 it is 2,
                // so indices 3 and then 2 are removed, leaving 0 and 1. Tapping the last crumb
                // does nothing.
                int laterSize = (adapter.getData().size() - 1) - position;
                if (laterSize <= 0) {
                    return;
                }
                int lastPos = adapter.getData().size() - 1;
                for (int i = 0; i < laterSize; i++) {
                    adapter.remove(lastPos - i);
                }
                if (browserListener != null) {
                    // The tapped item keeps its position because only the items after it were
                    // removed.
                    browserListener.openFolder(historyAdapter.getItem(position).getPath());
                }
            }
        });
        historyRecycler.setAdapter(historyAdapter);
    }

    /**
     * Removes only the last crumb, and does nothing when the row is empty.
     */
    public void popHistory() {
        if (historyAdapter.getItemCount() > 0) {
            historyAdapter.remove(historyAdapter.getItemCount() - 1);
        }
    }

    public void pushHistory(String path) {
        historyAdapter.add(new File(path));
    }


}
