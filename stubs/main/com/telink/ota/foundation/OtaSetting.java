// Stand-in for com.telink.ota.foundation.OtaSetting (Telink OTA library, not served by any registry).
package com.telink.ota.foundation;

import java.util.UUID;

/** OTA parameters; null UUIDs mean the Telink defaults (…1912 / …2b12), timeout is in ms. */
public class OtaSetting {
    public OtaProtocol protocol = OtaProtocol.Legacy;
    public String firmwarePath;
    public boolean checkFirmwareCrc;
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public int readInterval;
    public int pduLength = 16;
    public boolean versionCompare;
    public byte[] firmwareVersion;
    public int timeout = 5 * 60 * 1000;
    public boolean sendOTAVersion;
    public boolean sendFwIndex;
    public int fwIndex;
}
