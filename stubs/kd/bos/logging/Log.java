// Stand-in for the host platform: its log.
package kd.bos.logging;

public interface Log {
    void error(String message, Throwable t);
}
