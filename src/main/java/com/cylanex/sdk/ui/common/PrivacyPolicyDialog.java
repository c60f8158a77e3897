package com.cylanex.sdk.ui.common;

import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;

// SKELETON: to be filled
public class PrivacyPolicyDialog extends BaseDialogFragment {
    @Override
    protected String getLayoutResName() {
        return "yc_dialog_privacy_policy";
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
    }
}
