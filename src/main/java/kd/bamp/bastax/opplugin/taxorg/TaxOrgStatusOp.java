/*
 * Changes the status of tax organisation ledgers and their entry rows inside the operation
 * transaction. The change is driven by a JSON extendParam option holding "status", "pkId" and
 * "entryId". When pkId lists records, each record's header status is set and copied to those rows
 * whose tax system id equals OrgConstant.CHN_TAXATIONSYS. Otherwise the rows listed in entryId get
 * the status, and such a row with that tax system also passes the status to its header. The
 * changed records are saved and their cached entries removed.
 */
package kd.bamp.bastax.opplugin.taxorg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.constant.OrgConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * description: 账簿明细行状态变更
 *
 */
public class TaxOrgStatusOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String extendParam = getOption().getVariableValue("extendParam");
        JSONObject jsonObject = JSONObject.parseObject(extendParam);
        String status = jsonObject.getString("status");
        JSONArray entryIds = jsonObject.getJSONArray("entryId");
        JSONArray pkIds = jsonObject.getJSONArray("pkId");
        // pkId takes precedence over entryId; when both are empty nothing is changed.
        if (ObjectUtils.isNotEmpty(pkIds)) {
            // Only the status fields, the entry ids and the tax system are loaded, which is
            // everything the loop reads and sets.
            DynamicObject[] updateObject = BusinessDataServiceHelper.load("bastax_taxorg",
                    "status,entryentity,entryentity.id,entryentity.entry_status,entryentity.entry_taxationsys",
                    new QFilter[]{new QFilter("id", "in", pkIds)});
            for (DynamicObject row : updateObject) {
                row.set("status", status);
                DynamicObjectCollection entryCol = row.getDynamicObjectCollection("entryentity");
                entryCol.stream().forEach(object -> {
                    // 只有中国税的明细行状态随主表更新
                    if (OrgConstant.CHN_TAXATIONSYS.equals(object.getLong("entry_taxationsys.id"))) {
                        object.set("entry_status", status);
                    }
                });
            }
            // 更新状态
            SaveServiceHelper.update(updateObject);
            //删除账簿的缓存
            TaxcOrgService.removeTaxOrgEntryCache(updateObject);
        } else if (ObjectUtils.isNotEmpty(entryIds)) {
            DynamicObject[] updateObject = BusinessDataServiceHelper.load("bastax_taxorg",
                    "status,entryentity,entryentity.id,entryentity.entry_status,entryentity.entry_taxationsys",
                    new QFilter[]{new QFilter("entryentity.id", "in", entryIds)});
            for (DynamicObject row : updateObject) {
                DynamicObjectCollection entryCol = row.getDynamicObjectCollection("entryentity");
                entryCol.stream().forEach(object -> {
                    if (entryIds.contains(object.getLong("id"))) {
                        object.set("entry_status", status);
                        // 只有中国税的状态会调整主数据的状态
                        if (OrgConstant.CHN_TAXATIONSYS.equals(object.getLong("entry_taxationsys.id"))) {
                            // Any listed row with that tax system sets the header status, while
                            // listed rows of other tax systems change only themselves.
                            row.set("status", status);
                        }
                    }
                });
            }
            // 更新状态
            SaveServiceHelper.update(updateObject);
            //删除账簿的缓存
            TaxcOrgService.removeTaxOrgEntryCache(updateObject);
        }
    }
}
