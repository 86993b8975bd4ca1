/*
 * Lists the four outcomes a ScanGoScanResult can report after classifying a code.
 */
package de.rennemex.mlfbase.utility.scango;

public enum ScanResultType {
	StartCode,
	Gtin,
	Pluk,
	Error
}
