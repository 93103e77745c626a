/*
 * Posted once per listener by notifySubtitle to pass one line of subtitle text, with brace tags
 * already removed, to onSubtitle.
 */
package com.jalnorio.mediaplayer;

class SubtitleTask implements Runnable {
    final MediaPlayerImpl player;
    final JalnorioMediaPlayer.Listener listener;
    final String text;

    SubtitleTask(MediaPlayerImpl player, JalnorioMediaPlayer.Listener listener, String text) {
        this.player = player;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.onSubtitle(player,text);
    }
}
