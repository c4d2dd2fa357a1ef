/*
 * Loads a ThemeOptData from a JSON file path: the file is read, printed to standard output, parsed
 * with fastjson and passed to parseOpt. The result is null when the path is empty or missing, when
 * the JSON parses to null or to an empty object, or when parsing throws.
 */
package com.solvano.hunter.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ThemeOptData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.LogUtils;
import com.solvano.hunter.utils.StringUtils;

public class ThemeOptModel{
	public static ThemeOptData parseItem(String item) {
        ThemeOptData cd = null;
        if (!StringUtils.isEmpty(item)
                && FileUtils.fileIsExists(item)) {
            String json = FileUtils.readFile(item);
            LogUtils.printWithSystemOut(json);
            try {
                JSONObject root = JSON.parseObject(json);
                if (root == null) {
                    return cd;
                }
                if (!root.isEmpty()) {
                    cd = new ThemeOptData();
                    cd.parseOpt(root);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cd;
    }
}
