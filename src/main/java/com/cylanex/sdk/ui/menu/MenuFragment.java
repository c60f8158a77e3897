package com.cylanex.sdk.ui.menu;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.account.AccountFragment;
import com.cylanex.sdk.ui.common.MenuBlurView;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.menu.adapter.MenuNavTabAdapter;
import com.cylanex.sdk.ui.menu.callback.OnMenuFragmentCallback;
import com.cylanex.sdk.ui.message.MessageFragment;
import com.cylanex.sdk.ui.service.CustomerServiceFragment;
import com.cylanex.sdk.ui.welfare.WelfareFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class MenuFragment extends BaseDialogFragment {
    private final MenuNavTabAdapter adapter = new MenuNavTabAdapter();
    private FrameLayout menuContainerView;

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Menu";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_menu";
    }

    @Override
    protected void initView(View rootView) {
        rootView.setBackgroundColor(Color.parseColor("#D8000000"));

        MenuBlurView menuBlurView = findViewById(rootView, "menu_background_view");
        LinearLayout rootLayout = findViewById(rootView, "menu_root");
        menuBlurView.setBackgroundView(rootLayout);

        menuContainerView = findViewById(rootView, "menu_container");
        ListView menuListView = findViewById(rootView, "menu_list_view");
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFragmentNavigation(position);
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean callback = false;
                //按返回键时的处理
                if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
                    LogHelper.e("点击返回按钮");
                    callback = true;
                }
                return callback;
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        adapter.setDataChanged(new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "账户";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "yc_selector_menu_account");
            }

            @Override
            public Fragment createFragment() {
                return new AccountFragment();
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "福利";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "yc_selector_menu_welfare");
            }

            @Override
            public Fragment createFragment() {
                return new WelfareFragment();
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "消息";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "yc_selector_menu_message");
            }

            @Override
            public Fragment createFragment() {
                MessageFragment fragment = new MessageFragment();
                fragment.setOnRefreshMessageStateCallback(new Runnable() {
                    @Override
                    public void run() {
                        getMessageReadState();
                    }
                });
                return fragment;
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "客服";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "yc_selector_menu_service");
            }

            @Override
            public Fragment createFragment() {
                return new CustomerServiceFragment();
            }
        });

        this.getMessageReadState();
        this.setFragmentNavigation(0);
    }

    private void setFragmentNavigation(int position) {
        adapter.setNavTabSelected(position);
        Fragment fragment = adapter.getItem(position).createFragment();
        getChildFragmentManager().beginTransaction().replace(menuContainerView.getId(), fragment).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private void setDialogWindowSize(Configuration newConfig) {
        boolean isPort = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        float factor = isPort ? .85F : .45F;
        Number windowWidth = newConfig.screenWidthDp * factor;

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                StatusBarHelper.translucent(window, Color.BLACK);
                window.setGravity(Gravity.START);
                window.setLayout(DisplayHelper.dp2px(getActivity(), windowWidth.intValue()), ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            }
        }
    }

    private void getMessageReadState() {
        String token = AccountManager.with().getToken();
        if(TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getRedBall, params, new Callback.PrepareCallback<String,ResultBody<Pair<Integer, Integer>>>() {
            @Override
            public ResultBody<Pair<Integer, Integer>> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                ResultBody<Pair<Integer, Integer>> resultBody;
                if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    int tidings = jsonData != null ? jsonData.optInt("tidings") : 0;
                    int gameDraw = jsonData != null ? jsonData.optInt("gamedraw") : 0;
                    resultBody = ResultBody.create(Pair.create(tidings, gameDraw), code, msg);
                } else {
                    resultBody = ResultBody.create(code, msg);
                }
                return resultBody;
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
                if (result.getCode() == 200) {
                    int messageCount = result.getData().first;
                    int gameMsgCount = result.getData().second;
                    adapter.setBadgeView(1, gameMsgCount > 0);
                    adapter.setBadgeView(2, messageCount > 0);
                } else if(result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    LogHelper.e(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }
}
