/*
 * Shows the privacy policy page in a WebView inside a dialog that cannot be cancelled. Its only
 * exit is the confirm button, which dismisses the dialog and then calls the optional listener. The
 * page address is read from HostConstants, so a page is loaded only after initUrl has filled that
 * address in.
 */
package com.cylanex.sdk.ui.common;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.HostConstants;

/**
 * 隐私政策页面，阅读后确认
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {
    private View.OnClickListener onConfirmListener;
    private WebView webView;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_privacy_policy";
    }

    @Override
    protected void initView(View view) {
        // 只能通过确认返回权限提示框
        setCancelable(false);
        webView = findViewById(view, "privacy_policy_content");
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(view, "privacy_policy_confirm").setOnClickListener(v -> {
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWidth(DisplayHelper.dp2px(getActivity(), 320));
        // When privacyPolicy is empty, nothing is loaded and the page stays blank.
        if (TextHelper.isNotEmpty(HostConstants.privacyPolicy)) {
            webView.loadUrl(HostConstants.privacyPolicy);
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }
}
