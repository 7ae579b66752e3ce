/*
 * Stand-in for the Tencent Cloud player's VideoInfo: a video id, its streams (names and URLs, same
 * order) and the two ints the app passes (0, -1), kept as given.
 */
package com.qcloud.player;

public class VideoInfo {
    private final String videoId;
    private final String[] streamNames;
    private final String[] streamUrls;
    private final int defaultStream;
    private final int lastPosition;

    public VideoInfo(String videoId, String[] streamNames, String[] streamUrls, int defaultStream, int lastPosition) {
        this.videoId = videoId;
        this.streamNames = streamNames;
        this.streamUrls = streamUrls;
        this.defaultStream = defaultStream;
        this.lastPosition = lastPosition;
    }
}
