/*
 * Compares strings ignoring case; two nulls are equal, and one null against a string is unequal.
 */
package kd.bamp.bastax.common.util;

public class StringUtil {
    /** 忽略大小写比较，两个都为null时相等 */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
