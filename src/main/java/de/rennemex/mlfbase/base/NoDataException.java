/*
 * A checked exception that always carries the fixed message "No data" and no cause.
 */
package de.rennemex.mlfbase.base;

/** A feature has no cached data (yet). */
public class NoDataException extends Exception {
    public NoDataException() {
        super("No data");
    }
}
