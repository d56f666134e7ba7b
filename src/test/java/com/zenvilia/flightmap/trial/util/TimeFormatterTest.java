/*
 * Checks TimeFormatter: formatHms accepts 0 to 86400 seconds and gives 00:00:00 outside that,
 * while formatMs keeps only minutes and seconds, so 3725 gives 02:05.
 */
package com.zenvilia.flightmap.trial.util;

import static com.zenvilia.flightmap.trial.util.TimeFormatter.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void hmsWithinOneDayElseZero() {
        assertEquals("00:00:00", formatHms(-1));
        assertEquals("00:00:00", formatHms(86401));
        assertEquals("24:00:00", formatHms(86400));
        assertEquals("01:02:05", formatHms(3725));
    }

    @Test
    public void msDropsWholeHours() {
        assertEquals("02:05", formatMs(3725));
    }
}
