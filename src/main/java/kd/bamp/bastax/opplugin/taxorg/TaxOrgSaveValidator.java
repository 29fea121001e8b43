/*
 * Validates saved tax organisation ledgers. validate first asks the remote TaxcMainMService which
 * organisation and tax system pairs lack complete taxpayer data. It then loads the stored ledgers
 * and the referenced tax systems into cacheMap in bulk, and only after that walks the records. For
 * each record the taxpayer check runs first. Each entry row is then checked for a changed tax
 * system on a row that already holds taxpayer detail, and for tax areas outside its tax system's
 * country. The first failure adds one fatal error and ends that record's checks.
 */
package kd.bamp.bastax.opplugin.taxorg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.taxarea.TaxcAreaBusiness;
import kd.bamp.bastax.business.taxcorg.TaxcOrgBusiness;
import kd.bamp.bastax.common.constant.TaxcOrgConstant;
import kd.bamp.bastax.common.util.EmptyCheckUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * description: 账簿保存校验器
 *
 */
public class TaxOrgSaveValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(TaxOrgSaveValidator.class);

    @Override
    public void validate() {
        //批量检查纳税主体信息是否完整
        Map<String, String> checkTaxPayersMap = checkTaxPayersMustInput();
        //提前查询处理所需数据
        Map<String, Object> cacheMap = new HashMap<>(10);
        // This must run before the loop, because the row checks read "taxorgMap" and
        // "taxationsysMap" from cacheMap and pass silently when either key is missing.
        batchFetchData(cacheMap);
        DynamicObject currentObj = null;
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            currentObj = dataEntity.getDataEntity();
            //纳税身份开启时，纳税主体信息需完整
            if (!checkTaxPayerMustInput(currentObj, dataEntity, checkTaxPayersMap)) {
                // A record that failed the taxpayer check skips the entry checks, so each record
                // reports at most one error.
                continue;
            }
            //校验明细行税收制度及税收辖区
            if (!checkEntryVolid(currentObj, dataEntity, cacheMap)) {
                continue;
            }
        }
    }

    /**
     * 批量查询查处理所需数据的收集方法
     *
     * @param cacheMap 查询结果缓存
     */
    private void batchFetchData(Map<String, Object> cacheMap) {
        //批量查账簿
        List<Long> ids = Arrays.stream(dataEntities)
                .map(v -> v.getDataEntity())
                .map(v -> v.getLong(TaxcOrgConstant.ID))
                .collect(Collectors.toList());
        // If this map is never stored, checkTaxationsysVolid lets every row pass.
        if (ids.size() > 0) {
            DynamicObject[] orgs = TaxcOrgBusiness.queryTaxcOrgByIds(ids);
            Map<Long, DynamicObject> taxorgMap = Arrays.stream(orgs)
                    .collect(Collectors.toMap(k -> k.getLong(TaxcOrgConstant.ID), v -> v));
            cacheMap.put("taxorgMap", taxorgMap);
        }

        //批量查税收制度
        List<Long> taxationsysIds = Arrays.stream(dataEntities)
                .map(v -> v.getDataEntity())
                .flatMap(v -> v.getDynamicObjectCollection("entryentity").stream())
                .filter(v -> v.getDynamicObject("entry_taxationsys") != null)
                .map(v -> v.getLong("entry_taxationsys.id"))
                .collect(Collectors.toList());
        // Entries without a tax system were filtered out above. Only id and countryid are loaded,
        // which is all the area check reads from a tax system.
        if (taxationsysIds.size() > 0) {
            QFilter taxationsysFilter = new QFilter("id", "in", taxationsysIds);
            DynamicObject[] taxationsys = BusinessDataServiceHelper.load("bd_taxationsys", "id,countryid"
                    , new QFilter[]{taxationsysFilter});
            Map<Long, DynamicObject> taxationsysMap = Arrays.stream(taxationsys)
                    .collect(Collectors.toMap(k -> k.getLong(TaxcOrgConstant.ID), v -> v));
            cacheMap.put("taxationsysMap", taxationsysMap);
        }
    }

    /**
     * 单条校验纳税主体明细有效性
     */
    private boolean checkEntryVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<String, Object> cacheMap) {
        DynamicObjectCollection entries = currentObj.getDynamicObjectCollection("entryentity");
        DynamicObject entry = null;
        for (int i = 0, size = entries.size(); i < size; i++) {
            //单条校验纳税主体明细 税收制度是否允许保存
            entry = entries.get(i);
            // Row numbers shown to the user are 1-based, so the first entry is reported as row 1.
            // The first failing row returns false and later rows go unchecked.
            if (!this.checkTaxationsysVolid(currentObj, entry, dataEntity, cacheMap, i + 1)) {
                return false;
            }
            //单条校验纳税主体 明细行税收辖区是否在当前税收制度下
            if (!this.checkTaxAreaVolid(currentObj, entry, dataEntity, cacheMap, i + 1)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 单条校验纳税主体明细行 税收制度是否允许保存
     *
     * @param index 行号
     */
    private boolean checkTaxationsysVolid(DynamicObject currentObj, DynamicObject entry, ExtendedDataEntity dataEntity, Map<String, Object> cacheMap, int index) {
        //按已保存的账簿获取明细行（ id entry_taxationsys ）
        if (cacheMap == null || cacheMap.get("taxorgMap") == null || entry.getDynamicObject("entry_taxationsys") == null) {
            // With no stored data to compare against, or no tax system on the row, there is no
            // change to forbid.
            return true;
        }
        Map<Long, DynamicObject> taxorgMap = (Map<Long, DynamicObject>) cacheMap.get("taxorgMap");
        if (taxorgMap.size() == 0) {
            return true;
        }
        DynamicObject taxorgDb = taxorgMap.get(currentObj.getLong(TaxcOrgConstant.ID));
        // A ledger not yet saved has no stored copy and passes.
        if (taxorgDb == null) {
            return true;
        }
        Map<Long, DynamicObject> entryMap = taxorgDb.getDynamicObjectCollection("entryentity")
                .stream()
                .collect(Collectors.toMap(k -> k.getLong(TaxcOrgConstant.ID), v -> v));
        DynamicObject entryDb = entryMap.get(entry.getLong(TaxcOrgConstant.ID));
        // A row added in this save has no stored counterpart and passes.
        if (entryDb == null) {
            return true;
        }
        //如果已维护纳税主体信息  且修改税收制度 不允许保存
        if ("1".equalsIgnoreCase(entryDb.getString("entry_taxpayerdetail"))
                && entry.getLong("entry_taxationsys.id") != entryDb.getLong("entry_taxationsys.id")) {
            // Example: a stored row with tax system 100 and entry_taxpayerdetail "1" that is
            // edited to tax system 200 is rejected. The same edit on a row whose stored
            // entry_taxpayerdetail is not "1" is allowed.
            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行已维护纳税主体信息，不支持修改“税收制度”值。", "TaxOrgSaveValidator_2", "bamp-bastax-opplugin")
                    , index));
            return false;
        }
        return true;
    }

    /**
     * 单条校验纳税主体明细行 税收辖区是否在当前税收制度下
     *
     * @param index 行号
     */
    private boolean checkTaxAreaVolid(DynamicObject currentObj, DynamicObject entry, ExtendedDataEntity dataEntity, Map<String, Object> cacheMap, int index) {
        // Rows without a tax system, or without any selected tax areas, have nothing to check.
        if (cacheMap == null || cacheMap.get("taxationsysMap") == null || entry.getDynamicObject("entry_taxationsys") == null
                || EmptyCheckUtils.isEmpty(entry.getDynamicObjectCollection("entry_taxarea"))) {
            return true;
        }
        Map<Long, DynamicObject> taxationsysMap = (Map<Long, DynamicObject>) cacheMap.get("taxationsysMap");
        DynamicObject taxsystemDb = taxationsysMap.get(entry.getLong("entry_taxationsys.id"));
        if (taxsystemDb == null || taxsystemDb.getDynamicObject("countryid") == null) {
            return true;
        }
        DynamicObject country = taxsystemDb.getDynamicObject("countryid");
        if (country == null) {
            return true;
        }
        // Areas are loaded for each row from its tax system's country and are not kept in
        // cacheMap.
        DynamicObject[] taxAreas = TaxcAreaBusiness.loadTaxcAreaByCountryId(country.getLong("id"));
        if (taxAreas == null) {
            return true;
        }

        // Each selected area must match the group id of some area of that country. With group ids
        // {5, 7}, a row selecting 5 and 9 reports only the area with id 9.
        List<Long> areaGroupIdsDb = Arrays.stream(taxAreas).map(o -> o.getLong("group.id")).collect(Collectors.toList());
        List<DynamicObject> inVolidList = entry.getDynamicObjectCollection("entry_taxarea")
                .stream()
                .filter(v -> !areaGroupIdsDb.contains(v.getLong("fbasedataid_id")))
                .collect(Collectors.toList());
        if (inVolidList.size() > 0) {
            // The names of all rejected areas on the row are joined with "、" into a single
            // message.
            String inVolidNames = inVolidList.stream().map(v -> v.getDynamicObject("fbasedataid").getString("name"))
                    .collect(Collectors.joining("、"));
            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行当前税收制度下，不存在可用的税收辖区:%2$s。", "TaxOrgSaveValidator_3", "bamp-bastax-opplugin")
                    , index, inVolidNames));
            return false;
        }
        return true;
    }

    /**
     * 检查纳税身份开启,纳税主体信息是否完整
     */
    protected Map<String, String> checkTaxPayersMustInput() {
        // Only records that have an org and at least one taxpayer-flagged entry with a tax system
        // contribute their org id. The same org id can appear more than once if several records
        // share it.
        List<DynamicObject> objs = Arrays.stream(this.dataEntities)
                .map(v -> v.getDataEntity()).collect(Collectors.toList());
        List<Long> orgIds = objs.stream().filter(obj -> {
            DynamicObjectCollection entries = obj.getDynamicObjectCollection("entryentity");
            DynamicObject entry = null;
            for (int i = 0, size = entries.size(); i < size; i++) {
                /* 判断税收制度 是否含值 */
                entry = entries.get(i);
                if (entry.getBoolean("entry_istaxpayer")
                        && entry.getDynamicObject("entry_taxationsys") != null
                        && obj.getDynamicObject("org") != null) {
                    return true;
                }
            }
            return false;
        }).map(obj -> obj.getLong("org.id")).collect(Collectors.toList());

        if (orgIds.size() > 0) {
            try {
                // Calls checkTaxPayersMustInput on TaxcMainMService through the dispatch service,
                // passing the org ids and a null second argument, and takes the "data" entry of
                // the reply.
                Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("taxc"
                        , "tctb", "TaxcMainMService"
                        , "checkTaxPayersMustInput", new Object[]{orgIds, null});
                // A null reply, a failed call or no qualifying org all give null, which
                // checkTaxPayerMustInput treats as nothing incomplete.
                if (result == null) {
                    return null;
                }
                return (Map<String, String>) result.get("data");
            } catch (Exception e) {
                // The exception is logged and not rethrown, so the null result lets every record
                // pass the taxpayer check.
                logger.error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * 检查当前账簿 纳税身份开启,纳税主体信息是否完整
     *
     * @param currentObj         当前账簿
     * @param dataEntity         当前校验数据
     * @param checkTaxPayersMap 键：组织ID_税收制度ID；值：错误提示
     */
    protected boolean checkTaxPayerMustInput(
            DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<String, String> checkTaxPayersMap) {
        DynamicObjectCollection entries = currentObj.getDynamicObjectCollection("entryentity");
        DynamicObject entry = null;
        for (int i = 0, size = entries.size(); i < size; i++) {
            /* 判断税收制度 是否含值 */
            entry = entries.get(i);
            if (entry.getBoolean("entry_istaxpayer")
                    && entry.getDynamicObject("entry_taxationsys") != null
                    && currentObj.getDynamicObject("org") != null) {
                // Example: org 1001 with tax system 2 gives the key "1001_2". A missing or empty
                // message under that key means the pair is complete.
                String key = currentObj.getLong("org.id") + "_" + entry.getLong("entry_taxationsys.id");
                if (checkTaxPayersMap == null || ObjectUtils.isEmpty(checkTaxPayersMap.get(key))) {
                    continue;
                }
                this.addFatalErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("“%s”纳税主体信息维护不完整，请先完善纳税主体信息。", "TaxOrgSaveValidator_1", "bamp-bastax-opplugin")
                        , currentObj.getString("org.name")));
                // Only the first incomplete row is reported, and the message names the
                // organisation rather than the row.
                return false;
            }
        }
        return true;
    }
}
