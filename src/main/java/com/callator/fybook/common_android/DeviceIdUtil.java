package com.callator.fybook.common_android;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id as the server records it: ANDROID_ID, or, where the device has none, a random
 * id kept in the app's preferences.
 */
public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String sId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sId != null && !sId.isEmpty()) return sId;
        android.content.SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        sId = sp.getString("id", "");
        if (sId.isEmpty()) {
            sId = UUID.randomUUID().toString();
            sp.edit().putString("id", sId).apply();
        }
        return sId;
    }
}
