package com.ralvafen.life.ps.wizard.changerecordentry;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Queries of the entry of policy changes.
 */
public class ChangeRecordEntryDAO {

	/**
	 * Whether a policy may take a change of the service: not while a claim case of the policy is
	 * open (T_CLAIM_CASE.CASE_STATUS other than 10, closed), whatever the service.
	 * @param contractMasterModel the policy
	 * @param serviceId the service applied for
	 * @return 0 when it may, else the error code: 30235 for an open claim case
	 * @throws GenericException
	 */
	public static int checkPolicyByModel(ContractMasterModel contractMasterModel, long serviceId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_CLAIM_POLICY CP, T_CLAIM_CASE CC"
					+ " WHERE CP.POLICY_ID = ? AND CC.CASE_ID = CP.CASE_ID AND CC.CASE_STATUS <> 10");
			ps.setLong(1, contractMasterModel.getPolicyId());
			rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0 ? 30235 : 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 工本费 of a service (T_SERVICE_COST_FEE).
	 * @param serviceId the service
	 * @param policyType type of the policy
	 * @param bizChannel the channel
	 * @param chargeFlag "Y" for the fee charged
	 * @param moneyId currency
	 * @return the fee, 0 when none is configured
	 * @throws GenericException
	 */
	public static double getCostFee(long serviceId, String policyType, long bizChannel,
			String chargeFlag, long moneyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COST_FEE FROM T_SERVICE_COST_FEE"
					+ " WHERE SERVICE_ID = ? AND POLICY_TYPE = ? AND BIZ_CHANNEL = ?"
					+ "   AND CHARGE_FLAG = ? AND MONEY_ID = ?");
			ps.setLong(1, serviceId);
			ps.setString(2, policyType);
			ps.setLong(3, bizChannel);
			ps.setString(4, chargeFlag);
			ps.setLong(5, moneyId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 工本费 in a currency (T_COST_FEE).
	 * @param moneyId currency
	 * @return the fee, 0 when none is configured
	 * @throws GenericException
	 */
	public static double getCostFeeByMoneyId(long moneyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COST_FEE FROM T_COST_FEE WHERE MONEY_ID = ?");
			ps.setLong(1, moneyId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 是否有转账问题件: an untreated problem (T_POLICY_PROBLEM.TREAT_STATUS 1) raised for the change.
	 * @param changeId the change
	 * @return true when there is one
	 * @throws GenericException
	 */
	public static boolean hasPolicyProblem(String changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_POLICY_PROBLEM"
					+ " WHERE CHANGE_ID = ? AND TREAT_STATUS = 1");
			ps.setLong(1, Long.parseLong(changeId));
			rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
