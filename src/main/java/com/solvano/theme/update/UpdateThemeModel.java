/*
 * Reads a JSON file from disk and turns it into an UpdateThemeData or an UpdateThemeType. Both
 * methods return null when the path is empty, the file does not exist, the text does not parse, or
 * the top-level object is empty; parse errors are printed and swallowed. ThemeUpdateLogic uses
 * parseUpdateType both for the type tables and for the saved localC.json list.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

public class UpdateThemeModel {

        
        /**
         * The result of parseTheme is ignored, so a non-null return only means the file held a
         * non-empty object, not that its fields were filled.
         */
        public static UpdateThemeData parseUpdateData(String jsonFile)
        {
                UpdateThemeData updateData = null;
                if (!StringUtils.isEmpty(jsonFile) && FileUtils.fileIsExists(jsonFile))
                {
                        String jsonData = FileUtils.readFile(jsonFile);

                        try {
                                JSONObject jsonObj = JSON.parseObject(jsonData);
                                if (jsonObj != null && !jsonObj.isEmpty()) {
                                        updateData = new UpdateThemeData();
                                        updateData.parseTheme(jsonObj);
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                
                return updateData;
        }
        
        
        
        /**
         * As in parseUpdateData, the result of parseItem is ignored. A non-null return may still
         * hold no items, and callers such as UpdateAllTheme check getItemCount themselves.
         */
        public static UpdateThemeType parseUpdateType(String jsonFile)
        {
                UpdateThemeType updateType = null;
                if (!StringUtils.isEmpty(jsonFile) && FileUtils.fileIsExists(jsonFile))
                {
                        String jsonData = FileUtils.readFile(jsonFile);

                        try {
                                JSONObject jsonObj = JSON.parseObject(jsonData);
                                if (jsonObj != null && !jsonObj.isEmpty()) {
                                                updateType = new UpdateThemeType();
                                                updateType.parseItem(jsonObj);
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                
                return updateType;
        }        
        
        
        
        
}
