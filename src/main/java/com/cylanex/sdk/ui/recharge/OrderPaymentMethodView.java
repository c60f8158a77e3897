/*
 * A LinearLayout with two selectable payment rows, one tied to PayDispatcher's WeChat code and one
 * to its Alipay code, each holding a radio button. The radio buttons ignore taps. Clicking a row
 * checks its button and unchecks the other, and the checked button reports WX_SELECT or ZFB_SELECT
 * through OnCheckedCallBack. Which rows appear is set by setPayMethodList, either from a supplied
 * list or from a server request.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentMethodView extends LinearLayout {

    private RadioButton wxRButton;
    private RadioButton zfbRButton;
    private RelativeLayout wxSelectRow;
    private RelativeLayout zfbSelectRow;
    /**
     * Selection codes passed to setSelectMethod and to the callback. NOT_AT_ALL matches neither
     * button, so setSelectMethod(NOT_AT_ALL) unchecks both.
     */
    public static int WX_SELECT = 0;
    public static int ZFB_SELECT = 1;
    public static int NOT_AT_ALL = 2;
    /**
     * The checked-change listeners call this without a null check, so it must be set before a row
     * is clicked or setSelectMethod checks a button.
     */
    public OnCheckedCallBack onCheckedCallBack;

    public void setOnCheckedCallBack(OnCheckedCallBack onCheckedCallBack) {
        this.onCheckedCallBack = onCheckedCallBack;
    }

    public interface OnCheckedCallBack {
        void getSelectBack(int type);
    }

    /**
     * Checking a button here also fires the callback, because the checked-change listeners respond
     * to programmatic changes too.
     */
    public void setSelectMethod(int method) {
        wxRButton.setChecked(method == WX_SELECT);
        zfbRButton.setChecked(method == ZFB_SELECT);
    }

    /**
     * The radio buttons are not clickable themselves, so making the rows unclickable locks the
     * current selection.
     */
    public void setRowsClickable(boolean clickable) {
        wxSelectRow.setClickable(clickable);
        zfbSelectRow.setClickable(clickable);

    }

    /**
     * A null list triggers a server fetch. Otherwise each row is shown only if the list has an
     * entry with its code whose status is true. A code that is missing from the list hides its
     * row.
     */
    public void setPayMethodList(List<RechargeOrder.PayList> payList) {
        if (payList == null) {
            // 未传入支付方式时从服务器获取
            payList();
        }else {
            boolean aliPayState = findPayStateByKey(payList, PayDispatcher.PAYMENT_METHOD_ALIPAY);
            boolean wxPayState = findPayStateByKey(payList, PayDispatcher.PAYMENT_METHOD_WECHAT);
            zfbSelectRow.setVisibility(aliPayState?VISIBLE:GONE);
            wxSelectRow.setVisibility(wxPayState?VISIBLE:GONE);
        }


    }

    /**
     * Codes are compared ignoring case, and the first matching entry decides. For the list
     * [alipay:false, ALIPAY:true], looking up "alipay" returns false. If no entry matches, the
     * result is false.
     */
    private boolean findPayStateByKey(List<RechargeOrder.PayList> data, String payCode) {
        for (RechargeOrder.PayList pay : data) {
            if (pay.getPayCode().equalsIgnoreCase(payCode)) {
                return pay.getPayStatus();
            }
        }
        return false;
    }

    /**
     * Without a stored token the user gets a login prompt and no request is sent.
     */
    private void payList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        ClientRequest.with().post(HostConstants.getPayList, param, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {

                // Only code 200 is parsed; any other code shows the server message and leaves the
                // rows as they were.
                if (result.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());

                        // Rows are only ever made visible here, never hidden, so a row whose code
                        // is not in the list keeps its current visibility. Codes are compared
                        // case-sensitively, unlike in findPayStateByKey.
                        JSONArray jsonArray = jsonObject.optJSONArray("payList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject payJson = jsonArray.optJSONObject(i);
                                String payCode = payJson.optString("pay_code");
                                if (payCode.equals(PayDispatcher.PAYMENT_METHOD_ALIPAY)) {
                                    zfbSelectRow.setVisibility(VISIBLE);
                                }
                                if (payCode.equals(PayDispatcher.PAYMENT_METHOD_WECHAT)) {
                                    wxSelectRow.setVisibility(VISIBLE);
                                }
                            }


                        }


                    } catch (JSONException e) {
                        // Data that cannot be parsed is only logged, and the rows stay unchanged.
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("获取支付方式失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    public OrderPaymentMethodView(Context context) {
        this(context, null);
    }

    public OrderPaymentMethodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderPaymentMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here. The layout and view ids are resolved by name through
     * ResHelper, not through generated R constants.
     */
    public OrderPaymentMethodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, ResHelper.getLayout(context, "yc_widget_order_payment_method_view"), this);
        wxRButton = findViewById(ResHelper.getId(context, "xt_rb_wx_select"));
        zfbRButton = findViewById(ResHelper.getId(context, "xt_rb_zfb_select"));
        wxSelectRow = findViewById(ResHelper.getId(context, "xt_rl_wx_select"));
        zfbSelectRow = findViewById(ResHelper.getId(context, "xt_rl_zfb_select"));
        wxSelectRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                wxRButton.setChecked(true);
                zfbRButton.setChecked(false);

            }
        });
        zfbSelectRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                wxRButton.setChecked(false);
                zfbRButton.setChecked(true);

            }
        });
        // Clicks go only to the rows, so the row listeners are the single place where the two
        // buttons are kept mutually exclusive.
        wxRButton.setClickable(false);
        zfbRButton.setClickable(false);
        wxRButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    onCheckedCallBack.getSelectBack(WX_SELECT);
                }
            }
        });
        zfbRButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    onCheckedCallBack.getSelectBack(ZFB_SELECT);
                }
            }
        });
    }
}
