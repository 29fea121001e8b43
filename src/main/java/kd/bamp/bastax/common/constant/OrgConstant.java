/*
 * Holds the id of China's taxation system record as a boxed Long constant.
 */
package kd.bamp.bastax.common.constant;

public class OrgConstant {
    /** 中国税收制度（bd_taxationsys）的id */
    public static final Long CHN_TAXATIONSYS = 1L;
}
