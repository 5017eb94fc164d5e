// Stand-in for com.telink.ota.foundation.OtaStatusCode (Telink OTA library, not served by any registry).
package com.telink.ota.foundation;

public final class OtaStatusCode {
    public static final int SUCCESS = 0;
    public static final int STARTED = 1;
    public static final int FAIL_CONNECTION = 2;
    public static final int FAIL_FIRMWARE = 3;
    public static final int FAIL_SERVICE_NOT_FOUND = 4;
    public static final int FAIL_WRITE = 5;
    public static final int FAIL_TIMEOUT = 22;

    private OtaStatusCode() {
    }

    /** True for the final codes (success or a failure), false while the update runs. */
    public static boolean isComplete(int code) {
        return code != STARTED;
    }
}
