/*
 * Username and password dialog. It checks that both fields are filled and hands them to the
 * OnLoginListener; it does no network work itself. It cannot be cancelled, so it stays open until
 * its owner dismisses it.
 */
package com.cylanex.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;

/**
 * 账号密码登录框，输入完整后交给OnLoginListener请求
 */
public class LoginDialog extends BaseDialogFragment {
    private EditText usernameView;
    private EditText passwordView;
    /**
     * If no listener is set, a valid submit is ignored without feedback.
     */
    private OnLoginListener onLoginListener;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_login";
    }

    @Override
    protected void initView(View view) {
        // 未登录不可关闭
        setCancelable(false);
        usernameView = findViewById(view, "login_username");
        passwordView = findViewById(view, "login_password");
        findViewById(view, "login_button").setOnClickListener(v -> {
            // Only the username is trimmed, e.g. "  bob " becomes "bob". The password keeps any
            // spaces exactly as typed.
            String username = usernameView.getText().toString().trim();
            String password = passwordView.getText().toString();
            // The username check comes first, so with both fields empty only the account prompt is
            // shown.
            if (TextHelper.isEmpty(username)) {
                ToastHelper.show("请输入账号");
                return;
            }
            if (TextHelper.isEmpty(password)) {
                ToastHelper.show("请输入密码");
                return;
            }
            if (onLoginListener != null) {
                onLoginListener.onLogin(username, password);
            }
        });
    }

    @Override
    protected void initData() {
        // Fixes the dialog width to 300dp, converted to pixels for the current screen.
        setDialogWidth(DisplayHelper.dp2px(getActivity(), 300));
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    public interface OnLoginListener {
        void onLogin(String username, String password);
    }
}
