// Stand-in for the host platform: what refers to a record, the referencing entity and record.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final String refEntityKey;
    private final long refId;

    public BaseDataCheckRefrenceResult(String refEntityKey, long refId) {
        this.refEntityKey = refEntityKey;
        this.refId = refId;
    }

    @Override
    public String toString() {
        return refEntityKey + " " + refId;
    }
}
