/*
 * Holds one theme's upgrade description parsed from a fastjson object: its ID and icon, a list of
 * image URLs, an opt ID, a background with a download URL, an animation action, and an op block
 * handled by ThemeOpData. parseTheme hands each section to its nested parser and sets that field
 * to null when the parser returns false. An exception stops parsing and makes parseTheme return
 * false, leaving the fields filled so far as they are.
 */
package com.solvano.theme.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvano.hunter.data.ThemeOpData;

import java.util.ArrayList;
import java.util.List;

public class UpdateThemeData 
{

        public String id;
        public String themeIcon;
        public UpdateImageData modelIconUrls;
        public UpdateOptData updateOpt;
        public UpdateBgData updateBg;
        public UpdateActionData updateAction;
        public ThemeOpData updateOp;        
        
        
        /**
         * Only id and themeIcon are reset at the start, so a null input leaves the other fields
         * from an earlier parse. A missing section does not cause false. For example, JSON holding
         * only "id" and "icon" returns true, with modelIconUrls, updateOpt, updateBg and
         * updateAction null.
         */
        public boolean parseTheme(JSONObject jsonTheme)
        {         
                id = null;
                themeIcon = null;
                
                if (jsonTheme != null){
                        try {
                		id = jsonTheme.getString("id");
  
                		themeIcon = jsonTheme.getString("icon");
                		
                	        modelIconUrls = new UpdateImageData();
                	        JSONArray jsonImgArray = jsonTheme.getJSONArray("image");
                	        if (modelIconUrls.parseItem(jsonImgArray) == false)
                	                modelIconUrls = null;
                	        
                		updateOpt = new UpdateOptData();
                		JSONObject jsonOpt = jsonTheme.getJSONObject("opt");                           
        		        if (updateOpt.parseItem(jsonOpt) == false)
        		                updateOpt = null;

        		        
                                updateBg = new UpdateBgData();
                                JSONObject jsonBg = jsonTheme.getJSONObject("bg");                           
                                if (updateBg.parseItem(jsonBg) == false)
                                        updateBg = null;
                                
                		
                                updateAction = new UpdateActionData();
                                JSONObject jsonAction = jsonTheme.getJSONObject("action");                           
                                if (updateAction.parseItem(jsonAction) == false)
                                        updateAction = null;
                                
                                updateOp = new ThemeOpData();
                                JSONObject jsonOp = jsonTheme.getJSONObject("op");                           
                                if (updateOp.parseOp(jsonOp) == false)
                                        updateOp = null;        		        
                	            		
                		return true;
                        } catch (Exception e) {
                		e.printStackTrace();
                        }
                }
                
                return false;
        }
        

        /**
         * A list of image URL strings that is created on the first add.
         */
        class UpdateImageData
        {
                private List<String> imgurl;

                
                /**
                 * A null or empty array returns false and leaves the list as it was. Otherwise the
                 * list is cleared and refilled in array order; for example, ["u1","u2"] gives a
                 * count of 2.
                 */
                public boolean parseItem(JSONArray jsonImageArray)
                {         
                        try {
                                if (jsonImageArray != null && !jsonImageArray.isEmpty()) {  
                                        clearList();
                                        for (int i = 0; i < jsonImageArray.size(); i++) {
                                                addImgUrl(jsonImageArray.getString(i));
                                        }
                                        return true;
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        
                        return false;
                }                           
                
                private void addImgUrl(String url){
                        if (imgurl == null)
                                imgurl = new ArrayList<String>();
                        imgurl.add(url);
                }
                
                
                /**
                 * Creates an empty list if none exists, so this returns 0 before any URL has been
                 * added.
                 */
                public int getImgUrlCount(){
                        if (imgurl == null)
                                imgurl = new ArrayList<String>();
                                
                        return imgurl.size();
                }
                private void clearList(){
                        if (imgurl != null)
                                imgurl.clear();
                }
                
                /**
                 * Returns null before any URL has been added, or when i is not below the size.
                 */
                public String getImgUrlItem(int i){
                        if (imgurl != null && i < imgurl.size())
                                return imgurl.get(i).toString();
                                
                        return null;
                }
        }
        
        
        
        class UpdateOptData
        {
                public String id = null;
                
                /**
                 * Returns true for any non-null object. A missing "id" key leaves id null, because
                 * fastjson's getString returns null for an absent key.
                 */
                public boolean parseItem(JSONObject jsonOpt)
                {         
                        if (jsonOpt != null) {
                                try {
                                        id = jsonOpt.getString("id");
                                        return true;
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                        
                        return false;
                }                                         
        }
        
        
        
        class UpdateBgData
        {
                public String id = null;
                public String downurl = null;
                
                /**
                 * As with opt, a non-null object returns true even when id or downurl is missing,
                 * and each missing value is left null.
                 */
                public boolean parseItem(JSONObject jsonBg)
                {         
                        if (jsonBg != null) {
                                try {
                                        id = jsonBg.getString("id");
                                        downurl = jsonBg.getString("downurl");
                                        return true;
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                        
                        return false;
                }                        
        }
        
        class UpdateActionData
        {
                public int animationx;
                public int animationy;
                public String downurl = null;
                
                /**
                 * getIntValue yields 0 for an absent key, so the animation offsets default to 0
                 * while downurl may be null.
                 */
                public boolean parseItem(JSONObject jsonAction)
                {
                        if (jsonAction != null) {
                                try {
                                        animationx = jsonAction.getIntValue("animationx");
                                        animationy = jsonAction.getIntValue("animationy");
                                        downurl = jsonAction.getString("downurl");
                                        return true;
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                        
                        return false;
                }                        
        }
}
