/*
 * Registers itself with the activity's Application when constructed. It then receives lifecycle
 * events for every activity in the app, but reacts only to the destruction of the one it was
 * given. At that point it unregisters itself before calling the onDestroy hook. The hook therefore
 * runs at most once, and the Application no longer holds this listener or its activity. Subclasses
 * override onDestroy; the other callbacks do nothing.
 */
package com.cylanex.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听指定Activity的销毁
 */
public class ActivityLifecycleCompat implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;

    public ActivityLifecycleCompat(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    protected void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            onDestroy(destroyed);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
