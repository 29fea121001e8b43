// Stand-in for the host platform: a check the host runs over an operation's records before it is carried out.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final Map<String, Object> validation = new HashMap<>();
    private Map<DynamicObject, List<String>> errors;

    public abstract void validate();

    /** What the host does: hands the records in, runs the check and gathers its messages per record. */
    public void run(ExtendedDataEntity[] entities, Map<DynamicObject, List<String>> errorsPerRecord) {
        this.dataEntities = entities;
        this.errors = errorsPerRecord;
        validate();
    }

    /** The rule's settings, as the entity's metadata gives them. */
    public Map<String, Object> getValidation() {
        return validation;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity.getDataEntity(), k -> new ArrayList<>()).add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }
}
