/*
 * Implements BankAccountDAO with one query over T_BANK_ACCOUNT that matches both key parts, and
 * turns the row it lands on into a BankAccountModel.
 */
package com.ralvafen.life.ejb.entity.bankaccount;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

public class BankAccountDAOOracleImp implements BankAccountDAO {

	public BankAccountModel load(BankAccountPK pk) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT * FROM T_BANK_ACCOUNT WHERE BANK_CODE = ? AND BANK_ACCOUNT = ?");
			// The bank code binds the first placeholder and the account number the second,
			// following the WHERE order rather than the BankAccountPK constructor order.
			ps.setString(1, pk.getBankCode());
			ps.setString(2, pk.getBankAccount());
			rs = ps.executeQuery();
			// When no row matches, ObjectNotFoundException is raised, and the catch converts it
			// like any other failure.
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_BANK_ACCOUNT " + pk.getBankCode() + "/"
						+ pk.getBankAccount());
			}
			return new BankAccountModel(rs);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
