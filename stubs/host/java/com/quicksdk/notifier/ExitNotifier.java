/* Stand-in for the host framework's exit notifier: the game implements it, the adapter calls it. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
