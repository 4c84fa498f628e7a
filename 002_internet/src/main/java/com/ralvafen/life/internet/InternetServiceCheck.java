/*
 * Validates request maps for a set of policy service operations before they are processed, and
 * most operations have a parameter check paired with a logic check. Most parameter checks read
 * string fields by fixed keys and add a slash-terminated label for each missing field. They then
 * raise AppException code 1000043 with the joined labels followed by "为空". The logic checks
 * resolve the policy ID from POLICY_CODE, query the DAOs, entity models and beans, and throw on
 * the first rule that fails. Logic checks parse ITEM_ID, amounts and unit counts without null
 * tests, so they depend on the matching parameter check having passed first. The only fields are
 * the two DAOs created with the instance, and all request data stays in locals.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.dao.ContractInvest;
import com.ralvafen.life.bean.pub.dao.ContractProduct;
import com.ralvafen.life.bean.pub.util.clone.ClassClone;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.productlife.ProductLifeModel;
import com.ralvafen.life.ps.alter.adduniversal.AddUniversalBean;
import com.ralvafen.life.ps.alter.adduniversal.AddUniversalDAO;
import com.ralvafen.life.ps.alter.investlink.partialsurrender.FundSurrenderInfo;
import com.ralvafen.life.ps.alter.omnipartialsurrender.OmniPartialSurrenderDAO;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseBean;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.life.system.paraadmin.entity.ParaDAOImpl;
import com.ralvafen.pub.util.DateUtils;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InternetServiceCheck {
    /**
     * Backs most of the logic checks' policy lookups. hesitateCancelLogicCheck declares a local of
     * the same name and type ValidateBaseDAO, which hides this field inside that method.
     */
    InternetServiceDao dao = new InternetServiceDao();
    /**
     * In this class it is read only by universalPartialSurrenderLogicCheck, for the unpaid
     * receivable fee test.
     */
    ValidateBaseDAO vdao = new ValidateBaseDAO();

    /**
     * Collects every missing field of a reissue request rather than stopping at the first, so the
     * caller gets one exception listing all gaps. Presence is the only test here; values are
     * judged in policyReissueLogicCheck.
     */
    public void policyReissueParamCheck(Map<String, Object> map) throws Exception{
	String policy_code = (String) map.get("POLICY_CODE");
	String biz_channel = (String)map.get("BIZ_CHANNEL");
	String reprint_fee = (String)map.get("REPRINT_FEE");
	String bank_code = (String)map.get("BANK_CODE");
	String bank_account = (String)map.get("BANK_ACCOUNT");
	String account_type = (String)map.get("ACCOUNT_TYPE");
	String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
	String organ_id=(String)map.get("ORGAN_ID");
	
	StringBuilder accum = new StringBuilder();
	
	if (StringUtils.isNullOrEmpty(biz_channel)){
	    accum.append("渠道类型/");
	} 
	if (StringUtils.isNullOrEmpty(policy_code)){
	    accum.append("保单号码/");	    
	}
	if (StringUtils.isNullOrEmpty(reprint_fee)){
	    accum.append("补发手续费/");	    
	}
	if (StringUtils.isNullOrEmpty(bank_code)){
	    accum.append("账号所属银行/");	    
	}
	if (StringUtils.isNullOrEmpty(bank_account)){
	    accum.append("付费账号/");	    
	}
	if (StringUtils.isNullOrEmpty(account_type)){
	    accum.append("账号类型/");	    
	}
	if (StringUtils.isNullOrEmpty(acco_owwer_name)){
	    accum.append("账号所有人/");	    
	}
	if (StringUtils.isNullOrEmpty(organ_id)){
	    accum.append("账户所属机构/");	    
	}
	
	// For example, if BIZ_CHANNEL and REPRINT_FEE are both missing, accum holds "渠道类型/补发手续费/".
	// Trimming the last slash and appending gives "渠道类型/补发手续费为空".
	if (accum.toString().length()>0){
	    // Every label ends in "/", so lastIndexOf finds the trailing separator and only that one
	    // character is removed.
	    accum.deleteCharAt(accum.lastIndexOf("/"));
	    throw new AppException(1000043L, accum.append("为空").toString());
	}
	
    }
    
    /**
     * Account-related fields are tested only when present. The fee, pledge, print, address-fee and
     * loan tests always run, and the first failure ends the method.
     */
    public void policyReissueLogicCheck(Map<String, Object> map) throws Exception{
	String policy_code = (String) map.get("POLICY_CODE");
	String biz_channel = (String)map.get("BIZ_CHANNEL");
	String reprint_fee = (String)map.get("REPRINT_FEE");
	String bank_code = (String)map.get("BANK_CODE");
	String bank_account = (String)map.get("BANK_ACCOUNT");
	String account_type = (String)map.get("ACCOUNT_TYPE");
	String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
	String organ_id=(String)map.get("ORGAN_ID");
	
	// The resolved ID is needed only by the address-fee and loan queries at the end, while the
	// earlier queries take the policy code directly.
	long policy_id = ServicePub.getPolicyId(policy_code);
	if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
	    // The account owner name must match the policy's applicant as judged by the DAO; an empty
	    // name skips the test rather than failing it.
	    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
		throw new AppException(1000043L, "账号所有人必须为保单投保人");
	    }
	    
	}
	
	if (!StringUtils.isNullOrEmpty(bank_code)) {
	    if (!dao.validateBankCode(bank_code)){
		throw new AppException(1000043L, "账号所属银行代码不存在");
	    }
	}
	
	if (!StringUtils.isNullOrEmpty(organ_id)) {
	    if (!dao.validateOrganId(organ_id)){
		throw new AppException(1000043L, "账户所属机构代码不存在");
	    }
	}
	
	if (!StringUtils.isNullOrEmpty(account_type)) {
	    // Plain string equality is used, so only the exact code "7" passes.
	    if (!"7".equals(account_type)){
		throw new AppException(1000043L, "账户类型仅支持普通卡");
	    }
	}
	
	// The fee is compared as text, so "10" passes but "10.00" or " 10" is rejected even though the
	// amount is the same.
	if (!"10".equals(reprint_fee)){
	    throw new AppException(1000043L, "手续费为10元，请重新核实");
	}
	
	if (dao.isPledgePolicy(policy_code)){
	    throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
	}
	
	if (dao.isPolicyPrint(policy_code)){
	    throw new AppException(1000043L, "该保单从未打印，请先走新契约打印");
	}
	
	// Either condition alone is enough to reject, and both produce the same message.
	if (dao.isChangeAddressFee(policy_id) || dao.isPolicyHasLoan(policy_id)){
	    throw new AppException(1000043L, "该保单信息不符，请核实");
	}
	
    }
    
    /**
     * Only presence is checked. The item loop stops at the first entry without ITEM_ID, so that
     * label appears at most once however many items lack it.
     */
    public void policyCancelBookingParamCheck(Map<String, Object> map) throws Exception{
		String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> item_list = (List<Map>) map.get("ITEM_LIST");
		
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		// A null list and an empty list are treated alike and reported with the list label instead
		// of the per-item label.
		if ((item_list == null) || (item_list.size() <= 0)){
		    accum.append("险种选项ID列表/");	    
		} else {
			for (Map mapInner : item_list){
				String itemId = (String) mapInner.get("ITEM_ID");
				if (StringUtils.isNullOrEmpty(itemId)){
				    accum.append("险种选项ID/");
				    break;
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * Only policy-level conditions are tested here. The renew/period test runs before the pledge
     * test, so a policy failing both gets the product-mismatch message.
     */
    public void policyCancelBookingLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		List<Map> item_list = (List<Map>) map.get("ITEM_LIST");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		
		if (!dao.isRenewAndPreiod(policy_id)) {
			throw new AppException(1000043L, "险种信息不符，不能进行此保全操作");
		}
		
		if (dao.isPledgePolicy(policy_code)) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
   }
    
    /**
     * In each item, fields are tested in the order ITEM_ID, PAY_YEARS, PAY_TYPE. The first gap
     * ends the whole loop, so for example an item lacking both PAY_YEARS and PAY_TYPE reports only
     * "领取年限/".
     */
    public void policyPayAlterParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> item_pay_list = (List<Map>) map.get("ITEM_PAY_LIST");
		
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if ((item_pay_list == null) || (item_pay_list.size() <= 0)){
		    accum.append("险种领取信息列表/");	    
		} else {
			for (Map mapInner : item_pay_list){
				String itemId = (String) mapInner.get("ITEM_ID");
				String payYears = (String) mapInner.get("PAY_YEARS");
				String payType = (String) mapInner.get("PAY_TYPE");
				if (StringUtils.isNullOrEmpty(itemId)){
				    accum.append("险种选项ID/");
				    break;
				}
				
				if (StringUtils.isNullOrEmpty(payYears)){
				    accum.append("领取年限/");
				    break;
				}
				
				if (StringUtils.isNullOrEmpty(payType)){
				    accum.append("领取方式代码/");
				    break;
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * First the policy must have an eligible product with no generated liability. Then each
     * requested item is checked in list order, and the first failing item throws.
     */
    public void policyPayAlterLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> item_pay_list = (List<Map>) map.get("ITEM_PAY_LIST");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		
		
		if (!dao.isPayAlterProduct(policy_id)) {
			throw new AppException(1000043L, "这张保单当前没有可操作年金领取方式变更的险种");
		}
		
		if (dao.isPayAlterLiab(policy_id)) {
			throw new AppException(1000043L, "险种责任已生成，不能进行此项保全操作");
		}
		
		for (Map mapInner : item_pay_list) {
			String item_id = (String) mapInner.get("ITEM_ID");
			String payType = (String) mapInner.get("PAY_TYPE");
			String payYears = (String) mapInner.get("PAY_YEARS");
			
			// ITEM_ID is parsed without a null test, which relies on the parameter check. A null
			// map from the DAO skips the no-change test for that item.
			Map payMap = dao.getProductPayType(Long.parseLong(item_id));
			if (payMap != null) {
				String oldPayType = (String) payMap.get("PAY_TYPE");
				// PAY_ENSURE is turned into text and compared with the request string, so a stored
				// 10 matches "10" only when toString yields exactly "10".
				String oldPayYears = ((BigDecimal)payMap.get("PAY_ENSURE")).toString();
				// The request is rejected only when both type and years equal the stored values;
				// changing either one lets it continue.
				if (payType.equals(oldPayType) && payYears.equals(oldPayYears)) {
					throw new AppException(1000043L, "险种的年金领取方式无变化");
				}
			}
			
			// Accepts only the codes "1", "4" and "5"; any other code stops here before the years
			// are examined.
			if (!"1".equals(payType) && !"4".equals(payType) && !"5".equals(payType)){
				throw new AppException(1000043L, "代码不存在");
			}
			
			// A type of "5" must come with years "0".
			if ("5".equals(payType)) {
				if (!"0".equals(payYears)) {
					throw new AppException(1000043L, "年金领取方式为趸领，年金领取年限只能是0");
				}
			}
			
			// Only types "1" and "4" reach the years test, and the years must then be one of 5,
			// 10, 15, 20 or 25. For example, type "4" with years "10" passes, while years "12"
			// throws.
			if (!"1".equals(payType) && !"4".equals(payType)) {
				throw new AppException(1000043L, "福满堂产品仅允许在年领和月领间变更");
			} else {
				// The empty branch means the listed year counts are accepted with no further
				// action.
				if ("5".equals(payYears) || "10".equals(payYears) || "15".equals(payYears) || "20".equals(payYears) || "25".equals(payYears)) {
					
				} else {
					throw new AppException(1000043L, "年金领取年限录入不正确");
				}
			}
		}
	
	}
    
    /**
     * Checks two levels: each item needs ITEM_ID and a non-empty account list, and each account
     * needs a code, flag and percentage.
     */
    public void assignInvestRateParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> product_account_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if ((product_account_list == null) || (product_account_list.size() <= 0)){
		    accum.append("险种账户信息列表/");	    
		} else {
			for (Map mapInner : product_account_list) {
				String itemId = (String) mapInner.get("ITEM_ID");
				List<Map> accountListMap = (List<Map>) mapInner.get("ACCOUNT_OWN_LIST");
				
				if (StringUtils.isNullOrEmpty(itemId)) {
					accum.append("险种选项ID/");
					break;
				}
				
				// Uses continue rather than break, so every item with an empty account list adds
				// the label again. For example, two such items yield "险种的账户信息列表/险种的账户信息列表为空".
				if ((accountListMap == null) || (accountListMap.size() <= 0)) {
					accum.append("险种的账户信息列表/");
					continue;
				}
				
				// A break here leaves only this item's account loop, so account-level labels can
				// repeat once per item.
				for (Map accMapInner : accountListMap) {
					String accountCode = (String) accMapInner.get("ACCOUNT_CODE");
					String accountProType = (String) accMapInner.get("ACCO_PRO_TYPE");
					String accountPrecent = (String) accMapInner.get("ACCO_PERCENT");
					
					if (StringUtils.isNullOrEmpty(accountCode)) {
					    accum.append("账户代码/");
					    break;
					}
					
					if (StringUtils.isNullOrEmpty(accountProType)) {
					    accum.append("新增修改标识/");
					    break;
					}
					
					if (StringUtils.isNullOrEmpty(accountPrecent)) {
					    accum.append("分配比例/");
					    break;
					}
						
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * For each item, every existing investment record must have started before the change's
     * validate time. Then each new allocation row is validated and the item's percentages must add
     * up to exactly 1.
     */
    public void assignInvestRateLogicCheck(Map<String, Object> map, long changeId) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> product_account_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		
		long policy_id = ServicePub.getPolicyId(policy_code);

		if (dao.isPledgePolicy(policy_code)) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
		
		// Loaded once for the whole request, because every item's records are compared with the
		// same validate time.
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
		
		for (Map mapInner : product_account_list) {
			List<Map> accountListMap = (List<Map>) mapInner.get("ACCOUNT_OWN_LIST");
			String iten_id = (String) mapInner.get("ITEM_ID");
			
			ContractInvestModel[] models = UnitsData.getContractInvestModelByItemId(Long.parseLong(iten_id));
			for (int i=0; i<models.length; i++) {
				// Uses a strict before(), so a record that starts exactly at the validate time is
				// also rejected.
				if (models[i].getStartTime().before(policyChangeModel.getValidateTime())) {
					
				} else {
					throw new AppException(1000043L, "上次申请生效日前不可再申请变更");
				}
			}
			
			// summed exactly so that ratios such as 0.1/0.2/0.3/0.4 add up to 1
			BigDecimal accPrecentCount = BigDecimal.ZERO;
			for (Map accMapInner : accountListMap) {
				String accCode = (String) accMapInner.get("ACCOUNT_CODE");
				String accProType = (String) accMapInner.get("ACCO_PRO_TYPE");
				// Building from the string keeps the scale written by the caller. For example,
				// "0.25" has scale 2 and "0.255" has scale 3, which the scale test below rejects.
				BigDecimal accPrecent = new BigDecimal((String) accMapInner.get("ACCO_PERCENT"));
				double accPrecentVal = accPrecent.doubleValue();
				
				// The running sum is kept per item and reset for each item. It is added before the
				// row's own checks, but any failing row throws before the total matters.
				accPrecentCount = accPrecentCount.add(accPrecent);
				
				if (!dao.isProductFund(policy_code, accCode)) {
					throw new AppException(1000043L, "账户代码不存在");
				}
				
				if (!("0".equals(accProType) || "1".equals(accProType))) {
					throw new AppException(1000043L, "新增修改标识代码不存在");
				}
				
				// Both bounds are inclusive, so 0 and 1 are accepted.
				if (accPrecentVal>1 || accPrecentVal<0) {
					throw new AppException(1000043L, "请输入一个0到1之间的数字");
				}
				
				// At most two decimal places are allowed: "0.3" and "0.30" pass, but "0.333"
				// fails.
				if (accPrecent.scale() > 2) { 
					throw new AppException(1000043L, "分配比例不正确");
				}
				
				// Flag "0" marks a new account and so requires that the policy has no contract
				// invest record for that code; flag "1" below requires that one exists.
				if ("0".equals(accProType)) {
					if (dao.isContractInvest(policy_code, accCode)) {
						throw new AppException(1000043L, "账户代码与新增修改标识字段关系不匹配");
					}
				}
				
				if ("1".equals(accProType)) {
					if (!dao.isContractInvest(policy_code, accCode)) {
						throw new AppException(1000043L, "账户代码与新增修改标识字段关系不匹配");
					}
				}
				
			}
			// compareTo ignores scale, so "0.50" plus "0.50" gives 1.00, which matches ONE. An
			// item whose rows were all skipped would keep a sum of zero and fail here.
			if (accPrecentCount.compareTo(BigDecimal.ONE) != 0) {
				throw new AppException(1000043L, "投资账户分配比例之和不等于1");
			}
		}
		
    }
    
    /**
     * Uses the same presence rules as the cancel-booking check: a non-empty item list whose
     * entries all carry ITEM_ID.
     */
    public void reducePaidupParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> item_list = (List<Map>) map.get("ITEM_LIST");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if ((item_list == null) || (item_list.size() <= 0)){
		    accum.append(" 险种选项ID列表/");	    
		} else {
			for (Map mapInner : item_list){
				String itemId = (String) mapInner.get("ITEM_ID");
				if (StringUtils.isNullOrEmpty(itemId)){
				    accum.append("险种选项ID/");
				    break;
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * Runs the policy-level eligibility and pledge tests once, then requires each item to be a
     * valid decision item whose reduced paid-up amount reaches that item's minimum.
     */
    public void reducePaidupLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");		
		List<Map> item_list = (List<Map>) map.get("ITEM_LIST");

		long policy_id = ServicePub.getPolicyId(policy_code);
		
		if (!dao.isValidPolicyForReducePaidup(policy_code)) {
			throw new AppException(1000043L, "保单信息不符，不能进行此保全操作");
		}
		
		if (dao.isPledgePolicy(policy_code)) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
		
		for (Map mapInner : item_list) {
			long itemId = Long.parseLong((String) mapInner.get("ITEM_ID"));
			if (!dao.isDecisionPolicy(policy_id, itemId)) {
				throw new AppException(1000043L, "该保单险种非标体险种或险种非有效状态，不能进行此保全操作");
			}
			
			// The DAO result is truncated by longValue before comparison. For example, 499999.9
			// becomes 499999 and fails the 500000 threshold.
			long reducePaidup = dao.calcReducePaidup(itemId, 0L).longValue();
			Log.debug(InternetServiceImpl.class, "dev.trace ====>>>>减额缴清后的险种最低保额:" + reducePaidup);
			
			// Internal ID 1047 has its own floor of 500000, and every other item uses 1000.
			if (dao.getInternalId(itemId)==1047) {
				if (reducePaidup < 500000) {
					throw new AppException(1000043L, "1047-卓越人生定寿减额缴清后的保额不低于50万");
				}
			} else {
				if (reducePaidup < 1000) {
					throw new AppException(1000043L, "减额缴清后的保额不低于1000元");
				}
			}
		}
		
	}
    
    /**
     * Requires the channel, the policy code and all five bank account fields.
     */
    public void policyEndAutoPremParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_code)){
		    accum.append("账号所属银行/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_account)){
		    accum.append("收费账号/");	    
		}
		
		if (StringUtils.isNullOrEmpty(account_type)){
		    accum.append("账号类型/");	    
		}
		
		if (StringUtils.isNullOrEmpty(acco_owwer_name)){
		    accum.append("账号所有人/");	    
		}
		
		if (StringUtils.isNullOrEmpty(organ_id)){
		    accum.append("账户所属机构/");	    
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
	}
    
    /**
     * Account fields are validated only when present. The contract master model then supplies the
     * premium status, which must be 7, and the loan status, where "1" rejects.
     */
    public void policyEndAutoPremLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		
		if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
		    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
			throw new AppException(1000043L, "账号所有人必须为保单投保人");
		    }
		    
		}
		
		if (!StringUtils.isNullOrEmpty(bank_code)) {
		    if (!dao.validateBankCode(bank_code)){
			throw new AppException(1000043L, "账号所属银行代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(organ_id)) {
		    if (!dao.validateOrganId(organ_id)){
			throw new AppException(1000043L, "账户所属机构代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(account_type)) {
		    if (!"7".equals(account_type)){
			throw new AppException(1000043L, "账户类型仅支持普通卡");
		    }
		}
		
		// The status is compared as a long after unboxing.
		if (contractMasterModel.getPremStatus().longValue() != 7){
		    throw new AppException(1000043L, "保单的缴费状态不为自动保费垫缴状态，不能做结束自动垫缴保费这个保全");
		}
		
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
    }
    
    /**
     * Unlike assignInvestRateParamCheck, an item with an empty account list breaks the outer loop,
     * so later items are not examined and the label appears once.
     */
    public void investPartialSurrenderParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		List<Map> product_account_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_code)){
		    accum.append("账号所属银行/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_account)){
		    accum.append("收费账号/");	    
		}
		
		if (StringUtils.isNullOrEmpty(account_type)){
		    accum.append("账号类型/");	    
		}
		
		if (StringUtils.isNullOrEmpty(acco_owwer_name)){
		    accum.append("账号所有人/");	    
		}
		
		if (StringUtils.isNullOrEmpty(organ_id)){
		    accum.append("账户所属机构/");	    
		}
		
		if ((product_account_list == null) || (product_account_list.size() <= 0)){
		    accum.append("险种账户信息列表/");	    
		} else {
			for (Map mapInner : product_account_list){
				String item_id = (String) mapInner.get("ITEM_ID");
				List<Map> account_own_list = (List<Map>) mapInner.get("ACCOUNT_OWN_LIST");
				
				if (StringUtils.isNullOrEmpty(item_id)){
				    accum.append("险种选项ID/");
				    break;
				}
				
				if ((account_own_list == null) || (account_own_list.size() <= 0)){
					accum.append("险种的账户信息列表/");
					break;
				} else {
					for (Map mapInners : account_own_list){
						String account_code = (String) mapInners.get("ACCOUNT_CODE");
						String apply_unit = (String) mapInners.get("APPLY_UNITS");
						
						if (StringUtils.isNullOrEmpty(account_code)){
						    accum.append("账户代码/");
						    break;
						}
						
						if (StringUtils.isNullOrEmpty(apply_unit)) {
						    accum.append("领取单位数/");
						    break;
						}
					}
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * For each item, the requested units are summed and each requested account is matched against
     * the item's investment records. The request must not exceed the available units, the product
     * may impose a minimum total, and at least one account must keep units after the withdrawal.
     */
    public void investPartialSurrenderLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		List<Map> product_aacount_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		
		if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
		    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
			throw new AppException(1000043L, "账号所有人必须为保单投保人");
		    }
		    
		}
		
		if (!StringUtils.isNullOrEmpty(bank_code)) {
		    if (!dao.validateBankCode(bank_code)){
			throw new AppException(1000043L, "账号所属银行代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(organ_id)) {
		    if (!dao.validateOrganId(organ_id)){
			throw new AppException(1000043L, "账户所属机构代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(account_type)) {
		    if (!"7".equals(account_type)){
			throw new AppException(1000043L, "账户类型仅支持普通卡");
		    }
		}
		
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
		
		for (Map mapInner : product_aacount_list) {
			// The flag is reset for each item, so the remaining-units rule is enforced item by
			// item, not across the whole request.
			boolean flag = false;
			
			String itemId = (String) mapInner.get("ITEM_ID");
			ContractProduct product = ContractProduct.findByPrimaryKey(Long.parseLong(itemId));
			BigDecimal apply_units_count = new BigDecimal("0");
			
			List<Map> account_own_list = (List<Map>) mapInner.get("ACCOUNT_OWN_LIST");
			for (Map mapInners : account_own_list) {
				String account_code = (String) mapInners.get("ACCOUNT_CODE");
				String apply_units = (String) mapInners.get("APPLY_UNITS");
				
				// Added before the account is matched, so the product minimum below uses the full
				// requested total even for accounts that were skipped.
				apply_units_count = apply_units_count.add(new BigDecimal(apply_units));
				
				// The lookup depends only on the item, so every account row of the same item reads
				// the same set of records.
				ContractInvest [] investInfos = ContractInvest.findByItemId(Long.parseLong(itemId));
				// With no records the account row is skipped entirely: it neither raises the
				// unknown-code error nor sets the flag.
				if (investInfos == null) {
					continue;
				}
				
				FundSurrenderInfo[] accountInfos = new FundSurrenderInfo[investInfos.length];
		        for (int i=0; i<investInfos.length; i++) {
		        	accountInfos[i] = new FundSurrenderInfo();
		        	// The record is copied into a FundSurrenderInfo so that its code and unit
		        	// getters can be read below.
		        	ClassClone.cloneClassData(investInfos[i], accountInfos[i]);
		        	
		        	String accountCode = accountInfos[i].getAccountCode();
		        	BigDecimal accumUnit = accountInfos[i].getAccumUnits();
		        	BigDecimal applyUnit = accountInfos[i].getApplyUnits();
		        	
		        	// A non-matching record raises the unknown-code error only when it is the last
		        	// one, so the error means no record carried the requested code. An empty array
		        	// raises nothing.
		        	if (!account_code.equals(accountCode)) {
		        		if (i==investInfos.length-1) {
			        		throw new AppException(1000043L, "账户代码不存在");
		        		}
		        		continue;
		        	}
		        	
		        	// Available units are the accumulated units minus units already applied for.
		        	// For example, 1200 accumulated and 200 applied leave 1000.
		        	BigDecimal unit = accumUnit.subtract(applyUnit);
		        	
		        	// With 1000 available, a request of 1000 passes because compareTo returns 0,
		        	// while 1000.5 throws.
		        	if ((new BigDecimal(apply_units)).compareTo(unit) == 1) {
		        		throw new AppException(1000043L, "本次领取的单位数不允许大于（现有基金单位数-已申请卖出单位数）");
		        	}
		        	
		        	BigDecimal remnantUnit = unit.subtract(new BigDecimal(apply_units));
		        	Log.info(InternetServiceCheck.class, "dev.trace ====>>>>accumUnit:" + accumUnit + ",applyUnit:" + applyUnit + ",unit:" + unit + ",remnantUnit：" + remnantUnit);
		        	
		        	// Continuing the example, a request of 1000 leaves 0 and does not set the
		        	// flag, while a request of 900 leaves 100 and sets it.
		        	if (remnantUnit.compareTo(new BigDecimal("0.0")) == 1) {
		        		flag = true;
		        	}
		        	// Stops at the first record whose code matches, so later records with the same
		        	// code are not examined.
		        	break;
		        }
			}
			
			// The minimum applies to the truncated total: 499.9 becomes 499 and fails the floor of
			// 500 for product 1044. Products not listed have no minimum, and a null product skips
			// this test.
			if (product != null) {
				String productId = product.getProductId().toString();
				if ("1044".equals(productId)) {
					if (apply_units_count.longValue() < 500) {
						throw new AppException(1000043L, "您领取的单位数小于最低可领取单位数，请重新输入");
					}
				} else if ("3449".equals(productId) || "3454".equals(productId)
						|| "3455".equals(productId) || "1083".equals(productId)) {
					if (apply_units_count.longValue() < 1000) {
						throw new AppException(1000043L, "您领取的单位数小于最低可领取单位数，请重新输入");
					}
				}
			}
			
			if (!flag) {
				throw new AppException(1000043L, "部分领取后必须保证至少有一个投资账户剩余的基金单位数大于零");
			}
			
		}
    }
    
    /**
     * FIRST_PREM is always required. A non-zero premium makes all five bank fields required, while
     * a zero premium allows them to be omitted only if all of them are.
     */
    public void addUniversalParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id = (String)map.get("ORGAN_ID");
		String first_prem = (String)map.get("FIRST_PREM");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if (StringUtils.isNullOrEmpty(first_prem)){
		    accum.append("首期保费/");	    
		}
		
		// The test uses longValue, so "0.5" counts as zero. A non-numeric premium makes the
		// BigDecimal constructor throw NumberFormatException instead of producing a label.
		if (!StringUtils.isNullOrEmpty(first_prem) && (new BigDecimal(first_prem)).longValue() != 0){
			if (StringUtils.isNullOrEmpty(bank_code)){
			    accum.append("账号所属银行/");	    
			}
			
			if (StringUtils.isNullOrEmpty(bank_account)){
			    accum.append("收费账号/");	    
			}
			
			if (StringUtils.isNullOrEmpty(account_type)){
			    accum.append("账号类型/");	    
			}
			
			if (StringUtils.isNullOrEmpty(acco_owwer_name)){
			    accum.append("账号所有人/");	    
			}
			
			if (StringUtils.isNullOrEmpty(organ_id)){
			    accum.append("账户所属机构/");	    
			}
		} else {
			// When any one bank field is given with a zero premium, the rest become required. For
			// example, with "0" and only BANK_CODE supplied, the other four labels are reported.
			if (!(StringUtils.isNullOrEmpty(bank_code) && StringUtils.isNullOrEmpty(bank_account) && StringUtils.isNullOrEmpty(account_type) && StringUtils.isNullOrEmpty(acco_owwer_name)
					&& StringUtils.isNullOrEmpty(organ_id))){
				if (StringUtils.isNullOrEmpty(bank_code)){
				    accum.append("账号所属银行/");	    
				}
				
				if (StringUtils.isNullOrEmpty(bank_account)){
				    accum.append("收费账号/");	    
				}
				
				if (StringUtils.isNullOrEmpty(account_type)){
				    accum.append("账号类型/");	    
				}
				
				if (StringUtils.isNullOrEmpty(acco_owwer_name)){
				    accum.append("账号所有人/");	    
				}
				
				if (StringUtils.isNullOrEmpty(organ_id)){
				    accum.append("账户所属机构/");	    
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * Checks that the requested universal product is on sale and that the supplied account fields
     * are valid. It then applies the per-product single-account and authorisation rules, and walks
     * every product on the policy to find one that allows the addition while enforcing premium,
     * age and count limits. flg and existTimesFlag collect the outcome, and the method throws at
     * the end if either is unset.
     */
    public void addUniversalLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id = (String)map.get("ORGAN_ID");
		String first_prem = (String)map.get("FIRST_PREM");
		// Read from the lowercase key "change_id" as a Long and unboxed, so a missing entry throws
		// instead of defaulting to zero.
		long change_id = (Long)map.get("change_id");
		String internal_id = (String)map.get("INTERNAL_ID");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		
		ContractProduct[] products = ContractProduct.findByPolicyId(policy_id);
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
		
		AddUniversalBean bean=new AddUniversalBean();
		// flg becomes 1 once any product allows the addition; tempFlg becomes 1 only when the
		// authorisation test below runs and passes.
		int flg=0;
		int tempFlg = 0;
		boolean existTimesFlag = false;
		
		ProductLifeModel productModel = UnitsData.getProductLifeByInternalId(internal_id);
		Timestamp time=productModel.getEndDate();
		// A product whose end date is already past cannot be added. An end date equal to the
		// current time does not compare as earlier, so it passes.
		if(time!=null&&!"".equals(time.toString())&& time.compareTo(new Date())<0)
		{
			throw new AppException(1000043L, "该万能产品已经停售，不允许新增！");
		}
		Timestamp startDate=productModel.getStartDate();
		// A start date later than now means the product is not yet on sale.
		if(startDate!=null&&!"".equals(startDate.toString())&& startDate.compareTo(new Date())>0)
		{
			throw new AppException(1000043L, "该万能产品未起售，不允许新增！");
		}
		
		if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
		    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
			throw new AppException(1000043L, "账号所有人必须为保单投保人");
		    }
		    
		}
		
		if (!StringUtils.isNullOrEmpty(bank_code)) {
		    if (!dao.validateBankCode(bank_code)){
			throw new AppException(1000043L, "账号所属银行代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(organ_id)) {
		    if (!dao.validateOrganId(organ_id)){
			throw new AppException(1000043L, "账户所属机构代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(account_type)) {
		    if (!"7".equals(account_type)){
			throw new AppException(1000043L, "账户类型仅支持普通卡");
		    }
		}
	    
		// An overdue-manage value of "2" rejects the request before any product is examined.
		if ("2".equals(contractMasterModel.getOverdueManage())) {
			throw new AppException(1000043L, "保单上不存在可新增万能账户的险种");
	    }

		// For these internal IDs the applicant may hold only one valid universal account and the
		// policy must not already have one.
		if("1133".equals(internal_id)||"1163".equals(internal_id) || "1192".equals(internal_id) || "1193".equals(internal_id) || "3487".equals(internal_id)|| "3611".equals(internal_id)){
			if (dao.getValidateUniversNew(contractMasterModel.getApplicantId().longValue())) {
	    		throw new AppException(1000043L, "投保人只能存在一个有效的万能账户");	    		
			}	
			
			if(dao.hasValidProductLifeNew(policy_code)){
				throw new AppException(1000043L, "保单已经存在万能账户");
			}
			
			// On sell channel 3, the request is refused when the DAO returns another internal ID
			// that is already linked. That product's abbreviation is looked up only to build the
			// message.
			if(contractMasterModel.getSellChannel().intValue()==3){
				String otherInternalId=dao.getLinkedBankOthers(policy_id);
				if(otherInternalId!=null&&!"".equals(otherInternalId)){
					 productModel = UnitsData.getProductLifeByInternalId(String.valueOf(otherInternalId));
					 String productAbbr= productModel.getProductAbbr();
	             	throw new AppException(1000043L, "保单已关联过其他保单的银险万能"+productAbbr+"账户，不可新增万能账户！");
				}
			}
		}

		// Except for 1179, 1192, 1193 and 3611, a policy for which getIsUniversal returns 0 must
		// pass checkAddAuth with a result of 1. Passing sets tempFlg, which only the 1158 branch
		// reads.
		if (!"1179".equals(internal_id) && !"1192".equals(internal_id) && !"1193".equals(internal_id) && !"3611".equals(internal_id)){
			if (dao.getIsUniversal(policy_id, change_id).intValue() == 0){
				
		        AddUniversalDAO auDao=new AddUniversalDAO();
		        if (auDao.checkAddAuth(change_id, internal_id, 0) != 1){
					throw new AppException(1000043L, "不满足最低保额或保费要求，不能添加万能账户");
		        }
		        tempFlg = 1;
			}
		}
			
	    // Each product is examined once. Products with a precontract withdrawal are skipped
	    // entirely, so they neither set flg nor face any limit.
	    for (int i = 0; i < products.length; i++) {
	    	int product_id = products[i].getProductId().intValue();
		    boolean havaCanceMain = bean.isPrecontractWithdraw(policy_id,product_id);
		    if (havaCanceMain){
		    	continue;
		    }
		    
		    // On channel 1, existTimesFlag is set for every remaining product, and flg only for
		    // the listed product IDs.
		    if ("1133".equals(internal_id) || "3487".equals(internal_id)) {
				if (contractMasterModel.getSellChannel().intValue()==1){
					if(product_id==1132||product_id==1120||product_id==1109||product_id==1084||product_id==1107||product_id==1108
							||product_id==1138||product_id==1134||product_id==1152||product_id==1158||product_id==1155||product_id==1160||product_id==1172
							 ||product_id==1174||product_id==1178||product_id==1191){
						flg=1;
					}
					existTimesFlag = true;
				}	
				
				if(contractMasterModel.getSellChannel().intValue()==3){
					if(product_id==3486|| product_id==3485 || product_id==3456|| product_id==3458 
							|| product_id==3467 || product_id==3468 || product_id==3469 || product_id==3470
							|| product_id==3461 || product_id==3499||product_id==3603||product_id==3606
                            ||product_id==3609){
						flg=1;
						
					}
					// Calls getRemainTimes twice. With a standard count of 10, remaining values
					// from 0 to 8 leave existTimesFlag unchanged, while -1 or 9 and above set it.
					if(-1<bean.getRemainTimes(policy_id) && bean.getRemainTimes(policy_id)<bean.getStandardTimes(policy_id,10)-1){
						
					}else{
						existTimesFlag = true;
					}
				}	
					
				
				// The first-premium floor depends on the product. Here 1134 rejects only negative
				// amounts, and 1138 and 1152 need at least 10000.
				if (products[i].getProductId().intValue()==1134){
					if((new BigDecimal(first_prem)).doubleValue()<0){
					    throw new AppException(1000043L, "稳赢一号新增万能账户时，新增险种的首期保费最低金额为0元");
					}
				}else if (products[i].getProductId().intValue()==1138 || products[i].getProductId().intValue()==1152){
			    	if((new BigDecimal(first_prem)).doubleValue() < 10000){
					    throw new AppException(1000043L, "恒赢两全、稳赢二号新增万能账户时，新增险种的首期保费最低金额为10000元");
					}
				}else if (products[i].getProductId().intValue()==1174 || products[i].getProductId().intValue()==1160
						 ||products[i].getProductId().intValue()==1178|| products[i].getProductId().intValue()==1191) {
				    // Zero is allowed, but any non-zero amount must reach 2000: 1500 fails and
				    // 2000 passes.
				    if((new BigDecimal(first_prem)).doubleValue() !=0 &&(new BigDecimal(first_prem)).doubleValue() < 2000){
						throw new AppException(1000043L, "搭配金账户时，金账户若非零元新增则首期保费不低于2000元");
					}
					
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// The applicant age is computed for today's date written as yyyy-MM-dd and the
					// product's first insured. It is then parsed as an int, so a non-numeric
					// result throws NumberFormatException.
					String age=bean.getApplicateAgebtPolicyId(policy_id, df.format(new Date()), products[i].getInsured1().longValue());
					if(Integer.parseInt(age)>60){
						if(products[i].getProductId().intValue()==1178){
							throw new AppException(1000043L, "太平卓越优享终身年金保险（分红型）-1178搭配金账户时，最高转入年龄不超过60周岁");
						}
						if(products[i].getProductId().intValue()==1191){
							throw new AppException(1000043L, "太平欣悦一生保险-1191搭配金账户时，最高转入年龄不超过60周岁");
						}
					}	
				}
				else if(products[i].getProductId().intValue()==1155){
					Date insurePayDate = dao.getInsurePlanDate(policy_id);
					// The 2000 floor for 1155 applies only when the change was applied for before
					// the date that DateUtils.addMonth returns for the insure plan date and -3.
					if(policyChangeModel.getApplyTime().compareTo((Date) DateUtils.addMonth(insurePayDate, -3))<0
							&& (new BigDecimal(first_prem)).doubleValue() < 2000){
						throw new AppException(1000043L, "首期保费最低金额为2000元");
					}
				}
				else if(products[i].getProductId().intValue()==3499){

					bean.check3495Anniversary(policyChangeModel.getChangeId());
					// This is the reverse of the channel-3 test above: a remaining count inside
					// the window rejects product 3499 with code 35338.
					if(-1<bean.getRemainTimes(policy_id) && bean.getRemainTimes(policy_id)<bean.getStandardTimes(policy_id,10)-1){
						throw new AppException(35338L);
					}	
					
					
				}
				else if(products[i].getProductId().intValue()==1172){
					// Inside the hesitation period product 1172 has no floor; outside it the
					// premium must reach 2000.
					if(!InternetInterfaceDao.isHesitatePeriod(policy_id, new Date())
							&& (new BigDecimal(first_prem)).doubleValue() < 2000){
						throw new AppException(1000043L, "首期保费最低金额为2000元");
					}
				}
				else if(products[i].getProductId().intValue()==1158 && tempFlg==1){
					if((new BigDecimal(first_prem)).doubleValue() > 0 && (new BigDecimal(first_prem)).doubleValue() < 2000){
						throw new AppException(1000043L, "活动期内盛世赢家新增金账户，金账户首期保费需不低于2000");
					}
				}
				else{
					// Premiums below 2000 are rejected unless the product ID is in the exempt
					// list.
					if((new BigDecimal(first_prem)).doubleValue() < 2000){
						if(products[i].getProductId().intValue()==3461||products[i].getProductId().intValue()==3603||
								products[i].getProductId().intValue()==3606||products[i].getProductId().intValue()==3606 ||
								product_id==1191
						  ){

						}else{
							throw new AppException(1000043L, "首期保费最低金额为2000元");
						}
					}
					
				}
		    }
		    // For 1163, flg and existTimesFlag are set on every non-skipped product. The premium,
		    // DAO and age tests are repeated for each product.
		    if ("1163".equals(internal_id)) {
				flg = 1;
				existTimesFlag = true;
				// For the listed products, a premium strictly between 0 and 100000 is rejected;
				// zero and 100000 pass.
				if ((products[i].getProductId().intValue()==1191 || products[i].getProductId().intValue()==1174
						|| products[i].getProductId().intValue()==1160 || products[i].getProductId().intValue()==1178
						|| products[i].getProductId().intValue()==1155 || products[i].getProductId().intValue()==1158)
						&& (new BigDecimal(first_prem)).doubleValue() > 0 && (new BigDecimal(first_prem)).doubleValue() < 100000) {
					throw new AppException(1000043L, "钻石账户首期保费不小于100000");
				}
				if (dao.checkAddUniversal1163(change_id, "1163", first_prem) != 1) {
					throw new AppException(1000043L, "此保单不可新增1163-钻石账户");
				}
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String age=bean.getApplicateAgebtPolicyId(policy_id, df.format(new Date()), products[i].getInsured1().longValue());
				// The age limit is 70 here and rejects only the four products named in the
				// branches below.
				if(Integer.parseInt(age)>70){
					if(products[i].getProductId().intValue()==1178){
						throw new AppException(1000043L, "太平卓越优享终身年金保险（分红型）-1178搭配钻石账户时，最高转入年龄不超过70周岁");
					}
					if(products[i].getProductId().intValue()==1191){
						throw new AppException(1000043L, "太平欣悦一生保险-1191搭配钻石账户时，最高转入年龄不超过70周岁");
					}
					if(products[i].getProductId().intValue()==1158){
						throw new AppException(1000043L, "太平盛世赢家终身年金保险-1158搭配钻石账户时，最高转入年龄不超过70周岁");
					}
					if(products[i].getProductId().intValue()==1155){
						throw new AppException(1000043L, "太平悦享金生终身年金保险-1155搭配钻石账户时，最高转入年龄不超过70周岁");
					}
				}
		    }
		    if ("1179".equals(internal_id)) {
	    		ParaDAOImpl paraDao = new ParaDAOImpl();
	    		// The parameter value is searched with indexOf, which is a substring match. For
	    		// example, a value containing "11581" would also match product 1158.
	    		if (product_id==1178 || paraDao.getValue(865).getParaValue().indexOf(""+product_id) >= 0) {
	    			flg = 1;
	    		}
	    		// An existing 1179 product blocks the request unless its liability state is 3.
	    		if (product_id==1179 && products[i].getLiabilityState().intValue()!=3) {
	    			throw new AppException(1000043L, "保单已存在盈账户");
	    		}
				
				// The premium must be at least 10000 and leave no remainder modulo 1000: 12000
				// passes, while 12500 and 9000 fail.
				if ((new BigDecimal(first_prem)).doubleValue() < 10000 || (new BigDecimal(first_prem)).doubleValue()%1000!=0) {
					throw new AppException(1000043L, "盈账户首期保费不小于10000且为1000元的整数倍");
				}
				
	    		// The product's total premium is compared with the cap before the request's own
	    		// premium is added.
	    		if (dao.getProductAllPreminum(1179) >= 500000000) {
					throw new AppException(1000043L, "盈账户已超出总承保保费上限，不允许继续投保");
				}
	    		
	    		AddUniversalDAO unDao=new AddUniversalDAO();
	    		// The first premium may not exceed the total renewal premium still due on the
	    		// policy.
	    		if (new BigDecimal(first_prem).compareTo(unDao.getAllRenewPrem(policy_id))>0){
					throw new AppException(1000043L, "盈账户首期保费超过保单剩余总续期应缴保费");
	    		}
	    		
				existTimesFlag = true;
		    }
			if ("1192".equals(internal_id) || "3611".equals(internal_id)) {
				flg = 1;
				existTimesFlag = true;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String age=bean.getApplicateAgebtPolicyId(policy_id, df.format(new Date()), products[i].getInsured1().longValue());
				// For 1192 and 3611 the limit is age 60; 1193 below uses 70. Each is tested
				// against every product's first insured.
				if(Integer.parseInt(age)>60){
						throw new AppException(1000043L, "超过万能账户最高转入年龄");
				}
			}
			if ("1193".equals(internal_id)) {
				flg = 1;
				existTimesFlag = true;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String age=bean.getApplicateAgebtPolicyId(policy_id, df.format(new Date()), products[i].getInsured1().longValue());
				if(Integer.parseInt(age)>70){
						throw new AppException(1000043L, "超过万能账户最高转入年龄");
				}
			}
    	}

	    // Tested before existTimesFlag, so a policy with no eligible product gets this message
	    // rather than code 35338.
	    if (flg==0){
		    throw new AppException(1000043L, "保单上不存在可新增万能账户的险种");
    	}
	    if(!existTimesFlag){
	          throw new AppException(35338L);
	    }
	    
    }
    
    /**
     * Each item needs an ITEM_ID and an APPLY_VALUE. The first gap ends the loop, so at most one
     * item-level label is added.
     */
    public void universalPartialSurrenderParamCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		List<Map> product_aacount_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_code)){
		    accum.append("账号所属银行/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_account)){
		    accum.append("收费账号/");	    
		}
		
		if (StringUtils.isNullOrEmpty(account_type)){
		    accum.append("账号类型/");	    
		}
		
		if (StringUtils.isNullOrEmpty(acco_owwer_name)){
		    accum.append("账号所有人/");	    
		}
		
		if (StringUtils.isNullOrEmpty(organ_id)){
		    accum.append("账户所属机构/");	    
		}
		
		if ((product_aacount_list == null) || (product_aacount_list.size() <= 0)){
		    accum.append("险种账户信息列表/");	    
		} else {
			for (Map mapInner : product_aacount_list){
				String item_id = (String) mapInner.get("ITEM_ID");
				String apply_value = (String) mapInner.get("APPLY_VALUE");
				
				if (StringUtils.isNullOrEmpty(item_id)){
				    accum.append("险种选项ID/");
				    break;
				}
				
				if (StringUtils.isNullOrEmpty(apply_value)) {
				    accum.append("部分领取金额/");
				    break;
				}
			}
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * Runs the policy-level tests once: loan, account fields, pledge, unpaid fees and hesitation
     * period. Each item must then withdraw at least 1000 and leave at least 5000 after the
     * withdrawal and any reserved renewal premium.
     */
    public void universalPartialSurrenderLogicCheck(Map<String, Object> map) throws Exception{
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String policy_code = (String) map.get("POLICY_CODE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		List<Map> product_aacount_list = (List<Map>) map.get("PRODUCT_ACCOUNT_LIST");
		// CHANGE_ID is read through toString, so any type whose text is a number works. It is
		// parsed with Long.parseLong further down.
		String changeId = map.get("CHANGE_ID").toString();

		long policy_id = ServicePub.getPolicyId(policy_code);
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
		
		ValidateBaseBean bean = new ValidateBaseBean();
		// A loan found by the bean raises message code 33960 with no text, before any account
		// field is examined.
		if(bean.checkPolicyHasLoanByPol(policy_id, "1")){
		    throw new AppException(33960L);
		}
		if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
		    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
			throw new AppException(1000043L, "账号所有人必须为保单投保人");
		    }
		    
		}
		
		if (!StringUtils.isNullOrEmpty(bank_code)) {
		    if (!dao.validateBankCode(bank_code)){
			throw new AppException(1000043L, "账号所属银行代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(organ_id)) {
		    if (!dao.validateOrganId(organ_id)){
			throw new AppException(1000043L, "账户所属机构代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(account_type)) {
		    if (!"7".equals(account_type)){
			throw new AppException(1000043L, "账户类型仅支持普通卡");
		    }
		}
		
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
		
		if (vdao.hasUnpaidReceivableFee(policy_id)){
		    throw new AppException(1000043L, "请先进行保全收费，回销相应的保全暂收费用");
		}
		
		
		
		OmniPartialSurrenderDAO psDao = new OmniPartialSurrenderDAO();
		// A result of 0 from the hesitation query rejects the request.
		if (psDao.ifInHesitatePeriod(Long.parseLong(changeId))==0) {
			throw new AppException(1000043L, "该保单在犹豫期内，不允许进行万能险种部分领取操作");
		}
		
		for (Map mapInner : product_aacount_list) {
			String item_id = (String) mapInner.get("ITEM_ID");
			String apply_value = (String) mapInner.get("APPLY_VALUE");
			
			// Reset for each item, and non-zero only for products 1179 and 1182.
			BigDecimal renewPrem = new BigDecimal("0");
			// The query does not depend on the item, so it returns the same result on every pass;
			// it is repeated once per item.
			if (dao.checkPolicyChange307(policy_id, Long.parseLong(changeId))) {
				throw new AppException(1000043L, "该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作");
			}

			// The amount is truncated first, so 999.99 becomes 999 and is rejected.
			if ((new BigDecimal(apply_value)).longValue() < 1000) {
				throw new AppException(1000043L, "万能险种部分领取账户最低可领取金额为1000元");
			}
			
			BigDecimal interest_capital = dao.getProductUniversalAccount(Long.parseLong(item_id));
			
			ContractProduct product = ContractProduct.findByPrimaryKey(Long.parseLong(item_id));
			BigDecimal productId = product.getProductId();
			
			if (productId.intValue() == 1179 || productId.intValue() == 1182) {
				OmniPartialSurrenderDAO omniDao = new OmniPartialSurrenderDAO();
				renewPrem = omniDao.getRenewPremForUniversal(product.getPolicyId().longValue());
			}
			
			// The account balance, minus the withdrawal, minus the reserved renewal premium must
			// stay at 5000 or more. For example, a balance of 10000 allows a withdrawal of 5000
			// but not 5001.
			if (interest_capital.subtract(new BigDecimal(apply_value)).subtract(renewPrem).compareTo(new BigDecimal("5000")) == -1) {
				throw new AppException(1000043L, "万能险种部分领取后账户保留最低金额应为5000元");
			}
		}
    }
    
    /**
     * Requires the channel, the policy code and all five bank account fields.
     */
    public void endPremHolidayParamCheck(Map<String, Object> map) throws Exception{
    	String policy_code = (String) map.get("POLICY_CODE");
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		
		StringBuilder accum = new StringBuilder();
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    accum.append("渠道类型/");
		} 
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    accum.append("保单号码/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_code)){
		    accum.append("账号所属银行/");	    
		}
		
		if (StringUtils.isNullOrEmpty(bank_account)){
		    accum.append("付费账号/");	    
		}
		
		if (StringUtils.isNullOrEmpty(account_type)){
		    accum.append("账号类型/");	    
		}
		
		if (StringUtils.isNullOrEmpty(acco_owwer_name)){
		    accum.append("账号所有人/");	    
		}
		
		if (StringUtils.isNullOrEmpty(organ_id)){
		    accum.append("账户所属机构/");	    
		}
		
		if (accum.toString().length()>0){
		    accum.deleteCharAt(accum.lastIndexOf("/"));
		    throw new AppException(1000043L, accum.append("为空").toString());
		}
    }
    
    /**
     * Account fields are validated only when present. The pledge test runs before the
     * investment-product test.
     */
    public void endPremHolidayLogicCheck(Map<String, Object> map) throws Exception{
    	String policy_code = (String) map.get("POLICY_CODE");
    	String biz_channel = (String)map.get("BIZ_CHANNEL");
		String reprint_fee = (String)map.get("REPRINT_FEE");
		String bank_code = (String)map.get("BANK_CODE");
		String bank_account = (String)map.get("BANK_ACCOUNT");
		String account_type = (String)map.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
		String organ_id=(String)map.get("ORGAN_ID");
		
		long policy_id = ServicePub.getPolicyId(policy_code);
		
		if (!StringUtils.isNullOrEmpty(acco_owwer_name)) {
		    if (!dao.validateApplicate(policy_code, acco_owwer_name)){
			throw new AppException(1000043L, "账号所有人必须为保单投保人");
		    }
		    
		}
		
		if (!StringUtils.isNullOrEmpty(bank_code)) {
		    if (!dao.validateBankCode(bank_code)){
			throw new AppException(1000043L, "账号所属银行代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(organ_id)) {
		    if (!dao.validateOrganId(organ_id)){
			throw new AppException(1000043L, "账户所属机构代码不存在");
		    }
		}
		
		if (!StringUtils.isNullOrEmpty(account_type)) {
		    if (!"7".equals(account_type)){
			throw new AppException(1000043L, "账户类型仅支持普通卡");
		    }
		}
		
		if (dao.isPledgePolicy(policy_code)) {
			throw new AppException(1000043L, "该保单质押未解除，不能进行此项保全操作");
		}
		
		if (!dao.checkInvestProd(policy_code)) {
			throw new AppException(1000043L, "该保单险种必须为年缴的有效投连险种，请核实");
		}
    }
    
    /**
     * ACTION_ID selects service ID 202 or 201; any other value leaves 0 for the service validity
     * test. The request must also name an existing policy, a change in status "0" that belongs to
     * that policy, and a persuade flag from "0" to "4".
     */
    public void hesitateCancelConfirmCheck(Map map) throws Exception{
		String policy_code = (String) map.get("POLICY_CODE");
		String persuade_flag = (String) map.get("PERSUADE_FLAG");
		String change_id = (String) map.get("CHANGE_ID");
		String actionId=(String)map.get("ACTION_ID");
		InternetInterfaceDao idao = new InternetInterfaceDao();
		long serviceId = 0;

		if ("NORMAL_CANCEL".equals(actionId)){
    		serviceId = 202;
    	}else if ("HESITATE_CANCEL".equals(actionId)){
    		serviceId = 201;
    	}

		if (StringUtils.isNullOrEmpty(policy_code)){
		    throw new AppException(1000043L, "保单号码不能为空");
		}
		
		if (StringUtils.isNullOrEmpty(change_id)){
		    throw new AppException(1000043L, "保全ID不能为空");
		}
		
		long policy_id = InternetServiceDao.getPolicyId(policy_code);
		// The change is loaded before the policy is confirmed to exist. A non-numeric CHANGE_ID
		// makes Long.parseLong throw NumberFormatException first.
		PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(Long.parseLong(change_id));
		
        // A result of 0 from the lookup is taken to mean the policy code is unknown.
        if (policy_id == 0){
            throw new AppException(1000043L, "保单号码不存在");
        }
        
        // Both an invalid service ID and a change whose status is not "0" produce the same
        // message. Ownership is tested only after both pass.
        if (idao.isValidServiceID(serviceId, 5) < 1 || !"0".equals(policyChangeModel.getChangeStatus())) {
        	throw new AppException(1000043L, "保全ID不正确");
        } else {
        	if (policyChangeModel.getPolicyId().longValue() != policy_id) {
            	throw new AppException(1000043L, "保单号码与保全ID不匹配");
            }
        }
        
        if (StringUtils.isNullOrEmpty(persuade_flag)) {
        	throw new AppException(1000043L, "劝退是否成功代码不正确");    
        } else {
        	if (!("0".equals(persuade_flag) || "1".equals(persuade_flag) || "2".equals(persuade_flag) || "3".equals(persuade_flag) || "4".equals(persuade_flag))) {
        		throw new AppException(1000043L, "劝退是否成功代码不正确");
        	}
        }

		
    }
    
    /**
     * Unlike the other parameter checks, this one throws at the first missing field, in the order
     * channel, policy code, NOT_1.
     */
    public void hesitateCancelParamCheck(Map map) throws Exception{
		String policy_code = (String) map.get("POLICY_CODE");
		String biz_channel = (String)map.get("BIZ_CHANNEL");
		String not1 = (String)map.get("NOT_1");
		
		if (StringUtils.isNullOrEmpty(biz_channel)){
		    throw new AppException(1000043L, "保全途径不能为空");
		}
		
		if (StringUtils.isNullOrEmpty(policy_code)){
		    throw new AppException(1000043L, "保单号码不能为空");
		}
		
		if (StringUtils.isNullOrEmpty(not1)){
		    throw new AppException(1000043L, "保全途径唯一申请号不能为空");
		}
		
    }
    
    /**
     * Applies the cancellation preconditions in a fixed order: loan, configured sell channel,
     * suspension, termination, hesitation period, original payment account, pledge, unpaid fees
     * and renewal lock.
     */
    public void hesitateCancelLogicCheck(Map map) throws Exception{
		String policy_code = (String) map.get("POLICY_CODE");
		String actionId=(String)map.get("ACTION_ID");
		// This local hides the dao field, so dao in this method means ValidateBaseDAO, and the
		// InternetServiceDao queries go through sdao.
		ValidateBaseDAO dao = new ValidateBaseDAO();
		InternetServiceDao sdao = new InternetServiceDao();
		InternetInterfaceDao idao = new InternetInterfaceDao();
		
		long policyId = ServicePub.getPolicyId(policy_code);
		long serviceId = 0;
    	ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId);
    	BigDecimal sellChannel = contractMasterModel.getSellChannel();
    	if ("NORMAL_CANCEL".equals(actionId)){
    		serviceId = 202;
    	}else if ("HESITATE_CANCEL".equals(actionId)){
    		serviceId = 201;
    	}

		ValidateBaseBean bean = new ValidateBaseBean();
		if(bean.checkPolicyHasLoanByPol(policyId, "1")){
		    throw new AppException(33960L);
		}
		// An ACTION_ID other than the two known values leaves service ID 0 for this test.
		if (idao.isValidSellChannel(serviceId, sellChannel.longValue(), 5) < 1) {
		    throw new AppException(1000043L, "非配置保单，电话渠道不能进行此项保全操作");
		}
    	
		if ("Y".equals(contractMasterModel.getSuspend())){
		    throw new AppException(1000043L, "该保单处于暂停，暂不能进行此项保全操作");
		}
		
		if (contractMasterModel.getLiabilityState().intValue() == 3){
		    throw new AppException(1000043L, "该保单处于终止，不能进行此项保全操作");
		}
		// NORMAL_CANCEL must be outside the hesitation period and HESITATE_CANCEL inside it. A
		// hesitation cancel also requires that the policy has no claim, and other action IDs skip
		// both tests.
		if ("NORMAL_CANCEL".equals(actionId)) {
			if (InternetInterfaceDao.isHesitatePeriod(policyId, new Date())){
			    throw new AppException(1000043L, "保单在犹豫期内，不允许进行退保操作");
			}	
		} else if ("HESITATE_CANCEL".equals(actionId)) {
			if(!InternetInterfaceDao.isHesitatePeriod(policyId, new Date())){
			    throw new AppException(1000043L, "保单超过犹豫期，不允许进行犹豫期退保操作");
			}
			if(InternetInterfaceDao.hasClaimed(policyId)){
			    throw new AppException(1000043L, "该保单进行过理赔操作，电话渠道不能进行此项保全操作");
			}
		} 
		
		// A count of zero means the DAO found no original payment account for the policy code.
		if (sdao.getBalancePolicyAccInfo(contractMasterModel.getPolicyCode()) == 0) {
			throw new AppException(1000043L, "无原交费帐号，电话渠道不能进行此项保全操作");
		}
		
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			throw new AppException(1000043L, "该保单处于质押，不能进行此项保全操作");
		}
		if(dao.hasUnpaidReceivableFee(policyId)){
		    throw new AppException(1000043L, "保单存在未回销应收数据，暂不能进行此项保全操作");
		}
		
		// Checked last, so a policy that fails any earlier test never reaches the renewal lock
		// query.
		boolean hasPolicyRenewalLock = ValidateBaseDAO.hasPolicyRenewalLock(policyId);
		if (hasPolicyRenewalLock) {
			throw new AppException(1000043L, "该保单处于转账途中，暂不能进行此项保全操作");
		}
    }
}
