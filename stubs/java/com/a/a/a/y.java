/*
 * Stand-in for the obfuscated playback engine (see f): holds the format a read returns.
 */
package com.a.a.a;

public final class y {
    public x a;
}
