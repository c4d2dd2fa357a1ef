/*
 * Describes a theme's info screen: three optional positioned image groups (background, action,
 * phone) held as OldThemeActionData, plus a text block with position, color and size. parseInfo
 * clears the groups, then passes each child object to a praseInfo method that builds its group or
 * leaves it null. getInfoJson writes back only the groups that are present, and always includes
 * the text block.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.StringUtils;

/**
 * 填写关于主题的具体信息
 */
public class OldThemeInfoData {
    public String infoid;
    public String infoname;

    public OldThemeActionData infobg = null;//背景
    public OldThemeActionData infoaction = null;//图片
    public OldThemeActionData infophone = null;//图片 直接结束

    /**
     * Text defaults stay in effect until praseInfoText reads a text object: position 0,0, white,
     * size 20.
     */
    public int textX = 0;
    public int textY = 0;
    public String textColor = "#ffffff";
    public int textSize = 20;


    public void setIdAndName(String _id, String _name) {
        this.infoid = _id;
        this.infoname = _name;
    }


    /**
     * 获取info
     *
     * @return
     */
    public JSONObject getInfoJson() {
        JSONObject vo = new JSONObject();
        if (this.infobg != null) {
            vo.put("infobg", this.infobg.getJson());
        }

        if (this.infoaction != null) {
            vo.put("action", this.infoaction.getJson());
        }

        if (this.infophone != null) {
            vo.put("phone", this.infophone.getJson());
        }

        if (this.infoaction != null) {
            vo.put("action", this.infoaction.getJson());
        }

        vo.put("text", getTextJson());
        return vo;
    }

    /**
     * 文字的json字符串
     *
     * @return
     */
    public JSONObject getTextJson() {
        JSONObject textj = new JSONObject();
        // Numbers are written as strings; praseInfoText reads them back with getIntValue, which
        // converts numeric strings.
        textj.put("x", Integer.toString(this.textX));
        textj.put("y", Integer.toString(this.textY));
        textj.put("color", this.textColor);
        textj.put("size", Integer.toString(this.textSize));
        return textj;
    }

    public boolean parseInfo(JSONObject obj) {
        boolean bRet = false;
        infobg = null;
        infoaction = null;
        infophone = null;

        if (obj == null)
            return bRet;

        // Any non-null object counts as success, whatever its children hold. id and name are
        // replaced only when present, so otherwise the values from setIdAndName remain.
        bRet = true;

        if (!StringUtils.isEmpty(obj.getString("id")))
            this.infoid = obj.getString("id");

        if (!StringUtils.isEmpty(obj.getString("name")))
            this.infoname = obj.getString("name");

        // Each child is parsed on its own, so a broken action object leaves infoaction null
        // without affecting infobg, infophone or the text fields.
        praseInfoBG(obj.getJSONObject("infobg"));
        praseInfoAction(obj.getJSONObject("action"));
        praseInfoPhone(obj.getJSONObject("phone"));
        praseInfoText(obj.getJSONObject("text"));

        return bRet;
    }

    /**
     * 解析背景图片
     *
     * @param obj
     * @return
     */
    public boolean praseInfoBG(JSONObject obj) {
        boolean bRet = false;

        if (obj == null)
            return bRet;

        // A group is built only for a non-null object and set back to null when parseItem fails,
        // so infobg is either fully parsed or null.
        infobg = new OldThemeActionData();
        bRet = infobg.parseItem(obj);
        if (!bRet)
            infobg = null;

        return bRet;
    }

    /**
     * 解析查问图片
     *
     * @param obj
     * @return
     */
    public boolean praseInfoAction(JSONObject obj) {
        boolean bRet = false;

        if (obj == null)
            return bRet;

        // Same pattern as the background: infoaction ends up either fully parsed or null.
        infoaction = new OldThemeActionData();
        bRet = infoaction.parseItem(obj);
        if (!bRet)
            infoaction = null;

        return bRet;
    }

    /**
     * 解析拨打电话图片（用来做跳转回答页面）
     *
     * @param obj
     * @return
     */
    public boolean praseInfoPhone(JSONObject obj) {
        boolean bRet = false;

        if (obj == null)
            return bRet;

        // Same pattern again: infophone ends up either fully parsed or null.
        infophone = new OldThemeActionData();
        bRet = infophone.parseItem(obj);
        if (!bRet)
            infophone = null;

        return bRet;
    }

    /**
     * 文字解析
     */
    public boolean praseInfoText(JSONObject obj) {
        boolean bRet = false;

        if (obj == null)
            return bRet;

        try {
            // An absent x, y or size becomes 0 through getIntValue and replaces the default, while
            // an absent color keeps the previous value.
            this.textX = obj.getIntValue("x");
            this.textY = obj.getIntValue("y");
            if (obj.getString("color") != null)
                this.textColor = obj.getString("color");
            // A # is prefixed only when the color contains none anywhere, so ffffff becomes
            // #ffffff and #ffffff is left as it is.
            if (this.textColor.indexOf("#") < 0) {
                this.textColor = "#" + this.textColor;
            }

            this.textSize = obj.getIntValue("size");

            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRet;
    }


}
