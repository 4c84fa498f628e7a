package com.ralvafen.life.ps.alter.payingcollection;

/**
 * 生存金领取: a product of the policy with its maturity (满期) bonus.
 */
public class CollectionProduct {
	private double expiryBonus;

	/**
	 * @param expiryBonus 满期红利
	 */
	public CollectionProduct(double expiryBonus) {
		this.expiryBonus = expiryBonus;
	}

	public double getExpiryBonus() {
		return expiryBonus;
	}
}
