// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

/**
 * The HTTP answer behind a callback. It is null when no answer arrived.
 */
public class ServiceFilterResponse {

    private final int statusCode;
    private final String content;

    ServiceFilterResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
