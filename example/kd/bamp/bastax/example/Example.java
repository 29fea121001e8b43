// The start: does the host's part with the stand-in of stubs/, storing a little sample data and running
// each job once, printing what came back.
package kd.bamp.bastax.example;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.constant.OrgConstant;
import kd.bamp.bastax.opplugin.TaxOrganImportOp;
import kd.bamp.bastax.opplugin.process.TaxProcessListOp;
import kd.bamp.bastax.opplugin.taxarea.TaxAreaEnableOp;
import kd.bamp.bastax.opplugin.taxarea.TaxareaImportPlugin;
import kd.bamp.bastax.opplugin.taxhscode.TaxHscodeEnableOp;
import kd.bamp.bastax.opplugin.taxorg.TaxOrgSaveOp;
import kd.bamp.bastax.opplugin.taxorg.TaxOrgStatusOp;
import kd.bos.cache.MemoryCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.impt.ImportRunner;
import kd.bos.orm.DataStore;
import kd.bos.service.operation.OperationRunner;
import kd.bos.service.operation.validate.CompositePKValidator;

/**
 * Sets up one small data set and runs each import and operation job over it once, printing each
 * outcome. The JUnit tests import the static helpers below, so the output formats here are the
 * strings those tests compare against.
 */
public class Example {
    public static void main(String[] args) {
        // Country id 1 is referenced by the taxation system, the stored area and every area
        // enabled below. Areas are compared by country.id, so all of them fall in the same
        // country.
        DynamicObject cn = ref("bd_country", 1, "中国");
        // The taxation system takes OrgConstant.CHN_TAXATIONSYS as its id, the id that constant
        // documents as China's taxation system. It is stored below and reused in every book.
        DynamicObject chnTax = obj("bd_taxationsys", "id", OrgConstant.CHN_TAXATIONSYS, "name", "中国税", "countryid", cn);
        DynamicObject group = ref("bastax_taxareagroup", 11, "增值税辖区");
        DynamicObject group2 = ref("bastax_taxareagroup", 12, "消费税辖区");
        // These records are stored before any job runs: the division whose full name the area
        // import rewrites to, preset tax organ TO001, an enabled group 11 area from 2020-01-01
        // with no end, enabled customs code 0101 from 2020-01-01, and a taxpayer record of org 2.
        // TaxOrgJobsTest expects the book save to report org 2 as incomplete because of that
        // taxpayer record.
        store(chnTax, obj("bd_admindivision", "fullname", "广东省_深圳市"),
                obj("bastax_taxorgan", "number", "TO001", "preset", "1"),
                obj("bastax_taxarea", "group", group, "country", cn, "enable", "1", "effectivedate", date("2020-01-01")),
                obj("bastax_hscode", "number", "0101", "enable", "1", "effectivedate", date("2020-01-01")),
                obj("tctb_taxpayer", "org", ref("bos_org", 2, "华南公司"), "taxationsys", chnTax, "taxpayertype", "1"));

        // TO001 is stored as preset, and ImportJobsTest shows an overwriting import logging it as
        // a failure while TO002 goes on to be saved.
        System.out.println("tax organ import: " + runImport(new TaxOrganImportOp(), "override",
                row("number", "TO001"), row("number", "TO002")));
        // The first division path is expected to be rewritten to the stored full name "广东省_深圳市".
        // The second has no stored match and is logged as failed row 2.
        System.out.println("tax area import: " + runImport(new TaxareaImportPlugin(), "new",
                row("admindivision", row("fullname", "中国/广东省/深圳市")), row("admindivision", row("fullname", "中国/火星/一区"))));

        DynamicObject processType = obj("bastax_process_type", "processtype", "0", "name", "税要素");
        // The tax rule holds a deep copy of the stored process type, so the type counts as
        // referenced. Saving a referenced type in EDIT status is the case OperationJobsTest
        // expects to be cancelled with the reference message.
        store(obj("ttc_tax_rules", "processtype", store(processType).copy()));
        print("process type edit save", run(new TaxProcessListOp(), "save", "EDIT", processType));

        // Both areas start on 2021-01-01 with no end. The group 11 one overlaps the stored enabled
        // group 11 area of the same country, which runs from 2020-01-01 with no end. Group 12 has
        // no enabled area to clash with.
        print("tax area enable", run(new TaxAreaEnableOp(), "enable", null,
                store(obj("bastax_taxarea", "group", group, "country", cn, "effectivedate", date("2021-01-01"))),
                store(obj("bastax_taxarea", "group", group2, "country", cn, "effectivedate", date("2021-01-01")))));
        // Code 0101 valid from 2019-01-01 to 2020-06-30 overlaps the stored enabled 0101 from
        // 2020-01-01, because its end is not before that start. Code 0202 has nothing to clash
        // with.
        print("customs code enable", run(new TaxHscodeEnableOp(), "enable", null,
                store(obj("bastax_hscode", "number", "0101", "effectivedate", date("2019-01-01"), "expirydate", date("2020-06-30"))),
                store(obj("bastax_hscode", "number", "0202"))));

        // There are three books, for orgs 1 to 3. Org 2 is the org with a stored taxpayer record,
        // and the third book picks area group 13, for which no area is stored.
        DynamicObject good = book(ref("bos_org", 1, "总部"), chnTax, group);
        DynamicObject incomplete = book(ref("bos_org", 2, "华南公司"), chnTax, group);
        DynamicObject wrongArea = book(ref("bos_org", 3, "华北公司"), chnTax, ref("bastax_taxareagroup", 13, "关税辖区"));
        print("book save", run(new TaxOrgSaveOp(), "save", null, good, incomplete, wrongArea));

        // The cache entry under ENTRY_CACHE_KEY plus the book id lets the printout show whether
        // the status change removed it. extendParam is JSON naming the new status and the book
        // ids, and no validators are passed.
        MemoryCache.put(TaxcOrgService.ENTRY_CACHE_KEY + good.getLong("id"), "entries");
        OperationRunner.run(new TaxOrgStatusOp(), "statuschange", new DynamicObject[]{good}, option("extendParam",
                "{\"status\":\"0\",\"pkId\":[" + good.getLong("id") + "]}"), Collections.emptyList());
        // Reads back the first stored book and prints its status, its first row's status and the
        // cache value, which is null once the entry is gone.
        DynamicObject changed = DataStore.find("bastax_taxorg", null).get(0);
        System.out.println("book status change: book " + changed.getString("status") + ", row "
                + changed.getDynamicObjectCollection("entryentity").get(0).getString("entry_status")
                + ", cache " + MemoryCache.get(TaxcOrgService.ENTRY_CACHE_KEY + good.getLong("id")));
    }

    /** A record of the entity with the given property names and values. */
    public static DynamicObject obj(String entityName, Object... namesAndValues) {
        // Names and values alternate, so an odd-length array fails with
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String fails
        // the cast. A repeated name keeps its last value.
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * The id is boxed to a Long, so getLong reads it back directly, and a path such as "group.id"
     * reaches it through the record that refers to it.
     */
    public static DynamicObject ref(String entityName, long id, String name) {
        return obj(entityName, "id", id, "name", name);
    }

    /**
     * Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException on anything
     * else. Since java.sql.Date is a java.util.Date, the result passes the cast in getDate.
     */
    public static Date date(String day) {
        return Date.valueOf(day);
    }

    /**
     * Builds a one-property JSON row. Passing a row as the value, as the admindivision rows do,
     * gives a nested object with its own fullname.
     */
    public static JSONObject row(String name, Object value) {
        return new JSONObject(Collections.singletonMap(name, value));
    }

    /**
     * Returns a fresh option holding only this one variable; a null value is stored as null.
     */
    public static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    /** Saves the records to the stand-in's store, as they stand, and gives back the first. */
    public static DynamicObject store(DynamicObject... records) {
        // With no records, save is still called and the method then fails on records[0].
        DataStore.save(records);
        return records[0];
    }

    /** A book of the org with one China-tax taxpayer row that picks the tax area group. */
    public static DynamicObject book(DynamicObject org, DynamicObject taxationsys, DynamicObject areaGroup) {
        // The social credit code is "USC" plus the org id, so org 3 gives "USC3", and books of
        // different orgs share it only if a caller overwrites it. The book and its row both start
        // with status "1".
        DynamicObject book = obj("bastax_taxorg", "org", org, "unifiedsocialcode", "USC" + org.getLong("id"), "status", "1");
        // Builds one taxpayer row of the given taxation system with taxpayer detail "0".
        // getDynamicObjectCollection creates its area list on first access, so adding to it needs
        // no prior set.
        DynamicObject entry = obj("entryentity", "entry_taxationsys", taxationsys, "entry_istaxpayer", true,
                "entry_taxpayerdetail", "0", "entry_status", "1");
        entry.getDynamicObjectCollection("entry_taxarea").add(obj("entry_taxarea", "fbasedataid", areaGroup));
        book.getDynamicObjectCollection("entryentity").add(entry);
        return book;
    }

    /** The book entity's own uniqueness rules: the header's social credit code and the entry's. */
    private static List<AbstractValidator> taxOrgValidators() {
        // The header rule has no entry key, and the entry rule checks entry_unifiedsocialcode
        // across the rows of entryentity. TaxOrgJobsTest shows that only one of the two is
        // reported, depending on the overseas-tax parameter.
        return Arrays.asList(uniqueness("unifiedsocialcode", null), uniqueness("entry_unifiedsocialcode", "entryentity"));
    }

    private static AbstractValidator uniqueness(String field, String entryKey) {
        AbstractValidator validator = new CompositePKValidator();
        // "fields" is a list holding one map from "id" to the field name; "entryKey" stays null
        // for a header field.
        validator.getValidation().put("fields", Collections.singletonList(Collections.singletonMap("id", field)));
        validator.getValidation().put("entryKey", entryKey);
        return validator;
    }

    public static OperationRunner.Result run(AbstractOperationServicePlugIn plugin, String operationKey, String status,
            DynamicObject... records) {
        // Validators are chosen by the first record's entity name, so books get the uniqueness
        // rules only when a book comes first, and an empty array fails here. A null status is
        // passed on as the operationStatus variable.
        List<AbstractValidator> validators = records[0].getEntityName().equals("bastax_taxorg") ? taxOrgValidators()
                : Collections.emptyList();
        return OperationRunner.run(plugin, operationKey, records, option("operationStatus", status), validators);
    }

    /** Runs an import of the rows with the import type; gives back the rows left to save and the failures. */
    public static String runImport(BatchImportPlugin plugin, String importType, JSONObject... rows) {
        Map<String, Object> options = new HashMap<>();
        options.put("importtype", importType);
        // Offers number and name as the import's fields, and puts the import type under the
        // "importtype" key.
        plugin.setContext(new ImportContext(options, Arrays.asList("number", "name")));
        ImportLogger logger = new ImportLogger();
        // Prints each row left to save as JSON, joined by ", ", or "none" when there are none,
        // then the logger's failures keyed by 1-based row number. For example: saved
        // {"number":"TO002"}; failed {1=TO001: …}.
        return "saved " + ImportRunner.run(plugin, Arrays.asList(rows), logger).stream().map(d -> d.getData().toJSONString())
                .reduce((a, b) -> a + ", " + b).orElse("none") + "; failed " + logger.getFailures();
    }

    private static void print(String job, OperationRunner.Result result) {
        // Joins the ids of the done records with commas, or prints "none", then prints every error
        // list, and appends the cancel message only when cancelMessage is set.
        System.out.println(job + ": done " + Arrays.stream(result.done).map(r -> r.getString("id")).reduce((a, b) -> a + "," + b)
                .orElse("none") + "; errors " + result.errors.values() + (result.cancelMessage == null ? "" : "; cancelled: "
                + result.cancelMessage));
    }
}
