package com.cylanex.sdk.ui.recharge.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

// SKELETON: to be filled
public class RechargeCouponAdapter extends BaseAdapter {
    public void setDataChanged(List<RechargeOrderCouponList> list) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public RechargeOrderCouponList getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
