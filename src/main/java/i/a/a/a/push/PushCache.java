/*
 * Process-wide singleton that holds push payload strings under string keys until they are
 * consumed, plus one slot for a push callback. Callers store a payload with put and read it once
 * with take, which removes it. A second take for the same key therefore returns null.
 */
package i.a.a.a.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class PushCache {

    public static final String ENTITY_JSON_KEY = "PUSH_ENTITY_JSON_STR";
    public static final String CONVERSATION_LIST_KEY = "RYConversationList";

    private static final PushCache INSTANCE = new PushCache();

    @NonNull
    private final HashMap<String, Object> entries = new HashMap<>();

    /**
     * Only one callback is held at a time; setCallback replaces any earlier one, and passing null
     * clears it.
     */
    private PushCallback callback;

    private PushCache() {

    }

    public static PushCache getInstance() {
        return INSTANCE;
    }

    public void put(@NonNull String key, @NonNull String json) {
        entries.put(key, json);
    }

    @Nullable
    public String take(@NonNull String key) {
        // Remove-on-read means each payload is handed out only once, and a missing key yields
        // null.
        Object obj = entries.remove(key);
        return obj == null ? null : obj.toString();
    }

    public boolean isEmpty() {
        return CollectionUtil2.isEmpty(entries);
    }

    public boolean contains(@NonNull String key) {
        return entries.containsKey(key);
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    public PushCallback getCallback() {
        return callback;
    }

    public void clear() {
        entries.clear();
    }

    public interface PushCallback {
        void onPush(Context context, PushEntity pushEntity);
    }

}
