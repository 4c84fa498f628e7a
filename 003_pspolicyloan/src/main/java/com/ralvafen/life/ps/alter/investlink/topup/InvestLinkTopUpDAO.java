package com.ralvafen.life.ps.alter.investlink.topup;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

/**
 * 追加保费: a premium added to a product is a receivable of fee type 11 in the change's fee log,
 * for the product and, in an invest-linked product, for the account it goes to.
 */
public class InvestLinkTopUpDAO {
	/** Fee type of the premium added. */
	private static final int TOPUP_FEE_TYPE = 11;

	/**
	 * 投连险追加保费: the premium goes to the product's accounts by their shares. Each account gets
	 * the rounded amount of the shares so far less what the accounts before it got, so the fees
	 * add up to the premium.
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @param productAddPrem 追加保费
	 * @param rateMap the share of each account (BigDecimal) by account code
	 * @param premType kind of premium (3 追加保费), which the fee type tells
	 * @throws GenericException
	 */
	public void distributeTopupPrem(long changeId, long itemId, double productAddPrem, Map rateMap,
			int premType) throws GenericException {
		BigDecimal premium = BigDecimal.valueOf(productAddPrem);
		BigDecimal cumRate = BigDecimal.ZERO;
		BigDecimal assigned = BigDecimal.ZERO;
		for (Iterator it = rateMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry rate = (Map.Entry) it.next();
			cumRate = cumRate.add((BigDecimal) rate.getValue());
			BigDecimal upTo = premium.multiply(cumRate).setScale(2, BigDecimal.ROUND_HALF_UP);
			addTopupFee(changeId, itemId, (String) rate.getKey(), upTo.subtract(assigned));
			assigned = upTo;
		}
	}

	/**
	 * 万能险追加保费: the premium goes to the product's universal account.
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @param omniAddPrem 追加保费
	 * @throws GenericException
	 */
	public void omniTopupPrem(long changeId, long itemId, BigDecimal omniAddPrem) throws GenericException {
		addTopupFee(changeId, itemId, null, omniAddPrem);
	}

	/**
	 * Adds the premium to the change's fee log, in the currency and the pay way of the policy.
	 */
	private void addTopupFee(long changeId, long itemId, String accountCode, BigDecimal amount)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, "
					+ "POLICY_ID, ITEM_ID, ACCOUNT_CODE, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, "
					+ "BANK_CODE, BANK_ACCOUNT) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, M.POLICY_ID, P.ITEM_ID, "
					+ "?, '2', ?, ?, M.MONEY_ID, M.PAY_MODE, M.BANK_CODE, M.BANK_ACCOUNT FROM "
					+ "T_CONTRACT_MASTER M, T_CONTRACT_PRODUCT P WHERE P.ITEM_ID = ? AND M.POLICY_ID = P.POLICY_ID");
			ps.setLong(1, changeId);
			ps.setString(2, accountCode);
			ps.setInt(3, TOPUP_FEE_TYPE);
			ps.setBigDecimal(4, amount);
			ps.setLong(5, itemId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
