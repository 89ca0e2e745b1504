/*
 * A DiskCacheStore that keeps its entries in a separate temp-data cache directory.
 */
package app.cache2;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

class TempCacheStore extends DiskCacheStore {

    @Override
    protected String cacheDirName() {
        return FileCacheUtils.getDirPath(FileType.Cache, "xlTempData");
    }

}
