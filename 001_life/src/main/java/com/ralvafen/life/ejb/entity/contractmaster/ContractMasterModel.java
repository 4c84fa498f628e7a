package com.ralvafen.life.ejb.entity.contractmaster;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Read-only snapshot of one T_CONTRACT_MASTER row (the policy header).
 */
public class ContractMasterModel {
	private long policyId;
	private String policyCode;
	private String policyType;
	private BigDecimal applicantId;
	private Timestamp acceptDate;
	private Timestamp receivedDate;
	private Timestamp endDate;
	private BigDecimal balancePrem;
	private long headId;
	private String organId;
	private BigDecimal liabilityState;
	private String loanStatus;
	private BigDecimal premStatus;
	private BigDecimal moneyId;
	private BigDecimal payMode;
	private BigDecimal sellChannel;
	private String overdueManage;
	private String suspend;
	private String linkTel;

	/**
	 * Reads the current row of a query over T_CONTRACT_MASTER.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public ContractMasterModel(ResultSet rs) throws SQLException {
		policyId = rs.getLong("POLICY_ID");
		policyCode = rs.getString("POLICY_CODE");
		policyType = rs.getString("POLICY_TYPE");
		applicantId = rs.getBigDecimal("APPLICANT_ID");
		acceptDate = rs.getTimestamp("ACCEPT_DATE");
		receivedDate = rs.getTimestamp("RECEIVED_DATE");
		endDate = rs.getTimestamp("END_DATE");
		balancePrem = rs.getBigDecimal("BALANCE_PREM");
		headId = rs.getLong("HEAD_ID");
		organId = rs.getString("ORGAN_ID");
		liabilityState = rs.getBigDecimal("LIABILITY_STATE");
		loanStatus = rs.getString("LOAN_STATUS");
		premStatus = rs.getBigDecimal("PREM_STATUS");
		moneyId = rs.getBigDecimal("MONEY_ID");
		payMode = rs.getBigDecimal("PAY_MODE");
		sellChannel = rs.getBigDecimal("SELL_CHANNEL");
		overdueManage = rs.getString("OVERDUE_MANAGE");
		suspend = rs.getString("SUSPEND");
		linkTel = rs.getString("LINK_TEL");
	}

	public long getPolicyId() {
		return policyId;
	}

	public String getPolicyCode() {
		return policyCode;
	}

	/** "2" is a group policy. */
	public String getPolicyType() {
		return policyType;
	}

	public BigDecimal getApplicantId() {
		return applicantId;
	}

	public Timestamp getAcceptDate() {
		return acceptDate;
	}

	/** Null until the policy receipt is signed. */
	public Timestamp getReceivedDate() {
		return receivedDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public BigDecimal getBalancePrem() {
		return balancePrem;
	}

	public long getHeadId() {
		return headId;
	}

	public String getOrganId() {
		return organId;
	}

	/** 1 in force, 3 terminated. */
	public BigDecimal getLiabilityState() {
		return liabilityState;
	}

	/** "1" when the policy is pledged or on loan. */
	public String getLoanStatus() {
		return loanStatus;
	}

	public BigDecimal getPremStatus() {
		return premStatus;
	}

	/** Currency; 1 is the local currency. */
	public BigDecimal getMoneyId() {
		return moneyId;
	}

	public BigDecimal getPayMode() {
		return payMode;
	}

	public BigDecimal getSellChannel() {
		return sellChannel;
	}

	public String getOverdueManage() {
		return overdueManage;
	}

	/** "Y" when the policy is suspended. */
	public String getSuspend() {
		return suspend;
	}

	public String getLinkTel() {
		return linkTel;
	}
}
