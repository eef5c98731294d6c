/*
 * Collects device and app facts as strings for the statistics query built in StatParams, and
 * reports whether a network is usable. Most getters read a framework value directly. getHardware
 * is the exception: it starts a getprop child process and reads all of its output. If starting or
 * reading fails, the value stays "empty". isOnline is the only public method. The others are
 * package-private and are reached only through StatParams.
 */
package ru.talnefen.adverlaba.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A device with no active network gives a null NetworkInfo, so this returns false rather
        // than throwing.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @SuppressLint("HardwareIds")
    static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    static String getHardware() {
        // This fallback is returned when exec or readLine throws an IOException, because the catch
        // below leaves value untouched.
        String value = "empty";
        try {
            String CMD = "getprop ro.hardware";
            // Splitting gives the array {"getprop", "ro.hardware"}, so exec runs the program with
            // one argument and no shell is involved.
            String[] PROPERTIES = CMD.split(" ");
            Process process = Runtime.getRuntime().exec(PROPERTIES);
            // The reader is closed and the process ended on every path.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                StringBuilder log = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so output spread over several lines
                    // comes back as one run-on string.
                    log.append(line);
                }
                value = log.toString();
            } finally {
                process.destroy();
            }
        } catch (IOException e) {

        }
        return value;
    }

    static String getFirmwareVersion() {
        // Every call gives the same value, "1", whatever the device.
        return String.valueOf(1);
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getScreenSize(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Width comes first and both values are in pixels, so a 1080 by 1920 portrait display
        // gives "1080x1920".
        return String.format("%sx%s", width, height);
    }
}
