/*
 * Validates the input fields of a policy-loan request one at a time. Each method checks its
 * arguments in a fixed order and throws an AppException with its own numeric code at the first
 * rule that fails; if every rule holds it returns normally. Some checks look codes up through
 * CodeTable, customer data through UnitsData, or stored values through PolicyLoanDAO. The class
 * keeps no state, so callers may run the checks in any order.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.code.CodeTable;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataValidate {
	public DataValidate() {
	}

	/**
	 * 金额valid
	 * @param amt 金额
	 * @throws AppException
	 */
	public void amountValid(double amt) throws AppException {
		// Zero and negative amounts are rejected, and any positive amount passes, even 0.001.
		if(amt <= 0)
			throw new AppException(39703L);
	}
	
	/**
	 * 还款金额valid
	 * @param amt 还款金额
	 * @throws AppException
	 */
	public void dischargeLoanAmtValid(double amt) throws AppException {
		// The lower bound is 0.01 rather than zero, so 0.005 fails with 39739 and 0.01 passes.
		if(amt < 0.01)
			throw new AppException(39739L);
	}
	
	/**
	 * 交易渠道valid
	 * @param source 交易渠道
	 * @param terminalCode 综合代理维护机构代码
	 * @param terminalAddr 其他渠道指定交易网点地址
	 * @param bankOutletsCode 银保渠道指定交易网点
	 * @throws AppException
	 */
	public void sourceValid(int source,String terminalCode,
		String terminalAddr,String bankOutletsCode) throws AppException {
		
		// Source 13 skips every check. Sources other than 9 and 10 also pass without any check,
		// because each rule below needs its own source value.
		if(source != 13) {
			// For source 9 the outlet code is checked before the terminal code, so a request
			// missing both reports 39705.
			if((source == 9) &&
				(bankOutletsCode == null || "".equals(bankOutletsCode)))
				throw new AppException(39705L);		
						
			if((source == 9) &&
				(terminalCode == null || "".equals(terminalCode)))
				throw new AppException(39706L);
			
			// Source 10 needs only the terminal address.
			if(source == 10 &&
				(terminalAddr == null || "".equals(terminalAddr)))
				throw new AppException(39707L);
		}		
	}
	
	/**
	 * 申请日期valid
	 * @param applyDate 申请日期
	 * @param endDate 保单险期
	 * @throws AppException
	 * @throws Exception
	 */
	public void loanApplyDateValid(Date applyDate,Timestamp endDate)
		throws AppException,Exception {
		
		if(applyDate == null)
			throw new AppException(39708L);
		
		// Each date is formatted to yyyy-MM-dd and parsed back with Tools.toDate, which drops the
		// time of day so the comparisons are by calendar day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strCurrDate = simpleDateFormat.format(new Date());
		String strApplyDate = simpleDateFormat.format(applyDate);
		String strEndDate = simpleDateFormat.format(endDate);
			
		//申请日期不能超过当前日期
		Date currDate = Tools.toDate(strCurrDate);
		Date sApplyDate = Tools.toDate(strApplyDate);
		Date sEndDate = Tools.toDate(strEndDate);
		
		// An apply date of today at 23:00 passes, because both sides are the same day; any date
		// from tomorrow on fails with 39709.
		if(currDate.before(sApplyDate))
			throw new AppException(39709L);
		
		//申请日期不能晚于险期
		if(sApplyDate.after(sEndDate))
			throw new AppException(39728L);		
	}

	/**
	 * 新旧保单标志valid
	 * @param applyType 新旧保单标志
	 * @throws AppException
	 * @throws Exception
	 */
	public void applyTypeValid(int applyType)
			throws AppException,Exception {
		// Only the value 1 is accepted.
		if(applyType != 1)
			throw new AppException(39710L);		
	}	

	/**
	 * 申请人valid
	 * @param applicantId 申请人id
	 * @param applyType 申请类型
	 * @param certType 证件类型
	 * @param certCode 证件号码
	 * @throws AppException
	 * @throws Exception
	 */
	public void applicantValid(int applicantId,String applyType,
			int certType,String certCode) throws AppException,Exception {
		
		String otherCertiCode =null;
		PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
		// applyType is checked only for being present; its value is never compared.
		if(applyType == null || "".equals(applyType))
			throw new AppException(39753L);

		if(certCode == null || "".equals(certCode))
			throw new AppException(39713L);		
		
		// The customer record loaded by applicantId is the reference for both the certificate type
		// and the certificate number.
		CustomerModel customer = UnitsData.getCustomerModel(applicantId);
		
		// The type is compared as an int with the customer's stored type, and it must match before
		// the number is checked.
		if(certType != customer.getCertiType().intValue())
			throw new AppException(39724L);
				
		// For any type except 1, the number must equal the stored one exactly. For type 1, an
		// unequal number is mapped through PolicyLoanDAO.getOtherCertiCode, and the request passes
		// if the mapped value equals the stored one.
		if (certType!= 1){
			if(!certCode.equals(customer.getCertiCode()))
				throw new AppException(39725L);	
		}
		else{
			Log.debug( "------ old certCode ------" + certCode);
			if(!certCode.equals(customer.getCertiCode())){
				otherCertiCode = policyLoanDao.getOtherCertiCode(certCode);
				if(!otherCertiCode.equals(customer.getCertiCode())){
					Log.debug( "------ new otherCertiCode ------" + otherCertiCode);
					throw new AppException(39725L);
				}
			}
		}
	}
	
	/**
	 * 业务类型valid
	 * @param serviceType 业务类型 9_个保,7_团保
	 * @throws AppException
	 * @throws Exception
	 */
	public void serviceTypeValid(String serviceType) throws AppException,Exception {
		
		if((serviceType == null || "".equals(serviceType)))
			throw new AppException(39714L);
		
		// Only "9" and "7" pass, and both failures share code 39714.
		if(!"9".equals(serviceType) && !"7".equals(serviceType))
			throw new AppException(39714L);	
	}
	
	/**
	 * 受理机构valid
	 * @param organId 受理机构Id
	 * @throws AppException
	 * @throws Exception
	 */
	public void organValid(String organId) throws AppException,Exception {
		
		if(organId == null || "".equals(organId))
			throw new AppException(39746L);		

		String organName = 
			CodeTable.getCodeDesc("T_COMPANY_ORGAN",organId,"211");
		
		// A CodeTable description that starts with "Msg Not Found" is treated as an unknown organ
		// id.
		if(organName.startsWith("Msg Not Found"))
			throw new AppException(39727L);
	}
	
	/**
	 * 借款变更原因valid
	 * @param causeId 借款变更原因Id
	 * @throws AppException
	 * @throws Exception
	 */
	public void changeCauseValid(String causeId) throws AppException,Exception {
		
		if(causeId == null || "".equals(causeId))
			throw new AppException(39754L);		
		
		String causeName = 
			CodeTable.getCodeDesc("T_CHANGE_CAUSE",causeId,"211");
		
		// The cause id must exist in T_CHANGE_CAUSE, using the same "Msg Not Found" test as
		// organValid.
		if(causeName.startsWith("Msg Not Found"))
			throw new AppException(39726L);
	}
	
	/**
	 * 银行账户信息valid：银行、账号、户名、账户类型、证件类型及证件号码。
	 */	
	public void bankInfoValid(String bankCode,String bankAccount,
		String accName,String accType, int accCertiType, String accCertiCode) throws AppException,Exception {


		PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
		
		// The fields are checked in the order bank, account, name, account type, certificate type,
		// certificate number, so the first missing or unknown field decides which error is
		// reported.
		if(bankCode == null || "".equals(bankCode))
			throw new AppException(39729L);
		
		String accBankName = 
			CodeTable.getCodeDesc("T_BANK",bankCode,"211");
		
		if(accBankName.startsWith("Msg Not Found"))
			throw new AppException(39731L);		
		
		if(bankAccount == null || "".equals(bankAccount))
			throw new AppException(39730L);
		
		if(accName == null || "".equals(accName))
			throw new AppException(39732L);	
		
		// A null result means no name is on record for this bank and account, and then any name is
		// accepted. Otherwise the given name must match it exactly, or the call throws 39733.
		String existAccName = policyLoanDao.getBankAccName(bankCode,bankAccount);
		
		if(existAccName != null && !accName.equals(existAccName))
			throw new AppException(39733L);
		
		if(accType == null || "".equals(accType))
			throw new AppException(39734L);
		else
		{
			String existaccType = 
				CodeTable.getCodeDesc("T_ACCOUNT_TYPE",accType,"211");
			
			if(existaccType.startsWith("Msg Not Found"))
				throw new AppException(39747L);			
		}
		
		
		// The certificate type is looked up before the certificate number is checked for presence,
		// so an unknown type reports 39737 even when the number is also empty.
		String existCertiType = 
			CodeTable.getCodeDesc("T_CERTI_TYPE",accCertiType,"211");
		
		if(existCertiType.startsWith("Msg Not Found"))
			throw new AppException(39737L);
		
		if(accCertiCode == null || "".equals(accCertiCode))
			throw new AppException(39736L);		
	}
	
	/**
	 * 收付费方式valid
	 * @param paymode 收付费方式，只允许3或39
	 * @throws AppException
	 * @throws Exception
	 */
	public void paymodeValid(int paymode) throws AppException,Exception {

		// Any pay mode other than 3 or 39 is rejected with 39738.
		if(paymode != 3 && paymode != 39)
			throw new AppException(39738L);		
	}
	
}
