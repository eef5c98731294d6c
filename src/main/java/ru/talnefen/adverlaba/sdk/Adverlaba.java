package ru.talnefen.adverlaba.sdk;

import android.app.Application;
import android.content.Context;

import ru.talnefen.adverlaba.sdk.device.DeviceInfo;
import ru.talnefen.adverlaba.sdk.stats.StatSender;

public class Adverlaba {
    private Context mContext;

    /**
     * Keeps the application context, not an activity. RUN is sent only when DeviceInfo.isOnline
     * returns true.
     */
    public Adverlaba(Application application) {
        mContext = application.getApplicationContext();
        if (DeviceInfo.isOnline(mContext)) {
            new StatSender().sendStat(mContext, "RUN");
        }
    }

    /**
     * Uses the same gate as the constructor and creates a new StatSender for each event.
     */
    public void sendEvent(String event) {
        if (DeviceInfo.isOnline(mContext)) new StatSender().sendStat(mContext, event);
    }
}
