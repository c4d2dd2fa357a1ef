/*
 * Stores a year, month and day as integers and converts them to and from a JSON object with the
 * keys "year", "month" and "day". No range check is made on any value.
 */
package com.solvano.hunter.data;

import com.alibaba.fastjson.JSONObject;

public class DateData {
    private int year;
    private int month;
    private int day;

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }

    public void setDate(int y,int m,int d){
        year = y;
        month = m;
        day = d;
    }

    /**
     * All three fields are zeroed first. getIntValue gives 0 for a missing key, so a partial
     * object such as {"year":5} gives year 5, month 0 and day 0, and the method still returns
     * true.
     */
    public boolean parseDate(JSONObject json){
        boolean ret = false;
        year = 0;
        month = 0;
        day = 0;

        if(json != null) {
            try {
                year = json.getIntValue("year");
                month = json.getIntValue("month");
                day = json.getIntValue("day");
                ret =  true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public JSONObject getDateJson(){
        JSONObject json = new JSONObject();
        json.put("year", year);
        json.put("month", month);
        json.put("day", day);
        return json;
    }
}
