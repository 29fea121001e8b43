/*
 * Adjusts the save of tax organisation ledgers. Before validation it drops one composite
 * uniqueness rule, chosen by whether the root organisation is set up for overseas tax, and adds
 * TaxOrgSaveValidator. After the transaction it clears the cached ledger entries of the saved
 * records.
 */
package kd.bamp.bastax.opplugin.taxorg;

import java.util.List;
import java.util.Map;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.service.operation.validate.CompositePKValidator;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * description: 账簿保存插件
 *
 */
public class TaxOrgSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds entry_taxpayerdetail to the fields loaded for the records this operation handles.
        e.getFieldKeys().add("entry_taxpayerdetail");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        boolean isOverseasTaxOrg = SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId());
        // 按海外税/国内税移除统一社会信用代码的组合唯一性校验
        e.getValidators().removeIf(validator -> {
            // Only composite-key validators whose "fields" setting is a list are candidates for
            // removal; every other validator is kept.
            if (!(validator instanceof CompositePKValidator) ||  !(validator.getValidation().get("fields") instanceof List)) {
                return false;
            }
            List<Map> list = (List<Map>) validator.getValidation().get("fields");
            if(ObjectUtils.isNotEmpty(list)) {
                // 海外税
                for (Map map : list) {
                    // Overseas mode removes the rule covering the header field unifiedsocialcode,
                    // and domestic mode the rule covering the entry field entry_unifiedsocialcode.
                    // The match ignores case, and one matching field is enough to drop the whole
                    // validator.
                    if (isOverseasTaxOrg && StringUtil.equalsIgnoreCase((String) map.get("id"), "unifiedsocialcode")) {
                        return true;
                    }
                    // 国内税
                    if (!isOverseasTaxOrg && StringUtil.equalsIgnoreCase((String) map.get("id"), "entry_unifiedsocialcode")) {
                        return true;
                    }
                }
            }
            return false;
        });

        e.getValidators().add(new TaxOrgSaveValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Cached entries are removed only once the transaction has ended, so the cache is cleared
        // for the data just saved.
        super.endOperationTransaction(e);
        //删除缓存
        TaxcOrgService.removeTaxOrgEntryCache(e.getDataEntities());
    }

}
