/*
 * Loads tax areas and tests them for clashes: two areas clash when they share group and country
 * and their validity periods overlap. The single-argument check compares one area with every other
 * enabled area in the store, and customs codes reuse the period test.
 */
package kd.bamp.bastax.business.taxarea;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bamp.bastax.common.constant.TaxcAreaConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税收辖区（bastax_taxarea）
 */
public class TaxcAreaBusiness {
    private static final String ENTITY = "bastax_taxarea";
    private static final String FIELDS = "id,group,country,enable,effectivedate,expirydate";

    public static DynamicObject[] loadTaxcAreaByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter(TaxcAreaConstant.ID, "in", ids)});
    }

    /**
     * 两个辖区的分组、国家相同且有效期重叠
     */
    public static boolean checkGroupFieldUnique(DynamicObject area, DynamicObject target) {
        // Group and country are compared by id, so two separate reference objects for the same
        // group count as equal.
        return area != null && target != null && area.getLong("group.id") == target.getLong("group.id")
                && area.getLong("country.id") == target.getLong("country.id") && isPeriodOverlap(area, target);
    }

    /**
     * 已启用的其他辖区中存在与之冲突的辖区
     */
    public static boolean checkGroupFieldUnique(DynamicObject area) {
        // The query already keeps only enabled areas of the same group and country, so the
        // pairwise check mostly adds the period test.
        DynamicObject[] enabled = BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{
                new QFilter("group.id", "=", area.getLong("group.id")),
                new QFilter("country.id", "=", area.getLong("country.id")),
                new QFilter("enable", "=", "1")});
        // Skipping the area's own id keeps an enabled area from clashing with itself.
        return Arrays.stream(enabled).anyMatch(o -> o.getLong(TaxcAreaConstant.ID) != area.getLong(TaxcAreaConstant.ID)
                && checkGroupFieldUnique(area, o));
    }

    /**
     * 国家下已启用的辖区
     */
    public static DynamicObject[] loadTaxcAreaByCountryId(long countryId) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{
                new QFilter("country.id", "=", countryId), new QFilter("enable", "=", "1")});
    }

    /**
     * 有效期（effectivedate 至 expirydate）重叠，日期为空表示不限
     */
    public static boolean isPeriodOverlap(DynamicObject a, DynamicObject b) {
        Date aStart = a.getDate("effectivedate");
        Date aEnd = a.getDate("expirydate");
        Date bStart = b.getDate("effectivedate");
        Date bEnd = b.getDate("expirydate");
        // Periods are closed at both ends, so a range ending on the day another starts still
        // overlaps it. For example, 2021-01-01..2021-12-31 overlaps 2021-03-01..2021-04-30, while
        // 2019-01-01..2019-12-31 does not overlap a period from 2020-01-01 because 2019-12-31 is
        // before 2020-01-01.
        return (aEnd == null || bStart == null || !aEnd.before(bStart))
                && (bEnd == null || aStart == null || !bEnd.before(aStart));
    }
}
