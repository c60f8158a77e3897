package com.cylanex.sdk.ui.auth;

import android.app.Activity;

import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;

// SKELETON: to be filled
public class UserApiProvider implements IUserApiProvider {
    private final Activity activity;

    public UserApiProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callbacks) {
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
    }

    @Override
    public void showAuthDialog() {
    }

    @Override
    public void logout(String token) {
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks) {
    }

    @Override
    public void onDestroy() {
    }
}
