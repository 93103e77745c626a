/*
 * Broadcast receiver for the download service. On any broadcast, it refreshes the service's
 * network state immediately, then posts a scheduling pass to the service's loop handler.
 */
package com.jalnorio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    final DownloadService service;

    ServiceBroadcastReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.updateNetworkState();
        service.loopHandler.post(new ReceiverRefreshRunnable(this));
    }
}
