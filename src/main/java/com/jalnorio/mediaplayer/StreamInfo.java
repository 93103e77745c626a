/*
 * Holds one stream quality's name, label, frame size, segments and byte total; displayQuality()
 * maps the audio and original labels to Chinese text.
 */
package com.jalnorio.mediaplayer;

class StreamInfo {
    String name;
    String quality;
    int width;
    String displayQuality() {
        return switch (quality.toUpperCase()) {
            case "0P","OP" -> "音频";
            case "ORI" -> "原画";
            default -> quality.toUpperCase();
        };
    }
    int height;
    Segment[] segments;
    long totalSize;
}
