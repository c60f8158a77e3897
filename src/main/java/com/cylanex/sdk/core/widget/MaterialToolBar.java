/*
 * Builds a horizontal toolbar from three child views created in the constructor: a navigation
 * icon, a title text view, and a menu icon. The order in which the children are added fixes their
 * left-to-right order. The title takes the space left between the two icons. Public setters change
 * the title's text, size, colour, style and alignment, and the navigation icon's image, tint,
 * click handling and visibility, by acting directly on the child views the constructor keeps in
 * fields.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;

public class MaterialToolBar extends LinearLayout {

    /**
     * Ids are generated once, when the class loads. Every toolbar instance therefore gives its
     * children the same three ids, so an id lookup is unique only within a single toolbar.
     */
    private static final int ID_TITLE_VIEW      = generateViewId();
    private static final int ID_NAVIGATION_VIEW = generateViewId();
    private static final int ID_MENU_VIEW       = generateViewId();

    private boolean titleCentered = true;
    private int titleGravity = Gravity.CENTER;
    private int titleColor = Color.parseColor("#F9F9F9");
    private TextView titleView;
    private ImageView navigationView;
    private ImageView menuView;
    /**
     * These sizes are written straight into LayoutParams width and height, which are in pixels, so
     * 48 means 48 px rather than 48 dp. They are read when the icon views are built during
     * construction.
     */
    private int navigationIconSize = 48;
    private int menuIconSize       = 48;

    public MaterialToolBar(Context context) {
        this(context, null);
    }

    public MaterialToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Calls the single-value overload below, which puts 4 dp of relative padding on every
        // side.
        setPadding(DisplayHelper.dp2px(context, 4));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Child order follows call order: the navigation icon at the start, then the title, then
        // the menu icon at the end.
        setNavigationView(context);
        setTitleView(context);
        setMenuView(context);
    }

    private void setNavigationView(Context context) {
        navigationView = new ImageView(context);
        navigationView.setId(ID_NAVIGATION_VIEW);
        navigationView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));
        navigationView.setImageResource(ResHelper.getDrawableId(context, "yc_svg_back"));

        int marginsSize = DisplayHelper.dp2px(context, 10);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginsSize, marginsSize, marginsSize, marginsSize);
        // Replaces the WRAP_CONTENT values with the fixed pixel size. The 10 dp margins still
        // surround the icon.
        params.width = navigationIconSize;
        params.height = navigationIconSize;
        addView(navigationView, params);
    }

    private void setTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setId(ID_TITLE_VIEW);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        // When titleCentered is true, the text is centred on both axes. When it is false, the text
        // is only centred vertically, so it starts at the view's leading edge.
        titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = titleGravity;
        // With weight 1 as the only weighted child, the title receives the width left over after
        // both icons and their margins.
        params.weight  = 1f;
        addView(titleView, params);
    }

    private void setMenuView(Context context) {
        menuView = new ImageView(context);
        menuView.setId(ID_MENU_VIEW);
        menuView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));

        int marginsSize = DisplayHelper.dp2px(context, 10);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginsSize, marginsSize, marginsSize, marginsSize);
        params.width = menuIconSize;
        params.height = menuIconSize;
        addView(menuView, params);
    }

    public void setTitleCentered(boolean titleCentered) {
        // If the value has not changed, the method returns early and skips both the gravity update
        // and the relayout.
        if (this.titleCentered != titleCentered) {
            this.titleCentered = titleCentered;
            if (titleView != null) {
                titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            }
            requestLayout();
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleSize(float size) {
        setTitleSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * The unit is a TypedValue constant, such as COMPLEX_UNIT_SP. A relayout is requested because
     * a new text size can change the title's measured height.
     */
    public void setTitleSize(int unit, float size) {
        if (titleView != null) {
            titleView.setTextSize(unit, size);
            requestLayout();
        }
    }

    public void setTitleColor(int color) {
        // The field keeps the latest colour, and the title view shows it at the same time.
        this.titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        invalidate();
    }

    public void setTitleStyle(int style) {
        if (titleView != null) {
            // The style is a Typeface style constant, such as Typeface.BOLD. defaultFromStyle
            // applies that style to the default font family.
            titleView.setTypeface(Typeface.defaultFromStyle(style));
        }
    }

    public void setPadding(int size) {
        // Relative padding swaps start and end in right-to-left layouts. Because all four sides
        // get the same value, the result looks the same in either direction.
        super.setPaddingRelative(size, size, size, size);
    }

    public void setNavigationIconTint(int color) {
        if (navigationView != null) {
            navigationView.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public void setNavigationIcon(Drawable icon) {
        if (navigationView != null) {
            navigationView.setImageDrawable(icon);
        }
    }

    public void setNavigationIconSize(int size) {
        this.navigationIconSize = size;
        invalidate();
    }

    public void setNavigationOnClickListener(final OnClickListener listener) {
        if (navigationView != null) {
            // The wrapper makes a null listener harmless on click. Even so, setOnClickListener
            // still marks the navigation view as clickable.
            navigationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public void setNavigationVisibility(int visibility) {
        if (navigationView != null) {
            navigationView.setVisibility(visibility);
        }
    }

}
