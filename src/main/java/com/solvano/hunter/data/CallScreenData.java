/*
 * Holds three string switches, for the call screen, the incoming screen and the outgoing screen.
 * parseCallScreen loads them and getCallScreenJson turns them back into a JSON object with the
 * same key names. CallData calls both methods when it reads and writes its file.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class CallScreenData {
    public String callScreenSwitch;
    public String comingScreenSwitch;
    public String outgoingScreenSwitch;

    public void setCallScreenSwitch(String callScreenSwitch) {
        this.callScreenSwitch = callScreenSwitch;
    }

    public void setComingScreenSwitch(String comingScreenSwitch) {
        this.comingScreenSwitch = comingScreenSwitch;
    }

    public void setOutgoingScreenSwitch(String outgoingScreenSwitch) {
        this.outgoingScreenSwitch = outgoingScreenSwitch;
    }

    /**
     * All three switches are set to "on" before the null check, so a null object leaves them "on"
     * and returns false. In a present object, a missing key sets that switch to null rather than
     * "on".
     */
    public boolean parseCallScreen(JSONObject json){
        this.callScreenSwitch = "on";
        this.comingScreenSwitch = "on";
        this.outgoingScreenSwitch = "on";

        if(json == null){
            return  false;
        }

        try {
            this.callScreenSwitch = json.getString("callScreenSwitch");
            this.comingScreenSwitch = json.getString("comingScreenSwitch");
            this.outgoingScreenSwitch = json.getString("outgoingScreenSwitch");
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    public JSONObject getCallScreenJson() {
        JSONObject json = new JSONObject();
        json.put("callScreenSwitch", this.callScreenSwitch);
        json.put("comingScreenSwitch", this.comingScreenSwitch);
        json.put("outgoingScreenSwitch", this.outgoingScreenSwitch);
        return json;
    }
}
