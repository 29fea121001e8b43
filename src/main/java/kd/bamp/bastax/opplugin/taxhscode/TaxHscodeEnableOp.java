/*
 * Validates an enable operation on customs code records before it runs. The validator added in
 * onAddValidators loads the stored records for all selected ids in one query. It first compares
 * each selected record with the selected records after it in the batch. It then checks the records
 * that passed that step against already stored data, using the two overloads of
 * TaxcHscodeBusiness.checkGroupFieldUnique. A clash in either step adds an error that names the
 * record's number.
 */
package kd.bamp.bastax.opplugin.taxhscode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.hscode.TaxcHscodeBusiness;
import kd.bamp.bastax.common.constant.HscodeConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 海关编码启用校验
 *
 */
public class TaxHscodeEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                List<ExtendedDataEntity> list = new ArrayList<>();
                List<Long> ids = Arrays.stream(this.dataEntities)
                        .map(o -> o.getDataEntity().getLong(HscodeConstant.ID))
                        .collect(Collectors.toList());
                DynamicObject[] objs = TaxcHscodeBusiness.queryTaxcHscodeByIds(ids);
                // Keys the stored records by id so each selected row can find its loaded copy;
                // Collectors.toMap throws if the query returns two records with the same id.
                Map<Long, DynamicObject> objMap = Arrays.stream(objs).collect(Collectors.toMap(d -> d.getLong(HscodeConstant.ID), v -> v));
                for (int row = 0; row < this.dataEntities.length; row++) {
                    DynamicObject obj = objMap.get(this.dataEntities[row].getDataEntity().getLong(HscodeConstant.ID));
                    boolean isPass = true;
                    // Each pair is compared once, and only the earlier row of a clashing pair is
                    // flagged. With rows A, B, C where A clashes with C, A gets the error, while C
                    // finds no later row to clash with and goes on to the stored-data check.
                    for(int i = row + 1; i < this.dataEntities.length; i++) {
                        long id = this.dataEntities[i].getDataEntity().getLong(HscodeConstant.ID);
                        DynamicObject targetObj = objMap.get(id);
                        if (TaxcHscodeBusiness.checkGroupFieldUnique(obj, targetObj)) {
                            isPass = false;
                            this.addErrorMessage(this.dataEntities[row], String.format(ResManager.loadKDString("海关编码：%1$s 在相同有效期范围已存在可用状态的海关编码，不可启用。", "TaxHscodeEnableOp_0", "bamp-bastax-opplugin"), obj.getString("number")));
                            // One clash is enough for this row's error, so the remaining rows are
                            // not compared with it.
                            break;
                        }
                    }
                    if (isPass) {
                        list.add(this.dataEntities[row]);
                    }
                }

                // Only rows that passed the in-batch comparison are checked here, so no row gets
                // the same message twice.
                if(CollectionUtils.isNotEmpty(list) && objs != null && objs.length > 0) {
                    for(ExtendedDataEntity dataEntity : list) {
                        long id = dataEntity.getDataEntity().getLong(HscodeConstant.ID);
                        DynamicObject currentObj = objMap.get(id);
                        if (TaxcHscodeBusiness.checkGroupFieldUnique(currentObj)) {
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("海关编码：%1$s 在相同有效期范围已存在可用状态的海关编码，不可启用。", "TaxHscodeEnableOp_0", "bamp-bastax-opplugin"), currentObj.getString("number")));
                        }
                    }
                }
            }
        });
    }
}
