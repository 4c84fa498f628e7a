/*
 * Turns online policy-service requests, given as string-keyed maps, into policy changes and
 * answers each with a result map. Most handlers share one flow. They log the request through
 * ServicePub.internetCSlog in a transaction committed at once, then begin the same UserTransaction
 * again. In it they validate fields, open a change with csPub.applyChange, vet it with
 * ServicePub.checkService, write it through a service-specific csPub method and commit. In several
 * handlers channel 15 then gets a rule check and fee recalculation in a further transaction.
 * Channel 20 requests instead pass normalCancelCheck, checkCsChannelPub and checkCsApplyInfoPub
 * and end in csPub.confirmAlteration.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.code.IDCard;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.SysException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.pub.dao.Customer;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAO;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOFactory;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOOracleImp;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.productlife.ProductLifeModel;
import com.ralvafen.life.finance.pub.BankTransCheck;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.hesitateCancel.HesitateCancelInternetEvent;
import com.ralvafen.life.internet.pub.ActionIdServiceEvent;
import com.ralvafen.life.internet.pub.WorkFlow;
import com.ralvafen.life.ps.alter.loan.PolicyLoanBean;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterBean;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterEvent;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.NormalCancelHelper;
import com.ralvafen.life.ps.common.helper.PayingCollectionHelper;
import com.ralvafen.life.ps.common.helper.PolicyBaseinfoAlterHelper;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryModel;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalDAO;
import com.ralvafen.life.ps.wizard.rollback.PSRollbackBean;
import com.ralvafen.pub.util.StringUtils;
import com.ralvafen.pub.util.validator.IDCardCheck;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

/**
 * updateCustomerBasicInfo, updateNoticeWay:
 * 独立各交易
 * <p>
 * updateOverdueApproach, updatePolicyBasicInfo:
 * Each service returns a map from ServicePub.createResultMap. As used here, the status is "0" on
 * success, "1" on failure and "2" when a change was rejected after its application was committed.
 * <p>
 * bonusPay, survivalPayingCollection, payingWarrant:
 * Hessian service entry points for online policy services. Each returns a result map whose status
 * is "0" on success, "1" on failure and "2" when the application was stopped by the rule check.
 * The request is logged in its own committed transaction first, so the log row and its list_id
 * survive any later rollback.
 * <p>
 * balancePremPaying, investTopUp, universalTopUp, policyReissue:
 * Each operation follows the same pattern. It writes a service log in its own committed
 * transaction, then validates and applies the change in a second one. Failures are returned as
 * status "1" with the exception message, not thrown.
 * <p>
 * policyCancelBooking, policyPayAlter, assignInvestRate, reducePaidup, applyFlowCheckChange,
 * endAutoPrem, investPartialSurrender, addUniversal, universalPartialSurrender:
 * Handlers for several policy change services.
 * Each handler reads its request map, runs the checks, applies the change inside
 * transactions and builds the result map.
 * <p>
 * endPremHoliday, doCsProcess, finalConfirm, hesitateCancelConfirm, doHesitateCancel,
 * reconciliationDeal, doTradePswUpdate, doTradePswLock:
 * Hessian servlet for the internet policy-service calls. Failures inside each method's try come
 * back as codes in the result map instead of being thrown.
 * <p>
 * checkCsFeeInfoPub:
 * Hessian-exposed check of a policy's service fee settings: pay mode, draw way and bank account.
 * Each failed rule throws AppException, most with code 1000043.
 * <p>
 * modifyAccoBind:
 * Hessian service for internet customer services. Each public service method returns a result map
 * holding error_code and error_desc rather than throwing.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService {

	/**
	 * Created once per instance and reused by many handlers. It serves lookups such as applicant,
	 * bank code, organ, balance and fee amount, and in reconciliationDeal it makes direct
	 * fee-status updates.
	 */
	InternetServiceDao dao = new InternetServiceDao();
	
	/**
	 * Holds the per-service parameter and logic checks. Callers never read a result from these
	 * methods, so a check can only stop a request by throwing, which the handler's catch turns
	 * into status "1".
	 */
	InternetServiceCheck check = new InternetServiceCheck();

	/**
	 * Used only by reconciliationDeal. It rolls back a committed change when a type-31 fee failed
	 * during fault handling and ChangeRecordEntryDAO reports no pending transfer problem.
	 */
	PSRollbackBean pSRollbackBean = new PSRollbackBean();
	
	/**
	 * Moves units between investment accounts of one product under service id 123. Every ACC_LIST
	 * entry is checked before the change is opened, so one bad entry rejects the whole request.
	 * beforTransProccess runs on the same change id before csPub.transAccount.
	 */
	@Override
	public Map<String, Object> transAccount(Map<String, Object> map)
			throws Exception {
		// get input parameter from map
		String policy_code = (String) map.get("POLICY_CODE");
		String product_id = (String) map.get("PRODUCT_ID");

		// ACC_LIST is read with an unchecked cast. Each element must be a map whose
		// FROM_ACCOUNT_CODE, TO_ACCOUNT_CODE and UNIT values are strings; otherwise the String
		// casts inside the loop throw ClassCastException, which ends as status "1".
		List<Map> accList = (List) map.get("ACC_LIST");

		String biz_channel = (String) map.get("BIZ_CHANNEL");
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		
		String pay_type = "";
		String limit_type="";
		String over_deal_type="";

		// Stays 0 until the log insert commits. It is echoed in every result map, failures
		// included, so a caller can find the logged request; a 0 in the answer means the logging
		// step itself did not complete.
		long list_id = 0;
		
		// The same id is passed to the log, the period-premium check, applyChange and
		// checkService, so all four work on service 123.
		long service_id = 123L;
		// Init transaction
		UserTransaction trans = Trans.getUserTransaction();
		// Placeholder failure map with change id 0 and an empty message; every exit below assigns
		// its own map.
		Map<String, Object> resultMap = ServicePub
				.createResultMap("1", 0L, "", list_id);
		
		try {
			// The first transaction holds only the log insert, which returns the new log row's id.
			trans.begin();
			
			//InsertIntoLog
			list_id = ServicePub.internetCSlog(map,service_id);
			
			trans.commit();
			
			// The same transaction object is begun a second time. Validation, the change
			// application and the account transfer all happen inside it, so a throw anywhere
			// before the next commit undoes them together while the committed log row stays.
			trans.begin();

			Log.debug("sevice : transAccount ===== begin  ");

			// validate input
			if (accList == null) {
				// Only a missing list is rejected here. An empty ACC_LIST skips the loop and
				// reaches csPub.transAccount with no entries.
				throw new AppException(1000043, "源帐户、目标帐户都不能为空");
			} else {
				for (Map mapInner : accList) {
					String from_account_code = (String) mapInner
							.get("FROM_ACCOUNT_CODE");
					String to_account_code = (String) mapInner
							.get("TO_ACCOUNT_CODE");
					String unit = (String) mapInner.get("UNIT");

					// A null side is refused, and so is an entry that moves units into the account
					// it takes them from; for example FROM and TO set to the same code fail.
					if (from_account_code == null || to_account_code == null
							|| from_account_code.equals(to_account_code)) {
						throw new AppException(1000043, "源帐户、目标帐户都不能为空且源帐户不同于目标帐户");
					}
					// UNIT must parse as a positive number: "0.5" passes, while "0" and "-1" fail
					// here. A non-numeric value such as "abc" throws NumberFormatException, which
					// the outer catch reports as status "1" with that exception's message.
					if (unit == null || "".equals(unit)
							|| Double.parseDouble(unit) <= 0) {
						throw new AppException(1000043, "转出单位数要大于0");
					}

					Log.debug("sevice : transAccount ===== for each  ");
					
				}
			}
			// Required scalar fields are checked after the list loop, so a request with both a bad
			// list and no policy code reports the list error first.
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043, "保单号为空");
			}
			if (StringUtils.isNullOrEmpty(product_id)) {
				throw new AppException(1000043, "险种ID为空");
			}
			// Only channel 15 requires the external operator code; other channels may omit
			// ECS_OPERATOR.
			if ("15".equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator)) {
					throw new AppException(1000043, "外围保全操作人员为空");
				}
			}
			
			// The operator code is checked against the request map even on channels that do not
			// require it; what an absent code means there is decided inside checkEcsOperator.
			csPub.checkEcsOperator(map);
			
			// The service id is turned into an Integer through its decimal string, 123L to "123"
			// to 123. The three empty strings are the pay type, limit type and overdue handling
			// this handler passes to the period-premium check.
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),pay_type,limit_type,over_deal_type);
			
			csPub.publicCheck(biz_channel);
			
			// The policy is resolved only after all field checks, so a request with missing fields
			// never reaches the policy lookup.
			long policy_id = ServicePub.getPolicyId(policy_code);

			// BIZ_CHANNEL must be numeric here. A value Long.parseLong cannot read, such as null,
			// throws NumberFormatException and ends in status "1".
			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			Log.debug("sevice : transAccount ===== begin check  ");

			// check
			ServicePub.checkService(policy_id, service_id, change_id);

			Log.debug("sevice : transAccount ===== begin beforTransProccess  ");
			// Runs on the same change id and product just before the transfer, so its preparation
			// is in place when csPub.transAccount runs.
			csPub.beforTransProccess(policy_id, change_id, product_id);

			Log.debug("sevice : transAccount ===== begin transAccount  ");
			// The returned change record text becomes the message of the success map.
			String change_record = csPub.transAccount(policy_id, change_id,service_id, product_id, accList);

			// Committing before the rule check makes the change durable. withdrawCCService below
			// then acts on a stored change, and a rule rejection is handled by withdrawal rather
			// than by rolling this work back.
			trans.commit();
			
			// Only channel 15 gets the rule-engine check and fee recalculation. Other channels are
			// answered with success straight after the commit.
			if ("15".equals(biz_channel)) {
				//提交变更事务
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
				.getPolicyChangeModel(change_id);	
				//Submit perform validation contract modification rules
				try{
					// The rule engine runs as the user looked up with id "0" and with a fresh
					// CSHttpServletRequest, not with the caller's request.
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					// A GenericException from the rule check or from the fee recalculation counts
					// as a rule rejection. Any other exception skips the withdrawal and reaches
					// the outer catch as status "1".
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(),lifeuser));
					//重新检核费用数据
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					
					// Success on channel 15 is reported only after the rules passed and fees were
					// recalculated inside this transaction.
					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				}catch(GenericException e){
					
					try{
						//取消变更
						map.put("CHANGE_ID", change_id);
						
						// Withdraws the committed change with withdrawal type 2 and the caller's
						// channel. CHANGE_ID is written into the request map first, so the
						// withdrawal receives it with the rest of the request.
						csPub.withdrawCCService(super.request, map, 2L,Long.parseLong(biz_channel));
							
						//返回校验失败信息
						change_record = e.getMessage();
						 // Status "2" reports a rule rejection after the change was committed and
						 // then withdrawn. The change id is returned as 0 and the message is the
						 // rule engine's.
						 resultMap = ServicePub.createResultMap("2", 0L,
								change_record, list_id);
					}catch(Exception et){
						// If the withdrawal itself fails, the status is still "2", but the message
						// is the withdrawal error instead of the rule message.
						resultMap = ServicePub.createResultMap("2", 0L,
								et.getMessage(), list_id);
					}
					
				}
				// Commits the rule-check transaction whichever way it went, so either the fee
				// details or the withdrawal persist.
				trans.commit();
			}else{
				// Non-15 channels succeed right after the change commit, with the change id and
				// record text.
				resultMap = ServicePub.createResultMap("0", change_id,
						change_record, list_id);
			}
			
		} catch (Exception e) {

			// Rolls back whatever transaction is open. A rollback failure is swallowed so that the
			// original exception message still reaches the caller.
			try {
				if (trans != null) {
					trans.rollback();
				}
			} catch (Exception ex) {
				ex.getStackTrace();
			}
			// The failure answer keeps list_id so the caller can match it to its log row, but it
			// reports change id 0 even if a change was committed earlier.
			resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	/**
	 * Changes the bonus draw authorisation under service id 281. AUTH_DRAW "2" means bank
	 * transfer: it makes all eight account fields mandatory and subjects them to isBankTrans. Any
	 * other non-empty value skips both.
	 */
	@Override
	public Map<String, Object> updateAuthorizeTrans(Map<String, Object> map)
			throws Exception {

		// get input parameter from map
		String policyCode = (String) map.get("POLICY_CODE");
		String authDraw = (String) map.get("AUTH_DRAW");
		String bankCode = (String) map.get("AUTH_BANK_CODE");
		String authBankAccount = (String) map.get("AUTH_BANK_ACCOUNT");
		String accountType = (String) map.get("ACCOUNT_TYPE");
		String accoName = (String) map.get("ACCO_NAME");
		String authCertiType = (String) map.get("AUTH_CERTI_TYPE");
		String authCertiCode = (String) map.get("AUTH_CERTI_CODE");
		String issueBankName = (String) map.get("ISSUE_BANK_NAME");
		String strOrganId = (String) map.get("ORGAN_ID");
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		String pay_type = "";
		String limit_type="";
		String over_deal_type="";
		
		String biz_channel = (String) map.get("BIZ_CHANNEL");
		
		long service_id = 281L;
		
		long list_id = 0;

		// Init transaction
		UserTransaction trans = Trans.getUserTransaction();

		Map<String, Object> resultMap = ServicePub
				.createResultMap("1", 0L, "", list_id);

		try {
			
			trans.begin();
			
			list_id = ServicePub.internetCSlog(map,service_id);

			trans.commit();
			
			trans.begin();
			
			if (StringUtils.isNullOrEmpty(policyCode)) {
				throw new AppException(1000043, "保单号为空");
			}
			if ("15".equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator)) {
					throw new AppException(1000043, "外围保全操作人员为空");
				}
			}
			csPub.checkEcsOperator(map);
			
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),pay_type,limit_type,over_deal_type);
			
			csPub.publicCheck(biz_channel);
			
			// AUTH_DRAW is validated only after the operator, period-premium and public checks, so
			// their errors take precedence over a missing draw mode.
			if (StringUtils.isNullOrEmpty(authDraw)) {
				
				throw new AppException(1000043, "红利领取方式为空");
				
			} else {
				// For transfer every account field is required, checked in this order and stopping
				// at the first empty one; a request missing both bank and account reports the
				// bank.
				if ("2".equals(authDraw)) {
					if (StringUtils.isNullOrEmpty(bankCode)) {
						throw new AppException(1000043, "授权银行为空");
					}
					if (StringUtils.isNullOrEmpty(authBankAccount)) {
						throw new AppException(1000043, "授权账号为空");
					}
					if (StringUtils.isNullOrEmpty(accountType)) {
						throw new AppException(1000043, "帐户类型为空");
					}
					if (StringUtils.isNullOrEmpty(accoName)) {
						throw new AppException(1000043, "账户所有人姓名为空");
					}
					if (StringUtils.isNullOrEmpty(authCertiType)) {
						throw new AppException(1000043, "帐户所有人证件类型为空");
					}
					if (StringUtils.isNullOrEmpty(authCertiCode)) {
						throw new AppException(1000043, "帐户所有人证件号码为空");
					}
					if (StringUtils.isNullOrEmpty(issueBankName)) {
						throw new AppException(1000043, "开户行名称为空");
					}
					if (StringUtils.isNullOrEmpty(strOrganId)) {
						throw new AppException(1000043, "账号所属机构代码为空");
					}
				}
			}

			long policy_id = ServicePub.getPolicyId(policyCode);

			// The change is opened only after every field check passed, so a request rejected
			// above leaves no change behind.
			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);

			// Runs after checkService and before warrantBonusAuth. For a transfer on a policy
			// whose currency id is not 1, it requires a matching bank-transfer configuration and
			// an own-account certificate type, and throws otherwise.
			isBankTrans(map, policy_id);

			// WarrantBonusAuth
			String change_record = csPub.warrantBonusAuth(service_id,
					change_id, policy_id, authDraw, bankCode, authBankAccount,
					accountType, accoName, authCertiType, authCertiCode,
					issueBankName, strOrganId,null);
			
			// Commits the change. The channel-15 branch below then mirrors transAccount: rule
			// check, fee recalculation, and withdrawal with status "2" on a rule rejection.
			trans.commit();
			
			if ("15".equals(biz_channel)) {
				//提交变更事务
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
				.getPolicyChangeModel(change_id);	
				//Submit perform validation contract modification rules
				try{
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(),lifeuser));
					//重新检核费用数据
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					
					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				}catch(GenericException e){
					
					try{
						//取消变更
						map.put("CHANGE_ID", change_id);
						
						csPub.withdrawCCService(super.request, map, 2L,Long.parseLong(biz_channel));
							
						//返回校验失败信息
						change_record = e.getMessage();
						 resultMap = ServicePub.createResultMap("2", 0L,
								change_record, list_id);
					}catch(Exception et){
						resultMap = ServicePub.createResultMap("2", 0L,
								et.getMessage(), list_id);
					}
					
				}
				trans.commit();
			}else{
				// Other channels are answered straight after the commit; no rule check or fee step
				// runs for them in this handler.
				resultMap = ServicePub.createResultMap("0", change_id,
						change_record, list_id);
			}

		} catch (Exception e) {

			try {
				if (trans != null) {
					trans.rollback();
				}
			} catch (Exception ex) {
				ex.getStackTrace();
			}
			resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(),
					list_id);
		}

		return resultMap;
	}

	/**
	 * Sets the bonus option per product under service id 105. Unlike most handlers here, non-15
	 * channels also run the rule check, with a HesitateCancelInternetEvent built from the caller's
	 * request. A rule rejection on those channels is reported as status "1" rather than "2".
	 */
	@Override
	public Map<String, Object> updateBonusSelectMode(Map<String, Object> map)
			throws Exception {
		
		long policy_id = 0;
		
		long change_id = 0;
		
		String policy_code = (String) map.get("POLICY_CODE");

		// Each BONUS_LIST element must carry PRODUCT_ID and BONUS_TYPE strings. The list is
		// checked entry by entry before the change is opened.
		List<Map> bonus_list = (List) map.get("BONUS_LIST");

		String biz_channel = (String) map.get("BIZ_CHANNEL");
		
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		
		String pay_type = "";
		String limit_type="";
		String over_deal_type="";

		long list_id = 0;
		
		long service_id = 105L;
		// Init transaction
		UserTransaction trans = Trans.getUserTransaction();

		Map<String, Object> resultMap = ServicePub
				.createResultMap("1", 0L, "", list_id);

		try {
			
			trans.begin();
			
			//InsertIntoLog
			list_id = ServicePub.internetCSlog(map,service_id);
			
			trans.commit();
			
			trans.begin();
			
			// A missing list is rejected before the operator checks. Those checks sit inside the
			// else branch, so they run only when BONUS_LIST is present.
			if (bonus_list == null) {
				throw new AppException(1000043, "红利选择权方式和险种ID为空");
			} else {
				if ("15".equals(biz_channel)) {
					if (StringUtils.isNullOrEmpty(ecs_operator)) {
						throw new AppException(1000043, "外围保全操作人员为空");
					}
				}
				
				csPub.checkEcsOperator(map);
				
				csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),pay_type,limit_type,over_deal_type);
				
				for (Map mapInner : bonus_list) {
					String product_id = (String) mapInner.get("PRODUCT_ID");
					String bonus_type = (String) mapInner.get("BONUS_TYPE");

					if (StringUtils.isNullOrEmpty(bonus_type)) {
						throw new AppException(1000043, "红利选择权方式为空");
					} 
					
					// BONUS_TYPE must be exactly one of "1" to "4". Anything else, for example "5"
					// or " 1", fails with code 31705, the only code other than 1000043 in this
					// handler.
					if (!"1".equals(bonus_type) && !"2".equals(bonus_type) && !"3".equals(bonus_type) && !"4".equals(bonus_type)){
						throw new AppException(31705, "可用红利：1，2，3，4");
					}
					
					// The product id is checked after the bonus type, so an entry missing both
					// reports the bonus type.
					if (StringUtils.isNullOrEmpty(product_id)) {
						throw new AppException(1000043, "险种ID为空");
					}
				}
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043, "保单号为空");
			}
			// The policy code and channel checks follow the list checks here, the reverse of the
			// order in transAccount.
			csPub.publicCheck(biz_channel);
			policy_id = ServicePub.getPolicyId(policy_code);

			change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);

			// Applies the listed bonus options to the change; the text it returns becomes the
			// success message.
			String change_record = csPub.updateBonusSelect(policy_id,
					change_id, service_id, bonus_list);
			
			trans.commit();
			
			if ("15".equals(biz_channel)) {
				//提交变更事务
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
				.getPolicyChangeModel(change_id);	
				//Submit perform validation contract modification rules
				try{
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(),lifeuser));
					//重新检核费用数据
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					
					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				}catch(GenericException e){
					
					try{
						//取消变更
						map.put("CHANGE_ID", change_id);
						
						csPub.withdrawCCService(super.request, map, 2L,Long.parseLong(biz_channel));
							
						//返回校验失败信息
						change_record = e.getMessage();
						 resultMap = ServicePub.createResultMap("2", 0L,
								change_record, list_id);
					}catch(Exception et){
						resultMap = ServicePub.createResultMap("2", 0L,
								et.getMessage(), list_id);
					}
					
				}
				// The model written back here is the one read before the rule check. It is stored
				// again whether the rules passed or the change was withdrawn, just before the
				// commit.
				UnitsData.storePolicyChangeModel(policyChangeModelFee);
				trans.commit();
			}else{
				// Non-15 channels open a separate transaction for the same rule check and fee
				// step, using the live servlet request cast to HttpServletRequest.
				trans.begin();
				//loading User 
				try{
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					//StartProces 
					HesitateCancelInternetEvent event = new HesitateCancelInternetEvent(
							(HttpServletRequest) super.request, lifeuser,map);
					PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);
					
					//Submit perform validation contract modification rules
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,event);
					
					//重新检核费用数据
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					
					 resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				}catch(GenericException e){
					
					try{
						//取消变更
						map.put("CHANGE_ID", change_id);
						
						csPub.withdrawCCService(super.request, map, 2L,Long.parseLong(biz_channel));
							
						//返回校验失败信息
						change_record = e.getMessage();
						 // In this branch a rule rejection returns status "1", not the "2" of the
						 // channel-15 branch, so callers on other channels cannot tell it from an
						 // input error by status alone.
						 resultMap = ServicePub.createResultMap("1", 0L,
								change_record, list_id);
					}catch(Exception et){
						resultMap = ServicePub.createResultMap("1", 0L,
								et.getMessage(), list_id);
					}
					
				}
				
				trans.commit();
			}

		} catch (Exception e) {

			try {
				if (trans != null) {
					trans.rollback();
				}
			} catch (Exception ex) {
				ex.getStackTrace();
			}
			resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(),
					list_id);
		}

		return resultMap;
	}

	

	private static final String RESULT_SUCC = "0";
	private static final String RESULT_FAIL = "1";
	private static final String RULE_BASE_RESULT_FAIL = "2";
	private static final String RESULT_UPLOAD = "3";
	
	/**
	 * Instance used for per-request work such as applyChange, publicCheck, withdrawCCService and
	 * confirmAlteration. The static ServicePub helpers (createResultMap, internetCSlog,
	 * getPolicyId, checkService) are called through the class. Field initialisers run before any
	 * handler, so placing this field after the methods does not matter.
	 */
	ServicePub csPub = new ServicePub();


	/**
	 * Updates a customer's phones, email and addresses under service id 102. Format checks run
	 * before the change is opened. The duplicate-phone and seller-phone checks run after
	 * csPub.customerInfoChange, so they see the written change, and a rejection rolls it back with
	 * the rest of the transaction.
	 */
	@Override
	public Map<String, Object> updateCustomerBasicInfo(Map<String, Object> map)
			throws Exception {
		// Writes the whole request map, phone numbers and addresses included, to the debug log.
		Log.debug(InternetServiceImpl.class,
				"dev.user ===>>>updateCustomerBasicInfo:" + map.toString());
		String policy_code = (String) map.get("POLICY_CODE");// 保单号
		String customerId = (String) map.get("CUSTOMER_ID");// 客户ID
		String tel_1 = (String) map.get("TEL_1");
		String celler = (String) map.get("CELLER");// 移动电话
		String email = (String) map.get("EMAIL");// EMAIL
		String address_1 = (String) map.get("ADDRESS_1");// 家庭住址
		String zip_1 = (String) map.get("ZIP_1");// 家庭邮编
		String job_addresss = (String) map.get("JOB_ADDRESS");// 工作住址
		String job_zip = (String) map.get("JOB_ZIP");// 工作邮编
		String biz_channel = (String) map.get("BIZ_CHANNEL");// 业务来源
		String job_tel = (String) map.get("JOB_TEL");// 工作电话
		String ecs_operator = (String) map.get("ECS_OPERATOR");// 外围保全操作人员
		String address_1_district1 = (String) map.get("ADDRESS_1_DISTRICT1");// 家庭住址省/自治区/直辖市
		String address_1_district2 = (String) map.get("ADDRESS_1_DISTRICT2");// 家庭住址市
		String address_1_district3 = (String) map.get("ADDRESS_1_DISTRICT3");// 家庭住址区/县
		String address_1_district4 = (String) map.get("ADDRESS_1_DISTRICT4");// 家庭住址详细地址
		String tel_1_area_code = (String) map.get("AREA_CODE");// 家庭住址电话区号
		String tel_1_fixed_tel_ext = (String) map.get("FIXED_TEL_EXT");// 家庭住址电话局号
		String job_tel_area_code = (String) map.get("JOB_TEL_AREA_CODE");// 工作住址电话区号
		String job_tel_fixed_tel_ext = (String) map
				.get("JOB_TEL_FIXED_TEL_EXT");// 工作住址电话局号
		String job_address_district1 = (String) map
				.get("JOB_ADDRESS_DISTRICT1");// 工作住址省/自治区/直辖市
		String job_address_district2 = (String) map
				.get("JOB_ADDRESS_DISTRICT2");// 工作住址市
		String job_address_district3 = (String) map
				.get("JOB_ADDRESS_DISTRICT3");// 工作住址区/县
		String job_address_district4 = (String) map
				.get("JOB_ADDRESS_DISTRICT4");// 工作住址详细地址
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		// Counters of Han characters in the home and work detailed addresses. Each must reach 5
		// when its address group is used.
		int count = 0;
		int count1 = 0;

		long list_id = 0;
		long service_id = 102;
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "",
				list_id);
		UserTransaction trans = Trans.getUserTransaction();
		try {
			trans.begin();
			// 新增 记录表
			list_id = ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();

			// 必输字段校验
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043, "保单号为空");
			}
			// The channel is checked right after the policy code and before the customer id, so a
			// bad channel is reported before a missing customer.
			csPub.publicCheck(biz_channel); // 公用校验，业务来源
			if (StringUtils.isNullOrEmpty(customerId)) {
				throw new AppException(1000043, "客户ID为空");
			}

			// Only the length is checked; an absent zip is allowed.
			if (!(StringUtils.isNullOrEmpty(zip_1))) {
				if (zip_1.length() != 6) {
					throw new AppException(1000043, "家庭邮编不足六位");
				}
			}

			if (!(StringUtils.isNullOrEmpty(job_zip))) {
				if (job_zip.length() != 6) {
					throw new AppException(1000043, "工作邮编不足六位");
				}
			}

			// 工作电话验证规则校验
			if (!(StringUtils.isNullOrEmpty(job_tel))) {
				// Landline form: an optional area code, made of 0 plus 2 or 3 digits and followed
				// by "-", then 7 or 8 digits. For example "021-1234567" and "12345678" match,
				// while "021 1234567" does not.
				String pattern_tel = "^(0[0-9]{2,3}" + "\\-)?([0-9]{7,8})$";
				Pattern telPattern = Pattern.compile(pattern_tel);
				Matcher telMatcher = telPattern.matcher(job_tel);
				// The work phone may instead be a mobile number: 11 digits starting with one of
				// the listed prefixes. "13912345678" matches, but "17112345678" does not, because
				// in the 17 range only 170 and 176 to 178 are allowed.
				String pat = "^(13[0-9]|15[3-9]|15[0-2]|18[0-9]|170|17[6-8])[0-9]{8}$";
				Pattern sellpattern = Pattern.compile(pat);
				Matcher sellmatcher = sellpattern.matcher(job_tel);
				if (!telMatcher.matches() && !sellmatcher.matches()) {

					throw new AppException(1000043, "工作电话不能少于7位数字");
				}
			}

			// 外围保全操作人员必填校验
			if (("15").equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator)) {
					throw new AppException(1000043, "外围保全操作人员为空");
				}
			}
			// 工号存在性校验
			csPub.checkEcsOperator(map);

			// 期缴保费校验
			csPub.checkPeriodPrem(map,
					Tools.toInteger(Long.toString(service_id)), pay_type,
					limit_type, over_deal_type);

			// 家庭电话验证规则校验
			if (!(StringUtils.isNullOrEmpty(tel_1))) {
				// The home phone accepts only the landline pattern, never a mobile number.
				String pattern_tel = "^(0[0-9]{2,3}" + "\\-)?([0-9]{7,8})$";
				Pattern telPattern = Pattern.compile(pattern_tel);
				Matcher telMatcher = telPattern.matcher(tel_1);
				if (!telMatcher.matches()) {
					throw new AppException(1000043, "固话号码不可少于7位数值");
				}
			}

			// 手机号码验证规则校验
			if (!(StringUtils.isNullOrEmpty(celler))) {
				// Takes at most three leading characters. A short value such as "13" is therefore
				// tested as "13" instead of throwing StringIndexOutOfBoundsException, and it then
				// fails the prefix match.
				String subcelle = celler.substring(0, Math.min(3, celler.length()));
				// The three-digit prefix is tested first so that a wrong number range gets its own
				// message. Only then is the full 11-digit form checked; for example "1391234"
				// passes the prefix test but fails the length.
				String patternE = "13[0-9]|15[3-9]|15[0-2]|18[0-9]|170|17[6-8]";
				Pattern patternPrefix = Pattern.compile(patternE);
				Matcher matcherPrefix = patternPrefix.matcher(subcelle);

				if (!matcherPrefix.matches()) {
					throw new AppException(1000043, "移动电话号段录入错误");
				} else {
					String pattern = "^(13[0-9]|15[3-9]|15[0-2]|18[0-9]|170|17[6-8])[0-9]{8}$";
					Pattern pattern_celler = Pattern.compile(pattern);
					Matcher matcher = pattern_celler.matcher(celler);

					if (!matcher.matches()) {
						throw new AppException(1000043, "手机号码必须为11位");
					}
				}
			}

			// 家庭住址校验
			if (!(StringUtils.isNullOrEmpty(address_1_district1))
					|| !(StringUtils.isNullOrEmpty(address_1_district2))
					|| !(StringUtils.isNullOrEmpty(address_1_district3))
					|| !(StringUtils.isNullOrEmpty(address_1_district4))) {

				// The home address group is all-or-nothing. If any of the four parts is given, the
				// province, the county and a detailed address of at least five Han characters
				// become mandatory.
				if (StringUtils.isNullOrEmpty(address_1_district1)) {
					throw new AppException(1000043, "省/自治区/直辖市不可为空");
				} else {
					// 直辖市可不填市
					if (address_1_district1.contains("北京")
							|| address_1_district1.contains("上海")
							|| address_1_district1.contains("天津")
							|| address_1_district1.contains("重庆") ? false
							: StringUtils.isNullOrEmpty(address_1_district2)) {
						// The city may be blank only when the province text contains one of the
						// four municipality names; for those the ternary yields false and skips
						// the city test.
						throw new AppException(1000043, "市不可为空");
					}
					if (StringUtils.isNullOrEmpty(address_1_district3)) {
						throw new AppException(1000043, "县/区不可为空");
					}

					// 统计详细地址中的汉字个数
					if (!StringUtils.isNullOrEmpty(address_1_district4)) {
						// Counts characters in the range U+4E00 to U+9FA5, one match at a time.
						// "人民路1号" holds four, so it fails the five-character minimum; digits and
						// Latin letters never count.
						Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
						Matcher m = p.matcher(address_1_district4);
						while (m.find()) {
							count = count + 1;
						}
					}

					if (StringUtils.isNullOrEmpty(address_1_district4)
							|| count < 5) {
						throw new AppException(1000043, "详细地址不可少于5个汉字");
					}

				}
			}

			// 工作住址校验
			if (!(StringUtils.isNullOrEmpty(job_address_district1))
					|| !(StringUtils.isNullOrEmpty(job_address_district2))
					|| !(StringUtils.isNullOrEmpty(job_address_district3))
					|| !(StringUtils.isNullOrEmpty(job_address_district4))) {
				// Same all-or-nothing rules as the home address, with count1 as its own counter.
				if (StringUtils.isNullOrEmpty(job_address_district1)) {
					throw new AppException(1000043, "省/自治区/直辖市不可为空");
				} else {

					// 直辖市可不填市
					if (job_address_district1.contains("北京")
							|| job_address_district1.contains("上海")
							|| job_address_district1.contains("天津")
							|| job_address_district1.contains("重庆") ? false
							: StringUtils.isNullOrEmpty(job_address_district2)) {
						throw new AppException(1000043, "市不可为空");
					}

					if (StringUtils.isNullOrEmpty(job_address_district3)) {
						throw new AppException(1000043, "县/区不可为空");
					}

					// 统计详细地址中的汉字个数
					if(!StringUtils.isNullOrEmpty(job_address_district4)){
						Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
						Matcher m = p.matcher(job_address_district4);
						while (m.find()) {
							count1 = count1 + 1;
						}				
					}
					
				if (StringUtils.isNullOrEmpty(job_address_district4) 
						|| count1 < 5) {
						throw new AppException(1000043, "详细地址不可少于5个汉字");
					}
				}
			}

			long policy_id = ServicePub.getPolicyId(policy_code);

			// CUSTOMER_ID must be a decimal string. Long.valueOf throws NumberFormatException on
			// anything else, which ends as status "1".
			Customer customerInfo = Customer.findByPrimaryKey(Long
					.valueOf(customerId));

			// Every field is passed to its setter as given, including null for keys the request
			// omits. What a null does to the stored value depends on Customer.
			customerInfo.setTel1(tel_1);// 家庭电话
			customerInfo.setCeller(celler);// 移动电话
			customerInfo.setEmail(email);// EMAIL
			customerInfo.setAddress1(address_1);// 家庭住址
			customerInfo.setZip1(zip_1);// 家庭邮编
			customerInfo.setJobAddress(job_addresss);// 工作住址
			customerInfo.setJobZip(job_zip);// 工作邮编
			customerInfo.setJobTel(job_tel);// 工作电话
			customerInfo.setJobAddressDistrict1(job_address_district1);// 工作住址省/自治区/直辖市
			customerInfo.setJobAddressDistrict2(job_address_district2);// 工作住址市
			customerInfo.setJobAddressDistrict3(job_address_district3);// 工作住址区/县
			customerInfo.setJobAddressDistrict4(job_address_district4);// 工作住址详细地址
			customerInfo.setAddress1District1(address_1_district1);// 家庭住址省/自治区/直辖市
			customerInfo.setAddress1District2(address_1_district2);// 家庭住址市
			customerInfo.setAddress1District3(address_1_district3);// 家庭住址区/县
			customerInfo.setAddress1District4(address_1_district4);// 家庭住址详细地址
			customerInfo.setAreaCode(tel_1_area_code);// 家庭电话电话区号
			customerInfo.setFixedTelExt(tel_1_fixed_tel_ext);// 家庭住址电话局号
			customerInfo.setJobTelAreaCode(job_tel_area_code);// 工作住址电话区号
			customerInfo.setJobTelFixedTelExt(job_tel_fixed_tel_ext);// 工作住址电话局号

			// The change is opened only after the customer entity has been loaded and edited in
			// memory. checkService runs before customerInfoChange writes it.
			long change_id = csPub.applyChange(policy_id, service_id, Long
					.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);
			String change_record = csPub.customerInfoChange(policy_id,
					change_id, service_id, customerInfo);

			// 电话号码重复校验
			Map object = dao.checkCustomerInfo(change_id);
			// checkCustomerInfo inspects the change just written: a telRule of 1 means a duplicate
			// phone, and a null result skips the test.
			if (object != null) {
				int telRule = (Integer) object.get("telRule");
				if (telRule == 1) {
					throw new AppException(1000043, "电话号码重复");
				}
			}

			// 销售人员电话校验
			Map sellerMap = dao.checkSellerTel(change_id);
			// A sellerTelRule of 1 rejects with the message supplied by the DAO, so the text the
			// caller sees comes from there.
			if (sellerMap != null) {
				int sellerTelRule = (Integer) sellerMap.get("sellerTelRule");
				String errorInfo = (String) sellerMap.get("errInfo");
				if (sellerTelRule == 1) {
					throw new AppException(1000043, errorInfo);
				}
			}

			// The change commits only now, after both phone checks have passed.
			trans.commit();
			if (("15").equals(biz_channel)) {
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
						.getPolicyChangeModel(change_id);
				try {
					// 规则校验
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,
							new PSEvent(new CSHttpServletRequest(), lifeuser));
					// 费用明细处理
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				} catch (GenericException e) {
					try {// 异常进行该服务的撤销
						map.put("CHANGE_ID", change_id);
						csPub
								.withdrawCCService(super.request, map, 2, Long
										.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("2", 0,
								change_record, list_id);
					} catch (Exception et) {
						resultMap = ServicePub.createResultMap("2", 0, et
								.getMessage(), list_id);
					}

				}
				trans.commit();
			} else {
				// Non-15 channels also run the rule check, as a HesitateCancelInternetEvent over
				// the caller's request. A rejection withdraws the change and answers status "1".
				trans.begin();
				try {
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");

					HesitateCancelInternetEvent event = new HesitateCancelInternetEvent(
							(HttpServletRequest) super.request, lifeuser,
							map);

					PolicyChangeModel policyChangeModelFee = UnitsData
							.getPolicyChangeModel(change_id);

					// 电子化保全规则校验
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,
							event);

					// 费用明细处理
					FeeDisposal.disposeALLFeeDetail(change_id, map);

					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				} catch (GenericException e) {
					try {
						// 异常进行该服务的撤销
						map.put("CHANGE_ID", change_id);
						csPub.withdrawCCService(request, map, 2, Long
								.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("1", 0,
								change_record, list_id);
					} catch (Exception et) {
						resultMap = ServicePub.createResultMap("1", 0, et
								.getMessage(), list_id);
					}
				}
				trans.commit();
			}
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	/**
	 * 信件发送方式变更
	 */
	@Override
	public Map<String, Object> updateNoticeWay(Map<String, Object> map)
			throws Exception {
		// Changes how notices of one type are sent, under service id 460. NOTICE_WAY and
		// NOTICE_TYPE are both required and are passed on unchanged.
		String policyCode = (String) map.get("POLICY_CODE"); // 保单号
		String notice_way = (String) map.get("NOTICE_WAY"); // 信函发送方式
		String noticeType = (String) map.get("NOTICE_TYPE"); // 信件类型代码
		String biz_channel = (String) map.get("BIZ_CHANNEL"); // 业务来源
		String ecs_operator = (String) map.get("ECS_OPERATOR");// 外围保全操作人员
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long service_id = 460;
		long list_id = 0;
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "",
				list_id);
		UserTransaction trans = Trans.getUserTransaction();
		try {
			trans.begin();
			// 新增 记录表
			list_id = ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			// 必输字段校验
			if (StringUtils.isNullOrEmpty(policyCode)) {
				throw new AppException(1000043, "保单号为空");
			}

			// publicCheck on the channel runs before the notice fields are checked, so a bad
			// channel is reported first.
			csPub.publicCheck(biz_channel);
			if (StringUtils.isNullOrEmpty(notice_way)) {
				throw new AppException(1000043, "信件发送方式为空");
			}
			if (StringUtils.isNullOrEmpty(noticeType)) {
				throw new AppException(1000043, "信件类型代码为空");
			}
			/* 外围保全操作人员必填校验 */
			if (("15").equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator)) {
					throw new AppException(1000043, "外围保全操作人员为空");
				}
			}

			csPub.checkEcsOperator(map);
			// 期缴保费校验
			csPub.checkPeriodPrem(map,
					Tools.toInteger(Long.toString(service_id)), pay_type,
					limit_type, over_deal_type);

			long policy_id = ServicePub.getPolicyId(policyCode);

			// 保全申请
			long change_id = csPub.applyChange(policy_id, service_id, Long
					.parseLong(biz_channel), map);
			ServicePub.checkService(policy_id, service_id, change_id);

			// pChangePolicyNoticeWay gets its input as a map. The keys are spelled exactly as
			// built here, including "changId", and applicationId is always null.
			Map<String, Object> changeInfo = new HashMap<String, Object>();
			changeInfo.put("policyId", policy_id);
			changeInfo.put("applicationId", null);
			changeInfo.put("changId", change_id);
			changeInfo.put("notice_type", noticeType);
			changeInfo.put("notice_way", notice_way);
			String change_record = csPub.pChangePolicyNoticeWay(service_id,
					changeInfo);
			// Commits before the rule step. The two branches below follow the
			// updateCustomerBasicInfo pattern: status "2" for a channel-15 rejection and "1" for
			// other channels.
			trans.commit();
			if (("15").equals(biz_channel)) {
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
						.getPolicyChangeModel(change_id);
				try {
					// 规则校验
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,
							new PSEvent(new CSHttpServletRequest(), lifeuser));
					// 费用明细处理
					FeeDisposal.disposeALLFeeDetail(change_id, map);

					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				} catch (GenericException e) {
					try {// 异常进行该服务的撤销
						map.put("CHANGE_ID", change_id);
						csPub
								.withdrawCCService(super.request, map, 2, Long
										.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("2", 0,
								change_record, list_id);
					} catch (Exception et) {
						resultMap = ServicePub.createResultMap("2", 0, et
								.getMessage(), list_id);
					}

				}
				trans.commit();
			} else {
				// Other channels run the same rule check with the caller's request wrapped in a
				// HesitateCancelInternetEvent; a rejection withdraws the change and answers status
				// "1".
				trans.begin();
				try {
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");

					HesitateCancelInternetEvent event = new HesitateCancelInternetEvent(
							(HttpServletRequest) super.request, lifeuser,
							map);

					PolicyChangeModel policyChangeModelFee = UnitsData
							.getPolicyChangeModel(change_id);

					// 电子化保全规则校验
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,
							event);

					// 费用明细处理
					FeeDisposal.disposeALLFeeDetail(change_id, map);

					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				} catch (GenericException e) {
					try {
						// 异常进行该服务的撤销
						map.put("CHANGE_ID", change_id);
						csPub.withdrawCCService(request, map, 2, Long
								.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("1", 0,
								change_record, list_id);
					} catch (Exception et) {
						resultMap = ServicePub.createResultMap("1", 0, et
								.getMessage(), list_id);
					}
				}

				trans.commit();
			}

		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub
					.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}

	/**
	 * 更新保费逾期未付处理方式(service_id:111)
	 */
	@Override
	public Map<String, Object> updateOverdueApproach(Map<String, Object> map)
			throws Exception {
		// Handles service id 111. The new OVERDUE_MANAGE must differ from the stored one and must
		// pass the 365-day checkChangeDays test. Value "2" is refused for policies that hold a
		// valid product 1163.
		String policy_code = (String) map.get("POLICY_CODE");
		String overdue_manage = (String) map.get("OVERDUE_MANAGE");
		String biz_channel = (String) map.get("BIZ_CHANNEL");
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long list_id = 0;
		long service_id = 111;
		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "",
				list_id);
		try {
			trans.begin();
			// 记录保全客户交互定单：接单
			list_id = ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			if (StringUtils.isNullOrEmpty(policy_code))
				throw new AppException(1000043, "保单号为空");
			csPub.publicCheck(biz_channel);
			if (StringUtils.isNullOrEmpty(overdue_manage))
				throw new AppException(1000043, "逾期未付处理方式为空");
			// 外围保全操作人员
			if ("15".equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator))
					throw new AppException(1000043, "外围保全操作人员为空");
			}
			csPub.checkEcsOperator(map);
			// 保全周期时间
			csPub.checkPeriodPrem(map, Tools.toInteger(Long.toString(service_id)), pay_type,
					limit_type, over_deal_type);
			long policy_id = ServicePub.getPolicyId(policy_code);
			ContractMasterModel contractMasterModel = UnitsData
					.getContractMasterModel(policy_id);
			// Compares against the policy's current setting. A stored "1" with a requested "1" is
			// rejected, since the change would do nothing.
			if (contractMasterModel.getOverdueManage().equals(overdue_manage)) {
				throw new AppException(1000043, "原逾期未付处理方式和现逾期未付处理方式要不相同");
			}
			// 一年内只允许变更一次该保全项目
			if (ServicePub.checkChangeDays(policy_id, 365, service_id)) {
				// Reached when ServicePub.checkChangeDays, given a 365-day window and this service
				// id, returns true. It runs after the no-op test, so an unchanged value reports
				// that error instead.
				throw new AppException(1000043, "每保单年度只允许变更一次保费逾期未付处理方式");
			}
			// 含万能险产品1163的保单不允许选择自动保费垫缴
			if ("2".equals(overdue_manage)) {
				// Only value "2" triggers this lookup. Long.parseLong("1163") simply yields the
				// product id 1163 passed to hasValidProductLife.
				if (dao.hasValidProductLife(policy_code, Long.parseLong("1163")))
					throw new AppException(1000043,
							"保单逾期未付选择不允许为自动保费垫缴，太平钻石账户终身寿险（万能型）");
			}
			long change_id = csPub.applyChange(policy_id, service_id,
					Long.parseLong(biz_channel), map);
			ServicePub.checkService(policy_id, service_id, change_id);
			String change_record = csPub.OverdueApproach(policy_id, change_id,
					service_id, overdue_manage);
			trans.commit();
			// Only channel 15 gets the rule check here. Other channels succeed right after the
			// commit, without the rule step that updateNoticeWay runs for them.
			if ("15".equals(biz_channel)) {
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData
						.getPolicyChangeModel(change_id);
				try {
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,
							new PSEvent(new CSHttpServletRequest(), lifeuser));
					FeeDisposal.disposeALLFeeDetail(change_id, map);
					resultMap = ServicePub.createResultMap("0", change_id,
							change_record, list_id);
				} catch (GenericException e) {
					try {
						map.put("CHANGE_ID", change_id);
						csPub.withdrawCCService(super.request, map, 2,
								Long.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("2", 0,
								change_record, list_id);
					} catch (Exception et) {
						resultMap = ServicePub.createResultMap("2", 0,
								et.getMessage(), list_id);
					}
				}
				trans.commit();
			} else {
				resultMap = ServicePub.createResultMap("0", change_id,
						change_record, list_id);
			}
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	/*
	 * 保单基本信息变更
	 * 
	 * @param Map<String, Object> map
	 * 
	 * @return Map<String, Object>
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Map<String, Object> updatePolicyBasicInfo(Map<String,Object> map) throws Exception {
		// SERVICE_ID is stored in the request as the string "104" because checkCsChannelPub and
		// checkCsApplyInfoPub read it from the map with a String cast. It must be set before those
		// calls.
		map.put("SERVICE_ID", "104");
		String policy_code = (String) map.get("POLICY_CODE");
		String biz_channel = (String) map.get("BIZ_CHANNEL");
		String bank_code = (String) map.get("BANK_CODE");
		String bank_account = (String) map.get("BANK_ACCOUNT");
		String acco_owner_name = (String) map.get("ACCO_OWNER_NAME");
		String account_type = (String) map.get("ACCOUNT_TYPE");
		String organ_id = (String) map.get("ORGAN_ID");
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		String address_fee_district1 = (String) map.get("ADDRESS_FEE_DISTRICT1");
		String address_fee_district2 = (String) map.get("ADDRESS_FEE_DISTRICT2");
		String address_fee_district3 = (String) map.get("ADDRESS_FEE_DISTRICT3");
		String address_fee_district4 = (String) map.get("ADDRESS_FEE_DISTRICT4");
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		//初始化返回值
		String applyCodeForMultiCS = null;
		// Declared outside the try so the catch can clear the workflow of a change that already
		// exists; 0 means none was created.
		long change_id = 0;
		long service_id = 104;
		Map<String, Object> resultMap = null;
		long list_id = 0;
		int count = 0;
		int count1 = 0;
		// The _temp copies are filled only after the channel-20 change commits. Until then
		// CS_APPLY_NO is reported as "0".
		long change_id_temp = 0;
		String applyCodeForMultiCS_temp = "0";
		// Default failure map; the CS_APPLY_NO key is added at the end.
		resultMap = ServicePub.createResultMap("1", 0, "",list_id);
		
		UserTransaction trans = Trans.getUserTransaction();
		try {
			trans.begin();
			// 记录保全客户交互定单：&保全申请数据接收
			list_id = ServicePub.internetCSlog(map,service_id);
			trans.commit();
			// Resolved after the log commit and before any new begin, so this lookup runs outside
			// the transactions this method opens.
			long policy_id = ServicePub.getPolicyId(policy_code);
			
			/*多保全项目收单的渠道：银保平台团险基本信息变更*/
			if("20".equals(biz_channel)){
				// Channel 20 may attach this item to an existing change given in CHANGE_ID, and it
				// reports the multi-item application number in CS_APPLY_NO. It validates through
				// the shared channel-20 checks instead of the field checks of the other branch.
				trans.begin();
				// Copies ACCO_OWNER_NAME under ACCO_NAME, so code reading ACCO_NAME sees the owner
				// name.
				map.put("ACCO_NAME",acco_owner_name);
				// An absent CHANGE_ID becomes "0", which checkZero below treats as a request for a
				// new change. A value that is present must be a String.
				String CHANGE_ID=map.get("CHANGE_ID")==null?"0":(String)map.get("CHANGE_ID");
				change_id=Tools.toLong(CHANGE_ID);
				//保单状态校验
				normalCancelCheck(map);
				//保全收单渠道校验
				String errMsg = checkCsChannelPub(map);
				// checkCsChannelPub already maps the DAO's "0" to null, so any text left is a
				// rejection reason.
				if(!StringUtils.isNullOrEmpty(errMsg)) {
					throw new AppException(1000043,errMsg);
				}
				//保全申请校验
				map = checkCsApplyInfoPub(map);//&保单合同保全项目校验
				// Field rules for the basic-info change itself. It reads PAY_MODE, bank and
				// contact keys from the map returned by checkCsApplyInfoPub.
				policyBaseChangeBizCheck(map);
				// checkZero treats "0", "" and null as "no change yet", and only then is a new
				// change opened. A non-zero CHANGE_ID reuses the caller's change, and this branch
				// runs no checkService for it.
				if(checkZero(CHANGE_ID))
				{
					change_id = csPub.applyChange(policy_id, service_id,
							Long.parseLong(biz_channel), map);
					// The new id goes back into the map as a String, so later readers that cast
					// CHANGE_ID to String still work.
					map.put("CHANGE_ID",String.valueOf(change_id));
				}
				// Application details and insured-number changes are saved on the change before
				// getChangeRecord builds its text.
				new InternetUtil().savePolicyChangeApplyInfo(change_id, map);//&保全信息落地1
				csPub.saveInsuredNumAlter(map);//&保全信息落地2
				PolicyBaseinfoAlterHelper  helper = new PolicyBaseinfoAlterHelper();
				String change_record = helper.getChangeRecord(change_id,1);//&巡检信息获取
				// The generated record text and the current time are stored on the change model
				// before the commit.
				PolicyChangeModel psModel= UnitsData.getPolicyChangeModel(change_id);
				psModel.setChangeRecord(change_record);
				psModel.setRecordTime(new Timestamp(new java.util.Date().getTime()));
				UnitsData.storePolicyChangeModel(psModel);
				trans.commit();
				
				
				//提交后
				PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
				// Reads the multi-item application number assigned to the committed change. It is
				// returned as CS_APPLY_NO even after a rule rejection.
				applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
				change_id_temp = change_id;
				applyCodeForMultiCS_temp = applyCodeForMultiCS;
				trans.begin();
				LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
				try {
					// Any exception from the rule check counts as a rejection, not just
					// GenericException. The method rolls back and returns status "2" with the
					// change id kept, whereas channel 15 withdraws the change and returns 0.
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModel,new PSEvent(
							new CSHttpServletRequest(), lifeuser));
				} catch (Exception et) {
					resultMap = ServicePub.createResultMap("2", change_id_temp, et.getMessage(),list_id);
					resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
					trans.rollback();
					return resultMap;
				}
				// confirmAlteration runs inside the rule-check transaction, after the rules
				// passed; a failure there reaches the outer catch.
				csPub.confirmAlteration(change_id,map);//&巡检信息变更+保全定时任务发起
				resultMap = ServicePub.createResultMap("0", change_id, change_record,list_id);
				trans.commit();
			}else{
				// Other channels validate the payee account, fee address and applicant themselves,
				// commit the change, and only then call csPub.policyBasicChange.
				trans.begin();
				// 接口参数验证：保单号必填
				if (StringUtils.isNullOrEmpty(policy_code))
					throw new AppException(1000043, "保单号为空");
				// 收单渠道处理
				csPub.publicCheck(biz_channel);
				// 收款人信息完整性
				if (StringUtils.isNullOrEmpty(bank_code))
					count++;
				if (StringUtils.isNullOrEmpty(bank_account))
					count++;
				if (StringUtils.isNullOrEmpty(acco_owner_name))
					count++;
				if (StringUtils.isNullOrEmpty(account_type))
					count++;
				if (StringUtils.isNullOrEmpty(organ_id))
					count++;
				// count holds how many of bank, account, owner, account type and organ are
				// missing. 0 (all given) and 5 (none given) pass; for example supplying only
				// BANK_CODE gives 4 and is rejected.
				if (count != 0 && count != 5)
					throw new AppException(1000043, "账号所属银行、收费账号、账号所有人、账号类型和账号所属机构必须都为必填项");
				// 账号所有人是否为投保人
				if (!StringUtils.isNullOrEmpty(acco_owner_name)) {
					// The ownership, bank and organ checks run only for supplied values, which
					// after the all-or-none rule means either all of them or none.
					if (!dao.validateApplicate(policy_code, acco_owner_name))
						throw new AppException(1000043, "账号所有人必须为保单投保人");
				}
				// 银行是否存在
				if (!StringUtils.isNullOrEmpty(bank_code)) {
					if (!dao.validateBankCode(bank_code))
						throw new AppException(1000043, "账号所属银行代码不存在");
				}
				// 机构是否存在
				if (!StringUtils.isNullOrEmpty(organ_id)) {
					if (!dao.validateOrganId(organ_id))
						throw new AppException(1000043, "账户所属机构代码不存在");
				}
				if (!StringUtils.isNullOrEmpty(account_type)) {
					// Only account type "7" is accepted when a type is given.
					if (!"7".equals(account_type))
						throw new AppException(1000043, "账户类型仅支持普通卡");
				}

				// The fee address follows the same all-or-nothing and five-Han-character rules as
				// updateCustomerBasicInfo, written here as one condition instead of a ternary.
				if (!StringUtils.isNullOrEmpty(address_fee_district1)|| !StringUtils.isNullOrEmpty(address_fee_district2)|| !StringUtils.isNullOrEmpty(address_fee_district3)|| !StringUtils.isNullOrEmpty(address_fee_district4)) {
					if (StringUtils.isNullOrEmpty(address_fee_district1))
						throw new AppException(1000043, "省/自治区/直辖市不可为空");
					if (!address_fee_district1.contains("北京")  
							&& !address_fee_district1.contains("上海")
							&& !address_fee_district1.contains("天津")
							&& !address_fee_district1.contains("重庆")
							&& StringUtils.isNullOrEmpty(address_fee_district2)) {
						throw new AppException(1000043, "市不可为空");
					}
					if (StringUtils.isNullOrEmpty(address_fee_district3))
						throw new AppException(1000043, "县/区不可为空");
					if(!StringUtils.isNullOrEmpty(address_fee_district4))
					{
						
						Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
						Matcher m = p.matcher(address_fee_district4);
						while (m.find()) {
							count1++;
						}
					}
					if (StringUtils.isNullOrEmpty(address_fee_district4) || count1<5)
						throw new AppException(1000043, "详细地址不可少于5个汉字");
				}

				// 申请保全校验
				change_id = csPub.applyChange(policy_id, service_id,
						Long.parseLong(biz_channel), map);
				ServicePub.checkService(policy_id, service_id, change_id);

				// 投保人信息完整性
				if (!StringUtils.isNullOrEmpty(acco_owner_name)) 
					map = dao.setCertiInfo(map);
				// The change commits before policyBasicChange, which receives the servlet request
				// and the enriched map. This method begins no transaction around that call.
				trans.commit();
				// 保全处理
				String change_record = csPub.policyBasicChange(super.request, policy_id,
						change_id, service_id, map);
				if ("15".equals(biz_channel)) {
					trans.begin();
					PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);
					try {
						LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
						ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(
								new CSHttpServletRequest(), lifeuser));
						FeeDisposal.disposeALLFeeDetail(change_id, map);
						resultMap = ServicePub.createResultMap("0", change_id,
								change_record, list_id);
					} catch (GenericException e) {
						try {
							map.put("CHANGE_ID", change_id);
							csPub.withdrawCCService(super.request, map, 2, Long.parseLong(biz_channel));
							change_record = e.getMessage();
							resultMap = ServicePub.createResultMap("2", 0,
									change_record, list_id);
						} catch (Exception et) {
							resultMap = ServicePub.createResultMap("2", 0,
									et.getMessage(), list_id);
						}
					}
					trans.commit();
				} else {
					trans.begin();
					try {
						LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
						HesitateCancelInternetEvent event = new HesitateCancelInternetEvent(
								(HttpServletRequest) super.request, lifeuser,
								map);
						PolicyChangeModel policyChangeModelFee = UnitsData
								.getPolicyChangeModel(change_id);
						ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee, event);
						FeeDisposal.disposeALLFeeDetail(change_id, map);
						resultMap = ServicePub.createResultMap("0", change_id,
								change_record, list_id);
					} catch (GenericException e) {
						try {
							map.put("CHANGE_ID", change_id);
							csPub.withdrawCCService(request, map, 2, Long.parseLong(biz_channel));
							change_record = e.getMessage();
							resultMap = ServicePub.createResultMap("1", 0,
									change_record, list_id);
						} catch (Exception et) {
							resultMap = ServicePub.createResultMap("1", 0,
									et.getMessage(), list_id);
						}
					}
					trans.commit();
				}
			}
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			// 已生成保全申请时清除流程任务（渠道20除外）
			if(!"0".equals(String.valueOf(change_id)))
			{
				// A change that already exists has its workflow cleared and rolled back on
				// failure, except on channel 20, where it is left as it is.
				if(!"20".equals(biz_channel)){
				WorkFlow.clearAndRollBack(change_id, Long.parseLong(biz_channel));
				}
			}
			// Reports change id 0 whatever was created. The error detail also goes to standard
			// output and to the log.
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
			e.printStackTrace(System.out);
			Log.info(csPub.getExceptionDesc(e));
		}
		// Added to every map that reaches the end, failures included. The channel-20 rule
		// rejection returns earlier and sets the key itself.
		resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
		return resultMap;
	}




    // 205---红利领取
    @Override
    public Map<String, Object> bonusPay(Map<String, Object> map) throws Exception {
        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL"); /* 渠道类型 */
        // Pays out accumulated cash bonus under service id 205. All eight fields are mandatory,
        // and the amount may not exceed dao.getPolicyBonus. After csPub.bonusPay the change is
        // checked against the allowed amounts. There is no channel-specific rule step.
        String policy_code = (String)map.get("POLICY_CODE");
        String cash_bonus_sa = (String)map.get("CASH_BONUS_SA");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");

        long service_id = 205;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        try {
            // 存储接口日志
            trans.begin();
            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            trans.begin();
            // 公共处理
            csPub.publicCheck(biz_channel);

            // publicCheck has already seen BIZ_CHANNEL, so this test only adds the channel to the
            // combined missing-field message.
            if (StringUtils.isNullOrEmpty(biz_channel)) {
                accum.append("渠道类型/");
            }
            if (StringUtils.isNullOrEmpty(policy_code)) {
                accum.append("保单号码/");
            }
            if (StringUtils.isNullOrEmpty(cash_bonus_sa)) {
                accum.append("本次领取金额/");
            }
            if (StringUtils.isNullOrEmpty(bank_code)) {
                accum.append("账号所属银行/");
            }
            if (StringUtils.isNullOrEmpty(bank_account)) {
                accum.append("付费账号/");
            }
            if (StringUtils.isNullOrEmpty(account_type)) {
                accum.append("账号类型/");
            }
            if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
                accum.append("账号所有人/");
            }
            if (StringUtils.isNullOrEmpty(organ_id)) {
                accum.append("账户所属机构/");
            }
            // Builds one message for all missing fields. For example, a request missing the policy
            // code and the bank collects "保单号码/账号所属银行/"; the trailing slash is removed and "为空" is
            // appended.
            if (accum.toString().length() > 0) {
                accum.deleteCharAt(accum.lastIndexOf("/"));
                throw new AppException(1000043, accum.append("为空").toString());
            }

            // Compared as doubles: "1500.50" against an available bonus of 1500 is rejected, while
            // an equal amount passes. A non-numeric amount throws NumberFormatException.
            if (Double.parseDouble(cash_bonus_sa) > dao.getPolicyBonus(policy_code)) {
                throw new AppException(1000043, "本次领取金额超过可领取金额");
            }

            // 帐户所有人必须为保单投保人
            if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                throw new AppException(1000043, "账号所有人必须为保单投保人");
            }
            if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                throw new AppException(1000043, "账号所属银行代码不存在");
            }

            // 验证是否为有效的组织代码
            if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                throw new AppException(1000043, "账户所属机构代码不存在");
            }
            // 账户类型仅支持普通卡：7
            if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                throw new AppException(1000043, "账户类型仅支持普通卡");
            }

            // setCertiInfo returns the map used from here on, and its additions travel with it
            // into applyChange and bonusPay.
            map = dao.setCertiInfo(map);
            long policy_id = ServicePub.getPolicyId(policy_code);
            long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                map);// 申请保全
            // 保全校验服务
            ServicePub.checkService(policy_id, service_id, change_id);
            // 红利领取
            String change_record = csPub.bonusPay(policy_id, change_id, service_id, cash_bonus_sa, map);
            // Reloads the change written by bonusPay to get its policy id and validate time for
            // the amount-limit checks.
            ChangeRecordEntryModel changeRecordEntryModel = new ChangeRecordEntryModel(change_id);
            PolicyChangeModel policyChangeModel = changeRecordEntryModel.getPolicyChangeModel();

            // 校验领取金额是否超出允许范围
            PolicyLoanBean.checkAllowedAmount(policyChangeModel.getPolicyId().longValue(),
                change_id,
                policyChangeModel.getValidateTime());
            // Product-level limit check after the policy-level one. Either check throwing rolls
            // back the payout with the rest of the transaction.
            PolicyLoanBean.checkAllowedProdAmount(policyChangeModel.getPolicyId().longValue(),
                change_id,
                policyChangeModel.getValidateTime());

            trans.commit();
            // 新增成功，返回0
            resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
        }
        catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
        }
        return resultMap;
    }

    // 421---生存领取托管收付费
    @Override
    public Map<String, Object> survivalPayingCollection(Map<String, Object> map) throws Exception {
        // SERVICE_ID "421" is put before anything reads it. normalCancelCheck applies its
        // fee-field rules, and checkCsFeeInfoPub its pay-mode-38 rule, only for certain service
        // ids, 421 among them.
        map.put("SERVICE_ID", "421");

        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL");
        String policy_code = (String)map.get("POLICY_CODE");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");
        // An absent or empty CHANGE_ID or CS_APPLY_NO becomes "0". A non-zero CHANGE_ID lets
        // channel 20 reuse an existing change.
        String CHANGE_ID = map.get("CHANGE_ID") == null ? "0" : (String)map.get("CHANGE_ID");
        String applyCodeForMultiCS = map.get("CS_APPLY_NO") == null ? "0" : (String)map
            .get("CS_APPLY_NO");

        if (StringUtils.isNullOrEmpty(CHANGE_ID)) {
            CHANGE_ID = "0";
        }
        if (StringUtils.isNullOrEmpty(applyCodeForMultiCS)) {
            applyCodeForMultiCS = "0";
        }

        long change_id = 0;
        long change_id_temp = 0;
        String applyCodeForMultiCS_temp = "0";
        long service_id = 421;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        String errMsg = null;
        // The request's CS_APPLY_NO is put on the default map, but every later exit replaces the
        // map or overwrites the key with the committed value or "0".
        resultMap.put("CS_APPLY_NO", applyCodeForMultiCS);
        try {
            trans.begin();
            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            String change_record = "";
            // Resolved outside any transaction begun here. A failing lookup happens after logging
            // and ends as status "1".
            long policy_id = ServicePub.getPolicyId(policy_code);

            // POLICY_ID is added to the map before the channel-20 checks and getPayingCollection
            // run.
            map.put("POLICY_ID", policy_id);
            if ("20".equals(biz_channel)) {

                trans.begin();
                map.put("ACCO_NAME", acco_owwer_name);

                change_id = Tools.toLong(CHANGE_ID);

                normalCancelCheck(map);

                errMsg = checkCsChannelPub(map);
                if (!StringUtils.isNullOrEmpty(errMsg)) {
                    throw new AppException(1000043, errMsg);
                }

                map = checkCsApplyInfoPub(map);
                // The fee check returns the map with configured fields blanked; the later steps
                // work on that map.
                map = checkCsFeeInfoPub(map);

                Map resultmap = csPub.getPayingCollection(map);

                // TERMINAL_BONUS from the paying-collection result is the amount given to
                // changeCheckForC20. Null or "" counts as zero, and a non-numeric value throws
                // NumberFormatException.
                BigDecimal saAmount = new BigDecimal(
                    (("".equals(resultmap.get("TERMINAL_BONUS")) || resultmap.get("TERMINAL_BONUS") == null) ? "0"
                        : (String)resultmap.get("TERMINAL_BONUS")));
                errMsg = dao.changeCheckForC20(policy_id, saAmount, null);

                // changeCheckForC20 passes with null, "" or "0"; any other text is the rejection
                // reason.
                if (!StringUtils.isNullOrEmpty(errMsg) && !"0".equals(errMsg)) {
                    throw new AppException(1000043, errMsg);
                }

                // change_id is numeric at this point, so checkZero sees "0" only when no change id
                // was supplied.
                if ((checkZero(change_id + ""))) {
                    change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                        map);// 申请保全
                    // Unlike updatePolicyBasicInfo, this branch stores the new id in the map as a
                    // Long.
                    map.put("CHANGE_ID", change_id);
                }

                new InternetUtil().savePolicyChangeApplyInfo(change_id, map);

                // 保全校验服务
                ServicePub.checkService(policy_id, service_id, change_id);

                // payingConfirm and disposeSaveSinglePolicyFee run on the change before its record
                // text is generated.
                csPub.payingConfirm(map);
                csPub.disposeSaveSinglePolicyFee(policy_id, change_id, map);
                // 得到收付费的计算结果
                PayingCollectionHelper helper = new PayingCollectionHelper();
                change_record = helper.getChangeRecord(change_id, 1);
                PolicyChangeModel psModel = UnitsData.getPolicyChangeModel(change_id);

                psModel.setChangeRecord(change_record);
                psModel.setRecordTime(new Timestamp(new Date().getTime()));
                UnitsData.storePolicyChangeModel(psModel);

                // Checked after the fee is saved but before the commit, so a change with a fee
                // total of 0 is rolled back rather than left behind.
                if (dao.getFeeAmount(change_id) == 0) {
                    throw new AppException(1000043, "无可领取金额");
                }

                trans.commit();
                PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
                applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
                change_id_temp = change_id;
                applyCodeForMultiCS_temp = applyCodeForMultiCS;
                // 重新获取事务后进行规则校验
                trans = Trans.getUserTransaction();
                // A freshly obtained transaction hosts the rule check. On rejection it is rolled
                // back, and status "2" is returned with the committed change id and application
                // number.
                trans.begin();
                LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
                try {
                    ChangeRecordEntryBean.IlogCheckRule(policyChangeModel, new PSEvent(
                        new CSHttpServletRequest(), lifeuser));
                }
                catch (Exception et) {
                    resultMap = ServicePub.createResultMap("2", change_id_temp, et.getMessage(),
                        list_id);
                    resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
                    trans.rollback();
                    return resultMap;
                }
                trans.commit();
                // Confirmation runs after the rule transaction commits and outside any transaction
                // begun here. A failure returns status "1" carrying change_id_temp, the id of the
                // already committed change.
                csPub.confirmAlteration(change_id, map);
            }
            else {
                // Non-20 channels check the seven fields themselves and then let
                // csPub.survivalPayingCollection do the work in a single transaction.
                trans.begin();
                // 公共处理
                csPub.publicCheck(biz_channel);

                if (StringUtils.isNullOrEmpty(biz_channel)) {
                    accum.append("渠道类型/");
                }
                if (StringUtils.isNullOrEmpty(policy_code)) {
                    accum.append("保单号码/");
                }
                if (StringUtils.isNullOrEmpty(bank_code)) {
                    accum.append("账号所属银行/");
                }
                if (StringUtils.isNullOrEmpty(bank_account)) {
                    accum.append("付费账号/");
                }
                if (StringUtils.isNullOrEmpty(account_type)) {
                    accum.append("账号类型/");
                }
                if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
                    accum.append("账号所有人/");
                }
                if (StringUtils.isNullOrEmpty(organ_id)) {
                    accum.append("账户所属机构/");
                }
                if (accum.toString().length() > 0) {
                    accum.deleteCharAt(accum.lastIndexOf("/"));
                    throw new AppException(1000043, accum.append("为空").toString());
                }

                // 帐户所有人必须为保单投保人
                if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                    && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                    throw new AppException(1000043, "账号所有人必须为保单投保人");
                }
                if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                    throw new AppException(1000043, "账号所属银行代码不存在");
                }

                // 验证是否为有效的组织代码
                if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                    throw new AppException(1000043, "账户所属机构代码不存在");
                }
                // 账户类型仅支持普通卡：7
                if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                    throw new AppException(1000043, "账户类型仅支持普通卡");
                }

                map = dao.setCertiInfo(map);
                change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                    map);// 申请保全
                // 保全校验服务
                ServicePub.checkService(policy_id, service_id, change_id);
                change_record = csPub.survivalPayingCollection(policy_id, change_id, service_id, map);

                // A zero fee amount rejects the request and rolls the new change back.
                if (dao.getFeeAmount(change_id) == 0) {
                    throw new AppException(1000043, "无可领取金额");
                }

                trans.commit();
            }

            resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
        }
        catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            // change_id_temp is non-zero only after the channel-20 change committed. A failure
            // before that point reports 0, and one after it reports the committed change.
            resultMap = ServicePub.createResultMap("1", change_id_temp, e.getMessage(), list_id);
            e.printStackTrace(System.out);
            Log.info(csPub.getExceptionDesc(e));
        }
        resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
        return resultMap;
    }

    // 419---给付授权变更
    @Override
    public Map<String, Object> payingWarrant(Map<String, Object> map) throws Exception {
        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL"); /* 渠道类型 */
        // Changes the payment authorisation under service id 419. AUTH_DRAW must be "1" or "2";
        // "2" adds five mandatory account fields, the ownership, bank, organ and card-type checks,
        // and isBankTrans. A failure after the change exists clears its workflow.
        String policy_code = (String)map.get("POLICY_CODE");
        String auth_draw = (String)map.get("AUTH_DRAW");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");
        String ecs_operator = (String)map.get("ECS_OPERATOR"); /* 电子商务渠道操作人员 */
        String pay_type = "";
        String limit_type = "";
        String over_deal_type = "";
        long change_id = 0;
        long service_id = 419;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        try {
            // 存储接口日志
            trans.begin();

            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            trans.begin();

            // 公共处理
            csPub.publicCheck(biz_channel);

            if (StringUtils.isNullOrEmpty(biz_channel)) {
                accum.append("渠道类型/");
            }
            if (StringUtils.isNullOrEmpty(policy_code)) {
                accum.append("保单号码/");
            }
            if (StringUtils.isNullOrEmpty(auth_draw)) {
                accum.append("授权方式/");
            }
            if (accum.toString().length() > 0) {
                accum.deleteCharAt(accum.lastIndexOf("/"));
                throw new AppException(1000043, accum.append("为空").toString());
            }
            if ("15".equals(biz_channel)) {
                if (StringUtils.isNullOrEmpty(ecs_operator)) {
                    throw new AppException(1000043, "外围保全操作人员为空");
                }
            }

            // 核对操作人员
            csPub.checkEcsOperator(map);
            // 校验定期保费
            csPub.checkPeriodPrem(map, Tools.toInteger(Long.toString(service_id)), pay_type,
                limit_type, over_deal_type);

            long policy_id = ServicePub.getPolicyId(policy_code);

            // 网厅不允许将授权方式从转万能账户转为其它授权方式。
            boolean flag = dao.hasAuthDrawed(policy_id, 8);
            // When hasAuthDrawed(policy_id, 8) is true, the request must carry "8". Because the
            // next check accepts only "1" or "2", such a policy cannot pass this service.
            if (flag && !"8".equals(auth_draw)) {
                throw new AppException(1000043, "网厅不允许将授权方式从转万能账户转为其它授权方式");
            }

            // 授权方式必须为授权现金或授权转账
            if (!"1".equals(auth_draw) && !"2".equals(auth_draw)) {
                throw new AppException(1000043, "授权方式只能为授权现金或授权转账");
            }

            // For transfer, any empty field among the five rejects the request with one combined
            // message.
            if ("2".equals(auth_draw)
                && (StringUtils.isNullOrEmpty(bank_code)
                    || StringUtils.isNullOrEmpty(bank_account)
                    || StringUtils.isNullOrEmpty(account_type)
                    || StringUtils.isNullOrEmpty(acco_owwer_name) || StringUtils
                    .isNullOrEmpty(organ_id))) {
                throw new AppException(1000043, "授权方式为转账时，账号所属银行、授权帐号、账户类型、帐户所有人、账户所属机构信息均必录");
            }

            // 授权转账时校验账户信息
            if ("2".equals(auth_draw)) {
                if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                    && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                    throw new AppException(1000043, "账号所有人必须为保单投保人");
                }
                if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                    throw new AppException(1000043, "账号所属银行代码不存在");
                }

                // 验证是否为有效的组织代码
                if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                    throw new AppException(1000043, "账户所属机构代码不存在");
                }
                // 账户类型仅支持普通卡：7
                if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                    throw new AppException(1000043, "账户类型仅支持普通卡");
                }
            }

            map = dao.setCertiInfo(map);
            change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);// 申请保全
            // 保全校验服务
            ServicePub.checkService(policy_id, service_id, change_id);
            // Runs after setCertiInfo, so a CERTI_TYPE present in the returned map takes priority
            // over AUTH_CERTI_TYPE inside isBankTrans.
            isBankTrans(map, policy_id);

            // Commits the change before csPub.payingWarrant applies the new authorisation. That
            // call therefore runs without a transaction begun here.
            trans.commit();
            // 给付授权变更
            String change_record = csPub.payingWarrant(policy_id, change_id, service_id, map);

            // 对电子商务渠道进行数据校验和流程分录
            if ("15".equals(biz_channel)) {

                trans.begin();
                PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);

                try {
                    LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
                    ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee, new PSEvent(
                        new CSHttpServletRequest(), lifeuser));
                    // 付费信息
                    FeeDisposal.disposeALLFeeDetail(change_id, map);

                    // 新增成功，返回0
                    resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
                }

                catch (GenericException e) {// 进行撤销申请

                    try {
                        map.put("CHANGE_ID", change_id);
                        csPub.withdrawCCService(super.request, map, 2, Long.parseLong(biz_channel)); // 撤销申请
                        change_record = e.getMessage();

                        resultMap = ServicePub
                            .createResultMap("2", 0, change_record, list_id);
                    }
                    catch (Exception et) {

                        resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
                    }
                }
                trans.commit();

            }
            else {

                // 新增成功，返回0
                resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
            }

        }
        catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            // Clears and rolls back the workflow of a created change. change_id is still 0 when
            // the failure came before applyChange.
            if (!"0".equals(String.valueOf(change_id))) {
                WorkFlow.clearAndRollBack(change_id, Long.parseLong(biz_channel));
            }
            resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
        }
        return resultMap;
    }





	// * 余额转保费
	@Override
	public Map<String, Object> balancePremPaying(Map<String, Object> param)
			throws Exception {
		// Applies a policy's remaining balance to premium under service id 138. Only the policy
		// code is required. The policy must have a positive balance and a non-zero account-info
		// result, and there is no channel-specific rule step.
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");

		long service_id = 138;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043L,
						"保单号为空");
			}

			// 2.业务规则校验
			// 2.1该保单是否存在可用保费
			long balence = dao.getBalancePrem(policy_code);
			// getBalancePrem returns a long. A value of 0 or below is rejected before any change
			// is opened.
			if (balence <= 0) {
				throw new AppException(1000043L,
						"当前保单余额为零，请核实");
			}
			// 2.2请核实该保单的原缴费账号信息是否存在
			int bankAcount = dao.getBalancePolicyAccInfo(policy_code);
			// A return of 0 rejects the request; any other count passes.
			if (bankAcount == 0) {
				throw new AppException(1000043L,
						"请核实该保单的原缴费账号信息");
			}

			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.BalancePremPaying(policy_code, policyid,
					changeid, service_id, param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 投连追加投资
	@Override
	public Map<String, Object> investTopUp(Map<String, Object> param)
			throws Exception {
		// Adds an investment top-up under service id 131. All nine fields and a non-empty
		// ACCOUNT_LIST are required. Then the product, the account codes, the minimum amount, the
		// multiple of 1000 and the allocation shares summing to 1 are checked, all before the
		// change is opened.
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");
		String internal_id = (String) param.get("INTERNAL_ID");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");
		String topup_amount = (String) param.get("TOPUP_AMOUNT");
		@SuppressWarnings("unchecked")
		List<Map> account_list = (List<Map>) param.get("ACCOUNT_LIST");

		long service_id = 131;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		StringBuilder accum = new StringBuilder();
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(biz_channel)) {
				// Missing fields are collected into one message instead of failing on the first
				// one.
				accum.append("渠道类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				accum.append("保单号码").append("/");
			}
			if (StringUtils.isNullOrEmpty(internal_id)) {
				accum.append("险种代码").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_code)) {
				accum.append("账号所属银行").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_account)) {
				accum.append("付费账号").append("/");
			}
			if (StringUtils.isNullOrEmpty(account_type)) {
				accum.append("账号类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
				accum.append("账号所有人").append("/");
			}
			if (StringUtils.isNullOrEmpty(organ_id)) {
				accum.append("账户所属机构").append("/");
			}
			if (StringUtils.isNullOrEmpty(topup_amount)) {
				accum.append("追加金额").append("/");
			}
			if (account_list == null || account_list.size() <= 0) {
				accum.append("追加投资分配列表").append("/");
			}
			else {
				// The inner loop stops at the first entry missing a field, so the message names
				// that field once even if several entries lack it.
				for (Map map : account_list) {
					String acount_code = (String) map.get("ACCOUNT_CODE");
					String precent = (String) map.get("TOPUP_PERCENT");
					if (StringUtils.isNullOrEmpty(acount_code)) {
						accum.append("账户代码").append("/");
						break;
					}
					if (StringUtils.isNullOrEmpty(precent)) {
						accum.append("分配比例").append("/");
						break;
					}
				}
			}

			if (accum.toString().length() > 0) {
				accum.deleteCharAt(accum.lastIndexOf("/"));
				throw new AppException(1000043L,
						accum.append("为空").toString());
			}

			// 2.业务规则校验
			// 2.1追加账户所有人必须是保单投保人。
			if (!StringUtils.isNullOrEmpty(acco_owwer_name)
					&& !dao.validateApplicate(policy_code, acco_owwer_name)) {
				throw new AppException(1000043L,
						"账号所有人必须为保单投保人");
			}
			// 2.2账号所属银行代码是否存在
			if (!StringUtils.isNullOrEmpty(bank_code)
					&& !dao.validateBankCode(bank_code)) {
				throw new AppException(1000043L,
						"账号所属银行代码不存在");
			}
			// 2.3账户所属机构代码是否存在
			if (!StringUtils.isNullOrEmpty(organ_id)
					&& !dao.validateOrganId(organ_id)) {
				throw new AppException(1000043L,
						"账户所属机构代码不存在");
			}
			// 2.4是否在投连险种代码对应表存在
			if (!dao.validateInvestTopUp(policy_code, internal_id)) {
				throw new AppException(1000043L,
						"险种ID代码不正确");
			}
			// 2.5目前仅支持普通卡，帐户类型应该默认是普通卡（取值为’7’）即可
			if (!StringUtils.isNullOrEmpty(account_type)
					&& !"7".equals(account_type)) {
				throw new AppException(1000043L,
						"账户类型仅支持普通卡");
			}
			// 2.6分配账户必须存在
			for (Map map : account_list) {
				// Each ACCOUNT_CODE must belong to the product; the first unknown code rejects the
				// whole request.
				String acount_code = (String) map.get("ACCOUNT_CODE");
				if (!dao.validateInvestTopUpAcc(policy_code, internal_id,
						acount_code)) {
					throw new AppException(
							1000043L, "账户代码不存在");
				}
			}
			// 2.6.1对于险种代码为1088的，追加投资金额最低1000元。其他险种，追加投资金额最低5000元。
			if ("1088".equals(internal_id)) {
				// Product 1088 has a minimum of 1000 and every other product 5000, so 3000 passes
				// for 1088 but fails elsewhere. Non-numeric amounts throw NumberFormatException.
				if (Double.parseDouble(topup_amount) < 1000) {
					throw new AppException(
							1000043L,
							"1088险种追加投资金额不能小于最小金额1000");
				}
			} else {
				if (Double.parseDouble(topup_amount) < 5000) {
					throw new AppException(
							1000043L, "追加投资金额不能小于最小金额5000");
				}
			}
			// 2.6.2追加金额为1000元的整数倍，
			if (Double.parseDouble(topup_amount) % 1000 != 0) {
				// Remainder test on the double value: 6000 passes, while 6500 leaves 500 and
				// fails.
				throw new AppException(1000043L,
						"追加金额必须为1000元的整数倍");
			}
			// 2.6.3分配比例的值为不大于1的正值。并且保证所有分配账户的分配比例之和为1。如不符合上述要求则认为输入的数据有误。
			double topUpPrecent = 0.0;// 分配比例之和
			// Each share is parsed again from the list. The range includes both ends, so 0 and 1.0
			// pass and -0.1 fails.
			for (Map map : account_list) {
				double precent = Double.parseDouble((String) map
						.get("TOPUP_PERCENT"));
				// A share outside 0 to 1 stops the loop at once, before the sum is checked.
				if (precent < 0.0 || precent > 1) {
					throw new AppException(
							1000043L,
							"单个账户投资比例的值必须为不大于1的正值");
				}
				topUpPrecent += precent;
			}
			// 浮点累加有舍入误差，按容差比较
			if (Math.abs(topUpPrecent - 1.0) > 1e-9) {
				// With shares 0.5 and 0.4 the sum is 0.9, far outside the 1e-9 tolerance, so the
				// request fails; 0.5 plus 0.5 passes.
				throw new AppException(1000043L,
						"分配比率之和必须为1");
			}
			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.investTopUp(policyid, changeid, service_id,
					param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 万能追加投资
	@Override
	public Map<String, Object> universalTopUp(Map<String, Object> param)
			throws Exception {
		// Adds a top-up to a universal-life product under service id 131, the same id investTopUp
		// uses. Product rules apply in this order: fixed minimums, three products refused by name,
		// a whitelist of eight products, then minimums that name the product, and a final
		// multiple-of-1000 rule.
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");
		String internal_id = (String) param.get("INTERNAL_ID");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");
		String topup_amount = (String) param.get("TOPUP_AMOUNT");

		long service_id = 131;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		StringBuilder accum = new StringBuilder();
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(biz_channel)) {
				accum.append("渠道类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				accum.append("保单号码").append("/");
			}
			if (StringUtils.isNullOrEmpty(internal_id)) {
				accum.append("险种代码").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_code)) {
				accum.append("账号所属银行").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_account)) {
				accum.append("付费账号").append("/");
			}
			if (StringUtils.isNullOrEmpty(account_type)) {
				accum.append("账号类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
				accum.append("账号所有人").append("/");
			}
			if (StringUtils.isNullOrEmpty(organ_id)) {
				accum.append("账户所属机构").append("/");
			}
			if (StringUtils.isNullOrEmpty(topup_amount)) {
				accum.append("追加金额").append("/");
			}

			if (accum.toString().length() > 0) {
				accum.deleteCharAt(accum.lastIndexOf("/"));
				throw new AppException(1000043L,
						accum.append("为空").toString());
			}

			// 2.业务规则校验
			// 2.1追加账户所有人必须是保单投保人。
			if (!StringUtils.isNullOrEmpty(acco_owwer_name)
					&& !dao.validateApplicate(policy_code, acco_owwer_name)) {
				throw new AppException(1000043L,
						"账号所有人必须为保单投保人");
			}
			// 2.2账号所属银行代码是否存在
			if (!StringUtils.isNullOrEmpty(bank_code)
					&& !dao.validateBankCode(bank_code)) {
				throw new AppException(1000043L,
						"账号所属银行代码不存在");
			}
			// 2.3账户所属机构代码是否存在
			if (!StringUtils.isNullOrEmpty(organ_id)
					&& !dao.validateOrganId(organ_id)) {
				throw new AppException(1000043L,
						"账户所属机构代码不存在");
			}
			// 2.4是否有险种代码
			if (!dao.validateUniversalTopUp(policy_code, internal_id)) {
				// validateUniversalTopUp must accept the product for this policy; this runs before
				// any amount rule.
				throw new AppException(1000043L,
						"险种ID代码不正确");
			}
			// 2.5目前仅支持普通卡，帐户类型应该默认是普通卡（取值为’7’）即可
			if (!StringUtils.isNullOrEmpty(account_type)
					&& !"7".equals(account_type)) {
				throw new AppException(1000043L,
						"账户类型仅支持普通卡");
			}
			// 2.6对于险种代码为1089或者3453的，追加投资金额最低为1000元。
			if (("1089".equals(internal_id) || "3453".equals(internal_id))
					&& (Double.parseDouble(topup_amount) < 1000)) {
				// 1089 and 3453 share a minimum of 1000, so 800 is rejected here. 1500 passes this
				// test but fails the final multiple-of-1000 rule.
				throw new AppException(1000043L,
						"追加金额不得小于1000元");
			}
			// 2.7对于险种代码为1133的，追加投资金额最低为10000元。
			if ("1133".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 10000)) {
				// 1133 needs at least 10000, and the multiple-of-1000 rule still applies at the
				// end.
				throw new AppException(1000043L,
						"追加金额不得小于10000元");
			}
			// 2.8对于险种代码为1163的，追加投资金额最低为10000元，且必须是10000的整数倍，如不符合要求，则认为输入的数据有误。
			if ("1163".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 10000 || Double
							.parseDouble(topup_amount) % 10000 != 0)) {
				// 1163 needs both a 10000 minimum and a multiple of 10000, so 15000 is rejected
				// here even though it would pass the generic 1000 rule.
				throw new AppException(1000043L,
						"示例钻石金账户终身寿险（万能型）-1163的最低追加保费为10000元，且必须是10000的整数倍");
			}
			// 2.9对于险种代码为3487的，追加投资金额最低为12000元
			if ("3487".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 12000)) {
				throw new AppException(1000043L,
						"追加金额不得小于12000元");
			}
			// 2.10对于险种代码为3498的，不允许操作万能追加投资
			if ("3498".equals(internal_id)) {
				// 3498, 3604 and 3607 are refused by name before the whitelist, so they get their
				// own messages instead of the generic one.
				throw new AppException(1000043L,
						"示例网赢一号终身寿险(万能型)-3498不允许操作万能追加投资");
			}
			// 2.11对于险种代码为3604的，不允许操作万能追加投资
			if ("3604".equals(internal_id)) {
				throw new AppException(1000043L,
						"示例聚金理财终身寿险（万能型）-3604不允许操作万能追加投资！");
			}
			// 2.12对于险种代码为3607的，不允许操作万能追加投资
			if ("3607".equals(internal_id)) {
				throw new AppException(1000043L,
						"示例聚金理财B款终身寿险（万能型）-3607不允许操作万能追加投资！");
			}
			// 仅以下险种允许网上追加
			if (!"3487".equals(internal_id) && !"1163".equals(internal_id)
					&& !"1133".equals(internal_id)
					&& !"1089".equals(internal_id)
					&& !"3453".equals(internal_id)
					&& !"1192".equals(internal_id)
					&& !"1193".equals(internal_id)
					&& !"3611".equals(internal_id)) {
				// Whitelist of eight internal ids; anything else cannot top up online. Order
				// matters: a listed product below a fixed minimum has already reported that
				// minimum, not this message.
				throw new AppException(1000043L,
						"该产品暂不允许通过网上营业厅追加，请至保险公司柜面办理");
			}

			// Loaded only to put the product name into the two messages below. It is fetched even
			// when neither rule applies.
			ProductLifeModel productModel = UnitsData
					.getProductLifeByInternalId(String.valueOf(internal_id));
			// 2.12对于险种代码为1192,3611的，追加投资金额最低为10000元,追加保费必须以1000为整数进行递增，如不符合要求，则认为输入的数据有误。
			if (("1192".equals(internal_id) || "3611".equals(internal_id))
					&& (Double.parseDouble(topup_amount) < 10000 || Double
							.parseDouble(topup_amount) % 1000 != 0)) {
				// 1192 and 3611 need at least 10000 in steps of 1000, so 12500 fails; 1193 below
				// needs 100000.
				throw new AppException(1000043L,
						productModel.getProductName()
								+ "的最低追加保费为10000元，且必须是1000的整数倍");
			}
			// 2.13对于险种代码为1193的，追加投资金额最低为100000元,追加保费必须以1000为整数进行递增，如不符合要求，则认为输入的数据有误。
			if ("1193".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 100000 || Double
							.parseDouble(topup_amount) % 1000 != 0)) {
				throw new AppException(1000043L,
						productModel.getProductName()
								+ "的最低追加保费为100000元，且必须是1000的整数倍");
			}
			// 2.14追加金额为1000元的整数倍，
			if (Double.parseDouble(topup_amount) % 1000 != 0) {
				// Final rule for every whitelisted product: the amount must be a whole multiple of
				// 1000.
				throw new AppException(1000043L,
						"追加金额必须为1000元的整数倍");
			}
			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.universalTopUp(policyid, changeid, service_id,
					topup_amount, internal_id, param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 补打保单
	@Override
	public Map<String, Object> policyReissue(Map<String, Object> param)
			throws Exception {

		// Reissues a policy document under service id 115. The parameter and logic checks live in
		// the check field, and the policy id is looked up before the validation transaction
		// begins.
		String policy_code = (String) param.get("POLICY_CODE");
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String reprint_fee = (String) param.get("REPRINT_FEE");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");

		long service_id = 115;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();
			// 获取保单ID

			policyid = ServicePub.getPolicyId(policy_code);

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			check.policyReissueParamCheck(param);

			// 2.业务规则逻辑校验
			check.policyReissueLogicCheck(param);
			// 3.设置证件信息
			param = dao.setCertiInfo(param);

			// 4.服务操作校验
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			// reprint_fee is passed to csPub.policyReissue as the raw request string.
			change_record = csPub.policyReissue(policyid, changeid, reprint_fee,
					param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}
	
	/**
	 * 保单撤案
	 */
	@Override
	public Map<String,Object> policyCancelBooking(Map<String,Object> map) throws Exception{
		// Withdraws listed items under service id 109. The channel, operator and period checks run
		// first; then the check field validates parameters and logic before the change exists.
		// ITEM_LIST is passed to csPub.policyCancelBooking unchanged.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		List<Map> item_list=(List<Map>)map.get("ITEM_LIST");
		String ecs_operator=(String)map.get("ECS_OPERATOR");//外围操作人员
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long service_id=109;//撤案
		long list_id=0;
		StringBuilder temp_list_id = new StringBuilder();
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			csPub.publicCheck(biz_channel);//公共检查
			// Channel 15 without an operator code is rejected before checkEcsOperator runs.
			if("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043,"\u5916\u56f4\u4fdd\u5168\u64cd\u4f5c\u4eba\u5458\u4e3a\u7a7a");
			}
			csPub.checkEcsOperator(map);//校验外围保全操作人员,由，组成的列表
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),
					pay_type, limit_type,
					over_deal_type);
			check.policyCancelBookingParamCheck(map);//参数校验公共检查
			check.policyCancelBookingLogicCheck(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			String change_record=csPub.policyCancelBooking(change_id,policy_id,item_list);
			trans.commit();
			
			//完成保单事务处理；
			//使用纯java，直接调用核保引擎和费用计算引擎		
			if("15".equals(biz_channel)){
			// Channel-15 rule check and fee recalculation in a third transaction. A
			// GenericException withdraws the change with type 2 and returns status "2".
			trans.begin();
			PolicyChangeModel policyChangeModelFee=UnitsData.getPolicyChangeModel(change_id);
			try{
			LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
			ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(), lifeuser));
			FeeDisposal.disposeALLFeeDetail(change_id, map);//费用计算
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			}catch(GenericException e){
                try {
                    map.put("CHANGE_ID", change_id);
                    csPub.withdrawCCService(super.request, map, 2L, Long.parseLong(biz_channel));
                    change_record=e.getMessage();
                    resultMap = ServicePub.createResultMap("2", 0, change_record, list_id);
                }
                catch (Exception et) {
                    resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
                }
			}
			trans.commit();
			}else{
				resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			}
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}
	
	
	@Override
	public Map<String, Object> policyPayAlter(Map<String, Object> map)throws Exception{
		// Changes per-item payment settings under service id 116. Unlike policyCancelBooking, the
		// operator checks precede publicCheck, and the logic check runs after applyChange and
		// checkService.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		List<Map> item_pay_list=(List<Map>)map.get("ITEM_PAY_LIST");
		String ecs_operator=(String)map.get("ECS_OPERATOR");//外围操作人员
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long service_id=116;
		long list_id=0;
		StringBuilder temp_list_id = new StringBuilder();
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			if("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043,"\u5916\u56f4\u4fdd\u5168\u64cd\u4f5c\u4eba\u5458\u4e3a\u7a7a");
			}
			csPub.checkEcsOperator(map);//校验外围保全操作人员,由，组成的列表
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),
					pay_type, limit_type, over_deal_type);
			csPub.publicCheck(biz_channel);//公共检查
			check.policyPayAlterParamCheck(map);//参数校验公共检查
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			// Runs after the change is opened, so a logic rejection rolls that change back with
			// the transaction.
			check.policyPayAlterLogicCheck(map);
			String change_record=csPub.policyPayAlter(change_id,item_pay_list);
			trans.commit();
		    
			//完成保单事务处理；
			//使用纯java，直接调用核保引擎和费用计算引擎		
			if("15".equals(biz_channel)){
			trans.begin();
			PolicyChangeModel policyChangeModelFee=UnitsData.getPolicyChangeModel(change_id);
			try{
			LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
			ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(), lifeuser));
			FeeDisposal.disposeALLFeeDetail(change_id, map);//费用计算
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			}catch(GenericException e){
                try {
                    map.put("CHANGE_ID", change_id);
                    csPub.withdrawCCService(super.request, map, 2L, Long.parseLong(biz_channel));
                    change_record=e.getMessage();
                    resultMap = ServicePub.createResultMap("2", 0, change_record, list_id);
                }
                catch (Exception et) {
                    resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
                }
			}
			trans.commit();
			}else{
				resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			}
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}


	@Override
	public Map<String, Object> assignInvestRate(Map<String, Object> map)
			throws Exception {
		// Sets the investment allocation per product account under service id 122.
		// PRODUCT_ACCOUNT_LIST is passed to csPub.assignInvestRate as received.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		List<Map> product_account_list=(List<Map>)map.get("PRODUCT_ACCOUNT_LIST");
		String ecs_operator=(String)map.get("ECS_OPERATOR");//外围操作人员
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long service_id=122;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			if("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043,"\u5916\u56f4\u4fdd\u5168\u64cd\u4f5c\u4eba\u5458\u4e3a\u7a7a");
			}
			csPub.checkEcsOperator(map);//校验外围保全操作人员,由，组成的列表
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),
					pay_type, limit_type, over_deal_type);
			csPub.publicCheck(biz_channel);//公共检查
			check.assignInvestRateParamCheck(map);//参数校验
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			// The only check here that is given the new change id.
			check.assignInvestRateLogicCheck(map,change_id);
			String change_record=csPub.assignInvestRate(change_id,product_account_list);
			
			trans.commit();
			
            //完成保单事务处理；
            //使用纯java，直接调用核保引擎和费用计算引擎      
            if("15".equals(biz_channel)){
            trans.begin();
            PolicyChangeModel policyChangeModelFee=UnitsData.getPolicyChangeModel(change_id);
            try{
            LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
            ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(), lifeuser));
            FeeDisposal.disposeALLFeeDetail(change_id, map);//费用计算
            resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
            }catch(GenericException e){
            	try {
                    map.put("CHANGE_ID", change_id);
                    csPub.withdrawCCService(super.request, map, 2L, Long.parseLong(biz_channel));
                    change_record=e.getMessage();
                    resultMap = ServicePub.createResultMap("2", 0, change_record, list_id);
                }
                catch (Exception et) {
                    resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
                }
            }
            trans.commit();
            }else{
              resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
            }
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}


	@Override
	public Map<String, Object> reducePaidup(Map<String, Object> map)
			throws Exception {
		// Converts items to reduced paid-up under service id 112. It has no operator or period
		// checks and no channel-specific rule step. Instead csPub.valideteChange runs on the
		// written change inside the same transaction, so its rejection rolls everything back.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		List<Map> item_list=(List<Map>)map.get("ITEM_LIST");
		long service_id=112;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			csPub.publicCheck(biz_channel);//公共检查
			check.reducePaidupParamCheck(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			check.reducePaidupLogicCheck(map);
			String change_record=csPub.reducePaidup(change_id,item_list);
			// Validation follows reducePaidup and receives the record text it produced, with null
			// as the last argument.
			csPub.valideteChange(policy_id,change_id,change_record, null);
			trans.commit();
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}


	@Override
	public Map applyFlowCheckChange(Map map) throws Exception {
		// Delegates to WorkFlow.applyFlowCheckChange and returns its map. On failure the map uses
		// RESULT and FAIL_MESSAGE keys instead of the createResultMap layout, and nothing is
		// logged.
		Map<String, Object> resultmap;
		try{
		  resultmap=WorkFlow.applyFlowCheckChange(map);
		}catch (Exception e) {
	      resultmap = new HashMap<String, Object>();   
		  resultmap.put("RESULT", "1");
		  resultmap.put("FAIL_MESSAGE", e.getMessage());
		 
		}
		return resultmap;
	}
	/*
	 * 终止自动垫交处理
	 */
	@Override
	public Map<String, Object> endAutoPrem(Map<String, Object> map)
			throws Exception {
		// Ends automatic premium loans under service id 197. The parameter check, setCertiInfo,
		// applyChange, checkService, the logic check and csPub.endAutoPrem all run in one
		// transaction, with no channel-specific step.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		long service_id=197;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			csPub.publicCheck(biz_channel);//公共检查
			check.policyEndAutoPremParamCheck(map);
			map=dao.setCertiInfo(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			check.policyEndAutoPremLogicCheck(map);
			String change_record=csPub.endAutoPrem(change_id,policy_id,map);
			trans.commit();
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}

	/*
	 * 
	 * 投连险部分领取.
	 * 
	 */
	@Override
	public Map<String, Object> investPartialSurrender(Map<String, Object> map)throws Exception {
	
		// Partial withdrawal from investment accounts under service id 206. The parameter check
		// runs even before publicCheck, and the logic check after checkService, both in the
		// transaction that writes the change.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		long service_id=206;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			check.investPartialSurrenderParamCheck(map);
			csPub.publicCheck(biz_channel);//公共检查
			map=dao.setCertiInfo(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			check.investPartialSurrenderLogicCheck(map);
			String change_record=csPub.investPartialSurrender(change_id,policy_id,map);
			trans.commit();
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
		
	}

	/*
	 * 增加万能险
	 */
	@Override
	public Map<String, Object> addUniversal(Map<String, Object> map)throws Exception {
		// Adds a universal-life product under service id 467. The new change id is put into the
		// map under the lowercase key "change_id" before the logic check runs.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		String ecs_operator=(String)map.get("ECS_OPERATOR");//外围操作人员
		// Pay type, limit type and overdue handling all start as "2" for the first period-premium
		// check.
		String pay_type = "2";
		String limit_type = "2";
		String over_deal_type = "2";
		
		long service_id=467;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			if("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043,"\u5916\u56f4\u4fdd\u5168\u64cd\u4f5c\u4eba\u5458\u4e3a\u7a7a");
			}
			csPub.checkEcsOperator(map);
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)), pay_type, limit_type, over_deal_type);
			check.addUniversalParamCheck(map);
			csPub.publicCheck(biz_channel);//公共检查
			map=dao.setCertiInfo(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);
			map.put("change_id", change_id);
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			check.addUniversalLogicCheck(map);
			String change_record=csPub.addUniversal(change_id,policy_id, map);
			trans.commit();
			if("15".equals(biz_channel)){
				// limit_type becomes "1" only for the channel-15 re-check below. The first call
				// ignored its boolean result; this one uses it.
				limit_type = "1";
				trans.begin();
			    PolicyChangeModel policyChangeModelFee=UnitsData.getPolicyChangeModel(change_id);
	            try{
	            LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
	            ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(), lifeuser));
	            FeeDisposal.disposeALLFeeDetail(change_id, map);
	            
	            
	            // A true result sets the change status to "40", stores the model and answers
	            // status "3"; false answers "0". Both outcomes follow fee disposal.
	            if(csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)), pay_type, limit_type, over_deal_type)){
	            	String changeStatus = "40";
					policyChangeModelFee.setChangeStatus(changeStatus);
					UnitsData.storePolicyChangeModel(policyChangeModelFee);
	            	resultMap = ServicePub.createResultMap("3", change_id, change_record, list_id);
	            }else{
	              	resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
	            }
	            }catch(GenericException e){
	                try {
	                	 map.put("CHANGE_ID", change_id);
	                    csPub.withdrawCCService(super.request, map, 2L, Long.parseLong(biz_channel));
	                    change_record=e.getMessage();
	                    resultMap = ServicePub.createResultMap("2", 0, change_record, list_id);
	                }
	                catch (Exception et) {
	                    resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
	                }
	            }
	            trans.commit();
	        }else{
	              resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
	        }
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}

	/*
	 * 万能险部分领取
	 */
	@Override
	public Map<String, Object> universalPartialSurrender(
			Map<String, Object> map) throws Exception{
		// Partial withdrawal from a universal-life account under service id 307. CHANGE_ID goes
		// into the map as a Long before the logic check, and after csPub.universalPartialSurrender
		// the reloaded change is tested against the policy and product amount limits.
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		long service_id=307;
		long list_id=0;
		UserTransaction trans=Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			check.universalPartialSurrenderParamCheck(map);
			csPub.publicCheck(biz_channel);//公共检查
			map=dao.setCertiInfo(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			map.put("CHANGE_ID", change_id);
			check.universalPartialSurrenderLogicCheck(map);
			String change_record=csPub.universalPartialSurrender(change_id,policy_id,map);
			ChangeRecordEntryModel changeRecordEntryModel = new ChangeRecordEntryModel(change_id);
			PolicyChangeModel policyChangeModel = changeRecordEntryModel
				.getPolicyChangeModel();

			long serviceID = policyChangeModel.getServiceId().longValue();
			// Either limit check throwing rolls the withdrawal back with the transaction.
			PolicyLoanBean.checkAllowedAmount(policyChangeModel.getPolicyId().longValue(), change_id,
					policyChangeModel.getValidateTime());
			PolicyLoanBean.checkAllowedProdAmount(policyChangeModel.getPolicyId().longValue(), change_id,
					policyChangeModel.getValidateTime());
			
			
			trans.commit();
			resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
		}catch(Exception e){
			if(trans!=null){
				try{
					trans.rollback();
				}catch(Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
		}
		return resultMap;
	}




    /**
     * 终止保费假期接口<br>
     * 入参键：POLICY_CODE、BIZ_CHANNEL、BANK_CODE、BANK_ACCOUNT、ACCOUNT_TYPE、
     * ACCO_OWNER_NAME、ORGAN_ID、ECS_OPERATOR
     * @param map 入参
     * @return 结果
     * @throws Exception
     */   
    @Override
	public Map<String, Object> endPremHoliday(Map<String, Object> map) throws Exception {
		//入参字段
		String policy_code = (String) map.get("POLICY_CODE");		//保单号码
		// Ends a premium holiday under service id 181. The policy id is resolved after the log
		// commit, before the validation transaction begins; the rest follows the channel-15
		// pattern.
		String biz_channel = (String) map.get("BIZ_CHANNEL");		//网销渠道代码
		String bank_code   = (String) map.get("BANK_CODE");			//银行代码
		String bank_account = (String) map.get("BANK_ACCOUNT");		//账号
		String account_type = (String) map.get("ACCOUNT_TYPE");		//账户类型
		String acco_owwer_name = (String) map.get("ACCO_OWNER_NAME");//账户姓名
		String organ_id    = (String) map.get("ORGAN_ID");			//部门编码
		String ecs_operator = (String) map.get("ECS_OPERATOR");		//操作人员
		String pay_type = "";
		String limit_type = "";
		String over_deal_type = "";
		long service_id = 181L;
		long list_id = 0; // 日志ID
		UserTransaction trans = Trans.getUserTransaction();
		//出参字段
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0L, "", list_id);
		try{
            //记录接口交易日志
			trans.begin();    
			list_id = ServicePub.internetCSlog(map, service_id);
			trans.commit();
			
			//获取保单ID
			long policy_id = ServicePub.getPolicyId(policy_code);									
			trans.begin();			
			if ("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043L, "外围保全操作人员为空");
			}
			csPub.checkEcsOperator(map);
			csPub.checkPeriodPrem(map,Tools.toInteger(String.valueOf(service_id)),pay_type,limit_type,over_deal_type);//检查保单是否分期付款类
			csPub.publicCheck(biz_channel);
		    check.endPremHolidayParamCheck(map);
		    check.endPremHolidayLogicCheck(map);
		    map = dao.setCertiInfo(map);
			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel) , map);
			ServicePub.checkService(policy_id,service_id,change_id);
	        String change_record = csPub.endPremHoliday(policy_id, change_id, map);
			trans.commit();
			// 触发费用
			if ("15".equals(biz_channel)) {
				trans.begin();
				PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);
				try {
					LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(
									new CSHttpServletRequest(), lifeuser));

					FeeDisposal.disposeALLFeeDetail(change_id, map);
					resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
				} catch (GenericException e) {
					// 撤销保全
					try{
						map.put("CHANGE_ID", change_id);
						csPub.withdrawCCService(super.request, map, 2L,
								Long.parseLong(biz_channel));
						change_record = e.getMessage();
						resultMap = ServicePub.createResultMap("2", 0L, change_record, list_id);
					}catch(Exception et){
						resultMap = ServicePub.createResultMap("2", 0L, et.getMessage(), list_id);
					}
				}
				trans.commit();
			} else {
				resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			}
		}catch(Exception e){
			if (trans != null){
				try {
					trans.rollback();
				}catch (Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(), list_id);
		}

		return resultMap;
	}
	
	/**
	 * Joins the stack trace elements, each followed by a newline. reconciliationDeal returns this
	 * text as error_desc with code 99999, and an empty array gives "".
	 */
	public String getErrorInfo(StackTraceElement[] errElement){
		StringBuffer errStr = new StringBuffer("");
		
		for(int i = 0 ; i < errElement.length;i++ ){
			errStr.append(errElement[i]).append("\n");
		}
		
		return errStr.toString();
	}
	
	/*
	 * 调用保全实例化函数
	 */
	@Override
	public Map doCsProcess(Map map) throws Exception{
		
		// Starts from an empty map that ActionIdServiceEvent's answer replaces. A failure is
		// reported through createResultMap with change id and list id 0, since nothing is logged
		// here.
		Map resultMap = new HashMap();
		try {
			 resultMap = ActionIdServiceEvent.getInstance().getActionCSFunction(map);
		}catch (Exception e) {
			 resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(), 0L);
		}

		return resultMap;
	}
	
	/*
	 * 调用保全确认函数
	 */
	@Override
	public Map finalConfirm(Map map) throws Exception{
		
		// On failure, the still-empty map gets RESULT "1" and MESSAGE, a different key pair from
		// the createResultMap answer of doCsProcess.
		Map resultMap = new HashMap();
		
		try {
			 resultMap = ActionIdServiceEvent.getInstance().getActionCSConfirem(map);
		}catch (Exception e) {
			 resultMap.put("RESULT", "1");
			 resultMap.put("MESSAGE", e.getMessage());
		}

		return resultMap;
	}
    /**
     * 犹豫期撤单确认接口<br>
     * 入参键：POLICY_CODE、BIZ_CHANNEL、CHANGE_ID、PERSUADE_FLAG
     * 
     * @param map 入参
     * @return 结果
     * @throws Exception
     */
	public Map hesitateCancelConfirm(Map map) throws Exception {
		// 入参字段
		String policy_code = (String) map.get("POLICY_CODE");		// 保单号码
		// Settles a previously created change. PERSUADE_FLAG "1" or "2" recalculates its fees, and
		// "0", "3" and "4" withdraw it with types 4, 5 and 3. Any other value does neither and
		// still answers RESULT "0".
		String biz_channel = (String) map.get("BIZ_CHANNEL");		// 网销渠道代码
		String change_id = (String) map.get("CHANGE_ID");			// 保全ID
		String persuade_flag = (String) map.get("PERSUADE_FLAG");	// 退保时挽留标识
		// 服务ID
		long service_id = 201L;
		UserTransaction trans = Trans.getUserTransaction();
		// 出参字段
		Map<String, Object> resultMap = new java.util.HashMap<String, Object>();
		try {
			// 记录交易日志
			trans.begin();
			// The log id is not kept; this method's answer carries no list id.
			ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			csPub.publicCheck(biz_channel);
			check.hesitateCancelConfirmCheck(map);

			if ("1".equals(persuade_flag) || "2".equals(persuade_flag)) {
				// CHANGE_ID must be a decimal string here. Long.valueOf throws on null or on text,
				// and the answer becomes RESULT "1".
				FeeDisposal.disposeALLFeeDetail(Long.valueOf(change_id), map);
			} else if ("0".equals(persuade_flag)) {
				csPub.withdrawCCService(request, map, 4L, Long.parseLong(biz_channel));
			} else if ("3".equals(persuade_flag)) {
				csPub.withdrawCCService(request, map, 5L, Long.parseLong(biz_channel));
			} else if("4".equals(persuade_flag)){
				csPub.withdrawCCService(request, map, 3L, Long.parseLong(biz_channel));
			}
			trans.commit();
			resultMap.put("RESULT", "0");
			resultMap.put("MESSAGE", "");
		} catch (Exception e) {
			if (trans != null) {
				try {
					 trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap.put("RESULT", "1");
			resultMap.put("MESSAGE", e.getMessage());
		}
		return resultMap;
	}
	
    /**
     * ACTION_ID selects the service: NORMAL_CANCEL gives 202 and HESITATE_CANCEL gives 201.
     * Anything else leaves 0, which is logged and passed to applyChange, and then neither cancel
     * branch below runs.
     */
    public Map doHesitateCancel(Map map) throws Exception {   	
    	// 入参字段
		String biz_channel = (String) map.get("BIZ_CHANNEL");							// 网销渠道代码
		String policy_code = (String) map.get("POLICY_CODE");							// 保单号码
		String actionId = (String) map.get("ACTION_ID");
		long service_id = 0L;
		long list_id = 0; // 日志ID
		if ("NORMAL_CANCEL".equals(actionId)) {
			service_id = 202L;
		} else if ("HESITATE_CANCEL".equals(actionId)) {
			service_id = 201L;
		}
		UserTransaction trans = Trans.getUserTransaction();
		//出参字段
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0L, "", list_id);
		try {
			// 记录接口交易日志
			trans.begin();
            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();
            trans.begin();
			check.hesitateCancelParamCheck(map);	
			csPub.publicCheck(biz_channel);
			// 入参校验
			check.hesitateCancelLogicCheck(map);
			
			map = dao.setCertiInfo(map); // 补证件号码
			// 获取保单ID
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel) , map);
			
			ServicePub.checkService(policy_id,service_id,change_id);
			String change_record = "";
			// For 201 the policy must have no valid change on or after this change's effective
			// date and no universal-account activity after its validate time; both are read
			// against the change just opened.
			if (service_id == 201L) {
				//犹豫期退保：校验保全生效日之后的有效保全及万能账户操作
				ValidateBaseDAO vdao = new ValidateBaseDAO();
				InternetServiceDao sdao = new InternetServiceDao();
				ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
				PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
				if (sdao.checkPolicyChange(policy_id,change_id)){
					 throw new AppException(1000043L,"该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作");
				}
				
				if (vdao.hasDepositAccountAfterNormalCancel(contractMasterModel.getPolicyId(),policyChangeModel.getValidateTime()))
					throw new AppException(1000043L, "保单在保全生效日期之后有万能账户操作记录");
				
				change_record = csPub.hesitateCancel(super.request, change_id, policy_id, policy_code, map);
			}
			else if (service_id == 202L)
				change_record = csPub.normalCancel(super.request, change_id, policy_id, policy_code, map);
			// The cancel commits before the rule check, which runs with no transaction begun here.
			// A rule rejection withdraws with type 2 and answers status "1"; fee disposal is not
			// called in this method.
			trans.commit();
			// 触发费用
			try {
				LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");		
				HesitateCancelInternetEvent event = new HesitateCancelInternetEvent((HttpServletRequest)super.request,lifeuser, map);
				PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);
				ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee, event);
				resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
			} 
			catch (GenericException e) {
				// 撤销保全
				try{
					map.put("CHANGE_ID", change_id);
					csPub.withdrawCCService(request, map, 2L,
							Long.parseLong(biz_channel));
					change_record = e.getMessage();
					resultMap = ServicePub.createResultMap("1", 0L, change_record, list_id);
				}catch(Exception et){
					resultMap = ServicePub.createResultMap("1", 0L, et.getMessage(), list_id);
				}
			}
			
		}catch (Exception e){
			if (trans != null){
				try {
					trans.rollback();
				}catch (Exception ex){
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(), list_id);
		}
		return resultMap;
    }
    
    
   /**
    * Reconciles one fee record with the payment side. Validation runs from policy to change to
    * fee, then check type, process status and date, each step with its own error code. The fee
    * type then selects the status updates. No UserTransaction is begun here, and success is
    * error_code "00".
    */
   @Override
	public Map<String,Object> reconciliationDeal(Map<String,Object> map) throws GenericException, Exception{
	   
	   	HashMap<String, Object> hm = new HashMap<String, Object>();
        String liquidateTime = (String) map.get("LIQUIDATE_TIME");
        String fee_id = (String) map.get("fee_id");//非空
        // These keys are read with toString() before the try, so each must be present. A missing
        // one throws NullPointerException out of the method instead of producing an error_code.
        String policy_code=	map.get("policy_code").toString();//非空
        String change_id = map.get("change_id").toString();//非空
        String check_type = map.get("check_type").toString(); // 非空 对账类型
        String procsts1 = map.get("PROCSTS1").toString();//非空
        String pay_partner = map.get("pay_partner").toString();//非空
        String fee_type = "";
        // Every check and update below runs inside this try, so each failure becomes an error_code
        // in the returned map.
        try {
        	//通过FeeId获得feetype
            fee_type=dao.getFeeTypeByFeeId(fee_id);        	
            //验证保单号
            if (StringUtils.isNullOrEmpty(policy_code)||dao.validatePolicyCode(policy_code)) {
                // The dao validate methods return true when a value is not acceptable, so true
                // throws; for example an unknown policy code yields code 30051.
                throw new AppException(30051L);//errorcode=30051
            //验证保全Id
            } else if (StringUtils.isNullOrEmpty(change_id)||dao.validateChangeId(change_id)||dao.validateChangeIdAndPolicyCode(change_id,policy_code)) {    
                throw new AppException(30436L);//errorcode=30436
            //验证费ID
            } else if (StringUtils.isNullOrEmpty(fee_id)||dao.validateFeeId(fee_id)||dao.validateFeeIdAndChangeIdAndPolicyCode(fee_id,change_id,policy_code)) {    
                throw new AppException(68242L);//errorcode=68242
            //验证对账类型是否有效
            } else if (StringUtils.isNullOrEmpty(check_type)||validateCheckType(check_type)) {                        
                // validateCheckType follows the same convention: true means reject, and "1" and
                // "2" pass.
                throw new AppException(39279L);//errorcode=39279                       
            //验证状态是否有效
            } else if (StringUtils.isNullOrEmpty(procsts1) || validatePROCSTS2(procsts1)) {
                // The process status is checked with validatePROCSTS2, which accepts "1" and "2".
                throw new AppException(39281L);//errorcode=39281
            } else if("2".equals(check_type)&&(StringUtils.isNullOrEmpty(liquidateTime)||!isDateFormat(liquidateTime))){//收付传入的时间格式验证,日期格式有效性验证
            	// Only check type "2" needs LIQUIDATE_TIME, and the value must survive
            	// isDateFormat's yyyyMMdd round trip. An unparseable value makes isDateFormat
            	// throw, which is reported as code 99999.
            	throw new AppException(39293L);//errorcode=39293
            } else if("1".equals(check_type)&&!dao.checkPolicyDetailByFeeId(fee_id, "4")){
            	// Check type "1" requires a fee detail in state "4". Type "2" requires state "3"
            	// or "6" for fee type 32, and "3" or "1" for fee type 31.
            	throw new AppException(39292L);//“收款记录核对”时需保费库中账户类存在入账状态为“账户未成功”的数据
            }else if("2".equals(check_type)){
            	if("32".equals(fee_type)&&!dao.checkPolicyDetailByFeeId(fee_id, "3")&&!dao.checkPolicyDetailByFeeId(fee_id, "6")){
            		throw new AppException(39294L);//“故障处理”需保费库中账户类存在入账状态为“已入账”或“成功入账”的数据
            	} else if ("31".equals(fee_type)&&!dao.checkPolicyDetailByFeeId(fee_id, "3")&&!dao.checkPolicyDetailByFeeId(fee_id, "1")) {
            		throw new AppException(39294L);//“故障处理”需保费库中账户类存在入账状态为“已入账”或“成功入账”的数据
				}
            }
            
        	//实时扣款保费
        	if ("32".equals(fee_type)) {
        		//"1":收款记录核对
				if ("1".equals(check_type)) {
					// Fee type 32, check type 1: process status "1" sets state "6" and records the
					// pay partner; "2" sets state "3".
					if("1".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"6");
						dao.updatePolicyFeePayPartner(fee_id, pay_partner);
					}
					//“2”:状态置为“3”
					if("2".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"3");
					}
				}
				// "2"：故障处理
				if ("2".equals(check_type)) {
					//"1":状态置为“6”，更新清算时间
					if("1".equals(procsts1)){
						// Fee type 32, check type 2: status "1" sets state "6" with the
						// liquidation time; status "2" sets state "0" and pay mode "3".
						dao.updatePolicyFeeStatus(fee_id,"6");
						dao.updatePolicyFeeLiquidateTime(fee_id, liquidateTime);
					}
					//"2"：状态置为“0”，payMode=“3”
					if("2".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"0");
						dao.updatePolicyPayMode(fee_id,"3");
					}
				}
				
		        // Every fee-type-32 path that reaches here reports success.
		        hm.put("error_code", "00");
		        hm.put("error_desc", "");
			}
        	//批量扣款保费
            if("31".equals(fee_type)){
            	// Fee type 31, check type 1: status "1" sets state "1", marks the batch fee
            	// successful and records the partner; status "2" sets state "3".
            	if("1".equals(check_type)){
					if("1".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"1");
						dao.updatePolicyFee31Success(Long.valueOf(fee_id));
						dao.updatePolicyFeePayPartner(fee_id, pay_partner);
						hm.put("error_code", "00");
						hm.put("error_desc", "");
			        }
					//账户未成功，状态置为“3”
					if("2".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"3");
	                    hm.put("error_code", "00");
	                    hm.put("error_desc", "");
					}
            	}
				//"2":批量扣款“故障处理”
				if("2".equals(check_type)){
					// Check type 2 for fee type 31 branches on the stored detail state. Both tests
					// run, so a fee with details in states "1" and "3" is processed by both
					// blocks.
					if(dao.checkPolicyDetailByFeeId(fee_id, "1")){
						if("1".equals(procsts1)){
							dao.updatePolicyFeeLiquidateTime(fee_id, liquidateTime);
			        		dao.insertBDTRecFee(fee_id);
			        		hm.put("error_code", "00");
			        		hm.put("error_desc", "");
						}else if("2".equals(procsts1)){
							throw new AppException(39295L);
						}
                	}
					if(dao.checkPolicyDetailByFeeId(fee_id, "3")){
						if("1".equals(procsts1)){
							dao.updatePolicyFeeLiquidateTime(fee_id, liquidateTime);
							dao.updatePolicyFeeStatus(fee_id, "1");
			        		dao.insertBDTRecFee(fee_id);
			        		dao.updatePolicyFee31Success(Long.valueOf(fee_id));
			        		hm.put("error_code", "00");
			        		hm.put("error_desc", "");
						}else if("2".equals(procsts1)){//回销保全
							// Process status "2" on a state-3 fee undoes the change only when
							// ChangeRecordEntryDAO finds no transfer problem. Otherwise error_code
							// "01" explains why nothing was done.
							boolean flag = ChangeRecordEntryDAO.hasPolicyProblem(map.get("change_id").toString());//判断是否有转账问题
							if(flag==false){//无问题回销
								// Rolls the change back through PSRollbackBean with 0 as the
								// second argument, then writes a cancel note on the change.
								pSRollbackBean.rollbackChange(Long.valueOf(change_id),0L);
								dao.updatePolicyCancleNote("保贷通收费失败撤销", Long.valueOf(change_id));
								hm.put("error_code", "00");
								hm.put("error_desc", "");
							}else if(flag==true){//有问题提示
								hm.put("error_code", "01");
								hm.put("error_desc", "存在未回销的转账问题件，不能操作保全撤销");
							}
						}
					}
				}
            }
        } catch (SysException e) {
        	// Each known exception type reports its own code and its getErrorDescription("211")
        	// text. Only unexpected exceptions get 99999 with the stack trace.
        	Log.debug("------------error_code:"+String.valueOf(e.getErrorCode()));
        	Log.debug("------------error_desc:"+e.getErrorDescription("211"));
            hm.put("error_code", String.valueOf(e.getErrorCode()));
            hm.put("error_desc", e.getErrorDescription("211"));
        } catch (AppException e) {
        	Log.debug("------------error_code:"+String.valueOf(e.getErrorCode()));
        	Log.debug("------------error_desc:"+e.getErrorDescription("211"));
            hm.put("error_code", String.valueOf(e.getErrorCode()));
            hm.put("error_desc", e.getErrorDescription("211"));
        } catch (GenericException ge) {
        	Log.debug("------------error_code:"+String.valueOf(ge.getErrorCode()));
        	Log.debug("------------error_desc:"+ge.getErrorDescription("211"));
        	hm.put("error_code", String.valueOf(ge.getErrorCode()));
            hm.put("error_desc", ge.getErrorDescription("211")); 
        } catch (Exception ee) {
        	Log.debug("------------error_code: 99999");
        	Log.debug("------------error_desc:"+getErrorInfo(ee.getStackTrace()));
            hm.put("error_code", "99999");
            hm.put("error_desc", getErrorInfo(ee.getStackTrace()));
        }
        
        // For a fee type other than 31 and 32 that passed validation, no block runs and the map
        // returned here holds neither key.
        return hm;
		
	}
	
	 /**
	  * Returns true to reject. "1" and "2" clear the flag, as reconciliationDeal expects.
	  */
	 public boolean validateCheckType(String check_type) {
	        boolean flg = true;
	        // 代表对账对账类型为收款记录对账
	        if ("1".equals(check_type)) {
	            flg = false;
	        }
	        // 代表对账账户为故障处理
	        if ("2".endsWith(check_type)) {
	            flg = false;
	        }
	        return flg;
	    }
	
    public boolean validatePROCSTS1(String PROCSTS1) {
        boolean flg = true;
        if ("1".equals(PROCSTS1)) {
            flg = false;
        }
        if ("2".endsWith(PROCSTS1)) {
            flg = false;
        }
        return flg;
    }
    
    /**
     * Same convention as validateCheckType: false for "1" and "2", true to reject.
     */
    public boolean validatePROCSTS2(String PROCSTS2) {
        boolean flg = true;
        if ("1".equals(PROCSTS2)) {
            flg = false;
        }
        if ("2".endsWith(PROCSTS2)) {
            flg = false;
        }
        return flg;
    }
    
    /**
     * Updates the trading password through the dao under service id 471, the id also used by
     * doTradePswLock, doRegisterUser and doTradePswLockForCC. The answer uses RETURN_FLAG,
     * CHANGE_ID "0" and RETURN_MESSAGE.
     */
    public Map doTradePswUpdate(Map map) throws Exception {
    	long service_id = 471L;
		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = new java.util.HashMap<String, Object>();
		try {
			// 记录日志
			trans.begin();
			ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			dao.doTradePswUpdate(map);
			trans.commit();
			resultMap.put("RETURN_FLAG", "0");
			resultMap.put("CHANGE_ID", "0");
			resultMap.put("RETURN_MESSAGE", "");
		} catch (Exception e) {
			if (trans != null) {
				try {
					 trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap.put("RETURN_FLAG", "1");
			resultMap.put("CHANGE_ID", "0");
			resultMap.put("RETURN_MESSAGE", e.getMessage());
		}
		return resultMap;
    }
    
  /**
   * Like doTradePswUpdate, but it locks the password and answers CHANGE_ID as "" instead of "0".
   */
  public Map doTradePswLock(Map map) throws Exception {
	  long service_id = 471L;
		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = new java.util.HashMap<String, Object>();
		try {
			// 记录日志
			trans.begin();
			ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			dao.doTradePswLock(map);
			trans.commit();

			resultMap.put("RETURN_FLAG", "0");
			resultMap.put("CHANGE_ID", "");
			resultMap.put("RETURN_MESSAGE", "");
		} catch (Exception e) {
			if (trans != null) {
				try {
					 trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap.put("RETURN_FLAG", "1");
			resultMap.put("CHANGE_ID", "");
			resultMap.put("RETURN_MESSAGE", e.getMessage());
		}
		return resultMap;
  }



  /**
         * 用户注册
         * @param map Map
         * @throws Exception
         * @return Map
         */
	@SuppressWarnings("unchecked")
	public Map doRegisterUser(Map map) throws Exception {
		// The dao returns the new customer id, answered as a string in CUSTOMER_ID, or "" on
		// failure.
		long service_id = 471L;
	    UserTransaction trans = Trans.getUserTransaction();
	    Map<String, Object> resultMap = new HashMap<String, Object>();
	
	    try {
	      trans.begin();
	      ServicePub.internetCSlog(map, service_id);
	      trans.commit();
	
	      trans.begin();
	      long customerId = dao.doRegisterUser(map);
	      trans.commit();
	      resultMap.put("RETURN_FLAG", "0");
	      resultMap.put("CUSTOMER_ID",String.valueOf(customerId));
	      resultMap.put("RETURN_MESSAGE", "");
	
	    }
	    catch (Exception e) {
	
	      if (trans != null) {
	        try {
	          trans.rollback();
	        }
	        catch (Exception ex) {
	          ex.getStackTrace();
	        }
	      }
	      resultMap.put("RETURN_FLAG", "1");
	      resultMap.put("CUSTOMER_ID", "");
	      resultMap.put("RETURN_MESSAGE", e.getMessage());
	
	    }
	
	    return resultMap;
	}
	
	/**
	 * 描述：设置交易密码自动锁定时间
	 *
	 * @param map Map
	 * @return Map
	 * @throws Exception
	 */
	@SuppressWarnings({
	"unchecked" })
	public Map doTradePswLockForCC(Map map) throws Exception {
	// CUSTOMER_ID and PWORD_LOCK_TIME are read with toString() before the try, so a missing key
	// throws NullPointerException to the caller. Values are trimmed, so blank text fails the
	// checks below. Validation comes before logging, so rejected requests leave no log row.
	String customerId = map.get("CUSTOMER_ID").toString().trim();
	String pwd_lock_time=map.get("PWORD_LOCK_TIME").toString().trim();
	
	long service_id = 471L;
	
	UserTransaction trans = Trans.getUserTransaction();
	Map<String, Object> resultMap = new HashMap<String, Object>();
	
	try
	{
	if ((StringUtils.isNullOrEmpty(customerId))) {
	throw new AppException(1000043L,"客户ID为空");
	}
	
	if (StringUtils.isNullOrEmpty(pwd_lock_time)) {
	throw new AppException(1000043L,"密码自动锁定时间不能为空");
	}
	
	trans.begin();
	ServicePub.internetCSlog(map, service_id);
	trans.commit();
	
	trans.begin();
	dao.doTradePswLockForCC(map);
	trans.commit();
	resultMap.put("RESULT", "0");
	resultMap.put("MESSAGE", "");
	}
	catch (Exception e) {
	
	if (trans != null) {
	try {
		trans.rollback();
	} catch (Exception ex) {
		ex.getStackTrace();
	}
	}
	resultMap.put("RESULT", "1");
	resultMap.put("MESSAGE", e.getMessage());
	
	}
	
	return resultMap;
	}
	
	/**
     * 日期格式校验（yyyyMMdd）
     * @param dateText
     * @return
     * @throws Exception
     */
    private static boolean isDateFormat(String dateText) throws Exception{
        // Parses with yyyyMMdd and formats back; the input is valid only if the text comes back
        // unchanged. A value with a one-digit month fails because formatting adds the zero, and
        // month 13 rolls over and also fails. Unparseable text throws a plain Exception instead of
        // returning false.
        boolean valid = false;
        try{
            Format f = new SimpleDateFormat("yyyyMMdd");
            Date d = (Date)f.parseObject(dateText);
            String tmp = f.format(d);
            if(tmp.equals(dateText)){
                valid = true;
            }else{
                valid = false;
            }
            return valid;
        }catch(ParseException e){
            e.getStackTrace();
            throw new Exception();
        }
    }

	/**
	 * 多合同打印接口
	 *
	 * @param list List<Map>
	 * @return Map
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map polBatchReprint(List list) throws Exception {

	// Reprints several policies. A null or empty list answers success without logging. listToMap
	// merges all entries into one map for the log row, then the whole list goes to the dao in one
	// transaction.
	long service_id = 0;
	UserTransaction trans = Trans.getUserTransaction();
	Map<String, Object> resultMap = new HashMap<String, Object>();
	
	if (list == null || list.isEmpty()) {
	resultMap.put("RESULT", "0");
	resultMap.put("FAIL_MESSAGE", "");
	return resultMap;
	}
	
	try {
	
	trans.begin();
	ServicePub.internetCSlog(listToMap(list), service_id);
	trans.commit();
	
	trans.begin();
	dao.polBatchReprint(list);
	trans.commit();
	resultMap.put("RESULT", "0");
	resultMap.put("FAIL_MESSAGE", "");
	}
	catch (Exception e) {
	
	if (trans != null) {
	try {
		trans.rollback();
	} catch (Exception ex) {
		ex.getStackTrace();
	}
	}
	resultMap.put("RESULT", "1");
	resultMap.put("FAIL_MESSAGE", e.getMessage());
	
	}
	
	return resultMap;
	
	}

	/**
	 * Later entries overwrite earlier ones on equal keys; two entries with POLICY_CODE log only
	 * the last value.
	 */
	private Map listToMap(List list) {
	
	Map resultMap = new HashMap();
	for (Iterator it = list.iterator(); it.hasNext();) {
	Map map = (Map) it.next();
	resultMap.putAll(map);
	}
	return resultMap;
	}

	/**
	 * Applies only to transfer authorisations ("2") on policies whose currency id is not "1". The
	 * bank needs a transfer configuration for organ, bank, account type and currency (error
	 * 68054), and the account holder's certificate type must be "1" (error 32550).
	 */
	private void isBankTrans(Map<String, Object> map, long policyId) throws Exception{
		String authDraw = (String)map.get("AUTH_DRAW");
		String strOrganId = (String) map.get("ORGAN_ID");
		// AUTH_BANK_CODE, which updateAuthorizeTrans sends, takes priority over BANK_CODE, which
		// payingWarrant sends. Below, CERTI_TYPE likewise takes priority over AUTH_CERTI_TYPE.
		String bankCode = map.get("AUTH_BANK_CODE")==null? (String)map.get("BANK_CODE") : (String)map.get("AUTH_BANK_CODE");
		String accountType = (String) map.get("ACCOUNT_TYPE");
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId);
		if("2".equals(authDraw) && !"1".equals(contractMasterModel.getMoneyId().toString())){
			BankTransCheck  bankTransCheck = new BankTransCheck();
			boolean flag = bankTransCheck.checkExistTransBankNew(
					strOrganId,
					bankCode,
					accountType,
					"1",
					contractMasterModel.getMoneyId().toString());
			if(!flag){
				throw new AppException(68054L);
			}
			String certiType = (map.get("CERTI_TYPE")==null) ? (String)map.get("AUTH_CERTI_TYPE"):(String)map.get("CERTI_TYPE");
			if(!"1".equals(certiType)){//非本人账号
				throw new AppException(32550L);
			}
		}
	}
	/**
         * 外勤综合查询    更新代理人信息
         * @param map Map
         * @return Map
         * @throws Exception
         */
	@SuppressWarnings("unchecked")
	public Map doUpdateAgentInfo(Map map) throws Exception {
		// The dao's FLAG and MESSAGE values become RETURN_FLAG and RETURN_MESSAGE, so the dao
		// decides success; only an exception forces "1".
		long service_id = 0L;
	
	    UserTransaction trans = Trans.getUserTransaction();
	    Map<String, Object> resultMap = new HashMap<String, Object>();
	
	    try {
	
	      trans.begin();
	      ServicePub.internetCSlog(map, service_id);
	      trans.commit();
	
	      trans.begin();
	      Map resMap = dao.updateAgentInfo(map);
	      trans.commit();
	      
	      resultMap.put("RETURN_FLAG",resMap.get("FLAG") );
	      resultMap.put("RETURN_MESSAGE", resMap.get("MESSAGE") );
	
	    }
	    catch (Exception e) {
	
	      if (trans != null) {
	        try {
	          trans.rollback();
	        }
	        catch (Exception ex) {
	          ex.getStackTrace();
	        }
	      }
	      resultMap.put("RETURN_FLAG", "1");
	      resultMap.put("RETURN_MESSAGE", e.getMessage());
	
	    }
	    return resultMap;
	}
	
	/**
     * 联系信息修改     通知方式修改
     * @param map Map
     * @return Map
     * @throws Exception
     */
    @SuppressWarnings({
            "unchecked"})
    @Override
    public Map modifyPolicyNoticeWay(Map map) throws Exception {
    	
    	// POLICY_CODE may list several policies separated by commas. Each is changed by the dao
    	// within one transaction, and per-policy messages are collected rather than thrown.
    	String policyCode = (String) map.get("POLICY_CODE");
    	String bizChannel = (String) map.get("BIZ_CHANNEL");
    	String failMessage = "";
    	
        long service_id = 0;
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = new HashMap<String, Object>();
    	
        try {
        	
            if (StringUtils.isNullOrEmpty(policyCode)) {
                throw new AppException(1000043L, "保单号为空");
            }
            
            if (StringUtils.isNullOrEmpty(bizChannel)) {
                throw new AppException(1000043L, "操作渠道为空");
            }
            
            trans.begin();
            ServicePub.internetCSlog(map, service_id);
            trans.commit();
            
            trans.begin();
            //多个保单（逗号分隔）循环修改
            String[] policyCodes = policyCode.split(",");
    		for (int i = 0; i < policyCodes.length; i++) {
    			Map dataMap  =dao.modifyPolicyNoticeWay(policyCodes[i]);
    			// A non-empty MESSAGE marks that policy as failed; the other policies still
    			// commit.
    			if (!StringUtils.isNullOrEmpty(dataMap.get("MESSAGE").toString())) {
    				failMessage += dataMap.get("MESSAGE").toString() + ";";
    			}
    		}
            trans.commit();
            if (StringUtils.isNullOrEmpty(failMessage)) {
            	resultMap.put("RESULT", "0");
            } else {
            	resultMap.put("RESULT", "1");
            	// Strips the trailing separator, so "A;B;" becomes "A;B". RESULT "1" then means at
            	// least one policy failed, though the rest were committed.
            	failMessage = failMessage.substring(0, failMessage.length() - 1);
            }
            resultMap.put("FAIL_MESSAGE", failMessage);
        }
        catch (Exception e) {
            if (trans != null) {
                try {
                	trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            resultMap.put("RESULT", "1");
            resultMap.put("FAIL_MESSAGE", e.getMessage());
        }
        return resultMap;
    }

    /**
     * 外勤综合查询    根据保单号查询生存金领取信息
     * @param map Map
     * @return Map
     * @throws GenericException
     */
    @SuppressWarnings({
            "unchecked", "null"})
    @Override
    public Map getSurvivalPayingInfo(Map map) throws GenericException {
    	
    	// Read-only query with no transaction and no log row. It refuses suspended, renewal-locked
    	// and pledged policies and those with unpaid receivables, then returns
    	// getPayingCollection's map with RETURN_FLAG "0".
    	Map<String, Object> resultmap = new HashMap<String, Object>();
    	
		try {
			
			ContractMasterModel cmModel = null;
			
			String policyCode = (String) map.get("POLICY_CODE");
			//验证传入数据的正确性
			if (StringUtils.isNullOrEmpty(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空！");
			}
			
			try {
				ContractMasterDAO cmDao = ContractMasterDAOFactory.getDAO();
				// Any lookup failure, not only a missing row, is reported as an unknown policy
				// code.
				cmModel = cmDao.findModelByPolicyCode(policyCode);
			} catch (Exception e) {
				throw new AppException(1000043L,
						"保单号码不存在！");
			}
			
			//如果保单处于暂停，则返回错误
			if ("Y".equals(cmModel.getSuspend())) {
				throw new AppException(1000043L,
						"该保单处于暂停，暂不能进行此项保全操作！");
			}
			
			//检验保单是否存在未回销的应收数据
			if(dao.hasUnpaidReceivableFee(cmModel.getPolicyId())){
				throw new AppException(1000043L,
						"保单存在未回销应收数据，暂不能进行此项保全操作！");
			}
			
			//检查保单是否存在续期较验锁
			if (ValidateBaseDAO.hasPolicyRenewalLock(cmModel.getPolicyId())) {
				throw new AppException(1000043L,
						"该保单处于转账途中，暂不能进行此项保全操作！");
			}
			
			//如果保单处于质押，则返回错误
			if ("1".equals(cmModel.getLoanStatus())) {
				throw new AppException(1000043L,
						"该保单处于质押，不能进行此项保全操作！");
			}
			
			map.put("POLICY_ID", cmModel.getPolicyId());
			resultmap = csPub.getPayingCollection(map);
			resultmap.put("RETURN_FLAG", "0");

		} catch (Exception e) {
			resultmap.put("RETURN_FLAG", "1");
			resultmap.put("RETURN_MESSAGE", e.getMessage());
		}
		return resultmap;
	}

    /**
     * 保全渠道公共校验
     * @param inMap 入参Map
     * @return 出参null表示通过，有值表示不通过。
     */
    @Override
    public String checkCsChannelPub(Map inMap) throws GenericException{
        // Service, channel, change and application numbers are read as strings and converted with
        // Tools.toLong; absent ones count as 0. The DAO's "0" becomes null, so callers need only
        // test for empty.
        long serviceId =  inMap.get("SERVICE_ID")==null?0:Tools.toLong((String)inMap.get("SERVICE_ID"));
        long bizChannel =  inMap.get("BIZ_CHANNEL")==null?0:Tools.toLong((String)inMap.get("BIZ_CHANNEL"));
        long changeId =  inMap.get("CHANGE_ID")==null?0:Tools.toLong((String)inMap.get("CHANGE_ID"));
        long csApplyNo =  inMap.get("CS_APPLY_NO")==null?0:Tools.toLong((String)inMap.get("CS_APPLY_NO"));

        String errMsg = dao.changePubCheckForC20(bizChannel,serviceId,changeId,csApplyNo);
        if("0".equals(errMsg))errMsg=null;
        return errMsg;
    }

    /**
     * 保全申请信息公共校验
     * 1.申请方式、提交类型和提交人代码的匹配关系
     * 2.申请日期应小于等于当前日期
     * 3.生效日期应等于申请日期+1天
     * 4.申请方式不能选择自助终端(9)
     * 5.申请人手机号码合法性
     * 6.申请人姓名、证件类型、证件号码与保单关系人信息的校验
     * @param inMap 入参Map
     * @return 校验通过时返回入参Map；校验不通过时抛出AppException
     */
    @Override
    public Map checkCsApplyInfoPub(Map inMap) throws GenericException,ParseException{

        // Blanks in the map every field that dao.isConfig flags for this channel and service, then
        // reads the values back, so a flagged field is checked as empty.
        String SERVICE_ID = inMap.get("SERVICE_ID")==null?"" : (String) inMap.get("SERVICE_ID");
        String BIZ_CHANNEL = inMap.get("BIZ_CHANNEL")==null?"" : (String) inMap.get("BIZ_CHANNEL");
        //保全申请事项
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"ACCEPT_CODE")){
            inMap.put("ACCEPT_CODE", ""); //保全申请事项
        }
        // 保全申请日期
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"ACCEPT_DATE")){
            inMap.put("ACCEPT_DATE", ""); //保全申请日期
        }
        // 申请人类型
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"APPLY_TYPE")){
            inMap.put("APPLY_TYPE", ""); //申请人类型
        }
        // 申请人姓名
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"APPLICANT_NAME")){
            inMap.put("APPLICANT_NAME", "");//申请人姓名
        }
        // 证件类型
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"CERTI_TYPE")){
            inMap.put("CERTI_TYPE", "");//证件类型
        }
        // 证件号码
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"CERTI_CODE")){
            inMap.put("CERTI_CODE", "");//证件号码
        }
        // 申请日期
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"APPLY_DATE")){
            inMap.put("APPLY_DATE", "");//申请日期
        }
        // 申请方式
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"APPLY_WAY")){
            inMap.put("APPLY_WAY", "");//申请方式
        }
        // 生效日期
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"VALIDATE_DATE")){
            inMap.put("VALIDATE_DATE", "");//生效日期
        }
        // 提交类型；
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"SUBMIT_TYPE")){
            inMap.put("SUBMIT_TYPE", "");//提交类型；
        }
        // 变更原因
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"MODIFY_CAUSE")){
            inMap.put("MODIFY_CAUSE", "");//变更原因
        }
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"RECORD_CODE")){
            inMap.put("RECORD_CODE", "");//录音代码
        }
        if (dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"RECORD_DATE")){
            inMap.put("RECORD_DATE", "");//录音日期
        }
        
        String ACCEPT_CODE        = inMap.get("ACCEPT_CODE")==null?""          : (String) inMap.get("ACCEPT_CODE");       //保全申请事项
        String ACCEPT_DATE        = inMap.get("ACCEPT_DATE")==null?""          : (String) inMap.get("ACCEPT_DATE");       //保全申请日期
        String APPLY_TYPE         = inMap.get("APPLY_TYPE")==null?""           : (String) inMap.get("APPLY_TYPE");        //申请人类型
        String APPLICANT_NAME     = inMap.get("APPLICANT_NAME")==null?""       : (String) inMap.get("APPLICANT_NAME");    //申请人姓名
        String CERTI_TYPE         = inMap.get("CERTI_TYPE")==null?""           : (String) inMap.get("CERTI_TYPE");        //证件类型
        String CERTI_CODE         = inMap.get("CERTI_CODE")==null?""           : (String) inMap.get("CERTI_CODE");        //证件号码
        String APPLY_DATE         = inMap.get("APPLY_DATE")==null?""           : (String) inMap.get("APPLY_DATE");        //申请日期
        String APPLY_WAY          = inMap.get("APPLY_WAY")==null?""            : (String) inMap.get("APPLY_WAY");         //申请方式
        String VALIDATE_DATE      = inMap.get("VALIDATE_DATE")==null?""        : (String) inMap.get("VALIDATE_DATE");     //生效日期
        String APPLICANT_CELLER   = inMap.get("APPLICANT_CELLER")==null?""     : (String) inMap.get("APPLICANT_CELLER");  //申请人手机号
        String SUBMIT_TYPE        = inMap.get("SUBMIT_TYPE")==null?""          : (String) inMap.get("SUBMIT_TYPE");       //提交类型；
        String SUBMIT_CODE        = inMap.get("SUBMIT_CODE")==null?""          : (String) inMap.get("SUBMIT_CODE");       //提交人代码
        String MODIFY_CAUSE       = inMap.get("MODIFY_CAUSE")==null?""         : (String) inMap.get("MODIFY_CAUSE");      //变更原因
        String RECORD_CODE        = inMap.get("RECORD_CODE")==null?""          : (String) inMap.get("RECORD_CODE");       //录音代码
        String RECORD_DATE        = inMap.get("RECORD_DATE")==null?""          : (String) inMap.get("RECORD_DATE");       //录音日期
        String POLICY_CODE        = inMap.get("POLICY_CODE")==null?""          : (String) inMap.get("POLICY_CODE");       //保单号码

        // Because && binds tighter than ||, each line below is one allowed triple of apply way,
        // submit type and whether SUBMIT_CODE is present. For example way "4" needs type "3" with
        // a code, while way "1" needs type "1" without one; any other combination throws.
        String errMsg = null;
        //保全申请方式
        //申请方式和提交类型和提交人代码三者的关系
     if ((APPLY_WAY).equals("1") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||
         (APPLY_WAY).equals("2") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)|| //合作机构
         (APPLY_WAY).equals("3") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //呼入
         (APPLY_WAY).equals("4") && (SUBMIT_TYPE).equals("3") && !StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //外勤业务员
         (APPLY_WAY).equals("5") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //团险客户经理
         (APPLY_WAY).equals("6") && (SUBMIT_TYPE).equals("6") && !StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //网上营销员
         (APPLY_WAY).equals("7") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //网站
         (APPLY_WAY).equals("8") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //服务热线
         (APPLY_WAY).equals("9") && (SUBMIT_TYPE).equals("1") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||  //自助终端
         (APPLY_WAY).equals("0") && (SUBMIT_TYPE).equals("5") && !StringUtils.isNullOrEmpty(SUBMIT_CODE)||   //保险公司人员
         (APPLY_WAY).equals("10")&& (SUBMIT_TYPE).equals("2") && StringUtils.isNullOrEmpty(SUBMIT_CODE)||   //激活配送员
         (APPLY_WAY).equals("11")&&(SUBMIT_TYPE).equals("4")&&!StringUtils.isNullOrEmpty(SUBMIT_CODE)){     // 保险公司业务人员
            //申请日期和生效日期校验
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Log.info(" jane.doe's debug APPLY_DATE = "+ APPLY_DATE+"-----"+sdf.format(new Date()));
            //申请时间
            if (sdf.parse(APPLY_DATE).after(sdf.parse(sdf.format(new Date()))))
            {
                // Compared at day precision: today is formatted and re-parsed, so an application
                // dated today passes and one dated tomorrow fails. A blank APPLY_DATE throws
                // ParseException.
                errMsg = "保全申请时间须小于或等于当前日期！";
                throw new AppException(1000043L,errMsg);

                 }

            //生效日期
            GregorianCalendar gc = null;
            // The effective date must equal the application date plus one day, compared as
            // yyyy-MM-dd text. Calendar addition rolls over month and year ends.
            gc = new GregorianCalendar();
            gc.setTime(sdf.parse(APPLY_DATE));
            gc.add(GregorianCalendar.DATE, 1);//把申请日期+1天

            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(VALIDATE_DATE));
            if(!sdf.format(cal.getTime()).equals(sdf.format((gc.getTime()))))
            {
                errMsg = "生效日期必须为申请日期+1天！";
                throw new AppException(1000043L,errMsg);

            }

            //申请方式
            if ( "9".equals(APPLY_WAY) )
            {
                // Apply way "9" passes the pairing test above but is refused here.
                errMsg = "申请方式不允许选择自助终端！";
                throw new AppException(1000043L,errMsg);

            }
            if (!StringUtils.isNullOrEmpty(APPLICANT_CELLER) && !dao.checkCellphoneNo(APPLICANT_CELLER))
            {
                errMsg = "申请人手机非法！";
                throw new AppException(1000043L,errMsg);

            }

            //保全申请人检验
            String result = dao.checkApplicantInsuredInfo(Integer.parseInt(APPLY_TYPE),POLICY_CODE,APPLICANT_NAME,Integer.parseInt(CERTI_TYPE), CERTI_CODE);
            // APPLY_TYPE and CERTI_TYPE must be integers for Integer.parseInt. The DAO returns
            // error text when the name and certificate do not match the policy party of that type,
            // and empty text otherwise.
            if (!StringUtils.isNullOrEmpty(result))
            {
                errMsg = result;
                throw new AppException(1000043L,errMsg);

            }
        }else {
            errMsg = "申请方式、提交类型和提交人代码匹配关系错误";
            throw new AppException(1000043L,errMsg);
        }
        return inMap;
    }
	
	/**
	 * 保全收付费信息校验：收付方式、领款方式、银行账户信息
	 */
	@Override
	public Map checkCsFeeInfoPub(Map inMap) throws Exception {
		// 提取入参
		String PAY_MODE = inMap.get("PAY_MODE") == null ? "" : (String) inMap.get("PAY_MODE");
		// PAY_MODE must be numeric because the switch parses it. The per-mode rules run first,
		// then the draw-way rules, the account-number format, the transfer configuration and the
		// foreign-currency checks.
		String ACCOUNT_TYPE = inMap.get("ACCOUNT_TYPE") == null ? "" : (String) inMap.get("ACCOUNT_TYPE");
		String ACCO_NAME = inMap.get("ACCO_NAME") == null ? "" :(String) inMap.get("ACCO_NAME");
		String BANK_CODE = inMap.get("BANK_CODE") == null ? "" :(String) inMap.get("BANK_CODE");
		String BANK_ACCOUNT = inMap.get("BANK_ACCOUNT") == null ? "" :(String) inMap.get("BANK_ACCOUNT");
		String BANK_ACCOUNT_CFM = inMap.get("BANK_ACCOUNT_CFM") == null ? "" :(String) inMap.get("BANK_ACCOUNT_CFM");
		String ACCOUNT_OWNER_CERTI_TYPE = inMap.get("ACCOUNT_OWNER_CERTI_TYPE") == null ? "" :(String) inMap.get("ACCOUNT_OWNER_CERTI_TYPE");
		String ACCOUNT_OWNER_CERTI_CODE = inMap.get("ACCOUNT_OWNER_CERTI_CODE") == null ? "" :(String) inMap.get("ACCOUNT_OWNER_CERTI_CODE");
		String BRANCH_BANK = inMap.get("BRANCH_BANK") == null ? "" :(String) inMap.get("BRANCH_BANK");
		String ORGAN_ID = inMap.get("ORGAN_ID") == null ? "" : (String) inMap.get("ORGAN_ID");
		// DRAW_WAY, IN_POLICY_CODE, IN_SEND_CODE and FEE_AMOUNT arrive as String arrays, so a
		// plain String under those keys throws ClassCastException.
		String[] withdrawTypeArray = inMap.get("DRAW_WAY") == null ? null :(String[]) inMap.get("DRAW_WAY");
		String DRAW_NAME = inMap.get("DRAW_NAME") == null ? "" :(String) inMap.get("DRAW_NAME");
		String DRAW_CERITI_TYPE = inMap.get("DRAW_CERITI_TYPE") == null ? "" :(String) inMap.get("DRAW_CERITI_TYPE");
		String DRAW_CERTI_CODE = inMap.get("DRAW_CERTI_CODE") == null ? "" :(String) inMap.get("DRAW_CERTI_CODE");
		String[] IN_POLICY_CODE = inMap.get("IN_POLICY_CODE") == null ? null :(String[]) inMap.get("IN_POLICY_CODE");
		String[] IN_SEND_CODE = inMap.get("IN_SEND_CODE") == null ? null :(String[]) inMap.get("IN_SEND_CODE");
		String[] FEE_AMOUNT = inMap.get("FEE_AMOUNT") == null ? null :(String[]) inMap.get("FEE_AMOUNT");
		String SERVICE_ID = inMap.get("SERVICE_ID") == null ? "" :(String) inMap.get("SERVICE_ID");
		String BIZ_CHANNEL = inMap.get("BIZ_CHANNEL") == null ? "" :(String) inMap.get("BIZ_CHANNEL");
		String POLICY_CODE = inMap.get("POLICY_CODE") == null ? "" :(String) inMap.get("POLICY_CODE");
		String DRAW_WAY = null;
		String withdrawType2 = null;
		// With two draw ways DRAW_WAY prefers "1", so ["4","1"] and ["1","4"] both give "1", and
		// withdrawType2 prefers "4" in both. A single entry is used as it is.
		if (withdrawTypeArray!= null){
			if (withdrawTypeArray.length > 1){
				DRAW_WAY = "1".equals(withdrawTypeArray[0]) ? withdrawTypeArray[0] :withdrawTypeArray[1];
				withdrawType2 = "4".equals(withdrawTypeArray[0]) ? withdrawTypeArray[0] :withdrawTypeArray[1];
			}else{
				DRAW_WAY = withdrawTypeArray[0];
			}
		}
		
		String errMsg=null;
		// 查询当前保单
		ContractMasterModel cmMode=new ContractMasterDAOOracleImp().findModelByPolicyCode(POLICY_CODE);		
		
		// PAY_FEE_AMOUNT is the fixed string "1", so the greater-than-zero guards in cases 1, 2
		// and 31 always hold.
		String PAY_FEE_AMOUNT="1";
		// These puts blank only the returned map. The local copies read above keep the request
		// values and drive the checks below, except POLICY_CODE, whose local copy is cleared too
		// after the policy was already loaded.
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"PAY_MODE")){
			inMap.put("PAY_MODE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"ACCOUNT_TYPE")){
			inMap.put("ACCOUNT_TYPE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"ACCO_NAME")){
			inMap.put("ACCO_NAME", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"BANK_CODE")){
			inMap.put("BANK_CODE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"BANK_ACCOUNT")){
			inMap.put("BANK_ACCOUNT", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"BANK_ACCOUNT_CFM")){
			inMap.put("BANK_ACCOUNT_CFM", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"CERTI_TYPE")){
			inMap.put("CERTI_TYPE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"CERTI_CODE")){
			inMap.put("CERTI_CODE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"BRANCH_BANK")){
			inMap.put("BRANCH_BANK", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"ORGAN_ID")){
			inMap.put("ORGAN_ID", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"DRAW_WAY")){
			inMap.put("DRAW_WAY", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"DRAW_NAME")){
			inMap.put("DRAW_NAME", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"DRAW_CERITI_TYPE")){
			inMap.put("DRAW_CERITI_TYPE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"DRAW_CERTI_CODE")){
			inMap.put("DRAW_CERTI_CODE", "");
		}
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"POLICY_CODE")){
			POLICY_CODE = "";
			inMap.put("POLICY_CODE", "");
		}
		switch (Integer.parseInt(PAY_MODE)) {
		// Integer.parseInt throws NumberFormatException for an empty PAY_MODE, so a pay mode is
		// effectively required. Cash needs draw way "1" or "4".
		case 1://PAY_MODE=1-现金
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){//仅判断补领金额>0 的情况
				if(!"1".equals(DRAW_WAY)&&!"4".equals(DRAW_WAY)){
					errMsg="领款方式必填，且只能选择1-现金领取、4-转入另一张/投保单!";
					throw new AppException(1000043L,errMsg);
				}
			}
			break;
		// Cheque payment needs draw way "2" and the payee's name and certificate.
		case 2:
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){//仅判断补领金额>0 的情况
				if(!"2".equals(DRAW_WAY)||StringUtils.isNullOrEmpty(DRAW_NAME)
						||StringUtils.isNullOrEmpty(DRAW_CERITI_TYPE)||StringUtils.isNullOrEmpty(DRAW_CERTI_CODE)){
					errMsg="领款方式、领款人姓名、证件类型、证件号码必填,领取方式只能选择2-支票领取!";
					throw new AppException(1000043L,errMsg);
				}
			}
			break;
		// Bank transfer requires all eight account fields, and a bank that checkIsCooprationBank
		// flags is refused. BANK_CODE is parsed as an integer, so "0004" is checked as 4.
		case 3:
			if(StringUtils.isNullOrEmpty(ACCOUNT_TYPE)||StringUtils.isNullOrEmpty(ACCO_NAME)
					||StringUtils.isNullOrEmpty(BANK_CODE)||StringUtils.isNullOrEmpty(BANK_ACCOUNT)
					||StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM)||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)
					||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE)||StringUtils.isNullOrEmpty(ORGAN_ID)){
				errMsg="账户类型、账户所有人姓名、开户银行、银行帐号、银行账号确认、账户所有人证件类型、帐户所有人证件号码、账户所属机构必填!";
				throw new AppException(1000043L,errMsg);	
			}else{
				if(dao.checkIsCooprationBank(Integer.parseInt(BANK_CODE))){
					errMsg="若付款方式为3-客户银行转账，则开户银行不能录入信用卡中心的银行!";
					throw new AppException(1000043L,errMsg);	
				}
			}
			break;	
		// Online banking adds the draw-way and payee fields to the required list. The payee name
		// must equal the account owner name, and the draw way must be "3".
		case 31:
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){//仅判断补领金额>0 的情况
				if(StringUtils.isNullOrEmpty(ACCOUNT_TYPE)||StringUtils.isNullOrEmpty(ACCO_NAME)
						||StringUtils.isNullOrEmpty(BANK_CODE)||StringUtils.isNullOrEmpty(BANK_ACCOUNT)
						||StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM)||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)
						||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE)||StringUtils.isNullOrEmpty(ORGAN_ID)
						||StringUtils.isNullOrEmpty(DRAW_WAY)||StringUtils.isNullOrEmpty(DRAW_NAME)||StringUtils.isNullOrEmpty(DRAW_CERITI_TYPE)
						||StringUtils.isNullOrEmpty(DRAW_CERTI_CODE))	{
					errMsg="账户类型、账户所有人姓名、开户银行、银行帐号、银行账号确认、账户所有人证件类型、帐户所有人证件号码、账户所属机构、领款方式、领款人姓名、证件类型、证件号码必填!";
					throw new AppException(1000043L,errMsg);	
				}
			}
			if(!ACCO_NAME.equals(DRAW_NAME)){
				errMsg="当收付方式为31时，领款人姓名与账户所有人姓名必须一致!";
				throw new AppException(1000043L,errMsg);
			}
			if(!"3".equals(DRAW_WAY)){
				errMsg ="当收付方式为31时,领取方式只能选择3-网上银行!";
				throw new AppException(1000043L,errMsg);
			}
			break;	
		case 33:
			if(Integer.parseInt(PAY_FEE_AMOUNT)<0){//仅判断补收金额<0 的情况
				if(StringUtils.isNullOrEmpty(ACCO_NAME)||StringUtils.isNullOrEmpty(BANK_CODE)
						||StringUtils.isNullOrEmpty(BANK_ACCOUNT)||StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM)
						||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE)){
					errMsg="账户所有人姓名、开户银行、银行帐号、银行账号确认、账户所有人证件类型、帐户所有人证件号码为必填项!";
					throw new AppException(1000043L,errMsg);	
				}
			}else{
				errMsg ="当收付方式为33时，本次收付费动作必须为收费!";
				throw new AppException(1000043L,errMsg);
			}
			break;	
		case 38:
			// Pay mode 38 is allowed only for service ids 421, 307 and 206.
			if(!"421".equals(SERVICE_ID)&&!"307".equals(SERVICE_ID)&&!"206".equals(SERVICE_ID)){
				errMsg ="当收付方式为38时，必须为个险给付柜面领取、万能险种部分领取、投资账户价值领取三个保全项目中的一个!";
				throw new AppException(1000043L,errMsg);
			}
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){
				errMsg ="当收付方式为38时，本次收付费动作必须为收费!";
				throw new AppException(1000043L,errMsg);
			}
			if(Integer.parseInt(PAY_FEE_AMOUNT)<20000){
				errMsg = "当收付费方式为38时，退费金额>=20000才能符合进入年金转换条件!";
				throw new AppException(1000043L,errMsg);
			}
			
			// FeeDisposalDAO.fetchSendCode signals that no number is available with the string
			// "false".
			String send_code_info = FeeDisposalDAO.fetchSendCode();
			//没获取到预生成投保单号则报错
			if("false".equals(send_code_info)) {
				errMsg ="没有可用的转换年金预生成投保单号!";
				throw new AppException(1000043L,errMsg);
			}
			
			break;	
		// Credit-card transfer requires all account fields, channel "5", a bank that
		// checkIsCooprationBank accepts, and account type "8".
		case 41:
			if(StringUtils.isNullOrEmpty(ACCOUNT_TYPE)||StringUtils.isNullOrEmpty(ACCO_NAME)
					||StringUtils.isNullOrEmpty(BANK_CODE)||StringUtils.isNullOrEmpty(BANK_ACCOUNT)
					||StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM)||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)
					||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE)||StringUtils.isNullOrEmpty(ORGAN_ID)){
				errMsg="账户类型、账户所有人姓名、开户银行、银行帐号、银行账号确认、账户所有人证件类型、帐户所有人证件号码、账户所属机构必填!";
				throw new AppException(1000043L,errMsg);	
			}else{
				if(!"5".equals(BIZ_CHANNEL)){
					errMsg="非多元信用卡中心项目保单，收付方式不允许为41-信用卡转账!";
					throw new AppException(1000043L,errMsg);	
				}
				if("5".equals(BIZ_CHANNEL)){
					if(!dao.checkIsCooprationBank(Integer.parseInt(BANK_CODE))){
						errMsg="多元信用卡中心项目保单，且付款方式为41，其开户银行必须为该保单的合作协议对应的信用卡银行!";
						throw new AppException(1000043L,errMsg);	
					}
					if(!"8".equals(ACCOUNT_TYPE)){
						errMsg="多元信用卡中心项目保单，且付款方式为41，不允许普通卡转帐!";
						throw new AppException(1000043L,errMsg);		
					}
				}
			}
			break;	
		// Other pay modes skip the switch and face only the general checks below.
		default:
			break;
		}
		//领取方式为1、2、3时，领款人姓名、证件类型、证件号码必填
		if(("1".equals(DRAW_WAY)||"3".equals(DRAW_WAY)||"2".equals(DRAW_WAY))&&
				(StringUtils.isNullOrEmpty(DRAW_NAME)||StringUtils.isNullOrEmpty(DRAW_CERITI_TYPE)||StringUtils.isNullOrEmpty(DRAW_CERTI_CODE))){
			// Draw ways 1, 2 and 3 require the payee's name and certificate, whatever the pay
			// mode.
			errMsg ="当领取方式为1-现金领取、2-支票领取或3-网上银行时，领款人姓名、证件类型、证件号码必填!";
			throw new AppException(1000043L,errMsg);
		}
		
		// Transfer to another policy needs a target given by send code or policy code, with the
		// send code preferred. It also needs a non-empty first amount, a target in liability state
		// "1", and the same applicant as this policy.
		if("4".equals(DRAW_WAY)) {
			if(IN_SEND_CODE==null&&IN_POLICY_CODE==null) {
				errMsg="当领款方式为4-转入另一张/投保单时,保单号码和投保单号码两者必录其一!";
				throw new AppException(1000043L,errMsg);
			}
			if(FEE_AMOUNT==null) {
				errMsg="当领款方式为4-转入另一张/投保单时,金额必填!";
				throw new AppException(1000043L,errMsg);
			}
			if(StringUtils.isNullOrEmpty(FEE_AMOUNT[0])) {
				errMsg="当领款方式为4-转入另一张/投保单时,金额必填!";
				throw new AppException(1000043L,errMsg);
			}
			ContractMasterModel inCmMode = null;
			try{
				if(IN_SEND_CODE!=null) {
					inCmMode = new ContractMasterDAOOracleImp().findModelBySendCode(IN_SEND_CODE[0]);
				}else {
					inCmMode = new ContractMasterDAOOracleImp().findModelByPolicyCode(IN_POLICY_CODE[0]);
				}
			}catch(Exception ine) {			
				// Any failure to look up the target is reported as code 510109.
				throw new AppException(510109L,"转入保单不存在！");
			}	
			
			if(!"1".equals(inCmMode.getLiabilityState().toString())){
				errMsg="当领款方式为4-转入另一张/投保单时，输入保单或投保单必须为有效状态!";
				throw new AppException(1000043L,errMsg);
			}
			if(!inCmMode.getApplicantId().equals(cmMode.getApplicantId())){
				errMsg="当领款方式为4-转入另一张/投保单时，当前保单的投保人必须为输入的保单/投保单的投保人!";
				throw new AppException(1000043L,errMsg);
			}
		}
		
		// Outside bank 0004, an account must be 5 to 29 characters that BigDecimal can parse;
		// "1234", for example, is too short.
		if(!StringUtils.isNullOrEmpty(BANK_ACCOUNT)&&!"0004".equals(BANK_CODE) &&(BANK_ACCOUNT.length()<=4||BANK_ACCOUNT.length()>=30||!isNum(BANK_ACCOUNT))){
			errMsg="银行账号长度必须大于4小于30的数字组成!";
			throw new AppException(1000043L,errMsg);
		}
		if(!StringUtils.isNullOrEmpty(BANK_ACCOUNT)&&!BANK_ACCOUNT.equals(BANK_ACCOUNT_CFM)){
			errMsg="银行账号与银行账号确认必须一致!";
			throw new AppException(1000043L,errMsg);
		}
		//农行账号不允许录入15位
		if("0004".equals(BANK_CODE)&&BANK_ACCOUNT.length()==15){
			
			// For bank 0004 a 15-character account is refused, and an 18-character one must have
			// "-" at index 2, as in "12-123456789012345".
			errMsg="若开户银行为农行（0004），则银行账号不允许录入15位!";
			throw new AppException(1000043L,errMsg);
		}
		if("0004".equals(BANK_CODE)&&BANK_ACCOUNT.length()==18&&BANK_ACCOUNT.indexOf("-")!=2){
			errMsg="若开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”!";
			throw new AppException(1000043L,errMsg);
		}

		// Transfer-type pay modes need a transfer configuration for the policy's organ, bank and
		// account type, checked with type 9.
		if("3".equals(PAY_MODE)||"31".equals(PAY_MODE)||"33".equals(PAY_MODE)||"41".equals(PAY_MODE)){//账号获取银行渠道和多银行转账配置信息做校验
			//调用银行转账配置查询接口
			if(!dao.checkIsExistTransBank(cmMode.getOrganId(),BANK_CODE,ACCOUNT_TYPE,9)){
				errMsg="该银行信息与转帐格式开通情况配置清单不匹配!";
				throw new AppException(1000043L,errMsg);
			}
		}
		//调用公共方法查询币种信息 判断外币保单需要的字段信息能否匹配
		
		BankTransCheck bankCheck = new BankTransCheck();
		// For foreign-currency policies (currency id not 1), the bank must be configured for that
		// currency and the owner's certificate type must be "1".
		if(cmMode.getMoneyId().compareTo(new BigDecimal("1"))!=0){
			if(!bankCheck.checkExistTransBankNew(cmMode.getOrganId(),BANK_CODE,ACCOUNT_TYPE,"1",String.valueOf(cmMode.getMoneyId()))){
				errMsg="当本次保全收付费对应是外币时，系统需要校验收付费方式如果是转账则银行必须为外币保单所允许的银行!";
				throw new AppException(1000043L,errMsg);
			}
		}
		if(cmMode.getMoneyId().compareTo(new BigDecimal("1"))!=0){
			if(!"1".equals(ACCOUNT_OWNER_CERTI_TYPE)){
				errMsg="外币保单转账账户所有人证件类型必须是身份证!";
				throw new AppException(1000043L,errMsg);
			}
		}
		
		return inMap;
	}




	/**
	 * 退保
	 * @param map 退保条件
	 * @return 响应报文
	 * @throws Exception
	 */
	@Override
	public Map<String, Object> normalCancel(Map map) throws Exception {

		// Surrenders the listed products under service id 202 through the channel-20 flow: shared
		// checks, optional reuse of CHANGE_ID, the cancel, fee disposal when an amount is due,
		// record text, the product check, a rule check in a new transaction, then
		// confirmAlteration.
		String biz_channel = map.get("BIZ_CHANNEL") == null ? "" : (String) map
				.get("BIZ_CHANNEL");
		String policy_code = map.get("POLICY_CODE") == null ? ""
				: (String) map.get("POLICY_CODE");
		String bank_code = map.get("BANK_CODE") == null ? "" : (String) map
				.get("BANK_CODE");
		String bank_account = map.get("BANK_ACCOUNT") == null ? "" : (String) map
				.get("BANK_ACCOUNT");
		String account_type = map.get("ACCOUNT_TYPE") == null ? "" : (String) map
				.get("ACCOUNT_TYPE");
		String acco_owwer_name = map.get("ACCO_OWNER_NAME") == null ? ""
				: (String) map.get("ACCO_OWNER_NAME");
		String organ_id = map.get("ORGAN_ID") == null ? ""
				: (String) map.get("ORGAN_ID");

		String CHANGE_ID = map.get("CHANGE_ID") == null ? "0"
				: (String) map.get("CHANGE_ID");
		String applyCodeForMultiCS = map.get("CS_APPLY_NO") == null ? "0"
				: (String) map.get("CS_APPLY_NO");
		// PRODUCT_NUM is a String array naming the products to surrender; it must be non-null,
		// with a non-empty first element.
		String[] PRODUCT_NUM = map.get("PRODUCT_NUM") == null ? null
				: (String[]) map.get("PRODUCT_NUM");

		// CHANGE_ID为空字符串时按0处理
		if (StringUtils.isNullOrEmpty(CHANGE_ID)) {
			CHANGE_ID = "0";
		}
		// applyCodeForMultiCS为空字符串时按0处理
		if (StringUtils.isNullOrEmpty(applyCodeForMultiCS)) {
			applyCodeForMultiCS = "0";
		}

		// SERVICE_ID is set before the checks read it, and service_id below is parsed back from
		// it, giving 202.
		map.put("SERVICE_ID", "202");

		long change_id = Tools.toLong(CHANGE_ID);
		long service_id = Tools.toLong((String) map.get("SERVICE_ID"));
		long list_id = 0;
		long change_id_temp = 0;
		String applyCodeForMultiCS_temp = "0";

		StringBuilder pro_codes = new StringBuilder();

		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0L,
				"", list_id);
		String errMsg = null;

		try {
			// Resolved before the log transaction, so a failing lookup leaves no log row and
			// answers with list id 0.
			long policy_id = ServicePub.getPolicyId(policy_code);

			// 1 保存进用户操作日志表
			trans.begin();
			list_id = ServicePub.internetCSlog(map, service_id);

			trans.commit();
			trans.begin();

			// 2根据信息验证保单退保条件是否满足
			// 2.1前置校验
			normalCancelCheck(map);
			// 2.2 校验渠道
			errMsg = checkCsChannelPub(map);
			if (!StringUtils.isNullOrEmpty(errMsg)) {
				throw new AppException(1000043L, errMsg);
			}
			// 2.3 验证退保申请信息和逻辑关系
			map = checkCsApplyInfoPub(map);
			// 2.4 验证退保费用信息
			map = checkCsFeeInfoPub(map);

			if (PRODUCT_NUM == null) {
				throw new AppException(1000043L, "退保险种为空!");
			}
			if (StringUtils.isNullOrEmpty(PRODUCT_NUM[0])) {
				throw new AppException(1000043L, "退保险种为空!");
			}

			List<Long> productId = new ArrayList();
			// Product numbers are mapped to item ids, and checkCancelProduct validates them
			// against the policy before any change is opened.
			long[] CancelItemIds = csPub.getItemsByProductNums(policy_id,
					PRODUCT_NUM);
			csPub.checkCancelProduct(CancelItemIds, policy_id);

			// 未传入变更id时生成变更申请
			if (checkZero(CHANGE_ID)) {
				// 3 调用申请变更生成变更申请主数据返回变更id
				change_id = csPub.applyChange(policy_id, service_id,
						Long.parseLong(biz_channel), map);
			}

			// 4 保存变更申请信息
			new InternetUtil().savePolicyChangeApplyInfo(change_id, map);

			// 验证是否包含变更类型【退保】
			ServicePub
					.checkService(policy_id, service_id, change_id);

			// 5 保单变更
			double policyCancelPrem = csPub.normalCancel(policy_id, change_id,
					CancelItemIds);

			// Fee disposal runs only when the cancel yields a positive amount. 0.0 skips both fee
			// steps, while 1200.5 triggers batch disposal and the single-policy fee.
			if (policyCancelPrem > 0) {

				// 6 调用费处理保存变更费
				// 6.1 批量保存一般费处理
				FeeDisposalBean bean = new FeeDisposalBean();
				bean.tpFeeDisposalMain(change_id);

				// 6.2 保存单张保单变更费
				csPub
						.disposeSaveSinglePolicyFee(policy_id, change_id,
								map);

			}

			// ==================== 6.3 更新变更生成变更记录  ====================== //
			NormalCancelHelper helper = new NormalCancelHelper();
			// 获取变更记录
			String change_record = helper.getChangeRecord(change_id, 1);
			PolicyChangeModel psModel = UnitsData
					.getPolicyChangeModel(change_id);
			psModel.setChangeRecord(change_record);
			psModel.setRecordTime(new Timestamp(new java.util.Date().getTime()));
			UnitsData.storePolicyChangeModel(psModel);

			// ==================== 7、校验退保险种	==================== //
			dao.checkCancelProduct(change_id);

			// Commits after the product check. A later failure reports change_id_temp, which is 0
			// until the next lines copy the committed id.
			trans.commit();
			// 获取多保全申请号
			PolicyChangeModel policyChangeModel = UnitsData
					.getPolicyChangeModel(change_id);
			applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
			change_id_temp = change_id;
			applyCodeForMultiCS_temp = applyCodeForMultiCS;

			//8、 规则校验
			trans = Trans.getUserTransaction();
			trans.begin();
			LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
			try {
				Log.info(" dev.user normalCancel before");
				ChangeRecordEntryBean.IlogCheckRule(policyChangeModel,
						new PSEvent(new CSHttpServletRequest(), lifeuser));

				Log.info(" dev.user normalCancel after");
			} catch (Exception et) {
				Log.info(" dev.user normalCancel exceiption");
				// Any exception from the rule engine returns status "2" with the committed change
				// id and application number, after rolling back the rule transaction.
				resultMap = ServicePub.createResultMap("2", change_id,
						et.getMessage(), list_id);
				resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
				trans.rollback();
				return resultMap;
			}
			trans.commit();

			//9、调用保全变更审核生效服务
			csPub.confirmAlteration(change_id, map);

			resultMap = ServicePub.createResultMap("0", change_id,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", change_id_temp,
					e.getMessage(), list_id);
			e.printStackTrace(System.out);
			Log.info(csPub.getExceptionDesc(e));
		}
		resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);

		return resultMap;
	}


	
	/**
	 * 成批人员正常退保接口服务
	 * 
	 * @param inMap
	 * @throws GenericException
	 */
	public void normalCancelCheck(Map inMap) throws GenericException {
		// Shared channel-20 precheck. Thirteen fields must be non-empty, codes must exist in their
		// base tables via csPub.checkBaseCode (a true result means not found), and dates must be
		// yyyy-MM-dd. Fee fields are checked only for service ids 202, 421 and 204.
		String BIZ_CHANNEL = inMap.get("BIZ_CHANNEL")==null?"":(String)inMap.get("BIZ_CHANNEL");// 渠道
		String CHANGE_ID = inMap.get("CHANGE_ID")==null?"0":(String)inMap.get("CHANGE_ID");
		String CS_APPLY_NO = inMap.get("CS_APPLY_NO")==null?"0":(String)inMap.get("CS_APPLY_NO");
		String POLICY_CODE = inMap.get("POLICY_CODE")==null?"":(String)inMap.get("POLICY_CODE");// 保单号码
		String SERVICE_ID = inMap.get("SERVICE_ID")==null?"":(String)inMap.get("SERVICE_ID");// service_id
		String[] PRODUCT_NUM =  inMap.get("PRODUCT_NUM")==null?null:(String[])inMap.get("PRODUCT_NUM");// 险种数目

		String ACCEPT_CODE = inMap.get("ACCEPT_CODE")==null?"":(String)inMap.get("ACCEPT_CODE");// 接件人员代码
		String ACCEPT_DATE = inMap.get("ACCEPT_DATE")==null?"":(String)inMap.get("ACCEPT_DATE");// 接件日期
		String APPLY_TYPE = inMap.get("APPLY_TYPE")==null?"":(String)inMap.get("APPLY_TYPE");// 申请类型
		String APPLICANT_NAME = inMap.get("APPLICANT_NAME")==null?"":(String)inMap.get("APPLICANT_NAME");// 申请人
		String CERTI_TYPE = inMap.get("CERTI_TYPE")==null?"":(String)inMap.get("CERTI_TYPE");// 证件类型
		String CERTI_CODE = inMap.get("CERTI_CODE")==null?"":(String)inMap.get("CERTI_CODE");// 证件号码
		String APPLY_DATE = inMap.get("APPLY_DATE")==null?"":(String)inMap.get("APPLY_DATE");// 申请日期
		String APPLY_WAY = inMap.get("APPLY_WAY")==null?"":(String)inMap.get("APPLY_WAY");// 申请方式
		String VALIDATE_DATE = inMap.get("VALIDATE_DATE")==null?"":(String)inMap.get("VALIDATE_DATE");// 生效日期
		String APPLICANT_CELLER = inMap.get("APPLICANT_CELLER")==null?"":(String)inMap.get("APPLICANT_CELLER");// 申请人电话  
		String SUBMIT_TYPE = inMap.get("SUBMIT_TYPE")==null?"":(String)inMap.get("SUBMIT_TYPE");// 提交类型
		String SUBMIT_CODE = inMap.get("SUBMIT_CODE")==null?"":(String)inMap.get("SUBMIT_CODE");// 提交方代码
		String MODIFY_CAUSE = inMap.get("MODIFY_CAUSE")==null?"":(String)inMap.get("MODIFY_CAUSE");// 批改原因ID
		String RECORD_CODE = inMap.get("RECORD_CODE")==null?"":(String)inMap.get("RECORD_CODE");// 录入人员代码
		String RECORD_DATE = inMap.get("RECORD_DATE")==null?"":(String)inMap.get("RECORD_DATE");// 录入日期
		
		
		checkNull(ACCEPT_CODE, "接件人员代码");
		checkNull(ACCEPT_DATE, "接件日期");
		checkNull(APPLY_TYPE, "申请类型");
		checkNull(APPLICANT_NAME, "申请人");
		checkNull(CERTI_TYPE, "证件类型");
		checkNull(CERTI_CODE, "证件号码");
		checkNull(APPLY_DATE, "申请日期");
		checkNull(APPLY_WAY, "申请方式");
		checkNull(VALIDATE_DATE, "生效日期");
		checkNull(SUBMIT_TYPE, "提交类型");
		checkNull(MODIFY_CAUSE, "批改原因");
		checkNull(RECORD_CODE, "录入人员代码");
		checkNull(RECORD_DATE, "录入日期");
		
		
		if(StringUtils.isNullOrEmpty(BIZ_CHANNEL))
			throw new AppException(1000043L,"保全渠道不能为空!");
		else{
			if(csPub.checkBaseCode(BIZ_CHANNEL,"biz_channel","t_cs_biz_channel"))
				throw new AppException(1000043L,"渠道代码不存在!");
		}
		
		if(StringUtils.isNullOrEmpty(POLICY_CODE))
			throw new AppException(1000043L,"保单号码不能为空!");
		else{
			if(csPub.checkBaseCode(POLICY_CODE,"policy_code","t_contract_master"))
				throw new AppException(1000043L,"保单号码不存在!");
		}
		
		// isDate is strict: non-lenient parsing rejects month 13 or day 32.
		if(!isDate(ACCEPT_DATE))
			throw new AppException(1000043L,"接件日期不正确!");
		if(StringUtils.isNullOrEmpty(APPLY_TYPE))
			throw new AppException(1000043L,"申请类型不能为空!");
		else{
			if(csPub.checkBaseCode(APPLY_TYPE,"apply_type","t_service_apply_type"))
				throw new AppException(1000043L,"申请类型代码不存在!");
		}
		if(StringUtils.isNullOrEmpty(CERTI_TYPE))
			throw new AppException(1000043L,"证件类型不能为空!");
		else{
			if(csPub.checkBaseCode(CERTI_TYPE,"TYPE_ID","t_certi_type"))
				throw new AppException(1000043L,"证件类型代码不存在!");
		}
		if(!isDate(APPLY_DATE))
			throw new AppException(1000043L,"申请日期不正确!");
		if(StringUtils.isNullOrEmpty(APPLY_WAY))
			throw new AppException(1000043L,"申请方式不能为空!");
		else{
			if(csPub.checkBaseCode(APPLY_WAY,"service_type","t_service_type"))
				throw new AppException(1000043L,"申请方式代码不存在!");
		}
		if(!isDate(VALIDATE_DATE))
			throw new AppException(1000043L,"生效日期不正确!");
		
		if(StringUtils.isNullOrEmpty(SUBMIT_TYPE))
			throw new AppException(1000043L,"提交类型不能为空!");
		else{
			if(csPub.checkBaseCode(SUBMIT_TYPE,"cs_submiter_type","T_CS_SUBMITER_TYPE"))
				throw new AppException(1000043L,"提交类型代码不存在!");
		}
		
		if(StringUtils.isNullOrEmpty(MODIFY_CAUSE))
			throw new AppException(1000043L,"批改原因不能为空!");
		else{
			if(csPub.checkBaseCode(MODIFY_CAUSE,"cause_id","t_change_cause"))
				throw new AppException(1000043L,"批改原因代码不存在!");
		}
		if(!isDate(RECORD_DATE))
			throw new AppException(1000043L,"录入日期不正确!");
		
		
		
		
		if("202".equals(SERVICE_ID)||"421".equals(SERVICE_ID)||"204".equals(SERVICE_ID)){
			
			String PAY_MODE = inMap.get("PAY_MODE")==null?"":(String)inMap.get("PAY_MODE");// 收付方式
			String ACCOUNT_TYPE = inMap.get("ACCOUNT_TYPE")==null?"":(String)inMap.get("ACCOUNT_TYPE");// 账户类型
			String ACCO_NAME = inMap.get("ACCO_NAME")==null?"":(String)inMap.get("ACCO_NAME");// 账户名称
			String BANK_CODE =inMap.get("BANK_CODE")==null?"":(String)inMap.get("BANK_CODE");// 银行代码
			String BANK_ACCOUNT = inMap.get("BANK_ACCOUNT")==null?"":(String)inMap.get("BANK_ACCOUNT");// 银行帐号
			String BANK_ACCOUNT_CFM = inMap.get("BANK_ACCOUNT_CFM")==null?"":(String)inMap.get("BANK_ACCOUNT_CFM");// 银行帐号确认
			String ACCOUNT_OWNER_CERTI_TYPE = inMap.get("ACCOUNT_OWNER_CERTI_TYPE")==null?"":(String)inMap.get("ACCOUNT_OWNER_CERTI_TYPE");// 账户所有人证件类型
			String ACCOUNT_OWNER_CERTI_CODE = inMap.get("ACCOUNT_OWNER_CERTI_CODE")==null?"":(String)inMap.get("ACCOUNT_OWNER_CERTI_CODE");// 账户所有人证件号码
			String BRANCH_BANK = inMap.get("BRANCH_BANK")==null?"":(String)inMap.get("BRANCH_BANK");// 开户行
			String ORGAN_ID = inMap.get("ORGAN_ID")==null?"":(String)inMap.get("ORGAN_ID");// 机构ID
			String[] withdrawTypeArray = inMap.get("DRAW_WAY")==null?null:(String[])inMap.get("DRAW_WAY");// 领款方式
			String DRAW_NAME = inMap.get("DRAW_NAME")==null?"":(String)inMap.get("DRAW_NAME");// 领款人姓名
			
			String DRAW_CERITI_TYPE = inMap.get("DRAW_CERITI_TYPE")==null?"":(String)inMap.get("DRAW_CERITI_TYPE");// 领款证件类型
			String DRAW_CERTI_CODE = inMap.get("DRAW_CERTI_CODE")==null?"":(String)inMap.get("DRAW_CERTI_CODE");// 领款证件代码
			
			String[] IN_POLICY_CODE =inMap.get("IN_POLICY_CODE")==null?null:(String[])inMap.get("IN_POLICY_CODE");
			String[] IN_SEND_CODE = inMap.get("IN_SEND_CODE")==null?null:(String[])inMap.get("IN_SEND_CODE");
			String[] FEE_AMOUNT = inMap.get("FEE_AMOUNT")==null?null:(String[])inMap.get("FEE_AMOUNT");// 费用合计
		
			String  DRAW_WAY = null;

			// 多个领款方式时优先取"1"
			if(withdrawTypeArray != null){
				// With two draw ways "1" wins, otherwise the second entry is used; unlike
				// checkCsFeeInfoPub, this method keeps no second draw way.
				if(withdrawTypeArray.length > 1){
					DRAW_WAY = "1".equals(withdrawTypeArray[0])?withdrawTypeArray[0]:withdrawTypeArray[1];
				}else{
					DRAW_WAY = withdrawTypeArray[0];
				}
			}
			
			// Transfer pay modes require all eight account fields, reported one at a time in this
			// order.
			if("3".equals(PAY_MODE) || "31".equals(PAY_MODE) || "33".equals(PAY_MODE) || "41".equals(PAY_MODE)){
				if(StringUtils.isNullOrEmpty(BANK_CODE))
					throw new AppException(1000043L,"开户银行代码不能为空!");
				if(StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE))
					throw new AppException(1000043L,"账户所有人证件类型不能为空!");
				if(StringUtils.isNullOrEmpty(ORGAN_ID))
					throw new AppException(1000043L,"账户所属机构不能为空!");
				
				if(StringUtils.isNullOrEmpty(ACCOUNT_TYPE))
					throw new AppException(1000043L,"账户类型不能为空!");
				if(StringUtils.isNullOrEmpty(ACCO_NAME))
					throw new AppException(1000043L,"账户所有人姓名不能为空!");
				if(StringUtils.isNullOrEmpty(BANK_ACCOUNT))
					throw new AppException(1000043L,"银行帐号不能为空!");
				if(StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM))
					throw new AppException(1000043L,"银行账号确认不能为空!");
				if(StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE))
					throw new AppException(1000043L,"帐户所有人证件号码不能为空!");
			}
			// Modes 1, 2, 31 and 38 need a draw way. This test runs before PAY_MODE itself is
			// checked for emptiness, so an empty mode skips it and fails on the next test.
			if(
					(
							"1".equals(PAY_MODE)||
							"2".equals(PAY_MODE)||
							"31".equals(PAY_MODE)||
							"38".equals(PAY_MODE)
					)&&
					StringUtils.isNullOrEmpty(DRAW_WAY)
			){
				
				throw new AppException(1000043L,"领款方式不能为空!");
			}
			if(StringUtils.isNullOrEmpty(PAY_MODE))
				throw new AppException(1000043L,"收付方式不能为空!");
			else{
				// Only pay modes 1, 2, 3, 31, 33, 38 and 41 are accepted here.
				if(
						!"1".equals(PAY_MODE)&&
						!"2".equals(PAY_MODE)&&
						!"3".equals(PAY_MODE)&&
						!"31".equals(PAY_MODE)&&
						!"33".equals(PAY_MODE)&&
						!"38".equals(PAY_MODE)&&
						!"41".equals(PAY_MODE)
						)
					throw new AppException(1000043L,"收付方式代码不存在!");
			}
			if(
					!StringUtils.isNullOrEmpty(ACCOUNT_TYPE)&&
					!"7".equals(ACCOUNT_TYPE)&&
					!"8".equals(ACCOUNT_TYPE))
					throw new AppException(1000043L,"账户类型代码不存在!");
			if(
					!StringUtils.isNullOrEmpty(BANK_CODE)
					&&csPub.checkBaseCode(BANK_CODE,"bank_code"	,"T_BANK"))
					throw new AppException(1000043L,"开户银行代码不存在!");
			if(!StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)&&csPub.checkBaseCode(ACCOUNT_OWNER_CERTI_TYPE,"TYPE_ID","t_certi_type"))
				throw new AppException(1000043L,"账户所有人证件类型代码不存在!");
			if(
					!StringUtils.isNullOrEmpty(ORGAN_ID)&&
					csPub.checkBaseCode(ORGAN_ID,"organ_id","T_COMPANY_ORGAN"))
				throw new AppException(1000043L,"账户所属机构代码不存在!");
			// An empty draw way passes; otherwise it must be one of 1 to 4.
			if(!"1".equals(DRAW_WAY)&&
					!"2".equals(DRAW_WAY)&&
					!"3".equals(DRAW_WAY)&&
					!"4".equals(DRAW_WAY)&&
					!StringUtils.isNullOrEmpty(DRAW_WAY)
				)
				throw new AppException(1000043L,"领款方式不存在!");
		}
	}
	 
	
	/**
	 * Throws 1000043 with the field label followed by the "cannot be empty" suffix.
	 */
	public void checkNull(String val,String err) throws AppException{
		if(StringUtils.isNullOrEmpty(val))
			throw new AppException(1000043L,err+"不能为空！");
	}
	
	
	/**
	 * Any text that new BigDecimal accepts counts as a number, including signs and decimals.
	 */
	private  boolean isNum(String str) {
		boolean flg = true;
		try {
			new BigDecimal(str);  
		}
		catch(Exception e) {
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Non-lenient yyyy-MM-dd parse; an empty string fails.
	 */
	private  boolean isDate(String dateStr) {
		boolean convertSuccess=true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		try {  
		        format.setLenient(false);  
		        format.parse(dateStr);  
		} catch (ParseException e) {  
		       convertSuccess=false;
		}  
		return convertSuccess;
	}
	

    /**
     * 客户账号绑定
     */
    @Override
    public Map<String, Object> modifyAccoBind(Map<String, Object> map) throws Exception {
        // Binds a bank account to a customer. Every check runs inside the second transaction,
        // after the log commit. The customer must exist in the core system and own the account;
        // the binding is then inserted, after an update when checkREcustomer is true.
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        long service_id = 0;
        String biz_channel = (String) map.get("BIZ_CHANNEL");
        String real_name = (String) map.get("REAL_NAME"); // 姓名
        String gender = (String) map.get("GENDER");

        String birthday = (String) map.get("BIRTHDAY"); // 出生日期
        String certi_type = (String) map.get("CERTI_TYPE"); // 证件类型
        String certi_code = (String) map.get("CERTI_CODE"); // 证件代码
        String celler = (String) map.get("CELLER");

        String bank_code = (String) map.get("BANK_CODE");
        String bank_account = (String) map.get("BANK_ACCOUNT");
        String acco_name = (String) map.get("ACCO_NAME");
        String acco_certi_type = (String) map.get("ACCO_CERTI_TYPE");
        String acco_certi_code = (String) map.get("ACCO_CERTI_CODE");
        String account_grade = (String) map.get("ACCOUNT_GRADE");
        String e_identity_grade = (String) map.get("E_IDENTITY_GRADE");
        String contract_way_grade = (String) map.get("CONTRACT_WAY_GRADE");
        try {

            trans.begin();
            ServicePub.internetCSlog(map, service_id);
            trans.commit();
            trans.begin();

            // 渠道

            if (StringUtils.isNullOrEmpty(biz_channel)) {// 如果为空
                throw new AppException(1000043,"渠道为空或代码不正确");
            }
            // 调用渠道表T_CS_BIZ_CHANNEL去验证
            if (!checkbizchinnel(biz_channel))
                throw new AppException(1000043,"渠道为空或代码不正确");

            // 姓名
            if (StringUtils.isNullOrEmpty(real_name)) {// 如果为空
                throw new AppException(1000043,"客户姓名为空");
            }

            // 性别
            // 范围值：1,2

            if (StringUtils.isNullOrEmpty(gender)) {// 如果为空
                throw new AppException(1000043,"性别为空或代码不正确");
            }
            // Gender "1" or "2" leads to birthday normalisation. 年 and 月 become "-" and 日 or 号
            // becomes a space, so a year年month月day日 value reads as year-month-day. The fifth
            // character must then be "-", which means a four-digit year.
            if ("1".equals(gender) || "2".equals(gender))
                // 日期格式化验证
                {
                boolean error_long_date_flag = false;
                if (birthday != null && !"".equals(birthday)) {
                    for (int i = 0; i < birthday.length(); i++) {
                        if ('年' == birthday.charAt(i)) {
                            birthday = birthday.replace('年', '-');
                        }
                        if ('月' == birthday.charAt(i)) {
                            birthday = birthday.replace('月', '-');
                        }
                        if ('日' == birthday.charAt(i)) {
                            birthday = birthday.replace('日', ' ');
                        } else if ('号' == birthday.charAt(i)) {
                            birthday = birthday.replace('号', ' ');
                        }
                    }

                    char flag = (char) '-';
                    if (birthday.length() > 4) {
                        char a_code = birthday.charAt(4);
                        if (flag != a_code) {
                            error_long_date_flag = true;
                        }
                    } else {
                        error_long_date_flag = true;
                    }
                }
                if (birthday == null || "".equals(birthday)) {// 如果为空
                    throw new AppException(1000043,"出生日期为空或格式不正确");
                }
                if (error_long_date_flag) {
                    throw new AppException(1000043,"出生日期为空或格式不正确");
                }

            } else
                throw new AppException(1000043,"性别为空或代码不正确");

            // 证件类型
            if (certi_type == null || "".equals(certi_type)) {// 如果为空
                throw new AppException(1000043,"证件类型为空或代码不正确");
            } else if (!checkceritppr(certi_type)) {// 不为空，数据字典验证
                    throw new AppException(1000043,"证件类型为空或代码不正确");
            }else if (certi_code == null || "".equals(certi_code)) {// 如果为空
                throw new AppException(1000043,"证件号码为空");
            } else {// 不为空，校验证件号码
                IDCardCheck idCard = new IDCardCheck();
                // Only an ID card number (type 1) is checked; a false result rejects it.
                boolean errorIdCard = !"1".equals(certi_type) || idCard.check(certi_code);
                if (!errorIdCard) {
                    throw new AppException(1000043,"证件号码为空");
                }
            }

            // 银行代码
            if (StringUtils.isNullOrEmpty(bank_code)) {// 如果为空
                throw new AppException(1000043,"银行代码为空或格式不正确");
            } else {
                // 根据银行表t_bank验证
                if (!checkbank(bank_code)) {
                    throw new AppException(1000043,"银行代码为空或格式不正确");
                }
            }

            // 账户所有人证件类型
            if (StringUtils.isNullOrEmpty(acco_certi_type)) {// 如果为空
                throw new AppException(1000043,"账户所有人证件类型为空或代码不正确");
            } else {
                if (!checkceritppr(acco_certi_type))
                    throw new AppException(1000043,"账户所有人证件类型为空或代码不正确");
            }

            // 账户验证等级
            if (StringUtils.isNullOrEmpty(account_grade)) {// 如果为空
                throw new AppException(1000043,"账户验证等级为空或代码不正确");
            } else {
                // The grade must be 1, 2 or 3; the empty statement is the accepted branch.
                if ("1".equals(account_grade) || "2".equals(account_grade)
                        || "3".equals(account_grade))
                    // 合法等级：1,2,3
                    ;
                else {
                    throw new AppException(1000043,"账户验证等级为空或代码不正确");
                }
            }

            // 验证是否为客户本人：按证件类型、证件号码、姓名、出生日期、性别查询核心系统客户

            // 解析出生日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // SimpleDateFormat is lenient by default and parse ignores trailing text, so the space
            // left in place of 日 does not stop parsing.
            java.util.Date ee = sdf.parse(birthday);

            String customer_id = dao.checkcustomer(real_name, ee, certi_type, certi_code,
                    gender);

            // An empty customer id means no core-system match. Otherwise the account owner's name,
            // certificate type and certificate code must equal the customer's own.
            if (customer_id == null || "".equals(customer_id)) {
                throw new AppException(1000043,"输入的客户非核心系统有效客户，请核实");
            } else if (!real_name.equals(acco_name) || !certi_type.equals(acco_certi_type)
                    || !certi_code.equals(acco_certi_code))
                throw new AppException(1000043,"账户所有人必须为客户本人");

            // 核心系统插入/更新绑定数据
            map.put("CUSTOMER_ID", customer_id);

            // Both lookups use the customer's identity. Without an existing binding a record is
            // inserted; with one and checkREcustomer true, the old record is updated first and a
            // new one inserted; otherwise another record is inserted.
            boolean checktacco = dao.checktacco(real_name, ee, certi_type, certi_code, gender);
            boolean checkREcustomer = dao.checkREcustomer(real_name, ee, certi_type, certi_code,
                    gender);
            if (checktacco == false) {// 直接插入新记录
                dao.insert(map, ee);
            } else if (checkREcustomer == true) {
                // 先更新该客户已有记录，再插入
                dao.update(real_name, ee, certi_type, certi_code, gender);

                dao.insert(map, ee);
            } else {

                dao.insert(map, ee);

            }

            // Success codes are set before the commit; if the commit throws, the catch replaces
            // them with "1".
            resultMap.put("error_code", "0");
            resultMap.put("error_desc", "");
            trans.commit();
        } catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            resultMap.put("error_code", "1");
            resultMap.put("error_desc", e.getMessage());
        }
        return resultMap;

    }

    /**
     * 验证发送的biz_channel在数据中是否存在
     * 
     * @param bizchinnel
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkbizchinnel(String bizchinnel) throws Exception {
        // Counts matching rows in T_CS_BIZ_CHANNEL. The WHERE clause is added only for a non-empty
        // value, and modifyAccoBind rejects empty channels first, so there the query is always
        // filtered.
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.biz_channel)  NCOUNNT");
        sql.append("\tfrom T_CS_BIZ_CHANNEL  t ");
        if (!StringUtils.isNullOrEmpty(bizchinnel)) {
            sql.append("\t  WHERE T.biz_channel=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (!StringUtils.isNullOrEmpty(bizchinnel)) {
                pst.setString(1, bizchinnel);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 证件类型:账号所有人证件类型
     * 
     * @param typeid
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkceritppr(String typeid) throws Exception {
        // Counts rows of t_certi_type with this type id; a count above zero means the type exists.
        // Used for both the customer's and the account owner's certificate type.
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.type_id)   NCOUNNT");
        sql.append("\tfrom t_certi_type  t  ");
        if (typeid != null||!"".equals(typeid)) {
            sql.append("\t  WHERE T.type_id=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (typeid != null||!"".equals(typeid)) {
                pst.setString(1, typeid);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 银行代码是否存在
     * 
     * @param bankcode
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkbank(String bankcode) throws Exception {
        // Same count pattern on t_bank, matched by bank_code.
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.bank_code)   NCOUNNT");
        sql.append("\tfrom  t_bank  t  ");
        if (!StringUtils.isNullOrEmpty(bankcode)) {
            sql.append("\t  WHERE T.bank_code=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (!StringUtils.isNullOrEmpty(bankcode)) {
                pst.setString(1, bankcode);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }



    /**
     * Uses a PolicyBaseinfoAlterEvent with no request or user purely as a holder for the map
     * values, then checks them. A missing PAY_MODE is rejected at the end, and every other rule
     * runs only when it is present.
     */
    public void policyBaseChangeBizCheck(Map map) throws GenericException {
        PolicyBaseinfoAlterBean pb = new PolicyBaseinfoAlterBean();
        PolicyBaseinfoAlterEvent event = new PolicyBaseinfoAlterEvent(null, null);
        event.setAddressFee(Tools.toString(map.get("ADDRESS_FEE")));
        event.setLinkTel(Tools.toString(map.get("LINK_TEL")));
        event.setLinkCeller(Tools.toString(map.get("LINK_CELLER")));
        event.setLittleMobile(Tools.toString(map.get("LITTLE_MOBILE")));//小灵通
        event.setCertiCode(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_CODE")));
        event.setAccountDeduct(Tools.toString(map.get("ACCOUNT_DEDUCT")));
        event.setDeductTimeType(Tools.toString(map.get("DEDUCTTIMETYPE")));
        event.setZipLink(Tools.toString(map.get("ZIP_LINK")));
        event.setBankCode(Tools.toString(map.get("BANK_CODE")));
        event.setBankAccount(Tools.toString(map.get("BANK_ACCOUNT")));
        event.setAccountOwner(Tools.toString(map.get("ACCO_OWNER_NAME")));
        event.setAccountType(Tools.toString(map.get("ACCOUNT_TYPE")));
        event.setbankOrganId(Tools.toString(map.get("ORGAN_ID")));
        if(null !=  map.get("ACCOUNT_OWNER_CERTI_TYPE")
                && !"".equals(map.get("ACCOUNT_OWNER_CERTI_TYPE"))){
            // A missing owner certificate type is recorded as 0, so only type "1" later triggers
            // the ID-card check.
            event.setCertiType(new BigDecimal(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_TYPE"))));
        }else{
            event.setCertiType(new BigDecimal("0"));
        }
        event.setChangeID(Tools.toLong((String) map.get("CHANGE_ID")));
        if(null != map.get("PAY_MODE") && !"".equals(map.get("PAY_MODE"))) {
            event.setPayMode(new BigDecimal((String) map.get("PAY_MODE")));
            // The pay mode is read back as an int from the BigDecimal, so "3" gives 3, and a value
            // such as "3.5" makes Integer.parseInt throw.
            int payMode = Integer.parseInt(event.getPayMode().toString());
            if (payMode == 3 || payMode == 41) {
                if (StringUtils.isNullOrEmpty(event.getBankCode())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,开户银行必填");
                }
                if (StringUtils.isNullOrEmpty(event.getBankAccount())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,银行账号必填");
                }
                if (StringUtils.isNullOrEmpty(event.getAccountType())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,账户类型必填");
                }
                if (StringUtils.isNullOrEmpty(event.getBankOrganId())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,账户所属机构必填");
                }
            }

            // At least one of the contact phone and the mobile is required, whatever the pay mode.
            if (StringUtils.isNullOrEmpty(event.getLinkCeller()) && StringUtils.isNullOrEmpty(event.getLinkTel())) {
                throw new AppException(1000043L, "联系电话和移动电话两者必录其一");
            }

            if (payMode != 1 && payMode != 2 && payMode != 3 && payMode != 41) {
                throw new AppException(1000043L, "付款方式必须为1、2、3或41");
            }

            if (!StringUtils.isNullOrEmpty(event.getAccountType()) && (!"7".equals(event.getAccountType()) && !"8".equals(event.getAccountType()))) {
                throw new AppException(1000043L, "账号类型必须为7-普通卡或8-信用卡");
            }

            if (!StringUtils.isNullOrEmpty(event.getAccountOwner())) {
                // The owner name's length comes from csPub.String_length, counted in bytes
                // according to the message. The zip check is nested here, so it runs only when an
                // owner name is given.
                if (csPub.String_length(event.getAccountOwner()) < 4) {
                    throw new AppException(1000043L, "账户所有人姓名必须大于等于4个字节");
                }

                if (!StringUtils.isNullOrEmpty(event.getZipLink())
                        && (!StringUtils.isNumber(event.getZipLink()) || event.getZipLink().length() != 6)) {
                    throw new AppException(1000043L, "保单收费邮编必须为6位数字");
                }

            }
            // The stored link phone is read so that an unchanged number skips the format rules;
            // only a new value must follow area-number form.
            ContractMasterModel oldData = UnitsData.getContractMasterModel(ServicePub.getPolicyId((String) map.get("POLICY_CODE")));

            if (!StringUtils.isNullOrEmpty(event.getLinkTel()) && !event.getLinkTel().equals(oldData.getLinkTel())) {

                // A new phone must split on "-" into exactly two parts: a 3- or 4-character area
                // code and a 7- or 8-character number. "021-12345678" passes and "02112345678"
                // fails.
                String[] linArray = event.getLinkTel().split("-");
                if (linArray.length != 2) {
                    throw new AppException(1000043L, "联系电话格式必须为“区号＋1位半角“-”＋电话号码”");
                }

                if (linArray[0].length() < 3 || linArray[0].length() > 4) {
                    throw new AppException(1000043L, "联系电话区号必须为3位或4位数字");
                }

                if (linArray[1].length() < 7 || linArray[1].length() > 8) {
                    throw new AppException(1000043L, "联系电话电话号码必须为7位或8位数字");
                }
            }


            if (!StringUtils.isNullOrEmpty(event.getLinkCeller()) 
                    && !dao.checkCellphoneNo(event.getLinkCeller())) {
                throw new AppException(1000043L, "移动电话非法");
            }


            //若开户银行为农行（0004），银行账号录入15位是不允许的
            if ("0004".equals(event.getBankCode())) {
                // For bank 0004, 15 characters are refused, and 18 must split around one "-" into
                // 2 and 15 characters.
                if ((event.getBankAccount().length()) == 15) {
                    throw new AppException(1000043L, "开户银行为农行（0004），则银行账号不允许录入15位");
                } else if ((event.getBankAccount().length()) == 18) {
                    String[] bankCodeArray = event.getBankAccount().split("-");
                    if (bankCodeArray.length != 2) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                    if (bankCodeArray[0].length() != 2) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                    if (bankCodeArray[1].length() != 15) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                }
            }

            if (payMode == 41) {
                if (!"5".equals(map.get("BIZ_CHANNEL"))) {
                    throw new AppException(1000043L, "非多元信用卡中心项目保单，收付方式不允许为41-信用卡转账");
                }
                if (!dao.checkIsCooprationBank(Integer.parseInt(event.getBankCode()))) {
                    throw new AppException(1000043L, "多元信用卡中心项目保单，且付款方式为41，其开户银行必须为该保单的合作协议对应的信用卡银行");
                }
                if (!"8".equals(event.getAccountType())) {
                    throw new AppException(1000043L, "多元信用卡中心项目保单，且付款方式为41，不允许普通卡转帐");
                }

            }
            if (payMode == 3 && dao.checkIsCooprationBank(Integer.parseInt(event.getBankCode()))) {
                throw new AppException(1000043L, "若付款方式为3-客户银行转账，则开户银行不能录入信用卡中心的银行");
            }
            if ("3".equals(map.get("PAY_MODE")) || "31".equals(map.get("PAY_MODE")) || "33".equals(map.get("PAY_MODE")) || "41".equals(map.get("PAY_MODE"))) {
                if (!dao.checkIsExistTransBank(event.getBankOrganId(), event.getBankCode(), event.getAccountType(), 9)) {
                    throw new AppException(1000043L, "该银行信息与转帐格式开通情况配置清单不匹配");
                }
            }

            // unMap's account_deduct decides which universal-account fields may change: "Y"
            // forbids changing the deduct flag, and "N" forbids changing the deduct time type.
            Map unMap = dao.getItemsByProductNums(ServicePub.
                    getPolicyId((String) map.get("POLICY_CODE")));

            if ("Y".equals(unMap.get("account_deduct"))) {
                if (!event.getAccountDeduct().equals(unMap.get("account_deduct"))) {
                    throw new AppException(1000043L, "该保单支持万能账户抵缴保费，则是否支持万能账户抵缴保费字段不允许修改为否");
                }
            }
            if ("N".equals(unMap.get("account_deduct"))) {
                if (!event.getDeductTimeType().equals(unMap.get("deduct_time_type"))) {
                    throw new AppException(1000043L, "该保单不支持万能账户抵缴保费，则万能账户抵缴时间字段不允许修改");
                }
            }
            // Only certificate type 1 is validated, with IDCard.checkID.
            if ("1".equals(event.getCertiType().toPlainString())) {
                if (!IDCard.checkID(event.getCertiCode())) {
                    throw new AppException(1000043L, "当证件类型为身份证时，证件号码必须正确有效的身份证号");
                }
            }
            return;
        }else{
            throw new AppException(1000043L, "付款方式为必填");
        }
    }

    /**
     * null is handled: both equals calls return false for it, and the third test catches it.
     */
    public boolean checkZero(String val) throws Exception {
        if ("0".equals(val) || "".equals(val) || val == null) {
            return true;
        } else {
            return false;
        }
    }

    public Map<String, Object> doHesitateCancelNew(Map map) throws Exception {
        return null;
    }
}
