package com.jalnorio.view;

import java.util.Locale;

/**
 * Time text for the player controls.
 */
public class JalnorioMediaUtil {

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String stringForTime(long timeMs) {
        // Example: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05"; fractions of a second
        // drop.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
