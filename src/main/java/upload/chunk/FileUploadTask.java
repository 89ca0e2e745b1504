/*
 * Uploads the file at the resource's local thumb path, in a single request when it is at most 10
 * MiB and in server-tracked blocks otherwise. Larger videos with too high a bitrate are first
 * compressed by a bound remote service, or by an in-process VideoCompressor if binding or starting
 * fails, and the compressed output is uploaded instead. For blocks, prepareUpload splits the file
 * (or reuses a cached block list) while requesting a host and save token, checkBlocks asks which
 * blocks the server already has, and the remaining blocks go one at a time before completeUpload.
 * Progress and outcome events go through dispatchEvent to every registered listener, and success
 * or failure removes the task from UploadTaskManager.
 */
package upload.chunk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import app.api.CommonApi;
import app.security.crypto.HexDigestUtils;
import app.file.FileTypeUtils;
import app.upload.FileSplitter;
import app.upload.ResourceUploadUtils;
import app.upload.UploadCache;
import video.compress.CompressListener;
import video.compress.VideoCompressor;
import app.video.media.VideoUtils;
import app.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.compress.serv.SingleVideoCompressService;
import net.fenrezo.android.common.compress.serv.VideoCompressAidl;
import net.fenrezo.android.common.compress.serv.VideoCompressCallbackAidl;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;
import net.fenrezo.android.common.upload.model.Re_BlockComplete;
import net.fenrezo.android.common.upload.model.Re_BlockInit;
import net.fenrezo.android.common.upload.model.Re_BlockUpload;
import net.fenrezo.android.common.upload.model.Re_FileUpload;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ErrorReporter;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.android.core.http.callback.ValueCallback;

/**
 * desc : 上传任务
 */
public class FileUploadTask {

    // 不超过该大小的文件整块上传
    private static final long Top_Limit = 10 * 1024 * 1024L;
    /**
     * Compression progress fills the first half of the bar. Percent 60 becomes 0.6 × 0.5 = 0.3.
     * Once uploadingCompressed is true, dispatchEvent maps upload progress into the second half.
     */
    private static final float Compress_Factor = 0.5F;

    /**
     * The state field starts at 0, which is neither value, so a new task is not running and start
     * proceeds; STATUS_STOP is set on cancel, success and failure, after which start can run the
     * task again.
     */
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_STOP = 3;

    /**
     * Event kinds routed through dispatchEvent, which picks the listener method for each.
     */
    private enum UploadEvent {
        progress, success, fail, alert, sizeChanged
    }

    /**
     * Callbacks for observers of one upload; progress is a fraction from 0 to 1, with bytes sent
     * and the byte total taken from compressedSize.
     */
    public interface UploadListener {
        void onProgress(float progress, long uploaded, long total, boolean compressing);

        void onSuccess(M_Resource resource);

        void onFail();

        void onAlert(String message);

        void onSizeChanged(long thumbFileSize);

    }

    /**
     * Set from the binder when the compress service connects; callbacks are unregistered through
     * it on disconnect.
     */
    private M_Resource resource;
    private VideoCompressAidl compressService;
    /**
     * In-process fallback compressor; a new one cancels any previous instance.
     */
    private VideoCompressor compressTask;
    /**
     * The latest network request; each stage overwrites it, so cancel() can only stop the request
     * currently in flight.
     */
    private ApiCall currentCall;

    /**
     * True while a compressor is running. It is passed to listeners as compressing with every
     * progress event.
     */
    private boolean compressionRunning;
    /**
     * Set true only in onCompressFinished when a non-empty compressed file exists, and cleared
     * whenever the source file is uploaded instead.
     */
    private boolean uploadingCompressed;
    private File sourceFile;
    // 压缩文件大小或者本质被上传的文件大小
    private long compressedSize;
    /**
     * Size and sent bytes of the request in flight, as last reported by its progress callback; on
     * success the total is added to uploadedBytes.
     */
    private long currentBlockTotal;
    private long currentBlockBytes;
    /**
     * Bytes confirmed by the server, seeded by applyBatchCheck with the skipped blocks counted as
     * full blocks.
     */
    private long uploadedBytes;
    /**
     * Absolute block index; the entry in pendingBlocks is currentBlock − skippedBlocks. With 3
     * blocks already on the server, uploadBlock(3) reads pendingBlocks.get(0).
     */
    private int currentBlock;
    private int blockCount;
    private long fileSize;
    private int skippedBlocks;
    /**
     * Both the splitter callback and the init response can call checkBlocks, so this flag lets
     * only the first one through; prepareUpload resets it for each new block session.
     */
    private boolean batchChecking;

    private int state;
    /**
     * Listeners keyed by the id UploadTaskManager hands out, so several callers can watch one
     * upload.
     */
    private final LongSparseArray<UploadListener> listeners = new LongSparseArray<>(1);
    /**
     * Host and save token from initBlockUpload; both are null until that response arrives, and
     * checkBlocks waits on the token.
     */
    private String uploadHost;
    private String saveToken;
    /**
     * Full block list of the current file, from the splitter or from UploadCache; pendingBlocks is
     * the subset still to send after the batch check.
     */
    private List<BlockInfoModel> blocks = new ArrayList<>();
    private List<BlockInfoModel> pendingBlocks = new ArrayList<>();
    private int blockSize;

    /**
     * Used both to bind and to stop the compress service.
     */
    private final Intent serviceIntent = new Intent(AppContext.getApplication(), SingleVideoCompressService.class);
    /**
     * Receives events from the remote compressor; each method ignores events whose path is not
     * sourceFile. Progress, cancel and success are posted to the main thread, while onError and
     * onStart act on the thread that delivers them.
     */
    private final VideoCompressCallbackAidl compressCallback = new VideoCompressCallbackAidl.VideoCompressCallbackAidlStub() {
        @Override
        public void onProgress(String file, int percent) {
            if (!CollectionUtil2.isEqual(file, sourceFile.getPath())) {
                return;
            }
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    float progress = percent * 0.01F * Compress_Factor;
                    notifyProgress(progress);
                }
            });
        }

        @Override
        public void onError(String file) {
            if (!CollectionUtil2.isEqual(file, sourceFile.getPath())) {
                return;
            }
            // Cleared so that progress for the source upload is neither flagged as compressing nor
            // mapped into the second half.
            compressionRunning = uploadingCompressed = false;
            // 压缩失败就直接上传源文件
            prepareUpload(sourceFile, resource.getFileMd5());
            // Unbound only after the source upload has been started, so the task moves straight on
            // to uploading the original file.
            unbindCompressService();
        }

        @Override
        public void onStart(String file) {
            if (!CollectionUtil2.isEqual(file, sourceFile.getPath())) {
                return;
            }
            // During compression progress is reported with compressing true. uploadingCompressed
            // stays false so percent is not remapped.
            compressionRunning = true;
            uploadingCompressed = false;
        }

        @Override
        public void onCancel(String file) {
            if (!CollectionUtil2.isEqual(file, sourceFile.getPath())) {
                return;
            }
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onUploadFail();
                }
            });
            // The remote side cancelled compression, so the whole task fails and the binding is
            // released.
            unbindCompressService();
        }


        @Override
        public void onSuccess(String file) {
            if (!CollectionUtil2.isEqual(file, sourceFile.getPath())) {
                return;
            }
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onCompressFinished();
                }
            });
            // Compression is done, so the service is unbound and stopped while onCompressFinished
            // runs on the main thread.
            unbindCompressService();
        }
    };


    /**
     * Once connected, registers compressCallback and asks the service to compress sourceFile at
     * the resource's resolution; any exception is reported, the binding is dropped and compression
     * falls back to compressLocally.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            compressService = VideoCompressAidl.VideoCompressAidlStub.asInterface(service);
            try {
                compressService.registerCallback(compressCallback);
                String filepath = sourceFile.getPath();
                compressService.startCompress(filepath, resource.compressResolution);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                try {
                    unbindCompressService();
                } catch (Exception ignored) {
                }
                // Fallback path: compress in this process with the same progress and outcome
                // handling.
                compressLocally();
            }
        }

        // Detaches the callback when the service process goes away.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                compressService.unregisterCallback(compressCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Guards unbindCompressService so unbind and stop happen at most once per bind.
     */
    private boolean serviceBound;
    private final FileSplitter splitter = new FileSplitter();

    /**
     * The splitter's block list is stored and cached under the file md5 and block size, so a later
     * attempt on the same content can skip splitting. checkBlocks runs here only if the save token
     * has already arrived; otherwise the init response starts it.
     */
    public FileUploadTask() {
        splitter.setListener(new FileSplitter.SplitListener() {
            @Override
            public void onBlocksReady(List<BlockInfoModel> blocksReady) {
                blocks = blocksReady;
                UploadCache.saveBlocks(resource.getFileMd5(), blockSize, blocksReady);
                if (!TextUtils.isEmpty(saveToken)) {
                    checkBlocks();
                }
            }


            @Override
            public void onFinished() {
                // When the splitter reports it has finished, the single-request upload path is
                // taken.
                uploadWholeFile();
            }
        });
    }

    /**
     * Asks the server to assemble the uploaded blocks for the save token; on success the cached
     * block list for this md5 and size is removed and the returned fileKey is stored on the
     * resource.
     */
    private void completeUpload() {
        currentCall = CommonApi.service.makeBlockFile(uploadHost, saveToken, System.currentTimeMillis())
                .enqueue(new ValueCallback<Re_BlockComplete>() {
                    @Override
                    public void onSuccess(Re_BlockComplete result) {
                        if (!result.status) {
                            onUploadFail();
                            return;
                        }
                        UploadCache.removeBlocks(resource.getFileMd5(), blockSize);
                        resource.setFileKey(result.fileKey);
                        onUploadSuccess();
                    }

                    @Override
                    public void onError(String reason) {
                        onUploadFail();
                    }
                });
    }

    /**
     * Builds one JSON entry per block from the token, block md5 and index, and asks the server
     * which already exist. Together with the batchChecking flag, synchronized keeps a second
     * caller from sending a duplicate check.
     */
    private synchronized void checkBlocks() {
        if (batchChecking) {
            return;
        }
        batchChecking = true;
        List<String> jsonList = new ArrayList<>(blocks.size());
        for (int i = 0; i < blocks.size(); i++) {
            BlockInfoModel blockInfoModel = blocks.get(i);
            jsonList.add(ResourceUploadUtils.buildBlockJson(saveToken, blockInfoModel.md5, i));
        }

        currentCall = CommonApi.service.checkExistBlocks(jsonList)
                .enqueue(new ValueCallback<Re_BlockBatchCheck>() {
                    @Override
                    public void onSuccess(Re_BlockBatchCheck result) {
                        applyBatchCheck(result);
                    }

                    @Override
                    public void onError(String reason) {
                        // A failed check does not fail the upload; applyBatchCheck gets null and
                        // leaves the filtering to ResourceUploadUtils.
                        applyBatchCheck(null);
                    }
                });
    }

    /**
     * Unbinds and stops the compress service, doing nothing when it is not bound.
     */
    private void unbindCompressService() {
        if (!serviceBound) {
            return;
        }
        serviceBound = false;
        AppContext.getApplication().unbindService(serviceConnection);
        AppContext.getApplication().stopService(serviceIntent);
    }

    /**
     * Runs compression in-process with the same flag handling as the remote callbacks; on failure
     * the source file is uploaded in blocks, and on cancel the task fails.
     */
    private void compressLocally() {
        if (compressTask != null) {
            compressTask.setCancelled();
        }
        compressTask = new VideoCompressor(sourceFile.getPath(), resource.compressResolution);
        compressTask.setListener(new CompressListener() {
            @Override
            public void onStart() {
                compressionRunning = true;
                uploadingCompressed = false;
            }

            @Override
            public void onSuccess() {
                onCompressFinished();
            }

            @Override
            public void onFail() {
                compressTask = null;
                compressionRunning = uploadingCompressed = false;
                prepareUpload(sourceFile, resource.getFileMd5());
            }

            @Override
            public void onCancel() {
                onUploadFail();
            }

            @Override
            public void onProgress(int percent) {
                float progress = percent * 0.01F * Compress_Factor;
                notifyProgress(progress);
            }
        });
        compressTask.start();
    }

    /**
     * If sourceFile exists and isSameVideo matches it with the output at its thumbnail path,
     * compression is skipped and that output is used. Otherwise the service is bound, and local
     * compression starts when bindService returns false or throws.
     */
    private void startCompressService() {
        String thumbPath = VideoUtils.thumbnailPath(sourceFile.getPath());
        if (sourceFile.exists() && VideoUtils.isSameVideo(sourceFile.getPath(), thumbPath)) {
            // 文件存在 且为同一视频文件 则不需要重新压缩
            onCompressFinished();
            return;
        }

        try {
            serviceBound = AppContext.getApplication().bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        } catch (Exception e) {
            serviceBound = false;
        }
        if (!serviceBound) {
            compressLocally();
        }
    }

    /**
     * A non-empty compressed file becomes the upload: its path and size go on the resource, the
     * original md5 is kept as sourceMd5, the size becomes the progress total, and listeners hear
     * the new size with progress reset to 0 in the second half. A missing or empty output falls
     * back to uploading the source in blocks.
     */
    private void onCompressFinished() {
        compressionRunning = false;
        String thumbPath = VideoUtils.thumbnailPath(sourceFile.getPath());
        File thumb = new File(thumbPath);
        if (thumb.exists() && thumb.length() > 0) {
            resource.setLocalThumbPath(thumbPath);
            resource.setLocalThumbFileSize(thumb.length());
            resource.setSourceMd5(resource.getFileMd5());
            compressedSize = thumb.length();
            uploadingCompressed = true;
            notifySizeChanged(resource.getLocalThumbFileSize());
            notifyProgress(0);
        } else {
            uploadingCompressed = false;
            notifyProgress(0);
            prepareUpload(sourceFile, resource.getFileMd5());
            return;
        }

        // 计算压缩后视频的md5 并更新
        new XLTask<String>() {
            @Override
            protected String doInBackground() {
                return HexDigestUtils.fileDigest(thumb);
            }

            @Override
            protected void onSuccess(String md5) {
                resource.setFileMd5(md5);
                // Same threshold as start(): a compressed file of 10,485,760 bytes or less goes in
                // one request.
                if (compressedSize <= Top_Limit) {
                    uploadWholeFile();
                } else {
                    prepareUpload(thumb, resource.getFileMd5());
                }
            }
        }.executeDefault();
    }

    /**
     * Sends one pending block and, on success, moves to the next index through uploadBlock, so
     * exactly one block request is in flight. It returns silently once the task is stopped, which
     * ends the chain after cancel, and fails the upload when there is no network.
     */
    private void uploadNextBlock() {
        if (!isRunning()) {
            return;
        }
        if (!ResourceUploadUtils.checkNetwork()) {
            onUploadFail();
            return;
        }

        final BlockInfoModel block = pendingBlocks.get(currentBlock - skippedBlocks);
        currentCall = CommonApi.service.uploadBlockBytes(
                uploadHost,
                saveToken,
                block.md5,
                block.blockIndex,
                splitter.readBlock(block.blockIndex),
                System.currentTimeMillis()
        ).enqueue(new ProgressCallback<Re_BlockUpload>() {
            @Override
            public void onProgress(long total, long current) {
                currentBlockBytes = current;
                currentBlockTotal = total;
                // Overall fraction from the block's position: with 4 MiB blocks, block 2, 1 MiB
                // sent and a 20 MiB file, (8 + 1) / 20 = 0.45. The long cast keeps index ×
                // blockSize from overflowing int.
                float currentProgress = ((long) block.blockIndex * blockSize * 1.0F + current) / fileSize;
                notifyProgress(currentProgress);
            }

            @Override
            public void onSuccess(Re_BlockUpload result) {
                if (!result.status) {
                    onUploadFail();
                    return;
                }
                currentBlockBytes = 0;
                // currentBlockTotal holds the size last reported by onProgress for this block.
                uploadedBytes += currentBlockTotal;
                uploadBlock(++currentBlock);
            }

            @Override
            public void onError(String reason) {
                onUploadFail();
            }
        });
    }

    /**
     * Sends the compressed file if the resource has one, otherwise the source, in a single request
     * with the current fileMd5; success stores the returned fileKey and finishes the task.
     */
    private void uploadWholeFile() {
        if (!isRunning()) {
            return;
        }
        if (!ResourceUploadUtils.checkNetwork()) {
            onUploadFail();
            return;
        }
        final File file = new File(resource.getLocalThumbOrSource());
        resource.getSourceOrCompressedMd5();
        currentCall = CommonApi.service.uploadFile(
                resource.getFileMd5(),
                file.length(),
                file,
                FileTypeUtils.getExtension(file.getName()),
                System.currentTimeMillis()
        ).enqueue(new ProgressCallback<Re_FileUpload>() {
            @Override
            public void onProgress(long total, long currentBytes) {
                currentBlockBytes = currentBytes;
                currentBlockTotal = total;
                // Fraction of this one request; dispatchEvent shifts it into the second half after
                // compression.
                float progress = currentBytes * 1.0F / total;
                notifyProgress(progress);
            }

            @Override
            public void onSuccess(Re_FileUpload result) {
                if (!result.status) {
                    onUploadFail();
                    return;
                }
                currentBlockBytes = 0;
                uploadedBytes += file.length();
                resource.setFileKey(result.fileKey);
                onUploadSuccess();
            }

            @Override
            public void onError(String reason) {
                onUploadFail();
            }
        });
    }

    /**
     * Returns 0 before the first start, otherwise STATUS_RUNNING or STATUS_STOP.
     */
    public int getStatus() {
        return state;
    }

    public boolean isRunning() {
        return state == STATUS_RUNNING;
    }

    /**
     * Picks the path by size: an 8 MiB file is sent whole, a 50 MiB video with too high a bitrate
     * is compressed first, and any other 50 MiB file goes in blocks. A call while the task is
     * running is ignored.
     */
    public void start() {
        if (state == STATUS_RUNNING) {
            return;
        }
        state = STATUS_RUNNING;
        compressionRunning = uploadingCompressed = false;
        sourceFile = new File(resource.getLocalThumbPath());
        compressedSize = sourceFile.length();
        if (compressedSize <= Top_Limit) {
            uploadWholeFile();
        } else if (VideoUtils.isVideoFile(sourceFile.getPath()) && VideoUtils.isBitrateTooHigh(sourceFile.getPath())) {
            startCompressService();
        } else {
            prepareUpload(sourceFile, resource.getFileMd5());
        }
    }

    /**
     * Marking the task stopped first makes uploadNextBlock and uploadWholeFile return if a
     * callback reaches them later; listeners are cleared, so later events reach no one.
     */
    public void cancel() {
        state = STATUS_STOP;
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        listeners.clear();
        unbindCompressService();
        if (compressTask != null) {
            compressTask.setCancelled();
            compressTask = null;
        }
    }

    /**
     * UploadTaskManager cancels the task when this count reaches zero.
     */
    public int getListenerCount() {
        return listeners.size();
    }

    private void notifySizeChanged(long size) {
        dispatchEvent(UploadEvent.sizeChanged, 0, null, size);
    }

    /**
     * Size of the compressed file, or 0 when no resource is set; the manager compares it with the
     * resource's declared size.
     */
    public long getLocalThumbFileSize() {
        if (resource == null) return 0;

        return resource.getLocalThumbFileSize();
    }

    public void removeListener(long taskId) {
        listeners.remove(taskId);
    }

    public FileUploadTask(M_Resource resource) {
        this();
        this.setResource(resource);
    }

    public void setResource(M_Resource resource) {
        this.resource = resource;
    }

    public void addListener(long taskId, UploadListener listener) {
        listeners.put(taskId, listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * An index at or past blockCount finishes the upload: with 5 blocks, success on block 4 calls
     * uploadBlock(5) and then completeUpload. When the batch check finds every block present,
     * completion is requested without sending any bytes.
     */
    private void uploadBlock(int blockIdx) {
        if (blockIdx >= blockCount) {
            completeUpload();
            return;
        }
        currentBlock = blockIdx;
        uploadNextBlock();
    }

    /**
     * Resets the block session and points the splitter at the file, then reuses a cached block
     * list for this md5 and block size or splits asynchronously while the init request runs.
     * Whichever arrives second, the block list or the save token, starts checkBlocks.
     */
    private void prepareUpload(File file, String md5) {
        blocks.clear();
        uploadHost = null;
        saveToken = null;
        batchChecking = false;
        compressTask = null;
        fileSize = file.length();
        splitter.setSourceFile(file);
        blockCount = splitter.getBlockCount();
        blockSize = splitter.getBlockSize();

        List<BlockInfoModel> cached = UploadCache.loadBlocks(md5, blockSize);
        if (CollectionUtil2.isEmpty(cached)) {
            splitter.splitAsync();
        } else {
            blocks = cached;
        }

        currentCall = CommonApi.service.initBlockUpload(
                fileSize,
                blockCount,
                md5,
                FileTypeUtils.getExtension(file.getName()),
                System.currentTimeMillis()
        ).enqueue(new ValueCallback<Re_BlockInit>() {
            @Override
            public void onSuccess(Re_BlockInit result) {
                if (!result.status) {
                    onUploadFail();
                    return;
                }
                uploadHost = result.host;
                saveToken = result.savetoken;
                if (!CollectionUtil2.isEmpty(blocks)) {
                    checkBlocks();
                }
            }

            @Override
            public void onError(String reason) {
                onUploadFail();
            }
        });
    }

    /**
     * With 6 blocks of which the server already holds 2, pendingBlocks has 4 entries,
     * skippedBlocks is 2, uploadedBytes starts at 2 × block size, and uploading begins at index 2.
     */
    private void applyBatchCheck(Re_BlockBatchCheck result) {
        pendingBlocks = ResourceUploadUtils.filterExistingBlocks(blocks, result);
        skippedBlocks = blocks.size() - pendingBlocks.size();
        uploadedBytes = (long) skippedBlocks * splitter.getBlockSize();
        uploadBlock(skippedBlocks);
    }

    public boolean hasListener(long taskId) {
        return listeners.get(taskId) != null;
    }

    private void notifyProgress(float progress) {
        dispatchEvent(UploadEvent.progress, progress, null, 0);
    }

    private void notifyState(UploadEvent event) {
        dispatchEvent(event, 0, null, 0);
    }

    /**
     * For progress events, bytes sent are the confirmed bytes plus the in-flight bytes, capped at
     * compressedSize. While the compressed file uploads, the fraction moves into the upper half
     * (0.4 becomes 0.7), and it is then clamped to 0 to 1. An alert is passed on only when its
     * message is non-empty.
     */
    private void dispatchEvent(UploadEvent event, float progress, final String alertMessage, long sizeChange) {
        // Events raised after the listeners are cleared go nowhere.
        if (CollectionUtil2.isEmpty(listeners)) return;
        long sentBytes = 0;

        if (event == UploadEvent.progress) {
            sentBytes = uploadedBytes + currentBlockBytes;
            if (sentBytes > compressedSize) {
                sentBytes = compressedSize;
            }
            if (uploadingCompressed) {
                progress = 0.5f + progress * 0.5f;
            }
            if (progress > 1) {
                progress = 1;
            }
            if (progress < 0) {
                progress = 0;
            }
        }

        for (int i = 0; i < listeners.size(); i++) {
            UploadListener listener = listeners.valueAt(i);
            switch (event) {
                case progress: {
                    listener.onProgress(progress, sentBytes, compressedSize, compressionRunning);
                    break;
                }
                case success: {
                    listener.onSuccess(resource);
                    break;
                }
                case fail: {
                    listener.onFail();
                    break;
                }
                case sizeChanged: {
                    listener.onSizeChanged(sizeChange);
                    break;
                }
                case alert: {
                    if (!TextUtils.isEmpty(alertMessage)) {
                        listener.onAlert(alertMessage);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The task is stopped before listeners are told; releaseResources then drops it from the
     * manager and clears the listeners.
     */
    private void onUploadSuccess() {
        state = STATUS_STOP;
        notifyState(UploadEvent.success);
        releaseResources();
    }

    private void onUploadFail() {
        state = STATUS_STOP;
        notifyState(UploadEvent.fail);
        releaseResources();
    }

    private void releaseResources() {
        if (resource != null) {
            // The manager removes the task from its map and calls cancel(), which also unbinds the
            // compress service and cancels any compressor.
            UploadTaskManager.getInstance().cancelTask(resource.getPath());
        }
        listeners.clear();
    }
}
