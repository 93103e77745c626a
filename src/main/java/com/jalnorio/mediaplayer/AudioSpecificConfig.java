package com.jalnorio.mediaplayer;

/**
 * Reads the AAC AudioSpecificConfig of an audio sequence header: channel count, sample rate and
 * the number of samples in a frame.
 */
class AudioSpecificConfig {
    static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    int objectType;
    int sampleRate;
    int channelCount;
    int frameLength = 1024;

    AudioSpecificConfig(byte[] data) {
        BitReader bits = new BitReader(data);
        objectType = bits.read(5);
        // Object type 31 escapes to a 6-bit extension: 31 followed by 5 means type 37.
        if (objectType == 31) {
            objectType = 32 + bits.read(6);
        }
        int index = bits.read(4);
        // Index 15 means the rate follows in 24 bits. Indexes 13 and 14 fall back to 44100.
        sampleRate = index == 15 ? bits.read(24) : (index < SAMPLE_RATES.length ? SAMPLE_RATES[index] : 44100);
        channelCount = bits.read(4);
        // The GASpecificConfig of the common object types starts with frameLengthFlag: 960
        // samples a frame instead of 1024.
        if (objectType == 1 || objectType == 2 || objectType == 3 || objectType == 4) {
            if (bits.read(1) == 1) {
                frameLength = 960;
            }
        }
    }

    int getChannelCount() {
        return channelCount;
    }

    int getSampleRate() {
        return sampleRate;
    }

    int getFrameLength() {
        return frameLength;
    }

    /**
     * Reads bits most significant first; past the end it reads zeros.
     */
    static class BitReader {
        final byte[] data;
        int bit;

        BitReader(byte[] data) {
            this.data = data;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int index = bit >> 3;
                // Bit 0 is the top bit of data[0]: bit 9 is data[1] shifted right by 6.
                int b = index < data.length ? (data[index] >> (7 - (bit & 7))) & 1 : 0;
                value = (value << 1) | b;
                bit++;
            }
            return value;
        }

        int readUE() {
            int zeros = 0;
            // Exp-Golomb: n zeros, a one, then n bits. 00101 reads as 3 + 1 = 4.
            while (read(1) == 0 && zeros < 32) {
                zeros++;
            }
            return (1 << zeros) - 1 + read(zeros);
        }

        int readSE() {
            int value = readUE();
            // This maps 1, 2, 3, 4 to 1, -1, 2, -2, and 0 to 0.
            return (value & 1) == 1 ? (value + 1) / 2 : -(value / 2);
        }
    }
}
