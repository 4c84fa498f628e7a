/*
 * Carries one base-information change from the request to PolicyBaseinfoAlterDisposal and
 * PolicyBaseinfoAlterBean. The contact fields, bank code and account, and the deduction pair
 * become the '2' row of T_CONTRACT_LOG, from which the policy and its attachment are then updated.
 * The account owner's details are logged in T_BANK_ACCOUNT_LOG only when a bank code or account is
 * non-empty.
 */
package com.ralvafen.life.ps.alter.policybase.singlealter;

import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ps.common.framework.PSEvent;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

/**
 * 保单基本信息变更: the policy's new base information as the request gives it. A value left
 * null or empty keeps the policy's.
 */
public class PolicyBaseinfoAlterEvent extends PSEvent {
	/**
	 * Must be set before a PolicyBaseinfoAlterModel is built from this event, because the model
	 * finds the policy through this change. It is 0 until setChangeID runs.
	 */
	private long changeID;
	private String addressFee; // 信件地址
	private String zipLink; // 邮编
	private String linkTel; // 联系电话
	private String linkCeller; // 移动电话
	private String littleMobile; // 小灵通
	/**
	 * A null value keeps the policy's pay mode and skips storeAssigneeInfo. When it differs from
	 * the policy's mode, getAuthDraw maps both modes: for example, old 1 and new 41 move draws
	 * from 1 cash to 2 transfer.
	 */
	private BigDecimal payMode; // 付款方式
	/**
	 * Logged apart from COLUMNS with deductTimeType, then copied to T_CONTRACT_MASTER_ATTACH by
	 * storeContractMasterAttach.
	 */
	private String accountDeduct; // 是否万能账户抵缴保费
	private String deductTimeType; // 万能账户抵缴时间
	/**
	 * If this or bankAccount is non-empty, the account fields below are also logged in
	 * T_BANK_ACCOUNT_LOG with account status 0.
	 */
	private String bankCode; // 开户银行
	private String bankAccount; // 银行账号
	private String accountType; // 账户类型
	private String bankOrganId; // 账户所属机构
	private String accountOwner; // 账户所有人
	private BigDecimal certiType; // 账户所有人证件类型
	private String certiCode; // 账户所有人证件号码
	private String bankProvince; // 开户行省
	private String bankCity; // 开户行市
	private String bankName; // 开户行名称

	public PolicyBaseinfoAlterEvent(HttpServletRequest request, LifeUser lifeUser) {
		super(request, lifeUser);
	}

	public long getChangeID() {
		return changeID;
	}

	public void setChangeID(long changeID) {
		this.changeID = changeID;
	}

	public String getAddressFee() {
		return addressFee;
	}

	public void setAddressFee(String addressFee) {
		this.addressFee = addressFee;
	}

	public String getZipLink() {
		return zipLink;
	}

	public void setZipLink(String zipLink) {
		this.zipLink = zipLink;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getLinkCeller() {
		return linkCeller;
	}

	public void setLinkCeller(String linkCeller) {
		this.linkCeller = linkCeller;
	}

	public String getLittleMobile() {
		return littleMobile;
	}

	public void setLittleMobile(String littleMobile) {
		this.littleMobile = littleMobile;
	}

	public BigDecimal getPayMode() {
		return payMode;
	}

	public void setPayMode(BigDecimal payMode) {
		this.payMode = payMode;
	}

	public String getAccountDeduct() {
		return accountDeduct;
	}

	public void setAccountDeduct(String accountDeduct) {
		this.accountDeduct = accountDeduct;
	}

	public String getDeductTimeType() {
		return deductTimeType;
	}

	public void setDeductTimeType(String deductTimeType) {
		this.deductTimeType = deductTimeType;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBankOrganId() {
		return bankOrganId;
	}

	public void setbankOrganId(String bankOrganId) {
		this.bankOrganId = bankOrganId;
	}

	public String getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(String accountOwner) {
		this.accountOwner = accountOwner;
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

	public String getBankProvince() {
		return bankProvince;
	}

	public String getBankCity() {
		return bankCity;
	}

	public String getBankName() {
		return bankName;
	}
}
