// Stand-in for the host platform: its app parameters per app and org, kept in memory.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMETERS = new HashMap<>();

    public static synchronized Map<String, Object> loadAppParameter(String appId, long orgId) {
        return new HashMap<>(PARAMETERS.getOrDefault(appId + "_" + orgId, new HashMap<>()));
    }

    public static synchronized void saveAppParameter(String appId, long orgId, String key, Object value) {
        PARAMETERS.computeIfAbsent(appId + "_" + orgId, k -> new HashMap<>()).put(key, value);
    }
}
