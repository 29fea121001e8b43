// Stand-in for the host platform: its shared cache, kept in memory.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static synchronized Object get(String key) {
        return VALUES.get(key);
    }

    public static synchronized void remove(String key) {
        VALUES.remove(key);
    }
}
