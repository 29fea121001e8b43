/*
 * Treats a null collection the same as an empty one.
 */
package kd.bamp.bastax.common.util;

import java.util.Collection;

public class EmptyCheckUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
