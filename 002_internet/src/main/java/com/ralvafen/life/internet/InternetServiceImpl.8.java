package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAO;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOFactory;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.finance.pub.BankTransCheck;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.pub.util.StringUtils;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.transaction.UserTransaction;

public class InternetServiceImpl extends EbaoHessianServlet implements InternetService {

  ServicePub csPub = new ServicePub();
  InternetServiceDao dao = new InternetServiceDao();

  /**
         * 用户注册
         * @param map Map
         * @throws Exception
         * @return Map
         */
	@SuppressWarnings("unchecked")
	public Map doRegisterUser(Map map) throws Exception {
		long service_id = 471L;
	    UserTransaction trans = Trans.getUserTransaction();
	    Map<String, Object> resultMap = new HashMap<String, Object>();
	
	    try {
	      // The log is committed before registration, so it remains even when registration fails
	      // and is rolled back.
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
	
	      // The rollback targets the second transaction, or the first one if logging failed. A
	      // rollback error is swallowed so the caller still gets RETURN_FLAG "1".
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
	// These reads sit outside the try, so a missing key throws NullPointerException to the caller
	// instead of producing RESULT "1". The empty-value checks below only catch blank text.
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
        boolean valid = false;
        try{
            // The parsed date is formatted back and compared to the input. A lenient parse that
            // rolls an out-of-range day into another date fails this check. Unparsable text throws
            // a bare Exception with no message.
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

	long service_id = 0;
	UserTransaction trans = Trans.getUserTransaction();
	Map<String, Object> resultMap = new HashMap<String, Object>();
	
	// A null or empty list returns success without writing a service log.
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
	 * This merges all maps into one for logging. When a key repeats, the value from the later map
	 * wins.
	 */
	private Map listToMap(List list) {
	
	Map resultMap = new HashMap();
	for (Iterator it = list.iterator(); it.hasNext();) {
	Map map = (Map) it.next();
	resultMap.putAll(map);
	}
	return resultMap;
	}

	private void isBankTrans(Map<String, Object> map, long policyId) throws Exception{
		String authDraw = (String)map.get("AUTH_DRAW");
		String strOrganId = (String) map.get("ORGAN_ID");
		// AUTH_BANK_CODE takes precedence over BANK_CODE when present. CERTI_TYPE takes precedence
		// over AUTH_CERTI_TYPE.
		String bankCode = map.get("AUTH_BANK_CODE")==null? (String)map.get("BANK_CODE") : (String)map.get("AUTH_BANK_CODE");
		String accountType = (String) map.get("ACCOUNT_TYPE");
		ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId);
		// The bank and own-account checks run only when AUTH_DRAW is "2" and the policy money id
		// is not "1".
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
			// Only certificate type "1" passes, as an own account. Any other value, including
			// null, throws 32550.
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
		long service_id = 0L;
	
	    UserTransaction trans = Trans.getUserTransaction();
	    Map<String, Object> resultMap = new HashMap<String, Object>();
	
	    try {
	
	      trans.begin();
	      ServicePub.internetCSlog(map, service_id);
	      trans.commit();
	
	      trans.begin();
	      // FLAG and MESSAGE are passed through as the DAO returns them, even after a successful
	      // commit.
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
    	
    	// toString runs before the try, so a missing POLICY_CODE or BIZ_CHANNEL throws
    	// NullPointerException out of the method instead of returning RESULT "1".
    	String policyCode = map.get("POLICY_CODE").toString();
    	String bizChannel = map.get("BIZ_CHANNEL").toString();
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
            
            // The service log is committed in its own transaction first. A later failure rolls
            // back only the business transaction, and the log entry stays.
            trans.begin();
            ServicePub.internetCSlog(map, service_id);
            trans.commit();
            
            // All policies are changed in one transaction. A per-policy MESSAGE does not roll
            // back; it is collected and the transaction is still committed. Only a thrown
            // exception rolls back every policy.
            trans.begin();
            //多个保单（逗号分隔）循环修改
            String[] policyCodes = policyCode.split(",");
    		for (int i = 0; i < policyCodes.length; i++) {
    			Map dataMap  =dao.modifyPolicyNoticeWay(policyCodes[i]);
    			if (!StringUtils.isNullOrEmpty(dataMap.get("MESSAGE").toString())) {
    				failMessage += dataMap.get("MESSAGE").toString() + ";";
    			}
    		}
            trans.commit();
            if (StringUtils.isNullOrEmpty(failMessage)) {
            	resultMap.put("RESULT", "0");
            } else {
            	resultMap.put("RESULT", "1");
            	// This removes the trailing ";" so the messages read "x;y" for two failures x and
            	// y.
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
				// Any lookup error is reported as a nonexistent policy code, and the underlying
				// message is lost.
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
			if(!dao.hasUnpaidReceivableFee(cmModel.getPolicyId())){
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
			
			// This writes POLICY_ID into the caller's map. The result map is then replaced by the
			// one getPayingCollection returns.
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
        // Missing keys count as 0. Present values must be Strings, or the cast fails.
        long serviceId =  inMap.get("SERVICE_ID")==null?0:Tools.toLong((String)inMap.get("SERVICE_ID"));
        long bizChannel =  inMap.get("BIZ_CHANNEL")==null?0:Tools.toLong((String)inMap.get("BIZ_CHANNEL"));
        long changeId =  inMap.get("CHANGE_ID")==null?0:Tools.toLong((String)inMap.get("CHANGE_ID"));
        long csApplyNo =  inMap.get("CS_APPLY_NO")==null?0:Tools.toLong((String)inMap.get("CS_APPLY_NO"));

        String errMsg = dao.changePubCheckForC20(bizChannel,serviceId,changeId,csApplyNo);
        // The DAO signals a pass with "0". The caller expects null for a pass and any other text
        // as the error message.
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
                errMsg = "保全申请时间须小于或等于当前日期！";
                throw new AppException(1000043L,errMsg);

                 }

            //生效日期
            GregorianCalendar gc = null;
            gc = new GregorianCalendar();
            gc.setTime(sdf.parse(APPLY_DATE));
            // The two dates are compared as yyyy-MM-dd text after adding one calendar day, so
            // month ends roll over. Example: apply day 31 of month 1 requires validate day 1 of
            // month 2.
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
                errMsg = "申请方式不允许选择自助终端！";
                throw new AppException(1000043L,errMsg);

            }
            // A blank phone number skips this check. Only a non-blank number is validated.
            if (!StringUtils.isNullOrEmpty(APPLICANT_CELLER) && !dao.checkCellphoneNo(APPLICANT_CELLER))
            {
                errMsg = "申请人手机非法！";
                throw new AppException(1000043L,errMsg);

            }

            //保全申请人检验
            String result = dao.checkApplicantInsuredInfo(Integer.parseInt(APPLY_TYPE),POLICY_CODE,APPLICANT_NAME,Integer.parseInt(CERTI_TYPE), CERTI_CODE);
            if (!StringUtils.isNullOrEmpty(result))
            {
                errMsg = result;
                throw new AppException(1000043L,errMsg);

            }
        }else {
            errMsg = "申请方式、提交类型和提交人代码匹配关系错误";
            throw new AppException(1000043L,errMsg);
        }
        // The same map is returned, including any fields blanked above.
        return inMap;
    }
}
