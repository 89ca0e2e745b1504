/*
 * Splits a source file into consecutive blocks of blockSize bytes, the last holding the remainder,
 * and computes a digest for each block. setSourceFile must be called first, since it sets the
 * block count, the result list and the part-file name. startSplit writes each block to a part file
 * in the temp directory on a four-thread pool and digests those files. splitAsync instead digests
 * memory-mapped regions on a background executor without writing files. Both deliver the finished
 * list through the listener's onBlocksReady on a worker thread.
 */
package app.upload;

import app.security.crypto.HexDigestUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrezo.android.common.tools.MathUtil;
import net.fenrezo.android.common.tools.StreamUtils;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class FileSplitter {

    public static final int DEFAULT_BLOCK_SIZE = 10 * 1024 * 1024;
    /**
     * This same list object is handed to onBlocksReady and is cleared in place by the next
     * startSplit or splitAsync, so a listener holding it sees it emptied; setSourceFile replaces
     * it with a new list.
     */
    private List<BlockInfoModel> blockInfos;
    private File sourceFile;
    private ExecutorService executor;
    /**
     * Computed once per instance from the same path that clearTempDir deletes.
     */
    private String tempDir=getTempDir();
    private int blockCount = 10;
    private SplitListener listener;
    /**
     * No setter exists, so this stays at DEFAULT_BLOCK_SIZE, the size setSourceFile uses for
     * blockCount. Block offsets are computed as long, so files beyond 2 GiB do not overflow int.
     */
    private int blockSize = DEFAULT_BLOCK_SIZE;
    private String fileName;
    /**
     * Opened by startSplit and shared by all its block tasks through fileChannel. It is closed by
     * the task that completes the list, by release, or at the start of the next startSplit.
     */
    private FileInputStream inputStream;
    private FileChannel fileChannel;

    public static int calcBlockCount(long fileSize, int blockSize) {
        return MathUtil.divideCeil(fileSize , blockSize);
    }

    public static void clearTempDir(){
        FileCacheUtils.deleteDir(getTempDir());
    }


    private static String getTempDir() {
        return FileCacheUtils.getDirPath(FileType.Temp, "tempUploadSplitDir/");
    }

    public int getBlockSize(){
        return this.blockSize;
    }

    /**
     * 将文件分块写入临时目录
     * --------------------------------------------------------------------*/
    public void startSplit() {
        // Each call creates a new pool, deletes the previous run's part files and closes its
        // stream before reopening, so a rerun starts from an empty directory.
        executor = Executors.newFixedThreadPool(4);
        blockInfos.clear();
        FileCacheUtils.deleteDir(tempDir);
        StreamUtils.closeQuietly((Closeable) inputStream);
        StreamUtils.closeQuietly(fileChannel);
        try {
            inputStream= new FileInputStream(sourceFile);
            fileChannel=inputStream.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < blockCount; i++) {
            final int index = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    File blockFile = getBlockFile(index);
                    // Tasks finish in any order, so the list holds blocks in completion order;
                    // each model carries its own index.
                    String md5 = HexDigestUtils.fileDigest(blockFile);
                    boolean allDone;
                    synchronized (blockInfos) {
                        blockInfos.add(new BlockInfoModel(blockFile.getPath(), md5, index));
                        // The add and the size check share one lock, so only the task whose add
                        // brings the count to blockCount closes the stream and delivers the list.
                        allDone = blockInfos.size() == blockCount;
                    }
                    if (allDone) {
                        StreamUtils.closeQuietly((Closeable) inputStream);
                        StreamUtils.closeQuietly(fileChannel);
                        listener.onBlocksReady(blockInfos);
                    }
                }
            });
        }
        // shutdown lets queued block tasks run to completion but accepts no new ones; this method
        // returns before they finish.
        executor.shutdown();
    }

    /**
     *异步分割文件,直接用内存映射文件的digest
     --------------------------------------------------*/
    public void splitAsync() {
        blockInfos.clear();

        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                FileChannel inputChannel = null;
                try {
                    inputChannel = new RandomAccessFile(sourceFile,"r").getChannel();
                    long remaining;
                    long size;
                    for (int i = 0; i < blockCount; i++) {
                        // Example with a 25 MiB file: blocks 0 and 1 map 10 MiB each, and block 2
                        // maps the remaining 5 MiB.
                        remaining = sourceFile.length() - (long) i * blockSize;
                        size = Math.min(remaining, blockSize);
                        MappedByteBuffer byteBuffer = inputChannel.map(FileChannel.MapMode.READ_ONLY, (long) i * blockSize, size).load();
                        // The path is empty because no part file is written; blocks are added in
                        // index order on the single background thread.
                        blockInfos.add(new BlockInfoModel("", HexDigestUtils.bufferDigest(byteBuffer), i));
                    }
                    inputChannel.close();
                    listener.onBlocksReady(blockInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeQuietly(inputChannel);
                }

            }
        });


    }

    public void release() {
        StreamUtils.closeQuietly((Closeable) inputStream);
        StreamUtils.closeQuietly(fileChannel);
        // shutdownNow interrupts running block tasks and drops queued ones.
        if (executor != null) executor.shutdownNow();
    }

    public void setSourceFile(File sourceFile) {
        this.blockCount=calcBlockCount(sourceFile.length(), DEFAULT_BLOCK_SIZE);
        this.sourceFile = sourceFile;
        this.blockInfos =new ArrayList<>(blockCount);
        this.fileName = this.sourceFile.getName();
    }

    public File getBlockFile(int index) {
        // The part file path is <tempDir>/<fileName>_<index>.part. Reading goes through
        // fileChannel, so the source must already be opened by startSplit.
        String outputFile=String.format("%s/%s_%d.part", tempDir,fileName,index);
        File out = new File(outputFile);


        FileChannel inputChannel = fileChannel;
        FileChannel outputChannel = null;
        RandomAccessFile rAf = null;
        try {

            long remaining = sourceFile.length() - (long) index * blockSize;
            long size = Math.min(remaining, blockSize);

            MappedByteBuffer byteBuffer = inputChannel.map(FileChannel.MapMode.READ_ONLY, (long) index * blockSize, size);

            if (!out.exists()) {
                out.createNewFile();
            }
            rAf =new RandomAccessFile(out,"rw");
            outputChannel = rAf.getChannel();
            // The output mapping is sized to the block, so the part file grows to exactly that
            // length. On IOException no file is returned.
            outputChannel.map(FileChannel.MapMode.READ_WRITE, 0, size).put(byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked, so it leaves the pool task, which then never adds its block.
            throw new IllegalStateException(e);
        } finally {

            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rAf != null) {
                try {
                    rAf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return out;
    }



    public int getBlockCount() {
        return blockCount;
    }

    public void setListener(SplitListener listener) {
        this.listener = listener;
    }


    /**
     * Opens its own read-only channel, so it does not depend on startSplit. An index whose offset
     * lies beyond the file length makes map throw, giving null.
     */
    public byte[] readBlock(int index){

        byte[] ret;
        FileChannel source = null;
        try {
            source = new RandomAccessFile(sourceFile, "r").getChannel();
            long remaining = sourceFile.length() - (long) index * blockSize;
            long blockLength = Math.min(remaining, blockSize);

            MappedByteBuffer sourceBuffer = source.map(FileChannel.MapMode.READ_ONLY, (long) index * blockSize, blockLength).load();
            // The int cast stays in range because a block is at most blockSize, 10 MiB.
            ret = new byte[(int) blockLength];
            sourceBuffer.get(ret, 0, sourceBuffer.remaining());

            source.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(source);
        }
        return ret;
    }


    public interface SplitListener {
        public void onBlocksReady(List<BlockInfoModel> blocks);

        /**
         * FileSplitter itself never calls this; only onBlocksReady is invoked here.
         */
        public void onFinished();
    }
}
