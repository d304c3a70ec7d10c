// Part of the stand-in for the app's servers (see ApiServer): one area of the API (user, baby, mall, ...).
// An area keeps what the app posts in memory and answers from it; it names the path prefixes it serves.
package localserver;

import com.dw.core.utils.GsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToLongFunction;

public abstract class Area {
    private static final AtomicLong IDS = new AtomicLong(10000);
    protected final ApiServer server;

    protected Area(ApiServer server, String... prefixes) {
        this.server = server;
        for (String prefix : prefixes) {
            server.route(prefix, this);
        }
    }

    /**
     * The answer to one call: one of the app's response classes (rc 0 is filled in), a byte[]
     * served as it is, or null when the area doesn't serve the path.
     */
    protected abstract Object answer(Call call) throws Exception;

    /** a new id, unique over the whole server */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** a deep copy of value as type (through the app's Gson), so a caller's changes stay out of the store */
    public static <T> T copy(Object value, Class<T> type) {
        return GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(value), type);
    }

    /** the page of a list that starts at start (0 when absent) and holds count items (all when absent) */
    public static <T> List<T> page(List<T> all, Call call) {
        return page(all, Math.max(0, call.param("start", 0)), call);
    }

    /**
     * The page of a list that the app pages by its last item: the count items after the one whose key (what
     * the app sends as start after it, e.g. its id) is start; from the first when start is absent, none when no item has it.
     */
    public static <T> List<T> pageAfter(List<T> all, Call call, ToLongFunction<T> key) {
        long after = call.param("start", 0L);
        int start = after > 0 ? all.size() : 0;
        for (int i = 0; i < all.size() && after > 0; i++) {
            if (key.applyAsLong(all.get(i)) == after) {
                start = i + 1;
                break;
            }
        }
        return page(all, start, call);
    }

    /** the page of a list that starts at start and holds count items (all when absent) */
    public static <T> List<T> page(List<T> all, int start, Call call) {
        int count = call.param("count", Integer.MAX_VALUE);
        if (start >= all.size()) {
            return new CopyOnWriteArrayList<>();
        }
        return new CopyOnWriteArrayList<>(all.subList(start, (int) Math.min(all.size(), (long) start + count)));
    }
}
