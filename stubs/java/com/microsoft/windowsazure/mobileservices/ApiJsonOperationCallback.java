// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonElement;

/**
 * Receives the parsed answer of a custom API call. On failure jsonElement is null.
 */
public interface ApiJsonOperationCallback {
    void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response);
}
