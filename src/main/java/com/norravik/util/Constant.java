/*
 * Shared constants: action strings, the preferences file name APPNAME that BaseActivity uses,
 * default sizes and angles, and seven mutable weekday flags.
 */
package com.norravik.util;

public class Constant {


    /**
     * Each value spells its constant's name exactly, LIGHTLING included, so comparisons must use
     * the same spelling.
     */
    public static final String MANUAL_ACTION = "MANUAL_ACTION";
    public static final String SUNRISE_ACTION = "SUNRISE_ACTION";
    public static final String CLOUDY_ACTION = "CLOUDY_ACTION";
    public static final String LIGHTLING_ACTION = "LIGHTLING_ACTION";
    public static final String MORE_ACTION = "MORE_ACTION";

    public static final String TEMPERATURE_ACTION = "TEMPERATURE_ACTION";
    public static final String TIMER_ACTION = "TIMER_ACTION";


    /**
     * app name
     */
    public static final String APPNAME = "norravik";

    public final static boolean ANTI_ALIAS = true;

    public final static int DEFAULT_WAVE_HEIGHT = 40;
    public final static int DEFAULT_ANIM_TIME = 1000;
    public final static int DEFAULT_UNIT_SIZE = 30;
    public final static int DEFAULT_SIZE = 220;
    public final static int DEFAULT_VALUE = 50;
    public final static int DEFAULT_MAX_VALUE = 100;
    public final static int DEFAULT_ARC_WIDTH = 15;
    public final static int DEFAULT_VALUE_SIZE = 15;
    public final static int DEFAULT_START_SIZE = 15;
    public final static int DEFAULT_END_SIZE = 15;
    public final static int DEFAULT_HINT_SIZE = 15;
    public final static int DEFAULT_START_ANGLE = 270;
    public final static int DEFAULT_SWEEP_ANGLE = 360;

    /**
     * Static and not final, so any code can change them and every reader sees the change; they
     * start false and reset when the process restarts.
     */
    public static boolean week_1 = false;
    public static boolean week_2 = false;
    public static boolean week_3 = false;
    public static boolean week_4 = false;
    public static boolean week_5 = false;
    public static boolean week_6 = false;
    public static boolean week_7 = false;
}
