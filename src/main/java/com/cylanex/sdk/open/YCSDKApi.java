/*
 * Acts as the single public entry point of the SDK, as a lazily created singleton. register
 * validates its input and remembers the game activity. It then creates the sensor helper, float
 * window, notice provider and user provider, and saves the options; only a successful save marks
 * registration complete and reports success. Login, the menu, recharge and the dialogs all read
 * shared state: the stored activity, the providers built during registration, and the
 * AccountManager login data. Destroying the game activity triggers destroy, which releases the
 * providers, closes the menu and logs out; exit finishes every activity and ends the process.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.SensorHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.window.FloatWindow;
import com.cylanex.sdk.core.window.IFloatWindowProvider;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.account.RealNameAuthDispatcher;
import com.cylanex.sdk.ui.auth.IUserApiProvider;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.auth.UserApiProvider;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.common.PrivacyPolicyDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.cylanex.sdk.ui.notice.INoticeApiProvider;
import com.cylanex.sdk.ui.notice.NoticeApiProvider;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.recharge.RechargeFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SDK的对外数据接口实现对象
 */
public class YCSDKApi implements IYCSDKApi, OnAuthCompletedCallbacks {

    /**
     * Marked volatile so the double-checked locking in with() never hands back a partly
     * constructed instance.
     */
    private static volatile IYCSDKApi manager;

    /**
     * Static, so the value taken from the Option in initSdkOptions can be read through isDebug()
     * without an instance.
     */
    private static boolean isDebug = false;
    /**
     * Set to true only when the options are saved successfully. destroy uses it to skip cleanup
     * when registration never finished.
     */
    private boolean isRegisterCompleted;
    /**
     * Holds the game activity passed to register. Menu, recharge, exit-dialog and exit code all
     * read it through getActivity().
     */
    private final AtomicReference<Activity> activityReference = new AtomicReference<>();
    private SensorHelper sensorHelper;
    private IFloatWindowProvider iFloatWindowProvider;
    private IUserApiProvider iUserApiProvider;
    private INoticeApiProvider iNoticeApiProvider;

    public static IYCSDKApi with() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (manager == null) {
            synchronized (YCSDKApi.class) {
                if (manager == null) {
                    manager = new YCSDKApi();
                }
            }
        }
        return manager;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 获取SDK版本号
     */
    @Override
    public String getVersion() {
        // The same version text is hard-coded in the log tag and in the cached-version preference
        // checks below, so all of them must change together.
        return "2.0.6";
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏主Activity
     * @param fileName assets下的参数文件名，非路径
     */
    @Override
    public void register(Activity activity, String fileName) {
        register(activity, fileName, null);
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏主Activity
     * @param fileName assets下的参数文件名，非路径
     */
    @Override
    public void register(Activity activity, String fileName, OnInitCallbacks callbacks) {
        // Every register overload ends up in register(Activity, Option, OnInitCallbacks).
        register(activity, Option.getOption(fileName), callbacks);
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏主Activity
     * @param option   sdk信息
     */
    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏主Activity
     * @param option   sdk信息
     */
    @Override
    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        // A null activity or option is reported through the callback if one was given. The method
        // then returns before any state is touched.
        if (activity == null) {
            LogHelper.d("请检查SDK初始化参数activity == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数activity == null");
            }
            return;
        }

        if (option == null) {
            LogHelper.d("请检查SDK初始化参数option == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数option == null");
            }
            return;
        }

        // The activity is stored before initialisation so any code reached during setup can
        // already get it through getActivity().
        activityReference.set(activity);
        ApplicationWrapper.register(activity);
        initSdkOptions(activity, option, callbacks);
        // The lifecycle hook ties SDK teardown to the destruction of the game's main activity.
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                // 游戏进程结束时候调用
                LogHelper.d("游戏进程结束");
                YCSDKApi.this.destroy();
            }
        };
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    private void initSdkOptions(Activity activity, Option option, OnInitCallbacks callbacks) {
        isDebug = option.isDebug();
        Log.d("CylaNexSDK-v2.0.6", "========== 开始初始化SDK ===========");

        sensorHelper = createSensor(activity);
        IFloatWindowProvider provider = createFloatWindow(activity);
        iFloatWindowProvider = provider.create();
        // This flag enables the sensor-driven show/hide of the float window set up in
        // createSensor.
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        iNoticeApiProvider = new NoticeApiProvider();
        iUserApiProvider = new UserApiProvider(activity);
        // After a login succeeds, the user provider calls back into onAuthCompleted on this
        // object.
        iUserApiProvider.setOnAuthCompletedCallbacks(this);

        // The providers above already exist whatever the save result is. Only onSuccess sets
        // isRegisterCompleted, posts the success callback, points HostConstants at the option's IP
        // address and starts the update check.
        OptionManager.with().save(Option.checkOptionParams(option), new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option option) {
                isRegisterCompleted = true;
                Log.d("CylaNexSDK-v2.0.6", "========== SDK初始化完成 ==========");
                LogHelper.d("SDK初始化参数：" + option.toString());
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitSuccess();
                        }
                    }
                });
                HostConstants.initUrl(option.getIpAddress());
                ClientRequest.with().getUpdateResult(activity);
            }

            @Override
            public void onFailure(final String msg) {
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitFailure(msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 处理头像相册 or 头像相机回调
        PictureSelectorProvider.with().setOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 创建悬浮窗，点击显示菜单
     */
    private IFloatWindowProvider createFloatWindow(Context context) {
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(3)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1f, 0.5f)
                .build();
    }

    /**
     * 创建悬浮窗的内容View
     */
    private FloatView createFloatWindowView(Context context) {
        FloatView content = new FloatView(context);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the float window opens the menu. For a logged-out user, showMenu shows
                // the auth dialog instead.
                showMenu(true);
            }
        });
        return content;
    }

    /**
     * 显示/隐藏悬浮窗
     *
     * @param isShowing true-显示，false-隐藏
     */
    @Override
    public void showFloatWindow(boolean isShowing) {
        // Both float-window methods do nothing until initSdkOptions has created the provider; the
        // query method returns false.
        if (iFloatWindowProvider == null) {
            // 该属性由SDK初始化时创建，未初始化完成不可调用
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iFloatWindowProvider.setVisible(isShowing);
    }

    /**
     * 悬浮框是否显示中
     * true-显示中，false-非显示中
     */
    @Override
    public boolean isShowingFloatWindow() {
        if (iFloatWindowProvider == null) {
            // 该属性由SDK初始化时创建，未初始化完成不可调用
            LogHelper.d("SDK初始化未完成!");
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    private SensorHelper createSensor(Activity activity) {
        return new SensorHelper(activity).setOnSensorEventListener(new SensorHelper.OnSensorEventListener() {
            @Override
            public void onSensorEvent() {
                boolean fwAction = PreferencesHelper.getDefault().getBoolean("xian_tu_float_window_action", false);
                if (fwAction) {
                    // With the action flag set, each sensor event inverts the window for a
                    // logged-in user: if it is hidden it shows, and if it is showing it hides. For
                    // a logged-out user, every event passes false, so the window stays hidden.
                    boolean isShowing = isShowingFloatWindow();
                    boolean isAuthToken = AccountManager.with().isAuthToken();
                    showFloatWindow(isAuthToken && !isShowing);
                }
            }
        });
    }

    /**
     * 显示/隐藏菜单
     *
     * @param isOpen true-显示，false-隐藏
     */
    @Override
    public void showMenu(boolean isOpen) {
        if (getActivity() == null) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        }

        // Only opening is redirected to authentication. A close request still goes on to dismiss
        // any menu that is showing.
        if (isOpen && !AccountManager.with().isAuthToken() && iUserApiProvider != null) {
            // 用户未登录情况下，执行权限协议/登录操作
            iUserApiProvider.showAuthDialog();
            return;
        }

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("cylanex_menu_content");
        try {
            if (isOpen) {
                // Any visible menu carrying the same tag is removed first, so opening again leaves
                // a single menu on screen.
                if (null != fragment && fragment.isVisible()) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.showDialog(fragmentManager, "cylanex_menu_content");
            } else if (null != fragment && fragment.isVisible() && fragment instanceof MenuFragment) {
                ((MenuFragment) fragment).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            // A failed show or dismiss is logged with the operation name and never reaches the
            // caller.
            String op = isOpen ? "show" : "dismiss";
            Log.e(getClass().getSimpleName(), op + " menu failure!");
        }
    }

    /**
     * 弹出权限与隐私协议弹框
     */
    @Override
    public void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks) {
        if (activity == null) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        boolean granted = PermissionHelper.hasPermissions(activity, PermissionsPromptDialog.PERMISSION);
        boolean isShowDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // Because the default equals the current version, a missing cache counts as up to date.
        // Only a different stored version string forces the prompt again.
        String sdkLastVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.0.6");
        LogHelper.d("检测权限与协议协议是否授权:" + granted);

        // 当存在所有权限且已经弹出过权限提示框且本地保存的版本号又与新版本一致才不会弹框
        if (granted && isShowDialog && sdkLastVersion.equals("2.0.6")) {
            // On the skip path, the current version is written back before the granted callback
            // fires.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.0.6");
            LogHelper.d("已授权，并同意隐私协议!");
            if (callbacks != null) {
                callbacks.onGranted();
            }
            return;
        }

        // 弹出权限框
        showPermissionsPromptDialog(activity, callbacks);
    }

    //开启权限提示框
    private void showPermissionsPromptDialog(Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出权限弹框");
        PermissionsPromptDialog permissionsPromptDialog = new PermissionsPromptDialog();
        permissionsPromptDialog.showDialog(activity.getFragmentManager());
        permissionsPromptDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming records the version and the shown flag. The next check then skips the
                // prompt, as long as the permissions are also granted.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.0.6");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                if (callbacks != null) {
                    callbacks.onGranted();
                }
            }
        });
        permissionsPromptDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onDenied();
                }
            }
        });
        // The privacy-policy link opens the policy dialog, whose confirm button builds a fresh
        // permission prompt. The user is therefore taken back to the prompt, and the callbacks are
        // carried through.
        permissionsPromptDialog.setOnShowPrivacyPolicyCallback(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicy(activity, callbacks);
            }
        });
    }

    //开启隐私协议弹框
    private void showPrivacyPolicy(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出隐私与协议弹框");
        PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog();
        policyDialog.showDialog(activity.getFragmentManager(), "privacy_policy");
        policyDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionsPromptDialog(activity, callbacks);
            }
        });
    }

    /**
     * 唤起登录/实名认证界面授权
     */
    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Login needs the user provider that initSdkOptions creates. Before that, the call only
        // logs a message.
        if (iUserApiProvider == null) {
            // 该方法由SDK初始化时创建，未初始化完成不可调用
            LogHelper.d("SDK初始化未完成!");
            return;
        }

        iUserApiProvider.login(callbacks);
    }

    /**
     * 账号退出
     */
    @Override
    public void logout() {
        // The menu and float window are hidden before the account data is cleared.
        showMenu(false);
        showFloatWindow(false);
        // The token is read before the accounts are cleared so the provider's logout still
        // receives it. An empty token skips the clearing but still notifies callbacks and calls
        // the provider.
        String authToken = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(authToken)) {
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }

        UserApiDispatcher.with().notifyOnLogoutCallbacks();
        if (iUserApiProvider != null) {
            iUserApiProvider.logout(authToken);
        }
    }

    @Override
    public void setOnLogoutCallback(OnLogoutCallbacks callbacks) {
        UserApiDispatcher.with().addLogoutCallback(callbacks);
    }

    /**
     * 是否切换账号后自动登录
     *
     * @param autoLogin false-切换账号后不自动登录，填false时需要手动调autoLogin方法，true-切换账号后自动登录
     */
    @Override
    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        UserApiDispatcher.with().setAfterSwitchAccountAutoLogin(autoLogin);
    }

    /**
     * 手动登录
     */
    @Override
    public void autoLogin() {
        if (iUserApiProvider != null) {
            iUserApiProvider.showAuthDialog();
        } else {
            LogHelper.d("SDK初始化未完成!");
        }
    }

    @Override
    public void onAuthCompleted(Account account) {

        // The real-name result combines the id card and name from the account with the user id and
        // play token stored in AccountManager.
        String idCard = account.getIdCard();
        String realName = account.getRealName();
        String userId = AccountManager.with().getUid();
        String userPlayToken = AccountManager.with().getUserPlayToken();

        AuthResult authResult = AuthResult.buildRealNameAuthResult(
                userId, account.getNickname(), userPlayToken, realName, idCard);
        RealNameAuthDispatcher.with().notifyResult(authResult);

        // 获取游戏通知公告
        if (iNoticeApiProvider != null) {
            iNoticeApiProvider.getNoticeContent(getActivity());
        }

        // The float window is shown after every completed authentication, after the notice content
        // has been requested.
        showFloatWindow(true);
    }

    /**
     * 设置用户进入游戏后的游戏角色信息，等级提升等角色的属性变更时也需要调用
     *
     * @param roleBody value
     */
    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        if (iUserApiProvider != null) {
            iUserApiProvider.setUserPlayerCharacters(roleBody, callbacks);
        } else {
            LogHelper.d("SDK初始化未完成!");
        }
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        UserApiDispatcher.with().addSecondAccountSwitchCallbacks(callbacks);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        RealNameAuthDispatcher.with().setCallbacks(callbacks);
    }

    /**
     * 游戏充值下单
     *
     * @param paymentBody value
     */
    @Override
    public void recharge(OrderBody paymentBody, OnRechargeResultCallbacks callbacks) {
        // The result callback is stored before the login check, so it is registered even when the
        // order is refused.
        PayDispatcher.with().setCallback(callbacks);
        final SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        // Recharge needs an auth token and a secondary account whose user play token is not empty.
        // Otherwise the user sees a prompt to log in.
        if (!AccountManager.with().isAuthToken() || secondaryAccount == null ||
                TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            ToastHelper.show("请先登录");
            return;
        }

        Bundle arguments = RechargeFragment.toBundle(paymentBody);
        RechargeFragment rechargeFragment = new RechargeFragment();
        rechargeFragment.showDialog(getActivity().getFragmentManager(),
                RechargeFragment.class.getSimpleName(), arguments);
    }

    /**
     * 退出游戏时，提示用户是否退出的弹窗
     */
    @Override
    public void showExitGameAlertDialog(final OnExitGameCallbacks callbacks) {
        // Without a stored activity, no dialog appears and the exit callback never runs.
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getFragmentManager();
            new MsgAlertDialog.Builder()
                    .setTitle("退出游戏")
                    .setMessage("是否退出游戏")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callbacks != null) {
                                callbacks.onCallback();
                            }
                        }
                    }).show(manager);
        }
    }

    @Override
    public void setOnExitGameCallback(OnExitGameCallbacks callback) {
        UserApiDispatcher.with().addOnExitGameCallback(callback);
    }

    @Override
    public void exit() {
        // Exit callbacks run before the app leaves the foreground or any activity is finished.
        UserApiDispatcher.with().notifyOnExitGameCallbacks();
        if (getActivity() != null) {
            // 返回桌面
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(mainIntent);
        }
        // 退出进程
        List<Activity> activities = ApplicationWrapper.getActivitiesByApplication();
        // Every activity that ApplicationWrapper tracks is finished. The process is then killed,
        // with System.exit following killProcess.
        for (Activity activity : activities) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 游戏关闭时，会触发该函数
     */
    private void destroy() {
        if (getActivity() == null) {
            LogHelper.d("release函数所需上下文为空!");
            return;
        }

        // If registration never completed, cleanup is skipped even though some providers may
        // already exist.
        if (!isRegisterCompleted) {
            // 未完成SDK初始化流程，不执行释放
            return;
        }

        if (iUserApiProvider != null) {
            iUserApiProvider.onDestroy();
        }

        if (sensorHelper != null) {
            sensorHelper.onDestroy();
        }

        // The flag is cleared before the menu and logout calls, so a repeated destroy returns at
        // the check above.
        isRegisterCompleted = false;
        // 关闭界面，以及注销资源
        showMenu(false);
        // Logging out on close clears the stored accounts whenever a token is present and always
        // notifies the registered logout callbacks.
        logout();
    }
}
