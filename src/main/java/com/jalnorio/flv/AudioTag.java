package com.jalnorio.flv;

import java.nio.ByteBuffer;

/**
 * An audio tag (type 8). For AAC (sound format 10) the body's second byte tells the sequence
 * header (the AudioSpecificConfig) from a raw frame.
 */
public class AudioTag extends FlvTag {

    public AudioTag(byte[] data, long offset) {
        super(data, offset);
    }

    public int soundFormat() {
        return (data[BODY] >> 4) & 0x0F;
    }

    public boolean isSequenceHeader() {
        return soundFormat() == 10 && data[BODY + 1] == 0;
    }

    /**
     * Writes the AAC payload (config or raw frame) into buf and returns its length.
     */
    public int writeData(ByteBuffer buf) {
        // AAC bodies carry the format byte and the packet type byte before the payload; other
        // formats carry only the format byte.
        int skip = soundFormat() == 10 ? 2 : 1;
        int length = bodySize() - skip;
        buf.put(data, BODY + skip, length);
        return length;
    }
}
