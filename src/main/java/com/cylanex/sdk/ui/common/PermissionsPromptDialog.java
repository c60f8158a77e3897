/*
 * A prompt that cannot be cancelled and explains permissions and privacy, with three exits.
 * Confirm requests the storage permission on API 23 and later and then calls its listener. Cancel
 * just calls its listener. The policy link runs a Runnable so the caller can show the policy. Each
 * button dismisses the dialog before its callback runs, and each callback is optional and set
 * through a setter.
 */
package com.cylanex.sdk.ui.common;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 权限与隐私说明：同意时申请权限，可打开隐私政策
 */
public class PermissionsPromptDialog extends BaseDialogFragment {
    // 与AndroidManifest中声明的权限保持一致
    public static final String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code the host activity receives in onRequestPermissionsResult; it differs from the
     * album request code used by PictureSelectorProvider.
     */
    private static final int REQUEST_CODE = 0x2001;
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;
    private Runnable onShowPrivacyPolicyCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps do nothing, so one of the three buttons has to be used.
        setCancelable(false);
        findViewById(view, "permissions_confirm").setOnClickListener(v -> {
            // Read before dismiss() so the permission request goes to the activity that hosted the
            // dialog.
            Activity activity = getActivity();
            dismiss();
            // Runtime permission requests exist from API 23. On older versions only the confirm
            // listener runs, because permissions there are granted from the manifest at install
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(PERMISSION, REQUEST_CODE);
            }
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
        findViewById(view, "permissions_cancel").setOnClickListener(v -> {
            dismiss();
            if (onCancelListener != null) {
                onCancelListener.onClick(v);
            }
        });
        // Closes this prompt before running the callback that shows the policy.
        findViewById(view, "permissions_policy").setOnClickListener(v -> {
            dismiss();
            if (onShowPrivacyPolicyCallback != null) {
                onShowPrivacyPolicyCallback.run();
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWidth(DisplayHelper.dp2px(getActivity(), 320));
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.onCancelListener = listener;
    }

    public void setOnShowPrivacyPolicyCallback(Runnable callback) {
        this.onShowPrivacyPolicyCallback = callback;
    }
}
