package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation: made once, then kept in SharedPreferences.
 * 16 hex characters, so the pen handshake packet [00 0C id] fits one BLE write.
 */
public class DeviceOnlyIdUtils {

    private static final String PREFS = "device_only_id";
    private static final String KEY = "only_id";

    public static synchronized String getOnlyID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
