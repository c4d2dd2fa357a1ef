/*
 * Holds one integer operation type. parseTheme loads it from a JSON object and writeJson saves it
 * to a file under the key "optType".
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class OptTypeData {
    public int optType;

    public void setOptType(int optType) {
        this.optType = optType;
    }

    /**
     * The type is set to 1 before the null check, so a null object leaves 1. A present object
     * without the key gives 0 through getIntValue.
     */
    public boolean parseTheme(JSONObject json){
        optType = 1;
        if(json == null) {
            return false;
        }

        try {
            this.optType = json.getIntValue("optType");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean writeJson(String jsonPath){
        if(StringUtils.isEmpty(jsonPath)){
            return false;
        }
        JSONObject json = new JSONObject();
        json.put("optType", this.optType);
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
