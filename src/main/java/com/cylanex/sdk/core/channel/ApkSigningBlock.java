/*
 * Locates the APK signing block. It first scans the file tail backwards for the ZIP
 * end-of-central-directory record to get the central directory offset. It then checks the 24-byte
 * footer just before that offset for the magic and the block size. When both checks pass, the
 * whole block, including its leading size field, is read into a little-endian buffer. A failed
 * check yields null, while I/O errors still propagate.
 */
package com.cylanex.sdk.core.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 读取APK签名块（APK Signing Block），它紧挨在中央目录之前
 */
public class ApkSigningBlock {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * 返回整个签名块；文件中没有签名块时返回null
     */
    public static ByteBuffer getApkSigningBlock(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = findCentralDirectoryOffset(file);
            // The -1 from a failed search also lands here; below 32 there is no room for the
            // smallest block (a 24-byte footer plus the 8-byte leading size).
            if (centralDirOffset < 32) {
                return null;
            }
            // 中央目录前24字节：8字节块大小 + 16字节魔数
            byte[] footer = new byte[24];
            file.seek(centralDirOffset - 24);
            file.readFully(footer);
            for (int i = 0; i < MAGIC.length; i++) {
                if (footer[8 + i] != MAGIC[i]) {
                    return null;
                }
            }
            // The size field counts everything after the leading size, so the block spans
            // blockSize + 8 bytes ending at the central directory. Example: a central directory at
            // 4096 with blockSize 4072 gives blockStart 4096 - 4072 - 8 = 16.
            long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            long blockStart = centralDirOffset - blockSize - 8;
            // 24 is the footer's own size; the upper bound keeps blockSize + 8 within an int for
            // the array below.
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE - 8) {
                return null;
            }
            byte[] block = new byte[(int) (blockSize + 8)];
            file.seek(blockStart);
            file.readFully(block);
            return ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * 从文件尾部向前查找中央目录结束记录（其后最多跟65535字节的注释），返回中央目录偏移
     */
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        // The record is 22 bytes plus a comment of at most 65535 bytes, so only that much of the
        // tail can hold it; shorter files are read whole.
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
        byte[] tail = new byte[tailSize];
        file.seek(length - tailSize);
        file.readFully(tail);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // A candidate counts only if its comment length reaches exactly to the end of the file,
        // which rejects signature bytes that occur elsewhere.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            int commentLength = buffer.getShort(i + 20) & 0xFFFF;
            if (buffer.getInt(i) == EOCD_SIGNATURE && i + EOCD_MIN_SIZE + commentLength == tailSize) {
                // The offset is an unsigned 32-bit field at byte 16 of the record, masked into a
                // long.
                return buffer.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }
}
