/*
 * Base for dialog fragments whose style, layout and view ids are looked up by resource name at run
 * time through ResHelper. onCreate applies the style and onCreateView inflates the named layout.
 * onViewCreated then calls initView before initData, so initData can rely on views bound in
 * initView. A size given through setDialogWidthAndHeight is stored and applied again in onStart,
 * because the window may not exist yet when it is set. The showDialog overloads attach optional
 * arguments before showing.
 */
package com.cylanex.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * 弹窗基类：按名称应用样式与布局，视图创建后依次调用initView、initData
 */
public abstract class BaseDialogFragment extends DialogFragment {
    // 浮动窗口装入内容时宽高会被重置为包裹内容，所以记下设置的宽高（0为未设置），对话框显示时再设一次
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Subclasses override this to pick another style by name; if the name is not in the app's
     * resources, getIdentifier yields 0.
     */
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Dialog";
    }

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ResHelper.getStyle(getActivity(), dialogStyle()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(View rootView, String name) {
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException surfaces at the assignment. Call only while attached, since
        // getActivity() is used for the lookup.
        return (T) rootView.findViewById(ResHelper.getId(getActivity(), name));
    }

    public void showDialog(FragmentManager manager) {
        // The simple class name is the default tag, so two instances of the same class share one
        // tag.
        showDialog(manager, getClass().getSimpleName());
    }

    public void showDialog(FragmentManager manager, String tag) {
        showDialog(manager, tag, null);
    }

    public void showDialog(FragmentManager manager, String tag, Bundle arguments) {
        // Null keeps any arguments already set; arguments are set before show so they are in place
        // when the fragment is created.
        if (arguments != null) {
            setArguments(arguments);
        }
        show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyDialogSize();
    }

    public void setDialogWidthAndHeight(int width, int height) {
        dialogWidth = width;
        dialogHeight = height;
        // If the dialog is not showing yet, this applies nothing, and onStart applies the stored
        // values later.
        applyDialogSize();
    }

    public void setDialogWidth(int width) {
        // Height 0 means unset, so applyDialogSize keeps the window's current height.
        setDialogWidthAndHeight(width, 0);
    }

    private void applyDialogSize() {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        // Width 0 means no size was set, so the window keeps its own layout. Example: width 600
        // and height 0 gives a window 600 wide with the height taken from its current attributes.
        if (window != null && dialogWidth != 0) {
            window.setLayout(dialogWidth, dialogHeight != 0 ? dialogHeight : window.getAttributes().height);
        }
    }

    public void setGravity(int gravity) {
        // Takes effect only once the dialog exists; unlike the size, gravity is not stored, so a
        // call made before showing is lost.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(gravity);
        }
    }
}
