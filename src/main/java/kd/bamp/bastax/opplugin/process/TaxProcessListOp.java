/*
 * Guards edit-mode saves of `bastax_process_type` data. A record whose processtype is "0" cannot
 * be saved again while any `ttc_tax_rules` record still references it. The whole operation is
 * cancelled with a single message.
 */
package kd.bamp.bastax.opplugin.process;

import java.util.Collections;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class TaxProcessListOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        //编辑保存
        if ("save".equals(e.getOperationKey()) && OperationStatus.EDIT.name().equals(this.getOption().getVariableValue("operationStatus"))) {
            for (DynamicObject dataEntity : e.getDataEntities()) {
                // Skips entities whose processtype is blank or is anything other than "0", so only
                // type "0" records pay for the reference lookup.
                if (!StringUtils.isNotBlank(dataEntity.getString("processtype")) || !StringUtils.equalsIgnoreCase(dataEntity.getString("processtype"), "0")) {
                    continue;
                }
                //本数据被引用
                Map<Object, BaseDataCheckRefrenceResult> referenceResultMap = BaseDataRefrenceHelper.checkRefrenced("bastax_process_type",
                        new Object[]{dataEntity.getLong("id")},
                        null,
                        Collections.singletonList("ttc_tax_rules"), null);
                // The lookup is restricted to `ttc_tax_rules`, so a non-empty map means that
                // entity alone is referenced there.
                if (!CollectionUtils.isEmpty(referenceResultMap)) {
                    String msg = ResManager.loadKDString("“税务规则”的字段“税要素小类”引用了此数据，不能被修改。", "TaxProcessListOp_0", "bamp-bastax-opplugin");
                    // The first referenced entity cancels the entire operation and ends the loop,
                    // so later entities are never checked.
                    e.setCancel(true);
                    e.setCancelMessage(msg);
                    return;
                }
            }
        }
    }

}
