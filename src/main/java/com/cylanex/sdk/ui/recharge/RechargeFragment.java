/*
 * Runs the game recharge screen as a full-screen dialog: it takes an order from its arguments,
 * creates a pre-pay order on the server, and lets the user combine a coupon, a platform discount,
 * welfare coins, platform balance and WeChat or Alipay before submitting. Control runs initData,
 * then createAdvancePaymentOrder, then setRechargeOrderDetail and refreshAllDiscount, with the
 * coupon list fetched asynchronously. Every radio toggle, coupon choice and pay-method change ends
 * in refreshOrderAmount. That method rebuilds orderPayAmount from the full price and reduces it in
 * a fixed order: coupon, discount, welfare, then balance. It also keeps selectedPayMethods, the
 * set of payment parts that payOrder sends, in step with the screen, while supportPayMethods
 * decides which deductions may appear at all.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.WaterMarkHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayMerged;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description 游戏充值界面
 */
public class RechargeFragment extends BaseDialogFragment {
    /**
     * Argument key shared by toBundle and initData; both must use the same key or initData finds
     * no order.
     */
    private static final String EXTRA_ORDER_BODY = "order_body";
    /**
     * These four keys are the pay codes looked up in supportPayMethods and also the payCode of the
     * matching entries placed in selectedPayMethods and sent by payOrder.
     */
    private static final String KEY_COUPON_PAY = "couponpay";
    private static final String KEY_DISCOUNT_PAY = "discountpay";
    private static final String KEY_WELFARE_PAY = "welfarepay";
    private static final String KEY_BALANCE_PAY = "moneypay";

    private OrderBody orderBody;
    private LoadingDialogWrapper loadingDialogWrapper;
    private RelativeLayout rechargeContainer;
    private TextView balanceView, welfareCoinView, orderNumberView;
    private ImageView gameLogoView;
    private TextView gameNameView, goodsNameView, goodsAmountSymbolView, goodsAmountView;
    private TextView couponAmountView;
    private LinearLayout discountSelector;
    private TextView discountTitle, discountAmountView;
    private RelativeLayout welfareSelector;
    private RadioButton welfareRadioButton;
    private TextView welfareAmountView;
    private RelativeLayout balanceSelector;
    private RadioButton balanceRadioButton;
    private TextView balanceAmountView;
    private OrderPaymentMethodView paymentMethodView;
    private TextView orderPayAmountView;

    /**
     * Rebuilt from the full product price on each refresh and then lowered step by step by the
     * coupon, discount, welfare and balance code, so between those steps it holds a partial
     * result.
     */
    private double orderPayAmount = 0;//订单支付总额
    private double discountAmount;      //平台折扣（以“折”计，10为不打折）
    private boolean isEnableCoupon;     //是否启用优惠券
    private boolean isEnableWelfare;    //是否启用福利币
    private boolean isEnableBalance;    //是否启用平台币
    private boolean isEnableDiscount;   //是否启用平台折扣

    private double balanceAmount;        //平台币
    private double welfareAmount;        //福利币
    private double welfareScale;    //福利币兑换比例

    private int orderAvailableCouponCount;   //订单可用优惠券数量
    private final List<RechargeOrderCouponList> orderCouponList = new ArrayList<>();//订单优惠券列表
    private RechargeOrderCouponList currentSelectedCoupon;//当前选中优惠券

    private final ConcurrentHashMap<String, Boolean> supportPayMethods = new ConcurrentHashMap<>();//游戏支持的支付方式及状态
    /**
     * Keyed by pay code, with at most one entry per code. Each entry is one part of the payment
     * (coupon, discount, welfare, balance, WeChat or Alipay) with its amount, and payOrder
     * serialises the whole map as the payList.
     */
    private final ConcurrentHashMap<String, OrderPayMerged> selectedPayMethods = new ConcurrentHashMap<>();
    private String orderNumber;//支付订单ID
    private boolean isCreateOrderCompleted;// 是否创建完成了预支付订单

    /**
     * Builds the arguments this fragment expects; initData reads the order back under the same
     * key.
     */
    public static Bundle toBundle(OrderBody orderBody) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ORDER_BODY, orderBody);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        // Paints the status bar, window and root view black, and makes the decor view fit the
        // system windows so content sits below the status bar.
        final Window window = getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window, Color.BLACK);
            window.getDecorView().setFitsSystemWindows(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        view.setBackgroundColor(Color.BLACK);

        //创建加载提示
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        //工具栏
        MaterialToolBar toolBar = findViewById(view, "recharge_toolbar");
        toolBar.setTitle("游戏充值");
        toolBar.setTitleStyle(Typeface.BOLD);
        // The back arrow just dismisses the dialog; no pay result is reported on this path.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rechargeContainer = findViewById(view, "recharge_container");
        //用户余额信息
        balanceView = findViewById(view, "recharge_balance");
        welfareCoinView = findViewById(view, "recharge_welfare_coin");
        //订单基本信息
        orderNumberView = findViewById(view, "recharge_order_number");
        gameLogoView = findViewById(view, "recharge_game_logo");
        gameNameView = findViewById(view, "recharge_game_name");
        goodsNameView = findViewById(view, "recharge_goods");
        goodsAmountSymbolView = findViewById(view, "recharge_goods_amount_symbol");
        goodsAmountView = findViewById(view, "recharge_goods_amount");
        //优惠券
        couponAmountView = findViewById(view, "recharge_coupon_amount");
        //平台折扣
        discountSelector = findViewById(view, "recharge_discount_selector");
        discountTitle = findViewById(view, "recharge_discount_title");
        discountAmountView = findViewById(view, "recharge_discount_amount");
        //福利币
        welfareSelector = findViewById(view, "recharge_welfare_selector");
        welfareRadioButton = findViewById(view, "recharge_welfare_check");
        welfareAmountView = findViewById(view, "recharge_welfare_amount");
        //平台币
        balanceSelector = findViewById(view, "recharge_balance_selector");
        balanceRadioButton = findViewById(view, "recharge_balance_check");
        balanceAmountView = findViewById(view, "recharge_balance_amount");
        //服务端返回的支付方式及状态
        paymentMethodView = findViewById(view, "recharge_pay_method");
        //最终支付额度
        orderPayAmountView = findViewById(view, "recharge_pay_amount");

        //优惠券点击
        findViewById(view, "recharge_coupon_selector").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderCouponList is filled only by setAvailableCoupon, so it stays empty until
                // the coupon request succeeds or when coupons are not enabled.
                if (orderCouponList.isEmpty()) {
                    ToastHelper.show("没有优惠券可用");
                } else {
                    showOrderCouponListDialog();
                }
            }
        });

        // Toggling through the row lets the user uncheck the box: a RadioButton on its own only
        // ever checks itself when tapped. Each change in state runs the listener below.
        balanceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceRadioButton.setChecked(!balanceRadioButton.isChecked());
            }
        });
        // Same row toggle for welfare coins, so the welfare listener runs on each change in state.
        welfareSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welfareRadioButton.setChecked(!welfareRadioButton.isChecked());
            }
        });

        // Keeps welfare and balance mutually exclusive when either one alone covers the full
        // price. Checking welfare that covers everything hides and unchecks balance.
        // Unchecking welfare brings balance back when it is positive and the server switched it on.
        welfareRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Compares against the full price: orderPayAmount as last computed may already
                    // include the balance deduction.
                    if (getWelfareAmount() >= getOrderAmount()) {
                        // If balance was checked, unchecking it here runs the balance listener,
                        // which recomputes the amount before this listener finishes; the refresh
                        // at the end of this listener then has the last word.
                        isEnableBalance = false;
                        balanceRadioButton.setChecked(false);
                        balanceSelector.setVisibility(View.GONE);
                    } else {
                        // Welfare covers only part of the price, so balance stays offered when the
                        // server allows it and there is balance to spend.
                        welfareSelector.setVisibility(View.VISIBLE);
                        if (balanceAmount > 0 && Boolean.TRUE.equals(supportPayMethods.get(KEY_BALANCE_PAY))) {
                            isEnableBalance = true;
                            balanceSelector.setVisibility(View.VISIBLE);
                        } else {
                            isEnableBalance = false;
                            balanceSelector.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With welfare off, balance comes back whenever it is positive and switched on
                    // by the server.
                    if (balanceAmount > 0 && Boolean.TRUE.equals(supportPayMethods.get(KEY_BALANCE_PAY))) {
                        isEnableBalance = true;
                        balanceSelector.setVisibility(View.VISIBLE);
                        // Welfare is hidden again only if the checked balance can pay the full
                        // price by itself.
                        if (balanceAmount >= getOrderAmount() && balanceRadioButton.isChecked()) {
                            isEnableWelfare = false;
                            welfareSelector.setVisibility(View.GONE);
                        } else {
                            isEnableWelfare = true;
                            welfareSelector.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no usable balance, welfare is the only coin option left, so its row
                        // stays visible.
                        isEnableBalance = false;
                        balanceSelector.setVisibility(View.GONE);
                        welfareSelector.setVisibility(View.VISIBLE);
                    }
                }

                // Recomputes the total after the visibility and enable flags have settled, because
                // refreshWelfareAndBalanceDiscount reads them.
                refreshOrderAmount();
            }
        });
            balanceRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Compares against the last computed payable amount, which may already be
                        // lowered by the coupon, the discount and welfare. The welfare listener
                        // uses the full price instead.
                        if (balanceAmount >= orderPayAmount) {
                            // Welfare is hidden only while it is unchecked. Calling
                            // setChecked(false) on a box that is already unchecked leaves it as it
                            // is and does not run its listener.
                            if (!welfareRadioButton.isChecked()) {
                                isEnableWelfare = false;
                                welfareRadioButton.setChecked(false);
                                welfareSelector.setVisibility(View.GONE);
                            }
                        } else {
                            // Balance covers only part of the amount, so welfare is offered too
                            // when it is positive and switched on by the server.
                            balanceSelector.setVisibility(View.VISIBLE);
                            if (getWelfareAmount() > 0 && Boolean.TRUE.equals(supportPayMethods.get(KEY_WELFARE_PAY))) {
                                isEnableWelfare = true;
                                welfareSelector.setVisibility(View.VISIBLE);
                            } else {
                                isEnableWelfare = false;
                                welfareSelector.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Unchecking balance brings welfare back when it has value and the server
                        // allows it.
                        if (getWelfareAmount() > 0 && Boolean.TRUE.equals(supportPayMethods.get(KEY_WELFARE_PAY))) {
                            isEnableWelfare = true;
                            welfareSelector.setVisibility(View.VISIBLE);
                            // If the checked welfare coins alone pay the full price, the balance
                            // row stays hidden.
                            if (getWelfareAmount() >= getOrderAmount() && welfareRadioButton.isChecked()) {
                                isEnableBalance = false;
                                balanceSelector.setVisibility(View.GONE);
                            }
                        } else {
                            // Without usable welfare, the balance row is shown so the user can
                            // check it again.
                            isEnableWelfare = false;
                            welfareSelector.setVisibility(View.GONE);
                            balanceSelector.setVisibility(View.VISIBLE);
                        }
                    }

                    refreshOrderAmount();
                }
            });
        paymentMethodView.setOnCheckedCallBack(new OrderPaymentMethodView.OnCheckedCallBack() {
            @Override
            public void getSelectBack(int select) {
                // Any choice other than WX_SELECT is recorded as Alipay. Removing the other code
                // keeps at most one third-party method in selectedPayMethods.
                OrderPayMerged method = new OrderPayMerged();
                if(select == OrderPaymentMethodView.WX_SELECT) {
                    method.setPayCode(PayDispatcher.PAYMENT_METHOD_WECHAT);
                    method.setPayExtendId("");
                    selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_ALIPAY);
                }else{
                    method.setPayCode(PayDispatcher.PAYMENT_METHOD_ALIPAY);
                    method.setPayExtendId("");
                    selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_WECHAT);
                }

                // Records whatever orderPayAmount holds at this moment, so the entry is only right
                // when the callback runs after all deductions are done. Example: price 10.00 with
                // 4.00 of balance records "6.0".
                method.setPayAmount(String.valueOf(orderPayAmount));
                selectedPayMethods.put(method.getPayCode(), method);
            }
        });
        // WeChat is the starting choice. refreshOrderAmount selects it again once the real total
        // is known.
        paymentMethodView.setSelectMethod(OrderPaymentMethodView.WX_SELECT);
        //支付
        findViewById(view, "recharge_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays false until the server has created the pre-pay order, so paying is refused
                // after a missing order, an empty token or a failed request.
                if (!isCreateOrderCompleted) {
                    ToastHelper.show("订单创建失败，请返回刷新后重试!");
                } else {
                    payOrder();
                }
            }
        });
    }

    @Override
    protected void initData() {
        //设置弹窗宽高
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String username = AccountManager.with().getUsername();
        WaterMarkHelper.setWaterMarkBackground(rechargeContainer, username);

        //创建预支付订单
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderBody = bundle.getParcelable(EXTRA_ORDER_BODY);
        if (orderBody == null) {
            ToastHelper.show("订单异常!");
        } else {
            orderNumberView.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));
            goodsNameView.setText(orderBody.getProductName());
            // Only the displayed price is cut to two decimals (9.999 shows as 9.99).
            // String.valueOf on a double shows 10 as "10.0".
            double productPrice = BigDecimalHelper.format(orderBody.getProductPrice(), 2, RoundingMode.DOWN).doubleValue();
            gameNameView.setText(orderBody.getGameName());
            goodsAmountView.setText(String.valueOf(productPrice));
            goodsAmountSymbolView.setText(BigDecimalHelper.getCurrencySymbol());
            // The working amount uses the full, uncut price, not the shown value.
            orderPayAmount = orderBody.getProductPrice().doubleValue();
            createAdvancePaymentOrder();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // Reapplies the match-parent window size, which a rotation or other configuration change
        // can reset.
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void createAdvancePaymentOrder() {
        // Without a token no request is sent; the token dialog is shown and isCreateOrderCompleted
        // stays false.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", AccountManager.with().getUid());
        params.put("cpnumber", orderBody.getCpNumber());
        params.put("goods_name", orderBody.getProductName());
        params.put("goods_desc", orderBody.getProductDesc());
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        // The loading dialog is shown only while the fragment reports itself visible to the user,
        // yet every callback below dismisses it.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.createAdvancePaymentOrder, params,
                new Callback.PrepareCallback<String, ResultBody<RechargeOrder>>() {
                    @Override
                    public ResultBody<RechargeOrder> prepare(String result) throws Throwable {
                        return RechargeOrder.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<RechargeOrder> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // 200 fills the screen and turns on paying, and 1001 is handled as an
                        // expired token. Any other code only shows the server message, so the
                        // order stays marked as not created.
                        if (result.getCode() == 200) {
                            LogHelper.d("预支付单创建完成，设置订单数据");
                            setRechargeOrderDetail(result.getData());
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // On network failure or cancel, isCreateOrderCompleted remains false, so
                        // the pay button keeps refusing.
                        ToastHelper.show("创建订单失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException ex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("创建订单失败!");
                    }
                });
    }

    private void setRechargeOrderDetail(RechargeOrder order) {
        // Set first, so the pay button works even if later display steps reveal nothing further.
        isCreateOrderCompleted = true;
        orderNumber = order.getOrderNumber();
        ImageManagerImpl.with().bind(gameLogoView, order.getGameIcon(), ApplicationWrapper.getImageDefaultOption());
        // The discount is a rate in tenths, where 10 means no discount; refreshAllDiscount treats
        // exactly 10 as off.
        discountAmount = BigDecimalHelper.format(order.getAppDiscount().getValue()).doubleValue();
        // Balance, welfare coins and the welfare exchange scale are each cut, not rounded, to two
        // decimals, e.g. 12.349 becomes 12.34.
        balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(order.getMoney()), 2, RoundingMode.DOWN).doubleValue();
        welfareAmount = BigDecimalHelper.format(BigDecimalHelper.format(order.getWelfare()), 2, RoundingMode.DOWN).doubleValue();
        welfareScale = BigDecimalHelper.format(BigDecimalHelper.format(order.getWelfareExchange()), 2, RoundingMode.DOWN).doubleValue();

        //刷新服务端返回的支付方式
        balanceView.setText(String.valueOf(balanceAmount));       //平台币信息
        welfareCoinView.setText(String.valueOf(welfareAmount));   //福利币信息
        paymentMethodView.setPayMethodList(order.getPayList());   //默认支付方式
        // 记录支持的优惠支付方式及状态
        for (RechargeOrder.PayList payMethod : order.getPayListExtend()) {
            // Records each extra pay code with its on/off status. ConcurrentHashMap throws
            // NullPointerException on a null key or value, so a null code or status would stop
            // this step.
            supportPayMethods.put(payMethod.getPayCode(), payMethod.getPayStatus());
        }

        // Must come after supportPayMethods is filled, because every deduction decision reads it.
        refreshAllDiscount();
    }

    /**
     * Recomputes the payable amount from the full product price and works out which deductions
     * apply. Coupons, discount, welfare and balance are only looked at when the server listed at
     * least one extra pay method, and each only when its pay status is on; otherwise only the plain
     * total is shown.
     */
    private void refreshAllDiscount() {
        // Starts from the full price so a repeat call never stacks deductions on an already
        // lowered amount.
        orderPayAmount = getOrderAmount();
        if (supportPayMethods.size() > 0) {
            isEnableCoupon = Boolean.TRUE.equals(supportPayMethods.get(KEY_COUPON_PAY));
            if (isEnableCoupon) {
                getAvailableCouponList();
            }

            isEnableDiscount = Boolean.TRUE.equals(supportPayMethods.get(KEY_DISCOUNT_PAY));
            if (isEnableDiscount) {                 // 折扣为10折时隐藏，其他时候显示
                // An exact 10 means no discount, so the rate is zeroed and the row hidden;
                // refreshOrderAmount then skips the discount step because isEnableDiscount is
                // false.
                if (discountAmount == 10) {
                    discountAmount = 0;
                    isEnableDiscount = false;
                    discountSelector.setVisibility(View.GONE);
                } else {
                    discountSelector.setVisibility(View.VISIBLE);
                    // %s on a double prints its Java form, so a rate of 8 shows as 8.0.
                    discountTitle.setText(String.format("折扣（%s折）", discountAmount));
                }
            } else {
                discountSelector.setVisibility(View.GONE);
            }

            //福利币和平台币有余额的情况下可选，
            // 余额可以抵扣订单的时候，另一个不可选
            setWelfareAndBalanceDiscount();
        }

        refreshOrderAmount();
    }

    private void setWelfareAndBalanceDiscount() {
        // Welfare is offered only when the server switched it on and the coins are worth more than
        // zero. Coins that cover the full price are checked and force balance off.
        isEnableWelfare = Boolean.TRUE.equals(supportPayMethods.get(KEY_WELFARE_PAY));
        if (isEnableWelfare) {
            // Compares the currency value of the coins with the full price, e.g. 1200 coins at
            // scale 100 give 12.00 against a 10.00 order, so welfare alone pays.
            if (getWelfareAmount() >= getOrderAmount()) {
                welfareSelector.setVisibility(View.VISIBLE);
                welfareRadioButton.setChecked(true);
                isEnableBalance = false;
                balanceSelector.setVisibility(View.GONE);
                balanceRadioButton.setChecked(false);
            } else {
                // Partial welfare is checked by default; coins worth zero hide the row.
                if (getWelfareAmount() > 0) {
                    welfareSelector.setVisibility(View.VISIBLE);
                    welfareRadioButton.setChecked(true);
                } else {
                    isEnableWelfare = false;
                    welfareSelector.setVisibility(View.GONE);
                    welfareRadioButton.setChecked(false);
                }
            }
        }

        // Resets the balance flag from the server status and overrides the false set above when
        // welfare covered everything. The check below disables balance again in that case.
        isEnableBalance = Boolean.TRUE.equals(supportPayMethods.get(KEY_BALANCE_PAY));
        if (isEnableBalance) {
            // Balance shows when positive. The second test only matters when the balance is not
            // positive, and then it holds only for a price of zero or less.
            if (balanceAmount > 0 || balanceAmount >= getOrderAmount()) {
                // Each setChecked that changes a box runs its listener, which calls
                // refreshOrderAmount again, so one call here can lead to several recomputations.
                if (getWelfareAmount() >= getOrderAmount() && welfareRadioButton.isChecked()) {
                    isEnableBalance = false;
                    balanceSelector.setVisibility(View.GONE);
                } else {
                    balanceSelector.setVisibility(View.VISIBLE);
                    balanceRadioButton.setChecked(true);
                }
            } else {
                isEnableBalance = false;
                balanceSelector.setVisibility(View.GONE);
                balanceRadioButton.setChecked(false);
            }
        }
    }

    private void getAvailableCouponList() {
        // An empty token shows the token dialog and leaves coupons untouched, so the list stays
        // empty.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Only the first page is requested, so the list may hold fewer coupons than the count the
        // server reports.
        params.put("page", "1");
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getAvailableCouponList, params,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<RechargeOrderCouponList>>>>() {
                    @Override
                    public ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> prepare(String result) throws Throwable {
                        return RechargeOrderCouponList.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // A non-200 code other than 1001 only shows the message; coupon state and
                        // deductions are left as they were.
                        if (result.getCode() == 200) {
                            setAvailableCoupon(result.getData());
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        LogHelper.d("获取优惠券列表失败:" + (TextHelper.isNotEmpty(ex.getMessage()) ? ex.getMessage() : ""));
                        // On failure or cancel the coupon is cleared from the payment and welfare
                        // and balance are worked out again, so the screen still shows a usable
                        // total.
                        refreshCouponDiscount(null);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        refreshCouponDiscount(null);
                    }
                });
    }

    private void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data) {
        // Null data is treated as zero coupons and an empty list.
        orderAvailableCouponCount = data != null ? data.first : 0;

        orderCouponList.clear();
        orderCouponList.addAll(data != null ? data.second : Collections.<RechargeOrderCouponList>emptyList());
        refreshCouponCount(orderAvailableCouponCount);

        // The server marks the default coupon with its selected flag; the first one marked wins.
        currentSelectedCoupon = getDefaultSelectedCoupon(orderCouponList);
        if (currentSelectedCoupon != null) {
            couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
            couponAmountView.setText(String.format("满%s减%s", currentSelectedCoupon.getStartFee(), currentSelectedCoupon.getAmount()));
        }

        refreshCouponDiscount(currentSelectedCoupon);
    }

    private void refreshCouponCount(int count) {
        // A count of zero shows the "no coupons" text in grey; any other count shows an
        // HTML-highlighted count.
        if (count == 0) {
            couponAmountView.setText("无可用优惠券");
            couponAmountView.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            // Html.fromHtml turns the font tag into a coloured span for the number only.
            String tvText = "共<font color='#10B7B7'>" + count + "</font>张可用";
            couponAmountView.setText(Html.fromHtml(tvText));
        }
    }

    private RechargeOrderCouponList getDefaultSelectedCoupon(List<RechargeOrderCouponList> data) {
        // Returns the first coupon whose selected flag is set, or null when none is set or the
        // list is empty.
        for (RechargeOrderCouponList coupon : data) {
            if (coupon.isSelected()) {
                return coupon;
            }
        }
        return null;
    }

    private void refreshCouponDiscount(RechargeOrderCouponList coupon) {
        //重置优惠券抵扣金额
        if (isEnableCoupon && coupon != null) {
            // A coupon worth at least the full price pays everything, so welfare and balance are
            // both hidden and disabled.
            double couponAmount = BigDecimalHelper.format(coupon.getAmount()).doubleValue();
            if (couponAmount >= getOrderAmount()) {
                isEnableWelfare = false;
                welfareSelector.setVisibility(View.GONE);
                isEnableBalance = false;
                balanceSelector.setVisibility(View.GONE);
            } else {
                setWelfareAndBalanceDiscount();
            }

            // The coupon entry carries the coupon amount as given and coupon.getId() as the extend
            // id.
            OrderPayMerged method = new OrderPayMerged();
            method.setPayCode(KEY_COUPON_PAY);
            method.setPayAmount(coupon.getAmount());
            method.setPayExtendId(String.valueOf(coupon.getId()));
            selectedPayMethods.put(KEY_COUPON_PAY, method);
            // Balance and discount entries are dropped here, but refreshOrderAmount below puts
            // them back when they still apply.
            selectedPayMethods.remove(KEY_BALANCE_PAY);
            selectedPayMethods.remove(KEY_DISCOUNT_PAY);
        } else {
            // With no coupon, or coupons switched off, the coupon part is dropped and welfare and
            // balance are offered again.
            selectedPayMethods.remove(KEY_COUPON_PAY);
            setWelfareAndBalanceDiscount();
        }

        refreshOrderAmount();
    }

    private void refreshOrderAmount() {
        LogHelper.d("根据平台折扣刷新订单金额");
        // Each recompute restarts from the full price; the coupon, discount, welfare and balance
        // steps then follow in that order.
        orderPayAmount = getOrderAmount();
        //优惠券抵扣
        if (currentSelectedCoupon != null) {
            // A start fee of zero means the coupon always applies; otherwise the full price must
            // reach the fee. Example: spend 50 save 10 on a 100 order pays 90, while a 30 order
            // keeps 30.
            double amountStartFee = BigDecimalHelper.format(currentSelectedCoupon.getStartFee()).doubleValue();
            double couponAmount = BigDecimalHelper.format(currentSelectedCoupon.getAmount()).doubleValue();
            double couponSubPrice = 0.0D;
            if (amountStartFee == 0) {
                couponSubPrice = couponAmount;
            } else if (amountStartFee <= getOrderAmount()) {
                couponSubPrice = couponAmount;
            }
            // The coupon never drives the amount below zero: a 120 coupon on a 100 order leaves 0.
            if (couponSubPrice >= orderPayAmount) {
                orderPayAmount = 0;
            } else {
                orderPayAmount -= couponSubPrice;
            }
        }

        //如果有折扣, 计算平台折扣抵扣金额
        if (isEnableDiscount) {
            // This local value is the money saved; the rate is still read from
            // this.discountAmount.
            double discountAmount = 0;
            if (orderPayAmount > 0) {
                // Saving = amount − amount × rate × 0.1. Example: 100 at rate 8 gives 100 − 80 =
                // 20 saved and 80 left to pay.
                discountAmount = BigDecimalHelper.subtract(orderPayAmount,
                        BigDecimalHelper.multiply(BigDecimalHelper.multiply(orderPayAmount, this.discountAmount), 0.1))
                        .doubleValue();
            }
            discountAmountView.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(),
                    BigDecimalHelper.formatAmount(discountAmount, 2, RoundingMode.DOWN)));
            // BigDecimalHelper does the subtraction, so the result is not a raw double
            // subtraction.
            orderPayAmount = BigDecimalHelper.subtract(orderPayAmount, discountAmount).doubleValue();

            // The discount entry stores the saved amount, not the rate.
            OrderPayMerged method = new OrderPayMerged();
            method.setPayCode(KEY_DISCOUNT_PAY);
            method.setPayAmount(discountAmount + "");
            selectedPayMethods.put(KEY_DISCOUNT_PAY, method);
        }

        // Welfare and then balance are applied to what remains after coupon and discount, and both
        // lower orderPayAmount in place.
        refreshWelfareAndBalanceDiscount();

        // A total of exactly zero hides the third-party choices and drops their entries, so only
        // coupon, discount and coin parts are sent.
        if(orderPayAmount == 0){
            selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_ALIPAY);
            selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_WECHAT);
            paymentMethodView.setVisibility(View.GONE);
            paymentMethodView.setRowsClickable(false);
            paymentMethodView.setSelectMethod(OrderPaymentMethodView.NOT_AT_ALL);
        }else{
            paymentMethodView.setVisibility(View.VISIBLE);
            paymentMethodView.setRowsClickable(true);
            // Selecting WeChat fires the view's callback. That callback records the current
            // orderPayAmount, so this must stay after all deductions, or the recorded third-party
            // amount would include money already covered by coins. Clearing first makes the callback
            // fire even when WeChat is already checked.
            paymentMethodView.setSelectMethod(OrderPaymentMethodView.NOT_AT_ALL);
            paymentMethodView.setSelectMethod(OrderPaymentMethodView.WX_SELECT);
        }

        // The shown total is cut to two decimals, e.g. 3.999 shows as 3.99.
        orderPayAmountView.setText(BigDecimalHelper.formatAmount(orderPayAmount, 2, RoundingMode.DOWN));
    }

    private void refreshWelfareAndBalanceDiscount() {
        // Checked welfare is deducted; unchecked welfare only shows what it could cover. Disabled
        // welfare is removed from the payment.
        if (isEnableWelfare) {
            if (welfareRadioButton.isChecked()) {
                setWelfareDiscount(orderPayAmount, null);
            } else {
                setWelfareDiscount(orderPayAmount, "￥0.00元");
            }
        } else {
            selectedPayMethods.remove(KEY_WELFARE_PAY);
        }

        // Balance is deducted only when its row is visible and checked; otherwise the placeholder
        // path decides.
        if (isEnableBalance) {
            if (balanceSelector.getVisibility() == View.VISIBLE && balanceRadioButton.isChecked()) {
                setBalanceDiscount(orderPayAmount, null);
            } else {
                setBalanceDiscount(orderPayAmount, "￥0.00元");
            }
        } else {
            selectedPayMethods.remove(KEY_BALANCE_PAY);
        }
    }

    private void setWelfareDiscount(double orderPayAmount, String defaultAmount) {
        // A non-empty placeholder marks the not-deducting path. Even so, an enabled, checked box
        // with money left is still deducted.
        if (TextHelper.isNotEmpty(defaultAmount)) {
            if (isEnableWelfare && orderPayAmount > 0 && welfareRadioButton.isChecked()) {
                setWelfareDiscount(orderPayAmount);
            } else {
                // Shows what the coins could cover without deducting them, and removes any welfare
                // entry.
                double welfareDiscount = Math.min(getWelfareAmount(), orderPayAmount);
                welfareAmountView.setText(String.format("%s福利币抵扣%s元", BigDecimalHelper.multiply(welfareDiscount, 100),
                        BigDecimalHelper.formatAmount(welfareDiscount, 2, RoundingMode.DOWN)));
                selectedPayMethods.remove(KEY_WELFARE_PAY);
            }
        } else {
            setWelfareDiscount(orderPayAmount);
        }
    }

    private void setWelfareDiscount(double orderPayAmount) {
        // The deduction is the smaller of the coins' value and what is left to pay. Example: 5.00
        // of coins on 8.00 leaves 3.00 and records "5.0".
        double welfareDiscount = 0.0D;
        if (getWelfareAmount() > 0) {
            welfareDiscount = Math.min(getWelfareAmount(), orderPayAmount);
        }
        welfareAmountView.setText(String.format("%s福利币抵扣%s元", BigDecimalHelper.multiply(welfareDiscount, 100),
                BigDecimalHelper.formatAmount(welfareDiscount, 2, RoundingMode.DOWN)));
        // Writes to the field, which is the same value the caller passed in, so later steps see
        // the reduced amount.
        this.orderPayAmount = BigDecimalHelper.subtract(this.orderPayAmount, welfareDiscount).doubleValue();
        // The coin count shown is the deduction times 100, so 5.00 appears as 500 coins.
        if (welfareDiscount <= 0) {
            selectedPayMethods.remove(KEY_WELFARE_PAY);
        } else {
            OrderPayMerged method = new OrderPayMerged();
            method.setPayCode(KEY_WELFARE_PAY);
            method.setPayExtendId("");
            method.setPayAmount("" + welfareDiscount);
            selectedPayMethods.put(KEY_WELFARE_PAY, method);
        }
    }

    /**
     * The not-deducting path fills the row text: it shows the placeholder when the box is checked,
     * and otherwise what the balance could cover.
     */
    private void setBalanceDiscount(double orderPayAmount, String defaultAmount) {
        LogHelper.d("设置平台币金额："+orderPayAmount);
        if (TextHelper.isNotEmpty(defaultAmount)) {
            if (isEnableBalance && orderPayAmount > 0 && balanceRadioButton.isChecked()) {
                setBalanceDiscount(orderPayAmount);
            } else {
                selectedPayMethods.remove(KEY_BALANCE_PAY);
                // This potential deduction is shown only; it does not change orderPayAmount or the
                // payment entries.
                double balanceDiscount = Math.min(balanceAmount, orderPayAmount);
                String balanceDiscountText = String.format("-%s%s元", BigDecimalHelper.getCurrencySymbol(),
                        BigDecimalHelper.formatAmount(balanceDiscount, 2, RoundingMode.DOWN));
                // Checked but not deducted happens when the row is hidden or balance is disabled,
                // so the placeholder is shown there.
                balanceAmountView.setText(balanceRadioButton.isChecked() ? defaultAmount : balanceDiscountText);
            }
        } else {
            setBalanceDiscount(orderPayAmount);
        }
    }

    private void setBalanceDiscount(double orderPayAmount) {
        // Pays the smaller of the balance and the remaining amount. Example: 10.00 of balance on
        // 3.00 left deducts 3.00 and brings the total to 0.
        double balanceDiscount = 0.0D;
        if (balanceAmount > 0) {
            balanceDiscount = Math.min(balanceAmount, orderPayAmount);
        }
        balanceAmountView.setText(String.format("-%s%s元", BigDecimalHelper.getCurrencySymbol(),
                BigDecimalHelper.formatAmount(balanceDiscount, 2, RoundingMode.DOWN)));
        // Lowers the field in place, so the zero check in refreshOrderAmount sees the final
        // amount.
        this.orderPayAmount = BigDecimalHelper.subtract(this.orderPayAmount, balanceDiscount).doubleValue();
        if (balanceDiscount == 0) {
            selectedPayMethods.remove(KEY_BALANCE_PAY);
        } else {
            OrderPayMerged method = new OrderPayMerged();
            method.setPayCode(KEY_BALANCE_PAY);
            method.setPayExtendId("");
            method.setPayAmount("" + balanceDiscount);
            selectedPayMethods.put(KEY_BALANCE_PAY, method);
        }
    }

    private double getOrderAmount() {
        // Read fresh from orderBody each time, so this is always the full, undiscounted price. It
        // relies on orderBody being set, which holds once the pre-pay order exists.
        return this.orderBody.getProductPrice().doubleValue();
    }

    private double getWelfareAmount() {
        // Converts the coin count to money, e.g. 500 coins at scale 100 is 5.00. With a scale of
        // zero, double division gives infinity, or NaN when the coins are zero too, and does not
        // throw.
        return (welfareAmount / welfareScale);
    }

    private void showOrderCouponListDialog() {
        String tag = RechargeCouponListDialog.class.getSimpleName();
        // The dialog receives a bundle built from the current list; picks come back through the
        // callbacks set below.
        RechargeCouponListDialog fragment = new RechargeCouponListDialog();
        Bundle bundle = RechargeCouponListDialog.toBundle(orderCouponList);
        fragment.showDialog(getChildFragmentManager(), tag, bundle);
        // The pick marks only coupons with the same coupon id as selected, updates the label, and
        // runs the full coupon and total refresh.
        fragment.setOnSelectedCallbacks(new OnConsumer<RechargeOrderCouponList>() {
            @Override
            public void accept(RechargeOrderCouponList coupon) {
                currentSelectedCoupon = coupon;
                for (int i = 0; i < orderCouponList.size(); i++) {
                    orderCouponList.get(i).setSelected(orderCouponList.get(i).getCouponId() == coupon.getCouponId());
                }
                if (currentSelectedCoupon != null) {
                    couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
                    couponAmountView.setText(String.format("满%s减%s", currentSelectedCoupon.getStartFee(), currentSelectedCoupon.getAmount()));
                }
                refreshCouponDiscount(currentSelectedCoupon);
            }
        });
        // Cancelling clears every selection, drops the coupon from the payment and restores the
        // count label.
        fragment.setOnCancelCallbacks(new Runnable() {
            @Override
            public void run() {
                currentSelectedCoupon = null;
                for (int i = 0; i < orderCouponList.size(); i++) {
                    orderCouponList.get(i).setSelected(false);
                }
                refreshCouponDiscount(null);
                refreshCouponCount(orderAvailableCouponCount);
            }
        });
    }

    private void payOrder() {
        // Nothing left to pay means no third-party method is sent, even if one was recorded
        // earlier.
        if (orderPayAmount <= 0) {
            selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_ALIPAY);
            selectedPayMethods.remove(PayDispatcher.PAYMENT_METHOD_WECHAT);
        }

        // An empty token stops here with the token dialog and reports no pay result.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("order_type", "spend");
        params.put("ordernumber", orderNumber);
        params.put("pay_token", "");
        // All recorded parts go to the server together as one list.
        params.put("payList", OrderPayMerged.toConverter(selectedPayMethods));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.payOrderNew, params,
                new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
                    @Override
                    public ResultBody<List<OrderPayUrl>> prepare(String result) throws Throwable {
                        return OrderPayUrl.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (result.getCode() == 200) {
                            // The recorded parts are cleared once the server accepts them.
                            selectedPayMethods.clear();

                            // An empty URL list counts as success: result 1 is reported and the
                            // dialog closes with no web page.
                            if (result.getData() == null || result.getData().isEmpty()) {
                                PayDispatcher.with().notifyResult(1);
                                dismiss();
                            } else {
                                // The returned pay URLs open in WebPayActivity, and this dialog
                                // closes right after starting it.
                                Intent intent = new Intent(getActivity(), WebPayActivity.class);
                                intent.putExtras(WebPayActivity.toBundle(result.getData(), 0));
                                startActivity(intent);
                                dismiss();
                            }
                        } else if (result.getCode() == 1001) {
                            // Each failure path reports result 0 before telling the user.
                            PayDispatcher.with().notifyResult(0);
                            TokenExceedAlertDialog.show(getActivity());
                        } else if(result.getCode() != 200 && selectedPayMethods.containsKey(PayDispatcher.PAYMENT_METHOD_WECHAT)){
                            PayDispatcher.with().notifyResult(0);
                            ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                        }else {
                            PayDispatcher.with().notifyResult(0);
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Network failure and cancel both report result 0 and keep the dialog
                        // open, so the user can try again.
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("网络异常");
                    }
                });
    }
}
