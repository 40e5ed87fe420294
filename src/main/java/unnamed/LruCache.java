/*
 * Adds sizeOf weights to a running total as entries go in, and trims from the least recently used
 * end until the total fits. Subclasses can override sizeOf to weight entries and entryRemoved to
 * hear about evictions and rejections.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-bounded cache that evicts the least recently accessed entries first.
 *
 * @param <T> key type
 * @param <Y> value type
 */
public class LruCache<T, Y> {
    private final LinkedHashMap<T, Y> map;

    private final int maxSize;
    private int size;
    private int maxEntrySize;

    public LruCache(int size) {
        // The true argument sets access order, so get and put move an entry to the end and the
        // first entry is the eviction candidate.
        this.map = new LinkedHashMap<T, Y>(100, 0.75f, true);
        this.size = 0;
        this.maxSize = size;
        // The same limit bounds both a single item and the total.
        this.maxEntrySize = maxSize;
    }

    public int size() {
        return size;
    }

    protected int sizeOf(Y item) {
        return 1;
    }

    protected void entryRemoved(T key, Y item) {
    }

    public Y get(T key) {
        return map.get(key);
    }

    public Y put(T key, Y item) {
        // An item whose own size reaches the limit is not stored. It goes straight to
        // entryRemoved, and any entry already held for the key stays.
        if (sizeOf(item) >= maxEntrySize) {
            entryRemoved(key, item);
            return null;
        }
        final Y old = map.put(key, item);
        if(item != null) {
            size += sizeOf(item);
        }
        if (old != null) {
            size -= sizeOf(old);
        }
        trimToSize();
        return old;
    }

    public Y remove(T key) {
        final Y item = map.remove(key);
        if (item != null) {
            size -= sizeOf(item);
        }
        return item;
    }

    public void evictAll() {
        // Trimming to zero evicts every entry, oldest first, calling entryRemoved for each one.
        trimToSize(0);
    }

    protected void trimToSize(int maxSize) {
        while (size > maxSize) {
            final Map.Entry<T, Y> toEvict = map.entrySet().iterator().next();
            final Y old = toEvict.getValue();
            size -= sizeOf(old);
            final T key = toEvict.getKey();
            map.remove(key);
            entryRemoved(key, old);
        }
    }

    private void trimToSize() {
        trimToSize(maxEntrySize);
    }

}
