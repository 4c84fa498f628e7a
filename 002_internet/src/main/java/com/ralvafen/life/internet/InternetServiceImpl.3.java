package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.hesitateCancel.HesitateCancelInternetEvent;
import com.ralvafen.life.internet.pub.WorkFlow;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.PolicyBaseinfoAlterHelper;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.pub.util.StringUtils;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

/**
 * Each service returns a map from ServicePub.createResultMap. As used here, the status is "0" on
 * success, "1" on failure and "2" when a change was rejected after its application was committed.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService{
	ServicePub csPub = new ServicePub();
	InternetServiceDao dao = new InternetServiceDao();
	/**
	 * 更新保费逾期未付处理方式(service_id:111)
	 */
	@Override
	public Map<String, Object> updateOverdueApproach(Map<String, Object> map)
			throws Exception {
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
		// Status "1" is the default, so any path that never reassigns resultMap reports failure.
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "",
				list_id);
		try {
			// The intake log is committed in its own transaction before any validation, so the
			// record and its list_id survive when a later step fails and the outer catch rolls
			// back.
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
			// The new handling option must differ from the one stored on the contract.
			if (contractMasterModel.getOverdueManage().equals(overdue_manage)) {
				throw new AppException(1000043, "原逾期未付处理方式和现逾期未付处理方式要不相同");
			}
			// 一年内只允许变更一次该保全项目
			if (ServicePub.checkChangeDays(policy_id, 365, service_id)) {
				throw new AppException(1000043, "每保单年度只允许变更一次保费逾期未付处理方式");
			}
			// 含万能险产品1163的保单不允许选择自动保费垫缴
			if ("2".equals(overdue_manage)) {
				if (dao.hasValidProductLife(policy_code, Long.parseLong("1163")))
					throw new AppException(1000043,
							"保单逾期未付选择不允许为自动保费垫缴，太平钻石账户终身寿险（万能型）");
			}
			long change_id = csPub.applyChange(policy_id, service_id,
					Long.parseLong(biz_channel), map);
			ServicePub.checkService(policy_id, service_id, change_id);
			String change_record = csPub.OverdueApproach(policy_id, change_id,
					service_id, overdue_manage);
			// The change application is committed before the fee step, so a failure below can only
			// roll back the fee transaction; the application itself has to be withdrawn
			// explicitly.
			trans.commit();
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
		// SERVICE_ID is set before logging so the intake record carries it.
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
		long change_id = 0;
		long service_id = 104;
		Map<String, Object> resultMap = null;
		long list_id = 0;
		int count = 0;
		int count1 = 0;
		long change_id_temp = 0;
		// This stays "0" unless channel 20 reaches its commit, and it is put into every result
		// returned at the end.
		String applyCodeForMultiCS_temp = "0";
		resultMap = ServicePub.createResultMap("1", 0, "",list_id);
		
		UserTransaction trans = Trans.getUserTransaction();
		try {
			trans.begin();
			// 记录保全客户交互定单：&保全申请数据接收
			list_id = ServicePub.internetCSlog(map,service_id);
			trans.commit();
			long policy_id = ServicePub.getPolicyId(policy_code);
			
			/*多保全项目收单的渠道：银保平台团险基本信息变更*/
			if("20".equals(biz_channel)){
				trans.begin();
				map.put("ACCO_NAME",acco_owner_name);
				// A CHANGE_ID supplied by the caller is reused; a new application is created below
				// only when checkZero accepts the value, with an absent id treated as "0".
				String CHANGE_ID=map.get("CHANGE_ID")==null?"0":(String)map.get("CHANGE_ID");
				change_id=Tools.toLong(CHANGE_ID);
				//保单状态校验
				normalCancelCheck(map);
				//保全收单渠道校验
				String errMsg = checkCsChannelPub(map);
				if(!StringUtils.isNullOrEmpty(errMsg)) {
					throw new AppException(1000043,errMsg);
				}
				//保全申请校验
				map = checkCsApplyInfoPub(map);//&保单合同保全项目校验
				policyBaseChangeBizCheck(map);
				if(checkZero(CHANGE_ID))
				{
					change_id = csPub.applyChange(policy_id, service_id,
							Long.parseLong(biz_channel), map);
					map.put("CHANGE_ID",String.valueOf(change_id));
				}
				new InternetUtil().savePolicyChangeApplyInfo(change_id, map);//&保全信息落地1
				csPub.saveInsuredNumAlter(map);//&保全信息落地2
				PolicyBaseinfoAlterHelper  helper = new PolicyBaseinfoAlterHelper();
				String change_record = helper.getChangeRecord(change_id,1);//&巡检信息获取
				PolicyChangeModel psModel= UnitsData.getPolicyChangeModel(change_id);
				psModel.setChangeRecord(change_record);
				psModel.setRecordTime(new Timestamp(new java.util.Date().getTime()));
				UnitsData.storePolicyChangeModel(psModel);
				trans.commit();
				
				
				//提交后
				PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
				applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
				change_id_temp = change_id;
				applyCodeForMultiCS_temp = applyCodeForMultiCS;
				trans.begin();
				LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
				// A rule failure here returns status "2" but keeps change_id_temp, because the
				// saved application was already committed. Only the confirm transaction is rolled
				// back.
				try {
					ChangeRecordEntryBean.IlogCheckRule(policyChangeModel,new PSEvent(
							new CSHttpServletRequest(), lifeuser));
				} catch (Exception et) {
					resultMap = ServicePub.createResultMap("2", change_id_temp, et.getMessage(),list_id);
					resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
					trans.rollback();
					// This early return skips the common CS_APPLY_NO put at the end, so the apply
					// code is set on the map just above.
					return resultMap;
				}
				csPub.confirmAlteration(change_id,map);//&巡检信息变更+保全定时任务发起
				resultMap = ServicePub.createResultMap("0", change_id, change_record,list_id);
				trans.commit();
			}else{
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
				// The five payee fields are all-or-none: count must be 0 or 5. For example, giving
				// only bank code and account leaves count at 3, which is rejected.
				if (count != 0 && count != 5)
					throw new AppException(1000043, "账号所属银行、收费账号、账号所有人、账号类型和账号所属机构必须都为必填项");
				// 账号所有人是否为投保人
				if (!StringUtils.isNullOrEmpty(acco_owner_name)) {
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
					if (!"7".equals(account_type))
						throw new AppException(1000043, "账户类型仅支持普通卡");
				}

				// Address fields are checked only when at least one is given. The city may be
				// empty only when the province text contains one of the four municipality names.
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
					// At least 5 characters in U+4E00–U+9FA5 are required. For example, "中山路1号"
					// has 4 such characters and is rejected.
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
				// This commit comes before policyBasicChange, so that call runs between
				// transactions, with none open.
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
					// Channels other than 15 run the rule check with an event built from the
					// servlet request and report a withdrawn change as status "1", not "2".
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
			// The rollback covers only the transaction open at failure. The intake log, and any
			// change committed earlier, stay.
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
				if(!"20".equals(biz_channel)){
				WorkFlow.clearAndRollBack(change_id, Long.parseLong(biz_channel));
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
			e.printStackTrace(System.out);
			Log.info(csPub.getExceptionDesc(e));
		}
		resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
		return resultMap;
	}

}
