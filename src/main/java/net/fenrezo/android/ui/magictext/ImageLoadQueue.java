package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * maintains ImageCallbacks for queued image loads
 */
public class ImageLoadQueue extends KeyedLoadQueue<ImageCallback> {
    /**
     * Extra callbacks for a url whose active entry is still queued. They are keyed by the url
     * without its type prefix and flushed in deliverResult.
     */
    private HashMap<String, List<ImageCallback>> callbacks;
    private Context context;

    public ImageLoadQueue(Context context, int size) {
        super(size);
        this.context = context;
    }

    @Override
    public void addEntry(String key, int type, int queueIn, ImageCallback callback) {
        // Routed through requestImage. A second active request for a queued key adds a callback
        // instead of replacing the entry.
        requestImage(key, type, queueIn, callback);
    }

    /**
     * Expects the typed key, for example "1_url".
     */
    void reorderKey(int queueIn, String key) {
        keyOrder.remove(key);
        if (queueIn == 0) {
            keyOrder.addFirst(key);
        } else {
            keyOrder.addLast(key);
        }
    }

    @Override
    public void release() {
        super.release();
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
    }

    @Override
    public void onDequeued(String key, ImageCallback callback) {
        loadImage(key, callback);
    }

    void addCallback(String key, ImageCallback callback) {
        if (callbacks == null) {
            callbacks = new HashMap<String, List<ImageCallback>>(2);
        }
        if (!callbacks.containsKey(key)) {
            ArrayList<ImageCallback> c = new ArrayList<>(2);
            callbacks.put(key, c);
        }
        callbacks.get(key).add(callback);
    }

    public void loadImage(String key, ImageCallback callback) {
        ImageLoader.loadUrlWithCallback(context, key, callback);
    }

    /**
     * 更新队列中的内容
     * 加入图片加载队列, 分配图片加载的任务
     *
     * @param key      图片地址
     * @param type     主动(1)或被动事件
     * @param queueIn  加入队列的位置
     * @param callback image加载后的回调函数
     */
    public synchronized void requestImage(String key, int type, int queueIn, ImageCallback callback) {
        String typedKey = buildKey(type, key);
        if (type == 1) {
            //移除对应的被动事件
            String pKey = buildKey(0, key);
            if (keyOrder.remove(pKey)) {
                entries.remove(pKey);
            }
            // Once an entry has been dispatched it leaves entries, so a later active request is
            // queued again.
            if (entries.containsKey(typedKey)) {
                addCallback(key, callback);
            } else {
                //更新key的排列
                reorderKey(queueIn, typedKey);
                entries.put(typedKey, callback);
            }

        } else {
            String aKey = buildKey(1, key);
            //主动事件存在的前提下被动事件不可以添加
            if (keyOrder.contains(aKey)) {
                return;
            }
            //更新key的排列
            reorderKey(queueIn, typedKey);
            entries.put(typedKey, callback);
        }
    }

    /**
     * consumes the events from the queue and delivers the image to the callbacks,
     * call it as the image loading complete
     * for successfully loads, both image and bitmap is set
     * for failed loads, both image and bitmap is null
     *
     * @param key    image url
     * @param image  image
     * @param bitmap bitmap
     */
    public void deliverResult(String key, Drawable image, Bitmap bitmap) {
        //control the queue size
        super.onReleased(key);
        // onReleased runs first, so the slot is freed even when no callbacks are waiting.
        if (callbacks == null) {
            return;
        }
        if (callbacks.containsKey(key)) {
            List<ImageCallback> groups = callbacks.get(key);
            // The list is removed from the map before the callbacks run.
            callbacks.remove(key);
            for (int i = 0; i < groups.size(); i++) {
                // Only a null image together with a null bitmap counts as failure.
                if (image == null && bitmap == null) {
                    groups.get(i).onLoadFailed();
                } else {
                    groups.get(i).onResourceReady(image, bitmap);
                }
            }
        }
    }
}
