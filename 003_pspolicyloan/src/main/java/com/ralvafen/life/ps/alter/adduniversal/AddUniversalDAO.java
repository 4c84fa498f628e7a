package com.ralvafen.life.ps.alter.adduniversal;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetServiceDao;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 增加万能险: look-ups of adding a universal account.
 */
public class AddUniversalDAO {

	/**
	 * The configured rule of adding the account (PKG_LIFE_ADD_UNIVERSAL_CONFIG).
	 * @param changeId 变更ID
	 * @param internalId the account to add
	 * @param firstPrem 首期保费
	 * @return 1 when the policy of the change may add the account with that first premium
	 * @throws GenericException
	 */
	public int checkAddAuth(long changeId, String internalId, int firstPrem) throws GenericException {
		return new InternetServiceDao().checkAddUniversal1163(changeId, internalId,
				String.valueOf(firstPrem));
	}

	/**
	 * @param policyId 保单ID
	 * @return 保单剩余总续期应缴保费: for each in-force product paying regular premiums (renewal
	 *         type 1 yearly, 2 half-yearly, 3 quarterly, 4 monthly), its period premium times the
	 *         installments from the date paid to until the end of its premium term
	 * @throws GenericException
	 */
	public BigDecimal getAllRenewPrem(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(SUM(PERIOD_PREM * CEIL("
					+ "MONTHS_BETWEEN(PAIDUP_DATE, PAY_TO_DATE) / DECODE(RENEWAL_TYPE, 1, 12, 2, 6, 3, 3, 1))), 0) "
					+ "FROM T_CONTRACT_PRODUCT WHERE POLICY_ID = ? AND LIABILITY_STATE = 1 "
					+ "AND RENEWAL_TYPE IN (1, 2, 3, 4) AND PAIDUP_DATE > PAY_TO_DATE");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			rs.next();
			return rs.getBigDecimal(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
