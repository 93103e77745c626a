/*
 * Stand-in for the obfuscated playback engine (see f): the audio renderer. It plays no sound.
 */
package com.a.a.a;

public class k extends af {

    public k(ab source) {
        super(source, "audio/", 256 * 1024);
    }
}
