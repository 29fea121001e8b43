/*
 * Tests the book save and status change operations. Before each test the store holds the China and
 * another taxation system, one enabled group 11 China area and a taxpayer record of org 2. The
 * tests also remove a dispatch service and switch the overseas-tax parameter; both are shared
 * state, and the service is put back in a finally block while the parameter is reset before every
 * test.
 */
package kd.bamp.bastax.opplugin;

import static kd.bamp.bastax.example.Example.obj;
import static kd.bamp.bastax.example.Example.option;
import static kd.bamp.bastax.example.Example.ref;
import static kd.bamp.bastax.example.Example.run;
import static kd.bamp.bastax.example.Example.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.constant.OrgConstant;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bamp.bastax.example.Example;
import kd.bamp.bastax.opplugin.taxorg.TaxOrgSaveOp;
import kd.bamp.bastax.opplugin.taxorg.TaxOrgStatusOp;
import kd.bos.cache.MemoryCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.service.operation.OperationRunner;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class TaxOrgJobsTest {
    private static final DynamicObject CN = ref("bd_country", 1, "中国");
    /**
     * The China system takes OrgConstant.CHN_TAXATIONSYS as its id; the other system has id 2 and
     * belongs to country 2.
     */
    private static final DynamicObject CHN_TAX = obj("bd_taxationsys", "id", OrgConstant.CHN_TAXATIONSYS, "countryid", CN);
    private static final DynamicObject OTHER_TAX = obj("bd_taxationsys", "id", 2L, "countryid", ref("bd_country", 2, "美国"));
    private static final DynamicObject G1 = ref("bastax_taxareagroup", 11, "增值税辖区");

    @Before
    public void clear() {
        DataStore.clear();
        // Copies are stored, so changes made to stored records cannot reach these shared
        // constants. The tests expect the taxpayer record to make the org 2 book the incomplete
        // one.
        store(CHN_TAX.copy(), OTHER_TAX.copy(), obj("bastax_taxarea", "group", G1, "country", CN, "enable", "1"),
                obj("tctb_taxpayer", "org", ref("bos_org", 2, "公司2"), "taxationsys", CHN_TAX, "taxpayertype", "1"));
        // Resets the root org's overseas-tax parameter to false, undoing the uniqueness test's
        // switch to true.
        SystemParamServiceHelper.saveAppParameter(SystemParamUtil.APP_ID, OrgUnitServiceHelper.ROOT_ORG_ID, SystemParamUtil.IS_OVERSEAS_TAX_ORG, false);
    }

    /**
     * Builds a book of org orgId with one China row picking group 11; its social credit code is
     * "USC" plus orgId.
     */
    private static DynamicObject book(long orgId) {
        return Example.book(ref("bos_org", orgId, "公司" + orgId), CHN_TAX, G1);
    }

    private static DynamicObject row(DynamicObject book, int index) {
        return book.getDynamicObjectCollection("entryentity").get(index);
    }

    @Test
    public void bookSaveChecksTaxpayersTaxSystemsAndAreas() {
        // good is stored first and has a cache entry, which a successful save is expected to
        // remove.
        DynamicObject good = store(book(1));
        MemoryCache.put(TaxcOrgService.ENTRY_CACHE_KEY + good.getLong("id"), "entries");
        DynamicObject incomplete = book(2);
        DynamicObject changed = book(3);
        // changed is stored with taxpayer detail "1" and then, in memory only, switched to the
        // other taxation system, so its row no longer matches the stored one.
        row(changed, 0).set("entry_taxpayerdetail", "1");
        row(store(changed), 0).set("entry_taxationsys", OTHER_TAX);
        DynamicObject wrongArea = book(4);
        // Adds a second area entry with group 13, for which the store has no area.
        row(wrongArea, 0).getDynamicObjectCollection("entry_taxarea").add(obj("entry_taxarea", "fbasedataid", ref("x", 13, "关税辖区")));
        // Each faulty book gets its own message, with rows counted from 1, and good is still the
        // one record done.
        OperationRunner.Result result = run(new TaxOrgSaveOp(), "save", null, good, incomplete, changed, wrongArea);
        assertEquals(Arrays.asList("“公司2”纳税主体信息维护不完整，请先完善纳税主体信息。"), result.errors.get(incomplete));
        assertEquals(Arrays.asList("第1行已维护纳税主体信息，不支持修改“税收制度”值。"), result.errors.get(changed));
        assertEquals(Arrays.asList("第1行当前税收制度下，不存在可用的税收辖区:关税辖区。"), result.errors.get(wrongArea));
        assertArrayEquals(new Object[]{good}, result.done);
        assertNull(MemoryCache.get(TaxcOrgService.ENTRY_CACHE_KEY + good.getLong("id")));
    }

    @Test
    public void failingTaxpayerServiceBlocksNothing() {
        // With the taxpayer service removed from the shared registry, the org 2 book saves. The
        // finally block puts the service back so later tests still see it.
        DispatchServiceHelper.BizService taxc = DispatchServiceHelper.SERVICES.remove("taxc/tctb/TaxcMainMService");
        try {
            assertEquals(1, run(new TaxOrgSaveOp(), "save", null, book(2)).done.length);
        } finally {
            DispatchServiceHelper.SERVICES.put("taxc/tctb/TaxcMainMService", taxc);
        }
    }

    @Test
    public void bookSaveKeepsTheUniquenessRuleOfItsTaxKind() {
        DynamicObject first = book(1);
        DynamicObject second = book(2);
        // Both books share USC1 in the header and E1 in their rows.
        second.set("unifiedsocialcode", "USC1");
        row(first, 0).set("entry_unifiedsocialcode", "E1");
        row(second, 0).set("entry_unifiedsocialcode", "E1");
        // With the parameter false the header code is checked; with it true the row code is
        // checked instead. Both times the error is reported on first.
        assertEquals(Arrays.asList("[unifiedsocialcode]: “USC1” already exists."),
                run(new TaxOrgSaveOp(), "save", null, first, second).errors.get(first));
        SystemParamServiceHelper.saveAppParameter(SystemParamUtil.APP_ID, OrgUnitServiceHelper.ROOT_ORG_ID, SystemParamUtil.IS_OVERSEAS_TAX_ORG, true);
        assertEquals(Arrays.asList("[entry_unifiedsocialcode]: “E1” already exists."),
                run(new TaxOrgSaveOp(), "save", null, first, second).errors.get(first));
    }

    private static DynamicObject statusChange(String extendParam) {
        DynamicObject book = book(1);
        // Adds a second row of the other taxation system, so each status change shows whether a
        // row outside China moves.
        book.getDynamicObjectCollection("entryentity").add(obj("entryentity", "entry_taxationsys", OTHER_TAX, "entry_status", "1"));
        store(book);
        MemoryCache.put(TaxcOrgService.ENTRY_CACHE_KEY + book.getLong("id"), "entries");
        // The placeholders BOOK, CHN_ROW and OTHER_ROW in the JSON are replaced by ids read after
        // storing.
        String param = extendParam.replace("BOOK", book.getString("id")).replace("CHN_ROW", row(book, 0).getString("id"))
                .replace("OTHER_ROW", row(book, 1).getString("id"));
        OperationRunner.run(new TaxOrgStatusOp(), "statuschange", new DynamicObject[]{book}, option("extendParam", param),
                Collections.emptyList());
        // Every status change is expected to clear the book's cache entry.
        assertNull(MemoryCache.get(TaxcOrgService.ENTRY_CACHE_KEY + book.getLong("id")));
        // Returns the first stored book, so the store must hold only this book.
        return DataStore.find("bastax_taxorg").get(0);
    }

    private static String statuses(DynamicObject book) {
        // Gives book status, then row 0, then row 1. "001" means the book and the China row
        // changed to 0 while the other row stayed 1.
        return book.getString("status") + row(book, 0).getString("entry_status") + row(book, 1).getString("entry_status");
    }

    @Test
    public void statusChangeOfBooksMovesTheirChinaRows() {
        // Changing the book by pkId moves its China row along with it but leaves the other row
        // alone.
        assertEquals("001", statuses(statusChange("{\"status\":\"0\",\"pkId\":[BOOK]}")));
    }

    @Test
    public void statusChangeOfRowsCarriesTheBookOnlyForAChinaRow() {
        // Changing only the other row leaves the book and the China row at 1. The store is cleared
        // before the second run so that find returns the new book, and changing the China row then
        // moves the book to 0 as well.
        assertEquals("110", statuses(statusChange("{\"status\":\"0\",\"entryId\":[OTHER_ROW]}")));
        DataStore.clear();
        assertEquals("001", statuses(statusChange("{\"status\":\"0\",\"entryId\":[CHN_ROW]}")));
    }
}
