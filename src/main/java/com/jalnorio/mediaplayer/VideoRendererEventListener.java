/*
 * Handles video renderer callbacks for MediaPlayerImpl. Only the size callback acts: it forwards
 * width and height to onVideoSizeChanged and drops rotation and pixel ratio. The other five
 * callbacks do nothing.
 */
package com.jalnorio.mediaplayer;

import android.media.MediaCodec;
import android.view.Surface;

class VideoRendererEventListener implements com.a.a.a.t.a {
    final MediaPlayerImpl player;

    VideoRendererEventListener(MediaPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void a(int droppedFrames, long elapsedMs) {

    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void a(com.a.a.a.o.a counters) {

    }

    @Override
    public void a(int width, int height, int unappliedRotation, float pixelWidthHeightRatio) {
        player.onVideoSizeChanged(width, height);
    }

    @Override
    public void a(Surface surface) {

    }

    @Override
    public void a(MediaCodec.CryptoException e) {

    }
}
