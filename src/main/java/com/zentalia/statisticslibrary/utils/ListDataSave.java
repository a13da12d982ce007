/*
 * Persists lists as JSON strings in the LOCAL_CONFIG SharedPreferences file, under a key the
 * caller chooses, and reads them back with Gson.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {

    public static <T> void saveList(Context context, String tag, List<T> datalist) {
        SharedPreferences sp= context.getSharedPreferences(Constants.localConfig, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // A null or empty list returns without writing, so any list saved earlier under this tag
        // stays stored.
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        // apply() writes to disk in the background and returns at once; the in-memory preferences
        // update immediately.
        editor.apply();

    }

    public static <T> List<T> loadList(Context context, String tag) {
        List<T> datalist=new ArrayList<T>();
        SharedPreferences sp= context.getSharedPreferences(Constants.localConfig, Context.MODE_PRIVATE);
        String strJson = sp.getString(tag, null);
        // With nothing stored under the tag, the caller gets a new empty list.
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        // T is erased at runtime, so Gson sees a list of unknown element type; JSON objects come
        // back as Gson's generic map type, not as instances of T.
        datalist=gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());
        return datalist;
    }

}
