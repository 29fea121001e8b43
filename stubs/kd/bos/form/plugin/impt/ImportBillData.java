// Stand-in for the host platform: one imported row, as JSON, with its row number in the import file.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private JSONObject data;
    private final Integer startIndex;

    public ImportBillData(JSONObject data, Integer startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public Integer getStartIndex() {
        return startIndex;
    }
}
