/*
 * Handles policy service changes that arrive from internet and other outside channels, from
 * application through to confirmation. A caller first opens a change with applyChange, which locks
 * the policy, creates the change id and runs channel-specific checks. It then calls one of the
 * per-service methods, which writes that service's change logs and usually runs the shared fee
 * processing. Most of those methods then build the change receipt text through the service's
 * helper, and many store it with FeeDisposal.updateChangeRecode. valideteChange and
 * confirmAlteration move the change on from there. Instance methods share the dao field and the
 * httpRequest field, while the static methods call InternetServiceDao directly and also record
 * interface calls in its log.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.pub.dao.ContractMaster;
import com.ralvafen.life.bean.pub.dao.ContractProduct;
import com.ralvafen.life.bean.pub.dao.Customer;
import com.ralvafen.life.bean.pub.dao.Policy;
import com.ralvafen.life.bean.pub.dao.PolicyChange;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOOracleImp;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.csprodopercfg.CsProdOperCfgModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.paymode.PayModeModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.policyfeelog.PolicyFeeLogModel;
import com.ralvafen.life.finance.pub.BankTransCheck;
import com.ralvafen.life.internet.addUniversal.AddUniversal;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.payingWarrant.InternetPayingWarrantEvent;
import com.ralvafen.life.internet.policyBasicChange.InternetPolicyBaseEvent;
import com.ralvafen.life.internet.pub.WorkFlow;
import com.ralvafen.life.internet.pub.WorkFlowDao;
import com.ralvafen.life.letters.io.LetterCI;
import com.ralvafen.life.messageplatform.service.io.MessageServiceCI;
import com.ralvafen.life.ps.alter.alterbonustype.AlterBonusTypeBean;
import com.ralvafen.life.ps.alter.alterbonustype.AlterBonusTypeDAO;
import com.ralvafen.life.ps.alter.alterbonustype.BonusTypeChangeModel;
import com.ralvafen.life.ps.alter.annuitypaytype.AnnuityPayTypeAlterBean;
import com.ralvafen.life.ps.alter.balanceprem.BalancePremBean;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentBean;
import com.ralvafen.life.ps.alter.bonuspayingwarrant.BonusPayingWarrantBean;
import com.ralvafen.life.ps.alter.changenoticeway.ChangeNoticeWayDAO;
import com.ralvafen.life.ps.alter.contract.cancel.CancelContractDAO;
import com.ralvafen.life.ps.alter.customer.base.CustomerBaseAlterBean;
import com.ralvafen.life.ps.alter.healthupgrade.HealthUpgradeBean;
import com.ralvafen.life.ps.alter.hesitate.cancel.HesitateCancelBean;
import com.ralvafen.life.ps.alter.hesitate.cancel.HesitateCancelDAO;
import com.ralvafen.life.ps.alter.investlink.assignrate.AssignRateBean;
import com.ralvafen.life.ps.alter.investlink.cancelpremiumholiday.CancelPremiumHolidayBean;
import com.ralvafen.life.ps.alter.investlink.investaccounttrans.InvestAccountTransBean;
import com.ralvafen.life.ps.alter.investlink.partialsurrender.InvestLinkPartialSurrenderDAO;
import com.ralvafen.life.ps.alter.investlink.topup.InvestLinkTopUpDAO;
import com.ralvafen.life.ps.alter.loan.PolicyLoanBean;
import com.ralvafen.life.ps.alter.normalcancel.NormalCancelBean;
import com.ralvafen.life.ps.alter.omnipartialsurrender.OmniPartialSurrenderBean;
import com.ralvafen.life.ps.alter.overdue.AlterOverDueBean;
import com.ralvafen.life.ps.alter.payingcollection.CollectionProduct;
import com.ralvafen.life.ps.alter.payingcollection.PayingCollectionBean;
import com.ralvafen.life.ps.alter.payingcollection.PayingCollectionDisposal;
import com.ralvafen.life.ps.alter.payingwarrant.PayingWarrantDisposal;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterBean;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterDisposal;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterEvent;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterModel;
import com.ralvafen.life.ps.alter.policyendautoprem.PolicyEndAutoPremBean;
import com.ralvafen.life.ps.alter.policyreissue.PolicyReissueBean;
import com.ralvafen.life.ps.alter.reducepaidup.ReducePaidUpDAO;
import com.ralvafen.life.ps.common.bvo.policy.PolicyLockBean;
import com.ralvafen.life.ps.common.config.access.ServiceAccessBean;
import com.ralvafen.life.ps.common.config.access.ServiceAccessDAO;
import com.ralvafen.life.ps.common.config.access.ServiceCfgModel;
import com.ralvafen.life.ps.common.dao.CSHasPayInformDAO;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.AddUniversalHelper;
import com.ralvafen.life.ps.common.helper.AnnuityPayTypeAlterHelper;
import com.ralvafen.life.ps.common.helper.BonusEncashmentHelper;
import com.ralvafen.life.ps.common.helper.CancelContractHelper;
import com.ralvafen.life.ps.common.helper.CancelPremiumHolidayHelper;
import com.ralvafen.life.ps.common.helper.GenericServiceHelper;
import com.ralvafen.life.ps.common.helper.HesitateCancelHelper;
import com.ralvafen.life.ps.common.helper.InvestLinkAssignRateHelper;
import com.ralvafen.life.ps.common.helper.InvestLinkPartSurrHelper;
import com.ralvafen.life.ps.common.helper.InvestLinkTopUpHelper;
import com.ralvafen.life.ps.common.helper.NormalCancelHelper;
import com.ralvafen.life.ps.common.helper.OmniPartialSurrenderHelper;
import com.ralvafen.life.ps.common.helper.PayingCollectionHelper;
import com.ralvafen.life.ps.common.helper.PolicyBaseinfoAlterHelper;
import com.ralvafen.life.ps.common.helper.PolicyEndAutoPremHelper;
import com.ralvafen.life.ps.common.helper.PolicyReissueHelper;
import com.ralvafen.life.ps.common.helper.ReducePaidUpHelper;
import com.ralvafen.life.ps.common.helper.ServiceHelperFactory;
import com.ralvafen.life.ps.common.validate.IPSValidate;
import com.ralvafen.life.ps.common.validate.ValidateBaseBean;
import com.ralvafen.life.ps.common.validate.ValidateBeanFactory;
import com.ralvafen.life.ps.psoutentry.effectdisposal.EffectDisposal;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryModel;
import com.ralvafen.life.ps.wizard.cifrule.CIFRuleBean;
import com.ralvafen.life.ps.wizard.effectivity.PSEffectDealBean;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalDAO;
import com.ralvafen.life.ps.wizard.flowcontrol.FlowControlMethod;
import com.ralvafen.life.ps.wizard.pub.ServiceConfig;
import com.ralvafen.life.ps.wizard.rollback.PSRollbackBean;
import com.ralvafen.pub.util.DateUtil;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Instances carry state between calls: httpRequest is overwritten by each request-taking method,
 * so one instance should serve one request flow at a time.
 */
public class ServicePub {
	/**
	 * Instance-level DAO used by the non-static methods; the static helpers call
	 * InternetServiceDao's static methods instead, so they work without an instance.
	 */
	InternetServiceDao dao = new InternetServiceDao();
	/**
	 * Channel code used by the two-argument applyChange and as the channel argument to the
	 * cost-fee lookup in hesitateCancel; the other applyChange overload takes its channel from the
	 * caller.
	 */
	private static final long BIZ_CHANNEL=6;
	/**
	 * Operator id 0, passed wherever an employee id is needed and used to load the LifeUser
	 * through XmlParseDAO for the event-based disposals.
	 */
	private static final long EMP_ID=0;
	/**
	 * Only the two-argument applyChange passes this value; the four-argument overload passes its
	 * own "1" literal or the MODIFY_CAUSE entry for channel 20.
	 */
	private static final String CHANGE_CAUSE="1";//申请原因
	/**
	 * Set by policyBasicChange, hesitateCancel and normalCancel from the incoming ServletRequest;
	 * only policyBasicChange passes it on, into the InternetPolicyBaseEvent.
	 */
	private HttpServletRequest httpRequest;
    /*组装返回结果并更新接口日志*/	
    public static Map<String,Object> createResultMap(String result_id, long change_id,String desc,long list_id) throws Exception{

	    // Builds the reply map with RETURN_FLAG, CHANGE_ID and RETURN_MESSAGE. When list_id is
	    // positive, the interface log row with that id is also updated with the same values; a
	    // failure in that update is caught here, so the caller still gets the map. A list_id of 0
	    // or below skips the log update entirely.
	    Map<String,Object> result_map = new HashMap<String,Object>();
	    //返回结果集合
	    result_map.put("RETURN_FLAG", result_id);
	    result_map.put("CHANGE_ID", change_id);
	    result_map.put("RETURN_MESSAGE", desc);
	    //更新接口日志中的返回结果
	    if(list_id>0){
      	  // The user transaction is obtained before the log row is written, so the update runs
      	  // inside it.
      	  Trans.getUserTransaction();
	  		  try {
	  		    updateInternetCS(list_id, result_id, change_id, desc);
	  	      }catch (Exception e) {
	              e.getStackTrace();
	          }
	    }
	    return result_map;
   }
   
    /**
     * Serialises every map entry into a tag-like text and stores it in the interface log for
     * service_id, returning the new log id that callers later pass to createResultMap. Null values
     * become empty text. For example {POLICY_CODE=123, FLOW_NO=null} yields lines
     * "<POLICY_CODE>123<POLICY_CODE/>" and "<FLOW_NO><FLOW_NO/>", in the map's iteration order.
     */
    public static long internetCSlog(Map<String,Object> map,long service_id)throws GenericException{
    	Set<Map.Entry<String,Object>> set = map.entrySet();
    	Iterator it = set.iterator();
    	StringBuffer para_str = new StringBuffer();
 
	   	while (it.hasNext()) {
	    	Map.Entry<String,Object> entry = ( Map.Entry<String,Object>) it.next();
	    	String keyValue=entry.getKey();
	    	String valValue;
	    	if(entry.getValue()!=null){
	    		valValue=""+(entry.getValue()).toString();
	    	}else{
	    		valValue="";
	    	}
	    	// Each entry is written as "<key>value<key/>" followed by a newline, in exactly this
	    	// shape.
	    	para_str.append("<").append(keyValue).append(">").append(valValue).append("<").append(keyValue).append("/>\n");
	    
	    }
     return InternetServiceDao.internetCSlog(para_str.toString(),service_id);
   }
   
    public static void updateInternetCS(long list_id,String result_id,long change_id,String desc)throws GenericException{
    	InternetServiceDao.updateInternetCS(list_id, result_id, change_id, desc);
    }
   
    /**
     * Resolves a policy code to its id; any result of 0 or less is treated as "not found" and
     * raised as AppException 1000043.
     */
    public static long getPolicyId(String policy_code) throws GenericException{
    	if(InternetServiceDao.getPolicyId(policy_code) > 0){
    		return  InternetServiceDao.getPolicyId(policy_code);
    	}else{
    		throw new AppException(1000043,"保单号不存在");
    	}
    }
    
    /**
     * Looks up the contract item (product line) of the policy for a numeric product id; used by
     * transAccount and beforTransProccess.
     */
    public static long getItemId(long policy_id,BigDecimal product_id) throws GenericException{
    	
    	return InternetServiceDao.getItemId(policy_id,product_id);

    }
    
    /**
     * Looks up the contract item by the product's internal id string, as sent in INTERNAL_ID by
     * the top-up requests.
     */
    public static long getItemId(long policy_id,String internalId) throws GenericException{
    	return InternetServiceDao.getItemId(policy_id,internalId);
    }
    
    /**
     * Delegates to the DAO to decide whether the policy may take this service again within the
     * given number of days.
     */
    public static boolean checkChangeDays(long policy_id,int days,long service_id) throws GenericException{
    	return InternetServiceDao.checkChangeDays(policy_id,days,service_id);
    }

    /**
     * Runs the service-specific pre-check: the helper chosen by service_id receives the current
     * contract master and change models loaded through UnitsData.
     */
    public static void checkService(long policy_id, long service_id,long change_id) throws GenericException {
        GenericServiceHelper _helper = ServiceHelperFactory
                .getServiceHelper(service_id);
        _helper.checkService(UnitsData.getContractMasterModel(policy_id),
                UnitsData.getPolicyChangeModel(change_id), null);
    }
    /**
     * 保全申请
     */
    public long applyChange(long policy_id, long service_id)
    		throws GenericException {
    	// Opens a change stamped with the current time, operator 0, channel 6 and cause "1"; no
    	// lock, flow or policy checks are run on this path.
    	Calendar cl = Calendar.getInstance();
        return dao.applyChange(policy_id, service_id, new java.sql.Timestamp(cl.getTime().getTime()), EMP_ID,BIZ_CHANNEL,CHANGE_CAUSE);
    }
    
    /**
     * Opens a change for any channel and returns its change id. The policy is locked first, then
     * the change is created, its dates are checked, channel-specific flow-number and operator
     * checks are made, and finally the policy state is validated for the service. Any AppException
     * thrown after creation leaves the created change id unreturned to the caller.
     */
    public long applyChange(long policy_id, long service_id, long biz_channel, Map<String, Object> map)
    		throws GenericException {
    	Calendar cl = Calendar.getInstance();
        //锁定保单
		WorkFlow.doLockById(policy_id);
        long change_id = 0;
        
        // Channel 20 takes the operator from RECORD_CODE, the apply date from APPLY_DATE and the
        // cause from MODIFY_CAUSE, so all three keys must be present; a missing one raises a
        // NullPointerException.
        if ( biz_channel == 20) {
        	long empId = dao.getEmpId(map.get("RECORD_CODE").toString());//获取emp_id
        	change_id = dao.applyChange(policy_id, service_id, new java.sql.Timestamp(DateUtil.getTimestamp((String)map.get("APPLY_DATE")).getTime()), empId, biz_channel,map.get("MODIFY_CAUSE").toString());//申请保全
        	// A missing CS_APPLY_NO is treated as "0", and "0" or empty means no external apply
        	// number is recorded against the change.
        	String applyCode = map.get("CS_APPLY_NO")==null?"0":(String)map.get("CS_APPLY_NO");
        	if (!"0".equals(applyCode) && !StringUtils.isNullOrEmpty (applyCode)) {
        		dao.updateChangeApplyCs (applyCode, change_id);//更新变更申请号
        	}
        } else {
        	// All other channels use the current time, operator 0 and cause "1".
        	change_id = dao.applyChange(policy_id, service_id, new java.sql.Timestamp(cl.getTime().getTime()), 0L, biz_channel, "1");//申请保全
        	
        }
		
		Log.debug(ServicePub.class, "tom.lee ====>>>>保全申请{"
				+ "policy_id:" + policy_id + "，service_id:" + service_id
				+ "，biz_channel:" + biz_channel + "，change_id:" + change_id + "}");
		
		// The apply-date check needs the change id, so it can only run after the change has been
		// created.
		ValidateBaseBean valiBean = new ValidateBaseBean();
		//校验申请信息的日期
		valiBean.checkApplyInfoDateValidate(change_id, policy_id);

		//需要校验流水号的保全类型（服务+渠道）
		if(WorkFlow.needCheckFlow(service_id, biz_channel)
			&& biz_channel !=20 ) 		 {
			// Channels other than 20 that the WorkFlow configuration marks for this service must
			// send FLOW_NO; it must be a numeric string because it is parsed as a long, otherwise
			// a NumberFormatException is thrown.
			String  flow_no = (String)map.get("FLOW_NO");
			if(StringUtils.isNullOrEmpty(flow_no)){
    			throw new AppException(1000043,"流水号为空！");
			}
			Log.debug(ServicePub.class, "tom.lee ====>>>>保全申请{flow_no:"+flow_no+"}");
			// Only a result of "1" from the flow check is accepted; any other value rejects the
			// request.
			if ("1".equals(WorkFlow.checkFlowNo(Long.parseLong(flow_no), biz_channel))) {
				//正常，校验通过
			} else {
				throw new AppException(1000043,"流水号错误！");
			}
			// The flow number is closed only after it has passed the check, tying it to the new
			// change id.
			WorkFlowDao.endFlowNo(policy_id, Long.parseLong(flow_no), biz_channel, change_id, map);
		}
        
		// Channel 15 requires ECS_OPERATOR in the map because its value is trimmed for logging.
		// The operator is stored against the change before the per-user count limit is checked.
		if (biz_channel == 15) {//存储ECS操作人员信息
			Log.debug(ServicePub.class, "tom.lee ====>>>>ECS_OPERATOR:"+map.get("ECS_OPERATOR").toString().trim());
			dao.storeEcsOperator(change_id, map);
			if (!dao.checkNum (map)) {
				throw new AppException(1000043,"该用户已达可操作保全件数的上限，请确认！");
			}
		}
		
		// The policy check runs last; a non-zero error type is thrown as an AppException whose
		// message carries the policy id.
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		int errorType = ChangeRecordEntryDAO.checkPolicyByModel(contractMasterModel,service_id);
		if (errorType != 0)
			throw new AppException(errorType, "policy_id:"
					+ contractMasterModel.getPolicyId());
		Log.debug(ServicePub.class, "tom.lee ====>>>>保全申请结束");
    	return change_id;
    }
    /*生效*/
    public void valideteChange(long policy_id, long change_id, String change_record,String notice_code)
		throws GenericException {
		ChangeRecordEntryModel changeRecordEntryModel = new ChangeRecordEntryModel(change_id);
		PolicyChangeModel policyChangeModel = changeRecordEntryModel.getPolicyChangeModel();
		long serviceId = policyChangeModel.getServiceId().longValue();
		// Reduced paid-up, bonus encashment and universal partial surrender are checked against
		// the allowed policy-level and product-level amounts at the change's validate time before
		// anything is applied.
		if (serviceId == ServiceConfig.REDUCE_PAIDUP || serviceId == ServiceConfig.BONUS_ENCASHMENT || (serviceId == ServiceConfig.OMNI_PARTIAL_SURRENDER)) {
			//校验
			PolicyLoanBean.checkAllowedAmount(policyChangeModel.getPolicyId().longValue(),change_id,policyChangeModel.getValidateTime());
			PolicyLoanBean.checkAllowedProdAmount(policyChangeModel.getPolicyId().longValue(),change_id,policyChangeModel.getValidateTime());
		}
		//生效日期加一天
		Calendar cl = Calendar.getInstance();
      	cl.setTime(cl.getTime());
    	cl.add(Calendar.DATE, 1);
    	Log.debug(ServicePub.class, "====>>>>保全生效{policy_id:" + policy_id + ",change_id:"
				+ change_id + "，change_record:" + change_record + "，notice_code:"
				+ notice_code +",validate_date"+ cl.getTime()+"}");
    	dao.valideteChange(policy_id, change_id, EMP_ID, new java.sql.Timestamp(cl.getTime().getTime()),
                		change_record,notice_code);
    	//CIF规则校验
    	CIFRuleBean cifbean = new CIFRuleBean();
    	// The CIF check runs after the DAO has applied the change.
    	cifbean.CIFCheckForCSValidate(change_id,EMP_ID);
    }
    
    /**
     * 保单基本信息变更
     * @param policy_id 保单ID
     * @param change_id 变更ID
     * @param service_id 保全类型id
     * @return 保全申请回执
     * @throws Exception 
     */
    public String policyBasicChange(ServletRequest request, long policy_id, long change_id, long service_id, Map<String, Object> map) throws GenericException, AppException, Exception {
    	// dateMap is the caller's map, not a copy, so policy_id, change_id and service_id are
    	// added to the caller's map as a side effect.
    	Map< String, Object> dateMap = map;
    	String change_record="";
    	PolicyBaseinfoAlterHelper helper = new PolicyBaseinfoAlterHelper();	
    	dateMap.put("policy_id",policy_id);
    	dateMap.put("change_id",change_id);
    	dateMap.put("service_id",service_id);
    	// A non-empty BANK_ACCOUNT sends the request through the full base-info disposal, which
    	// needs the servlet request and the operator-0 user; the receipt is then built with mode
    	// 1.
    	if(map.get("BANK_ACCOUNT")!=null&&!"".equals(map.get("BANK_ACCOUNT"))){
    		LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));	
    		httpRequest = (HttpServletRequest)request;
    		InternetPolicyBaseEvent event = new InternetPolicyBaseEvent(httpRequest, lifeuser,dateMap);
    		PolicyBaseinfoAlterDisposal disposal = new PolicyBaseinfoAlterDisposal(event);
    		disposal.saveInsuredNumAlter();
    		change_record = helper.getChangeRecord(change_id,1);
    		FeeDisposal.updateChangeRecode(change_id,change_record);
    	}else{
    		// Without bank data only the mailing address, its four district parts and the zip code
    		// are changed, and the receipt comes from the internet-specific receipt builder.
    		String address_fee=(String)map.get("ADDRESS_FEE");//信件地址
    		String zip_link=(String)map.get("ZIP_LINK");//邮编
    		String address_fee_district1 = (String)map.get("ADDRESS_FEE_DISTRICT1");
    		String address_fee_district2 = (String)map.get("ADDRESS_FEE_DISTRICT2");
    		String address_fee_district3 = (String)map.get("ADDRESS_FEE_DISTRICT3");
    		String address_fee_district4 = (String)map.get("ADDRESS_FEE_DISTRICT4");
    		dao.policyBasicChange(policy_id, change_id, EMP_ID, address_fee, address_fee_district1,address_fee_district2,address_fee_district3,address_fee_district4, zip_link);
    		change_record = helper.getInternetChangeRecord(change_id);
    		FeeDisposal.updateChangeRecode(change_id,change_record);
    	}
    	
    	return change_record;
    }
    /**
     * @param policy_id 保单ID
     * @param change_id 变更ID
     * @param service_id 服务ID
     * @param customerInfo 客户信息
     * @return change_record
     * @exception Exception
     */
    public String customerInfoChange(long policy_id, long change_id, long service_id, Customer customerInfo) throws Exception {
    	// Saves the customer changes under this change id using the policy's type, then builds and
    	// stores the receipt through the helper for service_id.
    	String change_record = null;
    	CustomerBaseAlterBean bean = new CustomerBaseAlterBean(change_id); 
    	Policy policy = Policy.findByPrimaryKey(policy_id);
    	bean.saveCustomerModifyInfo(policy_id,customerInfo,policy.getPolicyType());
    	//取保全申请回执
		GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(service_id);
    	change_record = _helper.getChangeRecord(change_id, 1);
        FeeDisposal.updateChangeRecode(change_id,change_record);
		return change_record;	
    }
    //保费逾期处理方式
	public String OverdueApproach(long policy_id, long change_id, long service_id,String overdue_manage) throws GenericException {
		// Records the chosen overdue handling for the change and returns the receipt; the receipt
		// is not written back to the change record here.
		AlterOverDueBean bean = new AlterOverDueBean();
		bean.alterOverdueManage(change_id, policy_id, overdue_manage);
		GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(service_id);
    	String change_record = _helper.getChangeRecord(change_id, 1);
		return change_record;
	}
	
	/**
	 * Changes bonus options per product. Every requested row is validated before any model is
	 * touched, so one bad row rejects the whole request. PRODUCT_ID must be a numeric string
	 * because it is parsed as a long.
	 */
	public String updateBonusSelect(long policy_id, long change_id, long service_id, List<Map> bonus_list) throws GenericException {
        AlterBonusTypeBean bean = new AlterBonusTypeBean();
        AlterBonusTypeDAO dao = new AlterBonusTypeDAO();
		// 校验产品和红利类型的对应关系
		for (Map mapInner : bonus_list) {
			String product_id = (String) mapInner.get("PRODUCT_ID");
			String bonus_type = (String) mapInner.get("BONUS_TYPE");
			// Only bonus types "1" to "4" are accepted, and the product must allow that type; an
			// unknown type raises 31705, a disallowed pairing raises 31704.
			if ("1".equals(bonus_type) ||
					"2".equals(bonus_type) ||
					"3".equals(bonus_type) ||
					"4".equals(bonus_type) ) {
            	if (dao.checkProductBonusType(Long.parseLong(product_id), Long.parseLong(bonus_type)) == 0) {
        			throw new AppException(31704, "Product id:" + product_id);
            	}
			} else {
    			throw new AppException(31705, "bonus_type:" + bonus_type);
			}
		}
		
        // Rows are applied only to products that have bonus and are neither suspended nor
        // terminal; rows for other products are silently ignored.
        BonusTypeChangeModel[] models = bean.getSingleBonusType(policy_id, change_id);
        for (int i = 0; i < models.length; i++) {
            for (Map mapInner : bonus_list) {
            	String product_id = (String) mapInner.get("PRODUCT_ID");
				String bonus_type = (String) mapInner.get("BONUS_TYPE");
                if (models[i].getHasBonusProduct() && !models[i].getIsSuspend()
                        && !models[i].getIsTerminal()) {
                	// If the same product appears twice in bonus_list, the later row wins because
                	// each match overwrites the new bonus type.
                	if (models[i].getProductId().toString().equals(product_id)) {
                        models[i].setNewBonusType(new BigDecimal(bonus_type));
                	}
                }
            }
        }
        
        // All models are written back in one call after the loops, including those whose bonus
        // type was not changed.
        bean.updateBonusType(change_id, policy_id, models);
		//取保全申请回执
		GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(service_id);
		String change_record =  _helper.getChangeRecord(change_id, 1);
        FeeDisposal.updateChangeRecode(change_id,change_record);
		return change_record;
	}
	/**
	 * 
	 * @param policy_id
	 * @param accList
	 * @throws GenericException
	 */
	public String transAccount(long policy_id, long change_id, long service_id ,String product_id,List<Map> accList) throws GenericException {
		// Records investment account switches for one product. The item is resolved once from
		// product_id; each row then moves units from FROM_ACCOUNT_CODE to TO_ACCOUNT_CODE using
		// the product's fund configuration.
		long lngItemID = getItemId(policy_id,new BigDecimal(product_id));
		InvestAccountTransBean bean = new InvestAccountTransBean();
		for (Map mapInner : accList) {
			String from_account_code = (String) mapInner.get("FROM_ACCOUNT_CODE");
			String to_account_code = (String) mapInner.get("TO_ACCOUNT_CODE");
			String unit = (String) mapInner.get("UNIT");
			CsProdOperCfgModel csProdOperCfgModel = 
					UnitsData.getCsProdOperCfgModelByProductIdAndFundCode
					(new BigDecimal(product_id), from_account_code);
			ContractInvestModel contractInvestModel = 
					UnitsData.getContractInvestModelByPrimaryKey(lngItemID, from_account_code);
			// Example: 100 accumulated units with 20 already applied and a request for 75 leaves
			// 5; if the minimum remaining is 10, all 80 available units are moved instead of 75.
			double units;
			//转出后剩余份数低于最低保留份数时，转出全部可用份数
			if((contractInvestModel.getAccumUnits().subtract(
					contractInvestModel.getApplyUnits())
					.subtract(new BigDecimal(unit))).
					compareTo(csProdOperCfgModel.getMinRemainUnits()) < 0)
			{
				units = contractInvestModel.getAccumUnits().subtract(
						contractInvestModel.getApplyUnits()).doubleValue();
			} else {
				units = Double.parseDouble(unit);
			}
				// One transfer is added per row, so rows with the same source account each consume
				// units independently.
				bean.addAccountTrans(change_id, lngItemID, from_account_code,
						to_account_code, units, EMP_ID);
			
		}
        //取保全申请回执
		GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(service_id);
		return _helper.getChangeRecord(change_id, 1);
	}
	
	
	/**
	 * 
	 * @param policy_id
	 * @param change_id
	 * @param product_id
	 * @throws GenericException
	 */
	public void beforTransProccess(long policy_id, long change_id ,String product_id) throws GenericException {
		// When the product's configuration (looked up with a null fund code) has IsLastValid "Y",
		// the previous account transfers of every account on the item are disposed before new ones
		// are added; otherwise nothing happens.
		long lngItemID = getItemId(policy_id,new BigDecimal(product_id));
		ContractInvestModel [] contractInvestModel= 
					UnitsData.getContractInvestModelByItemId(lngItemID);
        CsProdOperCfgModel csProdOperCfgModel = 
        		UnitsData.getCsProdOperCfgModelByProductIdAndFundCode
        		(new BigDecimal(product_id), null);
		InvestAccountTransBean bean = new InvestAccountTransBean();
			// The string is compared by calling equals on the value, so the configuration must
			// carry a non-null IsLastValid.
			if(csProdOperCfgModel.getIsLastValid().equals("Y")){
				for (int i = 0; i < contractInvestModel.length; i++) {
					ContractInvestModel model = contractInvestModel[i];
					bean.disposeLastAccountTrans(lngItemID, change_id,
							model.getAccountCode());
				}
			} 
	}
	
	
	
	/**
	 * 通知送达方式变更
	 * @param serviceId 服务ID
	 * @param changeInfo 变更相关数据
	 * @return
	 * @throws GenericException
	 */
	public String pChangePolicyNoticeWay(long serviceId, Map<String,Object> changeInfo) throws GenericException{
		// Replaces the policy's notice delivery way for the change. changInfo must hold "changId"
		// and "policyId" as Long objects and "notice_type" and "notice_way" as numeric strings.
		ChangeNoticeWayDAO dao = new ChangeNoticeWayDAO();
		long change_id = (Long)changeInfo.get("changId");
		long policy_id=(Long)changeInfo.get("policyId");
		// Clearing first means a repeated submission for the same change replaces the earlier
		// choice instead of adding to it.
		dao.del_notice_way_log(change_id);//清空原有通知方式日志
		dao.change_notice_way(policy_id,change_id,Long.parseLong((String)changeInfo.get("notice_type")),
				Long.parseLong((String)changeInfo.get("notice_way")));//写入通知送达方式
	
		//取保全申请回执
		GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(serviceId);
		String change_record =  _helper.getChangeRecord(change_id, 1);
        FeeDisposal.updateChangeRecode(change_id,change_record);
		return change_record;
	}
	
	
	public String warrantBonusAuth(long service_id,long change_id,long policy_id,String authDraw,String bankCode,String bankAccount,String accountType,
			String accoName,String authCertiType,String authCertiCode,String issueBankName,String strOrganId,String[] samePolicyIds) throws GenericException{
		// Passes the bonus payout authorisation details straight to the bean with operator 0,
		// including the list of other policies it should also apply to, then returns the receipt.
		BonusPayingWarrantBean bean = new BonusPayingWarrantBean();
		bean.WarrantBonusAuth(change_id, policy_id, authDraw, bankCode, bankAccount, accountType, accoName, authCertiType,
				authCertiCode, issueBankName, strOrganId, samePolicyIds, EMP_ID);
	    GenericServiceHelper _helper = ServiceHelperFactory
				.getServiceHelper(service_id);
		String change_record = _helper.getChangeRecord(change_id, 1);
		return change_record;

	}
    
   //公用校验：校验渠道类型代码
    public void publicCheck(String bizChannel) throws GenericException{
    	// The channel code is trimmed before the empty check, so a code of only spaces is rejected
    	// as empty.
    	bizChannel = bizChannel.trim();
    	if(StringUtils.isNullOrEmpty(bizChannel)){
    		throw new AppException(1000043,"渠道类型为空");
    	}
    	// A count of 0 from the DAO means the channel code is not configured.
    	if(dao.checkbizChannel(bizChannel)==0){
    		throw new AppException(1000043,"渠道类型代码不存在");
    	}
    
    }
    /**
	 * 
	 * @param policy_id 保单ID
	 * @param change_id 变更ID
	 * @param service_id
	 * @return 
	 */
    public String bonusPay(long policy_id, long change_id, long service_id, String cash_bonus_sa,Map<String,Object> map) throws GenericException,Exception{

    	// cash_bonus_sa must be a numeric string. The draw is recorded, product fee logs created,
    	// shared fee processing run and the receipt stored, in that order.
    	double cbs = Double.parseDouble(cash_bonus_sa);
		BonusEncashmentBean bean = new BonusEncashmentBean();
    	BonusEncashmentHelper helper = new BonusEncashmentHelper();
    	// The 10 here is the same code the cash bonus lookups use elsewhere in this class.
    	bean.getSingleDraw(change_id, 10, EMP_ID , cbs);
    	bean.createProductFeeLog(policy_id, change_id);
    	//费用处理
    	getDisposeFeeDetail(change_id, map);
    	String change_record = helper.getChangeRecord(change_id, 1);
		FeeDisposal.updateChangeRecode(change_id,change_record);
		return change_record;
    }
    /**
	 * 
	 * @param policy_id  保单ID
	 * @param change_id  变更ID
	 * @param service_id 服务
	 * @return 保全申请回执
	 */
    public String survivalPayingCollection(long policy_id, long change_id, long service_id,Map<String,Object>map) throws Exception{
    	// Pays out due survival benefits for the change. Products are paid and confirmed first;
    	// then, if the policy has liability state 3 and the first insured is the applicant, the
    	// policy balance and both bonus accounts are paid out too, before fee processing and the
    	// receipt.
    	PayingCollectionBean bean = new PayingCollectionBean(); 
    	PayingCollectionHelper helper = new PayingCollectionHelper();
		// CERTI_TYPE must arrive as a BigDecimal here, unlike the string form read in
		// payingConfirm.
		long certiType = ((BigDecimal)map.get("CERTI_TYPE")).longValue();	    	
		String certiCode = (String)map.get("CERTI_CODE");
		CustomerModel customerModel = UnitsData.getCustomerModel(UnitsData.getContractMasterModel(policy_id).getApplicantId().longValue());
    	// An unknown applicant customer gives an empty name rather than failing.
    	bean.payingProducts(change_id, policy_id, EMP_ID, certiType,customerModel != null?customerModel.getRealName():"",certiCode);	    
    	bean.confirmProducts(policy_id, change_id,(long)1, certiType,customerModel != null?customerModel.getRealName():"",certiCode);
		BonusEncashmentBean bonusBean = new BonusEncashmentBean();
		PayingCollectionDisposal disposal = new PayingCollectionDisposal(null);
		boolean flag = false;
		ContractMaster contractMaster = ContractMaster.findByPrimaryKey(policy_id);
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
		BigDecimal balancePrem = contractMaster.getBalancePrem().setScale(2, BigDecimal.ROUND_HALF_UP);
		double cashBonus = bonusBean.getSinglePolicyBonus(change_id, 10, EMP_ID);
		double premBonus = bonusBean.getSinglePolicyBonus(change_id, 12,  EMP_ID);
		// Only the first insured of the policy is compared with the applicant.
		CustomerModel InsCustomerModel = UnitsData.getCustomerModel(UnitsData.getInsuredFirstModels(policy_id)[0].getInsuredId());
		CustomerModel appCustomerModel = UnitsData.getCustomerModel(contractMaster.getApplicantId().longValue());
		// Both customers must exist and the policy must have liability state 3 before any account
		// balances are paid.
		if(contractMaster.getLiabilityState().intValue() == 3 && InsCustomerModel != null && appCustomerModel != null){		    
			if(InsCustomerModel.getCustomerId() == appCustomerModel.getCustomerId()){
		        flag = true;
			}else{
				// Different customer ids still count as the same person when birthday, real name,
				// gender, certificate code and certificate type all match.
				if(InsCustomerModel.getBirthday().equals(appCustomerModel.getBirthday())
						&& InsCustomerModel.getRealName().equals(appCustomerModel.getRealName()) 
						&& InsCustomerModel.getGender().equals(appCustomerModel.getGender())
						&& InsCustomerModel.getCertiCode().equals(appCustomerModel.getCertiCode())
						&& InsCustomerModel.getCertiType().compareTo(appCustomerModel.getCertiType()) == 0){
	                 flag = true;
				}
			}
			if(flag){
				// Each balance is paid only when positive, so a zero or negative amount is skipped
				// without error.
				if(balancePrem.doubleValue() > 0) {
					Log.debug(ServicePub.class, "tom.lee ====>>>>本次保单账户余额给付金额："+balancePrem.doubleValue());
					bean.doDisposeBalancePrem(change_id,policy_id,balancePrem.doubleValue());
				}
				if(cashBonus > 0) {
					Log.debug(ServicePub.class, "tom.lee ====>>>>本次现金红利账户余额给付金额："+cashBonus);
					disposal.doDisposeAmount(change_id,policy_id, 10,EMP_ID,cashBonus);
				}
				if(premBonus > 0) {
					Log.debug(ServicePub.class, "tom.lee ====>>>>本次红利抵交保费账户余额给付金额："+premBonus);
					// The premium-bonus amount is paid against the item found for code 12: old
					// capital distribution for the change is deleted, a new one is created, then
					// the amount is disposed.
					long itemId =bean.getCustDepositItemId(policy_id, 12);
					Log.debug(ServicePub.class, "tom.lee ====>>>>本次红利抵交保费账户余额险种ID："+itemId);
					bean.deleteCapitalDistributeChg(change_id,policy_id,itemId);
					bean.creatCapitalDistribute(change_id,premBonus,policy_id,itemId,policyChangeModel);
					disposal.doDisposeAmount(change_id,policy_id, 12,EMP_ID,premBonus);
				}
			}
		}    
		//费用处理
	    getDisposeFeeDetail(change_id, map);
		// The receipt is built after fee processing so it reflects the fees created.
		String change_record = helper.getChangeRecord(change_id, 1);
		FeeDisposal.updateChangeRecode(change_id,change_record);
		return change_record;
    }
    /**
 	 * 给付授权
 	 * @param policy_id  保单ID
 	 * @param change_id  变更ID
 	 * @param service_id 服务
 	 */
    public String payingWarrant(long policy_id, long change_id, long service_id,Map<String,Object> map)throws Exception,GenericException{
    	// Runs the payout authorisation through the same disposal used elsewhere, with a null
    	// servlet request and the operator-0 user; the caller's map receives policy_id, change_id
    	// and service_id.
    	LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
    	Map< String, Object> dateMap = map;	
    	dateMap.put("policy_id",policy_id);
    	dateMap.put("change_id",change_id);
    	dateMap.put("service_id",service_id);
    	InternetPayingWarrantEvent event = new InternetPayingWarrantEvent(null, lifeuser,dateMap);
		PayingWarrantDisposal disposal = new PayingWarrantDisposal(event);
		// The main page step must run before confirmation because the disposal prepares its data
		// there.
		disposal.DisposalShowMainPage();
		disposal.disposeConfirmAlter();
		// Account details from the map are written to the fee records after confirmation.
		FeeDisposal.updateAccountInfo(change_id, policy_id, dateMap);
    	GenericServiceHelper _helper = ServiceHelperFactory
					.getServiceHelper(service_id);
    	return _helper.getChangeRecord(change_id, 1);
    }
	/**
 	 * 保单账户余额退还
 	 * @param policy_code 保单号
 	 * @param policy_id  保单ID
 	 * @param change_id  变更ID
 	 * @param service_id 服务
 	 */
    public String BalancePremPaying(String policy_code, long policy_id, long change_id, long service_id, Map<String,Object>map) throws Exception,GenericException{
    	// Refunds the whole policy account balance. The policy is locked under the change, and the
    	// bank details are taken from the policy's balance account rather than the request.
    	BalancePremBean bean = new BalancePremBean();
    	GenericServiceHelper helper = ServiceHelperFactory.getServiceHelper(service_id);

    	new PolicyLockBean().lockPolicy(policy_id, change_id, EMP_ID);
    	PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
    	ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
    	//获得开户银行信息
    	InternetInterfaceDao dao = new InternetInterfaceDao();
		// These four keys in the caller's map are overwritten with the stored account data before
		// fee processing reads them.
		Map innerMap = dao.getBalancePolicyAccInfo(policy_code);
		map.put("BANK_CODE",innerMap.get("BANK_CODE"));
		map.put("BANK_ACCOUNT",innerMap.get("BANK_ACCOUNT"));
		map.put("ACCOUNT_TYPE",innerMap.get("ACCOUNT_TYPE"));
		map.put("ACCO_OWNER_NAME",innerMap.get("ACCO_OWNER_NAME"));
    	
    	// The amount refunded is the balance held on the contract master at this moment.
    	bean.refundPolicyBalance(policyChangeModel,policy_id, contractMasterModel.getBalancePrem());
		//公共费用处理接口
	     getDisposeFeeDetail(change_id,map);
	     String change_record = helper.getChangeRecord(change_id, 1);
	    FeeDisposal.updateChangeRecode(change_id, change_record);
		return change_record;
    }
	/**
 	 * 投连险追加保费
 	 * @param policy_id  保单ID
 	 * @param change_id  变更ID
 	 * @param service_id 服务
 	 */
    public String investTopUp(long policy_id, long change_id, long service_id,Map<String,Object>map) throws GenericException,Exception{
    	// ACCOUNT_LIST rows give ACCOUNT_CODE and TOPUP_PERCENT strings; for example rows A=60 and
    	// B=40 with TOPUP_AMOUNT "1000" are passed on as a rate map and the amount 1000. A
    	// repeated account code keeps its last percent.
    	HashMap<String,BigDecimal> rateMap = new HashMap<String,BigDecimal>();
    	InvestLinkTopUpDAO dao = new InvestLinkTopUpDAO();
    	InvestLinkTopUpHelper helper = new InvestLinkTopUpHelper();
    	List accountList = (List)map.get("ACCOUNT_LIST");
    	for(int i=0;i<accountList.size();i++){
    		Map inMap = (Map)accountList.get(i);
    		rateMap.put((String)inMap.get("ACCOUNT_CODE"), new BigDecimal((String)inMap.get("TOPUP_PERCENT")));
    	}
    	// The item is found by INTERNAL_ID, not by product id.
    	long itemId = getItemId(policy_id,(String)map.get("INTERNAL_ID"));
    	double productAddPrem = Double.parseDouble((String)map.get("TOPUP_AMOUNT"));
    	dao.distributeTopupPrem(change_id, itemId, productAddPrem, rateMap, 3);
    	//费用处理
    	getDisposeFeeDetail(change_id,map);
    	 String change_record = helper.getChangeRecord(change_id, 1);
    	  FeeDisposal.updateChangeRecode(change_id, change_record);
 		return change_record;
    }
	/**
 	 * 万能险追加保费
 	 * @param policy_id  保单ID
 	 * @param change_id  变更ID
 	 * @param service_id 服务
 	 */
    public String universalTopUp(long policy_id, long change_id, long service_id,String omniAddPrem,String internalId,Map<String,Object>map)throws GenericException,Exception{
		// Records a universal-life top-up of omniAddPrem (a numeric string) on the item with
		// internalId, then runs fee processing and stores the receipt.
		long itemId = getItemId(policy_id,internalId);
		InvestLinkTopUpDAO dao = new InvestLinkTopUpDAO();
    	InvestLinkTopUpHelper helper = new InvestLinkTopUpHelper();
		dao.omniTopupPrem(change_id, itemId, new BigDecimal(omniAddPrem));
		//费用处理
		getDisposeFeeDetail(change_id,map);
		String change_record = helper.getChangeRecord(change_id, 1);
		  FeeDisposal.updateChangeRecode(change_id, change_record);
 		return change_record;
    }
    /**
 	 * 补发保单
 	 * @param policy_id  保单ID
 	 * @param change_id  变更ID
 	 * @throws Exception 
 	 */
    public String policyReissue(long policy_id, long change_id,String reprint_fee,Map<String,Object>map) throws GenericException,Exception{
    	
    	// Reissues the policy, charging the cost fee configured for the policy's currency (its
    	// money id).
    	PolicyReissueBean bean = new PolicyReissueBean();
    	PolicyReissueHelper helper = new PolicyReissueHelper();
		//根据PolicyID得到ContractMasterModel的moneyId
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		long moneyId = contractMasterModel.getMoneyId().longValue();
		//根据moneyId取得工本费
		double costFee = ChangeRecordEntryDAO.getCostFeeByMoneyId(moneyId);
		// The fixed arguments are passed as they stand; the cost fee computed above is the only
		// derived value.
		bean.policyReissueDisposal(policy_id,change_id,Long.parseLong("-2"),costFee,"N","","","N"); 
		
    	 /*费用处理*/
		getDisposeFeeDetail(change_id,map);
		String change_record = helper.getChangeRecord(change_id, 1);
		  FeeDisposal.updateChangeRecode(change_id, change_record);
 		return change_record;
    }
    /**
 	 * 撤销险种
 	 * @param change_id  变更ID
 	 * @param policy_id  保单ID
 	 */
    public String policyCancelBooking(long change_id, long policy_id,
			List<Map> item_list) throws GenericException,Exception {
    	// A null item_list skips cancellation entirely, but the individual handler and receipt
    	// still run.
    	if(item_list!=null){
    		String[] contractCanceled = new String[item_list.size()];
    		for(int i=0;i<item_list.size();i++){
    			Map mapInner = (Map) item_list.get(i);
    			String item_id =(String)mapInner.get("ITEM_ID");
    			contractCanceled[i] = item_id;
    		}
    		CancelContractDAO cancelDAO = new CancelContractDAO();
    		// Items are cancelled, logged and then confirmed against the policy in that order.
    		cancelDAO.cancelContract(change_id,contractCanceled);
    		cancelDAO.createContractLog(change_id);
    		cancelDAO.confirmContractCanceled(change_id,policy_id);
    	}
		CancelContractHelper helper = new CancelContractHelper();
		//取保全申请回执
		helper.individualHandler(change_id);
		return helper.getChangeRecord(change_id, 1);
			
	}
    /*年金付款方式变更*/
	public String policyPayAlter(long change_id, List<Map> item_pay_list) throws GenericException,Exception {
			// Saves each item's new annuity pay years and pay type to the change log; ITEM_ID,
			// PAY_YEARS and PAY_TYPE must be numeric strings.
			Trans.getUserTransaction();
			AnnuityPayTypeAlterBean bean = new AnnuityPayTypeAlterBean(change_id);
			  for (Map mapInner : item_pay_list) {
                   long item_id = Long.valueOf((String)mapInner.get("ITEM_ID"));
                   long pay_years = Long.valueOf((String)mapInner.get("PAY_YEARS"));
                   long pay_type = Long.valueOf((String)mapInner.get("PAY_TYPE"));
                   bean.saveAlterToLog(item_id, pay_type, pay_years,Long.parseLong("303"));
		       }
			AnnuityPayTypeAlterHelper helper = new AnnuityPayTypeAlterHelper();
            return helper.getChangeRecord(change_id, 1);
    }
	/**投连险账户分配比例变更
	 * @param change_id 变更ID
	 */
	public String assignInvestRate(long change_id,
			List<Map> product_account_list) throws GenericException, Exception {
			// Sets new account allocation rates per investment product; every row in a product's
			// ACCOUNT_OWN_LIST becomes one rate model for that item.
			LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
			PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
			AssignRateBean bean = new AssignRateBean();
			List account_own_list = new ArrayList();
			for (Map mapInner : product_account_list) {
					account_own_list = (List) mapInner.get("ACCOUNT_OWN_LIST");
					// Products with no ACCOUNT_OWN_LIST are skipped.
					if(account_own_list!=null){
					 ContractInvestModel [] models = new ContractInvestModel[account_own_list.size()];
					 ContractInvestModel ciModel = null;
					 for(int i=0; i<account_own_list.size();i++){
						 ContractInvestModel model = new ContractInvestModel();
						 Map modelMap = (Map)account_own_list.get(i);
						 String acco_pro_type = (String)modelMap.get("ACCO_PRO_TYPE");
						 // Rows with ACCO_PRO_TYPE "0" are accounts the item does not yet hold, so
						 // they are also logged as new accounts before the rates are changed.
						 if("0".equals(acco_pro_type)){
			           		    ciModel = new ContractInvestModel();
			           		    ciModel.setItemId(Long.parseLong((String) mapInner.get("ITEM_ID")));
		                        ciModel.setAccountCode((String) modelMap.get("ACCOUNT_CODE"));
		                        ciModel.setAssignRate(new BigDecimal((String) modelMap.get("ACCO_PERCENT")));
		                        //记录新增账户
		                        bean.addNewContractInvestLog(ciModel, policyChangeModel, lifeuser);
						 }
						 model.setItemId(Long.parseLong((String) mapInner.get("ITEM_ID")));
						 model.setAccountCode((String) modelMap.get("ACCOUNT_CODE"));
						 model.setAssignRate(new BigDecimal((String) modelMap.get("ACCO_PERCENT")));
						 models[i]=model;
					 }
					 // One rate change call per product carries all of its rows at once.
					 bean.alterAssignRate(policyChangeModel,Long.parseLong((String) mapInner.get("ITEM_ID")), 
							 models, lifeuser);
			 }
		}
		// The handling fee is generated once, after every product has been processed.
		bean.generateHandlingFee(change_id);		
		InvestLinkAssignRateHelper _helper = new InvestLinkAssignRateHelper();
		return _helper.getChangeRecord(change_id, 1);
	}
	/**
	 * @param change_id
	 * @param item_list
	 * @throws GenericException
	 */
	public String reducePaidup(long change_id, List<Map> item_list) throws GenericException,Exception {
		// Reduces the listed items to paid-up. All ITEM_ID strings are parsed before anything
		// else.
		ReducePaidUpDAO dao = new ReducePaidUpDAO();
		long [] items=new long [item_list.size()];
		for(int i=0;i<item_list.size();i++){
            Map mapInner = (Map) item_list.get(i);
			String itemId=(String)mapInner.get("ITEM_ID");
			items[i]=Long.parseLong(itemId);
		}
		// Every item is checked before any is changed, so one failing item leaves the whole
		// request unapplied: unpaid records give 68922, and dividend choice 2 gives 30654.
		for(int i = 0; i < items.length; i++) {
			// 存在未支付记录的险种不可减保
			if(CSHasPayInformDAO.IsUnPay(items[i])) {
				throw new AppException(68922,"item_id = " + items[i]);
			}
			if(ContractProduct.findByPrimaryKey(items[i]).getDividendChoice()!=null&&ContractProduct.findByPrimaryKey(items[i]).getDividendChoice().intValue()==2){
				throw new AppException(30654,"item_id = "+ items[i]);
			}
		}
		 // The paid-up records are created and saved, and only then is any health upgrade on the
		 // change cancelled.
		 dao.doPaidUp(change_id,items);
		 dao.savePaidUp(change_id);
		 // 取消保全变更对应的保全健康升级信息
		 HealthUpgradeBean.cancelHealthUpgrade(change_id);
		 ReducePaidUpHelper _helper = new ReducePaidUpHelper();
		 return _helper.getChangeRecord(change_id, 1);
	}
	/**
     * 终止自动垫缴 
     * 
     * @param change_id
     *            long
     * @param policy_id
     *            long
     * @throws GenericException
     */
    public String endAutoPrem(long change_id, long policy_id,Map<String,Object>map) throws GenericException,Exception {
   	 // Ends automatic premium loans on the policy; the bean takes the ids as strings, then
   	 // generation, fee processing and receipt follow.
   	 PolicyEndAutoPremBean bean = new PolicyEndAutoPremBean();
     PolicyEndAutoPremHelper _helper = new PolicyEndAutoPremHelper();
     bean.doEndAutoPrem(Long.toString(change_id), Long.toString(policy_id), EMP_ID);
     bean.doGenEndAutoPrem(change_id);
     //费用处理
     getDisposeFeeDetail(change_id,map);
     String change_record = _helper.getChangeRecord(change_id, 1);
      FeeDisposal.updateChangeRecode(change_id, change_record);
    return change_record;
    }
	/**
	 * @param changeId
	 * @param policyId
	 * @param map
	 * @throws GenericException
	 */
	public String investPartialSurrender(long changeId, long policyId,Map<String,Object>map)throws GenericException,Exception {
			// Records partial surrender of investment units. PRODUCT_ACCOUNT_LIST holds one entry
			// per product with ITEM_ID and ACCOUNT_OWN_LIST rows of ACCOUNT_CODE and APPLY_UNITS
			// strings.
			PolicyChange policyChange = PolicyChange.findByPrimaryKey(changeId);
			List<Map> product_aacount_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
			InvestLinkPartialSurrenderDAO dao = new  InvestLinkPartialSurrenderDAO();
			InvestLinkPartSurrHelper _helper = new InvestLinkPartSurrHelper();
			for (Map mapInner : product_aacount_list) {
					Map<String,BigDecimal> fundSurrenderInfo = new HashMap<String,BigDecimal>();
					String itemId = (String)mapInner.get("ITEM_ID");
					List <Map> account_own_list = (List<Map>) mapInner.get("ACCOUNT_OWN_LIST");
					for(Map mapInners:account_own_list){
				    	   String account_code = (String)mapInners.get("ACCOUNT_CODE");
				    	   String apply_units = (String)mapInners.get("APPLY_UNITS");
				    	   // Each product's rows are collected into a map keyed by account code,
				    	   // so a repeated code keeps only its last unit count.
				    	   fundSurrenderInfo.put(account_code, new BigDecimal(apply_units));
					}
					// The previous surrender log for this change and item is cleared first, so a
					// resubmission replaces it.
					dao.clearSurrenderLogInfo(changeId, Long.parseLong(itemId));
					dao.savePartialSurrender(policyChange, Long.parseLong(itemId), fundSurrenderInfo);
			}
			//费用处理调用
            getDisposeFeeDetail(changeId,map);
            String change_record = _helper.getChangeRecord(changeId, 1);
            FeeDisposal.updateChangeRecode(changeId, change_record);
			return change_record;
	}
	/**
	 * 万能险部分领取
	 * @param changeId
	 * @param policyId
	 * @param map
	 * @throws GenericException
	 */
	public String universalPartialSurrender(long changeId, long policyId,Map<String,Object>map)throws GenericException,Exception {
		// Each product entry is turned into per-account draw records by itemConvert and
		// surrendered, then each account is checked.
		List<Map> product_aacount_list = (List<Map>)map.get("PRODUCT_ACCOUNT_LIST");//险种及账户信息
		OmniPartialSurrenderBean bean = new OmniPartialSurrenderBean();
		OmniPartialSurrenderHelper helper = new OmniPartialSurrenderHelper();
		for (Map innerMap : product_aacount_list) {
		   Collection co = itemConvert(innerMap);
		   bean.doPartialSurrender(policyId, changeId, co, EMP_ID);
		   Iterator accountItr = co.iterator();
	       while (accountItr.hasNext()) {
               HashMap account = (HashMap) accountItr.next();
               Long itemId = (Long) account.get("item_id");  
               String accountCode = (String) account.get("account_code"); 
               // The check runs after the surrender is recorded, so it sees this change's amounts;
               // a true result rejects the request with 38521.
               boolean universalPolicy = bean.checkUniversalPrem(policyId,changeId,String.valueOf(itemId),accountCode);
               if(universalPolicy){
            	   throw new AppException(38521L);
               }
		   } 
		} 
		//费用处理调用
        getDisposeFeeDetail(changeId,map);
        String change_record = helper.getChangeRecord(changeId, 1);
        FeeDisposal.updateChangeRecode(changeId, change_record);
		return change_record;
	}
	
	
	/**
	 * 增加万能险
	 * @param changeId
	 * @param policyId
	 * @param map
	 * @return
	 * @throws GenericException
	 * @throws Exception
	 */
	public String addUniversal(long changeId, long policyId,Map<String,Object>map) throws GenericException,Exception{
		// Adds a universal-life product from the request map through AddUniversal with a null
		// request and the operator-0 user, then runs fee processing and stores the receipt.
		LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
		AddUniversal addUniversal=new AddUniversal(null, lifeuser);
		AddUniversalHelper helper = new AddUniversalHelper();
		addUniversal.AddUnivProduct(map, policyId, changeId);
		//费用处理调用
		getDisposeFeeDetail(changeId,map);
		String change_record = helper.getChangeRecord(changeId, 1);
		FeeDisposal.updateChangeRecode(changeId, change_record);
		return change_record;
	}
	
	/**
	 * 终止保费假期
	 * 
	 */
	public String endPremHoliday(long policy_id, long change_id,Map<String,Object>map) throws GenericException,Exception{
    	// Ends the premium holiday for the policy under this change, then runs fee processing and
    	// stores the receipt.
    	CancelPremiumHolidayBean bean = new CancelPremiumHolidayBean();
    	CancelPremiumHolidayHelper helper = new CancelPremiumHolidayHelper();
    	bean.endPremHoliday(change_id, policy_id);
    	//费用处理调用
    	getDisposeFeeDetail(change_id,map);
		String change_record = helper.getChangeRecord(change_id, 1);
		FeeDisposal.updateChangeRecode(change_id, change_record);
    	return change_record;
    }
	 /**
	 * 调用公共费用处理方法
	 */
	public int getDisposeFeeDetail(long changeId, Map map) throws Exception {
		// Shared fee step used by most service methods: loads the operator-0 user each time and
		// returns FeeDisposal's result for the change and request map.
		LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
		FeeDisposal fee=new FeeDisposal(lifeuser);
		return fee.disposeFeeDetail(changeId, map);
	}
	/**
	 * 将险种信息转换为各账户的领取信息集合
	 * @param map
	 * @return
	 * @throws Exception
	 */
	
		public Collection itemConvert(Map map) throws Exception{
			// Builds one record per account of the item returned by the DAO, each with item_id,
			// account_code, draw_amount and interest_capital. A null map or an item with no
			// accounts gives an empty collection.
			Collection co = new ArrayList();
			if (map != null) {
		          long item_id = Long.parseLong((String)map.get("ITEM_ID"));//获取itemId
		          Collection productCo = dao.getProductAccountInfo(item_id);//根据itemId获取账户信息
		          Iterator<Map> iteator = productCo.iterator();
		          while (iteator.hasNext()) {
		        	  Map account = (HashMap) iteator.next();
		        	  if (account != null) {
		        		  HashMap<String,Object> accountHmp = new HashMap<String,Object>();
		        		  accountHmp.put("item_id", item_id);
		        		  accountHmp.put("account_code", account.get("account_code"));
		        		  // Every account receives the same APPLY_VALUE as its draw amount.
		        		  accountHmp.put("draw_amount", map.get("APPLY_VALUE"));
		        		  accountHmp.put("interest_capital", account.get("interest_capital"));
		        		  co.add(accountHmp);
		        	  }
		          }
		          return co;
				}else{
					return co;
				}
		}
	     public String hesitateCancel(ServletRequest request, long change_id, long policy_id, String policy_code,
			Map map) throws Exception {
	    	    // Cancels the whole policy within its hesitation period. The caller's map is
	    	    // filled with stored bank and organ data, claim and period checks run, products
	    	    // are cancelled, fees are processed, and a refund of 10000 or more after loans is
	    	    // rejected.
	    	    new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
	    	    httpRequest = (HttpServletRequest)request;
	    	    PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
	    	    InternetInterfaceDao dao = new InternetInterfaceDao();
	   		    InternetServiceDao idao = new InternetServiceDao();
	   		    HesitateCancelDAO hdao = new HesitateCancelDAO();
	   		    //获得开户银行信息
	   		  	Map innerMap = dao.getBalancePolicyAccInfo(policy_code);
	   		    Map accMap = dao.getPolicyAccInfo(policy_code);
	   			map.put("BANK_CODE",innerMap.get("BANK_CODE"));
	   			map.put("BANK_ACCOUNT",innerMap.get("BANK_ACCOUNT"));
	   			map.put("ACCOUNT_TYPE",innerMap.get("ACCOUNT_TYPE"));
	   			map.put("ACCO_OWNER_NAME",innerMap.get("ACCO_OWNER_NAME"));
	   			map.put("ORGAN_ID",accMap.get("ORGAN_ID"));
	   			map.put("PAY_MODE",accMap.get("PAY_MODE"));
	   			map.put("CHANGE_ID",change_id);
	   			HesitateCancelBean bean = new HesitateCancelBean();
	   			HesitateCancelHelper helper= new HesitateCancelHelper();
	   		    String change_record = "";
	   		    ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
	   	        // For a policy whose money id is not 1, the fee is divided by the policy's
	   	        // exchange rate; for example 200 at a rate of 8 becomes 25.
	   	        double feeAmount= LetterCI.getCheckFeeAmount(new BigDecimal(policy_id)).doubleValue();
	   	       if(contractMasterModel.getMoneyId().intValue() != 1){
                 double exchargeRate = idao.getExchargeRateByPolicyId(policy_id).doubleValue();
                   feeAmount = feeAmount / exchargeRate;
	   	       }
	   	       Log.debug(ServicePub.class, "tom.lee ====>>>>feeAmount:" + feeAmount);
	   		   // The validator is chosen for this policy and change and first checks that no
	   		   // product on the change has been claimed.
	   		   IPSValidate validator = ValidateBeanFactory.getValidateBean(
	   		   contractMasterModel, policyChangeModel);
	   		   //校验是否存在险种已理赔
	   		   validator.checkProductsClaimed(change_id,
	   		   policy_id);
              	ContractProductModel[] model1 = UnitsData.getContractProductModelByPolicyID(policy_id);
              	long[] itemIds = new long[model1.length];
    			for(int i=0;i<model1.length;i++){
					ContractProductModel productModel = UnitsData.getContractProductModel(model1[i].getItemId());
					// For product 3487 not in liability state 3 when service 467 exists on the
					// policy, the change's validate time must be within ten days of the date from
					// getP3487S467Validate; for example a date of the 1st allows validate times up
					// to the same time on the 11th.
					if("3487".equals(((productModel).getProductId()).toString()) && !"3".equals(((productModel.getLiabilityState()).toString())) && bean.isServiceExist(policy_id,467L)){
	    					//生效日期加十天
	    					Long times = bean.getP3487S467Validate(policy_id).getTime()+10*24*60*60*1000;
	    					java.sql.Timestamp datTemp=policyChangeModel.getValidateTime();
	    					if(times<datTemp.getTime()){
	    						throw new AppException(1000043, "超出犹豫期");
	    					}
	    				}
	    				itemIds[i] = model1[i].getItemId();
              	}
              // Claims are then checked again against every item id of the policy.
              validator.checkProductsClaimedNew(change_id, itemIds);
	   		   
	       		// All products are cancelled before the policy-level record is written with the
	       		// check fee and the configured cost fee for service 201.
	       		bean.alterCancel(model1, policyChangeModel, EMP_ID);
	       		bean.alterPolicy(change_id, feeAmount,ChangeRecordEntryDAO.getCostFee(201L, contractMasterModel.getPolicyType(),BIZ_CHANNEL, "Y", contractMasterModel.getMoneyId().longValue())); 
	       		/*处理费用*/
	       		getDisposeFeeDetail(change_id,map);
	       		// The refund is the whole-policy cancel fee (computed with the current balance)
	       		// minus outstanding loans; for example 12000 with 3000 of loans gives 9000, which
	       		// passes.
	       		double balancePrem=idao.getBalancePrem(policy_id, change_id);//保单账户余额
	       		double allLoan=idao.getLoanFee(policy_id,change_id);//借款金额
	       		double policyCancelFee=hdao.getWholePolicyCancelFee(change_id,policy_id,false,balancePrem);
	       		Log.debug(ServicePub.class, "tom.lee ====>>>>balancePrem:" + balancePrem+",loanFee:"+allLoan+",policyCancelFee:"+policyCancelFee);
	       		policyCancelFee=policyCancelFee-allLoan;
                // Any net refund of 10000 or more stops the request, after fees were already
                // processed above.
                if(policyCancelFee>=10000){
                    throw new AppException(1000043, "退费金额不小于１万，电话渠道不能进行此项保全操作");
                }
			    // Service type and the apply document number from NOT_1 are written only after all
			    // checks have passed.
			    InternetServiceDao.updateServiceType(change_id, "1");
			    InternetServiceDao.updateApplyDocNo(change_id, (String)map.get("NOT_1"));
			    change_record = helper.getChangeRecord(change_id, 1);
			    FeeDisposal.updateChangeRecode(change_id, change_record);
			    return change_record;
	     }
	     /**
	      * 退保
	      * @param request
	      * @param change_id
	      * @param policy_id
	      * @param policy_code
	      * @param map
	      * @return
	      * @throws Exception
	      */
	     public String normalCancel(ServletRequest request, long change_id, long policy_id, String policy_code,
					Map map) throws Exception {
		    // Surrenders every product of the policy under the change, using stored bank and organ
		    // data in the caller's map, then processes fees and stores the receipt.
		    new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
		    httpRequest = (HttpServletRequest)request;
			ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
			InternetInterfaceDao dao = new InternetInterfaceDao();
		   	Map innerMap = dao.getBalancePolicyAccInfo(policy_code);
		   	Map accMap = dao.getPolicyAccInfo(policy_code);
		   	map.put("BANK_CODE",innerMap.get("BANK_CODE"));
		   	map.put("BANK_ACCOUNT",innerMap.get("BANK_ACCOUNT"));
		   	map.put("ACCOUNT_TYPE",innerMap.get("ACCOUNT_TYPE"));
		   	map.put("ACCO_OWNER_NAME",innerMap.get("ACCO_OWNER_NAME"));
		   	map.put("ORGAN_ID",accMap.get("ORGAN_ID"));
		  	map.put("PAY_MODE",accMap.get("PAY_MODE"));
		  	map.put("CHANGE_ID",change_id);
		    NormalCancelHelper helper = new NormalCancelHelper();
		    NormalCancelBean bean = new NormalCancelBean(change_id);
		    // Policy type "2" is passed to the bean as a group policy.
		    boolean isGroupPolicy = "2".equals(contractMasterModel.getPolicyType());
		    ContractProductModel[] model1 = UnitsData.getContractProductModelByPolicyID(policy_id);
		  	long[] itemIds = new long[model1.length];
		  	for(int i=0;i<model1.length;i++){
					itemIds[i] = model1[i].getItemId();
		  	}
		  	// Products are cancelled before the policy-level cancellation is confirmed.
		  	bean.cancelProduct(change_id, policy_id, itemIds, isGroupPolicy);
		  	bean.confirmCancel(policy_id);
		  	String change_record = "";
		    getDisposeFeeDetail(change_id,map);
		    InternetServiceDao.updateServiceType(change_id, "1");
		    InternetServiceDao.updateApplyDocNo(change_id,  (String)map.get("NOT_1"));
		    change_record = helper.getChangeRecord(change_id, 1);
	 	    FeeDisposal.updateChangeRecode(change_id, change_record);
	 	    return change_record;
	     }
	     
	     /**
	      * Records the outcome code of a call-centre request against the change and channel.
	      */
	     public void saveCCrecord(long changeId,long resultId,long bizChannel)throws GenericException{
	    	 dao.storeFlowResultInfo(changeId, resultId, bizChannel);
	     }
	     
	     /**
		  * 撤回保全申请
		  * @throws GenericException
		  */
	     public void withdrawCCService(ServletRequest request, Map map,long resultId,long bizChannel)throws GenericException,Exception {
			  // Withdraws a change given by CHANGE_ID in the map. The status is set to -1, the
			  // user's access is checked, the change is rolled back, a message is generated and
			  // the outcome is recorded, in that order.
			  LifeUser lifeuser = new XmlParseDAO().getLifeUser(String.valueOf(EMP_ID));
			  String change_id = String.valueOf(map.get("CHANGE_ID"));
			  PSRollbackBean bean = new PSRollbackBean();
			  // The status is changed before the access check, so a failed check throws after the
			  // status write.
			  UnitsData.setPolicyChangeStatus(Long.parseLong(change_id), String.valueOf(-1),
						EMP_ID);
			 ServiceAccessBean.checkUserAccess(lifeuser, Long.parseLong(change_id));
			 bean.rollbackChange(Long.parseLong(change_id), EMP_ID);
			 //生成保全消息
		 	 MessageServiceCI.generatePSEffectMessage(new BigDecimal(change_id),new BigDecimal(EMP_ID));
			 // The result is recorded only after rollback and messaging have succeeded.
			 saveCCrecord(Long.parseLong(change_id),resultId,bizChannel);
	     }
	     /**
	      * 更新变更状态
	      * @throws GenericException 
	      */
	     public void updateChangeStatus(long change_id,String changeStatus) throws GenericException{
	    	 // Writes the given status string to the change through the DAO.
	    	 dao.updateChangeStatus(change_id, changeStatus);
	     }
	     
		 /**
		  * Cancels only the given items as a non-group policy and returns the premium amount
		  * reported by the confirmation step.
		  */
		 public double normalCancel(long policyId, long change_id,
					long[] CancelItemIds)  throws Exception{
				NormalCancelBean bean = new NormalCancelBean(change_id);
				bean.cancelProduct(change_id, policyId, CancelItemIds, false);
				double policyCancelPrem=bean.confirmCancel(policyId);
				return policyCancelPrem;
		}	
		  /**
		 * 保存单次提取的费用处理
		 * @throws Exception 
		 */
		public void disposeSaveSinglePolicyFee(long policyId, long changeId, Map map) throws Exception{
			// 转账信息
			int payMode = map.get("PAY_MODE") == null ? 0 : Integer.parseInt((String)map.get("PAY_MODE"));
			// Applies the payout choice of a single withdrawal to the change's fee logs of type
			// "2". A missing PAY_MODE is treated as 0, which matches none of the handled pay
			// modes, so no fee log is changed; missing string fields become empty.
			String bankCode = map.get("BANK_CODE") == null ? "" : (String)map.get("BANK_CODE");
			String bankAccount = map.get("BANK_ACCOUNT") == null ? "" : (String)map.get("BANK_ACCOUNT");
			String policyCode = map.get("POLICY_CODE")==null?"":(String)map.get("POLICY_CODE");
			String strOrganId = map.get("ORGAN_ID") == null ? "" : (String)map.get("ORGAN_ID");
			String accountType = map.get("ACCOUNT_TYPE") == null ? "" : (String)map.get("ACCOUNT_TYPE");
			String certiType = map.get("CERTI_TYPE") == null ? "" : (String)map.get("CERTI_TYPE");
			String certiCode = map.get("CERTI_CODE") == null ? "" : (String)map.get("CERTI_CODE");
			String accountOwner = map.get("ACCO_NAME") == null ? "" : (String)map.get("ACCO_NAME");
			// 领款信息
			String[] withdrawTypeArray = map.get("DRAW_WAY") == null ? null : (String[])map.get("DRAW_WAY");
			// DRAW_WAY, IN_POLICY_CODE, FEE_AMOUNT and IN_SEND_CODE must be String arrays, since
			// they are cast to String[].
			String payeeName = map.get("DRAW_NAME") == null ? "" : (String)map.get("DRAW_NAME");
			String payeeCertiType = map.get("DRAW_CERITI_TYPE") == null ? "" : (String)map.get("DRAW_CERITI_TYPE");
			String payeeCertiCode = map.get("DRAW_CERTI_CODE") == null ? "" : (String)map.get("DRAW_CERTI_CODE");
			String issueBankName = map.get("BRANCH_BANK") == null ? "" : (String)map.get("BRANCH_BANK");
			//转入保单相关字段
			String[] policyCodes = map.get("IN_POLICY_CODE")==null?null:(String[])map.get("IN_POLICY_CODE");//转入保单号
			String[] feeAmounts = map.get("FEE_AMOUNT")==null?null:(String[])map.get("FEE_AMOUNT");//转入金额
			String[] IN_SEND_CODE = null;
			IN_SEND_CODE=(String[])map.get("IN_SEND_CODE")==null?null:(String[])map.get("IN_SEND_CODE");//转入投保单号
			
			String[] policyIds = null;
			String[] policyTypeList = null;
			// RECORD_CODE is required and is mapped to an employee id through the DAO.
			long empId=dao.getEmpId(map.get("RECORD_CODE").toString());
			String withdrawType = null;
			String withdrawType2 = null;
			// The first DRAW_WAY entry is the main payout way and the optional second entry is a
			// second way.
			if (withdrawTypeArray != null) {
				withdrawType = (String)withdrawTypeArray[0];
				if (withdrawTypeArray.length > 1) {
					withdrawType2 = withdrawTypeArray[1];
				}
			}
			// When either way is "4", the target policies are resolved by IN_SEND_CODE if present,
			// otherwise by IN_POLICY_CODE; any lookup failure is reported as 510109.
			if("4".equals(withdrawType2)||"4".equals(withdrawType)){//领款方式为转入保单时校验转入保单
				if(IN_SEND_CODE != null){ 
					policyIds = new String[IN_SEND_CODE.length];
					policyTypeList = new String[IN_SEND_CODE.length];
					for(int g=0;g<IN_SEND_CODE.length;g++){
						try {
							ContractMasterModel m = new ContractMasterDAOOracleImp().findModelBySendCode(IN_SEND_CODE[g]);
							policyIds[g] = Tools.toString(m.getPolicyId());
							policyTypeList[g] = m.getPolicyType();
						} catch (Exception e) {
							throw new AppException(510109,"转入投保单号不存在！");
						}
					}
				 }else{
					 policyIds = new String[policyCodes.length];
					 policyTypeList = new String[policyCodes.length];
					 for(int g=0;g<policyCodes.length;g++){
						 try {
							 ContractMasterModel m = new ContractMasterDAOOracleImp().findModelByPolicyCode(policyCodes[g]);
							 policyIds[g] = Tools.toString(m.getPolicyId());
							 policyTypeList[g] = m.getPolicyType();
						 } catch (Exception e) {
							 throw new AppException(510109,"转入保单不存在！");
						 }
					 }
				}
			}
			// The currency starts as the money id of the POLICY_CODE policy and may be replaced by
			// a fee log's own money id below.
			ContractMasterModel inCmMode = new ContractMasterDAOOracleImp().findModelByPolicyCode(policyCode);
			
			FeeDisposalBean bean = new FeeDisposalBean();
			int  moneyId=Integer.parseInt(inCmMode.getMoneyId().toString());
			// 保存转账信息
			PolicyFeeLogModel[] policyFeeLogModels = UnitsData.getPolicyUnitFeeLogModelByChangeId(changeId,"2",null);
			for(int i=0;i<policyFeeLogModels.length;i++){
				PolicyFeeLogModel policyFeeLogModel = policyFeeLogModels[i];
				if (policyFeeLogModel == null) {
					throw new AppException(510109,"有人在您之前操作了该保全，请确认！");
				}
				// Fee logs already on pay mode 6 are left alone, and only pay modes 1, 2, 3, 31,
				// 33, 38 and 41 are applied.
				if(policyFeeLogModel.getPayMode().longValue()!=6l&&(payMode==1||payMode==2||payMode==3||payMode==31||payMode==33||payMode==38||payMode==41)){
					policyFeeLogModel.setPayMode(new BigDecimal(payMode));
					// Pay modes 1 and 2 carry no bank details, so any previous bank code and
					// account are cleared.
					if(payMode==1||payMode==2){
						policyFeeLogModel.setBankCode(null);
						policyFeeLogModel.setBankAccount(null);
					}else{
						policyFeeLogModel.setBankCode(bankCode);
						policyFeeLogModel.setBankAccount(bankAccount);
					}
					// For transfer modes 3, 31, 33 and 41 in a currency other than money id 1, the
					// organ must support the transfer and the certificate type must be "1"; the
					// bank account update must also report a changed row.
					if (payMode == 3 || (payMode == 31) || payMode == 33 || payMode == 41) {
		        		
						BankTransCheck bankCheck = new BankTransCheck();
						moneyId=policyFeeLogModel.getMoneyId().intValue();
						 
			        	boolean isBankTrans = false; 
			        	//本币不校验转汇信息
			        	if(moneyId!=1){
		        	           isBankTrans = bankCheck.checkExistTransBankNew(strOrganId, bankCode, accountType, "1",String.valueOf(moneyId));
			        	}
		        	    if(moneyId!=1){
			        	      if (!isBankTrans) { 
			        		     throw new AppException(34532L);
			        	      }
			        	}
		        	    if((moneyId!=1)&&!"1".equals(certiType)){
			        		throw new AppException(32550L);
			        	  }
		        	    if (FeeDisposalBean.bankAccountUpdate(changeId, bankCode, bankAccount, Long.parseLong(certiType), certiCode, accountType, accountOwner, empId, issueBankName,strOrganId)==0){
		        	    	throw new AppException(68325);
		        	        }
					}
					// The fee log is stored before the fund transfer rows are updated with the
					// same pay mode and bank data.
					UnitsData.storePolicyFeeLogModel(policyFeeLogModel);
					FeeDisposalDAO.updateFundTrans(changeId, payMode, bankCode, bankAccount);
				    //本次实际待给付金额
					BigDecimal withdrawFeeAmount = bean.getWithdrawFeeAmount(changeId);
					Log.info("amy.ross withdrawFeeAmount = " + withdrawFeeAmount);
					if("4".equals(withdrawType)||"4".equals(withdrawType2)){
						//转入金额合计不得超过实际待给付金额
						BigDecimal drawAmounTotol = new BigDecimal("0");
						if(feeAmounts!=null){
							for(int k=0;k<feeAmounts.length;k++){
								drawAmounTotol = drawAmounTotol.add(new BigDecimal(feeAmounts[k]));
							}
						}

						// For way "4", FEE_AMOUNT entries are summed and may not exceed the amount
						// due; for example 300 plus 250 against 500 due is rejected.
						if(drawAmounTotol.compareTo(withdrawFeeAmount)==1){
							throw new AppException(510109,"当领款方式为4-转入另一张/投保单时，已添加的金额合计必须小于等于本次保全实际应退金额");					
					    }
					}
				    
				    // With a positive amount due, pay mode 3 with an organ and bank code is
				    // checked as a transfer of type "1", then each chosen payout way is applied.
				    if (withdrawFeeAmount.compareTo(new BigDecimal(0)) == 1) {
				    	if(!(StringUtils.nullToEmpty(strOrganId).equals(""))&&!(StringUtils.nullToEmpty(bankCode).equals(""))&&payMode==3){
				            BankTransCheck bankTransCheck = new BankTransCheck();
				            Log.debug("checkExistTransBank --- XCB  start");
				            if(moneyId!=1){
				        	      boolean isBankTrans = bankTransCheck.checkExistTransBankNew(strOrganId, bankCode, accountType, "1",String.valueOf(moneyId));
				        	      if(!isBankTrans){
				        		      throw new AppException(34532L);
				        	      };	
				        	      if((moneyId!=1)&&!"1".equals(certiType)){
				        		      throw new AppException(32550L);
				        	        }
			            	}else{
			        	          bankTransCheck.checkExistTransBank(strOrganId, bankCode, accountType, "1");
			            	}
				            Log.debug("checkExistTransBank --- XCB  success");
					     }
				    	// Ways "1" and "3" are both handled as cash payout and way "2" as cheque
				    	// payout.
				    	if(withdrawType != null && withdrawType.equals("1")){
				    	  bean.disposeCashWithdrawFee(changeId, payeeName, payeeCertiType, payeeCertiCode);
				    	}
				    	if(withdrawType != null && withdrawType.equals("2")){
				    	  bean.disposeChequeWithdrawFee(changeId, payeeName, payeeCertiType, payeeCertiCode);
				    	}
				    	if(withdrawType != null && withdrawType.equals("3")){
				    	  bean.disposeCashWithdrawFee(changeId, payeeName, payeeCertiType, payeeCertiCode);
				    	}
				    	//转入保单或投保单
				    	new LifeUser(0, 0, null, null, null, null, null, null, null);
				    	if(withdrawType != null && withdrawType.equals("4")){
				    	   bean.disposeOtherPolicyWithdrawFee(changeId, policyIds,feeAmounts,policyTypeList,new XmlParseDAO().getLifeUser("0"),String.valueOf(moneyId));
				        }
				    	// Pay mode 38 pays into the policy named by the first IN_SEND_CODE, so
				    	// that array must be present for this mode.
				    	if (payMode == 38) {
				    		BigDecimal policy_id = UnitsData.getPolicyChangeModel(changeId).getPolicyId();
				    		bean.disposlWithdrawFeePolicy(changeId,withdrawFeeAmount,IN_SEND_CODE[0],policy_id,new XmlParseDAO().getLifeUser("0"));
				    	}
				    	// The second way is re-read from DRAW_WAY and applied after the first;
				    	// only "1" and "4" are handled for it.
				    	if(withdrawTypeArray != null){
				    	  if(withdrawTypeArray.length > 1){
				    		withdrawType2 = withdrawTypeArray[1];
				    	  }
				    	}
				    	//第二给付方式
				    	if("1".equals(withdrawType2)){
					    	  bean.disposeCashWithdrawFee(changeId, payeeName, payeeCertiType, payeeCertiCode);
					    }
				    	if ("4".equals(withdrawType2)) {
							 bean.disposeOtherPolicyWithdrawFee(changeId, policyIds, feeAmounts,policyTypeList,new XmlParseDAO().getLifeUser("0"),String.valueOf(moneyId));
						}
				    }else{
				    	   // With nothing to pay out, pay mode 3 is still checked with type "0"
				    	   // when the bean reports no withdrawal amount and both organ and bank
				    	   // code are given.
				    	   if(!bean.checkWithdrawFeeAmount(changeId)&&!(StringUtils.nullToEmpty(strOrganId).equals(""))&&!(StringUtils.nullToEmpty(bankCode).equals(""))&&payMode==3){
						            BankTransCheck bankTransCheck = new BankTransCheck();
						            Log.debug("checkExistTransBank --- XCB  start");
						            if(moneyId!=1){
						        	      boolean isBankTrans = bankTransCheck.checkExistTransBankNew(strOrganId, bankCode, accountType, "0",String.valueOf(moneyId));
						        	      if(!isBankTrans){
						        		      throw new AppException(34532L);
						        	      };	
						        	      if((moneyId!=1)&&!"1".equals(certiType)){
						        		      throw new AppException(32550L);
						        	        }
					            	}else{
					        	          bankTransCheck.checkExistTransBank(strOrganId, bankCode, accountType, "0");
					            	}
						            Log.debug("checkExistTransBank --- XCB  success");
							     }
			    	   }
				    }
					
				}
		   }
	/**
	 * 保全确认操作
	 */
    public void confirmAlteration(long changeId,Map checkCsFeeInfoPubMap) throws Exception {
        // Moves the change to its next status as computed by the flow control for the operator-0
        // user's head office, running the effect step when the flow or configuration requires it,
        // and sends a message when the result is status 10 or 3.
        LifeUser user = new XmlParseDAO().getLifeUser("0");//获取保全人员信息
		//取本次保全的下一状态值
		int nextStatus = new FlowControlMethod().getNextChangeStatus(changeId,user.getHeadId());
		
		// SERVICE_ID is required as a numeric string; BIZ_CHANNEL and POLICY_CODE default to
		// empty, and the service configuration is looked up by the policy's head office, the
		// service and the channel.
		long serviceId=Tools.toLong((String) checkCsFeeInfoPubMap.get("SERVICE_ID"));
		String bizChannel=(checkCsFeeInfoPubMap.get("BIZ_CHANNEL")==null?"":(String)checkCsFeeInfoPubMap.get("BIZ_CHANNEL"));
		String policyCode = (checkCsFeeInfoPubMap.get("POLICY_CODE")==null?"":(String)checkCsFeeInfoPubMap.get("POLICY_CODE"));
		ContractMasterModel cmModel = new ContractMasterDAOOracleImp().findModelByPolicyCode(policyCode);
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
		//取服务配置
		ServiceCfgModel serviceOrgCfgModel = new ServiceAccessDAO().getAServiceCfgModel(cmModel.getHeadId(),serviceId ,Tools.toLong(bizChannel));
		String needApprove = serviceOrgCfgModel.getNeedApprove();
		String needCheck = serviceOrgCfgModel.getNeedCheck();
		ChangeRecordEntryBean bean = new ChangeRecordEntryBean();
		boolean isPass = bean.getPassRule(changeId);
		// The refund flag holds only for group policies (type "2") whose change is not a refund by
		// FeeDisposalBean.ifRefund, and only for services 162, 163, 210, 252, 265 and 260.
		boolean refundFlag = "2".equalsIgnoreCase(cmModel.getPolicyType()) && FeeDisposalBean.ifRefund(changeId)!=1 && (serviceId==162L||serviceId==163L||serviceId==210L||serviceId==252L||serviceId==265L||serviceId==260L);
		// Status 10, or status 2 with the refund flag, takes effect immediately, and the real
		// status is reloaded afterwards because the effect step may change it.
		if(nextStatus==10||(nextStatus==2&&refundFlag)){
			new PSEffectDealBean().confirmAlteration(changeId,user);
			Log.debug(changeId + " - SaveChangeRecordEntry----5-------->" + new Timestamp(new Date().getTime()));
			nextStatus = Tools.toInteger(UnitsData.getPolicyChangeModelForUpdate(changeId).getChangeStatus());
		}else if(("Y".equalsIgnoreCase(needApprove) || "Y".equalsIgnoreCase(needCheck)) && isPass){//需要审批或复核
			// When approval or check is configured and the pass rule holds, the effect step also
			// runs, and the resulting status is reloaded.
			new PSEffectDealBean().confirmAlteration(changeId,user);
			nextStatus = Tools.toInteger(UnitsData.getPolicyChangeModelForUpdate(changeId).getChangeStatus());
		}else if(nextStatus==13){
			// Status 13 stores the change as it was loaded, without writing the new status, and
			// starts underwriting disposal.
			UnitsData.storePolicyChangeModel(policyChangeModel);
			//核保申请服务处理
			new EffectDisposal().UwApplyDisposal(changeId,"2");
		}else if(nextStatus==28){
			policyChangeModel.setChangeStatus(String.valueOf(nextStatus));
			UnitsData.storePolicyChangeModel(policyChangeModel);
		}else if(nextStatus==26){
			policyChangeModel.setChangeStatus(String.valueOf(nextStatus));
			UnitsData.storePolicyChangeModel(policyChangeModel);
		}else {
			// For status 2, approval limits are computed (updated for group policies, calculated
			// otherwise) and the change is reloaded so the status is set on the fresh model.
			if(nextStatus==2){
				//计算审批权限
				if("2".equals(cmModel.getPolicyType())){
			    	bean.updateApproveLimit(changeId);
			    }else{
			    	bean.calcApproveLimit(changeId);
			    }
				policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
			}
			policyChangeModel.setChangeStatus(String.valueOf(nextStatus));
			UnitsData.storePolicyChangeModel(policyChangeModel);
		}
		//生成保全消息
		if(nextStatus==10){
			// Messages use the status left after the branches above, which may be the reloaded
			// one.
			MessageServiceCI.generatePSEffectMessage(new BigDecimal(changeId),new BigDecimal(user.getEmpId()));
		}
		if(nextStatus==3){
			MessageServiceCI.generatePSEffectMessage(new BigDecimal(changeId),new BigDecimal(user.getEmpId()));
		}
	}
    
    /** 校验基础代码 **/
    public boolean checkBaseCode(String Code,String cloumnName,String tableName) throws GenericException{
    	// Asks the DAO whether the code exists in the given column of the given table.
    	return dao.checkBaseCode(Code, cloumnName, tableName);
    }
    
    /** 根据产品号取险种ID **/
    public long[] getItemsByProductNums(long policyId, String[] cloumnName) throws GenericException{
    	// Maps product numbers of the policy to item ids through the DAO.
    	return dao.getItemsByProductNums(policyId, cloumnName);
    }
    
    /**
     * Confirms a survival payout. CHANGE_ID, POLICY_ID and RECORD_CODE are required; RECORD_CODE
     * is parsed directly as the employee id here.
     */
    public  void payingConfirm(Map map) throws GenericException {
    	// This must run first: with a CHANGE_ID present it writes BALANCEPREM, CASHBONUS and
    	// PREMBONUS into this map, which are read a few lines below.
    	getPayingCollection(map);
        long changeId = Tools.toLong(map.get("CHANGE_ID").toString());
		long policyId = Tools.toLong(map.get("POLICY_ID").toString());
		long applyType = Tools.toLong((String) map.get("APPLY_TYPE"));
		long certiType = Tools.toLong((String) map.get("CERTI_TYPE"));
		long empId=Tools.toLong((String) map.get("RECORD_CODE"));
		String certiCode =(String) map.get("CERTI_CODE");
		String applyName =(String) map.get("APPLICANT_NAME");
		
		String balancePrem=(String) map.get("BALANCEPREM");
		String cashBonus=(String) map.get("CASHBONUS");
		String premBonus=(String) map.get("PREMBONUS");
		
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
		PayingCollectionBean bean = new PayingCollectionBean(); 
		PayingCollectionDisposal payingCollectionDisposal = new PayingCollectionDisposal(null);
		try {
	    	bean.payingProducts(changeId, policyId, empId, certiType,applyName,certiCode);//产品给付
	    	bean.confirmProducts(policyId, changeId, applyType, certiType,applyName,certiCode);//生存领取确认
	    	
			// Blank or non-positive amounts are skipped, so a policy that did not qualify for
			// balance payout in getPayingCollection still completes.
			if(org.apache.commons.lang.StringUtils.isNotBlank(balancePrem)){
				BigDecimal balancePremAmount=Tools.getBigDecimal(balancePrem);
				if(balancePremAmount.doubleValue() > 0) {
					Log.debug(PayingCollectionDisposal.class, "amy.ross ====>>>>本次保单账户余额给付金额："+balancePremAmount.doubleValue());
					bean.doDisposeBalancePrem(changeId,policyId,balancePremAmount.doubleValue());
				}
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(cashBonus)){
				BigDecimal cashBonusAmount=Tools.getBigDecimal(cashBonus);
				if(cashBonusAmount.doubleValue() > 0) {
					Log.debug(PayingCollectionDisposal.class, "amy.ross ====>>>>本次现金红利账户余额给付金额："+cashBonusAmount.doubleValue());
					payingCollectionDisposal.doDisposeAmount(changeId,policyId,10,empId,cashBonusAmount.doubleValue());
				}
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(premBonus)){
				BigDecimal premBonusAmount=Tools.getBigDecimal(premBonus);
				if(premBonusAmount.doubleValue() > 0) {
					Log.debug(PayingCollectionDisposal.class, "amy.ross ====>>>>本次红利抵交保费账户余额给付金额："+premBonusAmount.doubleValue());
					long itemId =bean.getCustDepositItemId(policyId, 12);
					Log.debug(PayingCollectionDisposal.class, "amy.ross ====>>>>本次红利抵交保费账户余额险种ID："+itemId);
					bean.deleteCapitalDistributeChg(changeId,policyId,itemId);
					bean.creatCapitalDistribute(changeId,premBonusAmount.doubleValue(),policyId,itemId,policyChangeModel);
					payingCollectionDisposal.doDisposeAmount(changeId,policyId,12,empId,premBonusAmount.doubleValue());
				}
			}
			
	    	//费用处理
	        FeeDisposalBean feeBean = new FeeDisposalBean();
	    	// Fee processing runs once, after all products and balances have been paid.
	    	feeBean.tpFeeDisposalMain(changeId);
		} catch(Exception ex) {
			// Any failure inside the payout is converted to a GenericException through
			// ExceptionFactory.
			throw ExceptionFactory.parse(ex);
		}
    }
    
    /**
     * 生存领取费用计算结果
     */
    @SuppressWarnings("unchecked")
    public Map getPayingCollection(Map map) throws GenericException {
    	// Computes survival payout amounts for a policy. With a CHANGE_ID it fills balance and
    	// bonus amounts into the caller's map and returns it; without one it returns a new map of
    	// product and interest totals.
    	long changeId=0l;
    	long empId=0;
    	// Without a change id, changeId and empId stay 0 and the bonus lookups below are skipped.
    	if(!"".equals(map.get("CHANGE_ID"))&& map.get("CHANGE_ID")!=null){
	        changeId = Tools.toLong(map.get("CHANGE_ID").toString());
	    	empId=Tools.toLong((String) map.get("RECORD_CODE"));
    	}
		long policyId = Tools.toLong(map.get("POLICY_ID").toString());
    	PayingCollectionBean bean = new PayingCollectionBean(); 
    	
		try {
    		ContractMaster contractMaster = ContractMaster.findByPrimaryKey(policyId);
    		
    		/* 领取的生存金额 */
			HashMap hmInfo = bean.getCapitalAmount(policyId,
					new java.sql.Timestamp(new Date().getTime()));
			BigDecimal survivalInterest = Tools.getBigDecimal(
					(String) hmInfo.get("survival_interest"));
			BigDecimal annuityInterest = Tools.getBigDecimal(
					(String) hmInfo.get("annuity_interest"));
			BigDecimal pay303amount = Tools.getBigDecimal(
					(String) hmInfo.get("pay_303_amount"));
			BigDecimal special_survival_interest = Tools.getBigDecimal(
					(String) hmInfo.get("special_survival_interest"));
			BigDecimal careInterest = Tools.getBigDecimal(
					(String) hmInfo.get("care_interest"));

			double payingAmount = 0;
			// A positive pay_303_amount is used as it stands; otherwise the amount is computed by
			// getPayingAmount303.
			if (pay303amount.doubleValue() > 0) {
				payingAmount = pay303amount.doubleValue();
			} else {
				payingAmount = bean.getPayingAmount303(policyId);
			}
			
			// Missing interest values are treated as zero so the sums below do not fail.
			if (survivalInterest == null) {
				survivalInterest = new BigDecimal(0);
			}
			if (annuityInterest == null) {
				annuityInterest = new BigDecimal(0);
			}
			if (special_survival_interest == null) {
				special_survival_interest =  new BigDecimal(0);
			}
			if (careInterest == null) {
				careInterest =  new BigDecimal(0);
			}
			/* 满期红利 */
			Collection productList = bean.getProductList(0, policyId,0);
			BigDecimal terminalBonus = new BigDecimal(0);
			if (productList != null) {
				Iterator iter = productList.iterator();
				while (iter.hasNext()) {
					CollectionProduct product = (CollectionProduct) iter.next();
					terminalBonus = terminalBonus.add(new BigDecimal(product
							.getExpiryBonus()));
				}
			}
			terminalBonus = terminalBonus.setScale(2,
					BigDecimal.ROUND_HALF_UP);
			BigDecimal payingFee = survivalInterest.add(
					annuityInterest).add(new BigDecimal(payingAmount))
					.add(terminalBonus).add(special_survival_interest)
					.add(careInterest);
			
			BonusEncashmentBean bonusBean = new BonusEncashmentBean();
			BigDecimal balancePrem = contractMaster.getBalancePrem().setScale(2,BigDecimal.ROUND_HALF_UP);
			double cashBonus =0;
			double premBonus =0;
	    	// Bonus balances are only read when a change exists.
	    	if(changeId!=0){
			cashBonus = bonusBean.getSinglePolicyBonus(changeId, 10, empId);
			premBonus = bonusBean.getSinglePolicyBonus(changeId, 12,  empId);
	    	}
			// Same same-person rule as survivalPayingCollection: liability state 3 and the first
			// insured matching the applicant by id or by all identity fields.
			CustomerModel InsCustomerModel = UnitsData.getCustomerModel(UnitsData.getInsuredFirstModels(policyId)[0].getInsuredId());
			CustomerModel appCustomerModel = UnitsData.getCustomerModel(contractMaster.getApplicantId().longValue());
			if(contractMaster.getLiabilityState().intValue() == 3 && InsCustomerModel != null && appCustomerModel != null){
				
			    if(InsCustomerModel.getCustomerId() == appCustomerModel.getCustomerId()){
					payingFee = payingFee.add(balancePrem)
							.add(BigDecimal.valueOf(cashBonus))
							.add(BigDecimal.valueOf(premBonus));
		        }else{
		        	if(InsCustomerModel.getBirthday().equals(appCustomerModel.getBirthday())
		        			&& InsCustomerModel.getRealName().equals(appCustomerModel.getRealName()) 
		        			&& InsCustomerModel.getGender().equals(appCustomerModel.getGender())
		        			&& InsCustomerModel.getCertiCode().equals(appCustomerModel.getCertiCode())
		        			&& InsCustomerModel.getCertiType().compareTo(appCustomerModel.getCertiType()) == 0){
						payingFee = payingFee.add(balancePrem)
								.add(BigDecimal.valueOf(cashBonus))
								.add(BigDecimal.valueOf(premBonus));
		           }
			    }
		   }
			
			// The CHANGE_ID test is repeated here to choose which of the two result shapes is
			// returned.
			if(!"".equals(map.get("CHANGE_ID"))&& map.get("CHANGE_ID")!=null){
				map.put("BALANCEPREM",balancePrem.toString());
				map.put("CASHBONUS",new BigDecimal(cashBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				map.put("PREMBONUS",new BigDecimal(premBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			}else{
				map = new HashMap();
				List productInfoList=(List) bean.getProdCapitalAmount(policyId,new java.sql.Timestamp(new Date().getTime()));
				map.put("PRODUCT_INFO_LIST",productInfoList);
				
				// Special survival interest is reported inside SURVIVAL_INTEREST, not as its own
				// key.
				map.put("SURVIVAL_INTEREST",survivalInterest.add(special_survival_interest).toString());
				map.put("ANNUITY_INTEREST",annuityInterest.toString());
				map.put("PAYING_INTEREST",payingAmount);
				map.put("CARE_INTEREST",careInterest.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				
				map.put("TERMINAL_BONUS",terminalBonus.toString());
			}
			return map;
		} catch(Exception e) {
			throw ExceptionFactory.parse(e);
		}
    }
    /**
     * 费用处理
     */
    public void disposeFeeDetail(long changeId) throws GenericException {
    	// Runs fee processing when the change has fees or fund transfers, then refreshes the
    	// change's record time.
    	FeeDisposalBean bean = new FeeDisposalBean();
	    int feeFlag = 2;
	    
		try {
			// 判断保单是否产生费用
			PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
			BigDecimal serviceID = policyChangeModel.getServiceId();
			// For service 183 the fee check is skipped, so feeFlag stays 2 and fee processing
			// always runs.
			if (serviceID.longValue() != 183L) {
				feeFlag = bean.checkHaveFee(changeId, feeFlag);
			}
			List fundTransList = FeeDisposalDAO.queryFundTrans(changeId);
			// Either a fee flag other than 0 or any fund transfer row is enough to enter fee
			// processing.
			if (feeFlag != 0 || fundTransList.size() != 0) {// 产生费用，进入费用处理
				bean.tpFeeDisposalMain(changeId);
			} else {
				// Only service 112 gets the initial gather step when there is nothing to process.
				if (serviceID.longValue() == 112L) {
					bean.feeInitGather(changeId);
				}
			}
			// 更新记录时间
			policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
			policyChangeModel.setRecordTime(Tools.getDBTime());
			UnitsData.storePolicyChangeModel(policyChangeModel);
		} catch(Exception ex) {
			throw ExceptionFactory.parse(ex);
		}
    }
    
    /**
     * 保单基本信息变更
     */
    public void saveInsuredNumAlter(Map map) throws GenericException {
    	// Changes a policy's payment mode, bank account and contact details from the map, applying
    	// pay-mode transition rules and bank transfer checks before clearing and rewriting the
    	// change logs.
    	try {
    		PolicyBaseinfoAlterBean bean = new PolicyBaseinfoAlterBean();
    		PolicyBaseinfoAlterEvent event =new PolicyBaseinfoAlterEvent(null,null);
                
    		event.setAddressFee(Tools.toString(map.get("ADDRESS_FEE")));
    		event.setLinkTel(Tools.toString(map.get("LINK_TEL")));
    		event.setLinkCeller(Tools.toString(map.get("LINK_CELLER")));
    		event.setLittleMobile(Tools.toString(map.get("LITTLE_MOBILE")));
    		// PAY_MODE is required as a numeric string; it drives every rule below.
    		event.setPayMode(new BigDecimal((String)map.get("PAY_MODE")));
    		
    		event.setCertiCode(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_CODE")));//账户所有人证件号码
    		event.setAccountDeduct((String)map.get("ACCOUNT_DEDUCT"));
    		event.setDeductTimeType(Tools.toString(map.get("DEDUCTTIMETYPE")));
            event.setZipLink(Tools.toString(map.get("ZIP_LINK")));//邮编
    		event.setBankCode(Tools.toString(map.get("BANK_CODE")));
            event.setBankAccount(Tools.toString(map.get("BANK_ACCOUNT")));
            event.setAccountOwner(Tools.toString(map.get("ACCO_OWNER_NAME")));
            event.setAccountType(Tools.toString(map.get("ACCOUNT_TYPE")));
            event.setbankOrganId(Tools.toString(map.get("ORGAN_ID")));
            // CHANGE_ID must be a numeric string here.
            event.setChangeID(Tools.toLong((String)map.get("CHANGE_ID")));
            
            // A missing or empty certificate type becomes 0, which later fails the "1" requirement
            // for foreign-currency transfers.
            if (map.get("ACCOUNT_OWNER_CERTI_TYPE") != null && !"".equals(map.get("ACCOUNT_OWNER_CERTI_TYPE"))) {
            	event.setCertiType(new BigDecimal(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_TYPE"))));
            }else {
            	event.setCertiType(new BigDecimal("0"));
            }
            
            PolicyBaseinfoAlterModel data = new PolicyBaseinfoAlterModel(event);
            long policyId = data.getContractMasterModel().getPolicyId();
            ContractMasterModel oldData = UnitsData.getContractMasterModel(policyId);
            // 上次付款方式
            int oldPayMode =oldData.getPayMode().intValue();
            PayModeModel oldPayModeModel = UnitsData
            		.getPayModeModel(oldPayMode);
            //本次付款方式
            int newPayMode = event.getPayMode().intValue();
            // Transition rule: from a pay mode outside 1, 2, 3, 41 and 14 that is not CPF, the new
            // mode may not be 14 or CPF; from any other mode, the new mode must be 1, 2, 3 or 41.
            PayModeModel newPayModeModel = UnitsData
        		.getPayModeModel(newPayMode);
            // 校验付款方式的变更是否允许
            if (oldPayMode != 1 && oldPayMode != 2 && oldPayMode != 3 && oldPayMode != 41 && oldPayMode != 14 &&
    				!"Y".equalsIgnoreCase(oldPayModeModel.getCpf())) {
            	if (newPayMode == 14 || "Y".equalsIgnoreCase(newPayModeModel.getCpf())) {
            		throw new AppException(31206);
            	}
            } else if (!(newPayMode == 1 || newPayMode == 2 || newPayMode == 3 || newPayMode == 41)) {
            	throw new AppException(31206);
            }
            // Group policies (type "2") may never move to mode 14 or a CPF mode; other policies
            // with mode 3 and both organ and bank code get the bank transfer check.
            if ("2".equalsIgnoreCase(data.getContractMasterModel().getPolicyType())) {
            	if (newPayMode == 14 || "Y".equalsIgnoreCase(newPayModeModel.getCpf())) {
            		
            			throw new AppException(31206);
            		
            	}
            } 
            else {// 非团险校验开户行信息
            	if(!(StringUtils.nullToEmpty(event.getBankOrganId()).equals(""))&&!(StringUtils.nullToEmpty(event.getBankCode()).equals(""))&&newPayMode==3){
		            BankTransCheck bankTransCheck = new BankTransCheck();
		            Log.debug("checkExistTransBank --- XCB  start checkExistTransBankWithGroup");
		            bankTransCheck.checkExistTransBankWithGroup(event.getBankOrganId(), event.getBankCode(), event.getAccountType(), null);
		            Log.debug("checkExistTransBank --- XCB  success");
                }
            }
            //非本币时校验机构能否使用转汇
            if ((newPayMode == 3 || (newPayMode == 41)) && oldData.getMoneyId().intValue() != 1) {
        			// Transfer modes 3 and 41 in a currency other than money id 1 need an organ
        			// able to transfer that currency (68054) and certificate type "1" (32550).
        			boolean isBankTrans = false;
        			Log.debug("bob.kent......getBankOrganId="+event.getBankOrganId()+"getBankCode="+event.getBankCode()+"getAccountType="+event.getAccountType()+"oldData.getMoneyId="+oldData.getMoneyId());
        			isBankTrans=new BankTransCheck().checkExistTransBankNew(event.getBankOrganId(), event.getBankCode(), event.getAccountType(), "9",oldData.getMoneyId().toString());
			        if (!isBankTrans) {
			        	throw new AppException(68054);
		        	}
			        String certiType = event.getCertiType() == null ? null : event.getCertiType().toString();
	    			if(!"1".equals(certiType)){
	    				if(certiType == null){
	    					throw new AppException(30473);
	    				}
		    			throw new AppException(32550);
		    		}  
            }
            //更新银行信息日志
            if(newPayMode == 3 && (Tools.emptyStringToNull(event.getBankCode()) != null || Tools
                  .emptyStringToNull(event.getBankAccount()) != null)){
               // The bank log is updated only for mode 3 when a bank code or account was given.
               bean.updateBankInfoLog(event.getChangeID(),event.getBankCode(),event.getBankAccount(),event.getAccountType(),event.getBankOrganId(),event.getAccountOwner(),event.getBankProvince(),event.getBankCity(),event.getBankName(),event.getCertiType(),event.getCertiCode(),0);
            }
            // 非团险校验变更为公积金缴费
    		if (!"2".equalsIgnoreCase(data.getContractMasterModel().getPolicyType())) {
            	// For non-group policies moving to a CPF mode, the change must be allowed, and if
            	// the current mode is 1 the policy must pass the loan check.
            	PayModeModel paymodeModel = UnitsData.getPayModeModel(event
            			.getPayMode().longValue());
            	if ("Y".equalsIgnoreCase(paymodeModel.getCpf())) {
            		long payMode = paymodeModel.getModeId();
            			bean.checkChangeToCpf(policyId,payMode);
            			long lastpayMode = UnitsData.getContractMasterModel(policyId).getPayMode().longValue();
            			Log.debug("lastpayMode:"+lastpayMode);
               			if(lastpayMode == 1) {// 之前为现金时校验是否存在借款
               				bean.checkIfHaveLoan(policyId);
               			}
            	}
            }
            try {
                // Old log data for the change is cleared before the new rows are written, so
                // resubmission does not duplicate them.
                bean.clearLog(data.getChangeID(), policyId);// 清除以前的数据
                // Account deduction "Y" requires enough renewal amount on the policy.
                if("Y".equals(event.getAccountDeduct())) {
                	bean.checkEnoughRenewAmount(policyId);
                }
                bean.storePolicyBaseinfoToLog(data, event.getAccountDeduct(), event.getDeductTimeType());
                bean.storeContractMasterAttach(data);
        		if (!"2".equalsIgnoreCase(data.getContractMasterModel().getPolicyType())){//非团险
	            	// For non-group policies, a new pay mode or any bank detail also logs every
	            	// product and updates product-level pay modes.
	            	if (data.getContractMasterModel().getPayMode().longValue() != event.getPayMode().longValue()
            			|| Tools.emptyStringToNull(event.getBankCode()) != null
        		        || Tools.emptyStringToNull(event.getBankAccount()) != null) {
            			ContractProductModel[] contractProductModels = UnitsData.getContractProductModelByPolicyID(policyId);
            			for (int i = 0; i < contractProductModels.length; i++) {
            				bean.storeProductBaseinfoToLog(event.getChangeID(),
            				contractProductModels[i].getItemId());
            			}
            			// 维护险种级别的缴费方式
            			bean.setProductPaymode(data);
            		}
	            	// When the mode changes, the assignee information is saved against the old pay
	            	// mode.
	            	long oldpaymode = UnitsData.getContractMasterModel(policyId).getPayMode().longValue();
            		if (event.getPayMode().longValue() != oldpaymode) {//缴费方式变化时保存领取信息
            			PayModeModel oldPaymode = UnitsData.getPayModeModel(oldpaymode);
            			bean.storeAssigneeInfo(oldPaymode, data);
            		}
            	}
            }catch(Exception ex) {
				throw ExceptionFactory.parse(ex);
			}
    	}catch(Exception ex) {
			throw ExceptionFactory.parse(ex);
		}
    }
    
    /**
     * Checks that cancelling the given items would not leave a rider active under a cancelled main
     * product. The items are marked state 3 only on these loaded models, which are not stored.
     */
    public void checkCancelProduct(long[] items, long policyId) throws GenericException {
		/*将待取消的险种标记为终止状态*/
		ContractProductModel[] allProductsModel = UnitsData
				.getContractProductModelByPolicyID(policyId);
		for (int j = 0; j < items.length; j++) {
			for (int i = 0; i < allProductsModel.length; i++) {
				if (allProductsModel[i].getItemId() == items[j]) {
					allProductsModel[i].setLiabilityState(new BigDecimal(3));
				}
			}
		}
		ContractProductModel masterProduct = null;
		for (int i = 0; i < allProductsModel.length; i++) {
			ContractProductModel model = (ContractProductModel) allProductsModel[i];
		
			
			// A null master id marks a main product; each rider is compared with the last main
			// product seen, so main products must come before their riders in the array.
			if (model.getMasterId() == null) {
				//主险
				masterProduct = model;
			} else if (masterProduct.getItemId() == model.getMasterId()
					.longValue()
					&& masterProduct.getLiabilityState().equals(
							new BigDecimal(3))
					&& !model.getLiabilityState().equals(new BigDecimal(3))) {
				// 主险已取消而附加险未取消
				throw new AppException(32639);
			} 	
		}
	}

	/**
     * 获取异常内容
     * @param e
     * @return
     */
    public String getExceptionDesc(Exception e){
    	// Returns the message followed by one stack frame per line; for example "boom \n at
    	// A.b(A.java:1)\n".
    	String errorMsg = e.getMessage();
		StringBuffer exceptionStack = new StringBuffer();
		for(int i=0;i<e.getStackTrace().length;i++){
			exceptionStack.append(e.getStackTrace()[i]).append("\n");
		}
		return errorMsg + " \n " + exceptionStack.toString();
    }
    /**
     * 计算字符串长度，汉字按2计
     * @param value
     * @return
     */
    public int String_length(String value) {
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
    }
    
    /**
     * 检查ECS操作人员的权限
     * @param map
     * @throws GenericException
     */
    public void checkEcsOperator(Map<String, Object> map)throws GenericException{
		// The three grades must be all blank or all present; when present each must be "1", "2" or
		// "3" (39789, 39790, 39791), and a mix of blank and present gives 39792.
		String eIdentityGrade = (String) map.get("eIdentityGrade");
		String accountGrade = (String) map.get("accountGrade");
		String contractWayGrade = (String) map.get("contractWayGrade");
		if(!"".equals(Tools.msNull(eIdentityGrade))&&!"".equals(Tools.msNull(accountGrade))&&!"".equals(Tools.msNull(contractWayGrade))){
			if(!("1".equals(Tools.msNull(eIdentityGrade))||"2".equals(Tools.msNull(eIdentityGrade))||"3".equals(Tools.msNull(eIdentityGrade)))){
				throw new AppException(39789);
			}
			if(!("1".equals(Tools.msNull(accountGrade))||"2".equals(Tools.msNull(accountGrade))||"3".equals(Tools.msNull(accountGrade)))){
				throw new AppException(39790);
			}
			if(!("1".equals(Tools.msNull(contractWayGrade))||"2".equals(Tools.msNull(contractWayGrade))||"3".equals(Tools.msNull(contractWayGrade)))){
				throw new AppException(39791);
			}
		}else if("".equals(Tools.msNull(eIdentityGrade))&&"".equals(Tools.msNull(accountGrade))&&"".equals(Tools.msNull(contractWayGrade))){
			//通过
		} else {
			throw new AppException(39792);
		}
    }
    
    /**
     * 渠道合计保费校验接口
     * @param map
     * @param serviceId
     * @param payType
     * @param limitType
     * @param overDealType
     * @throws Exception
     */
	public boolean checkPeriodPrem(Map<String, Object> map, int serviceId, String payType, String limitType, String overDealType) throws Exception {
		// transDate must be a Date and bizChannel a numeric string. The return value is true only
		// when the period premium is positive, a channel limit is configured and the premium is
		// below the limit.
		Date transDate = (Date)map.get("transDate");
		String bizChannel = (String) map.get("bizChannel");
		String eIdentityGrade = (String) map.get("eIdentityGrade");
		String accountGrade = (String) map.get("accountGrade");
		String contractWayGrade = (String) map.get("contractWayGrade");
		com.ralvafen.life.ps.pspolicyloan.PolicyLoanBean PolicyLoanBean1 = new com.ralvafen.life.ps.pspolicyloan.PolicyLoanBean();
		BigDecimal periodPrem = PolicyLoanBean1.getPeriodPrem(transDate, serviceId, Integer.parseInt(bizChannel));
		int channelPayCount = PolicyLoanBean1.getCsOutChannelPay(serviceId, Integer.parseInt(bizChannel), eIdentityGrade,accountGrade, contractWayGrade, payType, limitType, overDealType);
		// Example: a period premium of 800 against a limit of 1000 returns true, 1200 throws
		// 39793, and exactly 1000 returns false, as does a zero premium or no configured limit.
		if (periodPrem != null && periodPrem.compareTo(new BigDecimal(0)) == 1
				&& channelPayCount > 0) {
			BigDecimal limitAmount = PolicyLoanBean1.getCsOutLimitAmount(
					serviceId, Integer.parseInt(bizChannel), eIdentityGrade,
					accountGrade, contractWayGrade, payType, limitType,
					overDealType);
			if (periodPrem.compareTo(limitAmount) == 1) {
				throw new AppException(39793);
			} else if (periodPrem.compareTo(limitAmount) == -1)
				return true;
		}
		return false;
	}
   
}
