/*
 * Drives the recharge dialog against the mock server's wallet, coupons and deduction switches. The
 * tests check the amount due shown after each choice, where payment goes and what the server
 * books. openRecharge logs in, places an order and keeps the RechargeFragment in a field; due,
 * chooseCoupon and pay then act on that fragment, while results gathers the recharge callbacks in
 * order.
 */
package com.cylanex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RechargeTest extends SdkTestBase {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    private DialogFragment recharge;

    @Test
    public void balanceCoversTheWholeOrder() {
        // Balance 500, no welfare coins, and 100 coins per yuan, as the welfare test shows.
        server.setStartingWallet("500", "0", "100");
        // The first value is the discount in tenths: 10 leaves the price as it is, 8 multiplies it
        // by 0.8; the names list the deductions that are switched on.
        server.setDeductions("10", "moneypay");
        openRecharge("6.00");
        // The balance covers 6.00 fully, so nothing is left to pay and the server takes 6 from
        // 500, leaving 494.
        assertEquals("0.00", due());
        pay();
        assertEquals(List.of("success"), results);
        assertEquals(0, server.balanceOf("amy").compareTo(new BigDecimal("494")));
    }

    @Test
    public void couponAndDiscountLeaveAnAmountForTheWebPayPage() {
        server.addStartingCoupon(1, "满50减10", "10", "50");
        server.setDeductions("8", "couponpay", "discountpay");
        openRecharge("100");
        // (100 - 10) x 0.8
        assertEquals("72.00", due());
        pay();
        // A non-zero amount opens WebPayActivity; the order is marked paid on the server before
        // the page is closed and run through its lifecycle, and only then is success reported.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebPayActivity> page = Robolectric.buildActivity(WebPayActivity.class, intent).setup();
        server.markPaid(server.lastOrderNumber());
        page.get().findViewById(page.get().getResources().getIdentifier("xt_tv_close", "id", activity.getPackageName())).performClick();
        page.pause().stop().destroy();
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("success"), results);
    }

    @Test
    public void aRefusedOrderFailsWithTheServersMessage() {
        server.setStartingWallet("500", "0", "100");
        server.setDeductions("10", "moneypay");
        openRecharge("6.00");
        // The order is already paid before the tap, so the server refuses it; the failure callback
        // fires and the server's message is shown as a toast.
        server.markPaid(server.lastOrderNumber());
        pay();
        assertEquals(List.of("failure"), results);
        assertEquals("订单不存在或已支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsApplyOnlyFromTheirStartFeeAndNeverBelowZero() {
        server.addStartingCoupon(1, "满200减50", "50", "200");
        server.addStartingCoupon(2, "无门槛30", "30", "0");
        server.setDeductions("10", "couponpay");
        openRecharge("20");
        // By default the coupon without a threshold applies: 30 off 20 stops at 0.00, not -10.
        assertEquals("0.00", due());
        chooseCoupon(0);
        // The coupon with a 200 threshold does not apply to 20, so the full 20.00 is due.
        assertEquals("20.00", due());
        chooseCoupon(1);
        assertEquals("0.00", due());
        pay();
        assertEquals(List.of("success"), results);
    }

    @Test
    public void welfareThatCoversTheOrderHidesTheBalance() {
        server.setStartingWallet("50", "5000", "100");
        server.setDeductions("10", "welfarepay", "moneypay");
        // 5000 coins at 100 per yuan are worth 50 yuan, enough to cover 30 on their own, so the
        // balance row is hidden and unchecked.
        openRecharge("30");
        assertEquals("0.00", due());
        // 5000 coins at 100 a yuan cover 30: the coins shown are exact, without trailing zeros
        assertEquals("3000福利币抵扣30.00元", ((TextView) view(recharge, "recharge_welfare_amount")).getText().toString());
        View balance = view(recharge, "recharge_balance_selector");
        assertEquals(View.GONE, balance.getVisibility());
        assertTrue(!((RadioButton) view(recharge, "recharge_balance_check")).isChecked());

        view(recharge, "recharge_welfare_selector").performClick();
        // Turning welfare off shows the balance row unchecked, so 30.00 is due; the second click
        // turns welfare back on.
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals("30.00", due());
        view(recharge, "recharge_welfare_selector").performClick();
        pay();
        assertEquals(List.of("success"), results);
        // Spending 3000 coins leaves 2000, and the balance of 50 is untouched.
        assertEquals(0, server.welfareCoinsOf("amy").compareTo(new BigDecimal("2000")));
        assertEquals(0, server.balanceOf("amy").compareTo(new BigDecimal("50")));
    }

    @Test
    public void aDeductionTheServerSwitchedOffIsNeverOffered() {
        server.setStartingWallet("500", "5000", "100");
        // A minus sign switches the deduction off: welfare stays hidden even though the wallet has
        // coins, and still hidden after the balance is turned off, which leaves 6.00 to pay.
        server.setDeductions("10", "-welfarepay", "moneypay");
        openRecharge("6.00");
        assertEquals("0.00", due());
        View welfare = view(recharge, "recharge_welfare_selector");
        assertEquals(View.GONE, welfare.getVisibility());
        view(recharge, "recharge_balance_selector").performClick();
        assertEquals(View.GONE, welfare.getVisibility());
        assertEquals("6.00", due());
    }

    private void openRecharge(String price) {
        registerAndLogin("amy", "secret");
        OrderBody order = OrderBody.newBuilder().setCpNumber("CP-1").setProductName("钻石").setProductDesc("60钻石")
                .setProductPrice(new BigDecimal(price)).setGameName("测试游戏").build();
        YCSDKApi.with().recharge(order, new OnRechargeResultCallbacks() {
            @Override
            public void onRechargeSuccess() {
                results.add("success");
            }

            @Override
            public void onRechargeFailure() {
                results.add("failure");
            }
        });
        recharge = fragment("RechargeFragment");
        settle();
    }

    private void chooseCoupon(int position) {
        view(recharge, "recharge_coupon_selector").performClick();
        settle();
        // The coupon list is a child of the recharge fragment, so it is found by tag in that
        // fragment's child fragment manager.
        DialogFragment coupons = (DialogFragment) recharge.getChildFragmentManager().findFragmentByTag("RechargeCouponListDialog");
        ((ListView) view(coupons, "xt_lv_list")).performItemClick(null, position, position);
        settle();
    }

    private String due() {
        return ((TextView) view(recharge, "recharge_pay_amount")).getText().toString();
    }

    private void pay() {
        view(recharge, "recharge_pay").performClick();
        settle();
    }
}
