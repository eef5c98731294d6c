/*
 * Static, app-wide settings: three locale codes, a current locale that can be reassigned at
 * runtime, a boolean flag and two API version numbers.
 */
package ru.weltedex.spravochnik.HTTP;

public class Config {
    public static final String ru_local = "ru";
    public static final String eng_local = "en";
    public static final String fr_local = "fr";

    /**
     * Not final, so any class can switch it; it starts equal to ru_local.
     */
    public static String cur_local = "ru";

    public static boolean analogi = false;
    public static final int API_VERSION = 6;
    public static final int ANALOG_API_VERSION = 27;
}
