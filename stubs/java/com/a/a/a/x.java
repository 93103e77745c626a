/*
 * Stand-in for the obfuscated playback engine (see f): a media format.
 */
package com.a.a.a;

import java.util.List;

public class x {
    public final String mime;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final List initializationData;

    x(String mime, int width, int height, int channelCount, int sampleRate, List initializationData) {
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
    }

    public static x a(String id, String mime, int bitrate, long durationUs) {
        return new x(mime, -1, -1, -1, -1, null);
    }

    public static x a(String id, String mime, int bitrate, long durationUs, String language) {
        return new x(mime, -1, -1, -1, -1, null);
    }

    public static x a(String id, String mime, int bitrate, int maxInputSize, long durationUs,
            int channelCount, int sampleRate, List initializationData, String language) {
        return new x(mime, -1, -1, channelCount, sampleRate, initializationData);
    }

    public static x a(String id, String mime, int bitrate, int maxInputSize, long durationUs,
            int width, int height, List initializationData) {
        return new x(mime, width, height, -1, -1, initializationData);
    }
}
