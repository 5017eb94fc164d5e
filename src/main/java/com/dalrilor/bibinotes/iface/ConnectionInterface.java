package com.dalrilor.bibinotes.iface;

/**
 * Hands back a device's name together with its address.
 */
public interface ConnectionInterface {
    void callback(String name, String mac);
}
