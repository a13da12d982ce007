// Stand-in for the React Native host class com.facebook.react.bridge.WritableNativeArray: a plain ArrayList whose
// toString() is its JSON text.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WritableNativeArray implements WritableArray {
    /**
     * A plain Java list in place of the host's native storage: each pushed value sits here boxed,
     * and each nested array or map sits here as the very object given.
     */
    final List<Object> list = new ArrayList<>();

    @Override public int size() { return list.size(); }
    @Override public ReadableType getType(int index) { return typeOf(list.get(index)); }
    @Override public boolean getBoolean(int index) { return (Boolean) list.get(index); }
    @Override public double getDouble(int index) { return ((Number) list.get(index)).doubleValue(); }
    @Override public int getInt(int index) { return toInt(list.get(index)); }
    @Override public String getString(int index) { return (String) list.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) list.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) list.get(index); }

    @Override public void pushNull() { list.add(null); }
    @Override public void pushBoolean(boolean value) { list.add(value); }
    @Override public void pushDouble(double value) { list.add(value); }
    @Override public void pushInt(int value) { list.add(value); }
    @Override public void pushString(String value) { list.add(value); }
    /**
     * Any ReadableArray is accepted here, and the same goes for any ReadableMap in pushMap, where
     * React Native accepts only its native types and rejects others.
     */
    @Override public void pushArray(ReadableArray array) { list.add(array); }
    @Override public void pushMap(ReadableMap map) { list.add(map); }

    @Override
    public String toString() {
        return toJson(this).toString();
    }

    static ReadableType typeOf(Object v) {
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Number) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        return v instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    /** JS numbers are doubles: reading one that is not whole as an int fails, as on the host. */
    static int toInt(Object v) {
        double d = ((Number) v).doubleValue();
        if (d != (int) d) throw new IllegalArgumentException("Tried to read an int, but got " + v);
        return (int) d;
    }

    static Object toJson(Object v) {
        if (v instanceof WritableNativeMap m) {
            Map<String, Object> o = new LinkedHashMap<>();
            m.map.forEach((k, x) -> o.put(k, toJson(x)));
            return new JSONObject(o);
        }
        if (v instanceof WritableNativeArray a) {
            List<Object> o = new ArrayList<>();
            for (Object x : a.list) o.add(toJson(x));
            return new JSONArray(o);
        }
        return v == null ? JSONObject.NULL : v;
    }
}
