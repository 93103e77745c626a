/*
 * Measures bytes per second over roughly the last three seconds. addBytes keeps a running total
 * and records a snapshot at most once a second. getSpeed divides the bytes added since the oldest
 * snapshot by the time since that snapshot.
 */
package com.jalnorio.mediaplayer;

import java.util.LinkedList;

public class SpeedMeter {
    class Sample {
        long bytes;
        long time;

        Sample(long bytes, long time) {
            this.bytes = bytes;
            this.time = time;
        }
    }

    long totalBytes;
    long lastTime;

    // Running byte totals, at most one per second, kept for three seconds
    LinkedList samples = new LinkedList();

    void trimSamples() {
        lastTime = System.currentTimeMillis();
        while (samples.size() != 0 && ((Sample) samples.getFirst()).time + 3000 < lastTime) {
            samples.removeFirst();
        }
    }

    public synchronized void addBytes(int amount) {
        totalBytes += amount;
        lastTime = System.currentTimeMillis();
        trimSamples();
        if (samples.size() == 0 || ((Sample) samples.getLast()).time + 1000 < lastTime) {
            samples.offer(new Sample(totalBytes, lastTime));
        }
    }

    public synchronized long getSpeed() {
        trimSamples();
        if (samples.size() == 0 || ((Sample) samples.getFirst()).time == lastTime) {
            return 0;
        }
        // Example: with an oldest snapshot of 500,000 bytes and a total of 2,000,000 after 1500
        // ms, 1000 × 1,500,000 / 1500 gives 1,000,000 bytes/s.
        return 1000 * (totalBytes - ((Sample) samples.getFirst()).bytes) /
                (lastTime - ((Sample) samples.getFirst()).time);
    }
}
