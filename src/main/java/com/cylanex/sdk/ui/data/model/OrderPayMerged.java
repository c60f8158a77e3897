package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayMerged {
    private String payCode;         // 支付代码
    private String payAmount;       // 支付金额
    private String payExtendId;     // 优惠ID
    public OrderPayMerged() {}

    public OrderPayMerged(String payCode, String payAmount, String payExtendId) {
        this.payCode = payCode;
        this.payAmount = payAmount;
        this.payExtendId = payExtendId;
    }

    public static OrderPayMerged create(String payCode, String payAmount) {
        return create(payCode, payAmount, "");
    }

    public static OrderPayMerged create(String payCode, String payAmount, String payExtendId) {
        return new OrderPayMerged(payCode, payAmount, payExtendId);
    }

    public static String toConverter(Map<String, OrderPayMerged> params) {
        if(params == null) return "";

        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, OrderPayMerged> entry : params.entrySet()) {
            OrderPayMerged data = entry.getValue();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pay_code", data.getPayCode());
                jsonObject.put("pay_amount", data.getPayAmount());
                jsonObject.put("pay_extend_id", data.getPayExtendId());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                LogHelper.d("支付方式转json失败!");
                e.printStackTrace();
            }
        }
        String jsonString = jsonArray.toString();
        LogHelper.d("支付方式json串：" + jsonString);
        return jsonString;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayExtendId() {
        return TextHelper.isNotEmpty(payExtendId) ? payExtendId: "";
    }

    public void setPayExtendId(String payExtendId) {
        this.payExtendId = payExtendId;
    }
}
