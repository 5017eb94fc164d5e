package com.dalrilor.bibinotes.iface;

/**
 * Two overloads: one with a position index, one without.
 */
public interface CommonInterface {
	public void callback(int position,Object object);
	public void callback(Object object);
}
