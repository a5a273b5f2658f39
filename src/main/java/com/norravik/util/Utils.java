package com.norravik.util;

import java.util.Locale;

public class Utils {

    /**
     * Minutes of the day as "HH:mm": 510 gives "08:30", 1440 gives "24:00".
     */
    public static String paseTime(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * {hour, minute} as "HH:mm": {8, 5} gives "08:05".
     */
    public static String formatTime(byte[] time) {
        return String.format(Locale.US, "%02d:%02d", time[0], time[1]);
    }
}
