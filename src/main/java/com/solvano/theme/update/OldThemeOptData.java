/*
 * Extends OldThemeActionData with an option's type, id, name and two image URLs, answer and end;
 * the inherited URL list is not used. parseOpt reads these from a JSONObject whose imgurl array
 * holds small objects, each naming an answer or an end image. getOptJson writes x, y and type as
 * strings and always writes both URL entries, but not the id or name.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.StringUtils;

/**
 * 关于回答的具体内容
 * imgurl数组中的answer为回答图片地址，end为结束图片地址
 * x,y 由父类 OldThemeActionData 标明
 */
public class OldThemeOptData extends OldThemeActionData {
    public int type = 0;
    public String answer = "";
    public String end = "";

    public String optid = "";
    public String optname = "";

    public void setType(int _type) {
        this.type = _type;
    }

    public String getAnswerUrl() {
        return this.answer;
    }

    public String getEndUrl() {
        return this.end;
    }

    public void setIdAndName(String _id, String _name) {
        this.optid = _id;
        this.optname = _name;
    }

    public boolean parseOpt(JSONObject obj) {
        boolean bRet = false;
        try {
            if (obj == null)
                return bRet;


            // id and name replace the values from setIdAndName only when present and non-empty.
            if (!StringUtils.isEmpty(obj.getString("id")))
                this.optid = obj.getString("id");

            if (!StringUtils.isEmpty(obj.getString("name")))
                this.optname = obj.getString("name");

            // Absent numbers become 0 through getIntValue.
            this.type = obj.getIntValue("type");
            this.x = obj.getIntValue("x");
            this.y = obj.getIntValue("y");

            JSONArray imgArr = obj.getJSONArray("imgurl");
            if (imgArr == null || imgArr.isEmpty()) {
                bRet = true;
                return bRet;
            }

            JSONObject tmp;
            // Each element sets answer when it has one, and otherwise end; later elements
            // overwrite earlier ones, so [{answer: a}, {answer: b}] leaves answer as b. A null
            // element makes tmp.getString throw, and the method then returns false.
            for (int i = 0; i < imgArr.size(); i++) {
                tmp = imgArr.getJSONObject(i);
                //获取答案url地址
                if (!StringUtils.isEmpty(tmp.getString("answer")))
                    this.answer = tmp.getString("answer");
                else if (!StringUtils.isEmpty(tmp.getString("end")))
                    this.end = tmp.getString("end");
            }
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRet;
    }

    public JSONObject getOptJson() {
        JSONObject obj = new JSONObject();
        obj.put("x", Integer.toString(this.x));
        obj.put("y", Integer.toString(this.y));

        obj.put("type", Integer.toString(this.type));

        //处理答案
        JSONArray arr = new JSONArray();
        // Both entries are written even when empty; parseOpt skips empty strings, so an empty
        // value reads back as the field's "" default.
        JSONObject answerObj = new JSONObject();
        answerObj.put("answer", this.answer);
        arr.add(answerObj);

        JSONObject endObj = new JSONObject();
        endObj.put("end", this.end);
        arr.add(endObj);

        obj.put("imgurl", arr);
        return obj;
    }
}
