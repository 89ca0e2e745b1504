/*
 * Dispatches queued work items in key order while limiting how many run at once. Entries are
 * stored under type-prefixed keys. addEntry places them at the front or back of keyOrder,
 * drainOverflow hands as many to onDequeued as there are free slots, and onReleased frees a slot
 * and drains again. Nothing is dispatched until resume or addAndDrain enables the queue.
 */
package net.fenrezo.android.ui.magictext;

import android.util.Pair;

import java.util.LinkedList;

/**
 * 通用的队列, 通过key的顺序进行处理队列中的事件
 *
 * @param <T>
 */
public abstract class KeyedLoadQueue<T> {
    private int maxSize;//允许执行的事件数目
    /**
     * Incremented when removeOldest hands out an entry and decremented by onReleased.
     */
    private int activeCount = 0;//正在执行的事件数目
    private boolean enabled;
    protected androidx.collection.ArrayMap<String, T> entries = new androidx.collection.ArrayMap<>();
    protected LinkedList<String> keyOrder = new LinkedList<>();


    public KeyedLoadQueue(int size) {
        maxSize = size;
        enabled = false;
    }

    /**
     * 当处于等待状态的任务数排入执行状态
     */
    public abstract void onDequeued(String key, T value);


    /**
     * 一个事件执行结束, 释放一个执行名额
     */
    public void onReleased(String key) {
        activeCount--;
        if (!enabled) {
            return;
        }
        drainOverflow();
    }

    /**
     * 按可用的执行名额将等待中的事件分发出去
     */
    private void drainOverflow() {
        if (!enabled) {
            return;
        }
        // For example, maxSize 3 with one active entry allows up to two dequeues.
        int diff = maxSize - activeCount;
        if (diff <= 0) {
            return;
        }
        // Rechecks enabled on each pass because onDequeued may pause the queue.
        for (int i = 0; i < diff && enabled; i++) {
            Pair<String, T> pair = removeOldest();
            if (pair != null) {
                onDequeued(pair.first, pair.second);
            }
        }
    }

    private synchronized Pair<String, T> removeOldest() {
        if (entries.size() == 0) {
            return null;
        }
        String key = keyOrder.removeFirst();
        T value = entries.remove(key);
        if (value != null) {
            // A key in keyOrder without a value is consumed here but takes no slot.
            activeCount++;
            return Pair.create(stripKeyPrefix(key), value);
        }
        return null;
    }

    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
        drainOverflow();
    }

    public void release() {
        pause();
        keyOrder.clear();
        entries.clear();

        // After release both collections are null, so the queue cannot be used again.
        keyOrder = null;
        entries = null;
    }

    public String stripKeyPrefix(String prefixedKey) {
        // Drops the digit and underscore added by buildKey, so "1_a.png" gives "a.png".
        return prefixedKey.substring(2);
    }

    public String buildKey(int type, String key) {
        return String.format("%d_%s", type, key);
    }

    /**
     * type 为 1 是主动事件, 其他为被动事件
     */
    public synchronized void addEntry(String key, int type, int queueIn, T value) {
        // The typed key is removed from keyOrder before being placed again, so adding it again
        // moves it instead of listing it twice.
        String typedKey = buildKey(type, key);
        //保存在内存中,在条件允许时将内存中的数据取得处理
        keyOrder.remove(typedKey);
        if (type == 1) {
            //移除对应的被动事件
            String pKey = buildKey(0, key);
            if (keyOrder.remove(pKey)) {
                entries.remove(pKey);
            }
            entries.put(typedKey, value);
        } else {
            String aKey = buildKey(1, key);
            //主动事件存在的前提下被动事件不可以添加
            if (keyOrder.contains(aKey)) {
                return;
            }
            entries.put(typedKey, value);
        }

        // queueIn 0 puts the key at the head so it is dispatched next; any other value appends it.
        if (queueIn == 0) {
            keyOrder.addFirst(typedKey);
        } else {
            keyOrder.addLast(typedKey);
        }
    }


    /**
     * 添加元素并做一次检测, 按可用的执行名额分发事件
     *
     * @param key      新的数据
     * @param type     操作是主动或被动操作
     * @param queueIn  数据放置队列的位置
     * @param callback 回调
     */
    public void addAndDrain(String key, int type, int queueIn, T callback) {
        enabled = true;
        addEntry(key, type, queueIn, callback);
        drainOverflow();
    }

}
