/*
 * Holds byte chunks tagged with a stream name and start offset in two FIFO queues: a main one
 * bounded by capacity bytes and 10000 chunks, and a prefetch one bounded at 50 chunks. write
 * appends and evicts from the head. lookup returns the chunk covering a byte offset and removes
 * it, so each chunk is served once. A miss instead narrows toPos to just before the nearest cached
 * chunk ahead. The iterator of the last hit is kept so the next lookup resumes from there.
 */
package com.jalnorio.mediaplayer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

class ChunkCache {
    int capacity;
    ConcurrentLinkedQueue chunks = new ConcurrentLinkedQueue();
    ConcurrentLinkedQueue prefetchChunks = new ConcurrentLinkedQueue();

    ChunkCache(int capacity) {
        this.capacity = capacity;
    }

    int totalBytes = 0;
    int chunkCount = 0;
    int prefetchCount = 0;

    synchronized void write(byte[] bytes, String stream, long byteOffset, boolean isPrefetch) {
        CacheChunk chunk = new CacheChunk(bytes, stream, byteOffset);
        if (!isPrefetch) {
            chunks.offer(chunk);
            totalBytes += chunk.data.length;
            chunkCount++;
            // Example: with capacity 1000 holding chunks of 400 and 400, writing 300 gives 1100,
            // so the first 400 is polled and 700 remain.
            while (totalBytes > capacity || chunkCount > 10000) {
                CacheChunk toDel = (CacheChunk) chunks.poll();
                totalBytes -= toDel.data.length;
                chunkCount--;
            }
        } else {
            prefetchChunks.offer(chunk);
            prefetchCount++;
            while (prefetchCount > 50) {
                prefetchChunks.poll();
                prefetchCount--;
            }
        }
    }

    Iterator iterator;
    ConcurrentLinkedQueue iteratorQueue;

    private CacheLookupResult searchQueue(ConcurrentLinkedQueue queue, Iterator iter, String stream, long byteOffset, long toPos) {
        long newToPos = toPos;
        for (; iter.hasNext(); ) {
            CacheChunk chunk = (CacheChunk) iter.next();
            if (!chunk.stream.equals(stream)) continue;

            if (chunk.offset <= byteOffset && chunk.offset + chunk.data.length > byteOffset) {
                iter.remove();
                if (queue == prefetchChunks) {
                    prefetchCount--;
                } else {
                    totalBytes -= chunk.data.length;
                    chunkCount--;
                }
                iterator = iter;
                iteratorQueue = queue;
                return new CacheLookupResult(chunk.data, (int) (byteOffset - chunk.offset), toPos);
            } else if (chunk.offset <= newToPos && chunk.offset > byteOffset) {
                newToPos = chunk.offset - 1;
            }
        }
        return new CacheLookupResult(null, 0, newToPos);
    }

    synchronized CacheLookupResult lookup(String stream, long byteOffset, long toPos) {
        CacheLookupResult result;

        // Continue from a previous lookup?
        if (iterator != null) {
            // A miss here discards its narrowed toPos; the full scans below recompute it.
            result = searchQueue(iteratorQueue, iterator, stream, byteOffset, toPos);
            if (result.data != null) return result;
            iterator = null;
            iteratorQueue = null;
        }

        // Preferentially read from the prefetch cache
        result = searchQueue(prefetchChunks, prefetchChunks.iterator(), stream, byteOffset, toPos);
        if (result.data != null) return result;
        toPos = result.toPos;

        result = searchQueue(chunks, chunks.iterator(), stream, byteOffset, toPos);
        if (result.data != null) return result;
        toPos = result.toPos;

        result = new CacheLookupResult(null, 0, toPos);
        return result;
    }
}
