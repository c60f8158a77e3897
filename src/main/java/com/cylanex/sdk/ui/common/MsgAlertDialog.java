package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;

// SKELETON: to be filled
public class MsgAlertDialog extends BaseDialogFragment {
    @Override
    protected String getLayoutResName() {
        return "yc_dialog_msg_alert";
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
    }

    public static class Builder {
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            return this;
        }

        public MsgAlertDialog show(FragmentManager manager) {
            return null;
        }
    }
}
