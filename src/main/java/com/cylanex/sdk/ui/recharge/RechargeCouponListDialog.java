/*
 * A bottom-sheet dialog that lists recharge coupons given in its arguments through toBundle.
 * Tapping a coupon passes it to the selection callback, and the cancel button runs the cancel
 * callback; both then dismiss. Either callback may be left unset. The width follows orientation
 * and is reapplied in initData, onResume and onConfigurationChanged.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.recharge.adapter.RechargeCouponAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargeCouponListDialog extends BaseDialogFragment {

    private final RechargeCouponAdapter adapter = new RechargeCouponAdapter();
    private Runnable onCancelCallbacks;
    private OnConsumer<RechargeOrderCouponList> onSelectedCallbacks;

    private static final String EXTRA_COUPON_LIST = "coupon_list";

    /**
     * Copies the list into an ArrayList because putParcelableArrayList accepts only ArrayList. The
     * coupons must be Parcelable for the arguments to hold them.
     */
    public static Bundle toBundle(List<RechargeOrderCouponList> couponList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_COUPON_LIST, new ArrayList<>(couponList));
        return bundle;
    }

    public void setOnCancelCallbacks(Runnable onCancelCallbacks) {
        this.onCancelCallbacks = onCancelCallbacks;
    }

    public void setOnSelectedCallbacks(OnConsumer<RechargeOrderCouponList> onSelectedCallbacks) {
        this.onSelectedCallbacks = onSelectedCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_coupon_list";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        ListView couponListView = findViewById(view, "xt_lv_list");
        couponListView.setAdapter(adapter);
        // The callback gets the adapter item at the tapped position. The dialog dismisses whether
        // or not a callback is set.
        couponListView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (onSelectedCallbacks != null) {
                onSelectedCallbacks.accept(adapter.getItem(position));
            }

            dismiss();
        });

        findViewById(view, "xt_tv_cancel").setOnClickListener(v -> {
            if (onCancelCallbacks != null) {
                onCancelCallbacks.run();
            }
            dismiss();
        });
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(this.getResources().getConfiguration());
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Without arguments this is null, and that null goes to the adapter as is.
        List<RechargeOrderCouponList> couponList = bundle.getParcelableArrayList(EXTRA_COUPON_LIST);
        adapter.setDataChanged(couponList);

    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(this.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Uses the configuration's screenWidthDp. In landscape the float product is cut to an int, so
     * 731dp gives 365.5 and then 365 before conversion to pixels.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // 竖屏占满屏宽，横屏占一半
        Number widthDp = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                newConfig.screenWidthDp :
                newConfig.screenWidthDp * 0.5f);
        setDialogWidth(DisplayHelper.dp2px(getActivity(), widthDp.intValue()));
        // Gravity is set again on every resize so the sheet stays anchored to the bottom after
        // rotation.
        setGravity(Gravity.BOTTOM);
    }
}
