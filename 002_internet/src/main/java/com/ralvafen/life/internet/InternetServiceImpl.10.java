package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.NormalCancelHelper;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;
import com.ralvafen.pub.util.StringUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.transaction.UserTransaction;

public class InternetServiceImpl extends EbaoHessianServlet implements
		InternetService {

	ServicePub csPub = new ServicePub();

	InternetServiceDao dao = new InternetServiceDao();

	/**
	 * 退保
	 * @param map 退保条件
	 * @return 响应报文
	 * @throws Exception
	 */
	@Override
	public Map<String, Object> normalCancel(Map map) throws Exception {

		String biz_channel = map.get("BIZ_CHANNEL") == null ? "" : (String) map
				.get("BIZ_CHANNEL");
		String policy_code = map.get("POLICY_CODE") == null ? ""
				: (String) map.get("POLICY_CODE");
		String bank_code = map.get("BANK_CODE") == null ? "" : (String) map
				.get("BANK_CODE");
		String bank_account = map.get("BANK_ACCOUNT") == null ? "" : (String) map
				.get("BANK_ACCOUNT");
		String account_type = map.get("ACCOUNT_TYPE") == null ? "" : (String) map
				.get("ACCOUNT_TYPE");
		String acco_owwer_name = map.get("ACCO_OWNER_NAME") == null ? ""
				: (String) map.get("ACCO_OWNER_NAME");
		String organ_id = map.get("ORGAN_ID") == null ? ""
				: (String) map.get("ORGAN_ID");

		// A missing or empty CHANGE_ID becomes "0", which makes step 3 create a new change
		// application.
		String CHANGE_ID = map.get("CHANGE_ID") == null ? "0"
				: (String) map.get("CHANGE_ID");
		String applyCodeForMultiCS = map.get("CS_APPLY_NO") == null ? "0"
				: (String) map.get("CS_APPLY_NO");
		String[] PRODUCT_NUM = map.get("PRODUCT_NUM") == null ? null
				: (String[]) map.get("PRODUCT_NUM");

		// CHANGE_ID为空字符串时按0处理
		if (StringUtils.isNullOrEmpty(CHANGE_ID)) {
			CHANGE_ID = "0";
		}
		// applyCodeForMultiCS为空字符串时按0处理
		if (StringUtils.isNullOrEmpty(applyCodeForMultiCS)) {
			applyCodeForMultiCS = "0";
		}

		// SERVICE_ID is forced to 202 before logging, so the log row and checkService both see the
		// surrender service.
		map.put("SERVICE_ID", "202");

		long change_id = Tools.toLong(CHANGE_ID);
		long service_id = Tools.toLong((String) map.get("SERVICE_ID"));
		long list_id = 0;
		long change_id_temp = 0;
		String applyCodeForMultiCS_temp = "0";

		StringBuilder pro_codes = new StringBuilder();

		UserTransaction trans = Trans.getUserTransaction();
		Map<String, Object> resultMap = ServicePub.createResultMap("1", 0L,
				"", list_id);
		String errMsg = null;

		try {
			long policy_id = ServicePub.getPolicyId(policy_code);

			// 1 保存进用户操作日志表
			trans.begin();
			list_id = ServicePub.internetCSlog(map, service_id);

			// The log row is committed in its own transaction so it survives a rollback of the
			// later steps, and list_id is returned even on failure.
			trans.commit();
			trans.begin();

			// 2根据信息验证保单退保条件是否满足
			// 2.1前置校验
			normalCancelCheck(map);
			// 2.2 校验渠道
			errMsg = checkCsChannelPub(map);
			if (!StringUtils.isNullOrEmpty(errMsg)) {
				throw new AppException(1000043L, errMsg);
			}
			// 2.3 验证退保申请信息和逻辑关系
			map = checkCsApplyInfoPub(map);
			// 2.4 验证退保费用信息
			map = checkCsFeeInfoPub(map);

			if (PRODUCT_NUM == null) {
				throw new AppException(1000043L, "退保险种为空!");
			}
			// Only the first product number is checked for emptiness.
			if (StringUtils.isNullOrEmpty(PRODUCT_NUM[0])) {
				throw new AppException(1000043L, "退保险种为空!");
			}

			List<Long> productId = new ArrayList();
			long[] CancelItemIds = csPub.getItemsByProductNums(policy_id,
					PRODUCT_NUM);
			csPub.checkCancelProduct(CancelItemIds, policy_id);

			// 未传入变更id时生成变更申请
			if (checkZero(CHANGE_ID)) {
				// 3 调用申请变更生成变更申请主数据返回变更id
				change_id = csPub.applyChange(policy_id, service_id,
						Long.parseLong(biz_channel), map);
			}

			// 4 保存变更申请信息
			new InternetUtil().savePolicyChangeApplyInfo(change_id, map);

			// 验证是否包含变更类型【退保】
			ServicePub
					.checkService(policy_id, service_id, change_id);

			// 5 保单变更
			double policyCancelPrem = csPub.normalCancel(policy_id, change_id,
					CancelItemIds);

			// Fee disposal runs only for a positive cancel premium, and zero skips it.
			if (policyCancelPrem > 0) {

				// 6 调用费处理保存变更费
				// 6.1 批量保存一般费处理
				FeeDisposalBean bean = new FeeDisposalBean();
				bean.tpFeeDisposalMain(change_id);

				// 6.2 保存单张保单变更费
				csPub
						.disposeSaveSinglePolicyFee(policy_id, change_id,
								map);

			}

			// ==================== 6.3 更新变更生成变更记录  ====================== //
			NormalCancelHelper helper = new NormalCancelHelper();
			// 获取变更记录
			String change_record = helper.getChangeRecord(change_id, 1);
			PolicyChangeModel psModel = UnitsData
					.getPolicyChangeModel(change_id);
			psModel.setChangeRecord(change_record);
			psModel.setRecordTime(new Timestamp(new java.util.Date().getTime()));
			UnitsData.storePolicyChangeModel(psModel);

			// ==================== 7、校验退保险种	==================== //
			dao.checkCancelProduct(change_id);

			trans.commit();
			// 获取多保全申请号
			PolicyChangeModel policyChangeModel = UnitsData
					.getPolicyChangeModel(change_id);
			applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
			// The temp values are set only after the change commits, so a failure before this
			// point reports change id 0 and CS_APPLY_NO "0" for the rolled-back change.
			change_id_temp = change_id;
			applyCodeForMultiCS_temp = applyCodeForMultiCS;

			//8、 规则校验
			trans = Trans.getUserTransaction();
			trans.begin();
			LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
			try {
				Log.info(" dev.user normalCancel before");
				ChangeRecordEntryBean.IlogCheckRule(policyChangeModel,
						new PSEvent(new CSHttpServletRequest(), lifeuser));

				Log.info(" dev.user normalCancel after");
			} catch (Exception et) {
				Log.info(" dev.user normalCancel exceiption");
				// Status "2" means the change is already committed and only the rule check failed,
				// so only this transaction is rolled back and the real change id is returned.
				resultMap = ServicePub.createResultMap("2", change_id,
						et.getMessage(), list_id);
				resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
				trans.rollback();
				return resultMap;
			}
			trans.commit();

			//9、调用保全变更审核生效服务
			csPub.confirmAlteration(change_id, map);

			resultMap = ServicePub.createResultMap("0", change_id,
					change_record, list_id);
		} catch (Exception e) {
			if (trans != null) {
				// A failed rollback is ignored so that the result still carries the original error
				// message.
				try {
					trans.rollback();
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			// change_id_temp is used rather than change_id, so a change that was never committed
			// is not reported back.
			resultMap = ServicePub.createResultMap("1", change_id_temp,
					e.getMessage(), list_id);
			e.printStackTrace(System.out);
			Log.info(csPub.getExceptionDesc(e));
		}
		// CS_APPLY_NO is put on every result, including failures.
		resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);

		return resultMap;
	}

}
