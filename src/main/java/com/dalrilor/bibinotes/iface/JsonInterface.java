/*
 * Single-method callback that hands its implementer a list of Gson JsonObjects.
 */
package com.dalrilor.bibinotes.iface;

import com.google.gson.JsonObject;

import java.util.List;

public interface JsonInterface {
	public void callback(List<JsonObject> jsonObjects);
}
