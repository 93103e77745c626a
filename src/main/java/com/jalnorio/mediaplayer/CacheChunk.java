package com.jalnorio.mediaplayer;

/**
 * Bytes of one stream (a segment file name) kept in the ChunkCache, starting at offset in that
 * stream.
 */
class CacheChunk {
    /**
     * Stored as passed, not copied, so the array must not change once cached.
     */
    final byte[] data;
    final String stream;
    final long offset;

    CacheChunk(byte[] data, String stream, long offset) {
        this.data = data;
        this.stream = stream;
        this.offset = offset;
    }
}
