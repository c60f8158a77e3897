/*
 * Checks that the channel adapter classes pass SDK events to the host's notifiers in the right
 * order. Each test configures the adapter through AppConfig in init, records every notifier call
 * in notified, and compares the whole sequence at the end. SDK state is static and outlives a
 * test, so the dispatcher's lists are emptied before each test. exitTellsTheGameThenLeaves also
 * installs a SecurityManager so that a process exit turns into an exception the test can catch.
 */
package com.cylanex.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.youchenshouyou.SdkAdapter;
import com.quicksdk.apiadapter.youchenshouyou.UserAdapter;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class SdkAdapterTest extends SdkTestBase {
    private final List<String> notified = new ArrayList<>();

    /** Each SdkAdapter.init adds its callbacks to the static dispatcher, which outlives a test: start each test without them. */
    @Before
    public void forgetEarlierInits() throws Exception {
        // Every List field of the dispatcher is cleared by reflection, whatever its name, so a new
        // callback list would be covered too.
        for (Field field : UserApiDispatcher.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((List<?>) field.get(UserApiDispatcher.with())).clear();
            }
        }
    }

    @Test
    public void initReportsSuccessAndAMissingGameIdAsFailure() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                notified.add("init");
            }

            @Override
            public void onFailed(String message, String trace) {
                notified.add("init failed");
            }
        });
        // A valid game id must produce one init success. Each wait checks a count, so every step
        // waits for its own answer.
        init("1001");
        waitFor(() -> notified.size() == 1);
        // An empty game id must be reported as init failure, the second entry.
        init("");
        waitFor(() -> notified.size() == 2);
        // a config without AutoLogin still inits
        AppConfig.getInstance().setConfigValue("gameID", "1001");
        AppConfig.getInstance().setConfigValue("AutoLogin", null);
        SdkAdapter.getInstance().init(activity);
        waitFor(() -> notified.size() == 3);
        // Settling gives any late extra notification time to arrive, so the equality check also
        // shows that nothing else was reported.
        settle();
        assertEquals(List.of("init", "init failed", "init"), notified);
    }

    @Test
    public void loginLogoutAndExitReachTheHostsNotifiers() {
        init("1001");
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(String uid, String userName, String token) {
                // The entry records, as true or false, whether the token handed to the host equals
                // the one the SDK stored.
                notified.add("login " + uid + " " + userName + " " + token.equals(AccountManager.with().getUserPlayToken()));
            }

            @Override
            public void onFailed(String message, String trace) {
                notified.add("login failed");
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(() -> notified.add("logout"));
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                notified.add("exit");
            }

            @Override
            public void onFailed(String message, String trace) {
                notified.add("exit failed");
            }
        });
        UserAdapter.getInstance().login(activity);
        typeLogin("amy", "secret");
        waitFor(() -> !notified.isEmpty());

        // 切换账号 logs out, then the switch callback and AutoLogin both ask for a login: one prompt
        YCSDKApi.with().showMenu(true);
        click(fragment("cylanex_menu_content"), "account_switch");
        // Exactly one privacy prompt must be showing, even though two login requests follow the
        // switch.
        assertEquals(1, activity.getFragmentManager().getFragments().stream()
                .filter(PermissionsPromptDialog.class::isInstance).count());
        typeLogin("bob", "secret");
        // Three entries are expected: the first login, the logout and the second login.
        waitFor(() -> notified.size() == 3);
        SdkAdapter.getInstance().exit(activity);
        // The exit notifier is expected only after the confirm button of the exit dialog is
        // tapped.
        click(fragment("MsgAlertDialog"), "msg_alert_confirm");
        assertEquals(List.of("login 10001 amy true", "logout", "login 10002 bob true", "exit"), notified);
    }

    @Test
    public void exitTellsTheGameThenLeaves() {
        init("1001");
        YCSDKApi.with().setOnExitGameCallback(() -> notified.add("exit game"));
        // The previous manager is restored in finally, so the override cannot leak into later
        // tests.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The exit call becomes an exception that carries its status, so the test can
                // record "exit 0" and keep running.
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission keeps the rest of the SDK and the test runner
            // working while this manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            YCSDKApi.with().exit();
        } catch (SecurityException e) {
            notified.add(e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(List.of("exit game", "exit 0"), notified);
        // The SDK must also have started an intent with the home category and finished the game
        // activity.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets the config values this test gives SdkAdapter.init, with AutoLogin on, then settles so
     * that init's answer arrives before the test goes on.
     */
    private void init(String gameId) {
        AppConfig config = AppConfig.getInstance();
        config.setConfigValue("gameID", gameId);
        config.setConfigValue("gameName", "测试游戏");
        config.setConfigValue("secretKey", ACCESS_KEY);
        config.setConfigValue("sdkAddress", server.url());
        config.setConfigValue("AutoLogin", "true");
        SdkAdapter.getInstance().init(activity);
        settle();
    }
}
