package com.ralvafen.life.ps.common.framework;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOFactory;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.csprodopercfg.CsProdOperCfgModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.insuredfirst.InsuredFirstModel;
import com.ralvafen.life.ejb.entity.paymode.PayModeModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeDAOFactory;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangePK;
import com.ralvafen.life.ejb.entity.policyfeelog.PolicyFeeLogModel;
import com.ralvafen.life.ejb.entity.productfund.ProductFundModel;
import com.ralvafen.life.ejb.entity.productlife.ProductLifeModel;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

/**
 * Loads and stores the entity models policy services work on. Policy masters and changes go
 * through their DAOs, which throw when the row is missing; the other single-row getters return
 * null when there is no row, and the array getters an empty array.
 */
public class UnitsData {

	/**
	 * Reads one model from the current row.
	 */
	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * @return true when the account of the bank exists
	 */
	public static boolean checkBankAccount(String bankCode, String bankAccount)
			throws GenericException {
		return !query("SELECT BANK_CODE FROM T_BANK_ACCOUNT WHERE BANK_CODE = ? AND BANK_ACCOUNT = ?",
				rs -> rs.getString(1), bankCode, bankAccount).isEmpty();
	}

	public static ContractMasterModel getContractMasterModel(long policyId) throws GenericException {
		return ContractMasterDAOFactory.getDAO().findModelByPolicyId(policyId);
	}

	public static ContractProductModel getContractProductModel(long itemId) throws GenericException {
		return first(query("SELECT * FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ?",
				ContractProductModel::new, itemId));
	}

	/**
	 * @return the products of the policy by item id, so riders follow their main product
	 */
	public static ContractProductModel[] getContractProductModelByPolicyID(long policyId)
			throws GenericException {
		return query("SELECT * FROM T_CONTRACT_PRODUCT WHERE POLICY_ID = ? ORDER BY ITEM_ID",
				ContractProductModel::new, policyId).toArray(new ContractProductModel[0]);
	}

	/**
	 * @return the first main product (one without master) of the policy
	 */
	public static ContractProductModel getMasterProductModelByPolicyID(long policyId)
			throws GenericException {
		return first(query("SELECT * FROM T_CONTRACT_PRODUCT WHERE POLICY_ID = ? AND MASTER_ID IS NULL "
				+ "ORDER BY ITEM_ID", ContractProductModel::new, policyId));
	}

	public static ContractInvestModel[] getContractInvestModelByItemId(long itemId)
			throws GenericException {
		return query("SELECT * FROM T_CONTRACT_INVEST WHERE ITEM_ID = ? ORDER BY ACCOUNT_CODE",
				ContractInvestModel::new, itemId).toArray(new ContractInvestModel[0]);
	}

	public static ContractInvestModel getContractInvestModelByPrimaryKey(long itemId,
			String accountCode) throws GenericException {
		return first(query("SELECT * FROM T_CONTRACT_INVEST WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?",
				ContractInvestModel::new, itemId, accountCode));
	}

	/**
	 * @param fundCode the fund, or null for the configuration of the product as a whole
	 */
	public static CsProdOperCfgModel getCsProdOperCfgModelByProductIdAndFundCode(
			BigDecimal productId, String fundCode) throws GenericException {
		String sql = "SELECT * FROM T_CS_PROD_OPER_CFG WHERE PRODUCT_ID = ? AND FUND_CODE ";
		return first(fundCode == null
				? query(sql + "IS NULL", CsProdOperCfgModel::new, productId)
				: query(sql + "= ?", CsProdOperCfgModel::new, productId, fundCode));
	}

	public static CustomerModel getCustomerModel(long customerId) throws GenericException {
		return first(query("SELECT * FROM T_CUSTOMER WHERE CUSTOMER_ID = ?",
				CustomerModel::new, customerId));
	}

	/**
	 * @return the insured of the policy, the first insured first
	 */
	public static InsuredFirstModel[] getInsuredFirstModels(long policyId) throws GenericException {
		return query("SELECT * FROM T_INSURED_FIRST WHERE POLICY_ID = ? ORDER BY INSURED_NUM",
				InsuredFirstModel::new, policyId).toArray(new InsuredFirstModel[0]);
	}

	public static PayModeModel getPayModeModel(long modeId) throws GenericException {
		return first(query("SELECT * FROM T_PAY_MODE WHERE MODE_ID = ?", PayModeModel::new, modeId));
	}

	public static ProductFundModel[] getProductFundModelByProductId(long productId)
			throws GenericException {
		return query("SELECT * FROM T_PRODUCT_FUND WHERE PRODUCT_ID = ? ORDER BY FUND_CODE",
				ProductFundModel::new, productId).toArray(new ProductFundModel[0]);
	}

	public static ProductLifeModel getProductLifeByInternalId(String internalId)
			throws GenericException {
		return first(query("SELECT * FROM T_PRODUCT_LIFE WHERE INTERNAL_ID = ?",
				ProductLifeModel::new, internalId));
	}

	public static PolicyChangeModel getPolicyChangeModel(long changeId) throws GenericException {
		return PolicyChangeDAOFactory.getDAO().load(new PolicyChangePK(changeId));
	}

	/**
	 * Same as getPolicyChangeModel, and locks the change's row until the transaction ends.
	 */
	public static PolicyChangeModel getPolicyChangeModelForUpdate(long changeId)
			throws GenericException {
		return PolicyChangeDAOFactory.getDAO().loadForUpdate(new PolicyChangePK(changeId));
	}

	public static void storePolicyChangeModel(PolicyChangeModel model) throws GenericException {
		PolicyChangeDAOFactory.getDAO().store(model);
	}

	/**
	 * Sets the change's status, handled by the employee.
	 */
	public static void setPolicyChangeStatus(long changeId, String changeStatus, long empId)
			throws GenericException {
		PolicyChangeModel model = getPolicyChangeModel(changeId);
		model.setChangeStatus(changeStatus);
		model.setHandlerId(BigDecimal.valueOf(empId));
		storePolicyChangeModel(model);
	}

	/**
	 * @param oldNew "1" the fees before the change, "2" after it
	 * @param feeType the fee type, or null for fees of every type
	 */
	public static PolicyFeeLogModel[] getPolicyUnitFeeLogModelByChangeId(long changeId,
			String oldNew, BigDecimal feeType) throws GenericException {
		String sql = "SELECT * FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = ? AND OLD_NEW = ?";
		return (feeType == null
				? query(sql + " ORDER BY FEE_ID", PolicyFeeLogModel::new, changeId, oldNew)
				: query(sql + " AND FEE_TYPE = ? ORDER BY FEE_ID", PolicyFeeLogModel::new,
						changeId, oldNew, feeType)).toArray(new PolicyFeeLogModel[0]);
	}

	/**
	 * Writes the fee's pay mode and bank details back to its row.
	 */
	public static void storePolicyFeeLogModel(PolicyFeeLogModel model) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_FEE_LOG SET PAY_MODE = ?, "
					+ "BANK_CODE = ?, BANK_ACCOUNT = ? WHERE FEE_ID = ?");
			ps.setBigDecimal(1, model.getPayMode());
			ps.setString(2, model.getBankCode());
			ps.setString(3, model.getBankAccount());
			ps.setLong(4, model.getFeeId());
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("T_POLICY_FEE_LOG " + model.getFeeId());
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Runs the query with the (non-null) parameters and reads every row.
	 */
	private static <T> List<T> query(String sql, RowReader<T> reader, Object... params)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<T> models = new ArrayList<T>();
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				models.add(reader.read(rs));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return models;
	}

	private static <T> T first(List<T> models) {
		return models.isEmpty() ? null : models.get(0);
	}
}
