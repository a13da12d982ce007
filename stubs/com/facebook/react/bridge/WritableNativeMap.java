// Stand-in for the React Native host class com.facebook.react.bridge.WritableNativeMap: a plain (Linked)HashMap whose
// toString() is its JSON text.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class WritableNativeMap implements WritableMap {
    final Map<String, Object> map = new LinkedHashMap<>();

    private Object value(String name) {
        if (!map.containsKey(name)) throw new NoSuchElementException("No such key: " + name);
        return map.get(name);
    }

    @Override public boolean hasKey(String name) { return map.containsKey(name); }
    @Override public ReadableType getType(String name) { return WritableNativeArray.typeOf(value(name)); }
    @Override public boolean getBoolean(String name) { return (Boolean) value(name); }
    @Override public double getDouble(String name) { return ((Number) value(name)).doubleValue(); }
    @Override public int getInt(String name) { return WritableNativeArray.toInt(value(name)); }
    @Override public String getString(String name) { return (String) value(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) value(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) value(name); }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(map.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    @Override public void putNull(String key) { map.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { map.put(key, value); }
    @Override public void putDouble(String key, double value) { map.put(key, value); }
    @Override public void putInt(String key, int value) { map.put(key, value); }
    @Override public void putString(String key, String value) { map.put(key, value); }
    /**
     * Any ReadableArray here, and any ReadableMap in putMap, is stored as given, where React
     * Native accepts only its native types and rejects others.
     */
    @Override public void putArray(String key, ReadableArray value) { map.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { map.put(key, value); }

    @Override
    public String toString() {
        return WritableNativeArray.toJson(this).toString();
    }
}
