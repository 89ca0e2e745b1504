/*
 * Hosts a TbsReaderView inside a FrameLayout to display a local document file. Each constructor
 * installs a fresh reader view as the first child. openFile first makes sure a temp directory
 * under the cache's Temp path exists. It then requires the file to exist and be non-empty, and
 * asks the reader whether it accepts the file's extension. On acceptance it opens the file and,
 * 600 ms later, injects a synthetic drag through autoScroll. stopReader forwards onStop to the
 * reader.
 */
package net.fenrezo.android.extension.doc;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.TbsReaderView;

import app.resources.android.common.R;

import java.io.File;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class DocActualContentLayout extends FrameLayout implements TbsReaderView.ReaderCallback {
    /**
     * Joined to the Temp cache path both in ensureTempDir and in the tempPath bundle value, so the
     * two paths always match.
     */
    private static final String tempDirName = "TbsReaderTemp";

    private TbsReaderView readerView;

    public DocActualContentLayout(@NonNull Context context) {
        super(context);
        initReaderView(context);
    }

    private void initReaderView(@NonNull Context context) {
        removeAllViews();
        readerView = new TbsReaderView(context, this);
        addView(readerView, 0);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object arg1, Object arg2) {

    }

    public DocActualContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initReaderView(context);
    }

    public boolean openPath(String filePath) {
        File file = new File(filePath);
        return openFile(file);
    }

    public void stopReader() {
        readerView.onStop();
    }

    public DocActualContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReaderView(context);
    }

    public boolean openFile(File file) {
        // Runs even for a null or missing file. Its result is ignored, so opening continues even
        // if the directory could not be created.
        ensureTempDir();
        if (file == null) {
            return false;
        }
        if (!file.exists() || file.length() <= 0) {
            return false;
        }
        Bundle bundle = new Bundle();
        // The "filePath" and "tempPath" keys make up the bundle handed to TbsReaderView.openFile.
        bundle.putString("filePath", file.toString());

        bundle.putString("tempPath", FileCacheUtils.getDirPath(FileType.Temp) + "/" + tempDirName);
        // Passes the extension without its dot: "/sdcard/a.report.docx" gives "docx". A path with
        // no dot gives an empty string, and preOpen decides what to do with it.
        boolean ret = readerView.preOpen(getFileExtension(file.toString()), false);
        if (ret) {
            readerView.openFile(bundle);
            scheduleAutoScroll();
        }
        return ret;
    }

    private String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // lastIndexOf searches the whole path, so "/data/my.dir/readme" yields "dir/readme".
        if (dot <= -1) {
            return "";
        }
        return path.substring(dot + 1);

    }

    private void scheduleAutoScroll() {
        // Posting on readerView runs autoScroll on the UI thread 600 ms after openFile returns.
        readerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoScroll();
            }
        }, 600);
    }

    private boolean ensureTempDir() {
        File bsReaderTemp = new File(FileCacheUtils.getDirPath(FileType.Temp) + "/" + tempDirName);
        if (!bsReaderTemp.exists()) {
            return bsReaderTemp.mkdirs();
        }
        return true;
    }

    // 模拟一次向上拖动，使阅读内容滚动一段距离
    public void autoScroll() {
        if (readerView == null) {
            return;
        }
        try {
            // Negative, so the move and up events sit above the down point at (0,0). This forms an
            // upward finger drag of doc_move_distance pixels.
            int distance = -readerView.getResources().getDimensionPixelSize(R.dimen.doc_move_distance);
            MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 0, 0, 0);
            MotionEvent moveEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, 0, distance, 0);
            MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 0, distance, 0);
            // Down, move and up are sent in that order so the reader sees one complete drag
            // gesture.
            readerView.dispatchTouchEvent(downEvent);
            readerView.dispatchTouchEvent(moveEvent);
            readerView.dispatchTouchEvent(upEvent);

            // All events are recycled right after dispatch, so the reader must not hold on to
            // them.
            downEvent.recycle();
            moveEvent.recycle();
            upEvent.recycle();
        } catch (Exception e) {
        }


    }
}
