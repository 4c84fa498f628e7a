package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.hesitateCancel.HesitateCancelInternetEvent;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.rollback.PSRollbackBean;
import com.ralvafen.pub.util.StringUtils;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

public class InternetServiceImpl extends EbaoHessianServlet implements InternetService {

	InternetServiceDao dao = new InternetServiceDao();
	
	InternetServiceCheck check = new InternetServiceCheck();

	PSRollbackBean pSRollbackBean = new PSRollbackBean();
	
	/**
	 * Transfers units between accounts under one product of a policy, using service id 123. Result
	 * codes are "0" for success with the change id, "1" for failure, and "2" for a channel-"15"
	 * rule failure after the change was withdrawn.
	 */
	@Override
	public Map<String, Object> transAccount(Map<String, Object> map)
			throws Exception {
		// get input parameter from map
		String policy_code = (String) map.get("POLICY_CODE");
		String product_id = (String) map.get("PRODUCT_ID");

		List<Map> accList = (List) map.get("ACC_LIST");

		String biz_channel = (String) map.get("BIZ_CHANNEL");
		String ecs_operator = (String) map.get("ECS_OPERATOR");
		
		String pay_type = "";
		String limit_type="";
		String over_deal_type="";

		long list_id = 0;
		
		long service_id = 123L;
		// Init transaction
		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub
				.createResultMap("1", 0L, "", list_id);
		
		try {
			// The request is logged and committed in its own transaction before any validation, so
			// the log row and its list_id survive a later rollback. Every result map carries that
			// list_id, including ones for rejected input.
			trans.begin();
			
			//InsertIntoLog
			list_id = ServicePub.internetCSlog(map,service_id);
			
			trans.commit();
			
			trans.begin();

			Log.debug("sevice : transAccount ===== begin  ");

			// validate input
			if (accList == null) {
				throw new AppException(1000043, "源帐户、目标帐户都不能为空");
			} else {
				// A list that is present but empty passes this check, because the loop body never
				// runs.
				for (Map mapInner : accList) {
					String from_account_code = (String) mapInner
							.get("FROM_ACCOUNT_CODE");
					String to_account_code = (String) mapInner
							.get("TO_ACCOUNT_CODE");
					String unit = (String) mapInner.get("UNIT");

					// Both accounts are required, and moving units from an account to itself is
					// rejected.
					if (from_account_code == null || to_account_code == null
							|| from_account_code.equals(to_account_code)) {
						throw new AppException(1000043, "源帐户、目标帐户都不能为空且源帐户不同于目标帐户");
					}
					// UNIT has to parse as a number greater than zero. Text that does not parse
					// throws NumberFormatException, which ends as code "1" rather than the message
					// below.
					if (unit == null || "".equals(unit)
							|| Double.parseDouble(unit) <= 0) {
						throw new AppException(1000043, "转出单位数要大于0");
					}

					Log.debug("sevice : transAccount ===== for each  ");
					
				}
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043, "保单号为空");
			}
			if (StringUtils.isNullOrEmpty(product_id)) {
				throw new AppException(1000043, "险种ID为空");
			}
			// The operator is required only for channel "15". checkEcsOperator below still runs
			// for every channel.
			if ("15".equals(biz_channel)) {
				if (StringUtils.isNullOrEmpty(ecs_operator)) {
					throw new AppException(1000043, "外围保全操作人员为空");
				}
			}
			
			csPub.checkEcsOperator(map);
			
			// pay_type, limit_type and over_deal_type are always passed as empty strings, and
			// service_id is passed as an Integer.
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),pay_type,limit_type,over_deal_type);
			
			csPub.publicCheck(biz_channel);
			
			long policy_id = ServicePub.getPolicyId(policy_code);

			// A biz_channel that is null or not numeric throws NumberFormatException here. The
			// outer catch turns it into code "1" with that message.
			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			Log.debug("sevice : transAccount ===== begin check  ");

			// check
			ServicePub.checkService(policy_id, service_id, change_id);

			Log.debug("sevice : transAccount ===== begin beforTransProccess  ");
			csPub.beforTransProccess(policy_id, change_id, product_id);

			Log.debug("sevice : transAccount ===== begin transAccount  ");
			String change_record = csPub.transAccount(policy_id, change_id,service_id, product_id, accList);

			trans.commit();
			
			// Only channel "15" runs the rule check and fee recheck here, in a second transaction,
			// after the change itself has been committed. Other channels return success straight
			// after the first commit.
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
					
					// A GenericException from the rule check or fee recheck withdraws the
					// committed change and returns code "2". Any other exception goes to the outer
					// catch, which rolls back only this second transaction and leaves the
					// committed change in place.
					try{
						//取消变更
						map.put("CHANGE_ID", change_id);
						
						// The change id goes into the request map before withdrawCCService is
						// called with that map.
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
				resultMap = ServicePub.createResultMap("0", change_id,
						change_record, list_id);
			}
			
		} catch (Exception e) {

			// Only the transaction open at the moment of failure is rolled back. The log insert
			// and any earlier committed step stay in place. The result is code "1" with the
			// exception message.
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
	 * Updates the bonus draw authorisation of a policy, using service id 281. It follows the same
	 * log, validate, apply and channel-"15" recheck sequence as transAccount.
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
			
			// The log insert commits on its own before validation, so even rejected requests keep
			// their log row and list_id.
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
			
			if (StringUtils.isNullOrEmpty(authDraw)) {
				
				throw new AppException(1000043, "红利领取方式为空");
				
			} else {
				// Bank details are required only when AUTH_DRAW is "2". Any other non-empty value
				// skips these checks.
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

			long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);

			isBankTrans(map, policy_id);

			// WarrantBonusAuth
			String change_record = csPub.warrantBonusAuth(service_id,
					change_id, policy_id, authDraw, bankCode, authBankAccount,
					accountType, accoName, authCertiType, authCertiCode,
					issueBankName, strOrganId,null);
			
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
	 * Updates the bonus option for each product in BONUS_LIST, using service id 105.
	 */
	@Override
	public Map<String, Object> updateBonusSelectMode(Map<String, Object> map)
			throws Exception {
		
		long policy_id = 0;
		
		long change_id = 0;
		
		String policy_code = (String) map.get("POLICY_CODE");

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
			
			// The log row is committed separately so that it outlives the rollback in the outer
			// catch.
			trans.begin();
			
			// An empty list passes. The operator checks sit inside this else, so they only run
			// when BONUS_LIST is present.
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
					
					// Only the values "1" to "4" are accepted. Anything else fails with code 31705
					// instead of 1000043.
					if (!"1".equals(bonus_type) && !"2".equals(bonus_type) && !"3".equals(bonus_type) && !"4".equals(bonus_type)){
						throw new AppException(31705, "可用红利：1，2，3，4");
					}
					
					if (StringUtils.isNullOrEmpty(product_id)) {
						throw new AppException(1000043, "险种ID为空");
					}
				}
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043, "保单号为空");
			}
			csPub.publicCheck(biz_channel);
			policy_id = ServicePub.getPolicyId(policy_code);

			change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);

			String change_record = csPub.updateBonusSelect(policy_id,
					change_id, service_id, bonus_list);
			
			trans.commit();
			
			// Channel "15" returns code "2" on a rule failure. The branch for other channels
			// returns "1" for the same kind of failure.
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
				// This runs after both the success path and the withdrawal path.
				UnitsData.storePolicyChangeModel(policyChangeModelFee);
				trans.commit();
			}else{
				// Unlike the other two services, non-"15" channels also run the rule check and fee
				// recheck, using a HesitateCancelInternetEvent built from the servlet request.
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

	

	/**
	 * These result codes match the first argument passed to ServicePub.createResultMap in the
	 * methods above.
	 */
	private static final String RESULT_SUCC = "0";
	private static final String RESULT_FAIL = "1";
	private static final String RULE_BASE_RESULT_FAIL = "2";
	private static final String RESULT_UPLOAD = "3";
	
	/**
	 * Shared by every call on this servlet instance.
	 */
	ServicePub csPub = new ServicePub();

}
