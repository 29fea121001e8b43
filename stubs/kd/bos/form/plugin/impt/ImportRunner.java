// Stand-in for the host platform: runs an import plug-in over the rows of an import file, as the host does.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;

public class ImportRunner {
    /** Rows in a batch when the plug-in does not ask for one batch. */
    static final int BATCH_SIZE = 2;

    /**
     * With the plug-in's context set, numbers the rows from 1, hands them to beforeSave in batches, and
     * returns the rows left to save; the rows that failed stand in the logger.
     */
    public static List<ImportBillData> run(BatchImportPlugin plugin, List<JSONObject> rows, ImportLogger logger) {
        int size = plugin.isForceBatch() ? Math.max(rows.size(), 1) : BATCH_SIZE;
        List<ImportBillData> left = new ArrayList<>();
        for (int start = 0; start < rows.size(); start += size) {
            List<ImportBillData> batch = new ArrayList<>();
            for (int i = start; i < Math.min(start + size, rows.size()); i++) {
                batch.add(new ImportBillData(rows.get(i), i + 1));
            }
            plugin.beforeSave(batch, logger);
            left.addAll(batch);
        }
        return left;
    }
}
