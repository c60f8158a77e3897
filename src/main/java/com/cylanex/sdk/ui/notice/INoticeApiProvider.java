/*
 * Declares the call that fetches the game notice and shows it over the given activity.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;

public interface INoticeApiProvider {
    void getNoticeContent(Activity activity);
}
