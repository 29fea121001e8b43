/*
 * Import plugin for tax areas. It validates and normalises each row's administrative division full
 * name before saving. Every row's name is normalised by `changeFullName`, and all of them are
 * checked with one `in` query against `bd_admindivision`. Rows whose normalised name is absent are
 * logged as failed and removed. Rows that match have `admindivision.fullname` rewritten to the
 * normalised form, so the saved data carries the looked-up name.
 */
package kd.bamp.bastax.opplugin.taxarea;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class TaxareaImportPlugin extends BatchImportPlugin {

    private static final String BD_ADMINDIVISION = "bd_admindivision";
    private static final String ADMINDIVISION = "admindivision";
    private static final String FULLNAME = "fullname";

    @Override
    protected boolean isForceBatch() {
        return true;
    }

    /**
     * 行政区查询方法
     *
     * @param datas 模板单据中的数据
     * @param logger
     */
    @Override
    protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
        super.beforeSave(datas, logger);
        // A row with no admindivision object maps to "" through `changeFullName(null)`, so the
        // query list can hold empty strings.
        List<String> admindivisionFullNames = datas.stream()
                .filter(Objects::nonNull)
                .map(o ->
                        changeFullName(o.getData().getJSONObject(ADMINDIVISION) == null ?
                                null : o.getData().getJSONObject(ADMINDIVISION).getString(FULLNAME))).collect(Collectors.toList());
        // One query for the whole batch replaces a lookup per row; the later `contains` test runs
        // against this result.
        QFilter filter = new QFilter(FULLNAME, "in", admindivisionFullNames);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(BD_ADMINDIVISION, FULLNAME, new QFilter[]{filter});
        List<String> fullNames = dynamicObjects.stream().map(o -> o.getString(FULLNAME)).collect(Collectors.toList());

        Iterator<ImportBillData> partList = datas.iterator();
        Type type = new TypeReference<HashMap<String, Object>>() {
        }.getType();
        while (partList.hasNext()) {
            ImportBillData data = partList.next();
            String admindivisionFullName = "";
            if (data.getData().getJSONObject(ADMINDIVISION) != null) {
                admindivisionFullName = data.getData().getJSONObject(ADMINDIVISION).getString(FULLNAME);
            }
            Integer index = data.getStartIndex();
            // Rows with no admindivision or an empty fullname skip both the existence check and
            // the rewrite, and are saved as imported.
            if (admindivisionFullName != null && !admindivisionFullName.equalsIgnoreCase("")) {
                String result = changeFullName(admindivisionFullName);
                // The log message shows the name as imported, not the normalised form that was
                // looked up.
                if (!fullNames.contains(result)) {
                    logger.log(index,
                            String.format(ResManager.loadKDString("行政区划%1$s数据不存在。",
                                    "TaxareaImportPlugin_0", "bamp-bastax-opplugin"), admindivisionFullName)).fail();
                    // 删除不提交的数据
                    remove(datas, partList);
                } else {
                    // The row is round-tripped through JSON into maps so the nested admindivision
                    // object can be rebuilt with the new fullname. The result is then set back on
                    // the row as a fresh JSON object.
                    HashMap<String, Object> dataMap = JSON.parseObject(JSON.toJSONString(data.getData()), type);
                    // 重置行政区划的fullname
                    HashMap<String, Object> admindivisionMap = JSON.parseObject(JSON.toJSONString(data.getData().getJSONObject(ADMINDIVISION)), type);
                    admindivisionMap.put(FULLNAME, result);
                    dataMap.put(ADMINDIVISION, JSON.parseObject(JSON.toJSONString(admindivisionMap)));
                    data.setData(JSON.parseObject(JSON.toJSONString(dataMap)));
                }
            }
        }
    }

    private void remove(List<ImportBillData> data, Iterator<ImportBillData> partList) {
        // The iterator comes from this list and has just returned an element, so the list is
        // non-empty whenever this is reached.
        if (ObjectUtils.isNotEmpty(data)) {
            partList.remove();    // 删除不提交的数据
        }
    }

    /**
     * 修改名称
     */
    private String changeFullName(String admindivisionFullName) {
        if (admindivisionFullName == null) {
            return "";
        }
        // Example: "A/B/C" becomes "A_B_C", the first "_" is at index 1, and "B_C" is returned.
        // When there is no separator, `indexOf` gives -1 and the whole string is returned
        // unchanged.
        admindivisionFullName = admindivisionFullName.replace("/", "_");
        int index = admindivisionFullName.indexOf("_");
        return admindivisionFullName.substring(index + 1);
    }

}
