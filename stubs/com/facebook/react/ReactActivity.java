// Stand-in for the React Native host class com.facebook.react.ReactActivity: the activity that shows the JS app's
// main component (here a plain Activity; the JS side is the console or a test).
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
    /** The name the JS app registered its main component under. */
    protected String getMainComponentName() {
        return null;
    }
}
