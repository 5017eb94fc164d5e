package com.dalrilor.bibinotes.iface;

/**
 * Hands back a device address together with its password string.
 */
public interface ConnectionInterface {
    void callback(String bookMac, String bookPassword);
}
