/*
 * Keeps the id of one baby in the MMKV store "last_view_store", reached through a single lazily
 * created instance shared by all callers.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * The baby the user looked at last, kept across starts.
 */
public class LastViewStore {
    private static final String KEY_LAST_VIEW_BABY = "last_view_baby";
    private static LastViewStore instance;
    private final MMKV store;

    private LastViewStore() {
        store = MMKV.mmkvWithID("last_view_store");
    }

    /**
     * Synchronized, so threads calling at the same time all get the same instance and the store is
     * opened once.
     */
    public static synchronized LastViewStore getInstance() {
        if (instance == null) {
            instance = new LastViewStore();
        }
        return instance;
    }

    /** 0 when none is kept. */
    public long getLastViewBaby() {
        return store.getLong(KEY_LAST_VIEW_BABY, 0L);
    }

    public void setLastViewBaby(long bid) {
        store.edit().putLong(KEY_LAST_VIEW_BABY, bid).apply();
    }
}
