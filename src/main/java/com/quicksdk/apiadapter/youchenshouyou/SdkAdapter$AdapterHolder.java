package com.quicksdk.apiadapter.youchenshouyou;

class SdkAdapter$AdapterHolder {
    static final SdkAdapter a = new SdkAdapter();
}
