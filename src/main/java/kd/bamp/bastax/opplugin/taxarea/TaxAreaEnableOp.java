/*
 * Attaches a validator that rejects tax-area records on the grounds of a duplicate country within
 * a validity period. Records are reloaded by id and checked in two passes. First, each row is
 * compared pairwise with the rows after it in the same batch. Then each row that passed gets a
 * single-record check through `TaxcAreaBusiness.checkGroupFieldUnique`. Both passes report the
 * same message, built from the group name and country name.
 */
package kd.bamp.bastax.opplugin.taxarea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.taxarea.TaxcAreaBusiness;
import kd.bamp.bastax.common.constant.TaxcAreaConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.collections.CollectionUtils;

public class TaxAreaEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                List<ExtendedDataEntity> list = new ArrayList<>();
                //获取id值
                List<Long> ids = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong(TaxcAreaConstant.ID)).collect(Collectors.toList());
                //获取所有数据
                DynamicObject[] objs = TaxcAreaBusiness.loadTaxcAreaByIds(ids);
                //转toMap，key：id;value:数据
                Map<Long, DynamicObject> objMap = Arrays.stream(objs).collect(Collectors.toMap(d -> d.getLong(TaxcAreaConstant.ID), v -> v));
                for (int row = 0; row < dataEntities.length; row++) {
                    DynamicObject obj = objMap.get(dataEntities[row].getDataEntity().getLong(TaxcAreaConstant.ID));
                    boolean isPass = true;
                    // Each row is compared only with later rows, so only the earlier row of a
                    // conflicting pair is flagged. For example, if rows 0 and 2 conflict, row 0
                    // gets the error while row 2 finds nothing after it and moves on to the second
                    // pass.
                    for (int i = row + 1; i < dataEntities.length; i++) {
                        long id = dataEntities[i].getDataEntity().getLong(TaxcAreaConstant.ID);
                        DynamicObject targetObj = objMap.get(id);
                        //物理校验
                        if (TaxcAreaBusiness.checkGroupFieldUnique(obj, targetObj)) {
                            isPass = false;
                            addErrorMessage(dataEntities[row], String.format(ResManager.loadKDString("有效期内已存在相同的国家：%1$s%2$s。", "TaxAreaEnableOp_0", "bamp-bastax-opplugin"), obj.getString("group.name"), obj.getString("country.name")));
                            // Stops at the first conflict so each row gets at most one message
                            // from this pass.
                            break;
                        }
                    }
                    // Only rows with no conflict among later rows reach the single-record check
                    // below.
                    if (isPass) {
                        list.add(dataEntities[row]);
                    }
                }
                //逻辑校验
                if (CollectionUtils.isNotEmpty(list) && objs != null && objs.length > 0) {
                    for (ExtendedDataEntity dataEntity : list) {
                        long id = dataEntity.getDataEntity().getLong(TaxcAreaConstant.ID);
                        DynamicObject currentObj = objMap.get(id);
                        //物理校验
                        if (TaxcAreaBusiness.checkGroupFieldUnique(currentObj)) {
                            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("有效期内已存在相同的国家：%1$s%2$s。", "TaxAreaEnableOp_0", "bamp-bastax-opplugin"), currentObj.getString("group.name"), currentObj.getString("country.name")));
                        }
                    }
                }
            }
        });
    }
}
