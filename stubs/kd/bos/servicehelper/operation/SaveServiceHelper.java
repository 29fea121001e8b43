// Stand-in for the host platform: writes records to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static void update(DynamicObject[] records) {
        DataStore.save(records);
    }
}
