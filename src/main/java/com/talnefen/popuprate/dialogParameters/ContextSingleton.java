package com.talnefen.popuprate.dialogParameters;

import android.content.Context;

/**
 * Holds the application context that the first caller gives, so the dialog parameters can read
 * their default texts from the library's resources.
 */
public class ContextSingleton {
    private static ContextSingleton instance;
    private final Context context;

    private ContextSingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContextSingleton getInstance(Context context) {
        if (instance == null)
            instance = new ContextSingleton(context);
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }
}
