/*
 * Lists the subfolders of one directory that FolderFileFilter accepts, sorted by name, and
 * remembers one selected folder. navigateTo and goUp swap the list for another directory's
 * children, refuse to open a directory whose filtered listing is empty, and goUp stops at the
 * FileType.Public root. Child counts are cached per path so each row shows its go-next arrow only
 * when that folder has something to open.
 */
package net.fenrezo.android.extension.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;

import app.network.api.AppResources.ColorRes;
import app.network.api.AppResources.IdRes;
import app.network.api.AppResources.LayoutRes;

public class LocalFolderBrowserAdapter extends XLBaseAdapter<File, XLBaseViewHolder> {

    FolderFileFilter fileFilter = new FolderFileFilter();
    //key:文件夹路径   value:文件夹下符合过滤条件的子项数量
    private androidx.collection.ArrayMap<String, Integer> childCounts = new androidx.collection.ArrayMap<>();
    private File currentDir;
    private String rootPath = FileCacheUtils.getDirPath(FileType.Public);
    /**
     * Orders by name with case-sensitive String comparison, so upper-case names sort before
     * lower-case ones; a null entry compares as equal.
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            return o1.getName().compareTo(o2.getName());
        }
    };

    private File selectedFile;

    /**
     * The list opens on the parent of the initial path, so the initial folder shows up as a row
     * with its check mark.
     */
    public LocalFolderBrowserAdapter(String initialPath) {
        super(LayoutRes.item_local_folder_browser);

        selectedFile = new File(initialPath);
        File current = selectedFile.getParentFile();// 展示所在文件夹的内容
        List<File> children = listChildren(current);
        addAll(children);
    }

    /**
     * Sets currentDir to dir even when the result is empty, which navigateTo undoes, and returns
     * null rather than an empty list when nothing passes the filter. For each child it also
     * records how many filtered entries that child holds.
     */
    public List<File> listChildren(File dir) {
        currentDir = dir;
        File[] files = dir.listFiles(fileFilter);
        if (CollectionUtil2.isEmpty(files)) {
            return null;
        }
        File[] grandChildren;
        int size = 0;
        for (File file : files) {
            if (!childCounts.containsKey(file.getPath())) {
                grandChildren = file.listFiles(fileFilter);
                size = CollectionUtil2.isEmpty(grandChildren) ? 0 : grandChildren.length;
                childCounts.put(file.getPath(), size);
            }
        }
        List<File> filesList = Arrays.asList(files);
        Collections.sort(filesList, fileComparator);
        return filesList;
    }

    /**
     * Returns false and keeps the current list and directory when the target has no filtered
     * children, so callers add a history crumb only on true.
     */
    public boolean navigateTo(File target) {
        File previousDir = currentDir;
        List<File> children = listChildren(target);
        if (CollectionUtil2.isEmpty(children)) {
            currentDir = previousDir;
            return false;
        }
        clear();
        addAll(children);
        return true;
    }

    public void setSelected(File selected) {
        selectedFile = selected;
        notifyDataSetChanged();
    }

    public File getSelected() {
        return selectedFile;
    }

    /**
     * Returns false without touching the list when there is no current directory, its parent is
     * missing or not a directory, or the current path equals the root path string; otherwise it
     * reports whether navigateTo opened the parent.
     */
    public boolean goUp() {
        if (currentDir == null) {
            return false;
        }
        if (currentDir.getParentFile() == null) {
            return false;
        }
        if (!currentDir.getParentFile().isDirectory()) {
            return false;
        }
        if (TextUtils.equals(currentDir.getPath(), rootPath)) {
            return false;
        }
        return navigateTo(currentDir.getParentFile());
    }

    @Override
    protected void convert(XLBaseViewHolder holder, File item) {
        holder.setText(IdRes.tv_folderBrowser_title, item.getName());
        holder.setText(IdRes.tv_folderBrowser_description, DateUtil2.formatTime(item.lastModified()));

        ImageView ivGoNext = holder.getView(IdRes.iv_folderBrowser_goNext);
        if (childCounts.containsKey(item.getPath())) {
            ivGoNext.setVisibility(childCounts.get(item.getPath()) > 0 ? View.VISIBLE : View.GONE);
        } else {
            ivGoNext.setVisibility(View.GONE);
        }
        ViewUtils.setBackgroundsCompat(ColorRes.transparent_gray_selector, ivGoNext);

        ImageView ivSelect = holder.getView(IdRes.iv_folderBrowser_selectIcon);
        if (selectedFile != null && TextUtils.equals(item.getPath(), selectedFile.getPath())) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }

        // Registering both views sends their taps to the activity's onItemChildClick.
        holder.addOnClickListener(IdRes.rl_folderBrowser_container);
        holder.addOnClickListener(IdRes.iv_folderBrowser_goNext);
    }
}
