/*
 * Converts JSON held in org.json JSONObject and JSONArray to React Native bridge maps and arrays,
 * and back again, descending into nested objects and arrays. In each direction the object method
 * and the array method call each other for every nested container, so a tree of any depth is
 * rebuilt level by level. Errors inside a conversion are caught and logged, and the caller gets
 * whatever was built before the failure. Only the string entry points can throw, when their text
 * does not parse.
 */
package com.velsanor.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.utils.log.LogsUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state besides the log tag used by every catch block.
 */
object JsonConvert {
    private val TAG: String = "JsonConvert"

    fun getTag(): String {
        return TAG
    }

    /**
     * Chuyển JSONArray thành WritableArray
     */
    fun jsonArrayToWritableArray(jsonArray: JSONArray): WritableArray {
        val arr: WritableArray = Arguments.createArray()
        try {
            // On an exception the loop stops, and the elements already pushed stay in the result.
            // A value of a type not matched below adds no element, so the elements after it shift
            // to lower indexes.
            for (i in 0 until jsonArray.length()) {
                val value = jsonArray.get(i)
                // Floating values and Longs (numbers past Int, such as millisecond timestamps) go
                // through pushDouble, as JS numbers are doubles; the remaining numeric types reach pushInt.
                if (value is Float || value is Double || value is Long) {
                    // Example: a Long 1700000000000 reaches JS as the number 1.7E12, while an
                    // Integer 42 goes through pushInt as 42.
                    arr.pushDouble(jsonArray.getDouble(i))
                } else if (value is Number) {
                    arr.pushInt(jsonArray.getInt(i))
                } else if (value is Boolean) {
                    arr.pushBoolean(jsonArray.getBoolean(i))
                } else if (value is String) {
                    arr.pushString(jsonArray.getString(i))
                } else if (value is JSONObject) {
                    val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                    arr.pushMap(jsonObjectToWritableMap(jsonObject))
                } else if (value is JSONArray) {
                    val nestedArray: JSONArray = jsonArray.getJSONArray(i)
                    arr.pushArray(jsonArrayToWritableArray(nestedArray))
                } else if (value === JSONObject.NULL) {
                    arr.pushNull()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogsUtil.logDebug(TAG, "jsonMapToReactMap: e= " + e.message)
        }
        return arr
    }

    /**
     * The JSONObject constructor is outside any try block, so malformed text throws JSONException
     * to the caller instead of giving an empty map.
     */
    fun jsonStringToWritableMap(jsonString : String) : WritableNativeMap {
        val jsonObject = JSONObject(jsonString)
        return jsonObjectToWritableMap(jsonObject)
    }

    /**
     * Chuyển JSONObject thành WritableNativeMap
     */
    fun jsonObjectToWritableMap(jsonObject: JSONObject): WritableNativeMap {
        // Same type order as jsonArrayToWritableArray: doubles and Longs before other numbers, and a
        // failure returns the entries added so far.
        val map = Arguments.createMap() as WritableNativeMap
        val iterator: Iterator<*> = jsonObject.keys()
        try {
            while (iterator.hasNext()) {
                // The iterator is declared with a star type, so each key is cast back to String.
                val key = iterator.next() as String
                val value = jsonObject[key]
                if (value is Float || value is Double || value is Long) {
                    map.putDouble(key, jsonObject.getDouble(key))
                } else if (value is Number) {
                    map.putInt(key, jsonObject.getInt(key))
                } else if (value is Boolean) {
                    map.putBoolean(key, jsonObject.getBoolean(key))
                } else if (value is String) {
                    map.putString(key, jsonObject.getString(key))
                } else if (value is JSONObject) {
                    val obj: JSONObject = jsonObject.getJSONObject(key)
                    map.putMap(key, jsonObjectToWritableMap(obj))
                } else if (value is JSONArray) {
                    val arr: JSONArray = jsonObject.getJSONArray(key)
                    map.putArray(key, jsonArrayToWritableArray(arr))
                } else if (value === JSONObject.NULL) {
                    map.putNull(key)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogsUtil.logDebug(TAG, "jsonMapToReactMap: e= " + e.message)
        }
        return map
    }

    /**
     * Chuyển ReadableArray thành JSONArray
     */
    fun readableArrayToJsonArray(array: ReadableArray?): JSONArray {
        val arr = JSONArray()
        // A null input gives an empty array, never null, so the recursive calls below always have
        // a container to put.
        if (array == null) {
            return arr
        }
        try {
            for (i in 0 until array.size()) {
                // Dispatches on the type tag reported by the bridge and reads each element with
                // the getter that matches it.
                when (array.getType(i)) {
                    ReadableType.Null -> arr.put(JSONObject.NULL)
                    ReadableType.Boolean -> arr.put(array.getBoolean(i))
                    // JS numbers are doubles, and the bridge's getInt truncates one that is not
                    // whole: a whole number is stored as a Long, any other as a Double.
                    ReadableType.Number -> array.getDouble(i).let {
                        // Example: 3.0 % 1 is 0.0, so 3L is stored and serializes as 3, while 2.5
                        // stays a Double.
                        if (it % 1 == 0.0) arr.put(it.toLong()) else arr.put(it)
                    }
                    ReadableType.String -> arr.put(array.getString(i))
                    ReadableType.Map -> {
                        // A null nested map becomes an empty JSONObject, because
                        // readableMapToJsonObject returns one for null.
                        val obj: JSONObject? = readableMapToJsonObject(array.getMap(i))
                        arr.put(obj)
                    }
                    ReadableType.Array -> {
                        val arr2: JSONArray? = readableArrayToJsonArray(array.getArray(i))
                        arr.put(arr2)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogsUtil.logDebug(TAG, "reactArrayToJSONArray: e= " + e.message)
        }
        return arr
    }

    fun readableMapToJsonObject(map: ReadableMap?): JSONObject {
        val json = JSONObject()
        if (map == null) {
            return json
        }
        val iterator: ReadableMapKeySetIterator = map.keySetIterator()
        try {
            while (iterator.hasNextKey()) {
                val key: String = iterator.nextKey()
                when (map.getType(key)) {
                    // JSONObject.NULL keeps the key with a null value, whereas putting a Kotlin
                    // null would remove the key in org.json.
                    ReadableType.Null -> json.put(key, JSONObject.NULL)
                    ReadableType.Boolean -> json.put(key, map.getBoolean(key))

                    // a whole number as a Long, any other as a Double (getInt would truncate it)
                    ReadableType.Number -> map.getDouble(key).let {
                        if (it % 1 == 0.0) json.put(key, it.toLong()) else json.put(key, it)
                    }
                    ReadableType.String -> json.put(key, map.getString(key))
                    ReadableType.Map -> {
                        val obj: JSONObject? = readableMapToJsonObject(map.getMap(key))
                        json.put(key, obj)
                    }
                    ReadableType.Array -> {
                        val arr: JSONArray? = readableArrayToJsonArray(map.getArray(key))
                        json.put(key, arr)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            // As in the array direction, a failure keeps the keys written so far.
            e.printStackTrace()
            LogsUtil.logDebug(TAG, "reactMapToJSONMap: e= " + e.message)
        }
        return json
    }

    fun jsonStringToWritableArray(jsonString: String?): WritableArray {
        // Null or empty text returns an empty array without parsing, since JSONArray("") would
        // throw. Any other text that does not parse still throws from the next line.
        if (jsonString == null || jsonString.isEmpty()) return WritableNativeArray()
        val array = JSONArray(jsonString)
        return jsonArrayToWritableArray(array)
    }

}
