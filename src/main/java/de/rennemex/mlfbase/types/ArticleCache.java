/*
 * Plain data holder with public fields; users must compare Value with "304" before parsing it.
 */
package de.rennemex.mlfbase.types;

/** Row of the Azure table ArticleCache: a module's data (Value, or "304" when unchanged) and its hash. */
public class ArticleCache {
    public String id;
    public String Value;
    public String Hash;
}
