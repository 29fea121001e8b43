/*
 * Holds the id field name of customs code records, used in filters and id comparisons.
 */
package kd.bamp.bastax.common.constant;

public class HscodeConstant {
    public static final String ID = "id";
}
