// Stand-in for com.telink.ota.util.Arrays (Telink OTA library, not served by any registry).
package com.telink.ota.util;

public final class Arrays {
    private Arrays() {
    }

    /** Upper-case hex of each byte joined by separator; "" for null. */
    public static String bytesToHexString(byte[] data, String separator) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
