package com.cylanex.sdk.ui.menu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylanex.sdk.ui.menu.callback.OnMenuFragmentCallback;

// SKELETON: to be filled
public class MenuNavTabAdapter extends BaseAdapter {
    public void setDataChanged(OnMenuFragmentCallback... callbacks) {
    }

    public void setNavTabSelected(int position) {
    }

    public void setBadgeView(int position, boolean isShowing) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public OnMenuFragmentCallback getItem(int position) {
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
