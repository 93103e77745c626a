package com.jalnorio.mediaplayer;

/**
 * Answer of ChunkCache.lookup: on a hit, the cached bytes with the offset in them of the byte asked
 * for; on a miss, data is null and toPos is the last byte to fetch before cached bytes begin.
 */
class CacheLookupResult {
    final byte[] data;
    /**
     * Index into data, not a stream position; data[offset] is the byte asked for.
     */
    final int offset;
    final long toPos;

    CacheLookupResult(byte[] data, int offset, long toPos) {
        this.data = data;
        this.offset = offset;
        this.toPos = toPos;
    }
}
