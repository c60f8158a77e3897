/*
 * Base for Robolectric tests that drive the SDK as a game would. Each test gets a fresh SDK server
 * keyed by ACCESS_KEY and a bare activity, and the server is stopped afterwards. Helpers build an
 * Option that points at that server, register, and log in by tapping through the privacy prompt
 * and the login dialog, recording each login answer in authResults. Waits keep idling the main
 * looper so that callbacks posted there run, and give up after ten seconds.
 */
package com.cylanex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in and a game activity for each test, with waits that run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String ACCESS_KEY = "test-access-key";
    protected SdkServerStub server;
    /** What the login callbacks reported: "success:<uid>" or "failure:<msg>". */
    protected final List<String> authResults = new ArrayList<>();
    protected Activity activity;

    @Before
    public void startServerAndGame() throws Exception {
        server = new SdkServerStub(ACCESS_KEY);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * gameId and accessKey come from the caller, while the game name and the promote fields are
     * fixed.
     */
    protected Option option(String gameId, String accessKey) {
        return Option.newBuilder().setGameId(gameId).setGameName("测试游戏").setAccessKey(accessKey)
                .setIpAddress(server.url()).setPromoteId("0").setPromoteAccount("自然注册").build();
    }

    /** Registers the SDK with this server and waits for the init result; returns null on success. */
    protected String register(Option option) {
        // A one-element array lets the anonymous callbacks set the answer. null means no answer
        // yet, and success is stored as an empty string so it differs from null.
        final String[] result = new String[1];
        YCSDKApi.with().register(activity, option, new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                result[0] = "";
            }

            @Override
            public void onInitFailure(String msg) {
                result[0] = msg;
            }
        });
        waitFor(() -> result[0] != null);
        // The empty success marker is turned back into null, and any failure message is returned
        // as it is.
        return result[0].isEmpty() ? null : result[0];
    }

    /** Registers, then logs in through the privacy prompt and the login dialog as a player would. */
    protected void registerAndLogin(String username, String password) {
        // Fails the test unless registration with game id 1001 and the shared access key succeeds.
        assertTrue(register(option("1001", ACCESS_KEY)) == null);
        login(username, password);
    }

    protected void login(String username, String password) {
        // The current count is remembered so the wait ends on this login's answer and not on an
        // earlier one.
        int answers = authResults.size();
        startLogin();
        typeLogin(username, password);
        waitFor(() -> authResults.size() > answers);
    }

    /** Calls the SDK's login, whose answer goes to authResults. */
    protected void startLogin() {
        YCSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                authResults.add("success:" + result.getUserId());
            }

            @Override
            public void onAuthFailure(String msg) {
                authResults.add("failure:" + msg);
            }
        });
    }

    /** Confirms the privacy prompt if it shows, then types into the login dialog and taps login. */
    protected void typeLogin(String username, String password) {
        // Dialogs are found by fragment tag. The prompt is optional, but the login dialog must be
        // present for the lines below to find its fields.
        DialogFragment prompt = fragment("PermissionsPromptDialog");
        if (prompt != null) {
            click(prompt, "permissions_confirm");
        }
        DialogFragment login = fragment("LoginDialog");
        ((EditText) view(login, "login_username")).setText(username);
        ((EditText) view(login, "login_password")).setText(password);
        click(login, "login_button");
    }

    protected void click(DialogFragment dialog, String idName) {
        view(dialog, idName).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(BooleanSupplier condition) {
        // Sets a 10-second deadline. Each pass idles the looper, checks the condition, then sleeps
        // 5 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout the condition is checked one last time, and the test fails with "timed out"
        // if it is still false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending requests finish and their answers run. */
    protected void settle() {
        // Waits a fixed 300 ms while still idling the looper, for cases where there is no
        // condition to wait on.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog that was just shown
        // can be found. The result is null if no fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected <T extends View> T view(DialogFragment dialog, String idName) {
        // The lookup goes through the dialog's window because a dialog fragment's views live
        // there; ids are resolved by name at runtime.
        return dialog.getDialog().findViewById(ResHelper.getId(activity, idName));
    }
}
