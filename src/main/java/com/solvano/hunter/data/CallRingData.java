/*
 * Holds the ring-playing switch as a string, read from and written to a JSON object under the key
 * "playRingSwitch".
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class CallRingData {
    /* 播放铃声开关 */
    public String playRingSwitch;

    public void setPlayRingSwitch(String playRingSwitch) {
        this.playRingSwitch = playRingSwitch;
    }

    /**
     * The switch is reset to "off" before the null check, so a null object leaves "off". A present
     * object without the key sets the switch to null, because getString returns null.
     */
    public boolean parseCallRing(JSONObject json){
        this.playRingSwitch = "off";

        if(json == null){
            return  false;
        }

        try {
            this.playRingSwitch = json.getString("playRingSwitch");
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    public JSONObject getCallRingJson() {
        JSONObject json = new JSONObject();
        json.put("playRingSwitch", this.playRingSwitch);
        return json;
    }
}
