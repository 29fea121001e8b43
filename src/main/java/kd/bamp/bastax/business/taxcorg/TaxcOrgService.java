/*
 * Drops the cached book entries of each given book; each key is ENTRY_CACHE_KEY followed by the
 * book id, e.g. "bastax_taxorg_entry_5" for book 5.
 */
package kd.bamp.bastax.business.taxcorg;

import kd.bamp.bastax.common.constant.TaxcOrgConstant;
import kd.bos.cache.MemoryCache;
import kd.bos.dataentity.entity.DynamicObject;

public class TaxcOrgService {
    /** 账簿明细缓存的键：前缀 + 账簿id */
    public static final String ENTRY_CACHE_KEY = "bastax_taxorg_entry_";

    public static void removeTaxOrgEntryCache(DynamicObject[] taxOrgs) {
        for (DynamicObject taxOrg : taxOrgs) {
            MemoryCache.remove(ENTRY_CACHE_KEY + taxOrg.getLong(TaxcOrgConstant.ID));
        }
    }
}
