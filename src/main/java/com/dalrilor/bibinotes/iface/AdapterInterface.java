/*
 * Single-method callback that hands its implementer an int position.
 */
package com.dalrilor.bibinotes.iface;

public interface AdapterInterface {
	void callback(int position);
}
