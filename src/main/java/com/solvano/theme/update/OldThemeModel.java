/*
 * Loads a theme from a JSON file: reads the text, prints it to standard output, parses it with
 * fastjson and fills a new OldThemeData through parseTheme.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.StringUtils;

/**
 * 主题解析 主要是json数据的解析
 * 这里有3个json串
 * theme - 其中包含infoObj+optObj
 */
public class OldThemeModel {


    /**
     * 读取json文件中的内容，将其解析为具体的 OldThemeData 对象
     *
     * @param filename
     * @return
     */
    public static OldThemeData parseItem(String filename) {
        // Returns null for an empty name, a missing file, an empty JSON object or a parse
        // exception. Otherwise the object is returned even when parseTheme reports failure, so
        // callers get partly filled data.
        OldThemeData vo = null;
        if (StringUtils.isEmpty(filename) || !FileUtils.fileIsExists(filename))
            return vo;

        String jsonStr = FileUtils.readFile(filename);
        LogUtils.printWithSystemOut(jsonStr);
        try {
            JSONObject obj = JSON.parseObject(jsonStr);

            if (obj == null || obj.isEmpty())
                return vo;

            //解析具体的主题
            vo = new OldThemeData();
            vo.parseTheme(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vo;
    }

}
