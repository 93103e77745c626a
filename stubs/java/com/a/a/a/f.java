/*
 * Stand-in for the obfuscated playback engine (com.a.a.a) that the player library drives: a plain
 * replacement with only the members that the project's code calls. It drives the renderers it is
 * given, pulls formats and samples from their sample source in time order, keeps the clock and
 * reports the player states to its listeners. It decodes and draws nothing.
 */
package com.a.a.a;

/**
 * The engine: renderers are handed in to prepare it, then it plays, pauses, seeks and stops as
 * asked. States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public interface f {

    public void a(c listener);

    /** Prepares the engine with these renderers. */
    public void a(af... renderers);

    /** Sends a message to a renderer (1: the video surface). */
    public void a(af renderer, int what, Object obj);

    /** Sends a message to a renderer and returns once it is handled. */
    public void b(af renderer, int what, Object obj);

    public void a(boolean playWhenReady);

    /** Seeks to a position in ms. */
    public void a(long positionMs);

    public void c();

    public void d();

    public int a();

    public boolean b();

    /** The position in ms. */
    public long e();

    /** The buffered position in ms. */
    public long f();

    public static final class b {

        private b() {
        }

        public static f a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new Engine();
        }
    }

    public interface c {

        /** An error ended playback. */
        public void a(e_2 error);

        public void a(boolean playWhenReady, int playbackState);

        /** The play/pause request has taken effect. */
        public void a();
    }
}
