package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the AppMetrica analytics SDK: it sends nothing. The served library throws
 * "Invalid ApiKey" on the app's placeholder key, which stays as the app gives it.
 */
public class YandexMetrica {
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
