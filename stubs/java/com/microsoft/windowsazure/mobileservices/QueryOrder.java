// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

/**
 * Sort direction of a table query, sent as "asc" or "desc" in $orderby.
 */
public enum QueryOrder {
    Ascending,
    Descending
}
