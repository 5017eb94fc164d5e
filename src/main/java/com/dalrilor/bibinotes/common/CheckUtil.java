package com.dalrilor.bibinotes.common;

import android.os.StrictMode;

import java.util.UUID;

/**
 * Checks on pen names, OTA UUIDs and number text.
 */
public class CheckUtil {

    private static final String[] PEN_NAMES = {Constants.BLUE_NAME, Constants.BLUE_NAME1, Constants.BLUE_NAME2,
            Constants.BLUE_NAME3, Constants.BLUE_NAME4, Constants.BLUE_NAME5, Constants.BLUE_NAME6, Constants.BLUE_NAME7,
            Constants.DFU_BLUE_NAME, Constants.DFU_BLUE_NAME1};

    /** Telink OTA service and characteristic. */
    private static final UUID OTA_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    private static final UUID OTA_CHARACTERISTIC = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");

    /** True when the advertised name starts with one of the supported pen name prefixes. */
    public static boolean checkBlename(String name) {
        if (name == null) {
            return false;
        }
        for (String prefix : PEN_NAMES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOtaUUid(UUID uuid) {
        return OTA_SERVICE.equals(uuid) || OTA_CHARACTERISTIC.equals(uuid);
    }

    /** Lets file:// URIs be shared with other apps (Android 7+ otherwise throws FileUriExposedException). */
    public static void checkFileUriExposure() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /** True for an optionally signed run of decimal digits. */
    public static boolean strIsInteger(String str) {
        return str != null && str.matches("[-+]?\\d+");
    }
}
