// Stand-in for the React Native host class com.facebook.react.uimanager.ViewManager: native views (none here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
