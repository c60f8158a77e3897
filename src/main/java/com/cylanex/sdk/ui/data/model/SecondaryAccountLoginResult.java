/*
 * Parses the reply to a secondary-account login into an id, a display name and a user play token,
 * wrapped with the reply's code, msg and time. When the reply has no data object, only the
 * envelope is returned. Otherwise each field is read with optString, so an absent key becomes an
 * empty string rather than null.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小号登录结果
 */
public class SecondaryAccountLoginResult {
    private String id;
    private String name;
    private String userPlayToken;

    public static ResultBody<SecondaryAccountLoginResult> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return ResultBody.create(code, msg, time);
        }
        SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
        result.setId(jsonData.optString("id"));
        result.setName(jsonData.optString("name"));
        // In the reply the token key is user_play_token, in snake case unlike the field name.
        result.setUserPlayToken(jsonData.optString("user_play_token"));
        return ResultBody.create(result, code, msg, time);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public void setUserPlayToken(String userPlayToken) {
        this.userPlayToken = userPlayToken;
    }
}
