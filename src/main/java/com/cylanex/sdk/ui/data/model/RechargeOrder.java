package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrder {
    private String gameIcon;
    private String orderNumber;
    private List<PayList> payList;
    private List<PayList> payListExtend;
    private String moneyPlain;
    private String money;
    private String balance;
    private String welfare;
    private String giveMoney;
    private String welfareExchange;
    private AppDiscount appDiscount;

    public static ResultBody<RechargeOrder> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        ResultBody<RechargeOrder> resultBody;
        if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject jsonData = jsonObject.optJSONObject("data");
            RechargeOrder rechargeOrder = new RechargeOrder();
            rechargeOrder.setGameIcon(jsonData != null ? jsonData.optString("game_icon") : "");
            rechargeOrder.setOrderNumber(jsonData != null ? jsonData.optString("ordernumber") : "");
            rechargeOrder.setMoneyPlain(jsonData != null ? jsonData.optString("money_plain") : "");
            rechargeOrder.setMoney(jsonData != null ? jsonData.optString("money") : "");
            rechargeOrder.setBalance(jsonData != null ? jsonData.optString("balance") : "");
            rechargeOrder.setWelfare(jsonData != null ? jsonData.optString("welfare") : "");
            rechargeOrder.setGiveMoney(jsonData != null ? jsonData.optString("give_money") : "");
            rechargeOrder.setWelfareExchange(jsonData != null ? jsonData.optString("welfare_exchange") : "");
            AppDiscount appDiscount = new AppDiscount();
            JSONObject appDiscountJsonObject = jsonData != null ? jsonData.optJSONObject("app_discount") : new JSONObject();
            appDiscount.setPayExtendId(appDiscountJsonObject != null ? appDiscountJsonObject.optInt("pay_extend_id") : 0);
            appDiscount.setValue(appDiscountJsonObject != null ? appDiscountJsonObject.optString("value") : "");
            rechargeOrder.setAppDiscount(appDiscount);

            List<PayList> payList = new ArrayList<>();
            JSONArray payListJsonArray = jsonData != null ? jsonData.optJSONArray("payList") : new JSONArray();
            for(int i = 0, len = payListJsonArray != null ? payListJsonArray.length() : 0; i < len; i++) {
                JSONObject payListJson = payListJsonArray.optJSONObject(i);
                PayList payListItem = new PayList();
                payListItem.setPayCode(payListJson != null ? payListJson.optString("pay_code") : "");
                payListItem.setPayCodeName(payListJson != null ? payListJson.optString("pay_code_name") : "");
                payListItem.setPayStatus(payListJson != null && payListJson.optBoolean("pay_status"));
                payListItem.setIcon(payListJson != null ? payListJson.optString("icon") : "");
                payList.add(payListItem);
            }
            rechargeOrder.setPayList(payList);

            List<PayList> payListExtend = new ArrayList<>();
            JSONArray payListExtendJsonArray = jsonData != null ? jsonData.optJSONArray("payListExtend") : new JSONArray();
            for(int i = 0, len = payListExtendJsonArray != null ? payListExtendJsonArray.length() : 0; i < len; i++) {
                JSONObject payListExtendJson = payListExtendJsonArray.optJSONObject(i);
                PayList payListExtendItem = new PayList();
                payListExtendItem.setPayCode(payListExtendJson != null ? payListExtendJson.optString("pay_code") : "");
                payListExtendItem.setPayCodeName(payListExtendJson != null ? payListExtendJson.optString("pay_code_name") : "");
                payListExtendItem.setPayStatus(payListExtendJson != null && payListExtendJson.optBoolean("pay_status"));
                payListExtendItem.setIcon(payListExtendJson != null ? payListExtendJson.optString("icon") : "");
                payListExtend.add(payListExtendItem);
            }
            rechargeOrder.setPayListExtend(payListExtend);
            resultBody = ResultBody.create(rechargeOrder, code, msg, time);
        } else {
            resultBody = ResultBody.create(code, msg, time);
        }
        return resultBody;
    }


    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public void setAppDiscount(AppDiscount appDiscount) {
        this.appDiscount = appDiscount;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<PayList> getPayList() {
        return payList != null ? payList : Collections.<PayList>emptyList();
    }

    public void setPayList(List<PayList> payList) {
        this.payList = payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend != null ? payListExtend : Collections.emptyList();
    }

    public void setPayListExtend(List<PayList> payListExtend) {
        this.payListExtend = payListExtend;
    }

    public String getMoneyPlain() {
        return moneyPlain;
    }

    public void setMoneyPlain(String moneyPlain) {
        this.moneyPlain = moneyPlain;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getGiveMoney() {
        return giveMoney;
    }

    public void setGiveMoney(String giveMoney) {
        this.giveMoney = giveMoney;
    }

    public String getWelfareExchange() {
        return welfareExchange;
    }

    public void setWelfareExchange(String welfareExchange) {
        this.welfareExchange = welfareExchange;
    }

    public static class AppDiscount{
        private int payExtendId;
        private String value;

        public int getPayExtendId() {
            return payExtendId;
        }

        public void setPayExtendId(int payExtendId) {
            this.payExtendId = payExtendId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class PayList {
        private String payCode;
        private String payCodeName;
        private boolean payStatus;
        private String icon;

        public String getPayCode() {
            return payCode;
        }

        public void setPayCode(String payCode) {
            this.payCode = payCode;
        }

        public String getPayCodeName() {
            return payCodeName;
        }

        public void setPayCodeName(String payCodeName) {
            this.payCodeName = payCodeName;
        }

        public boolean getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(boolean payStatus) {
            this.payStatus = payStatus;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
