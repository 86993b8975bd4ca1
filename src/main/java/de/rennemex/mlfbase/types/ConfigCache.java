/*
 * Same shape as ArticleCache; Value must be checked for "304" before it is parsed.
 */
package de.rennemex.mlfbase.types;

/** Row of the Azure table ConfigCache: the config (Value, or "304" when unchanged) and its hash. */
public class ConfigCache {
    public String id;
    public String Value;
    public String Hash;
}
