/*
 * Carries one policy-change row between the database and callers as a mutable bean. A row from a
 * query is copied field by field in the ResultSet constructor. A new change starts from the empty
 * constructor and is filled through the setters. Each getter returns the stored object itself, so
 * a caller who changes a returned Timestamp changes the model too.
 */
package com.ralvafen.life.ejb.entity.policychange;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One T_POLICY_CHANGE row: a policy-service (change) application with its workflow status,
 * channel, applicant and receipt. A new model has no change id until PolicyChangeDAO.create.
 */
public class PolicyChangeModel {
	/**
	 * A boxed Long, so a model from the empty constructor holds null here. A model read from a row
	 * never does, because getLong below yields a number.
	 */
	private Long changeId;
	/**
	 * The ids and amounts are BigDecimal, as getBigDecimal returns them. A NULL column therefore
	 * arrives as null rather than 0, unlike changeId.
	 */
	private BigDecimal policyId;
	private BigDecimal serviceId;
	private String serviceType;
	private String changeStatus;
	private BigDecimal handlerId;
	private String settled;
	private String organId;
	private BigDecimal policyLoanAmt;
	private String applyName;
	/**
	 * certiType is numeric while certiCode beside it is text, and each is read with the getter
	 * that matches its type.
	 */
	private BigDecimal certiType;
	private String certiCode;
	private String applyType;
	private String changeCause;
	private String bizChannel;
	private String terminalCode;
	private String bankOutletsCode;
	private String terminalAddr;
	private String applyCodeForMultiCS;
	private String changeRecord;
	private String apprLevel;
	/**
	 * Each of these six timestamps is null when its column is NULL in the row, or when it was
	 * never set on a new model.
	 */
	private Timestamp applyTime;
	private Timestamp validateTime;
	private Timestamp recordTime;
	private Timestamp insertTime;
	private Timestamp updateTime;
	private Timestamp finishTime;

	/**
	 * Leaves every field null, changeId and changeStatus included, until the setters fill them.
	 */
	public PolicyChangeModel() {
	}

	/**
	 * Reads the current row of a query over T_POLICY_CHANGE.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public PolicyChangeModel(ResultSet rs) throws SQLException {
		// Every column is read by its label, so a query missing any of these 27 columns makes the
		// constructor throw SQLException. getLong returns 0 for a NULL CHANGE_ID, which autoboxes
		// to 0L rather than null.
		changeId = rs.getLong("CHANGE_ID");
		policyId = rs.getBigDecimal("POLICY_ID");
		serviceId = rs.getBigDecimal("SERVICE_ID");
		serviceType = rs.getString("SERVICE_TYPE");
		changeStatus = rs.getString("CHANGE_STATUS");
		handlerId = rs.getBigDecimal("HANDLER_ID");
		settled = rs.getString("SETTLED");
		organId = rs.getString("ORGAN_ID");
		policyLoanAmt = rs.getBigDecimal("POLICY_LOAN_AMT");
		applyName = rs.getString("APPLY_NAME");
		certiType = rs.getBigDecimal("CERTI_TYPE");
		certiCode = rs.getString("CERTI_CODE");
		applyType = rs.getString("APPLY_TYPE");
		changeCause = rs.getString("CHANGE_CAUSE");
		bizChannel = rs.getString("BIZ_CHANNEL");
		terminalCode = rs.getString("TERMINAL_CODE");
		bankOutletsCode = rs.getString("BANK_OUTLETS_CODE");
		terminalAddr = rs.getString("TERMINAL_ADDR");
		applyCodeForMultiCS = rs.getString("APPLY_CODE_FOR_MULTI_CS");
		changeRecord = rs.getString("CHANGE_RECORD");
		apprLevel = rs.getString("APPR_LEVEL");
		// getTimestamp keeps both date and time of day. It returns null for a NULL column, so no
		// default time is filled in.
		applyTime = rs.getTimestamp("APPLY_TIME");
		validateTime = rs.getTimestamp("VALIDATE_TIME");
		recordTime = rs.getTimestamp("RECORD_TIME");
		insertTime = rs.getTimestamp("INSERT_TIME");
		updateTime = rs.getTimestamp("UPDATE_TIME");
		finishTime = rs.getTimestamp("FINISH_TIME");
	}

	/**
	 * May return null on a new model. Unboxing it, as in long id = model.getChangeId(), then
	 * throws NullPointerException.
	 */
	public Long getChangeId() {
		return changeId;
	}

	/**
	 * Accepts null as well, which returns the model to the state of a change without an id.
	 */
	public void setChangeId(Long changeId) {
		this.changeId = changeId;
	}

	public BigDecimal getPolicyId() {
		return policyId;
	}

	public void setPolicyId(BigDecimal policyId) {
		this.policyId = policyId;
	}

	public BigDecimal getServiceId() {
		return serviceId;
	}

	public void setServiceId(BigDecimal serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/** Workflow status; "0" for a new application. */
	public String getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}

	/** Operator (employee id) who last handled the change. */
	public BigDecimal getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(BigDecimal handlerId) {
		this.handlerId = handlerId;
	}

	public String getSettled() {
		return settled;
	}

	public void setSettled(String settled) {
		this.settled = settled;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public BigDecimal getPolicyLoanAmt() {
		return policyLoanAmt;
	}

	public void setPolicyLoanAmt(BigDecimal policyLoanAmt) {
		this.policyLoanAmt = policyLoanAmt;
	}

	public String getApplyName() {
		return applyName;
	}

	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}

	public BigDecimal getCertiType() {
		return certiType;
	}

	public void setCertiType(BigDecimal certiType) {
		this.certiType = certiType;
	}

	public String getCertiCode() {
		return certiCode;
	}

	public void setCertiCode(String certiCode) {
		this.certiCode = certiCode;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getChangeCause() {
		return changeCause;
	}

	public void setChangeCause(String changeCause) {
		this.changeCause = changeCause;
	}

	public String getBizChannel() {
		return bizChannel;
	}

	public void setBizChannel(String bizChannel) {
		this.bizChannel = bizChannel;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	public String getBankOutletsCode() {
		return bankOutletsCode;
	}

	public void setBankOutletsCode(String bankOutletsCode) {
		this.bankOutletsCode = bankOutletsCode;
	}

	public String getTerminalAddr() {
		return terminalAddr;
	}

	public void setTerminalAddr(String terminalAddr) {
		this.terminalAddr = terminalAddr;
	}

	public String getApplyCodeForMultiCS() {
		return applyCodeForMultiCS;
	}

	public void setApplyCodeForMultiCS(String applyCodeForMultiCS) {
		this.applyCodeForMultiCS = applyCodeForMultiCS;
	}

	/** Receipt text of the change. */
	public String getChangeRecord() {
		return changeRecord;
	}

	public void setChangeRecord(String changeRecord) {
		this.changeRecord = changeRecord;
	}

	public String getApprLevel() {
		return apprLevel;
	}

	public void setApprLevel(String apprLevel) {
		this.apprLevel = apprLevel;
	}

	/**
	 * Returns the stored Timestamp object, not a copy, so calling setTime on it alters this model.
	 */
	public Timestamp getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Timestamp applyTime) {
		this.applyTime = applyTime;
	}

	public Timestamp getValidateTime() {
		return validateTime;
	}

	public void setValidateTime(Timestamp validateTime) {
		this.validateTime = validateTime;
	}

	public Timestamp getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Timestamp recordTime) {
		this.recordTime = recordTime;
	}

	public Timestamp getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Timestamp insertTime) {
		this.insertTime = insertTime;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public Timestamp getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}
}
