/*
 * Holds an effect index and an optional cartoon layer. parseTheme fills both from a JSON object.
 * writeJson saves them to a file and nests the cartoon's own JSON under "cartoon" when a cartoon
 * is present.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ExtraThemeData {
    public int effectIndex;
    public ExtraThemeCartoonData cartoon;

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public void setCartoon(ExtraThemeCartoonData cartoon) {
        this.cartoon = cartoon;
    }

    /**
     * The index is reset to -1 and the cartoon to null first, so a null object leaves -1. A
     * present object without "effectIndex" gives 0, not -1. A missing or unreadable cartoon only
     * drops the cartoon, and the method still returns true.
     */
    public boolean parseTheme(JSONObject json){
        effectIndex = -1;
        cartoon = null;
        if(json == null) {
            return false;
        }

        try {
            this.effectIndex = json.getIntValue("effectIndex");
            cartoon = new ExtraThemeCartoonData();
            if(! cartoon.parseCartoon(json.getJSONObject("cartoon"))){
                cartoon = null;
            }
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
        json.put("effectIndex", this.effectIndex);
        if (cartoon != null) {
            json.put("cartoon", this.cartoon.getCartoonJson());
        }
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
