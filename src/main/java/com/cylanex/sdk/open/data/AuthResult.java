/*
 * Immutable carrier of one login and real-name result. Fields have no setters, so a populated
 * instance comes from buildRealNameAuthResult. UserApiProvider fills it from the primary account
 * plus the play token returned by the secondary login.
 */
package com.cylanex.sdk.open.data;

/**
 * 登录及实名认证结果
 */
public class AuthResult {
    private String userId;
    private String nickname;
    private String userPlayToken;
    private String realName;
    private String idCard;

    /**
     * Copies all five arguments as given, nulls included. Callers decide the mix, e.g. uid and ID
     * card come from the primary Account while userPlayToken comes from the secondary result.
     */
    public static AuthResult buildRealNameAuthResult(String userId, String nickname, String userPlayToken,
                                                     String realName, String idCard) {
        AuthResult result = new AuthResult();
        result.userId = userId;
        result.nickname = nickname;
        result.userPlayToken = userPlayToken;
        result.realName = realName;
        result.idCard = idCard;
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }
}
