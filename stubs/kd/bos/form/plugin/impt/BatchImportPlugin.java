// Stand-in for the host platform: the base of an import plug-in; the host calls beforeSave on each batch of rows.
package kd.bos.form.plugin.impt;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;

public class BatchImportPlugin {
    protected ImportContext ctx;

    /** What the host does first: hands the plug-in its import's context. */
    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    /** The fields that find the stored record an imported row updates. */
    public String getDefaultKeyFields() {
        return "id";
    }

    /** The fields offered as the update key: each field of the import template. */
    public List<ComboItem> getOverrideFieldsConfig() {
        return ctx.getTemplateFields().stream().map(ComboItem::new).collect(Collectors.toList());
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** True: every row goes to beforeSave in one batch. */
    protected boolean isForceBatch() {
        return false;
    }
}
