// Stand-in for the host platform: calls a service of another app by cloud, app and service name.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class DispatchServiceHelper {
    public interface BizService {
        Object invoke(String methodName, Object[] params);
    }

    /** The services deployed, keyed "cloud/app/service". */
    public static final Map<String, BizService> SERVICES = new HashMap<>();

    static {
        SERVICES.put("taxc/tctb/TaxcMainMService", TaxcMainMService::invoke);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        BizService service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("service not deployed: " + cloudId + "/" + appId + "/" + serviceName);
        }
        return service.invoke(methodName, params);
    }
}
