/*
 * Holds the position and background URL of a cartoon layer. ExtraThemeData owns this object and
 * calls parseCartoon and getCartoonJson on it.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class ExtraThemeCartoonData {
    public int x;
    public int y;
    public String bgUrl = "";

    public boolean parseCartoon(JSONObject json){
        if(json == null) {
            return false;
        }

        try {
            this.x = json.getIntValue("x");
            this.y = json.getIntValue("y");
            this.bgUrl = json.getString("bgUrl");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public JSONObject getCartoonJson() {
        JSONObject json = new JSONObject();
        // The coordinates are written as strings, so x 12 becomes "12". parseCartoon reads them
        // back with getIntValue, which converts numeric strings.
        json.put("x", Integer.toString(this.x));
        json.put("y", Integer.toString(this.y));
        json.put("bgUrl", this.bgUrl);
        return json;
    }
}
