// Stand-in for the React Native host class com.facebook.react.bridge.Arguments: makes the bridge's maps and arrays.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
