// Stand-in for the host platform: an import's context, its options (such as "importtype") and its template's fields.
package kd.bos.form.plugin.impt;

import java.util.List;
import java.util.Map;

public class ImportContext {
    private final Map<String, Object> option;
    private final List<String> templateFields;

    public ImportContext(Map<String, Object> option, List<String> templateFields) {
        this.option = option;
        this.templateFields = templateFields;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public List<String> getTemplateFields() {
        return templateFields;
    }
}
