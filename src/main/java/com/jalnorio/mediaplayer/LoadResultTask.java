/*
 * Runs a manifest load result on the player's main handler. It parses only if this loader is still
 * the player's current one and the load wasn't cancelled, so results from a replaced loader are
 * dropped.
 */
package com.jalnorio.mediaplayer;

class LoadResultTask implements Runnable {
    final MediaPlayerImpl player;
    final FetchThread loader;
    final SegmentLoader.LoadResult loadEvent;

    LoadResultTask(MediaPlayerImpl player, FetchThread loader, SegmentLoader.LoadResult loadEvent) {
        this.player = player;
        this.loader = loader;
        this.loadEvent = loadEvent;
    }
    @Override
    public void run() {
        if(player.loader == loader && loadEvent.status != SegmentLoader.LoadStatus.LoadCancel) {
            player.parseManifest(loadEvent.data);
        }
    }
}
