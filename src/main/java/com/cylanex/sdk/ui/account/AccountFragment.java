/*
 * The account page of the menu. It reads the saved primary and secondary accounts from
 * AccountManager and shows avatar, nickname, UID and secondary-account name. Tapping the avatar
 * opens the album; a new avatar URL arriving through PictureSelectorProvider is rebound into the
 * same ImageView. The switch button requests logout, tells switch listeners, and logs in again
 * automatically if UserApiDispatcher says so. The avatar listener is set in onViewCreated and
 * cleared in onDestroyView, so the shared provider stops reaching this view.
 */
package com.cylanex.sdk.ui.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * 菜单"账户"页：头像、昵称、UID、小号及切换账号
 */
public class AccountFragment extends Fragment {
    /**
     * Kept as a field so the avatar-changed listener can rebind the image after an upload.
     */
    private ImageView avatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at run time through ResHelper, not through a
        // generated R constant.
        return inflater.inflate(ResHelper.getLayout(getActivity(), "yc_fragment_account"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // account is used without a null check, so this page must only be shown after a login has
        // saved an Account.
        Account account = AccountManager.with().getAccount();
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();

        avatarView = findViewById(view, "account_avatar");
        ImageManagerImpl.with().bind(avatarView, account.getAvatar(), ApplicationWrapper.getImageDefaultOption());
        avatarView.setOnClickListener(v -> PictureSelectorProvider.with().openAlbum(getActivity()));
        ((TextView) findViewById(view, "account_nickname")).setText(account.getNickname());
        ((TextView) findViewById(view, "account_uid")).setText("UID: " + account.getUid());
        ((TextView) findViewById(view, "account_secondary_name")).setText(secondaryAccount != null ? secondaryAccount.getName() : "");
        // The order matters. logout goes out first, then switch listeners run, and autoLogin
        // follows only if setAfterSwitchAccountAutoLogin(true) was called; otherwise the game must
        // start the next login itself.
        findViewById(view, "account_switch").setOnClickListener(v -> {
            YCSDKApi.with().logout();
            UserApiDispatcher.with().notifyOnSecondAccountSwitchCallbacks();
            if (UserApiDispatcher.with().isAfterSwitchAccountAutoLogin()) {
                YCSDKApi.with().autoLogin();
            }
        });

        // 头像上传成功后刷新
        PictureSelectorProvider.with().setOnAvatarChangedListener(url ->
                ImageManagerImpl.with().bind(avatarView, url, ApplicationWrapper.getImageDefaultOption()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so an upload finishing after the view is gone does not bind into a
        // destroyed ImageView.
        PictureSelectorProvider.with().setOnAvatarChangedListener(null);
    }

    /**
     * Looks the id up by name and casts to whatever type the call site expects. A mismatch throws
     * ClassCastException at that call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findViewById(View rootView, String name) {
        return (T) rootView.findViewById(ResHelper.getId(getActivity(), name));
    }
}
