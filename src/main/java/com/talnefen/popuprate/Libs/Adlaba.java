/*
 * Holds one process-wide Adverlaba, created once by init; callers check sAdverlaba for null before
 * sending events.
 */
package com.talnefen.popuprate.Libs;

import android.app.Application;

import ru.talnefen.adverlaba.sdk.Adverlaba;

public class Adlaba {
    public static Adverlaba sAdverlaba = null;

    public static void init(Application application) {
        if (sAdverlaba == null) {
            sAdverlaba = new Adverlaba(application);
        }
    }
}
