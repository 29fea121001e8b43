/*
 * Runs the process type save and the tax area and customs code enable operations through
 * Example.run on an emptied store, checking which records are done, refused or cancelled. The
 * enable tests mix clashes with already enabled records and clashes between records of the same
 * batch.
 */
package kd.bamp.bastax.opplugin;

import static kd.bamp.bastax.example.Example.date;
import static kd.bamp.bastax.example.Example.obj;
import static kd.bamp.bastax.example.Example.ref;
import static kd.bamp.bastax.example.Example.run;
import static kd.bamp.bastax.example.Example.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bamp.bastax.opplugin.process.TaxProcessListOp;
import kd.bamp.bastax.opplugin.taxarea.TaxAreaEnableOp;
import kd.bamp.bastax.opplugin.taxhscode.TaxHscodeEnableOp;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationRunner;

public class OperationJobsTest {
    /**
     * These references carry only an id and a name; areas compare group and country by id.
     */
    private static final DynamicObject CN = ref("bd_country", 1, "中国");
    private static final DynamicObject US = ref("bd_country", 2, "美国");
    private static final DynamicObject G1 = ref("bastax_taxareagroup", 11, "增值税辖区");
    private static final DynamicObject G2 = ref("bastax_taxareagroup", 12, "消费税辖区");

    @Before
    public void clear() {
        // Each test starts from an empty store, so records left by other tests cannot clash.
        DataStore.clear();
    }

    @Test
    public void processTypeEditSaveRefusedWhenReferenced() {
        DynamicObject referenced = store(obj("bastax_process_type", "processtype", "0"));
        // The tax rule holds a copy of the first type, which makes that type referenced; the
        // second type has no reference.
        store(obj("ttc_tax_rules", "processtype", referenced.copy()));
        DynamicObject free = store(obj("bastax_process_type", "processtype", "0"));
        referenced.set("name", "改");
        // In EDIT status the referenced type cancels the whole operation, so the rename to 改 is
        // never saved. Saved alone, the free type goes through, and in ADDNEW status both go
        // through.
        OperationRunner.Result result = run(new TaxProcessListOp(), "save", "EDIT", free, referenced);
        assertEquals("“税务规则”的字段“税要素小类”引用了此数据，不能被修改。", result.cancelMessage);
        assertNull(DataStore.find("bastax_process_type", new QFilter("name", "=", "改")).stream().findAny().orElse(null));
        assertEquals(1, run(new TaxProcessListOp(), "save", "EDIT", free).done.length);
        assertEquals(2, run(new TaxProcessListOp(), "save", "ADDNEW", free, referenced).done.length);
    }

    /**
     * Stores an area with the given group, country and period, where null means unbounded, and the
     * enable flag "1" or "0".
     */
    private static DynamicObject area(DynamicObject group, DynamicObject country, Date from, Date to, String enable) {
        return store(obj("bastax_taxarea", "group", group, "country", country, "effectivedate", from, "expirydate", to, "enable", enable));
    }

    @Test
    public void taxAreaEnableRejectsClashesInBatchAndStore() {
        // Two areas are stored enabled: group 11 China from 2020-01-01 with no end, and group 12
        // China from 2021-03-01 to 2021-04-30.
        area(G1, CN, date("2020-01-01"), null, "1");
        area(G2, CN, date("2021-03-01"), date("2021-04-30"), "1");
        DynamicObject clashesTwice = area(G2, CN, date("2021-01-01"), date("2021-12-31"), "0");
        DynamicObject later = area(G2, CN, date("2021-06-01"), null, "0");
        DynamicObject before = area(G1, CN, date("2019-01-01"), date("2019-12-31"), "0");
        DynamicObject otherCountry = area(G1, US, null, null, "0");
        DynamicObject openEnded = area(G1, CN, date("2022-01-01"), null, "0");
        // clashesTwice overlaps both the stored group 12 area and later in the batch. later starts
        // after the stored group 12 area ends, and before ends 2019-12-31, ahead of the stored
        // group 11 start. otherCountry is in another country, and openEnded overlaps the open
        // stored group 11 area.
        OperationRunner.Result result = run(new TaxAreaEnableOp(), "enable", null, clashesTwice, later, before, otherCountry, openEnded);
        // Only clashesTwice and openEnded are refused, each with one message naming the group and
        // the country, and later is enabled even though it overlaps clashesTwice. The 2 stored
        // areas plus the 3 newly enabled ones give 5.
        assertEquals(new HashSet<>(Arrays.asList(clashesTwice, openEnded)), result.errors.keySet());
        assertEquals(Arrays.asList("有效期内已存在相同的国家：消费税辖区中国。"), result.errors.get(clashesTwice));
        assertEquals(Arrays.asList("有效期内已存在相同的国家：增值税辖区中国。"), result.errors.get(openEnded));
        assertEquals(5, DataStore.find("bastax_taxarea", new QFilter("enable", "=", "1")).size());
    }

    @Test
    public void customsCodeEnableRejectsClashesInBatchAndStore() {
        // The stored enabled code is 0101 from 2020-01-01 with no end.
        store(obj("bastax_hscode", "number", "0101", "enable", "1", "effectivedate", date("2020-01-01")));
        DynamicObject apart = store(obj("bastax_hscode", "number", "0101", "expirydate", date("2019-12-31")));
        DynamicObject storedClash = store(obj("bastax_hscode", "number", "0101", "effectivedate", date("2021-01-01")));
        DynamicObject batchClash = store(obj("bastax_hscode", "number", "0202"));
        DynamicObject later = store(obj("bastax_hscode", "number", "0202"));
        // apart ends 2019-12-31, before that start, while storedClash starts in 2021, inside it.
        // batchClash and later are both unbounded 0202 codes, so they overlap each other.
        OperationRunner.Result result = run(new TaxHscodeEnableOp(), "enable", null, apart, storedClash, batchClash, later);
        // Of the clashing pair within the batch, the earlier record is refused and the later one
        // enabled, so done holds apart and later in batch order.
        assertEquals(new HashSet<>(Arrays.asList(storedClash, batchClash)), result.errors.keySet());
        assertEquals(Arrays.asList("海关编码：0202 在相同有效期范围已存在可用状态的海关编码，不可启用。"), result.errors.get(batchClash));
        assertArrayEquals(new Object[]{apart, later}, result.done);
    }
}
