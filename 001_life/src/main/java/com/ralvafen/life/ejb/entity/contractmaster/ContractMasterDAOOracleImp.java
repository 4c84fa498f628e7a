/*
 * Looks up one policy header in T_CONTRACT_MASTER by policy id, policy code or proposal number.
 * Each public finder only names a column and hands its value to the shared private find. That
 * method builds the query, binds the value with setObject and maps the first matching row into a
 * ContractMasterModel.
 */
package com.ralvafen.life.ejb.entity.contractmaster;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

public class ContractMasterDAOOracleImp implements ContractMasterDAO {

	public ContractMasterModel findModelByPolicyId(long policyId) throws GenericException {
		// The long is boxed so that find can bind it through setObject, the same way as the String
		// keys.
		return find("POLICY_ID", Long.valueOf(policyId));
	}

	public ContractMasterModel findModelByPolicyCode(String policyCode) throws GenericException {
		return find("POLICY_CODE", policyCode);
	}

	public ContractMasterModel findModelBySendCode(String sendCode) throws GenericException {
		return find("SEND_CODE", sendCode);
	}

	/**
	 * Loads the policy whose column equals the value.
	 * @param column a column name of this class, never user input
	 */
	private ContractMasterModel find(String column, Object value) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT * FROM T_CONTRACT_MASTER WHERE " + column + " = ?");
			ps.setObject(1, value);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_CONTRACT_MASTER " + column + "=" + value);
			}
			return new ContractMasterModel(rs);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
