/*
 * Pairs a payment code with its payment address, parsed from a list in a server reply and passed
 * between components as a Parcelable. format reads the data array into a list, and writeToParcel
 * and CREATOR must use the same field order.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方支付的支付地址
 */
public class OrderPayUrl implements Parcelable {
    private String payCode;
    private String url;

    public OrderPayUrl(String payCode, String url) {
        this.payCode = payCode;
        this.url = url;
    }

    /**
     * Data that is missing or not an array gives a body with null data. An element that is not an
     * object still adds an entry with an empty payCode and url, so the list size equals the array
     * length. For example, [{"pay_code":"a","url":"u"}, 5] gives two entries, and the second one
     * is empty.
     */
    public static ResultBody<List<OrderPayUrl>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null) {
            return ResultBody.create(code, msg, time);
        }
        List<OrderPayUrl> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            list.add(new OrderPayUrl(item != null ? item.optString("pay_code") : "", item != null ? item.optString("url") : ""));
        }
        return ResultBody.create(list, code, msg, time);
    }

    public String getPayCode() {
        return payCode;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payCode);
        dest.writeString(url);
    }

    /**
     * Reads payCode and then url, the same order writeToParcel writes them in, because arguments
     * are evaluated left to right. Changing only one side would swap the two fields.
     */
    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel source) {
            return new OrderPayUrl(source.readString(), source.readString());
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };
}
