/*
 * Holds one theme: its id and name, an optional background (id, name, image URL), and nested info
 * and opt sections. parseTheme fills it from a JSONObject and hands the info and opt objects to
 * OldThemeInfoData and OldThemeOptData after seeding each with the theme's id and name. writeJson
 * does the reverse and saves the result as a JSON file. A section that fails to parse is left null
 * and is then omitted when writing.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

/**
 * 主题类
 * <p/>
 * id
 * name
 * bg[
 * -------id
 * -------name
 * -------imguri
 * -------]
 * <p/>
 * info [
 * -------infobg[
 * ----------------id
 * ----------------name
 * ----------------x
 * ----------------y
 * ----------------imguri
 * ---------]
 * -------action[
 * -----------------id
 * -----------------name
 * -----------------x
 * -----------------y
 * -----------------imguri
 * ---------]
 * -------phone[
 * -----------------id
 * -----------------name
 * -----------------x
 * -----------------y
 * -----------------imguri
 * ---------]
 * <p/>
 * -------text[
 * -----------------x
 * -----------------y
 * -----------------color
 * -----------------size
 * ---------]
 * ]
 * -------]
 * <p/>
 * <p/>
 * opt=[ 最基本的,然后再根据type 解析
 * --------id
 * --------name
 * --------type
 * --------end
 * --------------x
 * --------------y
 * --------------imagurl[ 组合视图
 * ------------------------answer=
 * ------------------------end=
 * --------------]
 * -------]
 */

public class OldThemeData {
    public String tid;
    public String tname;

    public String bgid;
    public String bgname;
    public String bgUrl;

    public OldThemeInfoData info;
    public OldThemeOptData opt;

    public void setBgUrl(String _bgUrl) {
        bgUrl = _bgUrl;
    }

    public void setBGIDAndName(String _bgid, String _bgname) {
        bgid = _bgid;
        bgname = _bgname;
    }

    public void setInfo(OldThemeInfoData data) {
        info = data;
    }

    public void setOpt(OldThemeOptData data) {
        opt = data;
    }

    /**
     * 解析主题内容
     * 根据 json 内容
     * 这里不去他判断内容是否合适
     *
     * @param obj
     * @return
     */
    public boolean parseTheme(JSONObject obj) {
        boolean bRet = false;
        // bgUrl, info and opt are reset first so a reused object keeps no sections from an earlier
        // parse; tid, tname, bgid and bgname are simply overwritten or kept.
        bgUrl = null;
        info = null;
        opt = null;

        if (obj == null)
            return bRet;

        try {

            tid = obj.getString("id");
            tname = obj.getString("name");

            // A missing or empty bg object leaves bgUrl null. A bg without its own id or name
            // inherits the theme's, so bg {imgurl: a.png} under theme id 7 gives bgid 7.
            JSONObject bgobj = obj.getJSONObject("bg");
            //bg为空 则表示没有背景图
            if (bgobj != null && !bgobj.isEmpty()) {
                bgid = bgobj.getString("id");
                if (StringUtils.isEmpty(bgid)) {
                    bgid = tid;
                }

                bgname = bgobj.getString("name");
                if (StringUtils.isEmpty(bgname)) {
                    bgname = tname;
                }

                bgUrl = bgobj.getString("imgurl");
            }

            //解析info
            info = new OldThemeInfoData();
            // Seeding the id and name first lets parseInfo keep them when the info object has
            // none. An absent info object makes parseInfo fail, and info becomes null.
            info.setIdAndName(tid, tname);
            if (!info.parseInfo(obj.getJSONObject("info")))
                info = null;

            //解析opt数据
            opt = new OldThemeOptData();
            // opt is seeded the same way; parseOpt fails only for a null object or an exception.
            opt.setIdAndName(tid, tname);
            if (!opt.parseOpt(obj.getJSONObject("opt")))
                opt = null;

            // Success here means only that no exception was thrown; a missing bg, info or opt
            // still yields true.
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRet;
    }

    /**
     * 主题保存为json模板
     *
     * @param filename
     */
    public boolean writeJson(String filename) {
        // Returns false only when filename is empty.
        boolean bRet = false;

        if (StringUtils.isEmpty(filename)) return bRet;

        JSONObject obj = new JSONObject();
        obj.put("id", tid);
        obj.put("name", tname);

        // bg is always written, as an empty object when there is no URL; bgid and bgname are not
        // saved.
        obj.put("bg", this.getBgJson());

        if (info != null)
            obj.put("info", info.getInfoJson());

        if (opt != null)
            obj.put("opt", opt.getOptJson());

        //开始保存
        FileUtils.writeFile(filename, obj.toJSONString());

        return true;
    }

    /**
     * 获取背景的jsonObject
     *
     * @return
     */
    private JSONObject getBgJson() {
        JSONObject bg = new JSONObject();
        if (!StringUtils.isEmpty(bgUrl))
            bg.put("imgurl", this.bgUrl);

        return bg;
    }


}
