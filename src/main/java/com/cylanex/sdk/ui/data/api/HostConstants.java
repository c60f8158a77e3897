/*
 * Holds the server endpoint addresses as static strings. They stay null until initUrl builds them
 * all from one base address, and callers such as ClientRequest users and PrivacyPolicyDialog read
 * them when they run.
 */
package com.cylanex.sdk.ui.data.api;

/**
 * 服务端接口地址，SDK初始化完成后由initUrl按服务器地址生成
 */
public class HostConstants {
    public static String login;
    public static String secondaryLogin;
    public static String logout;
    public static String uploadRole;
    public static String checkUpdate;
    public static String getNotice;
    public static String getRedBall;
    public static String getWelfareList;
    public static String getMessageList;
    public static String getCustomerService;
    public static String uploadAvatar;
    public static String getPayList;
    public static String createAdvancePaymentOrder;
    public static String getAvailableCouponList;
    public static String payOrderNew;
    public static String getOrderStatus;
    public static String privacyPolicy;

    public static void initUrl(String ipAddress) {
        String host = ipAddress.startsWith("http") ? ipAddress : "http://" + ipAddress;
        // Removes one trailing slash so the paths below do not join with a double slash.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        login = host + "/sdk/user/login";
        secondaryLogin = host + "/sdk/user/secondaryLogin";
        logout = host + "/sdk/user/logout";
        uploadRole = host + "/sdk/user/uploadRole";
        checkUpdate = host + "/sdk/app/checkUpdate";
        getNotice = host + "/sdk/app/notice";
        getRedBall = host + "/sdk/user/redBall";
        getWelfareList = host + "/sdk/user/welfareList";
        getMessageList = host + "/sdk/user/messageList";
        getCustomerService = host + "/sdk/app/customerService";
        uploadAvatar = host + "/sdk/user/uploadAvatar";
        getPayList = host + "/sdk/pay/payList";
        createAdvancePaymentOrder = host + "/sdk/pay/createAdvancePaymentOrder";
        getAvailableCouponList = host + "/sdk/pay/availableCouponList";
        payOrderNew = host + "/sdk/pay/payOrderNew";
        getOrderStatus = host + "/sdk/pay/orderStatus";
        privacyPolicy = host + "/sdk/app/privacyPolicy";
    }
}
