/*
 * Public entry points of the SDK gathered in one interface. Registration takes an activity plus
 * either a parameter file name or an Option, each form with an optional init callback. The other
 * groups are activity-result forwarding, the floating window and menu, and the privacy dialog.
 * Then come login, logout, account switching and auto-login, role reporting, anti-addiction and
 * real-name handling, recharge, and exit. Some callbacks come with a single call such as login or
 * recharge. Others are handed over through set methods that take a callback without starting an
 * action.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.content.Intent;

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
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;

/**
 * SDK对外接口
 */
public interface IYCSDKApi {
    String getVersion();

    void register(Activity activity, String fileName);

    void register(Activity activity, String fileName, OnInitCallbacks callbacks);

    void register(Activity activity, Option option);

    void register(Activity activity, Option option, OnInitCallbacks callbacks);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void showFloatWindow(boolean isShowing);

    boolean isShowingFloatWindow();

    void showMenu(boolean isOpen);

    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);

    void login(OnAuthCallbacks callbacks);

    void logout();

    void setOnLogoutCallback(OnLogoutCallbacks callbacks);

    void setAfterSwitchAccountAutoLogin(boolean autoLogin);

    void autoLogin();

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    void recharge(OrderBody paymentBody, OnRechargeResultCallbacks callbacks);

    void showExitGameAlertDialog(OnExitGameCallbacks callbacks);

    void setOnExitGameCallback(OnExitGameCallbacks callback);

    void exit();
}
