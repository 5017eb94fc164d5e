/*
 * Single-method callback that hands its implementer an int position.
 */
package com.dalrilor.bibinotes.iface;

public interface DeleteInterface {
	void callback(int position);
}
