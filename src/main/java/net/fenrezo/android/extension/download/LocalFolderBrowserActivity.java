/*
 * Lets the user pick a folder and returns its path to the caller's onActivityResult under
 * EXTRA_PATH. The list adapter shows folders and holds the selection, while the history bar shows
 * breadcrumbs. This activity keeps the two in step: it pushes a crumb when a go-next arrow opens a
 * folder, pops one when back moves up a level, and opens folders that the history bar asks for.
 * initData uses the selectedPath set in bindViews, and both views use the FileType.Public
 * directory as their root.
 */
package net.fenrezo.android.extension.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

import app.network.api.AppResources.IdRes;
import app.network.api.AppResources.LayoutRes;

public class LocalFolderBrowserActivity extends XLBaseActivity implements LocalFolderBrowserListener, BaseQuickAdapter.OnItemChildClickListener {

    public static final String EXTRA_PATH = "PARAM_PATH";
    private String selectedPath;
    private LocalFolderHistoryLayout historyLayout;
    private LocalFolderBrowserAdapter browserAdapter;

    /**
     * Starts the picker at the directory FileCacheUtils gives for FileType.Public.
     */
    public static void launchDefault(Activity activity, int requestCode) {
        launchForPath(activity, FileCacheUtils.getDirPath(FileType.Public), requestCode);
    }

    @Override
    public void openFolder(String path) {
        browserAdapter.navigateTo(new File(path));
    }

    @Override
    public void addHistory(String path) {
        historyLayout.pushHistory(path);
    }


    /**
     * Back first climbs one level and drops the last crumb; once the adapter cannot go higher, the
     * screen closes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (browserAdapter.goUp()) {
            historyLayout.popHistory();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == IdRes.title_left_image) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == IdRes.title_right_text) {
            Intent data = new Intent();
            // Confirm returns the currently selected folder, which is still the initial path until
            // the user taps another row.
            data.putExtra(EXTRA_PATH, browserAdapter.getSelected().getPath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_local_folder_browser);
        setStatusBarColor(Color.parseColor("#757575"));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        File folder = browserAdapter.getItem(position);
        // Tapping a row only marks it selected; the arrow opens it, and a crumb is added only when
        // that folder had listable children.
        if (view.getId() == IdRes.rl_folderBrowser_container) {
            browserAdapter.setSelected(folder);
        } else if (view.getId() == IdRes.iv_folderBrowser_goNext) {
            if (browserAdapter.navigateTo(folder)) {
                historyLayout.pushHistory(folder.getPath());
            }
        }
    }

    @Override
    protected void bindViews() {
        selectedPath = getIntent().getStringExtra(EXTRA_PATH);
        // A missing or empty path falls back to the FileType.Public directory.
        if (TextUtils.isEmpty(selectedPath)) {
            selectedPath = FileCacheUtils.getDirPath(FileType.Public);
        }
    }

    @Override
    protected void initData() {
        RecyclerView rv = findView(IdRes.rv_folderBrowser_list);

        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        browserAdapter = new LocalFolderBrowserAdapter(selectedPath);
        browserAdapter.setOnItemChildClickListener(this);
        rv.setAdapter(browserAdapter);

        historyLayout = findView(IdRes.ll_folderBrowser_history);
        historyLayout.bind(FileCacheUtils.getDirPath(FileType.Public), selectedPath);
        historyLayout.setBrowserListener(this);
    }

    public static void launchForPath(Activity activity, String path, int requestCode) {
        Intent starter = new Intent(activity, LocalFolderBrowserActivity.class);
        starter.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(starter, requestCode);
    }
}
