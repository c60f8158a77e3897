/*
 * Holds one coupon that can be applied to a recharge order, read from a server reply and passed
 * between Android components as a Parcelable. format reads the reply envelope (code, msg, time)
 * and, when a data object is present, builds one instance per list entry and pairs the list with
 * the data's count. The selected flag can be changed afterwards through setSelected. writeToParcel
 * and CREATOR must keep the same field order: id, couponId, name, amount, startFee, then selected
 * as an int.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单可用优惠券
 */
public class RechargeOrderCouponList implements Parcelable {
    private int id;
    private int couponId;
    private String name;
    private String amount;
    private String startFee;
    private boolean selected;

    /**
     * format and CREATOR both start from this empty constructor and then fill the private fields
     * directly.
     */
    public RechargeOrderCouponList() {
    }

    /**
     * data为 {count, list}，结果为 (可用数量, 优惠券列表)
     */
    public static ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        JSONObject jsonData = jsonObject.optJSONObject("data");
        // Without a data object the result carries only the envelope, so no pair and no list are
        // built.
        if (jsonData == null) {
            return ResultBody.create(code, msg, time);
        }
        List<RechargeOrderCouponList> couponList = new ArrayList<>();
        JSONArray listJsonArray = jsonData.optJSONArray("list");
        // A missing list gives len 0, so the result still holds an empty list rather than none.
        // Entries that are not objects are skipped, so the list can be shorter than the array.
        for (int i = 0, len = listJsonArray != null ? listJsonArray.length() : 0; i < len; i++) {
            JSONObject item = listJsonArray.optJSONObject(i);
            if (item == null) {
                continue;
            }
            RechargeOrderCouponList coupon = new RechargeOrderCouponList();
            coupon.id = item.optInt("id");
            coupon.couponId = item.optInt("coupon_id");
            coupon.name = item.optString("name");
            coupon.amount = item.optString("amount");
            // amount and start_fee stay as the strings the server sent; optString gives an empty
            // string for an absent key.
            coupon.startFee = item.optString("start_fee");
            coupon.selected = item.optBoolean("selected");
            couponList.add(coupon);
        }
        // count is taken as sent and is not checked against the parsed list size; an absent count
        // becomes 0.
        return ResultBody.create(Pair.create(jsonData.optInt("count"), couponList), code, msg, time);
    }

    public int getId() {
        return id;
    }

    public int getCouponId() {
        return couponId;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartFee() {
        return startFee;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(couponId);
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(startFee);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<RechargeOrderCouponList> CREATOR = new Creator<RechargeOrderCouponList>() {
        @Override
        public RechargeOrderCouponList createFromParcel(Parcel source) {
            // Reads must follow the write order in writeToParcel exactly, because a Parcel holds
            // no field names.
            RechargeOrderCouponList coupon = new RechargeOrderCouponList();
            coupon.id = source.readInt();
            coupon.couponId = source.readInt();
            coupon.name = source.readString();
            coupon.amount = source.readString();
            coupon.startFee = source.readString();
            coupon.selected = source.readInt() == 1;
            return coupon;
        }

        @Override
        public RechargeOrderCouponList[] newArray(int size) {
            return new RechargeOrderCouponList[size];
        }
    };
}
