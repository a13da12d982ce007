// Stand-in for the React Native host interface com.facebook.react.bridge.JavaScriptModule: a module on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
