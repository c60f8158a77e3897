/*
 * Shows a titled alert with cancel and confirm buttons. Builder puts the title and message into
 * the fragment arguments and gives the confirm listener directly to the new instance before
 * showDialog. initView wires both buttons, and initData writes the argument texts into the views
 * that initView found. Both buttons dismiss the dialog; only confirm then calls the listener. The
 * listener is held in a plain field, so it is not part of the Bundle.
 */
package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 标题 + 内容 + 取消/确定的提示框
 */
public class MsgAlertDialog extends BaseDialogFragment {
    /**
     * Argument keys shared by the writer, Builder.show, and the reader, initData.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    /**
     * Set only by Builder.show; when it is null, confirm just closes the dialog.
     */
    private View.OnClickListener onConfirmListener;
    private TextView titleView;
    private TextView messageView;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_msg_alert";
    }

    @Override
    protected void initView(View view) {
        titleView = findViewById(view, "msg_alert_title");
        messageView = findViewById(view, "msg_alert_message");
        // Cancel only dismisses, and no listener is notified.
        findViewById(view, "msg_alert_cancel").setOnClickListener(v -> dismiss());
        // Dismisses before notifying, so a listener that opens another dialog or screen does so
        // after this one is closed.
        findViewById(view, "msg_alert_confirm").setOnClickListener(v -> {
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWidth(DisplayHelper.dp2px(getActivity(), 300));
        // With no arguments, Bundle.EMPTY makes both getString calls return null, so the views
        // show empty text instead of throwing.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        titleView.setText(arguments.getString(EXTRA_TITLE));
        messageView.setText(arguments.getString(EXTRA_MESSAGE));
    }

    public static class Builder {
        private String title;
        private String message;
        private View.OnClickListener onConfirmListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call, shown under the tag "MsgAlertDialog". A null title or
         * message is stored as is and shows as empty text.
         */
        public MsgAlertDialog show(FragmentManager manager) {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_TITLE, title);
            arguments.putString(EXTRA_MESSAGE, message);
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.onConfirmListener = onConfirmListener;
            dialog.showDialog(manager, MsgAlertDialog.class.getSimpleName(), arguments);
            return dialog;
        }
    }
}
