/*
 * Posts the player's token to the notice endpoint and opens a notice dialog with the returned
 * title and link when the reply has code 200 and a non-empty data object. prepare turns the raw
 * text into a result holding data, code and msg, and onSuccess then decides whether anything is
 * shown. Errors are only logged, and a cancelled request does nothing.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;
import android.os.Bundle;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录后获取游戏公告，有公告时弹出公告框
 */
public class NoticeApiProvider implements INoticeApiProvider {
    @Override
    public void getNoticeContent(final Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getNotice, params, new Callback.PrepareCallback<String, ResultBody<JSONObject>>() {
            @Override
            public ResultBody<JSONObject> prepare(String rawResult) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawResult);
                return ResultBody.create(jsonObject.optJSONObject("data"), jsonObject.optInt("code"), jsonObject.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                // Any code other than 200 is logged with the server's msg, and no dialog is shown.
                if (result.getCode() != 200) {
                    LogHelper.e(result.getMsg());
                    return;
                }
                JSONObject data = result.getData();
                // 无公告
                if (data == null || data.length() == 0) {
                    return;
                }
                // The dialog reads the title and link from these arguments; optString turns a
                // missing key into an empty string, not null.
                Bundle arguments = new Bundle();
                arguments.putString(GameNoticeDialog.EXTRA_TITLE, data.optString("title"));
                arguments.putString(GameNoticeDialog.EXTRA_LINK, data.optString("link"));
                // The dialog is attached to the fragment manager of the activity passed to
                // getNoticeContent and tagged with the dialog class's simple name.
                new GameNoticeDialog().showDialog(activity.getFragmentManager(),
                        GameNoticeDialog.class.getSimpleName(), arguments);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取公告失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
