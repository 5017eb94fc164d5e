package com.dalrilor.bibinotes.iface;

/**
 * Two overloads: one with an action code, one without.
 */
public interface CommonInterface {
	public void callback(int code,Object object);
	public void callback(Object object);
}
