/*
 * Stand-in for the Amazon in-app purchasing SDK (not the real SDK): only the members that the
 * app's billing code calls. The answer to an item data request.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public final class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String requestId;
	private final ItemDataRequestStatus status;
	private final Map<String, Item> itemData;
	private final Set<String> unavailableSkus;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData,
			Set<String> unavailableSkus) {
		this.requestId = requestId;
		this.status = status;
		this.itemData = itemData;
		this.unavailableSkus = unavailableSkus;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}
}
