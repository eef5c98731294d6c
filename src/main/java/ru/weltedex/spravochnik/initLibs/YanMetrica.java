/*
 * Starts the AppMetrica analytics library for the whole Application.
 */
package ru.weltedex.spravochnik.initLibs;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

// класс для интеграции библиотеки аналитики
public class YanMetrica {

    private static final String API_key = "YOUR_APPMETRICA_API_KEY";

    public static void init(Application app){
        // The library is first activated with the API key on the application context, and then
        // automatic activity tracking is turned on for the same Application.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(API_key);
        YandexMetrica.activate(app.getApplicationContext(), configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(app);
    }
}
