package com.quicksdk.apiadapter.youchenshouyou;

import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;

class SdkAdapter$4 implements OnAntiAddictionCallbacks {
    SdkAdapter$4(SdkAdapter adapter, UserAdapter userAdapter) {
    }
}
