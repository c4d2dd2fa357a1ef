/*
 * Holds a sensor switch string, a sensor function number and a scale. parseTheme loads them and
 * writeJson saves them under the same three keys.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class SensorControlData {
    public String sensorSwitch;
    public int sensorFunc;
    public int scale;

    public void setSensorSwitch(String sensorSwitch) {
        this.sensorSwitch = sensorSwitch;
    }

    public void setSensorFunc(int sensorFunc) {
        this.sensorFunc = sensorFunc;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * The defaults "off", 0 and 50 are set before reading, so a null object keeps them and returns
     * false. In a present object, a missing switch becomes null and a missing number becomes 0,
     * not 50. If an exception occurs partway through, fields read before it keep their new values.
     */
    public boolean parseTheme(JSONObject json){
        boolean ret = false;
        sensorSwitch = "off";
        sensorFunc = 0;
        scale = 50;

        if(json != null) {
            try {
                this.sensorSwitch = json.getString("sensorSwitch");
                this.sensorFunc = json.getIntValue("sensorFunc");
                this.scale = json.getIntValue("scale");
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeJson(String jsonPath){
        if(StringUtils.isEmpty(jsonPath)){
            return false;
        }
        JSONObject json = new JSONObject();
        json.put("sensorSwitch", this.sensorSwitch);
        json.put("sensorFunc", this.sensorFunc);
        json.put("scale", this.scale);
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
