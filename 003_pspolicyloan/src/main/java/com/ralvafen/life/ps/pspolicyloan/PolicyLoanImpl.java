/*
 * Runs the external policy-loan services: taking out a loan, paying a loan back (discharge),
 * confirming a change, cancelling a disposal, and fee callbacks, all keyed by policy and change
 * ids. Each public service method turns every failure into an "error_code"/"error_desc" pair in a
 * returned HashMap instead of throwing, with "0" meaning success and "99999" meaning an exception
 * of no known type. The map-driven apply and cancel methods first record the raw request with
 * PolicyLoanQueryBean.insertPARA in its own UserTransaction, do the work in a second transaction,
 * and in finally write the result back to the same log row with updatePARA. The apply flows follow
 * a fixed order: validate the input, check the customer and the policy, create the change record
 * with genNewPSRecord, dispose the loan or discharge, dispose the fees, and then confirm. The
 * small validate helpers return true when a value is not accepted, and callers throw on true.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.SysException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.finance.payment.common.BankAccount;
import com.ralvafen.life.internet.InternetServiceDao;
import com.ralvafen.life.internet.InternetServiceImpl;
import com.ralvafen.life.internet.InternetUtil;
import com.ralvafen.life.internet.ServicePub;
import com.ralvafen.life.ps.alter.loan.dischargeloan.DischargeLoanBean;
import com.ralvafen.life.ps.alter.loan.dischargeloan.DischargeLoanDAO;
import com.ralvafen.life.ps.alter.loan.policyloan.PolicyLoanDisposal;
import com.ralvafen.life.ps.alter.policyloanagreement.PolicyLoanAgreementDao;
import com.ralvafen.life.ps.common.config.SystemPara;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.DischargeLoanHelper;
import com.ralvafen.life.ps.common.helper.GenericServiceHelper;
import com.ralvafen.life.ps.common.helper.PolicyLoanHelper;
import com.ralvafen.life.ps.common.helper.ServiceHelperFactory;
import com.ralvafen.life.ps.common.validate.ValidateBaseBean;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;
import com.ralvafen.life.ps.wizard.pendingcase.PendingCaseDisposalBean;
import com.ralvafen.pub.util.DateUtil;
import com.ralvafen.pub.util.DateUtils;
import com.ralvafen.pub.util.NumberUtil;
import com.ralvafen.pub.util.StringUtil;
import com.ralvafen.pub.util.Trans;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields; each call builds its own beans, DAOs and transactions, so no state carries over
 * from one call to the next.
 */
public class PolicyLoanImpl implements PolicyLoanInterface {
	/**
	 * Gives a year figure for the policy's master product from its coverage-period code; the
	 * result decides freelook handling in checkDetailAdd, where only values above 1 take the
	 * receipt-based path.
	 */
	public int getPolicyYear(long policyId) throws Exception {
		int polCoverageYear = 0;
		ContractProductModel prodModel = UnitsData
				.getMasterProductModelByPolicyID(policyId);
		String coveragePeriod = prodModel.getCoveragePeriod();
		int coverateYear = prodModel.getCoverageYear().intValue();
		int age1 = prodModel.getAge1().intValue();
		// A null or empty coverage-period code skips the switch and returns 0.
		if (coveragePeriod != null && !("".equals(coveragePeriod))) {
			if ("1".equals(coveragePeriod)) {
				polCoverageYear = 100;
			} else if ("2".equals(coveragePeriod)) {
				polCoverageYear = coverateYear;
			} else if ("3".equals(coveragePeriod)) {
				// Code "3" subtracts age1 from the coverage year, e.g. coverage year 70 and age1
				// 30 give 40.
				polCoverageYear = coverateYear - age1;
			} else {
				// Any other non-empty code is rejected with AppException 30092 rather than
				// defaulting.
				throw new AppException(30092);
			}
		}
		return polCoverageYear;
	}

    /**
     * Runs extra loan-eligibility checks and either returns true or throws an AppException; no
     * path returns false, so callers rely on the exception to reject a loan.
     */
    public boolean checkDetailAdd(BigDecimal amtLimit, Date applyDate,
			ContractMasterModel cmModel,String bizChannel) throws Exception {
        // A null limit skips the minimum test; a limit of 999.99 throws 39272, while 1000.00
        // passes.
        if ((amtLimit != null) && (amtLimit.doubleValue() < 1000)) {
            throw new AppException(39272);
        }
        // Channel "20" returns before any freelook or premium check; applyPolicyLoan passes an
        // empty channel string here, so that caller always runs the full checks.
        if("20".equals(bizChannel)){
        	return true;
        }
        SystemPara.getHesitatePeriod();
        PolicyLoanDAO dao = new PolicyLoanDAO();
        // count1 is the number of charges of type "5" on the policy; it is used again to waive the
        // freelook check and in the final premium rule.
        int count1 = dao.getPolicyChargeTypeNum(cmModel.getPolicyId(), "5");
        int issueWay = dao.getPolicyIssueWay(cmModel.getPolicyId());
        Date freelookDate = null;
        // Policies that hold only the special products use the latest day of freelook: 15 days
        // after receipt, capped at 30 days after acceptance.
        if (dao.checkOnlyHasSpecialProdByPol(cmModel.getPolicyId())) {
            if (cmModel.getReceivedDate() != null) {
                Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(), 15);
                Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
                // The earlier of the two dates wins, e.g. received on day 20 and accepted on day 1
                // give day 35 and day 31, so day 31 is used.
                if (tmpDate1.compareTo(tmpDate2) > 0)
                    freelookDate = tmpDate2;
                else {
                    freelookDate = tmpDate1;
                }
            }
            else {
                // With no received date only the 30-day bound after acceptance applies.
                freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
            }
        }
        else if (("3".equals(cmModel.getPolicyType())) &&
        		!(new Date(cmModel
				.getAcceptDate().getTime())).before(DateUtils.toDate("2014-03-15", "yyyy-MM-dd"))){
        	// Type-"3" policies accepted on or after the fixed cutoff date: issue way 2 ends
        	// freelook 15 days after acceptance, and other issue ways use the receipt rule with a
        	// 15-day window.
        	if (issueWay == 2) {
				freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 15);
			} else if (!"2".equals(cmModel.getPolicyType())
					&& getPolicyYear(cmModel.getPolicyId()) > 1) {
				// Reached only when the policy-year figure from getPolicyYear is above 1;
				// otherwise freelookDate stays null for this branch.
				if (cmModel.getReceivedDate() != null) {
					Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),
							15);
					Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(),
							30);
					if (tmpDate1.compareTo(tmpDate2) > 0)
						freelookDate = tmpDate2;
					else {
						freelookDate = tmpDate1;
					}
				} else {
					freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
				}
			}
		}else {
						// All other policies use 10-day windows: issue way 2 ends 10 days after
						// acceptance, and otherwise 10 days after receipt, capped at 30 days after
						// acceptance.
						if (issueWay == 2) {
							freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 10);
						}else if ((!"2".equals(cmModel.getPolicyType()))
								&& (getPolicyYear(cmModel.getPolicyId()) > 1)) {
							if (cmModel.getReceivedDate() != null) {
								Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(), 10);
								Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
								// e.g. received on day 5 and accepted on day 1 give day 15 and day
								// 31, so freelook ends on day 15.
								if (tmpDate1.compareTo(tmpDate2) > 0) {
									freelookDate = tmpDate2;
								} else {
									freelookDate = tmpDate1;
								}
							} else {
								freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
							}
						}
	        }

        // 投连险特有的贷款从投保之时可以申请
        if (!"3".equals(cmModel.getPolicyType())
        		|| !(count1 > 0)) {
        	// The freelook test is waived only for type-"3" policies with at least one type-"5"
        	// charge; a null freelookDate also waives it, and an apply date strictly before the
        	// freelook date throws 39273.
        	if (freelookDate != null && applyDate.compareTo(freelookDate) < 0) {
        		throw new AppException(39273);
        	}
        }
        // count2 counts charges of types "1" to "4"; together with count1 it separates policies
        // that have only those charge types.
        int count2 = dao.getPolicyChargeTypeNum(cmModel.getPolicyId(), "1,2,3,4");

        // Throws 39274 only when every part holds: product 1138 is absent or the policy was
        // accepted after the cutoff date, product 1160 is absent, there are no type-"5" charges,
        // there are some type-"1"-to-"4" charges, and premLess2year reports true.
        if (((!dao.hasSpecialProduct(cmModel.getPolicyId(), 1138))
                || (cmModel.getAcceptDate().compareTo(DateUtils.toDate(
                        "2013-12-31", "yyyy-MM-dd")) > 0))
                && (!dao.checkProduct1160(cmModel.getPolicyId()))
                && (count1 == 0) && (count2 > 0)
                && dao.premLess2year(cmModel.getPolicyId())) {
            throw new AppException(39274);
        }

        return true;
    }
	/**
	 * Confirms a loan change (service 204) that is waiting in status "9"; applyPolicyLoan sets
	 * that status and calls this method, so the two must keep the same status value.
	 */
	public HashMap policyLoanPSConfirm(long policyId, long changeId) {
		HashMap result = new HashMap();
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		try {

			UnitsData.getContractMasterModel(policyId);
			PolicyChangeModel psModel = UnitsData.getPolicyChangeModel(changeId);

			// Rejects a change id that isPsPolicyLoanPly does not match to this policy under
			// service 204.
			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeId, 204L)) {
				throw new AppException(39741);
			}
			// Only status "9" may be confirmed; any other status gives 39745 before PSConfirm
			// runs.
			if (!"9".equals(psModel.getChangeStatus())) {
				throw new AppException(39745);
			}

			policyLoanBean.PSConfirm(changeId);

			// On success the map holds only error_code "0" and an empty error_desc.
			result.put("error_code", "0");
			result.put("error_desc", "");

		} catch (SysException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (AppException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (GenericException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (Exception ee) {
			Log.debug("------------error_code:99999");
			Log.debug("------------error_desc:"
					+ getErrorInfo(ee.getStackTrace()));
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee.getStackTrace()));
		}

		return result;
	}

	/**
	 * Validates a loan-discharge request and opens a new discharge change (service 302), returning
	 * its change_id and the agreement code; the fee work is done afterwards by
	 * policyDischargeLoanDisposal with that change id.
	 */
	public HashMap policyDischargeLoanApplyAuditLock(long policyId,
			double amount, int source, String bankOutletsCode,
			String terminalCode, String terminalAddr, Date applyDate,
			String applyType, int applicantId, int certType, String certCode,
			String serviceType, String organId, String causeId) {
		HashMap result = new HashMap();
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		com.ralvafen.life.ps.alter.loan.PolicyLoanDAO dao = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
		try {
			// doPolicyUpdate runs before the contract model is read, so the checks below see the
			// policy as it stands after that update.
			policyLoanBean.doPolicyUpdate(policyId);
			ContractMasterModel contractMasterModel = UnitsData
					.getContractMasterModel(policyId);
			PolicyChangeModel psModel = new PolicyChangeModel();

			// psModel is a fresh, unsaved PolicyChangeModel, because no change record exists yet
			// when the input and detail checks run.
			policyLoanBean.checkPlyDischargeLoanAuditLockInputParam(contractMasterModel, psModel, source, bankOutletsCode, terminalCode, terminalAddr, applyDate, applyType, applicantId, certType, certCode, serviceType, organId, causeId);			

			DischargeLoanHelper helper = new DischargeLoanHelper();
			helper.checkDetail(contractMasterModel, psModel, null);

			// Only policies whose money id is 1 may be discharged here; any other value gives
			// 39297.
			if (contractMasterModel.getMoneyId().intValue() != 1) {
				throw new AppException(39297);
			}
			Timestamp tmpDate = Tools.addDate(new Timestamp(applyDate.getTime()), 1);
			// 获取保单的可销账金额
			BigDecimal capiInst = com.ralvafen.life.ps.alter.loan.PolicyLoanDAO
					.getPolicyCaptialInterest(policyId, new Timestamp(applyDate.getTime()),1);
			Log.debug("------------capiInst:" + (capiInst.doubleValue()));
			// The dischargeable amount is rounded half-up to 2 places before the compare, e.g.
			// 1000.005 becomes 1000.01, so a request of 1000.01 passes and 1000.02 throws 39740.
			if (amount > capiInst.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()) {
				throw new AppException(39740);
			}
			// applyType, serviceType and causeId are parsed as ints here; a non-numeric value
			// raises NumberFormatException, which the last catch turns into "99999".
			long changeId = policyLoanBean.genNewPSRecord(contractMasterModel,
					source, bankOutletsCode, terminalCode, terminalAddr,
					applyDate, Integer.parseInt(applyType), applicantId,
					Integer.parseInt(serviceType), organId, Integer
							.parseInt(causeId), amount, 302L);
			
			ValidateBaseBean vbb = new ValidateBaseBean();
			// The apply-information date check and the pending-case check run against the new
			// change, after genNewPSRecord has created it.
			vbb.checkApplyInfoDateValidate(changeId,
					policyId);  
    		PendingCaseDisposalBean pendingBean = new PendingCaseDisposalBean();
    		 // A change that already has a pending case is rejected with 30235.
    		 if (pendingBean.hasPendingCase(changeId)) {
                                    throw new AppException(30235);
                    }
			// The new change row is read again through the for-update accessor before the
			// agreement code is looked up.
			psModel = UnitsData.getPolicyChangeModelForUpdate(changeId);
			String policyCode = contractMasterModel.getPolicyCode();
			// 获取借款协议号
			PolicyLoanAgreementDao loanDAO = new PolicyLoanAgreementDao();
			// The agreement code is looked up by policy code and returned beside change_id so the
			// caller can quote both.
			String agreementCode = loanDAO.getPolicyLoanAgreementCode(policyCode);

			result.put("change_id", String.valueOf(changeId));
			result.put("agreement_code", agreementCode);
			result.put("error_code", "0");
			result.put("error_desc", "");
		} catch (SysException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (AppException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (GenericException ge) {
			Log.debug("------------error_code:" + ge.getErrorCode());
			Log.debug("------------error_desc:" + ge.getErrorDescription("211"));
			result.put("error_code", String.valueOf(ge.getErrorCode()));
			result.put("error_desc", ge.getErrorDescription("211"));

		} catch (Exception ee) {
			Log.debug("------------error_code:99999");
			Log.debug("------------error_desc:"
					+ getErrorInfo(ee.getStackTrace()));
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee.getStackTrace()));
		}

		return result;
	}// End policyDischargeLoanApplyAuditLock

	/**
	 * Completes a discharge change made by policyDischargeLoanApplyAuditLock: it recomputes the
	 * discharge, disposes and saves the fees against the given bank account, confirms the change,
	 * and returns the capital and interest that were discharged.
	 */
	public HashMap policyDischargeLoanDisposal(long policyId, long changeId,
			String accCode, String bankCode, String accName, String accType,
			int accCertType, String accCertCode, String accOrganId, int payMode) {
		HashMap result = new HashMap();
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		// Both amounts start at zero but are put into the result only on success; the error paths
		// return just the code and description.
		BigDecimal dischargeCapital = new BigDecimal(0);
		BigDecimal dischargeInterest = new BigDecimal(0);

		try {
			UnitsData.getContractMasterModel(policyId);
			PolicyChangeModel psModel = UnitsData.getPolicyChangeModel(changeId);

			// The payee account fields are checked before any change-record state is read or
			// written.
			policyLoanBean.checkPlyLoanDisposalInputParam(bankCode, accCode,
					accName, accType, accCertType, accCertCode, accOrganId);

			// Only service-302 changes of this policy are accepted, and only in status "0" below.
			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeId, 302)) {
				throw new AppException(39741);
			}
			if (!"0".equals(psModel.getChangeStatus())) {
				throw new AppException(39742);
			}

			// The fee log from an earlier calculation is cleared first, so that running this again
			// for the same change starts from an empty log before disChargeLoan recomputes from
			// the change's policy loan amount.
			DischargeLoanBean dischargeLoanBean = new DischargeLoanBean();
			// 清除上次计算的费用
			DischargeLoanDAO.clearPolicyFeeLog(psModel.getChangeId(), psModel
					.getPolicyId().longValue());
			dischargeLoanBean.disChargeLoan(
					psModel.getPolicyId().longValue(), psModel.getChangeId(),
					psModel.getPolicyLoanAmt().doubleValue(), 0L, 1L);


			FeeDisposalBean feeDisposalBean = new FeeDisposalBean();
			// checkHaveFee returning 0 means the discharge produced no fee entry, which gives
			// 39723 instead of going on to fee disposal.
			int feeFlag = feeDisposalBean.checkHaveFee(psModel.getChangeId(), 1);
			if (feeFlag == 0) {
				throw new AppException(39723);
			}
			feeDisposalBean.tpFeeDisposalMain(psModel.getChangeId());
			
			// By default the payee certificate code is the one passed in; it is replaced below
			// only when the stored bank account holds the other-length form of the same number.
			String iAccCertiCode=accCertCode;
			
			//判断账户的身份证号与传入的身份证号位数是否不同（15位与18位）
			BankAccountModel bankAccount =policyLoanBean.getBankAccountInfo(bankCode,accCode) ;			
			if(bankAccount != null){
				Log.debug("----acc_certi_code:----"+bankAccount.getCertiCode());	
				Log.debug("----input param certi_code:----"+accCertCode);
				// Both certificates must be of type 1, the account must have a non-empty code, and
				// the lengths must differ; then getOtherCertiCode converts the stored code and, if
				// it equals the input, the stored form is used so the fee record matches the
				// account.
				if(accCertType == 1 && bankAccount.getCertiType() !=null && 
                        bankAccount.getCertiType().intValue() ==1 && 
                        bankAccount.getCertiCode()!= null &&
                        !"".equals(bankAccount.getCertiCode()) &&
                        (accCertCode.length() != bankAccount.getCertiCode().length())){
					String otherCertiCode=policyLoanBean.getOtherCertiCode(bankAccount.getCertiCode());
					if(otherCertiCode.equals(accCertCode)){
						iAccCertiCode=bankAccount.getCertiCode();								
					}						
				}
				Log.debug("----certi_code:----"+iAccCertiCode);		
			}
			
			// The fees are saved with the possibly replaced certificate code and with accCertType
			// turned into a string.
			FeeDisposal disposal = new FeeDisposal();
			disposal.disposeSaveSinglePolicyFee(changeId, accCode, bankCode,
					accName, accType, String.valueOf(accCertType), iAccCertiCode,
					accOrganId, payMode);
			Log.debug("----disposeSaveSinglePolicyFee OK:----");
			// The change-record text comes from the service helper chosen by the change's service
			// id, and it is stored before PSConfirm runs.
			GenericServiceHelper helper = ServiceHelperFactory
					.getServiceHelper(psModel.getServiceId().longValue());
			psModel.setChangeRecord(helper.getChangeRecord(psModel
					.getChangeId(), 1));
			UnitsData.storePolicyChangeModel(psModel);
			Log.debug("----setChangeRecord OK:----");
			policyLoanBean.PSConfirm(changeId);
			Log.debug("----PSConfirm OK:----");
			// After confirmation the two amounts are read back under the codes 38 and 146, and
			// they become discharge_capital and discharge_interest.
			dischargeCapital = policyLoanBean.getDischargeCapitalInterest(
					policyId, changeId, 38);
			Log.debug("------------- dischargeCapital ------------------"+dischargeCapital.doubleValue());
			dischargeInterest = policyLoanBean.getDischargeCapitalInterest(
					policyId, changeId, 146);
			Log.debug("------------- dischargeInterest ------------------"+dischargeInterest.doubleValue());
			// The effect message is generated only after confirmation; a failure here still
			// reaches the catches and replaces the success code.
			policyLoanBean.generatePSEffectMessage(changeId, 3L);

			result.put("error_code", "0");
			result.put("error_desc", "");
			// These two values are put as BigDecimal objects, while every other value in this map
			// is a String.
			result.put("discharge_capital", dischargeCapital);
			result.put("discharge_interest", dischargeInterest);
		} catch (SysException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (AppException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (GenericException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (Exception ee) {
			Log.debug("------------error_code:99999");
			Log.debug("------------error_desc:"
					+ getErrorInfo(ee.getStackTrace()));
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee.getStackTrace()));
		}
		return result;
	}

	/**
	 * Joins the stack frames with one newline after each frame, e.g. two frames give "a\nb\n"; an
	 * empty array gives "".
	 */
	public String getErrorInfo(StackTraceElement[] errElement) {
		StringBuffer errStr = new StringBuffer("");
		for (int i = 0; i < errElement.length; i++) {
			errStr.append(errElement[i]).append("\n");
		}
		return errStr.toString();
	}

	/**
	 * Cancels a loan disposal through PolicyLoanBean and records the request and its result in the
	 * parameter log.
	 */
	public HashMap cancelPolicyLoanDisposal(Map paraMap) {

		HashMap result = new HashMap();
		// Both keys must hold Long values; they are read before any try block, so a missing or
		// differently typed value reaches the caller as an exception instead of becoming an
		// error_code.
		long policyId = ((Long) paraMap.get("policy_id")).longValue();
		long changeId = ((Long) paraMap.get("change_id")).longValue();

		long list_id = 0L;
		PolicyLoanQueryBean plBean = new PolicyLoanQueryBean();
		UserTransaction ut = null;
		try {
			// If no UserTransaction can be obtained the error is only logged, and ut stays null
			// for the log steps below.
			ut = Trans.getUserTransaction();
		} catch (Exception e1) {
			Log.error(e1.getMessage());
		}

		try {
			// The request is logged in its own short transaction, so the log row is committed
			// before the cancellation runs.
			ut.begin();
			list_id = plBean.insertPARA(policyId,
					"com.ralvafen.life.ps.pspolicyloan.PolicyLoanImpl",
					"cancelPolicyLoanDisposal", paraMap);
			ut.commit();
		} catch (Exception ex) {
			try {
				ut.rollback();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}

		try {
			PolicyLoanBean policyLoanBean = new PolicyLoanBean();

			// The cancellation is called without a surrounding transaction from this method.
			policyLoanBean.cancelPolicyLoanDisposal(changeId, policyId);

			result.put("error_code", "0");
			result.put("error_desc", "");

		} catch (SysException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (AppException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (GenericException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (Exception ee) {
			Log.debug("------------error_code:99999");
			Log.debug("------------error_desc:"
					+ getErrorInfo(ee.getStackTrace()));
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee.getStackTrace()));
		} finally {
			// The result is written to the log row in finally, so both success and error results
			// are recorded, in a second short transaction.
			try {
				ut.begin();
				plBean.updatePARA(list_id, null, changeId, null, result);
				ut.commit();
			} catch (Exception ex) {
				try {
					ut.rollback();
				} catch (Exception e) {
					Log.error(e.getMessage());
				}
			}
		}

		return result;
	}

	/**
	 * Confirms the fee of a loan (204) or discharge (302) change that has reached the right
	 * status; although it declares Exception, every failure is returned as an error code.
	 */
	public HashMap policyLoanConfirmFeeDisposal(long policyId, long changeId)
			throws Exception {
		HashMap result = new HashMap();
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		try {

			UnitsData.getContractMasterModel(policyId);
			PolicyChangeModel psModel = UnitsData.getPolicyChangeModel(changeId);

			// The two-argument isPsPolicyLoanPly is used here because both service ids reach this
			// method.
			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeId)) {
				throw new AppException(39741);
			}
			// A loan change must be in status "3"; otherwise 39741 is thrown.
			if (psModel.getServiceId().intValue() == 204) {
				if (!"3".equals(psModel.getChangeStatus())) {
					throw new AppException(39741);
				}
			}
			// A discharge change must be in status "10"; otherwise 39759. Other service ids are
			// not status-checked here.
			if (psModel.getServiceId().intValue() == 302) {
				if (!"10".equals(psModel.getChangeStatus())) {
					throw new AppException(39759);
				}
			}

			// onlineConfirmFee runs only after the service and status checks above have passed.
			policyLoanBean.onlineConfirmFee(changeId);

			result.put("error_code", "0");
			result.put("error_desc", "");

		} catch (SysException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (AppException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (GenericException e) {
			Log.debug("------------error_code:" + e.getErrorCode());
			Log.debug("------------error_desc:" + e.getErrorDescription("211"));
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
		} catch (Exception ee) {
			Log.debug("------------error_code:99999");
			Log.debug("------------error_desc:"
					+ getErrorInfo(ee.getStackTrace()));
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee.getStackTrace()));
		}

		return result;
	}

	/**
	 * Runs a whole policy-loan application from a request map: logging, input and customer checks,
	 * eligibility and amount limits, creating the change, loan and fee disposal, and confirmation.
	 * Channel "20" follows its own path with apply and fee maps from the caller and a rule check,
	 * and the result holds the per-product rows under loan_info.
	 */
	public HashMap applyPolicyLoan(Map map) {
		// Every value is cast straight from the map; a value of another type raises
		// ClassCastException here, before the try blocks.
		List customInfo = (List) map.get("custom_info");
		List policyProductInfo = (List) map.get("policyProductInfo");
		String bizChannel = (String) map.get("bizChannel");
		String serviceType = (String) map.get("serviceType");
		String accType = (String) map.get("accType");
		String organId = (String) map.get("organId");
		String accCode = (String) map.get("accCode");
		String accBank = (String) map.get("accBank");
		String accOrganId = (String) map.get("accOrganId");
		String bankOutletsCode = (String) map.get("bankOutletsCode");
		String terminalCode = (String) map.get("terminalCode");
		String terminalAddr = (String) map.get("terminalAddr");
		Date transDate = (Date) map.get("transDate");
		String policyCode = (String) map.get("policyCode");
		String payMode = (String) map.get("payMode");
		
		// The three grade values must be all present or all absent; the check is further down,
		// after the product amounts are summed.
		String eIdentityGrade = (String) map.get("eIdentityGrade");
		String accountGrade = (String) map.get("accountGrade");
		String contractWayGrade = (String) map.get("contractWayGrade");

		long listId = 0L;
		long changeID = 0L;
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		long policyId = 0L;
		// If the policy code cannot be resolved the error is only logged and policyId stays 0; the
		// request is still logged under 0, and validation later rejects the unknown policy code.
		try {
			policyId = PolicyLoanAgreementDao.getPolicyIdByPolicyCode(policyCode);
		} catch (GenericException e1) {
			Log.error(e1.getMessage());
		}

		UserTransaction ut = null;
		try {
			ut = Trans.getUserTransaction();
		} catch (Exception e1) {
			Log.error(e1.getMessage());
		}

		PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
		// 加入日志log
		try {
			// The request is logged in a separate transaction that commits at once, so the log row
			// survives a rollback of the main work in utran.
			ut.begin();
			listId = plqBean.insertPARA(policyId,
					"com.ralvafen.life.ps.pspolicyloan.PolicyLoanImpl",
					"applyPolicyLoan", map);
			ut.commit();
		} catch (Exception ex) {
			try {
				ut.rollback();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}

		HashMap result = new HashMap();
		new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
		PolicyLoanQueryDao policyLoanQueryDao = new PolicyLoanQueryDao();

		// innerList gathers one params map per product for the reply; the error handlers replace
		// it with a single error row.
		List innerList = new ArrayList();
		HashMap params = null;

		String accoName = "";
		String certCode = "";
		int bankCertiType = 0;
		String feeType = "";
		String tempAppId = "";
		String agreementCode = "";
		String gender = "";
		String birthday = "";
		String certType = "";
		String apply_amount = "";
		String csApplyNo = "";
		String errCode = "";
		long handlerId = 0L;
		String changeCause = "";
		UserTransaction utran = null;

		try {
			// utran wraps all of the main work; the non-20 path commits it once at the end, while
			// channel 20 commits it early and then opens a second one.
			utran = Trans.getUserTransaction();
			utran.begin();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// An empty or missing product list throws 35304 before anything else is checked.
			if (policyProductInfo != null && policyProductInfo.size() != 0) {

			} else {
				throw new AppException(35304);
			}
			// The channel must be non-empty and accepted by validateBizChannel; a non-numeric
			// channel raises NumberFormatException and so gives "99999".
			if (!"".equals(bizChannel) && bizChannel != null) {
				if (!policyLoanBean
						.validateBizChannel(Integer.parseInt(bizChannel))) {
					throw new AppException(20451);
				}
			} else {
				throw new AppException(20451);
			}

			if (!"".equals(serviceType) && serviceType != null) {
				// validateServiceType returns true for anything other than "7" or "9", which is
				// rejected unless the channel is 20; channel 20 accepts any non-empty service
				// type.
				if (validateServiceType(serviceType) && Integer.parseInt(bizChannel) != 20) {
					throw new AppException(39714);
				}
			} else {
				throw new AppException(39714);
			}

			// The account type, organ, account code, bank and account organ are required only
			// outside channel 20, where they come from the caller's fee map instead.
			if (Integer.parseInt(bizChannel) != 20) {
				if (!"".equals(accType) && accType != null) {
					if (validateAccType(accType)) {
						throw new AppException(68192);
					}
				} else {
					throw new AppException(68192);
				}

				if ("".equals(organId) || organId == null) {
					throw new AppException(39261);
				}
				if ("".equals(accCode) || accCode == null) {
					throw new AppException(39730);
				}
				if ("".equals(accBank) || accBank == null) {
					throw new AppException(39731);
				}
				if ("".equals(accOrganId) || accOrganId == null) {
					throw new AppException(39286);
				}
			}

			// Channel 9 requires a bank outlet code and a terminal code, and channels 10 and 12
			// require a terminal address.
			if (Integer.parseInt(bizChannel) == 9
					&& ("".equals(bankOutletsCode) || bankOutletsCode == null)) {
				throw new AppException(39282);
			}
			if (Integer.parseInt(bizChannel) == 9
					&& ("".equals(terminalCode) || terminalCode == null)) {
				throw new AppException(39706);
			}
			if (Integer.parseInt(bizChannel) == 10
					|| Integer.parseInt(bizChannel) == 12) {
				if ("".equals(terminalAddr) || terminalAddr == null) {
					throw new AppException(39707);
				}
			}
			// The transaction date must be present and strictly before the current time
			// (checkDate), or 39278 is thrown.
			if (transDate != null) {
				if (!checkDate(transDate)) {
					throw new AppException(39278);
				}
			} else {
				throw new AppException(39278);
			}
			// The policy code must exist according to checkPolicyCode; 91019 covers missing, empty
			// and unknown codes.
			if ("".equals(policyCode) || policyCode == null
					|| !policyLoanQueryDao.checkPolicyCode(policyCode)) {
				throw new AppException(91019);
			}
			InternetUtil util = new InternetUtil();
			ServicePub pub = new ServicePub();
			InternetServiceImpl isImpl = new InternetServiceImpl();
			Map checkCsFeeInfoPubMap = new HashMap();
			// For channel 20 the customer list and outlet fields are cleared, so the customer loop
			// below does nothing and the applicant details come from the applyInfo map.
			if (Integer.parseInt(bizChannel) == 20) {
				customInfo = new ArrayList();
				organId = "";
				bankOutletsCode = "";
				terminalCode = "";
				terminalAddr = "";
				String changeIdStr = (String) map.get("CHANGE_ID");
				// A missing apply number becomes "0", which later means "use the apply number of
				// the new change"; a missing CHANGE_ID becomes 0, which means "create a new
				// change".
				csApplyNo = StringUtils.isEmpty((String) map.get("CS_APPLY_NO"))?"0":(String) map.get("CS_APPLY_NO");
				changeID = StringUtils.isEmpty(changeIdStr)?0:Long.parseLong(changeIdStr);

				// The caller's applyInfo map is changed in place, with the date, apply way,
				// service 204, channel and policy code added before checkCsApplyInfoPub validates
				// it and returns the map used from here on.
				Map checkCsApplyInfoPubMap = (Map) map.get("applyInfo");
				checkCsApplyInfoPubMap.put("APPLY_DATE",
						DateUtil.date2String(transDate));
				checkCsApplyInfoPubMap.put("APPLY_WAY", serviceType);
				checkCsApplyInfoPubMap.put("SERVICE_ID", "204");
				checkCsApplyInfoPubMap.put("BIZ_CHANNEL", bizChannel);
				checkCsApplyInfoPubMap.put("POLICY_CODE", policyCode);
				checkCsApplyInfoPubMap = isImpl
						.checkCsApplyInfoPub(checkCsApplyInfoPubMap);
				ContractMasterModel cmModel = UnitsData
						.getContractMasterModel(policyId);
				// The apply info is saved under changeID, which is still 0 when the caller passed
				// no CHANGE_ID.
				util.savePolicyChangeApplyInfo(changeID,
						checkCsApplyInfoPubMap);

				// The csFeeInfo map is filled the same way and validated by checkCsFeeInfoPub; the
				// apply fields are then merged into it, so normalCancelCheck and the later fee and
				// confirm calls see both sets.
				checkCsFeeInfoPubMap = (Map) map.get("csFeeInfo");
				checkCsFeeInfoPubMap.put("PAY_MODE", payMode);
				checkCsFeeInfoPubMap.put("ACCOUNT_TYPE", accType);
				checkCsFeeInfoPubMap.put("BANK_CODE", accBank);
				checkCsFeeInfoPubMap.put("BANK_ACCOUNT", accCode);
				checkCsFeeInfoPubMap.put("ORGAN_ID", accOrganId);
				checkCsFeeInfoPubMap.put("SERVICE_ID", "204");
				checkCsFeeInfoPubMap.put("BIZ_CHANNEL", bizChannel);
				checkCsFeeInfoPubMap.put("POLICY_CODE", policyCode);
				checkCsFeeInfoPubMap = isImpl
						.checkCsFeeInfoPub(checkCsFeeInfoPubMap);
				checkCsFeeInfoPubMap.putAll(checkCsApplyInfoPubMap);

				// 逻辑校验
				isImpl.normalCancelCheck(checkCsFeeInfoPubMap);
				
				// The applicant id, certificate code and type come from the checked apply info,
				// because channel 20 has no customer list.
				tempAppId=(String) checkCsApplyInfoPubMap.get("APPLICANT_ID");
				certCode=(String) checkCsApplyInfoPubMap.get("CERTI_CODE");
				certType=(String) checkCsApplyInfoPubMap.get("CERTI_TYPE");
				
				//通过recordCode获取Handler Id
				InternetServiceDao dao=new  InternetServiceDao();
				// The handler id is looked up only when a record code is given; otherwise it stays
				// 0 and is stored as 0 on the change.
				String recordCode = (String) checkCsApplyInfoPubMap.get("RECORD_CODE");
				if(StringUtil.isNotEmpty(recordCode)){
					handlerId = dao.getEmpId(recordCode);
				}
				
				changeCause = (String) checkCsApplyInfoPubMap.get("MODIFY_CAUSE");

			}
			// When a stored bank account exists, its name, certificate type and code are the
			// defaults for the payee; the customer loop below may replace the certificate code.
			BankAccountModel bankAccountModel = BankAccount.getBankAccount(accBank, accCode);
			if (bankAccountModel != null) {
				bankCertiType = Integer.parseInt(bankAccountModel.getCertiType().toString());
				accoName = bankAccountModel.getAccoName();
				certCode = bankAccountModel.getCertiCode();
			}
			policyLoanBean.doPolicyUpdateByPolCode(policyCode);
			// Each customer entry must have an applicant id, an M/F gender, a birthday in
			// yyyy-MM-dd, a certificate type and a certificate code, and all of them must match
			// the stored customer.
			for (int i = 0; i < customInfo.size(); i++) {
				Map cusInfo = (Map) customInfo.get(i);
				tempAppId = (String) cusInfo.get("applicantId");
				certCode = (String) cusInfo.get("certCode");
				gender = (String) cusInfo.get("gender");
				birthday = (String) cusInfo.get("birthday");
				certType = (String) cusInfo.get("certType");

				if ("".equals(tempAppId) || tempAppId == null) {
					throw new AppException(580207);
				}
				if ("".equals(gender) || gender == null
						|| validateGender(gender.toString())) {
					throw new AppException(160238);
				}
				if ("".equals(birthday) || birthday == null) {
					throw new AppException(20183);
				}
				Date tmpDate = null;
				try {
					// SimpleDateFormat is lenient by default, so only text that cannot be parsed
					// fails here; whether the date itself is correct is checked against the
					// customer record below.
					tmpDate = new Date(dateFormat.parse(birthday).getTime());
				} catch (ParseException e) {
					throw new AppException(20183);
				}
				if ("".equals(certType) || certType == null) {
					throw new AppException(160237);
				}
				if ("".equals(certCode) || certCode == null) {
					throw new AppException(160251);
				}

				HashMap hmApply = null;

				int applicantId = Integer.parseInt(tempAppId);
				CustomerModel custModel = UnitsData
						.getCustomerModel(applicantId);

				UnitsData.getContractMasterModel(policyId);

				// The birthday test uses endsWith, e.g. an input of "1980-05-06" matches a stored
				// date that formats as "1980-05-06", and so does any longer string ending in that
				// text.
				if (!(cusInfo.get("birthday").toString()).endsWith(dateFormat
						.format(custModel.getBirthday()))) {
					throw new AppException(39288);
				}
				if (!(cusInfo.get("certType").toString()).equals(custModel
						.getCertiType().toString())) {
					throw new AppException(39289);
				}
				//比较身份证号
				String certCode1=cusInfo.get("certCode").toString();
				String certCode2=custModel.getCertiCode();
				// When the lengths differ, the input code is converted with getOtherCertiCode and
				// then compared; when the lengths are equal the codes must match exactly, and
				// either failure gives 39290.
				if(certCode1.length() != certCode2.length()){
					String otherCertiCode18=policyLoanBean.getOtherCertiCode(certCode1);
					if(!otherCertiCode18.equals(certCode2))
						throw new AppException(39290);
				}
				else if (!(certCode1).equals(certCode2)) {
					throw new AppException(39290);
				}
				if (!(cusInfo.get("gender").toString()).equals(custModel
						.getGender())) {
					throw new AppException(39291);
				}			

				// With no stored bank account, the payee name, certificate code and type come from
				// the customer, so the last customer in the list decides them.
				if (bankAccountModel == null) {
					accoName = custModel.getRealName();
					certCode = custModel.getCertiCode();
					bankCertiType = custModel.getCertiType().intValue();
				}
				//如果银行账户证件为身份证且与录入的身份证号位数不同，则换算后比较。
				if(bankAccountModel != null &&certType.equalsIgnoreCase("1") && 
						bankAccountModel.getCertiType()!= null && 
						bankAccountModel.getCertiType().intValue() ==1 && 
						bankAccountModel.getCertiCode()!= null &&
						!"".equals(bankAccountModel.getCertiCode()) &&
						(certCode.length() != bankAccountModel.getCertiCode().length())){
					// If the stored account holds the other-length form of the entered code, the
					// stored form replaces it, so that the fee record matches the account.
					String otherCertiCode=policyLoanBean.getOtherCertiCode(bankAccountModel.getCertiCode());
					if(otherCertiCode.equals(certCode)){
						certCode=bankAccountModel.getCertiCode();								
					}						
				}
			}
			ContractMasterModel contractMasterModel = UnitsData
					.getContractMasterModel(policyId);
			// Only money id 1 is accepted, the same rule as in the discharge flow.
			if (contractMasterModel.getMoneyId().intValue() != 1) {
				throw new AppException(39297);
			}
			// An empty applicant id or certificate type is passed as 0, which happens for channel
			// 20 when the apply info lacks them.
			policyLoanBean.checkPlyLoanAuditLockInputParam(contractMasterModel,
					new Long(bizChannel).intValue(), bankOutletsCode,
					terminalCode, terminalAddr, transDate, serviceType,
					StringUtils.isEmpty(tempAppId) ? 0 : new Long(tempAppId).intValue(),
					StringUtils.isEmpty(certType) ? 0 : new Long(certType).intValue(),
					certCode, serviceType, organId, "1");
			PolicyChangeModel psModel = new PolicyChangeModel();
			ValidateBaseBean checkbean = new ValidateBaseBean();
			// A policy that checkPolicyHasLoanByPol reports as already having a loan is rejected
			// with 33960.
			if (checkbean.checkPolicyHasLoanByPol(policyId, "1")) {
				throw new AppException(33960);
			}
			PolicyLoanHelper helper = new PolicyLoanHelper();
			helper.checkDetail(contractMasterModel, psModel, null);
			com.ralvafen.life.ps.alter.loan.PolicyLoanDAO pLoanDao = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
			// The policy-level allowed amount is passed to checkDetailAdd with an empty channel,
			// so its minimum, freelook and premium checks run for every channel, including 20.
			BigDecimal loanInterestCapital = pLoanDao.getLoanPolicyAllowed(policyId,
					new java.sql.Date(transDate.getTime()));
			checkDetailAdd(loanInterestCapital, transDate, contractMasterModel, "");

			Long itemId = null;

			BigDecimal policyLoanAmt = new BigDecimal(0);
			
			HashMap productDesc = new HashMap();

			// This first loop only validates each product and adds up the requested amounts; the
			// change does not exist yet, so changeID is still 0 unless channel 20 supplied it.
			for (int i1 = 0; i1 < policyProductInfo.size(); i1++) {

				HashMap productInfo = (HashMap) policyProductInfo.get(i1);

				String product_num = (String) productInfo.get("product_num");

				// check product num
				productDesc = policyLoanBean.getProductDesc(policyId, new Long(
						product_num), changeID,
						new java.sql.Date(transDate.getTime()));

				// A product that getProductDesc cannot match to an item gives 20178.
				if (productDesc.get("item_id") != null) {
					itemId = new Long((String) productDesc.get("item_id"));
				} else {
					throw new AppException(20178);
				}
				
				// 查询该险种当前可贷金额
				
				com.ralvafen.life.ps.alter.loan.PolicyLoanDAO policyLoan = 
					new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
				// The allowed amount for each item is rounded half-up to 2 places before the
				// minimum test, e.g. 999.995 becomes 1000.00 and passes, while 999.994 becomes
				// 999.99 and throws 39284.
				BigDecimal allowedAmt = policyLoan.getNowLoanProdAllowed(
							0, itemId, new java.sql.Date(transDate.getTime()), 1);
				allowedAmt = allowedAmt.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (allowedAmt.doubleValue() < 1000) {
					throw new AppException(39284);
				}
				BigDecimal applyAmount = NumberUtil.toBigDecimal((String) productInfo.get("apply_amount"));
				// Channel 20 adds a claim check and a repeat loan check, and requires a whole
				// amount above zero, e.g. 1500 passes and 1500.50 fails the %1 test; it does not
				// compare with the item's allowed amount.
				if(Integer.parseInt(bizChannel)==20){
					if(policyLoan.hasClaimed(itemId))
						throw new AppException(34216);
					ValidateBaseBean  validateBaseBean =new ValidateBaseBean();
					if(validateBaseBean.checkPolicyHasLoanByPol(policyId, "1"))
						throw new AppException(33960);//该保单在一定期限内已承做过保单质押贷款
					if(applyAmount==null)
                        throw new AppException(1000043, "贷款金额必输且必须为有效数字");
                    else if(applyAmount.doubleValue()<=0||applyAmount.doubleValue()%1!=0)
                        throw new AppException(1000043, "贷款金额必须为大于零的正整数");
				}
				else if (applyAmount.doubleValue() > allowedAmt.doubleValue())
					throw new AppException(37104, "录入的险种贷款金额["
							+ new BigDecimal((String) productInfo
									.get("apply_amount")) + "]，大于险种当前可贷金额["
							+ (allowedAmt) + "]");

				
				// The total adds up the raw request strings, not the 2-place rounded amounts that
				// are later passed to the disposal.
				policyLoanAmt = policyLoanAmt.add(new BigDecimal(
						(String) productInfo.get("apply_amount")));
			}
			// Service id 204 identifies a loan change throughout this method: limit lookup,
			// genNewPSRecord, isPsPolicyLoanPly and the apply and fee maps.
			int serviceId = 204;
			//客户分群、账户分群、契约通道分群判断及线上保全限额校验

			if (StringUtil.isNotEmpty(eIdentityGrade) &&
					StringUtil.isNotEmpty(accountGrade) &&
					StringUtil.isNotEmpty(contractWayGrade)) {
				   // When all three grades are given, each must be "1", "2" or "3"; when none is
				   // given the checks are skipped; any mix of given and missing gives 39792.
				   if (!("1".equals(eIdentityGrade) || "2"
								.equals(eIdentityGrade) || "3"
								.equals(eIdentityGrade))) {
						throw new AppException(39789);
					}
					// 账户分群校验
					if (!("1".equals(accountGrade) || "2"
							.equals(accountGrade) || "3"
							.equals(accountGrade))) {
						throw new AppException(39790);
					}
					// 契约通道分群校验
					if (!("1".equals(contractWayGrade) || "2"
							.equals(contractWayGrade) || "3"
							.equals(contractWayGrade))) {
						throw new AppException(39791);
					}
			} else if (StringUtil.isEmpty(eIdentityGrade) &&
					StringUtil.isEmpty(accountGrade) &&
					StringUtil.isEmpty(contractWayGrade)) {
				   //不用进行判断
			}else {
				throw new AppException(39792);
			}
			
			// The period amount already recorded for this service and channel is increased by this
			// request's total before being compared with the configured limit.
			BigDecimal periodPrem = policyLoanBean.getPeriodPrem(transDate,serviceId,Integer.parseInt(bizChannel));
			periodPrem = periodPrem.add(policyLoanAmt);
			
			String payType = "1";//放款方式
			String limitType = "2";//限额类型
			// The limit is applied only when a channel-pay rule exists and the combined amount is
			// above zero, e.g. 30000 already recorded plus 5000 requested against a limit of 34000
			// gives 39793.
			int channelPayCount = policyLoanBean.getCsOutChannelPay(serviceId,Integer.parseInt(bizChannel),eIdentityGrade, accountGrade, contractWayGrade,payType,limitType,null);
			if (periodPrem.compareTo(new BigDecimal(0)) > 0 && channelPayCount > 0) {
				BigDecimal limitAmount = policyLoanBean.getCsOutLimitAmount(serviceId,Integer.parseInt(bizChannel),eIdentityGrade, accountGrade, contractWayGrade,payType,limitType,null);
				if (periodPrem.compareTo(limitAmount) > 0) {
					throw new AppException(39793);
				}
			}
			BigDecimal policyAmount;
			com.ralvafen.life.ps.alter.loan.PolicyLoanDAO commonDao = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
			// The summed request must also fit the policy's current maximum loan; if it does not,
			// 37104 carries both figures in its text.
			policyAmount = commonDao.getNowLoanPolicyAllowed(policyId, null, null, new java.sql.Date(transDate.getTime()));
			if (policyLoanAmt.compareTo(policyAmount) > 0) {
				throw new AppException(37104,
						"录入的保单贷款合计[" + policyLoanAmt + "]大于保单当前最高可贷金额["
								+ policyAmount + "]");
			}

			// A new change is created unless channel 20 supplied an existing CHANGE_ID; the amount
			// is the total rounded half-up to 2 places.
			if(("20".equals(bizChannel) && changeID==0)||(!"20".equals(bizChannel))){
				changeID = policyLoanBean.genNewPSRecord(contractMasterModel, Integer
						.parseInt(bizChannel), bankOutletsCode, terminalCode,
						terminalAddr, transDate, Integer.parseInt("1"),
						StringUtils.isEmpty(tempAppId) ? 0 : Integer.parseInt(tempAppId),
						Integer.parseInt(serviceType), organId, Integer
								.parseInt("1"), policyLoanAmt.setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue(), 204L);
			}
			// The apply-info date and pending-case checks run against the change that is now in
			// use, whether new or supplied.
			ValidateBaseBean vbb = new ValidateBaseBean();
			vbb.checkApplyInfoDateValidate(changeID,
					policyId);  
       		PendingCaseDisposalBean pendingBean = new PendingCaseDisposalBean();
       		 if (pendingBean.hasPendingCase(changeID)) {
                                       throw new AppException(30235);
                       }
			// The change row is read through the for-update accessor inside utran before the
			// agreement code is looked up.
			UnitsData.getPolicyChangeModelForUpdate(changeID);
			policyCode = contractMasterModel.getPolicyCode();
			// 获取借款协议号
			PolicyLoanAgreementDao loanDAO = new PolicyLoanAgreementDao();
			agreementCode = loanDAO.getPolicyLoanAgreementCode(policyCode);

			contractMasterModel = UnitsData
					.getContractMasterModel(policyId);

			PolicyChangeModel pcModel = UnitsData
					.getPolicyChangeModel(changeID);
			// The payee account is checked only outside channel 20; certType must be numeric here
			// or a NumberFormatException gives "99999".
			if(!"20".equals(bizChannel)){
				policyLoanBean.checkPlyLoanDisposalInputParam(accBank, accCode,
							accoName, accType, Integer.parseInt(certType), certCode,
							accOrganId);
			}

			// The change must belong to this policy as service 204 and be in status "0" before the
			// loan is disposed.
			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeID, 204L)) {
				throw new AppException(39741);
			}
			if (!"0".equals(pcModel.getChangeStatus())) {
				throw new AppException(39742);
			}
			// The second loop fills arrays with one slot per product in request order, for
			// disposePolicyLoanForAllCS, and builds the reply rows.
			Long[] itemArray = new Long[policyProductInfo.size()];
			Double[] amtArray = new Double[policyProductInfo.size()];
			Double[] loanRateFromPageArray = new Double[policyProductInfo.size()];
			Long specialLoanType = null;
			for (int i2 = 0; i2 < policyProductInfo.size(); i2++) {

				HashMap productInfo = (HashMap) policyProductInfo.get(i2);

				String product_num = (String) productInfo.get("product_num");

				// check product num
				productDesc = policyLoanBean.getProductDesc(policyId,
						new Long(product_num), changeID,
						new java.sql.Date(transDate.getTime()));

				params = new HashMap();
				itemArray[i2] = new Long((String) productDesc.get("item_id"))
						.longValue();
				amtArray[i2] = new BigDecimal((String) productInfo.get("apply_amount")).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				// Every product is passed a page loan rate of 0.
				loanRateFromPageArray[i2] = Double.parseDouble("0");

				params.put("error_code", "0");
				// Each reply row repeats the change record text that the change had before the
				// fees were disposed.
				params.put("error_desc", pcModel.getChangeRecord());
				params.put("product_num",
						(String) productInfo.get("product_num"));
				params.put("product_abbr",
						(String) productDesc.get("product_abbr"));					

				BigDecimal product_loan_rate = (productDesc
						.get("product_loan_rate") == null) ? new BigDecimal(0)
						: (BigDecimal) productDesc.get("product_loan_rate");
				// A missing extension date is reported as today's date, and a missing loan rate as
				// 0.
				Date loan_extension_date = (productDesc
						.get("loan_extension_date") == null) ? new Date()
						: (Date) productDesc.get("loan_extension_date");
				// The rate is formatted to 4 places, e.g. 0.055 becomes 0.0550 in the reply.
				params.put("product_loan_rate", new BigDecimal(String.format(
						"%.4f", product_loan_rate.doubleValue())));
				SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
				String loan_extension_date_str = dateFm
						.format(loan_extension_date);
				params.put("loan_extension_date", loan_extension_date_str);

				innerList.add(params);
			}
			try {
				// 保单贷款抽档
				PolicyLoanDisposal pd = new PolicyLoanDisposal(null);
				// disposePolicyLoanForAllCS receives the item ids, the 2-place amounts, the zero
				// rates and a null special loan type; any exception it throws is passed on to the
				// catches below.
				pd.disposePolicyLoanForAllCS(policyId, changeID,
						new java.sql.Date(transDate.getTime()), itemArray,
						amtArray, loanRateFromPageArray, Long
								.parseLong("0"), Long.parseLong("1"),
						specialLoanType, Long.parseLong("0"));
			} catch (Exception e) {
				throw e;
			}

			//收费
            FeeDisposalBean feeDisposalBean = new FeeDisposalBean();
            // A loan that produced no fee entry is rejected with 39723 before tpFeeDisposalMain
            // runs.
            int	feeFlag = feeDisposalBean.checkHaveFee(pcModel.getChangeId(),1);
            if (feeFlag ==0){
                throw new AppException(39723);
            }
            feeDisposalBean.tpFeeDisposalMain(pcModel.getChangeId());
            // Channel 20 saves the fees from the validated fee map, and the other channels save
            // them from the account fields gathered above.
            if ("20".equals(bizChannel)) {
		        pub.disposeSaveSinglePolicyFee(policyId,changeID, checkCsFeeInfoPubMap);
	        } else {
		        FeeDisposal disposal = new FeeDisposal();
		        disposal.disposeSaveSinglePolicyFee(changeID, accCode, accBank,
			        accoName, accType, String.valueOf(certType), certCode,
			        accOrganId, Integer.parseInt(payMode));
	        }
            GenericServiceHelper hr = ServiceHelperFactory.getServiceHelper(pcModel.getServiceId()
					.longValue());
			pcModel.setChangeRecord(hr.getChangeRecord(pcModel.getChangeId(), 1));
			// The approval level and finish time are set on the model; they are stored by
			// storePolicyChangeModel in either branch below.
			pcModel.setApprLevel("1");
			pcModel.setFinishTime(new Timestamp(System.currentTimeMillis()));
			
			// For channel 20 the change stays in status "0", takes the handler and cause from the
			// apply info, and shares or adopts the multi-change apply number.
			if ("20".equals(bizChannel)) {
				pcModel.setHandlerId(new BigDecimal(handlerId));
				pcModel.setChangeCause(changeCause);
				pcModel.setChangeStatus("0");
				// A "0" apply number means none was supplied, so the new change's own apply number
				// is returned to the caller; otherwise the supplied number is written onto the
				// change.
				if ("0".equals(csApplyNo)) {
					csApplyNo = pcModel.getApplyCodeForMultiCS();
				} else {
					pcModel.setApplyCodeForMultiCS(csApplyNo);
				}
				UnitsData.storePolicyChangeModel(pcModel);
				// The loan and fee work is committed before the rule check, so a rule failure
				// rolls back only the second transaction and the stored change remains.
				utran.commit();

				// 规则校验
				utran = Trans.getUserTransaction();
				utran.begin();// 开启一个校验事务
				try {
					PolicyChangeModel policyChangeModelFee = UnitsData
							.getPolicyChangeModel(changeID);
					XmlParseDAO parseDao = new XmlParseDAO();
					// 获取交易用交易人信息
					LifeUser lifeuser = parseDao.getLifeUser("0");
					PSEvent event = new PSEvent(new CSHttpServletRequest(),
							lifeuser);
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee, event);
				} catch (GenericException ge) {
					// A rule-check failure sets errCode "2"; the finally block then puts "2" as
					// the returned error_code over the exception's own code.
					errCode = "2";
					throw ge;
				}
				//end 规则校验
				pub.confirmAlteration(changeID, checkCsFeeInfoPubMap);//保全确认
				utran.commit();
			} else {
				// The other channels set status "9", which policyLoanPSConfirm requires, and store
				// the change before calling it.
				pcModel.setChangeStatus("9");
				UnitsData.storePolicyChangeModel(pcModel);
				// 确认
				HashMap params2 = null;
				// policyLoanPSConfirm reports its errors in a map instead of throwing, so the code
				// is checked here and rethrown to roll back utran.
				params2 = policyLoanPSConfirm(policyId, changeID);
				String errorCode = (String) params2.get("error_code");
				if (!"0".equals(errorCode)) {
					// The confirm error code must be numeric; "99999" becomes AppException 99999.
					throw new AppException(Long.valueOf(errorCode)
							.longValue());
				}
				policyLoanBean.generatePSEffectMessage(changeID, 3L);
				utran.commit();
			}
			result.put("error_code", "0");// 返回代码（0 成功，非0 错误信息返回）
			result.put("error_desc", pcModel.getChangeRecord());
			result.put("policy_id", String.valueOf(policyId));
			result.put("policy_code", policyCode);
			result.put("change_id", String.valueOf(changeID));
			result.put("agree_code", agreementCode);

		} catch (AppException e) {
			// On failure the reply keeps the ids and agreement code known so far, holds one error
			// row in loan_info, and rolls back utran; rollback errors are ignored.
			e.printStackTrace(System.out);
			innerList = new ArrayList();
			// When the product loop has already run, params is the last product's map and its
			// values are overwritten with the error values.
			if (params == null) {
				params = new HashMap();
			}
			params.put("error_code", String.valueOf(e.getErrorCode()));
			params.put("error_desc", e.getErrorDescription("211"));
			params.put("product_num", "");
			params.put("product_abbr", "0");
			params.put("product_loan_rate", "0");
			params.put("loan_extension_date", "");
			innerList.add(params);
			result = new HashMap();
			result.put("policy_id", String.valueOf(policyId));
			result.put("policy_code", policyCode);
			result.put("change_id", String.valueOf(changeID));
			result.put("agree_code", agreementCode);
			result.put("error_code", String.valueOf(e.getErrorCode()));
			result.put("error_desc", e.getErrorDescription("211"));
			try {
				utran.rollback();
			} catch (Exception ex) {

			}
		} catch (GenericException ge) {
			ge.printStackTrace(System.out);
			innerList = new ArrayList();
			if (params == null) {
				params = new HashMap();
			}
			params.put("error_code", String.valueOf(ge.getErrorCode()));
			params.put("error_desc", ge.getErrorDescription("211"));
			params.put("product_num", "");
			params.put("product_abbr", "0"); 
			params.put("product_loan_rate", "0");
			params.put("loan_extension_date", "");
			innerList.add(params);
			result = new HashMap();
			result.put("policy_id", String.valueOf(policyId));
			result.put("policy_code", policyCode);
			result.put("change_id", String.valueOf(changeID));
			result.put("agree_code", agreementCode);
			result.put("error_code", String.valueOf(ge.getErrorCode()));
			result.put("error_desc", ge.getErrorDescription("211"));
			try {
				utran.rollback();
			} catch (Exception ex) {

			}
		} catch (Exception ee) {
			ee.printStackTrace(System.out);
			innerList = new ArrayList();
			if (params == null) {
				params = new HashMap();
			}
			params.put("error_code", "99999");
			params.put("error_desc", getErrorInfo(ee
					.getStackTrace()));
			params.put("product_num", "");
			params.put("product_abbr", "0"); 
			params.put("product_loan_rate", "0");
			params.put("loan_extension_date", "");
			innerList.add(params);
			result = new HashMap();
			result.put("policy_id", String.valueOf(policyId));
			result.put("policy_code", policyCode);
			result.put("change_id", String.valueOf(changeID));
			result.put("agree_code", agreementCode);
			result.put("error_code", "99999");
			result.put("error_desc", getErrorInfo(ee
					.getStackTrace()));
			try {
				utran.rollback();
			} catch (Exception ex) {

			}
		} finally {
			// The apply number and loan_info are added to every reply, on success or failure,
			// before the result is logged.
			result.put("CS_APPLY_NO", csApplyNo);
			result.put("loan_info", innerList);
			if ("2".equals(errCode)) {
				result.put("error_code", errCode);
			}

			try {
				ut.begin();
				// serviceType and bizChannel are parsed as longs inside this try, so a missing
				// value only stops the log update and does not change the returned result.
				plqBean.updatePARA(listId, Long.parseLong(serviceType),
						changeID, Long.parseLong(bizChannel), result);
				ut.commit();
			} catch (Exception ex) {
				try {
					ut.rollback();
				} catch (Exception e) {
					Log.error(e.getMessage());
				}
			}
		}
		return result;
	}// End Of applyPolicyLoan

	/**
	 * Runs a whole loan-repayment (discharge) request from a map: logging, input and customer
	 * checks, a per-product limit, creating a service-302 change, an interest-first split of each
	 * product's amount over its accounts, fee disposal, and confirmation. The reply lists the
	 * capital and interest per product under discharge_loan_info.
	 */
	public HashMap applyPolicyDischargeLoan(Map map) {
		List customInfo = (List) map.get("custom_info");
		List policyProductInfo = (List) map.get("policyProductInfo");
		String bizChannel = (String) map.get("bizChannel");
		String serviceType = (String) map.get("serviceType");
		String accType = (String) map.get("accType");
		String organId = (String) map.get("organId");
		String accOrganId = (String) map.get("accOrganId");
		String accCode = (String) map.get("accCode");
		String accBank = (String) map.get("accBank");
		String bankOutletsCode = (String) map.get("bankOutletsCode");
		String terminalCode = (String) map.get("terminalCode");
		String terminalAddr = (String) map.get("terminalAddr");
		Date transDate = (Date) map.get("transDate");
		String policyCode = (String) map.get("policyCode");
		String payMode = (String) map.get("payMode");
		
		String eIdentityGrade = (String) map.get("eIdentityGrade");
		String accountGrade = (String) map.get("accountGrade");
		String contractWayGrade = (String) map.get("contractWayGrade");

		long listId = 0L;
		long changeID = 0L;
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		long policyId = 0L;
		try {
			// The policy id is resolved through the agreement DAO of the pspolicyloanagreement
			// package; a failure leaves it at 0, as in applyPolicyLoan.
			policyId = com.ralvafen.life.ps.pspolicyloanagreement.PolicyLoanAgreementDao.getPolicyIdByPolicyCode(policyCode);
		} catch (GenericException e1) {
			Log.error(e1.getMessage());
		}

		UserTransaction ut = null;
		try {
			ut = Trans.getUserTransaction();
		} catch (Exception e1) {
			Log.error(e1.getMessage());
		}

		PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
		// 加入日志log
		try {
			ut.begin();
			listId = plqBean.insertPARA(policyId,
					"com.ralvafen.life.ps.pspolicyloan.PolicyLoanImpl",
					"applyPolicyDischargeLoan", map);
			ut.commit();
		} catch (Exception ex) {
			try {
				ut.rollback();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}

		HashMap result = new HashMap();
		com.ralvafen.life.ps.alter.loan.PolicyLoanDAO dao = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
		PolicyLoanQueryDao policyLoanQueryDao = new PolicyLoanQueryDao();

		List innerList = new ArrayList();
		HashMap params = null;

		String accoName = "";
		String certCode = "";
		int bankCertiType = 0;
		String feeType = "";
		String tempAppId = "";
		String agreementCode = "";
		String gender = "";
		String birthday = "";
		String certType = "";
		String apply_amount = "";

		UserTransaction utran = null;

		try {
			utran = Trans.getUserTransaction();
			utran.begin();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			if (policyProductInfo != null && policyProductInfo.size() != 0) {

			} else {
				throw new AppException(35304);
			}
			if (!"".equals(bizChannel) && bizChannel != null) {
				if (!policyLoanBean
						.validateBizChannel(Integer.parseInt(bizChannel))) {
					throw new AppException(20451);
				}
			} else {
				throw new AppException(20451);
			}

			if (!"".equals(serviceType) && serviceType != null) {
				// Unlike applyPolicyLoan there is no channel-20 exemption: the service type must
				// be "7" or "9" here.
				if (validateServiceType(serviceType)) {
					throw new AppException(39714);
				}
			} else {
				throw new AppException(39714);
			}

			// The account type, organs, account code and bank are required for every channel in
			// this flow.
			if (!"".equals(accType) && accType != null) {
				if (validateAccType(accType)) {
					throw new AppException(68192);
				}
			} else {
				throw new AppException(68192);
			}

			if ("".equals(organId) || organId == null) {
				throw new AppException(39261);
			}
			if ("".equals(accOrganId) || accOrganId == null) {
				throw new AppException(39286);
			}	
			if("".equals(accCode) || accCode == null){
				throw new AppException(39730);
			}
			if("".equals(accBank) || accBank == null){
				throw new AppException(39731);
			}

			if (Integer.parseInt(bizChannel) == 9
					&& ("".equals(bankOutletsCode) || bankOutletsCode == null)) {
				throw new AppException(39282);
			}
			if (Integer.parseInt(bizChannel) == 9
					&& ("".equals(terminalCode) || terminalCode == null)) {
				throw new AppException(39706);
			}
			if (Integer.parseInt(bizChannel) == 10
					|| Integer.parseInt(bizChannel) == 12) {
				if ("".equals(terminalAddr) || terminalAddr == null) {
					throw new AppException(39707);
				}
			}
			if (transDate != null) {
				if (!checkDate(transDate)) {
					throw new AppException(39278);
				}
			} else {
				throw new AppException(39278);
			}
			if ("".equals(policyCode) || policyCode == null
					|| !policyLoanQueryDao.checkPolicyCode(policyCode)) {
				throw new AppException(91019);
			}

			BankAccountModel bankAccountModel = BankAccount.getBankAccount(accBank, accCode);
			if (bankAccountModel != null) {
				bankCertiType = Integer.parseInt(bankAccountModel
						.getCertiType().toString());
				accoName = bankAccountModel.getAccoName();
				certCode = bankAccountModel.getCertiCode();
			}

			policyLoanBean.doPolicyUpdateByPolCode(policyCode);
			for (int i = 0; i < customInfo.size(); i++) {
				Map cusInfo = (Map) customInfo.get(i);
				tempAppId = (String) cusInfo.get("applicantId");
				certCode = (String) cusInfo.get("certCode");
				gender = (String) cusInfo.get("gender");
				birthday = (String) cusInfo.get("birthday");
				certType = (String) cusInfo.get("certType");
				// apply_amount is read from the customer entry, but the discharged amounts come
				// from the per-product entries.
				apply_amount = (String) cusInfo.get("apply_amount");

				if ("".equals(tempAppId) || tempAppId == null) {
					throw new AppException(580207);
				}
				if ("".equals(gender) || gender == null
						|| validateGender(gender.toString())) {
					throw new AppException(160238);
				}
				if ("".equals(birthday) || birthday == null) {
					throw new AppException(20183);
				}
				Date tmpDate = null;
				try {
					tmpDate = new Date(dateFormat.parse(birthday)
							.getTime());
				} catch (ParseException e) {
					throw new AppException(20183);
				}
				if ("".equals(certType) || certType == null) {
					throw new AppException(160237);

				}
				if ("".equals(certCode) || certCode == null) {
					throw new AppException(160251);
				}

				HashMap hmApply = null;

				// 根据applicantId获取客户信息
				 int applicantId = Integer.parseInt(tempAppId);
				 CustomerModel custModel = UnitsData.getCustomerModel(applicantId); 

				 UnitsData.getContractMasterModel(policyId);

				 if(!(cusInfo.get("birthday").toString()).endsWith(dateFormat
				 .format(custModel.getBirthday()))){
				 throw new AppException(39288);
				 }
				 if(!(cusInfo.get("certType").toString()).equals(custModel
				 .getCertiType().toString())){
				 throw new AppException(39289);
				 }
				 
				//比较身份证号
					String certCode1=cusInfo.get("certCode").toString();
					String certCode2=custModel.getCertiCode();
					if(certCode1.length() != certCode2.length()){
						String otherCertiCode18=policyLoanBean.getOtherCertiCode(certCode1);
						if(!otherCertiCode18.equals(certCode2))
							throw new AppException(39290);
					}
					else if (!(certCode1).equals(certCode2)) {
						throw new AppException(39290);
					}
				 if(!(cusInfo.get("gender").toString()).equals(custModel
				 .getGender())){
				 throw new AppException(39291);
				 }	
	
				if (bankAccountModel == null) {
					accoName = custModel.getRealName();
						certCode = custModel.getCertiCode();
						bankCertiType = custModel.getCertiType().intValue();
				}
				//如果银行账户证件为身份证且与录入的身份证号位数不同，则换算后比较。
				if(bankAccountModel != null &&certType.equalsIgnoreCase("1") && 
						bankAccountModel.getCertiType()!= null && 
						bankAccountModel.getCertiType().intValue() ==1 && 
						bankAccountModel.getCertiCode()!= null &&
						!"".equals(bankAccountModel.getCertiCode()) &&
						(certCode.length() != bankAccountModel.getCertiCode().length())){
					String otherCertiCode=policyLoanBean.getOtherCertiCode(bankAccountModel.getCertiCode());
					if(otherCertiCode.equals(certCode)){
						certCode=bankAccountModel.getCertiCode();								
					}						
				}
			}

			ContractMasterModel contractMasterModel = UnitsData
					.getContractMasterModel(policyId);
			if (contractMasterModel.getMoneyId().intValue() != 1) {
				throw new AppException(39297);
			}
			PolicyChangeModel psModel = new PolicyChangeModel();
			// tempAppId and certType are parsed without an empty check, so an empty customer list
			// leaves them as "" and gives NumberFormatException, reported as "99999".
			policyLoanBean.checkPlyDischargeLoanAuditLockInputParam(contractMasterModel,
					psModel, Integer.parseInt(bizChannel), bankOutletsCode,
					terminalCode, terminalAddr, transDate, serviceType,
					new Long(tempAppId).intValue(), Integer.parseInt(certType),
					certCode, serviceType, organId, "1");
			ValidateBaseBean checkbean = new ValidateBaseBean();
			// A policy that checkPolicyHasLoanByPol reports as already having a loan is rejected
			// with 33960 here as well.
			if (checkbean.checkPolicyHasLoanByPol(policyId, "1")) {
				throw new AppException(33960);
			}
			DischargeLoanHelper helper = new DischargeLoanHelper();
			helper.checkDetail(contractMasterModel, psModel, null);

			Long itemId = null;

			BigDecimal applyTotalAmt = new BigDecimal(0);
			
			HashMap productDesc = new HashMap();

			// The first loop checks each product's amount against its dischargeable capital plus
			// interest and adds up the total; the change is not created until after this loop.
			for (int i1 = 0; i1 < policyProductInfo.size(); i1++) {

				HashMap productInfo = (HashMap) policyProductInfo.get(i1);

				String product_num = (String) productInfo.get("product_num");

				// check product num
				productDesc = policyLoanBean.getProductDesc(policyId, new Long(
						product_num), changeID,
						new java.sql.Date(transDate.getTime()));

				if (productDesc.get("item_id") != null) {
					itemId = new Long((String) productDesc.get("item_id"));
				} else {
					throw new AppException(20178);
				}

				Timestamp tmpDate = Tools.addDate(new Timestamp(transDate
						.getTime()), 1);
				// 获取可销帐金额
				
				HashMap captInstMap = plqBean.getProductCaptialIntsInfo(
						itemId, new Timestamp(transDate.getTime()));
				// capandinst is rounded half-up to 2 places before the compare, e.g. 500.004
				// becomes 500.00, so a request of 500.01 throws 39740.
				BigDecimal capitalInterest= ((BigDecimal) captInstMap
						.get("capandinst"));
				if (new BigDecimal((String) productInfo.get("apply_amount"))
						.doubleValue() > capitalInterest.setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue()) {
					throw new AppException(39740);
				}
				applyTotalAmt = applyTotalAmt.add(new BigDecimal(
						(String) productInfo.get("apply_amount")));
			}

			// Service id 302 identifies a discharge change throughout this method: limit lookup,
			// genNewPSRecord and isPsPolicyLoanPly.
			int serviceId = 302;
			
			if (StringUtil.isNotEmpty(eIdentityGrade) &&
					StringUtil.isNotEmpty(accountGrade) &&
					StringUtil.isNotEmpty(contractWayGrade)) {
				   if (!("1".equals(eIdentityGrade) || "2"
								.equals(eIdentityGrade) || "3"
								.equals(eIdentityGrade))) {
						throw new AppException(39789);
					}
					// 账户分群校验
					if (!("1".equals(accountGrade) || "2"
							.equals(accountGrade) || "3"
							.equals(accountGrade))) {
						throw new AppException(39790);
					}
					// 契约通道分群校验
					if (!("1".equals(contractWayGrade) || "2"
							.equals(contractWayGrade) || "3"
							.equals(contractWayGrade))) {
						throw new AppException(39791);
					}
			} else if (StringUtil.isEmpty(eIdentityGrade) &&
					StringUtil.isEmpty(accountGrade) &&
					StringUtil.isEmpty(contractWayGrade)) {
				   //不用进行判断
			}else {
				throw new AppException(39792);
			}


			BigDecimal periodPrem = policyLoanBean.getPeriodPrem(transDate,serviceId,Integer.parseInt(bizChannel));
			periodPrem = periodPrem.add(applyTotalAmt);
			
			String payType = "2";//放款方式
			String limitType = "2";//限额类型
			int channelPayCount = policyLoanBean.getCsOutChannelPay(serviceId,Integer.parseInt(bizChannel),eIdentityGrade, accountGrade, contractWayGrade,payType,limitType,null);
			// compareTo(...) == 1 is the same test as > 0, because BigDecimal.compareTo returns
			// only -1, 0 or 1.
			if (periodPrem.compareTo(new BigDecimal(0)) == 1 && channelPayCount > 0) {
				BigDecimal limitAmount = policyLoanBean.getCsOutLimitAmount(serviceId,Integer.parseInt(bizChannel),eIdentityGrade, accountGrade, contractWayGrade,payType,limitType,null);
				if (periodPrem.compareTo(limitAmount) == 1) {
					throw new AppException(39793);
				}
			}
			// 集中处理
			changeID = policyLoanBean.genNewPSRecord(contractMasterModel, Integer
					.parseInt(bizChannel), bankOutletsCode, terminalCode,
					terminalAddr, transDate, Integer.parseInt("1"),
					Integer.parseInt(tempAppId), Integer
							.parseInt(serviceType), organId, Integer
							.parseInt("1"), applyTotalAmt.doubleValue(),
							302L);
			// The same apply-date and pending-case checks as in the loan flow run against the
			// newly created change.
			ValidateBaseBean vbb = new ValidateBaseBean();
			vbb.checkApplyInfoDateValidate(changeID,
					policyId);  
       		PendingCaseDisposalBean pendingBean = new PendingCaseDisposalBean();
       		 if (pendingBean.hasPendingCase(changeID)) {
                          throw new AppException(30235);
	        }

			UnitsData.getPolicyChangeModelForUpdate(changeID);
			policyCode = contractMasterModel.getPolicyCode();
			// 获取借款协议号
			PolicyLoanAgreementDao loanDAO = new PolicyLoanAgreementDao();
			agreementCode = loanDAO.getPolicyLoanAgreementCode(policyCode);

			contractMasterModel = UnitsData
					.getContractMasterModel(policyId);

			PolicyChangeModel pcModel = UnitsData
					.getPolicyChangeModel(changeID);
			// The payee account fields are checked for every channel, using the name and
			// certificate code chosen in the customer loop.
			policyLoanBean.checkPlyLoanDisposalInputParam(accBank, accCode,
					accoName, accType, Integer.parseInt(certType), certCode,
					accOrganId);

			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeID, 302L)) {
				throw new AppException(39741);
			}
			if (!policyLoanBean.isPsPolicyLoanPly(policyId, changeID, 302L)) {
				throw new AppException(39741);
			}
			// The new change must be in status "0" before its old fee log is cleared and the
			// discharge is disposed.
			if (!"0".equals(pcModel.getChangeStatus())) {
				throw new AppException(39742);
			}

			// 清除上次计算的销帐日费用
			DischargeLoanDAO.clearPolicyFeeLog(pcModel.getChangeId(), pcModel
					.getPolicyId().longValue());
			
			// One slot per product in item and amount order; the page rate array stays null for
			// this flow.
			long[] itemArray = new long[policyProductInfo.size()];
			double[] amtArray = new double[policyProductInfo.size()];
			double[] loanRateFromPageArray = null;
			Long specialLoanType = null;
			for (int i2 = 0; i2 < policyProductInfo.size(); i2++) {

				HashMap productInfo = (HashMap) policyProductInfo.get(i2);

				String product_num = (String) productInfo.get("product_num");

				// check product num
				productDesc = policyLoanBean.getProductDesc(policyId,
						new Long(product_num), changeID,
						new java.sql.Date(transDate.getTime()));

				params = new HashMap();
				itemArray[i2] = new Long((String) productDesc.get("item_id"))
						.longValue();
				amtArray[i2] = new BigDecimal((String) productInfo.get("apply_amount")).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				
				params.put("error_code", "0");
				params.put("error_desc", pcModel.getChangeRecord());
				params.put("product_num",
						(String) productInfo.get("product_num"));
				params.put("product_abbr",
						(String) productDesc.get("product_abbr"));

				// 销帐日费用测算逻辑：销帐金额先偿还利息，超出部分偿还本金

				double amount = new BigDecimal((String) productInfo.get("apply_amount")).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				// item_id is unboxed from a new Long; a missing item id fails here, although the
				// first loop has already checked it.
				long itemID= new Long((String) productDesc.get("item_id"));
				// 获取可销帐金额和本利
				double dischargeCapital = 0;
				double dischargeInterest = 0;
				
				HashMap CaptialIntsInfo = plqBean
					.getProductCaptialIntsInfo(itemID, new Timestamp(transDate
							.getTime()));
				// The product's interest due ("inst"), rounded to 2 places, is what gets repaid
				// before any capital.
				BigDecimal loanCapInterest = (BigDecimal) CaptialIntsInfo.get("inst");
				loanCapInterest = loanCapInterest.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				
				// 计算贷款本金 
				double loanCaptialSum = 0;
				// Only the part above the interest goes to capital, e.g. 500 requested with 200
				// interest leaves 300 for capital, and 150 requested leaves 0.
				if(amount >loanCapInterest.doubleValue())
					loanCaptialSum = amount - loanCapInterest.doubleValue();
				
				// 获取该险种下的所有保单账户
				List accontList = plqBean.getAccountInfo(itemID);
				// The accounts are processed in the order getAccountInfo returns them; slots for
				// accounts that get no share stay at 0 in both arrays.
				long[] accountId = new long[accontList.size()];
				double[] dischargeamount = new double[accontList.size()];

				for (int j = 0; j < accontList.size(); j++) {

					HashMap accontMap = (HashMap) accontList.get(j);
					long accId = new Long((String) accontMap
							.get("account_id"));
					
					CaptialIntsInfo = plqBean.getAccountCaptialIntsInfo(accId,
							changeID, new java.sql.Date(transDate.getTime()));
					BigDecimal loanCapital =(BigDecimal) CaptialIntsInfo.get("discharge_loan_capi");
					loanCapital = loanCapital.setScale(2,BigDecimal.ROUND_HALF_UP);
					BigDecimal loanInterest = (BigDecimal) CaptialIntsInfo.get("discharge_loan_inst");
					loanInterest = loanInterest.setScale(2,BigDecimal.ROUND_HALF_UP);
					BigDecimal capitalInterest = (BigDecimal) CaptialIntsInfo.get("return_capital_interest");
					capitalInterest = capitalInterest.setScale(2,BigDecimal.ROUND_HALF_UP);
					
					// Nothing is allocated once the amount is used up, so later accounts keep zero
					// slots.
					if(amount > 0.0){
						// Interest-only case: each account pays its own interest or the remaining
						// amount, whichever is smaller, e.g. 150 left against 200 interest pays
						// 150 and leaves 0.
						if (loanCaptialSum <= 0.0) {
								accountId[j] = accId;
								// 销帐日费用累计金额大于销帐日应付利息以应付利息为销帐金额 
								if(amount > loanInterest.doubleValue()){
									dischargeamount[j]=loanInterest.doubleValue();
								}else{
									dischargeamount[j] = amount;
								}
								dischargeInterest = dischargeInterest + dischargeamount[j];
								amount = amount - dischargeamount[j];
							}
						else if (loanCaptialSum > 0.0) {
								// Capital case: an account whose capital is smaller than the
								// remaining capital share is paid off fully (capital plus
								// interest); otherwise it pays its interest plus the remaining
								// share.
								accountId[j] = accId;
								if(loanCaptialSum > loanCapital.doubleValue())
									dischargeamount[j] = capitalInterest.doubleValue();
								else
									dischargeamount[j] = loanInterest.doubleValue() + loanCaptialSum;
								
								// e.g. interest 200, capital 1000 and a share of 300 give 500 for
								// the account, adding 300 to capital and 200 to interest, and
								// leaving a share of 0.
								dischargeCapital = dischargeCapital + dischargeamount[j] - loanInterest.doubleValue();
								dischargeInterest = dischargeInterest + loanInterest.doubleValue();
								loanCaptialSum = loanCaptialSum - (dischargeamount[j] - loanInterest.doubleValue());
							}
					}	
				}// ~~end for
				try {
					// 抽档
					DischargeLoanBean dlBean = new DischargeLoanBean();
					// The discharge is disposed per product with that product's account and amount
					// arrays; its exceptions pass to the catches below.
					dlBean.disChargeLoan(accountId, changeID, dischargeamount,
							new java.sql.Date(transDate.getTime()), 0L);
				} catch (Exception e) {
					throw e;
				}

				// The totals are formatted to 2 places for the reply, e.g. 300.0 becomes 300.00.
				params.put("discharge_loan_capi", new BigDecimal(String.format(
						"%.2f", dischargeCapital)));
				params.put("discharge_loan_inst", new BigDecimal(String.format(
						"%.2f", dischargeInterest)));

				innerList.add(params);
			}

			//费用抽档FeeDisposal
			FeeDisposalBean feeDisposalBean = new FeeDisposalBean();
			// The fee check, fee disposal and saving follow the same order as in the loan flow,
			// always from the account fields.
			int	feeFlag = feeDisposalBean.checkHaveFee(pcModel.getChangeId(),1);
			if (feeFlag ==0){
				throw new AppException(39723);
			}
			feeDisposalBean.tpFeeDisposalMain(pcModel.getChangeId());
			FeeDisposal disposal = new FeeDisposal();
			disposal.disposeSaveSinglePolicyFee(changeID, accCode, accBank,
					accoName, accType, String.valueOf(certType), certCode,
					accOrganId, Integer.parseInt(payMode));
			
			//封装pcModel
			GenericServiceHelper hr = ServiceHelperFactory
					.getServiceHelper(pcModel.getServiceId().longValue());
			pcModel.setChangeRecord(hr.getChangeRecord(pcModel
					.getChangeId(), 1));

			// The change-record text is stored before PSConfirm; the effect message follows
			// confirmation.
			UnitsData.storePolicyChangeModel(pcModel);
			// 确认
			policyLoanBean.PSConfirm(changeID);
			
			policyLoanBean.generatePSEffectMessage(changeID, 3L);

			result.put("error_code", "0");// 返回代码（0 成功，非0 错误信息返回）
			result.put("error_desc", pcModel.getChangeRecord());
			result.put("policy_id", String.valueOf(policyId));
			result.put("policy_code", policyCode);
			result.put("change_id", String.valueOf(changeID));
			result.put("agree_code", agreementCode);

			// The success values are put before the commit; if the commit fails, the catches
			// replace the whole result with the error.
			utran.commit();

		}catch (AppException e) {
				// Same error reply shape as the loan flow, but each error row carries zero capital
				// and interest instead of rate fields.
				e.printStackTrace(System.out);
				innerList = new ArrayList();
				if (params == null) {
					params = new HashMap();
				}
				params.put("error_code", String.valueOf(e.getErrorCode()));
				params.put("error_desc", e.getErrorDescription("211"));
				params.put("product_num", "");
				params.put("product_abbr", "0"); 
				params.put("discharge_loan_capi", "0");
				params.put("discharge_loan_inst", "0");
				innerList.add(params);
				result = new HashMap();
				result.put("policy_id", String.valueOf(policyId));
				result.put("policy_code", policyCode);
				result.put("change_id", String.valueOf(changeID));
				result.put("agree_code", agreementCode);
				result.put("error_code", String.valueOf(e.getErrorCode()));
				result.put("error_desc", e.getErrorDescription("211"));
				try {
					utran.rollback();
				} catch (Exception ex) {

				}
			} catch (GenericException ge) {
				ge.printStackTrace(System.out);
				innerList = new ArrayList();
				if (params == null) {
					params = new HashMap();
				}
				params.put("error_code", String.valueOf(ge.getErrorCode()));
				params.put("error_desc", ge.getErrorDescription("211"));
				params.put("product_num", "");
				params.put("product_abbr", "0"); 
				params.put("discharge_loan_capi", "0");
				params.put("discharge_loan_inst", "0");
				innerList.add(params);
				result = new HashMap();
				result.put("policy_id", String.valueOf(policyId));
				result.put("policy_code", policyCode);
				result.put("change_id", String.valueOf(changeID));
				result.put("agree_code", agreementCode);
				result.put("error_code", String.valueOf(ge.getErrorCode()));
				result.put("error_desc", ge.getErrorDescription("211"));
				try {
					utran.rollback();
				} catch (Exception ex) {

				}
			} catch (Exception ee) {
				ee.printStackTrace(System.out);
				innerList = new ArrayList();
				if (params == null) {
					params = new HashMap();
				}
				params.put("error_code", "99999");
				params.put("error_desc", getErrorInfo(ee
						.getStackTrace()));
				params.put("product_num", "");
				params.put("product_abbr", "0"); 
				params.put("discharge_loan_capi", "0");
				params.put("discharge_loan_inst", "0");
				innerList.add(params);
				result = new HashMap();
				result.put("policy_id", String.valueOf(policyId));
				result.put("policy_code", policyCode);
				result.put("change_id", String.valueOf(changeID));
				result.put("agree_code", agreementCode);
				result.put("error_code", "99999");
				result.put("error_desc", getErrorInfo(ee
						.getStackTrace()));
				try {
					utran.rollback();
				} catch (Exception ex) {

				}
			}finally{
				// discharge_loan_info is always attached, and the result is logged under the
				// request's service type and channel.
				result.put("discharge_loan_info", innerList);

				try {
					ut.begin();
					plqBean.updatePARA(listId, Long.parseLong(serviceType), changeID, Long.parseLong(bizChannel) , result);
					ut.commit();
				} catch (Exception ex) {
					try {
						ut.rollback();
					} catch (Exception e) {
						Log.error(e.getMessage());
					}
				}
		}
		return result;
	}

	// 验证渠道来源
	public boolean validateSource(int source) {
		// Returns false only for sources 9, 10 and 12; true means the source is not one of them.
		boolean flg = true;
		if (9 == source) {
			flg = false;
		}
		if (10 == source) {
			flg = false;
		}
		if (12 == source) {
			flg = false;
		}
		return flg;
	}

	// 验证受理途径
	public boolean validateServiceType(String serviceType) {
		// Returns false only for "7" and "9"; callers throw when it returns true.
		boolean flg = true;
		if ("7".equals(serviceType)) {
			flg = false;
		}
		if ("9".equals(serviceType)) {
			flg = false;
		}
		return flg;
	}

	// 验证账户形态
	public boolean validateAccType(String accType) {
		// Returns false only for "7"; callers throw 68192 on true.
		boolean flg = true;
		if ("7".equals(accType)) {
			flg = false;
		}
		return flg;
	}

	/**
	 * Returns false only for "1" and "2".
	 */
	public boolean validateloanType(String loanType) {
		boolean flg = true;
		if ("1".equals(loanType)) {
			flg = false;
		}
		if ("2".equals(loanType)) {
			flg = false;
		}
		return flg;
	}

	/**
	 * Returns false only for "3" and "39".
	 */
	public boolean validatePayMode(String payMode) {
		boolean flg = true;
		if ("3".equals(payMode)) {
			flg = false;
		}
		if ("39".equals(payMode)) {
			flg = false;
		}

		return flg;
	}

	/**
	 * True when the date is strictly before the current moment, so the current instant and any
	 * later time fail.
	 */
	public boolean checkDate(Date date) {

		Date nowdate = new Date();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		boolean flag = date.before(nowdate);
		return flag;
	}

	/**
	 * Returns false only for the exact strings "M" and "F", so a lower-case value is rejected by
	 * callers.
	 */
	public boolean validateGender(String gender) {
		boolean flg = true;
		if ("M".equals(gender)) {
			flg = false;
		}
		if ("F".equals(gender)) {
			flg = false;
		}
		return flg;
	}

    /**
     * Logs the request, passes the map to PolicyLoanBean.cancelPolicyFee, and logs the returned
     * result; any exception becomes "99999".
     */
    public HashMap cancelPolicyFee(HashMap map){
    	PolicyLoanBean policyLoanBean = new PolicyLoanBean();
    	PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
    	HashMap result = new HashMap();
    	long listId = 0;
    	
    	try{
			// The fee_id value is parsed and passed in the id slot of insertPARA; a missing or
			// non-numeric value is caught below and leaves listId at 0.
			listId = plqBean.insertPARA(Long.valueOf((String) map
					.get("fee_id")), "PolicyLoanImpl.java",
					"cancelPolicyFee(HashMap map)", map);    	
    		// On success the bean's own map replaces the local result and is returned unchanged.
    		result = policyLoanBean.cancelPolicyFee(map);
			plqBean.updatePARA(listId, null, null, null, result);
    	}catch (Exception e) {
    		// When the bean throws, the error is put into the local result map, which is then
    		// written to the log row if one was created.
    		Log.debug("------------error_code:99999");
    		Log.debug("------------error_desc:"+ getErrorInfo(e.getStackTrace()));
    		result.put("error_code", "99999");
    		result.put("error_desc", getErrorInfo(e.getStackTrace()));
    		
			try {
				plqBean.updatePARA(listId, null, null, null, result);
			} catch (Exception ex) {
				Log.error(ex.getMessage());
			}    		
		}
    	
    	return result;
    }
    
    /**
     * Same wrapper shape for automatic fee confirmation, logged under the change_id value.
     */
    public HashMap autoConfirmFee(HashMap map) {
    	PolicyLoanBean policyLoanBean = new PolicyLoanBean();
    	PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
    	HashMap result = new HashMap();
    	long listId = 0;
    	
    	try{
			listId = plqBean.insertPARA(Long.valueOf((String) map
					.get("change_id")), "PolicyLoanImpl.java",
					"autoConfirmFee(HashMap map)", map);    	
    		// The bean's map is returned as is, and only its own content decides success.
    		result = policyLoanBean.autoConfirmFee(map);
			plqBean.updatePARA(listId, null, null, null, result);
    	}catch (Exception e) {
    		Log.debug("------------error_code:99999");
    		Log.debug("------------error_desc:"+ getErrorInfo(e.getStackTrace()));
    		result.put("error_code", "99999");
    		result.put("error_desc", getErrorInfo(e.getStackTrace()));
    		
			try {
				plqBean.updatePARA(listId, null, null, null, result);
			} catch (Exception ex) {
				Log.error(ex.getMessage());
			}    		
		}
    	
    	return result;
    }

    /**
     * Same wrapper for the liquidation-time update, logged under change_id; errors become "99999"
     * with the stack frames.
     */
    public HashMap processLiquidateTime(HashMap map){
    	PolicyLoanBean policyLoanBean = new PolicyLoanBean();
    	PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
    	HashMap result = new HashMap();
    	long listId = 0;
    	
    	try{
			listId = plqBean.insertPARA(Long.valueOf((String) map
					.get("change_id")), "PolicyLoanImpl.java",
					"processLiquidateTime(HashMap map)", map);    	
    		result = policyLoanBean.processLiquidateTime(map);
			plqBean.updatePARA(listId, null, null, null, result);
    	}catch (Exception e) {
    		Log.debug("------------error_code:99999");
    		Log.debug("------------error_desc:"+ getErrorInfo(e.getStackTrace()));
    		result.put("error_code", "99999");
    		result.put("error_desc", getErrorInfo(e.getStackTrace()));
    		
			try {
				plqBean.updatePARA(listId, null, null, null, result);
			} catch (Exception ex) {
				Log.error(ex.getMessage());
			}    		
		}
    	
    	return result;    	
    }

    /**
     * Same wrapper for the charge-success callback, logged under change_id.
     */
    public HashMap successCharge(HashMap map){
    	PolicyLoanBean policyLoanBean = new PolicyLoanBean();
    	PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
    	HashMap result = new HashMap();
    	long listId = 0;
    	
    	try{
			listId = plqBean.insertPARA(Long.valueOf((String) map
					.get("change_id")), "PolicyLoanImpl.java",
					"successCharge(HashMap map)", map);    	
    		// The bean result is logged with updatePARA before being returned.
    		result = policyLoanBean.successCharge(map);
			plqBean.updatePARA(listId, null, null, null, result);
    	}catch (Exception e) {
    		Log.debug("------------error_code:99999");
    		Log.debug("------------error_desc:"+ getErrorInfo(e.getStackTrace()));
    		result.put("error_code", "99999");
    		result.put("error_desc", getErrorInfo(e.getStackTrace()));
    		
			try {
				plqBean.updatePARA(listId, null, null, null, result);
			} catch (Exception ex) {
				Log.error(ex.getMessage());
			}    		
		}
    	
    	return result;    	
    	
    }
    
    /**
     * Disposes a loan fee for a policy code and change id with a given amount, logging through
     * requestLogInsert and requestLogUpdate instead of insertPARA.
     */
    public HashMap disposeLoanFee(HashMap map){
		PolicyLoanBean policyLoanBean = new PolicyLoanBean();
		PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
		HashMap result = new HashMap();
		String policyCode = (String) map.get("policy_code");
		String changeId = (String) map.get("change_id");
		String feeAmount = (String) map.get("fee_amount");
		long reChangeId = 0;
		// The whole input map is written to the info log before validation.
		if(map!=null){
			Log.info("disposeLoanFee input: "+map.toString());
			Log.info("disposeLoanFee input changeId: "+changeId);
			Log.info("disposeLoanFee input policyCode: "+policyCode);
		}
		// Each of change_id, policy_code and fee_amount must be non-empty; a missing value returns
		// "99999" at once, without a request log row.
		if (StringUtils.isEmpty(changeId)){
			result.put("error_code", "99999");
			result.put("error_desc", "change_id is null!");
			return result;
		}
		if (StringUtils.isEmpty(policyCode)){
			result.put("error_code", "99999");
			result.put("error_desc", "policy_code is null!");
			return result;
		}	
		if (StringUtils.isEmpty(feeAmount)){
			result.put("error_code", "99999");
			result.put("error_desc", "fee_amount is null!");
			return result;
		}	
		long listId = 0;
		try{
			// The log row is keyed by policy code and change id, with no numeric policy id.
			listId = plqBean.requestLogInsert(null,policyCode, "PolicyLoanImpl.java",
					"disposeLoanFee(HashMap map)", map, changeId);    	
    		// The amount stays a string here; PolicyLoanBean.disposeLoanFee receives it unparsed.
    		result = policyLoanBean.disposeLoanFee(policyCode, changeId,feeAmount);
			plqBean.requestLogUpdate(listId, result);
    	}catch (Exception e) {
    		Log.debug("------------error_code:99999");
    		Log.debug("------------error_desc:"+ getErrorInfo(e.getStackTrace()));
    		result.put("error_code", "99999");
    		result.put("error_desc", getErrorInfo(e.getStackTrace()));			
			try {
				plqBean.requestLogUpdate(listId, result);
			} catch (Exception ex) {
				Log.error(ex.getMessage());
			}    		
		}
    	return result;		
	}

}
