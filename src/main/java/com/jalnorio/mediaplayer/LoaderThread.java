/*
 * A base thread that owns one SegmentLoader; cancel() and setPaused() set flags on both and
 * interrupt the thread, so a sleep in the loader's retry loop wakes at once.
 */
package com.jalnorio.mediaplayer;

class LoaderThread extends Thread {
    SegmentLoader loader;
    volatile Boolean stopped = false;
    volatile Boolean paused = false;
    LoaderThread(ServerSelector selector,MirrorList fallback,BlackServerList tracker,boolean paused) {
        loader = new SegmentLoader(selector,fallback,tracker,paused);
        this.paused = paused;
    }

    public void cancel(){
        stopped = true;
        loader.cancel();
        interrupt();
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
        loader.setPaused(paused);
        interrupt();
    }
}
