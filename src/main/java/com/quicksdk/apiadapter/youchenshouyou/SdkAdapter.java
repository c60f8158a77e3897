/*
 * Connects the YCSDKApi SDK to the QuickSDK adapter contract for initialization and exit. init
 * reads game settings from AppConfig, builds an Option, registers with YCSDKApi and installs
 * listener objects. Results come back through the nested callback classes, which forward to
 * initSuccessed or initFailed, or to UserAdapter for logout and account switches. exit shows the
 * SDK's exit dialog, and ExitGameCallbacks reports success. Exceptions thrown directly inside
 * either method are sent to ExCollector and routed to the matching failure method, and each notify
 * method only logs when the QuickSDK notifier is unset.
 */
package com.quicksdk.apiadapter.youchenshouyou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.data.Option;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Reuses ActivityAdapter's tag, so both classes log under the same tag.
     */
    static String TAG = ActivityAdapter.TAG;
    /**
     * Only the constructor assigns this, to true, so isShowExitDialog always reports true.
     */
    private boolean showExitDialog;

    public SdkAdapter() {
        this.showExitDialog = true;
    }

    /**
     * Returns the holder-created shared instance; the public constructor can still create others.
     */
    public static SdkAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    /**
     * Writes the full stack trace to the error log between begin and end marker lines.
     */
    public static void printThrowableInfo(Throwable throwable) {
        Log.e(TAG, "====printThrowableInfo begin====");
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        Log.e(TAG, writer.toString());
        Log.e(TAG, "====printThrowableInfo end====");
    }

    /**
     * Left empty, so no update check is done.
     */
    @Override
    public void checkUpdate(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {
        Log.d(TAG, "exit");
        try {
            // The exit outcome arrives through the ExitGameCallbacks callback. Only exceptions thrown
            // while showing the dialog reach the catch.
            YCSDKApi.with().showExitGameAlertDialog(new ExitGameCallbacks(this));
            return;
        }
        catch(Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            this.exitFailed(e);
            return;
        }
    }

    /**
     * A null message becomes "", so the notifier never gets a null reason; the second argument is
     * always "".
     */
    public void exitFailed(String message) {
        Log.e(TAG, "exit failed :" + message);
        if(QuickSDK.getInstance().getExitNotifier() != null) {
            String reason = (message == null ? "" : message);
            QuickSDK.getInstance().getExitNotifier().onFailed(reason, "");
        }
    }

    /**
     * Unlike the String overload, this passes throwable.getMessage() unchanged, and that value may
     * be null.
     */
    public void exitFailed(Throwable throwable) {
        Log.e(TAG, "exit failed");
        SdkAdapter.printThrowableInfo(throwable);
        if(QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(throwable.getMessage(), "");
        }
    }

    public void exitSuccessed() {
        Log.d(TAG, "exit successed");
        if(QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    /**
     * Hardcoded; it equals BuildConfig.SDK_VERSION but does not read it.
     */
    @Override
    public String getChannelSdkVersion() {
        return "2.0.6";
    }

    @Override
    public String getSdkSubVersion() {
        return "10";
    }

    /**
     * Only exceptions thrown during this setup reach the catch; an initialization failure that the
     * SDK reports later arrives through InitCallbacks.onInitFailure instead.
     */
    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        try {
            String gameId = AppConfig.getInstance().getConfigValue("gameID");
            String gameName = AppConfig.getInstance().getConfigValue("gameName");
            String secretKey = AppConfig.getInstance().getConfigValue("secretKey");
            String sdkAddress = AppConfig.getInstance().getConfigValue("sdkAddress");
            Log.d(TAG, "sdkAddress == " + sdkAddress);
            // The promote id is fixed at "0" and debug is off; secretKey is passed as the access
            // key and sdkAddress as the IP address.
            Option option = Option.newBuilder().setPromoteId("0").setPromoteAccount("\u81EA\u7136\u6CE8\u518C").setGameId(gameId).setGameName(gameName).setAccessKey(secretKey).setIpAddress(sdkAddress).setDebug(false).build();
            YCSDKApi.with().register(activity, option, new InitCallbacks(this));
            // A missing "AutoLogin" key means no auto login after a switch.
            YCSDKApi.with().setAfterSwitchAccountAutoLogin("true".equals(AppConfig.getInstance().getConfigValue("AutoLogin")));
            // The logout and account-switch listeners hold the UserAdapter singleton, so those SDK
            // events reach the user login flow.
            UserAdapter userAdapter = UserAdapter.getInstance();
            YCSDKApi.with().setOnLogoutCallback(new LogoutCallbacks(userAdapter));
            YCSDKApi.with().setOnSecondAccountSwitchCallbacks(new AccountSwitchCallbacks(userAdapter, activity));
            YCSDKApi.with().setOnAntiAddictionCallbacks(new AntiAddictionCallbacks());
        }
        catch(Exception e) {
            ExCollector.reportError(e, ExNode.INIT);
            this.initFailed(e);
        }
    }

    public void initFailed(String message) {
        Log.e(TAG, "init failed:" + message);
        if(QuickSDK.getInstance().getInitNotifier() != null) {
            String reason = (message == null ? "" : message);
            QuickSDK.getInstance().getInitNotifier().onFailed(reason, "");
        }
    }

    public void initFailed(Throwable throwable) {
        Log.e(TAG, "init failed");
        SdkAdapter.printThrowableInfo(throwable);
        if(QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(throwable.getMessage(), "");
        }
    }

    public void initSuccessed() {
        Log.d(TAG, "init successed");
        if(QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return this.showExitDialog;
    }

    private static class AdapterHolder {
        static final SdkAdapter INSTANCE = new SdkAdapter();
    }

    /**
     * Turns the SDK's init result into this adapter's initSuccessed or initFailed(String) calls.
     */
    private static class InitCallbacks implements OnInitCallbacks {
        private final SdkAdapter adapter;

        InitCallbacks(SdkAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onInitSuccess() {
            adapter.initSuccessed();
        }

        @Override
        public void onInitFailure(String msg) {
            adapter.initFailed(msg);
        }
    }

    private static class LogoutCallbacks implements OnLogoutCallbacks {
        private final UserAdapter userAdapter;

        LogoutCallbacks(UserAdapter userAdapter) {
            this.userAdapter = userAdapter;
        }

        @Override
        public void onLogout() {
            userAdapter.logoutSuccessed();
        }
    }

    /**
     * On a second-account switch, starts a new login using the activity that was captured when
     * init ran.
     */
    private static class AccountSwitchCallbacks implements OnSecondAccountSwitchCallbacks {
        private final UserAdapter userAdapter;
        private final Activity activity;

        AccountSwitchCallbacks(UserAdapter userAdapter, Activity activity) {
            this.userAdapter = userAdapter;
            this.activity = activity;
        }

        @Override
        public void onSwitch() {
            userAdapter.login(activity);
        }
    }

    /**
     * Adds no behavior of its own; anti-addiction events get whatever the interface itself
     * defines.
     */
    private static class AntiAddictionCallbacks implements OnAntiAddictionCallbacks {
    }

    /**
     * The only callback it overrides reports success, so in this class exitFailed is reached only
     * through exceptions caught in exit.
     */
    private static class ExitGameCallbacks implements OnExitGameCallbacks {
        private final SdkAdapter adapter;

        ExitGameCallbacks(SdkAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onCallback() {
            adapter.exitSuccessed();
        }
    }
}
