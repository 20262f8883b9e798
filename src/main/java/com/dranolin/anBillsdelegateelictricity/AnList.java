/*
 * Holds one static JSONClass and static notice lists shared by all instances. Either constructor
 * creates the JSONClass only when none exists yet. The Context constructor also stores that
 * context statically and passes it to the JSONClass.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnList {
    private JSONObject jobj;
    private JSONArray jarray;
    public static Context context;
    public static ArrayList<Notice> noticeList;
    public static ArrayList<Notice> noticeListImg;

    public static JSONClass jsonClass;

    public AnList() {
        if (jsonClass == null) {
            jsonClass = new JSONClass();
        }
    }

    public AnList(Context context) {
        AnList.context = context;
        if (jsonClass == null) {
            jsonClass = new JSONClass(AnList.context);
        }
    }


    public void RefrshCardAgent(){

    }

}
