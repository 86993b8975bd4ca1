/*
 * Empty class with no fields or methods, so only its type can carry meaning.
 */
package de.rennemex.mlfbase.bus.events;

public class AllModuleDataLoaded {
}
