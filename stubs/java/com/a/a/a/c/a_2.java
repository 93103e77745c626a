/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): a subtitle cue and its text.
 */
package com.a.a.a.c;

public class a_2 {
    public CharSequence a;
}
