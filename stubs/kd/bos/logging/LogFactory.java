// Stand-in for the host platform: gives a log that writes to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return (message, t) -> System.err.println("ERROR " + owner.getName() + ": " + message);
    }
}
