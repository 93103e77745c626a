/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): the video decoder's counters,
 * which the stand-in never fills.
 */
package com.a.a.a.o;

public final class a {
}
