/*
 * Stand-in for the Amazon in-app purchasing SDK (not the real SDK): only the members that the
 * app's billing code calls. The record of a purchase that went through.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {

	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
