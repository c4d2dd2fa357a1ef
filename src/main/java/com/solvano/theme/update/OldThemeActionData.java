/*
 * Holds a position (x, y) and an ordered list of image URL strings, and converts them to and from
 * a fastjson JSONObject with keys x, y and imgurl. parseItem replaces the list with the array from
 * its input. getJson writes x and y as strings and copies the list into a JSONArray.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * bean 基类
 * x 左边相对坐标
 * y 上传相对坐标
 * imgurl 对应图片内链接 具体里面还要区分
 */

public class OldThemeActionData {
    public int x;
    public int y;
    private List<String> imgurl;//具体地址后续判断

    public void setX(int _x) {
        this.x = _x;
    }

    public void setY(int _y) {
        this.y = _y;
    }

    /**
     * The list is created on first use, so it stays null until an item is added or a count is
     * requested.
     */
    public void addImgUrl(String _img) {
        if (this.imgurl == null) {
            imgurl = new ArrayList<String>();
        }

        imgurl.add(_img);
    }

    /**
     * 获取list中的URL地址数量
     *
     * @return
     */
    public int getImgUrlCount() {
        if (imgurl == null) {
            imgurl = new ArrayList<String>();
        }

        return imgurl.size();
    }

    public void clearList() {
        if (imgurl != null)
            imgurl.clear();
    }

    /**
     * 根据索引获取URL值
     *
     * @param index
     * @return
     */
    public String getImgUrlItem(int index) {
        // Returns null when there is no list or when index is at or past its size.
        if (imgurl == null || index >= imgurl.size())
            return null;

        return imgurl.get(index).toString();
    }

    /**
     * 获取json 串
     *
     * @return
     */
    public JSONObject getJson() {
        JSONObject vo = new JSONObject();
        vo.put("x", Integer.toString(x));
        vo.put("y", Integer.toString(y));

        JSONArray arr = new JSONArray();
        for (int i = 0; i < getImgUrlCount(); i++) {
            arr.add(getImgUrlItem(i));
        }

        vo.put("imgurl", arr);
        return vo;
    }

    /**
     * Returns false only for a null object or an exception. A missing or empty imgurl array still
     * succeeds with an empty list, and an absent x or y becomes 0 because getIntValue returns 0
     * for a missing key.
     */
    public boolean parseItem(JSONObject obj) {
        boolean bRet = false;

        try {
            if (obj == null)
                return bRet;

            x = obj.getIntValue("x");
            y = obj.getIntValue("y");

            //开始解析图片串
            this.clearList();
            // The list was cleared just before this, so URLs from an earlier parse never mix with
            // the new ones.
            JSONArray imgArr = obj.getJSONArray("imgurl");
            if (imgArr == null || imgArr.isEmpty()) {
                //没有图片也算成功
                bRet = true;
                return bRet;
            }
            for (int i = 0; i < imgArr.size(); i++) {
                this.addImgUrl(imgArr.getString(i));
            }

            bRet = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRet;
    }


}
