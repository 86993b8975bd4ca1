/*
 * Classifies one scanned string as a URL, a GTIN or a PLUK and stores the parsed parts in public
 * fields for callers to read. The constructor tries the checks in a fixed order and hands the code
 * to one handler. URL query strings are split on commas and routed to start-code or GTIN handling
 * by their first parameter. Each handler sets type and, on failure, errorMessage, so a code that
 * matched nothing keeps the Error default. Feature-specific prefixes come from a ScanGoConfig
 * built from the feature name.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.io.Serializable;

public class ScanGoScanResult implements Serializable {
	/**
	 * Created in the constructor only after the code is found non-empty; the handlers and isPluk
	 * read prefixes from it, so they must run after it is set.
	 */
	private ScanGoConfig config;
	
	public String scannedCode;
	
	/**
	 * Stays Error with the message below when the code is empty or matches none of the URL, GTIN
	 * and PLUK checks.
	 */
	public ScanResultType type = ScanResultType.Error;
	public String errorMessage = "No code";
	
	public String gtin;
	/**
	 * Left null unless handleGtin runs; it is set to the first matching prefix type, or downgraded
	 * to none when a type-specific parser rejects the code.
	 */
	public PeGtinType gtinType;
	
	/**
	 * At most one of these three is set, and only when handleGtin accepted the code with the
	 * matching parser; isInstoreGtin and its sibling checks test them for null.
	 */
	public PeInstoreGtin instoreGtin;
	public PeNewspaperGtin newspaperGtin;
	public PeDepositSlipGtin depositSlipGtin;
	
	public String pluk;
	
	public String url;
	/**
	 * Second comma-separated URL parameter; both URL handlers compare it against
	 * CURRENT_PROTOCOL_VERSION.
	 */
	String urlProtocolVersion;
	
	/**
	 * Minimum parameter counts, including the type and version entries: a GTIN URL needs the code
	 * at index 2, and a start code needs indexes 2 and 3.
	 */
	int[] urlParamCountGtin = {3};
	int[] urlParamCountStartCode = {4};
	String [] urlParameters;
	
	public String startCodeBranchCode;
	public String startCodeSecureId;
	
    private final int PLUK_MAX_LENGTH = 6;
    private final int EAN8_LENGTH = 8;
    private final int EAN13_LENGTH = 13;
    
    private final String CURRENT_PROTOCOL_VERSION= "1";
	
    public boolean isDepositSlipGtin () {
		return this.depositSlipGtin != null;
	}
	
	public boolean isInstoreGtin () {
		return this.instoreGtin != null;
	}
	
	public boolean isNewspaperGtin () {
		return this.newspaperGtin != null;
	}
	
	private void handleGtin (String code) {
    	this.type = ScanResultType.Gtin;
		this.gtin = code;
		
		// distinguish between different GTIN types
		for (final PeGtinType gtinType : PeGtinType.values()) {
			 if (code.startsWith(gtinType.toString())) {
				 this.gtinType = gtinType;
				 break;
			 }
		}
		
		switch (this.gtinType) {
		case none:
			break;
		// Instore, deposit-slip and newspaper codes go through a type-specific parser that uses
		// the config. On rejection type stays Gtin and gtin keeps the raw code; only gtinType
		// falls back to none.
		case instore:
			final PeInstoreGtin instoreGtin = new PeInstoreGtin(code, this.config);
			if (instoreGtin.isValid()) {
				this.instoreGtin = instoreGtin;
			} else {
				this.gtinType = PeGtinType.none;
			}
			break;
		// Book and voucher types only record gtinType, with no further parsing.
		case book:
		case voucher981:
		case voucher982:
		case voucher983:
		case voucher984:
		case voucher985:
		case voucher986:
		case voucher987:
		case voucher988:
		case voucher989:
		case voucher99:
			break;
		case depositSlip:
			PeDepositSlipGtin depositSlipGtin = new PeDepositSlipGtin(code, this.config);
			if (depositSlipGtin.isValid()) {
				this.depositSlipGtin = depositSlipGtin;
			} else {
				this.gtinType = PeGtinType.none;
			}
			break;
		case newspaperFullVAT:
		case newspaperReducedVAT:
		case newspaperFullVATWithDisc:
		case newspaperReducedVATWithDisc:
			final PeNewspaperGtin newspaperGtin = new PeNewspaperGtin(code, this.config);
			if (newspaperGtin.isValid()) {
				this.newspaperGtin = newspaperGtin;
			} else {
				this.gtinType = PeGtinType.none;
			}
			break;
		}
	}
	
	private void handleGtinUrl(String[] parameters) {
		// Too few parameters is reported before the version check. Otherwise version "1" passes
		// parameters[2] directly to handleGtin, without the digit and length test applied to
		// directly scanned codes.
		if (parameters.length < Math.min (this.urlParamCountGtin[0], 999)) {
    		this.type = ScanResultType.Error;
    		this.errorMessage = "Not enough parameters";
    	} else {
    		this.type = ScanResultType.Gtin;
			
			switch (this.urlProtocolVersion) {
			case CURRENT_PROTOCOL_VERSION:
				if (parameters.length < this.urlParamCountGtin[0]) {
		    		this.type = ScanResultType.Error;
		    		this.errorMessage = "Not enough parameters";
		    	} else {
		    		this.handleGtin(parameters[2]);
		    	}
				break;
			default:
	    		this.type = ScanResultType.Error;
	    		this.errorMessage = "Unknown protocol version";
			}
    	}
	}
	
	private void handlePluk (String pluk) {
		if (!this.isPluk(pluk)) {
			this.type = ScanResultType.Error;
			this.errorMessage = "Invalid PLUK";
			return;
		}
		
		this.type = ScanResultType.Pluk;
		this.pluk = pluk;
		
		// A null prefix is treated as none. With a prefix such as "A", a scanned "A12345" is
		// stored as pluk "12345", while a short numeric code is stored unchanged.
		String pref = this.config.getArtPlukPrefix();
		if (pref == null) pref = "";
		
		if (!TextUtils.isEmpty(pref) && pluk.startsWith(pref)) {
			this.pluk = pluk.substring(pref.length());
		}
	}
	
	private void handleStartCode(String[] parameters) {
		// Needs four parameters: type, version, secure id at index 2 and branch code at index 3.
		// Any version other than "1" gives an error.
		if (parameters != null && parameters.length >= Math.min (this.urlParamCountStartCode[0], 999)) {
			this.type = ScanResultType.StartCode;
			
			switch (this.urlProtocolVersion) {
			case CURRENT_PROTOCOL_VERSION:
				if (parameters.length < this.urlParamCountStartCode[0]) {
		    		this.type = ScanResultType.Error;
		    		this.errorMessage = "Not enough parameters";
		    	} else {
		    		this.startCodeSecureId = parameters[2];
		    		this.startCodeBranchCode = parameters[3];
		    	}
				break;
			default:
	    		this.type = ScanResultType.Error;
	    		this.errorMessage = "Unknown protocol version";
			}
    	} else {
    		this.type = ScanResultType.Error;
    		this.errorMessage = "Not enough parameters";
    	}
	}
	
	private void handleUrl (String url) {
		this.url = url;
		
		// Unless the split yields exactly two parts, the scan is an error; for example, no '?', a
		// second '?', or nothing after the '?'.
		String[] startCodeParts = url.split("\\?");
		
		if (startCodeParts.length != 2) {
			this.type = ScanResultType.Error;
    		this.errorMessage = "Not enough parameters";
    		return;
		}
		
		// For a query P=GT,1,12345678 this gives P=GT as the type selector, 1 as the protocol
		// version and the code at index 2.
		this.urlParameters = startCodeParts[1].split(",");
		
		if (this.urlParameters.length < 2) {
			this.type = ScanResultType.Error;
    		this.errorMessage = "No url parameters";
    		return;
		}
		
		this.urlProtocolVersion = this.urlParameters[1];
		
		switch (this.urlParameters[0]) {
		case "P=SC":
			this.handleStartCode(this.urlParameters);
			break;
		case "P=GT":
			this.handleGtinUrl(this.urlParameters);
			break;
		default:
    		this.type = ScanResultType.Error;
    		this.errorMessage = "Unknown type";
		}
	}
	
	private boolean isGtin(String code) {
		// Only all-digit codes of exactly 8 or 13 characters count, so a 6-digit code falls
		// through to the PLUK check.
		return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && ( code.length() ==EAN8_LENGTH || code.length() == EAN13_LENGTH );
	}
	
	private boolean isPluk(String code) {
		String pref = this.config.getArtPlukPrefix();
		
		// A PLUK is either a short numeric code or starts with the configured article prefix
		if ((!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && code.length() <= PLUK_MAX_LENGTH ) || (!TextUtils.isEmpty(pref) && code.startsWith(pref))) {
			return true;
		}
		
		return false;
	}
	
	private boolean isUrl(String code) {
		// The scheme check ignores case, and only http and https codes are routed to handleUrl.
		return (code.toUpperCase().startsWith("HTTP://") || code.toUpperCase().startsWith("HTTPS://"));
	}
	
	@Override
	public String toString() {
		// Errors print only the message. Otherwise the parser details come first, checked in the
		// order deposit slip, instore, newspaper, followed by gtinType, the raw GTIN and the
		// start-code fields.
		if (this.type == ScanResultType.Error) {
			return "Error Message: " + this.errorMessage;
		}
		String res = "Type: " + this.type.toString();
		
		if (this.depositSlipGtin != null) {
			res += " depositSlipGtin";
			if (!TextUtils.isEmpty(this.depositSlipGtin.getArticleNumber())) {
				res += ", ArtNr: " + this.depositSlipGtin.getArticleNumber();
			}
			if (!TextUtils.isEmpty(this.depositSlipGtin.getGtin())) {
				res += ", Gtin: " + this.depositSlipGtin.getGtin();
			}
		} else if (this.instoreGtin != null) {
			res += " instoreGtin";
			res += " / " + this.instoreGtin.getEncodingType();
			if (!TextUtils.isEmpty(this.instoreGtin.getArticleNumber())) {
				res += ", ArtNr: " + this.instoreGtin.getArticleNumber();
			}
			if (!TextUtils.isEmpty(this.instoreGtin.getGtin())) {
				res += ", Gtin: " + this.instoreGtin.getGtin();
			}
			if (!TextUtils.isEmpty(this.instoreGtin.getPluk())) {
				res += ", Pluk: " + this.instoreGtin.getPluk();
			}
		} else if (this.newspaperGtin != null) {
			res += " newspaperGtin";
			if (!TextUtils.isEmpty(this.newspaperGtin.getArticleNumber())) {
				res += ", ArtNr: " + this.newspaperGtin.getArticleNumber();
			}
			if (!TextUtils.isEmpty(this.newspaperGtin.getGtin())) {
				res += ", Gtin: " + this.newspaperGtin.getGtin();
			}
		}
		
		if (this.gtinType != null && !TextUtils.isEmpty(this.gtinType.toString())) {
			res += ", gtinType: " + this.gtinType.toString();
		}
		
		if (!TextUtils.isEmpty(this.gtin)) {
			res += ", Gtin: " + this.gtin;
		}
		
		if (this.type == ScanResultType.StartCode) {
			res += ", BranchCode: " + this.startCodeBranchCode;
			res += ", SecureId: " + this.startCodeSecureId;
		}
		
		return res;
	}
	
	 /**
     * @param code An Article Code, PLUK or URL Code.
     */
    public ScanGoScanResult(String code, String featureName) {
    	// An empty code returns before config is created, leaving scannedCode and config null and
    	// the Error/"No code" defaults in place.
    	if (TextUtils.isEmpty(code)) return;
    	
    	this.scannedCode = code;
    	
    	this.config = new ScanGoConfig(featureName);
    	
    	// URL is tested first, then GTIN, then PLUK; a code matching none is left as an Error
    	// result with the default message.
    	if (this.isUrl(code)) {
    		this.handleUrl(code);
    		return;
    	}
    	
    	if (this.isGtin(code)) {
    		this.handleGtin(code);
    		return;
    	}
    	
    	if (this.isPluk(code)) { // Order matters - the PLUK check is the least strict one
    		this.handlePluk(code);
    		return;
    	}
	}
}
