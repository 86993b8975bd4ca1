package de.rennemex.mlfbase.bus.events;

/**
 * Posted after the shopping list (ShoppingListV2Model) was changed.
 */
public class ShoppingListChangeEvent {
}
