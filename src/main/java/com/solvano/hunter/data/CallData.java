/*
 * Groups the ring settings and the screen settings for calls. parseCallData builds both parts from
 * nested objects under "callRingData" and "callScreenData". writeJson saves the parts that are
 * present back under the same keys. A part that fails to parse is set to null and is then left out
 * of the written file.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class CallData {
    private CallRingData callRingData;
    private CallScreenData callScreenData;

    public CallData() {
    }

    public void setCallRingData(CallRingData callRingData) {
        this.callRingData = callRingData;
    }

    public void setCallScreenData(CallScreenData callScreenData) {
        this.callScreenData = callScreenData;
    }

    public CallRingData getCallRingData() {
        return callRingData;
    }

    public CallScreenData getCallScreenData() {
        return callScreenData;
    }

    /**
     * Both parts are cleared first, so a null argument also drops anything from an earlier parse.
     * The method returns true even when both nested objects are missing, because each failed part
     * is simply dropped. Only an exception makes it return false.
     */
    public boolean parseCallData(JSONObject json) {
        callRingData = null;
        callScreenData = null;
        if(json == null) {
            return false;
        }

        try {
            callRingData = new CallRingData();
            if(! callRingData.parseCallRing(json.getJSONObject("callRingData"))) {
                callRingData = null;
            }

            callScreenData = new CallScreenData();
            if(! callScreenData.parseCallScreen(json.getJSONObject("callScreenData"))) {
                callScreenData = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean writeJson(String jsonPath) {
        if(StringUtils.isEmpty(jsonPath)) {
            return false;
        }
        JSONObject json = new JSONObject();
        if(callRingData != null) {
            json.put("callRingData", callRingData.getCallRingJson());
        }
        if(callScreenData != null) {
            json.put("callScreenData", callScreenData.getCallScreenJson());
        }
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
