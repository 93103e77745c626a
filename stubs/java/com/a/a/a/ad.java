/*
 * Stand-in for the obfuscated playback engine (see f): the subtitle source. It has one track of
 * the given format and no samples: the stand-in fetches and decodes no subtitles.
 */
package com.a.a.a;

import android.net.Uri;

public class ad implements ab, ab.a {
    final x format;

    public ad(Uri uri, com.a.a.a.d.f dataSourceFactory, x format) {
        this.format = format;
    }

    @Override
    public ab.a a() {
        return this;
    }

    @Override
    public boolean a(long positionUs) {
        return true;
    }

    @Override
    public void b() {
    }

    @Override
    public int c() {
        return 1;
    }

    @Override
    public x a(int track) {
        return format;
    }

    @Override
    public void a(int track, long positionUs) {
    }

    @Override
    public void b(int track) {
    }

    @Override
    public boolean b(int track, long positionUs) {
        return true;
    }

    @Override
    public int a(int track, long positionUs, y formatHolder, aa sampleHolder, boolean onlyReadDiscontinuity) {
        return -1;
    }

    @Override
    public void b(long positionUs) {
    }

    @Override
    public long d() {
        return -3;
    }

    @Override
    public void e() {
    }
}
