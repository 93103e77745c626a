package com.jalnorio.mediaplayer;

/**
 * Thread wrapper that forwards cancel and pause to its loader; interrupt() cuts short the 1 s
 * sleeps.
 */
class LoaderThread extends Thread {
    SegmentLoader loader;
    volatile Boolean stopped = false;
    volatile Boolean paused = false;
    LoaderThread(ServerSelector selector,MirrorList fallback,BlackServerList tracker,boolean pausedv) {
        loader = new SegmentLoader(selector,fallback,tracker,pausedv);
        paused = pausedv;
    }

    public void cancel(){
        stopped = true;
        loader.cancel();
        interrupt();
    }

    public void setPaused(boolean v)
    {
        paused = v;
        loader.setPaused(v);
        interrupt();
    }
}
