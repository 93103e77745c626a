/*
 * Stand-in for the obfuscated playback engine (see f): holds the sample a read returns: its bytes,
 * size, flags (1: sync) and time in µs.
 */
package com.a.a.a;

import java.nio.ByteBuffer;

public final class aa {
    public ByteBuffer b;
    public int c;
    public int d;
    public long e;
}
