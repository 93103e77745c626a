/*
 * Serializable start/end pair measured against a total duration, where each end can be turned into
 * a fraction of that duration.
 */
package com.jalnorio.media.model;

import java.io.Serializable;

public class MediaLineModel implements Serializable {
    public long startIndex;
    public long endIndex;
    public long  duration;//视频总长度

    public MediaLineModel() {

    }

    public MediaLineModel(long startIndex, long endIndex, long duration) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }

    public float getStartProgress() {
        if (duration==0){
            return 0;
        }
        // Multiplying by 1.0f forces float division, so start 250 of duration 1000 gives 0.25
        // rather than integer 0.
        return (startIndex * 1.0f) / duration;
    }

    public float getEndProgress() {
        if (duration==0){
            return 0;
        }
        return (endIndex * 1.0f) / duration;
    }
}
