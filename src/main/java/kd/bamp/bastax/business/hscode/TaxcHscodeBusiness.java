/*
 * Loads customs codes and decides whether one clashes with another, meaning the same number and
 * overlapping validity periods. The check runs either between two codes or against every enabled
 * code in the store, and it borrows its period rule from TaxcAreaBusiness.
 */
package kd.bamp.bastax.business.hscode;

import java.util.Arrays;
import java.util.List;

import kd.bamp.bastax.business.taxarea.TaxcAreaBusiness;
import kd.bamp.bastax.common.constant.HscodeConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 海关编码（bastax_hscode）
 */
public class TaxcHscodeBusiness {
    private static final String ENTITY = "bastax_hscode";
    private static final String FIELDS = "id,number,enable,effectivedate,expirydate";

    public static DynamicObject[] queryTaxcHscodeByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter(HscodeConstant.ID, "in", ids)});
    }

    /**
     * 两个海关编码的编码相同且有效期重叠
     */
    public static boolean checkGroupFieldUnique(DynamicObject hscode, DynamicObject target) {
        // False when either record or the first record's number is null. For example, 0101 ending
        // 2019-12-31 against 0101 starting 2020-01-01 does not overlap, so there is no clash.
        return hscode != null && target != null && hscode.getString("number") != null
                && hscode.getString("number").equals(target.getString("number"))
                && TaxcAreaBusiness.isPeriodOverlap(hscode, target);
    }

    /**
     * 已启用的其他海关编码中存在与之冲突的编码
     */
    public static boolean checkGroupFieldUnique(DynamicObject hscode) {
        DynamicObject[] enabled = BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{
                new QFilter("number", "=", hscode.getString("number")), new QFilter("enable", "=", "1")});
        // The record itself, matched by id, is skipped, so an already enabled code is not counted
        // as clashing with itself.
        return Arrays.stream(enabled).anyMatch(o -> o.getLong(HscodeConstant.ID) != hscode.getLong(HscodeConstant.ID)
                && checkGroupFieldUnique(hscode, o));
    }
}
