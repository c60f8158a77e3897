package com.cylanex.sdk.ui.notice;

import android.app.Activity;

// SKELETON: to be filled
public class NoticeApiProvider implements INoticeApiProvider {
    @Override
    public void getNoticeContent(Activity activity) {
    }
}
