// Stand-in for the host platform: its text resources; the stand-in has one language, so the text is returned as given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
