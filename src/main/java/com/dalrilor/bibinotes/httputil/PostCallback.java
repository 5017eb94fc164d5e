/*
 * Receives the JSON object from an asynchronous request: onSuccess with the parsed reply, onError
 * on failure.
 */
package com.dalrilor.bibinotes.httputil;

import com.google.gson.JsonObject;

public interface PostCallback {
    public void onSuccess(JsonObject data);
    public void onError(JsonObject data);

}
