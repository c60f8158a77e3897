/*
 * Works out which install channel the running app came from by reading its own installed APK once,
 * when the singleton is first used. The constructor runs getChannelResult, which finds the APK
 * path through the application context and first looks for an APK signing block. Only when that
 * block is absent does it fall back to a properties entry under META-INF plus the zip archive
 * comment. Signing-block text and properties text are both parsed as JSON by fromJson. When the
 * zip comment has the expected prefix, its ids are used, while version and name are kept from the
 * properties result.
 */
package com.cylanex.sdk.core.channel;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton: SingletonHolder is initialized on the first call to with(), so the APK is read
 * once, and class initialization makes that read thread-safe.
 */
public class ChannelReader {
    private static class SingletonHolder {
        private static final ChannelReader singleton = new ChannelReader();
    }

    /**
     * Set once in the constructor; it is null when every source failed, and getChannel hides that
     * from callers.
     */
    private final Channel channel;
    private static final String META_INF_PACKAGE = "sdk_package.properties";

    private ChannelReader() {
        this.channel = this.getChannelResult();
    }

    /**
     * "version" is read with getString, so JSON without it throws and the result is null, while
     * missing promote ids only give empty strings through optString; empty input also fails to
     * parse and yields null.
     */
    private Channel fromJson(String result) {
        Channel channel;
        LogHelper.d("\u6e20\u9053\u4fe1\u606f\uff1a" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String promoteId = jsonObject.optString("promote_id");
            String promoteAccount = jsonObject.optString("promote_account");
            String version = jsonObject.getString("version");
            channel = new Channel(promoteId, promoteAccount, version);
            System.out.println(channel);
        }
        catch(JSONException e) {
            LogHelper.d("\u89e3\u6790\u6e20\u9053\u4fe1\u606f\u5f02\u5e38\uff1a" + e.getMessage());
            channel = null;
        }

        return channel;
    }

    /**
     * Takes the last {...} span from the buffer's backing array decoded as UTF-8, e.g. bytes
     * xx{"a":1}yy cut at the last "{" to {"a":1}yy, then at the last "}" to {"a":1}; a null buffer
     * or a missing "{" gives "".
     */
    private String getChannelByV2(ByteBuffer buffer) {
        LogHelper.d("\u5f00\u59cb\u8bfb\u53d6APK\u7b7e\u540d\u5757\u5199\u5165\u7684\u6e20\u9053\u4fe1\u606f");
        int index;
        String content;
        try {
            if(buffer == null) {
                content = "";
            }
            else {
                content = new String(buffer.array(), StandardCharsets.UTF_8);
                index = -1;
                if(!TextUtils.isEmpty(content)) {
                    index = content.lastIndexOf("{");
                }

                // Keep only the trailing JSON object of the block
                content = index == -1 ? "" : content.substring(index).trim();
                index = -1;
                if(!TextUtils.isEmpty(content)) {
                    index = content.lastIndexOf("}");
                }

                // With no "}" after the last "{", the tail is kept as it is and fromJson will then
                // fail to parse it.
                if(index != -1) {
                    content = content.substring(0, index + 1);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            content = "";
        }

        return content;
    }

    /**
     * Any failure to obtain ApplicationInfo or its sourceDir returns null before the file is
     * touched.
     */
    private Channel getChannelResult() {
        String apkPath;
        try {
            ApplicationInfo applicationInfo = ApplicationWrapper.context().getApplicationInfo();
            if(applicationInfo == null) {
                LogHelper.d("\u83b7\u53d6\u5f53\u524dAPK\u5b89\u88c5\u5305\u8def\u5f84\u5931\u8d25\uff1aApplicationInfo = null !");
                return null;
            }
            apkPath = applicationInfo.sourceDir;
        }
        catch(Throwable e) {
            LogHelper.d("\u83b7\u53d6\u5f53\u524dAPK\u5b89\u88c5\u5305\u8def\u5f84\u5f02\u5e38\uff1a" + e.getMessage());
            return null;
        }

        Channel channel = null;
        File apkFile = new File(apkPath);
        if(apkFile.exists() && apkFile.isFile()) {
            try {
                // The two paths exclude each other: once a signing block exists, its JSON alone
                // decides the channel, even if that JSON parses to null.
                ByteBuffer signingBlock = ApkSigningBlock.getApkSigningBlock(apkFile);
                LogHelper.d("Apk Signing Block = " + signingBlock);
                if(signingBlock != null) {
                    channel = this.fromJson(this.getChannelByV2(signingBlock));
                }
                else {
                    String metaInfInfo = this.getMetaInfDirFileContent();
                    LogHelper.d("META-INF\u76ee\u5f55\u4e0b\u8bfb\u53d6\u5230\u7684\u4fe1\u606f\uff1a" + metaInfInfo);
                    channel = this.fromJson(metaInfInfo);
                    String comment = this.getZipCommentContent(apkFile);
                    LogHelper.d("APK\u6ce8\u91ca\u533a\u8bfb\u53d6\u5230\u7684\u4fe1\u606f\uff1a" + comment);
                    // Zip comment format: "YCQD" + id + "_" + suffix; a "promote" suffix marks a channel id
                    if(TextHelper.isNotEmpty(comment) && comment.startsWith("YCQD")) {
                        // Example: "YCQD123_promote" gives end=7, channelId "123" and mediaId "0";
                        // "YCQD88_media" gives channelId "0" and mediaId "88"; with no "_" both
                        // stay "0".
                        int end = comment.lastIndexOf("_");
                        boolean isChannelId = comment.endsWith("promote");
                        String mediaId = "0";
                        String channelId = isChannelId && end != -1 ? comment.substring(4, end) : "0";
                        if(!isChannelId && end != -1) {
                            mediaId = comment.substring(4, end);
                        }

                        // If the properties entry gave no channel, version and name become "" but
                        // a channel is still built from the comment.
                        String version = channel == null ? "" : channel.getVersion();
                        String channelName = channel == null ? "" : channel.getChannelName();
                        channel = new Channel(channelId, channelName, version, mediaId);
                        System.out.println("v1\u7B7E\u540D\u65B9\u5F0F\u83B7\u53D6\u5230\u7684\u6E20\u9053\u4FE1\u606F\uff1A" + channel);
                    }
                }
            }
            catch(Exception e) {
                // An exception here discards any channel already parsed from the properties entry.
                e.printStackTrace();
                channel = null;
            }
        }
        else {
            LogHelper.d("\u672a\u8bfb\u53d6\u5230\u5f53\u524d\u5b89\u88c5\u7684APK\u5730\u5740!");
        }

        return channel;
    }

    /**
     * Looks for META-INF/sdk_package.properties, matching the name without regard to case, and
     * skips entries whose size is zero or unknown. Lines are joined without separators, so the
     * JSON must not depend on line breaks. Returns "" when the entry is absent or an IOException
     * occurs, and the finally block closes the archive on every path.
     */
    private String getMetaInfDirFileContent() {
        String sourceDir = ApplicationWrapper.context().getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if(entry.getSize() <= 0 || !entry.getName().equalsIgnoreCase("META-INF/" + META_INF_PACKAGE)) {
                    continue;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                StringBuilder builder = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                reader.close();
                return builder.toString();
            }

            return "";
        }
        catch(IOException e) {
            LogHelper.d("\u83b7\u53d6META-INF\u76ee\u5f55\u4e0b\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38" + e.getMessage());
            return "";
        }
        finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Never returns null; when detection failed, callers get a default Channel.
     */
    public Channel getChannel() {
        return this.channel != null ? this.channel : new Channel();
    }

    /**
     * ZipFile.getComment returns null when the archive has no comment, so callers can receive
     * null, "" on failure, or the comment text.
     */
    public String getZipCommentContent(File file) {
        String comment;
        LogHelper.d("\u5f00\u59cb\u8bfb\u53d6APK\u6ce8\u91ca\u533a\u5199\u5165\u7684\u6e20\u9053\u4fe1\u606f");
        // A file that cannot be opened as a zip gives "" instead of an exception.
        try(ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ)) {
            comment = zipFile.getComment();
        }
        catch(Exception e) {
            System.out.println("APK : " + file.getAbsolutePath() + " not have channel info from Zip Comment");
            comment = "";
        }

        return comment;
    }

    public static ChannelReader with() {
        return SingletonHolder.singleton;
    }
}
