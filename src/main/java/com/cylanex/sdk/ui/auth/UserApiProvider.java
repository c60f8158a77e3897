/*
 * Runs the login chain and two other account requests. showAuthDialog asks for privacy consent;
 * consent opens LoginDialog, and its submit posts credentials to the login endpoint. A 200 reply
 * saves the Account and posts its token to the secondary-login endpoint. A 200 there saves the
 * secondary account, closes both dialogs and fires the internal completed callback, then the
 * public one. A failed step clears both saved accounts and reports through onAuthFailure.
 * authPromptPending and loginDialog stop duplicate prompts and dialogs. logout and
 * setUserPlayerCharacters are separate requests that do not touch that state.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录（隐私协议 -> 登录框 -> 登录 -> 小号登录）、注销及角色上报
 */
public class UserApiProvider implements IUserApiProvider {
    private final Activity activity;
    /**
     * One loading dialog per provider. It is shown when login is submitted and stays up through
     * the secondary request. Success, failure and cancel each dismiss it.
     */
    private final LoadingDialogWrapper loadingDialogWrapper;
    private OnAuthCompletedCallbacks onAuthCompletedCallbacks;
    /**
     * Set by login. showAuthDialog alone keeps whatever callbacks the last login passed, possibly
     * null.
     */
    private OnAuthCallbacks onAuthCallbacks;
    // 显示中的登录框，同一时间只有一个
    private LoginDialog loginDialog;
    // 等待答复的权限与隐私提示，同一时间只有一个
    private boolean authPromptPending;

    public UserApiProvider(Activity activity) {
        this.activity = activity;
        this.loadingDialogWrapper = LoadingDialogWrapper.create(activity);
    }

    @Override
    public void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callbacks) {
        this.onAuthCompletedCallbacks = callbacks;
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Replaces earlier callbacks, so a second login during a pending one sends every later
        // result to the new callbacks.
        this.onAuthCallbacks = callbacks;
        showAuthDialog();
    }

    @Override
    public void showAuthDialog() {
        // Drops calls while a prompt is unanswered. Both answers clear the flag; a prompt that
        // never answers leaves later calls ignored.
        if (authPromptPending) {
            return;
        }
        authPromptPending = true;
        YCSDKApi.with().showPrivacyAgreementDialog(activity, new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                authPromptPending = false;
                showLoginDialog();
            }

            @Override
            public void onDenied() {
                // A refusal reports failure and shows no login dialog; nothing is saved or
                // cleared.
                authPromptPending = false;
                if (onAuthCallbacks != null) {
                    onAuthCallbacks.onAuthFailure("未同意权限与隐私协议");
                }
            }
        });
    }

    private void showLoginDialog() {
        // At most one login dialog. A failed login leaves it open, so a retry reuses it rather
        // than stacking another.
        if (loginDialog != null) {
            return;
        }
        LoginDialog dialog = new LoginDialog();
        dialog.setOnLoginListener(this::requestLogin);
        dialog.showDialog(activity.getFragmentManager());
        loginDialog = dialog;
    }

    private void dismissLoginDialog() {
        if (loginDialog != null) {
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, which can happen on the onDestroy path.
            loginDialog.dismissAllowingStateLoss();
            loginDialog = null;
        }
    }

    private void requestLogin(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // The loading dialog is shown before the request. Success does not hide it here because
        // the secondary request follows.
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String rawResult) throws Throwable {
                return Account.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                // Only code 200 counts as success; any other code ends login with the server's
                // msg. The Account is saved before the secondary request, so a later failure
                // clears it again through onLoginFailure.
                if (result.getCode() == 200) {
                    AccountManager.with().saveAccount(result.getData());
                    requestSecondaryLogin(result.getData());
                } else {
                    onLoginFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport error gets the same fixed message, and the exception is not
                // passed on.
                onLoginFailure("登录失败，请检查网络!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancel only hides the loading dialog. No failure callback runs and no saved
                // account is cleared.
                loadingDialogWrapper.dismiss();
            }
        });
    }

    private void requestSecondaryLogin(final Account account) {
        Map<String, String> params = new HashMap<>();
        // Uses the token from the primary login reply just received, not one read back from
        // AccountManager.
        params.put("token", account.getToken());
        ClientRequest.with().post(HostConstants.secondaryLogin, params,
                new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
                    @Override
                    public ResultBody<SecondaryAccountLoginResult> prepare(String rawResult) throws Throwable {
                        return SecondaryAccountLoginResult.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                        // A non-200 reply also clears the primary Account saved a moment earlier.
                        if (result.getCode() != 200) {
                            onLoginFailure(result.getMsg());
                            return;
                        }
                        SecondaryAccountLoginResult secondaryAccount = result.getData();
                        AccountManager.with().saveSecondaryAccount(secondaryAccount);
                        // Saving comes before closing the dialogs and the callbacks, so listeners
                        // reading AccountManager see both accounts. The internal completed
                        // callback runs before the public one.
                        loadingDialogWrapper.dismiss();
                        dismissLoginDialog();
                        if (onAuthCompletedCallbacks != null) {
                            onAuthCompletedCallbacks.onAuthCompleted(account);
                        }
                        if (onAuthCallbacks != null) {
                            // Combines primary-account fields (uid, nickname, real name, ID card)
                            // with the play token from the secondary reply.
                            onAuthCallbacks.onAuthSuccess(AuthResult.buildRealNameAuthResult(account.getUid(),
                                    account.getNickname(), secondaryAccount.getUserPlayToken(),
                                    account.getRealName(), account.getIdCard()));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        onLoginFailure("登录失败，请检查网络!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancel here leaves the primary Account saved by requestLogin in place,
                        // because onLoginFailure is not called.
                        loadingDialogWrapper.dismiss();
                    }
                });
    }

    // 登录失败不保留任何账号信息
    private void onLoginFailure(String msg) {
        // Clears both accounts so no partial login survives. The login dialog stays open for
        // another attempt, and the message is both toasted and passed to onAuthFailure.
        loadingDialogWrapper.dismiss();
        AccountManager.with().clearAccount();
        AccountManager.with().clearSecondaryAccount();
        ToastHelper.show(msg);
        if (onAuthCallbacks != null) {
            onAuthCallbacks.onAuthFailure(msg);
        }
    }

    @Override
    public void logout(String token) {
        // With an empty token no request is made and nothing is reported.
        if (TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The result is only logged: no callback fires and AccountManager is not cleared here.
        ClientRequest.with().post(HostConstants.logout, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                LogHelper.d("注销结果：" + result.getCode() + " " + result.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.d("注销失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        Map<String, String> params = new HashMap<>();
        // The token is read from AccountManager at call time, so the role is sent for the account
        // currently saved.
        params.put("token", AccountManager.with().getToken());
        params.put("server_id", roleBody.getServerId());
        params.put("server_name", roleBody.getServerName());
        params.put("role_id", roleBody.getRoleId());
        params.put("role_name", roleBody.getRoleName());
        params.put("role_level", roleBody.getRoleLevel());
        ClientRequest.with().post(HostConstants.uploadRole, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Code 200 reports success and stops. Code 1001 shows TokenExceedAlertDialog and
                // still reports failure with the server msg. Any other code reports failure only.
                if (result.getCode() == 200) {
                    if (callbacks != null) {
                        callbacks.onSuccess();
                    }
                    return;
                }
                if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(activity);
                }
                if (callbacks != null) {
                    callbacks.onFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callbacks != null) {
                    // Passes the exception message as-is, which can be null.
                    callbacks.onFailure(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs this provider may own; dismiss and dismissLoginDialog are safe to
        // call when nothing is showing.
        loadingDialogWrapper.dismiss();
        dismissLoginDialog();
    }
}
