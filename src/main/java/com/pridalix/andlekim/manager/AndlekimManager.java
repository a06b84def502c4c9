/*
 * Saves settings in the private SharedPreferences file "pref". A whole AndleKimObj is turned into
 * JSON by Gson and stored as one string, and a version string is kept beside it under its own key.
 * Each method reopens the file, so the calls need no setup and can come in any order.
 */
package com.pridalix.andlekim.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pridalix.andlekim.Constants;
import com.pridalix.andlekim.model.AndleKimObj;

public class AndlekimManager {

    public static  void setADKObj(Context context, AndleKimObj obj){
        Gson gson = new Gson();
        String result = gson.toJson(obj);

        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constants.PREF_KEY_MY_INFO, result);
        // commit writes to disk before returning, so a getADKObj right after sees the new value;
        // its success flag is ignored.
        editor.commit();
    }

    public static AndleKimObj getADKObj(Context context){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String json = pref.getString(Constants.PREF_KEY_MY_INFO, "");

        Gson gson = new Gson();
        // If nothing was saved, the default is empty and Gson returns null for empty input, so
        // callers must handle null.
        return gson.fromJson(json, AndleKimObj.class);
    }

    public static String getVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getString(Constants.PREF_KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constants.PREF_KEY_VERSION, version);
        editor.commit();
    }
}
