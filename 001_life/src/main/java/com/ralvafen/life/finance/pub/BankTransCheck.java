package com.ralvafen.life.finance.pub;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetServiceDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Checks a bank against the transfer configuration T_BANK_TRANS_CONFIG: the banks and account
 * types an organ opens to a transfer type (the flag, e.g. "0" collection, "1" payment) and a
 * currency.
 */
public class BankTransCheck {
	private static final String NOT_OPEN = "该银行信息与转帐格式开通情况配置清单不匹配!";

	/**
	 * Throws unless the organ opens the bank and account type to the transfer type.
	 */
	public void checkExistTransBank(String organId, String bankCode, String accountType, String flag)
			throws Exception {
		if (!new InternetServiceDao().checkIsExistTransBank(organId, bankCode, accountType,
				Integer.parseInt(flag))) {
			throw new AppException(1000043L, NOT_OPEN);
		}
	}

	/**
	 * Throws unless the organ opens the bank and account type to the transfer type, or, for a
	 * null flag, to any transfer type.
	 */
	public void checkExistTransBankWithGroup(String organId, String bankCode, String accountType,
			String flag) throws GenericException {
		if (!checkExistTransBankNew(organId, bankCode, accountType, flag, null)) {
			throw new AppException(1000043L, NOT_OPEN);
		}
	}

	/**
	 * @param flag the transfer type, null for any
	 * @param moneyId the currency, null for any
	 * @return whether the organ opens the bank and account type to the transfer type in the
	 *         currency
	 */
	public boolean checkExistTransBankNew(String organId, String bankCode, String accountType,
			String flag, String moneyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_BANK_TRANS_CONFIG"
					+ " WHERE ORGAN_ID = ? AND BANK_CODE = ? AND ACCOUNT_TYPE = ?"
					+ (flag == null ? "" : " AND TRANS_TYPE = ?")
					+ (moneyId == null ? "" : " AND MONEY_ID = ?"));
			int i = 1;
			ps.setString(i++, organId);
			ps.setString(i++, bankCode);
			ps.setString(i++, accountType);
			if (flag != null) {
				ps.setString(i++, flag);
			}
			if (moneyId != null) {
				ps.setString(i++, moneyId);
			}
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
