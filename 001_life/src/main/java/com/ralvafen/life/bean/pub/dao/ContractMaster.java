/*
 * Reads one policy's master row from T_CONTRACT_MASTER into a read-only object holding the
 * applicant id, the premium balance and the liability state. The lookup takes the thread's
 * connection through a DBean and closes it in finally. Every failure, a missing row included,
 * reaches the caller as a GenericException.
 */
package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Policy master record (T_CONTRACT_MASTER).
 */
public class ContractMaster {
	private Long applicantId;
	private BigDecimal balancePrem;
	private Integer liabilityState;

	/**
	 * @param policyId policy id
	 * @return the policy's record
	 * @throws GenericException also when the policy does not exist
	 */
	public static ContractMaster findByPrimaryKey(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT APPLICANT_ID, BALANCE_PREM, LIABILITY_STATE FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			// A missing policy raises ObjectNotFoundException, which ExceptionFactory.parse wraps
			// in a SysException with the system error code instead of returning null.
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_CONTRACT_MASTER POLICY_ID = " + policyId);
			}
			ContractMaster master = new ContractMaster();
			// getObject with a wrapper class keeps SQL NULL as null, where getLong or getInt would
			// give 0.
			master.applicantId = rs.getObject("APPLICANT_ID", Long.class);
			master.balancePrem = rs.getBigDecimal("BALANCE_PREM");
			master.liabilityState = rs.getObject("LIABILITY_STATE", Integer.class);
			return master;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public Long getApplicantId() {
		return applicantId;
	}

	public BigDecimal getBalancePrem() {
		return balancePrem;
	}

	public Integer getLiabilityState() {
		return liabilityState;
	}
}
