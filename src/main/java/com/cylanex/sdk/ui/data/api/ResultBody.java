/*
 * A generic holder for the server's code, msg, time and data envelope. format parses the envelope
 * and keeps data as raw JSON text for the caller to parse further. Model classes such as Account
 * build typed bodies through create, whose overloads default time to 0 and data to null.
 */
package com.cylanex.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端统一返回结构 {"code":200,"msg":"..","time":..,"data":..}
 */
public class ResultBody<T> {
    private T data;
    private int code;
    private String msg;
    private long time;

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return create(data, code, msg, 0);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
        ResultBody<T> body = new ResultBody<>();
        body.data = data;
        body.code = code;
        body.msg = msg;
        body.time = time;
        return body;
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return create(null, code, msg, 0);
    }

    public static <T> ResultBody<T> create(int code, String msg, long time) {
        return create(null, code, msg, time);
    }

    /**
     * data保留为原始JSON文本，无data时为null
     */
    public static ResultBody<String> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // The opt getters default absent fields: code to 0, msg to "" and time to 0, so a reply
        // without a code never reads as 200.
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        Object data = jsonObject.opt("data");
        // Both JSON null and a missing key give null. Objects and arrays are kept as their JSON
        // text, for example {"avatar":"a"}, and numbers or strings as their text.
        String rawData = data == null || data == JSONObject.NULL ? null : data.toString();
        return create(rawData, code, msg, time);
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }
}
