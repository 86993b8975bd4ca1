/*
 * Converts basket entries between the BasketItemModel and BasketItem classes and serialises the
 * current basket into one delimited string. The static mappers copy fields one by one, and a null
 * single item becomes an empty object. getEncodedBasket writes a header of version, flag, market
 * and timestamp, then appends getEncodedBasketItems. That method loads all basket items from
 * DataManager, re-scans each stored code with ScanGoScanResult to pick the article code, and joins
 * the entries. Delimiters, prefixes, version and timestamp pattern come from a ScanGoConfig built
 * for the constructor's feature name.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
	
	private ScanGoConfig config;
	/**
	 * Kept so getEncodedBasketItems can build each ScanGoScanResult with the same feature's
	 * config.
	 */
	private String featureName;
	
	public Utils(String featureName) {
		this.featureName = featureName;
		this.config = new ScanGoConfig(this.featureName);
	}

	/**
	 * A null model yields a new empty BasketItem rather than null, so the result is never null.
	 */
	public static BasketItem mapToBasketItem(BasketItemModel model){
		BasketItem item = new BasketItem();

		if(model == null){
			return item;
		}

		item.setId(model.getId());
		item.setArticleGuid(model.getArticleGuid());
		item.setArticleNumber(model.getArticleNumber());
		item.setFeatureName(model.getFeatureName());
		item.setBrandName(model.getBrandName());
		item.setLongDescription(model.getLongDescription());
		item.setScannedCode(model.getScannedCode());
		item.setGtin(model.getGtin());
		item.setPluk(model.getPluk());
		item.setQuantity(model.getQuantity());
		item.setBasePriceDescription(model.getBasePriceDescription());
		item.setDepositFlag(model.getDepositFlag());
		item.setDepositPrice(model.getDepositPrice());
		item.setIsDiscountable(model.getIsDiscountable());
		item.setDiscountArticleNumber(model.getDiscountArticleNumber());
		item.setDiscountCheckDigit(model.getDiscountCheckDigit());
		item.setDiscountDescription(model.getDiscountDescription());
		item.setDiscountGtin(model.getDiscountGtin());
		item.setDiscountPercent(model.getDiscountPercent());
		item.setDiscountPrice(model.getDiscountPrice());
		item.setDiscountQuantity(model.getDiscountQuantity());
		item.setDiscountTemplate(model.getDiscountTemplate());
		item.setDiscountWeight(model.getDiscountWeight());
		item.setPackingUnit(model.getPackingUnit());
		item.setIsAgeRequired(model.getIsAgeRequired());
		item.setRequiredAge(model.getRequiredAge());
		item.setRetailPrice(model.getRetailPrice());
		item.setImageName(model.getImageName());
		item.setImageUrl(model.getImageUrl());

		return item;
	}

	/**
	 * Mirror of mapToBasketItem: a null item yields an empty model.
	 */
	public static BasketItemModel mapToBasketModel(BasketItem item){
		BasketItemModel model = new BasketItemModel();

		if(item == null){
			return model;
		}

		model.setId(item.getId());
		model.setArticleGuid(item.getArticleGuid());
		model.setArticleNumber(item.getArticleNumber());
		model.setFeatureName(item.getFeatureName());
		model.setBrandName(item.getBrandName());
		model.setLongDescription(item.getLongDescription());
		model.setScannedCode(item.getScannedCode());
		model.setGtin(item.getGtin());
		model.setPluk(item.getPluk());
		model.setQuantity(item.getQuantity());
		model.setBasePriceDescription(item.getBasePriceDescription());
		model.setDepositFlag(item.getDepositFlag());
		model.setIsDiscountable(item.getIsDiscountable());
		model.setDepositPrice(item.getDepositPrice());
		model.setDiscountArticleNumber(item.getDiscountArticleNumber());
		model.setDiscountCheckDigit(item.getDiscountCheckDigit());
		model.setDiscountDescription(item.getDiscountDescription());
		model.setDiscountGtin(item.getDiscountGtin());
		model.setDiscountPercent(item.getDiscountPercent());
		model.setDiscountPrice(item.getDiscountPrice());
		model.setDiscountQuantity(item.getDiscountQuantity());
		model.setDiscountTemplate(item.getDiscountTemplate());
		model.setDiscountWeight(item.getDiscountWeight());
		model.setPackingUnit(item.getPackingUnit());
		model.setIsAgeRequired(item.getIsAgeRequired());
		model.setRequiredAge(item.getRequiredAge());
		model.setRetailPrice(item.getRetailPrice());
		model.setImageName(item.getImageName());
		model.setImageUrl(item.getImageUrl());

		return model;
	}

	/**
	 * A null list gives an empty list, and null elements are dropped, so the result can be shorter
	 * than the input.
	 */
	public static List<BasketItem> mapToBasketItems(List<BasketItemModel> models){
		List<BasketItem> itemList = new ArrayList<>();

		if(models != null){
			for(BasketItemModel model : models){
				if(model != null){
					itemList.add(mapToBasketItem(model));
				}
			}
		}

		return itemList;
	}

	/**
	 * Null elements are dropped, so the output may be shorter than the input.
	 */
	public static List<BasketItemModel> mapToBasketModels(List<BasketItem> items){
		List<BasketItemModel> modelList = new ArrayList<>();

		for(BasketItem item : items){
			if(item != null){
				modelList.add(mapToBasketModel(item));
			}
		}

		return modelList;
	}
	
	public String getEncodedBasket() {
		String res = "";
		
		// Market and timestamp fall back to "-1" as placeholders, so the header always has its
		// four fields.
		String market ="-1";
		if (!TextUtils.isEmpty(ScanGoPrefs.getInstance().getMarket())) {
			market = ScanGoPrefs.getInstance().getMarket();
		}
		
		String timestamp="-1";
		if (this.config.getBasketEncodeUseTimestamp() && !TextUtils.isEmpty(this.config.getBasketEncodeTimestamp())) {
			// The pattern comes from config, and the time is formatted in the default time zone
			// and locale.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(config.getBasketEncodeTimestamp());
			timestamp = dateTimeFormat.format(new Date());
		}
		
		String delimiter = this.config.getBasketEncodeDelimiter();
		String version = this.config.getBasketEncodeVersion();
		
		// The second header field is "1" when the zlib option is on and "0" otherwise.
		String liveCheck = this.config.getBasketEncodeUseZlib() ? "1" : "0";
		// Example with delimiter ";", version "1", zlib off, market "42" and no timestamp:
		// "1;0;42;-1".
		res = version +delimiter+ liveCheck +delimiter+ market +delimiter+ timestamp;
		
		// Version "2" puts the configured prefix in front as an extra first field.
		if (version.equals("2")) {
			res = this.config.getBasketEncodePrefix() +delimiter+ res;
		}
		
		String encodedItems = getEncodedBasketItems();
		// The delimiter before the items is added only when at least one entry was encoded.
		if (!TextUtils.isEmpty(encodedItems)) {
			res = res +delimiter+ encodedItems;
		}
		
		return res;
	}
	
	public String getEncodedBasketItems() {
		String res = "";
		
		// Reads the whole stored basket on each call; the mapper drops null models.
		List<BasketItem> items = mapToBasketItems(DataManager.getAllBasketItems());
		
		if (items.size() == 0) return res;
		
		String delimiter = this.config.getBasketEncodeDelimiter();
		
		for (BasketItem item : items) {
			String articleCode = "";
			// The stored scanned code is classified again to decide which article code to write.
			// Items whose code yields StartCode or Error produce no entry and are skipped.
			ScanGoScanResult scanResult = new ScanGoScanResult(item.getScannedCode(), this.featureName);
			
			switch (scanResult.type) {
			case Gtin:
				switch (scanResult.gtinType) {
		    	case instore:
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
		    	case depositSlip:
		    	case newspaperFullVAT:
		    	case newspaperReducedVAT:
		    	case newspaperFullVATWithDisc:
		    	case newspaperReducedVATWithDisc:
		    		// Each listed GTIN type writes the checkout GTIN prefix plus the full scanned
		    		// GTIN. Other types, including none, fall back to the item's article number.
		    		if (scanResult.gtin != null) {
		    			articleCode = this.config.getCheckoutGtinPrefix() + scanResult.gtin;
			    	}
		    		break;
		    	default:
		    		if (!TextUtils.isEmpty(item.getArticleNumber()))
	    				articleCode = item.getArticleNumber();
		    	}
				break;
			case Pluk:
				// PLUK entries use the item's stored PLUK, not the value parsed from the scan,
				// behind the checkout PLUK prefix.
				if (!TextUtils.isEmpty(item.getPluk()))
					articleCode = this.config.getCheckoutPlukPrefix() + item.getPluk();
				break;
			}
	    	
			if (!TextUtils.isEmpty(articleCode)) {
				// The delimiter goes between entries only, never before the first.
				if (!TextUtils.isEmpty(res)) {
					res += delimiter;
				}
				
				// Example: article code "123" with quantity 2 becomes "123x2".
				String entry = articleCode + "x" + item.getQuantity();
				if (item.getDiscountPercent() > 0) {
					switch (this.config.getBasketEncodeVersion()) {
					case "2":
						// Version 2 encodes the discount percent in tenths, so 12.5 becomes "%125"
						// after rounding.
						entry += "%" + (int)Math.round(10 * item.getDiscountPercent());
						break;
					case "1":
		    		default:
		    			// Other versions put the discount GTIN as its own delimited field before
		    			// the entry, and write nothing for the discount when that GTIN is empty.
		    			if (!TextUtils.isEmpty(item.getDiscountGtin()))
		    				entry = item.getDiscountGtin() + delimiter + entry;
					}
				}
				
				res += entry;
			}
		}
		
		return res;
	}
}
