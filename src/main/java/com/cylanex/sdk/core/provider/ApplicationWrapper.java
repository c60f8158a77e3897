/*
 * Process-wide static holder for the host Application and a list of live activities. register
 * records the activity. The first time it sees a given Application, it installs lifecycle
 * callbacks that add each created activity and remove each destroyed one. The list is guarded by
 * the class lock, and readers get a copy. Before any registration, context() falls back to the
 * framework's current application through reflection.
 */
package com.cylanex.sdk.core.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cylanex.sdk.core.image.ImageOptions;
import com.cylanex.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有游戏的Application，并记录存活的Activity
 */
public class ApplicationWrapper {
    private static Application application;
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * 注册前返回当前进程的Application，因为参数文件可能在注册之前读取
     */
    public static Context context() {
        if (application == null) {
            try {
                // Reflective call to the framework's hidden ActivityThread.currentApplication; any
                // reflective failure becomes IllegalStateException, and a null result is returned
                // as is.
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no running application", e);
            }
        }
        return application;
    }

    public static synchronized void register(Activity activity) {
        // The activity passed in is recorded directly, because its creation may have happened
        // before the callbacks below were installed.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        // Callbacks are installed once per Application, so a later call with the same Application
        // only adds the activity. A different Application replaces the field and installs another
        // set, and the earlier set stays registered.
        if (application == activity.getApplication()) {
            return;
        }
        application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                synchronized (ApplicationWrapper.class) {
                    // Same duplicate check as in register, so an activity that is both registered
                    // and then reported as created is listed once.
                    if (!activities.contains(created)) {
                        activities.add(created);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                synchronized (ApplicationWrapper.class) {
                    activities.remove(destroyed);
                }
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
        });
    }

    public static synchronized List<Activity> getActivitiesByApplication() {
        // Copy taken under the lock, so callers can iterate over it while activities are being
        // created or destroyed.
        return new ArrayList<>(activities);
    }

    public static ImageOptions getImageDefaultOption() {
        // Looked up by name on every call; if the drawable is absent the id is 0, which makes bind
        // skip the placeholder.
        return new ImageOptions(ResHelper.getDrawableId(context(), "yc_image_placeholder"));
    }
}
