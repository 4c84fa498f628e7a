package com.ralvafen.life.ps.alter.alterbonustype;

import java.math.BigDecimal;

/**
 * One product of a policy in a change of its bonus type (红利领取方式变更).
 */
public class BonusTypeChangeModel {
	long itemId;
	BigDecimal productId;
	boolean hasBonusProduct;
	boolean isSuspend;
	boolean isTerminal;
	BigDecimal newBonusType;

	/** @return true when the product offers a bonus type */
	public boolean getHasBonusProduct() {
		return hasBonusProduct;
	}

	public boolean getIsSuspend() {
		return isSuspend;
	}

	/** @return true when the product is terminated */
	public boolean getIsTerminal() {
		return isTerminal;
	}

	public BigDecimal getProductId() {
		return productId;
	}

	/** @param newBonusType the bonus type the product takes; none, it keeps its own */
	public void setNewBonusType(BigDecimal newBonusType) {
		this.newBonusType = newBonusType;
	}
}
