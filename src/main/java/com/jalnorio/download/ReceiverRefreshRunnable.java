/*
 * Runnable posted by the broadcast receiver; it asks the receiver's service to reschedule its
 * tasks.
 */
package com.jalnorio.download;

class ReceiverRefreshRunnable implements Runnable {
    final ServiceBroadcastReceiver receiver;

    ReceiverRefreshRunnable(ServiceBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.service.scheduleTasks();
    }
}
