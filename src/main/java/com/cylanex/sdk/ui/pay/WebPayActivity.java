/*
 * Shows a payment page in a WebView and reports whether the order was paid once the page is
 * closed. onCreate picks one URL from a list passed in the intent extras, keeps its ordernumber
 * query parameter and loads it. Links whose scheme is neither http nor https are handed to
 * whichever app can open them. When the activity is finishing, onDestroy posts the order number
 * and token to the order-status endpoint and forwards paid or not paid to PayDispatcher. Callers
 * build the extras with toBundle, because onCreate reads the same two keys.
 */
package com.cylanex.sdk.ui.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页支付：加载支付地址，非http(s)地址交给第三方支付应用；关闭时查询订单状态并分发结果
 */
public class WebPayActivity extends Activity {
    private static final String EXTRA_PAY_URLS = "pay_urls";
    private static final String EXTRA_INDEX = "index";

    private WebView webView;
    private String orderNumber;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only in that
     * type; index chooses which URL onCreate loads.
     */
    public static Bundle toBundle(List<OrderPayUrl> payUrls, int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_PAY_URLS, new ArrayList<>(payUrls));
        bundle.putInt(EXTRA_INDEX, index);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, "yc_activity_web_pay"));
        findViewById(ResHelper.getId(this, "xt_tv_close")).setOnClickListener(v -> finish());

        List<OrderPayUrl> payUrls = getIntent().getParcelableArrayListExtra(EXTRA_PAY_URLS);
        // A missing index extra falls back to 0, the first URL. The index must fall inside the
        // list.
        String url = payUrls.get(getIntent().getIntExtra(EXTRA_INDEX, 0)).getUrl();
        // 订单号由支付地址的ordernumber参数带入
        orderNumber = Uri.parse(url).getQueryParameter("ordernumber");

        // The order number must be taken before any navigation, since it comes from this first URL
        // only.
        webView = findViewById(ResHelper.getId(this, "xt_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }
                // weixin://、alipays:// 等由支付应用打开
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastHelper.show("未安装对应的支付应用");
                }
                // Returning true keeps the WebView from trying to load the scheme link, whether or
                // not an app was found to open it.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // 页面关闭（关闭按钮或返回）时查询支付结果
        if (isFinishing()) {
            // Destroying without finishing, as on a configuration change, skips the query, so the
            // status check runs only when the page is really closed.
            queryOrderStatus();
        }
    }

    private void queryOrderStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNumber);
        ClientRequest.with().post(HostConstants.getOrderStatus, params, new Callback.PrepareCallback<String, Boolean>() {
            @Override
            public Boolean prepare(String rawResult) throws Throwable {
                // The reply's data is parsed as a JSON object in text and must hold paid set to
                // true. A non-200 code, null data or an absent paid key all count as unpaid.
                ResultBody<String> result = ResultBody.format(rawResult);
                return result.getCode() == 200 && result.getData() != null
                        && new JSONObject(result.getData()).optBoolean("paid");
            }

            @Override
            public void onSuccess(Boolean paid) {
                // Paid maps to 1, the only value PayDispatcher treats as success.
                PayDispatcher.with().notifyResult(paid ? 1 : 0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation are both reported as failure, so the listener
                // still gets an answer when the status cannot be read.
                PayDispatcher.with().notifyResult(0);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                PayDispatcher.with().notifyResult(0);
            }
        });
    }
}
