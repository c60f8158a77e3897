/*
 * Contract that UserApiProvider implements: the login flow, logout by token, role upload, and
 * onDestroy to close its dialogs.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;

/**
 * 用户登录、注销及角色上报
 */
public interface IUserApiProvider {
    void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callbacks);

    void login(OnAuthCallbacks callbacks);

    void showAuthDialog();

    void logout(String token);

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void onDestroy();
}
