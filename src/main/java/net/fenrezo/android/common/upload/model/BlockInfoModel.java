/*
 * Plain holder for one upload block: its file path, md5 string and block index, all public and
 * mutable.
 */
package net.fenrezo.android.common.upload.model;

public class BlockInfoModel {
    public String path;
    public String md5;
    public int blockIndex;

    public BlockInfoModel() {

    }

    public BlockInfoModel(String path, String md5, int blockIndex) {
        this.path = path;
        this.md5 = md5;
        this.blockIndex = blockIndex;
    }
}
