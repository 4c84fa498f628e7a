/*
 * Stores and loads T_POLICY_CHANGE rows for PolicyChangeDAO. Both insert and update are generated
 * from the single COLUMNS list: the insert turns each name into a placeholder, and the update
 * turns it into "name = ?". The shared bind fills those placeholders in list order and returns the
 * next index, where each caller binds CHANGE_ID last. Both reads go through one private load,
 * which can append a row lock.
 */
package com.ralvafen.life.ejb.entity.policychange;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.ObjectNotFoundException;

public class PolicyChangeDAOOracleImp implements PolicyChangeDAO {
	/**
	 * The columns written from the model, in the order bind sets them; CHANGE_ID follows them.
	 */
	private static final String COLUMNS = "POLICY_ID, SERVICE_ID, SERVICE_TYPE, CHANGE_STATUS, "
			+ "HANDLER_ID, SETTLED, ORGAN_ID, POLICY_LOAN_AMT, APPLY_NAME, CERTI_TYPE, CERTI_CODE, "
			+ "APPLY_TYPE, CHANGE_CAUSE, BIZ_CHANNEL, TERMINAL_CODE, BANK_OUTLETS_CODE, TERMINAL_ADDR, "
			+ "APPLY_CODE_FOR_MULTI_CS, CHANGE_RECORD, APPR_LEVEL, APPLY_TIME, VALIDATE_TIME, "
			+ "RECORD_TIME, INSERT_TIME, UPDATE_TIME, FINISH_TIME";

	public PolicyChangePK create(PolicyChangeModel model) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			// The new id is drawn from the sequence before the statement is built, so the model
			// already carries it when bind runs and when the key is returned.
			model.setChangeId(Sequ.getSequence("S_POLICY_CHANGE__CHANGE_ID"));
			// replaceAll swaps every word of COLUMNS for ?, so "POLICY_ID, SERVICE_ID" becomes "?,
			// ?". The 26 names give 26 placeholders, and the final ? takes CHANGE_ID.
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_CHANGE (" + COLUMNS
					+ ", CHANGE_ID) VALUES (" + COLUMNS.replaceAll("\\w+", "?") + ", ?)");
			// bind returns 27 after setting the 26 column values, which is exactly the index of
			// the trailing CHANGE_ID placeholder.
			ps.setLong(bind(ps, model), model.getChangeId().longValue());
			ps.executeUpdate();
			return new PolicyChangePK(model.getChangeId().longValue());
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	public PolicyChangeModel load(PolicyChangePK pk) throws GenericException {
		return load(pk, "");
	}

	public PolicyChangeModel loadForUpdate(PolicyChangePK pk) throws GenericException {
		// The lock suffix is appended after the WHERE clause, so the selected row stays locked
		// until the caller's transaction ends.
		return load(pk, " FOR UPDATE");
	}

	public void store(PolicyChangeModel model) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			// The capture group keeps each name, so "POLICY_ID, SERVICE_ID" becomes "POLICY_ID =
			// ?, SERVICE_ID = ?". The WHERE placeholder again lands at index 27.
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_CHANGE SET "
					+ COLUMNS.replaceAll("(\\w+)", "$1 = ?") + " WHERE CHANGE_ID = ?");
			ps.setLong(bind(ps, model), model.getChangeId().longValue());
			// Any update count other than one, for example 0 when the change id has no row, is
			// reported as not found.
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("T_POLICY_CHANGE " + model.getChangeId());
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @param lock "" or " FOR UPDATE"
	 */
	private PolicyChangeModel load(PolicyChangePK pk, String lock) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT * FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?" + lock);
			ps.setLong(1, pk.getChangeId());
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_POLICY_CHANGE " + pk.getChangeId());
			}
			return new PolicyChangeModel(rs);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Binds the model's values to the COLUMNS placeholders.
	 * @return the index of the next placeholder
	 */
	private static int bind(PreparedStatement ps, PolicyChangeModel m) throws SQLException {
		// JDBC placeholders start at 1, and the order of these setters must track COLUMNS exactly,
		// so adding a column means changing both.
		int i = 1;
		ps.setBigDecimal(i++, m.getPolicyId());
		ps.setBigDecimal(i++, m.getServiceId());
		ps.setString(i++, m.getServiceType());
		ps.setString(i++, m.getChangeStatus());
		ps.setBigDecimal(i++, m.getHandlerId());
		ps.setString(i++, m.getSettled());
		ps.setString(i++, m.getOrganId());
		ps.setBigDecimal(i++, m.getPolicyLoanAmt());
		ps.setString(i++, m.getApplyName());
		ps.setBigDecimal(i++, m.getCertiType());
		ps.setString(i++, m.getCertiCode());
		ps.setString(i++, m.getApplyType());
		ps.setString(i++, m.getChangeCause());
		ps.setString(i++, m.getBizChannel());
		ps.setString(i++, m.getTerminalCode());
		ps.setString(i++, m.getBankOutletsCode());
		ps.setString(i++, m.getTerminalAddr());
		ps.setString(i++, m.getApplyCodeForMultiCS());
		ps.setString(i++, m.getChangeRecord());
		ps.setString(i++, m.getApprLevel());
		ps.setTimestamp(i++, m.getApplyTime());
		ps.setTimestamp(i++, m.getValidateTime());
		ps.setTimestamp(i++, m.getRecordTime());
		ps.setTimestamp(i++, m.getInsertTime());
		ps.setTimestamp(i++, m.getUpdateTime());
		ps.setTimestamp(i++, m.getFinishTime());
		return i;
	}
}
