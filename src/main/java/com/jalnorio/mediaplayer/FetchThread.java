/*
 * Runs one retried download of url on its own thread and passes the result to the callback, unless
 * cancel() was called first.
 */
package com.jalnorio.mediaplayer;

class FetchThread extends LoaderThread {
    interface Callback {
        void onResult(FetchThread sender, SegmentLoader.LoadResult result);
    }

    String url;
    Callback callback;
    public FetchThread(ServerSelector selector,MirrorList fallback,BlackServerList tracker,boolean paused,String url, Callback cb) {
        super(selector,fallback,tracker,paused);
        this.url = url;
        callback = cb;
    }

    @Override
    public void run() {
        SegmentLoader.LoadResult res = loader.loadWithRetry(url);
        // The field is read once into a local, so a cancel() that nulls it between the check and
        // the call cannot cause a null dereference.
        Callback cb = callback;
        if (!stopped && cb != null)
            cb.onResult(this, res);
    }

    @Override
    public void cancel(){
        callback = null;
        super.cancel();
    }
}
