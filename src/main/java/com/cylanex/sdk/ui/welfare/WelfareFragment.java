/*
 * Shows a title-and-content list fetched from the server, and supplies the token request that
 * other menu tabs reuse. onViewCreated calls request with the URL from getListUrl. On a code 200
 * reply, it turns the data array into rows for a SimpleAdapter and then calls onListLoaded.
 * Subclasses change the source by overriding getListUrl and can react after loading through
 * onListLoaded. request is static, so other fragments can use it without extending this class.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单"福利"标签：服务端返回的[{title, content}]列表（消息标签复用）
 */
public class WelfareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResHelper.getLayout(getActivity(), "yc_fragment_title_content_list"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = view.findViewById(ResHelper.getId(getActivity(), "tab_list_view"));
        final View emptyView = view.findViewById(ResHelper.getId(getActivity(), "tab_empty_view"));
        request(this, getListUrl(), body -> {
            JSONArray array = body.optJSONArray("data");
            List<Map<String, String>> items = new ArrayList<>();
            // A missing data array gives zero rows, so the list falls back to its empty view.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("title", item.optString("title"));
                row.put("content", item.optString("content"));
                items.add(row);
            }
            listView.setEmptyView(emptyView);
            // The keys title and content map, in that order, to item_title and item_content in
            // each row layout.
            listView.setAdapter(new SimpleAdapter(getActivity(), items,
                    ResHelper.getLayout(getActivity(), "yc_item_title_content"),
                    new String[]{"title", "content"},
                    new int[]{ResHelper.getId(getActivity(), "item_title"), ResHelper.getId(getActivity(), "item_content")}));
            // onListLoaded runs only after the adapter is set, so an override can rely on the list
            // being filled.
            onListLoaded();
        });
    }

    /**
     * By default this returns the welfare list endpoint; a subclass returns another endpoint to
     * reuse the same screen and row layout.
     */
    protected String getListUrl() {
        return HostConstants.getWelfareList;
    }

    /**
     * 列表获取成功后调用
     */
    protected void onListLoaded() {
    }

    /**
     * 菜单标签页共用的请求：带上token，code 200时把整个返回交给onData，1001提示token失效，其余提示msg
     */
    public static void request(final Fragment fragment, String url, final OnConsumer<JSONObject> onData) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, JSONObject>() {
            @Override
            public JSONObject prepare(String rawResult) throws Throwable {
                // prepare only parses the text; the code is judged in onSuccess.
                return new JSONObject(rawResult);
            }

            @Override
            public void onSuccess(JSONObject body) {
                // 已切换到别的标签
                if (!fragment.isAdded()) {
                    return;
                }
                // An absent code reads as 0 and falls into the toast branch with the reply's msg.
                int code = body.optInt("code");
                if (code == 200) {
                    // Callers pick their own field from the whole body: this class reads data as
                    // an array, and the service tab reads it as an object.
                    onData.accept(body);
                } else if (code == 1001) {
                    TokenExceedAlertDialog.show(fragment.getActivity());
                } else {
                    ToastHelper.show(body.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The isAdded check is not made here, so the network toast still shows after the
                // tab has been switched.
                ToastHelper.show("网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
