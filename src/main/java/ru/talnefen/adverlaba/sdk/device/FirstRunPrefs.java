/*
 * Keeps one boolean in private shared preferences that marks the first run. isFirstRun reads true
 * until markNotFirstRun stores false, and apply writes that value in the background.
 */
package ru.talnefen.adverlaba.sdk.device;

import android.content.Context;

public class FirstRunPrefs {
    private static final String PREFS_NAME = "8d6a3fd0cbd1091f4cca532f0b2bda51";
    private static final String FIRST_RUN_KEY = "6bd3cfd7cd38c0c61f25797543a8632c";

    public static boolean isFirstRun(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_RUN_KEY, true);
    }

    public static void markNotFirstRun(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN_KEY, false).apply();
    }
}
