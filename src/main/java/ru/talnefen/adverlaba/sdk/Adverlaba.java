package ru.talnefen.adverlaba.sdk;

import android.app.Application;
import android.content.Context;

import ru.talnefen.adverlaba.sdk.m002.m005;
import ru.talnefen.adverlaba.sdk.m003.m008;

public class Adverlaba {
    private Context mContext;

    /**
     * Keeps the application context, not an activity. RUN is sent only when m005.m020 returns
     * true.
     */
    public Adverlaba(Application application) {
        mContext = application.getApplicationContext();
        if (m005.m020(mContext)) {
            new m008().m055(mContext, "RUN");
        }
    }

    /**
     * Uses the same gate as the constructor and creates a new m008 for each event.
     */
    public void sendEvent(String event) {
        if (m005.m020(mContext)) new m008().m055(mContext, event);
    }
}
