package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.ejb.entity.productlife.ProductLifeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.util.StringUtils;
import java.util.List;
import java.util.Map;
import javax.transaction.UserTransaction;

/**
 * Each operation follows the same pattern. It writes a service log in its own committed
 * transaction, then validates and applies the change in a second one. Failures are returned as
 * status "1" with the exception message, not thrown.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements
		InternetService {

	ServicePub csPub = new ServicePub();

	InternetServiceDao dao = new InternetServiceDao();

	InternetServiceCheck check = new InternetServiceCheck();

	// * 余额转保费
	@Override
	public Map<String, Object> balancePremPaying(Map<String, Object> param)
			throws Exception {
		// These reads happen before the try block. A null param or a non-String value therefore
		// reaches the caller as an exception instead of a status "1" result.
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");

		long service_id = 138;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			// The log is committed on its own so that it survives a rollback of the later steps.
			// Its list_id goes back to the caller on success and on failure. If logging itself
			// fails, list_id stays 0.
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(policy_code)) {
				throw new AppException(1000043L,
						"保单号为空");
			}

			// 2.业务规则校验
			// 2.1该保单是否存在可用保费
			long balence = dao.getBalancePrem(policy_code);
			// Only a positive balance can be converted. A zero or negative balance is rejected.
			if (balence <= 0) {
				throw new AppException(1000043L,
						"当前保单余额为零，请核实");
			}
			// 2.2请核实该保单的原缴费账号信息是否存在
			int bankAcount = dao.getBalancePolicyAccInfo(policy_code);
			if (bankAcount == 0) {
				throw new AppException(1000043L,
						"请核实该保单的原缴费账号信息");
			}

			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			// applyChange receives param after setCertiInfo has replaced it. A null or non-numeric
			// biz_channel makes Long.parseLong throw, which ends as status "1".
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			// This must come after applyChange, because it needs the change id that applyChange
			// creates.
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.BalancePremPaying(policy_code, policyid,
					changeid, service_id, param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			// If the transaction lookup returned null, begin() already threw. This check keeps the
			// handler from failing a second time.
			if (trans != null) {
				try {
					// Rollback errors are swallowed so that the caller still gets the original
					// exception's message.
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			// The change id is reported as 0 on every failure. The message is null for exceptions
			// that carry none.
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 投连追加投资
	@Override
	public Map<String, Object> investTopUp(Map<String, Object> param)
			throws Exception {
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");
		String internal_id = (String) param.get("INTERNAL_ID");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");
		String topup_amount = (String) param.get("TOPUP_AMOUNT");
		@SuppressWarnings("unchecked")
		List<Map> account_list = (List<Map>) param.get("ACCOUNT_LIST");

		long service_id = 131;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		StringBuilder accum = new StringBuilder();
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(biz_channel)) {
				// Every missing field is collected so that one response names them all. For
				// example, a missing policy code and amount give "保单号码/追加金额为空".
				accum.append("渠道类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				accum.append("保单号码").append("/");
			}
			if (StringUtils.isNullOrEmpty(internal_id)) {
				accum.append("险种代码").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_code)) {
				accum.append("账号所属银行").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_account)) {
				accum.append("付费账号").append("/");
			}
			if (StringUtils.isNullOrEmpty(account_type)) {
				accum.append("账号类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
				accum.append("账号所有人").append("/");
			}
			if (StringUtils.isNullOrEmpty(organ_id)) {
				accum.append("账户所属机构").append("/");
			}
			if (StringUtils.isNullOrEmpty(topup_amount)) {
				accum.append("追加金额").append("/");
			}
			if (account_list == null || account_list.size() <= 0) {
				accum.append("追加投资分配列表").append("/");
			}
			else {
				// The loop stops at the first entry with a missing code or percent, so each of
				// these labels appears at most once.
				for (Map map : account_list) {
					String acount_code = (String) map.get("ACCOUNT_CODE");
					String precent = (String) map.get("TOPUP_PERCENT");
					if (StringUtils.isNullOrEmpty(acount_code)) {
						accum.append("账户代码").append("/");
						break;
					}
					if (StringUtils.isNullOrEmpty(precent)) {
						accum.append("分配比例").append("/");
						break;
					}
				}
			}

			if (accum.toString().length() > 0) {
				// This removes the trailing "/" left by the last label.
				accum.deleteCharAt(accum.lastIndexOf("/"));
				throw new AppException(1000043L,
						accum.append("为空").toString());
			}

			// 2.业务规则校验
			// 2.1追加账户所有人必须是保单投保人。
			if (!StringUtils.isNullOrEmpty(acco_owwer_name)
					&& !dao.validateApplicate(policy_code, acco_owwer_name)) {
				throw new AppException(1000043L,
						"账号所有人必须为保单投保人");
			}
			// 2.2账号所属银行代码是否存在
			if (!StringUtils.isNullOrEmpty(bank_code)
					&& !dao.validateBankCode(bank_code)) {
				throw new AppException(1000043L,
						"账号所属银行代码不存在");
			}
			// 2.3账户所属机构代码是否存在
			if (!StringUtils.isNullOrEmpty(organ_id)
					&& !dao.validateOrganId(organ_id)) {
				throw new AppException(1000043L,
						"账户所属机构代码不存在");
			}
			// 2.4是否在投连险种代码对应表存在
			if (!dao.validateInvestTopUp(policy_code, internal_id)) {
				throw new AppException(1000043L,
						"险种ID代码不正确");
			}
			// 2.5目前仅支持普通卡，帐户类型应该默认是普通卡（取值为’7’）即可
			if (!StringUtils.isNullOrEmpty(account_type)
					&& !"7".equals(account_type)) {
				throw new AppException(1000043L,
						"账户类型仅支持普通卡");
			}
			// 2.6分配账户必须存在
			for (Map map : account_list) {
				String acount_code = (String) map.get("ACCOUNT_CODE");
				if (!dao.validateInvestTopUpAcc(policy_code, internal_id,
						acount_code)) {
					throw new AppException(
							1000043L, "账户代码不存在");
				}
			}
			// 2.6.1对于险种代码为1088的，追加投资金额最低1000元。其他险种，追加投资金额最低5000元。
			if ("1088".equals(internal_id)) {
				// A non-numeric amount makes Double.parseDouble throw NumberFormatException. Its
				// message becomes the failure text.
				if (Double.parseDouble(topup_amount) < 1000) {
					throw new AppException(
							1000043L,
							"1088险种追加投资金额不能小于最小金额1000");
				}
			} else {
				if (Double.parseDouble(topup_amount) < 5000) {
					throw new AppException(
							1000043L, "追加投资金额不能小于最小金额5000");
				}
			}
			// 2.6.2追加金额为1000元的整数倍，
			if (Double.parseDouble(topup_amount) % 1000 != 0) {
				throw new AppException(1000043L,
						"追加金额必须为1000元的整数倍");
			}
			// 2.6.3分配比例的值为不大于1的正值。并且保证所有分配账户的分配比例之和为1。如不符合上述要求则认为输入的数据有误。
			double topUpPrecent = 0.0;// 分配比例之和
			for (Map map : account_list) {
				double precent = Double.parseDouble((String) map
						.get("TOPUP_PERCENT"));
				// Each share must lie between 0 and 1 inclusive. A share of 0 passes this check.
				if (precent < 0.0 || precent > 1) {
					throw new AppException(
							1000043L,
							"单个账户投资比例的值必须为不大于1的正值");
				}
				topUpPrecent += precent;
			}
			// 浮点累加有舍入误差，按容差比较
			if (Math.abs(topUpPrecent - 1.0) > 1e-9) {
				throw new AppException(1000043L,
						"分配比率之和必须为1");
			}
			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.investTopUp(policyid, changeid, service_id,
					param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 万能追加投资
	@Override
	public Map<String, Object> universalTopUp(Map<String, Object> param)
			throws Exception {
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String policy_code = (String) param.get("POLICY_CODE");
		String internal_id = (String) param.get("INTERNAL_ID");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");
		String topup_amount = (String) param.get("TOPUP_AMOUNT");

		// This is the same service id as investTopUp, but there is no ACCOUNT_LIST to validate
		// here.
		long service_id = 131;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		StringBuilder accum = new StringBuilder();
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			if (StringUtils.isNullOrEmpty(biz_channel)) {
				accum.append("渠道类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(policy_code)) {
				accum.append("保单号码").append("/");
			}
			if (StringUtils.isNullOrEmpty(internal_id)) {
				accum.append("险种代码").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_code)) {
				accum.append("账号所属银行").append("/");
			}
			if (StringUtils.isNullOrEmpty(bank_account)) {
				accum.append("付费账号").append("/");
			}
			if (StringUtils.isNullOrEmpty(account_type)) {
				accum.append("账号类型").append("/");
			}
			if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
				accum.append("账号所有人").append("/");
			}
			if (StringUtils.isNullOrEmpty(organ_id)) {
				accum.append("账户所属机构").append("/");
			}
			if (StringUtils.isNullOrEmpty(topup_amount)) {
				accum.append("追加金额").append("/");
			}

			if (accum.toString().length() > 0) {
				accum.deleteCharAt(accum.lastIndexOf("/"));
				throw new AppException(1000043L,
						accum.append("为空").toString());
			}

			// 2.业务规则校验
			// 2.1追加账户所有人必须是保单投保人。
			if (!StringUtils.isNullOrEmpty(acco_owwer_name)
					&& !dao.validateApplicate(policy_code, acco_owwer_name)) {
				throw new AppException(1000043L,
						"账号所有人必须为保单投保人");
			}
			// 2.2账号所属银行代码是否存在
			if (!StringUtils.isNullOrEmpty(bank_code)
					&& !dao.validateBankCode(bank_code)) {
				throw new AppException(1000043L,
						"账号所属银行代码不存在");
			}
			// 2.3账户所属机构代码是否存在
			if (!StringUtils.isNullOrEmpty(organ_id)
					&& !dao.validateOrganId(organ_id)) {
				throw new AppException(1000043L,
						"账户所属机构代码不存在");
			}
			// 2.4是否有险种代码
			if (!dao.validateUniversalTopUp(policy_code, internal_id)) {
				throw new AppException(1000043L,
						"险种ID代码不正确");
			}
			// 2.5目前仅支持普通卡，帐户类型应该默认是普通卡（取值为’7’）即可
			if (!StringUtils.isNullOrEmpty(account_type)
					&& !"7".equals(account_type)) {
				throw new AppException(1000043L,
						"账户类型仅支持普通卡");
			}
			// 2.6对于险种代码为1089或者3453的，追加投资金额最低为1000元。
			if (("1089".equals(internal_id) || "3453".equals(internal_id))
					&& (Double.parseDouble(topup_amount) < 1000)) {
				throw new AppException(1000043L,
						"追加金额不得小于1000元");
			}
			// 2.7对于险种代码为1133的，追加投资金额最低为10000元。
			if ("1133".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 10000)) {
				throw new AppException(1000043L,
						"追加金额不得小于10000元");
			}
			// 2.8对于险种代码为1163的，追加投资金额最低为10000元，且必须是10000的整数倍，如不符合要求，则认为输入的数据有误。
			if ("1163".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 10000 || Double
							.parseDouble(topup_amount) % 10000 != 0)) {
				throw new AppException(1000043L,
						"示例钻石金账户终身寿险（万能型）-1163的最低追加保费为10000元，且必须是10000的整数倍");
			}
			// 2.9对于险种代码为3487的，追加投资金额最低为12000元
			if ("3487".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 12000)) {
				throw new AppException(1000043L,
						"追加金额不得小于12000元");
			}
			// 2.10对于险种代码为3498的，不允许操作万能追加投资
			if ("3498".equals(internal_id)) {
				throw new AppException(1000043L,
						"示例网赢一号终身寿险(万能型)-3498不允许操作万能追加投资");
			}
			// 2.11对于险种代码为3604的，不允许操作万能追加投资
			if ("3604".equals(internal_id)) {
				throw new AppException(1000043L,
						"示例聚金理财终身寿险（万能型）-3604不允许操作万能追加投资！");
			}
			// 2.12对于险种代码为3607的，不允许操作万能追加投资
			if ("3607".equals(internal_id)) {
				throw new AppException(1000043L,
						"示例聚金理财B款终身寿险（万能型）-3607不允许操作万能追加投资！");
			}
			// 仅以下险种允许网上追加
			if (!"3487".equals(internal_id) && !"1163".equals(internal_id)
					&& !"1133".equals(internal_id)
					&& !"1089".equals(internal_id)
					&& !"3453".equals(internal_id)
					&& !"1192".equals(internal_id)
					&& !"1193".equals(internal_id)
					&& !"3611".equals(internal_id)) {
				throw new AppException(1000043L,
						"该产品暂不允许通过网上营业厅追加，请至保险公司柜面办理");
			}

			// The product is looked up only after the allow-list passes. It is used only to name
			// 1192, 1193 and 3611 in their messages.
			ProductLifeModel productModel = UnitsData
					.getProductLifeByInternalId(String.valueOf(internal_id));
			// 2.12对于险种代码为1192,3611的，追加投资金额最低为10000元,追加保费必须以1000为整数进行递增，如不符合要求，则认为输入的数据有误。
			if (("1192".equals(internal_id) || "3611".equals(internal_id))
					&& (Double.parseDouble(topup_amount) < 10000 || Double
							.parseDouble(topup_amount) % 1000 != 0)) {
				throw new AppException(1000043L,
						productModel.getProductName()
								+ "的最低追加保费为10000元，且必须是1000的整数倍");
			}
			// 2.13对于险种代码为1193的，追加投资金额最低为100000元,追加保费必须以1000为整数进行递增，如不符合要求，则认为输入的数据有误。
			if ("1193".equals(internal_id)
					&& (Double.parseDouble(topup_amount) < 100000 || Double
							.parseDouble(topup_amount) % 1000 != 0)) {
				throw new AppException(1000043L,
						productModel.getProductName()
								+ "的最低追加保费为100000元，且必须是1000的整数倍");
			}
			// 2.14追加金额为1000元的整数倍，
			if (Double.parseDouble(topup_amount) % 1000 != 0) {
				throw new AppException(1000043L,
						"追加金额必须为1000元的整数倍");
			}
			// 3.设置证件信息
			param = dao.setCertiInfo(param);
			// 4.服务操作校验
			policyid = ServicePub.getPolicyId(policy_code);
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			change_record = csPub.universalTopUp(policyid, changeid, service_id,
					topup_amount, internal_id, param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}

	// * 补打保单
	@Override
	public Map<String, Object> policyReissue(Map<String, Object> param)
			throws Exception {

		String policy_code = (String) param.get("POLICY_CODE");
		String biz_channel = (String) param.get("BIZ_CHANNEL");
		String reprint_fee = (String) param.get("REPRINT_FEE");
		String bank_code = (String) param.get("BANK_CODE");
		String bank_account = (String) param.get("BANK_ACCOUNT");
		String account_type = (String) param.get("ACCOUNT_TYPE");
		String acco_owwer_name = (String) param.get("ACCO_OWNER_NAME");
		String organ_id = (String) param.get("ORGAN_ID");

		// Unlike the top-ups, parameter and rule checks are delegated to InternetServiceCheck.
		long service_id = 115;
		long policyid = 0;
		long changeid = 0;
		long list_id = 0;
		Map<String, Object> resultMap = null;
		String change_record = "";
		UserTransaction trans = Trans.getUserTransaction();
		resultMap = ServicePub.createResultMap("1", 0, change_record, list_id);

		try {
			// 服务日志
			trans.begin();
			list_id = ServicePub.internetCSlog(param, service_id);
			trans.commit();
			// 获取保单ID

			policyid = ServicePub.getPolicyId(policy_code);

			// 校验
			trans.begin();
			// 公共校验
			csPub.publicCheck(biz_channel);

			// 1.参数校验
			check.policyReissueParamCheck(param);

			// 2.业务规则逻辑校验
			check.policyReissueLogicCheck(param);
			// 3.设置证件信息
			param = dao.setCertiInfo(param);

			// 4.服务操作校验
			changeid = csPub.applyChange(policyid, service_id, Long
					.parseLong(biz_channel), param);
			ServicePub.checkService(policyid, service_id, changeid);
			// reprint_fee is passed on as the raw string from param.
			change_record = csPub.policyReissue(policyid, changeid, reprint_fee,
					param);
			trans.commit();
			// 5.封装返回信息
			resultMap = ServicePub.createResultMap("0", changeid,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
			}
			resultMap = ServicePub.createResultMap("1", 0, e.getMessage(),
					list_id);
		}
		return resultMap;
	}
}
