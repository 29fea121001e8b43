// Stand-in for another app's service (taxc/tctb TaxcMainMService) that the host routes calls to. It checks
// the taxpayer records kept in the store, entity "tctb_taxpayer": org, taxationsys and the required fields.
package kd.bos.servicehelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class TaxcMainMService {
    static final String[] REQUIRED = {"taxpayertype", "taxno"};

    static Object invoke(String methodName, Object[] params) {
        if (!"checkTaxPayersMustInput".equals(methodName)) {
            throw new UnsupportedOperationException(methodName);
        }
        return checkTaxPayersMustInput((Collection<?>) params[0]);
    }

    /** {"data": {"orgId_taxsysId": message}} for the orgs' taxpayer records that lack a required field. */
    private static Map<String, Object> checkTaxPayersMustInput(Collection<?> orgIds) {
        Map<String, String> data = new HashMap<>();
        for (DynamicObject taxpayer : DataStore.find("tctb_taxpayer", new QFilter("org.id", "in", orgIds))) {
            String missing = Stream.of(REQUIRED).filter(f -> taxpayer.getString(f) == null || taxpayer.getString(f).isEmpty())
                    .collect(Collectors.joining(","));
            if (!missing.isEmpty()) {
                data.put(taxpayer.getLong("org.id") + "_" + taxpayer.getLong("taxationsys.id"), "missing: " + missing);
            }
        }
        return Collections.singletonMap("data", data);
    }
}
