/*
 * Stand-in for the obfuscated playback engine (see com.a.a.a.f): the factory of the data sources
 * that the subtitle source would read through.
 */
package com.a.a.a.d;

import android.content.Context;

public class f {

    public f(Context context, String userAgent) {
    }
}
