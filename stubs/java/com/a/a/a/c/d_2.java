/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): a subtitle parser that the text
 * renderer may be given; the stand-in parses none.
 */
package com.a.a.a.c;

public interface d_2 {
}
