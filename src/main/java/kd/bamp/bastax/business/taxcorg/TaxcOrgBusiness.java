/*
 * Loads books by id, asking only for their ids and each taxpayer row's id, taxpayer detail and
 * taxation system.
 */
package kd.bamp.bastax.business.taxcorg;

import java.util.List;

import kd.bamp.bastax.common.constant.TaxcOrgConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 账簿（bastax_taxorg）
 */
public class TaxcOrgBusiness {
    public static DynamicObject[] queryTaxcOrgByIds(List<Long> ids) {
        // Row fields are named through the entryentity prefix; no other row fields are requested.
        return BusinessDataServiceHelper.load("bastax_taxorg",
                "id,entryentity,entryentity.id,entryentity.entry_taxpayerdetail,entryentity.entry_taxationsys",
                new QFilter[]{new QFilter(TaxcOrgConstant.ID, "in", ids)});
    }
}
