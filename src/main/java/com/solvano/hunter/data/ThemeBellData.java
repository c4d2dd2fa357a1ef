/*
 * Describes a ringtone by id, name, URL and music type, where the type defaults to SDCARD, one of
 * the two type constants the class defines. getJson exports the non-null fields, and writeJson
 * saves that object to a file. parseItem reads the same four keys back.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeBellData {
    public static final String SYSTEM = "system_type";
    public static final String SDCARD = "sdcard_type";

    public String id;
    public String name;
    public String url;
    public String musictype;

    public ThemeBellData() {
        musictype = SDCARD;
    }

    public void setMusicType(String mtype) {
        musictype = mtype;
    }

    public String getMusicType() {
        return musictype;
    }

    public void setIdAndName(String id,String name) {
        this.id = id;
        this.name = name;
    }

    public void setImgurl(String url){
        this.url = url;
    }

    /**
     * Null fields are left out, so an object with only a URL produces a single "url" key.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        if (url != null) {
            json.put("url", this.url);
        }
        if (id != null) {
            json.put("id", this.id);
        }
        if (name != null) {
            json.put("name", this.name);
        }
        if (musictype != null) {
            json.put("musictype", this.musictype);
        }
        return json;
    }

    /**
     * A null object returns false and leaves the fields unchanged. In a present object, each
     * missing key sets its field to null. This includes musictype, which then loses its SDCARD
     * default.
     */
    public boolean parseItem(JSONObject json){
        boolean ret = false;
        if (json != null) {
            try {
                this.url = json.getString("url");
                this.id = json.getString("id");
                this.name = json.getString("name");
                this.musictype = json.getString("musictype");
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeJson(String jsonPath) {
        if(StringUtils.isEmpty(jsonPath)){
            return false;
        }

        JSONObject json = getJson();
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
