/*
 * Turns the shortcut list from SyncCache into display items and keeps a map from shortcut id to a
 * special name that depends on the app type. getShortcuts drops the unit-switch shortcut for
 * non-guard users, then orders big items first, a split marker next and small items last.
 * ShortMenuAdapter picks layouts from each item's type and asks the singleton for special names.
 */
package net.fenrezo.android.extension.shortcut;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.session.SyncCache;
import app.prefs.AppPrefs;
import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.tools.CollectionUtil2;

public class ShortcutManager {

    /**
     * Shortcut id that is given a special name in the map when the app type is "2".
     */
    private static final String LOG_KEY_NAME = "RI4ZHI4";

    /**
     * Item types, also used by ShortMenuAdapter as its layout keys.
     */
    static final int TYPE_BIG = 0;
    static final int TYPE_SMALL = 1;
    static final int TYPE_SPLIT = 2;

    /**
     * Shortcut id that is kept only when SyncCache reports isGuard.
     */
    private static final String UNIT_SWITCH_KEY_NAME = "CHU1XIAO4PI1TIAO2";
    private final Map<String, String> specialNames = new HashMap<>();

    public static ShortcutManager getInstance() {
        return InstanceHolder.instance;
    }

    @NonNull
    public static List<ShortcutItem> getShortcuts() {
        List<RE_SyncInfo.ShortcutDTO> shortcuts = SyncCache.getInstance().getShortcuts();
        if (!CollectionUtil2.isEmpty(shortcuts)) {
            List<ShortcutItem> bigItems = new ArrayList<>();
            List<ShortcutItem> smallItems = new ArrayList<>();
            for (RE_SyncInfo.ShortcutDTO s : shortcuts) {
                if (CollectionUtil2.isEqual(s.shortcutId, UNIT_SWITCH_KEY_NAME)
                        && !SyncCache.getInstance().isGuard()) {
                    continue;
                }

                // Server order is kept inside each group: for [A small, B big, C small] the result
                // is [B, split, A, C].
                if (CollectionUtil2.isTrue(s.big)) {
                    bigItems.add(new ShortcutItem(s));
                } else {
                    smallItems.add(new ShortcutItem(s));
                }
            }

            // The one extra slot leaves room for the split marker.
            List<ShortcutItem> result = new ArrayList<>(shortcuts.size() + 1);
            boolean hasBig = !bigItems.isEmpty();
            if (hasBig) {
                result.addAll(bigItems);
            }

            if (!smallItems.isEmpty()) {
                // The split goes in only when both groups are non-empty, so a list of only big or
                // only small items has no split.
                if (hasBig) {
                    result.add(ShortcutItem.createSplit());
                }

                result.addAll(smallItems);
            }

            return result;
        }
        // Immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Checks the raw cache, so this can be true while getShortcuts returns an empty list, for
     * example when the only entry is the unit-switch shortcut and the user is not a guard.
     */
    public static boolean hasShortcuts() {
        return !CollectionUtil2.isEmpty(SyncCache.getInstance().getShortcuts());
    }

    /**
     * Reads the app type only once, when the singleton is created, so a later change of app type
     * does not alter specialNames.
     */
    private ShortcutManager() {

        if (CollectionUtil2.isEqual(AppPrefs.getAppType(), "2")) {
            specialNames.put(LOG_KEY_NAME, "R_LOG");
        }

    }

    @Nullable
    public String getSpecialName(String key) {
        return specialNames.get(key);
    }

    /**
     * The holder class defers construction to the first getInstance call, and Java class
     * initialization runs that construction once.
     */
    private static class InstanceHolder {
        private static final ShortcutManager instance = new ShortcutManager();
    }

    public static class ShortcutItem {

        public final int type;
        private final RE_SyncInfo.ShortcutDTO shortcut;

        /**
         * Split items carry no DTO, so all their getters return "".
         */
        static ShortcutItem createSplit() {
            return new ShortcutItem(TYPE_SPLIT);
        }

        private ShortcutItem(int type) {
            this.type = type;
            this.shortcut = null;
        }

        /**
         * The type follows the DTO's big flag, matching the grouping in getShortcuts.
         */
        private ShortcutItem(@NonNull RE_SyncInfo.ShortcutDTO item) {
            this.shortcut = item;
            if (CollectionUtil2.isTrue(item.big)) {
                this.type = TYPE_BIG;
            } else {
                this.type = TYPE_SMALL;
            }
        }

        public String getIcon() {
            return shortcut != null ? shortcut.icon : "";
        }

        public String getName() {
            return shortcut != null ? shortcut.shortcutName : "";
        }

        public String getId() {
            return shortcut != null ? shortcut.shortcutId : "";
        }


        public String getUrl() {
            return shortcut != null ? shortcut.url : "";
        }
    }

}
