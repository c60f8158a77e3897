package com.quicksdk.apiadapter.youchenshouyou;

import android.app.Activity;

import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;

class SdkAdapter$3 implements OnSecondAccountSwitchCallbacks {
    private final UserAdapter userAdapter;
    private final Activity activity;

    SdkAdapter$3(SdkAdapter adapter, UserAdapter userAdapter, Activity activity) {
        this.userAdapter = userAdapter;
        this.activity = activity;
    }

    @Override
    public void onSwitch() {
        userAdapter.login(activity);
    }
}
