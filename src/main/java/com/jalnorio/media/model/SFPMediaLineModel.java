/*
 * Keeps a start and end value with the total duration and reports each as a share of it, returning
 * 0 when duration is zero.
 */
package com.jalnorio.media.model;

import java.io.Serializable;

public class SFPMediaLineModel implements Serializable {
    public long startIndex;
    public long endIndex;
    public long  duration;//视频总长度

    public SFPMediaLineModel() {

    }

    public SFPMediaLineModel(long startIndex, long endIndex, long duration) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }

    public float getStartProgress() {
        if (duration==0){
            return 0;
        }
        return (startIndex * 1.0f) / duration;
    }

    public float getEndProgress() {
        if (duration==0){
            return 0;
        }
        // The result is not clamped, so end 1200 over duration 1000 yields 1.2.
        return (endIndex * 1.0f) / duration;
    }
}
