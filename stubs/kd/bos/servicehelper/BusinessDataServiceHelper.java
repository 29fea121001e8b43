// Stand-in for the host platform: loads stored records as full copies; the stand-in loads every property.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
