// Stand-in for the host platform: runs an operation plug-in on records as the host does, event by event.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;

public class OperationRunner {
    public static class Result {
        /** The messages of each record that failed a validator. */
        public final Map<DynamicObject, List<String>> errors = new LinkedHashMap<>();
        /** The records that went through the operation. */
        public DynamicObject[] done = new DynamicObject[0];
        public String cancelMessage;
    }

    /**
     * @param entityValidators the validators of the entity's own rules, which the plug-in may change
     */
    public static Result run(AbstractOperationServicePlugIn plugin, String operationKey, DynamicObject[] records,
            OperateOption option, List<AbstractValidator> entityValidators) {
        Result result = new Result();
        plugin.setOption(option);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        List<AbstractValidator> validators = new ArrayList<>(entityValidators);
        plugin.onAddValidators(new AddValidatorsEventArgs(validators));
        DynamicObject[] passed = records;
        for (AbstractValidator validator : validators) {
            validator.run(Arrays.stream(passed).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new), result.errors);
            passed = Arrays.stream(passed).filter(r -> !result.errors.containsKey(r)).toArray(DynamicObject[]::new);
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, passed);
        plugin.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            result.cancelMessage = before.getCancelMessage();
            return result;
        }
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, passed));
        // Only the keys save and enable do any work in this stub, where enable just sets "enable"
        // to "1" before saving; the host runs each operation's own service, but here any other
        // key, such as submit or audit, changes and stores nothing.
        if ("enable".equals(operationKey)) {
            Arrays.stream(passed).forEach(r -> r.set("enable", "1"));
        }
        if ("save".equals(operationKey) || "enable".equals(operationKey)) {
            DataStore.save(passed);
        }
        plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, passed));
        result.done = passed;
        return result;
    }
}
