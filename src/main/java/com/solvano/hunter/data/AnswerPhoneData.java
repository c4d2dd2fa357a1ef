/*
 * Holds four call-answering flags: whether to show a dialog, whether a call can be answered,
 * whether an update is needed and whether to send. Each flag starts true. parseItem fills them
 * from a JSON object, and writeJson saves them to a file under the same four keys, so a saved file
 * reads back with the same values. Callers read or change single flags through the getters and
 * setters between those two calls.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class AnswerPhoneData {
    /*是否显示对话框*/
    private boolean needShowDialog = true;
    /*是否可以接听电话*/
    private boolean canAnswerPhone = true;
    /*是否需要更新*/
    private boolean needUpdate = true;
    /*是否需要发送*/
    private boolean needSend = true;

    public void setShowDialogState(boolean needShow){
        this.needShowDialog = needShow;
    }

    public void setAnswerPhoneState(boolean can){
        this.canAnswerPhone = can;
    }

    public void setUpdateState(boolean need){
        this.needUpdate = need;
    }

    public void setSendState(boolean need){
        this.needSend = need;
    }

    /**
     * 获取是否显示对话框
     */
    public boolean getShowDialogState(){
        return needShowDialog;
    }

    /**
     * 获取是否可以接听电话
     */
    public boolean getAnswerPhoneState(){
        return canAnswerPhone;
    }

    /**
     * 获取是否需要更新
     */
    public boolean getUpdateState(){
        return needUpdate;
    }

    /**
     * 获取是否需要发送
     */
    public boolean getSendState(){
        return needSend;
    }

    /**
     * The keys are read in order. A missing key makes getBoolean return null, and unboxing that
     * null throws, so the method returns false. Flags read before the missing key keep their new
     * values. A null object returns false and leaves every flag unchanged.
     */
    public boolean parseItem(JSONObject json){
        if (json != null){
            try{
                this.needShowDialog = json.getBoolean("needShowDialog");
                this.canAnswerPhone = json.getBoolean("canAnswerPhone");
                this.needUpdate = json.getBoolean("needUpdate");
                this.needSend = json.getBoolean("needSend");
                return true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True is returned for any non-empty path. The result of FileUtils.writeFile is not checked.
     */
    public boolean writeJson(String jsonPath){
        if(StringUtils.isEmpty(jsonPath)){
            return false;
        }
        JSONObject json = new JSONObject();
        json.put("needShowDialog", this.needShowDialog);
        json.put("canAnswerPhone", this.canAnswerPhone);
        json.put("needUpdate", this.needUpdate);
        json.put("needSend", this.needSend);
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
