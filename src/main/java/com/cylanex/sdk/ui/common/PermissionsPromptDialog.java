package com.cylanex.sdk.ui.common;

import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;

// SKELETON: to be filled
public class PermissionsPromptDialog extends BaseDialogFragment {
    public static final String[] PERMISSION = {};

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
    }

    public void setOnCancelListener(View.OnClickListener listener) {
    }

    public void setOnShowPrivacyPolicyCallback(Runnable callback) {
    }
}
