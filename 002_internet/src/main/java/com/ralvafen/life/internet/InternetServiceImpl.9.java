package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOOracleImp;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.finance.pub.BankTransCheck;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalDAO;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Hessian-exposed check of a policy's service fee settings: pay mode, draw way and bank account.
 * Each failed rule throws AppException, most with code 1000043.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements
		InternetService {
	
	/**
	 * A single instance belongs to the servlet and is shared by every call.
	 */
	InternetServiceDao dao = new InternetServiceDao();
	/**
	 * 保全收付费信息校验：收付方式、领款方式、银行账户信息
	 */
	@Override
	public Map checkCsFeeInfoPub(Map inMap) throws Exception {
		// 提取入参
		String PAY_MODE = inMap.get("PAY_MODE") == null ? "" : (String) inMap.get("PAY_MODE");
		// Absent entries become "" so that later equals and isNullOrEmpty calls need no null
		// check.
		String ACCOUNT_TYPE = inMap.get("ACCOUNT_TYPE") == null ? "" : (String) inMap.get("ACCOUNT_TYPE");
		String ACCO_NAME = inMap.get("ACCO_NAME") == null ? "" :(String) inMap.get("ACCO_NAME");
		String BANK_CODE = inMap.get("BANK_CODE") == null ? "" :(String) inMap.get("BANK_CODE");
		String BANK_ACCOUNT = inMap.get("BANK_ACCOUNT") == null ? "" :(String) inMap.get("BANK_ACCOUNT");
		String BANK_ACCOUNT_CFM = inMap.get("BANK_ACCOUNT_CFM") == null ? "" :(String) inMap.get("BANK_ACCOUNT_CFM");
		String ACCOUNT_OWNER_CERTI_TYPE = inMap.get("ACCOUNT_OWNER_CERTI_TYPE") == null ? "" :(String) inMap.get("ACCOUNT_OWNER_CERTI_TYPE");
		String ACCOUNT_OWNER_CERTI_CODE = inMap.get("ACCOUNT_OWNER_CERTI_CODE") == null ? "" :(String) inMap.get("ACCOUNT_OWNER_CERTI_CODE");
		String BRANCH_BANK = inMap.get("BRANCH_BANK") == null ? "" :(String) inMap.get("BRANCH_BANK");
		String ORGAN_ID = inMap.get("ORGAN_ID") == null ? "" : (String) inMap.get("ORGAN_ID");
		// Array entries stay null when absent. A value that is not a String array throws
		// ClassCastException.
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
		if (withdrawTypeArray!= null){
			if (withdrawTypeArray.length > 1){
				// With two or more entries only the first two count. For {"4","1"}, DRAW_WAY is
				// "1" and withdrawType2 is "4".
				DRAW_WAY = "1".equals(withdrawTypeArray[0]) ? withdrawTypeArray[0] :withdrawTypeArray[1];
				withdrawType2 = "4".equals(withdrawTypeArray[0]) ? withdrawTypeArray[0] :withdrawTypeArray[1];
			}else{
				DRAW_WAY = withdrawTypeArray[0];
			}
		}
		
		String errMsg=null;
		// 查询当前保单
		ContractMasterModel cmMode=new ContractMasterDAOOracleImp().findModelByPolicyCode(POLICY_CODE);		
		
		// Fixed at 1, so every check gated on an amount above zero runs.
		String PAY_FEE_AMOUNT="1";
		// Configured fields are blanked only in the map handed back. The local copies read above
		// keep their values for the checks below.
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
		// The contract lookup above has already used the original policy code.
		if(dao.isConfig(BIZ_CHANNEL,SERVICE_ID,"POLICY_CODE")){
			POLICY_CODE = "";
			inMap.put("", "");
		}
		// An empty or non-numeric PAY_MODE throws NumberFormatException before any rule is
		// checked.
		switch (Integer.parseInt(PAY_MODE)) {
		case 1://PAY_MODE=1-现金
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){//仅判断补领金额>0 的情况
				if(!"1".equals(DRAW_WAY)&&!"4".equals(DRAW_WAY)){
					errMsg="领款方式必填，且只能选择1-现金领取、4-转入另一张/投保单!";
					throw new AppException(1000043L,errMsg);
				}
			}
			break;
		case 2:
			if(Integer.parseInt(PAY_FEE_AMOUNT)>0){//仅判断补领金额>0 的情况
				if(!"2".equals(DRAW_WAY)||StringUtils.isNullOrEmpty(DRAW_NAME)
						||StringUtils.isNullOrEmpty(DRAW_CERITI_TYPE)||StringUtils.isNullOrEmpty(DRAW_CERTI_CODE)){
					errMsg="领款方式、领款人姓名、证件类型、证件号码必填,领取方式只能选择2-支票领取!";
					throw new AppException(1000043L,errMsg);
				}
			}
			break;
		case 3:
			if(StringUtils.isNullOrEmpty(ACCOUNT_TYPE)||StringUtils.isNullOrEmpty(ACCO_NAME)
					||StringUtils.isNullOrEmpty(BANK_CODE)||StringUtils.isNullOrEmpty(BANK_ACCOUNT)
					||StringUtils.isNullOrEmpty(BANK_ACCOUNT_CFM)||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_TYPE)
					||StringUtils.isNullOrEmpty(ACCOUNT_OWNER_CERTI_CODE)||StringUtils.isNullOrEmpty(ORGAN_ID)){
				errMsg="账户类型、账户所有人姓名、开户银行、银行帐号、银行账号确认、账户所有人证件类型、帐户所有人证件号码、账户所属机构必填!";
				throw new AppException(1000043L,errMsg);	
			}else{
				// BANK_CODE is parsed as an int, so "0004" becomes 4, and a non-numeric code
				// throws NumberFormatException.
				if(dao.checkIsCooprationBank(Integer.parseInt(BANK_CODE))){
					errMsg="若付款方式为3-客户银行转账，则开户银行不能录入信用卡中心的银行!";
					throw new AppException(1000043L,errMsg);	
				}
			}
			break;	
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
			// Runs whatever the amount. The match is exact and case-sensitive.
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
			// Only service ids 421, 307 and 206 may use pay mode 38.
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
			
			String send_code_info = FeeDisposalDAO.fetchSendCode();
			//没获取到预生成投保单号则报错
			if("false".equals(send_code_info)) {
				errMsg ="没有可用的转换年金预生成投保单号!";
				throw new AppException(1000043L,errMsg);
			}
			
			break;	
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
		default:
			break;
		}
		//领取方式为1、2、3时，领款人姓名、证件类型、证件号码必填
		if(("1".equals(DRAW_WAY)||"3".equals(DRAW_WAY)||"2".equals(DRAW_WAY))&&
				(StringUtils.isNullOrEmpty(DRAW_NAME)||StringUtils.isNullOrEmpty(DRAW_CERITI_TYPE)||StringUtils.isNullOrEmpty(DRAW_CERTI_CODE))){
			errMsg ="当领取方式为1-现金领取、2-支票领取或3-网上银行时，领款人姓名、证件类型、证件号码必填!";
			throw new AppException(1000043L,errMsg);
		}
		
		if("4".equals(DRAW_WAY)) {
			// Only null arrays are rejected. Later steps read element 0 only.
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
				// When both codes are given, the send code wins over the policy code.
				if(IN_SEND_CODE!=null) {
					inCmMode = new ContractMasterDAOOracleImp().findModelBySendCode(IN_SEND_CODE[0]);
				}else {
					inCmMode = new ContractMasterDAOOracleImp().findModelByPolicyCode(IN_POLICY_CODE[0]);
				}
			}catch(Exception ine) {			
				throw new AppException(510109L,"转入保单不存在！");
			}	
			
			if(!"1".equals(inCmMode.getLiabilityState().toString())){
				errMsg="当领款方式为4-转入另一张/投保单时，输入保单或投保单必须为有效状态!";
				throw new AppException(1000043L,errMsg);
			}
			// Compares against the applicant of the policy looked up by POLICY_CODE at the start.
			if(!inCmMode.getApplicantId().equals(cmMode.getApplicantId())){
				errMsg="当领款方式为4-转入另一张/投保单时，当前保单的投保人必须为输入的保单/投保单的投保人!";
				throw new AppException(1000043L,errMsg);
			}
		}
		
		// Bank 0004 is exempt here and has its own rules below. Others need 5 to 29 characters
		// that pass isNum: "1234" fails, "12345" passes.
		if(!StringUtils.isNullOrEmpty(BANK_ACCOUNT)&&!"0004".equals(BANK_CODE) &&(BANK_ACCOUNT.length()<=4||BANK_ACCOUNT.length()>=30||!isNum(BANK_ACCOUNT))){
			errMsg="银行账号长度必须大于4小于30的数字组成!";
			throw new AppException(1000043L,errMsg);
		}
		// The confirmation is compared only when an account is given.
		if(!StringUtils.isNullOrEmpty(BANK_ACCOUNT)&&!BANK_ACCOUNT.equals(BANK_ACCOUNT_CFM)){
			errMsg="银行账号与银行账号确认必须一致!";
			throw new AppException(1000043L,errMsg);
		}
		//农行账号不允许录入15位
		if("0004".equals(BANK_CODE)&&BANK_ACCOUNT.length()==15){
			
			errMsg="若开户银行为农行（0004），则银行账号不允许录入15位!";
			throw new AppException(1000043L,errMsg);
		}
		// An 18-character account must have its hyphen at index 2, for example
		// "12-123456789012345".
		if("0004".equals(BANK_CODE)&&BANK_ACCOUNT.length()==18&&BANK_ACCOUNT.indexOf("-")!=2){
			errMsg="若开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”!";
			throw new AppException(1000043L,errMsg);
		}

		// This compares the raw string, unlike the switch. "03" matches case 3 above but is not
		// "3" here.
		if("3".equals(PAY_MODE)||"31".equals(PAY_MODE)||"33".equals(PAY_MODE)||"41".equals(PAY_MODE)){//账号获取银行渠道和多银行转账配置信息做校验
			//调用银行转账配置查询接口
			if(!dao.checkIsExistTransBank(cmMode.getOrganId(),BANK_CODE,ACCOUNT_TYPE,9)){
				errMsg="该银行信息与转帐格式开通情况配置清单不匹配!";
				throw new AppException(1000043L,errMsg);
			}
		}
		//调用公共方法查询币种信息 判断外币保单需要的字段信息能否匹配
		
		BankTransCheck bankCheck = new BankTransCheck();
		// compareTo ignores scale, so a money id of 1.0 counts as 1. Any other currency must pass
		// both this bank check and the certificate-type rule below.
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
		
		// Returns the caller's own map, with configured fields blanked.
		return inMap;
	}

}
