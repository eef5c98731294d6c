package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which is not served here. It reports nothing;
 * it only lets the app run past Fabric.with(context, new Crashlytics()).
 */
public class Crashlytics {
}
