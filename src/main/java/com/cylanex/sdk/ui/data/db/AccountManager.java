/*
 * Stores the logged-in account and the secondary account as string preferences through
 * PreferencesHelper, and builds new model objects from them on each read. Two key arrays line up
 * with the value arrays built in saveAccount and saveSecondaryAccount. Clearing writes empty
 * strings instead of removing keys, so an empty string means "not set", which is what isAuthToken
 * and getSecondaryAccount test for.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * 本地保存的登录账号及小号
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    /**
     * The order must match the values array in saveAccount, and getAccount and the single getters
     * use these same literal keys.
     */
    private static final String[] ACCOUNT_KEYS = {"account_uid", "account_username", "account_token",
            "account_nickname", "account_avatar", "account_real_name", "account_id_card"};
    private static final String[] SECONDARY_KEYS = {"secondary_id", "secondary_name", "secondary_user_play_token"};

    public static AccountManager with() {
        return instance;
    }

    public void saveAccount(Account account) {
        // A null value is stored as an empty string.
        String[] values = {account.getUid(), account.getUsername(), account.getToken(), account.getNickname(),
                account.getAvatar(), account.getRealName(), account.getIdCard()};
        for (int i = 0; i < ACCOUNT_KEYS.length; i++) {
            PreferencesHelper.getDefault().put(ACCOUNT_KEYS[i], values[i] == null ? "" : values[i]);
        }
    }

    public Account getAccount() {
        Account account = new Account();
        account.setUid(get("account_uid"));
        account.setUsername(get("account_username"));
        account.setToken(get("account_token"));
        account.setNickname(get("account_nickname"));
        account.setAvatar(get("account_avatar"));
        account.setRealName(get("account_real_name"));
        account.setIdCard(get("account_id_card"));
        return account;
    }

    /**
     * Writes only this key. Unlike saveAccount, it does not replace a null with an empty string.
     */
    public void saveAvatar(String avatar) {
        PreferencesHelper.getDefault().put("account_avatar", avatar);
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult result) {
        String[] values = {result.getId(), result.getName(), result.getUserPlayToken()};
        for (int i = 0; i < SECONDARY_KEYS.length; i++) {
            PreferencesHelper.getDefault().put(SECONDARY_KEYS[i], values[i] == null ? "" : values[i]);
        }
    }

    /**
     * 未保存小号时返回null
     */
    public SecondaryAccountLoginResult getSecondaryAccount() {
        // Only the id decides whether a secondary account is present; the name and token may still
        // be empty.
        if (TextHelper.isEmpty(get("secondary_id"))) {
            return null;
        }
        SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
        result.setId(get("secondary_id"));
        result.setName(get("secondary_name"));
        result.setUserPlayToken(get("secondary_user_play_token"));
        return result;
    }

    /**
     * True once a non-empty token is stored; clearAccount makes it false again.
     */
    public boolean isAuthToken() {
        return TextHelper.isNotEmpty(getToken());
    }

    public String getToken() {
        return get("account_token");
    }

    public String getUid() {
        return get("account_uid");
    }

    public String getUsername() {
        return get("account_username");
    }

    public String getUserPlayToken() {
        return get("secondary_user_play_token");
    }

    /**
     * Writes empty strings, which get() cannot tell apart from keys that were never saved.
     */
    public void clearAccount() {
        for (String key : ACCOUNT_KEYS) {
            PreferencesHelper.getDefault().put(key, "");
        }
    }

    public void clearSecondaryAccount() {
        for (String key : SECONDARY_KEYS) {
            PreferencesHelper.getDefault().put(key, "");
        }
    }

    /**
     * A missing key reads as an empty string.
     */
    private String get(String key) {
        return PreferencesHelper.getDefault().getString(key, "");
    }
}
