// Stand-in for the React Native host interface com.facebook.react.bridge.Callback: the JS side's answer function.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
