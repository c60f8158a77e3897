package com.cylanex.sdk.ui.account;

import android.app.Fragment;

// SKELETON: to be filled
public class AccountFragment extends Fragment {
}
