/*
 * Runs one Robolectric test that drives SDK initialisation from the host side. It builds a real
 * activity, starts a local server and writes the channel settings into the shared AppConfig
 * singleton. It then registers an init notifier and calls the adapter's init. After that it pumps
 * the main looper until the notifier has filled its one-slot result array or about five seconds
 * pass. main runs the same test outside a test runner and turns the JUnit result into the process
 * exit code.
 */
package com.cylanex.sdk.example;

import android.app.Activity;
import android.os.Looper;

import com.cylanex.sdk.server.SdkServerStub;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.youchenshouyou.SdkAdapter;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A minimal game doing the host's part: it configures the channel, sets the init notifier, loads
 * the adapter and prints what the notifier reported. The SDK server is the in-process stand-in.
 * Run with -DgameID= to see an init failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static void main(String[] args) {
        // Exit code 0 only when the run had no failures, so a script can check the outcome.
        System.exit(JUnitCore.runClasses(ExampleGame.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkServerStub server = new SdkServerStub("example-secret");
        AppConfig config = AppConfig.getInstance();
        // The gameID system property overrides the default 1001; an empty property value is passed
        // on unchanged.
        config.setConfigValue("gameID", System.getProperty("gameID", "1001"));
        config.setConfigValue("gameName", "示例游戏");
        config.setConfigValue("secretKey", "example-secret");
        // The secret above matches the one given to the server, and sdkAddress takes whatever
        // address start() returns, so the server must be started before init.
        config.setConfigValue("sdkAddress", server.start());
        config.setConfigValue("AutoLogin", "true");

        // One-element array so the anonymous notifier can write a result the test reads back; null
        // means no answer yet.
        final String[] reported = new String[1];
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                reported[0] = "init notifier: success";
            }

            @Override
            public void onFailed(String message, String trace) {
                reported[0] = "init notifier: failed: " + message;
            }
        });
        SdkAdapter.getInstance().init(activity);
        // Up to 500 rounds of 10 ms of looper time plus a 10 ms real sleep, about 5 s in all,
        // stopping as soon as either notifier method has written. idleFor runs posted main-thread
        // work, and the sleep gives other threads time to post it.
        for (int i = 0; i < 500 && reported[0] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println(reported[0] == null ? "init notifier: no answer" : reported[0]);
        server.stop();
    }
}
