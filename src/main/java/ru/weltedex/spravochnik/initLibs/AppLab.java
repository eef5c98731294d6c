package ru.weltedex.spravochnik.initLibs;

import android.app.Application;

import ru.talnefen.adverlaba.sdk.Adverlaba;

// класс для интеграции библиотеки для работы рекламы
public class AppLab {

    /**
     * Stays null until init runs, so readers must cope with null before that.
     */
    public static Adverlaba sAdverlaba = null;

    public static void init(Application application){
        sAdverlaba = new Adverlaba(application);
    }
}
