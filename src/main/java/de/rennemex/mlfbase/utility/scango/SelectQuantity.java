/*
 * Plain enum of four quantity-selection values with no fields or methods.
 */
package de.rennemex.mlfbase.utility.scango;

public enum SelectQuantity {
	Default, 
	Basket,
	Scanner,
	SelectArticle
}
