// Stand-in for React Native's ReactContext: wraps a real Android Context and joins it to the JS side
// and the activity that the host hands in.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private JavaScriptModule mJSModules;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The host attaches the JS side, which implements every JavaScriptModule it serves; null detaches it. */
    public void initializeWithInstance(JavaScriptModule jsModules) {
        mJSModules = jsModules;
    }

    public boolean hasActiveCatalystInstance() {
        return mJSModules != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mJSModules);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    /** Called from the activity's onNewIntent. */
    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
