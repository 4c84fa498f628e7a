/*
 * Stand-in for the rollback (撤销) of the change wizard of the larger system's policy service
 * module: the change is withdrawn (CHANGE_STATUS 4) by the employee, the rows it altered or added
 * are put back as they were before it, and its fees not yet confirmed are cancelled (T_POLICY_FEE,
 * FEE_STATUS 2).
 * The alterations log each row they alter in a log table (LOGS) under the change's CHANGE_ID, as
 * it was before ('1') and after ('2') the change; many copy only the columns they alter and leave
 * the others NULL. So a base row with a '1' image gets back, of the columns the log shares with it
 * (its key aside), those either image holds a value in; a base row with a '2' image and no '1'
 * image was added by the change and is deleted.
 */
package com.ralvafen.life.ps.wizard.rollback;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保全撤销.
 */
public class PSRollbackBean {
	/** Log table, the base table whose rows it logs, and the columns of the base row's key. */
	private static final String[][] LOGS = { { "T_CONTRACT_LOG", "T_CONTRACT_MASTER", "POLICY_ID" },
			{ "T_CONTRACT_LOG", "T_CONTRACT_MASTER_ATTACH", "POLICY_ID" },
			{ "T_LOAN_ACCOUNT_LOG", "T_LOAN_ACCOUNT", "ACCOUNT_ID" },
			{ "T_CONTRACT_PRODUCT_LOG", "T_CONTRACT_PRODUCT", "ITEM_ID" },
			{ "T_CUSTOMER_LOG", "T_CUSTOMER", "CUSTOMER_ID" }, { "T_PAY_AUTH_LOG", "T_PAY_AUTH", "PLAN_ID" },
			{ "T_BONUS_AUTH_LOG", "T_BONUS_AUTH", "POLICY_ID" },
			{ "T_PRODUCT_PAY_TYPE_LOG", "T_PRODUCT_PAY_TYPE", "ITEM_ID", "LIAB_ID" },
			{ "T_CONTRACT_INVEST_LOG", "T_CONTRACT_INVEST", "ITEM_ID", "ACCOUNT_CODE" } };

	/**
	 * @param changeId 变更ID
	 * @param empId the employee
	 * @throws GenericException
	 */
	public void rollbackChange(long changeId, long empId) throws GenericException {
		UnitsData.setPolicyChangeStatus(changeId, "4", empId);
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			for (int i = 0; i < LOGS.length; i++) {
				restore(db.getConnection(), changeId, LOGS[i]);
			}
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_FEE SET FEE_STATUS = 2,"
					+ " CANCEL_DATE = SYSDATE, CANCEL_ID = ? WHERE CHANGE_ID = ? AND FEE_STATUS NOT IN (1, 2)");
			ps.setLong(1, empId);
			ps.setLong(2, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Puts back the base rows of the log that the change altered, and deletes those it added.
	 * @param log as in LOGS
	 */
	private void restore(Connection conn, long changeId, String[] log) throws Exception {
		List<String> keys = Arrays.asList(log).subList(2, log.length);
		List<String> columns = columns(conn, log[1]);
		columns.retainAll(columns(conn, log[0]));
		columns.removeAll(keys);
		// key values -> images before ('1') and after ('2'), of the shared columns
		Map<List<Object>, Object[][]> rows = new LinkedHashMap<List<Object>, Object[][]>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT * FROM " + log[0] + " WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			while (rs.next()) {
				List<Object> key = new ArrayList<Object>();
				for (int i = 0; i < keys.size(); i++) {
					key.add(rs.getObject(keys.get(i)));
				}
				Object[] image = new Object[columns.size()];
				for (int i = 0; i < image.length; i++) {
					image[i] = rs.getObject(columns.get(i));
				}
				if (!rows.containsKey(key)) {
					rows.put(key, new Object[2][]);
				}
				rows.get(key)["1".equals(rs.getString("OLD_NEW")) ? 0 : 1] = image;
			}
		} finally {
			Tools.clear(rs, ps, null);
		}
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < keys.size(); i++) {
			where.append(i == 0 ? " WHERE " : " AND ").append(keys.get(i)).append(" = ?");
		}
		for (Map.Entry<List<Object>, Object[][]> row : rows.entrySet()) {
			Object[] before = row.getValue()[0];
			Object[] after = row.getValue()[1];
			List<Object> values = new ArrayList<Object>();
			StringBuffer sql = new StringBuffer();
			if (before == null) {
				sql.append("DELETE FROM ").append(log[1]);
			} else {
				for (int i = 0; i < before.length; i++) {
					if (before[i] != null || after != null && after[i] != null) {
						sql.append(values.isEmpty() ? "UPDATE " + log[1] + " SET " : ", ").append(columns.get(i))
								.append(" = ?");
						values.add(before[i]);
					}
				}
				if (values.isEmpty()) {
					continue;
				}
			}
			values.addAll(row.getKey());
			try {
				ps = conn.prepareStatement(sql.append(where).toString());
				for (int i = 0; i < values.size(); i++) {
					ps.setObject(i + 1, values.get(i));
				}
				ps.executeUpdate();
			} finally {
				Tools.clear(null, ps, null);
			}
		}
	}

	/**
	 * @return the names of the table's columns
	 */
	private static List<String> columns(Connection conn, String table) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");
			rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<String> columns = new ArrayList<String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columns.add(meta.getColumnName(i));
			}
			return columns;
		} finally {
			Tools.clear(rs, ps, null);
		}
	}
}
