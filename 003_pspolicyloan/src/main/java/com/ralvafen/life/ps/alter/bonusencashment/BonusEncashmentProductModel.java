package com.ralvafen.life.ps.alter.bonusencashment;

/**
 * A product of a policy that carries bonus (红利领取).
 */
public class BonusEncashmentProductModel {
	String internalId;
	String productName;
	String itemId;

	public String getInternalId() {
		return internalId;
	}

	public String getProductName() {
		return productName;
	}

	/** @return the item id, as text */
	public String getItemId() {
		return itemId;
	}
}
