/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): where the text renderer sends the
 * cues due at the clock.
 */
package com.a.a.a.c;

import java.util.List;

public interface f {

    public void a(List cues);
}
