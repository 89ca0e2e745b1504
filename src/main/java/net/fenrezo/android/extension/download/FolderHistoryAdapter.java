/*
 * Holds the breadcrumb row of the folder history bar, one item per directory, each labelled by its
 * folder name.
 */
package net.fenrezo.android.extension.download;

import java.io.File;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;

import app.file.FileUtils;
import app.network.api.AppResources.IdRes;
import app.network.api.AppResources.LayoutRes;

public class FolderHistoryAdapter extends XLBaseAdapter<File, XLBaseViewHolder> {

    public FolderHistoryAdapter(String rootPath, String currentPath) {
        super(LayoutRes.item_folder_history);

        // The starting crumbs are whatever FileUtils.listParentDirs returns for the root and the
        // current path; an empty result leaves the row empty.
        List<File> history = FileUtils.listParentDirs(rootPath, new File(currentPath));
        if (CollectionUtil2.isEmpty(history)) {
            return;
        }
        addAll(history);
    }

    @Override
    protected void convert(XLBaseViewHolder holder, File item) {
        ViewUtils.setTransparentCircleBackground(holder.itemView);

        holder.setText(IdRes.tv_item_folder_history, item.getName());
    }
}
