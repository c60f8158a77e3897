/*
 * Lists the coupons available for a recharge order, one row each, showing amount, spending
 * threshold, name and a radio button that mirrors the coupon's selected flag. setDataChanged
 * copies the given list into the adapter's own list, so later changes to the caller's list do not
 * show until it is called again. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.cylanex.sdk.ui.recharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单可用优惠券列表：金额、使用门槛、名称及选中状态
 */
public class RechargeCouponAdapter extends BaseAdapter {
    private final List<RechargeOrderCouponList> data = new ArrayList<>();

    public void setDataChanged(List<RechargeOrderCouponList> list) {
        data.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RechargeOrderCouponList getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_recharge_coupon"), parent, false);
            holder = new ViewHolder();
            holder.amountView = convertView.findViewById(ResHelper.getId(context, "xt_tv_coupon_amount"));
            holder.startFeeView = convertView.findViewById(ResHelper.getId(context, "xt_tv_coupon_start_fee"));
            holder.nameView = convertView.findViewById(ResHelper.getId(context, "xt_tv_coupon_name"));
            holder.selectedView = convertView.findViewById(ResHelper.getId(context, "xt_rb_coupon_selected"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeOrderCouponList coupon = getItem(position);
        // Amount and threshold are shown as the server sent them. For example, startFee "100"
        // reads 满100可用, while a startFee of zero reads 无门槛.
        holder.amountView.setText("￥" + coupon.getAmount());
        // 门槛为0或空时无门槛
        holder.startFeeView.setText(BigDecimalHelper.format(coupon.getStartFee()).signum() == 0
                ? "无门槛" : "满" + coupon.getStartFee() + "可用");
        holder.nameView.setText(coupon.getName());
        // The radio button only shows the model's flag; no click listener is set here, so
        // selection changes come through setSelected and a new setDataChanged or
        // notifyDataSetChanged.
        holder.selectedView.setChecked(coupon.isSelected());
        return convertView;
    }

    private static class ViewHolder {
        TextView amountView;
        TextView startFeeView;
        TextView nameView;
        RadioButton selectedView;
    }
}
