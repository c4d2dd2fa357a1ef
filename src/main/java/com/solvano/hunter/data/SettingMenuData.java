/*
 * Keeps an ordered list of setting menu items, each with a name and a status. The list converts to
 * and from a JSON object whose "items" array holds one object per item. The list is created lazily
 * by the add methods and by getCount, so a new instance reports zero items. parseItem replaces the
 * whole list, and writeJson walks it by index through getCount and getItemJsonObject.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuData {
    private List<menuItemInfo> menuItems;

    public void addItem(String name, String status) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }

        menuItemInfo item = new menuItemInfo();
        item.setName(name);
        item.setStatus(status);
        menuItems.add(item);
    }

    public void addItem(menuItemInfo item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    public int getCount() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        return menuItems.size();
    }

    public void clearList() {
        if (menuItems != null) {
            menuItems.clear();
        }
    }

    /**
     * Only the upper bound is checked, so the index must be zero or more.
     */
    public menuItemInfo getItem(int i) {
        if (menuItems != null) {
            if(i < menuItems.size()) {
                return menuItems.get(i);
            }
        }
        return null;
    }

    public JSONObject getItemJsonObject(int i) {
        if (menuItems != null) {
            if (i < menuItems.size()) {
                JSONObject json = new JSONObject();
                json.put("name", menuItems.get(i).getName());
                json.put("status", menuItems.get(i).getStatus());
                return json;
            }
        }
        return null;
    }

    /**
     * The list is set to null first, so even a null object drops earlier items before returning
     * false. A missing or empty "items" array returns true with no items. Null entries in the
     * array are skipped, and items with the same name are all kept.
     */
    public boolean parseItem(JSONObject json){
        menuItems = null;

        try{
            if(json != null) {
                clearList();
                JSONArray array = json.getJSONArray("items");
                if ((array == null) || (array.isEmpty())) {
                    return true;
                }
                for (int i = 0; i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item != null) {
                        addItem(item.getString("name"), item.getString("status"));
                    }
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

    public boolean writeJson(String jsonPath) {
        if(StringUtils.isEmpty(jsonPath)){
            return false;
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // getCount creates the list when it is null, so writing an empty instance produces
        // {"items":[]}.
        for (int i = 0; i < getCount(); i++) {
            array.add(getItemJsonObject(i));
        }
        json.put("items", array);
        FileUtils.writeFile(jsonPath, json.toJSONString());
        return true;
    }
}
