// Stand-in for the host platform: finds stored records that refer to base data.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BaseDataRefrenceHelper {
    /**
     * Scans the stored records of each referencing entity, entry rows included, for a reference to each
     * id; the ignored entities and fields, which the stand-in has no use for, are not read.
     *
     * @return id to its first referencing record; empty when nothing refers to any id
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityName, Object[] ids,
            Object ignoreEntities, List<String> refEntities, Object ignoreFields) {
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (String refEntity : refEntities) {
            for (DynamicObject record : DataStore.find(refEntity)) {
                for (Object id : ids) {
                    if (!result.containsKey(id) && refersTo(record, entityName, id)) {
                        result.put(id, new BaseDataCheckRefrenceResult(refEntity, record.getLong("id")));
                    }
                }
            }
        }
        return result;
    }

    private static boolean refersTo(DynamicObject record, String entityName, Object id) {
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObject) {
                DynamicObject reference = (DynamicObject) value;
                boolean isTarget = entityName.equals(reference.getEntityName()) && QFilter.same(reference.get("id"), id);
                if (isTarget || refersTo(reference, entityName, id)) {
                    return true;
                }
            }
            if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().anyMatch(row -> refersTo(row, entityName, id))) {
                return true;
            }
        }
        return false;
    }
}
