package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.pub.WorkFlow;
import com.ralvafen.life.ps.alter.loan.PolicyLoanBean;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryModel;
import com.ralvafen.pub.util.StringUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.transaction.UserTransaction;

/**
 * Handlers for several policy change services.
 * Each handler reads its request map, runs the checks, applies the change inside
 * transactions and builds the result map.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService{
    ServicePub csPub=new ServicePub();
	InternetServiceDao dao=new InternetServiceDao();
	InternetServiceCheck check=new InternetServiceCheck();
	
	/**
	 * 保单撤案
	 */
	@Override
	public Map<String,Object> policyCancelBooking(Map<String,Object> map) throws Exception{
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
		// Default answer "1" with change id 0; every path below replaces it.
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
		try{
			trans.begin();
			// The request log is written and committed in its own transaction first, so the log
			// row survives any later rollback and its id goes back in every result; if logging
			// itself fails, list_id stays 0.
			list_id =ServicePub.internetCSlog(map,service_id);
			trans.commit();
			trans.begin();
			// Here the common channel check runs first; most other handlers run it after the
			// operator or parameter checks.
			csPub.publicCheck(biz_channel);//公共检查
			// Channel "15" must name an operator; for other channels an empty operator passes this
			// test and goes on to checkEcsOperator.
			if("15".equals(biz_channel) && StringUtils.isNullOrEmpty(ecs_operator)){
				throw new AppException(1000043,"\u5916\u56f4\u4fdd\u5168\u64cd\u4f5c\u4eba\u5458\u4e3a\u7a7a");
			}
			csPub.checkEcsOperator(map);//校验外围保全操作人员,由，组成的列表
			// Called with empty type strings and its return value ignored, so this check can only
			// stop the request by throwing.
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)),
					pay_type, limit_type,
					over_deal_type);
			check.policyCancelBookingParamCheck(map);//参数校验公共检查
			// Here the logic check runs before the change is entered, so unlike assignInvestRate
			// it gets no change id.
			check.policyCancelBookingLogicCheck(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			// Long.parseLong throws on a null or non-numeric channel, which ends in result "1".
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);//录入
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			String change_record=csPub.policyCancelBooking(change_id,policy_id,item_list);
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
                // A GenericException from the rule check or fee calculation withdraws the already
                // committed change and answers "2" with change id 0; if the withdrawal also fails,
                // its message replaces the rule message. The open transaction is still committed
                // afterwards.
                try {
                    map.put("CHANGE_ID", change_id);
                    // The map handed to withdrawCCService carries the change id under CHANGE_ID.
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
			// Rollback only undoes the transaction open when the error hit. On channel "15" the
			// change was already committed before the fee step, so any exception there other than
			// a GenericException leaves the change in place while the answer is "1". If no
			// transaction is active, rollback throws and that is swallowed here.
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
	 * Same flow as policyCancelBooking with service 116, except that the logic check runs after
	 * applyChange.
	 */
	@Override
	public Map<String, Object> policyPayAlter(Map<String, Object> map)throws Exception{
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


	/**
	 * Same flow as policyPayAlter with service 122; the logic check also receives the change id.
	 */
	@Override
	public Map<String, Object> assignInvestRate(Map<String, Object> map)
			throws Exception {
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
			// This logic check takes the change id, so it has to follow applyChange.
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


	/**
	 * Single business transaction with no channel "15" branch, so the answer is only ever "0" or
	 * "1".
	 */
	@Override
	public Map<String, Object> reducePaidup(Map<String, Object> map)
			throws Exception {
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
			// Validation runs inside the business transaction; a failure rolls back the change and
			// answers "1".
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
		Map<String, Object> resultmap;
		try{
		  resultmap=WorkFlow.applyFlowCheckChange(map);
		}catch (Exception e) {
	      // Any failure in the workflow call becomes a map with RESULT "1" and the exception
	      // message, built here rather than through createResultMap, so it carries no log id.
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
			// From here on the handler works on the map returned by setCertiInfo; applyChange and
			// the later checks see whatever it sets.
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
		String biz_channel=(String)map.get("BIZ_CHANNEL");
		String policy_code=(String)map.get("POLICY_CODE");
		String ecs_operator=(String)map.get("ECS_OPERATOR");//外围操作人员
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
			// First period-premium check with limit type "2", made before the change is entered;
			// it is repeated with "1" after the fee calculation.
			csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)), pay_type, limit_type, over_deal_type);
			check.addUniversalParamCheck(map);
			csPub.publicCheck(biz_channel);//公共检查
			map=dao.setCertiInfo(map);
			long policy_id = ServicePub.getPolicyId(policy_code);
			long change_id  = csPub.applyChange(policy_id,service_id,Long.parseLong(biz_channel),map);
			// Lower-case key, separate from the upper-case CHANGE_ID put on the withdrawal path,
			// since map keys are case-sensitive.
			map.put("change_id", change_id);
			ServicePub.checkService(policy_id,service_id,change_id);//基础检查
			check.addUniversalLogicCheck(map);
			String change_record=csPub.addUniversal(change_id,policy_id, map);
			trans.commit();
			if("15".equals(biz_channel)){
				// Changed only for the repeat check after fee calculation.
				limit_type = "1";
				trans.begin();
			    PolicyChangeModel policyChangeModelFee=UnitsData.getPolicyChangeModel(change_id);
	            try{
	            LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
	            ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee,new PSEvent(new CSHttpServletRequest(), lifeuser));
	            FeeDisposal.disposeALLFeeDetail(change_id, map);
	            
	            
	            // limit_type is now "1", so this repeat check differs from the one made before the
	            // change was entered; a true result sets change status "40" and answers "3" with
	            // the change id.
	            if(csPub.checkPeriodPrem(map,Tools.toInteger(Long.toString(service_id)), pay_type, limit_type, over_deal_type)){
	            	String changeStatus = "40";
					policyChangeModelFee.setChangeStatus(changeStatus);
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
	            // Runs after both the success and the withdrawal paths, so the model is stored
	            // either way; its status is only altered when the check above returned true.
	            UnitsData.storePolicyChangeModel(policyChangeModelFee);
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
			// Put into the map before the logic check and the surrender step, both of which
			// receive the map.
			map.put("CHANGE_ID", change_id);
			check.universalPartialSurrenderLogicCheck(map);
			String change_record=csPub.universalPartialSurrender(change_id,policy_id,map);
			ChangeRecordEntryModel changeRecordEntryModel = new ChangeRecordEntryModel(change_id);
			PolicyChangeModel policyChangeModel = changeRecordEntryModel
				.getPolicyChangeModel();

			long serviceID = policyChangeModel.getServiceId().longValue();
			// The allowed-amount checks run on the change just built and inside the same
			// transaction, so a failure rolls back the change record too and answers "1".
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




}
