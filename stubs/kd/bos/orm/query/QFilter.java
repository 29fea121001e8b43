// Stand-in for the host platform: a query condition, property "=" or "in" a value, matched in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** True when a value found at the property's path, through references and entry rows, meets the condition. */
    public boolean matches(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property, found);
        Collection<?> wanted = !"in".equalsIgnoreCase(cp) ? Arrays.asList(value)
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return found.stream().anyMatch(v -> wanted.stream().anyMatch(w -> same(v, w)));
    }

    private static void collect(Object node, String path, List<Object> found) {
        if (node instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) node).forEach(row -> collect(row, path, found));
        } else if (node instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) node;
            int dot = path.indexOf('.');
            if (dot < 0 || record.getValues().containsKey(path)) {
                found.add(record.get(path));
            } else {
                collect(record.get(path.substring(0, dot)), path.substring(dot + 1), found);
            }
        }
    }

    /** Numbers compare by value, whatever their type. */
    public static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
