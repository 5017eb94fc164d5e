/*
 * Holds one broadcast action string that a sender and its receivers share.
 */
package com.dalrilor.bibinotes.common;

public class BroadcastAction {
public final static String ACTION_KEYBACK = "ACTION_KEYBACK";
}
