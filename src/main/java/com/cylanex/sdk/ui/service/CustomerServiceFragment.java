package com.cylanex.sdk.ui.service;

import android.app.Fragment;

// SKELETON: to be filled
public class CustomerServiceFragment extends Fragment {
}
