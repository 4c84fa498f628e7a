package com.ralvafen.life.ps.alter.hesitate.cancel;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.alter.contract.cancel.CancelContractDAO;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * 犹豫期退保: the whole policy cancelled within the free-look period.
 */
public class HesitateCancelBean {
	/** Changes of this status have taken effect. */
	private static final String EFFECTIVE = "3";

	/**
	 * Records every product of the policy as cancelled under the change, with the policy as it
	 * is before the change.
	 * @param products the policy's products
	 * @param policyChangeModel the change
	 * @param empId 操作员
	 * @throws GenericException
	 */
	public void alterCancel(ContractProductModel[] products, PolicyChangeModel policyChangeModel,
			long empId) throws GenericException {
		String[] itemIds = new String[products.length];
		for (int i = 0; i < products.length; i++) {
			itemIds[i] = String.valueOf(products[i].getItemId());
		}
		CancelContractDAO dao = new CancelContractDAO();
		dao.cancelContract(policyChangeModel.getChangeId().longValue(), itemIds);
		dao.createContractLog(policyChangeModel.getChangeId().longValue());
	}

	/**
	 * Terminates the policy and its products recorded under the change, and keeps what the
	 * refund is reduced by on the policy's row after the change.
	 * @param changeId 变更ID
	 * @param feeAmount 体检费
	 * @param costFee 工本费
	 * @throws GenericException
	 */
	public void alterPolicy(long changeId, double feeAmount, double costFee) throws GenericException {
		new CancelContractDAO().confirmContractCanceled(changeId,
				UnitsData.getPolicyChangeModel(changeId).getPolicyId().longValue());
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_CONTRACT_LOG SET CHECK_FEE = ?, "
					+ "COST_FEE = ? WHERE CHANGE_ID = ? AND OLD_NEW = '2'");
			ps.setDouble(1, feeAmount);
			ps.setDouble(2, costFee);
			ps.setLong(3, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @param policyId 保单ID
	 * @param serviceId 服务ID
	 * @return true when a change of the service has taken effect on the policy
	 * @throws GenericException
	 */
	public boolean isServiceExist(long policyId, long serviceId) throws GenericException {
		return getValidateTime(policyId, serviceId) != null;
	}

	/**
	 * @param policyId 保单ID
	 * @return when the latest effective change of service 467 (adding the universal product
	 *         3487) took effect, null when there is none
	 * @throws GenericException
	 */
	public Date getP3487S467Validate(long policyId) throws GenericException {
		return getValidateTime(policyId, 467L);
	}

	private Date getValidateTime(long policyId, long serviceId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT MAX(VALIDATE_TIME) FROM T_POLICY_CHANGE "
					+ "WHERE POLICY_ID = ? AND SERVICE_ID = ? AND CHANGE_STATUS = ?");
			ps.setLong(1, policyId);
			ps.setLong(2, serviceId);
			ps.setString(3, EFFECTIVE);
			rs = ps.executeQuery();
			rs.next();
			return rs.getTimestamp(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
