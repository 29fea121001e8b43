// Stand-in for the host platform: its object helpers.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    /** Null, or an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
