/* Stand-in for the host framework's login notifier: the game implements it, the adapter calls it. */
package com.quicksdk.notifier;

public interface LoginNotifier {
    void onSuccess(String uid, String userName, String token);

    void onFailed(String message, String trace);
}
