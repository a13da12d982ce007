// Stand-in for the React Native host interface com.facebook.react.ReactApplication.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
