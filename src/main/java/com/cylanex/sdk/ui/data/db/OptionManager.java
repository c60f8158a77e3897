/*
 * Persists the SDK init Option in preferences and rebuilds it on request. save writes each field
 * in a TaskControllerImpl task and reports through the callback. getOption reads the fields back,
 * and ClientRequest.post uses it for the game, promotion and sign fields of a request. A non-empty
 * game_id is the marker that an Option was saved.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.data.Option;

/**
 * 保存SDK初始化参数，供请求时读取
 */
public class OptionManager {
    private static final OptionManager instance = new OptionManager();

    public static OptionManager with() {
        return instance;
    }

    /**
     * 在后台线程保存，option为null（参数校验未通过）时回调失败
     */
    public void save(final Option option, final Option.OnOptionSaveCallback callback) {
        // Both the failure and success callbacks run inside this task, not on the thread that
        // called save.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                // A null option reports failure without writing anything, so any Option saved
                // earlier stays in place.
                if (option == null) {
                    callback.onFailure("SDK初始化参数错误，请检查game_id、access_key、ip_address");
                    return;
                }
                PreferencesHelper.getDefault().put("option_game_id", option.getGameId());
                PreferencesHelper.getDefault().put("option_game_name", option.getGameName());
                PreferencesHelper.getDefault().put("option_access_key", option.getAccessKey());
                PreferencesHelper.getDefault().put("option_ip_address", option.getIpAddress());
                PreferencesHelper.getDefault().put("option_promote_id", option.getPromoteId());
                PreferencesHelper.getDefault().put("option_promote_account", option.getPromoteAccount());
                PreferencesHelper.getDefault().put("option_debug", option.isDebug());
                // Reports success after all seven fields have been put.
                callback.onSuccess(option);
            }
        });
    }

    /**
     * 未保存时返回null
     */
    public Option getOption() {
        PreferencesHelper preferences = PreferencesHelper.getDefault();
        String gameId = preferences.getString("option_game_id", "");
        // An empty game id means nothing was saved, and ClientRequest.post then sends requests
        // without the game fields or a sign.
        if (TextHelper.isEmpty(gameId)) {
            return null;
        }
        // Fields that are missing come back as empty strings, and debug comes back as false.
        return Option.newBuilder().setGameId(gameId)
                .setGameName(preferences.getString("option_game_name", ""))
                .setAccessKey(preferences.getString("option_access_key", ""))
                .setIpAddress(preferences.getString("option_ip_address", ""))
                .setPromoteId(preferences.getString("option_promote_id", ""))
                .setPromoteAccount(preferences.getString("option_promote_account", ""))
                .setDebug(preferences.getBoolean("option_debug", false)).build();
    }
}
