/*
 * Holds the SDK start-up parameters. They can be set by hand through Builder, or parsed from a
 * JSON file in the app's assets by getOption. checkOptionParams is the later step: it rejects an
 * Option that lacks any of the three required fields. It also overwrites the promote fields with
 * the channel written into the APK. A caller that loads from file is expected to pass getOption's
 * result, which may be null, straight into checkOptionParams.
 */
package com.cylanex.sdk.open.data;

import com.cylanex.sdk.core.channel.Channel;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * SDK初始化参数
 */
public class Option {
    private String gameId;
    private String gameName;
    private String accessKey;
    private String ipAddress;
    private String promoteId;
    private String promoteAccount;
    /**
     * Defaults to false, also when the JSON has no debug key, because optBoolean falls back to
     * false.
     */
    private boolean debug;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 读取assets下的参数文件，文件缺失或无法解析时返回null
     */
    public static Option getOption(String fileName) {
        // The asset is decoded as UTF-8 and closed by try-with-resources, even when reading or
        // parsing throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ApplicationWrapper.context().getAssets().open(fileName), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks in the file do not reach the
                // JSON parser.
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            // optString turns a missing key into an empty string instead of null. As a result, an
            // absent game_id passes this step and is caught only by the emptiness check in
            // checkOptionParams.
            return newBuilder().setGameId(json.optString("game_id")).setGameName(json.optString("game_name"))
                    .setAccessKey(json.optString("access_key")).setIpAddress(json.optString("ip_address"))
                    .setPromoteId(json.optString("promote_id")).setPromoteAccount(json.optString("promote_account"))
                    .setDebug(json.optBoolean("debug")).build();
        } catch (Exception e) {
            // Any failure lands here, whether the asset is missing, the read fails or the JSON is
            // malformed; the caller sees only null.
            LogHelper.e("读取SDK参数文件失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 校验必填参数，并以APK中写入的渠道信息替换推广参数；必填参数为空时返回null
     */
    public static Option checkOptionParams(Option option) {
        // Only gameId, accessKey and ipAddress are required; gameName, the promote fields and
        // debug may be empty. Example: gameId "g", accessKey "k", ipAddress "" returns null.
        if (option == null || TextHelper.isEmpty(option.gameId) || TextHelper.isEmpty(option.accessKey)
                || TextHelper.isEmpty(option.ipAddress)) {
            return null;
        }
        Channel channel = ChannelReader.with().getChannel();
        // An empty channel id or "0" keeps the promote values from the file or builder. A channel
        // id such as "12" replaces promoteId with "12" and promoteAccount with the channel name.
        // The passed Option is changed in place and that same instance is returned.
        if (TextHelper.isNotEmpty(channel.getChannelId()) && !"0".equals(channel.getChannelId())) {
            option.promoteId = channel.getChannelId();
            option.promoteAccount = channel.getChannelName();
        }
        return option;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPromoteId() {
        return promoteId;
    }

    public String getPromoteAccount() {
        return promoteAccount;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public String toString() {
        // accessKey is left out of the string, so logging an Option does not print it.
        return "Option{gameId='" + gameId + "', gameName='" + gameName + "', ipAddress='" + ipAddress
                + "', promoteId='" + promoteId + "', promoteAccount='" + promoteAccount + "', debug=" + debug + "}";
    }

    public interface OnOptionSaveCallback {
        void onSuccess(Option option);

        void onFailure(String msg);
    }

    /**
     * Each Builder owns one Option that the setters change directly, and build returns that same
     * instance. Calling a setter after build therefore changes the Option already handed out, and
     * building twice yields one shared object.
     */
    public static class Builder {
        private final Option option = new Option();

        public Builder setGameId(String gameId) {
            option.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            option.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            option.accessKey = accessKey;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            option.ipAddress = ipAddress;
            return this;
        }

        public Builder setPromoteId(String promoteId) {
            option.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            option.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setDebug(boolean debug) {
            option.debug = debug;
            return this;
        }

        public Option build() {
            return option;
        }
    }
}
