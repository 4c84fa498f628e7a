/*
 * Stand-in for the ILOG business-rule check and the approval rules of the change wizard of the
 * larger system's policy service module (the rules are not part of this project). The rule check
 * refuses a change that does not exist or whose status closes it (-1 being withdrawn, 3
 * effective, 4 withdrawn, 6, 11), and a change of a policy with an untreated problem case
 * (T_POLICY_PROBLEM, TREAT_STATUS 1). A change passes the approval rule when it pays nothing out;
 * otherwise its approval limit (APPR_LEVEL) is what it pays out.
 */
package com.ralvafen.life.ps.wizard.changerecordentry;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

/**
 * 保全录入.
 */
public class ChangeRecordEntryBean {
	/** Statuses of a closed change. */
	private static final List<String> CLOSED = Arrays.asList("-1", "3", "4", "6", "11");

	/**
	 * 规则校验.
	 * @param policyChangeModel the change
	 * @param event the request, not needed here
	 * @throws GenericException AppException 1000043 when the change does not exist or its policy
	 *         has an untreated problem case, 39742 when it is closed
	 */
	public static void IlogCheckRule(PolicyChangeModel policyChangeModel, PSEvent event)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String status;
		int problems;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT C.CHANGE_STATUS, (SELECT COUNT(*) FROM"
					+ " T_POLICY_PROBLEM P WHERE P.POLICY_ID = C.POLICY_ID AND P.TREAT_STATUS = 1)"
					+ " FROM T_POLICY_CHANGE C WHERE C.CHANGE_ID = ?");
			ps.setObject(1, policyChangeModel == null ? null : policyChangeModel.getChangeId());
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new AppException(1000043L, "保全变更不存在");
			}
			status = rs.getString(1);
			problems = rs.getInt(2);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		if (CLOSED.contains(status)) {
			throw new AppException(39742L, "change_id:" + policyChangeModel.getChangeId());
		}
		if (problems > 0) {
			throw new AppException(1000043L, "保单存在未处理的问题件");
		}
	}

	/**
	 * @return true when the change pays nothing out
	 * @throws GenericException
	 */
	public boolean getPassRule(long changeId) throws GenericException {
		return new FeeDisposalBean().getWithdrawFeeAmount(changeId).signum() <= 0;
	}

	/**
	 * 计算审批权限: the change's approval limit is what it pays out, 0 when it pays nothing.
	 * @throws GenericException
	 */
	public void calcApproveLimit(long changeId) throws GenericException {
		PolicyChangeModel model = UnitsData.getPolicyChangeModel(changeId);
		BigDecimal payout = new FeeDisposalBean().getWithdrawFeeAmount(changeId);
		model.setApprLevel(payout.max(BigDecimal.ZERO).toPlainString());
		UnitsData.storePolicyChangeModel(model);
	}

	/**
	 * 计算审批权限 of a group policy's change, the same way.
	 * @throws GenericException
	 */
	public void updateApproveLimit(long changeId) throws GenericException {
		calcApproveLimit(changeId);
	}
}
