/*
 * Single-method callback that hands its implementer one untyped Object.
 */
package com.dalrilor.bibinotes.iface;

public interface Callback {
	public void callback(Object object);
}
