/*
 * Keeps doodle paths in memory per question position, shared through one static instance. The
 * enabled flag gates every save and read: until enable() is called, saveDoodles drops its input
 * and getDoodles returns null. reset() both disables the cache and clears all stored paths.
 */
package net.fenrezo.android.ui.question;

import android.util.SparseArray;

import java.util.List;

import net.fenrezo.android.media.image.edit.core.DoodlePath;

public class DoodleCache {
    private final SparseArray<List<DoodlePath>> doodlesByPosition = new SparseArray<>();
    private boolean enabled;

    private static final DoodleCache instance = new DoodleCache();

    public static DoodleCache getInstance() {
        return instance;
    }

    public void saveDoodles(int position, List<DoodlePath> list) {
        if (!enabled) {
            return;
        }
        doodlesByPosition.put(position, list);
    }

    public List<DoodlePath> getDoodles(int position) {
        if (!enabled) {
            return null;
        }
        return doodlesByPosition.get(position);
    }

    public void reset() {
        enabled = false;
        doodlesByPosition.clear();
    }

    public void enable() {
        enabled = true;
    }
}
