package com.ralvafen.life.ps.alter.investlink.assignrate;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 投连险账户分配比例变更: the share of each premium an invest account of a product takes
 * (T_CONTRACT_INVEST.ASSIGN_RATE), from the change's validate time on. The accounts are logged in
 * T_CONTRACT_INVEST_LOG before ('1') and after ('2') the change; an account the change adds has
 * only its after image.
 */
public class AssignRateBean {
	/** Fee type of the handling fee (the service's 工本费). */
	private static final int HANDLING_FEE_TYPE = 5;

	/**
	 * Logs an account the change adds.
	 * @param ciModel the product (item id), the account and its rate
	 * @param policyChangeModel the change
	 * @param lifeUser the operator
	 * @throws GenericException
	 */
	public void addNewContractInvestLog(ContractInvestModel ciModel, PolicyChangeModel policyChangeModel,
			LifeUser lifeUser) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_CONTRACT_INVEST_LOG (CHANGE_ID, "
					+ "OLD_NEW, ITEM_ID, ACCOUNT_CODE, ASSIGN_RATE) VALUES (?, '2', ?, ?, ?)");
			ps.setLong(1, policyChangeModel.getChangeId().longValue());
			ps.setLong(2, ciModel.getItemId());
			ps.setString(3, ciModel.getAccountCode());
			ps.setBigDecimal(4, ciModel.getAssignRate());
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Gives the product's accounts the rates of the models and every other account of the product
	 * rate 0; an account of the models the product does not have yet is opened with no units.
	 * @param policyChangeModel the change
	 * @param itemId 险种ID
	 * @param models the accounts and their rates
	 * @param lifeUser the operator
	 * @throws GenericException
	 */
	public void alterAssignRate(PolicyChangeModel policyChangeModel, long itemId,
			ContractInvestModel[] models, LifeUser lifeUser) throws GenericException {
		long changeId = policyChangeModel.getChangeId().longValue();
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_INVEST_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, "
					+ "ACCOUNT_CODE, ASSIGN_RATE) SELECT ?, '1', ITEM_ID, ACCOUNT_CODE, ASSIGN_RATE "
					+ "FROM T_CONTRACT_INVEST WHERE ITEM_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_INVEST SET ASSIGN_RATE = 0, START_TIME = ? "
					+ "WHERE ITEM_ID = ?");
			ps.setTimestamp(1, policyChangeModel.getValidateTime());
			ps.setLong(2, itemId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("MERGE INTO T_CONTRACT_INVEST I USING (SELECT ITEM_ID, POLICY_ID, "
					+ "PRODUCT_ID FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ?) P ON (I.ITEM_ID = P.ITEM_ID AND "
					+ "I.ACCOUNT_CODE = ?) WHEN MATCHED THEN UPDATE SET I.ASSIGN_RATE = ? WHEN NOT MATCHED THEN "
					+ "INSERT (ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ASSIGN_RATE, ACCUM_UNITS, "
					+ "APPLY_UNITS, START_TIME) VALUES (P.ITEM_ID, P.POLICY_ID, P.PRODUCT_ID, ?, ?, 0, 0, ?)");
			for (int i = 0; i < models.length; i++) {
				ps.setLong(1, itemId);
				ps.setString(2, models[i].getAccountCode());
				ps.setBigDecimal(3, models[i].getAssignRate());
				ps.setString(4, models[i].getAccountCode());
				ps.setBigDecimal(5, models[i].getAssignRate());
				ps.setTimestamp(6, policyChangeModel.getValidateTime());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_INVEST_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, "
					+ "ACCOUNT_CODE, ASSIGN_RATE) SELECT ?, '2', I.ITEM_ID, I.ACCOUNT_CODE, I.ASSIGN_RATE "
					+ "FROM T_CONTRACT_INVEST I WHERE I.ITEM_ID = ? AND EXISTS (SELECT 1 FROM "
					+ "T_CONTRACT_INVEST_LOG L WHERE L.CHANGE_ID = ? AND L.OLD_NEW = '1' "
					+ "AND L.ITEM_ID = I.ITEM_ID AND L.ACCOUNT_CODE = I.ACCOUNT_CODE)");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setLong(3, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Charges the change the handling fee configured for its service, channel, policy type and
	 * currency (T_SERVICE_COST_FEE); nothing when none is.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void generateHandlingFee(long changeId) throws GenericException {
		PolicyChangeModel change = UnitsData.getPolicyChangeModel(changeId);
		ContractMasterModel policy = UnitsData.getContractMasterModel(change.getPolicyId().longValue());
		double fee = ChangeRecordEntryDAO.getCostFee(change.getServiceId().longValue(), policy.getPolicyType(),
				Long.parseLong(change.getBizChannel()), "Y", policy.getMoneyId().longValue());
		if (fee <= 0) {
			return;
		}
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, "
					+ "POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT) "
					+ "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, '2', ?, ?, MONEY_ID, PAY_MODE, "
					+ "BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setInt(2, HANDLING_FEE_TYPE);
			ps.setDouble(3, fee);
			ps.setLong(4, policy.getPolicyId());
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
