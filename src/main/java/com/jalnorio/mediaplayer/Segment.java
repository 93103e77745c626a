package com.jalnorio.mediaplayer;

/**
 * One entry of a quality level's segment list in the manifest: its file name (relative to the
 * manifest's directory), its start and end time in seconds, and its size in bytes (-1 while not
 * known). fileSize is the whole file's size as the server last reported it in Content-Range.
 */
class Segment {
    String fileName;
    double start;
    double end;
    long size = -1;
    /**
     * Stays 0 until set; unlike size, it has no -1 marker for unknown.
     */
    long fileSize;
}
