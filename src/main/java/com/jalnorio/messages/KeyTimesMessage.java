package com.jalnorio.messages;

import com.jalnorio.flv.FlvTag;

import java.nio.charset.StandardCharsets;

/**
 * The script data message (type 18) of an FLV stream. parse() reads its onMetaData keyframe index:
 * keyframeTimes holds each key frame's time in seconds and keyframePositions its byte position in
 * the stream; both stay null when the index is missing.
 */
public class KeyTimesMessage extends FlvTag {
    public double[] keyframeTimes;
    public long[] keyframePositions;

    int pos;

    public KeyTimesMessage(byte[] data, long offset) {
        super(data, offset);
    }

    public void parse() {
        try {
            pos = BODY;
            int end = BODY + bodySize();
            // The name ("onMetaData") and then its value, an ECMA array or an object of properties.
            while (pos < end) {
                // The name comes first as a plain string value, then its value; values follow one
                // another until the body ends.
                readValue(null);
            }
        } catch (RuntimeException e) {
            // A malformed or cut short script tag leaves what was read so far.
        }
    }

    /**
     * Reads one AMF0 value at pos; key is the name of the property that holds it, so that the
     * "times" and "filepositions" arrays of "keyframes" are taken.
     */
    Object readValue(String key) {
        int type = data[pos++] & 0xFF;
        switch (type) {
            case 0:
                // An AMF number is a big-endian IEEE double.
                return Double.longBitsToDouble(readLong());
            case 1:
                return data[pos++] != 0;
            case 2:
                return readString(readShort());
            case 3:
                readProperties();
                return null;
            case 5:
            case 6:
                return null;
            case 7:
                // Reference: a two-byte index, skipped.
                pos += 2;
                return null;
            case 8:
                // ECMA array: the four-byte count is skipped; its properties end with 00 00 09
                // like an object's.
                pos += 4;
                readProperties();
                return null;
            case 10: {
                // The count is unsigned; above Integer.MAX_VALUE it turns negative and the
                // allocation throws, which parse catches.
                int count = (int) (readInt() & 0xFFFFFFFFL);
                double[] values = new double[count];
                for (int i = 0; i < count; i++) {
                    // Elements get a null key, so arrays nested in them are never taken as the
                    // index; non-numbers count as 0.
                    Object value = readValue(null);
                    values[i] = value instanceof Double ? (Double) value : 0;
                }
                // Only the property name decides, at any depth.
                if ("times".equals(key)) {
                    keyframeTimes = values;
                } else if ("filepositions".equals(key)) {
                    keyframePositions = new long[count];
                    for (int i = 0; i < count; i++) {
                        // Positions come as doubles; the cast drops any fraction.
                        keyframePositions[i] = (long) values[i];
                    }
                }
                return null;
            }
            case 11:
                // Date: an eight-byte double plus a two-byte time zone.
                pos += 10;
                return null;
            case 12:
                return readString((int) readInt());
            default:
                throw new IllegalStateException("AMF type " + type);
        }
    }

    void readProperties() {
        while (true) {
            int length = readShort();
            // An empty name followed by 0x09 ends the object.
            if (length == 0 && data[pos] == 9) {
                pos++;
                return;
            }
            String name = readString(length);
            readValue(name);
        }
    }

    String readString(int length) {
        String value = new String(data, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    int readShort() {
        int value = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return value;
    }

    long readInt() {
        // Widening the first byte to long keeps values of 2^31 and up positive, so readLong can OR
        // two halves.
        long value = ((long) (data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return value;
    }

    long readLong() {
        return (readInt() << 32) | readInt();
    }
}
