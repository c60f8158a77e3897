package com.quicksdk.apiadapter.youchenshouyou;

import com.cylanex.sdk.open.api.OnExitGameCallbacks;

class SdkAdapter$5 implements OnExitGameCallbacks {
    private final SdkAdapter adapter;

    SdkAdapter$5(SdkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCallback() {
        adapter.exitSuccessed();
    }
}
