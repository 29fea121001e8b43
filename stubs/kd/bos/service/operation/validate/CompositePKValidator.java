// Stand-in for the host platform: the entity's uniqueness rule over the fields of its validation
// ("fields": [{"id": key}]), per record, or per row of the entry that "entryKey" names. A value
// repeated in the batch or in the store is an error; blank values are not checked.
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;

public class CompositePKValidator extends AbstractValidator {
    @Override
    public void validate() {
        if (dataEntities.length == 0) {
            return;
        }
        List<String> keys = ((List<Map<String, Object>>) getValidation().get("fields")).stream()
                .map(field -> (String) field.get("id")).collect(Collectors.toList());
        Set<Long> batchIds = Arrays.stream(dataEntities).map(e -> e.getDataEntity().getLong("id")).collect(Collectors.toSet());
        Map<List<String>, Integer> counts = new HashMap<>();
        DataStore.find(dataEntities[0].getDataEntity().getEntityName()).stream()
                .filter(stored -> !batchIds.contains(stored.getLong("id")))
                .forEach(stored -> tuples(stored, keys).forEach(t -> counts.merge(t, 1, Integer::sum)));
        Arrays.stream(dataEntities).forEach(e -> tuples(e.getDataEntity(), keys).forEach(t -> counts.merge(t, 1, Integer::sum)));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            tuples(dataEntity.getDataEntity(), keys).stream().filter(t -> counts.get(t) > 1).distinct().forEach(t ->
                    addErrorMessage(dataEntity, String.format("%s: “%s” already exists.", keys, String.join(",", t))));
        }
    }

    private List<List<String>> tuples(DynamicObject record, List<String> keys) {
        String entryKey = (String) getValidation().get("entryKey");
        List<DynamicObject> rows = entryKey == null ? Arrays.asList(record) : record.getDynamicObjectCollection(entryKey);
        List<List<String>> tuples = new ArrayList<>();
        for (DynamicObject row : rows) {
            List<String> tuple = keys.stream().map(row::getString).collect(Collectors.toList());
            if (tuple.stream().noneMatch(ObjectUtils::isEmpty)) {
                tuples.add(tuple);
            }
        }
        return tuples;
    }
}
