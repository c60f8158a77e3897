package com.quicksdk.apiadapter.youchenshouyou;

import com.cylanex.sdk.open.api.OnLogoutCallbacks;

class SdkAdapter$2 implements OnLogoutCallbacks {
    private final UserAdapter userAdapter;

    SdkAdapter$2(SdkAdapter adapter, UserAdapter userAdapter) {
        this.userAdapter = userAdapter;
    }

    @Override
    public void onLogout() {
        userAdapter.logoutSuccessed();
    }
}
