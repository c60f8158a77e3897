package com.cylanex.sdk.ui.pay;

import android.app.Activity;
import android.os.Bundle;

import com.cylanex.sdk.ui.data.model.OrderPayUrl;

import java.util.List;

// SKELETON: to be filled
public class WebPayActivity extends Activity {
    public static Bundle toBundle(List<OrderPayUrl> payUrls, int index) {
        return new Bundle();
    }
}
