package com.ralvafen.life.internet.feeProcess;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.ServicePub;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;

import java.util.Map;

/**
 * 费用处理 of the internet changes: the fee engine (FeeDisposalBean) generates the fees of a
 * change, which are paid from or to the bank account the request gives (BANK_CODE,
 * BANK_ACCOUNT, ACCOUNT_TYPE, ACCO_OWNER_NAME, ORGAN_ID, BRANCH_BANK) of the owner's certificate
 * CERTI_TYPE, CERTI_CODE. Also stores the receipt of a change.
 */
public class FeeDisposal {
	private LifeUser lifeUser;

	/**
	 * @param lifeUser the operator
	 */
	public FeeDisposal(LifeUser lifeUser) {
		this.lifeUser = lifeUser;
	}

	/**
	 * 重新检核费用数据: the fee processing of the change again, as employee 0.
	 * @throws GenericException
	 */
	public static void disposeALLFeeDetail(long changeId, Map map) throws GenericException {
		new FeeDisposal(new XmlParseDAO().getLifeUser("0")).disposeFeeDetail(changeId, map);
	}

	/**
	 * 费用处理: the fees of the change (ServicePub.disposeFeeDetail), and the bank account of the
	 * map as the change's, when it gives one.
	 * @return the number of fee records of the change
	 * @throws GenericException
	 */
	public int disposeFeeDetail(long changeId, Map map) throws GenericException {
		new ServicePub().disposeFeeDetail(changeId);
		updateAccount(changeId, map, lifeUser.getEmpId());
		return new FeeDisposalBean().getPubPolicyFeeLog(changeId).length;
	}

	/**
	 * Stores the receipt of the change.
	 * @param changeRecord 保全申请回执
	 * @throws GenericException
	 */
	public static void updateChangeRecode(long changeId, String changeRecord)
			throws GenericException {
		PolicyChangeModel model = UnitsData.getPolicyChangeModel(changeId);
		model.setChangeRecord(changeRecord);
		UnitsData.storePolicyChangeModel(model);
	}

	/**
	 * The bank account of the map as the change's, when it gives one, as employee 0.
	 * @param policyId not read: the change is the policy's
	 * @throws GenericException
	 */
	public static void updateAccountInfo(long changeId, long policyId, Map<String, Object> map)
			throws GenericException {
		updateAccount(changeId, map, 0L);
	}

	/**
	 * @throws GenericException AppException 68325 when the fee engine takes no account
	 */
	private static void updateAccount(long changeId, Map map, long empId) throws GenericException {
		String bankAccount = Tools.emptyStringToNull((String) map.get("BANK_ACCOUNT"));
		if (bankAccount != null && FeeDisposalBean.bankAccountUpdate(changeId,
				(String) map.get("BANK_CODE"), bankAccount, Tools.toLong(Tools.toString(map
						.get("CERTI_TYPE"))), (String) map.get("CERTI_CODE"), (String) map
						.get("ACCOUNT_TYPE"), (String) map.get("ACCO_OWNER_NAME"), empId, (String) map
						.get("BRANCH_BANK"), (String) map.get("ORGAN_ID")) == 0) {
			throw new AppException(68325L);
		}
	}
}
