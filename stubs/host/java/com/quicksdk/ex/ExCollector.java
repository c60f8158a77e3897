/* Stand-in for the host framework's error collector: it only logs what an adapter reports. */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    public static void reportError(Throwable throwable, ExNode node) {
        Log.e("ExCollector", "error at " + node, throwable);
    }
}
