/*
 * Keys imported tax organisation rows on their number and limits the override field options to
 * entries whose value is "number". Before a save in the "override" or "overridenew" import modes,
 * it loads the numbers of all `bastax_taxorgan` records with preset = "1". Any imported row whose
 * number matches one of them is logged as failed and removed, so that row is not saved.
 */
package kd.bamp.bastax.opplugin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxOrganImportOp extends BatchImportPlugin {
    @Override
    public String getDefaultKeyFields() {
        // Imported rows are matched to existing records by this field alone.
        return "number";
    }

    //保存前过滤无法更新的字段
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        // Of the options the parent offers, only those whose value equals "number" (ignoring case)
        // are kept; every other option is dropped.
        return super.getOverrideFieldsConfig().stream().filter(new Predicate<ComboItem>() {
            @Override
            public boolean test(ComboItem comboItem) {
                // 设置编码不允许覆盖更新
                return "number".equalsIgnoreCase(comboItem.getValue());
            }
        }).collect(Collectors.toList());
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        Iterator<ImportBillData> billList = billdatas.iterator();

        Map<String, Object> option = ctx.getOption();
        // Other import modes skip the preset query and the row filtering below entirely.
        String importType = option.get("importtype").toString();
        // 导入更新参数 & 覆盖新增 才处理预设数据
        if("override".equalsIgnoreCase(importType) ||
                "overridenew".equalsIgnoreCase(importType)) {
            // 预设的税务组织编码
            DynamicObject[] colls = BusinessDataServiceHelper.load("bastax_taxorgan",
                    "number,name", new QFilter[]{new QFilter("preset", "=", "1")});
            // A preset record is any `bastax_taxorgan` row with preset = "1"; only its number is
            // needed for the membership test on each imported row.
            List<String> numberList = Arrays.stream(colls).map(o -> o.getString("number"))
                    .collect(Collectors.toList());

            while(billList.hasNext()) {
                ImportBillData data = billList.next();

                Integer index = data.getStartIndex();
                // Rows without a number are left in the batch untouched.
                if(data.getData().get("number")!=null){
                    String number = data.getData().getString("number");
                    //预设数据不能修改
                    if(numberList.contains(number)) {
                        logger.log(index,
                                String.format(ResManager.loadKDString("%s: 系统预设的数据不可修改。",
                                        "TaxOrganImportOp_0", "bamp-bastax-opplugin"), number)).fail();

                        // Removing through the iterator rather than the list avoids a
                        // ConcurrentModificationException and keeps the rejected row out of the
                        // save.
                        billList.remove();
                    }
                }
            }
        }
    }

}
