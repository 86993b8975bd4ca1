// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

import java.util.List;

/**
 * Receives the rows of a table query. On success exception is null and count is the number of
 * rows; on failure result is null and count is 0.
 */
public interface TableQueryCallback<E> {
    void onCompleted(List<E> result, int count, Exception exception, ServiceFilterResponse response);
}
