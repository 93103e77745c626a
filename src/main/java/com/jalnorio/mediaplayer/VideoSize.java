/*
 * Reads the picture width and height out of an H.264 sequence parameter set. The bytes are
 * unescaped first, then a bit reader walks the SPS fields in their fixed order. Fields that aren't
 * needed are still read, so that later fields stay lined up. The size comes from the macroblock
 * counts, less the cropping offsets.
 */
package com.jalnorio.mediaplayer;

import java.io.ByteArrayOutputStream;

/**
 * The picture size that an H.264 sequence parameter set (with its NAL header byte) gives, after
 * cropping.
 */
class VideoSize {
    int width;
    int height;

    VideoSize(byte[] sps) {
        AudioSpecificConfig.BitReader bits = new AudioSpecificConfig.BitReader(unescape(sps));
        // Skips the NAL header byte, then reads profile_idc; the 16 bits after it are the
        // constraint flags and level, and the Exp-Golomb value after those is the SPS id.
        bits.read(8);
        int profile = bits.read(8);
        bits.read(16);
        bits.readUE();
        // Chroma format 1 (4:2:0) holds whenever the profile carries no chroma fields.
        int chromaFormat = 1;
        // Only these profiles carry chroma format, bit depths and scaling matrices in the SPS, so
        // only they read those fields.
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                || profile == 83 || profile == 86 || profile == 118 || profile == 128 || profile == 138
                || profile == 139 || profile == 134 || profile == 135) {
            chromaFormat = bits.readUE();
            if (chromaFormat == 3) {
                bits.read(1);
            }
            bits.readUE();
            bits.readUE();
            bits.read(1);
            if (bits.read(1) == 1) {
                // Eight scaling lists, or twelve for 4:4:4 (chromaFormat 3); the first six are 4x4
                // (16 entries), the rest 8x8 (64).
                for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++) {
                    if (bits.read(1) == 1) {
                        skipScalingList(bits, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        // The frame number size; then the picture order count type decides which fields follow.
        bits.readUE();
        int pocType = bits.readUE();
        if (pocType == 0) {
            bits.readUE();
        } else if (pocType == 1) {
            bits.read(1);
            bits.readSE();
            bits.readSE();
            int cycle = bits.readUE();
            for (int i = 0; i < cycle; i++) {
                bits.readSE();
            }
        }
        // Reference frame count and gaps flag, then the picture size in macroblocks, each stored
        // minus one.
        bits.readUE();
        bits.read(1);
        int widthInMbs = bits.readUE() + 1;
        int heightInMapUnits = bits.readUE() + 1;
        // Zero means field coding: map units are field pairs, so the height below doubles.
        int frameMbsOnly = bits.read(1);
        if (frameMbsOnly == 0) {
            bits.read(1);
        }
        bits.read(1);
        width = widthInMbs * 16;
        height = (2 - frameMbsOnly) * heightInMapUnits * 16;
        // Crop offsets count in chroma units, two luma pixels for 4:2:0 and twice that again in
        // height for field coding; e.g. 120x68 macroblocks give 1920x1088, and a bottom crop of 4
        // with cropY 2 leaves 1080.
        if (bits.read(1) == 1) {
            int cropX = chromaFormat == 0 || chromaFormat == 3 ? 1 : 2;
            int cropY = (chromaFormat == 1 ? 2 : 1) * (2 - frameMbsOnly);
            width -= (bits.readUE() + bits.readUE()) * cropX;
            height -= (bits.readUE() + bits.readUE()) * cropY;
        }
    }

    /**
     * Deltas are read only while next is nonzero; once it is zero, the rest of the list repeats
     * last and has no more bits to skip.
     */
    static void skipScalingList(AudioSpecificConfig.BitReader bits, int size) {
        int last = 8;
        int next = 8;
        for (int i = 0; i < size; i++) {
            if (next != 0) {
                next = (last + bits.readSE() + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    // drops the emulation prevention bytes (the 3 of 00 00 03)
    static byte[] unescape(byte[] data) {
        // After a dropped 3 the zero count restarts, so 00 00 03 01 becomes 00 00 01.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int zeros = 0;
        for (byte b : data) {
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            out.write(b);
        }
        return out.toByteArray();
    }
}
