package com.jalnorio.flv;

import java.nio.ByteBuffer;

/**
 * A video tag (type 9). For AVC (codec 7) the body holds the packet type (0 the
 * AVCDecoderConfigurationRecord, 1 NAL units with length prefixes), the composition time, then
 * the payload.
 */
public class VideoTag extends FlvTag {
    static final byte[] START_CODE = {0, 0, 0, 1};

    public VideoTag(byte[] data, long offset) {
        super(data, offset);
    }

    public int frameType() {
        return (data[BODY] >> 4) & 0x0F;
    }

    public int codecId() {
        return data[BODY] & 0x0F;
    }

    public int avcPacketType() {
        return data[BODY + 1] & 0xFF;
    }

    /**
     * Signed 24-bit offset in ms from the decoding time to the presentation time.
     */
    public long compositionTime() {
        // The first byte is not masked, so its sign carries into the result: FF FF FE gives -2.
        return (data[BODY + 2] << 16) | ((data[BODY + 3] & 0xFF) << 8) | (data[BODY + 4] & 0xFF);
    }

    @Override
    public boolean isKeyFrame() {
        return frameType() == 1;
    }

    /**
     * A disposable inter frame: no other frame refers to it.
     */
    public boolean isSkippable() {
        return frameType() == 3;
    }

    /**
     * Length in bytes of the NAL unit length prefixes, from the configuration record.
     */
    public int nalLengthSize() {
        // This skips the five video header bytes and the record's version, profile, compatibility
        // and level bytes; the low two bits hold the size minus one.
        return (data[BODY + 5 + 4] & 0x03) + 1;
    }

    /**
     * The first sequence parameter set of the configuration record.
     */
    public byte[] sps() {
        // The first SPS starts after the length size byte and the SPS count byte, with a 16-bit
        // length.
        int pos = BODY + 5 + 6;
        int length = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        byte[] sps = new byte[length];
        System.arraycopy(data, pos + 2, sps, 0, length);
        return sps;
    }

    /**
     * Writes the configuration record's parameter sets, each after a start code, and returns the
     * length written.
     */
    public int writeData(ByteBuffer buf) {
        int start = buf.position();
        // This starts at the SPS count, whose low five bits count the SPSs; the PPS count that
        // follows the SPSs is a full byte.
        int pos = BODY + 5 + 5;
        for (int list = 0; list < 2; list++) {
            int count = list == 0 ? data[pos++] & 0x1F : data[pos++] & 0xFF;
            for (int i = 0; i < count; i++) {
                int length = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                buf.put(START_CODE);
                buf.put(data, pos + 2, length);
                pos += 2 + length;
            }
        }
        return buf.position() - start;
    }

    /**
     * Writes the frame's NAL units, each with a start code in place of its length prefix, and
     * returns the length written.
     */
    public int writeSample(ByteBuffer buf, int nalLengthSize) {
        int start = buf.position();
        // This skips the five-byte video header: format byte, packet type and composition time.
        int pos = BODY + 5;
        int end = BODY + bodySize();
        // The loop stops once fewer bytes are left than a length prefix needs.
        while (pos + nalLengthSize <= end) {
            int length = 0;
            for (int i = 0; i < nalLengthSize; i++) {
                length = (length << 8) | (data[pos + i] & 0xFF);
            }
            pos += nalLengthSize;
            // A length that runs past the body is cut to the bytes left.
            length = Math.min(length, end - pos);
            buf.put(START_CODE);
            buf.put(data, pos, length);
            pos += length;
        }
        return buf.position() - start;
    }
}
