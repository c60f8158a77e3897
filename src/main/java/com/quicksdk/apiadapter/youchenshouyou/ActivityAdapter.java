package com.quicksdk.apiadapter.youchenshouyou;

/**
 * Holds only the shared tag and has no instance members.
 */
public class ActivityAdapter {
    /**
     * The log tag this channel's adapter classes share.
     */
    static String TAG = "channel.youchenshouyou";
}
