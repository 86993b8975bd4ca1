/*
 * Checked exception for failed PE article calls, built with a message alone or with the underlying
 * cause.
 */
package de.rennemex.mlfbase.utility.retrofit;

/**
 * A failed call of the PE article service: no connection, an error status or a body that is no
 * article list.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
