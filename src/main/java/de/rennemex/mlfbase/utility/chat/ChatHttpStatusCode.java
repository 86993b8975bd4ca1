/*
 * Two range checks on an HTTP status code. 1xx and 3xx codes, such as 304, count as neither
 * success nor error.
 */
package de.rennemex.mlfbase.utility.chat;

/** How the app reads the status codes of the chat and survey services. */
public class ChatHttpStatusCode {

    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }

    /** A refused request (4xx) or a failure of the service (5xx). */
    public static boolean isError(int code) {
        return code >= 400 && code < 600;
    }
}
