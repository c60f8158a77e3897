/*
 * Models the logged-in user with getters and setters, plus format, which turns a login response
 * into a typed ResultBody. AccountManager copies these fields to and from preferences.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户
 */
public class Account {
    private String uid;
    private String username;
    private String token;
    private String nickname;
    private String avatar;
    private String realName;
    private String idCard;

    /**
     * Parses the envelope itself because data is read as an object. Missing or non-object data
     * gives a body with null data but keeps the code and message. Fields absent inside data become
     * "", so {"code":200,"data":{"uid":"7"}} yields uid "7" and username "". The JSON keys
     * real_name and id_card map to realName and idCard.
     */
    public static ResultBody<Account> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return ResultBody.create(code, msg, time);
        }
        Account account = new Account();
        account.setUid(jsonData.optString("uid"));
        account.setUsername(jsonData.optString("username"));
        account.setToken(jsonData.optString("token"));
        account.setNickname(jsonData.optString("nickname"));
        account.setAvatar(jsonData.optString("avatar"));
        account.setRealName(jsonData.optString("real_name"));
        account.setIdCard(jsonData.optString("id_card"));
        return ResultBody.create(account, code, msg, time);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
