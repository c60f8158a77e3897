/*
 * Sends form-encoded POST requests to the SDK server and delivers the results to callbacks. post
 * copies the caller's params into a sorted map and adds the saved game and promotion fields plus a
 * sign. It then runs the HTTP call and the callback's prepare as a TaskControllerImpl task, and
 * posts the prepared result or any thrown error back through TaskControllerImpl. request does the
 * blocking HttpURLConnection work, and sign builds an MD5 signature over all the sorted fields.
 * getUpdateResult uses post to show an update prompt.
 */
package com.cylanex.sdk.ui.data.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cylanex.sdk.BuildConfig;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.data.db.OptionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 服务端请求：表单POST，附带游戏与推广参数及签名
 */
public class ClientRequest {
    /**
     * Holds no fields, so one shared instance serves every request.
     */
    private static final ClientRequest instance = new ClientRequest();

    public static ClientRequest with() {
        return instance;
    }

    /**
     * 在后台线程请求并执行prepare，结果在主线程回调
     */
    public <T> void post(final String url, Map<String, String> params, final Callback.PrepareCallback<String, T> callback) {
        // Copies params so the caller's map is not changed. The TreeMap keeps the keys sorted, and
        // the form body follows the same order.
        final TreeMap<String, String> body = new TreeMap<>(params);
        Option option = OptionManager.with().getOption();
        // Without a saved Option, the request carries only the caller's fields and no sign.
        if (option != null) {
            body.put("game_id", option.getGameId());
            body.put("promote_id", option.getPromoteId());
            body.put("promote_account", option.getPromoteAccount());
            // The sign is computed after the three fields are added and before it is inserted
            // itself. It therefore covers game_id, promote_id, promote_account and every caller
            // field, but not itself.
            body.put("sign", sign(body, option.getAccessKey()));
        }
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare runs on the background task with the raw response text. A non-200
                    // status, an IO failure or an exception thrown by prepare all reach the catch
                    // below.
                    final T result = callback.prepare(request(url, body));
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable ex) {
                    // Any Throwable is logged with the URL and reported with isOnCallback set to
                    // false.
                    LogHelper.d("请求失败：" + url + " " + ex);
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 签名：参数按键排序后以key=value用&连接，末尾接上access key，取MD5小写十六进制
     */
    public static String sign(Map<String, String> params, String accessKey) {
        // Example: {b=2, a=1, c=null} with key K becomes "a=1&b=2&c=K". Its MD5 digest is then
        // written as 32 lowercase hex characters.
        StringBuilder builder = new StringBuilder();
        // Sorts again, so a caller that passes an unsorted map gets the same order as post.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        builder.append(accessKey);
        try {
            // Hashes the plain UTF-8 text, whereas the body sent on the wire is URL-encoded.
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x zero-pads each byte, so 0x0a becomes "0a", and a negative byte is printed
                // as its unsigned two-digit value.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A blocking call: Android rejects network work on the main thread, and post keeps this call
     * on a background task.
     */
    private String request(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded as UTF-8. A null value goes out as empty, the same
            // way sign treats it.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 s to connect and 15 s for each read; a timeout throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 is accepted. Any other status, including other 2xx codes, becomes an
            // IOException that post passes to onError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + url);
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, length);
                }
                // Decodes the body as UTF-8 whatever charset the server declares.
                return bytes.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on every path, including when writing, reading or the status check throws.
            connection.disconnect();
        }
    }

    /**
     * 检查更新：服务端返回更高版本及下载地址时弹框提示，确认后打开下载地址
     */
    public void getUpdateResult(final Activity activity) {
        Map<String, String> params = new TreeMap<>();
        // Sent through post, so the version is signed along with the game fields.
        params.put("version", BuildConfig.SDK_VERSION);
        post(HostConstants.checkUpdate, params, new Callback.PrepareCallback<String, JSONObject>() {
            @Override
            public JSONObject prepare(String rawResult) throws Throwable {
                ResultBody<String> result = ResultBody.format(rawResult);
                // A non-200 code or missing data gives null, which onSuccess treats as nothing to
                // do.
                return result.getCode() == 200 && result.getData() != null ? new JSONObject(result.getData()) : null;
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data == null) {
                    return;
                }
                final String url = data.optString("url");
                String version = data.optString("version");
                // Prompts only when a url is present and the server's version string differs from
                // SDK_VERSION. For example, local 1.0.0 and server 1.0.1 show the prompt, and
                // equal strings do not.
                if (TextHelper.isEmpty(url) || BuildConfig.SDK_VERSION.equals(version)) {
                    return;
                }
                new MsgAlertDialog.Builder()
                        .setTitle("版本更新")
                        .setMessage("发现新版本" + version + "，是否立即更新？")
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_VIEW leaves the download address to whatever app handles
                                // that URI.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }).show(activity.getFragmentManager());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.d("检查更新失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
