package com.cylanex.sdk.ui.message;

import android.app.Fragment;

// SKELETON: to be filled
public class MessageFragment extends Fragment {

    public void setOnRefreshMessageStateCallback(Runnable callback) {
    }
}
