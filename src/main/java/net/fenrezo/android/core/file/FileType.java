package net.fenrezo.android.core.file;

/**
 * 文件与键值存储的区域
 */
public enum FileType {
    /** 可清理的缓存 */
    Cache,
    /** 用户私有数据 */
    Private,
    /** 用户可见的文件（下载、保存的图片） */
    Public,
    /** 临时文件 */
    Temp
}
