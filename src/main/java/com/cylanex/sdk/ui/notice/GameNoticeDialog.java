/*
 * Shows a notice dialog whose title comes from the fragment arguments and whose body is a WebView
 * that loads the argument link. initView binds the views and configures the WebView, and initData
 * then fills them from the arguments. The window size is recomputed from the current orientation
 * in initData, onResume and onConfigurationChanged, so the dialog follows rotation.
 */
package com.cylanex.sdk.ui.notice;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;

public class GameNoticeDialog extends BaseDialogFragment {
    /**
     * Bundle keys for the dialog arguments; initData reads the title and link keys.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_LINK = "link";
    private TextView tvTitle;
    private WebView contentWebView;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_game_notice";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        tvTitle = findViewById(view, "xt_tv_title");
        contentWebView=findViewById(view,"xt_tv_content");
        // Both buttons only dismiss the dialog; neither reports which one was pressed.
        findViewById(view, "xt_tv_confirm_cancel").setOnClickListener(v -> dismiss());
        findViewById(view, "xt_tv_confirm_submit").setOnClickListener(v -> dismiss());

        // Wide viewport together with overview mode fits the page to the WebView width.
        // LOAD_NO_CACHE makes each open fetch the notice again, and zoom is turned off.
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //允许混合内容加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //隐藏滚动条
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setScrollbarFadingEnabled(false);

        //设置WebChromeClient
        contentWebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        contentWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        setDialogWindowSize(this.getResources().getConfiguration());
        // Falls back to an empty Bundle when no arguments were set, so getString returns null
        // instead of the call failing.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        tvTitle.setText(arguments.getString(EXTRA_TITLE));
        String link = arguments.getString(EXTRA_LINK);

        // With an empty or missing link nothing is loaded and the WebView stays blank.
        if (TextHelper.isNotEmpty(link)){
            contentWebView.loadUrl(link);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(this.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // Without an activity window there is nothing to size, so the method returns.
        if (getActivity().getWindow() == null) {
            return;
        }
        int pixelScreenWidth, pixelScreenHeight;
        double widthRatio;
        float heightRatio;
        // Portrait uses 75% of the screen width; landscape uses 50% of the width and 85% of the
        // height.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthRatio = 0.75;
            heightRatio = 0.85F;
        } else {
            widthRatio = 0.50;
            heightRatio = 0.85F;
        }
        pixelScreenWidth = BigDecimalHelper.multiply(DisplayHelper.getScreenWidth(), widthRatio).intValue();
        pixelScreenHeight = BigDecimalHelper.multiply(DisplayHelper.getScreenHeight(), heightRatio).intValue();

        // Portrait makes the dialog square, using the width for both sides: a 1080-pixel-wide
        // screen gives 810 x 810. Landscape on a 2340 x 1080 screen gives 1170 x 918.
        setDialogWidthAndHeight(pixelScreenWidth,
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                        pixelScreenWidth :
                        pixelScreenHeight);

    }
}
