/*
 * Stand-in for the obfuscated playback engine (see f): the video renderer. It reports the size of
 * each video format it takes and keeps the surface it is given. It decodes and draws nothing.
 */
package com.a.a.a;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class t extends af {
    final Handler eventHandler;
    final a eventListener;
    public Surface surface;

    public t(android.content.Context context, ab source, int scalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, a eventListener, int maxDroppedFrameCountToNotify) {
        super(source, "video/", 4 * 1024 * 1024);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    void onFormat(final x format) {
        if (eventHandler != null && eventListener != null && format.width > 0 && format.height > 0) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.a(format.width, format.height, 0, 1f);
                }
            });
        }
    }

    @Override
    void handleMessage(int what, Object obj) {
        if (what == 1) {
            surface = (Surface) obj;
        }
    }

    public interface a {

        public void a(int droppedFrames, long elapsedMs);

        public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

        public void a(com.a.a.a.o.a counters);

        public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        public void a(Surface surface);

        public void a(MediaCodec.CryptoException e);
    }
}
