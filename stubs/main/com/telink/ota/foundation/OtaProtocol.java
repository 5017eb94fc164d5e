// Stand-in for com.telink.ota.foundation.OtaProtocol (Telink OTA library, not served by any registry).
package com.telink.ota.foundation;

public enum OtaProtocol { Legacy, Extend }
