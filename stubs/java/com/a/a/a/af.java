/*
 * Stand-in for the obfuscated playback engine (see f): a renderer. It takes the formats and
 * samples of one track of its sample source as the clock reaches them, and keeps count of them.
 * It decodes and draws nothing.
 */
package com.a.a.a;

import java.nio.ByteBuffer;

public abstract class af {
    final ab source;
    final String mimePrefix;
    ab.a reader;
    int track = -1;
    final y formatHolder = new y();
    final aa sampleHolder = new aa();
    boolean hasPending;
    long pendingTimeUs;
    long lastSampleTimeUs;
    boolean ended;

    /** What reached this renderer: formats, samples and their bytes, the last format, the first sample's time. */
    public int formatCount;
    public int sampleCount;
    public long sampleBytes;
    public x format;
    public long firstSampleTimeUs = -1;

    protected af(ab source, String mimePrefix, int bufferSize) {
        this.source = source;
        this.mimePrefix = mimePrefix;
        sampleHolder.b = ByteBuffer.allocate(bufferSize);
    }

    /** True once the source is prepared and this renderer's track is enabled (or there is none). */
    boolean prepare(long positionUs) {
        if (reader == null) {
            reader = source.a();
        }
        if (track >= 0 || ended) {
            return true;
        }
        if (!reader.a(positionUs)) {
            return false;
        }
        for (int i = 0; i < reader.c(); i++) {
            x trackFormat = reader.a(i);
            if (trackFormat != null && trackFormat.mime.startsWith(mimePrefix)) {
                track = i;
            }
        }
        if (track < 0) {
            ended = true;
        } else {
            reader.a(track, positionUs);
        }
        lastSampleTimeUs = positionUs;
        return true;
    }

    /** Reads what is due at positionUs, and keeps the first sample that is not due yet. */
    protected void a(long positionUs, long elapsedRealtimeUs) {
        if (track < 0 || ended) {
            return;
        }
        reader.b(track, positionUs);
        while (!hasPending || pendingTimeUs <= positionUs) {
            hasPending = false;
            sampleHolder.b.clear();
            sampleHolder.c = 0;
            sampleHolder.d = 0;
            int result = reader.a(track, positionUs, formatHolder, sampleHolder, false);
            if (result == -4) {
                format = formatHolder.a;
                formatCount++;
                onFormat(format);
            } else if (result == -3) {
                if (sampleCount++ == 0) {
                    firstSampleTimeUs = sampleHolder.e;
                }
                sampleBytes += sampleHolder.c;
                hasPending = true;
                pendingTimeUs = sampleHolder.e;
                lastSampleTimeUs = Math.max(lastSampleTimeUs, sampleHolder.e);
            } else if (result == -1) {
                ended = true;
                return;
            } else if (result == -2) {
                return;
            }
        }
    }

    void onFormat(x format) {
    }

    boolean isReady() {
        return ended || hasPending;
    }

    void seekTo(long positionUs) {
        hasPending = false;
        ended = false;
        lastSampleTimeUs = positionUs;
        if (reader != null && track >= 0) {
            reader.b(positionUs);
        }
    }

    long bufferedPositionUs() {
        if (reader == null || track < 0) {
            return Long.MAX_VALUE;
        }
        long buffered = reader.d();
        return buffered == -3 ? lastSampleTimeUs : buffered;
    }

    void handleMessage(int what, Object obj) {
    }

    void release() {
        if (reader != null) {
            if (track >= 0) {
                reader.b(track);
            }
            reader.e();
            reader = null;
        }
        track = -1;
    }
}
