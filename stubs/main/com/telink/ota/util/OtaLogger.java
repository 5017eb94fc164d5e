// Stand-in for com.telink.ota.util.OtaLogger (Telink OTA library, not served by any registry).
package com.telink.ota.util;

import android.util.Log;

public final class OtaLogger {
    private static final String TAG = "TelinkOta";

    private OtaLogger() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
