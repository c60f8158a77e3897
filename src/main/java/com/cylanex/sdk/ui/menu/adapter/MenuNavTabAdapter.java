/*
 * Feeds the menu's left-hand tab list, where each row shows an icon, a title and an optional badge
 * dot taken from one OnMenuFragmentCallback. setDataChanged replaces the whole tab set, builds
 * every icon once up front and drops all badges. setNavTabSelected and setBadgeView then change
 * only the state that getView reads, and each is followed by a full redraw. Position is the shared
 * key across callbacks, icons and badges, so these only line up until setDataChanged is called
 * again.
 */
package com.cylanex.sdk.ui.menu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.menu.callback.OnMenuFragmentCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 菜单左侧标签：图标、标题、红点
 */
public class MenuNavTabAdapter extends BaseAdapter {
    private final List<OnMenuFragmentCallback> callbacks = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    /**
     * Badge flags are keyed by position; a position that was never set reads as false, so its dot
     * stays hidden.
     */
    private final SparseBooleanArray badges = new SparseBooleanArray();
    private int selectedPosition;

    public void setDataChanged(OnMenuFragmentCallback... callbacks) {
        this.callbacks.clear();
        this.callbacks.addAll(Arrays.asList(callbacks));
        // Icons are created once here in the same order as callbacks, so getView can index both
        // lists with one position and does not rebuild drawables on every redraw.
        icons.clear();
        for (OnMenuFragmentCallback callback : callbacks) {
            icons.add(callback.createTabIcon());
        }
        // Badges are cleared because the old positions may now refer to other tabs.
        badges.clear();
        notifyDataSetChanged();
    }

    public void setNavTabSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setBadgeView(int position, boolean isShowing) {
        badges.put(position, isShowing);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return callbacks.size();
    }

    @Override
    public OnMenuFragmentCallback getItem(int position) {
        return callbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView != null ? convertView :
                LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_menu_nav_tab"), parent, false);
        ImageView iconView = view.findViewById(ResHelper.getId(context, "menu_nav_tab_icon"));
        TextView titleView = view.findViewById(ResHelper.getId(context, "menu_nav_tab_title"));
        View badgeView = view.findViewById(ResHelper.getId(context, "menu_nav_tab_badge"));

        // 只设置图标和标题的选中态，行本身的选中态由ListView管理
        boolean selected = position == selectedPosition;
        iconView.setImageDrawable(icons.get(position));
        iconView.setSelected(selected);
        titleView.setText(getItem(position).createTitle());
        // Unselected titles use white at alpha 0x99 out of 0xFF, about 60% opacity.
        titleView.setTextColor(selected ? Color.WHITE : Color.parseColor("#99FFFFFF"));
        badgeView.setVisibility(badges.get(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
