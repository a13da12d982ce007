// Stand-in for the React Native host interface com.facebook.react.bridge.NativeModule: a module JS calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
