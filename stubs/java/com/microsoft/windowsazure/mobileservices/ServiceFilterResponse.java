// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

/**
 * The HTTP answer behind a callback. The app reads nothing of it, so the callbacks get null.
 */
public class ServiceFilterResponse {
}
