package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.SysException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.hesitateCancel.HesitateCancelInternetEvent;
import com.ralvafen.life.internet.pub.ActionIdServiceEvent;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryDAO;
import com.ralvafen.life.ps.wizard.rollback.PSRollbackBean;
import com.ralvafen.pub.util.StringUtils;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

/**
 * Hessian servlet for the internet policy-service calls. Failures inside each method's try come
 * back as codes in the result map instead of being thrown.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService{
    ServicePub csPub = new ServicePub();
    InternetServiceDao dao = new InternetServiceDao();
    InternetServiceCheck check = new InternetServiceCheck();
	PSRollbackBean pSRollbackBean = new PSRollbackBean();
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
		// Service id 181 is used for the log, the periodic premium check, change application and
		// the service check.
		long service_id = 181L;
		long list_id = 0; // 日志ID
		UserTransaction trans = Trans.getUserTransaction();
		//出参字段
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0L, "", list_id);
		// The interface log gets its own transaction and is committed at once, so later rollbacks
		// keep it. If logging fails, list_id stays 0 in the error result.
		try{
            //记录接口交易日志
			trans.begin();    
			list_id = ServicePub.internetCSlog(map, service_id);
			trans.commit();
			
			//获取保单ID
			long policy_id = ServicePub.getPolicyId(policy_code);									
			// Second transaction: operator, premium and channel checks, change application and the
			// holiday end. It is committed before any fee step, so a later fee failure cannot roll
			// it back.
			trans.begin();			
			// Channel "15" requires ECS_OPERATOR before any other check runs.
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
						// withdrawCCService reads the change from CHANGE_ID, which the request map
						// lacks until now.
						map.put("CHANGE_ID", change_id);
						csPub.withdrawCCService(super.request, map, 2L,
								Long.parseLong(biz_channel));
						change_record = e.getMessage();
						// Result "2" means the change was applied and then withdrawn. It differs
						// from "1", which means nothing was applied.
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
			// This rolls back whichever transaction is open. A failure to roll back is swallowed
			// so the error result is still returned.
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
	 * Builds one line per stack frame, each ending in "\n". An empty array gives "".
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
		
		Map resultMap = new HashMap();
		try {
			 resultMap = ActionIdServiceEvent.getInstance().getActionCSFunction(map);
		}catch (Exception e) {
			 // On failure, doCsProcess answers code "1" with change id 0 and log id 0.
			 resultMap = ServicePub.createResultMap("1", 0L, e.getMessage(), 0L);
		}

		return resultMap;
	}
	
	/*
	 * 调用保全确认函数
	 */
	@Override
	public Map finalConfirm(Map map) throws Exception{
		
		Map resultMap = new HashMap();
		
		try {
			 resultMap = ActionIdServiceEvent.getInstance().getActionCSConfirem(map);
		}catch (Exception e) {
			 // The error result carries only RESULT and MESSAGE, not the fields built by
			 // createResultMap.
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
			ServicePub.internetCSlog(map, service_id);
			trans.commit();
			trans.begin();
			csPub.publicCheck(biz_channel);
			check.hesitateCancelConfirmCheck(map);

			// Flags "1" and "2" dispose fees for CHANGE_ID. A missing or non-numeric CHANGE_ID
			// makes Long.valueOf throw and returns RESULT "1". "0", "3" and "4" withdraw with
			// types 4, 5 and 3. Any other flag changes nothing yet still reports success.
			if ("1".equals(persuade_flag) || "2".equals(persuade_flag)) {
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
	
    public Map doHesitateCancel(Map map) throws Exception {   	
    	// 入参字段
		String biz_channel = (String) map.get("BIZ_CHANNEL");							// 网销渠道代码
		String policy_code = (String) map.get("POLICY_CODE");							// 保单号码
		String actionId = (String) map.get("ACTION_ID");
		long service_id = 0L;
		long list_id = 0; // 日志ID
		// ACTION_ID picks the service: NORMAL_CANCEL is 202 and HESITATE_CANCEL is 201. Any other
		// value leaves 0, so neither cancel branch runs and change_record stays empty.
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
			if (service_id == 201L) {
				//犹豫期退保：校验保全生效日之后的有效保全及万能账户操作
				ValidateBaseDAO vdao = new ValidateBaseDAO();
				InternetServiceDao sdao = new InternetServiceDao();
				ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
				PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
				// A hesitation cancel is refused if a valid change exists on or after this
				// change's effective date, or if a deposit-account operation follows its validate
				// time.
				if (sdao.checkPolicyChange(policy_id,change_id)){
					 throw new AppException(1000043L,"该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作");
				}
				
				if (vdao.hasDepositAccountAfterNormalCancel(contractMasterModel.getPolicyId(),policyChangeModel.getValidateTime()))
					throw new AppException(1000043L, "保单在保全生效日期之后有万能账户操作记录");
				
				change_record = csPub.hesitateCancel(super.request, change_id, policy_id, policy_code, map);
			}
			else if (service_id == 202L)
				change_record = csPub.normalCancel(super.request, change_id, policy_id, policy_code, map);
			// The cancellation is committed before the rule check below, so a GenericException
			// from that check is undone by withdrawing the change with type 2L, not by rollback.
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
					csPub.withdrawCCService(request, map, 2L,
							Long.parseLong(biz_channel));
					change_record = e.getMessage();
					// Unlike endPremHoliday, a withdrawn cancellation is reported as "1" here.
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
    
    
   @Override
	public Map<String,Object> reconciliationDeal(Map<String,Object> map) throws GenericException, Exception{
	   
	   	HashMap<String, Object> hm = new HashMap<String, Object>();
        // Only fee_id and LIQUIDATE_TIME may be absent. The other keys are read with toString
        // outside the try, so a missing one throws NullPointerException to the caller instead of
        // an error map.
        String liquidateTime = (String) map.get("LIQUIDATE_TIME");
        String fee_id = (String) map.get("fee_id");//非空
        String policy_code=	map.get("policy_code").toString();//非空
        String change_id = map.get("change_id").toString();//非空
        String check_type = map.get("check_type").toString(); // 非空 对账类型
        String procsts1 = map.get("PROCSTS1").toString();//非空
        String pay_partner = map.get("pay_partner").toString();//非空
        String fee_type = "";
        try {
        	//通过FeeId获得feetype
            fee_type=dao.getFeeTypeByFeeId(fee_id);        	
            //验证保单号
            if (StringUtils.isNullOrEmpty(policy_code)||dao.validatePolicyCode(policy_code)) {
                throw new AppException(30051L);//errorcode=30051
            //验证保全Id
            } else if (StringUtils.isNullOrEmpty(change_id)||dao.validateChangeId(change_id)||dao.validateChangeIdAndPolicyCode(change_id,policy_code)) {    
                throw new AppException(30436L);//errorcode=30436
            //验证费ID
            } else if (StringUtils.isNullOrEmpty(fee_id)||dao.validateFeeId(fee_id)||dao.validateFeeIdAndChangeIdAndPolicyCode(fee_id,change_id,policy_code)) {    
                throw new AppException(68242L);//errorcode=68242
            //验证对账类型是否有效
            } else if (StringUtils.isNullOrEmpty(check_type)||validateCheckType(check_type)) {                        
                throw new AppException(39279L);//errorcode=39279                       
            //验证状态是否有效
            } else if (StringUtils.isNullOrEmpty(procsts1) || validatePROCSTS2(procsts1)) {
                throw new AppException(39281L);//errorcode=39281
            } else if("2".equals(check_type)&&(StringUtils.isNullOrEmpty(liquidateTime)||!isDateFormat(liquidateTime))){//收付传入的时间格式验证,日期格式有效性验证
            	throw new AppException(39293L);//errorcode=39293
            } else if("1".equals(check_type)&&!dao.checkPolicyDetailByFeeId(fee_id, "4")){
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
						dao.updatePolicyFeeStatus(fee_id,"6");
						dao.updatePolicyFeeLiquidateTime(fee_id, liquidateTime);
					}
					//"2"：状态置为“0”，payMode=“3”
					if("2".equals(procsts1)){
						dao.updatePolicyFeeStatus(fee_id,"0");
						dao.updatePolicyPayMode(fee_id,"3");
					}
				}
				
		        hm.put("error_code", "00");
		        hm.put("error_desc", "");
			}
        	//批量扣款保费
            if("31".equals(fee_type)){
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
					// The status "1" and status "3" checks are separate ifs, each evaluated once.
					// Moving a fee from 3 to 1 at 412 does not re-enter the first block.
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
							// The change is rolled back only when no transfer problem is pending.
							// Otherwise the call answers "01" and changes nothing.
							boolean flag = ChangeRecordEntryDAO.hasPolicyProblem(map.get("change_id").toString());//判断是否有转账问题
							if(flag==false){//无问题回销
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
        	// Error descriptions are looked up with "211".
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
        	// Unexpected exceptions report code 99999 with the whole stack trace as the
        	// description.
        	Log.debug("------------error_code: 99999");
        	Log.debug("------------error_desc:"+getErrorInfo(ee.getStackTrace()));
            hm.put("error_code", "99999");
            hm.put("error_desc", getErrorInfo(ee.getStackTrace()));
        }
        
        return hm;
		
	}
	
	 /**
	  * Returns true for an invalid type. "1" (receipt check) and "2" (fault handling) return
	  * false.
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
     * Same inverted meaning as validateCheckType: true rejects the PROCSTS1 value.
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
    
    public Map doTradePswUpdate(Map map) throws Exception {
    	// Update and lock both log under service 471. Update answers CHANGE_ID "0", while lock
    	// answers "".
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

}
