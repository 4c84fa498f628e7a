package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.pub.dao.Customer;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.hesitateCancel.HesitateCancelInternetEvent;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.pub.util.StringUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

/**
 * 独立各交易
 */
public class InternetServiceImpl extends EbaoHessianServlet implements
		InternetService {
	ServicePub csPub = new ServicePub();
	InternetServiceDao dao = new InternetServiceDao();

	@Override
	public Map<String, Object> updateCustomerBasicInfo(Map<String, Object> map)
			throws Exception {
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
			csPub.publicCheck(biz_channel); // 公用校验，业务来源
			if (StringUtils.isNullOrEmpty(customerId)) {
				throw new AppException(1000043, "客户ID为空");
			}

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
				String pattern_tel = "^(0[0-9]{2,3}" + "\\-)?([0-9]{7,8})$";
				Pattern telPattern = Pattern.compile(pattern_tel);
				Matcher telMatcher = telPattern.matcher(job_tel);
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
				String pattern_tel = "^(0[0-9]{2,3}" + "\\-)?([0-9]{7,8})$";
				Pattern telPattern = Pattern.compile(pattern_tel);
				Matcher telMatcher = telPattern.matcher(tel_1);
				if (!telMatcher.matches()) {
					throw new AppException(1000043, "固话号码不可少于7位数值");
				}
			}

			// 手机号码验证规则校验
			if (!(StringUtils.isNullOrEmpty(celler))) {
				String subcelle = celler.substring(0, 3);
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

				if (StringUtils.isNullOrEmpty(address_1_district1)) {
					throw new AppException(1000043, "省/自治区/直辖市不可为空");
				} else {
					// 直辖市可不填市
					if (address_1_district1.contains("北京")
							|| address_1_district1.contains("上海")
							|| address_1_district1.contains("天津")
							|| address_1_district1.contains("重庆") ? false
							: StringUtils.isNullOrEmpty(address_1_district2)) {
						throw new AppException(1000043, "市不可为空");
					}
					if (StringUtils.isNullOrEmpty(address_1_district3)) {
						throw new AppException(1000043, "县/区不可为空");
					}

					// 统计详细地址中的汉字个数
					if (!StringUtils.isNullOrEmpty(address_1_district4)) {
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

			Customer customerInfo = Customer.findByPrimaryKey(Long
					.valueOf(customerId));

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

			long change_id = csPub.applyChange(policy_id, service_id, Long
					.parseLong(biz_channel), map);

			ServicePub.checkService(policy_id, service_id, change_id);
			String change_record = csPub.customerInfoChange(policy_id,
					change_id, service_id, customerInfo);

			// 电话号码重复校验
			Map object = dao.checkCustomerInfo(change_id);
			if (object != null) {
				int telRule = (Integer) object.get("telRule");
				if (telRule == 1) {
					throw new AppException(1000043, "电话号码重复");
				}
			}

			// 销售人员电话校验
			Map sellerMap = dao.checkSellerTel(change_id);
			if (sellerMap != null) {
				int sellerTelRule = (Integer) sellerMap.get("sellerTelRule");
				String errorInfo = (String) sellerMap.get("errInfo");
				if (sellerTelRule == 1) {
					throw new AppException(1000043, errorInfo);
				}
			}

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

			Map<String, Object> changeInfo = new HashMap<String, Object>();
			changeInfo.put("policyId", policy_id);
			changeInfo.put("applicationId", null);
			changeInfo.put("changId", change_id);
			changeInfo.put("notice_type", noticeType);
			changeInfo.put("notice_way", notice_way);
			String change_record = csPub.pChangePolicyNoticeWay(service_id,
					changeInfo);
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
}
