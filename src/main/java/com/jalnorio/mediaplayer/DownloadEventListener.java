/*
 * Stores key-frame data on a JalnorioSegDownloadTaskRunner. Messages of type 18 are cast to
 * KeyTimesMessage and parsed. When parsing yields times, the times and positions are copied onto
 * the runner and parserDone is set. Other messages and all events are ignored.
 */
package com.jalnorio.mediaplayer;

class DownloadEventListener implements com.jalnorio.messages.MessageDispatcher.Listener {
    final JalnorioSegDownloadTaskRunner runner;

    DownloadEventListener(JalnorioSegDownloadTaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onMessage(com.jalnorio.messages.Message m) {
        if (m.getType() == 18) {
            com.jalnorio.messages.KeyTimesMessage msg = (com.jalnorio.messages.KeyTimesMessage) m;
            msg.parse();
            // Runner data changes only when parsing produced key frame times.
            if (msg.keyframeTimes != null) {
                runner.keyframeTimes = msg.keyframeTimes;
                runner.keyframePositions = msg.keyframePositions;
                runner.parserDone = true;
            }
        }
    }

    @Override
    public void onEvent(com.jalnorio.messages.Event e) {
    }
}
