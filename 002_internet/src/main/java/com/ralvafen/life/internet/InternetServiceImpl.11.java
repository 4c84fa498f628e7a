package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class InternetServiceImpl extends EbaoHessianServlet implements
		InternetService {

	ServicePub csPub = new ServicePub();
	
	/**
	 * 成批人员正常退保接口服务
	 * 
	 * @param inMap
	 * @throws GenericException
	 */
	public void normalCancelCheck(Map inMap) throws GenericException {
		// Each value must be a String, or a String[] for the array keys. A value of another type
		// fails the cast with ClassCastException. A missing key becomes "" here, so later checks
		// never see null for these fields.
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
		
		
		// These run before the per-field checks below, so a blank APPLY_TYPE, CERTI_TYPE,
		// APPLY_WAY, SUBMIT_TYPE or MODIFY_CAUSE fails here with the checkNull message.
		// BIZ_CHANNEL and POLICY_CODE are not in this list and rely on their own empty checks.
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
			// Throughout this method, a true result from checkBaseCode is treated as the code not
			// being found in the named table.
			if(csPub.checkBaseCode(BIZ_CHANNEL,"biz_channel\t","t_cs_biz_channel"))
				throw new AppException(1000043L,"渠道代码不存在!");
		}
		
		if(StringUtils.isNullOrEmpty(POLICY_CODE))
			throw new AppException(1000043L,"保单号码不能为空!");
		else{
			if(csPub.checkBaseCode(POLICY_CODE,"policy_code","t_contract_master"))
				throw new AppException(1000043L,"保单号码不存在!");
		}
		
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
		
		
		
		
		// Payment and draw details are checked only for service ids 202, 421 and 204. For any
		// other SERVICE_ID, including a missing one, the method returns after the common checks
		// above.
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
				if(withdrawTypeArray.length > 1){
					// Only the first two entries are looked at. {"2","1"} gives "1", and {"2","3"}
					// gives "3", because the second entry is taken whenever the first is not "1".
					DRAW_WAY = "1".equals(withdrawTypeArray[0])?withdrawTypeArray[0]:withdrawTypeArray[1];
				}else{
					DRAW_WAY = withdrawTypeArray[0];
				}
			}
			
			// These pay modes are bank transfers, so every bank account field becomes mandatory.
			// Mode "31" also falls under the draw-way rule below, so it needs both bank details
			// and a draw way.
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
			// An empty PAY_MODE matches none of the mode groups above, so it passes them and is
			// rejected here.
			if(StringUtils.isNullOrEmpty(PAY_MODE))
				throw new AppException(1000043L,"收付方式不能为空!");
			else{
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
			// ACCOUNT_TYPE is optional outside the bank modes, but if it is given it must be "7"
			// or "8".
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
			// An empty DRAW_WAY is allowed here. It is rejected only by the pay-mode rule above.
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
	 * Shared blank check. The message is the field label followed by the "cannot be empty" suffix.
	 */
	public void checkNull(String val,String err) throws AppException{
		if(StringUtils.isNullOrEmpty(val))
			throw new AppException(1000043L,err+"不能为空！");
	}
	
	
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
	 * A date must be in yyyy-MM-dd form. An empty string fails to parse and returns false.
	 */
	private  boolean isDate(String dateStr) {
		boolean convertSuccess=true;
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe. This
		// servlet may serve several requests at once.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		try {  
		        // With strict parsing, impossible dates such as 2021-02-30 or month 13 are
		        // rejected instead of being rolled over. parse(String) reads only from the start
		        // of the text, so trailing characters after a valid date, as in "2021-02-28x",
		        // still pass.
		        format.setLenient(false);  
		        format.parse(dateStr);  
		} catch (ParseException e) {  
		       convertSuccess=false;
		}  
		return convertSuccess;
	}
	
}
