package com.cylanex.sdk.ui.welfare;

import android.app.Fragment;

// SKELETON: to be filled
public class WelfareFragment extends Fragment {
}
