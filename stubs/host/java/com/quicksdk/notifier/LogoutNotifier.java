/* Stand-in for the host framework's logout notifier: the game implements it, the adapter calls it. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
}
