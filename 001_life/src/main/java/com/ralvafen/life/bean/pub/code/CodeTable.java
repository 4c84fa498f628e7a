package com.ralvafen.life.bean.pub.code;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Env;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.StringResource;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of codes in the code tables.
 */
public class CodeTable {
	/** Code column and name column of each code table. */
	private static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();

	static {
		COLUMNS.put("T_ACCOUNT_TYPE", new String[] {"ACCOUNT_TYPE", "TYPE_NAME"});
		COLUMNS.put("T_BANK", new String[] {"BANK_CODE", "BANK_NAME"});
		COLUMNS.put("T_CERTI_TYPE", new String[] {"TYPE_ID", "TYPE"});
		COLUMNS.put("T_CHANGE_CAUSE", new String[] {"CAUSE_ID", "CAUSE_NAME"});
		COLUMNS.put("T_COMPANY_ORGAN", new String[] {"ORGAN_ID", "COMPANY_NAME"});
		COLUMNS.put("T_FUND", new String[] {"FUND_CODE", "FUND_NAME"});
	}

	/**
	 * Get the name of a code. The tables hold the names in the default language only.
	 * @param table code table
	 * @param code code
	 * @param langId language id
	 * @return the name, or a text starting with "Msg Not Found" for an unknown code
	 * @throws GenericException
	 */
	public static String getCodeDesc(String table, String code, String langId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String[] columns = COLUMNS.get(table);
			if (columns == null) {
				throw new IllegalArgumentException("Not a code table: " + table);
			}
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT " + columns[1] + " FROM " + table + " WHERE " + columns[0] + " = ?");
			ps.setString(1, code);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : StringResource.MSG_NOT_FOUND + ": " + table + " " + code;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public static String getCodeDesc(String table, int code, String langId) throws GenericException {
		return getCodeDesc(table, String.valueOf(code), langId);
	}

	public static String getCodeDesc(String table, String code) throws GenericException {
		return getCodeDesc(table, code, Env.DEFAULT_LANGUAGE_ID);
	}
}
