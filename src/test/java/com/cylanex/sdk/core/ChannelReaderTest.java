/*
 * Builds small APK files in memory and checks where the channel reader takes its channel from: an
 * APK Signing Block id-value pair, a META-INF properties entry, or the zip comment, with "0" as
 * the id when none of them applies. Each read uses a freshly constructed reader pointed at a
 * temporary file through the application's sourceDir. One test swaps the shared reader's channel
 * field to check that registration copies the channel into the saved promote parameters.
 */
package com.cylanex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.core.channel.Channel;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.ui.data.db.OptionManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChannelReaderTest extends SdkTestBase {
    /**
     * Channel JSON shared by the tests; the asserts expect promote_id as the channel id,
     * promote_account as the name and version as the version.
     */
    private static final String CHANNEL_JSON = "{\"promote_id\":\"77\",\"promote_account\":\"推广员\",\"version\":\"3\"}";

    @Test
    public void readsTheSigningBlock() throws Exception {
        Channel channel = readChannel(withSigningBlock(zip(null, null), CHANNEL_JSON));
        assertEquals("77", channel.getChannelId());
        assertEquals("推广员", channel.getChannelName());
    }

    @Test
    public void readsMetaInfThenTheZipCommentOverridesTheId() throws Exception {
        Channel metaInf = readChannel(zip(CHANNEL_JSON, null));
        assertEquals("77", metaInf.getChannelId());
        // A comment of the form "YCQD123_promote" replaces the META-INF id with 123, while the
        // version 3 still comes from META-INF.
        Channel promote = readChannel(zip(CHANNEL_JSON, "YCQD123_promote"));
        assertEquals("123", promote.getChannelId());
        assertEquals("3", promote.getVersion());
        // With the suffix "_x" the comment yields neither 45 nor the META-INF 77, but the default
        // "0".
        assertEquals("0", readChannel(zip(CHANNEL_JSON, "YCQD45_x")).getChannelId());
    }

    @Test
    public void noChannelGivesTheDefault() throws Exception {
        assertEquals("0", readChannel(zip(null, null)).getChannelId());
        // A plain zip has no signing block, so the lookup returns null rather than throwing.
        assertNull(com.cylanex.sdk.core.channel.ApkSigningBlock.getApkSigningBlock(write(zip(null, null))));
    }

    @Test
    public void aChannelReplacesThePromoteParameters() throws Exception {
        // The shared reader keeps its channel in a private field; it is swapped through
        // reflection, and the old value is put back in finally so later tests keep the real
        // channel.
        Field field = ChannelReader.class.getDeclaredField("channel");
        field.setAccessible(true);
        Object before = field.get(ChannelReader.with());
        field.set(ChannelReader.with(), readChannel(zip(CHANNEL_JSON, null)));
        try {
            assertNull(register(option("1001", ACCESS_KEY)));
        } finally {
            field.set(ChannelReader.with(), before);
        }
        // Read after the restore: the promote values were copied into the saved option during
        // register, so they outlive the swapped channel.
        assertEquals("77", OptionManager.with().getOption().getPromoteId());
        assertEquals("推广员", OptionManager.with().getOption().getPromoteAccount());
    }

    /** A new reader, as the app's first start makes it, over the given APK. */
    private Channel readChannel(byte[] apk) throws Exception {
        // The activity is registered and sourceDir is pointed at the temporary APK before the
        // reader is built, so the new reader reads that file.
        ApplicationWrapper.register(activity);
        activity.getApplicationInfo().sourceDir = write(apk).getPath();
        // The private constructor is invoked directly so the new instance reads the APK just
        // written, instead of reusing the shared instance returned by with().
        Constructor<ChannelReader> constructor = ChannelReader.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance().getChannel();
    }

    private static File write(byte[] apk) throws Exception {
        // Each call writes a new temporary file, which is removed when the JVM exits.
        File file = File.createTempFile("channel", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        return file;
    }

    private static byte[] zip(String metaInf, String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A dex entry is always written, so the archive has at least one entry even with no
            // META-INF file and no comment.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            if (metaInf != null) {
                zip.putNextEntry(new ZipEntry("META-INF/sdk_package.properties"));
                zip.write(metaInf.getBytes(StandardCharsets.UTF_8));
            }
            if (comment != null) {
                // The comment is stored in the end-of-central-directory record, which then grows
                // past 22 bytes; withSigningBlock must be given a zip without a comment.
                zip.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    /** Inserts an APK Signing Block holding one id-value pair before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, String value) {
        byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
        // Block length without its leading size field: pair length (8), id (4), value, trailing
        // size (8) and the 16-byte magic; a 10-byte value gives 46, and the buffer adds the
        // leading 8 for 54.
        int blockSize = 8 + 4 + valueBytes.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian layout of the APK Signing Block format: size, one length-prefixed pair
        // made of the id 0x71777777 and the value, the size again, then the magic.
        block.putLong(blockSize).putLong(4 + valueBytes.length).putInt(0x71777777).put(valueBytes)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Without a zip comment the end-of-central-directory record is exactly the last 22 bytes,
        // and the central directory offset sits at its byte 16.
        int eocdStart = zip.length - 22;
        int centralDir = eocd.getInt(eocdStart + 16);
        // The offset is rewritten in the source array before copying, so the copied tail carries a
        // shifted offset that points past the inserted block.
        eocd.putInt(eocdStart + 16, centralDir + block.capacity());
        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity());
        // Entries up to the central directory, then the block, then the central directory and the
        // patched end record.
        apk.put(zip, 0, centralDir).put(block.array()).put(zip, centralDir, zip.length - centralDir);
        return apk.array();
    }
}
