// Stand-in for the host platform: the import's log of messages per row; a failed row is one the host leaves out.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {
    private final Map<Integer, String> failures = new LinkedHashMap<>();
    private Integer lastIndex;
    private String lastMessage;

    public ImportLogger log(Integer index, String message) {
        lastIndex = index;
        lastMessage = message;
        return this;
    }

    /** Marks the row last logged as failed, with its message. */
    public ImportLogger fail() {
        failures.put(lastIndex, lastMessage);
        return this;
    }

    public Map<Integer, String> getFailures() {
        return failures;
    }
}
