/*
 * Receives a JsonObject result when an operation completes.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonObject;

public interface JsonCallback {
    void onCompleted(JsonObject result);
}
