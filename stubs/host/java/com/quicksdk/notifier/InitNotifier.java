/* Stand-in for the host framework's init notifier: the game implements it, the adapter calls it. */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
