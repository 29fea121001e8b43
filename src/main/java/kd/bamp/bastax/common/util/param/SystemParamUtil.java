/*
 * Reads the org's bastax application parameter that marks it as overseas tax. Boolean.TRUE.equals
 * makes an absent or non-Boolean value count as false.
 */
package kd.bamp.bastax.common.util.param;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SystemParamUtil {
    public static final String APP_ID = "bastax";
    public static final String IS_OVERSEAS_TAX_ORG = "isoverseastaxorg";

    /** 组织的应用参数：是否海外税 */
    public static boolean isOverseasTaxOrg(long orgId) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameter(APP_ID, orgId).get(IS_OVERSEAS_TAX_ORG));
    }
}
