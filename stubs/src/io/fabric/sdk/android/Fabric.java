package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the host of the crash-reporting kit, which is not served here. It starts
 * nothing and sends nothing.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
