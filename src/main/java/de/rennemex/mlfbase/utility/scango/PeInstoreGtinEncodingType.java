/*
 * The kind of value an in-store GTIN holds; Unknown when nothing matched.
 */
package de.rennemex.mlfbase.utility.scango;

public enum PeInstoreGtinEncodingType {
    Price,
    Weight,
    Quantity,
    Discount,
    Unknown;
}
