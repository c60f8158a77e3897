package com.cylanex.sdk.ui.message;

import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.welfare.WelfareFragment;

/**
 * 菜单"消息"标签：与福利相同的列表；获取后服务端即标为已读，再通知菜单刷新红点
 */
public class MessageFragment extends WelfareFragment {
    private Runnable onRefreshMessageStateCallback;

    public void setOnRefreshMessageStateCallback(Runnable callback) {
        this.onRefreshMessageStateCallback = callback;
    }

    @Override
    protected String getListUrl() {
        return HostConstants.getMessageList;
    }

    /**
     * Runs after each successful list load so the menu can refresh its red badge. Nothing happens
     * when no callback is set.
     */
    @Override
    protected void onListLoaded() {
        if (onRefreshMessageStateCallback != null) {
            onRefreshMessageStateCallback.run();
        }
    }
}
