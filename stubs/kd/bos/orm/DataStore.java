// Stand-in for the host platform: its database, kept in memory, one table of records per entity.
package kd.bos.orm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    // The host's ids are 64-bit and lie above the int range.
    private static long nextId = 1L << 40;

    /** The stored records of the entity that meet every filter; the stored objects themselves, not copies. */
    public static synchronized List<DynamicObject> find(String entityName, QFilter... filters) {
        return TABLES.getOrDefault(entityName, new HashMap<>()).values().stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(f -> f.matches(record)))
                .collect(Collectors.toList());
    }

    /** Stores copies of the records, first giving each record and entry row without an id a new one. */
    public static synchronized void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            assignIds(record);
            TABLES.computeIfAbsent(record.getEntityName(), k -> new LinkedHashMap<>())
                    .put(record.getLong("id"), record.copy());
        }
    }

    private static void assignIds(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", nextId++);
        }
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    public static synchronized void clear() {
        TABLES.clear();
    }
}
