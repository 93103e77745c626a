/*
 * Stand-in for the obfuscated playback engine (see f): a sample source, as the renderers read it.
 */
package com.a.a.a;

public interface ab {

    /** Registers a reader of this source. */
    public a a();

    public interface a {

        /** Prepares at positionUs; true once the tracks are known. */
        public boolean a(long positionUs);

        /** Throws the error that loading met, if any. */
        public void b();

        public int c();

        public x a(int track);

        /** Enables a track at positionUs. */
        public void a(int track, long positionUs);

        public void b(int track);

        /** Lets the source load on; true when the track has data to read. */
        public boolean b(int track, long positionUs);

        /**
         * Reads the next thing of a track: -5 a discontinuity, -4 a format (into formatHolder), -3 a
         * sample (into sampleHolder), -2 nothing yet, -1 the end of the track.
         */
        public int a(int track, long positionUs, y formatHolder, aa sampleHolder, boolean onlyReadDiscontinuity);

        public void b(long positionUs);

        /** The buffered position in µs; -3 when all is loaded. */
        public long d();

        public void e();
    }
}
