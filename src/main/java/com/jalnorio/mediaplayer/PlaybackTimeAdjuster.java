/*
 * Rescales the two times passed to a(long, long) by the playback rate around seekBasePosition
 * before the superclass sees them. For example, base 10000 ms and rate 2 turn 11,000,000 µs into
 * 12,000,000, undoing toSampleTime when both use the same base.
 */
package com.jalnorio.mediaplayer;

import android.os.Looper;

import com.a.a.a.c.d_2;

class PlaybackTimeAdjuster extends com.a.a.a.c.g {
    MediaPlayerImpl playback;

    public PlaybackTimeAdjuster(MediaPlayerImpl playback, com.a.a.a.ab sampleSource, com.a.a.a.c.f eventListener, Looper eventHandlerLooper, d_2... parsers) {
        super(sampleSource, eventListener, eventHandlerLooper, parsers);
        this.playback = playback;
    }

    long scaleTime(long positionUs) {
        return (long) ((positionUs - playback.seekBasePosition * 1000L) * playback.getPlayBackRate() + playback.seekBasePosition * 1000L);
    }

    @Override
    protected void a(long timeUs, long nowUs) {
        super.a(scaleTime(timeUs), scaleTime(nowUs));
    }
}
