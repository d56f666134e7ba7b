/*
 * Formats a count of seconds as a zero-padded clock string: formatHms gives hours, minutes and
 * seconds for up to one day, and formatMs gives only minutes and seconds.
 */
package com.zenvilia.flightmap.trial.util;

import java.text.DecimalFormat;

public class TimeFormatter {

    public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

    public static String formatHms(int totalSeconds) {

        // Inputs that are negative or above 86400 return this fallback; exactly 86400 gives
        // "24:00:00". For example, 3725 seconds gives 01:02:05.
        String result = "00:00:00";

        if (totalSeconds > 86400) {
            return result;
        }

        if (totalSeconds < 0) {
            return result;
        }

        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;

        result = twoDigitFormat.format(hours) + ":"
                + twoDigitFormat.format(minutes) + ":"
                + twoDigitFormat.format(seconds);

        return result;

    }

    public static String formatMs(int totalSeconds) {

        // No range check is made, and whole hours are discarded, so 3725 seconds gives "02:05".
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;

        String result = twoDigitFormat.format(minutes) + ":"
                + twoDigitFormat.format(seconds);

        return result;

    }

}
