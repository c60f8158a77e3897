/*
 * Shows the customer-service qq and phone values in the menu's service tab. Once the view exists,
 * it sends a token request through WelfareFragment.request, which calls the lambda only for a code
 * 200 reply while the fragment is still added. The lambda fills both labels from the reply's data
 * object and leaves the layout's own text when data is absent.
 */
package com.cylanex.sdk.ui.service;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.welfare.WelfareFragment;

import org.json.JSONObject;

/**
 * 菜单"客服"标签：客服QQ与电话
 */
public class CustomerServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResHelper.getLayout(getActivity(), "yc_fragment_customer_service"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are held in finals so the callback, which runs after this method has returned,
        // can fill them.
        final TextView qqView = view.findViewById(ResHelper.getId(getActivity(), "service_qq"));
        final TextView phoneView = view.findViewById(ResHelper.getId(getActivity(), "service_phone"));
        WelfareFragment.request(this, HostConstants.getCustomerService, body -> {
            JSONObject data = body.optJSONObject("data");
            if (data != null) {
                qqView.setText("客服QQ：" + data.optString("qq"));
                phoneView.setText("客服电话：" + data.optString("phone"));
            }
        });
    }
}
