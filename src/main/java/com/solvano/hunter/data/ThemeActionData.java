/*
 * Describes one theme animation: an id, a name, a position, an animation type and an ordered list
 * of image URLs. parseItem fills all of these from a JSON object. getJson builds an object back
 * with the same keys and puts the URLs in an "imgurl" array. The URL list is created lazily by
 * addImgUrl and getImgUrlCount.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ThemeActionData {
    public String id;
    public String name;
    public int x;
    public int y;
    public int anitype;
    private List<String> imgurl;

    public void setIdAndName(String id,String name) {
        this.id = id;
        this.name = name;
    }

    public void setX(int x){
        this.x = x;
    }

    public void setY(int y){
        this.y = y;
    }

    public void setAniType(int type){
        this.anitype = type;
    }

    public void addImgUrl(String url){
        if(imgurl == null){
            imgurl = new ArrayList<String>();
        }
        imgurl.add(url);
    }

    public int getImgUrlCount(){
        if(imgurl == null){
            imgurl = new ArrayList<String>();
        }
        return imgurl.size();
    }

    public void clearList() {
        if (imgurl != null) {
            imgurl.clear();
        }
    }

    /**
     * Only the upper bound is checked, so with two URLs index 2 returns null. The index must not
     * be negative.
     */
    public String getImgUrlItem(int i){
        if (imgurl != null) {
            if(i < imgurl.size()) {
                return imgurl.get(i).toString();
            }
        }
        return null;
    }

    /**
     * id and name are left out when null. The three numbers are written as strings, so anitype 3
     * becomes "3", and parseItem reads them back with getIntValue.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        if(id != null){
            json.put("id", this.id);
        }
        if(name != null){
            json.put("name", this.name);
        }
        json.put("x", Integer.toString(this.x));
        json.put("y", Integer.toString(this.y));
        json.put("anitype", Integer.toString(this.anitype));
        JSONArray array = new JSONArray();
        for(int i=0; i< getImgUrlCount(); i++){
            array.add(getImgUrlItem(i));
        }

        json.put("imgurl", array);
        return json;
    }

    /**
     * The scalar fields are assigned before the list is cleared, so they keep their new values
     * even if reading the array then fails. A missing or empty "imgurl" array returns true with no
     * URLs. Null array entries are added as they are.
     */
    public boolean parseItem(JSONObject json){
        try {
            if (json != null) {
                this.id = json.getString("id");
                this.name = json.getString("name");
                this.x = json.getIntValue("x");
                this.y = json.getIntValue("y");
                this.anitype = json.getIntValue("anitype");
                clearList();
                JSONArray array = json.getJSONArray("imgurl");
                if ((array == null) || (array.isEmpty())) {
                    return true;
                }
                for (int i = 0; i < array.size(); i++) {
                    addImgUrl(array.getString(i));
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
