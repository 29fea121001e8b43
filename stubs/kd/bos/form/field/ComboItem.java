// Stand-in for the host platform: an option of a drop-down list.
package kd.bos.form.field;

public class ComboItem {
    private final String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
