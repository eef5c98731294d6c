/*
 * Builds URL-encoded form bodies from DeviceInfo facts plus the caller's event, using
 * HttpHelper.buildQuery. The register body is the stat body plus device model, Android version and
 * screen size.
 */
package ru.talnefen.adverlaba.sdk.device;

import android.content.Context;

import java.util.HashMap;

import ru.talnefen.adverlaba.sdk.net.HttpHelper;

public class StatParams {
    /**
     * Each call runs DeviceInfo.getHardware, which starts a child process and blocks on it.
     * StatSender therefore calls both builders from AsyncTask.doInBackground.
     */
    public static String buildRegisterParams(Context context, String event) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_id", DeviceInfo.getAndroidId(context));
        hashMap.put("package_name", DeviceInfo.getAppPackage(context));
        hashMap.put("hardware", DeviceInfo.getHardware());
        hashMap.put("firmware_version", DeviceInfo.getFirmwareVersion());
        hashMap.put("device_name", DeviceInfo.getDeviceModel());
        hashMap.put("android_version", DeviceInfo.getAndroidVersion());
        hashMap.put("screen_size", DeviceInfo.getScreenSize(context));
        hashMap.put("event", event);
        System.out.println(HttpHelper.buildQuery(hashMap));
        // HashMap iteration order is unspecified, so the pairs in the body need not follow the put
        // order above.
        return HttpHelper.buildQuery(hashMap);
    }

    public static String buildStatParams(Context context, String event) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_id", DeviceInfo.getAndroidId(context));
        hashMap.put("package_name", DeviceInfo.getAppPackage(context));
        hashMap.put("hardware", DeviceInfo.getHardware());
        hashMap.put("firmware_version", DeviceInfo.getFirmwareVersion());
        hashMap.put("event", event);
        System.out.println(HttpHelper.buildQuery(hashMap));
        return HttpHelper.buildQuery(hashMap);
    }
}
