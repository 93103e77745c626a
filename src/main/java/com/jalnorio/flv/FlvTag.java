package com.jalnorio.flv;

import com.jalnorio.messages.Message;

/**
 * One FLV tag as read: data holds its whole bytes (11-byte tag header, body, and the
 * PreviousTagSize after it), offset is where those bytes start in the stream, so that the bytes of
 * the tags laid end to end are the stream again. timeOffset is added to the tag's own timestamp.
 */
public class FlvTag extends Message {
    protected static final int BODY = 11;

    public final byte[] data;
    public final long offset;
    public long timeOffset;

    public FlvTag(byte[] data, long offset) {
        this.data = data;
        this.offset = offset;
    }

    @Override
    public int getType() {
        // These are the low five bits of the first byte, the same bits FlvParser checks.
        return data[0] & 0x1F;
    }

    public int bodySize() {
        return ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    /**
     * Time in ms: the 24-bit timestamp with its extension byte as the upper 8 bits, plus timeOffset.
     */
    public long timestamp() {
        // Bytes 4..6 are the low 24 bits and byte 7 the upper 8: 01 00 00 at bytes 4..6 with 00 at
        // byte 7 give 65536 ms.
        long time = ((data[7] & 0xFF) << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        return time + timeOffset;
    }

    public boolean isKeyFrame() {
        // Only VideoTag overrides this, so audio and script tags never count as key frames.
        return false;
    }
}
