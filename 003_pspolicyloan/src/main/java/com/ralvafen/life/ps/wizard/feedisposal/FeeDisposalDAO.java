package com.ralvafen.life.ps.wizard.feedisposal;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the fees (资金收付, T_POLICY_FEE) of a change and of the proposals a payout can go
 * into.
 */
public class FeeDisposalDAO {

	/**
	 * 预生成投保单号: a proposal (a contract without policy code yet) with no fee booked for it.
	 * @return its number, "false" when there is none
	 * @throws GenericException
	 */
	public static String fetchSendCode() throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT MIN(M.SEND_CODE) FROM T_CONTRACT_MASTER M"
					+ " WHERE M.POLICY_CODE IS NULL AND M.SEND_CODE IS NOT NULL"
					+ "   AND NOT EXISTS (SELECT 1 FROM T_POLICY_FEE F WHERE F.SEND_CODE = M.SEND_CODE)");
			rs = ps.executeQuery();
			rs.next();
			String sendCode = rs.getString(1);
			return sendCode == null ? "false" : sendCode;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * @param changeId 变更ID
	 * @return the ids of the change's fees still to be collected or paid
	 * @throws GenericException
	 */
	public static List<Long> queryFundTrans(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> feeIds = new ArrayList<Long>();
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT FEE_ID FROM T_POLICY_FEE"
					+ " WHERE CHANGE_ID = ? AND FEE_STATUS = 0 ORDER BY FEE_ID");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			while (rs.next()) {
				feeIds.add(Long.valueOf(rs.getLong(1)));
			}
			return feeIds;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * How the change's fees still to be collected or paid go: pay mode and bank account.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public static void updateFundTrans(long changeId, int payMode, String bankCode, String bankAccount)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_FEE SET PAY_MODE = ?, BANK_CODE = ?,"
					+ " BANK_ACCOUNT = ? WHERE CHANGE_ID = ? AND FEE_STATUS = 0");
			ps.setInt(1, payMode);
			ps.setString(2, bankCode);
			ps.setString(3, bankAccount);
			ps.setLong(4, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
