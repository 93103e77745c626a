/*
 * Stand-in for the obfuscated playback engine (see f): the engine's loop. It decodes and draws
 * nothing.
 */
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every 10 ms, on its own thread: prepares the renderers, lets each read the samples that are due
 * at the clock, moves the clock while ready and playing, and tells the listeners of each change of
 * state. Listener calls go to the looper that created the engine.
 */
final class Engine implements f {
    final CopyOnWriteArraySet<c> listeners = new CopyOnWriteArraySet<c>();
    final Handler eventHandler;
    af[] renderers = new af[0];
    int state = 1;
    boolean playWhenReady;
    long positionUs;
    long lastTickMs;
    int reportedState = 1;
    boolean reportedPlayWhenReady;
    boolean released;

    Engine() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        Thread thread = new Thread("EngineStandIn") {
            @Override
            public void run() {
                loop();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void a(c listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void a(af... renderers) {
        releaseRenderers();
        this.renderers = renderers;
        state = 2;
        report();
    }

    @Override
    public synchronized void a(af renderer, int what, Object obj) {
        renderer.handleMessage(what, obj);
    }

    @Override
    public synchronized void b(af renderer, int what, Object obj) {
        renderer.handleMessage(what, obj);
    }

    @Override
    public synchronized void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        lastTickMs = SystemClock.elapsedRealtime();
        report();
        for (final c listener : listeners) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
        }
    }

    @Override
    public synchronized void a(long positionMs) {
        positionUs = positionMs * 1000;
        for (af renderer : renderers) {
            renderer.seekTo(positionUs);
        }
        if (state == 4 || state == 5) {
            state = 3;
        }
        report();
    }

    @Override
    public synchronized void c() {
        releaseRenderers();
        state = 1;
        report();
    }

    @Override
    public synchronized void d() {
        releaseRenderers();
        state = 1;
        released = true;
        notifyAll();
    }

    @Override
    public synchronized int a() {
        return state;
    }

    @Override
    public synchronized boolean b() {
        return playWhenReady;
    }

    @Override
    public synchronized long e() {
        return positionUs / 1000;
    }

    @Override
    public synchronized long f() {
        long buffered = Long.MAX_VALUE;
        for (af renderer : renderers) {
            buffered = Math.min(buffered, renderer.bufferedPositionUs());
        }
        return renderers.length == 0 ? positionUs / 1000 : Math.max(buffered, positionUs) / 1000;
    }

    void releaseRenderers() {
        for (af renderer : renderers) {
            renderer.release();
        }
        renderers = new af[0];
    }

    void loop() {
        while (true) {
            synchronized (this) {
                if (released) {
                    return;
                }
                try {
                    tick();
                } catch (RuntimeException e) {
                    releaseRenderers();
                    state = 1;
                    report();
                    final e_2 error = new e_2(e);
                    for (final c listener : listeners) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.a(error);
                            }
                        });
                    }
                }
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    void tick() {
        long now = SystemClock.elapsedRealtime();
        if (state == 4 && playWhenReady) {
            positionUs += (now - lastTickMs) * 1000;
        }
        lastTickMs = now;
        if (state == 2) {
            boolean prepared = true;
            for (af renderer : renderers) {
                prepared &= renderer.prepare(positionUs);
            }
            if (!prepared) {
                return;
            }
            state = 3;
        }
        if (state == 3 || state == 4) {
            boolean ready = true;
            boolean ended = true;
            for (af renderer : renderers) {
                renderer.a(positionUs, now * 1000);
                ready &= renderer.isReady();
                ended &= renderer.ended;
            }
            state = ended ? 5 : ready ? 4 : 3;
        }
        report();
    }

    void report() {
        if (reportedState != state || reportedPlayWhenReady != playWhenReady) {
            reportedState = state;
            reportedPlayWhenReady = playWhenReady;
            final boolean play = playWhenReady;
            final int playbackState = state;
            for (final c listener : listeners) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(play, playbackState);
                    }
                });
            }
        }
    }
}
