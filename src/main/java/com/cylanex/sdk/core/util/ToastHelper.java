/*
 * Shows a short toast from any thread by posting it to the main looper with the application
 * context, so no activity is needed.
 */
package com.cylanex.sdk.core.util;

import android.widget.Toast;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;

public class ToastHelper {
    public static void show(final String msg) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationWrapper.context(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
