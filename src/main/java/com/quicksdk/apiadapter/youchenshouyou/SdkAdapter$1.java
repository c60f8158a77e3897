package com.quicksdk.apiadapter.youchenshouyou;

import com.cylanex.sdk.open.api.OnInitCallbacks;

class SdkAdapter$1 implements OnInitCallbacks {
    private final SdkAdapter adapter;

    SdkAdapter$1(SdkAdapter adapter) {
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
