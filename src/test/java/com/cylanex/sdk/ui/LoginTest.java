/*
 * Drives the login flow through YCSDKApi and its dialogs: the privacy prompt, username and
 * password login, logout and role upload. Dialogs are found by tag and clicked by view id name
 * through helpers of the test base. Each test checks what the SDK leaves in AccountManager, which
 * callbacks fire, and whether the float window shows.
 */
package com.cylanex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends SdkTestBase {

    @Test
    public void privacyPromptGrantsDeniesAndShowsThePolicy() {
        assertNull(register(option("1001", ACCESS_KEY)));
        List<String> answers = new ArrayList<>();
        OnAuthorizeCallbacks callbacks = new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        YCSDKApi.with().showPrivacyAgreementDialog(activity, callbacks);
        DialogFragment prompt = fragment("PermissionsPromptDialog");
        // The prompt is 320 dp wide, converted to pixels with the activity's display metrics.
        assertEquals(DisplayHelper.dp2px(activity, 320), prompt.getDialog().getWindow().getAttributes().width);
        // Cancelling reports denied; the second showing opens the policy page, whose confirm
        // returns to the prompt, and confirming the prompt reports granted.
        click(prompt, "permissions_cancel");
        YCSDKApi.with().showPrivacyAgreementDialog(activity, callbacks);
        click(fragment("PermissionsPromptDialog"), "permissions_policy");
        click(fragment("privacy_policy"), "privacy_policy_confirm");
        click(fragment("PermissionsPromptDialog"), "permissions_confirm");
        assertEquals(List.of("denied", "granted"), answers);

        // Confirmed once and the permission held: no prompt any more.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        YCSDKApi.with().showPrivacyAgreementDialog(activity, callbacks);
        // Once the prompt has been confirmed and the permission is granted, no dialog appears and
        // granted is reported straight away.
        assertNull(fragment("PermissionsPromptDialog"));
        assertEquals(List.of("denied", "granted", "granted"), answers);
    }

    @Test
    public void loginSavesTheAccountAndShowsTheFloatWindow() {
        List<AuthResult> realNameResults = new ArrayList<>();
        // The real-name callback receives the AuthResult, whose user id and play token must match
        // the account saved by login.
        YCSDKApi.with().setOnRealNameAuthCallbacks(realNameResults::add);
        registerAndLogin("amy", "secret");
        // authResults is filled by the test base as "success:" plus the user id.
        assertEquals(List.of("success:10001"), authResults);
        assertEquals("10001", realNameResults.get(0).getUserId());
        assertEquals(AccountManager.with().getUserPlayToken(), realNameResults.get(0).getUserPlayToken());
        assertEquals("amy", AccountManager.with().getUsername());
        // A successful login creates a secondary account and a refused one clears it, as the next
        // test checks.
        assertNotNull(AccountManager.with().getSecondaryAccount());
        assertTrue(YCSDKApi.with().isShowingFloatWindow());
        assertNull(fragment("LoginDialog"));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        assertNull(register(option("1001", ACCESS_KEY)));
        YCSDKApi.with().autoLogin();
        // With a blank password the SDK shows a toast and sends no request, so the login dialog
        // stays open.
        typeLogin("amy", "");
        settle();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment("LoginDialog"));
    }

    @Test
    public void aRefusedLoginOrPromptKeepsNothing() {
        registerAndLogin("amy", "secret");
        // A second attempt with a wrong password fails with the server's message and drops the
        // earlier login state.
        login("amy", "wrong");
        assertEquals("failure:密码错误", authResults.get(1));
        assertFalse(AccountManager.with().isAuthToken());
        assertNull(AccountManager.with().getSecondaryAccount());

        // A new login attempt first shows the privacy prompt; cancelling it fails the login with a
        // message of its own.
        startLogin();
        click(fragment("PermissionsPromptDialog"), "permissions_cancel");
        assertEquals("failure:未同意权限与隐私协议", authResults.get(2));
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() {
        registerAndLogin("amy", "secret");
        List<String> logouts = new ArrayList<>();
        // The logout callback fires once, the auth token is cleared and the float window is
        // hidden.
        YCSDKApi.with().setOnLogoutCallback(() -> logouts.add("logout"));
        YCSDKApi.with().logout();
        assertEquals(List.of("logout"), logouts);
        assertFalse(AccountManager.with().isAuthToken());
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
    }

    @Test
    public void roleUploadReachesTheServerAndAnExpiredTokenLogsOut() {
        registerAndLogin("amy", "secret");
        List<String> results = new ArrayList<>();
        OnUserPlayerCharactersCallbacks callbacks = new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(String msg) {
                results.add(msg);
            }
        };
        RoleBody role = RoleBody.newBuilder().setServerId("s1").setServerName("一区").setRoleId("r1")
                .setRoleName("剑客").setRoleLevel("10").build();
        YCSDKApi.with().setUserPlayerCharacters(role, callbacks);
        waitFor(() -> results.size() == 1);
        // The mock server records the role as server id, role id and level joined by slashes.
        assertEquals("s1/r1/10", server.roleOf("amy"));

        Account stale = AccountManager.with().getAccount();
        // Saving a token the server rejects makes the next upload fail with the expired-login
        // message and show an alert; confirming that alert ends the session.
        stale.setToken("expired");
        AccountManager.with().saveAccount(stale);
        YCSDKApi.with().setUserPlayerCharacters(role, callbacks);
        waitFor(() -> results.size() == 2);
        assertEquals(List.of("ok", "登录已过期"), results);
        DialogFragment alert = fragment("MsgAlertDialog");
        click(alert, "msg_alert_confirm");
        assertFalse(AccountManager.with().isAuthToken());
    }
}
