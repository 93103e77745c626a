package com.jalnorio.media;

/**
 * The embedded player as the single-video screen names it: the same player and controller.
 */
public class JalnorioMediaPlayerMP4Fragment extends JalnorioMediaPlayerCommonFragment {
}
