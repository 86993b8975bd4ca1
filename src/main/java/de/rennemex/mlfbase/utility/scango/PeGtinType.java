/*
 * Lists GTIN categories with the leading digits that mark each one. toString returns that prefix
 * instead of the constant's name, and the parsers use it for startsWith matching.
 */
package de.rennemex.mlfbase.utility.scango;

public enum PeGtinType {
    instore("2"),
    newspaperFullVAT("414"),
    newspaperReducedVAT("419"),
    newspaperFullVATWithDisc("434"),
    newspaperReducedVATWithDisc("439"),
    book("978"),
    depositSlip("980"),
    voucher981("981"),
    voucher982("982"),
    voucher983("983"),
    voucher984("984"),
    voucher985("985"),
    voucher986("986"),
    voucher987("987"),
    voucher988("988"),
    voucher989("989"),
    voucher99("99"),
    /**
     * The empty prefix matches any string under startsWith.
     */
    none("");

    private String prefix;

    PeGtinType(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return this.prefix;
    }
}
