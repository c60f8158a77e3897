/*
 * Holds channel data read from the APK. The constructors fill in defaults: the no-argument form
 * gives id "0", an empty name and version, and media id "0". The three-argument form sets the
 * media id to "0".
 */
package com.cylanex.sdk.core.channel;

/**
 * APK中写入的渠道信息
 */
public class Channel {
    private String channelId;
    private String channelName;
    private String version;
    private String mediaId;

    public Channel() {
        this("0", "", "", "0");
    }

    /**
     * 签名块或META-INF中的JSON：推广ID即渠道ID，推广账号即渠道名称
     */
    public Channel(String promoteId, String promoteAccount, String version) {
        this(promoteId, promoteAccount, version, "0");
    }

    /**
     * Values are stored as given, so null arguments stay null and appear as null in toString.
     */
    public Channel(String channelId, String channelName, String version, String mediaId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.version = version;
        this.mediaId = mediaId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Channel{channelId='" + channelId + "', channelName='" + channelName + "', version='" + version
                + "', mediaId='" + mediaId + "'}";
    }
}
