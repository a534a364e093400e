package com.example.countdown;

/**
 * App-wide settings held in memory.
 */
public class AppConfigure {

    /**
     * Current theme colour; MyApplication loads it from KEY_THEME_COLOR at start (indigo by
     * default) and the colour picker replaces it.
     */
    public static int THEME_COLOR = 0xFF3F51B5;
}
