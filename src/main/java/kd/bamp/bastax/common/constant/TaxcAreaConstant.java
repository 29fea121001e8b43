/*
 * Holds the id field name of tax area records for filters and comparisons.
 */
package kd.bamp.bastax.common.constant;

public class TaxcAreaConstant {
    public static final String ID = "id";
}
