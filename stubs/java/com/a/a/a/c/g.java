/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): the text renderer. It takes the
 * samples of its source's text track as the clock reaches them; it decodes none, so it sends no
 * cues.
 */
package com.a.a.a.c;

import android.os.Looper;

import com.a.a.a.ab;
import com.a.a.a.af;

public class g extends af {

    public g(ab source, f output, Looper looper, d_2... parsers) {
        super(source, "application/", 64 * 1024);
    }

    @Override
    protected void a(long positionUs, long elapsedRealtimeUs) {
        super.a(positionUs, elapsedRealtimeUs);
    }
}
