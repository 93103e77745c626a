package com.jalnorio.flv;

import com.jalnorio.messages.Event;

/**
 * The FLV file header with the first PreviousTagSize after it, as read: the bytes the stream starts
 * with, and which of audio and video the file says it has.
 */
public class FlvHeader extends Event {
    public final byte[] data;

    public FlvHeader(byte[] data) {
        this.data = data;
    }

    public boolean hasAudio() {
        // Byte 4 holds the type flags: 0x04 marks audio and 0x01 marks video.
        return (data[4] & 0x04) != 0;
    }

    public boolean hasVideo() {
        return (data[4] & 0x01) != 0;
    }
}
