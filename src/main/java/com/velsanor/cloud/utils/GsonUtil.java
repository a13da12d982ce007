/*
 * Wraps Gson and org.json so that parse failures never throw. Each parse method catches the
 * exception, logs it at debug level under logTag, and returns null, or "" in the case of
 * getFieldValue. A new Gson is created on every call, so no state is shared between calls.
 * parseJsonToMap only captures the HashMap<String, Object> type and hands off to
 * parseJsonToMapWithType.
 */
package com.velsanor.cloud.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

    private static String logTag = "GsonUtil";

    //将json转化为bean
    public static <T> T fromJson(String json, Class<T> cls) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.d(logTag, "GsonUtil --> parseJsonToBean(): error: " + e.getMessage());
        }
        return t;
    }

    //将bean转化为json
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Returns null for null or empty json and "" when the field is absent or unreadable; otherwise
     * it returns the value as a string, e.g. ({"a":1}, "a") gives "1".
     */
    public static String getFieldValue(String json, String field) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // 判断json中是否包含字段
        if (!json.contains(field)) {
            return "";
        }
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            ret = jsonObject.getString(field);
        } catch (JSONException e) {
            Log.d(logTag, "GsonUtil --> getFieldValue(): error: " + e.getMessage());
        }
        return ret;
    }

    public static HashMap<String, Object> parseJsonToMap(String json) {
        // The anonymous TypeToken subclass keeps the generic map type at runtime. Gson reads JSON
        // numbers in Object-valued maps as Double.
        Type jType = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        return parseJsonToMapWithType(json, jType);
    }

    public static <T> List<T> parseJsonToList(String json, Type type) {
        List<T> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d(logTag, "GsonUtil --> parseJsonToList(): error: " + e.getMessage());
        }
        return list;
    }

    public static HashMap<String, Object> parseJsonToMapWithType(String json, Type type) {
        HashMap<String, Object> map = null;
        Gson gson = new Gson();
        try {
            map = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d(logTag, "GsonUtil --> parseJsonToMap(): error: " + e.getMessage());
        }
        return map;
    }

    /**
     * 将含有多个json对象的jsonarray串转化成list对象列表
     *
     * @param json       json数组
     * @param arrayClazz 列表类型
     * @return json生成的列表对象
     */
    public static <T> List<T> parseJsonArrayToList(String json, Class<T[]> arrayClazz) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            T[] array = gson.fromJson(json, arrayClazz);
            // Arrays.asList gives a fixed-size list backed by the array. For the JSON literal
            // null, array is null, the NullPointerException is caught, and the method returns
            // null.
            list = Arrays.asList(array);
        } catch (Exception e) {
            Log.d(logTag, "GsonUtil --> parseJsonToList(): error: " + e.getMessage());
        }
        return list;
    }
}
