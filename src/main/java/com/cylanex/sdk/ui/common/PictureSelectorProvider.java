/*
 * Lets the user pick an image from the gallery and uploads it as the account avatar. openAlbum
 * starts the picker with this class's request code, and the host activity must forward its
 * onActivityResult to setOnActivityResult. That method reads the picked image into memory,
 * Base64-encodes it and posts it with the saved token. Code 200 saves the new avatar address in
 * AccountManager and passes it to the listener, 1001 opens the expired-login dialog, and other
 * codes show the server message. The one shared instance keeps a single listener, so a later
 * setter call replaces the earlier listener.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相册选择头像并上传
 */
public class PictureSelectorProvider {
    private static final PictureSelectorProvider instance = new PictureSelectorProvider();
    /**
     * Checked in setOnActivityResult so that results for other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x2002;
    private OnConsumer<String> onAvatarChangedListener;

    public static PictureSelectorProvider with() {
        return instance;
    }

    public void openAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_CODE);
    }

    /**
     * 头像上传成功后回调新的头像地址
     */
    public void setOnAvatarChangedListener(OnConsumer<String> listener) {
        this.onAvatarChangedListener = listener;
    }

    /**
     * Returns early for another request code, a cancelled pick, or a result without a content URI.
     */
    public void setOnActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String avatar;
        // try-with-resources closes the stream even if reading fails. Any exception ends in the
        // toast, and no upload happens.
        try (InputStream input = activity.getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            // NO_WRAP keeps the Base64 text on one line, so it goes out as a single form value.
            avatar = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            ToastHelper.show("读取图片失败");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("avatar", avatar);
        ClientRequest.with().post(HostConstants.uploadAvatar, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                ResultBody<String> result = ResultBody.format(rawResult);
                String url = result.getData() != null ? new JSONObject(result.getData()).optString("avatar") : null;
                return ResultBody.create(url, result.getCode(), result.getMsg());
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Runs after prepare with the reduced body, where data now holds only the avatar
                // address or null.
                if (result.getCode() == 200) {
                    AccountManager.with().saveAvatar(result.getData());
                    if (onAvatarChangedListener != null) {
                        onAvatarChangedListener.accept(result.getData());
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(activity);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Covers network failures, non-200 HTTP status and errors thrown in prepare, all
                // with the same toast.
                ToastHelper.show("头像上传失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
