/*
 * Stand-in for the obfuscated playback engine (see f): the error it reports to its listeners.
 */
package com.a.a.a;

public class e_2 extends Exception {

    public e_2(Throwable cause) {
        super(cause);
    }
}
