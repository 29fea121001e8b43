/*
 * Holds the id field name of book records, used in id filters and cache keys.
 */
package kd.bamp.bastax.common.constant;

public class TaxcOrgConstant {
    public static final String ID = "id";
}
