/*
 * Tests both import plugins through Example.runImport and compares its whole saved-and-failed
 * string. Each test starts from a store holding preset tax organ TO001 and non-preset TO002.
 */
package kd.bamp.bastax.opplugin;

import static kd.bamp.bastax.example.Example.obj;
import static kd.bamp.bastax.example.Example.row;
import static kd.bamp.bastax.example.Example.runImport;
import static kd.bamp.bastax.example.Example.store;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.opplugin.taxarea.TaxareaImportPlugin;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.DataStore;

public class ImportJobsTest {
    @Before
    public void clear() {
        DataStore.clear();
        // The store is cleared first because DataStore is shared by every test.
        store(obj("bastax_taxorgan", "number", "TO001", "preset", "1"), obj("bastax_taxorgan", "number", "TO002", "preset", "0"));
    }

    @Test
    public void taxOrganOverrideImportDropsPresetRows() {
        JSONObject unnamed = row("name", "无编码");
        // Under overridenew the preset TO001 fails as row 1, while TO002 and the row with no
        // number are kept. A plain new import keeps TO001 with no failure.
        assertEquals("saved {\"number\":\"TO002\"}, {\"name\":\"无编码\"}; failed {1=TO001: 系统预设的数据不可修改。}",
                runImport(new TaxOrganImportOp(), "overridenew", row("number", "TO001"), row("number", "TO002"), unnamed));
        assertEquals("saved {\"number\":\"TO001\"}; failed {}", runImport(new TaxOrganImportOp(), "new", row("number", "TO001")));
    }

    @Test
    public void taxOrganImportOffersOnlyNumberAsKey() {
        TaxOrganImportOp plugin = new TaxOrganImportOp();
        // Number, name and preset are all offered as fields, yet the plugin is expected to default
        // to number and offer only number as the override key.
        plugin.setContext(new ImportContext(Collections.emptyMap(), Arrays.asList("name", "number", "preset")));
        assertEquals("number", plugin.getDefaultKeyFields());
        assertEquals(Collections.singletonList("number"),
                plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }

    @Test
    public void taxAreaImportChecksAndRewritesDivisions() {
        // The first row's path is replaced by the stored division's full name. The unknown path
        // fails as row 2, and the row with no division passes through unchanged.
        store(obj("bd_admindivision", "fullname", "广东省_深圳市"));
        String result = runImport(new TaxareaImportPlugin(), "new", row("admindivision", row("fullname", "中国/广东省/深圳市")),
                row("admindivision", row("fullname", "中国/火星/一区")), row("name", "无区划"));
        assertEquals("saved {\"admindivision\":{\"fullname\":\"广东省_深圳市\"}}, {\"name\":\"无区划\"}; "
                + "failed {2=行政区划中国/火星/一区数据不存在。}", result);
    }
}
